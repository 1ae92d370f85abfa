/*
 * Builds a fixed calculation keypad. A four-row grid of 1–9, then #, 0 and ., takes four fifths of
 * the width, beside a column holding a slash key above a delete key. Every key forwards a string
 * to keyDownListener through dispatchKey, which also plays a click sound; no record of pressed
 * keys is kept. The slash cell is held in a field so setSlashCellState can later swap its icon.
 * buildLayout runs from the constructor, and the keyboard's root is drawn 210dp tall.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.services.AudioServiceGraded;

public class VerticalCalculationKeyboardView extends KeyBoardView {

    /**
     * Fetched by service name from the application context and used only for the click sound in
     * dispatchKey.
     */
    private AudioServiceGraded audioService;
    private Context context;

    @SuppressLint("WrongConstant")
    protected VerticalCalculationKeyboardView(Context context) {
        super(context);
        this.context = context;
        audioService = (AudioServiceGraded) BaseApp.getAppContext().getSystemService("srv_bg_audio_graded");
        buildLayout();
    }

    /**
     * Assigned by buildLayout and read by setSlashCellState.
     */
    private RelativeLayout slashCell;

    /**
     * Each call adds a new root to this view, so it runs once, from the constructor.
     */
    private void buildLayout() {
        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // 分割线
        View lineLayout = new View(context);
        FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(1));
        lineLayout.setBackgroundColor(0XffEDEFF1);
        lineLayout.setLayoutParams(lineParams);
        rootLayout.addView(lineLayout);

        // 主体布局
        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.HORIZONTAL);
        containerLayout.setPadding(0, UIUtils.dip2px(2.5f), 0, UIUtils.dip2px(5));
        // 数字布局
        LinearLayout keyContainerLayout = new LinearLayout(context);
        keyContainerLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams numLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 4 here against weight 1 on the right column splits the width 4:1, giving the
        // digit grid 80% and the function column 20%.
        numLp.weight = 4;
        keyContainerLayout.setLayoutParams(numLp);
        //第一部分（1/2/3）
        LinearLayout leftFirstLayout = new LinearLayout(context);
        leftFirstLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftFirstLayout.setPadding(UIUtils.dip2px(2.5f), 0, UIUtils.dip2px(2.5f), 0);
        // keyImageIds is indexed by digit, so it needs entries at indices 1 to 9 here and at 0 in
        // the last row.
        for (int i = 1; i < 4; i++) {
            View key = createKeyButton(i + "", keyImageIds[i], R.drawable.keyboard_focused);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            key.setLayoutParams(layoutParams);
            leftFirstLayout.addView(key);
        }
        // Height 0 with weight 1 on each of the four rows makes them share the grid's height
        // equally, a quarter each.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp1.weight = 1;
        keyContainerLayout.addView(leftFirstLayout, lp1);

        //第二部分（4/5/6）
        LinearLayout leftSecondLayout = new LinearLayout(context);
        leftSecondLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftSecondLayout.setPadding(UIUtils.dip2px(2.5f), 0, UIUtils.dip2px(2.5f), 0);
        for (int i = 4; i < 7; i++) {
            View key = createKeyButton(i + "", keyImageIds[i], R.drawable.keyboard_focused);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            key.setLayoutParams(layoutParams);
            leftSecondLayout.addView(key);
        }
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp2.weight = 1;
        keyContainerLayout.addView(leftSecondLayout, lp2);

        //第三部分（7/8/9）
        LinearLayout leftThirdLayout = new LinearLayout(context);
        leftThirdLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftThirdLayout.setPadding(UIUtils.dip2px(2.5f), 0, UIUtils.dip2px(2.5f), 0);
        for (int i = 7; i < 10; i++) {
            View key = createKeyButton(i + "", keyImageIds[i], R.drawable.keyboard_focused);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            key.setLayoutParams(layoutParams);
            leftThirdLayout.addView(key);
        }
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp3.weight = 1;
        keyContainerLayout.addView(leftThirdLayout, lp3);

        //第四部分（#/0/.）
        LinearLayout leftFourthLayout = new LinearLayout(context);
        leftFourthLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftFourthLayout.setPadding(UIUtils.dip2px(2.5f), 0, UIUtils.dip2px(2.5f), 0);
        // One LayoutParams object is shared by all three keys of this row; that works because they
        // need the same width and weight, but changing it changes all three.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        // Sends "#" and uses the delete-style background instead of keyboard_focused, as the "."
        // key does.
        View sharpView = createKeyButton("#", R.drawable.keyboard_num_point, R.drawable.keyboard_delete_selector);
        sharpView.setLayoutParams(layoutParams);
        leftFourthLayout.addView(sharpView);
        View zeroView = createKeyButton("0", keyImageIds[0], R.drawable.keyboard_focused);
        zeroView.setLayoutParams(layoutParams);
        leftFourthLayout.addView(zeroView);
        View pointView = createKeyButton(".", R.drawable.keyboard_borrow_point, R.drawable.keyboard_delete_selector);
        pointView.setLayoutParams(layoutParams);
        leftFourthLayout.addView(pointView);
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp4.weight = 1;
        keyContainerLayout.addView(leftFourthLayout, lp4);

        // 把数字布局放进主体布局中
        containerLayout.addView(keyContainerLayout);

        // borderPenLayout(右侧功能键)
        LinearLayout borderPenLayout = new LinearLayout(context);
        borderPenLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams borderPenLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        borderPenLp.weight = 1;
        borderPenLayout.setPadding(0, 0, UIUtils.dip2px(2.5f), 0);
        borderPenLayout.setLayoutParams(borderPenLp);
        slashCell = createSlashButton();
        // Height 0 with weight 1 on both slash and delete gives each half the column height.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams1.weight = 1;
        slashCell.setLayoutParams(layoutParams1);
        borderPenLayout.addView(slashCell);
        View delKey = createDeleteKey();
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams2.weight = 1;
        delKey.setLayoutParams(layoutParams2);
        borderPenLayout.addView(delKey);
        containerLayout.addView(borderPenLayout);


        rootLayout.addView(containerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // The root is fixed at 210dp while this view wraps content, so the four grid rows split
        // that fixed height minus the divider line and the padding.
        addView(rootLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(210)));
    }

    @Override
    protected View createDeleteKey() {
        // The image and its container both send "delete", so a tap sends it whichever of the two
        // handles it.
        final ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        imageView.setImageResource(R.drawable.keyboard_del_selector);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey("delete");
            }
        });
        RelativeLayout rl = new RelativeLayout(getContext());
        rl.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The label text differs from the string sent, which is always "delete".
        addKeyLabel(rl, "删除");
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey("delete");
            }
        });
        return rl;
    }

    /**
     * The container holds the key string as its tag and is the only click target; the image under
     * it has no listener.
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
        relativelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the key string exactly as labelled, e.g. "7", "#" or ".".
                dispatchKey(key);
            }
        });
        return relativelayout;
    }

    /**
     * Same two-listener arrangement as the delete key, but it sends "stroke" while its label shows
     * "/".
     */
    private RelativeLayout createSlashButton() {
        final ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        imageView.setImageResource(R.drawable.keyboard_slash);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchKey("stroke");
            }
        });
        final RelativeLayout relativelayout = new RelativeLayout(getContext());
        relativelayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addKeyLabel(relativelayout, "/");
        relativelayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchKey("stroke");
            }
        });
        return relativelayout;
    }

    /**
     * Shows keyboard_slash_cancel when true and keyboard_slash when false; only the icon changes,
     * and the key keeps sending "stroke" either way.
     */
    public void setSlashCellState(boolean isEnable) {
        if (slashCell != null) {
            // Relies on the image being child 0, which holds because createSlashButton adds it
            // before the label.
            ImageView imageView = (ImageView) slashCell.getChildAt(0);
            if (isEnable) {
                imageView.setImageResource(R.drawable.keyboard_slash_cancel);
            } else {
                imageView.setImageResource(R.drawable.keyboard_slash);
            }
        }
    }

    @Override
    protected void dispatchKey(String key) {
        // With no listener set, a press is dropped and no sound plays; nothing is queued for
        // later.
        if (keyDownListener != null) {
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

}
