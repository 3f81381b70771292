/*
 * Shows a titled two-column grid of books whose first item spans the whole row. initView builds
 * the layout manager, spacing and adapter once, and bindList sets the title and replaces the
 * items. A tap opens the item by its id and type, then logs charge, total-click and module events.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.adapter.CommonListAdapter;
import com.zallemex.story.home.decoration.AlternateSpacingDecoration;
import com.zallemex.story.home.model.BookItem;
import com.zallemex.story.home.model.ChargeableItem;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.List;

public class CustomSectionHolder extends RecyclerQuickViewHolder implements RecyclerQuickAdapter.OnItemClickListener {

    private TextView titleView;
    private RecyclerView listView;
    private CommonListAdapter gridAdapter;

    public CustomSectionHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        // Position 0 takes both spans and every other position takes one. So 5 items lay out as
        // one full-width item followed by two rows of two.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                }
                return 1;
            }
        });
        listView.addItemDecoration(new AlternateSpacingDecoration(getContext()));
        listView.setLayoutManager(manager);
        gridAdapter = new CommonListAdapter(listView);
        listView.setAdapter(gridAdapter);
        gridAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        BookItem book = (BookItem) data;
        StoryNavigator.getInstance().openByType(getContext(),book.getId(), book.getItemType(), book.getName(), "",
                false, "", "", false);
        // A charge of 2 or more logs the paid label, and lower values log the non-paid one.
        if (book.getCharge() >= 2) {
            UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click", "付费");
        } else {
            UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click", "非付费");
        }
        UMengEventUtils.onEvent("home_special_total_click", book.getName());
        // ChargeableItem instances log under the new-arrival key and all other books under the
        // custom-module key, so the item's class decides which module a click is counted for.
        if( data instanceof ChargeableItem){
            UMengEventUtils.onEvent("home_new_arrival_click", book.getName());
        }else {
            UMengEventUtils.onEvent("home_custom_module_click", book.getName());
        }
    }

    public void bindList(String title, List<BookItem> items) {
        titleView.setText(title);
        gridAdapter.replaceAll(items);
    }
}
