/*
 * Third-level picker listing lessons in a single ListView inside the container. setLessons builds
 * a new LessionAdapter over the given list and attaches the click listener each time it is called,
 * so the list is not clickable before the first call. A lesson tap closes the popup and then
 * passes the position to the listener from setItemClickListener. With no listener set the tap does
 * nothing, and a tap on parent_layout only dismisses.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.LessionAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectKeXueBean;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.interfaces.LifeCircleContext;

import java.util.List;

/**
 * 选择三级界面(选择课程)
 */
public class VideoCourseThirdDialog extends FakeBasePopwindow implements View.OnClickListener, LifeCircleContext {

	private List<TextSelectKeXueBean> lessons;
	private LessionAdapter lessonAdapter;
	private OnSelectItemClickListener itemClickListener;
	private ListView lessonListView;
	private AdapterView.OnItemClickListener listItemClickListener  = new AdapterView.OnItemClickListener() {

		@Override
		@Instrumented
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			VdsAgent.onItemClick(this, parent, view, position, id);
			// The listener check comes first, so without a listener the popup also stays open.
			if (itemClickListener == null) {
				return;
			} else if (lessonListView==parent) {
					// Dismiss runs before the callback, so the popup is hidden and its content
					// removed before the listener runs.
					dismiss();
					itemClickListener.onItemSelected(position);
			}
		}
	};
	private View overlayView;

	public VideoCourseThirdDialog(Context context, LinearLayout animator) {
		super(context, animator);
		lessonListView = (ListView) findViewById(R.id.list_lession);
		overlayView = findViewById(R.id.parent_layout);
		overlayView.setOnClickListener(this);
	}

	@Override
	public Context getContext() {
		return context;
	}

	public void setLessons(List<TextSelectKeXueBean> lessons) {
		this.lessons = lessons;
		// Passes this dialog, whose getContext returns the context given at construction, rather
		// than a bare Context.
		lessonAdapter = new LessionAdapter(this, lessons);
		lessonListView.setAdapter(lessonAdapter);
		lessonListView.setOnItemClickListener(listItemClickListener);
	}

	public void setItemClickListener(OnSelectItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnSelectItemClickListener {
		void onItemSelected(int position);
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
		return R.layout.window_video_course_third;
	}
}
