/*
 * Static helpers that build and set up the app's dialogs. Message dialogs flow through one chain:
 * showCommonDialog passes to showMessageDialog, which inflates a text layout and hands it to
 * startCommonDialog, where FrameDialog creates a centered CommonDialog with a scale animation. It
 * also holds a row adapter for icon/title/description lists, a styled plain Dialog factory, and a
 * guide dialog placed next to an on-screen word. getCurrentUserItem is package-visible and is used
 * by the click listeners in this package to read the signed-in user's record.
 */
package com.cyvorio.rc.commons.xutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.activity.bean.BasicUserInfo;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.database.bean.UserItem;
import com.cyvorio.rc.commons.database.tables.UserTable;
import com.cyvorio.rc.commons.dialog.LandCommonDialog;

@SuppressLint("ClickableViewAccessibility")
public class CommonDialogUtils {
    /**
     * Shared key string; no code in this class reads it.
     */
    public static String scanActivityTag = "isScanActivity";

    /**
     * The Context is cast to Activity, so a non-Activity context throws ClassCastException.
     * setDialogData receives the message before the title, which is the reverse of this method's
     * parameter order. The dialog is cancelable.
     */
    public static LandCommonDialog showLandCommonDialog(Context context,
                                                        String title,
                                                        String message,
                                                        String positive,
                                                        String negative,
                                                        OnDialogButtonClickListener listener) {
        LandCommonDialog dialog = FrameDialog.createCenterDialog((Activity) context,
                LandCommonDialog.class, 0);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setDialogData(message, title, positive, negative, 0, listener);
        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Delegates with titleIcon 0. Note that here the message argument comes after the two button
     * labels.
     */
    public static CommonDialog showCommonDialog(Context context,
                                                String title,
                                                String positive,
                                                String negative,
                                                String message,
                                                OnDialogButtonClickListener listener) {
        return showMessageDialog(context, title, 0, positive, negative, message, listener);
    }

    /**
     * dialog_message is inflated with a null parent, its text view gets the message, and the view
     * becomes the CommonDialog content.
     */
    public static CommonDialog showMessageDialog(Context context,
                                                 String title,
                                                 int titleIcon,
                                                 String positive,
                                                 String negative,
                                                 String message,
                                                 OnDialogButtonClickListener listener) {
        View contentView = View.inflate(context, R.layout.dialog_message, null);
        TextView messageTxt = (TextView) contentView.findViewById(R.id.dialog_message_txt);
        messageTxt.setText(message);
        return startCommonDialog(context, contentView, title, positive, negative, titleIcon, listener);
    }

    /**
     * One row of DialogListAdapter. An iconRes of 0 or less hides the icon, and a null or empty
     * desc hides the description line.
     */
    public static class DialogListItem {
        public String title;
        public int iconRes;
        public String desc;
    }

    /**
     * Row views are reused through a ViewHolder stored in each view's tag. The constructor passes
     * null to the base class and is protected, so only this package and subclasses can create the
     * adapter.
     */
    public static class DialogListAdapter extends SingleTypeAdapter<DialogListItem> {
        private class ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public TextView descView;
            public View dividerView;

        }

        protected DialogListAdapter() {
            super(null);
        }

        public int getItemLayoutId() {
            return R.layout.dialog_common_list_item;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View itemView = convertView;
            // A row is inflated only when no recycled view is offered. The holder caches the four
            // child views so later binds skip findViewById.
            if (itemView == null) {
                itemView = View.inflate(context, getItemLayoutId(), null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) itemView.findViewById(R.id.dialog_common_list_item_icon);
                holder.titleView = (TextView) itemView.findViewById(R.id.dialog_common_list_item_title);
                holder.descView = (TextView) itemView.findViewById(R.id.dialog_common_list_item_desc);
                holder.dividerView = itemView.findViewById(R.id.dialog_common_list_item_devider);
                itemView.setTag(holder);

            } else {
                holder = (ViewHolder) itemView.getTag();
            }
            // Each optional part below is set in both branches, because a recycled row may still
            // carry the visibility of the item it showed before.
            DialogListItem item = getItem(position);
            if (item.iconRes > 0) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(item.iconRes);
            } else {
                holder.iconView.setVisibility(View.GONE);
            }
            holder.titleView.setText(item.title);

            if (!TextUtils.isEmpty(item.desc)) {
                holder.descView.setVisibility(View.VISIBLE);
                // Each setVisibility in this class is followed by VdsAgent.onSetViewVisibility
                // with the same value.
                VdsAgent.onSetViewVisibility(holder.descView, View.VISIBLE);
                holder.descView.setText(item.desc);

            } else {
                holder.descView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.descView, View.GONE);
            }

