/*
 * Shows one poetry reading section: its poem text, author notes, questions, an audio player and a
 * button that adds the section to or removes it from the homework selection. onViewCreatedImpl
 * reads the ReadingInfo passed in the arguments, wires the views and registers a player status
 * listener, then calls loadDefaultData(1); onProcess fetches the section detail and onGet stores
 * it, fills the question adapter and builds the poem views. Playback runs as a queue: the play
 * button copies every audio URL into pendingSongs, playNext takes the head and plays it, and the
 * status listener calls playNext again when a song ends, so the URLs play in order until the queue
 * is empty. The playing flag and pendingSongs are shared by the click handler, the listener and
 * the teardown paths.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.MusicDir;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionPoetryInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.ReadingQuestionAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.NetworkHelpers;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadingPoetryFragment extends BaseUIFragment<UIFragmentHelper> {
    private View backButton;
    private TextView titleView;
    private TextView rightButton;
    private LinearLayout poetryPanel;
    private TextView expandButton;
    private ImageView playButton;
    private RecyclerView questionList;
    private LinearLayout authorInfoPanel;
    /**
     * Comes from the "reading_content" argument; onViewCreatedImpl reads its title and the id of
     * its first question, and onProcess reads its sectionId.
     */
    private OnlineSectionReadingInfo.ReadingInfo readingInfo;
    /**
     * Stays null until onGet runs; the play button does nothing while it is null.
     */
    private OnlineSectionPoetryInfo poetryInfo;

    private AnimationDrawable audioAnimation;
    /**
     * True from the moment a song is handed to the player until a stop, so a press on the play
     * button while it is true stops playback instead of restarting it.
     */
    private boolean playing;
    private ReadingQuestionAdapter questionAdapter;
    /**
     * Queue of audio URLs still to play. playNext removes the head before starting it, so the list
     * never holds the song that is currently playing.
     */
    private List<String> pendingSongs;
    /**
     * Compound drawables for the expand button, bounded once in onViewCreatedImpl so they can be
     * reused on every toggle.
     */
    private Drawable collapseDrawable, expandDrawable;

    @SystemService("player_bus")
    private PlayerBusService playerBus;

    @SystemService("com.knownbox.wb.teacher_assign_task_service")
    private HomeworkService homeworkService;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The argument must hold a ReadingInfo under "reading_content", because the rest of
            // setup reads fields from it.
            readingInfo = (OnlineSectionReadingInfo.ReadingInfo) getArguments().getSerializable("reading_content");
        }
        return View.inflate(getActivity(), R.layout.fragment_homework_poetry_reading, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton = view.findViewById(R.id.iv_title_bar_back);
        titleView = (TextView) view.findViewById(R.id.tv_title_bar_title);
        rightButton = (TextView) view.findViewById(R.id.tv_right_button);
        poetryPanel = (LinearLayout) view.findViewById(R.id.ll_poetry_panel);
        authorInfoPanel = (LinearLayout) view.findViewById(R.id.ll_author_info);
        expandButton = (TextView) view.findViewById(R.id.tv_expand);
        playButton = (ImageView) view.findViewById(R.id.iv_play_button);
        expandButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);

        titleView.setText(readingInfo.title);
        questionList = (RecyclerView) view.findViewById(R.id.lv_question);
        questionList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        questionAdapter = new ReadingQuestionAdapter();
        questionAdapter.setFeedbackListener(new ReadingQuestionAdapter.OnFeedbackListener() {
            @Override
            public void onFeedback(MultiQuestionInfo info) {
                showErrorFeedback(info);
            }
        });
        questionList.setAdapter(questionAdapter);
        pendingSongs = new ArrayList<>();
        // Registered on every view creation and removed in onDestroyImpl, so player events only
        // reach this fragment while it exists.
        if (playerBus != null) {
            playerBus.getObserver().addPlayStatusChangeListener(playStatusListener);
        }
        collapseDrawable = getResources().getDrawable(R.drawable.poetry_detail_filter_collapse);
        // setCompoundDrawables draws a drawable using its own bounds. Without setBounds the icon
        // would have zero size and would not show.
        collapseDrawable.setBounds(0, 0, collapseDrawable.getMinimumWidth(), collapseDrawable.getMinimumHeight());
        expandDrawable = getResources().getDrawable(R.drawable.poetry_detail_filter_expand);
        expandDrawable.setBounds(0, 0, expandDrawable.getMinimumWidth(), expandDrawable.getMinimumHeight());
        // This frame animation is swapped onto the play button while audio plays. The icon set on
        // the next line is the idle state that updatePlayState restores.
        audioAnimation = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.anim_word_audioview);
        playButton.setImageResource(R.drawable.icon_newword_audio_2);
        // Selection in HomeworkService is keyed by the first question's id as a string, so
        // questions must not be empty. The click handler uses the same key.
        String id = String.valueOf(readingInfo.questions.get(0).questionId);
        updateSelectButton(rightButton, id);
        // Starts the load whose result reaches onGet.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int requestType, int loadType, Object... objects) {
        // The URL is built from the section id and the fixed value 4. The parsed
        // OnlineSectionPoetryInfo is returned as the BaseObject that onGet receives.
        String url = OnlineServices.getSectionDetailUrl(readingInfo.sectionId, 4);
        DataAcquirer<OnlineSectionPoetryInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new OnlineSectionPoetryInfo());
    }

    @Override
    public void onGet(int requestType, int loadType, BaseObject result, Object... objects) {
        super.onGet(requestType, loadType, result, objects);
        // The cast depends on onProcess having returned an OnlineSectionPoetryInfo.
        poetryInfo = (OnlineSectionPoetryInfo) result;
        questionAdapter.setQuestions(poetryInfo.questions);
        // populatePoetry appends views to the two panels; it does not clear them first.
        populatePoetry();
    }

    private void playNext() {
        // An empty queue ends the sequence: the player is stopped and the flag is cleared. A
        // failing stop is printed and ignored, so the flag is still reset.
        if (pendingSongs.isEmpty()) {
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            playing = false;
            return;
        }
        // The head is removed before the post, so a retry from inside the runnable moves on to the
        // next URL. For example, with the queue [a, b]: a plays and [b] is left; the end event
        // plays b and [] is left; the next end event stops the player.
        final String url = pendingSongs.get(0);
        pendingSongs.remove(0);
        // The player call and the button update both run inside one runnable on the UI thread,
        // because updatePlayState changes views.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The local file name is the MD5 of the URL plus ".mp3" inside the music
                    // directory, so the same URL always maps to the same path.
                    File songFile = new File(MusicDir.getMusicDir(), MD5Util.md5(url) + ".mp3");

                    Song song = new Song(true, url, songFile.getAbsolutePath());
                    playerBus.play(song);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If a URL fails, the next one is tried. Each attempt shrinks the queue by
                    // one, so this recursion ends once the queue is empty.
                    playNext();
                    return;
                }
                // Set once the song is handed to the player, so the button shows the playing
                // animation until the player reports a stop.
                playing = true;
                updatePlayState(playing);
            }
        });
    }

    /**
     * The parameter hides the field of the same name; only the argument decides which icon is
     * shown.
     */
    private void updatePlayState(boolean playing) {
        if (playing) {
            if (audioAnimation != null) {
                // The animation is set as the image before it starts, so the running frames are
                // visible on the button.
                playButton.setImageDrawable(audioAnimation);
                if (!audioAnimation.isRunning()) {
                    audioAnimation.start();
                }
            }
        } else {
            if (audioAnimation != null) {
                if (audioAnimation.isRunning()) {
                    audioAnimation.stop();
                }
                // The static icon replaces the stopped animation.
                playButton.setImageResource(R.drawable.icon_newword_audio_2);
            }
        }
    }

    private PlayStatusChangeListener playStatusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int msgType) {
            // player status codes: -1 and 7 end the current song, 5, 6 and 8 only halt it
            switch (msgType) {
                case -1:
                case 7:
                    // After an end code the button returns to idle first; playNext then either
                    // shows the animation again for the next URL or stops the player when the
                    // queue is empty.
                    updatePlayState(false);
                    playNext();
                    break;
                case 5:
                case 6:
                case 8:
                    // These codes only reset the button. The queue and the playing field are left
                    // unchanged.
                    updatePlayState(false);
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View view) {
            VdsAgent.onClick(this, view);
            switch (view.getId()) {
                case R.id.tv_expand:
                    // The button's selected state records whether the author panel is expanded.
                    // Each click flips it and sets the panel height, the label and the arrow
                    // drawable to match.
                    if (expandButton.isSelected()) {
                        expandButton.setSelected(false);
                        setAuthorExpanded(false);
                        expandButton.setText("展开");
                        expandButton.setCompoundDrawables(null, null, collapseDrawable, null);
                    } else {
                        expandButton.setSelected(true);
                        setAuthorExpanded(true);
                        expandButton.setText("收起");
                        expandButton.setCompoundDrawables(null, null, expandDrawable, null);
                    }
                    break;
                case R.id.iv_title_bar_back:
                    // Playback is stopped and the queue cleared before the fragment closes, so
                    // audio does not go on after leaving.
                    stopPlayback();
                    finish();
                    break;
                case R.id.tv_right_button:
                    // If the service does not report the id as selected, isReadingSelected is
                    // called with it and a null ReadingInfo; otherwise selectTab is called. Either
                    // way, updateSelectButton then shows the service's new state.
                    String id = String.valueOf(readingInfo.questions.get(0).questionId);
                    if (homeworkService != null) {
                        if (!homeworkService.isTabSelected(id)) {
                            homeworkService.isReadingSelected(id, (OnlineSectionReadingInfo.ReadingInfo) null);
                        } else {
                            homeworkService.selectTab("" + id);
                        }
                    }
                    TextView tv = (TextView) view;
                    updateSelectButton(tv, id);
                    break;
                case R.id.iv_play_button:
                    // A second press while playing stops the player. The flag is cleared only if
                    // stop does not throw.
                    if (playing) {
                        try {
                            playerBus.stop();
                            playing = false;
                            updatePlayState(playing);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // Audio comes from remote URLs, so playback does not start without a network;
                    // a toast is shown instead.
                    if (!NetworkHelpers.isNetworkAvailable(getActivity())) {
                        ToastUtil.showToast(getActivity(), "网络连接异常，请重试");
                        return;
                    }
                    if (poetryInfo == null) {
                        return;
                    }
                    // The queue is cleared and then refilled, so each press starts again from the
                    // first audio URL.
                    pendingSongs.clear();
                    for (String s : poetryInfo.audioUrls) {
                        pendingSongs.add(s);
                    }
                    playNext();
                    break;
            }
        }
    };

    private void populatePoetry() {
        for (int i = 0; i < poetryInfo.textLines.size(); i++) {
            if (i == 0) {
                TextView title = new TextView(getContext());
                title.setText(poetryInfo.textLines.get(i));
                title.setTextSize(UIUtils.dip2px(6.0F));
                title.getPaint().setFakeBoldText(true);
                title.setTextColor(getResources().getColor(R.color.color_4f6171));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = UIUtils.dip2px(10.0F);
                lp.bottomMargin = UIUtils.dip2px(5.0F);
                poetryPanel.addView(title, lp);
            } else {
                TextView text = new TextView(getContext());
                text.setText(poetryInfo.textLines.get(i));
                if (i == 1) {
                    text.setTextSize(UIUtils.dip2px(4.0F));
                } else {
                    text.setTextSize(UIUtils.dip2px(6.0F));
                }
                text.setTextColor(getResources().getColor(R.color.color_4f6171));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.topMargin = UIUtils.dip2px(5.0F);
                lp.bottomMargin = UIUtils.dip2px(5.0F);
                poetryPanel.addView(text, lp);
            }
        }
        // Each detail adds a bold, centred heading and a body text to the author panel. The body
        // has 20dp side margins and extra line spacing. The panel's height is limited by
        // setAuthorExpanded.
        for (OnlineSectionPoetryInfo.PoetryInfo detail : poetryInfo.poetryDetails) {
            TextView title = new TextView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setText(detail.title);
            title.setTextColor(getResources().getColor(R.color.color_4f6171));
            title.setTextSize(UIUtils.dip2px(6.0F));
            title.getPaint().setFakeBoldText(true);
            lp.topMargin = UIUtils.dip2px(15.0F);
            lp.bottomMargin = UIUtils.dip2px(10.0F);
            authorInfoPanel.addView(title, lp);
            TextView text = new TextView(getContext());
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            text.setText(detail.text);
            text.setTextColor(getResources().getColor(R.color.color_4f6171));
            text.setTextSize(UIUtils.dip2px(6.0F));
            text.setLineSpacing(UIUtils.dip2px(8.0F), 1.0F);
            lp1.bottomMargin = UIUtils.dip2px(15.0F);
            lp1.leftMargin = UIUtils.dip2px(20.0F);
            lp1.rightMargin = UIUtils.dip2px(20.0F);
            authorInfoPanel.addView(text, lp1);
        }
    }

    /**
     * The view's selected flag is the inverse of the service's state. When the id is selected, the
     * button is unselected with blue text; otherwise it is selected with white text. With no
     * service the button is left as it is.
     */
    private void updateSelectButton(TextView tv, String id) {
        if (homeworkService != null) {
            if (homeworkService.isTabSelected(String.valueOf(id))) {
                tv.setSelected(false);
                tv.setTextColor(tv.getContext().getResources().getColor(R.color.blue_default));
                tv.setText("移除");
            } else {
                tv.setSelected(true);
                tv.setTextColor(tv.getContext().getResources().getColor(R.color.white));
                tv.setText("选入");
            }
        }
    }

    /**
     * Collapsed, the panel is fixed at 198dp, which clips longer notes; expanded, it wraps its
     * content. The panel's layout params are replaced with new LinearLayout params each time.
     */
    private void setAuthorExpanded(boolean expand) {
        if (expand) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            authorInfoPanel.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(198.0F));
            authorInfoPanel.setLayoutParams(lp);
        }
    }

    /**
     * The feedback screen gets the question and the fixed subject type "1".
     */
    private void showErrorFeedback(MultiQuestionInfo questionInfo) {
        Bundle args = new Bundle();
        args.putSerializable("question", questionInfo);
        args.putString("subject_type", "1");
        ErrorQuestionFeedbackFragment fragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Playback stops before the listener is removed. Once removed, later player events no
        // longer reach this fragment's views.
        stopPlayback();
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(playStatusListener);
        }
    }

    /**
     * The queue is cleared only when stop returns normally. The playing field is not changed here.
     */
    private void stopPlayback() {
        try {
            playerBus.stop();
            pendingSongs.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
