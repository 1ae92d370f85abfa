/*
 * Shows how students answered one math question: a one-row grid of answer options or result groups
 * with their share of students, and below it the students of the selected entry with a colored
 * count. onProcess chooses the choice or fill-in detail request from questionType, and onGet turns
 * the response into QuestionDetailItem entries plus a label-to-students map, preselects one entry
 * and fills displayedDetails. A grid tap moves the highlight and calls selectOption, which refills
 * displayedDetails from the map. updateCountText then toggles the empty view and styles the count.
 * Remarks loaded from the local database in onCreateImpl reach the detail adapter as name
 * overrides.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineChoiceDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineFillDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionDetailItem;
import com.cyvorio.rc.teacher.modules.beans.StudentQuestionDetail;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.homework.adapter.MathQuestionDetailAdapter;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class MathQuestionDetailFragment extends BaseUIFragment<UIFragmentHelper> {
    private GridView answerOptionGrid;
    private ListView detailList;
    private TextView countText;
    private String questionId;
    private AnswerOptionAdapter optionAdapter;
    /**
     * Denominator for every percentage and for the right-hand side of the count text; when it is
     * zero every percentage is set to 0 instead of being divided.
     */
    private int totalCount;
    private MathQuestionDetailAdapter detailAdapter;
    /**
     * Grid entries in display order; a position in the grid is an index into this list.
     */
    private ArrayList<QuestionDetailItem> items;
    /**
     * Keyed by entry label (A to D, or 错误/半对/正确), so selectOption can find the students of any
     * grid position by its label.
     */
    private HashMap<String, List<StudentQuestionDetail>> studentDetailsMap;
    /**
     * Students of the selected entry, cleared and refilled on each selection.
     */
    private ArrayList<StudentQuestionDetail> displayedDetails;
    private String homeworkId;
    private int mathHomeworkType;
    private BoxEmptyView emptyView;
    /**
     * 1 selects the choice request and letter options; every other value is handled as fill-in,
     * and 29 or 70 add a 半对 group.
     */
    private int questionType;
    private Map<String, String> remarksMap;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        if (getArguments() != null) {
            // Missing keys give 0 for the ints and null for the strings.
            mathHomeworkType = getArguments().getInt("math_homework_type");
            totalCount = getArguments().getInt("total_count");
            homeworkId = getArguments().getString("homework_id");
            questionType = getArguments().getInt("homework_question_type");
            questionId = getArguments().getString("question_Id");

        }
        // Loaded before the view exists so onViewCreatedImpl can hand it to the detail adapter.
        remarksMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_math_qeustion_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("答题分布");
        answerOptionGrid = (GridView) view.findViewById(R.id.answer_option_grid);
        detailList = (ListView) view.findViewById(R.id.lv_student_detail);
        countText = (TextView) view.findViewById(R.id.tv_count);
        emptyView = getUIFragmentHelper().getBoxEmptyView();
        ((RelativeLayout.LayoutParams) emptyView.getLayoutParams()).topMargin = UIUtils.dip2px(55.0F);

        optionAdapter = new AnswerOptionAdapter(getActivity());
        answerOptionGrid.setAdapter(optionAdapter);
        // The highlight is updated first, then selectOption refreshes the list and count for the
        // same position.
        answerOptionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                optionAdapter.setSelectedIndex(position);
                selectOption(position);
            }
        });

        displayedDetails = new ArrayList<>();
        detailAdapter = new MathQuestionDetailAdapter(getActivity(), questionType);
        detailAdapter.setNameOverrides(remarksMap);
        detailList.setAdapter(detailAdapter);

        loadDefaultData(0, 1);
    }

    @Override
    public BaseObject onProcess(int what, int arg1, Object... params) {
        // The response class chosen here must match the cast onGet makes for the same
        // questionType.
        if (questionType == 1) {
            String url = OnlineServices.getChoiceDetailUrl(homeworkId, questionId, mathHomeworkType);
            return new DataAcquirer<OnlineChoiceDetailInfo>().acquire(url, new OnlineChoiceDetailInfo(), -1L);
        } else {
            String url = OnlineServices.getFillinDetailUrl(homeworkId, questionId, mathHomeworkType);
            return new DataAcquirer<OnlineFillDetailInfo>().acquire(url, new OnlineFillDetailInfo(), -1L);
        }
    }

    @Override
    public void onGet(int what, int arg1, BaseObject baseObject, Object... params) {
        super.onGet(what, arg1, baseObject, params);
        items = new ArrayList<>();
        studentDetailsMap = new HashMap<>();
        // Preselects the last correct option, or the first one
        int selectedIndex = 0;
        if (questionType == 1) {
            OnlineChoiceDetailInfo detailInfo = (OnlineChoiceDetailInfo) baseObject;
            String rightChoice = "";
            try {
                // rightAnswer is parsed as a JSON array whose first element carries the choice
                // string; if parsing fails rightChoice stays empty and no option counts as
                // correct. With contains, a value such as "AC" marks both A and C correct.
                rightChoice = new JSONArray(detailInfo.rightAnswer).optJSONObject(0).optString("choice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ArrayList<StudentQuestionDetail> aDetailList = detailInfo.aDetails;
            ArrayList<StudentQuestionDetail> bDetailList = detailInfo.bDetails;
            ArrayList<StudentQuestionDetail> cDetailList = detailInfo.cDetails;
            ArrayList<StudentQuestionDetail> dDetailList = detailInfo.dDetails;

            if (aDetailList != null) {
                // The percentage is truncated, e.g. 7 of 30 students gives 7 / 30 * 100 = 23.33,
                // stored as 23. An option whose list is null gets no grid entry at all, so later
                // options shift left.
                QuestionDetailItem item = new QuestionDetailItem("A", totalCount == 0 ? 0 : (int) ((aDetailList.size() + 0.0f) / totalCount * 100), rightChoice.contains("A"));
                items.add(item);
                studentDetailsMap.put("A", aDetailList);
                // A is added first, so nothing needs clearing; the later options clear before
                // adding so only the last correct option's students remain.
                if (rightChoice.contains("A")) {
                    selectedIndex = 0;
                    displayedDetails.addAll(aDetailList);
                }
            }

            if (bDetailList != null) {
                QuestionDetailItem item = new QuestionDetailItem("B", totalCount == 0 ? 0 : (int) ((bDetailList.size() + 0.0f) / totalCount * 100), rightChoice.contains("B"));
                items.add(item);
                studentDetailsMap.put("B", bDetailList);
                if (rightChoice.contains("B")) {
                    // items.size() - 1 is the position just added, which stays right even when
                    // earlier options were skipped, e.g. with A null, B sits at position 0.
                    selectedIndex = items.size() - 1;
                    displayedDetails.clear();
                    displayedDetails.addAll(bDetailList);
                }
            }

            if (cDetailList != null) {
                QuestionDetailItem item = new QuestionDetailItem("C", totalCount == 0 ? 0 : (int) ((cDetailList.size() + 0.0f) / totalCount * 100), rightChoice.contains("C"));
                items.add(item);
                studentDetailsMap.put("C", cDetailList);
                if (rightChoice.contains("C")) {
                    selectedIndex = items.size() - 1;
                    displayedDetails.clear();
                    displayedDetails.addAll(cDetailList);
                }
            }

            if (dDetailList != null) {
                QuestionDetailItem item = new QuestionDetailItem("D", totalCount == 0 ? 0 : (int) ((dDetailList.size() + 0.0f) / totalCount * 100), rightChoice.contains("D"));
                items.add(item);
                studentDetailsMap.put("D", dDetailList);
                if (rightChoice.contains("D")) {
                    selectedIndex = items.size() - 1;
                    displayedDetails.clear();
                    displayedDetails.addAll(dDetailList);
                }
            }
        } else {
            OnlineFillDetailInfo detailInfo = (OnlineFillDetailInfo) baseObject;
            // A list that the response leaves out counts as empty.
            if (detailInfo.errorList == null) {
                detailInfo.errorList = new ArrayList<>();
            }
            if (detailInfo.halfRightList == null) {
                detailInfo.halfRightList = new ArrayList<>();
            }
            if (detailInfo.rightList == null) {
                detailInfo.rightList = new ArrayList<>();
            }
            // 错误 is always first and is flagged not correct.
            QuestionDetailItem item = new QuestionDetailItem("错误", totalCount == 0 ? 0 : (int) ((detailInfo.errorList.size() + 0.0f) / totalCount * 100), false);
            items.add(item);
            studentDetailsMap.put("错误", detailInfo.errorList);

            // Only question types 29 and 70 get a middle 半对 entry, so the grid shows three columns
            // for them and two for other fill-in types.
            if (questionType == 29 || questionType == 70) {
                item = new QuestionDetailItem("半对", totalCount == 0 ? 0 : (int) ((detailInfo.halfRightList.size() + 0.0f) / totalCount * 100), false);
                items.add(item);
                studentDetailsMap.put("半对", detailInfo.halfRightList);
            }

            // 正确 is always last and is the only fill-in entry flagged correct.
            item = new QuestionDetailItem("正确", totalCount == 0 ? 0 : (int) ((detailInfo.rightList.size() + 0.0f) / totalCount * 100), true);
            items.add(item);
            studentDetailsMap.put("正确", detailInfo.rightList);

            // Fill-in questions open on the 错误 group, which is position 0 and matches the default
            // selectedIndex.
            displayedDetails.addAll(detailInfo.errorList);
        }

        // One column per entry keeps all options in a single row.
        answerOptionGrid.setNumColumns(items.size());
        optionAdapter.setItems(items);
        optionAdapter.setSelectedIndex(selectedIndex);

        detailAdapter.setItems(displayedDetails);
        // Passes the preselected entry's flag and label so the count color matches the highlighted
        // cell.
        updateCountText(displayedDetails.size(), items.get(selectedIndex).correct, items.get(selectedIndex).label);
    }

    private void selectOption(int position) {
        // Looks the students up by label; if the label has no entry in the map the list stays
        // empty and the empty view appears.
        String selectedLabel = items.get(position).label;
        displayedDetails.clear();

        if (studentDetailsMap.containsKey(selectedLabel)) {
            displayedDetails.addAll(studentDetailsMap.get(selectedLabel));
        }

        updateCountText(displayedDetails.size(), items.get(position).correct, selectedLabel);
        detailAdapter.notifyDataSetChanged();
    }

    private void updateCountText(int count, boolean correct, String label) {
        if (count == 0) {
            // A count of zero shows the empty view over the list, and any other count hides it.
            emptyView.showEmpty(R.drawable.icon_empty_default, "此列表暂无学生");
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // For 12 of 30 the text is "12/30"; the slash is at 2, so index is 3 and "12/" gets the
        // group color at 15dp while "30" is grey at 12dp.
        String countLabel = count + "/" + totalCount;
        int index = countLabel.indexOf('/') + 1;
        SpannableString styledText = new SpannableString(countLabel);
        int color = 0;
        // The fixed fill-in labels choose their color by name; choice letters fall back to the
        // correct flag, blue when correct and red otherwise.
        if (TextUtils.equals("半对", label)) {
            color = ContextCompat.getColor(getActivity(), R.color.color_ffb41e);
        } else if (TextUtils.equals("正确", label)) {
            color = ContextCompat.getColor(getActivity(), R.color.default_blue);
        } else if (TextUtils.equals("错误", label)) {
            color = ContextCompat.getColor(getActivity(), R.color.red_fail);
        } else {
            color = ContextCompat.getColor(getActivity(), correct ? R.color.default_blue : R.color.red_fail);
        }
        styledText.setSpan(new ForegroundColorSpan(color), 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(15, true), 0, index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_b1b5bb)), index, styledText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(12, true), index, styledText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        countText.setText(styledText);
    }

    /**
     * Adapter for the option row; selectedIndex is its only state, set by onGet for the
     * preselection and by grid taps.
     */
    class AnswerOptionAdapter extends SingleTypeAdapter<QuestionDetailItem> {
        int selectedIndex = 0;

        public AnswerOptionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (null == view) {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.answer_option_item, null);
                holder.optionText = (TextView) view.findViewById(R.id.option_txt);
                holder.rateText = (TextView) view.findViewById(R.id.rate_txt);
                holder.textContainer = (ViewGroup) view.findViewById(R.id.txt_container);
                holder.container = (ViewGroup) view.findViewById(R.id.container);
                holder.bottomDivider = view.findViewById(R.id.bottom_divider);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Every cell is forced to 55dp tall, the same value given to the empty view's top
            // margin.
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(55.0F)));
            QuestionDetailItem item = (QuestionDetailItem) getItem(i);
            String label = item.label;
            holder.optionText.setText(label);

            int textColor = 0;
            int bgColor = 0;

            // Fill-in labels get fixed colors by name; letters use the correct flag, the same
            // split updateCountText makes.
            if (TextUtils.equals("半对", label)) {
                textColor = ContextCompat.getColor(getActivity(), R.color.color_ffb41e);
                bgColor = 0xFFFFE6B4;
            } else if (TextUtils.equals("正确", label)) {
                textColor = ContextCompat.getColor(getActivity(), R.color.color_right_answer);
                bgColor = 0xFFE3F3FF;
            } else if (TextUtils.equals("错误", label)) {
                textColor = ContextCompat.getColor(getActivity(), R.color.red_fail);
                bgColor = 0xFFFFE8ED;
            } else {
                textColor = ContextCompat.getColor(getActivity(), item.correct ? R.color.color_right_answer : R.color.red_fail);
                bgColor = item.correct ? 0xFFE3F3FF : 0xFFFFE8ED;
            }

            holder.optionText.setTextColor(textColor);
            // Letters of choice questions are drawn larger than the fill-in group labels.
            holder.optionText.setTextSize(questionType == 1 ? 24f : 18f);
            holder.rateText.setText(item.percent + "%");

            // Only the selected cell is tinted and loses its bottom divider; the others stay white
            // with the divider shown.
            if (i == selectedIndex) {
                holder.bottomDivider.setVisibility(View.INVISIBLE);
                holder.container.setBackgroundColor(bgColor);
            } else {
                holder.bottomDivider.setVisibility(View.VISIBLE);
                holder.container.setBackgroundColor(getResources().getColor(R.color.white));
            }
            return view;
        }

        /**
         * Redraws the whole grid so the old highlight is removed and the new one appears.
         */
        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        private class ViewHolder {
            public TextView optionText;
            public TextView rateText;
            public ViewGroup textContainer;
            public ViewGroup container;
            public View bottomDivider;
        }
    }
}
