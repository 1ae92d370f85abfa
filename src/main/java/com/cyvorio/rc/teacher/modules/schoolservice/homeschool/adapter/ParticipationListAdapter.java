/*
 * Builds list rows for parent entries. Each row shows an avatar loaded from headPic and the
 * userName, and recycled row views are reused through a holder kept in the view tag. When the
 * adapter is created with display mode 1, each bound row also shows an invite button, and its
 * clicks go to the listener given to setInviteListener. The listener field is read only when a
 * click happens, so it may be set before or after rows are bound.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineParticipationInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class ParticipationListAdapter extends SingleTypeAdapter<OnlineParticipationInfo.ParentInfo> {

    /**
     * Fixed at construction; only the value 1 turns on the invite button in getView.
     */
    private final int displayMode;
    private OnInviteClickListener inviteListener;

    public ParticipationListAdapter(Context context, int displayMode) {
        super(context);
        this.displayMode = displayMode;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no row to recycle, so the layout is inflated and its child
        // views are looked up once and stored in the tag; later binds of that row skip the
        // lookups.
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.layout_participation_item, null);
            holder.avatar = (ImageView) view.findViewById(R.id.image_avatar);
            holder.title = (TextView) view.findViewById(R.id.text_title);
            holder.inviteButton = (TextView) view.findViewById(R.id.tv_invite);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        OnlineParticipationInfo.ParentInfo info = getItem(i);
        // The drawable argument is passed to ImageUtil together with the URL and the target view.
        ImageUtil.displayImage(info.headPic, holder.avatar, R.drawable.teacher_course_ware_def_icon);
        holder.title.setText(info.userName);
        // mode 1 shows the invite button
        if (displayMode == 1) {
            holder.inviteButton.setVisibility(View.VISIBLE);
            // A new click handler is attached on every bind, so a recycled row always carries the
            // handler from its latest bind; the handler takes no position or item.
            holder.inviteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (inviteListener != null) {
                        inviteListener.onInviteClick();
                    }
                }

            });
        }
        return view;
    }

    public void setInviteListener(OnInviteClickListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    static class ViewHolder {
        private ImageView avatar;
        private TextView title;
        private TextView inviteButton;
    }

    public static interface OnInviteClickListener {

        public void onInviteClick();

    }
}
