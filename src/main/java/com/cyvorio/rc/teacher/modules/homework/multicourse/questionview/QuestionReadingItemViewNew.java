/*
 * Renders one OnlineReadingBaseInfo of a reading set, either as the article itself (questionType
 * or subType -2) with a foldable body, or as a numbered sub-question with its average right rate.
 * The fold state lives on the bean as info.expandState, so rebinding the same bean restores the
 * fold. bindData applies a known state, onLayout resolves -1 after the first measurement, and
 * toggleArticle flips between 0 and 1. setQuestionMode and setDetailMode must be called before
 * bindData, which reads them to choose the simple, full or detail rendering.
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
import com.cyvorio.rc.teacher.modules.beans.OnlineReadingBaseInfo;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * 阅读理解子题目的item View
 */
public class QuestionReadingItemViewNew extends LinearLayout {
    /**
     * item 名称: 第 x 篇 《文章名》
     */
    private TextView articleTitle;
    /**
     * 文章容器
     */
    private LinearLayout articleContainer;

    /**
     * 题目详情视图
     */
    private BasicQuestionDetailView detailView;

    /**
     * The layout height of this frame does the folding: collapsedHeight when folded, WRAP_CONTENT
     * otherwise.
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
     * Sub-question row. After bindData, exactly one of this row and articleContainer is visible.
     */
    private LinearLayout questionItem;

    /**
     * 题目序号
     */
    public TextView indexText;

    public LinearLayout contentLayout;

    /**
     * Used for the simple and full renderings, and hidden in detail mode in favour of detailView.
     */
    private BasicQuestionView questionView;
    /**
     * 平均正确率
     */
    public TextView rateText;
    public ImageView nextArrow;
    /**
     * Set only by the attribute-set constructor, which is used when inflating from XML. bindData
     * reads resources through it.
     */
    private Context context;

    /**
     * The bound bean, which also carries the fold state that onLayout and toggleArticle read and
     * write. bindData must therefore run before the first layout.
     */
    private OnlineReadingBaseInfo info;

    /**
     * The value reported by the sub-question click listener.
     */
    private int position;

    /**
     * 文章收起时的高度
     */
    private int collapsedHeight;

    /**
     * Both flags are read only in bindData, and detailMode takes priority when both are set.
     */
    private boolean questionMode,detailMode;

    public QuestionReadingItemViewNew(Context context) {
        super(context);
    }

