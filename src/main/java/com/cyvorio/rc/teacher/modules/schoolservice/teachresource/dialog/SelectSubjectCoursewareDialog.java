/*
 * Shows the textbook options as a four-column DynamicGridView inside the container and reports
 * which one the user picks. The constructor marks the entry whose selectId equals selectedId,
 * builds the adapter over the list and wires up the clicks. A grid tap dismisses first and then
 * passes the position to the listener set through setOnItemClickListener, while a tap on
 * parent_layout only dismisses.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.SettingTextBookSelectAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.TextSelectBean;
import com.cyvorio.rc.teacher.widgets.dynamicview.DynamicGridView;

import java.util.List;

public class SelectSubjectCoursewareDialog extends FakeBasePopwindow implements View.OnClickListener{
	private DynamicGridView.OnItemClickListener gridItemClickListener = new DynamicGridView.OnItemClickListener() {
		@Override
		public void onItemClick(View parent, View view, int position, long id) {
			// Dismiss runs before the callback, so the listener sees the popup already hidden and
			// its content removed.
			dismiss();
			if (itemClickListener!=null) {
				itemClickListener.onSubjectSelected(position);
			}
		}
	};

	private View overlayView;
	private OnSelectSubjectItemClickListener itemClickListener;
	private List<TextSelectBean> textBooks;
    private SettingTextBookSelectAdapter adapter;
	
	public SelectSubjectCoursewareDialog(Context context,LinearLayout animator,int selectedId,List<TextSelectBean> textbooks) {
		super(context,animator);
		// Mutates the caller's beans in place: every bean whose selectId equals selectedId becomes
		// selected and all others are cleared. For example, selectedId 3 over ids 1, 3, 5 marks
		// only the second, and no match leaves all of them unselected.
		for(TextSelectBean bean:textbooks){
            if(bean.selectId==selectedId){
                bean.selected=true;
            }else{
                bean.selected=false;
            }
        }
		textBooks =textbooks;
		adapter = new SettingTextBookSelectAdapter(context,textBooks);
		overlayView = findViewById(R.id.parent_layout);
		overlayView.setOnClickListener(this);
		DynamicGridView gridView = findViewById(R.id.subjectGridView);
        gridView.setAdapterWithOptions(adapter,4,true);
		gridView.setOnItemClickListener(gridItemClickListener);
	}
	
	public void setOnItemClickListener(OnSelectSubjectItemClickListener televisionItemClickListener) {
		this.itemClickListener = televisionItemClickListener;
	}

	public interface OnSelectSubjectItemClickListener {
		void onSubjectSelected(int position);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		if (v.getId()==R.id.parent_layout) {
			dismiss();
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.window_select_courseware;
	}
}
