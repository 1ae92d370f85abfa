/*
 * Shows an idiom match result. The arguments supply the match id, rank page URL, homework id and
 * the single flag, and the default load fetches match stats that setViewData writes into the star
 * counters and the continue button. When challenges remain, the continue button runs a second load
 * that creates a match homework, stores its id and opens the homework scene. A scene closing with
 * a result reloads the stats; otherwise this fragment finishes. Both loads show the loading view
 * in onPreAction and hide it in onGet or onFail, and the share button builds its content from the
 * loaded stats.
 */
package com.cyvorio.chmodule.playnative.homework.idiom;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.animation.utils.UIUtils;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.ChUIFragmentHelper;
import com.cyvorio.chmodule.base.WebFragment;
import com.cyvorio.chmodule.base.bean.IdiomMatchRegisterInfo;
import com.cyvorio.chmodule.base.bean.IdiomMatchResultInfo;
import com.cyvorio.chmodule.playnative.dialog.ShareDialog;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.widgets.SnowFall;
import com.cyvorio.rc.commons.xutils.FrameDialog;

@Scene("IdiomMatchResultFragment")
public class IdiomMatchResultFragment extends ChBaseUIFragment {
    /**
     * Action code for creating a match homework; onProcess and onGet treat any other action as the
     * stats load.
     */
    private static final int ACTION_REQUEST_NINE_MATCH_HOMEWORK_ID = 0x01;

    /**
     * Argument key; when true, leaving this screen also finishes the parent fragment.
     */
    public static final String IS_ARENA_SINGLE = "is_arena_single";

    @AttachViewStrId("tv_total_star")
    private TextView mTotalStars;

    @AttachViewStrId("tv_today_best")
    private TextView mTodayBest;

    @AttachViewStrId("tv_activity")
    private TextView mTvActivity;

    @AttachViewStrId("tv_continue_answer")
    private TextView mContinueAnswer;

    @AttachViewStrId("tv_goto_homework")
    private TextView mGotoHomework;

    @AttachViewStrId("tv_goto_rank")
    private TextView mGotoRank;
    @AttachViewStrId("spill_flower_view") private SnowFall mSnowFall;

