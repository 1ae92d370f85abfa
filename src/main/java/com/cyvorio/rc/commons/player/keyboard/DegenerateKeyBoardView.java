/*
 * Keyboard view with five side-by-side columns. The first is a scrollable ListView of eight
 * operator keys; then come three digit columns and a last column with two parentheses and delete.
 * Every key, including the list rows built by the inner adapter, passes its string to dispatchKey.
 * The layout is built once from the constructors, and the view returns itself from getView. The
 * parallel label, key and icon arrays must line up index by index, because each key's character
 * and icon are taken from the same position.
 */
package com.cyvorio.rc.commons.player.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.bean.KeyboardBean;

import java.util.ArrayList;

public class DegenerateKeyBoardView extends KeyBoardView {
    private LinearLayout rootLayout;
    private LinearLayout operatorColumn, firstDigitColumn, secondDigitColumn, thirdDigitColumn,  bracketColumn;

    /**
     * Package-private so that ScrollToTopRunnable can scroll it.
     */
    ListView operatorList;

    /**
     * The "fraction" entry is dispatched as the word itself; the adapter only shows it with a
     * different label.
     */
    private String[] operatorLabels = new String[]{"+", "-", "×", "÷", "fraction", "[", "]", "%"};
    private char[] column1Keys = new char[]{'1', '4', '7','.'}, column2Keys = new char[]{'2', '5', '8', '0'},
            column3Keys = new char[]{'3', '6', '9'},bracketKeys = new char[]{'(',')'};

    private int[] operatorIcons = new int[]{R.drawable.keyboard_add, R.drawable.keyboard_subtract, R.drawable.keyboard_multiply, R.drawable.keyboard_divide, R.drawable.keyboard_fraction, R.drawable.keyboard_left_bracket, R.drawable.keyboard_right_bracket, R.drawable.keyboard_percent_icon};
    private int[] column1Icons = new int[]{R.drawable.keyboard_1, R.drawable.keyboard_4, R.drawable.keyboard_7, R.drawable.keyboard_point}, column2Icons = new int[]{R.drawable.keyboard_2, R.drawable.keyboard_5, R.drawable.keyboard_8, R.drawable.keyboard_0},
            column3Icons = new int[]{R.drawable.keyboard_3, R.drawable.keyboard_6, R.drawable.keyboard_9},bracketIcons = new int[]{R.drawable.keyboard_left_parentheses, R.drawable.keyboard_right_parentheses};

    /**
     * The 3dp gap is placed to the right of each of the first four columns.
     */
    private int columnMargin = 3 * Const.DP_1, listMargin = 4 * Const.DP_1;

    protected DegenerateKeyBoardView(Context context) {
        super(context);
        buildLayout();
    }

