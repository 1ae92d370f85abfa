/*
 * Feeds a pinned-section member list from a flat list of GroupMembersBean, where rows with
 * itemType 0 are letter headers and rows with itemType 1 are members. The adapter does not build
 * sections itself: the caller must already have inserted the header beans in the right places.
 * getView picks a header or member layout from the row's type and reuses the convertView together
 * with the matching view holder stored in its tag. Headers show firstCharter; member rows show an
 * avatar and a name.
 */
package com.cyvorio.rc.teacher.modules.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.im.utils.DefaultAvatarUtils;
import com.cyvorio.im.widgets.DingDefaultImageView;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.beans.GroupMembersBean;
import com.cyvorio.rc.teacher.widgets.sectionview.SectionPinAdapter;

import java.util.List;

public class GroupMemberAdapter extends SectionPinAdapter {
    private Context context;
    private List<GroupMembersBean> members;

    @Override
    public Object getItem(int position) {
        // Returns the GroupMembersBean itself, so callers can cast the result of getItem.
        return getMember(position);
    }

    public GroupMemberAdapter(Context context, List<GroupMembersBean> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public boolean isSection(int position) {
        // A bean made with the single-String constructor has itemType 0, so it is a section
        // header; every call also writes an error-level log line with the position.
        boolean flag = members.get(position).itemType == 0;
        LogUtil.e("imService", "isSection position=" + position + " isSection=" + flag);
        return flag;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    public GroupMembersBean getMember(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The raw itemType is the view type, which works with a type count of 2 only while
        // itemType stays 0 or 1, because ListView needs each type to lie between 0 and the count
        // minus one.
        return members.get(position).itemType;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView hands back a convertView of the same type only, so casting its tag to the
        // holder of that branch stays consistent.
        if (getItemViewType(position) == 0) {
            View v;
            VHHeader vh;
            if (convertView == null) {
                // Inflating with a null parent means the root's layout params from the XML are not
                // applied.
                v = LayoutInflater.from(context).inflate(R.layout.adapter_item_group_member_header, null);
                vh = new VHHeader(v);
                v.setTag(vh);
            } else {
                v = convertView;
                vh = (VHHeader) v.getTag();
            }
            vh.bind(getMember(position));
            return v;
        } else {
            View v;
            VHComm vh;
            if (convertView == null) {
                v = LayoutInflater.from(context).inflate(R.layout.adapter_item_group_member_comm, null);
                vh = new VHComm(v);
                v.setTag(vh);
            } else {
                v = convertView;
                vh = (VHComm) v.getTag();
            }
            vh.bind(getMember(position));
            return v;
        }
    }

    /**
     * Holder for header rows; it caches the header TextView so a reused view skips findViewById.
     */
    static class VHHeader {
        TextView headerText;

        VHHeader(View view) {
            headerText = (TextView) view.findViewById(R.id.text_header);
        }

        public void bind(GroupMembersBean member) {
            // For a header bean, firstCharter holds the string passed to the one-argument
            // constructor.
            headerText.setText(member.firstCharter);
        }
    }

    /**
     * Holder for member rows, which caches the avatar view and the text views.
     */
    static class VHComm {
        DingDefaultImageView headImage;
        TextView nameText;
        TextView bindText;

        VHComm(View view) {
            headImage = (DingDefaultImageView) view.findViewById(R.id.image_header);
            nameText = (TextView) view.findViewById(R.id.text_name);
            bindText = (TextView) view.findViewById(R.id.text_bind);
        }

        public void bind(GroupMembersBean member) {
            // Uses the same avatar rule as the other member rows: an empty URL gives a text avatar
            // from the name, and otherwise the photo is loaded with rounded corners and a default
            // placeholder.
            if (TextUtils.isEmpty(member.headPhoto)) {
                headImage.setImageMode(false);
                headImage.setDefaultText(DefaultAvatarUtils.getAvatarName(member.userName));
            } else {
                headImage.setImageMode(true);
                ImageFetcher.getInstance().loadImage(member.headPhoto,
                        new RoundedBitmapDisplayer(headImage.getImageView(), 4),
                        R.drawable.default_headphoto_img);
            }
            nameText.setText(member.userName);
        }
    }
}
