/*
 * Emoji whose image url and match text are built from its id and name.
 */
package com.zallemex.story.comment.emoji.model;

import java.util.Locale;

/**
 * 表情匹配模型
 */
public class EmojiPatternModel extends Emoji {

    @Override
    public void setUrl(String baseUrl) {
        // Base "b/" and id "7" give "b/7.png"; no slash is inserted, so the base must end with
        // one.
        url = String.format(Locale.CHINA, "%s%s.png", baseUrl, id);
    }

    /**
     * Built once and cached. Name "e12" gives "[:12]", and only the first e is removed.
     */
    @Override
    public String getPattern() {
        if (pattern != null) {
            return pattern;
        }
        String cmd = "";
        cmd += "[";
        cmd += ":";
        cmd += name.replaceFirst("e", "");
        cmd += "]";
        pattern = cmd;
        return pattern;
    }

}
