/*
 * Binds each MultiQuestionInfo to a recycled list row. getView inflates the row layout once and
 * caches its views in a ViewHolder. On every bind it hides all optional sub-views, picks one by
 * questionType, and hands the question to QuestionFactory.dispatchQuestionWithSubView together
 * with that sub-view. Taps on the content area and on the select mark both report
 * onQuestionSelect, and the feedback button reports onQuestionFeedback, through the listener given
 * by setCallbackListener. The tag label is shown only for a non-empty tagName and is coloured by
 * tagType.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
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

/**
 * Rows keep no selection state of their own. The selected look comes from info.isSelected on each
 * bind, so the owner must flip that flag and call notifyDataSetChanged to redraw.
 */
public class AddQuestionAdapter extends SingleTypeAdapter<MultiQuestionInfo> {

    /**
     * Null until setCallbackListener is called. Every handler checks it, so taps made before then
     * do nothing.
     */
    private OnCallbackListener callbackListener;

    public AddQuestionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A null convertView means a fresh row: it is inflated, each view is looked up once, and
        // the results are stored in the tag. A recycled row reads its holder back from the tag, so
        // the layout must keep all of these ids.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_add_question_item, null);
            holder.contentPanel = (RelativeLayout) view.findViewById(R.id.rl_content_panel);
            holder.containerLayout = (InterceptLayout) view.findViewById(R.id.ll_container);
            holder.selectView = (TextView) view.findViewById(R.id.tv_select);
            holder.tagView = (TextView) view.findViewById(R.id.tv_tag);
            holder.feedbackView = (TextView) view.findViewById(R.id.tv_feedback);
            holder.questionView = (QuestionTextView) view.findViewById(R.id.qtv);
            holder.selectLayout = (LinearLayout) view.findViewById(R.id.ll_question_select);
            holder.makeSentenceView = (TextView) view.findViewById(R.id.tv_make_sentence);
            holder.optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
            holder.makeSentenceQuestionView = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
            holder.arrangeResultView = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
            holder.arrangeSelectResultView = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
            holder.listeningSortLayout = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
            holder.readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
            holder.voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The listeners below capture this item, which is why they are installed again on every
        // bind. Otherwise a recycled row would report the question it showed before.
        MultiQuestionInfo info = getItem(position);

