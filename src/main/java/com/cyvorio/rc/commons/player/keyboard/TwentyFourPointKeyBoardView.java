/*
 * Builds an entry keyboard with two rows: eight operator and bracket keys, then one key per
 * supplied number followed by delete. Presses on number and delete keys go to handleKeyPress. It
 * records entered tokens in expressionList and pressed keys in selectedViews, so a selected key
 * can't be pressed again and nothing is accepted right after a number. Delete pops the last token
 * and releases the matching key. Accepted presses notify keyDownListener and play a click sound.
 * setData clears both lists and rebuilds the layout, and getContentList and getNumList expose the
 * tokens and the tags of the selected keys.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TwentyFourPointKeyBoardView extends KeyBoardView {

    private AudioServiceGraded audioService;
    /**
     * Paired by index with operatorIcons, so both arrays must keep the same length and order.
     */
    private String operatorLabels[] = {"(", ")", "+", "-", "×", "÷", "[", "]"};
    private int[] operatorIcons = {R.drawable.keyboard_left_parentheses, R.drawable.keyboard_right_parentheses,
            R.drawable.keyboard_add, R.drawable.keyboard_subtract, R.drawable.keyboard_multiply, R.drawable.keyboard_divide,
            R.drawable.keyboard_left_square_brackets, R.drawable.keyboard_right_square_brackets};
    /**
     * Numbers shown as keys, copied from the caller's list so later changes to that list don't
     * alter the layout.
     */
    private List<String> numberList = new ArrayList();
    private LinearLayout rootLayout;
    /**
     * Tokens entered so far, in order; the last one drives both the adjacency check and which key
     * delete releases.
     */
    private List<String> expressionList = new ArrayList();
    /**
     * Keys currently marked selected, in press order; a key in here ignores further presses until
     * delete removes it.
     */
    private List<View> selectedViews = new ArrayList();
    private Context context;

    /**
     * With a null list nothing is built, so the view stays empty until setData supplies numbers.
     */
    protected TwentyFourPointKeyBoardView(Context context, List<String> numberList) {
        super(context);
        this.context = context;
        // Fetched by service name from the application context and used only for the click sound.
        audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");

        if (numberList != null) {
            this.numberList.clear();
            expressionList.clear();
            selectedViews.clear();
            this.numberList.addAll(numberList);
            buildLayout();
        }
    }

    /**
     * Clears all entry and selection state and removes the previous layout before rebuilding, so
     * old tokens never refer to keys from the previous layout. A null list is ignored.
     */
    protected void setData(List<String> numList) {
        if (numList != null) {
            removeAllViews();
            this.numberList.clear();
            expressionList.clear();
            selectedViews.clear();
            this.numberList.addAll(numList);
            buildLayout();
        }
    }


    /**
     * Each call creates a new rootLayout and adds it to this view, so any later rebuild must
     * remove the old views first, as setData does.
     */
    private void buildLayout() {
        rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        // 分割线
        View lineLayout = new View(context);
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(1));
        lineLayout.setBackgroundColor(0XffEDEFF1);
        lineLayout.setLayoutParams(lineParams);
        rootLayout.addView(lineLayout);

        // 运算符布局
        LinearLayout firstLayout = new LinearLayout(context);
        firstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstLayout.setPadding(UIUtils.dip2px(2.5f), UIUtils.dip2px(5), UIUtils.dip2px(2.5f), 0);

        // Width 0 with weight 1 gives the eight operator keys equal shares of the row.
        for (int i = 0; i < operatorLabels.length; ++i) {
            View key = createImageKey(operatorLabels[i], operatorIcons[i], R.drawable.keyboard_selector);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            key.setLayoutParams(lp);
            firstLayout.addView(key);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(firstLayout, layoutParams);

        // 数字&删除布局
        LinearLayout secondLayout = new LinearLayout(context);
        secondLayout.setOrientation(LinearLayout.HORIZONTAL);
        secondLayout.setPadding(UIUtils.dip2px(2.5f), UIUtils.dip2px(5), UIUtils.dip2px(2.5f), 0);
        //数字布局
        for (int i = 0; i < numberList.size(); ++i) {
            try {
                // A non-numeric entry, or a value with no entry in keyImageIds, throws and is
                // caught, so that entry simply gets no key.
                int number = Integer.valueOf(numberList.get(i));
                View key = createKeyButton(number + "", keyImageIds[number], R.drawable.keyboard_focused);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                key.setLayoutParams(lp);
                secondLayout.addView(key);
            } catch (Exception e) {

            }
        }
        //删除布局
        View key = createDeleteKey();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        lp.setMargins(UIUtils.dip2px(2.5f), 0, UIUtils.dip2px(2.5f), 0);
        key.setLayoutParams(lp);
        secondLayout.addView(key);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(secondLayout, layoutParams2);

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Held across handleKeyPress so the token list and the selection list change together.
     */
    ReentrantLock lock = new  ReentrantLock();

    /**
     * The container, not the image, carries the key string as its tag and receives the click, so
     * handleKeyPress selects this container and delete later matches it by tag.
     */
    protected View createKeyButton(final String key, int resId, int keyId) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(resId);
        imageView.setBackgroundResource(keyId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        final RelativeLayout relativelayout = new RelativeLayout(getContext());
        relativelayout.setTag(key);
        relativelayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addKeyLabel(relativelayout, key);

        relativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleKeyPress(key, relativelayout);
            }
        });
        return relativelayout;
    }


    //重写删除按钮
    @Override
    protected View createDeleteKey() {
        // Tagged "del" but never stored in selectedViews, because the delete branch only removes
        // entries.
        final ImageView imageView = new ImageView(getContext());
        imageView.setTag("del");
        imageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        imageView.setImageResource(R.drawable.keyboard_del_selector);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleKeyPress("del", imageView);
            }
        });
        return deleteKeyCell(imageView);
    }

    /**
     * @param key  按下的键
     * @param view 通过执行setSelected使用selector样式
     */
    protected void handleKeyPress(String key, View view) {
        lock.lock();
        if (keyDownListener != null) {
            // Last token, or empty when nothing has been entered yet.
            String tempString = "";
            if (expressionList.size() > 0) {
                tempString = expressionList.get(expressionList.size() - 1);
            }
            // The listener is told "delete" even when there is no token to remove.
            if ("del".equals(key)) {
                key = "delete";
                if (expressionList.size() > 0) {
                    expressionList.remove(expressionList.size() - 1);
                    // Searches from the newest selection, so with two keys tagged "8" the one
                    // pressed later is released first.
                    for (int i = selectedViews.size() - 1; i >= 0; i--) {
                        if (selectedViews.get(i) != null && selectedViews.get(i).getTag() != null && selectedViews.get(i).getTag() instanceof String && TextUtils.equals(tempString, (String) selectedViews.get(i).getTag())) {
                            selectedViews.get(i).setSelected(false);
                            selectedViews.remove(i);
                            break;
                        }
                    }
                }
            } else {
                // Stays -1 when the last token isn't an integer, e.g. "(" or an empty list.
                int numValue = -1;
                try {
                    numValue = Integer.valueOf(tempString);
                } catch (Exception e) {

                }
                // Drops a second press of a selected key and any press right after a numeric
                // token: with tokens ["(", "3"], every non-delete press returns here.
                if (selectedViews.contains(view) || numValue != -1) {
                    lock.unlock();
                    return;
                }
                // Accepted: the token is appended and the key marked selected, so it can't be
                // pressed again until deleted.
                expressionList.add(key);
                view.setSelected(true);
                selectedViews.add(view);
            }
            // The listener and the sound run only for accepted presses; rejected ones have already
            // returned.
            keyDownListener.onKeyDown(key);
            audioService.playAudio("", "music/button_click_new.mp3", false);
        }
        lock.unlock();
    }

    @Override
    protected void dispatchKey(String key) {
        // Appends and notifies without handleKeyPress's duplicate and adjacency checks, and leaves
        // selectedViews untouched.
        if (keyDownListener != null) {
            expressionList.add(key);
            keyDownListener.onKeyDown(key);
            audioService.playAudio("", "music/button_click_new.mp3", false);
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public IKeyBoardView.KeyDownListener getKeyDownListener() {
        return super.getKeyDownListener();
    }

    /**
     * Returns the live list, so callers see later entries and any change they make alters what
     * handleKeyPress reads.
     */
    public List<String> getContentList() {
        return expressionList;
    }

    /**
     * Collects tags in press order: after pressing 3 then 8 it returns ["3", "8"], and a delete
     * drops the most recent key matching the removed token.
     */
    public List<String> getNumList() {
        List<String> nums = new ArrayList<>();
        for (int i = 0; i < selectedViews.size(); i++) {
            if (selectedViews.get(i)!=null&&selectedViews.get(i).getTag()!=null&& selectedViews.get(i).getTag() instanceof String){
                nums.add((String)selectedViews.get(i).getTag());
            }
        }
        return nums;
    }
}
