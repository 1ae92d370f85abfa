/*
 * Renders one entry of a reading-comprehension list in one of two forms: an article block (title,
 * rich article text and an expand/collapse toggle) or a sub-question row (index, question body and
 * average right rate). bindData chooses the form from question.role and from whether
 * question.readingItem is set. The caller passes a SparseArray of fold states keyed by position,
 * and this view shares it. bindData reads the array, toggleArticle writes it when the article is
 * folded or unfolded, and onLayout fills it in the first time an article is measured, so a rebound
 * position keeps its fold. onFinishInflate must run before bindData, because bindData relies on
 * the child views and the toggle listener set there.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.homework.adapter.QuestionAdapter;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * 阅读理解子题目的item View
 */
public class QuestionReadingItemView extends LinearLayout {
    /**
     * item 名称: 第 x 篇 《文章名》
     */
    private TextView articleTitle;
    /**
     * 文章容器
     */
    private LinearLayout articleContainer;
    /**
     * The layout height of this frame is what folds the article. It is a fixed dimension when
     * collapsed, WRAP_CONTENT when expanded, and the measured text height for short articles.
     */
    private FrameLayout articleParent;
    /**
     * 文章内容
     */
    private QuestionTextView articleText;
    /**
     * 展开全文视图
     */
    private LinearLayout showAllLayout;
    private TextView showAllText;
    private ImageView showAllArrow;

    /**
     * Row shown for sub-questions. Each branch of bindData makes exactly one of this row and
     * articleContainer visible.
     */
    private LinearLayout questionItem;

    /**
     * 题目序号
     */
    public TextView indexText;

    public LinearLayout contentLayout;

    /**
     * Draws the sub-question body through showQuestion(question, position).
     */
    private BasicQuestionView questionView;
    /**
     * 平均正确率
     */
    public TextView rateText;
    public ImageView nextArrow;
    /**
     * Set only by the attribute-set constructor, which is the one Android uses when inflating from
     * XML. bindData and toggleArticle read colors and strings through it.
     */
    private Context context;


    /**
     * 当前item 文章展开状态: -1 未确定, 0 收起, 1 展开, 2 文章较短无需折叠
     **/
    private int expandState;
    /**
     * Serves as the key into expandStates and is the value reported by the sub-question click
     * listener.
     */
    private int position;

    /**
     * 根据 position 保存 item 对应的 expandState
     */
    private SparseArray<Integer> expandStates = new SparseArray<>();

    /**
     * Null until the first bindData, and onLayout does nothing while it is null.
     */
    private OnlineHomeworkDetail.Question question;

    public QuestionReadingItemView(Context context) {
        super(context);
    }

    public QuestionReadingItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * showAllText and showAllArrow are looked up inside showAllLayout, so that row must exist in
     * the inflated layout.
     */
    private void findViews() {
        articleContainer = (LinearLayout) findViewById(R.id.reading_question_article_container);
        articleText = (QuestionTextView) findViewById(R.id.reading_question_article);
        articleTitle = (TextView) findViewById(R.id.reading_question_article_title);
        articleParent = (FrameLayout) findViewById(R.id.reading_question_article_parent);
        showAllLayout = (LinearLayout) findViewById(R.id.reading_question_article_show_all);
        showAllText = (TextView) showAllLayout.findViewById(R.id.reading_question_article_show_all_txt);
        showAllArrow = (ImageView) showAllLayout.findViewById(R.id.reading_question_article_show_all_arrow);

        questionItem = (LinearLayout) findViewById(R.id.reading_question_question_item);
        contentLayout = (LinearLayout) findViewById(R.id.reading_question_content);
        indexText = (TextView) findViewById(R.id.reading_question_index);
        questionView = (BasicQuestionView) findViewById(R.id.reading_question_container);
        rateText = (TextView) findViewById(R.id.reading_question_rate);
        nextArrow = (ImageView) findViewById(R.id.reading_next_arrow);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so views are resolved here rather than in
        // a constructor.
        findViews();
        setShowAllListener();
    }

