/*
 * A white panel that switches between a loading spinner and an HTML-formatted error message. A tap
 * anywhere on the panel is forwarded to a reload listener supplied by the caller.
 */
package com.zallemex.story.video.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.zallemex.story.R;

public class LoadErrorView extends RelativeLayout implements View.OnClickListener {

    private TextView errorTip;
    private ProgressWheel loadingView;
    private OnClickListener reloadListener;

    /**
     * Delegates with a default style of 0 so that init runs once whichever constructor the layout
     * inflater uses.
     */
    public LoadErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.bai_ffffff));
        // inflate adds the layout as children of this view. The findViewById lookups below only
        // work after this call.
        inflate(context, R.layout.mtd_view_load_error_layout, this);
        errorTip = (TextView) findViewById(R.id.tv_error_tip);
        loadingView = (ProgressWheel) findViewById(R.id.loading_view);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps made before setOnReloadClickListener is called are ignored.
        if (reloadListener != null) {
            reloadListener.onClick(v);
        }
    }

    public void setOnReloadClickListener(OnClickListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    /**
     * showLoading and showError are opposite states, each hiding the other's view. Neither runs in
     * init, so the initial state comes from the layout XML.
     */
    public void showLoading() {
        errorTip.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    /**
     * The errorTip parameter is a string resource id that shadows the field. Its text is parsed as
     * HTML, so the resource can hold markup such as links or emphasis.
     */
    public void showError(int errorTip) {
        this.errorTip.setVisibility(VISIBLE);
        this.errorTip.setText(Html.fromHtml(getContext().getString(errorTip)));
        loadingView.setVisibility(GONE);
    }
}
