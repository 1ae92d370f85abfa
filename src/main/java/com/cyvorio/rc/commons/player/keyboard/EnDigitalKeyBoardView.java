/*
 * Builds an on-screen keyboard with three rows: ten digits, nine punctuation symbols, and a bottom
 * row holding abc, space and delete. These sit under a thin divider inside a vertical root layout
 * that is added to this view. Character, space and delete taps go through dispatchKey, which
 * passes the key text to the KeyDownListener. The abc key instead reports mode 0 to the
 * OnChangeKeyBoardListener. The constructor calls the overridable initKeyRows, which ends in
 * initBottomRow, and only then addRowsToRoot, so an override must still create numberRow,
 * symbolRow and bottomRow before they are added.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

/**
 * 英文数字键盘
 */
public class EnDigitalKeyBoardView extends KeyBoardView {
    //数字所在行
    private LinearLayout numberRow;
    //特殊符号行
    private LinearLayout symbolRow;
    //底部一行（abc 空格 删除）
    protected LinearLayout bottomRow;
    //键盘根布局
    public LinearLayout rootLayout;

    //数字字符
    private char[] digitKeys = new char[]{'1', '2', '3', '4', '5',
            '6', '7', '8', '9', '0'};
    //特殊符号
    private char[] symbolKeys = new char[]{'(', ')', ':', ';', ',', '.', '?', '!', '"'};
    //底部一行按键文字
    private String[] bottomLabels = new String[]{"abc", "空 格"};

    /**
     * Receives the text of every key passed through dispatchKey; while it is null, those taps are
     * dropped silently.
     */
    private KeyDownListener keyDownListener;

    /**
     * Called only by the abc key, always with mode 0, and called without a null check, so it must
     * be set before that key can be tapped.
     */
    private OnChangeKeyBoardListener keyBoardChangeListener;


    public EnDigitalKeyBoardView(Context context) {
        super(context);
        initViews();
    }

    public EnDigitalKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from both constructors, so a subclass's overrides of initKeyRows or addRowsToRoot run
     * before that subclass's own field initializers have run.
     */
    private void initViews() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // This colour lives on rootLayout, which is why the setBackgroundColor override below
        // repaints rootLayout rather than this view.
        rootLayout.setBackgroundColor(Color.parseColor("#fbfbfb"));
        setPadding(0, 0, 0, UIUtils.dip2px(3));

        // The divider is the root's first child, and setDividerColor finds it by index 0, so
        // nothing may be inserted ahead of it.
        View dividerView = new View(getContext());
        dividerView.setBackgroundColor(Color.parseColor("#e1e5e9"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(1));
        dividerParams.setMargins(0, 0, 0, UIUtils.dip2px(3));
        rootLayout.addView(dividerView, dividerParams);

        // The rows must exist before addRowsToRoot attaches them; swapping these two calls would
        // add null rows.
        initKeyRows();
        addRowsToRoot();

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(rootParams);
        addView(rootLayout, new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    // 初始化界面，可在子类覆盖
    protected void initKeyRows() {
        // With weightSum 10, zero widths and weight 1 per key, each of the ten digits gets one
        // tenth of the row width, less its 1dp side margins.
        numberRow = new LinearLayout(getContext());
        numberRow.setOrientation(LinearLayout.HORIZONTAL);
        numberRow.setPadding(UIUtils.dip2px(1), 0, UIUtils.dip2px(1), 0);
        numberRow.setWeightSum(10.0f);
        numberRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < digitKeys.length; i++) {
            View v = createCharKey(digitKeys[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.dip2px(1), 0, UIUtils.dip2px(1), 0);
            params.weight = 1;
            numberRow.addView(v, params);
        }

        // Only nine symbols fill this row's weightSum of 10, so they take nine tenths of the
        // width, and Gravity.CENTER leaves half a key's width empty at each end.
        symbolRow = new LinearLayout(getContext());
        symbolRow.setPadding(UIUtils.dip2px(1), 0, UIUtils.dip2px(1), 0);
        symbolRow.setOrientation(LinearLayout.HORIZONTAL);
        symbolRow.setWeightSum(10.0f);
        symbolRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < symbolKeys.length; i++) {
            View v = createCharKey(symbolKeys[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.dip2px(1), 0, UIUtils.dip2px(1), 0);
            params.weight = 1;
            symbolRow.addView(v, params);
        }

        // The bottom row has its own overridable builder, so a subclass can replace it alone and
        // keep the digit and symbol rows.
        initBottomRow();
    }

    /**
     * The weightSum of 20 splits this row into 3 + 14 + 3: abc and delete each get 3/20 of the
     * width and space gets 14/20.
     */
    protected void initBottomRow() {
        bottomRow = new LinearLayout(getContext());
        bottomRow.setPadding(UIUtils.dip2px(1), 0, UIUtils.dip2px(1), 0);
        bottomRow.setWeightSum(20.0f);
        bottomRow.setOrientation(LinearLayout.HORIZONTAL);
        bottomRow.setGravity(Gravity.CENTER);
        // abc emits no text; it only asks the change listener to switch to mode 0.
        View v = createTextKey(bottomLabels[0], new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyBoardChangeListener.onModeChange(0);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(UIUtils.dip2px(1), 0, UIUtils.dip2px(1), 0);
        params.weight = 3;
        bottomRow.addView(v, params);

        // The visible label is spaced out, but the key sends a single " ". Its background is then
        // replaced, overriding the one createTextKey set.
        final View spaceKey = createTextKey(bottomLabels[1], new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey(" ");
            }
        });
        spaceKey.setBackgroundResource(R.drawable.keyboard_selector);
        params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(UIUtils.dip2px(2), 0, UIUtils.dip2px(2), 0);
        params.weight = 14;
        bottomRow.addView(spaceKey, params);

        // Unlike the wrap-content keys beside it, delete has a fixed height of 45 * Const.DP_1,
        // and the view added is the cell returned by createDeleteKey.
        params = new LinearLayout.LayoutParams(0, 45 * Const.DP_1);
        params.weight = 3;
        params.setMargins(UIUtils.dip2px(2), 0, UIUtils.dip2px(1), 0);
        View deleteKey = createDeleteKey();
        bottomRow.addView(deleteKey, params);
    }

    /**
     * The rows are stacked below the divider in the order digits, symbols, bottom, with a 5dp gap
     * above each of the last two.
     */
    protected void addRowsToRoot() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(numberRow, params);

        params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, UIUtils.dip2px(5), 0, 0);
        rootLayout.addView(symbolRow, params);

