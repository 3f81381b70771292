/*
 * Displays an about screen: initView binds six text views, fills the version label from the
 * application's startup config, and registers this fragment as the click listener on five contact
 * views. Each tap goes to onClick, which maps the view id to that view's current text and a
 * clipboard label resource and hands both to ClipboardHelper. initView must run before any tap,
 * since onClick reads the fields it assigns.
 */
package com.zallemex.story.mycenter.controllers;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.m4399.support.controllers.BaseFragment;
import com.zallemex.story.R;
import com.zallemex.story.application.BunnyEarsStoryApplication;
import com.zallemex.story.helper.ClipboardHelper;
import com.zallemex.story.helper.ToolbarHelper;

public class AboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound once in initView from mainView; onClick reads the contact views' displayed text at tap
     * time, so whatever the layout shows is exactly what gets copied.
     */
    private TextView versionText;
    private TextView qqText;
    private TextView wechatText;
    private TextView emailText;
    private TextView tuersisterWechatText;
    private TextView websiteText;

    @Override
    protected int getLayoutID() {
        return R.layout.mtd_fragment_about;
    }

    @Override
    protected void initView(ViewGroup container, Bundle savedInstanceState) {
        versionText = (TextView) mainView.findViewById(R.id.tv_current_version);
        qqText = (TextView) mainView.findViewById(R.id.tv_contact_qq);
        wechatText = (TextView) mainView.findViewById(R.id.tv_official_wechat);
        emailText = (TextView) mainView.findViewById(R.id.tv_contact_email);
        tuersisterWechatText = (TextView) mainView.findViewById(R.id.tv_tuersister_wechat);
        websiteText = (TextView) mainView.findViewById(R.id.tv_official_website);

        // The version name is fetched on each initView call and substituted as the format argument
        // of the about_version string.
        String version = BunnyEarsStoryApplication.getInstance().getStartupConfig().getVersionName();
        versionText.setText(getString(R.string.about_version, version));

        // The version label gets no listener, so only these five views can copy text.
        qqText.setOnClickListener(this);
        wechatText.setOnClickListener(this);
        tuersisterWechatText.setOnClickListener(this);
        emailText.setOnClickListener(this);
        websiteText.setOnClickListener(this);
    }

    @Override
    protected void initToolBar() {
        setupNavigationToolBar();
        setTitle(getContext().getString(R.string.about_title));
        ToolbarHelper.setupFragmentToolbar(this);
    }

    @Override
    public void onClick(View v) {
        // These stay null and 0 for an id no case matches, which the emptiness check below turns
        // into a no-op.
        String copyText = null;
        int clipboardLabel = 0;

        switch (v.getId()) {
            case R.id.tv_contact_qq:
                copyText = qqText.getText().toString();
                clipboardLabel = R.string.clipboard_qq;
                break;

            case R.id.tv_official_wechat:
                copyText = wechatText.getText().toString();
                clipboardLabel = R.string.clipboard_official_wechat;
                break;

            case R.id.tv_tuersister_wechat:
                copyText = tuersisterWechatText.getText().toString();
                clipboardLabel = R.string.clipboard_tuersister_wechat;
                break;

            case R.id.tv_contact_email:
                copyText = emailText.getText().toString();
                clipboardLabel = R.string.clipboard_email;
                break;

            case R.id.tv_official_website:
                copyText = websiteText.getText().toString();
                clipboardLabel = R.string.clipboard_official_website;
                break;

            default:
                break;
        }

        // TextUtils.isEmpty is true for both null and an empty string, so an unmatched id or a
        // blank contact view copies nothing.
        if (!TextUtils.isEmpty(copyText)) {
            ClipboardHelper.copyText(getActivity(), copyText, clipboardLabel);
        }
    }

}
