/*
 * Horizontal list of class names whose selection is toggled by tapping. Each name's selected look
 * comes from ClassItem.selected, and a tap flips it and redraws all rows. In mode 1 the flip stays
 * on the item alone; in any other mode the class id is also added to or removed from the
 * HomeworkService's selected-class set. After either path the optional listener is told a class
 * was clicked.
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

import java.util.List;

public class ChClassAdapter extends RecyclerView.Adapter {
    private List<ClassItem> classes;
    private final Context context;
    private HomeworkService homeworkService;
    private int mode=0;

    private OnClickClassListener listener;

    public ChClassAdapter(Context context) {
        this.context = context;
        // HomeworkService is taken from the context under a custom service name, so the context
        // must supply it; it holds the selected class ids shared across the screen.
        homeworkService=(HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    public void setClasses(List<ClassItem> classes) {
        this.classes = classes;
        notifyDataSetChanged();
    }

    public ClassHolder createClassHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.horizontal_ch_clsss_list_item, parent, false);
        return new ClassHolder(view);
    }

    public void bindClassHolder(ClassHolder holder, int position) {
        // A null list or a null entry at this position leaves the row unbound.
        if (classes == null || classes.get(position) == null) {
            return;
        }
        final ClassItem item = classes.get(position);
        holder.nameText.setText(item.className);

        // The text view's selected state mirrors item.selected, which is why every toggle below
        // ends by redrawing.
        holder.nameText.setSelected(item.selected);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                if(mode==1){
                    item.selected=!item.selected;
                    ChClassAdapter.this.notifyDataSetChanged();
                }else{
                    BoxLogUtils.logEvent("600107");
                    // The service's set, not item.selected, decides whether to add or remove, and
                    // item.selected is then set to match the new membership.
                    if (homeworkService.getSelectedClassIds().contains(item.classId)) {
                        homeworkService.removeSelectedClass(item.classId);
                        item.selected = false;
                    } else {
                        homeworkService.addSelectedClass(item.classId);
                        item.selected = true;
                    }
                    // The whole list is redrawn rather than only this row.
                    ChClassAdapter.this.notifyDataSetChanged();
                }
                if(listener!=null){
                    listener.onClassClick();
                }
            }
        });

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
        return classes == null ? 0 : classes.size();
    }


    class ClassHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        public ClassHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.tv_class_name);
            // The holder stores itself as its view's tag.
            view.setTag(this);
        }
    }
    public interface OnClickClassListener{
        public void onClassClick();
    }
}
