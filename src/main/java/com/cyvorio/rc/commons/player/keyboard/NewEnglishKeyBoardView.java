/*
 * Builds an on-screen English letter keyboard as a FrameLayout holding one vertical container: a
 * thin divider, then three letter rows and a function row. Tapping a letter sends its current
 * label text to the key-down listener. The shift key flips one shared case flag and relabels the
 * letter keys in place, and the delete key sends "delete". The "123" key swaps the whole container
 * out for a digit keyboard that is built once and reused, and that keyboard's mode-change callback
 * swaps the container back in. A custom background color is remembered so the digit keyboard can
 * be tinted to match.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

public class NewEnglishKeyBoardView extends KeyBoardView {
    // 原点键盘排序

    static protected char[] bottomRowKeys = {'z', 'x', 'c', 'v', 'b', 'n', 'm', '-', '\''};

    /**
     * Index 0 labels the key that opens the digit keyboard and index 1 labels the space bar; the
     * space bar always sends a single space, whatever its label says.
     */
    static protected String[] functionLabels = {"123", "空 格"};

    /**
     * Ten keys of weight 1 fill this row's weight sum of 10 exactly.
     */
    private char[] topRowKeys = {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};
    /**
     * Nine keys of weight 1 against a weight sum of 10 leave one key width unused, and centered
     * gravity splits it into half-key gaps at both ends, so this row sits offset from the top row.
     */
    private char[] middleRowKeys = {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};

    /**
     * Holds the divider at child 0 and then the four rows; this is the view removed while the
     * digit keyboard is shown, and setDividerColor depends on the divider staying first.
     */
    protected LinearLayout keyboardContainer;

    private LinearLayout topRow;
    private LinearLayout middleRow;
    protected LinearLayout shiftRow;
    protected LinearLayout functionRow;
    /**
     * Starts false, so every letter is created lowercase; only the shift key changes it, and
     * switching to the digit keyboard and back does not reset it.
     */
    private boolean uppercase;

    /**
     * Integer.MAX_VALUE marks that no custom color has been set; the "123" handler tints the digit
     * keyboard only when the value differs from it.
     */
    private int backgroundColor = Integer.MAX_VALUE;

    /**
     * Receives every key from this keyboard; while it is null, taps are dropped. It is also handed
     * to the digit keyboard each time that keyboard opens.
     */
    private IKeyBoardView.KeyDownListener keyDownListener3;
    /**
     * Null until the first "123" tap, then the same instance is reused for every later switch.
     */
    private EnDigitalKeyBoardView digitalKeyBoard;

    public NewEnglishKeyBoardView(Context context) {
        super(context);
        initViews();
    }

    public NewEnglishKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Order matters: the divider is added before the rows so it is child 0, and every row field
     * must be built before addRows adds them. Both constructors call this only after super
     * returns, so the key arrays are already initialized.
     */
    protected void initViews() {
        keyboardContainer = new LinearLayout(getContext());
        keyboardContainer.setOrientation(LinearLayout.VERTICAL);
        keyboardContainer.setBackgroundColor(Color.parseColor("#fbfbfb"));
        keyboardContainer.setPadding(0,0,0,UIUtils.dip2px(3.5f));

        View divider = new View(getContext());
        divider.setBackgroundColor(Color.parseColor("#e1e5e9"));
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dip2px(1));
        dividerParams.setMargins(0,0,0,UIUtils.dip2px(3.5f));
        keyboardContainer.addView(divider,dividerParams);

        // 创建按键
        createLetterRows();
        // 添加按键
        addRows();

        // 设置默认高度
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Until "123" is tapped, this container is this view's only child.
        addView(keyboardContainer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the top and middle rows here and then delegates the shift and function rows, so all
     * four row fields are set when this returns.
     */
    protected void createLetterRows() {

        topRow = new LinearLayout(getContext());
        topRow.setPadding(UIUtils.dip2px(1),0,UIUtils.dip2px(1),0);
        topRow.setOrientation(LinearLayout.HORIZONTAL);
        topRow.setWeightSum(10);
        topRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < topRowKeys.length; i++) {
            View keyView = createCharKey(topRowKeys[i]);
            LinearLayout.LayoutParams keyLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            // Each key's 1dp side margins plus the row's 1dp padding give 2dp between neighbouring
            // keys and 2dp at the row edges (1 + 1 in both cases).
            keyLayoutParams.setMargins(UIUtils.dip2px(1),0,UIUtils.dip2px(1),0);
            keyLayoutParams.weight = 1;
            topRow.addView(keyView, keyLayoutParams);
        }

        middleRow = new LinearLayout(getContext());
        middleRow.setPadding(UIUtils.dip2px(1),0,UIUtils.dip2px(1),0);
        middleRow.setOrientation(LinearLayout.HORIZONTAL);
        middleRow.setWeightSum(10);
        middleRow.setGravity(Gravity.CENTER);
        for (int i = 0; i < middleRowKeys.length; i++) {
            View keyView = createCharKey(middleRowKeys[i]);
            LinearLayout.LayoutParams keyLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            keyLayoutParams.setMargins(UIUtils.dip2px(1),0,UIUtils.dip2px(1),0);
            keyLayoutParams.weight = 1;
            middleRow.addView(keyView, keyLayoutParams);
        }

        createShiftRow();
        createFunctionRow();
    }

    protected void createShiftRow() {
        shiftRow = new LinearLayout(getContext());
        shiftRow.setPadding(UIUtils.dip2px(1),0,UIUtils.dip2px(1),0);
        shiftRow.setWeightSum(10);
        shiftRow.setOrientation(LinearLayout.HORIZONTAL);
        shiftRow.setGravity(Gravity.CENTER);
        // 大写键的格子和同行的字母键一样高 (格子里的键图铺满格子, 格子不能自己撑高)
        LinearLayout.LayoutParams keyLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        keyLayoutParams.weight = 1;
        keyLayoutParams.setMargins(UIUtils.dip2px(1),0,UIUtils.dip2px(1),0);
        // The shift key is child 0 and is a cell, not a TextView. The case toggle therefore skips
        // non-TextView children in this row.
        shiftRow.addView(createShiftKey(),keyLayoutParams);
        for (int i = 0; i < bottomRowKeys.length; i++) {
            View keyView = createCharKey(bottomRowKeys[i]);
            LinearLayout.LayoutParams keyLayoutParams1 = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            keyLayoutParams1.setMargins(UIUtils.dip2px(1),0,UIUtils.dip2px(1),0);
            keyLayoutParams1.weight = 1;
            shiftRow.addView(keyView, keyLayoutParams1);
        }
    }

    /**
     * The top row sits flush under the divider, and each later row gets a 5dp top margin, so there
     * are three 5dp gaps in all.
     */
    protected void addRows() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        keyboardContainer.addView(topRow, params);


        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, UIUtils.dip2px(5), 0, 0);
        keyboardContainer.addView(middleRow, params2);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params3.setMargins(0, UIUtils.dip2px(5), 0, 0);
        keyboardContainer.addView(shiftRow, params3);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params4.setMargins(0, UIUtils.dip2px(5), 0, 0);
        keyboardContainer.addView(functionRow, params4);
    }

    /**
     * Weights 3 + 14 + 3 equal the weight sum of 20, so the space bar takes 14/20 = 70% of the
     * width and the "123" and delete keys take 15% each.
     */
    protected void createFunctionRow() {
        functionRow = new LinearLayout(getContext());
        functionRow.setWeightSum(20);
        functionRow.setPadding(UIUtils.dip2px(1),0,UIUtils.dip2px(1),0);
        functionRow.setOrientation(LinearLayout.HORIZONTAL);
        functionRow.setGravity(Gravity.CENTER);

        View dightKeyView = createActionButton(functionLabels[0], new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Built lazily on first use and kept afterwards, so any state it holds survives
                // between switches.
                if (digitalKeyBoard == null) {
                    digitalKeyBoard = new EnDigitalKeyBoardView(getContext());
                }

                if (backgroundColor != Integer.MAX_VALUE) {
                    digitalKeyBoard.setBackgroundColor(backgroundColor);
                    digitalKeyBoard.setDividerColor(backgroundColor);
                }

                // Passed again on every open, so a listener set after the first switch still
                // reaches the digit keyboard.
                digitalKeyBoard.setKeyDownListener(keyDownListener3);
                // Replaced on each open; the callback ignores keyboardType and always brings the
                // letter container back.
                digitalKeyBoard.setOnKeyBoardChangeListener(new EnDigitalKeyBoardView.OnChangeKeyBoardListener() {
                    @Override
                    public void onModeChange(int keyboardType) {
                        removeView(digitalKeyBoard);
                        addView(keyboardContainer, new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT));
                        requestLayout();
                    }
                });

                // The container is removed before the digit keyboard is added, so only one of the
                // two is shown at a time.
                removeView(keyboardContainer);
                addView(digitalKeyBoard.getView(), new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                requestLayout();
            }
        });
        LinearLayout.LayoutParams dightKeyParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
        dightKeyParams.setMargins(UIUtils.dip2px(1),0,UIUtils.dip2px(2),0);
        dightKeyParams.weight = 3;
        functionRow.addView(dightKeyView, dightKeyParams);

        View functionKeyBoardView = createActionButton(functionLabels[1], new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                dispatchKey(" ");
            }
        });
        // Replaces the background that createActionButton set, so the space bar uses a different
        // selector from the "123" key.
        functionKeyBoardView.setBackgroundResource(R.drawable.keyboard_selector);
        LinearLayout.LayoutParams functionKeyParams = new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT);
        functionKeyParams.setMargins(UIUtils.dip2px(2),0,UIUtils.dip2px(2),0);
        functionKeyParams.weight = 14;
        functionRow.addView(functionKeyBoardView, functionKeyParams);

        // The delete cell gets a fixed height instead of WRAP_CONTENT like the other keys in this
        // row.
        LinearLayout.LayoutParams delParams = new LinearLayout.LayoutParams(0,45 * Const.DP);
        delParams.weight = 3;
        delParams.setMargins(UIUtils.dip2px(2),0,UIUtils.dip2px(1),0);
        functionRow.addView(createDeleteKey(), delParams);
    }

    @Override
    protected View createCharKey(final char key) {

        final TextView keyView = new TextView(getContext());
        keyView.setTypeface(TypefaceUtils.getSecondaryTypeface());
        keyView.setText(key+"");
        keyView.setTextSize(20);
        keyView.setTextColor(Color.parseColor("#728ca3"));
        keyView.setBackgroundResource(R.drawable.keyboard_en_selector);

        keyView.setGravity(Gravity.CENTER);

        keyView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // Reads the label at tap time rather than the captured key char, so after shift is
                // on, 'q' is sent as "Q".
                dispatchKey(keyView.getText()+"");
            }
        });
        return keyView;
    }

    protected View createActionButton(String label, OnClickListener listener) {
        TextView view = new TextView(getContext());
        // Bold is faked through the paint, so no bold typeface is needed.
        view.getPaint().setFakeBoldText(true);
        view.setText(label);
        view.setTextSize(18);
        view.setTextColor(Color.parseColor("#728ca3"));
        view.setBackgroundResource(R.drawable.keyboard_delete_selector);

        view.setGravity(Gravity.CENTER);

        view.setOnClickListener(listener);
        return view;
    }

    /**
     * Uses the first character of the current label, so every label must be exactly one non-empty
     * character. For example, "q" becomes "Q" while uppercase is true and "q" again once it is
     * false; "-" and "'" map to themselves.
     */
    private void applyCase(TextView view) {
        char original = view.getText().charAt(0);
        String label = uppercase ? String.valueOf(Character.toUpperCase(original))
                : String.valueOf(Character.toLowerCase(original));
        view.setText(label);
    }

    protected View createShiftKey() {
        final ImageView view = new ImageView(getContext());
        // The selected state mirrors the case flag so the selector drawables can show whether
        // shift is on.
        view.setSelected(uppercase);
        view.setBackgroundResource(R.drawable.keyboard_en_selector);
        view.setImageResource(R.drawable.keyboard_uppercase_selector_en);

        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        view.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                uppercase = !uppercase;
                view.setSelected(uppercase);
                // Cast without a check because every top-row child comes from createCharKey and is
                // a TextView.
                for (int i = 0; i < topRow.getChildCount(); i++) {
                    applyCase((TextView) topRow.getChildAt(i));
                }

                for (int i = 0; i < middleRow.getChildCount(); i++) {
                    if(middleRow.getChildAt(i) instanceof TextView){
                        applyCase((TextView) middleRow.getChildAt(i));
                    }

                }

                // The instanceof check skips the shift key's cell at index 0.
                for (int i = 0; i < shiftRow.getChildCount(); i++) {
                    if(shiftRow.getChildAt(i) instanceof  TextView){
                        applyCase((TextView) shiftRow.getChildAt(i));
                    }
                }
            }
        });
        return keyCell(view, "大写", 12);
    }

    @Override
    protected View createDeleteKey() {
        final ImageView view = new ImageView(getContext());
        view.setTag("del");
        view.setBackgroundResource(R.drawable.keyboard_delete_selector);
        view.setImageResource(R.drawable.keyboard_del_selector);

        view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        view.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                // dispatchKey renames this "del" to "delete" before it reaches the listener.
                dispatchKey("del");
            }
        });
        return deleteKeyCell(view);
    }

    @Override
    protected void dispatchKey(String key) {
        // Does not call the superclass; nothing is sent unless a listener is set, and "del" is the
        // only key renamed.
        if (keyDownListener3 != null) {
            String dispatchKey= key;
            if ("del".equals(key)) {
                dispatchKey = "delete";
            }
            keyDownListener3.onKeyDown(dispatchKey);
        }
    }

    @Override
    public void setKeyDownListener(IKeyBoardView.KeyDownListener listener) {
        keyDownListener3 = listener;
    }

    @Override
    protected View createImageKey(final String name, int normalResId, int selectorResId) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(normalResId);
        imageView.setBackgroundResource(selectorResId);

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.addView(imageView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                dispatchKey(name);
            }
        });
        return relativeLayout;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        // A call made before initViews has built the container is dropped, and backgroundColor
        // stays at its sentinel. The superclass is not called, so only the container is colored,
        // not this FrameLayout.
        if (keyboardContainer != null) {
            keyboardContainer.setBackgroundColor(backgroundColor);
            this.backgroundColor = backgroundColor;
        }
    }

    public void setDividerColor(int dividerColor) {
        // Assumes child 0 is the divider added first in initViews; the color is applied directly
        // and not stored, so unlike the background it is not passed on to the digit keyboard.
        if (keyboardContainer != null && keyboardContainer.getChildCount() > 0) {
            View divider = keyboardContainer.getChildAt(0);
            divider.setBackgroundColor(dividerColor);
        }
    }
}
