/*
 * Binds one template cell: its cover, its name and a check mark. The check mark shows whether this
 * template is the selected one.
 */
package com.zallemex.story.babyalbums.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.babyalbums.model.AlbumTemplate;
import com.zallemex.story.common.widget.CheckableView;

/**
 * 模板列表的ViewHolder
 */
public class TemplateViewHolder extends RecyclerQuickViewHolder {
    private ImageView coverImage;
    private CheckableView checkView;

    private TextView nameText;

    public TemplateViewHolder(Context context, View root) {
        super(context, root);
    }

    @Override
    protected void initView() {
        coverImage = (ImageView) findViewById(R.id.iv_template_cover);
        checkView = (CheckableView) findViewById(R.id.v_template_check);
        nameText = (TextView) findViewById(R.id.tv_template_name);
    }

    public void bind(AlbumTemplate template, AlbumTemplate selectedTemplate) {
        setImageUrl(coverImage, template.getPic(), R.drawable.mtd_patch_imageview_placeholder);
        setText(nameText, template.getName());
        // Templates are compared by id, not by object, so a template rebuilt from new data still
        // matches. TextUtils.equals handles null ids, treating two null ids as equal. A null
        // selection leaves every cell unchecked.
        boolean checked = selectedTemplate != null && TextUtils.equals(template.getId(), selectedTemplate.getId());
        checkView.setChecked(checked);
    }
}