        //内容区可点击
        holder.containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener returns true for every event, so the container consumes the whole
                // gesture. The select callback fires once per gesture, on ACTION_UP, not on down
                // or move events.
                if (event.getAction() == MotionEvent.ACTION_UP && callbackListener != null) {
                    callbackListener.onQuestionSelect(info);
                }
                return true;
            }
        });
        holder.containerLayout.setIntercept(true);

        //选题区可点击
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionSelect(info);
                }
            }
        });

        //题目纠错
        holder.feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionFeedback(info);
                }
            }
        });

        //选中状态设置
        holder.selectView.setSelected(info.isSelected);

        //默认隐藏
        holder.selectLayout.setVisibility(View.GONE);
        holder.arrangeResultView.setVisibility(View.GONE);
        holder.arrangeSelectResultView.setVisibility(View.GONE);
        holder.listeningSortLayout.setVisibility(View.GONE);
        holder.readingView.setVisibility(View.GONE);
        holder.makeSentenceView.setVisibility(View.GONE);
        holder.optionsLayout.setVisibility(View.GONE);
        holder.makeSentenceQuestionView.setVisibility(View.GONE);
        // questionView is the only view left visible by this baseline. The reading, voice and
        // 12/72 branches hide it again, and a recycled row may still show whatever a previous
        // question type turned on.
        holder.questionView.setVisibility(View.VISIBLE);
        holder.voiceView.setVisibility(View.GONE);

        // Types 17 and 30 replace the question text with the reading view, bound directly to
        // info.homeworkInfo with title and rate off. No QuestionFactory call is made for them.
        if (info.questionType == 17 ||
                info.questionType == 30) {
            holder.questionView.setVisibility(View.GONE);
            holder.readingView.setVisibility(View.VISIBLE);
            holder.readingView.setShowTitle(false);
            holder.readingView.setShowRate(false);
            holder.readingView.bindHomeworkInfo(info.homeworkInfo);
        } else {
            // Types 3 and 74 show the sentence label, the option area and the second
            // QuestionTextView. They pass optionsLayout and makeSentenceQuestionView as the two
            // sub-views.
            if (info.questionType == 3 ||
                    info.questionType == 74
                    ) {
                holder.makeSentenceView.setVisibility(View.VISIBLE);
                holder.optionsLayout.setVisibility(View.VISIBLE);
                holder.makeSentenceQuestionView.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView,
                        position + "", parent, holder.optionsLayout, holder.makeSentenceQuestionView);
            } else {
                // Types 18, 19 and 20 hide the text view and target voiceView with its title on.
                // questionView is still passed to the factory although it is hidden.
                if (info.questionType == 18 ||
                        info.questionType == 19 ||
                        info.questionType == 20) {
                    holder.questionView.setVisibility(View.GONE);
                    holder.voiceView.setVisibility(View.VISIBLE);
                    holder.voiceView.setShowTitle(true);
                    QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView,
                            position + "", parent, holder.voiceView, null);
                } else {
                    // Types 16, 25 and 73 fill the listening-sort layout. makeSentenceView and
                    // optionsLayout stay hidden from the defaults above.
                    if (info.questionType == 16 ||
                            info.questionType == 25 ||
                            info.questionType == 73
                            ) {
                        holder.listeningSortLayout.setVisibility(View.VISIBLE);
                        QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView,
                                position + "", parent, holder.listeningSortLayout, null);
                    } else if (info.questionType == 2 ||
                            info.questionType == 28 ||
                            info.questionType == 64
                            ) {
                        // Types 2, 28 and 64 target selectLayout, with optionsLayout as the second
                        // sub-view. Unlike types 3 and 74, makeSentenceQuestionView stays hidden.
                        holder.makeSentenceView.setVisibility(View.VISIBLE);
                        holder.optionsLayout.setVisibility(View.VISIBLE);
                        QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView,
                                position + "", parent, holder.selectLayout, holder.optionsLayout);
                    } else {
                        // Types 12 and 72 hide questionView and pass the tappable containerLayout
                        // itself as the first sub-view, with optionsLayout as the second.
                        if (info.questionType == 12 ||
                                info.questionType == 72
                                ) {
                            holder.questionView.setVisibility(View.GONE);
                            QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView,
                                    position + "", parent, holder.containerLayout, holder.optionsLayout);
                        } else {
                            // Default path: the question renders into the select layout.
                            QuestionFactory.dispatchQuestionWithSubView(info, holder.questionView,
                                    position + "", parent, holder.selectLayout, null);
                        }
                    }
                }
            }
        }
        // A null or empty tagName hides the label. The colour switch below still runs, so a hidden
        // label is styled all the same.
        if (TextUtils.isEmpty(info.tagName)) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(info.tagName);
        }
        // tagType values 0 to 7 each pick a matching background drawable and text colour. Any
        // other value, negative included, falls back to the same pair as 6; for example, tagType 9
        // looks like tagType 6.
        switch (info.tagType) {
            case 0:
                holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff5722_stroke_5);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff5722));
                break;
            case 1:
                holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff9800_stroke_5);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff9800));
                break;
            case 2:
                holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ffcd00_stroke_5);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.color_ffcd00));
                break;
            case 3:
                holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_00ccc0_stroke_5);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.color_00ccc0));
                break;
            case 4:
                holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_00baff_stroke_5);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.color_00baff));
                break;
            case 5:
                holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_5e76fe_stroke_5);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.color_5e76fe));
                break;
            case 6:
                holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff5c5c_stroke_5);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff5c5c));
                break;
            case 7:
                holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_a931be_stroke_5);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.color_a931be));
                break;
            default:
                holder.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff5c5c_stroke_5);
                holder.tagView.setTextColor(context.getResources().getColor(R.color.color_ff5c5c));
                break;
        }
        return view;
    }

    /**
     * Replaces any earlier listener. Rows already bound see the new one at once, because their
     * handlers read this field when tapped rather than holding a copy.
     */
    public void setCallbackListener(OnCallbackListener listener) {
        this.callbackListener = listener;
    }

    /**
     * Stored as each row's tag. The fields are filled once when the row is inflated and reused on
     * every later bind of that row.
     */
    static class ViewHolder {

        public RelativeLayout contentPanel;
        public TextView selectView;
        public TextView tagView;
        public InterceptLayout containerLayout;
        public TextView feedbackView;

        public QuestionTextView questionView;
        public LinearLayout selectLayout;

        public TextView makeSentenceView;
        public MultiAutoBreakLayout optionsLayout;
        public QuestionTextView makeSentenceQuestionView;
        public ArrangeResultLayout arrangeResultView;
        public ArrangeResultLayout arrangeSelectResultView;
        public LinearLayout listeningSortLayout;
        public QuestionReadingView readingView;
        public VoiceView voiceView;

    }
}