    public QuestionReadingItemViewNew(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void findViews() {
        detailView = (BasicQuestionDetailView) findViewById(R.id.homework_detail_item_container);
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
        findViews();
        setShowAllListener();
    }

    /**
     * tag names the article's page within root; for example, tag "0-2" produces "reading0-2".
     */
    public void bindData(final OnlineReadingBaseInfo info, String tag, final int position,
            SparseArray<Integer> expandStates, ViewGroup root, final QuestionReadingView.OnItemClickListener listener) {
        this.position = position;
        this.info = info;
        if (info.questionType == 17 || info.questionType == 30){
            collapsedHeight = UIUtils.dip2px(115.0F);
        }else{
            collapsedHeight = UIUtils.dip2px(60.0F);
        }
        // 类型为 -2 的是文章本身
        if (info.questionType == -2
                || info.subType == -2) {
            articleContainer.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(articleContainer, VISIBLE);
            questionItem.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(questionItem, GONE);
            articleTitle.setText("第" + StringUtils.toChineseNumber(info.index) + "篇 《" + info.title + "》");
            articleText.a(root, "reading" + tag);
            // Uses the same tag as the previous call and renders info.content read-only at 16
            // scaled by Const.DENSITY.
            articleText.getPageBuilder(root, "reading" + tag, info.content)
                    .setEditable(false)
                    .setTextSize(16 * Const.DENSITY)
                    .build();
            // -1 means the article has not been measured yet, and onLayout resolves it after
            // layout.
            if (this.info.expandState != -1) {
                applyExpandState(this.info.expandState);
            }
            requestLayout();
        } else {
            articleContainer.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(articleContainer, GONE);
            questionItem.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(questionItem, VISIBLE);
            // Question numbering is one-based for display: index 0 shows "1.", whereas the article
            // title uses index unchanged.
            indexText.setText((info.index + 1) + ".");
            // A negative rightRate shows the no-submission text. Otherwise the rate is formatted
            // into average_right_rate as text and "%" is appended.
            String rateString = info.rightRate < 0 ?
                    "暂无学生提交" : String.format(context.getString(R.string.average_right_rate), info.rightRate + "") + "%";
            rateText.setText(rateString);
            // Each bind starts from the non-detail layout before detailMode is checked, so only
            // the chosen view stays visible.
            questionView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(questionView, VISIBLE);
            detailView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(detailView, GONE);
            if (detailMode) {
                detailView.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(detailView, VISIBLE);
                questionView.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(questionView, GONE);
                detailView.setQuestion(info,position);
            } else {
                if (questionMode) {
                    questionView.showQuestionSimple(info, position);
                } else {
                    questionView.showQuestion(info, position);
                }
            }

            // Without a listener the row gets no click handler.
            if (listener != null) {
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
        // States -1 and 2 leave the height as it is; only 0 and 1 swap, and the new state is
        // stored on the bean.
        LinearLayout.LayoutParams articleParams =
                (LinearLayout.LayoutParams) articleParent.getLayoutParams();
        if (info.expandState == 1) {
            // 当前文章为展开状态 则收起
            articleParams.height = collapsedHeight;
            info.expandState = 0;
            showAllText.setText("展开全文");
            ViewHelper.setRotation(showAllArrow, 0);
        } else if (info.expandState == 0) {
            // 当前文章为收起状态 则展开
            info.expandState = 1;
            articleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            showAllText.setText("收起全文");
            ViewHelper.setRotation(showAllArrow, 180);
        }
        articleParent.setLayoutParams(articleParams);
        requestLayout();
    }

    /**
     * Updates only the views. Callers have already stored the state on the bean or passed its
     * current value. The toggle row is shown first and hidden again only for state 2.
     */
    private void applyExpandState(int state) {
        showAllLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(showAllLayout, VISIBLE);
        LinearLayout.LayoutParams articleParams =
                (LinearLayout.LayoutParams) articleParent.getLayoutParams();
        if (state == 1) {
            articleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            showAllText.setText("收起文章");
            ViewHelper.setRotation(showAllArrow, 180);
        } else if (state == 0) {
            articleParams.height = collapsedHeight;
            showAllText.setText("展开全文");
            ViewHelper.setRotation(showAllArrow, 0);
        } else if (state == 2) {
            articleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            showAllLayout.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(showAllLayout, GONE);
        }
        articleParent.setLayoutParams(articleParams);
        requestLayout();
    }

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

    /**
     * Hides or shows only the article title; the fold toggle is unaffected.
     */
    public void setTitleVisible(boolean b) {
        if (b) {
            articleTitle.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(articleTitle, VISIBLE);
        } else {
            articleTitle.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(articleTitle, GONE);
        }
    }

    /**
     * Read only by bindData, so it must be set before binding to have any effect.
     */
    public void setQuestionMode(boolean b) {
        this.questionMode = b;
    }

    public void setDetailMode(boolean b) {
        this.detailMode = b;
    }

    /**
     * Resolves a -1 state once per bean. An article shorter than collapsedHeight becomes state 2
     * with no toggle; for example, a 50 dp article against the 60 dp threshold. A taller article
     * becomes 0 and is folded on the next message.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (articleContainer.getVisibility() == VISIBLE) {
            if (info.expandState == -1) {
                LogUtil.d("lk", position + " 文章高度 = " + articleText.getMeasuredHeight());
                if (articleText.getMeasuredHeight() < collapsedHeight) {
                    LinearLayout.LayoutParams articleParams = (LinearLayout.LayoutParams) articleParent.getLayoutParams();
                    articleParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    articleParent.setLayoutParams(articleParams);
                    info.expandState = 2;
                    // The relayout and the hiding of the toggle are posted, so they run after this
                    // layout pass rather than inside it.
                    showAllLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                            showAllLayout.setVisibility(GONE);
                            VdsAgent.onSetViewVisibility(showAllLayout, GONE);
                        }
                    });
                } else {
                    LogUtil.d("lk", position + " 子题高度 = " + questionView.getMeasuredHeight());
                    // The state is stored before posting, so later layout passes skip this block.
                    info.expandState = 0;
                    showAllLayout.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(showAllLayout, VISIBLE);
                    // Deferred so the collapse to collapsedHeight is applied outside the current
                    // layout pass.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            applyExpandState(info.expandState);
                        }
                    });
                }
            }
        }
    }

}
