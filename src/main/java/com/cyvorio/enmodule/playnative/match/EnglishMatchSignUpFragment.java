/*
 * Registers a student for an English match by name and then opens the match itself. When the
 * arguments carry a match id and class id, it requests the registration info and fills the title,
 * rules link and certificate text from it. Otherwise it takes the same data from the serialized
 * homework info in the arguments. Typing a name of at least two characters enables the start
 * button. Starting either opens the checkpoint map directly or requests a homework id; onGet then
 * opens the dubbing overview or the match scene, and each path closes this fragment.
 */
package com.cyvorio.enmodule.playnative.match;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.enmodule.EnBaseUIFragment;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.EnMatchHomeworkId;
import com.cyvorio.enmodule.base.bean.EnMatchRegisterInfo;
import com.cyvorio.enmodule.playnative.homework.dubbing.EnDubbingMatchOverviewFragment;
import com.cyvorio.enmodule.playnative.match.checkpoint.EnCheckpointMatchMapFragment;
import com.cyvorio.enmodule.utils.EnActionUtils;
import com.cyvorio.enmodule.utils.EnOnlineServices;
import com.cyvorio.enmodule.widgets.web.WebFragment;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.UMengUtils;
import com.cyvorio.rc.commons.xutils.UiHelper;

/**
 * 英语比赛 ：报名，获取homeworkId
 * <p>
 * ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID    获取作业ID
 * ACTION_REQUEST_ENGLISH_MATCH_REGISTER_INFO  获取报名信息
 */
@Scene("EnglishMatchSignUpFragment")
public class EnglishMatchSignUpFragment extends EnBaseUIFragment implements View.OnClickListener {
    /**
     * Action codes passed to loadData; onPreAction, onProcess and onGet branch on these same
     * values, so a new request needs a new code handled in all three.
     */
    private static final int ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID = 1;
    private static final int ACTION_REQUEST_ENGLISH_MATCH_REGISTER_INFO = 2;

    public static final String ENGLISH_MATCH_RULES_URL = "english_match_rules_url";
    /**
     * 比赛ID
     */
    public static final String ENGLISH_MATCH_MATCHID = "english_match_matchid";
    /**
     * 班级iD
     */
    public static final String ENGLISH_MATCH_CLASSID = "english_match_classid";
    /**
     * 是否重新比赛
     */
    public static final String ENGLISH_MATCH_ISREMATCH = "english_match_isrematch";

    /**
     * Bundle key under which showCheckpointMapFragment passes the trimmed student name.
     */
    public static final String ENGLISH_MATCH_STUDENT_NAME = "english_match_student_name";

    @AttachViewStrId("id_name_et")
    EditText nameEt;

    //报名成功，听说比赛报名书
    @AttachViewStrId("id_certification_info_tv")
    TextView certificationInfoTv;
    //报名成功视图中的日期
    @AttachViewStrId("id_certification_time")
    TextView certificationTimeTv;
    //听说比赛开始按钮
    @AttachViewStrId("id_start_nine_match")
    TextView startNineMatchTv;


    /**
     * matchId and classId come from the arguments, or else are filled from homeworkInfo, and every
     * later request and hand-off reads them.
     */
    private String matchId;
    private String classId;
    /**
     * Stays 0 until homeworkInfo or the register-info response sets it, so a start press before
     * that takes the homework-id request path rather than the checkpoint map.
     */
    private int matchType;

    public static final String ENGLISH_MATCH_HOMEWORKINFO = "homeworkInfo";


    private CloseFragmentListener closeFragmentListener;


