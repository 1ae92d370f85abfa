/*
 * Question view that shows listen-and-read pages in a ViewPager that starts with swiping off, one
 * DotReadView per question, all driven by the shared DotReadManager. getView converts the question
 * list, numbers each page and opens the pager at startIndex. The manager's onPageChanged callback
 * then moves the pager page by page. Once it runs past the last page, the view hides the play
 * button, turns swiping on, and shows the next button and a completion toast. The play button
 * pauses and resumes the manager, and release or detaching releases it once.
 */
package com.cyvorio.enmodule.playnative.base.question;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.rc.commons.player.dotread.DotReadManager;
import com.cyvorio.rc.commons.player.dotread.DotReadView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.commons.xutils.QuestionUtils;

import java.util.ArrayList;
import java.util.List;

public class ListenTextQuestionView extends RelativeLayout implements IQuestionView {
    /**
     * 点读引擎
     */
    private DotReadManager dotReadManager = DotReadManager.getInstance(getContext());

    private ForbidSlideViewPager viewPager;
    private TextView progressText;
    private ImageView playButton;

    private QuestionPagerAdapter pagerAdapter;

    private BaseUIFragment fragment;

    private TextView nextView;

    private int startIndex;

    private IndexChangeListener indexChangeListener;

    private int questionCount;

    public ListenTextQuestionView(Context context, BaseUIFragment fragment) {
        super(context);
        dotReadManager.setDotIndex(1);
        dotReadManager.setPlayStatus(0);
        dotReadManager.setParentPageListener(parentPageListener);
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.en_layout_listen_text_question_views, this);
        viewPager = findViewById(R.id.vp_dotread);
        progressText = findViewById(R.id.tv_progress);
        playButton = findViewById(R.id.iv_play);
        pagerAdapter = new QuestionPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setScrollable(false);
        playButton.setOnClickListener(playClickListener);
    }

    @Override
    public View getView(Object object) {
        // The object must be a List of questions. setStartIndex has to be called before this,
        // since it fixes both the first page and the progress text: startIndex 2 with 5 questions
        // shows 3/5 and opens page 2.
        List questions = (List) object;
        List<DotReadView.DotReadQuestionInfo> questionInfos = QuestionUtils.toDotReadQuestionInfos(questions);
        questionCount = questions.size();
        progressText.setText((startIndex + 1) + "/" + questions.size());
        // Each page gets its list position as pageIndex, matching the pager positions that
        // onPageChanged later compares against.
        for (int i = 0; i < questionInfos.size(); i++) {
            DotReadView.DotReadQuestionInfo questionInfo = questionInfos.get(i);
            questionInfo.pageIndex = i;
        }
        pagerAdapter.setQuestions(questionInfos);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(startIndex);
        return this;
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
    public String getAnswer() {
        return null;
    }

    @Override
    public void setAnswer(String answer) {
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }


    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void onKeyDown(String value, boolean localJudge) {
    }

    @Override
    public void addKeyBoard(View view) {
    }

    @Override
    public void release() {
        // release and onDetachedFromWindow both null the manager after releasing it, so whichever
        // runs second skips a second release.
        if (dotReadManager != null) {
            dotReadManager.release();
            dotReadManager = null;
        }
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dotReadManager != null) {
            dotReadManager.release();
            dotReadManager = null;
        }
    }

    public void playFromIndex(int index) {
        // Sets the dot index back to 1 and reports IndexInfo(index, 1) through notifyIndexEnd, the
        // same call onPageChanged makes after moving to a page.
        if (dotReadManager != null) {
            dotReadManager.setDotIndex(1);
            DotReadManager.IndexInfo indexInfo = new DotReadManager.IndexInfo(index, 1);
            dotReadManager.notifyIndexEnd(indexInfo);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Progress text follows the pager and is one-based: page 0 of 4 shows 1/4. An
            // interrupted manager is stopped when the page changes.
            progressText.setText((pos + 1) + "/" + questionCount);
            if (dotReadManager.isInterrupted()) {
                dotReadManager.stop();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The image switches to the opposite state: pausing puts up the play image and
            // resuming puts up the pause image.
            if (!dotReadManager.isPaused()) {
                playButton.setImageResource(R.drawable.ic_preview_play);
                dotReadManager.pause();
            } else {
                playButton.setImageResource(R.drawable.ic_preview_pause);
                dotReadManager.resume();
            }

        }
    };

    public void setNextView(TextView nextView) {
        this.nextView = nextView;
    }

    private DotReadManager.IParentPageListener parentPageListener = new DotReadManager.IParentPageListener() {
        @Override
        public void onPageStart() {

        }

        @Override
        public void onPageFinish() {

        }

        @Override
        public void onPageChanged(int pageIndex) {
            // An index within the adapter range moves the pager there, tells indexChangeListener
            // reading is not finished, and reports the index as ended. Anything past the last page
            // ends reading: with 4 pages, index 3 is still a page and index 4 takes the finished
            // branch.
            if (pageIndex <= viewPager.getAdapter().getCount() - 1) {
                dotReadManager.setPendingIndex(pageIndex);
                indexChangeListener.onIndexChanged(pageIndex, 0, false);
                viewPager.setCurrentItem(pageIndex);
                dotReadManager.notifyIndexEnd(new DotReadManager.IndexInfo(pageIndex, 1));
            } else {
                // The finished branch needs nextView and indexChangeListener to have been set.
                // Before showing the toast, it turns swiping back on, sets the dot index to 0 and
                // marks the player as not initialised.
                playButton.setVisibility(GONE);
                viewPager.setScrollable(true);
                nextView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(nextView, VISIBLE);
                indexChangeListener.onIndexChanged(pageIndex, 0, true);
                dotReadManager.setDotIndex(0);
                dotReadManager.setPlayerInited(false);
                showContinueReadToast();
            }
        }

        @Override
        public void onPageBack() {

        }
    };

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    private void showContinueReadToast() {
        // A custom Toast built from its own layout, with the continue_read_over string rendered as
        // HTML for its text.
        Toast toast = new Toast(getContext());
        View view = inflate(getContext(), R.layout.en_layout_continue_read_over, null);
        TextView textView = view.findViewById(R.id.tv_desc);
        textView.setText(Html.fromHtml(fragment.getString(R.string.continue_read_over)));
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        VdsAgent.showToast(toast);
    }

    /**
     * Builds a fresh DotReadView for each page on demand and removes it when the pager drops it.
     * The view itself is the page key, so isViewFromObject is an identity check.
     */
    public class QuestionPagerAdapter extends PagerAdapter {

        private Context context;

        private List<DotReadView.DotReadQuestionInfo> questionList = new ArrayList<>();

        public QuestionPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return questionList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DotReadView dotReadView = new DotReadView(getContext());
            dotReadView.bindQuestion(questionList.get(position), fragment);
            container.addView(dotReadView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dotReadView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void setQuestions(List<DotReadView.DotReadQuestionInfo> questions) {
            // The list is replaced, not copied; getView calls notifyDataSetChanged right after so
            // the pager sees the new count.
            this.questionList = questions;
        }
    }
}
