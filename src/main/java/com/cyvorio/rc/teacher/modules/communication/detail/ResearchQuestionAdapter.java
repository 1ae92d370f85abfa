/*
 * Renders each question of a multi-question survey result as a list row and routes taps on rows,
 * images and options to one listener. The constructor maps view type 0 to the short-answer layout
 * and types 1 and 2 to the shared choice layout. convert branches on the holder's view type. It
 * fills in the question text, the answer count, an optional image, and one inflated row per option
 * with its percent bar. Every clickable view carries its data in its tag, and the shared
 * mOnClickListener reads that tag back to pick a QuestionAdapterListener callback. The listener
 * field starts as a no-op implementation and is replaced through setAdapterListener.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiSurveyDetailInfoBase;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.RoundCornerProgressBar;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class ResearchQuestionAdapter extends BaseMultiItemQuickAdapter<OnlineMultiSurveyDetailInfoBase.ResearchQuestion, BaseViewHolder> {

    public ResearchQuestionAdapter(List<OnlineMultiSurveyDetailInfoBase.ResearchQuestion> data) {
        super(data);
        addItemType(0, R.layout.item_research_short_answer);
        addItemType(1, R.layout.item_research_choice);
        // View types 1 and 2 inflate the same choice layout, so convert tells single from multiple
        // choice by item.type rather than by view type.
        addItemType(2, R.layout.item_research_choice);
    }

    @Override
    protected void convert(BaseViewHolder helper, OnlineMultiSurveyDetailInfoBase.ResearchQuestion item) {
        switch (helper.getItemViewType()) {
            case 0: {
                ViewGroup viewGroup = helper.getView(R.id.rl_detail);
                // The whole row carries the question so the click handler can pass it to
                // onQuestionClick, and rl_detail is the id the handler checks for this case.
                viewGroup.setTag(item);
                viewGroup.setOnClickListener(mOnClickListener);
                TextView textTitle = helper.getView(R.id.tv_question);
                // The int addition runs before string concatenation starts, so position 0 gives
                // the prefix "1." followed by the question text.
                textTitle.setText(helper.getLayoutPosition() + 1 + "." + item.messageText);

                TextView textCount = helper.getView(R.id.tv_total_count);
                textCount.setText("收到" + item.num + "个回答");
                break;
            }
            case 1:
            case 2: {
                TextView textTitle = helper.getView(R.id.tv_question);
                textTitle.setText(helper.getLayoutPosition() + 1 + "." + item.messageText);
                ImageView ivQuestion = helper.getView(R.id.iv_question);
                // The image is shown only for a non-empty URL starting with "http". Anything else,
                // including a null messagePic, hides the view, so a recycled row does not keep
                // showing an earlier picture.
                if (!TextUtils.isEmpty(item.messagePic) && item.messagePic.startsWith("http")) {
                    ivQuestion.setVisibility(View.VISIBLE);
                    ImageFetcher.getInstance().loadImage(item.messagePic, new RoundedBitmapDisplayer(ivQuestion, 0, 0, 0, 2), R.drawable.default_img);
                    // The click handler recognises image taps by view class, not id, and casts
                    // this tag to String for onImageClick.
                    ivQuestion.setTag(item.messagePic);
                    ivQuestion.setOnClickListener(mOnClickListener);
                } else {
                    ivQuestion.setVisibility(View.GONE);
                }

                TextView textType = helper.getView(R.id.tv_question_type);
                // Only type 1 is labelled single choice. Any other type reaching this branch,
                // including 2, is labelled multiple choice.
                if (item.type == 1) {
                    textType.setText("单选题");
                } else {
                    textType.setText("多选题");
                }
                ViewGroup layoutOption = helper.getView(R.id.ll_options);
                // Option rows are rebuilt on every bind, because a recycled holder still holds the
                // rows added for the question it showed before.
                layoutOption.removeAllViews();
                // This reads the size of item.options directly, so a null option list throws here
                // instead of being treated as empty.
                if (item.options.size() > 0) {
                    for (int i = 0; i < item.options.size(); i++) {
                        OnlineMultiSurveyDetailInfoBase.Option option = item.options.get(i);
                        // Each option row is inflated with the application context and no parent,
                        // then appended to ll_options.
                        View optionView = View.inflate(BaseApp.getAppContext(), R.layout.item_research_choice_option, null);
                        TextView textOption = optionView.findViewById(R.id.tv_option);
                        // For option "A", title "Yes" and num 3, the text reads "A. Yes(3)".
                        textOption.setText(option.option + ". " + option.title + "(" + option.num + ")");
                        TextView textPrecent = optionView.findViewById(R.id.tv_precent);
                        // option.percent is used both as the percent text and as the bar progress
                        // against a max of 100, so it is expected in 0..100.
                        textPrecent.setText(option.percent + "%");
                        ImageView ivOption = optionView.findViewById(R.id.iv_option);
                        ivOption.setVisibility(View.GONE);
                        //比例最大的选项（下标为 item.maxOptions）使用深色进度条
                        RoundCornerProgressBar progressBar = optionView.findViewById(R.id.progressBar);
                        progressBar.setMax(100);
                        progressBar.setProgress(option.percent);
                        boolean isMax = false;
                        // Only the option whose index equals item.maxOptions gets the dark bar. An
                        // out-of-range item.maxOptions leaves every bar light.
                        if (i == item.maxOptions) {
                            isMax = true;
                            progressBar.setProgressColor(0xFF019AFA);
                        } else {
                            progressBar.setProgressColor(0xFFCFEDFF);
                        }

                        LogUtil.e("ResearchQuestionAdapter", "text = " + option.title + ", maxOptions = " + item.maxOptions + ", current = "
                                + i + ", isMax = " + isMax);
                        // The click handler forwards this tag to onOptionClick only when the
                        // view's id is ll_option, so taps on a row root with any other id are
                        // ignored.
                        optionView.setTag(option);
                        optionView.setOnClickListener(mOnClickListener);
                        layoutOption.addView(optionView);
                    }
                } else {
                    layoutOption.removeAllViews();
                }
                break;
            }

            default:
                break;
        }
    }


    /**
     * One instance is shared by every row, and views without a tag are ignored. An ImageView
     * counts as an image tap whatever its id, so its tag is cast to String. Other views are
     * dispatched by id to the question or option callback, and unknown ids do nothing.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if (v.getTag() == null) {
                return;
            }
            if (v instanceof ImageView) {
                String url = (String) v.getTag();
                if (mAdapterListener != null) {
                    mAdapterListener.onImageClick(url);
                }

            } else {
                if (v.getId() == R.id.rl_detail) {
                    OnlineMultiSurveyDetailInfoBase.ResearchQuestion question = (OnlineMultiSurveyDetailInfoBase.ResearchQuestion) v.getTag();
                    if (mAdapterListener != null) {
                        mAdapterListener.onQuestionClick(question);
                    }
                } else if (v.getId() == R.id.ll_option) {
                    OnlineMultiSurveyDetailInfoBase.Option option = (OnlineMultiSurveyDetailInfoBase.Option) v.getTag();
                    if (mAdapterListener != null) {
                        mAdapterListener.onOptionClick(option);
                    }
                }
            }

        }
    };

    /**
     * This replaces the default no-op listener. Passing null only silences taps, since every
     * dispatch checks for null first.
     */
    public void setAdapterListener(QuestionAdapterListener adapterListener) {
        this.mAdapterListener = adapterListener;
    }

    /**
     * The listener starts as a no-op so taps before setAdapterListener is called do nothing rather
     * than fail.
     */
    private QuestionAdapterListener mAdapterListener = new QuestionAdapterListener() {
        @Override
        public void onQuestionClick(OnlineMultiSurveyDetailInfoBase.ResearchQuestion question) {

        }

        @Override
        public void onImageClick(String imageUrl) {

        }

        @Override
        public void onOptionClick(OnlineMultiSurveyDetailInfoBase.Option option) {

        }
    };

    /**
     * Each callback receives the tag stored on the tapped view: the question of a short-answer
     * row, the image URL, or the option of a choice row.
     */
    public interface QuestionAdapterListener {
        void onQuestionClick(OnlineMultiSurveyDetailInfoBase.ResearchQuestion question);

        void onImageClick(String imageUrl);

        void onOptionClick(OnlineMultiSurveyDetailInfoBase.Option option);
    }

}
