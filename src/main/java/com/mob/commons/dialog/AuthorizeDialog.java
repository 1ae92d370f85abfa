/*
 * A non-cancelable AlertDialog that asks for consent and reports the decision through an
 * OnDialogListener. The constructor fixes the dialog width at 70% of the screen's width in
 * portrait or its height in landscape, and inflates the layout from RHolder. onCreate then finds
 * the title, content and button views by child position, falling back to resource ids. It applies
 * any DialogStyle overrides and wires the accept and reject clicks. If any setup step throws, the
 * dialog dismisses itself and calls listener.onError.
 */
package com.mob.commons.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.mob.RHolder;
import com.mob.commons.dialog.utils.ResourceUtils2;
import com.mob.tools.MobLog;
import com.mob.tools.utils.ReflectHelper;

public class AuthorizeDialog extends AlertDialog{

	private Context context;
	private DialogStyle config;
	private OnDialogListener listener;
	private int width;
	private ViewGroup rootView;
	private TextView titleView, contentView, rejectView, acceptView;

	public AuthorizeDialog(Context context, DialogStyle config, OnDialogListener listener) {
		super(context, RHolder.getInstance().getDialogThemeId());
		this.context = context;
		this.config = config;
		this.listener = listener;

		// The height is used in landscape and the width in portrait. For example, a 1920x1080
		// landscape screen gives 1080 * 0.7 = 756 px, the same as 1080x1920 in portrait. If
		// getScreenSize returns {0,0}, the width is 0.
		if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width = (int) (getScreenHeight(this.context) * 0.7);
		} else {
			width = (int) (getScreenWidth(this.context) * 0.7);
		}		

