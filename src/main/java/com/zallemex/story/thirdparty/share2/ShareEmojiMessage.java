package com.zallemex.story.thirdparty.share2;

/**
 * Plain share message plus one extra string, which is kept only in this field and not in the
 * transaction extras.
 */
public class ShareEmojiMessage extends ShareMessage {
    private String extra;

    /**
     * @param title       分享标题
     * @param description 分享描述
     * @param link        分享网页地址
     * @param image       封面
     * @param extra       额外参数
     */
    public ShareEmojiMessage(String title, String description, String link, MediaImage image, String extra) {
        super(title, description, link, image);
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
