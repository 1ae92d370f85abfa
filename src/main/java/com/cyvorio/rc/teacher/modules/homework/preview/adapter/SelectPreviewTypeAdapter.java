/*
 * Binds each loaded course to a list row that shows its name, its description and a checkbox, and
 * passes row taps on to the selection fragment. Rows are recycled through a ViewHolder kept as the
 * view tag. The checkbox only displays state: the whole row takes the tap, flips the box and
 * passes the new state together with the course to setCourseSelected.
 */
package com.cyvorio.rc.teacher.modules.homework.preview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.preview.SelectPreviewTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewCourseTree;

public class SelectPreviewTypeAdapter extends SingleTypeAdapter<PreviewCourseTree.PreviewCourse> {
    /**
     * Used to report toggles back; its context also goes to the base adapter.
     */
    private final SelectPreviewTypeFragment fragment;

    public SelectPreviewTypeAdapter(SelectPreviewTypeFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered; otherwise its holder comes back
        // from the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_select_preview_type_item, null);
            viewHolder = new ViewHolder();
            viewHolder.descView = (TextView) convertView.findViewById(R.id.tv_type_des);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_type_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.iv_preview_select);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.ll_root);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PreviewCourseTree.PreviewCourse course = getItem(position);
        viewHolder.nameView.setText(course.sectionName);
        viewHolder.descView.setText(course.description);
        // The initial check state comes from course.selected, which is true by default for parsed
        // courses.
        viewHolder.checkBox.setChecked(course.selected);
        // The checkbox is made non-clickable so that taps reach the row listener instead.
        viewHolder.checkBox.setClickable(false);
        final ViewHolder finalHolder = viewHolder;
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The box is flipped first and then read back, so the fragment receives the new
                // state.
                finalHolder.checkBox.setChecked(!finalHolder.checkBox.isChecked());
                fragment.setCourseSelected(finalHolder.checkBox.isChecked(),course);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView nameView,descView;
        CheckBox checkBox;
        RelativeLayout rootLayout;
    }
}
