/*
 * Shows one student's answers to a math exam: a header filled at view creation from the passed
 * exam item sits above a list of question details. The exam id, the exam item and the subject type
 * arrive as arguments. onProcess fetches OnlineMathExamDetailInfo from the math detail URL. onGet
 * copies its questionDetails, stamps the subject type into each item's status and gives the items
 * to the adapter. Pull-to-refresh reloads with type 2, and both onGet and onFail stop its spinner.
 */
package com.cyvorio.rc.teacher.modules.homework.exam;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.MathUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMathExamDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkMultiDetailAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生答题详情
 * 
 */

public class ExamSingleStudentDetailFragment extends BaseUIFragment<UIFragmentHelper> {


	private String examId;

	/**
	 * Serialized "info" argument. Its userName, totalScore, rate, rightRate and spendTime fill the
	 * title and header, and its studentId goes into the URL.
	 */
	private OnlineExaminationDetailInfo.ExaminationItem examItem;

	private LoadMoreListView listView;

	private HomeworkMultiDetailAdapter adapter;

	private TextView scoreView;
	private TextView levelView;
	private TextView rightRateView;
    private TextView timeView;

	/**
	 * From the subject_type argument; passed to the adapter and written into each item's status.
	 */
	private String subjectType;

	private SwipeRefreshLayout refreshLayout;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		if (getArguments() != null) {
			examId = getArguments().getString("EXTRA_INTENT_EXAM_ID");
			examItem = (OnlineExaminationDetailInfo.ExaminationItem) getArguments().getSerializable("info");
			subjectType = getArguments().getString("subject_type");
		}
		return View.inflate(getActivity(), R.layout.fragment_exam_detail, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		getUIFragmentHelper().getTitleBar().setTitle(examItem.userName +"作答详情");

		View head = View.inflate(getActivity(), R.layout.layout_student_math_exam_detail_header, null);

		scoreView = (TextView) head.findViewById(R.id.tv_exam_score);
		levelView = (TextView) head.findViewById(R.id.tv_exam_level);
		rightRateView = (TextView) head.findViewById(R.id.tv_exam_right_rate);
		timeView = (TextView) head.findViewById(R.id.tv_exam_time);

		scoreView.setText(examItem.totalScore);
		levelView.setText(examItem.rate);
        // Truncating cast: a rightRate of "92.9" shows as 正确率：92%, not 93%.
        double rate = MathUtils.parseDouble(examItem.rightRate);
		rightRateView.setText("正确率：" + (int)rate + "%" );
		timeView.setText("用时：" + DateUtils.formatDuration(examItem.spendTime));

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadDefaultData(2);
			}
		});

		listView = (LoadMoreListView) view.findViewById(R.id.homework_list);
		// The header is added before setAdapter, the order ListView requires on older Android
		// versions.
		listView.addHeaderView(head);

		adapter = new HomeworkMultiDetailAdapter(this, getActivity(), subjectType);
		listView.setAdapter(adapter);

		loadData(0, 1);

	}

	@Override
	public void onPreAction(final int action, final int type) {
		super.onPreAction(action, type);
		// showContent runs only for type 2, the swipe reload; the first load passes type 1.
		if (type == 2) {
			showContent();
		}
	}

	@Override
	public BaseObject onProcess(int loadType, int action, Object... params) {
		// The third URL argument is fixed at 1, and the response is parsed as
		// OnlineMathExamDetailInfo.
		String url = OnlineServices.getMathExamStudentDetailUrl(examId, examItem.studentId, 1);
        return new DataAcquirer<OnlineMathExamDetailInfo>().acquire(url, new OnlineMathExamDetailInfo(), -1L);
	}

	@Override
	public void onGet(int loadType, int action, BaseObject baseObject) {
		super.onGet(loadType, action, baseObject);
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
		// The list is new, but its items are the fetched objects, so the status change below
		// alters them directly.
		List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> obList = new ArrayList<>();
		obList.addAll(((OnlineMathExamDetailInfo)baseObject).questionDetails);
		setSubjectForItems(obList, subjectType);

		adapter.setItems(obList);


	}

	/**
	 * Replaces the status of every item with the subject string. An empty list is left as it is.
	 */
	private void setSubjectForItems(List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> obList, String subject) {
		for(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item : obList){
			item.status = subject;

		}
	}

	@Override
	public void onFail(int loadType, int action, BaseObject baseObject) {
		// A failure only stops the spinner; the list keeps its previous items.
		if (refreshLayout.isRefreshing()) {
			refreshLayout.setRefreshing(false);
		}
	}

}
