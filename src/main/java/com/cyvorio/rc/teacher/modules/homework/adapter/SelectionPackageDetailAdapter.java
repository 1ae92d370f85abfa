/*
 * Binds each question of a selection package into a recycled list row, and reports taps on the row
 * or its check icon to one OnQuestionClickListener. getView builds a row through createItemView
 * and getViewHolder, or reuses one. It then resets every shared sub-view to a default and picks a
 * layout by item.questionType. Most types then go to QuestionFactory.dispatchQuestionWithSubView
 * with the chosen sub-views, while the reading types go to QuestionReadingView instead. The check
 * icon shows as selected when isIdSelected finds the question id in the package held since
 * construction, and displayMode only decides whether the numbered knowledge-point line shows.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineSelectionPackageQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

/**
 * 精选题包选题页面
 */

public class SelectionPackageDetailAdapter extends SingleTypeAdapter<OnlineSelectionPackageQuestionInfo.SelectionPackageQuestionInfo> {
    /**
     * Context kept for inflating rows in createItemView.
     */
    protected Context adapterContext;
    /**
     * Package whose knowledgeNames list decides which rows show the check icon as selected; fixed
     * for the adapter's lifetime.
     */
    protected final OnlineCourseTree.Course.SelectionPackage selectionPackage;
    /**
     * Single receiver for both row touches and check icon clicks; while it is null, taps are still
     * consumed but nothing is reported.
     */
    protected OnQuestionClickListener questionClickListener;
    /**
     * Compared with "2" by TextUtils.equals, so null or any other value counts as the default
     * mode, which shows the knowledge line.
     */
    protected String displayMode;
    public SelectionPackageDetailAdapter(Context context, OnlineCourseTree.Course.SelectionPackage selectionPackage)
    {
        super(context);
        this.adapterContext = context;
        this.selectionPackage = selectionPackage;
    }

