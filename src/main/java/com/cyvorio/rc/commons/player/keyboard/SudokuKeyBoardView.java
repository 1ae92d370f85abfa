/*
 * Builds a keypad whose keys come from a caller-supplied list of strings. Each string is parsed as
 * an integer index into the keyImageIds image table, and the keys are arranged in rows of five or
 * six, with a delete key closing the last row. Key presses go through the inherited dispatch and
 * then play a click sound through an audio service looked up at construction.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

import java.util.ArrayList;
import java.util.List;

/**
 * 数独键盘
 */
public class SudokuKeyBoardView extends KeyBoardView {
    private LinearLayout keyContainer;
    private List<String> values;
    private Context context;
    private AudioServiceGraded audioService;
    /**
     * Column count used when there are more than six values; otherwise the six-column layout
     * applies.
     */
    private final int compactColumns = 5;
    private final int columns = 6;

    /**
     * Copies the caller's list, so later changes to it do not alter the keys; a null list gives an
     * empty keypad. The audio service is looked up before the rows are built.
     */
    protected SudokuKeyBoardView(Context context, List<String> params) {
        super(context);
        values = new ArrayList<>();
        this.context = context;
        values.clear();
        if (params != null) {
            values.addAll(params);
        }
        // Fetched by service name from the application context and cast; dispatchKey uses it on
        // every key press.
        audioService= (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        buildKeyRows();
    }

    private void buildKeyRows() {
        keyContainer = new LinearLayout(context);
        keyContainer.setOrientation(LinearLayout.VERTICAL);

        // more than six keys switch to the narrower five-column layout
        int column = (values.size() > columns ? compactColumns : columns);
        // Example: 8 values give 5 columns and ceil(8 / 5) = 2 rows, with keys 0 to 4 in row 0 and
        // keys 5 to 7 plus delete in row 1. 6 values give 6 columns and one row of six keys plus
        // delete.
        int keyRowCount = (int) Math.ceil(values.size() * 1.0F / column);

        View divider = new View(context);
        FrameLayout.LayoutParams dividerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(1));
        divider.setBackgroundColor(0xffedeff1);
        divider.setLayoutParams(dividerParams);
        keyContainer.addView(divider);

        for (int i = 0; i < keyRowCount; i++) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // Only the first row gets the 5dp top padding under the divider.
            layout.setPadding(UIUtils.dip2px(2.5f), (i == 0 ? UIUtils.dip2px(5) : 0), UIUtils.dip2px(2.5f), 0);
            for (int j = 0; j < column; j++) {
                // Positions past the end of the list in the last row are skipped.
                if (values.size() <= i * column + j) {
                    continue;
                }

                try {
                    // An entry that does not parse as an integer, or that fails any later step, is
                    // caught below and skipped. Its slot is not filled, so the keys left in that
                    // row share the width through their equal weights.
                    int keyIndex = Integer.valueOf(values.get(i * column + j));
                    View keyView = createImageKey(keyIndex + "", keyImageIds[keyIndex], R.drawable.keyboard_selector);
                    LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                    keyParams.weight = 1;
                    keyView.setLayoutParams(keyParams);
                    layout.addView(keyView);
                } catch (Exception e) {
                    continue;
                }
            }
            // With an empty list the row count is 0, so no rows are built and there is no delete
            // key.
            if (i == keyRowCount - 1) {
                View deleteKey = createDeleteKey();
                LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                deleteParams.weight = 1;
                deleteKey.setLayoutParams(deleteParams);
                layout.addView(deleteKey);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            keyContainer.addView(layout, params);
        }

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(keyContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }


    @Override
    protected void dispatchKey(String key) {
        // The click sound plays after the inherited dispatch, for every key that reaches this
        // method.
        super.dispatchKey(key);
        audioService.playAudio("","music/button_click_new.mp3",false);
    }

    @Override
    public View getView() {
        return this;
    }
}