    /**
     * expandStates must already hold an Integer for position, because the value is unboxed into
     * the int field. Role "1" shows either a link to the article, with no article body, or the
     * plain question row. Any other role shows either the full article with a fold toggle or the
     * question row, depending on whether readingItem is set.
     */
    public void bindData(final OnlineHomeworkDetail.Question question,
                         final int position, SparseArray<Integer> expandStates, ViewGroup root,
                         final QuestionAdapter.OnItemClickListener listener) {
        this.expandStates = expandStates;
        this.position = position;
        this.question = question;
        expandState = expandStates.get(position);
        if ("1".equals(question.role)) {
            // For role "1" the article body is never shown inline; only the title and a link
            // remain.
            articleParent.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(articleParent, GONE);
            if (question.readingItem != null) {
                // The title combines the Chinese numeral form of pageIndex with the article title
                // in 《》.
                articleTitle.setText("第" + StringUtils.toChineseNumber(question.pageIndex) + "篇 《" + question.readingItem.title + "》");
                showAllText.setText("查看短文 >");
                showAllText.setTextColor(context.getResources().getColor(R.color.blue_default));
                showAllArrow.setVisibility(GONE);
                showAllText.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(showAllText, VISIBLE);
                articleContainer.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(articleContainer, VISIBLE);
                questionItem.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(questionItem, GONE);
                showAllLayout.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(showAllLayout, VISIBLE);
                // Replaces the toggle listener installed in onFinishInflate. For this item, a tap
                // on the link reports the whole question through onItemClick(question) instead of
                // folding the article.
                showAllLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (listener != null) {
                            listener.onItemClick(question);
                        }
                    }
                });
            } else {
                articleContainer.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(articleContainer, GONE);
                questionItem.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(questionItem, VISIBLE);
                showAllLayout.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(showAllLayout, GONE);
                indexText.setText(question.pageIndex + ".");
                // A negative selectedIndex means nobody has submitted. Otherwise the number is
                // formatted into average_right_rate as text and "%" is appended; for example, 80
                // yields the formatted string followed by "%".
                String rateString = question.selectedIndex < 0 ?
                        "暂无学生提交" : String.format(context.getString(R.string.average_right_rate), question.selectedIndex + "") + "%";
                rateText.setText(rateString);
                questionView.showQuestion(question, position);
                // Reports the position, whereas the article link above reports the question
                // object.
                questionItem.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        listener.onItemClick(position);
                    }
                });
            }
        } else {
            if (question.readingItem != null) {
                LogUtil.d("lk", "binddata" + position);
                articleContainer.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(articleContainer, VISIBLE);
                questionItem.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(questionItem, GONE);
                articleTitle.setText("第" + StringUtils.toChineseNumber(question.pageIndex) + "篇 《" + question.readingItem.title + "》");
                articleText.a(root, position + "");
                // Renders question.content into the article view under the page tag "reading-" +
                // position, read-only, at 16 scaled by Const.DENSITY.
                articleText.getPageBuilder(root, "reading-" + position, question.content)
                        .setEditable(false)
                        .setTextSize(16 * Const.DENSITY)
                        .build();
                // A state of -1 means the article has not been measured yet. After the first
                // layout pass, onLayout chooses between collapsed (0) and short (2).
                if (expandState != -1) {
                    applyExpandState(expandState);
                }
            } else {
                articleContainer.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(articleContainer, GONE);
                questionItem.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(questionItem, VISIBLE);
                indexText.setText(question.pageIndex + ".");
                String rateString = question.selectedIndex < 0 ?
                        "暂无学生提交" : String.format(context.getString(R.string.average_right_rate), question.selectedIndex + "") + "%";
                rateText.setText(rateString);
                questionView.showQuestion(question, position);
                questionItem.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        listener.onItemClick(position);
                    }
                });
            }

        }
    }

    /**
     * This is the default action of the toggle row. bindData overrides it for role "1" items that
     * have a readingItem.
     */
    private void setShowAllListener() {
        showAllLayout.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toggleArticle();
            }
        });
    }

    /**
     * 展开文章 or 收起文章
     */
    private void toggleArticle() {
        // Only states 0 and 1 change the height. For -1 or 2 the params are reapplied unchanged,
        // and the current state is still written back to the array.
        LinearLayout.LayoutParams articleParams =
                (LinearLayout.LayoutParams) articleParent.getLayoutParams();
        // On every tap, whatever the state, the label is recolored and the arrow drawable is set.
        showAllText.setTextColor(context.getResources().getColor(R.color.color_90969e));
        showAllArrow.setImageResource(R.drawable.arrow_drop);
        if (expandState == 1) {
            // 当前文章为展开状态 则收起
            articleParams.height = getResources().getDimensionPixelSize(R.dimen.reading_article_height);
            expandState = 0;
            showAllText.setText("展开全文");
            ViewHelper.setRotation(showAllArrow, 0);
        } else if (expandState == 0) {
            // 当前文章为收起状态 则展开
            expandState = 1;
            articleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            showAllText.setText("收起全文");
            ViewHelper.setRotation(showAllArrow, 180);
        }
        articleParent.setLayoutParams(articleParams);
        // Writing into the caller's array lets the next bindData for this position restore the
        // same fold.
        expandStates.put(position, expandState);
        requestLayout();
    }

    /**
     * Sets the field and the views directly for a given state, without flipping it. It is called
     * from bindData for a known state and from the post in onLayout. State 2 hides the toggle and
     * lets the frame wrap the whole article.
     */
    private void applyExpandState(int state) {
        this.expandState = state;
        // The toggle row and arrow are shown first, so states 0 and 1 always display them. Only
        // state 2 hides the row again below.
        showAllLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(showAllLayout, VISIBLE);
        showAllArrow.setVisibility(VISIBLE);
        LinearLayout.LayoutParams articleParams =
                (LinearLayout.LayoutParams) articleParent.getLayoutParams();
        if (state == 1) {
            articleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            showAllText.setText("收起文章");
            ViewHelper.setRotation(showAllArrow, 180);
        } else if (state == 0) {
            articleParams.height = getResources().getDimensionPixelSize(R.dimen.reading_article_height);
            showAllText.setText("展开全文");
            ViewHelper.setRotation(showAllArrow, 0);
        }else if(state == 2){
            articleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            showAllLayout.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(showAllLayout, GONE);
        }
        articleParent.setLayoutParams(articleParams);
        requestLayout();
    }

    /**
     * nextArrow becomes INVISIBLE rather than GONE, so it keeps its space while the rate text
     * collapses.
     */
    public void setRateVisible(boolean isShow) {
        if (isShow) {
            rateText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(rateText, VISIBLE);
            nextArrow.setVisibility(VISIBLE);
        } else {
            rateText.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(rateText, GONE);
            nextArrow.setVisibility(INVISIBLE);
        }
    }

    public void hideNextArrow() {
        nextArrow.setVisibility(INVISIBLE);
    }

    /**
     * Measures each article once, and only while its stored state is -1. Type 3 and role "1" items
     * are never measured. For example, an article measuring under 60 dp becomes state 2, with the
     * frame set to exactly that height and no toggle; a taller one becomes state 0 and is folded
     * afterwards.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (question == null || question.type == 3) {
            return;
        } else if ("1".equals(question.role)) {
            return;
        }else{
            if (articleContainer.getVisibility() == VISIBLE) {
                // This reads the shared array rather than the field. Once this block records 2 or
                // 0, later layout passes skip it.
                if (expandStates.get(position) == -1) {
                    LogUtil.d("lk", position + " 文章高度 = " + articleText.getMeasuredHeight());
                    if (articleText.getMeasuredHeight() < UIUtils.dip2px(60.0F)) {
                        showAllLayout.setVisibility(GONE);
                        VdsAgent.onSetViewVisibility(showAllLayout, GONE);
                        LinearLayout.LayoutParams articleParams = (LinearLayout.LayoutParams) articleParent.getLayoutParams();
                        articleParams.height = articleText.getMeasuredHeight();
                        articleParent.setLayoutParams(articleParams);
                        expandStates.put(position,2);
                        // Layout params changed during onLayout only take effect after another
                        // layout pass.
                        requestLayout();

                    } else {
                        // The state is stored before the post runs, so a second layout pass in
                        // between does not repeat this branch.
                        expandStates.put(position, 0);
                        showAllLayout.setVisibility(VISIBLE);
                        VdsAgent.onSetViewVisibility(showAllLayout, VISIBLE);
                        // The fold is deferred to the message queue, so the params are not changed
                        // in the middle of this layout pass. applyExpandState then sets the field,
                        // the fixed height and the label.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                applyExpandState(expandStates.get(position));
                            }
                        });
                    }
                }
            }
        }


    }

}
