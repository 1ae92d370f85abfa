/*
 * Renders one listening or speaking question from its JSON content, wires tap targets to a shared
 * audio player service, and keeps a play animation in step with player status events. bindQuestion
 * hides and clears the optional views, then fills them according to styleType; setShowTitle and
 * setPreviewMode must be called first because their flags are read only there. Each tap sets
 * playMode and the URL to match, then calls playAudio, which starts or stops a Song on
 * PlayerBusService. statusListener filters the player's events by that URL and drives
 * updatePlayState on the UI thread. The listener is registered on inflate and attach, and removed
 * on detach or stopPlayback.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.service.audio.listener.PlayStatusChangeListener;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionResults;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.FlowLayout;
import com.cyvorio.rc.teacher.widgets.MiniAudioView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child views are looked up only in onFinishInflate, so an instance must be inflated from a layout
 * that supplies every id used in initViews before any bind or show method runs.
 */
public class VoiceView extends LinearLayout {

    private TextView titleView;
    private ImageView playButton;
    /**
     * Animation taken from playButton's drawable on inflate. It is put back on the button when
     * title audio plays, because the stopped state replaces the button image with a static
     * resource.
     */
    private AnimationDrawable playDrawable;

    private TextView cnContentView;
    private TextView enContentView;
    private ImageView enImageView;
    private TextView enTipsView;

    private FlowLayout splitWordLayout;
    private FlowLayout choiceItemLayout;
    private TextView choiceTipsView;

    /**
     * Player service fetched from the application context; the same statusListener is attached to
     * and detached from its observer over this view's lifetime.
     */
    private PlayerBusService playerBus;
    /**
     * Song this view last asked the player to start. While it is non-null, a second playAudio with
     * the same URL stops playback instead of restarting it, and onDetachedFromWindow uses it to
     * decide whether to stop. It is cleared when the listener sees an ending status.
     */
    private Song currentSong;
    /**
     * Title audio URL with this instance's hex identity tag appended; statusListener compares
     * event URLs against it in mode 0.
     */
    private String audioUrl;
    private boolean showTitle;
    private boolean showChinese;
    private MiniAudioView audioView;

    private String imageUrl;
    /**
     * Text shown in enContentView and used by showHighlight; it keeps its value between binds for
     * styles that don't assign it.
     */
    private String englishText;
    private String chineseText;
    private String role;
    private String roleImage;
    private String questionType;

    /**
     * Does no setup; child lookup and listener registration wait for onFinishInflate.
     */
    public VoiceView(Context context) {
        super(context);

    }

