/*
 * Renders one hot-search grid cell: it loads the item's picture into an icon and, for the first
 * three positions, overlays a rank badge.
 */
package com.zallemex.story.search.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zallemex.story.R;
import com.zallemex.story.common.widget.GridViewLayout;
import com.zallemex.story.navigation.model.HotSearchItem;

public class SearchWordViewHolder extends GridViewLayout.GridItemHolder {

    private ImageView wordIcon;
    private ImageView rankIcon;

    public SearchWordViewHolder(Context context, View convertView) {
        super(context, convertView);
    }

    @Override
    protected void initView() {
        wordIcon = (ImageView) findViewById(R.id.iv_search_word);
        rankIcon = (ImageView) findViewById(R.id.iv_rank);
    }

    /**
     * position is the cell's zero-based index, so 0, 1 and 2 map to the first, second and third
     * badges.
     */
    public void bind(HotSearchItem item, int position) {
        setImageUrl(wordIcon, item.getPic(), R.drawable.mtd_patch_imageview_placeholder);
        if (position < 3) {
            rankIcon.setVisibility(View.VISIBLE);
            // Stays 0 for a negative position, which passes the position < 3 test but matches no
            // case. The badge is then made visible yet keeps whatever image it had.
            int icon = 0;
            switch (position) {
                case 0:
                    icon = R.mipmap.mtd_png_search_rank_first;
                    break;
                case 1:
                    icon = R.mipmap.mtd_png_search_rank_second;
                    break;
                case 2:
                    icon = R.mipmap.mtd_png_search_rank_third;
                    break;
                default:
                    break;
            }
            if (icon != 0) {
                rankIcon.setImageResource(icon);
            }
        }else {
            // Hidden explicitly, so a holder that last showed a top-three cell does not keep its
            // badge.
            rankIcon.setVisibility(View.GONE);
        }
    }

}
