/*
 * Second-level picker that shows grades in a list and the chosen grade's textbook versions in a
 * grid, then reports a grade and version pair. setData builds one GradeSelectBean per GradeBean,
 * picks the initial grade and version, and loads both adapters. Afterwards a grade tap swaps the
 * grid to that grade's versions, and a tap on a version that has a microcourse calls
 * onVersionSelected and dismisses. One OnItemClickListener serves both views and tells them apart
 * by comparing the parent. Grade state is kept in grades, in gradeSelectList at the same indexes,
 * and in selectedGrade.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.GradeAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.VersionAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.GradeSelectBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.OnLineVideoCourseSecondInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;
import com.sunyy.qrcode.mylibrary.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择二级界面(选择版本)
 */
public class VideoCourseSecondDialog extends FakeBasePopwindow implements View.OnClickListener, LifeCircleContext {

	private static final String TAG = VideoCourseSecondDialog.class.getSimpleName();

	/**
	 * Display beans for gradeAdapter, one per entry of grades at the same index. setData clears
	 * and refills this list in place, since the adapter was built over it.
	 */
	private List<GradeSelectBean> gradeSelectList = new ArrayList<>();
	private List<OnLineVideoCourseSecondInfo.GradeBean> grades;
	private List<OnLineVideoCourseSecondInfo.VersionBean> versions;
	private OnVideoSecondItemClickListener itemClickListener;
	private ListView gradeListView;
	private GridView versionGridView;
	private VersionAdapter versionAdapter;
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		@Instrumented
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			VdsAgent.onItemClick(this, parent, view, position, id);
			// On a grade tap the loop ends with selectedGrade set to grades[position] and the grid
			// reloaded with its versions. Then only the tapped row is flagged as selected.
			if (gradeListView == parent) {
				for (int i = 0; i < grades.size(); i++) {
					if (i == position) {
						selectedGrade = grades.get(i);
						setVersions(selectedGrade.versions);
					}
				}
				for (int i=0;i<gradeSelectList.size();i++){
					gradeSelectList.get(i).selected=i == position;
				}
				gradeAdapter.notifyDataSetChanged();

			} else if (versionGridView == parent) {
				// A version without a microcourse only shows a toast and leaves the selection and
				// the popup unchanged.
				if(selectedGrade.versions.get(position).hasMicrocourse) {
					// Only versions with a microcourse have their flag rewritten, so the tapped
					// one becomes the only selected one among them; the other versions keep their
					// flags.
					for (int i = 0; i < selectedGrade.versions.size(); i++) {
						if(selectedGrade.versions.get(i).hasMicrocourse) {
							if (i == position) {
								selectedVersion = selectedGrade.versions.get(position);
								selectedGrade.versions.get(i).selected = true;
							} else {
								selectedGrade.versions.get(i).selected = false;
							}
						}
					}
					versionAdapter.notifyDataSetChanged();
					// Sends gradeId, volumeId and textbookVersionId into the callback's grade,
					// bookType and version parameters, before dismissing.
					if (itemClickListener != null) {
						itemClickListener.onVersionSelected(selectedGrade.gradeId,
								selectedGrade.volumeId, selectedVersion.textbookVersionId);
					}
					dismiss();
				}else {
					ToastUtils.showShortToast(getContext(),"该版本暂未上线, 敬请期待~");
				}
			}

		}
	};
	private int selectedVersionId;
	private OnLineVideoCourseSecondInfo.GradeBean selectedGrade;
	private View overlayView;
	private OnLineVideoCourseSecondInfo.VersionBean selectedVersion;
    private GradeAdapter gradeAdapter;

    public VideoCourseSecondDialog(Context context, LinearLayout animator) {
		super(context, animator);
		overlayView = findViewById(R.id.parent_layout);
		overlayView.setOnClickListener(this);
		gradeListView = findViewById(R.id.list_grade);
		versionGridView = findViewById(R.id.grid_version);
		versionAdapter = new VersionAdapter(context);
		versionGridView.setAdapter(versionAdapter);
		versionGridView.setOnItemClickListener(listItemClickListener);
        gradeAdapter = new GradeAdapter(this, gradeSelectList);
        gradeListView.setAdapter(gradeAdapter);
		gradeListView.setOnItemClickListener(listItemClickListener);
	}

	public void setData(int grade, int bookType, int selectedVersion
			, List<OnLineVideoCourseSecondInfo.GradeBean> gradeListResponse) {
		// A null list leaves all previous state untouched.
		if (gradeListResponse == null) {
			return;
		}
		selectedVersionId = selectedVersion;
		grades = gradeListResponse;
		gradeSelectList.clear();
		if(grades.size()>0){
		    //所有grade都加上，包括选中的
            for(int i=0;i<grades.size();i++){
                gradeSelectList.add(new GradeSelectBean(grades.get(i).gradeId,grades.get(i).name,grades.get(i).volumeId));
            }
        }
		LogUtils.d(TAG, "  mGradeList.size(): " + gradeSelectList.size());
		// Index 0 is selected first, and a later entry whose grade and bookType match the
		// arguments takes the selection and becomes selectedGrade. For example, with three grades
		// where only the third matches, the flags end as false, false, true; with no match the
		// first grade stays selected.
		for (int i = 0; i < gradeSelectList.size(); i++) {
			if (i == 0) {
				gradeSelectList.get(0).selected = true;
				selectedGrade = grades.get(0);
			} else {
				if (gradeSelectList.get(i).grade == grade && gradeSelectList.get(i).bookType == bookType) {
					selectedGrade = grades.get(i);
					gradeSelectList.get(0).selected = false;
					gradeSelectList.get(i).selected=true;
				} else {
                    gradeSelectList.get(i).selected=false;
				}
			}
			LogUtils.d(TAG, i+"  select: "+ gradeSelectList.get(i).selected);
		}
        gradeAdapter.updateGrades(gradeSelectList);
		// With an empty list, selectedGrade keeps its earlier value, which is null before any
		// grade was chosen, and in that case the version step is skipped.
		if (selectedGrade == null) {
			return;
		}
		// Versions follow the same rule: index 0 by default, moved to a later version only if its
		// id equals selectedVersion and it has a microcourse. The first version is preselected
		// even if it has no microcourse.
		for (int i = 0; i < selectedGrade.versions.size(); i++) {
			if (i == 0) {
				selectedGrade.versions.get(0).selected = true;
			} else {
				if (selectedGrade.versions.get(i).textbookVersionId == selectedVersion && selectedGrade.versions.get(i).hasMicrocourse) {
					selectedGrade.versions.get(0).selected = false;
					selectedGrade.versions.get(i).selected = true;
				} else {
					selectedGrade.versions.get(i).selected = false;
				}
			}
		}
		setVersions(selectedGrade.versions);
        versionAdapter.notifyDataSetChanged();
	}


	@Override
	public Context getContext() {
		return context;
	}

	public void setVersions(List<OnLineVideoCourseSecondInfo.VersionBean> versions) {
		this.versions = versions;
		versionAdapter.setItems(versions);
	}

	public void setItemClickListener(OnVideoSecondItemClickListener onVideoSecondItemClickListener) {
		this.itemClickListener = onVideoSecondItemClickListener;
	}

	public interface OnVideoSecondItemClickListener {
		void onVersionSelected(int grade, int bookType, int version);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		if (v.getId() == R.id.parent_layout) {
			dismiss();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.window_video_course_second;
	}
}
