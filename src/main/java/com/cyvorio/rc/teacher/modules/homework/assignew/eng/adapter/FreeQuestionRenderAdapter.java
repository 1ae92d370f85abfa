/*
 * Renders a list of MultiQuestionInfo questions as selectable rows, each with a tick icon, a
 * national average rate line and a body drawn for its question type. getView picks one of seven
 * item layouts through getLayoutRes and caches that layout's views in a ViewHolder tagged on the
 * row. bindItem then fills the row. Its branches group the same type codes as the cases of
 * getLayoutRes, so each branch always works on the layout made for it. Selection lives in each
 * item's selected field, and every change, single or bulk, is reported through onQuestionSelect on
 * the listener.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;

public class FreeQuestionRenderAdapter extends SingleTypeAdapter<MultiQuestionInfo> {

    /**
     * Receives onQuestionSelect for every selection change; it may be null, and then changes stay
     * only in the items' selected flags.
     */
    private OnCallbackListener listener;

    /**
     * Can be called at any time, because click handlers and setAllSelected read this field when
     * they run, so a new listener also serves rows already on screen.
     */
    public void setListener(OnCallbackListener listener) {
        this.listener = listener;
    }


    public FreeQuestionRenderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The layout id is worked out on every call so the reuse check compares against this
        // position's type; e.g. type 74 gives adapter_item_make_sentences, so a recycled row
        // tagged with adapter_item_sort is dropped and a new row is inflated.
        int res = getLayoutRes(getItem(position).questionType);
        if (convertView == null || ((ViewHolder) convertView.getTag()).layoutRes != res) {
            // The layout is chosen from this item's type. A recycled row is reused only when it
            // was inflated from that same layout.
            // With a null parent, the layout root's XML layout params are not applied.
            convertView = View.inflate(context, res, null);
            holder = new ViewHolder(convertView);
            // Stored so later calls to getView can compare it in the reuse check.
            holder.layoutRes = res;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LogUtil.d("EnglishListenerAdapter", "position: " + position);
        // The parent ViewGroup, not the row, is handed on; bindItem forwards it to QuestionFactory
        // under the name covertView.
        bindItem(position, holder, parent);
        return convertView;
    }




    /**
     * Sets selected on every item and calls onQuestionSelect once per item, whether selecting or
     * clearing, so the listener must read selected to tell which. A null list does nothing and
     * skips the refresh.
     */
    public void setAllSelected(boolean allSelected) {
        if (getItems() == null) {
            return;
        }
        for (MultiQuestionInfo info : getItems()) {
            info.selected = allSelected;
            if (listener != null) {
                listener.onQuestionSelect(info);
            }
        }
        // The loop only changes data, so this refresh is what makes visible rows rebind and redraw
        // their tick icons.
        notifyDataSetChanged();
    }

    /**
     * selected serves as the selection flag for the tick icon.
     */
    private void bindItem(int position, final ViewHolder holder, View covertView) {
        final MultiQuestionInfo info = getItems().get(position);
        // Set on every bind because a recycled row still carries the tick state of the item it
        // showed before.
        holder.selectIcon.setSelected(info.selected);
        // A new handler replaces the old one on each bind, so the closure always refers to this
        // position's info and holder rather than the row's previous item.
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Both directions go through onQuestionSelect, and selected is already flipped
                // when the listener runs.
                info.selected = !info.selected;
                holder.selectIcon.setSelected(info.selected);
                if (listener != null) {
                    listener.onQuestionSelect(info);
                }
            }
        });
        // The rate is concatenated as is, with no rounding; e.g. a rate of 85 shows the label
        // followed by "85%".
        holder.rightRateText.setText("全国平均正确率" + info.nationalAverageRightRate + "%");
        // the question type decides which sub views are shown and filled
        if (info.questionType == 17
                || info.questionType == 30) {
            // Only VISIBLE is ever set here, and rows are recycled only within the same layout, so
            // every row of this layout ends up with the same views shown.
            holder.readingView.setVisibility(View.VISIBLE);
            // Each setVisibility call is followed by VdsAgent.onSetViewVisibility so the GrowingIO
            // SDK is told of the change.
            VdsAgent.onSetViewVisibility(holder.readingView, View.VISIBLE);
            // The reading view's own title and rate are switched off before info.reading is bound.
            holder.readingView.setShowTitle(false);
            holder.readingView.setShowRate(false);
            holder.readingView.bindHomeworkInfo(info.reading);
        } else if (info.questionType == 16
                || info.questionType == 25
                || info.questionType == 73) {
            holder.listeningSortLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.listeningSortLayout, View.VISIBLE);
            // This branch's key is built as a string from left to right: type 16 at position 3
            // gives "16,3" followed by questionId. The other branches start from position +
            // info.questionId.
            QuestionFactory.dispatchQuestionWithSubView(info,holder.questionView, info.questionType+ ","+ position + info.questionId,
                    covertView,holder.listeningSortLayout,null);
        } else if (info.questionType == 3
                || info.questionType == 74) {
            holder.makeSentenceText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.makeSentenceText, View.VISIBLE);
            holder.optionsLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.optionsLayout, View.VISIBLE);
            holder.makeSentenceView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.makeSentenceView, View.VISIBLE);
            // Options go to optionsLayout and the sentence body to makeSentenceView, and both are
            // made visible first.
            QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, position + info.questionId, covertView,
                    holder.optionsLayout, holder.makeSentenceView);
        } else if (info.questionType == 12
                || info.questionType == 72) {
            // Arrange types hand container and optionsLayout to QuestionFactory without changing
            // any visibility here.
            QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, position + info.questionId, covertView,
                    holder.container, holder.optionsLayout);
        } else if (info.questionType == 2
                || info.questionType == 28) {
            holder.makeSentenceText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.makeSentenceText, View.VISIBLE);
            holder.optionsLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.optionsLayout, View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, position + info.questionId, covertView,
                    holder.selectLayout, holder.optionsLayout);
        } else if (info.questionType == 18
                || info.questionType == 19
                || info.questionType == 20) {
            holder.voiceView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.voiceView, View.VISIBLE);
            QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, position + info.questionId, covertView,
                    holder.voiceView, null);
        } else {
            // Any type not listed above, which also gets adapter_item_left from getLayoutRes,
            // draws into selectLayout with no second sub view.
            QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView, position + info.questionId, covertView,
                    holder.selectLayout, null);
        }
    }

    // item layout for each question type
    private int getLayoutRes(int type) {
        switch (type) {
            case 17:
            case 30:
                return R.layout.adapter_item_reading;
            case 3:
            case 74:
                return R.layout.adapter_item_make_sentences;
            case 16:
            case 25:
            case 73:
                return R.layout.adapter_item_sort;
            case 2:
            case 28:
                return R.layout.adapter_item_word;
            case 18:
            case 19:
            case 20:
                return R.layout.adapter_item_voice;
            case 12:
            case 72:
                return R.layout.adapter_item_arrange;
            // Unknown type codes fall back here, matching the final else of bindItem.
            default:
                return R.layout.adapter_item_left;
        }
    }


    /**
     * Looks up every view used by any of the seven layouts. findViewById returns null for an id
     * the inflated layout lacks, so a field is only usable in the branch whose layout holds it.
     */
    public static class ViewHolder {

        public ImageView selectIcon;
        public LinearLayout selectLayout,listeningSortLayout;
        public ArrangeResultLayout arrangeSelectResult;
        public ArrangeResultLayout arrangeResult;
        public QuestionTextView questionView;
        public InterceptLayout container;
        public MultiAutoBreakLayout optionsLayout;
        public TextView makeSentenceText;
        public QuestionReadingView readingView;
        private final QuestionTextView makeSentenceView;
        public VoiceView voiceView;
        public TextView rightRateText;
        /**
         * The layout resource this row was inflated from, read by the reuse check in getView.
         */
        int layoutRes;

        public ViewHolder(View convertView) {
            selectIcon = (ImageView) convertView.findViewById(R.id.tv_select);
            questionView = (QuestionTextView) convertView.findViewById(R.id.qtv);
            selectLayout = (LinearLayout) convertView.findViewById(R.id.ll_question_select);
            container = (InterceptLayout) convertView.findViewById(R.id.ll_container);
            arrangeResult = (ArrangeResultLayout) convertView.findViewById(R.id.ar_question);
            arrangeSelectResult = (ArrangeResultLayout) convertView.findViewById(R.id.ar_question_select);
            makeSentenceText = (TextView) convertView.findViewById(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout) convertView.findViewById(R.id.mb_options);
            makeSentenceView = (QuestionTextView) convertView.findViewById(R.id.qtv_make_sentence);
            listeningSortLayout = (LinearLayout) convertView.findViewById(R.id.ll_question_listening_sort);
            readingView = (QuestionReadingView) convertView.findViewById(R.id.ll_reading);
            voiceView = (VoiceView) convertView.findViewById(R.id.ll_en_voice);
            rightRateText = (TextView) convertView.findViewById(R.id.package_right_rate);
        }
    }

}
