/*
 * Shows the profile screen with avatar, nickname and baby-info rows, all read from ConfigManager's
 * current user. Tapping the avatar row opens AlbumPhotoPicker. Activity results reach the picker
 * through the RxBus "onActivityResult" tag, and it calls back onImagesSelected. That starts a
 * chain: FileUpload sends the file, UpdateHeadImgProvider sends the returned address, then the
 * local user is saved and the image reloaded. The nickname row opens EditInfoNickActivity and the
 * baby row shows EditBabyInfoFragment. Baby info refreshes on the update success tag and whenever
 * the page becomes visible.
 */
package com.zallemex.story.mycenter.controllers.editInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.ActivityResult;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.rxbus.RxBus;
import com.m4399.framework.rxbus.annotation.Subscribe;
import com.m4399.framework.rxbus.annotation.Tag;
import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.controllers.BaseFragment;
import com.m4399.support.utils.HttpResultTipUtils;
import com.m4399.support.utils.ImageProvide;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.babyalbums.util.AlbumPhotoPicker;
import com.zallemex.story.common.widget.LoadingDialog;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.ChildModel;
import com.zallemex.story.entity.UserModel;
import com.zallemex.story.helper.ClickUtils;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.mycenter.account.UpdateHeadImgProvider;
import com.zallemex.story.video.request.FileUpload;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的->编辑个人信息fragment
 */
public class EditInfoFragment extends BaseFragment implements View.OnClickListener, AlbumPhotoPicker.ImagesSelectedListener{

    private View headerRow;
    private View nickRow;
    private View babyInfoRow;
    private ImageView headImage;
    private TextView nickText;
    private TextView babyInfoText;
    private TextView babyAgeText;
    private LoadingDialog loadingDialog;
    private AlbumPhotoPicker imagePicker;

