/*
 * Shows a spelling question as a two-page pager whose pages are built from a JSON question text
 * parsed into SpellInfo. Page 0 shows the word with its audio and, when a gif URL is present and
 * the network is up, an animated gif that is downloaded once to a temp-dir file and then decoded;
 * if the download or decoding fails, the page falls back to the text. Page 1 shows the text with
 * an image and, in tone mode, the joined texts of the sub-questions. Selecting page 1 stops the
 * audio and reveals the button passed to setNextView. The answer methods return fixed values, and
 * detaching stops and recycles the gif and stops the player bus service.
 */
package com.cyvorio.rc.commons.player.question;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.security.MD5Util;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.HttpHelper;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.commons.widgets.SpellAudioView;
import com.cyvorio.rc.commons.widgets.SpellTextView;
import com.cyvorio.rc.commons.widgets.indicator.CirclePageIndicator;
import com.cyvorio.rc.commons.xutils.DirContext;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**拼读 题目view*/
public class SpellQuestionView extends RelativeLayout implements IQuestionView{
    private Activity activity;

    /**
     * Button revealed on page 1 and hidden when set; it is null until setNextView is called.
     */
    public View nextView;

    private ForbidSlideViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private SpellAdapter spellAdapter;
    /**
     * Current question. Both pages read its text, so it must be set by renderQuestion before the
     * pager builds any page.
     */
    private VoiceQuestionView.VoiceQuestionInfo questionInfo;
    /**
     * Page 0's gif view, kept so that loadGif can reach it from a later download callback.
     */
    private GifImageView gifView;
    /**
     * Page 0's text view, shown by loadGif when the gif cannot be decoded.
     */
    private SpellTextView gifFallbackText;
    /**
     * Only the first page built passes true to setAudio; every later page passes false.
     */
    private boolean firstLoad = true;
    private IndexChangeListener indexChangeListener;
    private GifDrawable gifDrawable;
    public AudioServiceGraded audioService;
    public PlayerBusService busService;

    @Override
    public View getView(Object data) {
        return renderQuestion((VoiceQuestionView.VoiceQuestionInfo) data);
    }

    public SpellQuestionView(Activity context) {
        super(context);
        this.activity = context;
        initViews();
    }

