/*
 * A ClassListAdapter whose rows always hide the range area, whatever rangeMode is set to.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 布置范围全班有效，不显示布置范围选择
 */

public class EnClassListAdapter extends ClassListAdapter{

	protected EnClassListAdapter() {
		super(null, null);
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base bind runs first, then the Holder from the row's tag is used to hide the range
        // area the base may have shown.
        View item = super.getView(position, convertView, parent);
        Holder holder = (Holder) item.getTag();
        holder.rangeLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.rangeLayout, View.GONE);
        return item;
    }

}
