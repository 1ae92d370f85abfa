/*
 * Builds a three-row English letter keyboard entirely in code and forwards each press as a string
 * to one KeyDownListener. buildLayout runs from both constructors and fills the rows with letter
 * TextViews, a shift cell and a delete cell. A letter key sends whatever text it currently shows,
 * so the shift cell only flips the shared uppercase flag and rewrites each letter's text in place.
 * Every press passes through dispatchKey, which renames the delete key's "del" to "delete" and
 * drops presses while no listener is set.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;

public class EnglishKeyBoardView extends KeyBoardView {

    /**
     * Kept as fields because the shift handler walks their children long after buildLayout has
     * run.
     */
    private LinearLayout firstRow, secondRow, thirdRow;
    private LinearLayout container;

    private IKeyBoardView.KeyDownListener keyDownListener2;

    /**
     * Row contents in left-to-right order; the third row ends with '-', which shift leaves as '-'
     * because it has no case.
     */
    private char[] topRowKeys = {'q', 'w' ,'e', 'r', 't', 'y', 'u', 'i', 'o', 'p'};
    private char[] secondRowKeys = {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l'};
    private char[] thirdRowKeys = {'z','x','c','v','b','n','m','-'};
    /**
     * Shared shift state, read by applyCase and mirrored into the shift cell's selected state; it
     * starts lowercase to match the arrays above.
     */
    private boolean uppercase = false;

    protected EnglishKeyBoardView(Context context) {
        super(context);
        buildLayout();
    }

    public EnglishKeyBoardView(Context context, AttributeSet attr) {
        super(context, attr);
        buildLayout();
    }

    private void buildLayout() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        setPadding(UIUtils.dip2px(3.5f), UIUtils.dip2px(3.5f), UIUtils.dip2px(3.5f), UIUtils.dip2px(3.5f));
        firstRow = new LinearLayout(getContext());
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        // Each row has a weight sum of 10 and each key a weight of 1, so a key is a tenth of the
        // row; the ten keys here fill it exactly.
        firstRow.setWeightSum(10);
        firstRow.setGravity(Gravity.CENTER);

        for (int i = 0; i < topRowKeys.length; i++) {
            View item = createCharKey(topRowKeys[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Outer keys drop their outer margin so the row sits flush with the 3.5 dp padding,
            // while neighbouring keys are 3.5 + 3.5 = 7 dp apart.
            if(i == 0 ){
                params.setMargins(0, 0, UIUtils.dip2px(3.5f), 0);
            }else if(i == topRowKeys.length-1){
                params.setMargins(UIUtils.dip2px(3.5f), 0, 0, 0);
            }else {
                params.setMargins(UIUtils.dip2px(3.5f), 0, UIUtils.dip2px(3.5f), 0);
            }
            params.weight = 1;
            firstRow.addView(item, params);
        }

        secondRow = new LinearLayout(getContext());
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        // Nine keys of weight 1 use 9 of the 10 weight, and CENTER gravity splits the spare tenth,
        // indenting the row by half a key on each side.
        secondRow.setWeightSum(10);
        secondRow.setGravity(Gravity.CENTER);

        for (int i = 0; i < secondRowKeys.length; i++) {
            View item = createCharKey(secondRowKeys[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(UIUtils.dip2px(3.5f), 0, UIUtils.dip2px(3.5f), 0);
            params.weight = 1;
            secondRow.addView(item, params);
        }

        thirdRow = new LinearLayout(getContext());
        thirdRow.setWeightSum(10);
        thirdRow.setOrientation(LinearLayout.HORIZONTAL);
        thirdRow.setGravity(Gravity.CENTER);

        // Shift and delete get a fixed height of 45 * Const.DENSITY instead of wrapping content,
        // and weight 1 like a letter, so shift + 8 letters + delete = 10 fills the row.
        LinearLayout.LayoutParams shiftParams = new LinearLayout.LayoutParams(0, 45 * Const.DENSITY);
        shiftParams.weight = 1;
        shiftParams.setMargins(UIUtils.dip2px(3.5f), 0, UIUtils.dip2px(3.5f), 0);
        thirdRow.addView(createShiftKey(), shiftParams);

        for (int i = 0; i < thirdRowKeys.length; i++) {
            View item = createCharKey(thirdRowKeys[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(UIUtils.dip2px(3.5f), 0, UIUtils.dip2px(3.5f), 0);
            params.weight = 1;
            thirdRow.addView(item, params);
        }

        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(0, 45 * Const.DENSITY);
        backspaceParams.weight = 1;
        backspaceParams.setMargins(UIUtils.dip2px(3.5f), 0, UIUtils.dip2px(3.5f), 0);
        thirdRow.addView(createDeleteKey(), backspaceParams);

        // Rows stack vertically with 5 dp between them, and the keyboard fills its parent's width
        // while wrapping its height.
        LinearLayout.LayoutParams firstRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.addView(firstRow, firstRowParams);
        LinearLayout.LayoutParams secondRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        secondRowParams.setMargins(0, UIUtils.dip2px(5), 0, 0);
        container.addView(secondRow, secondRowParams);
        LinearLayout.LayoutParams thirdRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        thirdRowParams.setMargins(0, UIUtils.dip2px(5), 0, 0);
        container.addView(thirdRow, thirdRowParams);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    // 创建字符按键
    @Override
    protected View createCharKey(final char key) {
        // The click handler reads this view's current text rather than the key argument, so after
        // shift the uppercase letter is the one dispatched.
        final TextView keyView = new TextView(getContext());
        keyView.setText("" + key);
        keyView.setTextSize(17);
        keyView.setTextColor(Color.parseColor("#333333"));
        keyView.setBackgroundResource(R.drawable.keyboard_selector);
        keyView.setGravity(Gravity.CENTER);

            keyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchKey("" + keyView.getText());
                }
            });

        return keyView;
    }

    private void applyCase(TextView keyView) {
        // Expects exactly the one character createCharKey set; e.g. 'q' becomes 'Q' when uppercase
        // is true.
        char c = keyView.getText().charAt(0);
        c = uppercase ? Character.toUpperCase(c) : Character.toLowerCase(c);
        keyView.setText("" + c);
    }

    private View createShiftKey() {
        final ImageView keyView = new ImageView(getContext());
        // The shift cell's selected state follows uppercase, so its selector drawables show the
        // current mode.
        keyView.setSelected(uppercase);
        keyView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        keyView.setImageResource(R.drawable.keyboard_uppercase_selector);
        keyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        keyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is toggled before recasing so applyCase reads the new value for every
                // letter.
                uppercase = !uppercase;
                keyView.setSelected(uppercase);
                // The first two rows hold only letter TextViews, so the unconditional cast holds
                // there.
                for (int i = 0; i < firstRow.getChildCount(); i++) {
                    TextView tv = (TextView) firstRow.getChildAt(i);
                    applyCase(tv);
                }
                for (int i = 0; i < secondRow.getChildCount(); i++) {
                    TextView tv = (TextView) secondRow.getChildAt(i);
                    applyCase(tv);
                }
                // The third row also holds the shift and delete cells, so only TextViews are
                // recased.
                for (int i = 0; i < thirdRow.getChildCount(); i++) {
                    if (thirdRow.getChildAt(i) instanceof TextView) {
                        TextView tv = (TextView) thirdRow.getChildAt(i);
                        applyCase(tv);
                    }
                }
            }
        });
        return keyCell(keyView, "大写", 11);
    }

    // 创建删除键
    @Override
    protected View createDeleteKey() {
        ImageView keyView = new ImageView(getContext());
        // The tag and the dispatched "del" use the same name; dispatchKey turns "del" into
        // "delete" before the listener sees it.
        keyView.setTag("del");
        keyView.setBackgroundResource(R.drawable.keyboard_delete_selector);
        keyView.setImageResource(R.drawable.keyboard_del_selector);
        keyView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        keyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchKey("del");
            }
        });
        // The image is wrapped in a RelativeLayout so a text label can be added on it; the
        // wrapper, not the ImageView, is what goes into the row.
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.addView(keyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // 删除键和字母键一样窄, 字写小些才放得下
        addKeyLabel(layout, "删除").setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        return layout;
    }

    @Override
    protected  void dispatchKey(String key) {
        // Presses made while no listener is set are dropped; letter text passes through unchanged,
        // e.g. "Q" arrives as "Q".
        if (keyDownListener2 != null) {
            String keyName = "del".equals(key) ? "delete" : key;
            keyDownListener2.onKeyDown(keyName);
        }
    }

    @Override
    public void setKeyDownListener(IKeyBoardView.KeyDownListener listener) {
        // Replaces any earlier listener, so only the latest one receives keys.
        keyDownListener2 = listener;
    }

    @Override
    public View getView() {
        // The view is itself the keyboard, so no wrapper is returned.
        return this;
    }
}
