package com.zallemex.story.home.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.zallemex.story.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid container that lays out one child view per adapter item in fixed-width columns, row by row,
 * without scrolling. Children are rebuilt from the adapter whenever it reports a change.
 */
public class SimpleGridView extends ViewGroup {

  private Adapter adapter;
  private OnItemClickListener onItemClickListener;
  private DataSetObserver dataSetObserver;
  /**
   * Set by the data observer and by setAdapter. populateViews rebuilds children only while this is
   * true and clears it afterwards.
   */
  protected boolean dataDirty;

  /**
   * The requested amount of horizontal space between two adjacent columns.
   */
  private int requestedHorizontalSpacing;

  /**
   * Defines how columns should stretch to fill the available empty space, if
   * any.
   */
  private int stretchMode = 2;

  /**
   * The requested width of a column.
   */
  private int requestedColumnWidth;

  /**
   * Defines how many columns to show, -1 picks the number from the column width.
   */
  private int requestedNumColumns;

  /**
   * The computed number of columns.
   */
  private int numColumns = -1;

  /**
   * The computed amount of horizontal space between two adjacent columns.
   */
  private int horizontalSpacing = 0;

  /**
   * The amount of vertical space between two adjacent rows.
   */
  private int verticalSpacing = 0;

  private int gravity = Gravity.START;
  private int columnWidth;
  /**
   * Height of each row, filled by onMeasure and read back by onLayout. Layout therefore always
   * uses the rows of the latest measure pass.
   */
  private List<Integer> columnHeights = new ArrayList<>(32);

  /**
   * Children removed by detachViews, handed back to the adapter as recycled views in their old
   * order. Emptied after every populate.
   */
  private List<View> cacheViews = new ArrayList<>(16);

