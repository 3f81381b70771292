/*
 * Shows a titled section of albums as a grid, feeding the section's list into a CollectionAdapter
 * created once in initView. The "more" icon follows section.isMore(). setHeaderClickListener reads
 * that icon's visibility at the moment it is called, so it must be called after bindSection, or
 * the header keeps the previous section's clickability. Grid item clicks are passed straight
 * through to the caller's listener.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.adapter.CollectionAdapter;
import com.zallemex.story.home.model.SeriesGroup;
import com.zallemex.story.home.widget.SimpleGridView;

public class AlbumSectionHolder extends RecyclerQuickViewHolder {

    private TextView titleView;
    private View moreIcon;
    private View headerView;
    private SimpleGridView gridView;
    private CollectionAdapter gridAdapter;

    public AlbumSectionHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_section_title);
        moreIcon = findViewById(R.id.iv_section_more_icon);
        headerView = findViewById(R.id.ll_list_item_header);
        gridView = (SimpleGridView) findViewById(R.id.gv_album);
        gridAdapter = new CollectionAdapter(getContext());
        gridView.setAdapter(gridAdapter);
    }

    public void bindSection(SeriesGroup section){
        titleView.setText(section.getTitle());
        moreIcon.setVisibility(section.isMore() ? View.VISIBLE : View.GONE);
        // The same adapter is reused across binds; each bind hands it the new section's list.
        gridAdapter.setAlbums(section.getList());
    }

    // The header is only clickable while the "more" icon is shown
    public void setHeaderClickListener(View.OnClickListener listener){
        headerView.setOnClickListener(moreIcon.getVisibility() == View.VISIBLE ? listener : null);
    }

    public void setGridItemClickListener(SimpleGridView.OnItemClickListener listener){
        gridView.setOnItemClickListener(listener);
    }
}
