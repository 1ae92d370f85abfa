/*
 * Renders one feed entry: an optional title, tag, subtitle, avatar and deadline, plus body text,
 * an audio player, one video thumbnail and an image grid. The constructor inflates the item
 * layout, hides every optional section and styles the audio controls for the teacher or student
 * client. bind copies a content object into the text, audio, video and image sections and records
 * which media exist. While expanding is enabled and the ExpandLayout is collapsed, bind keeps the
 * audio and video hidden. refreshExpandState is meant to run after bind: it waits for layout,
 * counts the text lines, shows or hides the toggle and installs the listener that reveals or hides
 * the media. Taps on media and seek gestures go to one OnMediaEventListener.
 */
package com.cyvorio.fs.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.parent.FS_ParentDetailContentInfo;
import com.cyvorio.fs.service.FSConfigService;
import com.cyvorio.fs.xutils.FSDateUtils;
import com.cyvorio.fs.xutils.FSImageUtils;
import com.cyvorio.fs.xutils.FSUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知动态详情 item，展示文本、音频、视频和图片
 */
public class FSDetailFeedItemView extends FrameLayout {

    /**
     * FRIEND_CIRCLE shows the left spacer so the content is indented; MATCH_PARENT hides it so the
     * content spans the full width.
     */
    public enum DisplayMode {
        MATCH_PARENT,
        FRIEND_CIRCLE
    }

    public interface OnMediaEventListener {

        /**
         * 图片点击
         *
         * @param imageList       所有图片列表
         * @param selectedPostion 点击的位置
         */
        void onImageClick(List<String> imageList, int selectedPostion);

        /**
         * 音频点击
         *
         * @param audioUrl 音频地址
         * @param playing  是否为播放状态
         */
        void onAudioClick(String audioUrl, boolean playing);

        /**
         * 音频seek点击
         *
         * @param audioUrl 音频地址
         * @param progress 进度
         * @param max      最大进度
         */
        void onSeekTo(String audioUrl, long progress, long max);

        /**
         * 视频点击
         *
         * @param videoUrl 视频地址
         * @param coverUrl 视频封面
         */
        void onVideoClick(String videoUrl, String coverUrl);

        /**
         * 音频放大播放
         *
         * @param audioUrl 音频地址
         * @param playing  是否为播放状态
         */
        void onMediaScaleClick(String audioUrl, boolean playing);

    }

    private View leftStub;

    private TextView titleText;//主标题

    private TextView tagText;//标签

    private TextView subTitleText; //副标题

    private TextView endTimeText; //截至时间

    private ImageView headImage; //头像

    private ExpandLayout expandLayout; //收起

    private TextView contentText;

    private RelativeLayout audioLayout;
    private TextView audioCurrentText;
    private SeekBar audioSeekBar;
    private ImageView audioIcon;
    private TextView audioLengthText;

    private RelativeLayout videoLayout;
    private ImageView videoCover;
    private ImageView videoIcon;
    private TextView videoSizeText;
    private TextView videoTimeText;
    private ImageView mediaScaleIcon;

    private FriendsCircleImageLayout imagesLayout;

    /**
     * Last non-empty audio URL given to setAudio. The click and seek listeners read this field
     * when they fire, so they report the most recently bound URL.
     */
    private String audioUrl;

    // 内容数据
    private FS_ParentDetailContentInfo contentInfo;

    /**
     * When this is null, media taps and seeks are ignored.
     */
    private OnMediaEventListener mediaListener;

    // 配置服务
    private FSConfigService configService;

    // 是否正在拉动
    private boolean seeking;

    // 当前音频最大值
    private int audioMax = 100;

    // 是否为播放状态
    private boolean audioPlaying;

    // 是否包含图片标签
    private boolean hasImages;

    // 是否包含音频标签
    private boolean hasAudio;

    // 是否包含视频标签
    private boolean hasVideo;
    private ExpandLayout.OnExpandListener expandListener;


