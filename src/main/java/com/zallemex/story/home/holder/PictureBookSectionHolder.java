/*
 * Shows a picture-book section as a header plus a grid of stories, and handles both kinds of click
 * itself. bindSection stores the StoryGroupModel that the click handlers read, so it must run
 * before any click. A grid click either opens the section's special topic or starts book audio
 * built from the section's fields, and in both cases logs the section title and the story name. A
 * header click opens the section by type, but only while the "more" icon is visible.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.entity.AudioListUnitModel;
import com.zallemex.story.home.adapter.StoryBookGridAdapter;
import com.zallemex.story.home.model.StoryGroupModel;
import com.zallemex.story.home.widget.SimpleGridView;
import com.zallemex.story.manager.router.StoryNavigator;

public class PictureBookSectionHolder extends RecyclerQuickViewHolder implements View.OnClickListener, SimpleGridView.OnItemClickListener {

    private TextView titleView;
    private View moreIcon;
    private View headerView;
    private SimpleGridView gridView;
    private StoryBookGridAdapter gridAdapter;
    private StoryGroupModel sectionModel;

    public PictureBookSectionHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_section_title);
        moreIcon = findViewById(R.id.iv_section_more_icon);
        headerView = findViewById(R.id.ll_list_item_header);
        gridView = (SimpleGridView) findViewById(R.id.gv_album);
        gridAdapter = new StoryBookGridAdapter(getContext());
        gridView.setAdapter(gridAdapter);
        // The holder is its own listener for grid items and the header, so the caller needs no
        // wiring.
        gridView.setOnItemClickListener(this);
        headerView.setOnClickListener(this);
    }

    public void bindSection(StoryGroupModel section){
        this.sectionModel = section;
        titleView.setText(section.getTitle());
        moreIcon.setVisibility(section.isMore() ? View.VISIBLE : View.GONE);
        gridAdapter.setItems(section.getItems());
    }

    @Override
    public void onItemClick(SimpleGridView parent, View view, int position) {
        // When the tapped story reports isFree() true, the section's special topic opens and an
        // extra event is logged; otherwise playback starts from that story.
        if(gridAdapter.getStoryAt(position).isFree()) {
            StoryNavigator.getInstance().openSpecialTopic(getContext(), sectionModel.getValue(), sectionModel.getTitle());
            UMengEventUtils.onEvent("picture_book_tab_lock_resource_click");
        }else {
            // The tag describes the whole section rather than the tapped story: the section value
            // as id, plus its type, title and charge data, with the load flag set to true.
            AudioListUnitModel tag = new AudioListUnitModel();
            tag.setId(sectionModel.getValue());
            tag.setType(sectionModel.getType());
            tag.setName(sectionModel.getTitle());
            tag.setCharge(sectionModel.getCharge());
            tag.setChargeExtModel(sectionModel.getChargeExt());
            tag.setLoadChargeExt(true);
            StoryNavigator.getInstance()
                    .openBookAudio(getContext(), gridAdapter.getStoryAt(position), gridAdapter.getItems(), tag);
        }
        UMengEventUtils.onEvent("book_recommendation_card_click", sectionModel.getTitle());
        UMengEventUtils.onEvent("book_recommendation_resources_click", gridAdapter.getStoryAt(position).getName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_list_item_header:
                // The header listener is always set, so this check is what limits navigation to
                // sections bound with isMore() true.
                if(moreIcon.getVisibility() == View.VISIBLE){
                    StoryNavigator.getInstance().openByType(getContext(), sectionModel.getValue(),
                            sectionModel.getType(), sectionModel.getTitle(), null, false, null, null, false);
                }
                break;
        }
    }
}
