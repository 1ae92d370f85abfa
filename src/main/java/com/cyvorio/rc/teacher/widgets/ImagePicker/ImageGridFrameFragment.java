/*
 * Hosts an image-picking screen that embeds a grid child fragment and turns grid taps and button
 * presses into calls on the shared ImagePicker singleton. Its arguments supply a picture path and
 * a select_from flag, and the flag picks send-style or complete-style labels for the confirm
 * button. onCreateImpl builds both listeners so that onViewCreatedImpl can attach them. View setup
 * clears the singleton's selection, registers the selection listener and fires it once so the
 * button starts in step with the current count. Broadcasts received in onFriendsDataChange either
 * update the origin flag passed to completeSelection or close the screen.
 */
package com.cyvorio.rc.teacher.widgets.ImagePicker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.widgets.ImagePicker.bean.ImageItem;

public class ImageGridFrameFragment extends BaseUIFragment {
    @AttachViewId(R.id.btn_ok)
    private TextView okButton;
    @AttachViewId(R.id.btn_backpress)
    private ImageView backButton;


    private ImagePicker.OnImageSelectedChangeListener selectChangeListener;
    private View.OnClickListener clickListener;
    private ImagePicker imagePicker;
    private ImagesGridFragment gridFragment;
    /**
     * A value of 1 selects the send labels and any other value the complete labels; when arguments
     * exist this is overwritten, becoming 0 if the key is absent.
     */
    private int selectFrom = 2;
    private String picPath;
    /**
     * Changed only by the origin-change broadcast and false until then; it is passed to every
     * completeSelection call, unlike the picker's own flag, which is captured separately below.
     */
    private boolean isOrigin;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            picPath = getArguments().getString("key_pic_path");
            selectFrom = getArguments().getInt("select_from");
        }
        // Both listeners must exist before onViewCreatedImpl attaches them, and this hook runs
        // before the view is created.
        initListener();
    }


    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_images_grid_frame, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        imagePicker = ImagePicker.getInstance();
        // Discards any selection still held by the shared picker before this screen registers its
        // listener and reads the count.
        imagePicker.clearSelectedImages();
        okButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);


        // select mode 0 returns on the first tapped image, so no confirm button is shown
        if (imagePicker.getSelectMode() == 0) {
            okButton.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(okButton, View.GONE);
        } else {
            okButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(okButton, View.VISIBLE);
            if (selectFrom == 1) {
                okButton.setText("发送");
            } else {
                okButton.setText("完成");
            }

        }
        // Captured once, so the tap listener keeps using this snapshot even if the picker's field
        // changes later.
        final boolean pickerIsOrigin = imagePicker.isOrigin;

        showImages(pickerIsOrigin);

        imagePicker.addOnImageSelectedChangeListener(selectChangeListener);
        int count = imagePicker.getSelectImageCount();
        // Calls the listener by hand so the button's label and enabled state match the current
        // count before any tap; the position and item arguments go unused by the listener.
        selectChangeListener.onImageSelectedChange(0, null, count, imagePicker.getSelectLimit());


    }

    private void showImages(final boolean pickerIsOrigin) {
        gridFragment = new ImagesGridFragment();
        gridFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                VdsAgent.onItemClick(this, adapterView, view, position, id);
                // the camera entry takes the first cell
                if(imagePicker.isShowCamera()) position--;
                if(imagePicker.getSelectMode()==1){
                    onPictureChosen(position);
                }else if(imagePicker.getSelectMode()==0 && !pickerIsOrigin){
                    imagePicker.clearSelectedImages();
                    imagePicker.addSelectedImageItem(position,(ImageItem) imagePicker.getImageItems().get(position));
                    imagePicker.completeSelection(isOrigin);
                    finish();
                }
            }
        });

        // The child receives the same arguments, so it sees the same key_pic_path and select_from
        // values.
        gridFragment.setArguments(getArguments());

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The replace call runs as an argument and puts the grid into R.id.container; its result
        // is handed to the wrapper, and commit below applies the transaction.
        VdsAgent.onFragmentTransactionReplace(fragmentTransaction, R.id.container, gridFragment,
                fragmentTransaction.replace(R.id.container, gridFragment));
        fragmentTransaction.commit();

    }

    private void onPictureChosen(int position) {

    }

    private void initListener() {

        clickListener = new View.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                int id = view.getId();
                switch (id) {
                    case R.id.btn_ok:
                        // The screen is finished first, then the selection is delivered with the
                        // current isOrigin value.
                        finish();
                        imagePicker.completeSelection(isOrigin);
                        break;
                    case R.id.btn_backpress:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        selectChangeListener = new ImagePicker.OnImageSelectedChangeListener() {
            @SuppressLint("StringFormatMatches")
            @Override
            public void onImageSelectedChange(int position, ImageItem item, int selectedItemsCount, int maxSelectLimit) {
                // Events arriving after this screen has finished leave the button untouched.
                if (isFinished()) {
                    return;
                }
                // With a positive count the button is enabled and shows a formatted label, e.g. 3
                // of 9 fills the string with 3 and 9; at zero it is disabled and falls back to the
                // plain label.
                if (selectFrom != 1) {
                    if (selectedItemsCount > 0) {
                        okButton.setEnabled(true);
                        okButton.setText(getResources().getString(R.string.select_complete, selectedItemsCount, maxSelectLimit));
                    } else {
                        okButton.setText("完成");
                        okButton.setEnabled(false);
                    }
                } else {
                    if (selectedItemsCount > 0) {
                        okButton.setEnabled(true);
                        okButton.setText(getResources().getString(R.string.select_complete_send, selectedItemsCount, maxSelectLimit));
                    } else {
                        okButton.setText("发送");
                        okButton.setEnabled(false);
                    }
                }
                Log.i("jsmith","=====EVENT:onImageSelectChange");
            }
        };
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        String action = intent.getStringExtra("friend_action");
        // Only these two actions are handled; any other action is ignored.
        if (action.equals("action_notice_image_is_origin_change")) {
            isOrigin = intent.getBooleanExtra("friend_params_image_is_origin", false);
        }else if(action.equals("action_notice_image_frame_fragment_finish")){
            finish();
        }
    }
}