    public FSDetailFeedItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FSDetailFeedItemView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public FSDetailFeedItemView(Context context) {
        this(context, null);
    }

    private void init() {
        // The config service is fetched by name from the app context. Its style picks the
        // drawables and colours here and in setAudioPlaying.
        configService = ((FSConfigService) BaseApp.getAppContext().getSystemService("fs_config_service"));

        hasAudio = false;
        hasImages = false;
        hasVideo = false;
        // Inflated without a parent and then added as a child by addView below. All lookups run on
        // the inflated tree.
        View view = View.inflate(getContext(), R.layout.layout_notice_feed_item_1, null);
        // 左侧占位
        leftStub = view.findViewById(R.id.view_left_stub);

        // 主标题
        titleText = view.findViewById(R.id.tv_title);
        titleText.setVisibility(GONE);

        // 左上角标签
        tagText = view.findViewById(R.id.tv_tag);
        tagText.setVisibility(GONE);

        // 副标题
        subTitleText = view.findViewById(R.id.tv_subTitle);
        subTitleText.setVisibility(GONE);

        // 截止时间
        endTimeText = view.findViewById(R.id.tv_end_time);
        endTimeText.setVisibility(GONE);

        // 头像
        headImage = view.findViewById(R.id.iv_headImage);
        headImage.setVisibility(GONE);
        // 展开布局
        expandLayout = view.findViewById(R.id.expandLayout);


        // 内容
        contentText = view.findViewById(R.id.tv_content);
        contentText.setVisibility(GONE);

        // 音频
        audioLayout = view.findViewById(R.id.rl_audio);
        audioLayout.setVisibility(GONE);
        audioCurrentText = view.findViewById(R.id.tv_audio_current);
        audioSeekBar = view.findViewById(R.id.seekbar_audio);
        audioIcon = view.findViewById(R.id.iv_audio);
        audioLengthText = view.findViewById(R.id.tv_audio_length);

        // 视频
        videoLayout = view.findViewById(R.id.rl_video);
        videoLayout.setVisibility(GONE);
        videoCover = view.findViewById(R.id.iv_video_cover);
        videoIcon = view.findViewById(R.id.iv_video_icon);
        videoSizeText = view.findViewById(R.id.tv_video_size);
        videoTimeText = view.findViewById(R.id.tv_video_time);
        mediaScaleIcon = view.findViewById(R.id.iv_media_scale);

        // 多张图片
        imagesLayout = view.findViewById(R.id.images);
        imagesLayout.setVisibility(GONE);

        this.addView(view);

        // The teacher style uses the indented layout and darker text. Every other style goes full
        // width with lighter grey text. Callers can still change the display mode afterwards.
        if (configService.getStyle() == FSConfigService.Style.client_teacher) {
            audioLayout.setBackgroundResource(R.drawable.bg_corner_5_f6f6f6);
            setDisplayMode(DisplayMode.FRIEND_CIRCLE);
            mediaScaleIcon.setImageResource(R.drawable.teacher_media_scale);
            audioCurrentText.setTextColor(0xFF313851);
            audioLengthText.setTextColor(0xFF313851);
            audioIcon.setImageResource(R.drawable.teacher_audio_play);
        } else {
            audioLayout.setBackgroundResource(R.drawable.bg_corner_22_white_f0f0f0_2);
            setDisplayMode(DisplayMode.MATCH_PARENT);
            mediaScaleIcon.setImageResource(R.drawable.student_media_scale);
            audioCurrentText.setTextColor(0xFF909193);
            audioLengthText.setTextColor(0xFF909193);
            audioIcon.setImageResource(R.drawable.student_audio_play);
        }
    }

    /**
     * 设置展示模式
     */
    public FSDetailFeedItemView setDisplayMode(DisplayMode mode) {
        switch (mode) {
            case FRIEND_CIRCLE:
                leftStub.setVisibility(VISIBLE);
                break;
            case MATCH_PARENT:
                leftStub.setVisibility(GONE);
                break;
        }
        return this;
    }

