/*
 * Hosts the image grid inside a frame with a back button and an OK button, and drives the shared
 * FSImagePicker singleton. When the view is created, it clears any earlier selection, embeds an
 * FSImagesGridFragment, and registers a listener so that every selection change on the picker
 * relabels the OK button. Grid taps either finish a single-image pick at once or are passed on,
 * depending on the picker's select mode. OK reports the selection through the picker, and frame
 * broadcasts can close the fragment or update the original-image flag used in that report.
 */
package com.cyvorio.fs.xutils.ImagePicker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.R;
import com.cyvorio.fs.xutils.ImagePicker.bean.FSImageItem;

/**
 * 此Fragment主要控制了ActionBar部分，包含OK及返回按钮
 */

public class FSImageGridFrameFragment extends BaseUIFragment {
    @AttachViewStrId("btn_backpress")
    private ImageView backButton;
    @AttachViewStrId("btn_ok")
    private TextView okButton;

    private FSImagesGridFragment gridFragment;
    /**
     * Read from the "select_from" argument: 1 gives the send label, and any other value, including
     * the default 2, gives the done label.
     */
    private int selectFrom = 2;
    /**
     * Only changed by the origin-change broadcast; it is passed to notifyImagePickComplete and
     * defaults to false.
     */
    private boolean origin;
    private FSImagePicker imagePicker;
    private String picPath;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            picPath = getArguments().getString("key_pic_path");
            selectFrom = getArguments().getInt("select_from");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fs_layout_images_grid_frame, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        imagePicker = FSImagePicker.getInstance();
        // Selections from any earlier pick are dropped each time this view is built, because the
        // picker is a process-wide singleton.
        imagePicker.clearSelectedImages();
        okButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        // In select mode 0 a tap finishes the pick directly, so the OK button is hidden.
        if (imagePicker.getSelectMode() == 0) {
            okButton.setVisibility(View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            if (selectFrom == 1) {
                okButton.setText("发送");
            } else {
                okButton.setText("完成");
            }
        }

        // Read once here, so later changes to the picker's multiSelect do not affect this
        // listener.
        boolean multi = imagePicker.multiSelect;

        gridFragment = new FSImagesGridFragment();
        gridFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (imagePicker.isOrigin()) {
                    // When the picker's origin flag is set, the position is shifted down by one
                    // before it indexes the current image list; for example, a tap at position 3
                    // selects list item 2.
                    i -= 1;
                }

                if (imagePicker.getSelectMode() == 1) {
                    onGridItemSelected(i);
                } else if (imagePicker.getSelectMode() == 0 && !multi) {
                    imagePicker.clearSelectedImages();
                    imagePicker.addSelectedImageItem(i, imagePicker.getCurrentImageList().get(i));
                    imagePicker.notifyImagePickComplete(origin);
                    FSImageGridFrameFragment.this.finish();
                }
            }
        });

        // The child grid receives the same arguments bundle as this frame.
        gridFragment.setArguments(getArguments());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, gridFragment);
        transaction.commit();

        //initialize ok button state
        imagePicker.addOnImageSelectedChangeListener(selectedChangeListener);
        int selectedCount = imagePicker.getSelectedCount();
        // clearSelectedImages sends no notification, so the listener is called by hand to set the
        // button's initial text and enabled state from the current count.
        selectedChangeListener.onImageSelectedChanged(0, null, selectedCount, imagePicker.getMaxSelectCount());
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Paired with the registration in onViewCreatedImpl; without it, the singleton would keep
        // calling into this fragment after its view is gone.
        imagePicker.removeOnImageSelectedChangeListener(selectedChangeListener);
    }

    private void onGridItemSelected(int position) {
    }

    private FSImagePicker.OnImageSelectedChangeListener selectedChangeListener = new FSImagePicker.OnImageSelectedChangeListener() {
        @SuppressLint("StringFormatMatches")
        @Override
        public void onImageSelectedChanged(int gridPosition, FSImageItem item, int selectedCount, int maxCount) {
            // Guards against late notifications that arrive after the fragment has finished.
            if (isFinished()) {
                return;
            }
            // For example, with 2 of 9 selected, the button is enabled and shows the formatted
            // complete string with 2 and 9; at 0 selected it falls back to the plain label and is
            // disabled.
            if (selectFrom == 2) {
                if (selectedCount > 0) {
                    okButton.setEnabled(true);
                    okButton.setText(getResources().getString(R.string.select_complete, selectedCount, maxCount));
                } else {
                    okButton.setText("完成");
                    okButton.setEnabled(false);
                }
            } else {
                if (selectedCount > 0) {
                    okButton.setEnabled(true);
                    okButton.setText(getResources().getString(R.string.select_complete_send, selectedCount, maxCount));
                } else {
                    okButton.setText("发送");
                    okButton.setEnabled(false);
                }
            }
            Log.i("wutong", "=====EVENT:onImageSelectChange");
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (v.getId() == R.id.btn_backpress) {
                finish();
            } else if (v.getId() == R.id.btn_ok) {
                // The fragment is finished before the selection is reported, and the report uses
                // the origin flag last received by broadcast.
                finish();
                imagePicker.notifyImagePickComplete(origin);
            }
        }
    };

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Switching on a null String throws NullPointerException, so a broadcast without the
        // "friend_action" extra fails here.
        switch (action) {
            case "action_notice_image_frame_fragment_finish":
                finish();
                break;
            case "action_notice_image_is_origin_change":
                origin = intent.getBooleanExtra("friend_params_image_is_origin", false);
                break;
        }
    }
}
