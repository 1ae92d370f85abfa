/*
 * Shows an English reading passage as the header of a list whose rows are the passage's
 * sub-questions, and folds a long passage to a fixed height behind a toggle button. Each bind
 * renders the passage, then picks its fold state from two fields kept on the QuestionInfo:
 * extraNumber records the measurement (0 not yet measured, 1 taller than the fold height, 2 fits)
 * and isExtraFlag records whether a foldable passage is open. Because that state lives on the
 * data, a rebound view reuses the earlier measurement instead of waiting for another layout pass.
 * updateExpandState applies a fold state to the text, button and divider, and
 * bindQuestionWithAnswers also copies per-step answers from JSON into the sub-questions before the
 * adapter gets them.
 */
package com.cyvorio.rc.commons.player.question.homework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.QuestionInfo;
import com.cyvorio.rc.commons.player.adapter.HomeworkEnglishReadAdapter;
import com.cyvorio.rc.commons.widgets.AccuracListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HWEnglishReadQuestionView extends AccuracListView implements
        IHWQuestionView {

    private View headerView;
    private QuestionTextView readingTextView;
    private TextView moreButton;
    private View dividerLine;
    private HomeworkEnglishReadAdapter adapter;

    /**
     * Shared by the unfolded and fits-fully states; updateExpandState changes its bottom margin in
     * place, so the last margin set stays until the next call.
     */
    private RelativeLayout.LayoutParams expandedLayoutParams = new RelativeLayout
            .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Height stays 0 until a bind sets it to 100dp; updateExpandState is only reached after that
     * assignment.
     */
    private RelativeLayout.LayoutParams collapsedLayoutParams = new RelativeLayout
            .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);

    boolean isFillAnswer = true;

    public HWEnglishReadQuestionView(Context context) {
        super(context);
        initViews();
    }

    public HWEnglishReadQuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setIsFillAnswer(boolean isFillAnswer) {
        this.isFillAnswer = isFillAnswer;
    }

    private void initViews() {
        setSelector(R.color.transparent);
        // Inflated with no parent because the list takes it as a header row, so it scrolls
        // together with the sub-question rows.
        headerView = View.inflate(getContext(), R.layout
                .layout_reading_english_head_content, null);
        readingTextView = (QuestionTextView) headerView.findViewById(R.id
                .reading_txt);
        moreButton = (TextView) headerView.findViewById(R.id.reading_more);
        dividerLine = headerView.findViewById(R.id.view_line);
        adapter = new HomeworkEnglishReadAdapter(getContext(), "");
        addHeaderView(headerView);
        setAdapter(adapter);
    }

    @Override
    public void fillQuestion(View view, final QuestionInfo info, String keyPrefix) {
        readingTextView.a(view, "english_read_" + keyPrefix);
        readingTextView.getPageBuilder(view, "english_read_" + keyPrefix, info.question)
                .setTextSize(Const.DP_1 * 15)
                .setAutoWrap(false)
                .release();

        //设置折叠
        collapsedLayoutParams.height = (100) * Const.DP_1;
        // Fold height is 100dp; for example, with DP_1 of 3 a folded passage is 300px tall.
        // extraNumber 1 reuses the saved open flag, 2 shows the whole passage without a toggle,
        // and any other value starts a measurement.
        if (info.extraNumber == 1) {
            updateExpandState(false, info.isExtraFlag);
        } else if (info.extraNumber == 2) {
            updateExpandState(true, true);
        } else {
            // The passage is first laid out at full wrap-content height so the listener can read
            // its real height.
            readingTextView.setLayoutParams(expandedLayoutParams);
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Only the first measurement decides; if extraNumber was already set, the
                    // callback just unregisters itself.
                    if (info.extraNumber == 0) {
                        // Taller than 100dp starts folded with the toggle shown, otherwise the
                        // whole text shows without it; the result is stored on info so later binds
                        // take the fast branches.
                        if (readingTextView.getHeight() > (100) * Const.DP_1) {
                            info.isExtraFlag = false;
                            updateExpandState(false, info.isExtraFlag);
                            info.extraNumber = 1;
                        } else {
                            info.isExtraFlag = true;
                            updateExpandState(true, true);
                            info.extraNumber = 2;
                        }
                    }

                    // The listener removes itself after one callback; removeOnGlobalLayoutListener
                    // exists only from API 16, so older releases use the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is visible only for a foldable passage, which is why isFull is false
                // here; flipping the flag on info keeps the state across rebinding.
                info.isExtraFlag = !info.isExtraFlag;
                updateExpandState(false, info.isExtraFlag);
            }
        });
        List<QuestionInfo> mSubList = info.subQuestions;
        adapter.setSourceTag(keyPrefix);
        adapter.setItems(mSubList);
    }

    public void bindQuestionWithAnswers(View view, final QuestionInfo info, String keyPrefix) {

        readingTextView.a(view, "english_read_" + keyPrefix);
        readingTextView.getPageBuilder(view, "english_read_" + keyPrefix, info.question)
                .setTextSize(Const.DP_1 * 15)
                .setAutoWrap(false)
                .release();

        //设置折叠
        collapsedLayoutParams.height = (100) * Const.DP_1;
        if (info.extraNumber == 1) {
            updateExpandState(false, info.isExtraFlag);
        } else if (info.extraNumber == 2) {
            updateExpandState(true, true);
        } else {
            readingTextView.setLayoutParams(expandedLayoutParams);
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (info.extraNumber == 0) {
                        if (readingTextView.getHeight() > (100) * Const.DP_1) {
                            info.isExtraFlag = false;
                            updateExpandState(false, info.isExtraFlag);
                            info.extraNumber = 1;
                        } else {
                            info.isExtraFlag = true;
                            updateExpandState(true, true);
                            info.extraNumber = 2;
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.isExtraFlag = !info.isExtraFlag;
                updateExpandState(false, info.isExtraFlag);
            }
        });
        //把答案解析出来，放入到SubList中，
        fillStepAnswers(info);
        // fillStepAnswers runs before setItems so the rows receive the answers written into
        // extraName.
        List<QuestionInfo> mSubList = info.subQuestions;
        adapter.setSourceTag(keyPrefix);
        adapter.setIsExam(true);
        adapter.setItems(mSubList);


    }

    /**
     * Reads info.extraName as JSON such as {"stepQuestionList":[{"answer":"B"},{"answer":"A"}]}
     * and writes each answer into the sub-question at the same index, replacing its extraName. The
     * array must not be longer than subQuestions and each element must be an object; a missing
     * answer key yields an empty string. Malformed JSON only prints the stack trace and leaves
     * every sub-question unchanged.
     */
    private void fillStepAnswers(QuestionInfo info) {
        if (!TextUtils.isEmpty(info.extraName)) {
            try {
                JSONObject json = new JSONObject(info.extraName);
                JSONArray array = json.optJSONArray("stepQuestionList");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        info.subQuestions.get(i).extraName = array.optJSONObject
                                (i).optString("answer");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isFull means the passage fits: 10dp bottom margin, no toggle, no divider. Otherwise the
     * margin is cleared, the toggle shows, and the divider appears only while folded; isExpand
     * then picks the 100dp or wrap-content params and the matching label and arrow.
     */
    private void updateExpandState(boolean isFull, boolean isExpand) {

        if (isFull) {
            expandedLayoutParams.setMargins(0, 0, 0, 10 * Const.DP_1);
            moreButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            expandedLayoutParams.setMargins(0, 0, 0, 0);
            moreButton.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(isExpand ? View.GONE : View.VISIBLE);
        }

        if (!isExpand) {
            readingTextView.setLayoutParams(collapsedLayoutParams);
            moreButton.setText("展开全文");
        } else {
            readingTextView.setLayoutParams(expandedLayoutParams);
            moreButton.setText("收起全文");
        }
        setArrowDrawable(isExpand, moreButton);
    }

    private void setArrowDrawable(boolean expand, TextView btnExpand) {
        Drawable drawable = null;
        if (expand) {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable
                    .homework_knowledge_map_arrow);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.down_arrow);
        }
        // setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
        // intrinsic size first; otherwise the arrow has empty bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable
                .getIntrinsicHeight());
        btnExpand.setCompoundDrawables(null, null, drawable, null);
    }

    public void setOnItemClickListener(HWAdapterClickListener listener) {

    }

}
