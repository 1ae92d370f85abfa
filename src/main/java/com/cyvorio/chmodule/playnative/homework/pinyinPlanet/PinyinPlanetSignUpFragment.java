/*
 * Lets a user enter a name and register for a match, then hands off to a router screen.
 * onCreateViewImpl reads matchId, a ranking URL and a homework record from the arguments.
 * onViewCreatedImpl sets up the title bar, the name field and the submit button, then loads match
 * info with action 1. A text watcher strips disallowed characters and keeps the button disabled
 * until the name has at least two characters. Submitting posts the registration through onProcess;
 * a success in onGet, or a failure whose raw result is "20000", leads to openRouter, which opens
 * PinyinPlanetRouterFragment and closes this screen.
 */
package com.cyvorio.chmodule.playnative.homework.pinyinPlanet;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.base.WebFragment;
import com.cyvorio.chmodule.base.bean.PoetryExamRegisterInfo;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.chmodule.utils.ChDateUtil;
import com.cyvorio.chmodule.utils.ChOnlineServices;
import com.cyvorio.rc.commons.bean.OnlineHomeworkInfo;
import com.cyvorio.rc.commons.xutils.UiHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@Scene("PinyinPlanetSignUpFragment")
public class PinyinPlanetSignUpFragment extends ChBaseUIFragment implements View.OnClickListener {

    //此处是获取活动信息
    private static final int ACTION_PINYIN_PLANET_REGISTER_INFO = 0x01;

    @AttachViewStrId("id_certification_info_tv")
    TextView title;

    @AttachViewStrId("id_certification_time")
    TextView certificationTimeTv;

    @AttachViewStrId("id_name_et")
    EditText nameEt;

    @AttachViewStrId("id_start_nine_match")
    TextView startNineMatchTv;
    @AttachViewStrId("tv_question1")
    TextView question1;
    @AttachViewStrId("tv_question2")
    TextView question2;

    //比赛id
    private int matchId;
    //班级id
    private int classId;

    private OnlineHomeworkInfo.HomeworkInfo homeworkInfo;

    /**
     * Rules page URL from the loaded match info; only setView assigns it, so it stays unset until
     * that load succeeds.
     */
    private String mRuler;

