/*
 * Builds one list row per message and chooses its placeholder avatar, visible views, time gravity
 * and click handlers from the message's msgType and status. Rows are recycled through a ViewHolder
 * kept in the view tag, so each bind must reset every view whose visibility differs between
 * branches. Button clicks log an event and pass the bound message to the OnManageMessageListener,
 * which does the actual work. hostFragment supplies the activity for the confirmation dialog on
 * teacher requests and for the reminder toast. When it is null those steps are skipped, and a
 * teacher request is then agreed without confirmation.
 */
package com.cyvorio.rc.teacher.modules.classgroup.messagecenter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMessageInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.HashMap;

public class MessageCenterAdapter extends SingleTypeAdapter<OnlineMessageInfo.MessageInfo> {

    /**
     * Receives the agree, ignore, settings and reminder actions. Each call site checks it for
     * null, so with no listener set a click only logs or shows its toast.
     */
    private OnManageMessageListener listener;

    /**
     * Public and also set through setHostFragment. It is read at click time, not at bind time, so
     * it can be set after rows are shown.
     */
    public BaseUIFragment hostFragment;

    public MessageCenterAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated once and its lookups are cached in the tag, so later binds of a
        // reused view skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.layout_message_center_item, null);
            viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.iv_message_header);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_message_title);
            viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.tv_message_subtitle);
            viewHolder.operateLayout = (LinearLayout) convertView.findViewById(R.id.ll_message_operate);
            viewHolder.agreeButton = (TextView) convertView.findViewById(R.id.tv_message_agree);
            viewHolder.ignoreButton = (TextView) convertView.findViewById(R.id.tv_message_ignore);
            viewHolder.settingButton = (TextView) convertView.findViewById(R.id.tv_message_setting);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_message_time);
            viewHolder.applyAgainButton = (TextView) convertView.findViewById(R.id.tv_message_apply_again);
            viewHolder.doubleStudentLayout = (LinearLayout) convertView.findViewById(R.id.ll_double_student);
            viewHolder.doubleStudentText = (TextView) convertView.findViewById(R.id.tv_message_double_student);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OnlineMessageInfo.MessageInfo messageInfo = getItem(position);
        // Only pending requests (status 0) get a role-specific placeholder: a student one for
        // msgType 0 and a teacher one for msgType 1. Every other case falls back to the default
        // head photo while img loads.
        if (messageInfo.msgType == 0 && messageInfo.status == 0) {
            ImageUtil.displayImage(messageInfo.img, viewHolder.headerImage,
                    R.drawable.message_center_student_header);
        } else if (messageInfo.msgType == 1 && messageInfo.status == 0) {
            ImageUtil.displayImage(messageInfo.img, viewHolder.headerImage,
                    R.drawable.message_center_teacher_header);
        } else {
            ImageUtil.displayImage(messageInfo.img, viewHolder.headerImage,
                    R.drawable.default_headphoto_img);
        }
        // The time is shown on every row. The other two views are visible only in specific
        // branches, so they are hidden here first. Otherwise a recycled row would keep them showing.
        viewHolder.timeText.setVisibility(View.VISIBLE);
        viewHolder.timeText.setText(messageInfo.startTime);
        viewHolder.applyAgainButton.setVisibility(View.GONE);
        viewHolder.doubleStudentLayout.setVisibility(View.GONE);

        viewHolder.titleText.setText(messageInfo.desc);

        // The existing params object is changed in place by each branch and written back after the
        // chain, so the gravity choice takes effect on the recycled view.
        LinearLayout.LayoutParams timeLayoutParams =
                (LinearLayout.LayoutParams) viewHolder.timeText.getLayoutParams();
        // Pending join requests from students or teachers can be agreed to or ignored
        if ((messageInfo.msgType == 0 || messageInfo.msgType == 1)
                && messageInfo.status == 0) {
            timeLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            viewHolder.operateLayout.setVisibility(View.VISIBLE);
            viewHolder.subtitleText.setVisibility(View.VISIBLE);
            viewHolder.settingButton.setVisibility(View.GONE);
            viewHolder.subtitleText.setText(messageInfo.userInfo);
            // Only student requests show duplicate accounts. For a teacher request, the GONE set
            // before the branch chain stays in force.
            if (messageInfo.msgType == 0) {
                if (messageInfo.duplicateList != null && messageInfo.duplicateList.size() > 0) {
                    viewHolder.doubleStudentLayout.setVisibility(View.VISIBLE);
                    StringBuilder stringBuilder = new StringBuilder();
                    // Entries are joined as "username mobile" with a newline between them and none
                    // after the last one. For example, two entries give "A x\nB y".
                    for (int i=0; i<messageInfo.duplicateList.size(); i++) {
                        if (i != messageInfo.duplicateList.size() - 1) {
                            stringBuilder.append(messageInfo.duplicateList.get(i).username + " "
                                    + messageInfo.duplicateList.get(i).mobile + "\n");
                        } else {
                            stringBuilder.append(messageInfo.duplicateList.get(i).username + " "
                                    + messageInfo.duplicateList.get(i).mobile);
                        }
                    }
                    viewHolder.doubleStudentText.setText(stringBuilder.toString());
                } else {
                    viewHolder.doubleStudentLayout.setVisibility(View.GONE);
                }
            }
            // Listeners are replaced on every bind, so a recycled row's buttons act on the message
            // captured for this position and not on the row's previous item.
            viewHolder.agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A teacher request goes through a confirmation dialog when a host fragment
                    // exists. Any other case, including a teacher request with no host, logs
                    // applyType "1" and agrees at once.
                    if (messageInfo.msgType == 1 && hostFragment != null) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("applyType", "0");
                        BoxLogUtils.logEventWithParams("jbsq03", map, false);
                        String title = "请再次确认";
                        String positiveBtnTitle = "我同意";
                        String cancelBtnTitle = "我不同意";
                        String message = "您同意" + messageInfo.username + "老师进入" + messageInfo.className + "布置练习吗？";
                        DialogUtils.showMessageDialog(hostFragment.getActivity(), title, positiveBtnTitle,
                                cancelBtnTitle, message, new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog frameDialog, int result) {
                                // The dialog is dismissed for every result. Only result 0 (agree)
                                // and result 1 (ignore) reach the listener; any other result just
                                // closes it.
                                frameDialog.dismiss();
                                switch (result) {
                                    case 0:
                                        BoxLogUtils.logEvent("jbsq05");
                                        if (listener != null) {
                                            listener.onAgree(messageInfo);
                                        }
                                        break;
                                    case 1:
                                        BoxLogUtils.logEvent("jbsq06");
                                        if (listener != null) {
                                            listener.onIgnore(messageInfo);
                                        }
                                        break;
                                }
                            }
                        }).show(hostFragment);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("applyType", "1");
                        BoxLogUtils.logEventWithParams("jbsq03", map, false);
                        if (listener != null) {
                            listener.onAgree(messageInfo);
                        }
                    }
                }
            });
            viewHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignoring never asks for confirmation. The same event is logged with
                    // applyType "0" for teacher requests and "1" otherwise, and then the ignore is
                    // forwarded.
                    if (messageInfo.msgType == 1) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("applyType", "0");
                        BoxLogUtils.logEventWithParams("jbsq04", map,  false);
                    } else {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("applyType", "1");
                        BoxLogUtils.logEventWithParams("jbsq04", map,  false);
                    }
                    if (listener != null) {
                        listener.onIgnore(messageInfo);
                    }
                }
            });
        } else if (messageInfo.msgType == 3) {
            timeLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            viewHolder.operateLayout.setVisibility(View.GONE);
            viewHolder.subtitleText.setVisibility(View.GONE);
            viewHolder.settingButton.setVisibility(View.VISIBLE);
            viewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onOpenSettings(messageInfo);
                    }
                }
            });
        } else if (messageInfo.msgType == 2 && messageInfo.status == 0) {
            timeLayoutParams.gravity = Gravity.NO_GRAVITY;
            viewHolder.operateLayout.setVisibility(View.GONE);
            viewHolder.subtitleText.setVisibility(View.GONE);
            viewHolder.settingButton.setVisibility(View.GONE);
            viewHolder.applyAgainButton.setVisibility(View.VISIBLE);
            TextView applyAgainButton = viewHolder.applyAgainButton;
            if (messageInfo.urgeStatus == 0) {
                applyAgainButton.setEnabled(true);
                applyAgainButton.setTextColor(Color.parseColor("#00baff"));
                applyAgainButton.setBackgroundResource(
                        R.drawable.bg_corner_message_center_apply_again);
            } else {
                applyAgainButton.setEnabled(false);
                applyAgainButton.setTextColor(Color.parseColor("#d9d9d9"));
                applyAgainButton.setBackgroundResource(
                        R.drawable.bg_corner_message_center_apply_again_disable);
            }
            // The click listener is attached in both states, but a disabled view does not deliver
            // clicks, so only urgeStatus 0 can trigger a reminder. The toast appears even when no
            // listener is set.
            viewHolder.applyAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BoxLogUtils.logEvent("jbsq07");
                    if (listener != null) {
                        listener.onRemindAgain(messageInfo);
                    }
                    if (hostFragment != null) {
                        ToastUtil.showToast(hostFragment.getActivity(), "已通过短信提醒TA");
                    }
                }
            });
        } else {
            timeLayoutParams.gravity = Gravity.CENTER;
            viewHolder.operateLayout.setVisibility(View.GONE);
            viewHolder.subtitleText.setVisibility(View.GONE);
            viewHolder.settingButton.setVisibility(View.GONE);
        }
        viewHolder.timeText.setLayoutParams(timeLayoutParams);

        return convertView;
    }

    /**
     * Caches the row's child views; one instance is stored as each inflated row's tag.
     */
    public static class ViewHolder {
        public ImageView headerImage;
        public TextView titleText;
        public TextView subtitleText;
        public LinearLayout operateLayout;
        public TextView agreeButton;
        public TextView ignoreButton;
        public TextView settingButton;
        public TextView timeText;
        public TextView applyAgainButton;
        public LinearLayout doubleStudentLayout;
        public TextView doubleStudentText;
    }

    /**
     * Callbacks raised by row buttons, each receiving the message bound to that row.
     * Implementations decide what request, if any, to make.
     */
    public interface OnManageMessageListener {

        void onAgree(OnlineMessageInfo.MessageInfo messageInfo);

        void onIgnore(OnlineMessageInfo.MessageInfo messageInfo);

        void onOpenSettings(OnlineMessageInfo.MessageInfo messageInfo);

        void onRemindAgain(OnlineMessageInfo.MessageInfo messageInfo);

    }

    public void setOnManageMessageListener(OnManageMessageListener listener) {
        this.listener = listener;
    }

    public void setHostFragment(BaseUIFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

}
