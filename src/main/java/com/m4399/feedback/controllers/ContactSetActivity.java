/*
 * Screen where the user edits a single contact value and submits it to the server. On create it
 * applies an optional theme, fills the text field from the stored CONTACT config value and sets up
 * the toolbar. The toolbar's confirm item calls submitContact, which checks the input is a phone
 * number, email or QQ number before sending a ContactSaveRequest. That request's callbacks show
 * and dismiss the shared loadingFragment. On success the value is written back to config and the
 * screen closes with RESULT_OK, while the back arrow closes it with RESULT_CANCELED.
 */
package com.m4399.feedback.controllers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.m4399.feedback.R;
import com.m4399.feedback.config.FeedbackConfigKey;
import com.m4399.feedback.request.ContactSaveRequest;
import com.m4399.framework.config.Config;
import com.m4399.framework.net.ILoadPageEventListener;
import com.m4399.framework.utils.ValidateUtils;

import org.json.JSONObject;

/**
 * Intro: 联系方式设置界面
 */
public final class ContactSetActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Created lazily in onBefore and then reused, so every later submission shows the same dialog
     * instance.
     */
    private LoadingDialogFragment loadingFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme runs before super.onCreate and setContentView so the layout is inflated with
        // the chosen theme; it is skipped when getPlaceholderRes returns null.
        if (FeedbackManager.getInstance().getPlaceholderRes() != null) {
            setTheme(FeedbackManager.getInstance().getPlaceholderRes());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m4399_activity_contact_set);
        // Both helpers look up views by id, so they can only run after setContentView.
        restoreContact();
        setupToolbar();
    }

    /**
     * 初始化联系方式
     */
    private void restoreContact() {
        EditText etContact = (EditText) findViewById(R.id.et_contact);
        // The stored value is cast to String; if it is null or empty, the field is left blank.
        String contact = (String) Config.getValue(FeedbackConfigKey.CONTACT);
        if (!TextUtils.isEmpty(contact)) {
            etContact.setText(contact);
            // Puts the cursor after the last character, e.g. a stored 11-character value sets the
            // selection to 11.
            etContact.setSelection(contact.length());
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.feedback_contact);
        // The toolbar color is overridden only when getFallbackRes is non-null; otherwise the
        // layout's background stays.
        if (FeedbackManager.getInstance().getFallbackRes() != null) {
            toolbar.setBackgroundColor(FeedbackManager.getInstance().getFallbackRes());
        }
        // Making the toolbar the support action bar lets onCreateOptionsMenu place the confirm
        // item on it.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.m4399_png_actionbar_item_back);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back reports RESULT_CANCELED, so the caller can tell it apart from a saved
                // contact.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

    }

    /**
     * 提交联系方式
     */
    private void submitContact() {
        EditText etContact = (EditText) findViewById(R.id.et_contact);
        // Trimmed before validation, so leading or trailing spaces neither fail the check nor get
        // saved.
        final String contact = etContact.getText().toString().trim();
        // Input passes if it matches any one of the three formats; only when all three fail is the
        // alert shown, and no request is sent.
        if (!ValidateUtils.isPhoneNum(contact) && !ValidateUtils.isEmail(contact) && !ValidateUtils.isQQNumber(contact)) {
            Toast.makeText(this, getString(R.string.contact_invalid_alert), Toast.LENGTH_SHORT).show();
            return;
        }
        ContactSaveRequest contactSaveRequest = new ContactSaveRequest();
        contactSaveRequest.setContact(contact);
        contactSaveRequest.loadData(new ILoadPageEventListener() {
            @Override
            public void onBefore() {
                // The isAdded check keeps the same fragment from being shown twice while it is
                // still on screen.
                if (loadingFragment == null) {
                    loadingFragment = new LoadingDialogFragment();
                }
                if (loadingFragment.isAdded()) {
                    return;
                }
                loadingFragment.show(getSupportFragmentManager(), "loading");
            }

            @Override
            public void onSuccess() {
                // Relies on onBefore having created loadingFragment. dismiss() is called only while the
                // fragment is added.
                if (loadingFragment.isAdded()) {
                    loadingFragment.dismiss();
                }
                Toast.makeText(ContactSetActivity.this, "联系方式设置成功", Toast.LENGTH_SHORT).show();
                // Local config changes only after the server accepts the value, so a failed
                // request keeps the previous stored contact.
                Config.setValue(FeedbackConfigKey.CONTACT, contact);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Throwable e, int statusCode, String content, int errorCode, JSONObject headers) {
                // On failure the screen stays open with the typed text, so the user can try again.
                if (loadingFragment.isAdded()) {
                    loadingFragment.dismiss();
                }
                Toast.makeText(ContactSetActivity.this, "联系方式设置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m4399_menu_contact_set, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Only the confirm item acts, but every click is reported as handled by returning true.
        if (id == R.id.confirm) {
            submitContact();
        }
        return true;
    }

    /**
     * 联系方式保存对话框
     */
    public static class LoadingDialogFragment extends DialogFragment {
        /**
         * The dialog is indeterminate because the request reports no progress, only start and end.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getContext());
            dialog.setIndeterminate(true);
            dialog.setMessage("正在保存联系方式...");
            return dialog;
        }
    }

}
