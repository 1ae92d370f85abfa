/*
 * Horizontal list of class names in which a tap adds or removes the class in the HomeworkService's
 * shared selection. Fields are protected and toggleClassSelection is a protected hook, so
 * subclasses can change the layout or the toggle rule while keeping the binding and click wiring.
 * Each bind draws the name's selected look from ClassItem.selected, which the toggle keeps in step
 * with the service.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.HashMap;
import java.util.List;

public class ClassAdapter extends RecyclerView.Adapter {
    protected List<ClassItem> classes;
    protected final Context context;
    protected HomeworkService homeworkService;

    public ClassAdapter(Context context) {
        this.context = context;
        // The service is looked up from the context by a custom name, so the context must provide
        // it.
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    public void setClasses(List<ClassItem> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    public ClassHolder createClassHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.horizontal_clsss_list_item, parent, false);
        return new ClassHolder(view);
    }

    public void bindClassHolder(ClassHolder holder, int position) {
        // A null list or null entry leaves the row unbound.
        if (classes == null || classes.get(position) == null) {
            return;
        }
        final ClassItem item = classes.get(position);
        holder.nameText.setText(item.className);

        holder.nameText.setSelected(item.selected);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The click logs an event, toggles the selection, then redraws every row so the
                // new selected state shows.
                BoxLogUtils.logEvent("600107");
                toggleClassSelection(item);
                ClassAdapter.this.notifyDataSetChanged();
            }
        });

    }

    protected void toggleClassSelection(ClassItem item) {
        // The service's set decides the direction: an id already in it is removed and its item
        // deselected, logging choose 0; otherwise the id is added and the item selected, logging
        // choose 1.
        if (homeworkService.getSelectedClassIds().contains(item.classId)) {
            homeworkService.removeSelectedClass(item.classId);
            item.selected = false;
            HashMap<String, String> params = new HashMap();
            params.put("choose ", "0");
            BoxLogUtils.logEventWithParams("hzxx726", params, false);
        } else {
            HashMap<String, String> params = new HashMap();
            params.put("choose ", "1");
            BoxLogUtils.logEventWithParams("hzxx726", params, false);
            homeworkService.addSelectedClass(item.classId);
            item.selected = true;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindClassHolder((ClassHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createClassHolder(parent, viewType);
    }


    @Override
    public int getItemCount() {
        // With no list set, the adapter shows no rows.
        return classes == null ? 0 : classes.size();
    }


    class ClassHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        public ClassHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_class_name);
            view.setTag(this);
        }
    }

}
