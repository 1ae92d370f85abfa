/*
 * Shows one row per subject, each with a title and either an empty hint or a grid of question
 * types. The grid is filled by the nested QuestionGridAdapter, which the outer getView caches in
 * the grid's tag and reuses while the row's subject id stays the same. Each grid cell shows a
 * name, an image, an optional flag and a subject label, plus an add, added or delete icon chosen
 * by whether the subject id is "-1". Tapping a cell flips the type's added flag and passes the
 * type to the one listener held by the outer adapter.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainAssignInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.SubjectUtil;

public class UsuallyAdapter extends SingleTypeAdapter<OnlineMainAssignInfo.SubjectData> {

    public UsuallyAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SubjectViewHolder viewHolder;
        // Rows are recycled: views are looked up once per inflated row and the holder is kept in
        // the row's tag, so later binds skip findViewById.
        if (convertView == null) {
            viewHolder = new SubjectViewHolder();
            convertView = View.inflate(context, R.layout.item_assign_select_usually, null);
            viewHolder.subjectName = (TextView) convertView.findViewById(R.id.assign_subject_name);
            viewHolder.typeGrid = (GridView) convertView.findViewById(R.id.assign_type_grid);
            viewHolder.emptyView = (TextView) convertView.findViewById(R.id.empty_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubjectViewHolder) convertView.getTag();
        }
        final OnlineMainAssignInfo.SubjectData subjectData = getItem(position);
        viewHolder.subjectName.setText(subjectData.title);
        // The hint appears only when the subject is "-1" and its list is empty; any other subject
        // with no items still shows its grid, just with no cells.
        if (TextUtils.equals("-1", subjectData.subject) && subjectData.items.size() == 0) {
            viewHolder.emptyView.setVisibility(View.VISIBLE);
            // Each visibility change is repeated to VdsAgent so the GrowingIO SDK sees the same
            // state as the view.
            VdsAgent.onSetViewVisibility(viewHolder.emptyView, View.VISIBLE);
            viewHolder.typeGrid.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.typeGrid, View.GONE);
            viewHolder.emptyView.setText("点击加号\n添加常用");
        } else {
            viewHolder.emptyView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.emptyView, View.GONE);
            viewHolder.typeGrid.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.typeGrid, View.VISIBLE);
            QuestionGridAdapter adapter;
            // A new grid adapter is made when none is cached or the cached one has another subject
            // id, because subjectId decides labels, icons and click rules. For example, a recycled
            // row last bound to subject "2" and now bound to "-1" gets a fresh adapter, while
            // rebinding the same subject keeps the old one.
            if (viewHolder.typeGrid.getTag() == null || !TextUtils.equals(subjectData.subject, ((QuestionGridAdapter) viewHolder.typeGrid.getTag()).subjectId)) {
                adapter = new QuestionGridAdapter(context);
                adapter.setSubjectId(subjectData.subject);
                viewHolder.typeGrid.setTag(adapter);
                viewHolder.typeGrid.setAdapter(adapter);
            } else {
                adapter = (QuestionGridAdapter) viewHolder.typeGrid.getTag();
            }
            // Items are pushed on every bind, so a reused adapter still shows this subject's
            // current list.
            adapter.setItems(subjectData.items);
        }
        return convertView;
    }

    class SubjectViewHolder {
        public TextView subjectName;
        public GridView typeGrid;
        public TextView emptyView;
    }

    class TypeViewHolder {
        public TextView typeNameView;
        public TextView subjectNameView;
        public ImageView typeImage;
        public TextView flagView;
        public ImageView selectFlagImage;
    }

    public interface OnGridItemClickListener {
        public void onGridItemClick(OnlineMainAssignInfo.AssignTypeData typeData);
    }

    /**
     * QuestionGridAdapter is an inner class, so every grid adapter reads this field at click time;
     * a listener set later still reaches cells bound earlier.
     */
    private OnGridItemClickListener itemClickListener;

    public void setOnGridItemClickListener(OnGridItemClickListener listener) {
        itemClickListener = listener;
    }


    public class QuestionGridAdapter extends SingleTypeAdapter<OnlineMainAssignInfo.AssignTypeData> {
        // 全部的学科Id 为-1
        private String subjectId;

        public void setSubjectId(String subjectId) {
            this.subjectId = subjectId;
        }

        public QuestionGridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TypeViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new TypeViewHolder();
                convertView = View.inflate(context, R.layout.item_main_assign_type_usually, null);
                viewHolder.typeNameView = (TextView) convertView.findViewById(R.id.assign_type_name);
                viewHolder.subjectNameView = (TextView) convertView.findViewById(R.id.assign_type_subject_name);
                viewHolder.flagView = (TextView) convertView.findViewById(R.id.tv_flag);
                viewHolder.typeImage = (ImageView) convertView.findViewById(R.id.assign_type_img);
                viewHolder.selectFlagImage = (ImageView) convertView.findViewById(R.id.iv_select_flag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TypeViewHolder) convertView.getTag();
            }
            final OnlineMainAssignInfo.AssignTypeData data = getItem(position);
            viewHolder.typeNameView.setText(data.typeName);
            if (TextUtils.equals("-1", subjectId)) {// 科目为全部 显示科目标签
                viewHolder.subjectNameView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.subjectNameView, View.VISIBLE);
                viewHolder.subjectNameView.setText(SubjectUtil.getSubjectName(data.subject));
            } else {
                viewHolder.subjectNameView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.subjectNameView, View.GONE);
            }
            // The flag shows only when flagText is non-empty and flagHidden is false; otherwise it
            // is hidden, so a recycled cell drops the previous type's flag.
            if (!TextUtils.isEmpty(data.flagText) && !data.flagHidden) {
                viewHolder.flagView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.flagView, View.VISIBLE);
                viewHolder.flagView.setText(data.flagText);
            } else {
                viewHolder.flagView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.flagView, View.GONE);
            }
            // A type not yet added shows the add icon. An added type shows the delete icon in the
            // "-1" row and the added icon in any other row.
            if (data.added) {
                if (TextUtils.equals("-1", subjectId)) {// 科目为全部 显示删除按钮
                    viewHolder.selectFlagImage.setImageResource(R.drawable.icon_assign_usually_delete);
                } else {
                    viewHolder.selectFlagImage.setImageResource(R.drawable.icon_assign_usually_edded);
                }
            } else {
                viewHolder.selectFlagImage.setImageResource(R.drawable.icon_assign_usually_add);
            }
            // The URL last requested for this ImageView is kept in its tag, so rebinding the same
            // type skips a new load. A fresh view with a null URL matches the null tag and loads
            // nothing.
            if (!TextUtils.equals(data.imageUrl, (String) viewHolder.typeImage.getTag())) {
                ImageUtil.displayImage(data.imageUrl, viewHolder.typeImage, R.drawable.hd_default_image);
                viewHolder.typeImage.setTag(data.imageUrl);
            }
            // A new listener is attached on every bind, so a click acts on the item now shown in
            // this recycled cell.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (TextUtils.equals("-1", subjectId) || !data.added) {// 科目为全部时可删除，其他科目下只能添加未添加过的题型
                        if (itemClickListener != null) {
                            // added is flipped before the callback, so the listener gets the new
                            // state; for example, an added item in the "-1" row arrives with added
                            // false. Nothing changes when no listener is set.
                            data.added = !data.added;
                            itemClickListener.onGridItemClick(data);
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