		// The back key and outside touches can't close the dialog. Only the accept and reject
		// buttons, or a setup error, end it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		// The layout is inflated with no parent, so its size comes from the LayoutParams passed to
		// setContentView in onCreate.
		rootView = (ViewGroup) LayoutInflater.from(this.context).inflate(RHolder.getInstance().getDialogLayoutId(), null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
			setContentView(rootView, layoutParams);

			bindViews();
			bindClicks();
		} catch (Throwable t) {
			MobLog.getInstance().d(t);
			dismiss();

			// Setup errors reach the host here. In AuthorizeActivity this finishes with a false
			// result.
			listener.onError(t);
		}
	}

	private void bindViews() {
		// The layout is read by position: title at child 0, ScrollView at 2, button row at 4, with
		// reject and accept at 0 and 2 of that row. The id lookup runs only when a position
		// returns null. A child of the wrong type throws ClassCastException, which onCreate
		// catches.
		titleView = (TextView) rootView.getChildAt(0);
		if (titleView == null) {
			titleView = (TextView) rootView.findViewById(ResourceUtils2.getIdRes(context, "mobcommon_authorize_dialog_title_tv"));
		}

		ScrollView scrollView = (ScrollView) rootView.getChildAt(2);
		if (scrollView != null) {
			contentView = (TextView) scrollView.getChildAt(0);
			if (contentView == null) {
				contentView = (TextView) rootView.findViewById(ResourceUtils2.getIdRes(context, "mobcommon_authorize_dialog_content_tv"));
			}
		}
		if (contentView != null) {
			// This makes links in the HTML content clickable.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		LinearLayout layout = (LinearLayout) rootView.getChildAt(4);
		if (layout != null) {
			rejectView = (TextView) layout.getChildAt(0);
			if (rejectView == null) {
				rejectView = (TextView) rootView.findViewById(ResourceUtils2.getIdRes(context, "mobcommon_authorize_dialog_reject_tv"));
			}

			acceptView = (TextView) layout.getChildAt(2);
			if (acceptView == null) {
				acceptView = (TextView) rootView.findViewById(ResourceUtils2.getIdRes(context, "mobcommon_authorize_dialog_accept_tv"));
			}
		}

		applyConfig();
	}

	/**
	 * Each override applies only when it is set: a text size above 0, or a non-empty string.
	 * Everything runs inside one try block, so a null view or a background that isn't a
	 * GradientDrawable stops the remaining overrides but not the dialog.
	 */
	private void applyConfig() {
		try {
			if (config != null) {
				int titleTextSize = config.getTitleTextSize();
				if (titleTextSize > 0) {
					titleView.setTextSize(titleTextSize);
				}
				String title = config.getTitle();
				if (!TextUtils.isEmpty(title)) {
					titleView.setText(title);
				}
	
				String content = config.getContent();
				if (!TextUtils.isEmpty(content)){
					// The content is rendered as HTML, so markup such as links shows as styled
					// text.
					Spanned spanned = Html.fromHtml(content);
					if (spanned != null){
						contentView.setText(spanned);
					}					
				}
	
				String acceptContent = config.getAcceptText();
				if (!TextUtils.isEmpty(acceptContent)) {
					acceptView.setText(acceptContent);
				}
	
				String rejectContent = config.getRejectText();
				if (!TextUtils.isEmpty(rejectContent)) {
					rejectView.setText(rejectContent);
				}
	
				GradientDrawable rootBackground = (GradientDrawable) rootView.getBackground();
				if (rootBackground != null) {
					// A resource color wins when it resolves to a nonzero value. A value of 0
					// counts as unset and falls through to the color string, such as "#FFFFFF". If
					// parsing fails, the failure is logged and the drawable keeps its color.
					int colorValue = ResourceUtils2.getColorValue(config.getBackgroundColorRes());
					if (colorValue != 0) {
						rootBackground.setColor(colorValue);
					} else {
						String colorStr = config.getBackgroundColor();
						if (!TextUtils.isEmpty(colorStr)) {							
							try {								
								rootBackground.setColor(Color.parseColor(colorStr));
							} catch (Throwable t) {
								MobLog.getInstance().e("Parse color failed", t);
							}
						}
					}
				}
				GradientDrawable acceptBackground = (GradientDrawable) acceptView.getBackground();
				if (acceptBackground != null) {
					int colorValue = ResourceUtils2.getColorValue(config.getAcceptBackgroundColorRes());
					if (colorValue != 0) {
						acceptBackground.setColor(colorValue);
					} else {
						String colorStr = config.getAcceptBackgroundColor();
						if (!TextUtils.isEmpty(colorStr)) {							
							try {								
								acceptBackground.setColor(Color.parseColor(colorStr));
							} catch (Throwable t) {
								MobLog.getInstance().e("Parse color failed", t);
							}
						}						
					}
				}
				GradientDrawable rejectBackground = (GradientDrawable) rejectView.getBackground();
				if (rejectBackground != null) {
					int colorValue = ResourceUtils2.getColorValue(config.getRejectBackgroundColorRes());
					if (colorValue != 0) {
						rejectBackground.setColor(colorValue);
					} else {
						String colorStr = config.getRejectBackgroundColor();
						if (!TextUtils.isEmpty(colorStr)) {							
							try {								
								rejectBackground.setColor(Color.parseColor(colorStr));
							} catch (Throwable t) {
								MobLog.getInstance().e("Parse color failed", t);
							}
						}						
					}
				}
			}			
		} catch (Throwable t) {
			MobLog.getInstance().e(t,"Customize auth dialog ui exception.");
		}
	}

	private void bindClicks() {
		acceptView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				// The dialog is dismissed before the listener is told. AuthorizeActivity then
				// finishes itself, so the dialog is already gone by then.
				if (isShowing()) {
					dismiss();
				}

				if (listener != null) {
					listener.onAccept();
				}
			}
		});
		rejectView.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				if (isShowing()) {
					dismiss();
				}

				if (listener != null) {
					listener.onReject();
				}
			}
		});
	}

	private int getScreenWidth(Context context) {
		return getScreenSize(context)[0];
	}

	private int getScreenHeight(Context context) {
		return getScreenSize(context)[1];
	}

	/** [0] 解析度x, [1]解析度y */
	private int[] getScreenSize(Context context) {
		WindowManager wm = null;
		try {
			wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		} catch (Throwable t) {
			MobLog.getInstance().w(t,"get ScreenSize Exception");
		}
		// Without a window manager, the size is {0,0}, which makes the dialog width 0.
		if (wm == null) {
			return new int[] { 0, 0 };
		}
		Display display = wm.getDefaultDisplay();
		// Below API 13, the size comes from DisplayMetrics. From API 13 on, getRealSize is called
		// by reflection, which reports the full display size. Any failure there returns {0,0}.
		if (android.os.Build.VERSION.SDK_INT < 13) {
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			return new int[] { dm.widthPixels, dm.heightPixels };
		} else {
			try {
				Point point = new Point();
				ReflectHelper.invokeInstanceMethod(display, "getRealSize", new Object[] { point });
				return new int[] { point.x, point.y };
			} catch (Throwable t) {
				MobLog.getInstance().w(t,"get SCreenSize Exception");
				return new int[] { 0, 0 };
			}
		}
	}

}
