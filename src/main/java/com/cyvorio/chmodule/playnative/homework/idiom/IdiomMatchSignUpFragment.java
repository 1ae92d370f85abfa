/*
 * Runs the sign-up screen for an idiom match, where the user types a name and starts the match
 * homework. onCreateViewImpl reads ids, the push flag and an optional HomeworkInfo from the
 * arguments. onViewCreatedImpl then fills the header either from that HomeworkInfo or from a
 * server request whose reply reaches setViews through onGet. Pressing the start button sends a
 * second request that creates the match homework, then opens the homework scene. When that scene
 * closes with a result, the screen hands its ids to IdiomMatchResultFragment and finishes.
 */
package com.cyvorio.chmodule.playnative.homework.idiom;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.ChUIFragmentHelper;
import com.cyvorio.chmodule.base.WebFragment;
import com.cyvorio.chmodule.base.bean.IdiomMatchRegisterInfo;
import com.cyvorio.chmodule.base.bean.NineMatchRegisterInfo;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.commons.xutils.UiHelper;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@Scene("IdiomMatchSignUpFragment")
public class IdiomMatchSignUpFragment extends ChBaseUIFragment implements View.OnClickListener {
    /**
     * Argument keys read in onCreateViewImpl; the homework-id key is only written, when the
     * arguments are passed on to the result fragment.
     */
    public static final String NINE_MATCH_SIGN_UP_NAME = "nine_match_sign_up_name";
    public static final String NINE_MATCH_FROM_PUSH = "nine_match_from_push";
    public static final String NINE_MATCH_CLASSID = "nine_match_classid";
    public static final String NINE_MATCH_MATCHID = "nine_match_matchid";
    public static final String NINE_MATCH_HOMEWORKID = "nine_match_homeworkid";
    public static final String NINE_MATCH_HOMEWORKINFO = "homeworkInfo";
    @AttachViewStrId("id_certification_info_tv")
    TextView certificationInfoTv;

    @AttachViewStrId("id_certification_time")
    TextView certificationTimeTv;

    @AttachViewStrId("id_name_et")
    EditText nameEt;

    @AttachViewStrId("id_start_nine_match")
    TextView startNineMatchTv;

    /**
     * Action code for loading match info, also passed as the what value; onPreAction, onProcess
     * and onGet treat every other action code as the registration request.
     */
    private final static int ACTION_IDIOM_REGISTER_INFO = 1;

    private final static int ACTION_REQUEST_MATCH_REGISTER_INFO = 2;

    private String matchId;

    private String classId;

    private CloseFragmentListener closeFragmentListener;

    private IdiomMatchRegisterInfo mIdiomMatchRegisterInfo;