    private void initViews() {
        // Both services are looked up by name through the activity.
        audioService = (AudioServiceGraded) activity.getSystemService("srv_bg_audio_graded");
        busService = (PlayerBusService) activity.getSystemService("player_bus");

        inflate(getContext(), R.layout.layout_question_spell, this);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.cpi_spell);
        viewPager = (ForbidSlideViewPager) findViewById(R.id.vp_spell);
        viewPager.setPageMargin(UIUtils.dip2px(15));
        spellAdapter = new SpellAdapter();
        viewPager.setAdapter(spellAdapter);
        // The pager and the indicator both report page changes to pageListener.
        viewPager.setOnPageChangeListener(pageListener);
        pageIndicator.setViewPager(viewPager);
        pageIndicator.setOnPageChangeListener(pageListener);
    }

    public View renderQuestion(VoiceQuestionView.VoiceQuestionInfo questionInfo) {
        this.questionInfo = questionInfo;

        // Signals the listener at once with third argument true. The pages are built later by the
        // pager adapter from the stored question.
        if(indexChangeListener != null){
            indexChangeListener.onIndexChanged(0,0,true);
        }
        return this;
    }

    @Override
    public void addKeyBoard(View view) {

    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void release() {
    }

    @Override
    public void onKeyDown(String key, boolean isdelect) {

    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public void setAnswer(String answer) {

    }
    @Override
    public String getAnswer() {
        return "";
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        indexChangeListener = listener;
    }
    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only page 1 reacts here, so going back to page 0 leaves the button shown.
            if (position == 1){
                //切到第二页时停止音频播放，并显示下一步按钮
                audioService.stopAudio();
                if(nextView!=null){
                    nextView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(nextView, View.VISIBLE);
                    nextView.setEnabled(true);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Hides the button until page 1 is selected; the argument must not be null.
     */
    public void setNextView(TextView nextView){
        this.nextView = nextView;
        this.nextView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(this.nextView, View.GONE);
    }

    class SpellAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // Two pages: page 0 with audio and gif, page 1 with image and tone text.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View view = View.inflate(activity, R.layout.layout_spell_question_parent, null);

            final SpellTextView spellTextView = (SpellTextView) view.findViewById(R.id.tv_spell);
            final SpellTextView spellToneTextView = (SpellTextView) view.findViewById(R.id.tv_spell_tone);
            final SpellAudioView audioView = (SpellAudioView) view.findViewById(R.id.spell_voice);
            final ImageView imageView = (ImageView) view.findViewById(R.id.spell_image);
            final GifImageView gifImage = (GifImageView) view.findViewById(R.id.gif_spell);

            // Both pages parse the same question text, so they share its content, audio and image.
            SpellInfo spellInfo = new SpellInfo(questionInfo.questionText);
            spellTextView.setText(spellInfo.content);
            audioView.setAudio(spellInfo.audio, firstLoad);

            firstLoad = false;

            if (position == 0){
                spellToneTextView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(spellToneTextView, View.GONE);
                imageView.setVisibility(View.GONE);
                audioView.setVisibility(View.VISIBLE);

                // Without a gif URL, or without a network connection, the text is shown instead of
                // the gif.
                if (TextUtils.isEmpty(spellInfo.gif) || !NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
                    gifImage.setVisibility(View.GONE);
                    spellTextView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(spellTextView, View.VISIBLE);
                }else {
                    gifImage.setVisibility(View.VISIBLE);
                    // Only the latest page 0 is remembered; loadGif draws into it.
                    gifView = gifImage;
                    gifFallbackText = spellTextView;
                    spellTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(spellTextView, View.GONE);
                    final String url = spellInfo.gif;
                    // The cache file name comes from the MD5 of the URL, so the same gif is
                    // downloaded only once. The file is placed inside the temp directory.
                    final String localFilePath = DirContext.getTmpDir().getAbsolutePath() + File.separator + MD5Util.md5(url) + ".gif";
                    File gifFile = new File(localFilePath);
                    // A missing file is downloaded on a new thread. Both outcomes are posted back
                    // to the UI thread, since views may only be changed there.
                    if (!gifFile.exists()) {
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                HttpHelper.download(url, localFilePath, new HttpHelper.ProgressListener() {
                                    @Override
                                    public void onStart(long total) {

                                    }

                                    @Override
                                    public void onProgress(long current, long total) {

                                    }

                                    @Override
                                    public void onComplete(boolean success) {
                                        if (success) {
                                            UiThreadHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadGif(localFilePath);
                                                }
                                            });
                                        } else {
                                            UiThreadHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    gifImage.setVisibility(View.GONE);
                                                    spellTextView.setVisibility(View.VISIBLE);
                                                    VdsAgent.onSetViewVisibility(spellTextView, View.VISIBLE);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }.start();
                    }else {
                        loadGif(localFilePath);
                    }
                }
            }else if (position == 1){
                spellTextView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(spellTextView, View.VISIBLE);
                gifImage.setVisibility(View.GONE);

                imageView.setVisibility(View.VISIBLE);
                ImageFetcher.getInstance().loadImage(spellInfo.image, imageView, 0);
                audioView.setVisibility(View.GONE);

                // Tone mode adds the sub-question texts under the image; when there are no
                // sub-questions, the view keeps whatever text it already had.
                if (isToneMode()){
                    spellToneTextView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(spellToneTextView, View.VISIBLE);
                    if (!TextUtils.isEmpty(getSpellTone())){
                        spellToneTextView.setText(getSpellTone());
                    }
                }else {
                    spellToneTextView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(spellToneTextView, View.GONE);
                }
            }

            container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            return view;
        }

        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are not reused: each instantiateItem inflates a fresh view, and this removes
            // it again.
            container.removeView((View) object);
        }

    }

    /**
     * Draws into the stored gifView, which is null after the view is detached; nothing is loaded
     * then. On a decoding failure the page falls back to its text.
     */
    private void loadGif(String localFilePath){
        if (gifView == null) {
            return;
        }
        try {
            gifDrawable = new GifDrawable(localFilePath);
            gifView.setImageDrawable(gifDrawable);
            gifDrawable.start();
        }catch (Exception e){
            e.printStackTrace();
            gifView.setVisibility(View.GONE);
            gifFallbackText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(gifFallbackText, View.VISIBLE);
        }
    }

    /**
     * Fields read from a JSON object in a question text. On a parse error the strings stay null
     * and title stays 0; missing keys give empty strings and 0.
     */
    public static class SpellInfo {

        public int title;
        public String content;
        public String audio;
        public String image;
        public String gif;

        public SpellInfo(String questionContent) {
            try {
                JSONObject jsonObject = new JSONObject(questionContent);
                content = jsonObject.optString("content");
                image = jsonObject.optString("image");
                audio = jsonObject.optString("audio");
                gif = jsonObject.optString("gif");
                title = jsonObject.optInt("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tone mode is sortOrder 1; needs questionInfo to be set.
     */
    private boolean isToneMode(){
        return questionInfo.sortOrder == 1;// 声调模式
    }

    /**
     * Joins the content of each sub-question with six spaces. Three sub-questions with contents a,
     * b and c give "a      b      c". Returns null when there is no question or no sub-question.
     */
    private String getSpellTone(){
        if (questionInfo != null && questionInfo.subQuestions.size()>0){
            StringBuffer spellTone = new StringBuffer();
            for (int i=0; i<questionInfo.subQuestions.size(); i++){
                SpellInfo questionInfo = new SpellInfo(this.questionInfo.subQuestions.get(i).questionText);
                spellTone.append(questionInfo.content);
                if (i != this.questionInfo.subQuestions.size()-1){
                    spellTone.append("      ");
                }
            }

            return spellTone.toString();
        }
        return null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE){
            //延迟停止音频播放
            UiThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    audioService.stopAudio();
                }
            }, 100);

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops and recycles the gif before dropping it, so that its frames are freed.
        if (gifDrawable!=null){
            gifDrawable.stop();
            gifDrawable.recycle();
            gifDrawable = null;
        }

        if(gifView!=null){
            // Removes the recycled drawable from the view so the view no longer holds it.
            gifView.setImageDrawable(null);
            gifView = null;
        }

      if(busService!=null) {
          // A failure to stop the bus service is logged and does not interrupt detaching.
          try {
              busService.stop();
          }catch (Exception e){
              e.printStackTrace();
          }
      }
    }
}
