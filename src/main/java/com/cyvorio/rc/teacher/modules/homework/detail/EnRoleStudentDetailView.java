/*
 * A vertical layout that lists each student's reading and plays the recordings one after another
 * through one EnRoleAudioPlayHelper, which it shares with the list adapter. setData fills the
 * adapter and starts item 0, and tapping a row plays that row. When a clip finishes,
 * playStatusListener moves on to the next row, and after the last row it resets to item 0. The
 * adapter's selected position is the current row, and the progress text and bar show it counted
 * from 1. Playback pauses while the window is not visible and the helper is released on detach.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngRoleStudentDetailsInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.EnRoleStudentDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.helper.EnRoleAudioPlayHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

/**
 *
 * 英语角色朗读结果详情页面视图
 *
 */
public class EnRoleStudentDetailView extends LinearLayout
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Hint text that showShareTip shows only the first time, as long as the stored preference flag
     * is false.
     */
    private TextView tipView;

    private ListView listView;

    private ImageView playButton;

    private SeekBar progressBar;

    private TextView progressText;

    private EnRoleStudentDetailAdapter adapter;

    private EnRoleAudioPlayHelper audioPlayHelper;

    public EnRoleStudentDetailView(Context context) {
        this(context, null);
    }

    public EnRoleStudentDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The helper is created first so that the adapter below gets this same instance.
        audioPlayHelper = new EnRoleAudioPlayHelper(getContext());
        audioPlayHelper.setStatusListener(playStatusListener);
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_en_roles_reading_student_details, this);
        tipView = (TextView) findViewById(R.id.tv_tip);
        listView = (ListView) findViewById(R.id.listView);
        playButton = (ImageView) findViewById(R.id.iv_play);
        progressBar = (SeekBar) findViewById(R.id.seek_bar);
        // Disabled so the user cannot drag it; updateProgress only uses it to show the current
        // position.
        progressBar.setEnabled(false);
        progressText = (TextView) findViewById(R.id.tv_progress);
        adapter = new EnRoleStudentDetailAdapter(getContext(), listView, audioPlayHelper);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        playButton.setOnClickListener(this);
    }

    public void setData(OnlineEngRoleStudentDetailsInfo info) {
        // Returns early when there are no students, so the adapter and the player are left as they
        // were.
        if (info == null || info.students == null || info.students.size() == 0) {
            return;
        }
        adapter.setItems(info.students);
        // Shows the progress for row 0, starts its audio, then selects and scrolls to it.
        updateProgress(0);
        playAudioAt(0);
        selectItem(0);
        showShareTip();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        playAudioAt(position);
        selectItem(position);
        updateProgress(position);
    }

    @Override
    public void onClick(View v) {
        UmengUtils.onEvent(EventConsts.clickPlayButton);
        BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.clickPlay);
        audioPlayHelper.togglePlay();
    }

    /**
     * 滚动到对应的位置
     *
     * @param position 位置
     * @param duration 动画时长
     */
    private void scrollToPosition(final int position, final int duration) {
        // Positions at or past the end of the list are ignored.
        if (position >= adapter.getCount()) {
            return;
        }
        // A posted smooth scroll puts the row at the top over the given duration, while older
        // platforms scroll without a duration. The delayed setSelection then sets the final
        // position 50 ms after the animation should end, for example after 250 ms for a 200 ms
        // duration.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    listView.smoothScrollToPositionFromTop(position, 0, duration);
                } else {
                    listView.smoothScrollToPosition(position);
                }
            }
        });
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        }, duration + 50);
    }

    /**
     * Row indexes start at 0 but the label starts at 1. For example, row 2 of 5 shows "3/5" with
     * max 5 and progress 3, so the last row fills the bar.
     */
    private void updateProgress(int position) {
        int current = position + 1;
        String progressLabel = current + "/" + adapter.getCount();
        progressText.setText(progressLabel);
        progressBar.setMax(adapter.getCount());
        progressBar.setProgress(current);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (audioPlayHelper != null) {
            audioPlayHelper.release();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (audioPlayHelper != null) {
            if (visibility == VISIBLE) {
                audioPlayHelper.setPaused(false);
            } else {
                audioPlayHelper.setPaused(true);
            }
        }
    }

    /**
     * onCompleted works from the adapter's selected position. That position changes only 200 ms
     * after selectItem, so a clip ending sooner would still use the previous row. The icon
     * callbacks only switch the button image: pause when audio is prepared or playing, play on
     * error.
     */
    EnRoleAudioPlayHelper.CurrentAudioPlayStatusListener playStatusListener = new EnRoleAudioPlayHelper.CurrentAudioPlayStatusListener() {
        @Override
        public void onCompleted() {
            // Moves to the next row and wraps to 0 past the end. For example, with 5 rows and row
            // 4 selected, 5 is not less than 5, so the position becomes 0.
            int position = adapter.getSelectedPosition() + 1;
            if (position >= adapter.getCount()) {
                position = 0;
            }
            LogUtil.d("StatusCode", "nextPosition: " + position);
            // On wrap-around it calls togglePlay and reset, then loads row 0's URL with
            // setCurrentUrl instead of playUrl, which the other branch uses.
            if (position == 0) {
                audioPlayHelper.togglePlay();
                audioPlayHelper.reset();
                audioPlayHelper.setCurrentUrl(((OnlineEngRoleStudentDetailsInfo.StudentDetails) adapter.getItem(0)).audioUrl);
            } else {
                playAudioAt(position);
            }
            selectItem(position);
            updateProgress(position);
        }

        @Override
        public void onPrepared() {
            playButton.setImageResource(R.drawable.ic_en_roles_pause);
        }

        @Override
        public void onPlaying() {
            playButton.setImageResource(R.drawable.ic_en_roles_pause);
        }

        @Override
        public void onError() {
            playButton.setImageResource(R.drawable.ic_en_roles_play);
        }
    };

    private void playAudioAt(int position) {
        // The cast assumes every adapter item is a StudentDetails, and position must be a valid
        // row.
        String audioUrl = ((OnlineEngRoleStudentDetailsInfo.StudentDetails) adapter.getItem(position)).audioUrl;
        audioPlayHelper.playUrl(audioUrl);
    }

    private void selectItem(final int position) {
        // Scrolls for 200 ms and, on the same delay, moves the adapter selection. Reading the old
        // selection inside the runnable gives the row that was selected when it runs, and both
        // that row's icon and the new row's icon are redrawn.
        scrollToPosition(position, 200);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int current = adapter.getSelectedPosition();
                adapter.setSelectedPosition(position);
                adapter.updatePlayIcon(current);
                adapter.updatePlayIcon(position);
            }
        }, 200);
    }

    private void showShareTip() {
        // The flag is saved as soon as the tip is shown, so it appears at most once for this
        // preference and hides itself after 2000 ms.
        boolean hasShowTip = PreferencesController.getBoolean("has_show_share_tip", false);
        if (hasShowTip) {
            tipView.setVisibility(GONE);
        } else {
            tipView.setVisibility(VISIBLE);
            PreferencesController.putBoolean("has_show_share_tip", true);
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipView.setVisibility(GONE);
                }
            }, 2000);
        }
    }

}
