/*
 * Binds one textbook group: a title plus a three-column grid of version choices. Tapping a choice
 * marks that version selected and clears every other version in the same list, then asks the
 * grid's adapter to redraw. After a tap, at most one version in the group is selected.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.viewholder;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.AdapterBehavior;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.adapter.SettingTextBookSelectAdapter;
import com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean.SettingTextBookBean;
import com.cyvorio.rc.teacher.widgets.dynamicview.DynamicGridView;

public class SettingTextBookViewHolder extends HWBaseViewHolder<SettingTextBookBean> {

    private TextView titleView;
    private DynamicGridView versionGridView;
    private SettingTextBookSelectAdapter selectAdapter;

    public SettingTextBookViewHolder(AdapterBehavior behavior, View itemView) {
        super(behavior, itemView);
    }

    @Override
    protected void initViews() {
        titleView = findView(R.id.text_title);
        versionGridView = findView(R.id.versionGridView);
    }

    @Override
    protected void bindData(int position, SettingTextBookBean data) {
        if(data!=null && data.textBook!=null){
            titleView.setText(data.textBook.name);
        }
        // A new adapter is built on each bind, and it is this same instance that the click
        // listener later notifies, so the two must stay in step.
        selectAdapter = new SettingTextBookSelectAdapter(getContext2(), data.textbooks);
        versionGridView.setAdapterWithOptions(selectAdapter, 3, true);
        versionGridView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Reads the data field stored by the base bind, so it always edits the textbooks list of the
     * entry most recently bound to this holder.
     */
    private DynamicGridView.OnItemClickListener itemClickListener = new DynamicGridView.OnItemClickListener() {

        @Override
        public void onItemClick(View v, View child, int position, long id) {
            // The grid position is taken as the list index. Example: with 3 versions and a tap at
            // position 1, entries 0 and 2 become unselected and entry 1 becomes selected.
            for (int i=0; i<data.textbooks.size(); i++) {
                if (position == i) {
                    data.textbooks.get(i).selected = true;
                } else {
                    data.textbooks.get(i).selected = false;
                }
            }
            selectAdapter.notifyDataChanged();
        }
    };

}
