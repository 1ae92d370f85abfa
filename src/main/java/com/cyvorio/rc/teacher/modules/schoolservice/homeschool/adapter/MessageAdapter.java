/*
 * Renders the class message feed with four row types: notices (0) and class-circle posts (1) share
 * one layout, while received (2) and sent (3) class transfers have their own. For each bind, a
 * createItemViewTo method first looks the row's views up into the adapter's public fields, then a
 * setDataTo method fills those fields, so the lookup must come first within the same convert call.
 * All clicks land in this adapter's onClick, which dispatches by view id: notice and counter
 * clicks carry a data index taken from the view tag, and the transfer buttons carry none.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.sql.Timestamp;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息适配器
 */

public class MessageAdapter extends BaseMultiItemQuickAdapter<ClassMessageMultipleItem, BaseViewHolder> implements View.OnClickListener {

    /**
     * These view fields are shared by all rows and overwritten on each bind, so they point at the
     * most recently bound row and are only meaningful inside the current convert call.
     */
    public ViewGroup contentLayout;

    public TextView more;

    //班级圈和通知的公共控件
    public ImageView icon;
    public TextView title;//标题

    //Receive item
    public TextView mReceiveToTeacherName;
    public TextView mReceiveDesc;
    public TextView mReceiveTeacherName;
    public TextView mReceiveTeacherPhone;
    public View mReceiveNo;
    public View mReceiveYes;


    //Send item
    public View mSendCancel;
    public ImageView mSendLeftTeacherIcon;
    public ImageView mSendRightTeacherIcon;
    public TextView mSendTeacherName;
    public TextView mSendTeacherPhone;

    //ring ban ji item
    public TextView content;//内容
    public TextView time;
    public TextView unReadCount;


    /**
     * 点击事件
     */
    public interface OnMessageClickListener {
        void onNoticeClick(int position);//通知

        void onUnReadClick(int position);//未读数量

        void onReceiveNoClick();//不接受转让

        void onReceiveYesClick();//接受转让

        void onSendCancelClick();//取消转让
    }

