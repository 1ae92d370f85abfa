/*
 * Shows the privacy terms in a WebView and enables confirm only after the page has loaded without
 * an error. After the views are bound, initWebView disables confirm, starts the load and installs
 * both clients, and showLoading puts up the spinner. A main-frame load error or a page title
 * containing "404" sets isHttpError and shows the error view. At progress 100 the chrome client
 * hides the spinner and then either reveals the page and enables confirm, or keeps confirm
 * disabled. Tapping the error view clears the flag and reloads. Back handling is the same
 * two-press exit as AcceptProtocolDialog.
 */
package com.cyvorio.rc.teacher.modules.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * 同意协议新样式
 * 
 */
public class AcceptProtocolNewDialog extends FrameDialog implements View.OnClickListener {

	//加载中
	private RelativeLayout loadingLayout;
	/**
	 * The spinner image, rotated by showLoading and hidden together with loadingLayout.
	 */
	private ImageView loadingAnim;


	/**
	 * Disabled with the bae1fb background until progress reaches 100 with no error, then enabled
	 * with the 019afa background.
	 */
	private TextView confirmButton;
	private TextView cancelButton;

	//隐私协议webView
	private WebView privacyWebView;

	//网络错误页面
	private LinearLayout emptyLayout;
	/**
	 * Set by a main-page load error or by a page title containing "404". It is read when progress reaches
	 * 100 and is reset only by tapping the error view to retry.
	 */
	private boolean isHttpError = false;

	/**
	 * Set through setOnConfirmListener and called after the dialog has been dismissed on confirm.
	 */
	private OnConfirmListener confirmListener;

	/**
	 * Set by the first back press and cleared 2000 ms later; while it is true, a second back press
	 * exits the app.
	 */
	private boolean mCanPressBackToQuit = false;

	@Override
	public View onCreateView(Bundle bundle) {
		return View.inflate(getActivityIn(),R.layout.dialog_accept_protocol_new,null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		confirmButton = (TextView) view.findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		cancelButton = (TextView) view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		loadingLayout = (RelativeLayout)view.findViewById(R.id.loading_layout);
		loadingAnim = (ImageView)view.findViewById(R.id.loading_anim);
		emptyLayout = (LinearLayout)view.findViewById(R.id.empty_layout);
		emptyLayout.setOnClickListener(this);

		privacyWebView = (WebView)view.findViewById(R.id.webview_privacy);

		// initWebView disables confirmButton, so the button must be bound before it runs.
		initWebView();

		// Hides both the page and the error view and shows the spinner until progress 100 or an
		// error.
		showLoading();
	}

	private void initWebView() {
		WebSettings settings = privacyWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		//缩放倍数
		settings.setTextZoom(130);

		//按钮禁用
		confirmButton.setEnabled(false);
		// Confirm starts disabled so the terms cannot be accepted before they have been shown.
		confirmButton.setBackgroundResource(R.drawable.bg_corner_8_bae1fb);

		String url = OnlineServices.getPrivacyProtocolUrl();
		privacyWebView.loadUrl(url);
		VdsAgent.loadUrl((View) privacyWebView, url);

		// Both overloads are handled. The request-based one exists from API 23 and also fires for
		// failed subresources, so only a main-frame failure marks the page as an error.
		privacyWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				isHttpError = true;
				showErrorView();
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				if (!request.isForMainFrame()) {
					return;
				}
				isHttpError = true;
				showErrorView();
			}
		});

		WebChromeClient chromeClient = new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				VdsAgent.onProgressChangedStart(view, newProgress);
				// The spinner goes away at 100 either way. Example: a title "404 Not Found"
				// arrives first, so the page stays hidden, confirm stays disabled and the error
				// view remains.
				if(newProgress == 100 ){
					hideLoading();
					if(!isHttpError){
						privacyWebView.setVisibility(View.VISIBLE);
						VdsAgent.onSetViewVisibility((View) privacyWebView, View.VISIBLE);
						confirmButton.setEnabled(true);
						confirmButton.setBackgroundResource(R.drawable.bg_corner_8_019afa);
					}else{
						confirmButton.setEnabled(false);
						confirmButton.setBackgroundResource(R.drawable.bg_corner_8_bae1fb);
					}
				}
				VdsAgent.onProgressChangedEnd(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A plain substring test, so any title that contains "404" anywhere counts as an
				// error.
				if (title.contains("404")){
					isHttpError = true;
					showErrorView();
				}
			}
		};
		privacyWebView.setWebChromeClient(chromeClient);
		VdsAgent.setWebChromeClient((WebView) privacyWebView, chromeClient);

	}

	private void showLoading(){
		emptyLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility((View) emptyLayout, View.GONE);
		// INVISIBLE rather than GONE keeps the WebView in the layout while it loads hidden.
		privacyWebView.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility((View) privacyWebView, View.INVISIBLE);
		loadingLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility((View) loadingLayout, View.VISIBLE);
		loadingAnim.setVisibility(View.VISIBLE);

		// The rotation uses a linear interpolator so the spinner turns at a steady rate.
		UiThreadHandler.postOnUiThread(new Runnable() {
			@Override
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_comm_page_loading);
				LinearInterpolator interpolator = new LinearInterpolator();
				animation.setInterpolator(interpolator);
				loadingAnim.startAnimation(animation);
			}
		});

	}

	/**
	 * Leaves the WebView and the error view alone; callers set those themselves.
	 */
	private void hideLoading(){
		loadingLayout.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility((View) loadingLayout, View.GONE);
		loadingAnim.setVisibility(View.GONE);
	}

	/**
	 * Called from each error path; confirm's state is left to the progress-100 handler or to the
	 * retry click.
	 */
	private void showErrorView(){
		hideLoading();
		privacyWebView.setVisibility(View.INVISIBLE);
		VdsAgent.onSetViewVisibility((View) privacyWebView, View.INVISIBLE);
		emptyLayout.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility((View) emptyLayout, View.VISIBLE);
	}

	@Override
	@Instrumented
	public void onClick(View view) {
		VdsAgent.onClick(this, view);
		switch (view.getId()){
			case R.id.empty_layout:
				//重新加载隐私协议
				isHttpError = false;
				confirmButton.setEnabled(false);
				confirmButton.setBackgroundResource(R.drawable.bg_corner_8_bae1fb);

				String url = OnlineServices.getPrivacyProtocolUrl();
				privacyWebView.loadUrl(url);
				VdsAgent.loadUrl((View) privacyWebView, url);
				// showLoading hides the error view again and restarts the spinner.
				showLoading();
				break;
			case R.id.confirm:
				// The dialog is dismissed first, so the listener runs after it has closed.
				dismiss();
				if (confirmListener != null){
					confirmListener.onConfirm();
				}
				break;
			case R.id.cancel:
				// Cancel does not close the dialog.
				ToastUtil.showToast(getActivity(),"您需要同意才能继续使用产品和服务");
				break;
		}
	}

	public void setOnConfirmListener(OnConfirmListener listener){
		this.confirmListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode== KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(mCanPressBackToQuit) {
				((App)BaseApp.getApp()).exitApp();
				getActivity().finish();
			} else {
				ToastUtil.showToast(getActivity(), "再按一次退出程序");
				mCanPressBackToQuit = true;
				// Example: presses at 0 ms and 1500 ms exit, while a second press at 2500 ms only
				// repeats the toast.
				UiThreadHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mCanPressBackToQuit = false;
					}
				}, 2000);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	public interface OnConfirmListener{
		public void onConfirm();
	}
}
