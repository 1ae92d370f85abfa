/*
 * Represents one class feed post, either received from the server or held locally until upload.
 * The JSON constructor fills it from a server post and renames several keys. It also derives the
 * video flags from the video and cover URLs and turns the comments array into ReplyItem objects. A
 * separate private localId records the post's place in the upload table; two getter and setter
 * pairs share that one field.
 */
package com.cyvorio.rc.teacher.modules.database.bean;

import android.text.TextUtils;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动态对象
 */
@SuppressWarnings("unused")
public class DynamicItem extends BaseItem implements Serializable {
    public int videoTime;

    public boolean reloaded;
    public boolean saved;
    public String localUrl;
    public String remoteUrl;
    public String coverLocalUrl;
    public String coverUrl;
    public boolean isVideo;
    public String videoLocalUrl;
    public String videoUrl;
    public int contentType;
    public String extraInfo;
    public String videoDuration;
    public String imagePath;
    public String videoPath;
    public String thumbnailPath;
    public int width;
    public int height;
    public long createTime;
    public boolean isLocal;
    public String headPhotoUrl;
    public String userName;
    public boolean isTip;
    public String tipText;
    public String photoUrl;
    public String localPhotoPath;
    public String localVideoCover;
    public String videoCoverUrl;
    public int photoWidth;
    public int photoHeight;
    public boolean isClickable;
    public boolean isFavored;
    public int favCount;
    public ArrayList<String> replies = new ArrayList<>();
    public String replyCount;
    public String localVideoPath;
    public boolean isFav;
    public String videoThumbUrl;
    public String imageUrl;
    public String localImagePath;
    public boolean isSample;
    public boolean isPublished;
    public String timeText;
    public String avatarUrl;


    public String classId;// 班级id
    public String teacherId;// 老师id
    public String thumbnailPic;// 缩略图url
    /**
     * Defaults to empty rather than null for items made with the no-argument constructor. The JSON
     * constructor overwrites it with optString, which also gives an empty string for a missing
     * key.
     */
    public String picture = "";// 大图图片url
    public String content;// 动态内容
    public int prizeNum;// 点赞数量
    public int commentNum;// 评论数量
    public long addTime;// 发送该条动态的时间
    public int pictureWidth;// 大图的宽度
    public int pictureHeight;// 大图的高度
    public String video = "";// 视频的url
    public String videoPicture = "";// 视频开始画面的url
    public String extraUrl = "";
    public String extraNote;
    public int videoTimeLength;// 视频长度
    public String authorUserName;// 创建者名称
    public String authorHeadPhoto;// 创建者头像
    public boolean isLike = false;
    public boolean hasVideo = false;
    public String extraText;
    public String extraLabel;


    /**
     * Null after the no-argument constructor; the JSON constructor always sets a list, possibly an
     * empty one.
     */
    public List<ReplyItem> replyList;
    public boolean checked = false;
    public boolean marked = false;
    public boolean enabled = true;
    public boolean pending = false;
    public boolean highlighted = false;


    /**
     * Kept apart from the row id that the JSON constructor sets from fragmentId.
     */
    private long localId;

    public DynamicItem() {

    }

    /**
     * json must be non-null, since there is no null check here. The row id comes from fragmentId
     * and is 0 when that key is missing.
     */
    public DynamicItem(JSONObject json) {
        setRowId(json.optInt("fragmentId"));
        classId = json.optString("classId");
        teacherId = json.optString("teacherId");
        thumbnailPic = json.optString("thumbnailPic");
        picture = json.optString("picture");
        content = json.optString("content");
        // 服务端的动态已发布, 可点赞评论
        isClickable = true;
        // Some server keys go to differently named fields: prizeNum to favCount, addTime to
        // createTime, authorUserName to userName, authorHeadPhoto to headPhotoUrl and isLike to
        // isFav. The fields named prizeNum, addTime, authorUserName, authorHeadPhoto and isLike
        // therefore stay at their defaults.
        favCount = json.optInt("prizeNum");
        commentNum = json.optInt("commentNum");
        createTime = json.optLong("addTime");
        // A missing size falls back to 640 by 640.
        pictureWidth = json.optInt("pictureWidth", 640);
        pictureHeight = json.optInt("pictureHeight", 640);
        video = json.optString("video");
        videoPicture = json.optString("videoPicture");
        videoTimeLength = json.optInt("videoTimeLength");
        userName = json.optString("authorUserName");
        headPhotoUrl = json.optString("authorHeadPhoto");
        isFav = json.optBoolean("isLike");
        localUrl = json.optString("localUrl");
        coverLocalUrl = json.optString("coverLocalUrl");
        videoLocalUrl = json.optString("videoLocalUrl");
        contentType = json.optInt("contentType");
        extraInfo = json.optString("extraInfo");
        videoDuration = json.optString("videoDuration");
        isTip = json.optBoolean("isTip");
        tipText = json.optString("tipText");
        photoUrl = json.optString("photoUrl");
        localPhotoPath = json.optString("localPhotoPath");
        videoCoverUrl = json.optString("videoCoverUrl");
        photoWidth = json.optInt("photoWidth");
        photoHeight = json.optInt("photoHeight");
        isFavored = json.optBoolean("isFavored");
        replyCount = json.optString("replyCount");
        localVideoPath = json.optString("localVideoPath");
        videoThumbUrl = json.optString("videoThumbUrl");
        localImagePath = json.optString("localImagePath");
        // Either URL being non-empty counts as video. For example, a post with only a cover
        // picture still gets hasVideo true, with an empty videoUrl.
        if (!TextUtils.isEmpty(videoPicture) || !TextUtils.isEmpty(video)) {
            hasVideo = true;
        } else {
            hasVideo = false;
        }
        // 列表与详情按 isVideo 显示视频、按 videoUrl 播放
        isVideo = hasVideo;
        videoUrl = video;
        replyList = new ArrayList<>();
        JSONArray commentsArray = json.optJSONArray("comments");
        // Entries that are not JSON objects are skipped, so replyList can be shorter than the
        // array.
        if (commentsArray != null) {
            for (int i = 0; i < commentsArray.length(); i++) {
                JSONObject itemObject = commentsArray.optJSONObject(i);
                if (itemObject != null) {
                    ReplyItem replyItem = new ReplyItem(itemObject);
                    replyList.add(replyItem);
                }
            }
        }
    }

    /**
     * 待上传的动态在上传表中的_id
     */
    public long getId() {
        return localId;
    }

    /**
     * setId and setLocalId write the same field, so setId(5) makes getLocalId() return 5.
     */
    public void setId(long id) {
        localId = id;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long id) {
        localId = id;
    }
}
