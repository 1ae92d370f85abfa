/*
 * Binds one class-selection row. The name text shows the bean's class name, and the bean's
 * selected and enabled flags become the view's selected and enabled states. The row position goes
 * into the view tag, so one click listener can serve every row.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.adapter.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayOuterCourseSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.ClassSelectBean;

public class ClassViewHolder extends RecyclerView.ViewHolder {

    private TextView nameView;

    public ClassViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_class_name);
    }


    public void bind(View.OnClickListener listener,ClassSelectBean classSelectBean,int position){
        nameView.setText(classSelectBean.className);
        nameView.setSelected(classSelectBean.selected);
        nameView.setEnabled(classSelectBean.enabled);
        nameView.setOnClickListener(listener);
        nameView.setTag(position);
        // This local broadcast goes out on every bind, so each row that is bound or rebound
        // announces a class selection change.
        MsgCenter.sendLocalBroadcast(new Intent(SummerHolidayOuterCourseSelectFragment.selectClassChangeAction));
    }

}
