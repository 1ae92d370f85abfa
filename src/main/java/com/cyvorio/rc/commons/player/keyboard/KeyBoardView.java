/*
 * Base class for keyboards built from views: subclasses make keys with createCharKey,
 * createImageKey or createDeleteKey. A click on any of these keys goes through dispatchKey to the
 * one KeyDownListener set by setKeyDownListener. Before that, each click is reported to the
 * GrowingIO VdsAgent. The static helpers wrap a key view in a RelativeLayout with a centred text
 * label. The delete key sends "del", and dispatchKey renames it to "delete".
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;

/**
 * 自定义按钮样式键盘
 * 
 *
 */
public abstract class KeyBoardView extends FrameLayout implements IKeyBoardView {

	/**
	 * Stays null until setKeyDownListener is called; while it is null, dispatchKey drops every
	 * key.
	 */
	protected KeyDownListener keyDownListener;

	/**
	 * Both arrays hold 14 entries in matching order, so keyLabels[i] names the drawable at
	 * keyImageIds[i].
	 */
	protected String[] keyLabels = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
			"13" };

	protected int[] keyImageIds = new int[] { R.drawable.keyboard_0, R.drawable.keyboard_1, R.drawable.keyboard_2,
			R.drawable.keyboard_3, R.drawable.keyboard_4, R.drawable.keyboard_5, R.drawable.keyboard_6,
			R.drawable.keyboard_7, R.drawable.keyboard_8, R.drawable.keyboard_9, R.drawable.keyboard_10,
			R.drawable.keyboard_11, R.drawable.keyboard_12, R.drawable.keyboard_13 };

	protected KeyBoardView(Context context) {
		super(context);
	}

	public KeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/***
	 * 设置当键盘数值和删除键按下的回调函数
	 * 
	 * @param keyDownListener
	 */
	@Override
	public void setKeyDownListener(KeyDownListener keyDownListener) {
		this.keyDownListener = keyDownListener;
	}

	/***
	 * 创建数字字母按键，
	 * 
	 * @param label
	 *            指定按键字符标签
	 * @return
	 */
	protected View createCharKey(char label) {
		// final so the click listener can read it; the key sent is the view's text at click time.
		final TextView keyView = new TextView(getContext());
		keyView.setText("" + label);
		keyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		keyView.setTextColor(Color.parseColor("#4c4c4c"));
		keyView.setBackgroundResource(R.drawable.keyboard_selector);
		keyView.setGravity(Gravity.CENTER);
		keyView.setOnClickListener(new OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				// The click is reported to the GrowingIO agent before the key is dispatched.
				VdsAgent.onClick(this, v);
				dispatchKey("" + keyView.getText());
			}
		});
		return keyView;
	}

	/***
	 * 创建一个图片按键
	 * 
	 * @param key
	 *            键的标识
	 * @param imageId
	 *            图片的id
	 * @param bgId
	 *            图片按下的背景图片id
	 * @return
	 */
	protected View createImageKey(final String key, int imageId, int bgId) {
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(imageId);
		// The image carries its key string as its tag.
		imageView.setTag(key);
		imageView.setBackgroundResource(bgId);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		// The click listener sits on the wrapping layout, so the whole cell responds, not just the
		// image.
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The label text is the key string itself, added after the image so it is drawn over it.
		addKeyLabel(layout, key);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dispatchKey(key);
			}
		});
		return layout;
	}

	/***
	 * 创建一个删除按键
	 * 
	 * @return
	 */
	protected View createDeleteKey() {
		ImageView imageView = new ImageView(getContext());
		// Sends "del", and dispatchKey turns it into "delete" for the listener.
		imageView.setTag("del");
		imageView.setBackgroundResource(R.drawable.keyboard_delete_selector);
		imageView.setImageResource(R.drawable.keyboard_del_selector);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				dispatchKey("del");
			}
		});
		// Wrapped in a cell labelled "删除", at 20dip.
		return deleteKeyCell(imageView);
	}

	/**
	 * 删除键: 键图外包一层, 上面写着"删除"
	 */
	static RelativeLayout deleteKeyCell(View key) {
		return keyCell(key, "删除", 20);
	}

	/**
	 * 功能键(删除, 大写): 键图外包一层, 上面写着它的字; 和字母键一样窄的键字写小些
	 */
	static RelativeLayout keyCell(View key, String label, int textSize) {
		// The key fills the cell; the label is added after it, so it is drawn on top, and its
		// default size of 20dip is replaced by textSize.
		RelativeLayout layout = new RelativeLayout(key.getContext());
		layout.addView(key, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		addKeyLabel(layout, label).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		return layout;
	}

	/**
	 * 键上写着它的字, 在键图上居中
	 */
	static TextView addKeyLabel(RelativeLayout layout, String label) {
		// The label is black, 20dip and centred in the layout; it is returned so callers can
		// restyle it.
		TextView labelView = new TextView(layout.getContext());
		labelView.setText(label);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		labelView.setTextColor(Color.BLACK);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(labelView, labelParams);
		return labelView;
	}

	/**
	 * Only "del" is renamed; every other key string reaches the listener unchanged.
	 */
	protected void dispatchKey(String key) {
		if (keyDownListener != null) {
			if ("del".equals(key)) {
				key = "delete";
			}
			keyDownListener.onKeyDown(key);
		}
	}

	public KeyDownListener getKeyDownListener() {
		return keyDownListener;
	}

	@Override
	public View getView() {
		// The keyboard is its own view, so callers add this object to their layout.
		return this;
	}

}