    /**
     * Takes effect on rows bound after the call; this method does not itself rebind any row.
     */
    public void setDisplayMode(String mode)
    {
        this.displayMode = mode;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row gets a fresh holder, because getViewHolder returns one for a null view, and is
        // tagged with it so that a recycled row later yields the same holder from its tag.
        if (view == null) {
            viewHolder = getViewHolder(view);
            view = createItemView();
            viewHolder.findViews(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = getViewHolder(view);
        }

        final OnlineSelectionPackageQuestionInfo.SelectionPackageQuestionInfo item = getItem(position);

        // The touch listener is replaced on every bind so it captures this position's item;
        // otherwise a recycled row would report the question it showed before. It fires the click
        // only on ACTION_UP and returns true for every event, so the row consumes all its touches.
        viewHolder.interceptLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()==MotionEvent.ACTION_UP && questionClickListener!=null){
                    questionClickListener.onQuestionClick(item);
                }
                //拦截事件
                return true;
            }
        });
        // Gives the listener the same item as a row tap, so the listener cannot tell which of the
        // two was used.
        viewHolder.checkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (questionClickListener!=null){
                    questionClickListener.onQuestionClick(item);
                }
            }
        });
        // Reset to false on every bind because types 12 and 72 switch it on below, and a recycled
        // row would otherwise keep that setting.
        viewHolder.interceptLayout.setIntercept(false);


        // Recomputed on each bind from the package, so the icon follows any change in
        // knowledgeNames once the row is rebound.
        viewHolder.checkIcon.setSelected(isIdSelected(item.questionId));
        // Mode "2" hides the numbered knowledge line; the index view is hidden in both modes.
        if (TextUtils.equals(displayMode,"2"))
        {
            viewHolder.knowledgeView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.knowledgeView, View.GONE);
            viewHolder.indexView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.indexView, View.GONE);
        }else
        {
            viewHolder.knowledgeView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.knowledgeView, View.VISIBLE);
            viewHolder.indexView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.indexView, View.GONE);
        }

        // Numbering is one-based: position 0 with knowledgePoint "x" reads "1、考察点：x".
        viewHolder.knowledgeView.setText((position+1)+"、考察点："+item.knowledgePoint);
        viewHolder.indexView.setText((position +1) + "、");
        // Every optional sub-view gets its default here, before the type branches, because rows
        // are recycled across question types and each branch only changes the views it needs. Each
        // setVisibility is paired with a VdsAgent report of the same change.
        viewHolder.selectLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewHolder.selectLayout, View.GONE);

        viewHolder.arrangeResultView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewHolder.arrangeResultView, View.GONE);
        viewHolder.arrangeSelectView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewHolder.arrangeSelectView, View.GONE);
        viewHolder.questionView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(viewHolder.questionView, View.VISIBLE);
        viewHolder.readingView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewHolder.readingView, View.GONE);
        viewHolder.listeningSortLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewHolder.listeningSortLayout, View.GONE);
        viewHolder.voiceView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(viewHolder.voiceView, View.GONE);

        // Types 17 and 30 show only the reading view and return early, so no QuestionFactory path
        // runs for them. These items must carry readingInfo, since its readingQuestions are read
        // without a check.
        if (item.questionType == 17
                || item.questionType == 30) {
            viewHolder.makeSentenceQuestionView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.makeSentenceQuestionView, View.GONE);
            viewHolder.makeSentenceView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.makeSentenceView, View.GONE);
            viewHolder.optionsLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.optionsLayout, View.GONE);
            viewHolder.questionView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.questionView, View.GONE);
            viewHolder.readingView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.readingView, View.VISIBLE);
            viewHolder.readingView.setShowRate(false);
            viewHolder.readingView.setShowTitle(false);
            viewHolder.readingView.bindItems(item.readingInfo.readingQuestions, 0);
            return view;
        } else if (item.questionType == 3
                || item.questionType == 74) {
            // Types 3 and 74 show the sentence text, the options and the sentence question view,
            // and pass optionsLayout and makeSentenceQuestionView as the two sub-views. The
            // position goes in as a string, so position 4 becomes "4".
            viewHolder.makeSentenceView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.makeSentenceView, View.VISIBLE);
            viewHolder.optionsLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.optionsLayout, View.VISIBLE);
            viewHolder.makeSentenceQuestionView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.makeSentenceQuestionView, View.VISIBLE);

            QuestionFactory.dispatchQuestionWithSubView(item, viewHolder.questionView, position + "", parent,
                    viewHolder.optionsLayout, viewHolder.makeSentenceQuestionView);
        } else {
            // All remaining types hide the sentence question view first; the inner branches then
            // choose the other views.
            viewHolder.makeSentenceQuestionView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.makeSentenceQuestionView, View.GONE);

            // Interception is switched on here, before the branch for the same types further down.
            if (item.questionType == 12 || item.questionType == 72) {
                viewHolder.interceptLayout.setIntercept(true);
            }

            // Types 16, 25 and 73 hide the sentence text and options and render into
            // listeningSortLayout, with no second sub-view.
            if (item.questionType == 16
                    || item.questionType == 25
                    || item.questionType == 73) {
                viewHolder.makeSentenceView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.makeSentenceView, View.GONE);
                viewHolder.optionsLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.optionsLayout, View.GONE);

                viewHolder.listeningSortLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.listeningSortLayout, View.VISIBLE);

                QuestionFactory.dispatchQuestionWithSubView(item, viewHolder.questionView, position + "", parent,
                        viewHolder.listeningSortLayout, null);
            } else if (item.questionType == 2
                    || item.questionType == 28
                    || item.questionType == 64) {
                // Types 2, 28 and 64 show the sentence text and options and pass selectLayout and
                // optionsLayout to the factory.
                viewHolder.makeSentenceView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.makeSentenceView, View.VISIBLE);
                viewHolder.optionsLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.optionsLayout, View.VISIBLE);

                QuestionFactory.dispatchQuestionWithSubView(item, viewHolder.questionView, position + "", parent,
                        viewHolder.selectLayout, viewHolder.optionsLayout);
            } else if (item.questionType == 12
                    || item.questionType == 72) {
                // Types 12 and 72 hide the question text, show the sentence text and pass
                // interceptLayout itself as the container.
                viewHolder.questionView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.questionView, View.GONE);
                viewHolder.makeSentenceView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.makeSentenceView, View.VISIBLE);
                viewHolder.optionsLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.optionsLayout, View.GONE);

                QuestionFactory.dispatchQuestionWithSubView(item, viewHolder.questionView, position + "", parent,
                        viewHolder.interceptLayout, viewHolder.optionsLayout);
            } else if (item.questionType == 18
                    || item.questionType == 19
                    || item.questionType == 20) {
                // Types 18 to 20 hide the question text and render into the voice view, with no
                // second sub-view.
                viewHolder.questionView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.questionView, View.GONE);
                viewHolder.voiceView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.voiceView, View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(item, viewHolder.questionView, position + "", parent,
                        viewHolder.voiceView, null);
            } else {
                // Any other type hides the sentence text and options and hands selectLayout to the
                // factory as the only sub-view.
                viewHolder.makeSentenceView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.makeSentenceView, View.GONE);
                viewHolder.optionsLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.optionsLayout, View.GONE);

                QuestionFactory.dispatchQuestionWithSubView(item, viewHolder.questionView, position + "", parent,
                        viewHolder.selectLayout, null);
            }
        }

        return view;
    }

    /**
     * Protected so a subclass can supply another row layout; the row is inflated without a parent.
     */
    protected View createItemView() {
        return View.inflate(this.adapterContext, R.layout.package_info_item, null);
    }

    /**
     * Returns a new holder for a null view and otherwise the holder stored in the view's tag;
     * getView relies on the null case when it creates a row.
     */
    protected ViewHolder getViewHolder(View view) {
        return view == null ? new ViewHolder() : (ViewHolder) view.getTag();
    }

    /**
     * True when the question id appears in the package's knowledgeNames; duplicate entries in that
     * list make no difference.
     */
    protected boolean isIdSelected(String id)
    {
        return selectionPackage.knowledgeNames.contains(id);
    }

    public void setOnQuestionClickListener(OnQuestionClickListener l)
    {
        this.questionClickListener = l;
    }

    public interface OnQuestionClickListener
    {
        void onQuestionClick(OnlineSelectionPackageQuestionInfo.SelectionPackageQuestionInfo questionInfo);
    }

    /**
     * Sub-views of one row, looked up once per inflated row by findViews; getView calls findViews
     * before any field is used.
     */
    class ViewHolder{
        public InterceptLayout interceptLayout;
        public TextView knowledgeView;
        public QuestionTextView questionView;
        public QuestionReadingView readingView;
        public LinearLayout selectLayout;
        public TextView makeSentenceView;
        public MultiAutoBreakLayout optionsLayout;
        public QuestionTextView makeSentenceQuestionView;
        public ArrangeResultLayout arrangeResultView;
        public ArrangeResultLayout arrangeSelectView;
        public TextView indexView;
        public LinearLayout listeningSortLayout;

        public VoiceView voiceView;
        public ImageView checkIcon;
        public void findViews(View view)
        {
            interceptLayout = (InterceptLayout)view.findViewById(R.id.ll_container);
            questionView = (QuestionTextView)view.findViewById(R.id.qtv);
            selectLayout = (LinearLayout)view.findViewById(R.id.ll_question_select);
            makeSentenceView = (TextView)view.findViewById(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout)view.findViewById(R.id.mb_options);
            makeSentenceQuestionView = (QuestionTextView)view.findViewById(R.id.qtv_make_sentence);
            arrangeResultView = (ArrangeResultLayout)view.findViewById(R.id.ar_question);
            arrangeSelectView = (ArrangeResultLayout)view.findViewById(R.id.ar_question_select);
            knowledgeView = (TextView)view.findViewById(R.id.tv_knowledge);
            checkIcon = (ImageView)view.findViewById(R.id.iv_check);
            listeningSortLayout = (LinearLayout)view.findViewById(R.id.ll_question_listening_sort);
            readingView = (QuestionReadingView)view.findViewById(R.id.ll_reading);
            voiceView = (VoiceView)view.findViewById(R.id.ll_en_voice);
            indexView = (TextView) view.findViewById(R.id.tv_question_index);
        }
    }
}