    /**
     * Ranking page URL from the "weburl" argument, passed unchanged to the router fragment under
     * the same key.
     */
    private String mRankUrl;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // ADJUST_PAN makes the window pan instead of resizing when the keyboard opens for the name
        // field, which takes focus as soon as the view is set up.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        matchId = getArguments().getInt("matchId");
        mRankUrl = getArguments().getString("weburl");
        // homeworkInfo is later read for its start time and ids without a null check, so callers
        // must supply it.
        homeworkInfo = (OnlineHomeworkInfo.HomeworkInfo) getArguments().getSerializable("homeworkInfo");
        return View.inflate(getActivity(), R.layout.layout_pinyin_planet_register, null);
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
        // classId is never read from the arguments, so on the first view creation it is 0 and both
        // ids come from homeworkInfo, replacing any matchId argument.
        if (matchId == 0 || classId == 0) {
            matchId = homeworkInfo.matchId;
            classId = homeworkInfo.classId;
        }
        getUIFragmentHelper().getTitleBar().setTitle("知识星球");
        // The rules menu opens a WebFragment on whatever value mRuler holds at tap time.
        getUIFragmentHelper().getTitleBar().setMenuText("比赛规则", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Bundle bundle = new Bundle();
                bundle.putString("weburl", mRuler);
                WebFragment baseSubWebFragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                baseSubWebFragment.setArguments(bundle);
                showFragment(baseSubWebFragment);
            }
        });
        certificationTimeTv.setText(ChDateUtil.formatTimestamp(homeworkInfo.startTime));
        getUIFragmentHelper().getTitleBar().setMenuTextColor(getResources().getColor(R.color.color_899fb3));
        startNineMatchTv.setOnClickListener(this);
        nameEt.setFocusable(true);
        nameEt.setFocusableInTouchMode(true);
        nameEt.requestFocus();
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            // Replacing the text with setText fires this callback again; on that pass the text
            // already equals its filtered form, so no further setText runs and the recursion
            // stops. The cursor is moved to the end so typing continues after the last kept
            // character.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strNameEt = nameEt.getText().toString();
                String strNameEtFilter = stringFilter(strNameEt.toString());
                if (!strNameEt.equals(strNameEtFilter)) {
                    nameEt.setText(strNameEtFilter);
                    //设置新的光标所在位置
                    nameEt.setSelection(strNameEtFilter.length());
                }
                // Runs on every change, including the one triggered by the filtered setText above.
                checkEdit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the button state for the text the field holds before any edit.
        checkEdit();

        // The same constant is passed as action and item id; the result reaches onGet, which fills
        // the title and the rules URL.
        loadData(ACTION_PINYIN_PLANET_REGISTER_INFO, ACTION_PINYIN_PLANET_REGISTER_INFO);
    }

    @Override
    public String[] getFriendIds(final Bundle bundle) {
        return new String[]{"com.cyvorio.rc.modules.main.MainHomeworkFragment"};
    }

    // 特殊符号的过滤
    public String stringFilter(String text) throws PatternSyntaxException {
        // Everything outside ASCII letters, ASCII digits and U+4E00 to U+9FA5 is removed, then the
        // result is trimmed. For example "Li Ming_2!" becomes "LiMing2".
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        //这里的"\u4E00"是unicode编码，判断是否是汉字
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(text);
        return m.replaceAll("").trim();
    }


    @Override
    public BaseObject onProcess(int action, final int itemId, Object... ext) {
        // Runs the network call for the action given to loadData and returns the parsed object
        // that later reaches onGet or onFail.
        if (action == ACTION_PINYIN_PLANET_REGISTER_INFO) {
            String poetryExamPaperTitleUrl = ChOnlineServices.getPinyinMatchInfoUrl(matchId + "", classId + "");
            return new DataAcquirer<PoetryExamRegisterInfo>().get(poetryExamPaperTitleUrl, new PoetryExamRegisterInfo());
        } else {

            String registUrl = ChOnlineServices.getPinyinCreateMatchHomeworkUrl();
            List<KeyValuePair> pairs = new ArrayList<>();
            pairs.add(new KeyValuePair("matchId", matchId + ""));
            pairs.add(new KeyValuePair("classId", classId + ""));
            // userName is left out of the POST when the field is empty; the field is read again at
            // send time rather than taken from checkEdit.
            if (!TextUtils.isEmpty(nameEt.getText().toString())) {
                pairs.add(new KeyValuePair("userName", nameEt.getText().toString()));
            }
            return new DataAcquirer<BaseObject>().post(registUrl, pairs, new BaseObject());
        }
    }

    @Override
    public void onGet(int action, final int itemId, BaseObject result, Object... ext) {
        super.onGet(action, itemId, result, ext);
        // Any action other than 1 is the registration, so a successful POST navigates away and
        // then sends a homework-change notification with zero values.
        if (action == ACTION_PINYIN_PLANET_REGISTER_INFO) {
            setView((PoetryExamRegisterInfo) result);
        } else {
            openRouter();

            ChActionUtils.notifyHomeworkChangeWithIntegral(this, null, null, 0, 0);

        }
    }

    @Override
    public void onFail(int action, final int itemId, BaseObject result, Object... ext) {
        super.onFail(action, itemId, result, ext);
        // Runs for failures of either action, including the match-info load; when the raw result
        // equals "20000" the screen navigates exactly as after a successful registration.
        if (result.getRawResult().equals("20000")) {
            openRouter();
        }
    }

    private void openRouter() {
        // Sends a homework-change notice for this match before navigating.
        ChActionUtils.notifyHomeworkChangeWithMatchId(PinyinPlanetSignUpFragment.this, matchId + "");
        // 路由跳转页面
        Bundle mmss = new Bundle();
        mmss.putString("weburl", mRankUrl);
        mmss.putInt("matchId", matchId);
        mmss.putInt("classId", classId);
        // The router gets the ranking URL and both ids; finish() then closes this sign-up screen
        // once the router is shown.
        PinyinPlanetRouterFragment baseSubWebFragment = (PinyinPlanetRouterFragment) Fragment.instantiate(getActivity(), PinyinPlanetRouterFragment.class.getName(), mmss);
        showFragment(baseSubWebFragment);
        finish();
    }

    private void setView(PoetryExamRegisterInfo registerInfo) {
        final String title = "您好，小象诚邀您参加\"" + registerInfo.matchName + "\"快来作答吧。";
        SpannableString ssParent = new SpannableString(title);
        // Index 10 is the opening quote after the ten-character greeting, and the exclusive end
        // matchName.length() + 12 lands just past the closing quote, so both quotes and the name
        // are colored. With a four-character name the span covers 10 to 16.
        ssParent.setSpan(new ForegroundColorSpan(Color.parseColor("#569dfe")), 10, registerInfo.matchName.length() + 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The same range is enlarged to 16dp, converted to pixels.
        ssParent.setSpan(new AbsoluteSizeSpan(UIUtils.dip2px(16)), 10, registerInfo.matchName.length() + 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        this.title.setText(ssParent);

        mRuler = registerInfo.matchRule;
    }

    private void checkEdit() {
        String name = nameEt.getText().toString();
        // A one-character name, such as a single Chinese character, keeps the button disabled.
        if (name == null || "".equals(name) || name.length() < 2) {
            startNineMatchTv.setEnabled(false);
            startNineMatchTv.setBackgroundResource(R.drawable.bg_can_not_start);
            startNineMatchTv.setTextColor(getResources().getColor(R.color.color_b6c6d4));
            return;
        }
        startNineMatchTv.setEnabled(true);
        startNineMatchTv.setBackgroundResource(R.drawable.bg_graded_btn_red);
        startNineMatchTv.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The keyboard is hidden first; loadData(0, 1) then uses action 0, which onProcess treats
        // as the registration POST.
        if (v.getId() == R.id.id_start_nine_match) {
            UiHelper.hideKeyboard(getActivity(), nameEt);

            // 提交报名
            loadData(0, 1);

        }

    }
}
