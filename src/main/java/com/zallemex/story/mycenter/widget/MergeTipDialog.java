/*
 * A 0.8-width ratio dialog that asks whether to merge. bindData fills a title, a message and a
 * bulleted list from a JSON object. The merge button calls the MergeListener registered through
 * setMergeListener, if there is one, and both buttons dismiss the dialog.
 */
package com.zallemex.story.mycenter.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.R;
import com.zallemex.story.common.widget.dialog.RatioDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergeTipDialog extends RatioDialog implements View.OnClickListener {

    private TextView titleView;
    private TextView messageView;
    private TextView listView;
    private MergeListener mergeListener;

    public MergeTipDialog(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        // Passing null clears the content background, so the inflated layout draws its own.
        setContentBackground((Drawable) null);
        View root = getLayoutInflater().inflate(R.layout.mtd_view_dialog_merge_tip, null);
        setContentView(root);
        titleView = (TextView) root.findViewById(R.id.tv_merge_title);
        messageView = (TextView) root.findViewById(R.id.tv_merge_message);
        listView = (TextView) root.findViewById(R.id.tv_merge_list);
        root.findViewById(R.id.btn_merge).setOnClickListener(this);
        root.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public void bindData(JSONObject message) {
        titleView.setText(R.string.bind_tip);
        messageView.setText(JSONUtils.getString("message", message));
        JSONArray list = JSONUtils.getJSONArray("list", message);
        StringBuilder sb = new StringBuilder();
        // Each list entry becomes one line that starts with a middle dot and ends with a newline;
        // for entries a and b the text becomes ·a, newline, ·b, newline, and an empty array leaves
        // the view empty.
        for (int i = 0; i < list.length(); i++) {
            sb.append("·");
            sb.append(JSONUtils.getString(i, list));
            sb.append("\n");
        }
        listView.setText(sb.toString());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_merge) {
            if (null != mergeListener) {
                mergeListener.merge();
            }
        }
        // Cancel and merge both reach this line; with a null listener, merge behaves the same as
        // cancel.
        dismiss();
    }

    @Override
    protected float getWidthRatio() {
        return 0.8f;
    }

    public void setMergeListener(MergeListener mergeListener) {
        this.mergeListener = mergeListener;
    }

    public interface MergeListener {
        void merge();
    }

}
