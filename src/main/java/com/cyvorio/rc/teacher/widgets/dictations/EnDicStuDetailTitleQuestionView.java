/*
 * Shows one dictation question as a clickable row and plays that question's English audio through
 * the shared "player_bus" PlayerBusService. initView inflates the layout, loads the speaker
 * animation and registers statusListener, and setData stores the question and fills the text. A
 * click starts the animation, starts playback and then tells the PlayClickListener, which the
 * parent layout uses to send onPlayOther to every row so that rows with different audio go back to
 * the idle icon. Player status callbacks are posted to the UI thread, and the handled flags reset
 * the icon. Attaching re-registers the listener; detaching removes it and stops the player.
 */
package com.cyvorio.rc.teacher.widgets.dictations;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.Answer;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class EnDicStuDetailTitleQuestionView extends LinearLayout implements View.OnClickListener {

    protected View rootView;
    protected TextView contentText;
    protected ImageView voiceIcon;

    /**
     * Given by the parent layout through setPlayClickedListener; when it is null, playAudio plays
     * without notifying anyone.
     */
    private EnDicStudentDetailQuestionLayout.PlayClickListener playClickListener;

    private PlayerBusService playerBus;
    /**
     * Loaded once per view; the same instance is put on voiceIcon whenever this row's audio is
     * playing and is stopped when the row goes idle.
     */
    private AnimationDrawable playAnimation;


    public EnDicStuDetailTitleQuestionView(Context context) {
        super(context);
        initView();
    }

    public EnDicStuDetailTitleQuestionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EnDicStuDetailTitleQuestionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Null until setData runs; onClick, updatePlayState and isCurrentSong read
     * questionInfo.question directly, so setData must be called before the row can be clicked or
     * receive status.
     */
    protected OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionInfo;

    protected void initView(){
        // Inflating with attachToRoot true places the layout's children inside this LinearLayout,
        // so rootView is this view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_en_dic_stu_detail_title_question_view, this, true);
        voiceIcon = (ImageView)rootView.findViewById(R.id.en_dic_stu_detail_title_voice_iv);
        contentText = (TextView)rootView.findViewById(R.id.en_dic_stu_detail_title_content_iv);
        playAnimation = (AnimationDrawable)ContextCompat.getDrawable(getContext(),R.drawable.anim_en_dic_stu_detail_word_audioview);
        // The whole row is the click target, not only the speaker icon.
        setOnClickListener(this);
        // The cast assumes the Context returns a PlayerBusService for the "player_bus" name.
        playerBus = (PlayerBusService) getContext().getSystemService("player_bus");
        // The listener is registered here and again in onAttachedToWindow, which removes it first
        // so that only one registration stays.
        playerBus.getObserver().addPlayStatusChangeListener(statusListener);
    }

    public void setData(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionInfo){
        this.questionInfo = questionInfo;
        updateContent();
    }

    protected void updateContent(){
        if(questionInfo != null){
            List<Answer> answerList =  questionInfo.parseAnswers(questionInfo.questionContent);
            // parseAnswers must return at least one answer, because get(0) throws on an empty
            // list.
            Answer answer = answerList.get(0);
            // The row shows the first answer's imageUrl field as its text.
            contentText.setText(answer.imageUrl);
        }
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        String audio = getEnglishAudio(questionInfo.question);
        // The icon is switched to the animation before playback starts; if play throws, playAudio
        // puts it back to idle.
        updatePlayState(true, new Song(true, audio, null));
        playAudio();

    }


    /**
     * 刷新播放状态
     *
     * @param isPlaying  //是否正在播放
     * @param song       //歌曲对象
     */
    private void updatePlayState(boolean isPlaying, Song song) {
        // The row animates only when the song's url equals its own english_audio. For example, a
        // row with "a.mp3" that gets a status for "b.mp3" takes the else branch and shows the idle
        // image.
        if (isPlaying && TextUtils.equals(song.getUrl(),getEnglishAudio(questionInfo.question))) {
            if (playAnimation != null) {
                voiceIcon.setImageDrawable(playAnimation);
                if (!playAnimation.isRunning()) {
                    playAnimation.start();
                }
            }
        } else {
            if (playAnimation != null) {
                if (playAnimation.isRunning()) {
                    playAnimation.stop();
                }
                voiceIcon.setImageResource(R.drawable.en_dic_stu_detail_question_3);
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Remove-then-add keeps one registration: construction adds it, and the first attach
        // removes it and adds it again.
        playerBus.getObserver().removePlayStatusChangeListener(statusListener);
        playerBus.getObserver().addPlayStatusChangeListener(statusListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();


        try {
            playerBus.getObserver().removePlayStatusChangeListener(statusListener);
            // Detaching any row stops the shared player, whichever row's audio is playing at that
            // moment.
            playerBus.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void playAudio() {

        String audio = getEnglishAudio(questionInfo.question);
        Song song = new Song(true, audio, null);


        try {
            //启动播放
            playerBus.play(song);

            if(playClickListener != null){
                playClickListener.onPlayClick(audio);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the icon goes back to idle and a retry toast is shown.
            updatePlayState(false, song);
            ToastUtil.showToast(getContext(), "播放失败，请稍后重试");
        }
    }

    private int retryCount = 0;

    /**
     * Every row registers this listener, and each handled flag posts its view work through
     * UiThreadHandler so the views are changed on the UI thread.
     */
    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(final Song song, int flag) {

            switch (flag) {
                // Flag -1 resets retryCount, shows the idle icon and shows a network-error toast.
                case -1:
                    UiThreadHandler.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            retryCount = 0;
                            updatePlayState(false, song);
                            ToastUtil.showToast(getContext(), "网络异常，请稍后重试");
                        }
                    });
                    break;
                case 0:
                case 2:
                case 3:
                    UiThreadHandler.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    break;
                // Flags 5, 6 and 8 only return the icon to idle.
                case 5:
                case 6:
                case 8:
                    UiThreadHandler.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayState(false, song);
                        }
                    });
                    break;
                // Flag 7 also clears retryCount before it returns the icon to idle.
                case 7:
                    UiThreadHandler.postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            retryCount = 0;
                            updatePlayState(false, song);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns the "english_audio" value from the question JSON. It returns "" when the question is
     * null or empty, when the JSON does not parse, or when the key is missing. For example,
     * {"english_audio":"x.mp3"} gives "x.mp3".
     */
    public static String getEnglishAudio(String question) {
        if (!TextUtils.isEmpty(question)) {
            try {
                JSONObject jsonObject = new JSONObject(question);
                return jsonObject.optString("english_audio");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * The parent calls this on every row after any row starts playing.
     */
    public void onPlayOther(String audio) {
        updateStateForSong(false, new Song(true, audio, null), "");
    }

    public void updateStateForSong(boolean playing, final Song song, String spTag) {
        // Only rows whose audio differs from the song's url are reset. The row that started
        // playing, and any row with the same url, keeps its animation.
        if (playAnimation != null && !isCurrentSong(song)) {
            if (playAnimation.isRunning()) {
                playAnimation.stop();
            }
            voiceIcon.setImageResource(R.drawable.en_dic_stu_detail_question_3);
        }
    }

    public boolean isCurrentSong(final Song song) {
        return TextUtils.equals(getEnglishAudio(questionInfo.question), song.getUrl());

    }

    public void setPlayClickedListener(EnDicStudentDetailQuestionLayout.PlayClickListener playClickListener){
        this.playClickListener = playClickListener;
    }
}
