/*
 * Builds in code a vertical block of a title text, a DynamicGridView of pictures and a play button
 * with an icon and label. The button is tied to a shared audio player taken from the context's
 * "player_bus" service. A click starts or stops playback of contentBean.audioUrl, while a status
 * listener, added on attach and removed on detach, keeps the icon's animation in step with player
 * events. Tapping a picture opens ImagePreviewFragment through parentFragment. contentBean must be
 * set before the button or a picture is tapped, since both read it.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.PlayerBusServiceObserver;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.cyvorio.fs.bean.ImageItem;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.profile.authentic.ImagePreviewFragment;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.DetailContentBean;
import com.cyvorio.rc.teacher.widgets.dynamicview.DynamicGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文并存控件
 */
public class ShowMultiView extends LinearLayout {

    private TextView titleView;
    private LinearLayout playButton;
    private DynamicGridView gridView;
    private ImageView playIcon;
    private TextView playText;
    private AnimationDrawable playingAnim;

    private DetailContentBean contentBean;
    private List<String> picPaths = new ArrayList<>(0);
    //语音播放相关
    private PlayerBusService playerBus;
    private PlayerBusServiceObserver playerObserver;
    /**
     * Runs for status changes of any song the shared player handles, not only this view's. Codes
     * -1 and 7 reset the button and stop the player if this view has started a song at least once.
     * Code 4 shows the playing animation only when the song's URL equals this view's audioUrl.
     * Codes 5, 6 and 8 reset the button whatever the song.
     */
    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            switch (status) {
                case -1:
                case 7:
                    resetPlayState();
                    try {
                        if (currentSong != null) {
                            playerBus.stop();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    if (song.getUrl().equals(contentBean.audioUrl)) {
                        updatePlayState(true);
                    }
                    break;
                case 5:
                case 6:
                case 8:
                    resetPlayState();
                    break;
                default:
                    break;
            }
        }
    };
    private boolean playing = false;
    private Song currentSong = null;

    private BaseUIFragment parentFragment;

    /**
     * Toggles on the playing flag. The first click sets it, shows the animation and plays a new
     * Song for audioUrl; the next click stops the player and resets the button. The flag and icon
     * change before play is called, and an exception from play or stop is only printed.
     */
    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (!playing) {
                //进行播放
                playing = true;
                updatePlayState(true);
                try {
                    currentSong = new Song(true, contentBean.audioUrl, null);
                    playerBus.play(currentSong);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                //停止播放
                try {
                    playerBus.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resetPlayState();
            }
        }
    };

    public ShowMultiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Delegates to the three-argument constructor, which runs initViews.
     */
    public ShowMultiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * This calls the superclass constructor directly, so initViews runs once here and every child
     * view is added once.
     */
    public ShowMultiView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Field initializers, including both click listeners, have run before this is called, so the
     * listeners handed to the grid and button are non-null. The context must provide a
     * "player_bus" service, because getObserver is called on it straight away.
     */
    private void initViews() {
        setOrientation(VERTICAL);

        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
        playerObserver = playerBus.getObserver();

        titleView = new TextView(getContext());
        titleView.setTextSize(16);
        titleView.setTextColor(0xFF4F6171);
        LinearLayout.LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(titleView, titleParams);

        gridView = new DynamicGridView(getContext());
        gridView.setHorizionMargin(10);
        gridView.setVerticalMargin(10);
        gridView.setOnItemClickListener(itemClickListener);
        LayoutParams gridParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The grid and the button each sit 15 dp below the view above them, converted with dpToPx.
        gridParams.topMargin = dpToPx(15.0f);
        addView(gridView, gridParams);

        int btnPadding = dpToPx(5.0f);
        playButton = new LinearLayout(getContext());
        playButton.setBackgroundResource(R.drawable.bg_btn_corner_2_blue);
        playButton.setOnClickListener(playClickListener);
        playButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
        LayoutParams btnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnParams.topMargin = dpToPx(15.0f);
        addView(playButton, btnParams);

        playIcon = new ImageView(getContext());
        playIcon.setImageResource(R.drawable.icon_white_audio3);
        LinearLayout.LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        playButton.addView(playIcon, iconParams);
        playText = new TextView(getContext());
        playText.setTextColor(Color.WHITE);
        playText.setTextSize(13.0f);
        LinearLayout.LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = dpToPx(10);
        playButton.addView(playText, textParams);

        // This one AnimationDrawable is kept and reused for every play, swapped in and out of
        // playIcon by updatePlayState.
        playingAnim = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_audio_playing);
    }

    /**
     * Rebuilds the full list of picture URLs as ImageItems and passes it with the tapped index i,
     * so the preview gets every picture and the starting index. Nothing happens when
     * parentFragment is null, and onDetachedFromWindow clears it.
     */
    private DynamicGridView.OnItemClickListener itemClickListener = new DynamicGridView.OnItemClickListener() {
        @Override
        public void onItemClick(View adapterView, View view, int i, long l) {
            //图片查看
            if (parentFragment != null) {
                List<String> picUrls = contentBean.getPics();
                List<ImageItem> items = new ArrayList<>(0);
                for (int j = 0; j < picUrls.size(); j++) {
                    String url = picUrls.get(j);
                    ImageItem imageItem = new ImageItem(url, "");
                    items.add(imageItem);
                }
                BaseUIFragment previewFragment = BaseUIFragment.newFragment(getContext(), ImagePreviewFragment.class);
                Bundle bundle = new Bundle();
                // The cast holds because items is created as an ArrayList.
                bundle.putParcelableArrayList("param_pic_list", (ArrayList<? extends Parcelable>) items);
                bundle.putInt("param_pic_index", i);
                previewFragment.setArguments(bundle);
                if (parentFragment != null) {
                    parentFragment.showFragment(previewFragment);
                }
            }
        }
    };

    /**
     * Limits the title to count lines and ends text that is cut off with an ellipsis.
     */
    public void setTextMaxLines(int count) {
        titleView.setMaxLines(count);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach adds the listener and onDetachedFromWindow removes it, so the two must stay
        // paired.
        playerObserver.addPlayStatusChangeListener(playStatusListener);
    }

    /**
     * Detaching stops the shared player only when this view is playing, and removes the listener
     * so a gone view gets no status calls.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flag is read before resetPlayState clears it; otherwise the stop below could never
        // run.
        boolean wasPlaying = playing;
        resetPlayState();
        try {
            if (wasPlaying) {
                playerBus.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        playerObserver.removePlayStatusChangeListener(playStatusListener);
        parentFragment = null;
    }


    /**
     * 重置为未播放状态
     */
    private void resetPlayState() {
        // Clears the field as well as the icon, which updatePlayState(false) alone does not do.
        playing = false;
        updatePlayState(false);
    }

    /**
     * The parameter shadows the playing field and drives only the icon. True shows the animation
     * and starts it unless it is already running; false stops it and puts back the static audio
     * icon.
     */
    private void updatePlayState(boolean playing) {
        if (playing) {
            playIcon.setImageDrawable(playingAnim);
            if (!playingAnim.isRunning()) {
                playingAnim.start();
            }

        } else {
            if (playingAnim != null) {
                playingAnim.stop();
            }
            playIcon.setImageResource(R.drawable.icon_white_audio3);
        }
    }

    /**
     * Multiplies by the screen density and adds 0.5 before truncating, which rounds to the nearest
     * pixel: at density 1.5, 15 dp gives 22.5 + 0.5 = 23.0, so 23 px.
     */
    public int dpToPx(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }


}
