/*
 * Shows the students of one online English exam as a list, built from the exam detail passed in
 * the fragment arguments. onCreateImpl reads the arguments and calls loadStudents, which flattens
 * the exam's student lists into one ArrayList of StudentInfo rows before any view exists. For exam
 * status 2 it uses a plain list under a count header, for status 3 a list split into sections with
 * title rows, for status 1 an empty-state view, and any other status an empty list. The inner
 * adapter reads the same examDetail and students to pick a layout for each row. The list also
 * takes part in a nested scroll set up through setOuterScroller.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.homework.dialog.ExamLevelIntroduceDialog;
import com.cyvorio.rc.teacher.modules.homework.dialog.ExamResitIntroduceDialog;
import com.cyvorio.rc.teacher.modules.homework.exam.NewEngExamStudentDetailFragment;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerListView;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScroller;
import com.cyvorio.rc.teacher.widgets.headviewpager.InnerScrollerContainer;
import com.cyvorio.rc.teacher.widgets.headviewpager.OuterScroller;

import java.util.ArrayList;
import java.util.Map;

public class EnExamStudentListFragment extends BaseUIFragment<UIFragmentHelper> implements InnerScrollerContainer {

    /**
     * Can be set through setOuterScroller before the view exists, and is then attached in
     * onViewCreatedImpl.
     */
    protected OuterScroller outerScroller;
    protected int scrollOffset;
    /**
     * Top margin, read from the arguments, for the empty-state view shown when the exam status is
     * 1.
     */
    public int emptyMarginTop;
    /**
     * Rows for the adapter, filled once by loadStudents; title rows and student rows share this
     * one list.
     */
    private ArrayList<StudentInfo> students = new ArrayList<>();
    private InnerListView rankList;
    private TextView submitCountView;
    private TextView totalStudentView;
    private EnExamRankListAdapter rankAdapter;
    private OnlineExaminationDetailInfo examDetail;

    /**
     * One list row: either a student copied from an exam item or, when sectionType is set, a
     * section title with no student data.
     */
    public static class StudentInfo extends OnlineExaminationDetailInfo.ExaminationItem {
        /**
         * 1 gives a scored row that opens the student detail on click; 2 gives a not-involved row
         * that only shows a toast. Title rows keep the default 0.
         */
        public int submitState;
        // 1, 2 or 3 marks a section title row instead of a student row
        public int sectionType;
        /**
         * Position within its own section, starting at 1, so numbering starts again in each
         * section; it stays 0 in status 2 and on title rows.
         */
        public int rankIndex;

        public StudentInfo() {
        }

        /**
         * Copies the item's fields one by one, so fields added to ExaminationItem later are not
         * carried over unless they are added here.
         */
        public StudentInfo(OnlineExaminationDetailInfo.ExaminationItem item) {
            orderId = item.orderId;
            studentId = item.studentId;
            userName = item.userName;
            headPhoto = item.headPhoto;
            totalScore = item.totalScore;
            rightRate = item.rightRate;
            rate = item.rate;
            spendTime = item.spendTime;
            remark = item.remark;
            avatarUrl = item.avatarUrl;
            ranking = item.ranking;
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
        // Without arguments examDetail stays null and loadStudents is skipped.
        if (getArguments() != null) {
            examDetail = (OnlineExaminationDetailInfo) getArguments().getSerializable("EnglishExamSubmitInfo");
            emptyMarginTop = getArguments().getInt("key_empty_margin_top");
            loadStudents();
        }
    }

    /**
     * Must run after examDetail is set, and only once, because it appends to students and never
     * clears it except in the last branch.
     */
    void loadStudents() {
        // Status 2 has no title rows: submitted students come first and non-participants after
        // them, with no rank index.
        if (examDetail.examStatus == 2) {
            for (OnlineExaminationDetailInfo.ExaminationItem item : examDetail.submitStudentList) {
                StudentInfo student = new StudentInfo(item);
                student.submitState = 1;
                students.add(student);
            }

            for (OnlineExaminationDetailInfo.ExaminationItem item : examDetail.notInvolvedStudentList) {
                StudentInfo student = new StudentInfo(item);
                student.submitState = 2;
                students.add(student);
            }
        } else if (examDetail.examStatus == 3) {

            // For status 3, a title row is only added when its section has students, so an empty
            // section leaves no header. For example, 2 submitted, 1 resit and 0 not-involved
            // gives: title 1, rank 1, rank 2, title 2, rank 1.
            StudentInfo submitTitle = new StudentInfo();
            submitTitle.sectionType = 1;
            if (examDetail.submitStudentList.size() > 0) {
                students.add(submitTitle);
            }

            int submitIndex = 0;
            for (OnlineExaminationDetailInfo.ExaminationItem item : examDetail.submitStudentList) {
                StudentInfo student = new StudentInfo(item);
                student.submitState = 1;
                submitIndex++;
                student.rankIndex = submitIndex;
                students.add(student);
            }

            StudentInfo resitTitle = new StudentInfo();
            resitTitle.sectionType = 2;
            if (examDetail.resitStudentList.size() > 0) {
                students.add(resitTitle);
            }

            int resitIndex = 0;
            for (OnlineExaminationDetailInfo.ExaminationItem item : examDetail.resitStudentList) {
                StudentInfo student = new StudentInfo(item);
                // Resit students count as submitted, so their rows show a score and open the
                // detail screen.
                student.submitState = 1;
                resitIndex++;
                student.rankIndex = resitIndex;
                students.add(student);
            }

            StudentInfo notInvolvedTitle = new StudentInfo();
            notInvolvedTitle.sectionType = 3;
            if (examDetail.notInvolvedStudentList.size() > 0) {
                students.add(notInvolvedTitle);
            }

            int notInvolvedIndex = 0;
            for (OnlineExaminationDetailInfo.ExaminationItem item : examDetail.notInvolvedStudentList) {
                StudentInfo student = new StudentInfo(item);
                student.submitState = 2;
                notInvolvedIndex++;
                student.rankIndex = notInvolvedIndex;
                students.add(student);
            }

        } else {
            // Any other status leaves the list empty; status 1 shows an empty-state view instead,
            // and other statuses show an empty list.
            students.clear();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.fragment_homework_detail, null);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        rankList = (InnerListView) view.findViewById(R.id.rank_list);
        // Uses whatever outerScroller and offset setOuterScroller stored before the view was
        // created; these may still be null or 0.
        rankList.attachOuterScroller(outerScroller, scrollOffset);
        rankList.setDividerHeight(0);

        // The count header is only added in status 2, and submitCountView and totalStudentView are
        // only assigned here, so they are only set in that case.
        if (examDetail.examStatus == 2) {
            View headView = View.inflate(getActivity(), R.layout.layout_en_exam_number_of_reanswer, null);
            TextView titleView = (TextView) headView.findViewById(R.id.textView);
            titleView.setText("\u63d0\u4ea4\u4eba\u6570");
            submitCountView = (TextView) headView.findViewById(R.id.en_exam_detail_submit);
            totalStudentView = (TextView) headView.findViewById(R.id.en_exam_detail_total_student);
            rankList.addHeaderView(headView);
        }

        if (examDetail != null) {
            if (examDetail.examStatus == 2) {
                // The "" prefix turns the int counts into strings; for example, 12 of 30 shows as
                // "12" next to "/30".
                submitCountView.setText("" + examDetail.submitStudentNum);
                totalStudentView.setText("/" + examDetail.studentNum);
                rankList.setAdapter(rankAdapter = new EnExamRankListAdapter(getActivity()));
                rankAdapter.setItems(students);
            } else if (examDetail.examStatus == 1) {
                BoxEmptyView emptyView = new BoxEmptyView(getActivity());
                emptyView.setTopMargin(emptyMarginTop);
                emptyView.showEmpty(R.drawable.icon_no_activities, "\u6682\u672a\u5f00\u59cb", "", null, null);
                // -1 is MATCH_PARENT for both width and height, so the empty view covers the
                // list's parent, which is expected to be a ViewGroup.
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(-1, -1);
                ((ViewGroup)rankList.getParent()).addView(emptyView, layoutParams);
            } else {
                // Status 3 and any unknown status both end here; unknown statuses get an empty
                // list because loadStudents cleared it.
                rankList.setAdapter(rankAdapter = new EnExamRankListAdapter(getActivity()));
                rankAdapter.setItems(students);
            }

        }
    }

    @Override
    public void onPreAction(int callbackId, int actionId) {

    }

    @Override
    public BaseObject onProcess(int callbackId, int actionId, Object... objects) {
        // Returns null, so no background work is done for any action.
        return null;
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();

    }

    @Override
    public void onGet(int callbackId, int actionId, BaseObject baseObject, Object... objects) {
        super.onGet(callbackId, actionId, baseObject, objects);

    }

    @Override
    public void setOuterScroller(OuterScroller outerScroller, int scrollOffset) {
        if (outerScroller != this.outerScroller || scrollOffset != this.scrollOffset) {
            this.outerScroller = outerScroller;
            this.scrollOffset = scrollOffset;
            if (getInnerScroller() != null) {
                getInnerScroller().attachOuterScroller(this.outerScroller, this.scrollOffset);
            }
        }
    }

    /**
     * Returns the list itself, which serves as the inner scroller for the nested scroll setup.
     */
    public InnerScroller getInnerScroller() {
        return rankList;
    }

    /**
     * Draws both section title rows and student rows from one layout, switching between them by
     * setting view visibility.
     */
    public class EnExamRankListAdapter extends SingleTypeAdapter<StudentInfo> {

        private Map<String, String> remarkMap;

        public EnExamRankListAdapter(Context context) {
            super(context);
            // Loads the saved remarks once per adapter; remarks changed later are not seen until a
            // new adapter is created.
            remarkMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView);
        }

        /**
         * Reuses the Holder of a recycled view. Every branch below must reset the visibility and
         * listeners it depends on, or a recycled row keeps the state of its earlier row.
         */
        View createItemView( int position, View convertView){
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_en_exam_ranklist_item, null);
                holder = new Holder();
                holder.indexView = (TextView) convertView.findViewById(R.id.rank_item_index);
                holder.headPhoto = (ImageView) convertView.findViewById(R.id.rank_item_headphoto);
                holder.nameView = (TextView) convertView.findViewById(R.id.rank_item_name);
                holder.rightLayout = convertView.findViewById(R.id.rank_item_right_layout);
                holder.scoreView = (TextView) convertView.findViewById(R.id.rank_item_score);
                holder.rightRateView = (TextView) convertView.findViewById(R.id.rank_item_right_rate);
                holder.submitText = (TextView) convertView.findViewById(R.id.rank_item_submit_text);
                holder.enterArrow = convertView.findViewById(R.id.list_item_enter_arrow);
                holder.dividerLine = convertView.findViewById(R.id.rank_item_divider_line);
                holder.overtimeTag = (TextView) convertView.findViewById(R.id.rank_item_overtime_tag);
                holder.reviseTag = (TextView) convertView.findViewById(R.id.rank_item_revise_tag);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rank_item_layout);
                holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.layout_exam_titile_rl);
                holder.titleDesc = (TextView) convertView.findViewById(R.id.layout_exam_title_desc_tv);
                holder.titleNum = (TextView) convertView.findViewById(R.id.layout_exam_title_num_tv);
                holder.askIcon = (ImageView) convertView.findViewById(R.id.layout_exam_title_ask_iv);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            StudentInfo item = (StudentInfo) getItem(position);

            // An empty photo shows the default image, and a recycled row's pending load is cancelled.
            ImageUtil.displayImage(item.headPhoto, holder.headPhoto, R.drawable.default_headphoto_img);

            // A saved remark for the studentId takes precedence over userName. If both are empty,
            // a fixed fallback label is shown.
            if (TextUtils.isEmpty(remarkMap.get(item.studentId))) {
                if (!TextUtils.isEmpty(item.userName)) {
                    holder.nameView.setText(item.userName);
                } else {
                    holder.nameView.setText("\u672a\u77e5");
                }
            } else {
                holder.nameView.setText(remarkMap.get(item.studentId));
            }

            // Status 2 is checked before sectionType; its list never has title rows, so every row
            // shows only the submit text.
            if (examDetail.examStatus == 2) {
                holder.indexView.setVisibility(View.GONE);
                holder.rightLayout.setVisibility(View.GONE);
                holder.submitText.setVisibility(View.VISIBLE);
                holder.enterArrow.setVisibility(View.GONE);
                holder.titleLayout.setVisibility(View.GONE);
                if (item.submitState == 1) {
                    holder.submitText.setText("\u5df2\u4ea4\u5377");
                } else {
                    holder.submitText.setText("\u672a\u63d0\u4ea4");
                }
            } else if (item.sectionType == 1
                    || item.sectionType == 2
                    || item.sectionType == 3) {
                holder.titleLayout.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
                holder.askIcon.setVisibility(View.GONE);
                // Clears the listener left by a recycled row, because section 3 sets none.
                holder.askIcon.setOnClickListener(null);
                String title = "";
                String content = "";
                if (item.sectionType == 1) {
                    title = "\u63d0\u4ea4\u4eba\u6570";
                    // Shows counts such as "12/30" from examDetail, not the number of rows in the
                    // list.
                    content = examDetail.submitStudentNum + "/" + examDetail.studentNum;
                    holder.askIcon.setVisibility(View.VISIBLE);
                    holder.askIcon.setImageResource(R.drawable.ic_exam_notice);
                    holder.askIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is shown on this fragment, and 35 is passed to
                            // FrameDialog.create.
                            FrameDialog.create(getActivity(), ExamLevelIntroduceDialog.class, 35, null).show(EnExamStudentListFragment.this);
                        }
                    });
                } else if (item.sectionType == 2) {
                    title = "\u8865\u7b54\u4eba\u6570";
                    content = examDetail.resitStudentNum + "/" + examDetail.studentNum;
                    holder.askIcon.setVisibility(View.VISIBLE);
                    holder.askIcon.setImageResource(R.drawable.ic_exam_notice);
                    holder.askIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FrameDialog.create(getActivity(), ExamResitIntroduceDialog.class, 35, null).show(EnExamStudentListFragment.this);
                        }
                    });
                } else {
                    // The not-involved title shows no count and no help icon.
                    title = "\u672a\u53c2\u4e0e";
                    content = "";
                }
                holder.titleDesc.setText(title);
                holder.titleNum.setText(content);
            } else {
                holder.titleLayout.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);
                holder.indexView.setVisibility(View.VISIBLE);
                holder.indexView.setText("" + item.rankIndex);
                // Only the first three places within each section are marked selected.
                holder.indexView.setSelected(item.rankIndex <= 3);

                if (item.submitState == 2) {
                    holder.submitText.setVisibility(View.VISIBLE);
                    holder.rightLayout.setVisibility(View.GONE);
                    holder.rightRateView.setVisibility(View.GONE);
                    holder.submitText.setText("\u672a\u53c2\u4e0e");
                    // INVISIBLE rather than GONE keeps the space of the arrow, so these rows line
                    // up with scored rows.
                    holder.enterArrow.setVisibility(View.INVISIBLE);
                    holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ToastUtils.showLongToast(EnExamStudentListFragment.this.getContext(), "\u8be5\u5b66\u751f\u672a\u53c2\u52a0\u8003\u8bd5\uff01");
                        }
                    });
                } else {
                    holder.submitText.setVisibility(View.GONE);
                    holder.rightLayout.setVisibility(View.VISIBLE);
                    holder.rightRateView.setVisibility(View.GONE);
                    // An empty or null score shows as 0 before the fixed suffix.
                    holder.scoreView.setText(formatScore(item.totalScore) + "\u5206");
                    holder.enterArrow.setVisibility(View.VISIBLE);

                    holder.itemLayout.setOnClickListener(new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View v) {
                            BoxLogUtils.logEventWithParams("8062", null, false);
                            // Copies this fragment's arguments so the detail screen gets them
                            // without changing the originals, then adds the clicked student and
                            // the subject.
                            Bundle args = new Bundle(getArguments());
                            args.putSerializable("info", item);
                            args.putString("subject_type", examDetail.subject);
                            NewEngExamStudentDetailFragment studentDetailFragment = newFragment(getActivity(), NewEngExamStudentDetailFragment.class);
                            studentDetailFragment.setArguments(args);
                            showFragment(studentDetailFragment);
                        }
                    });

                }
            }
            holder.dividerLine.setVisibility(View.VISIBLE);
            return convertView;
        }

        class TitleHolder {

        }

        class Holder {
            public TextView indexView;
            public ImageView headPhoto;
            public TextView nameView;
            public View rightLayout;
            public TextView rightRateView;
            public TextView scoreView;
            public TextView submitText;
            public View enterArrow;
            public View dividerLine;
            public TextView overtimeTag;
            public TextView reviseTag;
            public RelativeLayout itemLayout;
            public RelativeLayout titleLayout;
            public TextView titleDesc;
            public TextView titleNum;
            public ImageView askIcon;
        }
    }

    /**
     * Null or empty becomes "0"; other values pass through unchanged, for example "85.5" stays
     * "85.5".
     */
    String formatScore(String score) {
        return TextUtils.isEmpty(score) ? "0" : score;
    }

}
