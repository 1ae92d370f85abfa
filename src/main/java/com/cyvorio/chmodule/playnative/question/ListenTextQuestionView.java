/*
 * Shows listen-and-read questions one per page on a ViewPager that cannot be swiped while the
 * shared DotReadManager drives the paging. getView converts the question list, numbers the pages
 * and jumps to startIndex. The manager's parent page listener then advances pages and reports each
 * index to the IndexChangeListener. Once it passes the last page, the view hides the play button,
 * unlocks swiping, shows the next view and a toast. The answer-related IQuestionView methods are
 * fixed: no answer, always right, zero score, no next step.
 */
package com.cyvorio.chmodule.playnative.question;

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
import com.cyvorio.chmodule.R;
import com.cyvorio.rc.commons.player.dotread.DotReadManager;
import com.cyvorio.rc.commons.player.dotread.DotReadView;
import com.cyvorio.rc.commons.player.question.IQuestionView;
import com.cyvorio.rc.commons.widgets.ForbidSlideViewPager;
import com.cyvorio.rc.commons.xutils.QuestionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 听读题目视图
 */
public class ListenTextQuestionView extends RelativeLayout implements IQuestionView {
    private ForbidSlideViewPager viewPager;
    private TextView progressText;
    private ImageView playButton;
    /**
     * Obtained from DotReadManager.getInstance; set to null by release or by detaching from the
     * window, after which seekToIndex does nothing.
     */
    private DotReadManager dotReadManager;
    private QuestionPagerAdapter pagerAdapter;

    private IndexChangeListener indexChangeListener;
    /**
     * Question count from the last getView, used as the denominator of the progress text.
     */
    private int pageCount;
    private BaseUIFragment fragment;
    /**
     * Supplied by setNextView and made visible only after the last page is read, so it must be set
     * before reading ends.
     */
    private TextView nextView;
    /**
     * Zero-based first page, read once in getView, so setStartIndex must come before getView.
     */
    private int startIndex;

    public ListenTextQuestionView(Context context, BaseUIFragment fragment) {
        super(context);
        // Configures the shared manager with dot index 1 and play status 0 before any views exist.
        dotReadManager = DotReadManager.getInstance(getContext());
        dotReadManager.setDotIndex(1);
        dotReadManager.setPlayStatus(0);
        // parentPageListener is a field initializer, which Java runs before the constructor body,
        // so it is already assigned here.
        dotReadManager.setParentPageListener(parentPageListener);
        this.fragment = fragment;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(getContext(), R.layout.layout_listen_text_question_views, this);
        viewPager = (ForbidSlideViewPager) view.findViewById(R.id.vp_dotread);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        playButton = (ImageView) view.findViewById(R.id.iv_play);
        pagerAdapter = new QuestionPagerAdapter(getContext());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        // Swiping stays off during reading so only the manager moves pages; onPageChanged turns it
        // back on after the last page.
        viewPager.setScrollable(false);
        playButton.setOnClickListener(playClickListener);
    }

    @Override
    public View getView(Object data) {
        List questionInfos = (List) data;
        List<DotReadView.DotReadQuestionInfo> items = QuestionUtils.toDotReadQuestionInfos(questionInfos);
        // The progress text counts from one; for example, startIndex 2 with 5 questions shows
        // "3/5".
        pageCount = questionInfos.size();
        progressText.setText((startIndex + 1) + "/" + questionInfos.size());

        // Each converted item gets its list position as pageIndex.
        for (int i = 0; i < items.size(); i++) {
            DotReadView.DotReadQuestionInfo info = items.get(i);
            info.pageIndex = i;
        }

        pagerAdapter.setQuestionInfos(items);
        pagerAdapter.notifyDataSetChanged();
        // Runs after notifyDataSetChanged so the adapter already reports the full page count when
        // the start page is selected.
        viewPager.setCurrentItem(startIndex);
        return this;
    }

