/*
 * Role-play detail screen: a list of dialogue lines above a bottom bar with a play button, step
 * progress, and previous and next buttons. initViews creates one EnRoleAudioPlayHelper and shares
 * it with the adapter, so the selected row's icon and the bottom play button follow the same
 * player. Loading data through setQuestionData or setData plays and selects row 0. After that,
 * item clicks and the helper's onPaused callback move playback, selection and progress together
 * through 200 ms delayed posts on the list. The helper is released on detach, and its stop request
 * follows window visibility.
 */
package com.cyvorio.enmodule.playnative.base.question.EngRole;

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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.services.engrole.EnRoleAudioPlayHelper;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.UMengUtils;

import java.util.List;

/**
 * 语音角色扮演学生详情页面
 */
public class EnRoleStudentDetailView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EnRoleStudentDetailAdapter adapter;

    /**
     * 音频播放助手
     */
    private EnRoleAudioPlayHelper audioPlayHelper;

    /**
     * 总列表
     */
    private ListView listView;

    /**
     * 播放按钮
     */
    private ImageView playIcon;

    /**
     * 进度条
     */
    private SeekBar progressBar;

    /**
     * 进度文字
     */
    private TextView progressText;

    /**
     * 底部布局
     */
    private View bottomLayout;

    /**
     * 上一个按钮
     */
    private TextView previewButton;

    /**
     * 下一个按钮
     */
    private TextView nextButton;

    /**
     * 点击事件
     */
    private OnBottomClickListener bottomClickListener;

    public EnRoleStudentDetailView(Context context) {
        this(context, null);
    }

    public EnRoleStudentDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // audioStatusListener is a field initializer, which Java runs right after the super
        // constructor and before initViews, so the listener registered here is already non-null.
        audioPlayHelper = new EnRoleAudioPlayHelper(getContext());
        audioPlayHelper.setStatusListener(audioStatusListener);
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_en_roles_student_details, this);
        listView = findViewById(R.id.listView);
        playIcon = findViewById(R.id.iv_play);
        progressBar = findViewById(R.id.seek_bar);
        progressBar.setEnabled(false);
        progressText = findViewById(R.id.tv_progress);
        previewButton = findViewById(R.id.tv_play_preview);
        nextButton = findViewById(R.id.tv_play_next);
        bottomLayout = findViewById(R.id.bottom_layout);
        adapter = new EnRoleStudentDetailAdapter(getContext(), listView, audioPlayHelper);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        playIcon.setOnClickListener(this);

        previewButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**
     * 直接传入小题数据形式
     *
     * @param questionInfo 题目信息
     * @param isLastArray 是否最后一道题
     * @param isLastComboQuestion  为 true 时显示“完成提交”，否则显示“下一课文”
     */
    public void setQuestionData(EnVoiceQuestionInfo questionInfo, boolean isLastArray, boolean isLastComboQuestion) {
        // Null or empty data returns early and leaves the list, buttons and player as they were.
        if (questionInfo == null || questionInfo.subQuestions == null || questionInfo.subQuestions.isEmpty()) {
            return;
        }
        adapter.setItems(questionInfo.subQuestions);
        if (!isLastArray) {
            nextButton.setText("下一步");
        } else {
            nextButton.setText(isLastComboQuestion?"完成提交":"下一课文");
        }
        updateProgress(0);
        playAudioAt(0);
        selectItem(0);
    }

    public void setData(List<EnVoiceQuestionInfo> subQuestions) {
        if (subQuestions == null || subQuestions.isEmpty()) {
            return;
        }
        adapter.setItems(subQuestions);
        // setData hides the bottom bar, so in this mode only list clicks and auto-advance move the
        // selection.
        bottomLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bottomLayout, View.GONE);
        updateProgress(0);
        playAudioAt(0);
        selectItem(0);
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        playAudioAt(position);
        selectItem(position);
        updateProgress(position);
    }

    @Instrumented
    @Override
    public void onClick(View v) {
        // Only the play button logs analytics events. Previous and next just forward to
        // bottomClickListener with isPreview true or false, and do nothing if no listener is set.
        VdsAgent.onClick(this,v);
        int id = v.getId();
        if (id == R.id.iv_play) {
            UMengUtils.reportEvent("click_play_btn");
            BoxLogUtils.logEventWithParams("8035", null, false);
            audioPlayHelper.togglePlay();
        } else if (id == R.id.tv_play_preview) {
            if (bottomClickListener != null) {
                bottomClickListener.onBottomClick(true, this);
            }
        } else if (id == R.id.tv_play_next) {
            if (bottomClickListener != null) {
                bottomClickListener.onBottomClick(false, this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (audioPlayHelper != null) audioPlayHelper.release();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (audioPlayHelper != null) {//音频播放助手
            // Losing visibility asks the helper to stop and regaining it clears that request; the
            // helper itself is kept until detach.
            if (visibility == VISIBLE)
                audioPlayHelper.setStopRequested(false);
            else
                audioPlayHelper.setStopRequested(true);
        }
    }

    private void playAudioAt(final int position) {
        // The item is looked up inside the runnable, 200 ms later, so it reads whatever list the
        // adapter holds at that time. The URL comes from subGroupName for the student's own lines
        // and from partnerAudioUrl for partner lines. The question id is set after playUrl.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EnVoiceQuestionInfo voiceQuestionInfo = adapter.getItem(position);
                String url = voiceQuestionInfo.isSelfSpeak ? voiceQuestionInfo.subGroupName : voiceQuestionInfo.partnerAudioUrl;
                audioPlayHelper.playUrl(url);
                audioPlayHelper.setQuestionId(voiceQuestionInfo.questionId);
            }
        }, 200);
    }


    private void selectItem(final int position) {
        smoothScrollTo(position, 200);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The old selection is read before it is overwritten so both rows can be
                // repainted. Moving from 2 to 5 greys row 2 and hides its icon, then whitens row 5
                // and binds its icon; repainting only the new row would leave row 2 highlighted.
                int selectedPosition = adapter.getSelectedPosition();
                adapter.setSelectedPosition(position);
                adapter.updatePlayIcon(selectedPosition);
                adapter.updatePlayIcon(position);
            }
        }, 200);
    }

    private void smoothScrollTo(final int position, final int delayMillis) {
        if (position >= adapter.getCount()) { //超出指定范围 返回
            return;
        }
        // The first post scrolls the row to the top over delayMillis. The second runs delayMillis
        // plus 50 ms later (250 ms for the 200 ms used here) and calls setSelection to put the row
        // exactly in place in case the smooth scroll stopped short.
        listView.post(new Runnable() {
            @Override
            public void run() {
                //平滑滚动到选择结束位置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//11版本
                    listView.smoothScrollToPositionFromTop(position, 0, delayMillis);
                } else {
                    listView.smoothScrollToPosition(position);
                }
            }
        });
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                //修正滚动误差
                listView.setSelection(position);
            }
        }, delayMillis + 50);
    }

    private EnRoleAudioPlayHelper.CurrentAudioPlayStatusListener audioStatusListener = new EnRoleAudioPlayHelper.CurrentAudioPlayStatusListener() {
        @Override
        public void onPreparing() {
            // Preparing and playing both show the pause image, and only onStopped switches back to
            // the play image; onPaused changes rows rather than the icon.
            playIcon.setImageResource(R.drawable.ic_en_roles_pause);
        }

        @Override
        public void onPlaying() {
            playIcon.setImageResource(R.drawable.ic_en_roles_pause);
        }

        @Override
        public void onPaused() {
            // Each pause advances to the next row and wraps past the end. With 3 rows, a pause on
            // row 0 plays row 1, while a pause on row 2 wraps to 0.
            int nextPosition = adapter.getSelectedPosition() + 1;
            if (nextPosition >= adapter.getCount()) {
                nextPosition = 0;
            }
            LogUtil.d("StatusCode","nextPosition: "+nextPosition);
            // On the wrap, the helper is toggled, reset and given row 0's URL through setAudioUrl
            // instead of playUrl, and playAudioAt is not called for row 0.
            if (nextPosition == 0) {
                audioPlayHelper.togglePlay();
                audioPlayHelper.reset();//reset player
                EnVoiceQuestionInfo voiceQuestionInfo = adapter.getItem(0);
                String url = voiceQuestionInfo.isSelfSpeak ? voiceQuestionInfo.subGroupName : voiceQuestionInfo.partnerAudioUrl;
                audioPlayHelper.setAudioUrl(url);
            } else {
                playAudioAt(nextPosition);
            }
            selectItem(nextPosition);
            updateProgress(nextPosition);
        }

        @Override
        public void onStopped() {
            playIcon.setImageResource(R.drawable.ic_en_roles_play);
        }
    };

    private void updateProgress(int position) {
        // The zero-based position becomes one-based for display: position 0 of 4 rows shows 1/4
        // and sets the bar to 1 of max 4, and the last row fills the bar.
        position++;
        String desc = position + "/" + adapter.getCount();
        progressText.setText(desc);
        progressBar.setMax(adapter.getCount());
        progressBar.setProgress(position);
    }

    /**
     * 设置跳转事件回调
     *
     * @param bottomClickListener OnBottomClickListener
     */
    public void setOnBottomClickListener(OnBottomClickListener bottomClickListener) {
        this.bottomClickListener = bottomClickListener;
    }

    /**
     * 点击事件
     */
    public interface OnBottomClickListener {

        /**
         * 回调
         *
         * @param isPreview true 上一个，false 下一个
         * @param view      EnRoleStudentDetailView
         */
        void onBottomClick(boolean isPreview, View view);
    }
}