    /**
     * Set from the arguments and used only to decide whether onGet logs an analytics event.
     */
    private boolean isFromPush = false;
    /**
     * Seeded from homeworkInfo here, then replaced by the server's match type in onGet.
     */
    private int ssmatchType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // ADJUST_PAN makes the window pan when the keyboard opens instead of resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        matchId = getArguments().getString(NINE_MATCH_MATCHID);
        classId = getArguments().getString(NINE_MATCH_CLASSID);
        // May be null; later code checks for that before reading homework type or the rule link.
        homeworkInfo = (OnlineHomeworkInfo.HomeworkInfo) getArguments().getSerializable(NINE_MATCH_HOMEWORKINFO);
        isFromPush = getArguments().getBoolean(NINE_MATCH_FROM_PUSH, false);
        if (homeworkInfo != null){
            ssmatchType = homeworkInfo.matchType;
        }
        return View.inflate(getActivity(), R.layout.layout_idiom_match_register, null);
    }

    private OnlineHomeworkInfo.HomeworkInfo homeworkInfo;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(R.color.color_899fb3));

        getUIFragmentHelper().getTitleBar().setTitleBgColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setTitleColor(getResources().getColor(R.color.color_4F6171));

        getUIFragmentHelper().getTitleBar().setBackButton(R.drawable.arrow_back_blue, 0, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        // This listener reads homeworkInfo.matchRule when clicked, and does nothing while
        // homeworkInfo is null unless setViews replaces it first.
        getUIFragmentHelper().getTitleBar().setMenuText("比赛规则", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (homeworkInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("weburl", homeworkInfo.matchRuleUrl);
                WebFragment fragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
        // When either id is missing from the arguments, both ids and the header come from
        // homeworkInfo with no network call, so this branch needs homeworkInfo to be present.
        // Otherwise the header is filled later by setViews from the server reply.
        if (TextUtils.isEmpty(matchId) || TextUtils.isEmpty(classId)) {
            // String concatenation turns the fields into text, so a match id of 123 becomes "123".
            matchId = homeworkInfo.matchId + "";
            classId = homeworkInfo.classId + "";
            getUIFragmentHelper().getTitleBar().setTitle(homeworkInfo.matchName);
            // Replaces the earlier menu listener; no null check is made here because this branch
            // has already read homeworkInfo.
            getUIFragmentHelper().getTitleBar().setMenuText("比赛规则", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    Bundle bundle = new Bundle();
                    bundle.putString("weburl", homeworkInfo.matchRuleUrl);
                    WebFragment fragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
            });
            getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(R.color.color_899fb3));

            certificationTimeTv.setText(DateUtil.formatFullDate(homeworkInfo.pubTime));
            // The match name, wrapped in Chinese quotes and spaces, fills the format resource, and
            // the result is parsed as HTML for styling.
            certificationInfoTv.setText(Html.fromHtml(String.format(getResources().getString(R.string.nine_match_certification_info), " “" + homeworkInfo.matchName + "”" + " ")));
        } else {
            // matchId goes at index 0 and classId at index 1; onProcess passes them to the URL
            // builder in the reverse order.
            loadData(ACTION_IDIOM_REGISTER_INFO, ACTION_IDIOM_REGISTER_INFO, new Object[]{matchId, classId});
        }

        startNineMatchTv.setOnClickListener(this);
        // Focusing the field puts the cursor in it as soon as the screen opens.
        nameEt.setFocusable(true);
        nameEt.setFocusableInTouchMode(true);
        nameEt.requestFocus();

        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nameStr = nameEt.getText().toString();
                String regex = stringFilter(nameStr);
                // setText calls this callback again, but on that pass the text is already
                // filtered, so the strings match and nothing more is set. The cursor moves to the
                // end because setText resets it.
                if (!nameStr.equals(regex)) {
                    nameEt.setText(regex);
                    nameEt.setSelection(regex.length());
                }
                checkEdit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs once up front so the button starts disabled while the field is still empty.
        checkEdit();
    }

    /**
     * Removes every character that is not an ASCII letter, a digit or in the range U+4E00 to
     * U+9FA5, then trims; for example "Li 明!" becomes "Li明".
     */
    public String stringFilter(String text) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]"; // 清除掉所有特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        return m.replaceAll("").trim();
    }

    @Override
    public void onPreAction(int action, int what) {
        // Only the info request shows the transparent loading view; the registration request runs
        // without it.
        if (action == ACTION_IDIOM_REGISTER_INFO) {
            getLoadingView().setBackgroundColor(Color.TRANSPARENT);
            getLoadingView().showLoading();
        }
    }

    @Override
    public BaseObject onProcess(int action, int what, Object... infos) {
        if (action == ACTION_IDIOM_REGISTER_INFO) {
            // infos[1] is classId and infos[0] is matchId, as packed in onViewCreatedImpl.
            String url = ChOnlineServices.getMatchInfoUrl(infos[1].toString(), infos[0].toString());
            return new DataAcquirer<NineMatchRegisterInfo>().get(url, new NineMatchRegisterInfo());
        }
        // Any other action, including action 0 from onClick, builds the create-homework URL from
        // the current ids and whatever name is in the field at that moment.
        String url = ChOnlineServices.getCreateMatchHomeworkUrl(matchId, classId, nameEt.getText().toString());
        return new DataAcquirer<IdiomMatchRegisterInfo>().get(url, new IdiomMatchRegisterInfo());
    }

    @Override
    public void onGet(int action, int what, BaseObject result, Object... infos) {
        // Hides the loading view for every action, so the second check in the info branch finds it
        // already gone.
        if (getLoadingView().isShown()) {
            LoadingView loadingView = getLoadingView();
            loadingView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) loadingView, View.GONE);
        }
        if (action == ACTION_IDIOM_REGISTER_INFO) {
            if (getLoadingView().isShown()) {
                LoadingView loadingView = getLoadingView();
                loadingView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) loadingView, View.GONE);
            }
            NineMatchRegisterInfo info = (NineMatchRegisterInfo) result;
            ssmatchType = info.matchType;
            // Logs an event only when the screen was opened from a push and the match type is 1 or
            // 2.
            if(isFromPush){
                if(ssmatchType == 2 || ssmatchType == 1){
                    HashMap<String,String> ummap = new HashMap<>();
                    ummap.put("ssmatchType", String.valueOf(ssmatchType));
                    BoxLogUtils.logEventWithParams("600058",ummap , true);
                }
            }
            setViews(info);
        } else {
            // Reports the homework change for this match before opening the scene.
            ChActionUtils.notifyHomeworkChangeWithMatchId(this, matchId);
            mIdiomMatchRegisterInfo = (IdiomMatchRegisterInfo) result;
            showIdiomScene(String.valueOf(mIdiomMatchRegisterInfo.homeworkId), matchId, classId,
                    mIdiomMatchRegisterInfo.rankUrl);
        }
        super.onGet(action, what, result, infos);
    }

    /**
     * Overwrites the title and the menu listener; the new listener holds on to info, so the rule
     * page uses the server's matchRule link.
     */
    private void setViews(final NineMatchRegisterInfo info) {
        getUIFragmentHelper().getTitleBar().setTitle(info.sectionName);
        getUIFragmentHelper().getTitleBar().setMenuText("比赛规则", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putString("weburl", info.matchRule);
                WebFragment fragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
        certificationTimeTv.setText(DateUtil.formatFullDate(info.publishTime));
        certificationInfoTv.setText(Html.fromHtml(String.format(getResources().getString(R.string.nine_match_certification_info), " “" + info.sectionName + "”" + " ")));
    }

    /**
     * getText().toString() does not return null, so in practice the button is enabled only for two
     * or more characters: "明" leaves it disabled, "小明" enables it.
     */
    private void checkEdit() {
        String name = nameEt.getText().toString();
        if (name == null || "".equals(name) || name.length() < 2) {
            startNineMatchTv.setEnabled(false);
            startNineMatchTv.setBackgroundResource(R.drawable.bg_can_not_start);
            startNineMatchTv.setTextColor(getResources().getColor(R.color.color_b6c6d4));
        } else {
            startNineMatchTv.setEnabled(true);
            startNineMatchTv.setBackgroundResource(R.drawable.bg_graded_btn_red);
            startNineMatchTv.setTextColor(getResources().getColor(R.color.white));
        }
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The start button is the only view given this listener.
        if (v.getId() == R.id.id_start_nine_match) {
            UiHelper.hideKeyboard(getActivity(), nameEt);
            // Action 0 with what 1 takes the registration branch in onProcess and onGet.
            loadData(0, 1);
            return;
        }
    }

    private void showIdiomScene(final String homeworkId, final String matchId,
                                final String classId, final String rankUrl) {
        // Falls back to -1 when the screen was opened without a HomeworkInfo.
        int mailType = -1;
        if (homeworkInfo != null) {
            mailType = homeworkInfo.homeworkType;
        }
        getUIFragmentHelper().openHomework(homeworkId, 1, "params_from_homework",
                mailType, "44",
                new ChUIFragmentHelper.SceneCloseListener() {
                    @Override
                    public void onSceneClosed(BaseObject result) {
                        // A null result from the homework scene closes this screen without showing
                        // results.
                        if (result == null) {
                            finish();
                            return;
                        }
                        // Adds to this fragment's own arguments bundle and passes the same bundle
                        // on, so the result fragment also receives the original keys, such as
                        // homeworkInfo.
                        Bundle bundle = getArguments();
                        bundle.putString(NINE_MATCH_MATCHID, matchId);
                        bundle.putString(NINE_MATCH_CLASSID, classId);
                        bundle.putString(NINE_MATCH_HOMEWORKID, homeworkId);
                        bundle.putString("weburl", rankUrl);

                        BaseUIFragment fragment = newFragment(getActivity(), IdiomMatchResultFragment.class);
                        fragment.setArguments(bundle);
                        // The result fragment is shown through the parent before this fragment
                        // finishes itself.
                        getParent().showFragment(fragment);
                        finish();
                    }
                });

    }

    /**
     * Stores the listener in closeFragmentListener.
     */
    public void setCloseListener(CloseFragmentListener listener) {
        this.closeFragmentListener = listener;
    }


    @Override
    public String[] getFriendIds(Bundle arguments) {
        // Returns a single fully qualified fragment class name.
        return new String[]{"com.cyvorio.rc.modules.main.MainHomeworkFragment"};
    }

    public interface CloseFragmentListener {
    }

}
