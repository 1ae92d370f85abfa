/*
 * Fills the shared detail screen for an oral-practice assignment and connects its submitter list
 * to audio playback and a full-screen preview. configLeftFragment creates the submitter list
 * fragment, keeps it in a field and gives it a media listener. The overridden audio callbacks then
 * forward playback state to that same fragment by URL. getHomeworkInfoList flattens every
 * submitter's audio, videos and pictures into one ordered list. Each preview click rebuilds that
 * list and opens it at the clicked item, while audio clicks drive mPlayBusService.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.cyvorio.fs.bean.ImageItem;
import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;
import com.cyvorio.fs.preview.FSHomeworkAudioInfo;
import com.cyvorio.fs.preview.FSHomeworkInfo;
import com.cyvorio.fs.preview.FSHomeworkPicInfo;
import com.cyvorio.fs.preview.FSHomeworkVideoInfo;
import com.cyvorio.fs.preview.FSOralworkPreviewFragment;
import com.cyvorio.fs.widgets.FSDetailFeedItemView;
import com.cyvorio.fs.xutils.FSDateUtils;

import java.util.ArrayList;
import java.util.List;

@Scene("oralworkDetail")
public class CommunicationDetailOralWorkFragment extends CommunicationDetailBaseFragment<OnlineOralWorkDetailInfo>{
    /**
     * This field is set only in configLeftFragment. The four audio callbacks use it without a null
     * check, so they must not run before that method.
     */
    CommunicationDetailOralWorkSubmitorListFragment fragment;
    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("口头练习");
    }

    /**
     * Marks the row with this audio URL as playing. The three callbacks below pass stop,
     * completion and seek progress to the list by URL in the same way.
     */
    @Override
    public void onPlayAudio(String audioUrl) {
        fragment.setPlayingId(audioUrl);
    }

    @Override
    public void onStopAudio(String audioUrl) {
        fragment.resetPlayingState(audioUrl);
    }

    @Override
    public void onCompleteAudio(String audioUrl) {
        fragment.resetAudioProgress(audioUrl);
    }

    @Override
    public void onSeekAudio(String audioUrl, int currentPosition, int totalTime) {
        fragment.updateAudioProgress(audioUrl, currentPosition, totalTime);
    }

    @Override
    protected void configHeader(FSDetailFeedItemView headerView, OnlineOralWorkDetailInfo detailInfo) {
        // Unlike a notice, the header time is the deadline: endTime followed by 截止.
        headerView.setHeadImage(mDetailInfo.headUrl).setTitle(mDetailInfo.teacherName)
                .setSubTitle(mDetailInfo.className)
                .setEndTime(FSDateUtils.formatTimestamp(mDetailInfo.endTime) + "截止", null)
                .bind(mDetailInfo.contentInfo)
                .setExpandEnabled(true);
    }

    @Override
    protected String configLeftTab(OnlineOralWorkDetailInfo detailInfo) {
        // The left tab labels partNum as 作业列表; the right tab shows unPartNum as 未提交.
        return "作业列表(" + mDetailInfo.partNum + ")";
    }

    @Override
    protected String configRightTab(OnlineOralWorkDetailInfo detailInfo) {
        return "未提交(" + mDetailInfo.unPartNum + ")";
    }

    /**
     * Flattens submitters into one preview list, in submitter order. Within each submitter, audio
     * comes first, then videos, then pictures. For each item, totalCount is that submitter's media
     * count and sequence is the item's place among them. A null pictures or videos list counts as
     * zero, but a null content throws NullPointerException.
     */
    public static ArrayList<FSHomeworkInfo> getHomeworkInfoList(List<OnlineOralWorkDetailInfo.Submitor> submitors){
        ArrayList<FSHomeworkInfo> mDataList = new ArrayList<>();
        for (int k = 0; k < submitors.size(); k++) {
            OnlineOralWorkDetailInfo.Submitor submitor = submitors.get(k);
            FS_ParentDetailContentInfo content = submitor.content;
            int audioCount = !TextUtils.isEmpty(content.audioUrl) ? 1 : 0;
            int imageCount = (content.pictures != null) ? content.pictures.size() : 0;
            int videoCount = (content.videos != null) ? content.videos.size() : 0;
            // Example: audio plus 2 videos and 3 pictures gives size 6, with the audio at sequence
            // 0, the videos at 1 and 2, and the pictures at 3 to 5. With no audio and one picture,
            // size is 1 and the picture is sequence 0.
            int size = audioCount + imageCount + videoCount;
            if (!TextUtils.isEmpty(content.audioUrl)) {
                FSHomeworkAudioInfo item = new FSHomeworkAudioInfo();
                item.userName = submitor.name;
                item.avatarUrl = submitor.headPhoto;
                item.userId = submitor.userId;
                item.totalCount = size;
                item.sequence = 0;
                item.audioUrl = content.audioUrl;
                item.duration = content.audioDuration;
                // groupIndex is the submitter's index k in the input list, and every item from
                // that submitter shares it.
                item.groupIndex = k;
                mDataList.add(item);
            }

            if (content.videos != null) {
                for (int i = 0; i < content.videos.size(); i++) {
                    ImageItem imageItem = content.videos.get(i);
                    FSHomeworkVideoInfo item = new FSHomeworkVideoInfo();
                    item.userName = submitor.name;
                    item.avatarUrl = submitor.headPhoto;
                    item.userId = submitor.userId;
                    item.totalCount = size;
                    // Videos are numbered after the single audio item, if there is one.
                    item.sequence = i + audioCount;
                    item.videoUrl = imageItem.getPath();
                    item.coverUrl = imageItem.thumbnail;
                    item.groupIndex = k;
                    mDataList.add(item);
                }
            }
            if (content.pictures != null) {
                for (int i = 0; i < content.pictures.size(); i++) {
                    String imageItem = content.pictures.get(i);
                    FSHomeworkPicInfo item = new FSHomeworkPicInfo();
                    item.userName = submitor.name;
                    item.avatarUrl = submitor.headPhoto;
                    item.userId = submitor.userId;
                    item.totalCount = size;
                    // Pictures are numbered after the audio and all the videos.
                    item.sequence = i + audioCount + videoCount;
                    item.picUrl = imageItem;
                    item.groupIndex = k;
                    mDataList.add(item);
                }
            }
        }
        return mDataList;
    }

    @Override
    protected BaseUIFragment configLeftFragment(OnlineOralWorkDetailInfo detailInfo) {
        fragment = new CommunicationDetailOralWorkSubmitorListFragment();
        Bundle bundle = new Bundle();
        // The list fragment receives both the whole detail and the submitter list, under "detail"
        // and "submitors".
        bundle.putSerializable("detail", detailInfo);
        bundle.putSerializable("submitors", detailInfo.submitors);
        fragment.setArguments(bundle);
        fragment.setOnMediaEventListener(new FSDetailFeedItemView.OnMediaEventListener() {
            @Override
            public void onImageClick(List<String> data, int position) {
                // Rebuilds the flattened list and takes the first picture whose URL equals the
                // clicked one. If nothing matches, the preview opens at index 0; if the same URL
                // appears twice, it opens at the first occurrence.
                String picUrl = data.get(position);
                ArrayList<FSHomeworkInfo> mDataList = getHomeworkInfoList(detailInfo.submitors);
                int index = 0;
                for (int i = 0; i < mDataList.size(); i++) {
                    FSHomeworkInfo item = mDataList.get(i);
                    if (item instanceof FSHomeworkPicInfo) {
                        String url = ((FSHomeworkPicInfo) item).picUrl;
                        if (picUrl.equals(url)) {
                            index = i;
                            break;
                        }
                    }
                }
                FSOralworkPreviewFragment previewFragment = BaseUIFragment.newFragment(getActivity(), FSOralworkPreviewFragment.class);
                Bundle args = new Bundle();
                args.putSerializable("list", mDataList);
                args.putInt("index", index);
                previewFragment.setArguments(args);
                showFragment(previewFragment);
            }

            @Override
            public void onAudioClick(String audioPath, boolean isPlaying) {
                // Audio that is playing gets paused. Otherwise, a URL equal to playingAudioUrl
                // resumes, and any other URL starts a new Song. Service exceptions are only
                // printed.
                if(isPlaying){
                    try {
                        mPlayBusService.pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else {
                    Song song = new Song(true, audioPath, "");
                    try {
                        if(playingAudioUrl.equals(audioPath)){
                            mPlayBusService.resume();
                        }else{
                            mPlayBusService.play(song);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onMediaScaleClick(String audioUrl, boolean play) {
                // Uses the same lookup as the image click but matches audio items, so the preview
                // opens at that submitter's audio.
                ArrayList<FSHomeworkInfo> mDataList = getHomeworkInfoList(mDetailInfo.submitors);
                int index = 0;
                for (int i = 0; i < mDataList.size(); i++) {
                    FSHomeworkInfo item = mDataList.get(i);
                    if (item instanceof FSHomeworkAudioInfo) {
                        String url = ((FSHomeworkAudioInfo) item).audioUrl;
                        if (audioUrl.equals(url)) {
                            index = i;
                            break;
                        }
                    }
                }
                FSOralworkPreviewFragment previewFragment = BaseUIFragment.newFragment(getActivity(), FSOralworkPreviewFragment.class);
                Bundle args = new Bundle();
                args.putSerializable("list", mDataList);
                args.putInt("index", index);
                previewFragment.setArguments(args);
                showFragment(previewFragment);
            }

            @Override
            public void onSeekTo(String audioUrl, long currentPosition, long totalTime) {
                try {
                    // Seeks the shared player to currentPosition; exceptions are printed and go no
                    // further.
                    mPlayBusService.seekTo(currentPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onVideoClick(String videoPath, String videoImg) {
                // A click without a video path does nothing.
                if (TextUtils.isEmpty(videoPath)) {
                    return;
                }
                ArrayList<FSHomeworkInfo> mDataList = getHomeworkInfoList(mDetailInfo.submitors);
                int index = 0;
                for (int i = 0; i < mDataList.size(); i++) {
                    FSHomeworkInfo item = mDataList.get(i);
                    if (item instanceof FSHomeworkVideoInfo) {
                        String url = ((FSHomeworkVideoInfo) item).videoUrl;
                        if (videoPath.equals(url)) {
                            index = i;
                            break;
                        }
                    }
                }
                FSOralworkPreviewFragment previewFragment = BaseUIFragment.newFragment(getActivity(), FSOralworkPreviewFragment.class);
                Bundle args = new Bundle();
                args.putSerializable("list", mDataList);
                args.putInt("index", index);
                previewFragment.setArguments(args);
                showFragment(previewFragment);
            }
        });

        fragment.setOnFooterClickListener(new CommunicationDetailOralWorkSubmitorListFragment.OnFooterClickListener() {
            @Override
            public void onFooterClick() {
                // A footer click calls the base fragment's loadData with arguments 0 and 2.
                loadData(0, 2);
            }
        });

        return fragment;
    }

    @Override
    protected String configRemind() {
        // Label for the remind action: remind everyone who has not submitted.
        return "一键提醒未提交";
    }

}
