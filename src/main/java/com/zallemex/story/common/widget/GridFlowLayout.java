/*
 * Places visible children one per cell of a fixed grid that divides this view's exact size; each
 * child keeps its own measured size and is positioned inside its cell by gravity. Cells fill row
 * by row (orientation 0) or column by column (orientation 1), and GONE children take no cell.
 * Children past the last cell are removed from the view during layout. Both dimensions must be
 * measured EXACTLY, or onMeasure throws.
 */
package com.zallemex.story.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.zallemex.story.R;

public class GridFlowLayout extends ViewGroup {
    private int columns;
    private int rows;
    // 0: 按行排列；1: 按列排列
    private int layoutOrientation;
    private int gravity;

    /**
     * Reused for every child so that layout allocates no rectangles.
     */
    private Rect cellRect = new Rect();
    private Rect gravityRect = new Rect();

    public GridFlowLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public GridFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridFlowLayout);
        // Defaults: row-major order, centered gravity, and Integer.MAX_VALUE for any unset column
        // or row count.
        layoutOrientation = a.getInteger(1,0);
        gravity = a.getInt(0,Gravity.CENTER);
        columns = a.getInt(2,Integer.MAX_VALUE);
        rows = a.getInt(3,Integer.MAX_VALUE);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Cell size is derived from this view's own size, so a content-based size cannot be used
        // here.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY){
            throw new IllegalArgumentException("Widget's width or height must be match_parent or exacted size");
        }
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Any other orientation value lays out no children.
        switch (layoutOrientation){
            case 0:
                layoutRowMajor(changed,l,t,r,b);
                break;
            case 1:
                layoutColumnMajor(changed,l,t,r,b);
                break;
        }
    }

    protected void layoutRowMajor(boolean changed, int left, int top, int right, int bottom){
        // E.g. 300 x 200 with 3 columns and 2 rows gives 100 x 100 cells; remainders from the
        // integer division are left unused at the right and bottom.
        int cellWidth = getMeasuredWidth() / columns;
        int cellHeight = getMeasuredHeight() / rows;

        int childCount = getChildCount();
        View child;
        // 使用visiblePosition可以防止空位置
        int visiblePosition = -1;
        for(int i=0;i<childCount;i++){
            child = getChildAt(i);
            if (child.getVisibility() == GONE){
                continue;
            }
            int position = ++visiblePosition;
            // E.g. visible position 4 with 3 columns falls in row 1, column 1.
            int row = position / columns;
            int col = position % columns;
            // 子控件超出布局范围，中断
            if (row >= rows){
                // Removes this child and every child after it, including GONE ones, so the grid
                // keeps only what fits.
                removeViews(i,childCount - i);
                return;
            }
            cellRect.left = col * cellWidth;
            cellRect.top = row * cellHeight;
            cellRect.right = cellRect.left + cellWidth;
            cellRect.bottom = cellRect.top + cellHeight;

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Aligns a childWidth x childHeight box within the cell by gravity and writes it to
            // gravityRect; a child larger than its cell extends past the cell's edges.
            Gravity.apply(gravity,childWidth,childHeight,cellRect,gravityRect);
            child.layout(gravityRect.left,gravityRect.top,gravityRect.right,gravityRect.bottom);
        }
    }

    protected void layoutColumnMajor(boolean changed, int left, int top, int right, int bottom){
        int cellWidth = getMeasuredWidth() / columns;
        int cellHeight = getMeasuredHeight() / rows;
        int childCount = getChildCount();
        View child;
        int visiblePosition = -1;
        for(int i=0;i<childCount;i++){
            child = getChildAt(i);
            if (child.getVisibility() == GONE){
                continue;
            }
            int position = ++visiblePosition;
            // E.g. visible position 3 with 2 rows falls in row 1, column 1.
            int row = position % rows;
            int col = position / rows;
            // Column-major filling runs out at the last column, mirroring the row limit in
            // layoutRowMajor.
            if (col >= columns){
                removeViews(i,childCount-i);
                return;
            }
            cellRect.left = col * cellWidth;
            cellRect.top = row * cellHeight;
            cellRect.right = cellRect.left + cellWidth;
            cellRect.bottom = cellRect.top + cellHeight;

            // 根据gravity确定子控件在cell中的位置
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            Gravity.apply(gravity,childWidth,childHeight,cellRect,gravityRect);
            child.layout(gravityRect.left,gravityRect.top,gravityRect.right,gravityRect.bottom);
        }
    }
}
