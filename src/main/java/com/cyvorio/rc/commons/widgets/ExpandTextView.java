/*
 * Shows text clipped to a maximum line count, with an expand bar that animates the text to its
 * full height and back. The constructor inflates the layout, then reads the ExpandTextStyle
 * attributes and passes them to setupText. After the first layout pass, setupText fixes the text
 * height. When the text reaches the line limit, it also installs a click toggle on the whole view
 * that animates the height and flips the arrow icon.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.commons.R;

/**
 * 内容是否展开的控件
 */
public class ExpandTextView extends RelativeLayout {
	protected RelativeLayout rootView;
	protected TextView contentText;
	protected RelativeLayout expandLayout;
	protected TextView expandLabel;
	protected ImageView expandIcon;
	protected ImageView topBg;

	// 需要设置的参数
	// 最大的行数
	protected int maxLine;
	// 文本
	protected String expandText;
	// 文本大小
	protected float textSize;

	public int expandTextColor = 0xff000000;
	public int defaultTextSize = 12;
	public int defaultMaxLine = 3;

	public ExpandTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// initView must run first, because readAttributes calls setupText, which writes into
		// contentText.
		initView();
		readAttributes(context, attrs);
	}

	protected void readAttributes(Context context, AttributeSet attrs) {
		// 获取自定义属性
		TypedArray arrs = context.obtainStyledAttributes(attrs, R.styleable.ExpandTextStyle);
		int textColor = arrs.getColor(R.styleable.ExpandTextStyle_expandTextColor, expandTextColor);
		// The default of 12 is taken as pixels, not dp, and setupText applies the size in pixels.
		textSize = arrs.getDimensionPixelSize(R.styleable.ExpandTextStyle_expandTextSize, defaultTextSize);
		maxLine = arrs.getInt(R.styleable.ExpandTextStyle_expandMaxLine, defaultMaxLine);
		expandText = arrs.getString(R.styleable.ExpandTextStyle_expandText);

		setupText(textColor, textSize, maxLine, expandText);

		arrs.recycle();
	}

	protected void initView() {
		rootView = (RelativeLayout) View.inflate(getContext(), R.layout.layout_text_expand, null);
		contentText = (TextView) rootView.findViewById(R.id.content_text);
		expandLayout = (RelativeLayout) rootView.findViewById(R.id.expand_layout);
		expandLabel = (TextView) rootView.findViewById(R.id.expand_text);
		expandIcon = (ImageView) rootView.findViewById(R.id.expand_icon);
		topBg = (ImageView) rootView.findViewById(R.id.top_bg);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(rootView, params);
	}

	protected void setupText(int textColor, float textSize, final int maxLines, String text) {
		contentText.setTextColor(textColor);
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		contentText.setText(text);
		contentText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs once, because the listener removes itself on the first layout; later
				// setText calls don't re-measure or re-clamp. Example with maxLines 3 and
				// lineHeight 40px: 2 lines gives a height of 80px, while 5 lines gives 120px and
				// installs the toggle.
				contentText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if (contentText.getLineCount() < maxLines) {
					contentText.setHeight(contentText.getLineHeight() * contentText.getLineCount());
				} else {
					contentText.setHeight(contentText.getLineHeight() * maxLines);
					setupToggle();
				}
			}
		});
		// The bar is shown only when the line count exceeds maxLines; at exactly maxLines the
		// toggle is still installed but the bar stays hidden.
		post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout rlLayout = expandLayout;
				int visibility = contentText.getLineCount() > maxLines ? View.VISIBLE : View.GONE;
				rlLayout.setVisibility(visibility);
				VdsAgent.onSetViewVisibility(rlLayout,visibility);
			}
		});
	}

	protected void setupToggle() {
		setOnClickListener(new OnClickListener() {
			// Per-listener state that starts false, so the first click expands.
			boolean expanded;
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				expanded = !expanded;

				contentText.clearAnimation();

				final int startHeight = contentText.getHeight();
				final int heightDelta;

				if (expanded) {
					// Delta to the full text height; continuing the example, 5 lines at 40px minus
					// the current 120px gives 80, so the text grows from 120 to 200px over 350 ms.
					heightDelta = contentText.getLineHeight() * contentText.getLineCount() - startHeight;
					RotateAnimation rotate =
							new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(350);
					// fillAfter keeps the icon rotated after the animation ends.
					rotate.setFillAfter(true);
					// 设置icon和文案的变化
					topBg.setVisibility(INVISIBLE);
					expandIcon.startAnimation(rotate);
					expandLabel.setText("收起");
				} else {
					// Collapsing uses the field maxLine, which readAttributes sets to the same
					// value as the maxLines parameter; going from 200px back to 3 lines gives a
					// delta of -80.
					heightDelta = contentText.getLineHeight() * maxLine - startHeight;
					RotateAnimation rotate =
							new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					rotate.setDuration(350);
					rotate.setFillAfter(true);
					// 设置icon和文案的变化
					topBg.setVisibility(VISIBLE);
					expandIcon.startAnimation(rotate);
					expandLabel.setText("展开全部");
				}

				// Height is set directly on each frame rather than through a transformation, so
				// the surrounding layout follows the text as it grows or shrinks.
				Animation animation = new Animation() {
					@Override
					protected void applyTransformation(float interpolatedTime, Transformation t) {
						contentText.setHeight((int) (startHeight + heightDelta * interpolatedTime));
					}
				};
				animation.setDuration(350);
				contentText.startAnimation(animation);
			}
		});

	}

	public TextView getTextView() {
		return contentText;
	}

	/**
	 * Only replaces the text; the height and toggle stay as the first layout set them.
	 */
	public void setText(CharSequence text) {
		contentText.setText(text);
	}

}
