/*
 * Runs the screen that opens a reward envelope for the homework item passed in the arguments under
 * "homework_item". The closed envelope is built from a top panel, a bottom panel and an open
 * button, centred in the visible window. Tapping the button removes its own listener, spins the
 * coin and starts a load that posts the item's pkgId to the reward service. On success onGet fills
 * the header and record list, and then a 500 ms animation slides the panels apart and fades the
 * detail view in; on failure a toast is shown and the fragment closes. The opened flag is set on
 * either outcome and decides whether back is let through.
 */
package com.cyvorio.rc.teacher.modules.campaign;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.AnimationUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineOpenRedEnvelopeInfos;
import com.cyvorio.rc.teacher.modules.campaign.adapter.CampaignRedEnvelopeAdapter;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Random;

public class CampaignOpenRedEnvelopeFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.rl_campaign_open_red_envelope_top_panel)
    private View topPanel;
    @AttachViewId(R.id.rl_campaign_open_red_envelope_bottom_panel)
    private View bottomPanel;
    @AttachViewId(R.id.iv_campaign_open_red_envelope_open_btn)
    private ImageView openBtn;
    @AttachViewId(R.id.v_campaign_open_red_envelope_bg)
    private View bgView;

    @AttachViewId(R.id.ll_campaign_red_envelope_detail)
    private View detailView;
    /**
     * These header views live in the list header inflated in onViewCreatedImpl rather than in the
     * fragment layout, so they are looked up by hand and not annotated.
     */
    private ImageView headerIcon;
    private TextView headerTimeText;
    private TextView headerCoinsText;
    private TextView redEnvelopeCountText;
    @AttachViewId(R.id.btb_campaign_title_bar)
    private BoxTitleBar boxTitleBar;
    @AttachViewId(R.id.lv_campaign_red_envelope_detail_list)
    private ListView detailList;
    private CampaignRedEnvelopeAdapter redEnvelopeAdapter;

    @AttachViewId(R.id.tv_campaign_open_red_envelope_time)
    private TextView openTimeText;
    @AttachViewId(R.id.tv_campaign_open_red_envelope_total_coins)
    private TextView totalCoinsText;

    private OnlineHomeworkInfo.HomeworkItem homeworkItem;
    /**
     * Starts false and is set true once the reward request succeeds or fails; onKeyDown reads it
     * to decide whether back is consumed.
     */
    private boolean opened = false;
    /**
     * Picked once in onViewCreatedImpl, then shown on the closed envelope and again in the detail
     * header after opening.
     */
    private String slogan;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle bundle = getArguments();
        // The homework item is required: its coin value is shown as soon as the view is built, and
        // its pkgId is sent with the reward request.
        homeworkItem = (OnlineHomeworkInfo.HomeworkItem) bundle.getSerializable("homework_item");
        setSlideable(false);
        setEnableScroll(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_campaign_open_red_envelope, null);
    }

    @Override
    public TitleBar getTitleBar() {
        // Returns the title bar from this fragment's own layout, which onGet and the open
        // animation use to set and show the title.
        return boxTitleBar;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(false);
        getUIFragmentHelper().getBoxTitleBar().setTitleVisible(false);
        getUIFragmentHelper().getBoxTitleBar().setTitleBgColor(0xFFD84E44);
        getUIFragmentHelper().getBoxTitleBar().getTitleBarLeftTxtView().setTextColor(Color.WHITE);
        getUIFragmentHelper().getBoxTitleBar().getTitleBarLeftTxtView().setPadding(0, 20,
                20, 20);
        // Back is consumed until opened is set, so before the request completes this left text
        // button is the way to leave the screen.
        getUIFragmentHelper().getBoxTitleBar().setLeftTextButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View headView = View.inflate(getActivity(), R.layout.layout_campaign_red_envelope_detail_header, null);
        headerIcon = (ImageView) headView.findViewById(R.id.iv_campaign_red_envelope_detail_icon);
        headerTimeText = (TextView) headView.findViewById(R.id.tv_campaign_red_envelope_detail_time);
        headerCoinsText = (TextView) headView.findViewById(R.id.tv_campaign_red_envelope_detail_coins);
        redEnvelopeCountText = (TextView) headView.findViewById(R.id.red_envelope_count);
        // addHeaderView is called before setAdapter below, which older Android versions require.
        detailList.addHeaderView(headView);

        // The panels are placed before they are made visible, and the detail view stays hidden
        // until the open animation starts.
        positionPanels();
        topPanel.setVisibility(View.VISIBLE);
        bottomPanel.setVisibility(View.VISIBLE);
        openBtn.setVisibility(View.VISIBLE);
        detailView.setVisibility(View.GONE);

        openBtn.setOnClickListener(openClickListener);
        redEnvelopeAdapter = new CampaignRedEnvelopeAdapter(getActivity());
        detailList.setAdapter(redEnvelopeAdapter);

        String [] slogans = new String[]{"红包就是力量！", "认真努力的人，运气都会超好哦", "越努力，越幸运～"};
        Random random = new Random();
        // nextInt(3) returns 0 to 2, which matches the three slogans, so a change to the array
        // size needs this bound changed too.
        slogan = slogans[random.nextInt(3)];
        openTimeText.setText(slogan);
        totalCoinsText.setText("总奖励" + homeworkItem.coin);

        bgView.setVisibility(View.VISIBLE);
    }

    /**
     * Overridden with an empty body, so nothing runs here before an action.
     */
    @Override
    public void onPreAction(int actionId, int type) {
    }

    @Override
    public BaseObject onProcess(int taskId, int loadType, Object... params) {
        // Every task id posts the same reward request, carrying the pkgId of the homework item
        // read in onCreateImpl.
        DataAcquirer<OnlineOpenRedEnvelopeInfos> acquirer = new DataAcquirer<>();
        String url = OnlineServices.getPkgRewardUrl();
        OnlineOpenRedEnvelopeInfos data = new OnlineOpenRedEnvelopeInfos();
        return acquirer.post(url, OnlineServices.buildPkgRewardParams(homeworkItem.pkgId), data);
    }

    @Override
    public void onGet(int taskId, int loadType, BaseObject result, Object... params) {
        super.onGet(taskId, loadType, result, params);
        OnlineOpenRedEnvelopeInfos infos = ((OnlineOpenRedEnvelopeInfos) result);
        // The title, avatar, slogan, coin total and received count are filled only when detailInfo
        // is present, while the record list is set in either case.
        if (infos.detailInfo != null) {
            getTitleBar().setTitle(infos.title);
            ImageUtil.displayImage(infos.headPhoto, headerIcon, R.drawable.default_headphoto_img);
            headerTimeText.setText(slogan);
            headerCoinsText.setText(infos.coins + "");
            redEnvelopeCountText.setText(infos.receivedCount + "个红包已领取");
        }
        redEnvelopeAdapter.setItems(infos.records);
        // The animation starts after the data is in place, so the detail view fades in already
        // filled, and opened is set only after that, which lets back through from then on.
        playOpenAnimation();
        opened = true;

    }

    @Override
    public void onFail(int taskId, int loadType, BaseObject result, Object... params) {
        // The toast text depends on whether the network is available; in both cases opened is set
        // and the fragment closes without its exit animation.
        if (!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()) {
            ToastUtil.showToast(getActivity(), "暂无网络请稍后再试!");
        } else {
            ToastUtil.showToast(getActivity(), "领取失败，过一会儿再试试吧!");
        }
        opened = true;
        finishWithOutAnim();
    }

    private void hidePanels() {
        topPanel.setVisibility(View.GONE);
        bottomPanel.setVisibility(View.GONE);
        openBtn.setVisibility(View.GONE);
        bgView.setVisibility(View.GONE);
    }

    /**
     * The button switches to the coin image and turns about its vertical axis once per second; a
     * repeat count of -1 is ValueAnimator.INFINITE, so the spin keeps running, and hidePanels
     * hides the button when the open animation ends or is cancelled.
     */
    private void startRotateAnimation() {
        openBtn.setImageResource(R.drawable.icon_campaign_red_envelope_gold);
        ObjectAnimator rotateAnimator = ObjectAnimator
                .ofFloat(openBtn, "rotationY", 0f, 360f)
                .setDuration(1000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(-1);
        rotateAnimator.start();
    }

    private void playOpenAnimation() {
        final float topX = ViewHelper.getX(topPanel);
        final float topY = ViewHelper.getY(topPanel);
        // The top panel's target Y puts its bottom edge 115 dp from the top, because the target is
        // dip2px(115) minus the panel's measured height; with 115 dp at 230 px and a 400 px panel
        // the target is -170.
        final int topOffset = UIUtils.dip2px(115) - topPanel.getMeasuredHeight();

        final float bottomY = ViewHelper.getY(bottomPanel);
        // The bottom panel's target Y is the screen height, which moves its top edge down to the
        // bottom of the screen.
        final int screenHeight = UIUtils.getScreenHeight(getActivity());

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        AnimationUtils.ValueAnimatorListener animatorListener = new AnimationUtils.ValueAnimatorListener() {
            @Override
            public void onStart(Animator animation) {
                // onStart applies the positions for fraction 0, shows the detail view at alpha 0
                // and makes the title visible, so the first update frame starts from a known
                // state.
                float fraction = 0f;
                float top = topY + (topOffset - topY) * fraction;
                float bottom = bottomY + (screenHeight - bottomY) * fraction;

                ViewHelper.setY(topPanel, top);
                ViewHelper.setY(bottomPanel, bottom);
                detailView.setVisibility(View.VISIBLE);
                ViewHelper.setAlpha(detailView, fraction);
                getTitleBar().setTitleVisible(true);
            }

            @Override
            public void onEnd(Animator animation) {
                hidePanels();
            }

            @Override
            public void onCancel(Animator animation) {
                hidePanels();
            }

            @Override
            public void onRepeat(Animator animation) {

            }

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from 0 to 1 after the accelerate interpolator, so motion starts
                // slowly; at 0.5 with topY 100 and a target of -170, top is 100 + (-270 × 0.5) =
                // -35, and both panels are at alpha 0.5.
                float fraction = (Float) animation.getAnimatedValue();

                // Slide the panels apart while fading them out and the detail view in
                float top = topY + (topOffset - topY) * fraction;
                float bottom = bottomY + (screenHeight - bottomY) * fraction;

                ViewHelper.setY(topPanel, top);
                ViewHelper.setY(bottomPanel, bottom);

                ViewHelper.setAlpha(topPanel, 1f - fraction);
                ViewHelper.setAlpha(bottomPanel, 1f - fraction);
                ViewHelper.setAlpha(detailView, fraction);

                // The top panel moves left by up to 35 dp while its left and right margins shrink
                // from 35 dp to 0; at fraction 0.5 each margin is half of 35 dp in pixels,
                // truncated to an int.
                ViewHelper.setX(topPanel, topX - UIUtils.dip2px(35) * fraction);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topPanel.getLayoutParams();
                layoutParams.leftMargin = (int) (UIUtils.dip2px(35) * (1 - fraction));
                layoutParams.rightMargin = layoutParams.leftMargin;
                // requestLayout makes the changed margins take effect on the next layout pass.
                topPanel.requestLayout();
            }
        };
        // One listener object takes both the per-frame updates and the start, end and cancel
        // callbacks, so it is registered twice.
        animator.addUpdateListener(animatorListener);
        animator.addListener(animatorListener);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.setDuration(500);
        animator.start();
    }


    private void positionPanels() {
        int windowVisibleHeight = getWindowVisibleHeight();
        // Centres a 379 dp block in the visible height: with 1200 px visible and 379 dp at 758 px,
        // topOffset is (1200 - 758) / 2 = 221 px, and the bottom panel and open button sit 222 dp
        // below that.
        int topOffset = (windowVisibleHeight - UIUtils.dip2px(379)) / 2;
        ViewHelper.setY(topPanel, topOffset);
        ViewHelper.setY(bottomPanel, topOffset + UIUtils.dip2px(222));
        ViewHelper.setY(openBtn, topOffset + UIUtils.dip2px(222));
        // The top panel is raised first and the open button last, so the button is drawn above
        // both panels.
        topPanel.bringToFront();
        openBtn.bringToFront();
    }

    private int getWindowVisibleHeight() {
        // The decor view's visible display frame leaves out the parts of the window covered by
        // system bars, so its height is the space the envelope is centred in.
        View view = getActivity().getWindow().getDecorView();
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    private View.OnClickListener openClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is removed at once, so a second tap cannot send a second reward
            // request, and the id check limits this to the open button.
            if (v.getId() == R.id.iv_campaign_open_red_envelope_open_btn) {
                v.setOnClickListener(null);
                UmengUtils.onEvent(UmengUtils.bLuckybagAll);
                startRotateAnimation();
                loadDefaultData(2);
            }
        }
    };

    // Back is swallowed until the request has finished
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This covers the time before the open button is tapped as well, since opened starts
        // false; returning true consumes the key, and once opened is set the base class handles
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK && !opened) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