    public FSDetailFeedItemView setExpandEnabled(boolean canExpand) {
        expandLayout.setEnableExpand(canExpand);
        return this;
    }

    /**
     * 主标题
     */
    public FSDetailFeedItemView setTitle(String title) {
        // A null or empty title hides the view.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(GONE);
        } else {
            titleText.setVisibility(VISIBLE);
        }
        titleText.setText("" + title);
        return this;
    }

    /**
     * 左上角标签
     */
    public FSDetailFeedItemView setTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            tagText.setVisibility(GONE);
        } else {
            tagText.setVisibility(VISIBLE);
        }
        tagText.setText("" + tag);
        return this;
    }

    /**
     * 副标题
     */
    public FSDetailFeedItemView setSubTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            subTitleText.setVisibility(GONE);
        } else {
            subTitleText.setVisibility(VISIBLE);
        }
        subTitleText.setText("" + title);
        return this;
    }

    /**
     * 设置头像
     */
    public FSDetailFeedItemView setHeadImage(String headImageUrl) {
        // The avatar is shown even for an empty URL; R.drawable.user_default_teacher_icon is
        // passed to the loader as its fallback.
        headImage.setVisibility(VISIBLE);

        FSImageUtils.displayRound(headImageUrl, headImage, R.drawable.user_default_teacher_icon);

        return this;
    }

    /**
     * 设置截至日期
     */
    public FSDetailFeedItemView setEndTime(String endTime, OnClickListener listener) {
        if (TextUtils.isEmpty(endTime)) {
            endTimeText.setVisibility(GONE);
        } else {
            endTimeText.setVisibility(VISIBLE);
        }
        endTimeText.setText(endTime);
        // The click listener is attached even when the view is hidden.
        endTimeText.setOnClickListener(listener);

        return this;
    }


    /**
     * 绑定内容
     *
     * @param contentInfo
     * @param maxPictures 展示的图片数量
     */
    public FSDetailFeedItemView bind(FS_ParentDetailContentInfo contentInfo, int maxPictures) {
        // The media flags are reset first so a reused view does not keep the previous entry's
        // state. The set* calls below set them again only for media that is present.
        this.contentInfo = contentInfo;
        hasAudio = false;
        hasVideo = false;
        hasImages = false;
        String content = contentInfo.text;
        String audioUrl = contentInfo.audioUrl;
        long audioLength = contentInfo.audioLength;

        String videoUrl = "";
        String videoCoverUrl = "";
        String videoLengthTime = "";
        String videoSize = "";
        // Only the first video is shown. Its size text comes from startTime, and its duration from
        // endTime divided by 1000. For example, endTime 65000 passes 65 to formatDuration.
        if (contentInfo.videos.size() > 0) {
            videoUrl = contentInfo.videos.get(0).getPath();
            videoCoverUrl = contentInfo.videos.get(0).thumbnail;
            videoSize = FSUtils.formatFileSize(contentInfo.videos.get(0).startTime);
            videoLengthTime = FSDateUtils.formatDuration(contentInfo.videos.get(0).endTime / 1000);
        }

        // The pictures are copied into a new list before being handed to the image layout.
        List<String> images = new ArrayList<>();
        images.addAll(contentInfo.pictures);

        setContent(content);
        // The audio length is narrowed from long to int before it is formatted.
        setAudio(audioUrl, (int) audioLength);
        setVideo(videoUrl,videoCoverUrl,videoSize,videoLengthTime);
        setImages(images, maxPictures);
        return this;
    }

    public FSDetailFeedItemView bind(FS_ParentDetailContentInfo contentInfo) {
        // A cap of 99 pictures is used when the caller gives none.
        return bind(contentInfo, 99);
    }


    /**
     * 设置内容
     *
     * @param content
     */
    private FSDetailFeedItemView setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentText.setVisibility(GONE);
        } else {
            contentText.setVisibility(VISIBLE);
        }
        contentText.setText(content);
        return this;
    }

    /**
     * 音频
     *
     * @param audioUrl
     * @param audioLength
     */
    private FSDetailFeedItemView setAudio(final String audioUrl, int audioLength) {
        // With no URL, the section is hidden and the method returns before hasAudio is set, so the
        // flag stays false from bind.
        if (TextUtils.isEmpty(audioUrl)) {
            audioLayout.setVisibility(GONE);
            return this;
        }
        hasAudio = true;
        this.audioUrl = audioUrl;
        audioLengthText.setText(FSDateUtils.formatDuration(audioLength));

        // While expanding is enabled and the layout is collapsed, the player stays hidden until
        // the expand listener reveals it.
        if (expandLayout.isEnableExpand() && !expandLayout.isExpanded()) {
            audioLayout.setVisibility(GONE);
        } else {
            audioLayout.setVisibility(VISIBLE);
        }

        // New listeners are created on each bind. They read the current fields when they fire, not
        // the values at bind time.
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // seeking stops setAudioProgress from moving the bar while the user drags.
                // contentInfo.hasMedia is also set for the length of the drag.
                seeking = true;
                contentInfo.hasMedia = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                contentInfo.hasMedia = false;
                // Progress and max are reported in seek-bar units, the same units setAudioProgress
                // receives.
                int currentProgress = seekBar.getProgress();
                if (mediaListener != null) {
                    mediaListener.onSeekTo(FSDetailFeedItemView.this.audioUrl, currentProgress,
                            seekBar.getMax());
                }
            }
        });

        audioLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaListener != null) {

                    // Sends the playing state from before the tap. This view does not flip it; the
                    // listener is expected to call setAudioPlaying.
                    mediaListener.onAudioClick(FSDetailFeedItemView.this.audioUrl, audioPlaying);
                }
            }
        });

        mediaScaleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaListener != null) {
                    mediaListener.onMediaScaleClick(FSDetailFeedItemView.this.audioUrl, audioPlaying);
                }
            }
        });

        // The initial icon and progress come from contentInfo's hasContent, picCount and
        // videoCount fields.
        setAudioPlaying(contentInfo.hasContent);
        setAudioProgress(contentInfo.picCount, contentInfo.videoCount);
        return this;
    }


    public FSDetailFeedItemView setMediaScaleVisible(boolean visible) {
        mediaScaleIcon.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * While playing, the icon shows the stop image for the current style; otherwise it shows the
     * play image.
     */
    public FSDetailFeedItemView setAudioPlaying(boolean playing) {
        audioPlaying = playing;
        if (playing) {
            if (configService.getStyle() == FSConfigService.Style.client_teacher) {
                audioIcon.setImageResource(R.drawable.teacher_audio_stop);
            } else {
                audioIcon.setImageResource(R.drawable.student_audio_stop);
            }
        } else {
            if (configService.getStyle() == FSConfigService.Style.client_teacher) {
                audioIcon.setImageResource(R.drawable.teacher_audio_play);
            } else {
                audioIcon.setImageResource(R.drawable.student_audio_play);
            }
        }

        return this;
    }

    public FSDetailFeedItemView setAudioProgress(int currentProgress, int maxProgress) {
        // The label takes currentProgress divided by 1000, for example 65000 gives 65. The label
        // updates even during a drag; the bar does not.
        audioCurrentText.setText(FSDateUtils.formatDuration(currentProgress / 1000));

        if (!seeking) {
            // A non-positive max resets the bar to 0 of 100. For example, (30000, 120000) sets max
            // 120000 and progress 30000, while (500, 0) leaves the bar empty.
            if (maxProgress <= 0) {
                audioSeekBar.setProgress(0);
                audioSeekBar.setMax(100);
            } else {
                audioMax = maxProgress;
                audioSeekBar.setMax(maxProgress);
                audioSeekBar.setProgress(currentProgress);
            }
        }

        return this;
    }

    private FSDetailFeedItemView setVideo(final String url, final String coverUrl, String size, String time) {
        if (TextUtils.isEmpty(url)) {
            videoLayout.setVisibility(GONE);
            return this;
        }
        hasVideo = true;
        if (expandLayout.isEnableExpand() && !expandLayout.isExpanded()) {
            videoLayout.setVisibility(GONE);
        } else {
            videoLayout.setVisibility(VISIBLE);
        }

        // The cover is drawn with the given corner, stroke colour and width, with black as the
        // fallback resource.
        FSImageUtils.displayRoundedStroke(coverUrl, videoCover, 10, 0xFFF5F5F5, 1, R.color.black);
        videoSizeText.setText(size);
        videoTimeText.setText(time);

        // The URLs are captured from this bind, unlike the audio listeners, which read a field.
        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaListener != null) {
                    mediaListener.onVideoClick(url, coverUrl);
                }
            }
        });
        return this;
    }

    /**
     * 多张图片
     *
     * @param imageUrls
     */
    private FSDetailFeedItemView setImages(List<String> imageUrls, int maxPictures) {
        // A null or empty list hides the grid, and hasImages stays false.
        if (imageUrls == null || imageUrls.size() == 0) {
            imagesLayout.setVisibility(GONE);
            return this;
        }
        hasImages = true;
        imagesLayout.setVisibility(VISIBLE);
        // The count limit is passed before the URLs.
        imagesLayout.setMaxImageCount(maxPictures);
        imagesLayout.setImageUrls(imageUrls);
        imagesLayout.setOnPictureClicklistener(new FriendsCircleImageLayout.OnPictureClicklistener() {
            @Override
            public void onPictureClick(List<String> images, int position) {
                if (mediaListener != null) {
                    mediaListener.onImageClick(images, position);
                }
            }
        });
        return this;
    }

    /**
     * 布局完成后根据内容决定是否显示展开按钮
     */
    public void refreshExpandState() {
        // post defers the work until after the pending layout pass, so getLineCount reflects the
        // wrapped text. Before layout it can report 0.
        post(new Runnable() {
            @Override
            public void run() {
                // When expansion is disabled, the button stays hidden as ExpandLayout left it, and
                // no listener is installed.
                if (!expandLayout.isEnableExpand()) {
                    return;
                }

                // 设置默认展开事件
                expandLayout.setOnExpandListener(new ExpandLayout.OnExpandListener() {
                    @Override
                    public void onExpandChanged(boolean expand) {
                        if (expand) {
                            contentText.setMaxLines(Integer.MAX_VALUE);
                            if (hasAudio) {
                                audioLayout.setVisibility(VISIBLE);
                            } else {
                                audioLayout.setVisibility(GONE);
                            }

                            if (hasVideo) {
                                videoLayout.setVisibility(VISIBLE);
                            } else {
                                videoLayout.setVisibility(GONE);
                            }

                            if (hasImages) {
                                imagesLayout.setVisibility(VISIBLE);
                            } else {
                                imagesLayout.setVisibility(GONE);
                            }

                            // Expanded shows contentInfo.text with no line limit. Collapsed shows
                            // contentInfo.displayText capped at two lines.
                            contentText.setText("" + contentInfo.text);
                        } else {
                            audioLayout.setVisibility(GONE);
                            videoLayout.setVisibility(GONE);
                            imagesLayout.setVisibility(GONE);
                            contentText.setMaxLines(2);
                            contentText.setText("" + contentInfo.displayText);
                        }
                        if (expandListener != null) {
                            expandListener.onExpandChanged(expand);
                        }
                    }
                });

                // The button is hidden only when the text fits in two lines and there is no media.
                // For example, three lines of text, or a single image, shows the button and starts
                // collapsed.
                if (contentText.getLineCount() <= 2 && !hasImages && !hasAudio && !hasVideo) {
                    expandLayout.hideExpandButton();
                } else {
                    expandLayout.showExpandButton();
                }
            }
        });
    }


    /**
     * A null listener turns off all media callbacks.
     */
    public void setOnMediaEventListener(OnMediaEventListener onMediaEventListener) {
        mediaListener = onMediaEventListener;
    }

}
