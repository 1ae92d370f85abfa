/*
 * Shows one word-practice question as a three-page pager. setQuestionInfo parses the question JSON
 * into wordInfo and copies its audio URL and spell into the shared question info. It then gives
 * the adapter three references to that same info, so each page reads the outer view's wordInfo,
 * keyBoard and questionType rather than its own list entry. Pages 0 and 1 display the word, and
 * page 2 holds the voice keyboard and NewWordThreeView, where recording happens. Recording locks
 * paging, onEvalResult colours page 2 and sets the result icon, and getAnswer turns the latest
 * voxResult into JSON.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.audio.bean.Song;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.PreviewNewWordInfo;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.commons.widgets.indicator.CirclePageIndicator;
import com.cyvorio.rc.commons.widgets.newword.NewWordOneView;
import com.cyvorio.rc.commons.widgets.newword.NewWordThreeView;
import com.cyvorio.rc.commons.widgets.newword.NewWordTwoView;
import com.cyvorio.rc.commons.xutils.ScoreUtils;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordQuestionView extends BaseVoiceView {

    /**
     * Parsed from the question text in setQuestionInfo. It is read by every page the adapter
     * builds and by the delayed auto-play runnable, so it must be set before the pager
     * instantiates items or the window becomes visible.
     */
    private PreviewNewWordInfo wordInfo;
    private VoiceKeyBoard.ShowDialog showDialog;
    private View pagerContainer;
    private ImageView resultIcon;
    /**
     * Assigned only when the adapter builds page 2. onEvalResult and onRecordCancel dereference
     * it, so they depend on that page having been instantiated.
     */
    private NewWordThreeView wordThreeView;
    private ForbidSlideViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private WordQuestionPagerAdapter pagerAdapter;
    private TextView wordTypeText;
    /**
     * Cleared the first time the window becomes visible, so the word audio plays automatically at
     * most once per instance.
     */
    private boolean autoPlayPending = true;

    /**
     * Gets the activity, the graded audio service and the player bus from the fragment by string
     * key, then inflates the layout. The looked-up services are cast directly to their types.
     */
    public WordQuestionView(
            BaseUIFragment baseUIFragment,
            VoiceKeyBoard.ShowDialog showDialog,
            VoiceQuestionView.ShowDialog parentShowDialog) {
        super(baseUIFragment, showDialog, parentShowDialog);
        activity = baseUIFragment.getActivity();
        audioService = (AudioServiceGraded) baseUIFragment.getSystemService(
                "srv_bg_audio_graded");
        playerBus = (PlayerBusService) baseUIFragment.getSystemService(
                "player_bus");

        initViews(showDialog);

        TypefaceUtils.loadPrimaryTypeface();

    }

    @Override
    public View getView(Object o) {
        // Callers pass a VoiceQuestionInfo as a plain Object; any other type fails the cast with
        // ClassCastException.
        return setQuestionInfo((VoiceQuestionView.VoiceQuestionInfo) o);
    }

    private void initViews(VoiceKeyBoard.ShowDialog showDialog) {
        // Inflates into this view as parent, so the findViewById calls that follow search the
        // inflated children.
        View.inflate(getContext(), R.layout.layout_question_newword, this);
        this.wordTypeText = (TextView) findViewById(R.id.word_type);
        this.resultIcon = (ImageView) findViewById(R.id.ic_result);
        this.showDialog = showDialog;
        pageIndicator = (CirclePageIndicator) findViewById(R.id.cpi_new_word);

        viewPager = (ForbidSlideViewPager) findViewById(R.id.vp_new_word);
        pagerAdapter = new WordQuestionPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive, so wordThreeView and
        // keyBoard keep the objects set up on page 2.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setPageMargin(UIUtils.dip2px(15));
        pagerContainer = findViewById(R.id.rl_vp);
        // Forwards every touch on the surrounding container to the pager, so swipes that land on
        // the container around the pager also turn pages.
        pagerContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        pageIndicator.setViewPager(viewPager);
        // Page changes reach pageChangeListener through the indicator, which was attached to the
        // pager on the previous line.
        pageIndicator.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
        // Locks paging while recording so the page with the keyboard stays in place; onRecordStop
        // and onEvalResult unlock it again.
        viewPager.setScrollable(false);
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
        viewPager.setScrollable(true);
    }

    @Override
    public BaseVoiceView setAnswerView(TextView playBtn) {
        // Hides the play button, then hands it to the parent and returns whatever the parent
        // returns.
        playBtn.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(playBtn, View.GONE);
        return super.setAnswerView(playBtn);
    }

    @Override
    public View setQuestionInfo(VoiceQuestionView.VoiceQuestionInfo questionInfo) {
        String question = questionInfo.questionText;
        // A fresh PreviewNewWordInfo is built on every call, so pages instantiated afterwards show
        // the newest question.
        wordInfo = new PreviewNewWordInfo();
        wordInfo.parseJson(question);
        // audioUrl and renderData must be copied before super.setQuestionInfo, which takes the question
        // info as it stands then.
        questionInfo.audioUrl = wordInfo.audioUrl;
        questionInfo.renderData = wordInfo.spell;
        super.setQuestionInfo(questionInfo);

        // The question's extraInfo string is shown as the word-type label.
        wordTypeText.setText(questionInfo.extraInfo);

        // The three entries are the same object. The list only fixes the page count at three,
        // because instantiateItem chooses content by position and reads wordInfo, not the list
        // entry.
        List<VoiceQuestionView.VoiceQuestionInfo> dataList = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            dataList.add(questionInfo);
        }

        pagerAdapter.setData(dataList);
        // Required after setData; without it the pager keeps its old count.
        pagerAdapter.notifyDataSetChanged();

        return this;
    }

    @Override
    public String getAnswer() {
        // Needs a voxResult from a finished evaluation, because its fields are read
        // unconditionally. Each pair in phoneScores becomes a {char, score} object. For example,
        // pairs ("c", 90) and ("a", 70) produce spellScore
        // [{"char":"c","score":90},{"char":"a","score":70}]. The spellScore key is omitted when
        // phoneScores is null or empty. On a JSONException the stack trace is printed and the
        // fields added so far are returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("audioUrl", voxResult.audioUrl);
            jsonObject.put("colorNote", voxResult.colorNote);
            jsonObject.put("appraise", voxResult.appraise);
            jsonObject.put("audioScore", voxResult.overall);
            if (voxResult.phoneScores != null && voxResult.phoneScores.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < voxResult.phoneScores.size(); i++) {
                    JSONObject item = new JSONObject();
                    KeyValuePair pair = voxResult.phoneScores.get(i);
                    item.put("char", pair.getKey());
                    item.put("score", pair.getValue());
                    array.put(item);
                }
                jsonObject.put("spellScore", array);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }

    /** 语音评测结束 进行结果展示 */
    @Override
    public void onEvalResult(VoxResult voxResult) {
        super.onEvalResult(voxResult);

        // Unlocks paging that onRecordStart locked, then colours the spelling on page 2 from this
        // result.
        viewPager.setScrollable(true);
        wordThreeView.setQuestionResult(voxResult);

        setResultIcon(voxResult);

        // Only for questionType 22, page 2's score tip is requested with index 1; page 0 uses
        // index 0 when it is instantiated.
        if (questionInfo.questionType == 22) {
            wordThreeView.showScoreTipOnce(activity, 1);
        }
    }

    private void setResultIcon(VoxResult voxResult) {
        // The icon resource is chosen by ScoreUtils from the overall score alone.
        resultIcon.setImageResource(ScoreUtils.getWordVoiceResultIcon(voxResult.overall));
    }

    @Override
    public void onRecordCancel() {
        super.onRecordCancel();
        // Clears any spelling colours on page 2 after a cancelled recording.
        wordThreeView.resetSpellColor();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Acts only on the first change to VISIBLE. The flag is cleared before posting, so later
        // visibility changes schedule nothing. Play errors are printed and swallowed.
        if (autoPlayPending && visibility == View.VISIBLE) {
            autoPlayPending = false;
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        playerBus
                                .play(new Song(true, wordInfo.audioUrl, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 200L);
        }
    }

    /**
     * Only onPageSelected does any work. Pages 0 and 1 hide the answer view and result icon, and
     * set bottom margins of 68dp for the indicator and 80dp for the pager container. Page 2 shows
     * both views and reduces those margins to 5dp and 17dp. The 43dp top margin is the same in
     * both cases.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new
            ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                    RelativeLayout.LayoutParams indicatorParams = (RelativeLayout
                            .LayoutParams) pageIndicator.getLayoutParams();
                    RelativeLayout.LayoutParams vpParams = (RelativeLayout.LayoutParams)
                            pagerContainer.getLayoutParams();
                    if (i < 2) {
                        answerView.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(answerView, View.GONE);
                        indicatorParams.setMargins(0, 0, 0, UIUtils.dip2px(68));
                        vpParams.setMargins(0, UIUtils.dip2px(43), 0, UIUtils.dip2px(80));
                        resultIcon.setVisibility(View.GONE);
                    } else {
                        answerView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(answerView, View.VISIBLE);
                        indicatorParams.setMargins(0, 0, 0, UIUtils.dip2px(5));
                        vpParams.setMargins(0, UIUtils.dip2px(43), 0, UIUtils.dip2px(17));
                        resultIcon.setVisibility(View.VISIBLE);
                    }
                    // The params objects were changed in place; setting them back makes the views
                    // request a new layout.
                    pageIndicator.setLayoutParams(indicatorParams);
                    pagerContainer.setLayoutParams(vpParams);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            };

    /**
     * Inflates a fresh item layout for each position and makes visible only the widget that
     * belongs to that position. All pages read their data from the enclosing view.
     */
    public class WordQuestionPagerAdapter extends PagerAdapter {
        private Context context;
        private List<VoiceQuestionView.VoiceQuestionInfo> questionInfos = new ArrayList<>();

        public WordQuestionPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return questionInfos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // matches a view to its key.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, then added to the container with full width and
            // wrap-content height.
            View contentView = View.inflate(context, R.layout.layout_word_question_view_item, null);

            if (position == 0) {
                NewWordOneView view = (NewWordOneView) contentView.findViewById(R.id.word_view_one);
                view.setWordInfo(wordInfo);
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);
                // Only for questionType 22, page 0's score tip is requested with index 0.
                if (questionInfo.questionType == 22) {
                    view.showScoreTipOnce(activity, 0);
                }
            } else if (position == 1) {
                NewWordTwoView twoView = (NewWordTwoView) contentView.findViewById(R.id
                        .word_view_two);
                twoView.setWordInfo(wordInfo);
                twoView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(twoView, View.VISIBLE);
            } else if (position == 2) {
                // Page 2 sets the outer view's keyBoard field and gives it this view's dialog
                // callback before setupKeyBoard runs, because setupKeyBoard works on that field.
                keyBoard = (VoiceKeyBoard) contentView.findViewById(R.id.voice_keyboard);
                keyBoard.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(keyBoard, View.VISIBLE);

                WordQuestionView.this.keyBoard.setShowDialog(WordQuestionView.this.showDialog);
                setupKeyBoard();

                wordThreeView = (NewWordThreeView) contentView.findViewById(R.id.word_view_three);
                wordThreeView.setWordInfo(wordInfo);
                wordThreeView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(wordThreeView, View.VISIBLE);
            }

            container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // If page 2 is built again after removal, keyBoard and wordThreeView are replaced with
            // the new page's objects.
            container.removeView((View) object);
        }

        public void setData(List<VoiceQuestionView.VoiceQuestionInfo> dataList) {
            // Keeps the list reference as passed; callers must call notifyDataSetChanged
            // afterwards, as setQuestionInfo does.
            questionInfos = dataList;
        }
    }

}