    public EditInfoFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity results and baby-update success reach this fragment only through the bus, so it
        // stays registered until onDestroy.
        RxBus.get().register(this);
    }

    @Override
    protected void initView(ViewGroup mainContainer, Bundle savedInstanceState) {
        headerRow = mainView.findViewById(R.id.view_header_image);
        headerRow.setOnClickListener(this);
        nickRow = mainView.findViewById(R.id.view_nick);
        nickRow.setOnClickListener(this);
        babyInfoRow = mainView.findViewById(R.id.view_baby_info);
        babyInfoRow.setOnClickListener(this);
        headImage = mainView.findViewById(R.id.iv_image);
        nickText = mainView.findViewById(R.id.tv_nick);
        nickText.setText(ConfigManager.getInstance().getCurrentUser().getNickName());
        babyInfoText = mainView.findViewById(R.id.tv_baby_info);
        babyAgeText = mainView.findViewById(R.id.tv_baby_info_age);
        showBabyInfo();
        showHeadImage();
        // The picker is created after the rows are wired, and onClick and onActivityResult rely on
        // it; results come back to this fragment's onImagesSelected.
        imagePicker = new AlbumPhotoPicker(getContext());
        imagePicker.setResultListener(this);
    }


    private void showHeadImage() {
        // Logged-in users get their remote avatar with a default placeholder; otherwise a static
        // login image is shown.
        if( ConfigManager.getInstance().isLoggedIn()) {
            ImageProvide.with(getContext()).load(ConfigManager.getInstance().getCurrentUser().getHeadImageUrl()).asBitmap().placeholder(R.mipmap.mtd_png_mycenter_user_default).into(headImage);
        }else {
            headImage.setImageResource(R.mipmap.mtd_png_mycenter_user_login);
        }
    }


    @Override
    protected void onUserVisible(boolean isVisibleToUser) {
        super.onUserVisible(isVisibleToUser);
        // Re-reads nickname and child from ConfigManager each time the page becomes visible, so
        // changes saved on other screens show on return.
        if(isVisibleToUser) {
            nickText.setText(ConfigManager.getInstance().getCurrentUser().getNickName());
            showBabyInfo();
        }
    }

    private void showBabyInfo(){
        ChildModel childModel = ConfigManager.getInstance().getCurrentUser().getChild();
        if (childModel != null){
            // The age is shown with a ": " prefix, e.g. an age of 3 becomes ": 3".
            String extra = ": " + childModel.getAge();
            babyInfoText.setText(childModel.getNickname());
            babyAgeText.setText(extra);
        }else {
            // Without a child only the age view changes, to the not-added tip; babyInfoText keeps
            // its layout text.
            babyAgeText.setText(R.string.not_add_baby_info_tip);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_edit_info;
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle("个人资料");
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.view_header_image:
                imagePicker.pickSingle();
                UMengEventUtils.onEvent("personal_head_baby_information_click", "头像");
                break;

            case R.id.view_nick:
                startActivity(new Intent(getContext(), EditInfoNickActivity.class));
                UMengEventUtils.onEvent("personal_head_baby_information_click", "昵称");
                break;

            case R.id.view_baby_info:
                // A fast double tap is ignored so two dialogs cannot stack.
                if (ClickUtils.isFastDoubleClick()) return;
                new EditBabyInfoFragment().show(getChildFragmentManager(), "");
                UMengEventUtils.onEvent("personal_head_baby_information_click", "宝贝资料");
                break;

            default:
                break;
        }
    }

    @Subscribe(tags = @Tag("onActivityResult"))
    @Keep
    public void onActivityResult(ActivityResult result){

        // Activity results arrive as a bus event, and are forwarded unchanged so the picker can
        // match its own request code.
        imagePicker.onActivityResult(result.requestCode, result.resultCode, result.data);
    }


    @Override
    public void onImagesSelected(List<Uri> uris, List<String> paths) {


        // Only the first selected path is uploaded, which matches pickSingle.
        FileUpload upload = new FileUpload(0);
        upload.setFiles(Collections.singletonList(new File(paths.get(0))));
        upload.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                // The loading dialog is created once and reused for later uploads.
                if (loadingDialog == null){
                    loadingDialog = new LoadingDialog(getActivity());
                }
                loadingDialog.show();
            }

            @Override
            public void onSuccess() {
                // The value upload.getClient() returns is sent to UpdateHeadImgProvider and is
                // also stored below as the new head image URL.
                new UpdateHeadImgProvider(upload.getClient()).loadData(new ILoadPageEventListener() {
                    @Override
                    public void onBefore() {
                    }

                    @Override
                    public void onSuccess() {

                        // The loading dialog is dismissed on every outcome of both requests.
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        // The change is written back through setCurrentUser so other screens
                        // reading ConfigManager see the new avatar.
                        UserModel user = ConfigManager.getInstance().getCurrentUser();
                        user.setHeadImageUrl(upload.getClient());
                        ConfigManager.getInstance().setCurrentUser(user);
                        // The user record is updated even if the fragment detached during the
                        // requests; only the image reload is skipped.
                        if (getActivity() == null) return;
                        ImageProvide.with(getContext()).load(upload.getClient()).asBitmap().placeholder(R.mipmap.mtd_png_mycenter_user_default).into(headImage);
                    }

                    @Override
                    public void onFailure(Throwable error, int errorType, String msg, int otherStatus, JSONObject response) {
                        if (loadingDialog != null){
                            loadingDialog.dismiss();
                        }
                        if (getActivity() == null) return;
                        // The toast text comes from HttpResultTipUtils, built from the error type
                        // and message.
                        Toaster.showToast(getActivity(), HttpResultTipUtils.getFailureTip(getActivity(), error, errorType, msg));
                    }
                });
            }

            @Override
            public void onFailure(Throwable error, int errorType, String msg, int otherStatus, JSONObject response) {
                // An upload failure never starts the head-image update, so this is the only
                // cleanup on that path.
                if (loadingDialog != null){
                    loadingDialog.dismiss();
                }
                if (getActivity() == null) return;
                Toaster.showToast(getActivity(), HttpResultTipUtils.getFailureTip(getActivity(), error, errorType, msg));
            }
        });
    }

    @Subscribe(tags = @Tag("tag.update.babyinfo.success"))
    @Keep
    public void setBabyInfoSuccess(String tag){
            // Refreshes the baby row after EditBabyInfoFragment's save succeeds.
            showBabyInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(RxBus.get().isRegistered(this)) RxBus.get().unregister(this);
    }
}
