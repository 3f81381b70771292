/*
 * Arranges children in wrapped lines, left to right, starting a new line when the next child would
 * overflow the padded width (or, in mode 3, when a line holds maxItemsPerLine views). onMeasure
 * measures the children, sums line widths and heights to size this view, lets stretchLine widen
 * each line's children in mode 1, and removes children beyond maxLines. onLayout repeats the same
 * line breaking from the measured sizes, builds one FlowLine per line, lets distributeLine set
 * each line's gap for modes 2 and 3, and then places the children line by line. The two passes
 * must break lines under the same conditions, or measured height and laid-out lines disagree.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zallemex.story.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * lines is rebuilt on every onLayout; lineViews holds the views of the line in progress during
     * onMeasure and is emptied at its start and end.
     */
    protected List<FlowLine> lines = new ArrayList<FlowLine>();
    protected List<View> lineViews = new ArrayList<View>();

    private int horizontalSpacing;
    private int verticalSpacing;
    // 0: 按gravity排列；1: 拉伸子view填满每行；2: 两端对齐，中间间距均分；3: 按最小宽度分列，间距均分
    private int layoutMode;
    private int minItemWidth;
    private int maxItemsPerLine;
    /**
     * 0 means no line limit.
     */
    private int maxLines = 0;
    private int gravity; // 仅在mode为0时有效

    private int justifiedSpacing; // mode为3时，每个view之间的距离

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        // Attributes are read by their index in R.styleable.FlowLayout. Defaults: no spacing, no
        // line limit, mode 0, a 50px minimum item width, no per-line cap and gravity -1 (left).
        horizontalSpacing = a.getDimensionPixelOffset(1, 0);
        verticalSpacing = a.getDimensionPixelOffset(6, 0);
        maxLines = a.getInt(4, 0);
        layoutMode = a.getInt(5, 0);
        minItemWidth = a.getDimensionPixelOffset(2, 50);
        maxItemsPerLine = a.getInt(3, Integer.MAX_VALUE);
        gravity = a.getInt(0, -1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lineViews.clear();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int parentWidth = width - getPaddingLeft() - getPaddingRight();

        int childCount = getChildCount();
        // 记录当前行的宽度和高度
        int currentLineWidth = 0;
        // Height of the tallest child in the line being built.
        int lastLineHeight = 0;
        // 记录最宽一行的宽度
        int maxChildWidth = 0;
        // 记录每行高度之和
        int totalLinesHeight = 0;
        // 当前测量的行数
        int currentLineCount = 1;
        // Declared outside the loop so that, after a maxLines break, i is the index of the first
        // child that did not fit.
        int i=0;
        for(;i<childCount;i++){
            View v = getChildAt(i);
            // GONE children take no space, but when the last child is GONE the pending line is
            // totaled and stretched here, because the normal end-of-line step at the bottom of the
            // loop is skipped.
            if (v.getVisibility() == GONE){
                if (i == childCount - 1){// 最后一个元素
                    // 进行行对齐
                    maxChildWidth = Math.max(currentLineWidth,maxChildWidth);
                    totalLinesHeight += lastLineHeight;
                    stretchLine(lineViews,currentLineWidth,parentWidth);
                }
                continue;
            }
            // 测量子控件
            measureChild(v, widthMeasureSpec, heightMeasureSpec);
            // 记录子控件宽高
            int childWidth = v.getMeasuredWidth();
            int childHeight = v.getMeasuredHeight();

            // 子控件本身宽度过大，重新测量
            if (childWidth>parentWidth){
                // Re-measured at exactly the content width, with height from its own layout
                // params, so one oversized child fills a line of its own instead of overflowing
                // it.
                LayoutParams lp = v.getLayoutParams();
                v.measure(MeasureSpec.makeMeasureSpec(parentWidth,MeasureSpec.EXACTLY),
                        getChildMeasureSpec(heightMeasureSpec,getPaddingTop() + getPaddingBottom(),lp.height));
                childWidth = v.getMeasuredWidth();
                childHeight = v.getMeasuredHeight();
            }

            // 根据子div和进行宽度计算当前行宽度
            int tempCurrentLineWidth = currentLineWidth + childWidth + (lineViews.isEmpty() ? 0 : horizontalSpacing);
            // 当前行显示不下子div，则移动到下一行
            if (tempCurrentLineWidth > parentWidth
                    || (layoutMode == 3 && lineViews.size() >= maxItemsPerLine)) {
                // 对当前行进行对齐
                stretchLine(lineViews, currentLineWidth, parentWidth);
                // 重置当前行视图集合
                lineViews.clear();
                // 记录最大宽度
                maxChildWidth = Math.max(maxChildWidth, currentLineWidth);
                // 记录所有行数高度之和
                totalLinesHeight += lastLineHeight;
                // 记录新行，行数加1
                currentLineCount++;
                // 判断行数是否大于最大显示行数
                if (maxLines > 0 && currentLineCount > maxLines) {
                    // Undo the increment so the count matches the lines kept; the loop breaks
                    // before the overflowing child is added to lineViews.
                    currentLineCount--;
                    break;
                }
                currentLineWidth = childWidth;
                lastLineHeight = childHeight;

            }else{ // 当前行能显示
                currentLineWidth = tempCurrentLineWidth;
                // 获取当前行的最大高度，之后设置给最高高度
                lastLineHeight = Math.max(lastLineHeight,childHeight);

            }
            // 将视图存入lineViews
            lineViews.add(v);
            // 最后一个元素，结算当前行
            if (i == childCount - 1) {
                // Totals the last line here; nothing after the loop adds its width or height.
                maxChildWidth = Math.max(currentLineWidth, maxChildWidth);
                totalLinesHeight += lastLineHeight;
                stretchLine(lineViews, currentLineWidth, parentWidth);
            }
        }

        // i < childCount only after the maxLines break; those children are removed from this
        // layout, not just hidden, so later passes no longer see them.
        if (maxLines > 0 && i < childCount) {
            removeViews(i, childCount - i);
        }

        lineViews.clear();

        // 计算所有行高度加上行间距后的总高度
        int calculateHeight = totalLinesHeight + verticalSpacing * (currentLineCount - 1);
        // 非精确模式下，FlowLayout的width和height由内容决定
        int thisMaxWidth = maxChildWidth + getPaddingLeft() + getPaddingRight();
        int thisMaxHeight = calculateHeight + getPaddingTop() + getPaddingBottom();
        // 精确模式下，直接使用给定的width和height
        if (widthMode == MeasureSpec.EXACTLY) {
            // With AT_MOST or UNSPECIFIED the content size computed above is used as is.
            thisMaxWidth = width;
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            thisMaxHeight = height;
        }
        setMeasuredDimension(thisMaxWidth,thisMaxHeight);
    }

    /**
     * 拉伸每行的子view以填满剩余宽度
     */
    protected void stretchLine(final List<View> views, int widthUsed, int lineWidth) {
        // Only mode 1 stretches; other modes keep each child's measured size.
        if (this.layoutMode != 1) {
            return;
        }
        int itemSpacing = 0;
        if (views.size() > 0) {
            // Leftover width is split evenly and the remainder of the integer division is dropped.
            // widthUsed already counts the gaps: children 120 and 120 with spacing 10 use 250 of
            // 300, so each gets 25 more.
            itemSpacing = (lineWidth - widthUsed) / views.size();
        }

        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // Re-measured at EXACTLY sizes so onLayout, which reads measured widths, places the
            // stretched sizes.
            v.measure(
                    MeasureSpec.makeMeasureSpec(v.getMeasuredWidth()
                            + itemSpacing, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(),
                            MeasureSpec.EXACTLY)
            );
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        lines.clear();
        int width = getWidth();

        // Uses the final laid-out width, so the line breaks here follow the size actually given to
        // this view.
        int parentWidth = width - getPaddingLeft() - getPaddingRight();
        int childCount = getChildCount();

        if(layoutMode == 3){ //  如果是justified模式，计算itemspacing
            // Columns that fit at minItemWidth, capped by maxItemsPerLine. E.g. content width 300,
            // spacing 10, minItemWidth 50: 310 / 60 = 5 columns using 250; the spare (300 - 250 -
            // 4 * 10) / 4 = 2 goes to each gap, giving 12, and 5 * 50 + 4 * 12 = 298.
            int itemSpanCount = Math.min((parentWidth+horizontalSpacing)/(minItemWidth + horizontalSpacing),maxItemsPerLine);
            int usedItemWidth = itemSpanCount * minItemWidth;
            // With a single column there is no gap to widen, so spacing stays horizontalSpacing.
            int itemSpacing = horizontalSpacing + (itemSpanCount>1 ? (parentWidth - usedItemWidth - horizontalSpacing * (itemSpanCount-1)) / (itemSpanCount -1):0);
            justifiedSpacing = itemSpacing;
        }
        FlowLine currentLine = new FlowLine();

        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view.getVisibility() == View.GONE) {
                continue;
            }

            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();

            int childWithSpacingWidth = childWidth
                    + (currentLine.getViews().isEmpty()?0:horizontalSpacing);

            // Mirrors the line-break test in onMeasure so both passes produce the same lines.
            if (currentLine.getWidth() + childWithSpacingWidth <= parentWidth
                    && !(layoutMode==3 && currentLine.getViews().size()>=maxItemsPerLine)) {
                currentLine.setWidth(currentLine.getWidth()+ childWithSpacingWidth);
                currentLine.setHeight(Math.max(currentLine.getHeight(),
                        childHeight));
            } else {
                // The finished line gets its gap before it is stored.
                distributeLine(currentLine, parentWidth);
                lines.add(currentLine);

                currentLine = new FlowLine();
                currentLine.setWidth(childWidth);
                currentLine.setHeight(childHeight);
            }

            currentLine.addView(view);
        }

        // 最后一行，需要做对齐
        distributeLine(currentLine, parentWidth);

        // The last line is always added, even when no child is visible; an empty line has height 0
        // and places nothing.
        lines.add(currentLine);

        int top = 0 + getPaddingTop();

        int size = lines.size();
        for (int i = 0; i < size; i++) {
            // Vertical spacing goes only above the lines after the first.
            int offsetY =  (i == 0) ? 0 : verticalSpacing;
            currentLine = lines.get(i);

            int startX = getPaddingLeft();
            // For gravity, -1 and any unlisted value start at the left padding. 0 centers against
            // the content width. 1 offsets by the content width minus the line width.
            if(layoutMode==0){// 该模式下，没有空余的space存在
                switch (gravity){
                    case -1:
                        startX = getPaddingLeft();
                        break;
                    case 0:
                        // E.g. a content width of 300 and a line width of 250 give a centering
                        // offset of 25.
                        int align_offsetX = (parentWidth - currentLine.getWidth()) / 2;
                        startX = align_offsetX + getPaddingLeft();
                        break;
                    case 1:
                        // Same numbers give an offset of 50, so the line ends at the right
                        // padding.
                        align_offsetX = parentWidth - currentLine.getWidth();
                        startX = align_offsetX + getPaddingLeft();
                        break;
                }
            }
            for(int j=0;j<currentLine.getViews().size();j++){
                View v = currentLine.getViews().get(j);
                // Gap comes from the FlowLine: horizontalSpacing by default, or the value set by
                // distributeLine in modes 2 and 3.
                int viewLeftOffsetX = (j==0)?0:currentLine.getSpacing();
                startX += viewLeftOffsetX;
                v.layout(startX,top+offsetY,startX+v.getMeasuredWidth(),top+offsetY+v.getMeasuredHeight());
                startX += v.getMeasuredWidth();
            }
            // Lines advance by their tallest child, so shorter children stay top-aligned.
            top += offsetY + currentLine.getHeight();
        }
    }

    /**
     * Mode 3 uses the gap computed in onLayout for every line, mode 2 spreads the spare width over
     * the gaps, and all other modes keep the default spacing.
     */
    protected void distributeLine(FlowLine line, int maxWidth) {
        if (layoutMode==3){
            line.setSpacing(justifiedSpacing);
            return ;
        }
        if (layoutMode!=2){
            return ;
        }
        int childCount = line.getViews().size();
        // A line with one child has no gap to widen and stays at the left padding.
        if (childCount<2){
            return;
        }
        int availableWidth = maxWidth - line.getWidth();
        // E.g. three children totaling 230 with spacing 10 make a line of 250; in 300 the spare 50
        // over 2 gaps is 25, so each gap becomes 35 and 230 + 2 * 35 = 300.
        int avergeSpacing = availableWidth / (childCount - 1);
        line.setSpacing(horizontalSpacing + avergeSpacing);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children get plain ViewGroup.LayoutParams; width and height are the only values
        // measuring reads.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new LayoutParams(p);
    }


    /**
     * Record of one laid-out line: its views in order, the width they use including gaps, the
     * tallest child's height and the gap placed between views.
     */
    class FlowLine {
        private List<View> views = new ArrayList<View>();
        private int width = 0;
        private int height = 0;
        /**
         * Takes the outer horizontalSpacing when the line is created.
         */
        private int spacing = horizontalSpacing;

        public FlowLine() {

        }

        public void addView(View view) {
            views.add(view);
        }

        public List<View> getViews() {
            return views;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getSpacing() {
            return spacing;
        }

        public void setSpacing(int spacing) {
            this.spacing = spacing;
        }
    }
}