        params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, UIUtils.dip2px(5), 0, 0);
        rootLayout.addView(bottomRow, params);
    }

    @Override
    protected View createCharKey(final char val) {
        // The click handler sends the TextView's current text rather than val, so any later change
        // to the label also changes what is typed.
        final TextView textView = new TextView(getContext());
        textView.setTypeface(TypefaceUtils.getSecondaryTypeface());
        textView.setText("" + val);
        textView.setTextSize(20);
        textView.setTextColor(Color.parseColor("#728ca3"));
        textView.setBackgroundResource(R.drawable.keyboard_en_selector);
        textView.setGravity(Gravity.CENTER);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey("" + textView.getText());
            }
        });
        return textView;
    }

    /**
     * 键盘的文字功能按钮（abc、空格）
     */
    protected View createTextKey(String text, OnClickListener listener) {
        // The caller supplies the click action; this method only gives text keys their shared bold
        // style and background.
        TextView keyBtn = new TextView(getContext());
        keyBtn.getPaint().setFakeBoldText(true);
        keyBtn.setText(text);
        keyBtn.setTextSize(18);
        keyBtn.setTextColor(Color.parseColor("#728ca3"));
        keyBtn.setBackgroundResource(R.drawable.keyboard_delete_selector);
        keyBtn.setGravity(Gravity.CENTER);
        keyBtn.setOnClickListener(listener);
        return keyBtn;
    }


    @Override
    protected View createDeleteKey() {
        // The tag "del" marks this button, and the value returned is whatever deleteKeyCell wraps
        // it in, so callers add that wrapper rather than the ImageView itself.
        final ImageView delBtn = new ImageView(getContext());
        delBtn.setTag("del");
        delBtn.setBackgroundResource(R.drawable.keyboard_delete_selector);
        delBtn.setImageResource(R.drawable.keyboard_del_selector);
        delBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        delBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // dispatchKey turns "del" into "delete" before passing it to the listener.
                dispatchKey("del");
            }
        });
        return deleteKeyCell(delBtn);
    }

    /**
     * 监听事件的通用接口
     */
    @Override
    protected void dispatchKey(String key) {
        // Without a listener, every key is dropped. Otherwise only "del" is renamed: "del" reaches
        // the listener as "delete", while "5" or " " pass through unchanged.
        if (keyDownListener != null) {
            if ("del".equals(key)) {
                key = "delete";
            }
            keyDownListener.onKeyDown(key);
        }
    }

    @Override
    public void setKeyDownListener(KeyDownListener listener) {
        keyDownListener = listener;
    }

    public void setOnKeyBoardChangeListener(OnChangeKeyBoardListener listener) {
        keyBoardChangeListener = listener;
    }

    @Override
    protected View createImageKey(final String key, int drawbleId, int bgId) {
        // The click handler is set on the RelativeLayout wrapper rather than the ImageView, so a
        // tap anywhere in the wrapper dispatches key.
        ImageView keyBtn = new ImageView(getContext());
        keyBtn.setImageResource(drawbleId);
        keyBtn.setBackgroundResource(bgId);

        keyBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // 在imageView外面包一层relativelayout
        RelativeLayout layout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(keyBtn, params);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchKey(key);
            }
        });
        return layout;
    }

    /**
     * Receives the requested keyboard mode; in this class the abc key is the only caller, always
     * with 0.
     */
    public interface OnChangeKeyBoardListener {
        void onModeChange(int mode);
    }

    @Override
    public void setBackgroundColor(int color) {
        // rootLayout is null until initViews creates it, so calls made before that point are
        // ignored.
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(color);
        }
    }

    public void setDividerColor(int color) {
        // Relies on the divider being child 0 of rootLayout; if the root has no children, nothing
        // happens.
        if (rootLayout != null && rootLayout.getChildCount() > 0) {
            rootLayout.getChildAt(0).setBackgroundColor(color);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
