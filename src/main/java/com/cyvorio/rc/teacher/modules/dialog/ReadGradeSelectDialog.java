/*
 * Lets the user pick one grade from a list passed in the arguments and hands the chosen GradeInfo
 * to a listener. onCreateView reads the "grade_list" argument. onViewCreatedImpl gives that list
 * to a GradeAdapter on the ListView and wires the item and cancel clicks. Tapping an item reports
 * the grade and dismisses, while cancel dismisses with no callback.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.GradeInfo;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

public class ReadGradeSelectDialog extends FrameDialog {

    private ArrayList<GradeInfo> grades;
    private TextView cancelButton;
    private ListView gradeListView;
    private OnGradeSelectListener gradeSelectListener;

    @Override
    public void onCreateImpl(Bundle arguments) {
        super.onCreateImpl(arguments);
    }

    @Override
    public View onCreateView(Bundle arguments) {
        // Expects a non-null arguments bundle. If "grade_list" is missing, grades is null when it
        // is handed to the adapter.
        grades = (ArrayList<GradeInfo>) arguments.getSerializable("grade_list");
        final View view = View.inflate(getActivityIn(), R.layout.dialog_read_grade_select, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        cancelButton = (TextView) view.findViewById(R.id.cancel);
        gradeListView = (ListView) view.findViewById(R.id.listview);
        // The adapter is final so the item click listener below can read the clicked GradeInfo
        // back from it by position.
        final GradeAdapter adapter = new GradeAdapter(getActivityIn());
        adapter.setItems(grades);
        gradeListView.setAdapter(adapter);

        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Without a listener the tap still dismisses, so the selection is simply lost.
                if (gradeSelectListener != null) {
                    gradeSelectListener.onGradeSelect(adapter.getItem(position));
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

    }

    /**
     * 设置年级选中监听器
     *
     * @param listener
     */
    public void setOnGradeSelectListener(OnGradeSelectListener listener) {
        this.gradeSelectListener = listener;
    }


    /**
     * 年级选中事件监听接口
     */
    public interface OnGradeSelectListener {
        void onGradeSelect(GradeInfo info);
    }

    /**
     * Holds the row's TextView on the row view's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView gradeText;
    }

    class GradeAdapter extends SingleTypeAdapter<GradeInfo> {

        public GradeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means a fresh row, which is inflated and given a new holder.
            // Otherwise the holder stored on the recycled row is reused.
            ViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                view = View.inflate(ReadGradeSelectDialog.this.getContext(), R.layout.dialog_grade_item, null);
                holder = new ViewHolder();
                holder.gradeText = (TextView) view.findViewById(R.id.grade);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Unavailable grades keep their name with the "(暂无评测)" suffix appended. A grade named
            // X therefore shows as X(暂无评测), and an available one shows as just X.
            if(getItem(position).available){
                holder.gradeText.setText(getItem(position).gradeName);
            }else{
                holder.gradeText.setText(getItem(position).gradeName+"(暂无评测)");
            }
            return view;
        }
    }

}
