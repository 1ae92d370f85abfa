/*
 * Shows four subject tiles (math, Chinese, English, science) that the teacher toggles
 * independently, and reports the current set to a registered listener as a bracketed,
 * comma-separated list of subject codes. onViewCreatedImpl binds the tiles and starts with math
 * selected. Each tap flips one tile's flag and its two images, then rebuilds the list from all
 * four flags and pushes it to the listener. The boolean flags are the real selection state, and
 * selectedSubjects is only the last string built from them. setDescAndScienceVisible must run
 * after onViewCreatedImpl, because it touches views bound there.
 */
package com.cyvorio.rc.teacher.modules.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class SelectSubjectFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Each subject has a clickable layout, a subject image and a check image, and the click
     * listener swaps all three of a subject's images together.
     */
    private LinearLayout mathLayout;
    private ImageView mathImg;
    private ImageView mathSelectImg;
    private LinearLayout chineseLayout;
    private ImageView chineseImg;
    private ImageView chineseSelectImg;
    private LinearLayout enLayout;
    private ImageView enImg;
    private ImageView enSelectImg;
    private LinearLayout scienceLayout;
    private ImageView scienceImg;
    private ImageView scienceSelectImg;
    private TextView descText;
    private UserSubjectSelectListener subjectSelectListener;
    /**
     * Keeps this initial value until the first tap, because the default math selection in
     * onViewCreatedImpl does not rebuild the string.
     */
    private String selectedSubjects = "0";
    /**
     * One flag per subject; these flags, not the images, decide what goes into the encoded list.
     */
    private boolean mathSelected = false;
    private boolean chineseSelected = false;
    private boolean enSelected = false;
    private boolean scienceSelected = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_subject, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mathLayout = view.findViewById(R.id.math_layout);
        mathImg = view.findViewById(R.id.math_img);
        mathSelectImg = view.findViewById(R.id.math_select_img);
        mathLayout.setOnClickListener(subjectClickListener);

        chineseLayout = view.findViewById(R.id.chinese_layout);
        chineseImg = view.findViewById(R.id.chinese_img);
        chineseSelectImg = view.findViewById(R.id.chinese_select_img);
        chineseLayout.setOnClickListener(subjectClickListener);

        enLayout = view.findViewById(R.id.en_layout);
        enImg = view.findViewById(R.id.en_img);
        enSelectImg = view.findViewById(R.id.en_select_img);
        enLayout.setOnClickListener(subjectClickListener);

        scienceLayout = view.findViewById(R.id.science_layout);
        scienceImg = view.findViewById(R.id.science_img);
        scienceSelectImg = view.findViewById(R.id.science_select_img);
        scienceLayout.setOnClickListener(subjectClickListener);

        descText = view.findViewById(R.id.desc);

        // The listener is not called here, so a host sees no selection string until the user taps
        // a tile.
        mathSelected = true;
        mathImg.setImageResource(R.drawable.math_subject_selected);
        mathSelectImg.setImageResource(R.drawable.modify_subject_selected);
    }

    /**
     * A false isDescVisible removes the description from the layout. A false isScienceVisible
     * makes the science tile INVISIBLE, so it keeps its space. Passing true never makes the tile
     * visible again.
     */
    public void setDescAndScienceVisible(boolean isDescVisible, boolean isScienceVisible) {
        if (isDescVisible) {
            descText.setVisibility(View.VISIBLE);
        } else {
            descText.setVisibility(View.GONE);
        }
        if (!isScienceVisible) {
            scienceLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * All four tiles share this listener, and v.getId() picks the one that toggles; any other id
     * skips the switch and simply re-sends the unchanged list.
     */
    private OnBaseClickListener subjectClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.math_layout:
                    if (mathSelected) {
                        mathSelected = false;
                        mathImg.setImageResource(R.drawable.math_subject_unselected);
                        mathSelectImg.setImageResource(R.drawable.modify_subject_unselected);
                    } else {
                        mathSelected = true;
                        mathImg.setImageResource(R.drawable.math_subject_selected);
                        mathSelectImg.setImageResource(R.drawable.modify_subject_selected);
                    }
                    break;
                case R.id.chinese_layout:
                    if (chineseSelected) {
                        chineseSelected = false;
                        chineseImg.setImageResource(R.drawable.chinese_subject_unselected);
                        chineseSelectImg.setImageResource(R.drawable.modify_subject_unselected);
                    } else {
                        chineseSelected = true;
                        chineseImg.setImageResource(R.drawable.chinese_subject_selected);
                        chineseSelectImg.setImageResource(R.drawable.modify_subject_selected);
                    }
                    break;
                case R.id.en_layout:
                    if (enSelected) {
                        enSelected = false;
                        enImg.setImageResource(R.drawable.english_subject_unselected);
                        enSelectImg.setImageResource(R.drawable.modify_subject_unselected);
                    } else {
                        enSelected = true;
                        enImg.setImageResource(R.drawable.english_subject_selected);
                        enSelectImg.setImageResource(R.drawable.modify_subject_selected);
                    }
                    break;
                case R.id.science_layout:
                    if (scienceSelected) {
                        scienceSelected = false;
                        scienceImg.setImageResource(R.drawable.science_subject_unselected);
                        scienceSelectImg.setImageResource(R.drawable.modify_subject_unselected);
                    } else {
                        scienceSelected = true;
                        scienceImg.setImageResource(R.drawable.science_subject_selected);
                        scienceSelectImg.setImageResource(R.drawable.modify_subject_selected);
                    }
                    break;
            }

            // Codes are appended in a fixed order: math "0", Chinese ",1", English ",2", science
            // ",10". For example, Chinese plus science gives ",1,10", which becomes "1,10" and
            // then "[1,10]". Math alone gives "[0]", and nothing selected gives "[]".
            String selected = "";
            if (mathSelected) {
                selected += "0";
            }
            if (chineseSelected) {
                selected += ",1";
            }
            if (enSelected) {
                selected += ",2";
            }
            if (scienceSelected) {
                selected += ",10";
            }
            // Only math adds no leading comma, so when math is off the string starts with a comma
            // and it is cut off here. The empty check keeps charAt(0) from running on an empty
            // string.
            if (!TextUtils.isEmpty(selected) && (selected.charAt(0) == ',')) {
                selected = selected.substring(1, selected.length());
            }
            selectedSubjects = "[" + selected + "]";
            // With no listener set, the result is only stored in selectedSubjects.
            if (null != subjectSelectListener) {
                subjectSelectListener.onSubjectSelected(selectedSubjects);
            }
        }
    };


    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    public void setUserSubjectSelectListener(UserSubjectSelectListener listener) {
        subjectSelectListener = listener;
    }

    /**
     * Gets the encoded string, such as "[0,2]", after every tap.
     */
    public interface UserSubjectSelectListener {
        void onSubjectSelected(String subjects);
    }
}
