/*
 * Edits the teacher's list of usual assignment types. prepareData treats the subject row whose
 * subject is "-1" as the usual row. It records that row's type ids, empties it, and refills it
 * with the matching item objects from the other subjects, setting each item's added flag. The list
 * shows the usual row first, and grid clicks toggle items in row 0. Confirm posts the chosen ids;
 * on success it notifies the listener and closes the screen.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainAssignInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.ArrayList;

/**
 *  添加常用选择
 */
public class SetUsuallyAssignFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

	private OnlineMainAssignInfo assignInfo;
	private UsuallyAdapter adapter;
	private ListView assignList;
	private String selectedTypes = "";
	private OnEditSuccessListener editListener;
	private ArrayList<OnlineMainAssignInfo.SubjectData> subjects = new ArrayList<>();
	private ArrayList<String> defaultTypeIds;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
		setTitleStyle(1);
		if (getArguments() != null) {
			assignInfo = (OnlineMainAssignInfo) getArguments().getSerializable("assign_data_info");
			prepareData(); // 筛选常用的布置类型
		}
	}

	/**
	 * Example with subjects [math{5,7}, usual{5,9}, chinese{9}]: defaultTypeIds becomes [5, 9].
	 * Math's 5 and chinese's 9 are flagged and appended to usual, and 7 is flagged false. subjects
	 * ends as [usual, math, chinese], with usual holding 5 then 9. An id in usual that appears in
	 * no other subject drops out. Without a "-1" row, usual stays null, but defaultTypeIds is then
	 * empty, so nothing is appended to it.
	 */
	private void prepareData() {
		defaultTypeIds = new ArrayList<>();
        OnlineMainAssignInfo.SubjectData usual = null;
        if (assignInfo != null) {
            for (OnlineMainAssignInfo.SubjectData data : assignInfo.subjects) {
                if (TextUtils.equals("-1", data.subject)) {
                    usual = data;
                    for (OnlineMainAssignInfo.AssignTypeData typeData : data.items) {
                        defaultTypeIds.add(typeData.typeId);
                    }
                    data.items.clear();
                    break;
                }
            }
            for (OnlineMainAssignInfo.SubjectData data : assignInfo.subjects) {
                if (TextUtils.equals("-1", data.subject)) {
                    // The usual row goes first wherever the list has it: the editor edits and posts row 0.
                    subjects.add(0, data);
                    continue;
                } else {
                    for (OnlineMainAssignInfo.AssignTypeData typeData : data.items) {
                        if (defaultTypeIds.contains(typeData.typeId)) {
                            typeData.added = true;
                            usual.items.add(typeData);
                        } else {
                            typeData.added = false;
                        }
                    }
                }
                subjects.add(data);
            }
        }
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_main_assign_usually, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
		assignList = (ListView) view.findViewById(R.id.assign_list);
		adapter = new UsuallyAdapter(getActivity());
		adapter.setOnGridItemClickListener(new UsuallyAdapter.OnGridItemClickListener() {
			@Override
			public void onGridItemClick(OnlineMainAssignInfo.AssignTypeData data) {
				// Toggles the clicked item in row 0, the usual row after prepareData. The item
				// also stays in its own subject's row, since both rows hold the same object.
				if (subjects.get(0).items.contains(data)) {
					subjects.get(0).items.remove(data);
					BoxLogUtils.logEvent("gbsc11");
				} else {
					subjects.get(0).items.add(data);
					BoxLogUtils.logEvent("gbtj11");
				}
				adapter.notifyDataSetChanged();
			}
		});
		assignList.setAdapter(adapter);
		adapter.setItems(subjects);
	}

	@Override
	public BaseObject onProcess(int loadType, int dataType, Object... objects) {
		// Posts the id list that buildSelectedTypes stored just before this load was started from
		// confirm.
		return new DataAcquirer<BaseObject>().post(OnlineServices.buildUsuallyAssignUrl(),
				OnlineServices.buildUsuallyAssignParams(selectedTypes), new BaseObject());
	}

	@Override
	public void onGet(int loadType, int dataType, BaseObject baseObject, Object... objects) {
		super.onGet(loadType, dataType, baseObject, objects);
		// The listener is optional. The caller sets it through setOnEditSuccessListener before
		// confirm.
		if (editListener != null) {
			editListener.onEditSuccess();
		}
		finish();
	}

	public void setOnEditSuccessListener(OnEditSuccessListener listener) {
		this.editListener = listener;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.cancel:
				BoxLogUtils.logEvent("gbfh11");
				finish();
				break;
			case R.id.confirm:
				BoxLogUtils.logEvent("gbwc11");
				// buildSelectedTypes returns false only when the adapter is empty or row 0 has
				// null items; the screen then closes without posting.
				if (!buildSelectedTypes()) {
					finish();
				} else {
					loadDefaultData(2);
				}
				break;
		}
	}

	/**
	 * Joins row 0's type ids with commas. Example: ids 5 and 9 give "5 9 ", which trims to "5 9"
	 * and becomes "5,9". An empty row 0 still returns true and posts an empty string.
	 */
	private boolean buildSelectedTypes() {
		if (adapter.getCount() > 0 && ((OnlineMainAssignInfo.SubjectData) adapter.getItem(0)).items != null) {
			StringBuilder stringBuilder = new StringBuilder();
			for (OnlineMainAssignInfo.AssignTypeData data : ((OnlineMainAssignInfo.SubjectData) adapter.getItem(0)).items) {
				stringBuilder.append(data.typeId).append(" ");
			}
			this.selectedTypes = stringBuilder.toString().trim().replace(" ", ",");
			return true;
		} else {
			return false;
		}
	}

	public interface OnEditSuccessListener {
		void onEditSuccess();
	}
}
