/*
 * Fills the framework's empty-state layer with a layout that has two panels: an empty panel with
 * image, hint, description and button, and an error panel with a line of text. showEmpty and
 * showError switch between the two, and each also hides the owning fragment's loading view before
 * showing this layer. Every setVisibility call is paired with VdsAgent.onSetViewVisibility.
 * showEmpty and the button setters do their work through UiThreadHandler.post, while showErrorView
 * acts at once on the calling thread.
 */
package com.cyvorio.rc.commons.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.R;

public class BaseEmptyView extends EmptyView {

    private ImageView imageView;
    private TextView hintView;
    private TextView descView;
    private TextView btnView;
    /**
     * Package-private so EmptyFaqRunnable can fill it and show it; showEmpty hides it again.
     */
    TextView faqView;

    private View topView;
    private View panelView;

    private View emptyLayout;
    private View errorLayout;
    private TextView errorContentView;

    public BaseEmptyView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The layout is inflated into this view itself, so the findViewById calls below search the
        // inflated layout.
        inflate(getContext(), R.layout.layout_empty, this);
        imageView = (ImageView) findViewById(R.id.emtpy_image);
        hintView = (TextView) findViewById(R.id.empty_hint);
        descView = (TextView) findViewById(R.id.empty_desc);
        btnView = (TextView) findViewById(R.id.empty_btn);
        faqView = (TextView) findViewById(R.id.empty_faq);

        topView = findViewById(R.id.empty_top_view);
        panelView = findViewById(R.id.empty_panel);
        emptyLayout = findViewById(R.id.empty);

        errorLayout = findViewById(R.id.rl_error_10002);
        errorContentView = (TextView) findViewById(R.id.tv_error_10002_content);
    }

    /**
     * The parent must be a RelativeLayout, because the params are cast to that type. The margin is
     * written into the existing params object, which is why requestLayout follows.
     */
    @Override
    public void setTopMargin(int marginTop) {
        // Moves the whole layer down, so the controls above it (a search box, a filter bar) stay
        // uncovered and take their taps; a spacer inside the layer would still catch them.
        ((RelativeLayout.LayoutParams) getLayoutParams()).topMargin = marginTop;
        requestLayout();
    }

    public void setMainPanelBgColor(int color) {
        panelView.setBackgroundColor(color);
    }

    @Override
    public void showNoNetwork() {
        // Shows the no-network image with a hint and a description, and no button.
        showEmpty(R.drawable.empty_nonetwork, "哎呀，网络连接失败", "请连接后重试", null, null);
    }

    @Override
    public void showError(String errNo, String errMsg) {
        // TextUtils.equals is null-safe, so a null errNo falls through to the empty panel. Only
        // this exact code opens the error panel with errMsg; any other code shows errMsg as the
        // hint beside the error image.
        if (TextUtils.equals(errNo, "10002")) {
            showErrorView(errMsg);
        } else {
            showEmpty(R.drawable.empty_error, errMsg, null, null, null);
        }

    }

    public void showEmpty(int resId, String hint, String desc, String btn, View.OnClickListener listener) {
        // The parameters are copied into final locals so the anonymous Runnable can capture them.
        final int ri = resId;
        final String rh = hint;
        final String rd = desc;
        final String rt = btn;
        final View.OnClickListener rl = listener;
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    imageView.setImageResource(ri);
                }
                // Each text row is shown only when its text is non-empty and is hidden otherwise,
                // so passing null clears a row left over from an earlier call.
                if (hintView != null && !TextUtils.isEmpty(rh)) {
                    hintView.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(hintView, VISIBLE);
                    hintView.setText(rh);
                } else {
                    hintView.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(hintView, GONE);
                }
                if (descView != null && !TextUtils.isEmpty(rd)) {
                    descView.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(descView, VISIBLE);
                    descView.setText(rd);
                } else {
                    descView.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(descView, GONE);
                }
                if (btnView != null && !TextUtils.isEmpty(rt)) {
                    btnView.setVisibility(VISIBLE);
                    VdsAgent.onSetViewVisibility(btnView, VISIBLE);
                    btnView.setText(rt);
                    // A null listener leaves the button's previous listener in place.
                    if (rl != null) {
                        btnView.setOnClickListener(rl);
                    }
                } else {
                    btnView.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(btnView, GONE);
                }

                // The loading view is stopped and hidden, then the FAQ line and the error panel
                // are hidden, so only the empty panel shows inside this layer.
                getBaseUIFragment().getLoadingView().clearAnimation();
                LoadingView loadingView = getBaseUIFragment().getLoadingView();
                loadingView.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(loadingView, GONE);
                faqView.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(faqView, GONE);
                errorLayout.setVisibility(GONE);
                VdsAgent.onSetViewVisibility(errorLayout, GONE);
                emptyLayout.setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(emptyLayout, VISIBLE);
                setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(BaseEmptyView.this, VISIBLE);
            }
        });
    }

    private void showErrorView(String content) {
        errorLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(errorLayout, VISIBLE);
        // The empty panel takes this view's visibility before the view is shown. If the layer was
        // hidden, the empty panel stays hidden; if the layer was already showing, the empty panel
        // stays visible under the error panel.
        int visibility = getVisibility();
        emptyLayout.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(emptyLayout, visibility);
        errorContentView.setText(content);

        getBaseUIFragment().getLoadingView().clearAnimation();
        LoadingView loadingView = getBaseUIFragment().getLoadingView();
        loadingView.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(loadingView, GONE);
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(this, VISIBLE);
    }

    /**
     * The one-argument setTextSize takes scaled sp units.
     */
    public void setDescTxtSize(int size) {
        descView.setTextSize(size);
    }

    public void setHintTxtSize(int size) {
        hintView.setTextSize(size);
    }

    public void setHintTxtColor(int color) {
        hintView.setTextColor(color);
    }

    /**
     * Like showEmpty, the button setters are posted rather than applied at once, and they change
     * the button whether or not it is visible.
     */
    public void setEmptyBtnEnable(final boolean enable) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                btnView.setEnabled(enable);
            }
        });
    }

    public void setEmptyBtnColor(final int color) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                btnView.setBackgroundColor(color);
            }
        });
    }

    public void setEmptyBtnResource(final int resId) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                btnView.setBackgroundResource(resId);
            }
        });
    }

    public void setEmptyBtnTxt(final String txt) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                btnView.setText(txt);
            }
        });
    }
}
