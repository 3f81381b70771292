/*
 * Keeps one float, flipDistance, in degrees as the position state: drags change it directly,
 * smoothFlipTo animates it, and dispatchDraw renders the fold from it. currentPage moves only when
 * a flip settles or the data changes, and settle is the place where OnFlipListener is told. Pages
 * are attached as children only around the current or passing positions, taken from and returned
 * to a ViewRecycler keyed by the adapter's view types. Nothing happens until setAdapter supplies
 * pages; with zero pages, flips, touches and drawing are all ignored.
 */
package com.zallemex.story.book.views.flipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Shows the pages of an adapter one at a time and turns them like a book: a drag or a fling turns
 * the right half of the page over to the left (the left half back to the right for the previous
 * page). The flip distance counts 180 degrees per page. Pulling past the first or last page goes
 * to the PageFlipEffect chosen by setOverFlipMode.
 */
public class FlipView extends FrameLayout {

    /**
     * Called from settle only when the settled page differs from the previous current page, with
     * the adapter's item id for that page.
     */
    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    /**
     * Called when the user lets go of a drag, with the page the flip settles on.
     */
    public interface OnManualFlipListener {
        /**
         * Fires before the settling animation starts, so position is the target and not yet
         * getCurrentPage().
         */
        void onManualFlip(int position);
    }

    /**
     * Dividing flipDistance by this gives the page and the turn: 450 is page 2 turned 90 degrees,
     * halfway toward page 3.
     */
    private static final int DEGREES_PER_PAGE = 180;
    /**
     * Milliseconds for one page; smoothFlipTo scales it by the distance to travel, keeping the
     * result between 100 and 800 ms.
     */
    private static final int FLIP_DURATION = 400;
    /**
     * In pixels per second, because endDrag computes the velocity over 1000 ms.
     */
    private static final int MIN_FLING_VELOCITY = 500;

    private ListAdapter adapter;
    /**
     * Cached adapter count, refreshed only in dataSetChanged.
     */
    private int pageCount;
    /**
     * The settled page; it does not follow flipDistance during a drag or an animation.
     */
    private int currentPage;
    /**
     * While the user pulls past an end, this holds whatever the over-flip effect returns, so it
     * can lie outside 0 to (pageCount - 1) * 180.
     */
    private float flipDistance;
    private boolean flipEnabled = true;
    /**
     * When true, drags are measured along Y and pages fold about the horizontal centre line.
     */
    private boolean flipVertically = false;
    private boolean isDragging;
    /**
     * Page nearest flipDistance when the finger went down; endDrag keeps its target within one
     * page of it.
     */
    private int dragStartPage;
    /**
     * Position of the previous move event, so each move adds only its own delta.
     */
    private float lastX;
    private float lastY;
    /**
     * Touch-down position, used only for the slop test that starts a drag.
     */
    private float downX;
    private float downY;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private ValueAnimator flipAnimator;
    private PageFlipEffect overFlipper;
    private OnFlipListener onFlipListener;
    private OnManualFlipListener onManualFlipListener;
    /**
     * Replaced on every non-null setAdapter, so scrap views of one adapter are never passed to
     * another adapter's getView.
     */
    private ViewRecycler recycler = new ViewRecycler();
    /**
     * Maps adapter position to the attached child; only views in this map are children of the
     * FlipView.
     */
    private final SparseArray<View> activePages = new SparseArray<>();
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();

    /**
     * A change and an invalidation are handled the same way: every page is rebuilt from the
     * adapter.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Minimum finger travel before a move counts as a drag in checkStartDrag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        // Glow is the default over-flip effect until setOverFlipMode replaces it.
        setOverFlipMode(FlipEffectType.GLOW);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            // Drops the old adapter's pages unscrapped; the new adapter gets a fresh recycler.
            this.adapter = null;
            dataSetChanged();
        }
        this.adapter = adapter;
        if (adapter != null) {
            recycler = new ViewRecycler();
            recycler.setViewTypeCount(adapter.getViewTypeCount());
            adapter.registerDataSetObserver(dataSetObserver);
        }
        // Reset before the final rebuild, so a new adapter starts at its first page;
        // dataSetChanged does not call settle, so OnFlipListener is not told.
        currentPage = 0;
        flipDistance = 0;
        dataSetChanged();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    public void setOverFlipMode(FlipEffectType type) {
        overFlipper = FlipEffectFactory.create(this, type);
    }

    public void setOnFlipListener(OnFlipListener onFlipListener) {
        this.onFlipListener = onFlipListener;
    }

    public void setOnManualFlipListener(OnManualFlipListener onManualFlipListener) {
        this.onManualFlipListener = onManualFlipListener;
    }

    public boolean isFlippingVertically() {
        return flipVertically;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Shows the page at once.
     */
    public void flipTo(int page) {
        if (pageCount < 1) {
            return;
        }
        stopAnimation();
        // Out-of-range requests are clamped: with 5 pages, flipTo(7) shows page 4 at flipDistance
        // 720.
        page = clampPage(page);
        flipDistance = page * DEGREES_PER_PAGE;
        settle(page);
        invalidate();
    }

