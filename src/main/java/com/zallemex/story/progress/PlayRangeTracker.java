/*
 * Keeps played intervals as a start-sorted list of non-overlapping ranges, so overlapping
 * intervals are counted once. totalSpan sums the raw length of every added interval, while
 * coveredLength measures the merged union. For example, adding (0,10) and then (5,15) gives a
 * totalSpan of 20, a single range [0,15] and a coveredLength of 15.
 */
package com.zallemex.story.progress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 范围去重
 */
public class PlayRangeTracker {
    //总长度
    private int totalSpan = 0;
    private List<PlayRange> ranges = new ArrayList<PlayRange>();

    public void addRange(int start, int end) {
        try {
            // Exceptions are printed, not rethrown, so a failed add leaves the caller running.
            mergeRange(new PlayRange(start, end));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void mergeRange(PlayRange range) {
        if (range == null) return;
        // Counted before merging, so overlapping parts are included twice in totalSpan.
        totalSpan += (range.end - range.start);
        List<PlayRange> newRanges;
        if (ranges.size() == 0) {
            ranges.add(range);
            return;
        }
        ranges.add(range);
        // After sorting by start, one pass merges each range whose start is at or before the
        // previous end. Touching ranges such as [0,5] and [5,8] therefore become [0,8], and the
        // earlier range object's end is changed in place.
        Collections.sort(ranges, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareRanges((PlayRange) lhs, (PlayRange) rhs);
            }

            public int compareRanges(PlayRange low, PlayRange high) {
                return low.start - high.start;
            }
        });
        newRanges = new ArrayList<PlayRange>();
        PlayRange last = null;
        PlayRange current;
        for (int i = 0; i < ranges.size(); i++) {
            current = ranges.get(i);
            if (last != null && last.end >= current.start) {
                //merge
                last.end = Math.max(last.end, current.end);
            } else {
                newRanges.add(current);
                last = current;
            }
        }
        ranges = newRanges;
    }

    /**
     * 去重范围总长度
     */
    public int coveredLength() {
        int coveredLength = 0;
        for (int i = 0; i < ranges.size(); i++) {
            coveredLength += (ranges.get(i).end - ranges.get(i).start);
        }
        return coveredLength;
    }

    /**
     * 加权总和，区间数目+区间总长度
     */
    public int totalWeight() {
        // Adds one per separate range to the covered length, e.g. the ranges [0,10] and [20,25]
        // give 15 + 2 = 17.
        return coveredLength() + ranges.size();
    }

    public int getTotalSpan() {
        return this.totalSpan;
    }

    public void clear() {
        totalSpan = 0;
        this.ranges.clear();
    }


    public class PlayRange {
        public int start;
        public int end;

        /**
         * Reversed endpoints are swapped, so (9,3) is stored as [3,9] and every stored range has
         * start <= end.
         */
        public PlayRange(int _start, int _end) {
            if (_start <= _end) {
                this.start = _start;
                this.end = _end;
            } else {
                this.start = _end;
                this.end = _start;
            }
        }
    }
}