    /*
    * 初始化homeworkInfo信息
    * */
    private OnlineHomeworkInfo.HomeworkInfo homeworkInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    /**
     * Reads the match and class ids under the "bundle_args_…" keys, not the ENGLISH_MATCH_*
     * constants, and inflates the layout with no parent.
     */
    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // ADJUST_PAN pans the window to keep the focused name field visible above the keyboard
        // instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        matchId = getArguments().getString("bundle_args_match_id");
        classId = getArguments().getString("bundle_args_classId");
        homeworkInfo = (OnlineHomeworkInfo.HomeworkInfo) getArguments().getSerializable(ENGLISH_MATCH_HOMEWORKINFO);
        return View.inflate(getActivity(), R.layout.layout_en_match_register, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(R.color.color_899fb3));
        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_4F6171));
        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_blue, 0, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });

        /*
        * 有比赛id和班级id时，请求报名信息；否则使用传入的homeworkInfo
        * */
        if (!TextUtils.isEmpty(matchId) && !TextUtils.isEmpty(classId)) {
            // The register-info request gets both ids as extra items, and onProcess reads them
            // back as items[0] and items[1].
            loadData(ACTION_REQUEST_ENGLISH_MATCH_REGISTER_INFO, ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID, matchId, classId);
        } else {
            // Concatenating with an empty string turns each homework-info field into its text
            // form, so a matchId of 305 becomes "305".
            matchId = "" + homeworkInfo.matchId;
            classId = "" + homeworkInfo.classId;
            matchType = homeworkInfo.matchType;
            getUIFragmentHelper().getTitleBar().setTitle(homeworkInfo.matchName);

            getUIFragmentHelper().getTitleBar().setMenuText("比赛规则", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    UMengUtils.reportEvent("view_rules_click");
                    BoxLogUtils.logEventWithParams("8010", null, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", homeworkInfo.matchRuleUrl);
                    WebFragment webFragment = EnBaseUIFragment.newFragment(getActivity(), WebFragment.class);
                    webFragment.setArguments(bundle);
                    showFragment(webFragment);
                }
            });
            getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(R.color.color_899fb3));
            // This branch fills the same views that setViews fills from a server response, but
            // takes the date, name and rules URL from homeworkInfo.
            certificationTimeTv.setText(DateUtil.formatFullDate(homeworkInfo.matchTime));
            String title = homeworkInfo.matchName;
            // Names longer than 14 characters are cut: a 20-character name becomes its first 14
            // characters plus "...", 17 in all. The result is then wrapped in curly quotes, put
            // into the string resource with String.format and parsed as HTML.
            if (title != null && title.length() > 14) {
                title = title.substring(0, 14) + "...";
            }
            certificationInfoTv.setText(Html.fromHtml(String.format(getResources().getString(R.string.en_match_certification_info),
                    " “" + title + "” ")));
        }
        startNineMatchTv.setOnClickListener(this);
        // Makes the name field focusable and gives it focus so typing goes straight into it.
        nameEt.setFocusable(true);
        nameEt.setFocusableInTouchMode(true);
        nameEt.requestFocus();
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-checks the name on each edit so the start button follows the current text.
                checkEdit();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        nameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard Done action starts the match only when checkEdit has enabled the
                // button, so short names cannot reach goToMatchFragment from here.
                if (i == EditorInfo.IME_ACTION_DONE && startNineMatchTv.isEnabled()) {
                    goToMatchFragment();
                    return true;
                }
                return false;
            }
        });

        // Sets the start button's first state from the initial text; with an empty field it starts
        // disabled.
        checkEdit();
    }

    @Override
    public void onPreAction(int action, int type) {
        // Only the two match requests show the loading view, over a background of color 0, which
        // is fully transparent.
        if (action == ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID || action == ACTION_REQUEST_ENGLISH_MATCH_REGISTER_INFO) {
            getLoadingView().setBackgroundColor(0);
            getLoadingView().showLoading();
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... items) {
        if (action == ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID) {
            // The homework-id request reads the name field as it stands when the request is
            // processed, untrimmed, and carries no items; it relies on the matchId and classId
            // fields instead.
            String requestUrl = EnOnlineServices.getCreateMatchHomeworkUrlWithoutLevel(matchId, classId, nameEt.getText().toString());
            return new DataAcquirer<EnMatchHomeworkId>().get(requestUrl, new EnMatchHomeworkId());
        } else if (action == ACTION_REQUEST_ENGLISH_MATCH_REGISTER_INFO) {
            String requestUrl = EnOnlineServices.getEnglishMatchInfoUrl(items[0].toString(), items[1].toString());
            return new DataAcquirer<EnMatchRegisterInfo>().get(requestUrl, new EnMatchRegisterInfo());
        }
        // Any other action goes to the base class.
        return super.onProcess(action, type, items);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... items) {
        if (action == ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID) {
            // The loading view is hidden only if it is shown, and the visibility change is also
            // passed to VdsAgent.
            if (getLoadingView().isShown()) {
                getLoadingView().setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) getLoadingView(), View.GONE);
            }
            // Before moving on, friend fragments are notified with the match id and the signed
            // action; getFriendIds supplies the friend list.
            Bundle bundle = new Bundle();
            bundle.putString("match_id", matchId);
            bundle.putString(EnActionUtils.friendActionName, EnActionUtils.matchSignedAction);
            notifyFriendsDataChange(bundle);//通知

            EnMatchHomeworkId enMatchHomeworkId = (EnMatchHomeworkId) result;
            // Category 9 goes to the dubbing overview and every other category goes to the match
            // scene; both get the homework id as a string plus the rematch flag.
            if (enMatchHomeworkId.matchCategory == 9) {
                toDubbingMatchOverview(enMatchHomeworkId.homeworkId + "", enMatchHomeworkId.reMatch);
            } else {
                showEnglishMatchScene(enMatchHomeworkId.homeworkId + "", enMatchHomeworkId.reMatch);
            }
        } else if (action == ACTION_REQUEST_ENGLISH_MATCH_REGISTER_INFO) {
            if (getLoadingView().isShown()) {
                getLoadingView().setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) getLoadingView(), View.GONE);
            }
            final EnMatchRegisterInfo info = (EnMatchRegisterInfo) result;
            // matchType is stored before the views are filled, so a later start press routes by
            // the server's match type.
            matchType = info.matchType;
            setViews(info);
        }
        super.onGet(action, type, result, items);
    }

    /**
     * Fills the title, the rules menu, the date and the certificate text from the register-info
     * response, using the same 14-character title cut as the homework-info path.
     */
    private void setViews(final EnMatchRegisterInfo info) {
        getUIFragmentHelper().getTitleBar().setTitle(info.sectionName);
        getUIFragmentHelper().getTitleBar().setMenuText("比赛规则", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                UMengUtils.reportEvent("view_rules_click");
                BoxLogUtils.logEventWithParams("8010", null, false);
                Bundle bundle = new Bundle();
                // The rules page URL is captured from this response when the menu is set, so a
                // later response replaces it.
                bundle.putString("weburl", info.matchRule);
                WebFragment webFragment = EnBaseUIFragment.newFragment(getActivity(), WebFragment.class);
                webFragment.setArguments(bundle);
                showFragment(webFragment);
            }
        });
        certificationTimeTv.setText(DateUtil.formatFullDate(info.pubTime));
        String title = info.sectionName;
        if (title != null && title.length() > 14) {
            title = title.substring(0, 14) + "...";
        }
        certificationInfoTv.setText(Html.fromHtml(String.format(getResources().getString(R.string.en_match_certification_info),
                " “" + title + "” ")));
    }

    /**
     * A name shorter than two characters, counting spaces, disables the button and greys it out;
     * "Li" or longer enables it with the red background. Both the click and the Done action rely
     * on this enabled state.
     */
    private void checkEdit() {
        String name = nameEt.getText().toString();
        if (name == null || "".equals(name) || name.length() < 2) {
            startNineMatchTv.setEnabled(false);
            startNineMatchTv.setBackgroundResource(R.drawable.bg_can_not_start);
            startNineMatchTv.setTextColor(getResources().getColor(R.color.color_b6c6d4));
        } else {
            //听说比赛
            startNineMatchTv.setEnabled(true);
            startNineMatchTv.setBackgroundResource(R.drawable.bg_graded_btn_red);
            startNineMatchTv.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Only the start button is handled here; every other view id is ignored.
        if (view.getId() == R.id.id_start_nine_match) {
            goToMatchFragment();
        }
    }

    private void goToMatchFragment(){
        // Hides the keyboard and reports the confirm event before the choice between the two
        // paths.
        UiHelper.hideKeyboard(getActivity(), nameEt);
        UMengUtils.reportEvent("confirm_btn_click");
        BoxLogUtils.logEventWithParams("8011", null, false);
        // Match type 11 needs no network call and goes straight to the checkpoint map with the
        // name; every other type first requests a homework id, which onGet then routes.
        if (11 == matchType) {

            showCheckpointMapFragment();
        } else {
            loadData(ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID, ACTION_REQUEST_ENGLISH_MATCH_HOMEWORK_ID);
        }
    }

    /*打开英语比赛场景*/
    private void showEnglishMatchScene(String homeworkId, int isReMatch) {
        // Passes the homework id, both ids, the fixed values shown and the rematch flag to
        // startMatchScene, then closes this fragment.
        getUIFragmentHelper().startMatchScene(homeworkId, matchId, classId, 2, "params_from_match", "41",
                isReMatch, null);
        finish();
    }

    /**
     * 跳转到配音比赛比赛视图
     *
     * @param homeworkId
     */
    private void toDubbingMatchOverview(String homeworkId, int isReMatch) {
        // The bundle carries the homework id, match id, class id and rematch flag under the keys
        // the overview reads.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_from", "bundle_args_from_rank");
        bundle.putString("bundle_args_homeworkId", homeworkId);
        bundle.putString("bundle_args_match_id", matchId);
        bundle.putString(ENGLISH_MATCH_CLASSID, classId);
        bundle.putInt(ENGLISH_MATCH_ISREMATCH, isReMatch);
        EnDubbingMatchOverviewFragment dubbingMatchOverviewFragment = (EnDubbingMatchOverviewFragment) Fragment
                .instantiate(getActivity(), EnDubbingMatchOverviewFragment.class.getName(), bundle);
        dubbingMatchOverviewFragment.setArguments(bundle);
        // The overview is shown through the parent, after which this fragment closes.
        getParent().showFragment(dubbingMatchOverviewFragment);
        finish();
    }

    /**
     * Passes the match id, class id and trimmed name to the checkpoint map, shows it through the
     * parent and closes this fragment.
     */
    private void showCheckpointMapFragment() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_match_id", matchId);
        bundle.putString(ENGLISH_MATCH_CLASSID, classId);
        bundle.putString(ENGLISH_MATCH_STUDENT_NAME, nameEt.getText().toString().trim());
        BaseUIFragment group = BaseUIFragment.newFragment(getActivity(), EnCheckpointMatchMapFragment.class);
        group.setArguments(bundle);
        getParent().showFragment(group);
        finish();
    }


    public void setCloseListener(CloseFragmentListener closeListener) {
        this.closeFragmentListener = closeListener;
    }

    public interface CloseFragmentListener {

    }

    /**
     * Names a single friend fragment class, which is the recipient set used by
     * notifyFriendsDataChange in onGet.
     */
    @Override
    public String[] getFriendIds(Bundle bundle) {
        String[] names = new String[1];
        names[0] = "com.cyvorio.rc.modules.main.MainHomeworkFragment";
        return names;
    }
}
