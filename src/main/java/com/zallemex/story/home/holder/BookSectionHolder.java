/*
 * Builds a home section with a title, a grid of picture books taken from getStories, and a
 * two-column list of recommended topics taken from getEntries. initView creates both adapters and
 * all click handlers once, and bindSection only swaps data and visibility. A book tap opens that
 * book, a topic tap opens its special topic, and the more icon opens the full book list. Each tap
 * logs analytics events.
 */
package com.zallemex.story.home.holder;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.framework.utils.UMengEventUtils;
import com.m4399.support.quick.RecyclerQuickAdapter;
import com.m4399.support.quick.RecyclerQuickViewHolder;
import com.zallemex.story.R;
import com.zallemex.story.home.adapter.CommonListAdapter;
import com.zallemex.story.home.adapter.HeaderBookAdapter;
import com.zallemex.story.home.decoration.GridSpacingDecoration;
import com.zallemex.story.home.model.BookItem;
import com.zallemex.story.home.model.CommonItemModel;
import com.zallemex.story.home.model.StoryListGroup;
import com.zallemex.story.home.widget.SimpleGridView;
import com.zallemex.story.manager.router.StoryNavigator;

import java.util.List;

public class BookSectionHolder extends RecyclerQuickViewHolder implements RecyclerQuickAdapter.OnItemClickListener {

    private TextView titleView;
    private SimpleGridView bookGrid;
    private HeaderBookAdapter bookAdapter;
    private RecyclerView recommendList;
    private CommonListAdapter recommendAdapter;
    private ImageView moreIcon;

    public BookSectionHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        bookGrid = (SimpleGridView) findViewById(R.id.gv_book);
        bookAdapter = new HeaderBookAdapter(getContext());
        bookGrid.setAdapter(bookAdapter);
        // The lambda forwards to onBookItemClick, so the tapped position is looked up in
        // bookAdapter at click time.
        bookGrid.setOnItemClickListener((SimpleGridView bookGrid, View view, int position) -> {
            onBookItemClick(bookGrid, view, position);
        });
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoryNavigator.getInstance().openStoryBookList(getContext(), null);
                UMengEventUtils.onEvent("home_module_more_click", "绘本专区");
            }
        });
        recommendList = (RecyclerView) findViewById(R.id.rv_rec_book);
        // The two-span GridLayoutManager is why bindSection keeps an even number of entries.
        recommendList.addItemDecoration(new GridSpacingDecoration(getContext()));
        recommendList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recommendAdapter = new CommonListAdapter(recommendList);
        recommendList.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener(this);
    }

    /**
     * Reads the clicked book from bookAdapter by grid position, opens it, and logs its name under
     * two event keys.
     */
    private void onBookItemClick(SimpleGridView bookGrid, View view, int position) {
        StoryNavigator.getInstance().openBook(getContext(), bookAdapter.getItemAt(position));
        UMengEventUtils.onEvent("home_special_total_click", bookAdapter.getItemAt(position).getName());
        UMengEventUtils.onEvent("home_picture_book_module_click",bookAdapter.getItemAt(position).getName());
    }

    public void bindSection(StoryListGroup section) {
        titleView.setText(section.getTitle());
        // An empty story list hides the grid and leaves bookAdapter's earlier items in place.
        if (section.getStories().size() > 0) {
            bookGrid.setVisibility(View.VISIBLE);
            bookAdapter.setItems(section.getStories());
        } else {
            bookGrid.setVisibility(View.GONE);
        }

        // Topics show only when there are two or more. An odd count drops the last one, so 5
        // entries bind 4 and fill two full rows, while a single entry hides the list. subList is a
        // view onto the section's own list.
        if (section.getEntries().size() > 1) {
            recommendList.setVisibility(View.VISIBLE);
            List<BookItem> entries;
            if (section.getEntries().size() % 2 == 1) {
                entries = section.getEntries().subList(0, section.getEntries().size() - 1);
            } else {
                entries = section.getEntries();
            }
            recommendAdapter.replaceAll(entries);
        } else {
            recommendList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View v, Object data, int position) {
        StoryNavigator.getInstance().openSpecialTopic(getContext(), ((CommonItemModel) data).getId(),
                ((CommonItemModel) data).getName());
        UMengEventUtils.onEvent("home_book_prefecture_thematic_overall_click", ((CommonItemModel) data).getName());
        UMengEventUtils.onEvent("home_special_total_click", ((CommonItemModel) data).getName());
        if (((CommonItemModel) data).getCharge() >= 2) {
            UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click", "付费");
        } else {
            UMengEventUtils.onEvent("homepage_payment_type_and_free_type_click", "非付费");
        }
    }

}
