/*
 * Server model for one message-list entry, filled from JSON by parse. Along with the flat fields,
 * parse reads the nested ext object as a ForumTopic for types 2, 3, 5 and 7, or as a
 * StoryListItemModel for types 0, 1, 4, 6 and 8. Any other type leaves both holders untouched.
 * When resourceType is 0, parse also sets screen from a query parameter in to_comment. isEmpty
 * reports an entry whose id is null or zero, and clear resets the id to zero.
 */
package com.zallemex.story.message;

import android.net.Uri;

import com.m4399.framework.models.ServerModel;
import com.m4399.framework.utils.JSONUtils;
import com.zallemex.story.common.model.StoryListItemModel;
import com.zallemex.story.forums.model.ForumTopic;

import org.json.JSONObject;

public class MessageItem extends ServerModel {
    private Long id;
    private Long uid;
    private String nick;
    private String toNick;
    private int type;
    private String avatar;
    private String comment;
    private Long sid;
    private Long rid;
    private String replyUid;
    private String toComment;
    private int status;
    //0未读,1已读
    private String dateline;
    private int delStatus;
    /**
     * Assigned by parse only for types 0, 1, 4, 6 and 8. clear does not reset it.
     */
    private StoryListItemModel resourceInfo;
    /**
     * Assigned by parse only for types 2, 3, 5 and 7. clear does not reset it.
     */
    private ForumTopic forumInfo;
    private String cid;
    private String resourceImageUrl;//资源图片
    private int resourceType;//资源类型
    private String jumpTitle;
    /**
     * Becomes true only when resourceType is 0 and toComment is a hierarchical URI whose screen
     * parameter is exactly "1". In every other case parse does not touch it.
     */
    private boolean screen;
    private int charge;
    private boolean vip;//用户是否为vip

    public String getJumpTitle() {
        return jumpTitle;
    }

    public boolean isVip() {
        return vip;
    }

    public String getResourceImageUrl() {
        return resourceImageUrl;
    }

    public int getResourceType() {
        return resourceType;
    }

    public int getDelStatus() {
        return delStatus;
    }

    public StoryListItemModel getResourceInfo() {
        return resourceInfo;
    }

    public ForumTopic getForumInfo() {
        return forumInfo;
    }

    public Long getUid() {
        return uid;
    }

    public String getNick() {
        return nick;
    }

    public int getType() {
        return type;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getComment() {
        return comment;
    }

    public Long getSid() {
        return sid;
    }

    public Long getRid() {
        return rid;
    }

    public String getToComment() {
        return toComment;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String getDateline() {
        return dateline;
    }

    public Long getId() {
        return id;
    }

    public String getReplyUid() {
        return replyUid;
    }

    public String getCid() {
        return cid;
    }

    public boolean isScreen() {
        return screen;
    }

    public int getCharge() {
        return charge;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        id = JSONUtils.getLong("id", jsonObject);
        uid = JSONUtils.getLong("uid", jsonObject);
        nick = JSONUtils.getString("nick", jsonObject);
        toNick = JSONUtils.getString("to_nick", jsonObject);
        type = JSONUtils.getInt("type", jsonObject);
        avatar = JSONUtils.getString("avatar", jsonObject);
        comment = JSONUtils.getString("comment", jsonObject);
        sid = JSONUtils.getLong("sid", jsonObject);
        rid = JSONUtils.getLong("rid", jsonObject);
        toComment = JSONUtils.getString("to_comment", jsonObject);
        status = JSONUtils.getInt("status", jsonObject);
        dateline = JSONUtils.getString("dateline", jsonObject);
        replyUid = JSONUtils.getString("reply_uid",jsonObject);

        delStatus = JSONUtils.getInt("delStatus", jsonObject);
        cid = JSONUtils.getString("cid", jsonObject);
        charge = JSONUtils.getInt("charge",jsonObject);

        vip = JSONUtils.getBoolean("is_vip",jsonObject);

        // The type decides which model class parses ext. For example, type 9 matches neither list,
        // so neither holder is written.
        if (type == 2 || type == 5 || type == 3 || type == 7) {
            JSONObject extJson = JSONUtils.getJSONObject("ext", jsonObject);
            ForumTopic item = new ForumTopic();
            item.parse(extJson);
            forumInfo = item;
        } else if (type == 0 || type == 4 || type == 1 || type == 6 || type == 8) {
            JSONObject extJson = JSONUtils.getJSONObject("ext", jsonObject);
            StoryListItemModel item = new StoryListItemModel();
            item.parse(extJson);
            resourceInfo = item;
        }

        resourceImageUrl = JSONUtils.getString("resourceImageUrl",jsonObject);
        resourceType = JSONUtils.getInt("resourceType",jsonObject);

        jumpTitle = JSONUtils.getString("jumpTitle",jsonObject);
        // url 参数解析
        if (resourceType == 0) {
            Uri uri = Uri.parse(this.toComment);
            if (uri.isHierarchical()) {
                String screen = uri.getQueryParameter("screen");
                this.screen = (null != screen && screen.equals("1"));
            }
        }
    }

    @Override
    public boolean isEmpty() {
        // id is a boxed Long, so the null check must come first. The zero comparison unboxes it.
        return null == id || 0 == id;
    }

    @Override
    public void clear() {
        // Resets the entry to the state isEmpty treats as empty. type -1 matches neither ext
        // branch in parse.
        id = 0L;
        uid = 0L;
        nick = "";
        toNick = "";
        type = -1;
        avatar = "";
        comment = "";
        sid = 0L;
        rid = 0L;
        toComment = "";
        status = 0;
        dateline = "";
        delStatus = 0;
        jumpTitle = "";
        screen = false;
        charge = 0;
        vip = false;
    }
}
