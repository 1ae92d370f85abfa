/*
 * Renders invitable teachers as list rows over the items held by SingleTypeAdapter. Each row shows
 * an avatar, name, mobile number, a sex icon and a certified badge. Rows are recycled through a
 * Holder kept in the view's tag. Tapping a row's invite text sends that row's teacher to the
 * listener registered with setOnItemClickListener.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineInviteTeacher;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class InviteTeachersAdapter extends SingleTypeAdapter<OnlineInviteTeacher.InviteTeacherInfo> {

    /**
     * Read on every click, so the listener may be set or replaced after rows are already bound.
     */
    public OnInviteTeachersItemClickListener listener;

    class Holder {
        public ImageView avatar;
        public TextView nameText;
        public TextView photoText;
        public ImageView sexIcon;
        public TextView authStatus;
        public TextView invitedText;
        public View divider;
    }

    public interface OnInviteTeachersItemClickListener {
        void onItemClick(int position, OnlineInviteTeacher.InviteTeacherInfo myTeacherInfo);
    }

    public InviteTeachersAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Inflating and looking up the seven views happens once per row view; recycled rows get
        // the same Holder back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.layout_invite_teacher_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.teacher_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.teacher_name_tv);
            holder.photoText = (TextView) convertView.findViewById(R.id.teacher_photo_tv);
            holder.sexIcon = (ImageView) convertView.findViewById(R.id.sex_icon);
            holder.authStatus = (TextView) convertView.findViewById(R.id.authentication_status);
            holder.invitedText = (TextView) convertView.findViewById(R.id.have_invited);
            holder.divider = (View) convertView.findViewById(R.id.item_devider);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Captured as final so the click handler below sends this row's own teacher, even after
        // the view is rebound.
        final OnlineInviteTeacher.InviteTeacherInfo teacherInfo = getItems().get(position);

        holder.nameText.setText(teacherInfo.userName);
        holder.photoText.setText(teacherInfo.mobile);
        ImageUtil.displayRoundImage(teacherInfo.headPhoto, holder.avatar, R.drawable.icon_class_genric);

        // sex is compared as the string "2". That value gets the female icon, and anything else,
        // null included, gets the male icon.
        if ("2".equals(teacherInfo.sex)) {
            holder.sexIcon.setImageResource(R.drawable.icon_sex_female);
        } else {
            holder.sexIcon.setImageResource(R.drawable.icon_sex_male);
        }

        // Set in both states so a recycled row never keeps the badge of a certified teacher it
        // showed earlier.
        holder.authStatus.setVisibility(teacherInfo.certified ? View.VISIBLE : View.GONE);

        // A new handler is set on each bind and replaces the one left from the row's previous
        // item.
        holder.invitedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(1, teacherInfo);
                }
            }
        });

        return convertView;
    }

    public void setOnItemClickListener(OnInviteTeachersItemClickListener l) {
        listener = l;
    }
}
