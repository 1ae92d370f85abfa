/*
 * Shows one row per student with the name and ability level, striped backgrounds, and a detail
 * link that reports the row's position to the iViewDetail listener given at construction.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.ChClassReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.ClassReadAbilityFragment;

public class StudentReadAbilityAdapter extends SingleTypeAdapter<ChClassReadAbilityInfo.AbilityStudentInfo> {
    /**
     * Must be non-null, because every detail click calls it without a check.
     */
    private ClassReadAbilityFragment.iViewDetail detailListener;

    public StudentReadAbilityAdapter(Context context, ClassReadAbilityFragment.iViewDetail detailListener) {
        super(context);
        this.detailListener = detailListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_student_read_ability_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind so a recycled row reports its current position, not the one it first
        // showed.
        viewHolder.detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                detailListener.onViewDetail(position);
            }
        });
        // Even positions are white and odd ones color_fcfcfc, so the stripes start with white at
        // position 0.
        if (position % 2 == 0) {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_fcfcfc));
        }
        ChClassReadAbilityInfo.AbilityStudentInfo item = getItem(position);
        viewHolder.nameView.setText(item.studentName);
        // The level is shown with an L suffix: abilityLevel 3 gives "3L".
        viewHolder.abilityView.setText(item.abilityLevel + "L");
        return convertView;
    }

    public class ViewHolder {
        public TextView nameView;
        public TextView abilityView;
        public TextView detailView;
        /**
         * The v_item child whose background carries the stripe.
         */
        public View itemView;
        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tv_name);
            abilityView = (TextView) view.findViewById(R.id.tv_ability);
            detailView = (TextView) view.findViewById(R.id.tv_detail);
            itemView = view.findViewById(R.id.v_item);
        }
    }
}
