/*
 * Builds a JSON array of up to nine chapters following the current one, wrapping round to the
 * start of the list when fewer than nine follow; the current chapter itself is never included.
 */
package com.zallemex.story.book.helper;

import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于处理附近章节列表辅助类
 */

public class ChapterNeighborHelper {
    /**
     * 返回相关章节数组（只有数组字符串）
     * @param chapterIndex 当前章节所在位置
     * @param chapters 整张表的章节
     */
    public static String joinNeighbourItems(int chapterIndex, List<StoryListItemModel> chapters){
        if(chapters == null || chapters.isEmpty()) return "";

        List<StoryListItemModel> neighbours = new ArrayList<>();
        // 取当前章节之后的章节，不足时从头补齐，最多9章
        if (chapters.size() - chapterIndex <= 9){
            // Example: with 12 chapters and index 5, 12-5=7 ≤ 9, so chapters 6–11 are added, then
            // 0–4, giving 11 items that are cut to 6–11, 0, 1, 2.
            neighbours.addAll(chapters.subList(chapterIndex + 1, chapters.size()));

            if (chapterIndex - 1 >= 0){
                neighbours.addAll(chapters.subList(0, chapterIndex));
            }
        } else {
            // Example: with 20 chapters and index 2, 18 > 9, so exactly chapters 3–11 are taken.
            neighbours.addAll(chapters.subList(chapterIndex + 1, chapterIndex + 10));
        }
        // Only the wrap-round branch can go over nine items, so this cut applies to that case.
        if (neighbours.size() > 9) {
            neighbours = neighbours.subList(0, 9);
        }

        return CommonUtils.toJsonArray(neighbours);
    }
}