    private String mMatchId;
    private String mRankUrl;
    private String homeworkId;
    private IdiomMatchResultInfo idiomMatchResultInfo;
    private ShareService mShareService;
    private boolean isSingle = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments are read here rather than in onCreateImpl, so they must be set before the view
        // is created or every id stays null.
        if (getArguments() != null) {
            mMatchId = getArguments().getString("nine_match_matchid");
            mRankUrl = getArguments().getString("weburl");
            homeworkId = getArguments().getString("nine_match_homeworkid");
            isSingle = getArguments().getBoolean(IS_ARENA_SINGLE);
        }
        return View.inflate(getActivity(), R.layout.layout_homework_idiom_match_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mShareService = (ShareService) getActivity().getSystemService("service_share");
        getUIFragmentHelper().getTitleBar().setTitle("比赛结果");
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_4F6171));
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_blue, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the single flag set and a parent present, the parent is finished before
                // this fragment.
                if (isSingle&&getParent() != null){
                    getParent().finish();
                }
                finish();
            }
        });
        getUIFragmentHelper().getTitleBar().setRightImage(R.drawable.icon_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        // Eight piece images are handed to the falling-pieces view, which onDestroyViewImpl stops.
        mSnowFall.setSnowRes(new int[]{R.drawable.piece_1,R.drawable.piece_2,R.drawable.piece_3,R.drawable.piece_4,R.drawable.piece_5,R.drawable.piece_6,R.drawable.piece_7,R.drawable.piece_8});
        mSnowFall.startSnow(4);

        mGotoHomework.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The leftTimes check needs stats already loaded. Before the first onGet, after a
                // failed load, or with leftTimes 0, the button only shows the used-up toast.
                if (idiomMatchResultInfo != null && idiomMatchResultInfo.leftTimes >= 1) {
                    loadData(ACTION_REQUEST_NINE_MATCH_HOMEWORK_ID, 1);
                } else {
                    ToastUtils.showShortToast(getContext(), "您今天的挑战机会已用完，请明天再来");
                }
            }
        });
        loadDefaultData(1);
    }

    @Override
    public void onPreAction(int action, int requestCode) {
        // Background colour 0 is fully transparent, so the loading view overlays the result screen
        // for both actions.
        getLoadingView().setBackgroundColor(0);
        getLoadingView().showLoading();
    }

    @Override
    public BaseObject onProcess(int action, int requestCode, Object... pArgs) {
        if (action == ACTION_REQUEST_NINE_MATCH_HOMEWORK_ID) {
            // Without loaded stats the URL stays empty, and the request is still made with it.
            String url = "";
            if (idiomMatchResultInfo != null) {
                url = ChOnlineServices.getCreateMatchHomeworkUrl(mMatchId, idiomMatchResultInfo.classId + "", "");
            }
            DataAcquirer<IdiomMatchRegisterInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new IdiomMatchRegisterInfo());
        }

        // Default action: stats for the match and the current homeworkId, which a created match
        // homework replaces.
        String url = ChOnlineServices.getStudentMatchStatsUrl(mMatchId, homeworkId);
        DataAcquirer<IdiomMatchResultInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(url, new IdiomMatchResultInfo());
    }

    @Override
    public void onGet(int action, int requestCode, BaseObject result, Object... pArgs) {
        if (getLoadingView().isShown()) {
            getLoadingView().setVisibility(View.GONE);
        }
        if (action == ACTION_REQUEST_NINE_MATCH_HOMEWORK_ID) {
            IdiomMatchRegisterInfo idiomMatchRegisterInfo = (IdiomMatchRegisterInfo) result;
            // Storing the new id means the reload after the scene closes fetches stats for the
            // homework just created.
            homeworkId = idiomMatchRegisterInfo.homeworkId + "";
            showIdiomScene(idiomMatchRegisterInfo.homeworkId + "", mMatchId);
        } else {
            idiomMatchResultInfo = (IdiomMatchResultInfo) result;
            setViewData(idiomMatchResultInfo);
        }
        super.onGet(action, requestCode, result, pArgs);
    }

    @Override
    public void onFail(int action, int requestCode, BaseObject result, Object... pArgs) {
        if (getLoadingView().isShown()) {
            getLoadingView().setVisibility(View.GONE);
        }
        // Failures of both actions end here: the loading view is hidden and the error description
        // is toasted, with no retry.
        ToastUtils.showShortToast(getContext(), result.getErrorDescription());
    }

    private void showIdiomScene(String homeWorkId, String matchId) {
        getUIFragmentHelper().openHomework(homeWorkId, 1, "params_from_homework", -1, "44", new ChUIFragmentHelper.SceneCloseListener() {
            @Override
            public void onSceneClosed(BaseObject result) {
                // A non-null result reloads the stats for the homework just played; a null result
                // leaves the screen.
                if (null != result) {
                    loadDefaultData(1);
                } else {
                    finish();
                }
            }
        });
    }

    private void setViewData(IdiomMatchResultInfo idiomMatchResultInfo) {
        if (idiomMatchResultInfo != null) {
            // mContinueAnswer shows dailyStars, mTvActivity shows answerStars and mTodayBest shows
            // totalStars. mTotalStars shows answer plus daily stars; for example, 3 and 2 gives "×
            // 5".
            mContinueAnswer.setText("×  " + idiomMatchResultInfo.dailyStars);
            mTvActivity.setText("×  " + idiomMatchResultInfo.answerStars);
            mTodayBest.setText("×  " + idiomMatchResultInfo.totalStars);
            mGotoHomework.setText("继续挑战 ×" + idiomMatchResultInfo.leftTimes);
            mTotalStars.setText("× " + (idiomMatchResultInfo.answerStars + idiomMatchResultInfo.dailyStars));
            // The rank button gets its listener only after stats load. The listener opens the rank
            // URL in a WebFragment and finishes this screen.
            mGotoRank.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", mRankUrl);
                    WebFragment webFragment = newFragment(getActivity(), WebFragment.class);
                    webFragment.setArguments(bundle);
                    showFragment(webFragment);
                    finish();
                }
            });
        }
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        // Pairs with startSnow in onViewCreatedImpl.
        mSnowFall.stopSnow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back mirrors the title bar back button and returns true, so the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSingle&&getParent() != null){
                getParent().finish();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 进入分享界面
     */
    private void share() {
        // Sharing needs loaded stats; before they arrive, the share button does nothing.
        if (idiomMatchResultInfo == null) return;

        // The share text embeds answerStars, not the summed total.
        final String shareText = "我在成语比赛中获得" + idiomMatchResultInfo.answerStars + "颗星";
        final ShareDialog shareDialog = FrameDialog.createCenterDialog(getActivity(),
                ShareDialog.class, UIUtils.dip2px(getContext(), 10));
        shareDialog.setShareListener(new ShareDialog.OnShareDialogListener() {

            @Override
            public void onShare(int type) {
                ShareContent content = new ShareContent();
                content.text = shareText;
                content.title = "作业盒子成语消消乐比赛，快来参加！";
                content.titleUrl = idiomMatchResultInfo.shareUrl;
                content.comment = "作业盒子成语消消乐比赛，快来参加！";
                content.imageUrl = "http://knowapp.b0.upaiyun.com/ss/iosIcon.png";
                content.shareUrl = idiomMatchResultInfo.shareUrl;
                content.siteName = "速算盒子学生端";
                content.siteUrl = "http://ssapp.cyvorio.cn";
                // Types 1 and 2 both call shareToWechat, and types 3 and 4 both call shareToQQ,
                // with the same content. Any other type shares nothing but still dismisses the
                // dialog.
                if (type == 1) {
                    mShareService.shareToWechat(getActivity(), content, null);
                } else if (type == 2) {
                    mShareService.shareToWechat(getActivity(), content, null);
                } else if (type == 3) {
                    mShareService.shareToQQ(getActivity(), content, null);
                } else if (type == 4) {
                    mShareService.shareToQQ(getActivity(), content, null);
                }
                shareDialog.dismiss();
            }
        });
        shareDialog.show(this);

    }
}