    /**
     * While null, clicks are ignored.
     */
    private OnMessageClickListener mOnMessageClickListener;

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        mOnMessageClickListener = listener;
    }

    /**
     * Types 0 and 1 use the same layout; only the data filled in differs.
     */
    public MessageAdapter(List<ClassMessageMultipleItem> data) {
        super(data);
        addItemType(0, R.layout.layout_main_classes_item);
        addItemType(1, R.layout.layout_main_classes_item);
        addItemType(2, R.layout.layout_main_classes_receive_item);

        addItemType(3, R.layout.layout_main_classes_send_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, ClassMessageMultipleItem item) {

        switch (helper.getItemViewType()) {
            case 0:
                createItemViewToNotice(helper);
                setDataToNotice(helper, item.messageItem);
                contentLayout.setOnClickListener(this);
                // The tag holds the data index: the layout position minus the header count, for
                // example layout position 3 with one header gives 2.
                contentLayout.setTag(helper.getLayoutPosition() - getHeaderLayoutCount());
                break;

            case 1:
                createItemViewToNotice(helper);
                setDataToRing(item.messageItem);
                contentLayout.setOnClickListener(this);
                contentLayout.setTag(helper.getLayoutPosition() - getHeaderLayoutCount());
                break;
            case 2:

                // Transfer rows set no tag, so their callbacks take no position.
                createItemViewToReceive(helper);
                setDataToReceive(item.messageItem);
                break;

            case 3:
                createItemViewToSend(helper);
                setDataToSend(item.messageItem);
                break;
        }


    }

    private void createItemViewToNotice(BaseViewHolder helper) {
        contentLayout = (ViewGroup) helper.getView(R.id.rl_content);
        icon = (ImageView) helper.getView(R.id.iv_icon);
        title = (TextView) helper.getView(R.id.tv_title);
        content = (TextView) helper.getView(R.id.tv_content);
        time = (TextView) helper.getView(R.id.tv_time);
        unReadCount = (TextView) helper.getView(R.id.tv_un_replay);
        more = (TextView) helper.getView(R.id.tv_more);

    }

    private void createItemViewToReceive(BaseViewHolder helper) {

        mReceiveToTeacherName = (TextView) helper.getView(R.id.tv_receive_to_teacher_name);
        mReceiveDesc = (TextView) helper.getView(R.id.tv_receive_desc);
        mReceiveTeacherName = (TextView) helper.getView(R.id.tv_receive_teacher_name);
        mReceiveTeacherPhone = (TextView) helper.getView(R.id.tv_receive_teacher_phone);

        mReceiveNo = helper.getView(R.id.tv_receive_no);
        // Both transfer buttons route to this adapter's onClick, which tells them apart by view
        // id.
        mReceiveNo.setOnClickListener(this);

        mReceiveYes = helper.getView(R.id.tv_receive_yes);
        mReceiveYes.setOnClickListener(this);
    }

    private void createItemViewToSend(BaseViewHolder helper) {


        mSendCancel = helper.getView(R.id.tv_send_cancel);
        mSendCancel.setOnClickListener(this);
        mSendLeftTeacherIcon = (ImageView) helper.getView(R.id.iv_send_left_teacher_icon);
        mSendRightTeacherIcon = (ImageView) helper.getView(R.id.iv_send_right_teacher_icon);
        mSendTeacherName = (TextView) helper.getView(R.id.tv_send_teacher_name);
        mSendTeacherPhone = (TextView) helper.getView(R.id.tv_send_teacher_phone);
    }


    /**
     * 设置通知数据
     */
    private void setDataToNotice(BaseViewHolder helper, MessageItem noticeBean) {

        icon.setBackgroundResource(R.drawable.icon_main_class_message);
        title.setText("通知动态");

        // noticeType above 0 shows the unread or not-joined counter. Type 3 is labelled "未读" and
        // any other positive type "未参与", for example "2/30未读".
        if (noticeBean.noticeType > 0) {
            unReadCount.setVisibility(View.VISIBLE);
            // Tells the GrowingIO agent about the visibility change, next to every setVisibility
            // in this class.
            VdsAgent.onSetViewVisibility(unReadCount, View.VISIBLE);
            // A click on the counter reports onUnReadClick with the same data index as the row
            // itself.
            unReadCount.setOnClickListener(this);
            unReadCount.setTag(helper.getLayoutPosition() - getHeaderLayoutCount());
            if (noticeBean.noticeType == 3) {
                unReadCount.setText(noticeBean.count + "/" + noticeBean.studentNum + "未读");
            } else {
                unReadCount.setText(noticeBean.count + "/" + noticeBean.studentNum + "未参与");

            }
        } else {
            unReadCount.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(unReadCount, View.GONE);

        }
        // The shown text depends on noticeType; see paseNoticeContent.
        content.setText(paseNoticeContent(noticeBean.noticeType, noticeBean.content));

        if (!TextUtils.isEmpty(noticeBean.time)) {
            // Timestamp.valueOf expects the JDBC form yyyy-mm-dd hh:mm:ss[.f] and throws
            // IllegalArgumentException on any other text; both times are divided by 1000 so the
            // formatter gets seconds.
            time.setText(DateUtils.formatRelativeTime(Timestamp.valueOf(noticeBean.time).getTime() / 1000, System.currentTimeMillis() / 1000));
            time.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(time, View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the time's space in the layout, so the row does not
            // shift when the time is absent.
            time.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(time, View.INVISIBLE);
        }
    }

    /**
     * 设置班级圈
     */
    private void setDataToRing(MessageItem noticeBean) {
        icon.setBackgroundResource(R.drawable.icon_main_class_ban_ji);
        title.setText("班级圈");


        if (!TextUtils.isEmpty(noticeBean.time)) {
            time.setText(DateUtils.formatRelativeTime(Timestamp.valueOf(noticeBean.time).getTime() / 1000, System.currentTimeMillis() / 1000));
            time.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(time, View.VISIBLE);
        } else {
            time.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(time, View.INVISIBLE);
        }

        // Class-circle rows always hide the counter, because the recycled view may come from a
        // notice row that showed it.
        unReadCount.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(unReadCount, View.GONE);

        content.setText(paseBanJiQuanContent(noticeBean));

    }


    /**
     * 设置转让数据
     */
    private void setDataToReceive(MessageItem receiveBean) {


        mReceiveToTeacherName.setText(receiveBean.toUserName);


        // transferMsg is parsed as HTML, so its markup is rendered rather than shown as text.
        mReceiveDesc.setText(Html.fromHtml(receiveBean.transferMsg));


        mReceiveTeacherName.setText(receiveBean.fromUserName);
        mReceiveTeacherPhone.setText(receiveBean.fromMobile);

    }


    /**
     * 设置取消转让
     */
    private void setDataToSend(MessageItem sendBean) {

        // Both avatars are rounded at 21 dp, converted to pixels, with default_headphoto_img as
        // the fallback.
        ImageFetcher.getInstance().loadImage(sendBean.fromHeadPhoto, new RoundedBitmapDisplayer(mSendLeftTeacherIcon, UIUtils.dip2px(21.0F)), R.drawable.default_headphoto_img);
        ImageFetcher.getInstance().loadImage(sendBean.toHeadPhoto, new RoundedBitmapDisplayer(mSendRightTeacherIcon, UIUtils.dip2px(21.0F)), R.drawable.default_headphoto_img);

        mSendTeacherName.setText(sendBean.toUserName);
        // The receiving teacher's mobile is wrapped in parentheses, for example "(13800000000)".
        mSendTeacherPhone.setText("(" + sendBean.toMobile + ")");
    }


    /**
     * Expects content to be a JSON object with a "text" field; types 2, 1 and 3 get the prefixes
     * [调查], [口头练习] and [通知], for example type 3 with {"text":"明天放假"} gives "[通知]明天放假". Any other
     * type shows the raw content, JSON included. If parsing throws, non-empty content is shown as
     * it is, and empty content yields "" with the stack trace printed.
     */
    private String paseNoticeContent(int msgType, String content) {
        String showContent = "";

        try {

            JSONObject jsonObj = new JSONObject(content);
            if (msgType == 2) {
                showContent = "[调查]" + jsonObj.optString("text");
            } else if (msgType == 1) {
                showContent = "[口头练习]" + jsonObj.optString("text");
            } else if (msgType == 3) {
                showContent = "[通知]" + jsonObj.optString("text");
            } else {
                showContent = content;
            }

        } catch (Exception e) {
            if (!TextUtils.isEmpty(content)) {
                showContent = content;
            } else {
                e.printStackTrace();
            }
        }
        return showContent;
    }

    /**
     * Prepends one marker for each attachment kind, so a post with both a video and a picture
     * reads "[视频][图片]" followed by its text.
     */
    private String paseBanJiQuanContent(MessageItem communityBean) {
        String content = "";
        if (!TextUtils.isEmpty(communityBean.video)) {
            content += "[视频]";
        }
        if (!TextUtils.isEmpty(communityBean.picture)) {
            content += "[图片]";
        }
        content += communityBean.content;
        return content;
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Dispatches on the id of the clicked view, since one listener serves every row type.
        switch (v.getId()) {
            case R.id.rl_content:
                // Unboxes the Integer tag set in convert or setDataToNotice.
                int position = (int) v.getTag();
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onNoticeClick(position);
                }
                break;

            case R.id.tv_un_replay:
                int unReadPosition = (int) v.getTag();
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onUnReadClick(unReadPosition);
                }
                break;

            case R.id.tv_receive_no:
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onReceiveNoClick();
                }
                break;

            case R.id.tv_receive_yes:
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onReceiveYesClick();
                }
                break;

            case R.id.tv_send_cancel:
                if (mOnMessageClickListener != null) {
                    mOnMessageClickListener.onSendCancelClick();
                }
                break;
        }

    }
}
