/*
 * Renders class members in a list whose position 0 is an "invite student" entry that setItems
 * inserts. Position 1 is treated specially: its name is darker in mode 0, and it becomes a
 * select-all row in mode 1. Mode 0 shows score circles and avatars, and can animate rows whose
 * student id appears in keyword. Mode 1 shows selection marks and flips isSelected when a row is
 * tapped. Names come from the local remark map loaded in setItems, falling back to userName. Every
 * tap is reported to OnItemClickListener with the item, its position and the current mode.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassMemberInfos.ClassMemberInfo;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.List;
import java.util.Map;

public class ClassMemberAdapter extends SingleTypeAdapter<ClassMemberInfo> {

    public static interface OnItemClickListener {
        void onItemClick(ClassMemberInfo info, int position, int mode);
    }

    /**
     * 0 shows scores and 1 shows selection. For any other value, non-invite rows get only their
     * name, the selection background and the status mark's selected state, with no click handler.
     */
    private int mode;
    /**
     * Tested with contains(studentId), so one keyword string holding several ids can animate
     * several rows.
     */
    private String keyword;
    /**
     * Loaded in setItems, and getView reads it for every non-invite row, so items must arrive
     * through setItems before rows are drawn.
     */
    private Map<String, String> remarkMap;
    private OnItemClickListener itemClickListener;

    public ClassMemberAdapter(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void setItems(List<ClassMemberInfo> items) {
        // Prepend the "invite student" entry if it is not there yet
        if (items != null && !items.isEmpty() && !items.get(0).isInvite) {
            ClassMemberInfo info = new ClassMemberInfo();
            info.isInvite = true;
            items.add(0, info);
        }
        super.setItems(items);
        // The map is reloaded on every setItems, so remarks saved since the last call appear on
        // the next rebind.
        remarkMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassMemberViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.layout_class_member_item, null);
            holder = new ClassMemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassMemberViewHolder) convertView.getTag();
        }
        final ClassMemberInfo info = this.getItem(position);
        // The invite row hides the point and operate views, shows a fixed image and label, and
        // returns early, so none of the member logic below applies to it.
        if (position == 0 && info.isInvite) {
            holder.nameView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.nameView, View.VISIBLE);
            holder.operateStatusView.setVisibility(View.GONE);
            holder.operateAllView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.operateAllView, View.GONE);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.avatar.setImageResource(R.drawable.invent_student_bg);
            holder.nameView.setText("邀请学生");
            holder.pointView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.pointView, View.GONE);
            holder.panel.setBackgroundResource(R.drawable.bg_class_member_unselect);
            holder.panel.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(info, position, mode);
                    }
                }
            });
            return convertView;
        }
        // A non-empty remark for the student takes priority over userName.
        if (TextUtils.isEmpty(remarkMap.get(info.studentId))) {
            holder.nameView.setText(info.userName);
        } else {
            holder.nameView.setText(remarkMap.get(info.studentId));
        }
        // Mode 0 later replaces this background with bg_class_member_item, but the status mark's
        // selected state set here still applies.
        if (info.isSelected) {
            holder.panel.setBackgroundResource(R.drawable.bg_class_member_select);
            holder.operateStatusView.setSelected(true);
        } else {
            holder.panel.setBackgroundResource(R.drawable.bg_class_member_unselect);
            holder.operateStatusView.setSelected(false);
        }
        if (this.mode == 0) {
            holder.operateAllView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.operateAllView, View.GONE);
            holder.operateStatusView.setVisibility(View.GONE);
            holder.pointView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.pointView, View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.nameView, View.VISIBLE);
            // Position 1 gets the darker text colour. The score circle is grey for 0, blue for
            // positive values (e.g. 5) and red for negative ones (e.g. -2).
            if (position == 1) {
                holder.nameView.setTextColor(this.context.getResources().getColor(R.color.black_333333));
            } else {
                holder.nameView.setTextColor(this.context.getResources().getColor(R.color.black_787878));
            }
            if (info.score == 0) {
                holder.pointView.setBackgroundResource(R.drawable.bg_circle_10_c1c1c1_stroke_1);
            } else if (info.score > 0) {
                holder.pointView.setBackgroundResource(R.drawable.bg_circle_10_00b0ff_stroke_1);
            } else {
                holder.pointView.setBackgroundResource(R.drawable.bg_circle_10_ff6666_stroke_1);
            }
            holder.panel.setBackgroundResource(R.drawable.bg_class_member_item);
            holder.avatar.setVisibility(View.VISIBLE);
            holder.pointView.setText(info.score + "");
            // The scale-in animation runs only when keyword contains this student's id and
            // needAnimation is set. Clearing needAnimation keeps later rebinds of the same item
            // from replaying it.
            if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(info.studentId) && keyword.contains(info.studentId)
                    && info.needAnimation) {
                ObjectAnimator.ofFloat(holder.panel, "scaleX", 0.3f, 1).setDuration(300).start();
                ObjectAnimator.ofFloat(holder.panel, "scaleY", 0.3f, 1).setDuration(300).start();
                info.needAnimation = false;
            } else {
                holder.pointView.clearAnimation();
            }
            // A non-empty headPhoto is loaded as a round image. With no photo, the row named "全班"
            // gets the class icon, and other rows go through displayRoundImage with the empty URL
            // and the default placeholder.
            if (!TextUtils.isEmpty(info.headPhoto)) {
                ImageUtil.displayRoundImage(info.headPhoto, holder.avatar, R.drawable.default_headphoto_img);
            } else if (info.userName.equals("全班")) {
                holder.avatar.setImageResource(R.drawable.icon_class_genric);
            } else {
                ImageUtil.displayRoundImage(info.headPhoto, holder.avatar, R.drawable.default_headphoto_img);
            }
            holder.panel.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(info, position, mode);
                    }
                }
            });
        } else if (this.mode == 1) {
            holder.operateAllView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.operateAllView, View.VISIBLE);
            holder.operateStatusView.setVisibility(View.VISIBLE);
            holder.pointView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.pointView, View.GONE);
            // In mode 1, position 1 is the select-all row. INVISIBLE hides the avatar, name and
            // status mark but keeps their space, and the label shows "取消全部" or "选择全部" depending on
            // isSelected.
            if (position == 1) {
                holder.avatar.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(holder.nameView, View.INVISIBLE);
                holder.operateStatusView.setVisibility(View.INVISIBLE);
                holder.operateAllView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.operateAllView, View.VISIBLE);
                if (info.isSelected) {
                    holder.operateAllView.setText("取消全部");
                } else {
                    holder.operateAllView.setText("选择全部");
                }
            } else {
                holder.avatar.setVisibility(View.VISIBLE);
                holder.nameView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.nameView, View.VISIBLE);
                holder.operateStatusView.setVisibility(View.VISIBLE);
                holder.operateAllView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.operateAllView, View.GONE);
                ImageUtil.displayRoundImage(info.headPhoto, holder.avatar, R.drawable.default_headphoto_img);
            }
            // A final copy, so the click listener can change this holder's background.
            final ClassMemberViewHolder holderRef = holder;
            holder.panel.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The selection flips only when a listener is set. notifyDataSetChanged then
                    // redraws every row after the listener has run, so selection changes it makes
                    // to other items also show.
                    if (itemClickListener != null) {
                        info.isSelected = !info.isSelected;
                        if (info.isSelected) {
                            holderRef.panel.setBackgroundResource(R.drawable.bg_class_member_select);
                        } else {
                            holderRef.panel.setBackgroundResource(R.drawable.bg_class_member_unselect);
                        }
                        itemClickListener.onItemClick(info, position, mode);
                        notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views on the convertView tag, so recycled rows skip findViewById.
     */
    public static class ClassMemberViewHolder {
        public ImageView avatar;
        public RelativeLayout panel;
        public TextView operateAllView;
        public ImageView operateStatusView;
        public TextView nameView;
        public TextView pointView;
        public ClassMemberViewHolder(View convertView) {
            avatar = (ImageView) convertView.findViewById(R.id.iv_student_image);
            nameView = (TextView) convertView.findViewById(R.id.tv_student_name);
            pointView = (TextView) convertView.findViewById(R.id.tv_student_point);
            panel = (RelativeLayout) convertView.findViewById(R.id.ll_item_panel);
            operateAllView = (TextView) convertView.findViewById(R.id.tv_class_operate_all);
            operateStatusView = (ImageView) convertView.findViewById(R.id.iv_class_operate_status);
        }
    }

}
