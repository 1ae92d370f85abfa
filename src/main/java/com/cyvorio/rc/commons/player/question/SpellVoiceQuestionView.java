/*
 * Shows a spelling-and-pronunciation question as a pager of two or three cards, paired with
 * recording and scoring from the base voice view. setQuestionInfo parses questionText into a
 * SpellInfo, builds a fresh SpellVoiceAdapter and binds it to the pager and dot indicator; each
 * card then re-parses the same text and picks a layout from sortOrder and its position: audio or
 * gif, picture with label, or the follow-read keyboard. Recording locks paging until it stops, is
 * cancelled or a result arrives. The result icon and answer view appear only on the last card, and
 * getAnswer serialises the evaluation result as JSON.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.HttpHelper;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.commons.widgets.SpellAudioView;
import com.cyvorio.rc.commons.widgets.SpellTextView;
import com.cyvorio.rc.commons.widgets.indicator.CirclePageIndicator;
import com.cyvorio.rc.commons.xutils.DirContext;
import com.cyvorio.rc.commons.xutils.ScoreUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SpellVoiceQuestionView extends BaseVoiceView {
    /**
     * Recreated on every setQuestionInfo, so its page count follows the current question's
     * sortOrder.
     */
    private SpellVoiceAdapter adapter;
    private VoiceQuestionView.VoiceQuestionInfo questionInfo;
    private CirclePageIndicator pageIndicator;
    private ForbidSlideViewPager viewPager;
    private IQuestionView.IndexChangeListener indexChangeListener;
    /**
     * The hosting fragment's activity, used to look up system services and to inflate card
     * layouts.
     */
    private Activity activity2;

    /**
     * Score icon, visible only while the last card is selected and set from the evaluation
     * result's overall score.
     */
    private ImageView resultIcon;

    /**
     * The one decoded gif this view owns; it is stopped and recycled before being replaced and on
     * detach.
     */
    private GifDrawable gifDrawable;
    /**
     * Gif view and text view of the sortOrder 2 first card, kept so the background download can
     * target them after instantiateItem returns.
     */
    private GifImageView gifImageView;
    private SpellTextView spellTextView;



    public SpellVoiceQuestionView(BaseUIFragment fragment, VoiceKeyBoard.ShowDialog dialog,
            VoiceQuestionView.ShowDialog showDialog1) {
        super(fragment, dialog, showDialog1);
        activity2 = fragment.getActivity();
        initViews();
    }

    public PlayerBusService playerBus2;
    public AudioServiceGraded audioService2;

    /**
     * Lets only the first setAudio call from a card request autoplay; nothing here sets it back to
     * true, so a later question on the same view instance does not autoplay.
     */
    private boolean autoPlayPending = true;

    private void initViews() {
        // Both services come from the activity by name; only playerBus2 is null-checked before
        // use, in onDetachedFromWindow.
        audioService2 = (AudioServiceGraded) this.activity2.getSystemService("srv_bg_audio_graded");
        playerBus2 = (PlayerBusService) this.activity2.getSystemService("player_bus");

        View.inflate(getContext(), R.layout.layout_question_spell_voice, this);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.cpi_spell_voice);
        viewPager = (ForbidSlideViewPager) findViewById(R.id.vp_spell_voice);
        resultIcon = (ImageView) findViewById(R.id.ic_result);
        // Leaves a 15dp gap between neighbouring cards.
        viewPager.setPageMargin(UIUtils.dip2px(15f));
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public View getView(Object o) {
        VoiceQuestionView.VoiceQuestionInfo info = (VoiceQuestionView.VoiceQuestionInfo) o;
        return setQuestionInfo(info);
    }

    @Override
    public View setQuestionInfo(final VoiceQuestionView.VoiceQuestionInfo info) {
        // The listener is told index 0 before the new question is bound, so any outer indicator
        // resets.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(0, 0, true);
        }
        // The parsed text and audio are stored on info before the base class sees it, which keeps
        // renderData and remark in step with questionText.
        SpellQuestionView.SpellInfo spellInfo = new SpellQuestionView.SpellInfo(info.questionText);
        info.renderData = spellInfo.content;
        info.remark = spellInfo.audio;
        super.setQuestionInfo(info);
        this.questionInfo = info;
        // A new adapter is needed because getSubCount reads the freshly assigned questionInfo, so
        // the card count can change from 2 to 3.
        adapter = new SpellVoiceAdapter();
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        return this;
    }

    /**
     * Shared by the pager and the indicator; on every selection it stops playback so a card's
     * audio does not continue after the user moves away.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            try {
                playerBus2.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With sortOrder 1 the last card is position 1, otherwise position 2; answerView comes
            // from the base class and, once shown here, is not hidden again on other cards.
            if (position == adapter.getCount() - 1) {
                answerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(answerView, View.VISIBLE);
                resultIcon.setVisibility(VISIBLE);
            } else {
                resultIcon.setVisibility(GONE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * sortOrder 1 gives two cards (audio, then keyboard); any other value gives three, and in
     * instantiateItem only sortOrder 2 uses the audio, picture, keyboard layout.
     */
    private int getSubCount() {
        if (questionInfo.sortOrder == 1) {
            return 2;
        }
        return 3;
    }

    @Override
    public void onRecordStart() {
        super.onRecordStart();
        // Paging stays locked from record start until stop, cancel or an evaluation result.
        viewPager.setScrollable(false);
        try {
            playerBus2.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordStop() {
        super.onRecordStop();
        viewPager.setScrollable(true);
    }

    @Override
    public void onRecordCancel() {
        super.onRecordCancel();
        viewPager.setScrollable(true);
    }

    @Override
    public BaseVoiceView setAnswerView(TextView view) {
        // The answer view starts hidden and disabled; onPageSelected reveals it on the last card.
        view.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(view, View.GONE);
        view.setEnabled(false);
        return super.setAnswerView(view);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        // Cards are built by the pager adapter, so no core-text page builder is offered.
        return null;
    }

    /**
     * Builds each card from the same inflated layout and toggles its widgets by sortOrder and
     * position; the card's root view is itself the page key, as isViewFromObject shows.
     */
    class SpellVoiceAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getSubCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every call inflates a new card, and destroyItem drops it, so a card scrolled out of
            // range is rebuilt with autoPlayPending already false.
            View root = View.inflate(activity2, R.layout.layout_spell_question_voice, null);

            SpellTextView textView = (SpellTextView) root.findViewById(R.id.tv_spell);
            SpellAudioView voiceView = (SpellAudioView) root.findViewById(R.id.spell_voice);
            TextView voiceTitle = (TextView) root.findViewById(R.id.tv_spell_title);
            VoiceKeyBoard keyBoard = (VoiceKeyBoard) root.findViewById(R.id.voice_keyboard);
            ImageView imageView  = (ImageView) root.findViewById(R.id.spell_image);
            // Only pages that show the keyboard overwrite the outer keyBoard field. It therefore
            // refers to the keyboard page instantiated most recently.
            if (questionInfo.sortOrder == 2 ? position == 2 : position > 0) {
                SpellVoiceQuestionView.this.keyBoard = keyBoard;
            }

            final SpellQuestionView.SpellInfo spellInfo = new SpellQuestionView.SpellInfo(questionInfo.questionText);

            textView.setText(spellInfo.content);

            // Long content gets a 30dip size: "abcde" (length 5) is resized, "abcd" keeps the
            // layout size.
            if(!TextUtils.isEmpty(spellInfo.content)) {
                if(spellInfo.content.length() >= 5) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                }
            }
            GifImageView gifView = (GifImageView) root.findViewById(R.id.gif_spell);
            // sortOrder 2 cards: position 0 plays audio and shows a gif or the text, position 1
            // shows the picture with a title label, position 2 shows the follow-read keyboard.
            if (questionInfo.sortOrder == 2) {
                if (position == 0) {
                    voiceTitle.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(voiceTitle, GONE);
                    voiceView.setAudio(spellInfo.audio, autoPlayPending);
                    autoPlayPending = false;
                    imageView.setVisibility(View.GONE);
                    voiceView.setVisibility(View.VISIBLE);

                    // The gif is used only when a URL exists and the network is up at build time;
                    // otherwise the else branch shows the plain text.
                    if (!TextUtils.isEmpty(spellInfo.gif) && NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
                        gifView.setVisibility(View.VISIBLE);
                        gifImageView = gifView;
                        spellTextView = textView;
                        textView.setVisibility(GONE);
                        VdsAgent.onSetViewVisibility(textView, GONE);
                        final String gifUrl = spellInfo.gif;
                        // the gif is cached under the md5 of its url
                        final String gifPath = DirContext.getTmpDir().getAbsolutePath() + File.separator + MD5Util.md5(gifUrl) + ".gif";
                        // A cached file is decoded at once on the UI thread; otherwise the
                        // download runs on a new thread and its outcome is posted back to the UI
                        // thread.
                        if (new File(gifPath).exists()) {
                            loadGif(gifPath);
                        } else {
                            new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    HttpHelper.download(gifUrl, gifPath, new HttpHelper.ProgressListener() {
                                        @Override
                                        public void onStart(long contentLength) {

                                        }

                                        @Override
                                        public void onFinish(boolean success) {
                                            if (success) {
                                                UiThreadHandler.postOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        loadGif(gifPath);
                                                    }
                                                });
                                            } else {
                                                UiThreadHandler.postOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // On a failed download this card's own gif view and
                                                        // text view are switched, not the stored fields.
                                                        gifView.setVisibility(GONE);
                                                        textView.setVisibility(VISIBLE);
                                                        VdsAgent.onSetViewVisibility(textView, VISIBLE);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onProgress(long rate, long bytesWritten) {

                                        }
                                    });
                                }
                            }.start();
                        }
                    } else {
                        gifView.setVisibility(GONE);
                        textView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
                        textView.setText(spellInfo.content);
                    }

                    keyBoard.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(keyBoard, View.GONE);
                } else if (position == 1) {
                    // Title values 1 to 4 each map to a fixed label; any other value leaves the
                    // label empty.
                    switch (spellInfo.title) {
                        case 1:
                            voiceTitle.setText("一声");
                            break;
                        case 2:
                            voiceTitle.setText("二声");
                            break;
                        case 3:
                            voiceTitle.setText("三声");
                            break;
                        case 4:
                            voiceTitle.setText("四声");
                            break;
                        default:
                            voiceTitle.setText("");
                    }
                    voiceTitle.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(voiceTitle, View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(GONE);
                    ImageFetcher.getInstance().loadImage(spellInfo.image, imageView, 0);
                    voiceView.setVisibility(View.GONE);
                    keyBoard.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(keyBoard, View.GONE);
                } else {
                    // Audio is attached without autoplay even though the audio widget stays hidden
                    // on the keyboard card.
                    voiceView.setAudio(spellInfo.audio, false);
                    gifView.setVisibility(GONE);
                    imageView.setVisibility(View.GONE);
                    voiceView.setVisibility(View.GONE);
                    voiceTitle.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(voiceTitle, View.VISIBLE);
                    keyBoard.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(keyBoard, View.VISIBLE);
                    setupKeyBoard();
                    switch (spellInfo.title) {
                        case 1:
                            voiceTitle.setText("一声跟读");
                            break;
                        case 2:
                            voiceTitle.setText("二声跟读");
                            break;
                        case 3:
                            voiceTitle.setText("三声跟读");
                            break;
                        case 4:
                            voiceTitle.setText("四声跟读");
                            break;
                        default:
                            voiceTitle.setText("");
                    }
                }
            } else {
                // Outside sortOrder 2 every card gets the audio, and whichever card is built first
                // takes the pending autoplay.
                voiceView.setAudio(spellInfo.audio, autoPlayPending);
                autoPlayPending = false;
                voiceTitle.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(voiceTitle, View.VISIBLE);
                if (position == 0) {
                    switch (spellInfo.title) {
                        case 1:
                            voiceTitle.setText("一声");
                            break;
                        case 2:
                            voiceTitle.setText("二声");
                            break;
                        case 3:
                            voiceTitle.setText("三声");
                            break;
                        case 4:
                            voiceTitle.setText("四声");
                            break;
                        default:
                            voiceTitle.setText("");
                    }
                    voiceView.setVisibility(View.VISIBLE);
                    keyBoard.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(keyBoard, View.GONE);
                } else {
                    switch (spellInfo.title) {
                        case 1:
                            voiceTitle.setText("一声跟读");
                            break;
                        case 2:
                            voiceTitle.setText("二声跟读");
                            break;
                        case 3:
                            voiceTitle.setText("三声跟读");
                            break;
                        case 4:
                            voiceTitle.setText("四声跟读");
                            break;
                        default:
                            voiceTitle.setText("");
                    }
                    voiceView.setVisibility(View.GONE);
                    keyBoard.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(keyBoard, View.VISIBLE);
                    setupKeyBoard();
                }
            }

            // The card is added with full width and wrapped height before being returned as its
            // own page key.
            container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT);

            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public String getAnswer() {
        JSONObject object = new JSONObject();
        try {
            // Output shape: audioUrl, colorNote, appraise and audioScore (from overall), plus
            // spellScore only when phone scores exist, e.g. pairs (b,80),(a,90) give
            // [{"char":"b","score":80},{"char":"a","score":90}].
            object.put("audioUrl", voxResult.audioUrl);
            object.put("colorNote", voxResult.colorNote);
            object.put("appraise", voxResult.appraise);
            object.put("audioScore", voxResult.overall);
            if (voxResult.phoneScores != null && voxResult.phoneScores.size() > 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < voxResult.phoneScores.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    KeyValuePair pair = voxResult.phoneScores.get(i);
                    jsonObject.put("char", pair.getKey());
                    jsonObject.put("score", pair.getValue());
                    array.put(jsonObject);
                }
                object.put("spellScore", array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onEvalResult(VoxResult voxResult) {
        super.onEvalResult(voxResult);
        viewPager.setScrollable(true);
        // The icon is set from the voxResult field rather than the argument.
        setResultIcon(this.voxResult);
    }

    private void setResultIcon(VoxResult result) {
        resultIcon.setImageResource(ScoreUtils.getWordVoiceResultIcon(result.overall));
    }

    /**
     * This always targets the gif view last stored from page 0; nothing is loaded once detach has
     * cleared it. Any failure, such as a missing or corrupt file, is logged, and the page falls
     * back to its text.
     */
    private void loadGif(String path) {
        // The second null check in the catch is needed because spellTextView can still be null
        // there.
        if (gifImageView == null) {
            return;
        }
        try {
            // The previous drawable is stopped and recycled first so at most one decoded gif is
            // held.
            if (gifDrawable != null) {
                gifDrawable.stop();
                gifDrawable.recycle();
                gifDrawable = null;
            }
            gifDrawable = new GifDrawable(path);
            gifImageView.setImageDrawable(gifDrawable);
            gifDrawable.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (gifImageView != null && spellTextView != null) {
                gifImageView.setVisibility(GONE);
                spellTextView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(spellTextView, VISIBLE);
            }
        }
    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {
        indexChangeListener = listener;
    }

    /**
     * The gif and its view references are released and audio is stopped, so a pending download
     * that finishes later loads nothing.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifDrawable != null) {
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }
        if (gifImageView != null) {
            gifImageView.setImageDrawable(null);
            gifImageView = null;
        }

        // playerBus2 comes from getSystemService and is checked here before stopping playback.
        if (playerBus2 != null) {
            try {
                playerBus2.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
