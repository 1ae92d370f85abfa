/*
 * Runs a dubbing homework question by downloading its audio and video, preparing playback, and
 * handling recording, preview and submission. Building the question view wipes the cache directory
 * and starts the download, after a confirmation dialog on mobile networks. When the video download
 * completes, the video is split into separate video and audio files, both are handed to the
 * question view, the split audio goes to the multi-audio service and the first answer plays. Each
 * recorded sub-item is stored on its EnQuestionInfo and transcoded to AAC. Preview opens a
 * fragment whose upload callback either exits or submits, and finish cancels downloads and deletes
 * cached files.
 */
package com.cyvorio.enmodule.playnative.homework;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingPreviewFragment;
import com.cyvorio.enmodule.playnative.homework.dubbing.view.EnDubbingQuestionView;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnUtils;
import com.cyvorio.rc.commons.bean.EnQuestionInfo;
import com.cyvorio.rc.commons.bean.EnVoiceQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.question.IEnQuestionView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.services.video.MultiAudioPlayService;
import com.cyvorio.rc.commons.xutils.CommonDialog;
import com.cyvorio.rc.commons.xutils.CommonDialogUtils;
import com.cyvorio.rc.commons.xutils.FileUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.ProgressBarDialog;
import com.cyvorio.rc.commons.xutils.QuestionUtils;
import com.cyvorio.rc.commons.xutils.en.EnDownloadUtils;
import com.cyvorio.rc.commons.xutils.en.dubbing.Mp4ParserUtils;
import com.cyvorio.rc.commons.xutils.en.dubbing.Wav2acc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@Scene("PlayDubbingFragment")
public class PlayDubbingFragment extends PlayEnHwBaseFragment {
    /**
     * Set only by the preview upload callback, just before it is pushed into the question view and
     * the answer is submitted.
     */
    private String mUploadRemoteUrl;
    protected static final int MSG_DOWNLOAD_FINISH = 2;
    protected static final int MSG_TRANSFER_RECORD = 3;
    protected static final int MSG_AUTO_PLAY_BG = 4;
    /**
     * The download-failure dialog, kept so that finish can dismiss it if it is still showing.
     */
    private CommonDialog mDialog;
    /**
     * Set true when a matching download starts and false when the current question's video
     * finishes.
     */
    private boolean mIsDownloading;
    private MultiAudioPlayService mMultiAudioPlayService;
    /**
     * Created lazily by the first matching onStart and set to null by dismissProgressBar, so null
     * means no progress dialog is showing.
     */
    private ProgressBarDialog mProgressBarDialog;
    /**
     * The question most recently bound in buildQuestionView; isDubbingVideo compares download URLs
     * against it.
     */
    private QuestionInfo mQuestionInfo;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        // Looked up by service name on the application context rather than the fragment's context.
        this.mMultiAudioPlayService = (MultiAudioPlayService) BaseApp.getAppContext().getSystemService("srv_multi_video_play");
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        // The converter is configured before the base view setup runs, ahead of any transcoding
        // triggered by recorded sub-items.
        Wav2acc.iniConfig(16000L, 1, 16, 1);
        super.onViewCreatedImpl(view, bundle);
        this.mScoreBar.setVisibility(View.GONE);
        // Mirrors the visibility change to VdsAgent so the analytics SDK sees the score bar as
        // hidden.
        VdsAgent.onSetViewVisibility((View) this.mScoreBar, View.GONE);
    }

    /**
     * Deleting the whole cache directory first removes split files left by an earlier run, so the
     * exists check in onComplete only finds files written for this download.
     */
    private void prepareVideo(QuestionInfo questionInfo) {
        FileUtils.deleteDir(new File(FileUtils.getCacheDirPath(getContext())));
        downloadVideo(questionInfo);
    }

    @Override
    protected void addQuestionView(final IQuestionView iQuestionView, final QuestionInfo questionInfo) {
        super.addQuestionView(iQuestionView, questionInfo);
    }

    /**
     * On a mobile network, button 0 of the confirmation dialog starts the download and closes the
     * dialog, and any other button exits the fragment. Otherwise the download starts immediately.
     * The retry dialog also comes back through here, so a retry on mobile data asks again.
     */
    private void downloadVideo(final QuestionInfo questionInfo) {
        if (NetworkHelpers.isMobileNetwork(getContext())) {
            final CommonDialog commonDialog = CommonDialogUtils.showCommonDialog(getContext(), "提示", "确定", "取消", "当前网络为 2/3/4G，播放视频会耗费流量，是否继续?", new CommonDialogUtils.OnDialogButtonClickListener() {
                @Override
                public void onButtonClick(FrameDialog frameDialog, int i) {
                    if (i == 0) {
                        PlayDubbingFragment.this.startDownloadVideo(questionInfo);
                        frameDialog.dismiss();
                        return;
                    }
                    PlayDubbingFragment.this.doExit();
                }
            });
            commonDialog.setArguments(new Bundle());
            commonDialog.show(null);
            return;
        }
        startDownloadVideo(questionInfo);
    }

    @Override
    protected View buildQuestionView(IQuestionView iQuestionView, QuestionInfo questionInfo) {
        this.mQuestionInfo = questionInfo;
        EnDubbingQuestionView enDubbingQuestionView = (EnDubbingQuestionView) iQuestionView;
        enDubbingQuestionView.setPreviewClickListener(this.onPreviewClickListener);
        enDubbingQuestionView.setVideoCover(questionInfo.videoCoverUrl);
        View bindQuestion = enDubbingQuestionView.bindQuestion(QuestionUtils.toEnVoiceQuestionInfo(questionInfo));
        enDubbingQuestionView.hideView(this.mTvNextBtn);
        if (questionInfo != null) {
            prepareVideo(questionInfo);
        }
        return bindQuestion;
    }

    /**
     * True only when a question is bound and the URL equals its videoUrl or audioUrl. For example,
     * with videoUrl "v" and audioUrl "a", "a" gives true and "x" or a null mQuestionInfo gives
     * false. This filters out events from other downloads reported through the shared downloader.
     */
    private boolean isDubbingVideo(String url) {
        return (this.mQuestionInfo == null || (!TextUtils.equals(this.mQuestionInfo.videoUrl, url) && !TextUtils.equals(((EnQuestionInfo) this.mQuestionInfo).audioUrl, url))) ? false : true;
    }

    /**
     * Callbacks can arrive off the UI thread, so all dialog and view work is posted to
     * UiThreadHandler. Both URLs of a question report through this one listener.
     */
    EnDownloadUtils.DownloadListener  mDownloadListener =new EnDownloadUtils.DownloadListener() {
        @Override
        public void onStart(final String url) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The URL is checked inside the posted runnable, so the check uses
                    // mQuestionInfo as it stands when the runnable runs.
                    if (!PlayDubbingFragment.this.isDubbingVideo(url)) {
                        return;
                    }
                    PlayDubbingFragment.this.mIsDownloading = true;
                    // One dialog serves both files of a pair. A later onStart reuses it, resets
                    // its progress to 0 and sets its title again.
                    if (PlayDubbingFragment.this.mProgressBarDialog == null) {
                        PlayDubbingFragment.this.mProgressBarDialog = FrameDialog.createCenterDialog(PlayDubbingFragment.this.getActivity(), ProgressBarDialog.class, 0);
                        PlayDubbingFragment.this.mProgressBarDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
                        PlayDubbingFragment.this.mProgressBarDialog.setCanceledOnTouchOutside(false);
                        PlayDubbingFragment.this.mProgressBarDialog.setEnableCancelOnBackPressed(false);
                        PlayDubbingFragment.this.mProgressBarDialog.show(PlayDubbingFragment.this);
                    }
                    if (PlayDubbingFragment.this.mProgressBarDialog != null) {
                        PlayDubbingFragment.this.mProgressBarDialog.setProgress(0);
                        // The title depends on whether the starting URL is the current question's
                        // video URL; any other matching URL, that is the audio, gets the audio
                        // title.
                        if (TextUtils.equals(url, PlayDubbingFragment.this.getQuestionIf(PlayDubbingFragment.this.mCurrentIndex).videoUrl)) {
                            PlayDubbingFragment.this.mProgressBarDialog.setTitle("视频下载中");
                        } else {
                            PlayDubbingFragment.this.mProgressBarDialog.setTitle("音频下载中");
                        }
                    }
                }
            });
        }

        @Override
        public void onProgress(final String url, final int progress) {
            if (PlayDubbingFragment.this.isDubbingVideo(url)) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A progress event after dismissProgressBar has cleared the dialog is
                        // ignored.
                        if (PlayDubbingFragment.this.mProgressBarDialog != null) {
                            PlayDubbingFragment.this.mProgressBarDialog.setProgress(progress);
                        }
                    }
                });
            }
        }

        @Override
        public void onComplete(final String url, final String localFile) {
            if (!PlayDubbingFragment.this.isDubbingVideo(url)) {
                return;
            }
            // Only the completion of the video triggers processing; completion of the audio file
            // passes the filter above but does nothing here.
            if (TextUtils.equals(url, ((EnQuestionInfo) PlayDubbingFragment.this.getQuestionIf(PlayDubbingFragment.this.mCurrentIndex)).videoUrl)) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayDubbingFragment.this.mIsDownloading = false;
                        EnQuestionInfo enQuestionInfo = (EnQuestionInfo) PlayDubbingFragment.this.getQuestionIf(PlayDubbingFragment.this.mCurrentIndex);
                        // isInited is checked as well as non-null before the dialog is dismissed
                        // here.
                        if (PlayDubbingFragment.this.mProgressBarDialog != null && PlayDubbingFragment.this.mProgressBarDialog.isInited()) {
                            PlayDubbingFragment.this.dismissProgressBar();
                        }
                        // Both names are appended directly to the cache path. For example,
                        // questionId "q1" gives "q1_split.mp4" and "q1_split_audio.mp4" in that
                        // directory.
                        final String splitVideoPath = FileUtils.getCacheDirPath(PlayDubbingFragment.this.getContext()) + enQuestionInfo.questionId + "_split.mp4";
                        final String splitAudioPath = FileUtils.getCacheDirPath(PlayDubbingFragment.this.getContext()) + enQuestionInfo.questionId + "_split_audio.mp4";
                        // Splitting runs only when the split video is missing. If splitting
                        // throws, the exception is only printed and the view still receives both
                        // paths.
                        if (!new File(splitVideoPath).exists()) {
                            try {
                                // The directory is recreated before splitting so the output files
                                // have a parent directory.
                                FileUtils.createDir(new File(FileUtils.getCacheDirPath(PlayDubbingFragment.this.getContext())));
                                Mp4ParserUtils.splitVideoAudio(localFile, splitVideoPath, splitAudioPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ((EnDubbingQuestionView) PlayDubbingFragment.this.mCurrentQuestionView).setVideoSource(splitVideoPath, splitAudioPath);
                        // The playback is keyed by this class's name, and the third argument is
                        // passed as true.
                        PlayDubbingFragment.this.mMultiAudioPlayService.play(PlayDubbingFragment.class.getName(), splitAudioPath, true);
                        // playFirstAnswer runs 300 ms later on the UI thread, after setVideoSource
                        // and the audio start have been issued.
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((EnDubbingQuestionView) PlayDubbingFragment.this.mCurrentQuestionView).playFirstAnswer();
                            }
                        }, 300L);
                    }
                });
            }
        }

        @Override
        public void onError(int reason, String url) {
            if (PlayDubbingFragment.this.isDubbingVideo(url)) {
                // All downloads on the shared downloader are cancelled, including the other file
                // of the pair, before the progress dialog is replaced by the retry dialog.
                EnDownloadUtils.getInstance().cancelDownloads();
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayDubbingFragment.this.dismissProgressBar();
                        PlayDubbingFragment.this.showDownloadCancelDialog("音视频下载失败", "重新下载", "取消");
                    }
                });
            }
        }

        @Override
        public void onAllFinished() {
        }
    };

    /**
     * Queues the audio URL and then the video URL into the cache directory as one task, with
     * mDownloadListener receiving events for both.
     */
    private void startDownloadVideo(QuestionInfo questionInfo) {
        List<String> arrayList = new ArrayList<>();
        arrayList.add(((EnQuestionInfo) questionInfo).audioUrl);
        arrayList.add(questionInfo.videoUrl);
        EnDownloadUtils.getInstance().startDownload(arrayList,FileUtils.getCacheDirPath(getContext()), "eng_video_audio_task",mDownloadListener);
    }

    @Override
    protected IQuestionView getQuestionView(QuestionInfo questionInfo) {
        return new EnDubbingQuestionView(getContext());
    }

    @Override
    protected void showQuestion(final int i) {
        // The base class shows the question first; the listener is attached only when i is a valid
        // index into mQuestionIfList.
        super.showQuestion(i);
        if (i >= this.mQuestionIfList.size()) {
            return;
        }
        getQuestionIf(i);
        ((EnDubbingQuestionView) this.mCurrentQuestionView).setSubIndexChangeListener(new IEnQuestionView.SubIndexChangeListener() {
            @Override
            public void onIndexChanged(int index, int subIndex, boolean changed) {
            }

            @Override
            public void onSubIndexChanged(int index, final int subIndex, boolean changed, final boolean recorded) {
                if (PlayDubbingFragment.this.getQuestionIf(i) == null) {
                    return;
                }
                if (i > 0) {
                    for (int j = 0; j < i; j++) {
                        QuestionInfo earlierQuestion = PlayDubbingFragment.this.getQuestionIf(j);
                        if (earlierQuestion.subQuestions != null) {
                            earlierQuestion.subQuestions.size();
                        }
                    }
                }
                final EnQuestionInfo enQuestionInfo = (EnQuestionInfo) PlayDubbingFragment.this.getQuestionIf(i).subItems.get(subIndex);
                enQuestionInfo.isRecorded = recorded;
                enQuestionInfo.audioPath = ((EnDubbingQuestionView) PlayDubbingFragment.this.mCurrentQuestionView).getAudioPath(subIndex);
                enQuestionInfo.startTime = ((EnDubbingQuestionView) PlayDubbingFragment.this.mCurrentQuestionView).getStartTime(subIndex);
                enQuestionInfo.endTime = ((EnDubbingQuestionView) PlayDubbingFragment.this.mCurrentQuestionView).getEndTime(subIndex);
                // Transcoding is posted to the UI thread and takes the sub-item's recorded audio
                // path and questionId.
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Wav2acc.transcodeToAac(PlayDubbingFragment.this.getContext(), enQuestionInfo.audioPath, enQuestionInfo.questionId);
                    }
                });
            }
        });
    }

    /**
     * Adds the time since mAnswerStartTs to any cost already stored for this question, then resets
     * the start to now. For example, a start of 10000, a current time of 25000 and a stored value
     * of 5000 give 20000, which is also written to costTime. SystemClock.elapsedRealtime is
     * monotonic, so clock changes do not skew the result.
     */
    protected long calculateCostTime(EnQuestionInfo enQuestionInfo) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long costTime = elapsedRealtime - this.mAnswerStartTs;
        this.mAnswerStartTs = elapsedRealtime;
        if (this.mCostTsMap.get(enQuestionInfo.questionId) != null) {
            costTime += this.mCostTsMap.get(enQuestionInfo.questionId).longValue();
        }
        enQuestionInfo.costTime = costTime;
        return costTime;
    }

    @Override
    protected void saveRestoreAnswer(QuestionInfo questionInfo, long costTime, boolean isRight) {
        super.saveRestoreAnswer(questionInfo, costTime, isRight);
    }

    @Override
    public int getScore(QuestionInfo questionInfo) {
        return super.getScore(questionInfo);
    }

    @Override
    protected void updateLevel(QuestionInfo questionInfo) {
        super.updateLevel(questionInfo);
    }

    @Override
    protected boolean isAudioQuestion(QuestionInfo questionInfo) {
        return false;
    }

    @Override
    protected int calculateRestoreIndex() {
        return 0;
    }

    @Override
    protected int restoreHomework() {
        return 0;
    }

    @Override
    protected boolean isCustmoziedView(QuestionInfo questionInfo) {
        return true;
    }

    @Override
    protected void initExitDialog() {
        super.initExitDialog();
        this.mExitDialog.setTitle("");
        this.mExitDialog.setContentText("退出后不保存本篇配音记录\n确定退出吗？");
    }

    /**
     * Packs both question objects as Serializable arguments under two fixed bundle keys.
     */
    protected EnDubbingPreviewFragment getPreviewFragment(EnVoiceQuestionInfo enVoiceQuestionInfo, EnQuestionInfo enQuestionInfo) {
        EnDubbingPreviewFragment enDubbingPreviewFragment = BaseUIFragment.newFragment(getContext(), EnDubbingPreviewFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_args_en_voice_question_info", enVoiceQuestionInfo);
        bundle.putSerializable("bundle_args_en_question_info", enQuestionInfo);
        enDubbingPreviewFragment.setArguments(bundle);
        return enDubbingPreviewFragment;
    }

    /**
     * Initialized at declaration, so it already exists when buildQuestionView hands it to the
     * question view.
     */
    protected EnDubbingQuestionView.OnPreviewClickListener onPreviewClickListener = new EnDubbingQuestionView.OnPreviewClickListener() {
        @Override
        public void onPreviewClick(EnVoiceQuestionInfo enVoiceQuestionInfo) {
            ((EnDubbingQuestionView) PlayDubbingFragment.this.mCurrentQuestionView).stopPlayback();
            final EnQuestionInfo enQuestionInfo = (EnQuestionInfo) PlayDubbingFragment.this.getQuestionIf(PlayDubbingFragment.this.mCurrentIndex);
            long calculateCostTime = PlayDubbingFragment.this.calculateCostTime(enQuestionInfo);
            // Storing the total lets the next preview add to it through calculateCostTime, so
            // repeated previews accumulate time.
            PlayDubbingFragment.this.mCostTsMap.put(enQuestionInfo.questionId, calculateCostTime);
            String answer = PlayDubbingFragment.this.mCurrentQuestionView.getAnswer();
            enQuestionInfo.answer = answer;
            PlayDubbingFragment.this.mAnswerMap.put(enQuestionInfo.questionId, answer);
            EnDubbingPreviewFragment previewFragment = PlayDubbingFragment.this.getPreviewFragment(enVoiceQuestionInfo, enQuestionInfo);
            previewFragment.setOnVideoUploadListener(new EnDubbingPreviewFragment.OnVideoUploadListener() {
                @Override
                public void onVideoUrlReady(String url) {
                    // In the teacher app the upload callback closes the preview and exits without
                    // submitting.
                    if (EnUtils.isTeacherApp()) {
                        EnActionUtils.notifyDubbingPreviewClosed(PlayDubbingFragment.this);
                        PlayDubbingFragment.this.doExit();
                        return;
                    }
                    PlayDubbingFragment.this.mUploadRemoteUrl = url;
                    ((EnDubbingQuestionView) PlayDubbingFragment.this.mCurrentQuestionView).setUploadRemoteUrl(PlayDubbingFragment.this.mUploadRemoteUrl);
                    // The answer is read again after setUploadRemoteUrl, so the submission uses
                    // the view's answer as it stands once the URL is set.
                    String answer = PlayDubbingFragment.this.mCurrentQuestionView.getAnswer();
                    enQuestionInfo.answer = answer;
                    PlayDubbingFragment.this.mAnswerMap.put(enQuestionInfo.questionId, answer);
                    PlayDubbingFragment.this.onSubmit(false);
                }
            });
            PlayDubbingFragment.this.showFragment(previewFragment);
        }
    };

    @Override
    protected JSONObject buildSubmitData(QuestionInfo questionInfo, String questionId, String answer, long costTime, boolean isAudioQuestion) {
        return super.buildSubmitData(questionInfo, questionId, answer, costTime, isAudioQuestion);
    }

    @Override
    public String[] getFriendIds(Bundle bundle) {
        // Declares three related dubbing fragments by name.
        return new String[]{"EnDubbingOverviewFragment", "EnDubbingPreviewFragment", "EnDubbingMatchPreviewFragment"};
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Background audio is released after the base class tears down the view.
        getUIFragmentHelper().releaseBgAudio();
    }

    @Override
    public void finish() {
        // Cleanup order: cancel downloads, close the progress and failure dialogs, then delete the
        // cache directory. The teacher app also clears cached files.
        super.finish();
        EnDownloadUtils.getInstance().cancelDownloads();
        dismissProgressBar();
        if (this.mDialog != null) {
            this.mDialog.dismiss();
        }
        FileUtils.deleteDir(new File(FileUtils.getCacheDirPath(getContext())));
        if (EnUtils.isTeacherApp()) {
            FileUtils.clearCacheFiles(getContext());
        }
    }

    /**
     * The field is cleared even when it was already null, so the next matching onStart builds a
     * new dialog and later progress events are ignored.
     */
    private void dismissProgressBar() {
        if (this.mProgressBarDialog != null) {
            this.mProgressBarDialog.dismiss();
        }
        this.mProgressBarDialog = null;
    }

    @Override
    public void notifySubmitted(BaseObject baseObject) {
        // The preview is notified and cached files are cleared before the base class handles the
        // submission.
        EnActionUtils.notifyDubbingPreviewClosed(this);
        FileUtils.clearCacheFiles(getContext());
        super.notifySubmitted(baseObject);
    }

    @Override
    public void onPauseImpl() {
        super.onPauseImpl();
        // Playback is stopped on pause only when the current view is a dubbing view.
        if (this.mCurrentQuestionView != null && (this.mCurrentQuestionView instanceof EnDubbingQuestionView)) {
            ((EnDubbingQuestionView) this.mCurrentQuestionView).stopPlayback();
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Every button needs an available
     * network: without one a toast is shown and the dialog stays open. Button 0 retries through
     * downloadVideo after 300 ms, and any other button exits.
     */
    private void showDownloadCancelDialog(String message, String positive, String negative) {
        this.mDialog = CommonDialogUtils.showCommonDialog(getActivity(), "", positive, negative, message, new CommonDialogUtils.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(FrameDialog frameDialog, int i) {
                if (NetworkHelpers.isNetworkAvailable(PlayDubbingFragment.this.getContext())) {
                    frameDialog.dismiss();
                    PlayDubbingFragment.this.dismissProgressBar();
                    if (i == 0) {
                        UiThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                PlayDubbingFragment.this.downloadVideo(PlayDubbingFragment.this.getQuestionIf(PlayDubbingFragment.this.mCurrentIndex));
                            }
                        }, 300L);
                    } else {
                        PlayDubbingFragment.this.doExit();
                    }
                } else {
                    ToastUtils.showShortToast(PlayDubbingFragment.this.getContext(), "当前无可用网络，请检查网络后重试");
                }
            }
        });
        this.mDialog.setArguments(new Bundle());
        this.mDialog.setCancelable(false);
        this.mDialog.setCanceledOnTouchOutside(false);
        this.mDialog.show(this);
    }
}
