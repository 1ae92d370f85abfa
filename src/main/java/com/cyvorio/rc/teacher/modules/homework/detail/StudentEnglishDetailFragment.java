/*
 * Shows one student's English homework result inside the teacher's homework detail screen, adding
 * English-specific loading and list rows to the generic student work detail. For action 4,
 * onProcess fetches the student result from the daily homework result URL, and onGet binds it to
 * the shared listView. Question type "38" (role play) uses the role adapter; every other type uses
 * the section adapter. Both methods branch on the same questionType, which keeps the object
 * fetched matched to the cast in onGet. Type "3006" adds a footer that opens the offline dictation
 * detail, and role rows open a per-role detail fragment through RoleClickListener.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.widget.AccuracGridView;
import com.solsabex.framework.app.widget.AccuracListView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.EnglishQuestionSectionItem;
import com.cyvorio.rc.teacher.modules.beans.HWEnRoleStudentSummaryItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineStudentEnglishInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineStudentEnglishOfflineDictationInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkMultiDetailAdapter;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.HashMap;

public class StudentEnglishDetailFragment extends StudentWorkDetailFragment {
    /**
     * Passed under the "question" argument to the offline dictation detail when the dictation
     * footer is tapped.
     */
    protected OnlineStudentEnglishOfflineDictationInfo offlineDictationInfo;
    /**
     * Rebuilt with the subject type on each action-4 result, then sent with the question-number
     * click event from the section list.
     */
    protected HashMap<String, String> logParams;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Only the "3006" dictation type gets this footer, and it is attached once each time the
        // view is created.
        if (TextUtils.equals(questionType, "3006")) {
            View footer = View.inflate(getContext(), R.layout.layout_student_en_dictation_question_footview, null);
            footer.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The tap is logged with the dictation type before the detail fragment
                            // is opened.
                            HashMap<String, String> params = new HashMap<>();
                            params.put("dictationType", questionType);
                            BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.hwEvent8211, params, false);

                            // The new fragment reads "question" as its dictation info and also
                            // reads "homework_question_type". No "from" key is set here, so it
                            // takes its non-overview branch.
                            Bundle args = new Bundle();
                            args.putSerializable("question", offlineDictationInfo);
                            args.putString("homework_question_type", questionType);
                            StudentEnglishOfflineDictationDetailFragment fragment = newFragment(getContext(), StudentEnglishOfflineDictationDetailFragment.class);
                            fragment.setArguments(args);
                            showFragment(fragment);
                        }
                    }
            );
            listView.addFooterView(footer);
        }
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... infos) {
        // action 4 loads this student's result
        if (type == 4) {
            // The URL is built from the ranked student's id and the homework id. Type "38" is
            // parsed as a role summary and every other type as section-based English info. The
            // cast in onGet relies on this same split.
            String url = OnlineServices.buildDailyHomeworkStudentResultUrl(rankItem.studentId, homeworkId);
            if (TextUtils.equals(questionType, "38")) {
                return new DataAcquirer<HWEnRoleStudentSummaryItem>().get(url, new HWEnRoleStudentSummaryItem());
            } else {
                return new DataAcquirer<OnlineStudentEnglishInfo>().get(url, new OnlineStudentEnglishInfo());
            }
        } else {
            // Any other action falls through to the parent's loading.
            return super.onProcess(type, flag, infos);
        }
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... infos) {
        // The parent handles its share of the result first; the English list is bound only for
        // action 4.
        super.onGet(type, flag, baseObject, infos);
        if (type == 4) {
            logParams = new HashMap<>();
            logParams.put("subject", subjectType);
            // This check must match the one in onProcess, because each branch casts baseObject to
            // the type fetched there.
            if (TextUtils.equals(questionType, "38")) {
                HWEnRoleStudentSummaryItem item = (HWEnRoleStudentSummaryItem) baseObject;
                EnglishRoleQuestionAdapter adapter = new EnglishRoleQuestionAdapter(getActivity());
                listView.setAdapter(adapter);
                adapter.setItems(item.questions);
            } else {
                OnlineStudentEnglishInfo englishInfo = (OnlineStudentEnglishInfo) baseObject;
                EnglishQuestionAdapter adapter = new EnglishQuestionAdapter(getActivity());
                listView.setAdapter(adapter);
                // Row taps only log analytics events with logParams; they do not navigate
                // anywhere.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        UmengUtils.logEvent(EventConsts.clickStuQuestionNumber, logParams);
                        BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.hwEvent1271);
                    }
                });
                // Each element of sections3 becomes one section row drawn by
                // EnglishQuestionAdapter.
                adapter.setItems(englishInfo.sections3);
            }
        }
    }

    @Override
    protected String getAccuracyText() {
        // Role play shows an average score instead of the parent's accuracy text. It is an HTML
        // fragment with a grey label and a bold grey value; for a score of 85 the value reads "85
        // 分".
        if (TextUtils.equals(questionType, "38")) {
            String color = "#535353";
            return String.format("<font color=\"" + color + "\">平均分数 </font><b>" +
                    "<font color=\"" + color + "\">%s</font></b>", rankItem.score + " 分");
        } else {
            return super.getAccuracyText();
        }
    }

    /**
     * Opens the per-role detail for one role of one question pack. Each role text view gets its
     * own instance holding that role name and pack id.
     */
    class RoleClickListener implements View.OnClickListener {
        private String roleName;
        private String questionId;

        public RoleClickListener(String roleName, String questionId) {
            this.roleName = roleName;
            this.questionId = questionId;
        }

        @Override
        public void onClick(View v) {
            UmengUtils.onEvent(EventConsts.clickStudentQuestionNumber);
            BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.hwEvent8024);

            // Starts from a copy of this fragment's arguments so the existing keys carry over,
            // then adds the homework, pack, role and student keys the role detail reads.
            Bundle args = new Bundle(getArguments());
            args.putString(EnRoleStudentDetailFragment.homeWorkIdKey,homeworkId);
            args.putString(EnRoleStudentDetailFragment.questionPackageIdKey, questionId);
            args.putString(EnRoleStudentDetailFragment.rolesKey, roleName);
            args.putString(EnRoleStudentDetailFragment.studentIdKey, rankItem.studentId);
            args.putString(EnRoleStudentDetailFragment.studentNameKey, rankItem.userName);
            EnRoleStudentDetailFragment fragment = newFragment(getActivity(), EnRoleStudentDetailFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    }

    /**
     * Adds the unit header views to the base holder. It also caches the head line's original
     * background so recycled rows can be restored to it.
     */
    class EnglishViewHolder extends ViewHolder {
        public FrameLayout unitLayout;
        public TextView unitText;
        public TextView unitCountText;
        public Drawable headLeftLineBackground;
    }

    /**
     * Renders one English section per row, with its unit header, right/total count and a nested
     * grid or list of questions.
     */
    public class EnglishQuestionAdapter extends SingleTypeAdapter<EnglishQuestionSectionItem> {

        public EnglishQuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EnglishViewHolder viewHolder;
            // Views are looked up once per inflated row and kept in the tag; recycled rows reuse
            // that holder.
            if (convertView == null) {
                viewHolder = new EnglishViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_student_english_questions_item, null);
                viewHolder.rootView = convertView.findViewById(R.id.model_layout);
                viewHolder.footerView = convertView.findViewById(R.id.line);
                viewHolder.groupView = convertView.findViewById(R.id.line_model_bottom);
                viewHolder.unitLayout = (FrameLayout) convertView.findViewById(R.id.layout_english_question_unit);
                viewHolder.unitText = (TextView) convertView.findViewById(R.id.english_question_unit);
                viewHolder.unitCountText = (TextView) convertView.findViewById(R.id.question_count_unit);
                viewHolder.modelName = (TextView) convertView.findViewById(R.id.tv_item_model_name);
                viewHolder.questionCount = (TextView) convertView.findViewById(R.id.question_count);
                viewHolder.questionGrid = (AccuracGridView) convertView.findViewById(R.id.question_grid);
                viewHolder.questionList = (AccuracListView) convertView.findViewById(R.id.question_list);
                viewHolder.headLeftLine = convertView.findViewById(R.id.head_left_line);
                viewHolder.headLeftLineBackground = viewHolder.headLeftLine.getBackground();
                viewHolder.extraView = convertView.findViewById(R.id.line_section_bottom);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EnglishViewHolder) convertView.getTag();
            }
            EnglishQuestionSectionItem item = (EnglishQuestionSectionItem) getItem(position);
            // Restores the cached background first, because the type and exam checks below may
            // have replaced it on a recycled row.
            viewHolder.headLeftLine.setBackgroundDrawable(viewHolder.headLeftLineBackground);

            // Types "3005" and "3006" recolour the head line and show the footer line.
            if (TextUtils.equals("3005", questionType) ||
                    TextUtils.equals("3006", questionType)) {
                viewHolder.headLeftLine.setBackgroundResource(R.drawable.bg_corner_2_d27cd6);
                viewHolder.footerView.setVisibility(View.VISIBLE);
            }
            // Type "46" hides both bottom separators; every other type shows them.
            if (TextUtils.equals("46", questionType)) {
                viewHolder.extraView.setVisibility(View.GONE);
                viewHolder.groupView.setVisibility(View.GONE);
            } else {
                viewHolder.extraView.setVisibility(View.VISIBLE);
                viewHolder.groupView.setVisibility(View.VISIBLE);
            }
            // Rows without a unit name hide the whole unit header.
            if (TextUtils.isEmpty(item.unitName)) {
                viewHolder.unitLayout.setVisibility(View.GONE);
            } else {
                viewHolder.unitLayout.setVisibility(View.VISIBLE);
                viewHolder.unitText.setVisibility(View.VISIBLE);
            }

            // Type "3007" hides the model block and shows the count in the unit header instead.
            // For example, 7 right out of 10 gives "7/10道正确".
            if (TextUtils.equals(questionType, "3007")) {
                viewHolder.rootView.setVisibility(View.GONE);
                viewHolder.unitCountText.setVisibility(View.VISIBLE);
                viewHolder.unitCountText.setText(item.rightCount + "/" + item.totalCount + "道正确");
            } else {
                viewHolder.unitCountText.setVisibility(View.GONE);
            }

            viewHolder.unitText.setText(item.unitName);
            viewHolder.modelName.setText(item.modelName);
            viewHolder.questionCount.setText(item.rightCount + "/" + item.totalCount + "道正确");
            // Exam sections override whatever head line colour was set above.
            if (HomeworkMultiDetailAdapter.isExamType(item.modelName)) {
                viewHolder.headLeftLine.setBackgroundResource(R.drawable.bg_corner_2_purple_press);
            }
            // Section type 21 lists its questions with the step adapter, and every other type uses
            // the grid. A new inner adapter is built on every bind.
            if (item.sectionType == 21) {
                viewHolder.questionGrid.setVisibility(View.GONE);
                viewHolder.questionList.setVisibility(View.VISIBLE);
                StepTypeAdapter stepTypeAdapter = new StepTypeAdapter(getActivity());
                stepTypeAdapter.setItems(item.questions);
                viewHolder.questionList.setAdapter(stepTypeAdapter);
            } else {
                viewHolder.questionGrid.setVisibility(View.VISIBLE);
                viewHolder.questionList.setVisibility(View.GONE);
                CommonTypeAdapter commonTypeAdapter = new CommonTypeAdapter(getActivity());
                commonTypeAdapter.setItems(item.questions);
                viewHolder.questionGrid.setAdapter(commonTypeAdapter);
            }
            return convertView;
        }
    }

    /**
     * Renders one role-play question pack per row, with its section header, title, score and two
     * role buttons.
     */
    public class EnglishRoleQuestionAdapter extends SingleTypeAdapter<HWEnRoleStudentSummaryItem.EnRoleQuestion> {

        public EnglishRoleQuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EnglishRoleViewHolder holder;
            if (convertView == null) {
                holder = new EnglishRoleViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.hw_en_role_student_summay_item, null);
                holder.coupleText = (TextView) convertView.findViewById(R.id.hw_en_role_student_summary_item_couple);
                holder.titleText = (TextView) convertView.findViewById(R.id.hw_en_role_student_summary_item_title);
                holder.scoreText = (TextView) convertView.findViewById(R.id.hw_en_role_student_summary_item_score);
                holder.firstRoleText = (TextView) convertView.findViewById(R.id.hw_en_role_student_summary_item_first_role);
                holder.secondRoleText = (TextView) convertView.findViewById(R.id.hw_en_role_student_summary_item_second_role);
                holder.unitText = (TextView) convertView.findViewById(R.id.english_question_unit);
                convertView.setTag(holder);
            } else {
                holder = (EnglishRoleViewHolder) convertView.getTag();
            }

            HWEnRoleStudentSummaryItem.EnRoleQuestion item = getItem(position);

            // The section header appears only when the item has a section name.
            if (TextUtils.isEmpty(item.sectionName)) {
                holder.unitText.setVisibility(View.GONE);
            } else {
                holder.unitText.setVisibility(View.VISIBLE);
                holder.unitText.setText(item.sectionName);
            }
            holder.coupleText.setText(item.title);
            holder.titleText.setText(item.packName);
            holder.scoreText.setText(item.score + "分");
            // Role buttons are filled only when at least two roles exist, and only the first two
            // are used. Otherwise the texts and listeners are cleared, so a recycled row does not
            // keep the previous item's roles.
            if (item.roles != null && item.roles.size() > 1) {
                holder.firstRoleText.setText("角色:" + item.roles.get(0));
                holder.secondRoleText.setText("角色:" + item.roles.get(1));

                holder.firstRoleText.setOnClickListener(new RoleClickListener(item.roles.get(0), item.packId));
                holder.secondRoleText.setOnClickListener(new RoleClickListener(item.roles.get(1), item.packId));
            } else {
                holder.firstRoleText.setText("");
                holder.secondRoleText.setText("");
                holder.firstRoleText.setOnClickListener(null);
                holder.secondRoleText.setOnClickListener(null);
            }

            return convertView;
        }
    }

    /**
     * Holds the role row views, which are looked up once per inflated row.
     */
    class EnglishRoleViewHolder {
        TextView coupleText;
        TextView titleText;
        TextView scoreText;
        TextView firstRoleText;
        TextView secondRoleText;
        TextView unitText;
    }
}
