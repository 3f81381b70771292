/*
 * Screen for editing the signed-in user's nickname. It prefills the field from the cached user,
 * shows the keyboard and keeps the finish button disabled until the user actually edits. Both the
 * toolbar menu callback and the finish button's click lead to saveNickname. That method checks the
 * length, sends an UpdateNickRequest and, on success, writes the new name into the cached
 * UserModel and closes the activity. A TextWatcher keeps the finish button's enabled state and
 * color, and the clear icon's visibility, in step with the text.
 */
package com.zallemex.story.mycenter.controllers.editInfo;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.common.widget.MenuItemWrapper;
import com.zallemex.story.common.widget.Toaster;
import com.zallemex.story.entity.UserModel;
import com.zallemex.story.helper.ToolbarHelper;
import com.zallemex.story.mycenter.account.UpdateNickRequest;

import org.json.JSONObject;

public class EditNickFragment extends BaseFragment implements View.OnClickListener, ToolbarHelper.OnMenuItemClickListener {
    private ImageView clearButton;
    private Button finishButton;
    private EditText nickEdit;
    /**
     * Makes the first afterTextChanged leave the finish button disabled. That call comes from the
     * prefill setText in initView, so the button only enables once the user changes the text.
     */
    private boolean firstChange = true;


    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_edit_info_nick;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {

        finishButton = (Button) getToolBar().findViewById(R.id.btn_nav_finish);
        finishButton.setEnabled(false);
        finishButton.setOnClickListener(this);

        nickEdit = (EditText) mainView.findViewById(R.id.et_nick);
        // Looked up before the prefill, because the watcher hides it when the name is empty.
        clearButton = (ImageView) mainView.findViewById(R.id.iv_clear);
        nickEdit.addTextChangedListener(textWatcher);

        // The cached nickname must be non-null, because its length is read right after.
        String nickName = ConfigManager.getInstance().getCurrentUser().getNickName();
        nickEdit.setText(nickName);
        // Places the cursor after the prefilled name.
        if (nickName.length() != 0) {
            nickEdit.setSelection(nickName.length());
        }
        nickEdit.setFocusable(true);
        nickEdit.setFocusableInTouchMode(true);
        nickEdit.requestFocus();

        // Asks the window to show the soft keyboard while this screen is up.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        clearButton.setOnClickListener(this);

    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle("昵称");
        ToolbarHelper.setupFragmentToolbar(this);
        ToolbarHelper.addMenuItems(getToolBar(), R.layout.mtd_menu_nav_finish, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_finish:
                saveNickname();
                break;
            case R.id.iv_clear:
                nickEdit.setText("");
                break;
            default:
                break;
        }
    }

    private void saveNickname() {
        final String nickname = nickEdit.getText().toString();
        // Names over 15 characters only get a tip toast. An empty name falls through both branches
        // and nothing is sent.
        if (nickname.length() > 15) {
            Toaster.showToast(getContext(), getResources().getString(R.string.edit_info_nick_length_error_tip));
        } else if (nickname.length() > 0) {
            new UpdateNickRequest(nickEdit.getText().toString()).loadData(new ILoadPageEventListener() {
                @Override
                public void onBefore() {

                }

                @Override
                public void onSuccess() {
                    // The cached user is only updated after the server accepts the name, so a
                    // failed request leaves the local copy unchanged.
                    UserModel userModel = ConfigManager.getInstance().getCurrentUser();
                    userModel.setNickName(nickname);
                    ConfigManager.getInstance().setCurrentUser(userModel);

                    // The response can arrive after the fragment has left its activity, so finish
                    // is skipped when there is none.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onFailure(Throwable e, int statusCode, String content, int errorCode, JSONObject responseJson) {
                    // Shows the raw response content as the error message.
                    Toaster.showToast(getContext(), content);
                }
            });
        }
    }


    @Override
    public void OnMenuItemClick(MenuItemWrapper menuItem) {
        saveNickname();
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            if (nickEdit.getText().length() == 0) {
                clearButton.setVisibility(View.INVISIBLE);
            }
            // Disabled for empty text, whitespace-only text or the first change. For example, "
            // " has length 3 but trims to 0, so the button stays disabled. In that case the clear
            // icon keeps whatever visibility it had.
            if (nickEdit.getText().length() == 0 || nickEdit.getText().toString().trim().length() == 0 || firstChange) {
                finishButton.setTextColor(getResources().getColor(R.color.toolBarDisEnableTextColor));
                finishButton.setEnabled(false);
            } else {
                finishButton.setTextColor(getResources().getColor(R.color.toolBarTextColor));
                finishButton.setEnabled(true);
                clearButton.setVisibility(View.VISIBLE);
            }
            firstChange = false;
        }
    };


}
