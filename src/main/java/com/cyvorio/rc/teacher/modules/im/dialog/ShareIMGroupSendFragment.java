/*
 * Shows a dialog that previews a shared web item (title, subtitle and rounded thumbnail), lists
 * the target groups as a grid of name tiles, and lets the user type a message. Callers must set
 * the public groupList and shareItem before the view is created, because onViewCreatedImpl reads
 * both without null checks. Confirm records an analytics event with the item title and group
 * count, passes the typed text to the listener if one is set, and closes the dialog. Cancel only
 * hides the keyboard and closes.
 */
package com.cyvorio.rc.teacher.modules.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.im.immessage.IMWebMessage;
import com.cyvorio.im.widgets.DingDefaultImageView;
import com.cyvorio.im.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.beans.GroupInfoBean;
import com.cyvorio.rc.teacher.widgets.AccuracGridView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.List;

import org.json.JSONObject;

public class ShareIMGroupSendFragment extends FrameDialog {

    @AttachViewId(R.id.gridview)
    AccuracGridView gridView;

    @AttachViewId(R.id.iv_thumb)
    ImageView thumbView;

    @AttachViewId(R.id.tv_title)
    TextView titleView;

    @AttachViewId(R.id.tv_desc)
    TextView descView;

    @AttachViewId(R.id.tv_cancel)
    TextView cancelView;

    @AttachViewId(R.id.tv_confirm)
    TextView confirmView;

    @AttachViewId(R.id.et_edit)
    EditText contentEdit;

    private OnShareIMGroupListener listener;

    /**
     * Groups the item is shared to; each becomes one grid tile, and its size is reported as
     * shareClassSum on confirm.
     */
    public List<GroupInfoBean> groupList;
    public IMWebMessage.IMWebItem shareItem;

    @Override
    public View onCreateView(Bundle bundle) {
        return View.inflate(getActivityIn(), R.layout.layout_share_imgroup_send, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        GridAdapter adapter = new GridAdapter(getActivityIn());
        adapter.setItems(groupList);
        gridView.setAdapter(adapter);

        titleView.setText(shareItem.title);
        descView.setText(shareItem.subtitle);
        // The thumbnail is drawn with corners rounded by 4dp converted to pixels for the current
        // screen density.
        ImageFetcher.getInstance().loadImage(shareItem.thumbnail,
                new RoundedBitmapDisplayer(thumbView, UIUtils.dip2px(4.0F)), 0);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The keyboard opened for contentEdit is hidden before dismissing so it does not
                // stay on screen after the dialog is gone.
                UIUtils.hideInputMethod(getActivity());
                dismiss();
            }
        });


        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                UIUtils.hideInputMethod(getActivity());
                // Analytics failures are caught and only printed, so a tracking error never stops
                // the listener call or the dismissal below.
                try {
                    JSONObject mOjbect = new JSONObject();
                    mOjbect.put("shareActivityName", shareItem.title);
                    mOjbect.put("shareClassSum",groupList.size());
                    GrowingIO.getInstance().track("shareActivity",mOjbect);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The listener is optional; without one, confirm only tracks the event and closes.
                // The text passed on may be an empty string.
                if (listener != null) {
                    listener.onConfirm(contentEdit.getText().toString());
                }
                dismiss();
            }
        });
    }

    /**
     * Receives the message typed in the dialog when the user confirms.
     */
    public interface OnShareIMGroupListener {
        void onConfirm(String content);
    }

    public void setListener(OnShareIMGroupListener listener) {
        this.listener = listener;
    }

    class GridAdapter extends SingleTypeAdapter<GroupInfoBean> {

        public GridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int index, View convertView, ViewGroup viewGroup) {
            // Builds a new tile on every call rather than reusing convertView. Each tile is a 43dp
            // square with image mode off, so it shows the group name as its default text.
            DingDefaultImageView defaultImageView = new DingDefaultImageView(getActivityIn());
            defaultImageView.setImageMode(false);
            defaultImageView.setDefaultText(((GroupInfoBean) getItem(index)).groupName);
            defaultImageView.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dip2px(43.0F), UIUtils.dip2px(43.0F)));
            return defaultImageView;
        }
    }
}
