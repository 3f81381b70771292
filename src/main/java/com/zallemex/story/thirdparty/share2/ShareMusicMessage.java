package com.zallemex.story.thirdparty.share2;

/**
 * Media message with two extra strings, kept only as fields. Neither is written into the
 * transaction extras Bundle.
 */
public class ShareMusicMessage extends ShareMediaMessage {
    private String extraOne;
    private String extraTwo;

    /**
     * @param title        分享标题
     * @param description  分享描述
     * @param thumbUrl     缩略图地址
     * @param link         分享链接
     * @param media        媒体
     * @param extraOne     额外参数一
     * @param extraTwo     额外参数二
     */
    public ShareMusicMessage(String title, String description, String thumbUrl, String link, MediaImage media, String extraOne, String extraTwo) {
        super(title, description, thumbUrl, link, media);
        this.extraOne = extraOne;
        this.extraTwo = extraTwo;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public String getExtraTwo() {
        return extraTwo;
    }
}
