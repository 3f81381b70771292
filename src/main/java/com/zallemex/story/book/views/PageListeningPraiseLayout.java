/*
 * Like button with a count. bindData and updatePraise set the count and the liked state, a click
 * toggles both and sends the new status through BookPraiseProvider, and toggleLocal flips them
 * without a request. The liked state is held twice, in the icon's selected flag and in its Boolean
 * tag. Clicks and toggles read the tag, while isPraised reads the selected flag.
 */
package com.zallemex.story.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallemex.story.R;
import com.zallemex.story.application.ConfigManager;
import com.zallemex.story.book.data.BookPraiseProvider;
import com.zallemex.story.helper.StringUtils2;
import com.zallemex.story.manager.router.StoryNavigator;

public class PageListeningPraiseLayout extends ScaleClickLinearLayout implements View.OnClickListener {


    private ImageView praiseIcon;
    private TextView praiseCountView;
    private long praiseCount;
    private PraiseListener praiseListener;
    private String targetId;

    public PageListeningPraiseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageListeningPraiseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        setOnClickListener(this);
    }

    private void initViews(Context context) {
        setBackgroundResource(R.mipmap.mtd_png_page_praise_bg);
        // The bottom padding uses the integer resource directly as pixels, with no dp conversion.
        setPadding(0, 0, 0, getResources().getInteger(R.integer.integer_2));
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        View.inflate(context, R.layout.mtd_view_page_listening_praise, this);
        praiseIcon = findViewById(R.id.iv_praise_icon);
        praiseCountView = findViewById(R.id.tv_praise_count);
    }

    public void bindData(final String targetId, long praiseCount, boolean isAdorLiked) {
        this.targetId = targetId;
        // Callers must bind or update before any click or toggle, since those unbox the icon's tag
        // and fail when it is missing.
        this.updatePraise(praiseCount, isAdorLiked);
    }

    public void updatePraise(final long praiseCount, boolean isAdorLiked) {
        this.praiseCount = praiseCount;
        praiseIcon.setSelected(isAdorLiked);
        praiseIcon.setTag(isAdorLiked);
        refreshCountText();
    }

    private void refreshCountText() {
        if (praiseCount == 0) {
            // A count of zero shows a fixed label instead of a number.
            praiseCountView.setText("赞");
        } else {
            praiseCountView.setText(StringUtils2.formatCount(praiseCount));
        }
    }

    public long getPraiseCount() {
        return praiseCount;
    }

    public boolean isPraised() {
        return praiseIcon.isSelected();
    }

    @Override
    public void onClick(View v) {
        // Logged-out users are sent to login, and nothing changes locally or remotely.
        if (!ConfigManager.getInstance().isLoggedIn()) {
            StoryNavigator.getInstance().openLogin(getContext(), null);
            return;
        }
        if ((boolean) praiseIcon.getTag()) {
            praiseIcon.setSelected(false);
            praiseIcon.setTag(false);
            praiseCount--;
        } else {
            praiseCount++;
            // A new like hides the icon and leaves it unselected. showIcon later makes it visible
            // and copies the tag into the selected flag, so isPraised stays false until then.
            praiseIcon.setVisibility(View.INVISIBLE);
            praiseIcon.setTag(true);
            if (praiseListener != null) {
                praiseListener.onPraiseStart();
            }
        }
        refreshCountText();
        // onPraiseEnd fires on both like and unlike, and onPraiseStart only on like.
        if (praiseListener != null) {
            praiseListener.onPraiseEnd();
        }
        BookPraiseProvider bookPraiseProvider = new BookPraiseProvider();
        bookPraiseProvider.setBookId(targetId);
        // The request carries 1 for liked and 0 for unliked, read after the toggle; loadData gets
        // null, so no result is handled here.
        bookPraiseProvider.setStatus((boolean) praiseIcon.getTag() ? 1 : 0);
        bookPraiseProvider.loadData(null);
    }

    public void toggleLocal() {
        // Unlike onClick, only the local count and icon change: e.g. a count of 5, not liked,
        // becomes 6 and liked, and no request is sent.
        if ((boolean) praiseIcon.getTag()) {
            praiseIcon.setSelected(false);
            praiseIcon.setTag(false);
            praiseCount--;
        } else {
            praiseIcon.setSelected(true);
            praiseIcon.setTag(true);
            praiseCount++;
        }

        refreshCountText();
    }

    public void setOnPraisedListener(PraiseListener listener) {
        this.praiseListener = listener;
    }

    public void showIcon() {
        praiseIcon.setVisibility(View.VISIBLE);
        praiseIcon.setSelected((boolean) praiseIcon.getTag());
    }

    public interface PraiseListener {
        void onPraiseStart();

        void onPraiseEnd();
    }

}