            // The last row hides its divider with INVISIBLE, which keeps the row as tall as rows
            // that show one. Example: with 3 items, only position 2 hides it.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(holder.dividerView, View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.dividerView, View.VISIBLE);
            }

            return itemView;
        }
    }

    /**
     * End of the message-dialog chain. Any content view can be passed; the title, button labels,
     * icon and listener go to CommonDialog.setupContent. The context is cast to Activity, as in
     * showLandCommonDialog.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static CommonDialog startCommonDialog(Context context,
                                                 View contentView,
                                                 String title,
                                                 String positive,
                                                 String negative,
                                                 int titleIcon,
                                                 OnDialogButtonClickListener dialogClickListener) {
        CommonDialog dialog = FrameDialog.createCenterDialog((Activity) context,
                CommonDialog.class, 0);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setupContent(contentView, title, positive, negative, titleIcon, dialogClickListener);
        return dialog;
    }

    public interface OnDialogButtonClickListener {
        /**
         * 点击按钮的逻辑处理
         */
        void onButtonClick(FrameDialog baseDialog, int buttonType);
    }

    public interface OnFillDialogBtnClickListener {
    }

    /**
     * 创建一个样式化的对话框
     */
    protected static Dialog createStyledDialog(Context activity) {
        // The animation style is set on the Dialog's own window, so it applies to every dialog
        // built here with the IphoneDialog theme.
        final Dialog dialog = new Dialog(activity, R.style.IphoneDialog);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.DialogAnim);
        return dialog;
    }

    /**
     * 获取当前用户
     */
    static UserItem getCurrentUserItem() {
        // Reads userInfo.token directly, so BaseApp user info must be set. The result may be null
        // when no row has that token, and the listeners check for that.
        UserTable tabel = DataBaseManager.getInstance().getTable(UserTable.class);
        BasicUserInfo userInfo = BaseApp.getUserInfo();
        return tabel.findByToken(userInfo.token);
    }

    /**
     * index 0 shows the first guide, placed above the word after layout. Any other index shows the
     * second guide with a copy of the word's text. Touches outside the content do not cancel it.
     */
    public static Dialog showNewWordGuide(Activity context, final TextView word, int index) {
        View llContent = View.inflate(context, R.layout.dialog_newword_guide, null);

        final Dialog dialog = createStyledDialog(context);
        dialog.setContentView(llContent);
        dialog.setCanceledOnTouchOutside(false);
        // location is filled once now and refilled in the layout callback, since the word's window
        // position is read again once the dialog lays out.
        final int[] location = new int[2];
        word.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
        final View newword_guide_1 = (llContent.findViewById(R.id.newword_guide_1));
        final View newword_guide_2 = (llContent.findViewById(R.id.newword_guide_2));
        if (index == 0) {
            newword_guide_1.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(newword_guide_1, View.VISIBLE);
            newword_guide_2.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(newword_guide_2, View.GONE);
            // The listener is never removed, so it repositions the guide on every global layout
            // pass.
            newword_guide_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    word.getLocationInWindow(location);
                    RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) newword_guide_1.getLayoutParams();
                    // Example: word at y 900 px, height 60 px, and 135 dp converting to 405 px
                    // gives topMargin 900 - 60 - 405 = 435. leftMargin is the word's x minus 30
                    // dp.
                    lps.topMargin = location[1] - word.getHeight() - UIUtils.dip2px(135.0F);
                    lps.leftMargin = location[0] - UIUtils.dip2px(30.0F);
                    newword_guide_1.setLayoutParams(lps);
                }
            });
        } else {
            newword_guide_1.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(newword_guide_1, View.GONE);
            newword_guide_2.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(newword_guide_2, View.VISIBLE);
            // The second guide shows its own copy of the word text instead of pointing at the
            // original view.
            TextView word_view = (TextView) llContent.findViewById(R.id.word_view);
            word_view.setText(word.getText().toString());
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) newword_guide_2.getLayoutParams();
            // Uses the location read before the dialog was laid out, minus the word height.
            lps.topMargin = location[1] - word.getHeight();
        }


        // Outside touches were turned off above, so a tap on the content view is what dismisses
        // the guide.
        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        return dialog;

    }


}
