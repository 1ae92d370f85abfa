/*
 * Bottom share sheet built in code. onCreateView stacks the title, tip and share-text views, then
 * a row of square platform buttons, then a cancel bar. Text setters may run before or after the
 * views exist: each stores its value, and showText updates a view only when it is present, hiding
 * it for empty text. The platform row depends on inviteMode and fromOcr and is rebuilt by
 * initShareItems. Tapping a platform reports it to both listeners in turn and then dismisses;
 * cancel only dismisses.
 */
package com.cyvorio.rc.teacher.widgets.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.modules.share.OnShareListener;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.solsabex.framework.utils.UIUtils;

/**
 * 底部分享弹框：标题、提示、分享文字，一排分享平台(微信、朋友圈、QQ、QQ空间...)和取消；
 * 点平台时把平台号(微信 1、朋友圈 2、QQ 3、QQ空间 4、微博 5)交给 OnShareDialogListener、把所选平台交给 OnShareListener 并关闭
 */
public class NewShareDialog extends FrameDialog implements View.OnClickListener {

    public static final int SHARE_WECHAT = 1;
    public static final int SHARE_WECHAT_MOMENTS = 2;
    public static final int SHARE_QQ = 3;
    public static final int SHARE_QZONE = 4;
    public static final int SHARE_WEIBO = 5;

    /**
     * Both arrays are indexed by the SHARE_* number, so slot 0 is unused. A new platform needs an
     * entry at the same index in each array.
     */
    private static final String[] NAMES = {"", "微信", "朋友圈", "QQ", "QQ空间", "微博"};
    private static final int[] COLORS = {0, 0xff2dc100, 0xff5ac739, 0xff12b7f5, 0xfffdbe3c, 0xffe6162d};

    private DialogUtils.OnShareDialogListener onShareDialogListener;
    private OnShareListener onShareListener;
    private String titleText;
    private String shareTip;
    private String shareText;
    private boolean inviteMode;
    private boolean fromOcr;
    private LinearLayout itemsLayout;
    private TextView titleView, tipView, textView;

    public void setOnShareDialogListener(DialogUtils.OnShareDialogListener listener) {
        onShareDialogListener = listener;
    }

    public void setOnShareListener(OnShareListener listener) {
        onShareListener = listener;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        showText(titleView, titleText);
    }

    public void setShareTip(String shareTip) {
        this.shareTip = shareTip;
        showText(tipView, shareTip);
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
        showText(textView, shareText);
    }

    /**
     * 邀请时只分享到微信和QQ
     */
    public void setInviteMode(boolean inviteMode) {
        this.inviteMode = inviteMode;
    }

    /**
     * 拍照检查的分享另可分享到微博
     */
    public void setFromOcr(boolean fromOcr) {
        this.fromOcr = fromOcr;
    }

    /**
     * 按当前方式重建分享平台一排
     */
    public void initShareItems() {
        // Before onCreateView has run there is no row to fill. onCreateView calls this itself once
        // the row exists.
        if (itemsLayout == null) {
            return;
        }
        // Clearing first lets this run again after setInviteMode or setFromOcr without duplicating
        // buttons.
        itemsLayout.removeAllViews();
        // inviteMode wins over fromOcr: with both set, only the two-button list is used.
        int[] items = inviteMode ? new int[]{SHARE_WECHAT, SHARE_QQ}
                : fromOcr ? new int[]{SHARE_WECHAT, SHARE_WECHAT_MOMENTS, SHARE_QQ, SHARE_QZONE, SHARE_WEIBO}
                : new int[]{SHARE_WECHAT, SHARE_WECHAT_MOMENTS, SHARE_QQ, SHARE_QZONE};
        // Square button side in pixels. The side margins are a fifth of it, so at a density of 3 a
        // 150 px button gets 30 px on each side.
        int size = UIUtils.dip2px(getActivityIn(), 50);
        for (int item : items) {
            TextView itemView = new TextView(getActivityIn());
            itemView.setGravity(Gravity.CENTER);
            itemView.setTextColor(Color.WHITE);
            itemView.setTextSize(12);
            itemView.setText(NAMES[item]);
            itemView.setBackgroundColor(COLORS[item]);
            // The tag carries the platform number that onClick unboxes to pick the callback.
            itemView.setTag(item);
            itemView.setOnClickListener(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 5;
            itemsLayout.addView(itemView, lp);
        }
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(getActivityIn());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = UIUtils.dip2px(getActivityIn(), 15);
        root.setPadding(0, pad, 0, 0);
        // 弹框创建时即建好内容, 之后才设的文字由各setter填入
        titleView = addText(root, titleText, 17, 0xff333333);
        tipView = addText(root, shareTip, 14, 0xff999999);
        textView = addText(root, shareText, 14, 0xff666666);
        itemsLayout = new LinearLayout(getActivityIn());
        itemsLayout.setGravity(Gravity.CENTER);
        itemsLayout.setPadding(0, pad, 0, pad);
        root.addView(itemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Built after the text views so the buttons sit between them and the cancel bar. It reads
        // inviteMode and fromOcr as they are at this moment.
        initShareItems();
        TextView cancel = new TextView(getActivityIn());
        cancel.setText("取消");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextSize(16);
        cancel.setTextColor(0xff333333);
        cancel.setBackgroundColor(0xfff2f4f7);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(getActivityIn(), 50)));
        return root;
    }

    private TextView addText(LinearLayout root, String text, int sizeSp, int color) {
        TextView textView = new TextView(getActivityIn());
        showText(textView, text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        root.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    /**
     * Static and tolerant of a null view, so setters can call it before the views exist. Null or
     * empty text collapses the view with GONE.
     */
    private static void showText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Only platform buttons use this listener, because cancel has its own, so the tag here is
        // always an Integer.
        int platform = (Integer) v.getTag();
        if (onShareListener != null) {
            // onStart fires before the platform-specific call. A number with no matching branch
            // gets only onStart.
            onShareListener.onStart();
            // 选的平台交给分享回调, 由它分享出去
            if (platform == SHARE_WECHAT) {
                onShareListener.onShareWechat();
            } else if (platform == SHARE_WECHAT_MOMENTS) {
                onShareListener.onShareWechatMoments();
            } else if (platform == SHARE_QQ) {
                onShareListener.onShareQQ();
            } else if (platform == SHARE_QZONE) {
                onShareListener.onShareQZone();
            } else if (platform == SHARE_WEIBO) {
                onShareListener.onShareWeibo();
            }
        }
        // This is called whether or not onShareListener is set, and the dialog then closes in
        // every case.
        if (onShareDialogListener != null) {
            onShareDialogListener.onShareResult(this, platform);
        }
        dismiss();
    }
}
