/*
 * Builds a list of subject rows, each holding a grid of assignment types, and passes taps out
 * through listeners the host sets. The outer getView binds a subject's title and decides whether
 * its action label edits (subject "-1"), folds, or stays hidden. It then creates a fresh
 * QuestionGridAdapter over the subject's items for the nested GridView. Fold state lives on the
 * SubjectData itself in expanded, so it survives view recycling; a tap flips it and
 * refreshExpandState resizes the row already on screen without rebinding. Taps on a type cell
 * reach the outer onItemClickListener, and the guide listener goes only to grids of subject "0".
 */
package com.cyvorio.rc.teacher.modules.homework.assignew;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMainAssignInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.SubjectUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class AssignAdapter extends SingleTypeAdapter<OnlineMainAssignInfo.SubjectData> {
    /**
     * Shared by every nested QuestionGridAdapter, because the inner class reads this outer field;
     * while it is null, taps on type cells do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(OnlineMainAssignInfo.AssignTypeData type);
    }

    /**
     * The outer adapter never calls this itself; getView hands it to the grid of subject "0",
     * whose cells fire it for a type with id "35".
     */
    private ShowGuideListener showGuideListener;

    public void setShowGuideListener(ShowGuideListener showGuideListener) {
        this.showGuideListener = showGuideListener;
    }

    public interface ShowGuideListener{
        void onShowGuide(View anchorView, int curTypePosition);
    }

    public AssignAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Kept final because the action click handler captures it and later passes it to
        // refreshExpandState.
        final View retView;
        final SubjectViewHolder holder;
        if (convertView == null) {
            retView = View.inflate(context, R.layout.item_main_assign_subject, null);
            holder = new SubjectViewHolder();
            holder.subjectName = (TextView) retView.findViewById(R.id.assign_subject_name);
            holder.actionView = (TextView) retView.findViewById(R.id.assign_subject_action);
            holder.typeGrid = (GridView) retView.findViewById(R.id.assign_type_grid);
            holder.subjectLayout = (LinearLayout) retView.findViewById(R.id.subject_layout);
            retView.setTag(holder);
        } else {
            retView = convertView;
            holder = (SubjectViewHolder) retView.getTag();
        }
        // Height is reset to wrap content on every bind because a recycled row may still carry the
        // fixed folded height from another subject; only the fold branch below shrinks it again.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.subjectLayout.getLayoutParams();
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        final OnlineMainAssignInfo.SubjectData subject = getItem(position);
        holder.subjectName.setText(subject.title);
        // Subject "-1" always shows the edit label, whatever the fold setting or item count.
        if (TextUtils.equals("-1", subject.subject)) {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setText("编辑");
        } else if (Utils.getCurrentUser() != null && Utils.getCurrentUser().foldEnabled) {
            // Four types or fewer never get a fold button, so the row stays at its full wrapped
            // height.
            if (subject.items == null || subject.items.size() <= 4) {
                holder.actionView.setVisibility(View.GONE);
            } else {
                holder.actionView.setVisibility(View.VISIBLE);
                if (subject.expanded) {
                    holder.actionView.setText("收起");
                    params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                } else {
                    // A collapsed row is clipped to a fixed 155 dip, converted to pixels by
                    // UIUtils.dip2px.
                    params.height = UIUtils.dip2px(155f);
                    holder.actionView.setText("展开");
                }
            }
        } else {
            holder.actionView.setVisibility(View.GONE);
        }
        // The handler is attached only while the label shows, and it tests subject "-1" again to
        // choose between editing and folding.
        if (holder.actionView.getVisibility() == View.VISIBLE) {
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.equals("-1", subject.subject)) {
                        if (onEditListener != null) {
                            onEditListener.onEdit();
                        }
                    } else {
                        // The model flag is flipped first because refreshExpandState reads the
                        // state back through getItem(position) before resizing retView.
                        subject.expanded = !subject.expanded;
                        refreshExpandState(position, retView);
                    }
                }
            });
        }
        if (subject.items != null && subject.items.size() != 0) {
            holder.typeGrid.setVisibility(View.VISIBLE);
            // A new grid adapter is built on every bind, so no grid state carries over between
            // binds.
            QuestionGridAdapter adapter = new QuestionGridAdapter(context);
            if (subject.subject.equals("0")) {
                adapter.setShowGuideListener(showGuideListener);
            }
            holder.typeGrid.setAdapter(adapter);
            adapter.setItems(subject.items);
        } else {
            // A null or empty item list hides the grid and leaves only the title row.
            holder.typeGrid.setVisibility(View.GONE);
        }
        return retView;
    }

    private OnEditListener onEditListener;

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    public interface OnEditListener {
        void onEdit();
    }

    /**
     * Repeats the fold branch of getView for a row that is already shown. It calls requestLayout
     * because changing LayoutParams fields alone does not trigger a new measure. It returns early
     * on a null view.
     */
    private void refreshExpandState(int position, View convertView) {
        if (convertView == null) {
            return;
        }
        SubjectViewHolder holder = (SubjectViewHolder) convertView.getTag();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.subjectLayout.getLayoutParams();
        OnlineMainAssignInfo.SubjectData data = getItem(position);
        if (data.expanded) {
            holder.actionView.setText("收起");
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = UIUtils.dip2px(155f);
            holder.actionView.setText("展开");
        }
        holder.subjectLayout.requestLayout();
    }

    /**
     * Non-static so its cells can reach the outer onItemClickListener.
     */
    public class QuestionGridAdapter extends SingleTypeAdapter<OnlineMainAssignInfo.AssignTypeData> {
        private ShowGuideListener showGuideListener;

        public void setShowGuideListener(ShowGuideListener showGuideListener) {
            this.showGuideListener = showGuideListener;
        }

        public QuestionGridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TypeViewHolder holder;
            if (view == null) {
                holder = new TypeViewHolder();
                view = View.inflate(context, R.layout.item_main_assign_type, null);
                holder.typeName = (TextView) view.findViewById(R.id.assign_type_name);
                holder.subjectName = (TextView) view.findViewById(R.id.assign_type_subject_name);
                holder.flagText = (TextView) view.findViewById(R.id.tv_flag);
                holder.typeImage = (ImageView) view.findViewById(R.id.assign_type_img);
                view.setTag(holder);
            } else {
                holder = (TypeViewHolder) view.getTag();
            }

            // 设置监听事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(getItem(position));
                    }
                }
            });
            OnlineMainAssignInfo.AssignTypeData type = getItem(position);
            holder.typeName.setText(type.typeName);
            // 学科标签
            if (type.showSubject) {
                holder.subjectName.setVisibility(View.VISIBLE);
                holder.subjectName.setText(SubjectUtil.getSubjectName(type.subject));
            } else {
                holder.subjectName.setVisibility(View.GONE);
            }

            // 角标文字
            if (TextUtils.isEmpty(type.flag) || type.showSubject) {
                holder.flagText.setVisibility(View.GONE);
            } else {
                holder.flagText.setVisibility(View.VISIBLE);
                holder.flagText.setText(type.flag);
            }
            ImageUtil.displayImage(type.iconUrl, holder.typeImage, R.drawable.hd_default_image);
            // This runs on every bind of a type "35" cell while a listener is set, passing the
            // icon view as the anchor.
            if("35".equals(type.typeId) && showGuideListener!=null){
                showGuideListener.onShowGuide(holder.typeImage, position);
            }
            return view;
        }
    }

    /**
     * Cached in the row's tag so recycled rows skip findViewById.
     */
    class SubjectViewHolder {
        public TextView subjectName, actionView;
        public GridView typeGrid;
        public LinearLayout subjectLayout;
    }

    class TypeViewHolder {
        public TextView typeName, subjectName;
        public ImageView typeImage;
        public TextView flagText;
    }

}