  /**
   * Creates a new GridView with the given context and attributes.
   *
   * @param context The Context the view is running in, through which it can
   *                access the current theme, resources, etc.
   * @param attrs   The attributes of the XML tag that is inflating the view.
   */
  public SimpleGridView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SimpleGridView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs, defStyle);
  }

  /**
   * These setters run before any child exists, so refreshLayout does nothing here. Stretch mode
   * defaults to 2 and the column count to 1. A column width is only taken when positive.
   */
  private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
    // styleable indices: 0 gravity, 1 horizontal spacing, 2 vertical spacing,
    // 3 stretch mode, 4 column width, 5 number of columns
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleGridView);
    setHorizontalSpacing(a.getDimensionPixelOffset(1, 0));
    setVerticalSpacing(a.getDimensionPixelOffset(2, 0));
    int stretchMode = a.getInt(3, 2);
    if (stretchMode >= 0) {
      setStretchMode(stretchMode);
    }
    int columnWidth = a.getDimensionPixelOffset(4, -1);
    if (columnWidth > 0) {
      setColumnWidth(columnWidth);
    }
    int numColumns = a.getInt(5, 1);
    setNumColumns(numColumns);

    int gravity = a.getInt(0, -1);
    if (gravity >= 0) {
      setGravity(gravity);
    }
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int widthPadding = getPaddingLeft() + getPaddingRight();
    int heightPadding = getPaddingTop() + getPaddingBottom();
    int availableSpace = widthSize - widthPadding;
    // Sets numColumns to at least 1, so the divisions below are safe.
    boolean needsExpand = computeColumns(availableSpace);

    int childCount = getChildCount();
    // Ceiling division, e.g. 7 children in 3 columns gives 2 + 1 = 3 rows.
    int rowCount = (childCount / numColumns) + (childCount % numColumns != 0 ? 1 : 0);
    int nColumns = numColumns > 0 ? numColumns : 1;

    int requestedHeight = 0;
    columnHeights.clear();
    int childIndex = 0;
    if (childCount > 0) {
      for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
        int rowHeight = 0;
        for (int nColumnIndex = 0; nColumnIndex < nColumns; nColumnIndex++) {
          childIndex = rowIndex * nColumns + nColumnIndex;
          if (childIndex >= childCount) {
            break;
          }
          View view = getChildAt(childIndex);
          // Width is forced to the computed column width. Height uses the parent's own spec, and
          // the tallest child sets the row height.
          view.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                       heightMeasureSpec);
          rowHeight = Math.max(rowHeight, view.getMeasuredHeight());
        }
        requestedHeight += rowHeight;
        columnHeights.add(rowHeight);
        // Stops once the last child has been measured, so a partly filled last row still gets its
        // height recorded.
        if (childIndex >= childCount) {
          break;
        }
      }
    }
    int measuredWidth;
    switch (widthMode) {
      case MeasureSpec.AT_MOST:
        if (requestedNumColumns != -1) {
          measuredWidth = columnWidth * requestedNumColumns + (requestedNumColumns - 1) * horizontalSpacing;
          measuredWidth += widthPadding;
          if (measuredWidth > widthSize || needsExpand) {
            // Under AT_MOST, flags the width as too small when the requested columns plus spacing
            // and padding exceed the offer, or when the columns did not fit. The offered size is
            // still reported.
            widthSize |= MEASURED_STATE_TOO_SMALL;
          }
        }
        break;
      default:
        break;
    }
    if (rowCount > 0) {
      // Spacing goes only between rows, e.g. 3 rows with 10px spacing add 20px.
      requestedHeight += (rowCount - 1) * verticalSpacing;
    }
    requestedHeight += heightPadding;
    setMeasuredDimension(widthSize,
        heightMode == MeasureSpec.EXACTLY ? heightSize
            : requestedHeight);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    //reset left
    int left = getPaddingLeft();
    //reset top
    int top = getPaddingTop();
    //row count
    int rowCount = columnHeights.size();
    // Depends on numColumns and columnWidth from the last measure pass. Each child is top-aligned
    // in its row at its own measured height.
    int nColumns = numColumns;
    int columnIndex = 0;
    int rowIndex = 0;
    //child count
    int childCount = getChildCount();
    int childIndex = 0;
    for (rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      int rowHeight = columnHeights.get(rowIndex);
      int firstIndex = rowIndex * nColumns;
      //reset left for every row
      left = getPaddingLeft();
      for (columnIndex = 0; columnIndex < nColumns; columnIndex++) {
        childIndex = firstIndex + columnIndex;
        if (childIndex >= childCount) {
          break;
        }
        View child = getChildAt(childIndex);
        int right = left + columnWidth;
        int bottom = top + child.getMeasuredHeight();
        child.layout(left, top, right, bottom);
        //reset left add a horizontalSpacing
        left += columnWidth + horizontalSpacing;
      }
      //reset top add a verticalSpacing
      top += rowHeight + verticalSpacing;
      if (childIndex >= childCount) {
        break;
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registers again the observer dropped on detach and repopulates at once, so adapter changes
    // made while detached are picked up.
    if (adapter != null && dataSetObserver == null) {
      dataSetObserver = new AdapterDataObserver();
      adapter.registerDataSetObserver(dataSetObserver);
      dataSetObserver.onChanged();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (adapter != null && dataSetObserver != null) {
      adapter.unregisterDataSetObserver(dataSetObserver);
      dataSetObserver = null;
    }
  }

  /**
   * Derives numColumns, columnWidth and horizontalSpacing from the requested values, and returns
   * true when the columns do not fit. Example: 1000px available, requested spacing 20, width 300
   * and -1 columns gives (1000 + 20) / 320 = 3 columns. Then 1000 - 900 - 40 = 60px is left over,
   * and mode 2 widens each column to 320.
   */
  private boolean computeColumns(int availableSpace) {
    int currentNumColumns = this.requestedHorizontalSpacing;
    int currentStretchMode = this.stretchMode;
    int requestedColumnWidth = this.requestedColumnWidth;
    boolean needsExpand = false;

    if (requestedNumColumns == -1) {
      if (requestedColumnWidth > 0) {
        // Client told us to pick the number of columns
        numColumns = (availableSpace + currentNumColumns) / (requestedColumnWidth + currentNumColumns);
      } else {
        // Just make up a number if we don't have enough info
        numColumns = 2;
      }
    } else {
      // We picked the columns
      numColumns = requestedNumColumns;
    }
    // Guards against a zero result when even one column plus spacing is wider than the space.
    if (numColumns <= 0) {
      numColumns = 1;
    }
    switch (currentStretchMode) {
      case 0:
        // Nobody stretches
        columnWidth = requestedColumnWidth;
        horizontalSpacing = currentNumColumns;
        break;

      default:
        int colsExcludingSpaces = numColumns;
        int spaceLeftOver = availableSpace - (colsExcludingSpaces * requestedColumnWidth) -
            ((numColumns - 1) * currentNumColumns);

        // A negative remainder shrinks columns or spacing in the stretch modes below.
        if (spaceLeftOver < 0) {
          needsExpand = true;
        }

        switch (currentStretchMode) {
          case 2:
            // Stretch the columns
            columnWidth = requestedColumnWidth + spaceLeftOver / numColumns;
            horizontalSpacing = currentNumColumns;
            break;

          case 1:
            // Stretch the spacing between columns
            columnWidth = requestedColumnWidth;
            if (numColumns > 1) {
              horizontalSpacing = currentNumColumns + spaceLeftOver / (numColumns - 1);
            } else {
              horizontalSpacing = currentNumColumns + spaceLeftOver;
            }
            break;

          case 3:
            // Stretch the spacing between columns
            columnWidth = requestedColumnWidth;
            if (numColumns > 1) {
              // Mode 3 divides the remainder by numColumns + 1 instead of numColumns - 1.
              horizontalSpacing = currentNumColumns + spaceLeftOver / (numColumns + 1);
            } else {
              horizontalSpacing = currentNumColumns + spaceLeftOver;
            }
            break;
        }

        break;
    }
    return needsExpand;
  }

  /**
   * Sets the gravity.
   */
  public void setGravity(int gravity) {
    if (this.gravity != gravity) {
      this.gravity = gravity;
      refreshLayout();
    }
  }

  /**
   * @return the gravity
   */
  public int getGravity() {
    return gravity;
  }

  /**
   * Sets the requestedHorizontalSpacing.
   */
  public void setHorizontalSpacing(int requestedHorizontalSpacing) {
    if (requestedHorizontalSpacing != this.requestedHorizontalSpacing) {
      this.requestedHorizontalSpacing = requestedHorizontalSpacing;
      refreshLayout();
    }
  }

  /**
   * Computed HorizontalSpacing, see {@link #getRequestedHorizontalSpacing()}.
   * See also {@link #setHorizontalSpacing(int)}
   */
  public int getHorizontalSpacing() {
    return horizontalSpacing;
  }

  /**
   * @return the requested horizontal spacing
   */
  public int getRequestedHorizontalSpacing() {
    return requestedHorizontalSpacing;
  }

  /**
   * Sets the verticalSpacing.
   */
  public void setVerticalSpacing(int verticalSpacing) {
    if (verticalSpacing != this.verticalSpacing) {
      this.verticalSpacing = verticalSpacing;
      refreshLayout();
    }
  }

  /**
   * Returns the vertical spacing, see {@link #setVerticalSpacing(int)}.
   */
  public int getVerticalSpacing() {
    return verticalSpacing;
  }

  /**
   * Sets the stretchMode, See {@link #getStretchMode()}.
   * <p/>
   * Can be 0 (no stretch), 1 (stretch spacing), 2 (stretch column width)
   * or 3 (stretch spacing uniformly).
   */
  public void setStretchMode(int stretchMode) {
    if (stretchMode != this.stretchMode) {
      this.stretchMode = stretchMode;
      refreshLayout();
    }
  }

  /**
   * Returns the stretchMode, See {@link #setStretchMode(int)}.
   */
  public int getStretchMode() {
    return stretchMode;
  }

  /**
   * Sets the columnWidth See {@link #getRequestedColumnWidth()}
   */
  public void setColumnWidth(int columnWidth) {
    if (columnWidth != this.requestedColumnWidth) {
      this.requestedColumnWidth = columnWidth;
      refreshLayout();
    }
  }

  /**
   * Returns the computed columnWidth (in pixels). See also
   * {@link #getRequestedColumnWidth()}.
   */
  public int getColumnWidth() {
    return columnWidth;
  }

  /**
   * @return the requestedColumnWidth
   */
  public int getRequestedColumnWidth() {
    return requestedColumnWidth;
  }

  /**
   * Sets the numColumns
   */
  public void setNumColumns(int numColumns) {
    if (numColumns != this.requestedNumColumns) {
      this.requestedNumColumns = numColumns;
      refreshLayout();
    }
  }

  /**
   * Returns the computed number of columns.
   */
  public int getNumColumns() {
    return numColumns;
  }

  /**
   * Sets the adapter
   */
  public void setAdapter(Adapter adapter) {
    if (this.adapter != null && dataSetObserver != null) {
      this.adapter.unregisterDataSetObserver(dataSetObserver);
    }
    this.adapter = adapter;
    dataDirty = true;
    if (this.adapter != null) {
      dataSetObserver = new AdapterDataObserver();
      this.adapter.registerDataSetObserver(dataSetObserver);
      dataSetObserver.onChanged();
    } else {
      populateViews();
    }
    requestLayout();
  }

  /**
   * Returns the used adapter.
   */
  public Adapter getAdapter() {
    return adapter;
  }

  /**
   * Only asks for a new layout when there are children to place.
   */
  void refreshLayout() {
    if (getChildCount() > 0) {
      requestLayout();
      invalidate();
    }
  }

  /**
   * Must run on the main thread, because clearCacheViews throws otherwise. Current children go to
   * the cache first, so the adapter can reuse them as recycled views.
   */
  protected void populateViews() {
    if (!dataDirty) {
      return;
    }
    detachViews();
    if (adapter == null) {
      return;
    }
    final int count = adapter.getCount();
    for (int i = 0; i < count; i++) {
      View recycledView = getCacheView();
      final View itemView = adapter.getView(i, recycledView, this);
      // Null item views are skipped. After that, child index and adapter position can differ, so
      // the listener receives the adapter position captured here.
      if (itemView != null) {
        addView(itemView);
        final int position = i;
        itemView.setOnClickListener(new OnClickListener() {

          @Override
          public void onClick(View v) {
            if (onItemClickListener != null) {
              onItemClickListener.onItemClick(SimpleGridView.this, itemView, position);
            }
          }
        });
      }
    }
    // Drops cached views the adapter did not reuse.
    clearCacheViews();
    dataDirty = false;
  }

  protected void detachViews() {
    clearCacheViews();
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View childView = getChildAt(i);
      childView.setOnClickListener(null);
      cacheViews.add(childView);
    }
    removeAllViews();
  }

  protected void clearCacheViews() {
    checkUiThread();
    cacheViews.clear();
  }

  protected View getCacheView() {
    if (cacheViews.size() > 0) {
      // Takes from the head, so recycled views come back in their previous child order.
      return cacheViews.remove(0);
    } else {
      return null;
    }
  }

  public void checkUiThread() {
    if (Looper.myLooper() != Looper.getMainLooper()) {
      throw new IllegalThreadStateException("Make cacheViews run in ui thread!");
    }
  }

  /**
   * Register a callback to be invoked when an item in this GridView has been
   * clicked.
   */
  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  /**
   * Both changes and invalidations rebuild every child at once.
   */
  class AdapterDataObserver extends DataSetObserver {
    @Override
    public void onChanged() {
      dataDirty = true;
      populateViews();
    }

    @Override
    public void onInvalidated() {
      dataDirty = true;
      populateViews();
    }
  }

  public interface OnItemClickListener {
    void onItemClick(SimpleGridView gridView, View childView, int position);
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new LayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
  }


  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    return new LayoutParams(p);
  }
}