    /**
     * Turns the pages over to the given page.
     */
    public void smoothFlipTo(int page) {
        if (pageCount < 1) {
            return;
        }
        stopAnimation();
        final int target = clampPage(page);
        float end = target * DEGREES_PER_PAGE;
        // Page whose range holds the current position; for example, flipDistance 300 gives
        // floor(1.67) = 1.
        int from = clampPage((int) Math.floor(flipDistance / DEGREES_PER_PAGE));
        // Pages between the start and the target are needed while they pass.
        attachPages(Math.min(from, target), Math.max(from, target));
        // For example, from 0 to page 3 is 3 pages or 1200 ms, capped at 800; from 170 to 180 is
        // 10/180 of a page, raised to 0.25 page or 100 ms.
        long duration = (long) Math.min(FLIP_DURATION * 2, FLIP_DURATION * Math.max(0.25f, Math.abs(end - flipDistance) / DEGREES_PER_PAGE));
        flipAnimator = ValueAnimator.ofFloat(flipDistance, end);
        flipAnimator.setDuration(duration);
        flipAnimator.setInterpolator(new DecelerateInterpolator());
        // Each frame writes flipDistance and redraws; currentPage stays unchanged until the end
        // callback settles.
        flipAnimator.addUpdateListener(animation -> {
            flipDistance = (Float) animation.getAnimatedValue();
            invalidate();
        });
        flipAnimator.addListener(new AnimatorListenerAdapter() {
            // cancel() is followed by onAnimationEnd, and this flag keeps a cancelled flip from
            // settling; flipDistance is then left where the animation stopped.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    // Cleared before settling, so a touch that lands after the flip ended does not
                    // count as an interrupted animation.
                    flipAnimator = null;
                    settle(target);
                }
            }
        });
        flipAnimator.start();
    }

    private void stopAnimation() {
        if (flipAnimator != null) {
            ValueAnimator animator = flipAnimator;
            // The field is cleared before cancel(), so the animation counts as stopped by the time
            // its callbacks run.
            flipAnimator = null;
            animator.cancel();
        }
    }

    /**
     * With 5 pages, -2 gives 0 and 9 gives 4. With 0 pages it returns 0, so callers first check
     * pageCount.
     */
    private int clampPage(int page) {
        return Math.max(0, Math.min(pageCount - 1, page));
    }

    /**
     * Makes page the current one, keeps only it and its neighbours attached, and tells the
     * listener when the page changed.
     */
    private void settle(int page) {
        // Compared before the assignment, so settling on the same page refreshes the attached
        // pages without notifying the listener.
        boolean changed = page != currentPage;
        currentPage = page;
        attachPages(page, page);
        if (changed && onFlipListener != null) {
            onFlipListener.onFlippedToPage(this, page, adapter.getItemId(page));
        }
    }

    private void dataSetChanged() {
        // Walks backward because recyclePage removes the entry at the index being visited.
        for (int i = activePages.size() - 1; i >= 0; i--) {
            recyclePage(activePages.keyAt(i));
        }
        recycler.clearScrapInUse();
        pageCount = adapter == null ? 0 : adapter.getCount();
        // With no pages nothing is attached and currentPage keeps its old value until an adapter
        // supplies pages.
        if (pageCount > 0) {
            currentPage = clampPage(currentPage);
            // Snaps to a whole page and drops any partial flip that was in progress.
            flipDistance = currentPage * DEGREES_PER_PAGE;
            attachPages(currentPage, currentPage);
        }
        invalidate();
    }

    /**
     * Attaches the pages from first - 1 to last + 1 and detaches the others. The current page is
     * put on top so that it gets the touches.
     */
    private void attachPages(int first, int last) {
        // The window grows by one page on each side and is clamped: with 5 pages, (0, 0) becomes 0
        // to 1, and (3, 4) becomes 2 to 4.
        first = Math.max(0, first - 1);
        last = Math.min(pageCount - 1, last + 1);
        // Walks backward because recyclePage removes entries from activePages while this loop
        // reads it.
        for (int i = activePages.size() - 1; i >= 0; i--) {
            int position = activePages.keyAt(i);
            if (position < first || position > last) {
                recyclePage(position);
            }
        }
        for (int position = first; position <= last; position++) {
            // Pages already attached keep their view; only missing positions are built.
            if (activePages.get(position) == null) {
                int viewType = adapter.getItemViewType(position);
                ViewRecycler.ScrapHolder scrap = recycler.getScrapView(position, viewType);
                View view;
                // A scrap marked in use is attached again as it is, without calling getView;
                // otherwise the adapter builds the page, converting the scrap view if there is
                // one.
                if (scrap != null && scrap.inUse) {
                    view = scrap.view;
                } else {
                    view = adapter.getView(position, scrap == null ? null : scrap.view, this);
                }
                activePages.put(position, view);
                // Every page fills the whole FlipView, so attached pages are stacked on one
                // another and only child order decides which one is on top.
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        View current = activePages.get(currentPage);
        if (current != null) {
            current.bringToFront();
        }
    }

    private void recyclePage(int position) {
        View view = activePages.get(position);
        activePages.remove(position);
        if (view != null) {
            removeView(view);
            // Only views whose position still exists in the adapter are scrapped; with the adapter
            // cleared or shrunk, the view is just dropped.
            if (adapter != null && position < adapter.getCount()) {
                recycler.addScrapView(view, position, adapter.getItemViewType(position));
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With no pages, neither the pages nor the over-flip effect are drawn.
        if (pageCount < 1) {
            return;
        }
        // Splits the position into a page and a turn angle: 450 gives page 2 and angle 90. An
        // over-pull to -30 gives page -1 and angle 150.
        int page = (int) Math.floor(flipDistance / DEGREES_PER_PAGE);
        float angle = flipDistance - page * DEGREES_PER_PAGE;
        View front = activePages.get(clampPage(page));
        // There is no next page past the last page or for a negative page, so an over-pull at
        // either end falls into the flat branch below.
        View back = page + 1 < pageCount && page >= 0 ? activePages.get(page + 1) : null;
        // Flat case: only the front page is drawn; any other attached pages are skipped.
        if (angle == 0 || back == null || front == null || page < 0) {
            if (front != null) {
                drawChild(canvas, front, getDrawingTime());
            }
        } else {
            // The still halves: the front page's first half and the next page's second half.
            drawHalf(canvas, front, true, 0);
            drawHalf(canvas, back, false, 0);
            // The turning leaf: the front page's second half up to 90 degrees, then the next
            // page's first half.
            if (angle < 90) {
                drawHalf(canvas, front, false, -angle);
            } else {
                // Past 90 degrees the leaf is the next page's first half coming down; at angle 120
                // it is drawn turned 60 degrees from flat.
                drawHalf(canvas, back, true, DEGREES_PER_PAGE - angle);
            }
        }
        // The effect draws over the pages; while it reports unfinished, each frame asks for
        // another.
        if (overFlipper != null && overFlipper.draw(canvas)) {
            invalidate();
        }
    }

    private void drawHalf(Canvas canvas, View view, boolean firstHalf, float rotation) {
        int width = getWidth();
        int height = getHeight();
        canvas.save();
        // The camera rotates around the origin, so the translations below move the pivot to the
        // view's centre and put the fold on the centre line.
        if (rotation != 0) {
            camera.save();
            if (flipVertically) {
                camera.rotateX(-rotation);
            } else {
                camera.rotateY(rotation);
            }
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(-width / 2f, -height / 2f);
            matrix.postTranslate(width / 2f, height / 2f);
            canvas.concat(matrix);
        }
        if (flipVertically) {
            // The clip is set after the rotation has been concatenated, so it is in the rotated
            // space and turns with the leaf.
            canvas.clipRect(0, firstHalf ? 0 : height / 2, width, firstHalf ? height / 2 : height);
        } else {
            canvas.clipRect(firstHalf ? 0 : width / 2, 0, firstHalf ? width / 2 : width, height);
        }
        drawChild(canvas, view, getDrawingTime());
        canvas.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!flipEnabled || pageCount < 1) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                // A touch that lands on a running flip takes over as a drag at once, without
                // passing the slop test.
                isDragging = flipAnimator != null;
                stopAnimation();
                // Rounds to the nearest page: flipDistance 300 is 1.67 pages, so the drag starts
                // from page 2.
                dragStartPage = clampPage(Math.round(flipDistance / DEGREES_PER_PAGE));
                trackVelocity(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev);
                checkStartDrag(ev);
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
        // child pages.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!flipEnabled || pageCount < 1) {
            return false;
        }
        // Every event feeds the tracker, so endDrag has the velocity for the whole gesture.
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();
                stopAnimation();
                dragStartPage = clampPage(Math.round(flipDistance / DEGREES_PER_PAGE));
                // Reached when no page consumed the down event; returning true keeps the rest of
                // the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    checkStartDrag(ev);
                }
                if (isDragging) {
                    float position = flipVertically ? ev.getY() : ev.getX();
                    float last = flipVertically ? lastY : lastX;
                    int size = flipVertically ? getHeight() : getWidth();
                    if (size > 0) {
                        // A finger moving left or up raises flipDistance, and dragging across the
                        // full width or height turns one page: on a 1080 px wide view, 540 px to
                        // the left adds 90 degrees.
                        dragTo(flipDistance + (last - position) / size * DEGREES_PER_PAGE);
                    }
                    // Stored after each move, so the next move adds only the new travel.
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    endDrag();
                }
                // Released at the end of each gesture; trackVelocity obtains a new tracker on the
                // next event.
                releaseVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        float along = flipVertically ? dy : dx;
        float across = flipVertically ? dx : dy;
        // A drag starts only when travel along the flip axis passes the slop and exceeds the
        // travel across it: when flipping horizontally, dx 20 and dy 30 do not start one.
        if (!isDragging && along > touchSlop && along > across) {
            isDragging = true;
            // The drag is measured from here, so the slop distance already travelled does not make
            // the page jump.
            lastX = ev.getX();
            lastY = ev.getY();
            if (getParent() != null) {
                // Stops ancestors from taking the gesture once the page turn has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void dragTo(float distance) {
        // Last page's position: with 5 pages, 720.
        float max = (pageCount - 1) * DEGREES_PER_PAGE;
        if (distance < 0 || distance > max) {
            // Beyond either end, the effect decides how far the shown position may go; without an
            // effect, the position is clamped.
            flipDistance = overFlipper != null ? overFlipper.pull(distance, 0, max) : Math.max(0, Math.min(max, distance));
        } else {
            flipDistance = distance;
        }
        // Uses the clamped position, so an over-pull attaches the pages around the end page and
        // not a missing one.
        int page = (int) Math.floor(Math.max(0, Math.min(max, flipDistance)) / DEGREES_PER_PAGE);
        attachPages(page, page + 1);
        invalidate();
    }

    private void endDrag() {
        isDragging = false;
        float velocity = 0;
        if (velocityTracker != null) {
            // 1000 gives the velocity in pixels per second, the same unit as MIN_FLING_VELOCITY.
            velocityTracker.computeCurrentVelocity(1000);
            velocity = flipVertically ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
        }
        float pages = flipDistance / DEGREES_PER_PAGE;
        int target;
        // A negative velocity is a fling left or up, toward the next page. At 2.3 pages, -800
        // gives page 3, +800 gives ceil(2.3) - 1 = 2, and a slow release rounds to 2.
        if (velocity < -MIN_FLING_VELOCITY) {
            target = (int) Math.floor(pages) + 1;
        } else if (velocity > MIN_FLING_VELOCITY) {
            target = (int) Math.ceil(pages) - 1;
        } else {
            target = Math.round(pages);
        }
        // A gesture turns at most one page from where it began: starting on page 2, a slow release
        // at 3.9 rounds to 4 and is limited to 3.
        target = clampPage(Math.max(dragStartPage - 1, Math.min(dragStartPage + 1, target)));
        if (overFlipper != null) {
            // The effect is reset before the animation, so it does not keep drawing while the page
            // settles.
            overFlipper.reset();
        }
        if (onManualFlipListener != null) {
            // The listener learns the target before the animation starts, and also when the drag
            // returns to its start page.
            onManualFlipListener.onManualFlip(target);
        }
        smoothFlipTo(target);
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            // Created lazily by the first tracked event of a gesture.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