    public DegenerateKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildLayout();
    }

    private void buildLayout() {
        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal padding of 4dp on each side of the whole keyboard.
        setPadding(UIUtils.dip2px(4.0F), 0, UIUtils.dip2px(4.0F), 0);
        //运算符列
        operatorColumn = new LinearLayout(getContext());
        operatorColumn.setOrientation(LinearLayout.VERTICAL);
        operatorList = new ListView(getContext());
        operatorList.setSelector(R.color.transparent);
        operatorList.setDivider(getResources().getDrawable(R.color.transparent));
        operatorList.setBackgroundResource(R.drawable.keyboard_delete_selector);
        operatorList.setVerticalScrollbarPosition(ListView.SCROLLBAR_POSITION_LEFT);
        operatorList.setVerticalScrollBarEnabled(false);
        final DegenerateKeyboardAdapter adapter = new DegenerateKeyboardAdapter(this.getContext());
        ArrayList<KeyboardBean> keyboardList = new ArrayList<>();
        // The bound of 8 must match the length of both operatorIcons and operatorLabels.
        for (int i=0;i<8;i++){
            final KeyboardBean keyboardBean = new KeyboardBean();
            keyboardBean.keyCode = operatorIcons[i];
            keyboardBean.keyLabel = operatorLabels[i]+"";
            keyboardList.add(keyboardBean);
        }
        adapter.setItems(keyboardList);
        operatorList.setAdapter(adapter);
        LinearLayout.LayoutParams keyParmas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        operatorColumn.addView(operatorList,keyParmas);

        firstDigitColumn = new LinearLayout(getContext());
        firstDigitColumn.setOrientation(LinearLayout.VERTICAL);
        // A weight sum of 4 with four keys of weight 1 gives each key a quarter of the column's
        // height.
        firstDigitColumn.setWeightSum(4);
        firstDigitColumn.setGravity(Gravity.CENTER);
        for(int i = 0; i < column1Keys.length; i++) {
            View keyView = createKey(column1Keys[i] + "", column1Icons[i], R.drawable.keyboard_focused);
            keyParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            keyParmas.weight = 1;
            firstDigitColumn.addView(keyView, keyParmas);
        }

        //第二列
        secondDigitColumn = new LinearLayout(getContext());
        secondDigitColumn.setOrientation(LinearLayout.VERTICAL);
        secondDigitColumn.setWeightSum(4);
        secondDigitColumn.setGravity(Gravity.CENTER);
        for(int i = 0; i < column2Keys.length; i++) {
            View keyView = createKey(column2Keys[i] + "", column2Icons[i], R.drawable.keyboard_focused);
            keyParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            keyParmas.weight = 1;
            secondDigitColumn.addView(keyView, keyParmas);
        }

        //第三列
        thirdDigitColumn = new LinearLayout(getContext());
        thirdDigitColumn.setWeightSum(4);
        thirdDigitColumn.setOrientation(LinearLayout.VERTICAL);
        thirdDigitColumn.setGravity(Gravity.CENTER);
        for(int i = 0; i < column3Keys.length; i++) {
            View keyView = createKey(column3Keys[i] + "", column3Icons[i], R.drawable.keyboard_focused);
            keyParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            keyParmas.weight = 1;
            thirdDigitColumn.addView(keyView, keyParmas);
        }
        // The third column has only three digits, so the break_line key makes it four and fills
        // the weight sum of 4.
        View keyView = createKey("break_line", R.drawable.keyboard_break_line, R.drawable.keyboard_focused);
        keyParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        keyParmas.weight = 1;
        thirdDigitColumn.addView(keyView, keyParmas);

        //括号列
        bracketColumn = new LinearLayout(getContext());
        bracketColumn.setWeightSum(4);
        bracketColumn.setOrientation(LinearLayout.VERTICAL);
        bracketColumn.setGravity(Gravity.CENTER);
        for(int i = 0; i < bracketKeys.length; i++) {
            View bv = createKey(bracketKeys[i] + "", bracketIcons[i], R.drawable.keyboard_delete_selector);
            keyParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            // Two bracket keys at 1.5 plus delete at 1 add up to the column's weight sum of 4, so
            // each bracket key is 1.5 times as tall as delete.
            keyParmas.weight = 1.5f;
            bracketColumn.addView(bv, keyParmas);
        }
        keyParmas = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        keyParmas.weight = 1f;
        View deleteKey = createDeleteKey();
        bracketColumn.addView(deleteKey, keyParmas);

        LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams columnParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams columnParams2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams columnParams3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams columnParams4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        // Column widths are split 1 : 1.6 : 1.6 : 1.6 : 1, so the digit columns are each 1.6 times
        // as wide as the operator and bracket columns.
        columnParams.weight = 1;
        columnParams.setMargins(0, 0, columnMargin, 0);
        columnParams1.weight = 1.6f;
        columnParams1.setMargins(0, 0, columnMargin, 0);
        columnParams2.weight = 1.6f;
        columnParams2.setMargins(0, 0, columnMargin, 0);
        columnParams3.weight = 1.6f;
        columnParams3.setMargins(0, 0, columnMargin, 0);
        columnParams4.weight = 1f;
        rootLayout.addView(operatorColumn, columnParams);
        rootLayout.addView(firstDigitColumn, columnParams1);
        rootLayout.addView(secondDigitColumn, columnParams2);
        rootLayout.addView(thirdDigitColumn, columnParams3);
        rootLayout.addView(bracketColumn, columnParams4);

        FrameLayout.LayoutParams keyBoardParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(keyBoardParams);
        // The row of columns has a fixed height of 200dp, while the keyboard itself wraps its
        // content.
        addView(rootLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(200.0F)));
    }

    /**
     * Wraps the icon in a RelativeLayout tagged with the character, and a click dispatches that
     * character. The break_line key is labelled "换行" but still dispatches "break_line".
     */
    protected View createKey(final String character, int imageRes, int bgRes) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(imageRes);
        imageView.setBackgroundResource(bgRes);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setTag(character);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(imageView, params);
        addKeyLabel(relativeLayout, "break_line".equals(character) ? "换行" : character);

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dispatchKey(character);
            }
        });
        return relativeLayout;
    }

    @Override
    public View getView() {
        return  this;
    }

    /**
     * Binds the eight operator beans to list rows and reuses recycled row views through a
     * ViewHolder stored in the view's tag.
     */
    class DegenerateKeyboardAdapter extends SingleTypeAdapter<KeyboardBean> {

        public DegenerateKeyboardAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(DegenerateKeyBoardView.this.getContext(), R.layout.degenerarte_left_keyboard_item, null);
                viewHolder = new ViewHolder();
                viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.rl_keyboard_item_root);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_keyboard_src);
                viewHolder.label = (TextView) convertView.findViewById(R.id.tv_keyboard_label);
                viewHolder.divider = convertView.findViewById(R.id.view_line);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final KeyboardBean bean = getItem(position);
            viewHolder.icon.setImageResource(bean.keyCode);
            // The label shown for "fraction" is "分数", but the click below dispatches the raw
            // keyLabel.
            viewHolder.label.setText("fraction".equals(bean.keyLabel) ? "分数" : bean.keyLabel);
            // Position 7 is the last of the eight operators, so only that row has no divider under
            // it.
            int dividerVisibility = position == 7 ? View.GONE : View.VISIBLE;
            viewHolder.divider.setVisibility(dividerVisibility);
            VdsAgent.onSetViewVisibility(viewHolder.divider, dividerVisibility);
            // A new listener is set on every bind because a recycled row may now show a different
            // bean.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dispatchKey(bean.keyLabel);
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        public RelativeLayout root;
        public ImageView icon;
        public TextView label;
        public View divider;
    }
}
