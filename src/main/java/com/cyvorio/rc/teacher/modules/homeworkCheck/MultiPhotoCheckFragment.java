/*
 * Steps through a list of photo paths one at a time, each shown by a new
 * HomeworkSingleCheckResultFragment that replaces the previous one in the container. currentIndex
 * is the only navigation state: the click handler moves it by one within bounds, and showPhoto
 * updates the buttons, the "n/total" title and the child fragment.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;

/**
 * 多张照片批改：key_bundle_arg 中的每张照片逐页交给单张批改页检查，前后翻页切换
 */
public class MultiPhotoCheckFragment extends BaseUIFragment<UIFragmentHelper> {

    private ArrayList<String> photoPaths = new ArrayList<>();
    private int comeFrom;
    private int currentIndex;

    private TextView prevButton;
    private TextView nextButton;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            ArrayList<String> paths = getArguments().getStringArrayList("key_bundle_arg");
            if (paths != null) {
                photoPaths = paths;
            }
            // -1 when the caller passes no come_from; it is forwarded unchanged to every page.
            comeFrom = getArguments().getInt("come_from", -1);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_preview_student_read_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        prevButton = (TextView) view.findViewById(R.id.tv_btn_pre);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        showPhoto();
    }

    private void showPhoto() {
        prevButton.setEnabled(currentIndex > 0);
        nextButton.setEnabled(currentIndex < photoPaths.size() - 1);
        // With no photos both buttons are disabled and nothing else changes, so no title is set
        // and no page is added.
        if (currentIndex >= photoPaths.size()) {
            return;
        }
        // Index 0 of 3 photos shows "1/3".
        getUIFragmentHelper().getTitleBar().setTitle((currentIndex + 1) + "/" + photoPaths.size());
        Bundle arg = new Bundle();
        arg.putString("image_path", photoPaths.get(currentIndex));
        arg.putInt("come_from", comeFrom);
        Fragment fragment = Fragment.instantiate(getActivity(), HomeworkSingleCheckResultFragment.class.getName(), arg);
        // replace drops the previous page's fragment, so each turn builds a fresh one; commitNow
        // applies it before returning.
        getChildFragmentManager().beginTransaction().replace(R.id.container_preview, fragment).commitNow();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Out-of-range moves are ignored, so pressing at either end does nothing.
            int index = v.getId() == R.id.tv_btn_next ? currentIndex + 1 : currentIndex - 1;
            if (index >= 0 && index < photoPaths.size()) {
                currentIndex = index;
                showPhoto();
            }
        }
    };
}
