/*
 * A tip dialog with an optional top image, title, message and up to two buttons. The text and
 * image fields are reloaded from the saved-state bundle in onCreateView. onViewCreatedImpl then
 * looks up the views with initViews and passes the fields to bindData, which hides every part
 * whose text is empty. A button click reports its index to the registered listener and then closes
 * the dialog.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.DialogFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class CommonTipDialog extends FrameDialog {

    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private View divider;
    private View optionContainer;
    private ImageView tipImage;

    private OnItemClickListener itemClickListener;

    /**
     * Drawable resource id for the top image. It is applied only when greater than zero, so 0
     * leaves the image as the layout defines it.
     */
    private int topImage;
    private String title;
    private String message;
    private String rightButtonText;
    private String leftButtonText;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
    }

    @Override
    public View onCreateView(Bundle savedInstanceState) {
        // On first creation the bundle is null and the fields keep their current values. On
        // recreation they are read back from these keys, and a missing key yields null text or 0
        // for the image.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            leftButtonText = savedInstanceState.getString("left_btn_txt");
            rightButtonText = savedInstanceState.getString("right_btn_txt");
            topImage = savedInstanceState.getInt("top_image");
        }
        return View.inflate(getActivityIn(), R.layout.dialog_common_tip, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);
        // The right text becomes the confirm button and the left text the cancel button. This call
        // must come after initViews because bindData uses the view fields directly.
        bindData(title, message, rightButtonText, leftButtonText);
    }

    protected void initViews(View root) {
        titleView = (TextView) root.findViewById(R.id.dialog_common_title);
        messageView = (TextView) root.findViewById(R.id.dialog_message_txt);
        divider = root.findViewById(R.id.dialog_common_devider);
        confirmButton = (TextView) root.findViewById(R.id.dialog_common_confirm);
        cancelButton = (TextView) root.findViewById(R.id.dialog_common_cancel);
        optionContainer = root.findViewById(R.id.dialog_common_opt_container);
        tipImage = (ImageView) root.findViewById(R.id.img_tips);
    }

    /**
     * Each text part is shown only when its string is non-empty, and null and "" both hide it.
     * Calling this again before initViews has run would dereference null views.
     */
    public void bindData(String title, String message, String confirm, String cancel) {
        if (topImage > 0) {
            tipImage.setVisibility(View.VISIBLE);
            tipImage.setImageResource(topImage);
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(confirm)) {
            confirmButton.setText(confirm);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener the click only closes the dialog. The listener runs before
                    // finish, so the caller reacts while the dialog is still open.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(0);
                    }
                    finish();
                }
            });
        } else {
            confirmButton.setVisibility(View.GONE);
            // Both branches hide the divider, so it stays visible only when both buttons have
            // text.
            divider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancel)) {
            cancelButton.setText(cancel);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(1);
                    }
                    finish();
                }
            });
        } else {
            cancelButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // When both button texts are empty the whole button row is removed, for example in a
        // title-and-message-only tip.
        if (TextUtils.isEmpty(confirm) && TextUtils.isEmpty(cancel)) {
            optionContainer.setVisibility(View.GONE);
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Callback for the two buttons. The index passed is fixed by the button pressed.
     */
    public interface OnItemClickListener {
        // 0 for the confirm button, 1 for the cancel button
        void onItemClick(int index);
    }
}
