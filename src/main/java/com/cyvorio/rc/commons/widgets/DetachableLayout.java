/*
 * Holds a set of EditTexts, each starting with "=", that can be added after the focused one,
 * edited one character at a time and removed. editTexts follows the child order, so a position
 * found from focus works for both addView and the list. ids collects every id assigned. IDs come
 * from View.generateViewId on newer platforms and from a local counter otherwise.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <p>可拆分的LinearLayout, Edittetxt可分开，可删除，可增加</p>
 */
public class DetachableLayout extends LinearLayout {
    /**
     * Shared by all instances. It starts at 1 so that the first id handed out is positive.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger(1);

    private Context context;
    private List<EditText> editTexts = new ArrayList<>();
    private List<Integer> ids = new ArrayList<>();
    private List<Integer> pendingIds = new ArrayList<>();

    public DetachableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // A new layout always starts with one editor.
        addEditText();
    }

    /**
     * 添加一个EditText
     */
    public void addEditText() {
        EditText editText = new EditText(context);
        int id;
        if (Build.VERSION.SDK_INT > 17) {
            id = View.generateViewId();
        } else {
            id = generateId();
        }
        // The id, the "=" text and a cursor placed after it are applied only when the id is
        // positive.
        if (id > 0) {
            editText.setId(id);
            ids.add(id);
            editText.setText("=");
            editText.setSelection(1);
        }
        if (editTexts.size() <= 0) {
            addView(editText);
            editTexts.add(editText);
        } else {
            // The new editor goes right after the focused one. With no editor focused the position
            // is 0, so the new editor becomes the second child.
            int position = getFocusEditPosition() + 1;
            addView(editText, position);
            editTexts.add(position, editText);
        }
        postInvalidate();
    }

    /**
     * 删除一个EditText
     *
     * @param et
     */
    public void removeEditText(EditText et) {
        // The removed editor's id stays in ids.
        editTexts.remove(et);
        removeView(et);
        postInvalidate();
    }

    /**
     * 添加字符
     *
     * @param ch
     */
    public void setText(String ch) {
        // A focused editor is required, since getFocusEdit returns null otherwise. "delete" drops
        // the last character, or removes the whole editor when one character or none is left. Any
        // other string is appended.
        EditText editText = getFocusEdit();
        if ("delete".equals(ch)) {
            if (editText.getText().length() <= 1) {
                removeEditText(editText);
            } else {
                editText.setText(editText.getText().subSequence(0, editText.getText().length() - 1));
            }
        } else {
            editText.setText(editText.getText() + ch);
        }
    }

    public void setTextColor(List<Integer> list) {

    }

    /**
     * 获取焦点EditText的位置
     *
     * @return
     */
    public int getFocusEditPosition() {
        for (int i = 0; i < editTexts.size(); i++) {
            if (editTexts.get(i).isFocused()) {
                return i;
            }
        }
        // Returns 0 when nothing is focused, so no focus looks the same as focus on the first
        // editor.
        return 0;
    }

    /**
     * 获取焦点EditText
     *
     * @return
     */
    public EditText getFocusEdit() {
        for (int i = 0; i < editTexts.size(); i++) {
            if (editTexts.get(i).isFocused()) {
                return editTexts.get(i);
            }
        }
        return null;
    }

    /**
     * 获取焦点EditText的ID
     *
     * @return
     */
    public int getFocusEditId() {
        for (int i = 0; i < editTexts.size(); i++) {
            if (editTexts.get(i).isFocused()) {
                return editTexts.get(i).getId();
            }
        }
        // Returns -1 when no editor is focused.
        return -1;
    }

    /**
     * The compare-and-set loop retries until no other thread has changed the counter in between.
     * When the counter reaches 0x00FFFFFF, that value is returned and the counter wraps to 1,
     * never 0.
     */
    public static int generateId() {
        while (true) {
            int result = idGenerator.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (idGenerator.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

}
