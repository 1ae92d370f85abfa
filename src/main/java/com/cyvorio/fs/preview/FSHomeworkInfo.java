/*
 * Describes one media item of a homework submission: who submitted it and where the item sits
 * among that submitter's items, with subclasses adding the media URLs. buildInfoList flattens a
 * list of submitters into one list in which each submitter contributes an optional audio item
 * first, then its videos, then its pictures. Each item carries sequence, its 0-based position
 * among the submitter's items, totalCount for that submitter and groupIndex, the submitter's index
 * in the input. Being Serializable lets an item travel in fragment arguments, as the audio preview
 * reads one under "info".
 */
package com.cyvorio.fs.preview;

import android.text.TextUtils;

import com.cyvorio.fs.bean.ImageItem;
import com.cyvorio.fs.bean.parent.FS_OnlineParentOralworkDetailInfo;
import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 口算作业信息，分别由音频、视频和图片组成
 */
public class FSHomeworkInfo implements Serializable {

    public String userName;
    public String userId;
    public String avatarUrl;
    public int totalCount;//总个数

    public int sequence;//第几个
    //作业所在的组别
    public int groupIndex;

    public FSHomeworkInfo() {
    }

    /**
     * 数据转换，将每个组的音频、图片、视频文件整合
     * @param mAssignZoneList 数据
     */
    public static ArrayList<FSHomeworkInfo> buildInfoList(List<FS_OnlineParentOralworkDetailInfo.Commitor> mAssignZoneList){
        // An empty input gives an empty list; a null input or a commitor with null content throws.
        ArrayList<FSHomeworkInfo> infoList = new ArrayList<>();
        for(int groupIndex = 0; groupIndex < mAssignZoneList.size(); groupIndex++){
            FS_OnlineParentOralworkDetailInfo.Commitor commitor = mAssignZoneList.get(groupIndex);

            FS_ParentDetailContentInfo infoContent  = commitor.content;
            // A null or empty audioUrl means no audio item, and the other items then start at
            // sequence 0.
            int commitorVoiceCount = TextUtils.isEmpty(infoContent.audioUrl)?0:1;
            // Example: audio, 2 videos and 3 pictures give totalCount 6, with audio at sequence 0,
            // videos at 1 and 2 and pictures at 3, 4 and 5; a submitter with nothing contributes
            // no items.
            int totalCount = (infoContent.pictures != null ? infoContent.pictures.size() : 0) + commitorVoiceCount
                    + (infoContent.videos != null ? infoContent.videos.size() : 0);
            //音频信息
            FSHomeworkAudioInfo audioInfo = null;
            if (!TextUtils.isEmpty(infoContent.audioUrl)) {
                audioInfo = new FSHomeworkAudioInfo();
                audioInfo.userName = commitor.parentName;
                audioInfo.userId = commitor.oralId;
                audioInfo.avatarUrl = commitor.headPic;
                audioInfo.totalCount = totalCount;
                audioInfo.sequence = 0;
                audioInfo.audioUrl = infoContent.audioUrl;
                audioInfo.duration = infoContent.audioLength;
                audioInfo.groupIndex = groupIndex;
                infoList.add(audioInfo);
            }
            //视频信息
            if (infoContent.videos != null) {
                for (int i = 0; i < infoContent.videos.size(); i++) {
                    ImageItem item = infoContent.videos.get(i);
                    FSHomeworkVideoInfo videoInfo = new FSHomeworkVideoInfo();
                    videoInfo.userName = commitor.parentName;
                    videoInfo.userId = commitor.oralId;
                    videoInfo.avatarUrl = commitor.headPic;
                    videoInfo.totalCount = totalCount;
                    // Videos follow the audio slot, so they start at 1 when there is audio and at
                    // 0 otherwise.
                    videoInfo.sequence = commitorVoiceCount + i;
                    videoInfo.videoUrl = item.getPath();
                    videoInfo.coverUrl = item.thumbnail;
                    videoInfo.groupIndex = groupIndex;
                    infoList.add(videoInfo);
                }
            }
            //图片信息
            if (infoContent.pictures != null) {
                for (int i = 0; i < infoContent.pictures.size(); i++) {
                    String item = infoContent.pictures.get(i);
                    FSHomeworkPicInfo picInfo = new FSHomeworkPicInfo();
                    picInfo.userName = commitor.parentName;
                    picInfo.userId = commitor.oralId;
                    picInfo.avatarUrl = commitor.headPic;
                    picInfo.totalCount = totalCount;
                    // Pictures come after the audio slot and all videos.
                    picInfo.sequence = commitorVoiceCount + (infoContent.videos == null ? 0 : infoContent.videos.size()) + i;
                    picInfo.groupIndex= groupIndex;
                    picInfo.picUrl = item;
                    infoList.add(picInfo);
                }
            }


        }
        return infoList;
    }

}
