/*
 * Extends ClassAdapter with its own row layout and a selection toggle that keeps homeworkService's
 * selected class ids, the item's isSelected flag and a stored per-class preference in step.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;

public class EnClassAdapter extends ClassAdapter {

    public EnClassAdapter(Context context) {
        super(context);
    }

    @Override
    public ClassAdapter.ClassHolder createClassHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.horizontal_en_clsss_list_item, parent, false);
        ClassAdapter.ClassHolder holder = new ClassAdapter.ClassHolder(view);
        return holder;
    }

	@Override
	protected void toggleClassSelection(ClassItem item) {
        // Membership in homeworkService's selected ids decides the direction: present means
        // deselect, absent means select, so each call flips the state.
        if (homeworkService.getSelectedClassIds().contains(item.classId)) {
            homeworkService.removeSelectedClass(item.classId);
            item.isSelected = false;
        } else {
            homeworkService.addSelectedClass(item.classId);
            item.isSelected = true;
        }

        // The new state is saved with the class id as key, and a flag recording that the class
        // choice was changed is written once, only while it is still false.
        AppPreferences.setValue(item.classId, item.isSelected);
        if (!AppPreferences.getBoolean("preference_modified_class", false)) {
            AppPreferences.setValue("preference_modified_class", true);
        }
	}

}