    /**
     * Layout inflation uses this constructor; setup still happens only in onFinishInflate.
     */
    public VoiceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Binds child views by id and makes the title button play or stop the title audio. playMode is
     * reset to 0 first so statusListener matches events against audioUrl rather than a choice
     * item's URL.
     */
    private void initViews() {
        titleView = (TextView)findViewById(R.id.voice_title);
        playButton = (ImageView)findViewById(R.id.voice_play_btn);
        enContentView = (TextView)findViewById(R.id.voice_en_content);
        enTipsView = (TextView)findViewById(R.id.voice_en_tips);
        enImageView = (ImageView)findViewById(R.id.voice_en_image);
        audioView = (MiniAudioView) findViewById(R.id.audioView);
        cnContentView = (TextView)findViewById(R.id.voice_cn_content);

        splitWordLayout = (FlowLayout)findViewById(R.id.ll_split_word);
        choiceTipsView = (TextView)findViewById(R.id.voice_en_choice_tips);
        choiceItemLayout = (FlowLayout)findViewById(R.id.ll_choice_item);

        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playMode = 0;
                if(TextUtils.isEmpty(audioUrl)) {
                    ToastUtil.showToast(getContext(), "无法作答，音频为空");
                } else {
                    playAudio(audioUrl);
                }
            }
        });
    }

    /**
     * 根据题目内容刷新显示
     * @param question 题目
     */
    public void bindQuestion(OnlineBaseQuestions question) {
        // Null questions or empty content return early and leave the previous display untouched.
        if(question == null) {
            return;
        }

        if(TextUtils.isEmpty(question.questionContent)) {
            return;
        }

        try {
            // A malformed content string throws here and is caught below before any view changes.
            JSONObject object = new JSONObject(question.questionContent);

            // Every optional view is hidden and both flow layouts are emptied first, so rebinding
            // a reused view doesn't keep children or visibility from the prior question. Each
            // style branch then shows only what it uses.
            enContentView.setVisibility(View.GONE);
            enTipsView.setVisibility(View.GONE);
            enImageView.setVisibility(View.GONE);
            choiceTipsView.setVisibility(View.GONE);
            splitWordLayout.setVisibility(View.GONE);
            choiceItemLayout.setVisibility(View.GONE);
            splitWordLayout.removeAllViews();
            choiceItemLayout.removeAllViews();

            // Styles 235 to 237 don't assign englishText, so the setText near the end reuses
            // whatever an earlier bind left; enContentView stays hidden for them.
            if(question.styleType == 231) { //跟读单词题目样式
                enContentView.setVisibility(View.VISIBLE);//英文内容
                englishText = object.optString("text");
                enContentView.setTextColor(getContext().getResources().getColor(R.color.color_569dfe));
            } else if(question.styleType == 232) { //听力和单词朗读               题目样式
                enContentView.setVisibility(View.VISIBLE);
                enContentView.setTextColor(getContext().getResources().getColor(R.color.color_569dfe));
                enTipsView.setText("选对后照片逐渐清晰");
                enTipsView.setVisibility(View.VISIBLE);
                enImageView.setVisibility(View.VISIBLE);

                //听力题目中的图片
                imageUrl = object.optString("image_url");
                ImageUtil.displayRoundedImage(imageUrl, 19, enImageView, R.drawable.video_default_small);

                //听力题中的英文提示
                JSONArray audioArry = object.optJSONArray("item_list");
                // The item_list texts are joined, each followed by two spaces: items "a" and "b"
                // give "a  b  ".
                englishText = "";
                for(int i= 0; i < audioArry.length(); i++){
                    JSONObject itemJson = audioArry.optJSONObject(i);
                    englishText = englishText + itemJson.optString("text") + "  ";
                }
            } else if(question.styleType == 233) { //拼写单词（音素）              题目样式
                englishText = object.optString("text");
                enContentView.setVisibility(View.VISIBLE);
                enContentView.setTextColor(getContext().getResources().getColor(R.color.color_5c6166));
                enImageView.setVisibility(View.VISIBLE);
                choiceTipsView.setVisibility(View.VISIBLE);
                splitWordLayout.setVisibility(View.VISIBLE);
                choiceItemLayout.setVisibility(View.VISIBLE);

                imageUrl = object.optString("image_url");
                ImageUtil.displayRoundedImage(imageUrl, 19, enImageView, R.drawable.video_default_small);

                //设置摆放答案
                for(int i = 0; i < englishText.length(); i++) {
                    // One fixed 65x42 dp cell per character of text, each with 15 dp top and right
                    // margins: "cat" yields three cells, "c", "a" and "t".
                    TextView splitTv = new TextView(getContext());
                    splitTv.setTextColor(getContext().getResources().getColor(R.color.color_569dfe));
                    splitTv.setText(String.valueOf(englishText.charAt(i)));
                    splitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
                    splitTv.setGravity(Gravity.CENTER);
                    splitTv.setBackgroundResource(R.drawable.hot_area_unclicked);

                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    params.width = UIUtils.dip2px(65);
                    params.height = UIUtils.dip2px(42);
                    params.setMargins(0, UIUtils.dip2px(15), UIUtils.dip2px(15), 0);
                    splitWordLayout.addView(splitTv, params);
                }

                JSONArray irrorArry = object.optJSONArray("item_list");
                for(int i= 0; i < irrorArry.length(); i++){
                    ImageView itemImage = new ImageView(getContext());
                    // Each item starts stopped on frame 0 of the choice animation until its audio
                    // plays.
                    itemImage.setImageResource(R.drawable.anim_en_choice_audio_view);
                    ((AnimationDrawable) itemImage.getDrawable()).selectDrawable(0);
                    ((AnimationDrawable) itemImage.getDrawable()).stop();

                    final String itemAudioUrl = irrorArry.optJSONObject(i).optString("audio_url");
                    itemImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the tapped image and its drawable so updatePlayState
                            // animates this item. playMode 1 and currentAudioUrl make
                            // statusListener match events against this item's untagged URL, and
                            // resetChoiceAnimations stops every item before the new one plays.
                            playingView = itemImage;
                            playingDrawable = (AnimationDrawable) itemImage.getDrawable();
                            playMode = 1;
                            currentAudioUrl = itemAudioUrl;
                            resetChoiceAnimations();
                            if(TextUtils.isEmpty(itemAudioUrl)) {
                                ToastUtil.showToast(getContext(), "无法作答，音频为空");
                            } else {
                                playAudio(itemAudioUrl);
                            }
                        }
                    });

                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    params.setMargins(0, UIUtils.dip2px(15), UIUtils.dip2px(15), 0);
                    choiceItemLayout.addView(itemImage, params);
                }
            } else if(question.styleType == 234) { //拼写单词（字母）     题目样式
                englishText = object.optString("text");
                enImageView.setVisibility(View.VISIBLE);
                choiceTipsView.setVisibility(View.VISIBLE);
                splitWordLayout.setVisibility(View.VISIBLE);
                choiceItemLayout.setVisibility(View.VISIBLE);

                imageUrl = object.optString("image_url");
                ImageUtil.displayRoundedImage(imageUrl, 19, enImageView, R.drawable.video_default_small);

                //设置摆放答案
                for(int i = 0; i < englishText.length(); i++) {
                    // Builds the same one-character cells as style 233.
                    TextView splitTv = new TextView(getContext());
                    splitTv.setTextColor(getContext().getResources().getColor(R.color.color_569dfe));
                    splitTv.setText(String.valueOf(String.valueOf(englishText.charAt(i))));
                    splitTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
                    splitTv.setGravity(Gravity.CENTER);
                    splitTv.setBackgroundResource(R.drawable.hot_area_unclicked);

                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    params.width = UIUtils.dip2px(65);
                    params.height = UIUtils.dip2px(42);
                    params.setMargins(0, UIUtils.dip2px(15), UIUtils.dip2px(15), 0);
                    splitWordLayout.addView(splitTv, params);
                }

                JSONArray irrorArry = object.optJSONArray("item_list");
                for(int i= 0; i < irrorArry.length(); i++){
                    JSONObject itemJson = irrorArry.optJSONObject(i);
                    String text = itemJson.optString("text");

                    // Each item_list entry becomes a 65x42 dp block with white text, labelled with
                    // its text, that plays its own audio on tap.
                    TextView itemText = new TextView(getContext());
                    itemText.setTextColor(getContext().getResources().getColor(R.color.white));
                    itemText.setText(text);
                    itemText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
                    itemText.setGravity(Gravity.CENTER);
                    itemText.setBackgroundResource(R.drawable.bg_block_word);

                    final String itemAudioUrl = irrorArry.optJSONObject(i).optString("audio_url");
                    // Style 234 items set playMode and the choice URL but not playingView, so the
                    // player events are matched against the tapped item's URL.
                    itemText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playMode = 1;
                            currentAudioUrl = itemAudioUrl;
                            if(TextUtils.isEmpty(itemAudioUrl)) {
                                ToastUtil.showToast(getContext(), "无法作答，音频为空");
                            } else {
                                playAudio(itemAudioUrl);
                            }
                        }
                    });

                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    params.width = UIUtils.dip2px(65);
                    params.height = UIUtils.dip2px(42);
                    params.setMargins(0, UIUtils.dip2px(15), UIUtils.dip2px(15), 0);
                    choiceItemLayout.addView(itemText, params);
                }
            } else if(question.styleType == 235) { //听音二选一
                splitWordLayout.setVisibility(View.VISIBLE);
                // Options come from optionList rather than from content, and each option's content
                // is its own JSON. Options whose code rightAnswer contains get the hot-area
                // background; the rest get the other background.
                for(int i = 0; i < question.optionList.size(); i++) {
                    TextView selectItem = new TextView(getContext());
                    selectItem.setTextColor(getContext().getResources().getColor(R.color.color_5c6166));
                    // A malformed option throws JSONException, which ends the bind with only the
                    // options added so far.
                    JSONObject itemOption = new JSONObject(question.optionList.get(i).content);
                    selectItem.setText(itemOption.optString("text"));
                    selectItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
                    selectItem.setGravity(Gravity.CENTER);
                    selectItem.setPadding(UIUtils.dip2px(9), 0, UIUtils.dip2px(9), 0);
                    if(question.rightAnswer.contains(question.optionList.get(i).code)) {
                        selectItem.setBackgroundResource(R.drawable.hot_area_unclicked);
                    } else {
                        selectItem.setBackgroundResource(R.drawable.bg_corner3_d9e2ea);
                    }

                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    params.height = UIUtils.dip2px(42);
                    params.setMargins(0, UIUtils.dip2px(15), UIUtils.dip2px(15), 0);
                    splitWordLayout.addView(selectItem, params);
                }
            } else if(question.styleType == 236) { //听音选单词及图片
                splitWordLayout.setVisibility(View.VISIBLE);
                for(int i = 0; i < question.optionList.size(); i++) {
                    // Options typed "text" become text cells like those of style 235. Any other
                    // type becomes a 65x42 dp image loaded from image_url and stretched with
                    // FIT_XY.
                    JSONObject textImageOption = new JSONObject(question.optionList.get(i).content);
                    String type = textImageOption.optString("type");
                    if(TextUtils.equals("text", type)) {
                        TextView selectItem = new TextView(getContext());
                        selectItem.setTextColor(getContext().getResources().getColor(R.color.color_5c6166));
                        JSONObject itemOption = new JSONObject(question.optionList.get(i).content);
                        selectItem.setText(itemOption.optString("text"));
                        selectItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
                        selectItem.setGravity(Gravity.CENTER);
                        selectItem.setPadding(UIUtils.dip2px(9), 0, UIUtils.dip2px(9), 0);
                        if(question.rightAnswer.contains(question.optionList.get(i).code)) {
                            selectItem.setBackgroundResource(R.drawable.hot_area_unclicked);
                        } else {
                            selectItem.setBackgroundResource(R.drawable.bg_corner3_d9e2ea);
                        }

                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                                ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        params.setMargins(0, UIUtils.dip2px(15), UIUtils.dip2px(15), 0);
                        params.height = UIUtils.dip2px(42);
                        splitWordLayout.addView(selectItem, params);
                    } else {
                        ImageView selectItem = new ImageView(getContext());
                        selectItem.setPadding(UIUtils.dip2px(1.5f), UIUtils.dip2px(1.5f), UIUtils.dip2px(1.5f), UIUtils.dip2px(1.5f));
                        if(question.rightAnswer.contains(question.optionList.get(i).code)) {
                            selectItem.setBackgroundResource(R.drawable.hot_area_unclicked);
                        } else {
                            selectItem.setBackgroundResource(R.drawable.bg_corner_3_transparent_white);
                        }

                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                                ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                        params.setMargins(0, UIUtils.dip2px(15), UIUtils.dip2px(15), 0);
                        params.width = UIUtils.dip2px(65);
                        params.height = UIUtils.dip2px(42);
                        ImageUtil.displayRoundedImage(textImageOption.optString("image_url"), 3, selectItem, R.drawable.video_default_small);
                        selectItem.setScaleType(ImageView.ScaleType.FIT_XY);
                        splitWordLayout.addView(selectItem, params);
                    }
                }
            } else if(question.styleType == 237) { //听音三选一
                // Same as style 235, except the cells keep wrap-content height.
                splitWordLayout.setVisibility(View.VISIBLE);
                for(int i = 0; i < question.optionList.size(); i++) {
                    TextView selectItem = new TextView(getContext());
                    selectItem.setTextColor(getContext().getResources().getColor(R.color.color_5c6166));
                    JSONObject itemOption = new JSONObject(question.optionList.get(i).content);
                    selectItem.setText(itemOption.optString("text"));
                    selectItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP,32);
                    selectItem.setGravity(Gravity.CENTER);
                    selectItem.setPadding(UIUtils.dip2px(9), 0, UIUtils.dip2px(9), 0);
                    if(question.rightAnswer.contains(question.optionList.get(i).code)) {
                        selectItem.setBackgroundResource(R.drawable.hot_area_unclicked);
                    } else {
                        selectItem.setBackgroundResource(R.drawable.bg_corner3_d9e2ea);
                    }

                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                    params.setMargins(0, UIUtils.dip2px(15), UIUtils.dip2px(15), 0);
                    splitWordLayout.addView(selectItem, params);
                }
            } else {
                // Any other style reads the fields type, role, role_img, english_read and
                // chinese_text. Only this branch sets chineseText.
                enContentView.setVisibility(View.VISIBLE);//英文内容
                questionType = object.optString("type");
                role = object.optString("role");
                roleImage = object.optString("role_img");
                englishText = object.optString("english_read");
                chineseText = object.optString("chinese_text");
            }

            audioUrl = object.optString("audio_url");
            // 追加当前实例标识，用于在播放回调中区分音频来源
            if (!TextUtils.isEmpty(audioUrl)) {
                // "a.mp3" becomes "a.mp3?" followed by the hex identity hash, and "a.mp3?x=1"
                // becomes "a.mp3?x=1&" followed by the hash. Because playAudio plays this tagged
                // URL, only events for this instance's title audio pass the mode 0 check in
                // statusListener.
                audioUrl = audioUrl + (audioUrl.contains("?") ? "&" : "?") + Integer.toHexString(System.identityHashCode(this));
            }

            // setTitleByType runs only if setShowTitle(true) was called before binding.
            if(showTitle) {
                titleView.setVisibility(View.VISIBLE);
                setTitleByType(question);
            } else {
                titleView.setVisibility(View.GONE);
            }

            enContentView.setText(englishText);
            // The Chinese text shows only in preview mode.
            if(showChinese) {
                // chineseText is set only by the default branch, so other styles show whatever it
                // held before.
                cnContentView.setVisibility(View.VISIBLE);
                cnContentView.setText(chineseText);
            } else {
                cnContentView.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes effect on the next bindQuestion.
     */
    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * 预览时同时显示中文，须在bindQuestion之前调用
     */
    public void setPreviewMode(boolean previewMode) {
        this.showChinese = previewMode;
    }

    /**
     * Types 18, 19 and 20 get fixed titles, and types 50 to 53 pick a title by styleType 231 to
     * 237. Any other combination leaves the title text unchanged.
     */
    private void setTitleByType(OnlineBaseQuestions question) {
        if(question.questionType == 18) {
            titleView.setText("跟读题");
        } else if(question.questionType == 19) {
            titleView.setText("朗读题");
        } else if(question.questionType == 20) {
            titleView.setText("背诵题");
        } else if(question.questionType == 50 || question.questionType == 51 || question.questionType == 52 || question.questionType == 53){
            if(question.styleType == 231) {
                titleView.setText("请跟读单词。");
            } else if(question.styleType == 232) {
                titleView.setText("请听音素及单词读音，按所听顺序选出你听到的内容，解锁图片。");
            } else if(question.styleType == 233) {
                titleView.setText("请根据单词拼写、读音及图片提示，按照正确的发音顺序给音素排序。");
            } else if(question.styleType == 234) {
                titleView.setText("请根据单词读音及图片提示，按照正确的发音顺序给字母排序。");
            } else if(question.styleType == 235) {
                titleView.setText("请听单词读音，从下列两个单词中选出你所听到的单词。");
            } else if(question.styleType == 236) {
                titleView.setText("请听单词读音，从下列单词及图片中选出你所听到的单词及其对应图片。");
            } else if(question.styleType == 237) {
                titleView.setText("请听单词读音，从下列三个单词中选出你所听到的单词。");
            }
        }
    }

    public void setCnContentColor(int color) {
        cnContentView.setTextColor(color);
    }

    public void showHighlight(String errWord) {
        // Depends on englishText from the last bind; Utils.highlightText marks the error word
        // within it.
        Utils.highlightText(enContentView, englishText, errWord);
    }

    public void setEnContentColorByScore(int score) {
        // Scores below 56 turn the text orange: 55 shows orange, while 56 and above show blue.
        if (score < 56) {
            enContentView.setTextColor(QuestionUtil.orangeColor);
        } else {
            enContentView.setTextColor(QuestionUtil.blueColor);
        }
    }

    /**
     * Acts only on student results and passes the raw studentAnswer string straight to audioView.
     */
    public void showStudentAudio(OnlineBaseQuestions question) {
        if(question instanceof OnlineQuestionResults.StudentQuestionResult) {
            OnlineQuestionResults.StudentQuestionResult result = (OnlineQuestionResults.StudentQuestionResult)question;
            audioView.setVisibility(View.VISIBLE);
            audioView.setData(result.studentAnswer);
        }
    }

    /**
     * Unlike showStudentAudio, this parses studentAnswer as a JSON array and passes the first
     * element's content to audioView, after hiding the question texts and the play button. For
     * example, [{"content":"x"}] hands over "x". An empty answer or an empty array leaves
     * audioView visible without new data.
     */
    public void showStudentAnswer(OnlineBaseQuestions question) {
        if(question instanceof OnlineQuestionResults.StudentQuestionResult) {
            OnlineQuestionResults.StudentQuestionResult result = (OnlineQuestionResults.StudentQuestionResult)question;
            audioView.setVisibility(View.VISIBLE);

            cnContentView.setVisibility(View.GONE);
            enContentView.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);

            try {
                if (!TextUtils.isEmpty(result.studentAnswer)) {
                    JSONArray jsonArray = new JSONArray(result.studentAnswer);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject object = jsonArray.optJSONObject(0);
                        String content = object.optString("content");
                        audioView.setData(content);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener is registered here, before initViews; onAttachedToWindow removes it before
        // adding it again, so it isn't registered twice.
        playerBus = (PlayerBusService) App.getAppContext().getSystemService("player_bus");
        playerBus.getObserver().addPlayStatusChangeListener(statusListener);

        initViews();
        // playButton's drawable must be an AnimationDrawable; updatePlayState(false) then swaps in
        // the static play icon.
        playDrawable = (AnimationDrawable) playButton.getDrawable();
        updatePlayState(false);
    }

    /**
     * Works as a toggle. A URL equal to the current song's stops playback and clears currentSong.
     * Any other URL re-registers the listener, removing it first so it stays attached once, then
     * starts a new Song. Exceptions from the player are printed and swallowed.
     */
    public void playAudio(String audioUrl) {
        if(!TextUtils.isEmpty(audioUrl)) {
            try {
                if (currentSong != null && TextUtils.equals(currentSong.getUrl(), audioUrl)) {
                    playerBus.stop();
                    currentSong = null;
                } else {
                    if (playerBus != null) {
                        playerBus.getObserver().removePlayStatusChangeListener(statusListener);
                        playerBus.getObserver().addPlayStatusChangeListener(statusListener);
                    }
                    currentSong = new Song(true, audioUrl, "");
                    playerBus.play(currentSong);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtil.d("QuestionEnVoiceView", "url = " + audioUrl);
        }
    }

    /**
     * Resets both animations, forgets the song and unregisters the listener before stopping, so
     * the stop's own status events don't reach this view. A later playAudio or attach registers it
     * again.
     */
    public void stopPlayback() {
        updatePlayState(false);
        currentSong = null;
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(statusListener);
            try {
                playerBus.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private PlayStatusChangeListener statusListener = new PlayStatusChangeListener() {
        @Override
        public void onStatusChange(Song song, int status) {
            // Events whose URL isn't the one this view plays in the current mode reset the
            // animations and return. Mode 0 compares against the tagged audioUrl, and mode 1
            // against currentAudioUrl.
            if(playMode == 0) {
                if (song.getUrl() == null || !song.getUrl().equals(audioUrl)) {
                    updatePlayState(false);
                    return;
                }
            } else {
                if(song.getUrl() == null || !song.getUrl().equals(currentAudioUrl)) {
                    updatePlayState(false);
                    return;
                }
            }

            // Statuses -1 and 5 to 8 clear currentSong, so the next tap plays again instead of
            // stopping. Statuses 0 to 4 show the playing animation, and other values do nothing.
            // All of these UI changes are posted through UiThreadHandler.
            switch (status) {
                case -1:
                case 5:
                case 6:
                case 7:
                case 8:
                    currentSong = null;
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayState(false);
                        }
                    });
                    break;
                case 0:
                case 1:
                case 2:
                case 3:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayState(true);
                        }
                    });
                    break;
                case 4:
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updatePlayState(true);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Set by each tap before playAudio; it selects which URL statusListener accepts and which view
     * updatePlayState animates.
     */
    private int playMode = 0;//0:title, 1:choiceItem
    private AnimationDrawable playingDrawable;
    /**
     * Image of the last tapped style 233 item; style 234 taps don't change it.
     */
    private ImageView playingView;
    /**
     * Untagged audio URL of the last tapped choice item; statusListener compares events against it
     * in mode 1.
     */
    private String currentAudioUrl;

    /**
     * Playing animates only the view for the current mode and puts its stored drawable back in
     * case a stop replaced it. Stopping resets both the title button and the last choice item,
     * whatever the mode, and rewinds the choice animation to frame 0.
     */
    private void updatePlayState(boolean isPlaying) {
        if (isPlaying) {
            if(playMode == 0) {
                if (playDrawable != null) {
                    playButton.setImageDrawable(playDrawable);
                    if (!playDrawable.isRunning()) {
                        playDrawable.start();
                    }
                }
            } else if(playMode == 1) {
                if(playingDrawable != null) {
                    playingView.setImageDrawable(playingDrawable);
                    if(!playingDrawable.isRunning()) {
                        playingDrawable.start();
                    }
                }
            }
        } else {
            if (playDrawable != null) {
                if (playDrawable.isRunning()) {
                    playDrawable.stop();
                }
                if(playButton != null) {
                    playButton.setImageResource(R.drawable.song_play_3);
                }
            }

            if(playingDrawable != null) {
                if(playingDrawable.isRunning()) {
                    playingDrawable.selectDrawable(0);
                    playingDrawable.stop();
                }
                if(playingView != null) {
                    // Reloading the resource gives the view a fresh, stopped drawable, while
                    // playingDrawable still holds the old one for the next play.
                    playingView.setImageResource(R.drawable.anim_en_choice_audio_view);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration after onFinishInflate or an earlier
        // detach.
        if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(statusListener);
            playerBus.getObserver().addPlayStatusChangeListener(statusListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Playback is stopped on detach only when this view still holds a song; the listener is
        // unregistered in either case so the detached view gets no more events.
        if (currentSong != null) {
            stopPlayback();
        } else if (playerBus != null) {
            playerBus.getObserver().removePlayStatusChangeListener(statusListener);
        }
    }

    private void resetChoiceAnimations() {
        // Called only from style 233 taps, whose layout children are all ImageViews holding
        // AnimationDrawables; each item returns to frame 0 and stops.
        for(int i = 0; i < choiceItemLayout.getChildCount(); i++) {
            ImageView view = (ImageView) choiceItemLayout.getChildAt(i);
                ((AnimationDrawable) view.getDrawable()).selectDrawable(0);
                ((AnimationDrawable) view.getDrawable()).stop();
        }
    }
}