    @Override
    public void addKeyBoard(View view) {

    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return null;
    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public void setAnswer(String answer) {

    }

    @Override
    public void onKeyDown(String key, boolean isFromHandwrite) {

    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public int getCorrectScore() {
        return 0;
    }

    @Override
    public void setNextClickListener(NextClickListener listener) {

    }

    @Override
    public void release() {
        // Clearing the field after releasing keeps onDetachedFromWindow from releasing the manager
        // a second time.
        if (dotReadManager != null) {
            dotReadManager.release();
            dotReadManager = null;
        }
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dotReadManager != null) {
            dotReadManager.release();
            dotReadManager = null;
        }
    }

    private DotReadManager.IParentPageListener parentPageListener = new DotReadManager.IParentPageListener() {
        @Override
        public void onPageStart() {
        }

        @Override
        public void onPageChanged(int newPage) {
            // Any newPage up to count - 1 is a real page; for example, with 5 pages, 0 to 4
            // advance the pager and 5 ends the reading. indexChangeListener is called without a
            // null check, so setIndexChangeListener must come before playback.
            if (newPage <= viewPager.getAdapter().getCount() - 1) {
                dotReadManager.setPendingIndex(newPage);
                indexChangeListener.onIndexChanged(newPage, 0, false);
                viewPager.setCurrentItem(newPage);
                // The order is: mark the pending index, report it as not finished, move the pager,
                // then signal the manager that the index ended.
                dotReadManager.notifyIndexEnd(new DotReadManager.IndexInfo(newPage, 1));
            } else {
                // 整个听读朗读完毕，这时关闭朗读按钮并允许用户滑动听读阅读部分
                playButton.setVisibility(GONE);
                viewPager.setScrollable(true);
                nextView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility((View) nextView, VISIBLE);
                indexChangeListener.onIndexChanged(newPage, 0, true);
                // After the end, the dot index is reset to 0 and the player is marked
                // uninitialized.
                dotReadManager.setDotIndex(0);
                dotReadManager.setPlayerInited(false);
                showContinueReadOverToast();
            }
        }

        @Override
        public void onPageFinish() {
        }

        @Override
        public void onPageBack() {
        }
    };

    /**
     * Resets the dot index to 1 and reports newPage as ended to the manager; the pager itself is
     * moved only when the manager calls back onPageChanged.
     */
    public void seekToIndex(int newPage) {
        if (dotReadManager != null) {
            dotReadManager.setDotIndex(1);
            dotReadManager.notifyIndexEnd(new DotReadManager.IndexInfo(newPage, 1));
        }
    }

    private OnClickListener playClickListener = new OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The icon shows the action available next: play while paused, pause while playing.
            if (!dotReadManager.isPaused()) {
                playButton.setImageResource(R.drawable.ic_preview_play);
                dotReadManager.pause();
            } else {
                playButton.setImageResource(R.drawable.ic_preview_pause);
                dotReadManager.resume();
            }
        }
    };


    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Converts the zero-based position to the one-based progress text over pageCount.
            progressText.setText((position + 1) + "/" + pageCount);
            // Selecting a page while the manager is interrupted stops it.
            if (dotReadManager.isInterrupted()) {
                dotReadManager.stop();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Builds a long toast from a custom layout whose text is a string resource parsed as HTML.
     */
    private void showContinueReadOverToast() {
        Toast toast = new Toast(getContext());
        View view = inflate(getContext(), R.layout.en_layout_continue_read_over, null);
        ((TextView) view.findViewById(R.id.tv_desc)).setText(Html.fromHtml(fragment.getString(R.string.continue_read_over)));
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
        VdsAgent.showToast(toast);
    }

    public void setNextView(TextView tv_next) {
        this.nextView = tv_next;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * instantiateItem creates and binds a new DotReadView for each position and returns the view
     * itself, which is why isViewFromObject can compare by identity and destroyItem can remove the
     * object as a view.
     */
    public class QuestionPagerAdapter extends PagerAdapter {
        private List<DotReadView.DotReadQuestionInfo> questionInfos = new ArrayList<DotReadView.DotReadQuestionInfo>();

        private Context context;

        public QuestionPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return questionInfos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DotReadView dotReadView = new DotReadView(getContext());
            dotReadView.bindQuestion(questionInfos.get(position), fragment);
            container.addView(dotReadView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            return dotReadView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void setQuestionInfos(List<DotReadView.DotReadQuestionInfo> questionInfos) {
            // Replaces the list by reference without notifying, so callers must call
            // notifyDataSetChanged themselves, as getView does.
            this.questionInfos = questionInfos;
        }
    }
}
