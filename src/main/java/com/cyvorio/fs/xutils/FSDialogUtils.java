/*
 * Builds scaled-in common dialogs, either around a caller-supplied view or around an HTML message
 * inflated from a layout, and renders list rows for those dialogs. showMessageDialog prepares the
 * content view and then delegates to showDialog, which creates the dialog through
 * FSFrameDialog.create and hands the view, title, button labels and listener to setupDialog.
 * DialogListAdapter turns DialogListItem values into recycled rows and hides the icon, description
 * or divider depending on each item and its position. The callback interfaces let callers react to
 * button or share taps on the created FSFrameDialog.
 */
package com.cyvorio.fs.xutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.fs.R;

@SuppressLint({"ClickableViewAccessibility"})
public class FSDialogUtils {

    public interface OnBottomShareDialogListener {
    }

    public interface OnDialogListener {
        void onDialogButtonClick(FSFrameDialog dialog, int which);
    }

    public interface OnShareDialogListener {
        void onShareButtonClick(FSFrameDialog dialog, int inventType);
    }

    // The context is cast to Activity, so passing an application or service context fails with a
    // ClassCastException. The animation style is set before setupDialog, and the dialog is
    // returned so the caller can keep a handle to it.
    public static FSCommonDialog showDialog(Context context, View customView, String title, String leftBtn, String rightBtn, OnDialogListener dl) {
        FSCommonDialog dialog = FSFrameDialog.create((Activity) context, FSCommonDialog.class, 0, null);
        dialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
        dialog.setupDialog(customView, title, leftBtn, rightBtn, dl);
        return dialog;
    }

    // When the message is null or empty, no content view is inflated and showDialog receives null.
    // Otherwise the text is parsed with Html.fromHtml, so markup such as bold tags is rendered
    // rather than shown literally.
    public static FSCommonDialog showMessageDialog(Context context, String title, String leftBtn, String rightBtn, String message, OnDialogListener dl) {
        View contentView = null;
        if (!TextUtils.isEmpty(message)) {
            contentView = View.inflate(context, R.layout.dialog_message, null);
            TextView content = (TextView) contentView.findViewById(R.id.dialog_message_txt);
            content.setText(Html.fromHtml(message));
        }
        return showDialog(context, contentView, title, leftBtn, rightBtn, dl);
    }

    // A plain row model: an icon value of zero or less hides the icon, and a null or empty desc
    // hides the description line.
    public static class DialogListItem {
        public int icon;
        public String title;
        public String desc;
    }

    // Passes null to the superclass constructor, so the items come from whatever the
    // SingleTypeAdapter base class supplies later.
    private static class DialogListAdapter extends SingleTypeAdapter<DialogListItem> {
        protected DialogListAdapter() {
            super(null);
        }

        public int getItemLayoutId() {
            return R.layout.dialog_common_list_item;
        }

        /**
         * Caches the row's child views in the row's tag so that a recycled convertView skips the
         * four findViewById lookups.
         */
        private class ViewHolder {
            public ImageView icon;
            public TextView title;
            public TextView desc;
            public View divider;

            private ViewHolder() {
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated without a parent, and its holder is stored with setTag. A
            // reused row recovers that holder from getTag.
            if (convertView == null) {
                convertView = View.inflate(context, getItemLayoutId(), null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.dialog_common_list_item_icon);
                holder.title = (TextView) convertView.findViewById(R.id.dialog_common_list_item_title);
                holder.desc = (TextView) convertView.findViewById(R.id.dialog_common_list_item_desc);
                holder.divider = convertView.findViewById(R.id.dialog_common_list_item_devider);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every per-item field is set on both branches below, so a recycled row never keeps
            // visibility or text left over from its previous item.
            DialogListItem item = (DialogListItem) getItem(position);
            if (item.icon > 0) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(item.icon);
            } else {
                holder.icon.setVisibility(View.GONE);
            }
            holder.title.setText(item.title);
            if (TextUtils.isEmpty(item.desc)) {
                holder.desc.setVisibility(View.GONE);
                // Each visibility change is mirrored to VdsAgent right after the view itself is
                // changed.
                VdsAgent.onSetViewVisibility(holder.desc, View.GONE);
            } else {
                holder.desc.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.desc, View.VISIBLE);
                holder.desc.setText(item.desc);
            }
            // Only the last row hides its divider. With getCount() of 3, position 2 makes it
            // INVISIBLE, which keeps its space in the layout, and positions 0 and 1 show it.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(holder.divider, View.INVISIBLE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.divider, View.VISIBLE);
            }
            return convertView;
        }
    }
}
