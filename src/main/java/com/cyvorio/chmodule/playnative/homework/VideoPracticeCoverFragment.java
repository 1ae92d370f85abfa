/*
 * Shows a cover screen before a video exercise, with the video text, a cover image, the question
 * count and an elapsed-time counter that continues from a time passed in. Tapping the cover or
 * play icon opens HomeworkVideoPlayFragment and marks the video as started. The start-exercise
 * button then finishes this fragment directly, or asks to confirm skipping the video if it was
 * never opened. The back button and back key both show an exit confirmation that finishes and
 * notifies an optional OnCloseListener, and onDestroyImpl stops the timer and dismisses both
 * dialogs.
 */
package com.cyvorio.chmodule.playnative.homework;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.dialog.NewChCommonDialog;
import com.cyvorio.chmodule.utils.ChDateUtil;
import com.cyvorio.chmodule.utils.ChDialogUtils;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPracticeCoverFragment extends ChBaseUIFragment {

    @AttachViewStrId("ib_play_homework_back")
    View backButton;

    @AttachViewStrId("tv_play_homework_cost_time")
    TextView costTimeView;

    @AttachViewStrId("id_video_name")
    TextView videoNameView;

    @AttachViewStrId("id_video_cover")
    ImageView coverView;

    @AttachViewStrId("id_video_start")
    View startView;

    @AttachViewStrId("id_video_content")
    TextView contentView;

    @AttachViewStrId("id_question_count")
    TextView questionCountView;

    @AttachViewStrId("id_start_homework")
    View startHomeworkView;

    @AttachViewStrId("id_video_cover_rl")
    View coverRootView;

    @AttachViewStrId("id_cover_mask")
    ImageView coverMask;

    @AttachViewStrId("tv_play_title")
    TextView titleView;

    @AttachViewStrId("ll_cost_time")
    View costTimeLayout;


    /**
     * Elapsed time in milliseconds, seeded from the "homework_cost_time" argument and increased by
     * 1000 on each timer tick.
     */
    private long costTime = 0;
    private String videoName;
    private String videoUrl;
    private String extraText;
    private String contentText;
    private String coverUrl;
    private int questionCount;
    private Timer timer;
    private TimerTask timerTask;
    private NewChCommonDialog exitDialog;
    private NewChCommonDialog skipDialog;
    private QuestionInfo questionInfo;

    /**
     * Set once the player has been opened and never cleared here, so every later start-exercise
     * tap finishes without the skip dialog.
     */
    private boolean started = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments are read with no null check, so this fragment needs them set before its view
        // is created.
        costTime = getArguments().getLong("homework_cost_time");
        questionInfo = (QuestionInfo) getArguments().getSerializable("question_info");
        // Without question info, the text and cover fields stay null, and the type 66 layout is
        // skipped in onViewCreatedImpl.
        if (questionInfo != null) {
            videoName = questionInfo.videoName;
            videoUrl = questionInfo.videoUrl;
            extraText = questionInfo.videoExtra;
            questionCount = questionInfo.videoQuestionCount;
            contentText = questionInfo.videoContent;
            coverUrl = questionInfo.videoCoverUrl;
        }

        return View.inflate(getContext(), R.layout.layout_homework_video_cover, null);
    }

    @Override
    public void onViewCreatedImpl(View contentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(contentView, savedInstanceState);
        backButton.setOnClickListener(clickListener);
        coverView.setOnClickListener(clickListener);
        startView.setOnClickListener(clickListener);
        startHomeworkView.setOnClickListener(clickListener);

        timer = new Timer();
        // Runs on the Timer's background thread, so costTime changes there and only the label
        // update is posted to the UI thread; e.g. a seed of 65000 ms becomes 66000 and is
        // formatted from 66 seconds.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                costTime += 1000;
                final String time = ChDateUtil.formatMinutesSeconds((int) costTime / 1000);
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        costTimeView.setText(time);
                    }
                });

            }
        };
        // The first run has no delay, so the label shows one second above the seed straight away;
        // a seed of 0 shows the format of 1 second at once.
        timer.schedule(timerTask, 0, 1000);
        // The HTML line in videoNameView gets the content text and contentView gets the name; the
        // type 66 branch below rearranges these.
        videoNameView.setText(Html.fromHtml(getString(R.string.homework_video_content, contentText)));
        this.contentView.setText(videoName);

        questionCountView.setText("共 " + questionCount + " 题");
        // Posting to the view's queue defers this until layout, so coverRootView has a measured
        // width; e.g. a width of 680 px gives 204 * 680 / 340 = 408 px, and multiplying first
        // keeps integer division from truncating the ratio to 0.
        questionCountView.post(new Runnable() {
            @Override
            public void run() {
                int width = coverRootView.getMeasuredWidth();
                // keep the cover at a 340:204 aspect ratio
                int height = 204 * width / 340;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                coverView.setLayoutParams(params);
                coverMask.setLayoutParams(params);

                // The cover is loaded only after its size is set, with corners rounded by 6 dp
                // converted to pixels.
                ImageFetcher.getInstance().loadImage(coverUrl, new RoundedBitmapDisplayer(coverView, UIUtils.dip2px(6.0f)), 0);

            }
        });
        BoxLogUtils.logEventWithParams("600214", null, true);

        // For question type 66 the content text becomes the title, the name moves into the HTML
        // line, and the cost-time row is hidden, though the timer keeps counting.
        if (questionInfo != null && questionInfo.questionType == 66) {
            this.contentView.setVisibility(View.GONE);
            this.titleView.setText(this.contentText);
            videoNameView.setText(Html.fromHtml(getString(R.string.homework_video_content, videoName)));
            this.titleView.setVisibility(View.VISIBLE);
            this.costTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id; the back button, cover, play icon and start-exercise view all share
     * this listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.ib_play_homework_back) {
                showExitDialog();
            } else if (id == R.id.id_video_cover || id == R.id.id_video_start) {
                BoxLogUtils.logEventWithParams("600215", null, true);
                HomeworkVideoPlayFragment fragment = BaseUIFragment.newFragment(getContext(), HomeworkVideoPlayFragment.class);
                Bundle args = new Bundle();
                args.putString("video_name", videoName);
                args.putString("video_url", videoUrl);
                // Becomes the "source" value the play fragment logs when it exits.
                args.putInt("source_tag", 1);
                fragment.setArguments(args);
                showFragment(fragment);
                // Set as soon as the player is shown, before any playback, so opening the video is
                // enough to skip the skip dialog later.
                started = true;
            } else if (id == R.id.id_start_homework) {
                BoxLogUtils.logEventWithParams("600216", null, true);
                if (started) {
                    finish();
                } else {
                    showSkipVideoDialog();
                }
            }
        }
    };

    private void showExitDialog() {
        // Any earlier dialog still showing is dismissed before the field is replaced, so only one
        // exit dialog is tracked and later dismissed in onDestroyImpl.
        if (exitDialog != null && exitDialog.isShown()) {
            exitDialog.dismiss();
        }
        exitDialog = ChDialogUtils.createNewChCommonDialog(getActivity(), "", "确定要放弃本次答题吗?\n下次进入可以继续作答", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                if (which == 0) {
                    finish();
                    // Only on confirm, and after finish(); a null listener means confirming just
                    // finishes.
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
                dialog.dismiss();
            }
        });
        exitDialog.setCanceledOnTouchOutside(false);

        if (exitDialog.getRootView() != null) {
            // Returning true consumes every touch on the dialog's root view, alongside turning off
            // cancel-on-outside-touch.
            exitDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        exitDialog.show(this);
    }

    private void showSkipVideoDialog() {

        BoxLogUtils.logEventWithParams("600217", null, true);

        if (skipDialog != null && skipDialog.isShown()) {
            skipDialog.dismiss();
        }
        skipDialog = ChDialogUtils.createNewChCommonDialog(getActivity(), "提示", "确定不看视频直接开始练习吗？", "确定", "取消", new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog dialog, int which) {
                // Confirming finishes without setting started; each button logs its own event
                // before the dialog closes.
                if (which == 0) {
                    BoxLogUtils.logEventWithParams("600218", null, true);
                    finish();
                } else {
                    BoxLogUtils.logEventWithParams("600219", null, true);
                }
                dialog.dismiss();
            }
        });
        skipDialog.setCanceledOnTouchOutside(false);

        if (skipDialog.getRootView() != null) {
            skipDialog.getRootView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
        skipDialog.show(this);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Cancelling the Timer stops further ticks, which would otherwise keep posting label
        // updates after destruction.
        if (timer != null) {
            timer.cancel();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        if (skipDialog != null) {
            skipDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Optional; it is called only from the exit dialog's confirm button.
     */
    private OnCloseListener closeListener;

    public interface OnCloseListener {
        public void onClose();
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }
}
