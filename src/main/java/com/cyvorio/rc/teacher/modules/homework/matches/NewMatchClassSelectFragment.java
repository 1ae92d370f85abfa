/*
 * Lets a teacher choose classes to enter into a match, submits the entry, and then moves on to a
 * follow-up screen. When the view is created, request 1 loads the match details into matchInfo.
 * onGet then fills two class lists from it. Checking rows in the available list enables the bottom
 * button, and that button sends request 2 with the checked classes. The result of request 2 opens
 * a notification screen, or a success dialog, and also sends a group message. matchInfo, the
 * checked items of availableListView, and shareUrl are shared state read across these steps, so
 * request 2 and the share callbacks depend on request 1 having finished first.
 */
package com.cyvorio.rc.teacher.modules.homework.matches;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.mathmodule.playnative.MainPlayFragment;
import com.cyvorio.mathmodule.playnative.guide.NevesQuestionGuideFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.NewMatchInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineNewMatchApplyInfo;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.dialog.NewMatchApplySuccessDialog;
import com.cyvorio.rc.teacher.modules.homework.notification.MathMatchNotificationFragment;
import com.cyvorio.rc.teacher.modules.homework.notification.MathNineMatchNotificationFragment;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.LuckyDrawFloatBall;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewMatchClassSelectFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener,LuckyDrawFloatBall.OnShowDialogListener {

    /**
     * Filled from matchInfo in onGet; rulesView also opens the rules page when tapped.
     */
    private TextView matchTitleView, matchDescView;
    private TextView rulesView;
    /**
     * Only availableListView takes item clicks, and its checked ids drive both the button state
     * and the submitted class list.
     */
    private ListView availableListView, unavailableListView;
    private ClassListAdapter availableAdapter, unavailableAdapter;
    /**
     * The two panels are hidden whole when their class list comes back empty.
     */
    private View bottomLayout, availablePanel, unavailablePanel;
    private LuckyDrawFloatBall luckyDrawBall;
    private TextView tipView;
    /**
     * Argument values are read once in onCreateImpl and keep their defaults (null, false or 0)
     * when no arguments were given.
     */
    private String matchId;
    private boolean fromPush;
    /**
     * Null until request 1 returns; request 2 and the lottery page both read it.
     */
    private NewMatchInfo matchInfo;
    private int homeworkType;
    /**
     * Value 0 picks the nine-match notification screen, 1 and 2 hide the experience button, and 12
     * adds extra events and the one-time guide.
     */
    private int matchType;
    private TextView experienceButton;
    private String subjectType;
    /**
     * Written by the share dialog listener and read back by shareListener, so that result events
     * carry the same share label as the choice that started them.
     */
    private int selectedShareType;
    private ShareService shareService;
    /**
     * Set from the apply result only when subjectType is "0"; the share content appends a token to
     * it.
     */
    private String shareUrl;

    /**
     * Once true, later taps on the experience button skip the guide for match type 12.
     */
    private static final String GUIDE_PREF_KEY = "pref_neves_guide";

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Enables the framework's slide gesture for this page.
        setSlideable(true);
        if (getArguments() != null){
            matchId = getArguments().getString("matchId");
            fromPush = getArguments().getBoolean("is_from_push");
            subjectType = getArguments().getString("subject_type");
            homeworkType = getArguments().getInt("homework_type");
            matchType = getArguments().getInt("match_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_apply_math_match, null);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("比赛详情");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        tipView = (TextView) view.findViewById(R.id.tv_tip);

        // The dial-in number is joined into the tip text, so the span offsets below must use the
        // same prefix and number strings.
        SpannableString spannableString = new SpannableString("请在报名前确认班级所属年级与比赛年级是否一致，如有问题请在报名前致电" + "4000000000" + "进行修改");
        NoUnderlineURLSpan redUrlSpan = new NoUnderlineURLSpan("tel:" + "4000000000");
        // The span starts at the prefix length and ends at the prefix length plus the ten digits,
        // so only the number is tappable and opens a tel: link.
        spannableString.setSpan(redUrlSpan, "请在报名前确认班级所属年级与比赛年级是否一致，如有问题请在报名前致电".length(), ("请在报名前确认班级所属年级与比赛年级是否一致，如有问题请在报名前致电" + "4000000000").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(spannableString);
        // Without LinkMovementMethod, taps on a TextView do not reach its URL spans.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());

        matchTitleView = (TextView) view.findViewById(R.id.tv_match_title);
        matchDescView = (TextView) view.findViewById(R.id.tv_match_desc);
        rulesView = (TextView) view.findViewById(R.id.tv_rules);
        rulesView.setOnClickListener(this);
        experienceButton = (TextView) view.findViewById(R.id.experience_btn);
        experienceButton.setOnClickListener(this);
        // Match types 1 and 2 offer no trial play.
        if (matchType == 1 || matchType == 2){
            experienceButton.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.tv_btn)).setText("确认报名");
        bottomLayout = view.findViewById(R.id.rl_bottom);
        bottomLayout.setOnClickListener(this);
        // Kept disabled until at least one class row is checked, so a request with no classes
        // cannot be sent from here.
        bottomLayout.setEnabled(false);
        availableListView = (ListView) view.findViewById(R.id.lv_available_class);
        unavailableListView = (ListView) view.findViewById(R.id.lv_unavailable_class);
        availableAdapter = new ClassListAdapter(getContext());
        availableListView.setAdapter(availableAdapter);
        // Only enabled rows (open and not yet entered, per ClassListAdapter.isEnabled) can be
        // clicked and therefore checked.
        availableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redraws the rows so each check icon picks up the list's new checked state in
                // getView.
                availableAdapter.notifyDataSetChanged();
                // ListView returns checked ids only when the adapter reports stable ids, which
                // ClassListAdapter does.
                bottomLayout.setEnabled(availableListView.getCheckedItemIds().length > 0);
            }
        });

        // Also used by the share callbacks further down.
        shareService = (ShareService) getActivity().getSystemService("service_share");
        unavailableAdapter = new ClassListAdapter(getContext());
        unavailableListView.setAdapter(unavailableAdapter);
        availablePanel = view.findViewById(R.id.ll_available_panel);
        unavailablePanel = view.findViewById(R.id.ll_unavailable_panel);
        luckyDrawBall = (LuckyDrawFloatBall) view.findViewById(R.id.float_ball);
        luckyDrawBall.setOnShowDialogListener(this);
        // Starts request 1, the match detail load handled in onProcess and onGet.
        loadData(1, 1);
        HashMap<String, String> map = new HashMap<>();
        map.put("match_id", matchId);
        BoxLogUtils.logEventWithParams("ksjnh001", map, false);
    }

    @Override
    public BaseObject onProcess(int id, int what, Object... objects) {
        if (id == 1) {
            DataAcquirer<NewMatchInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(OnlineServices.getNewMatchDetailUrl(matchId), new NewMatchInfo());
        } else if (id == 2) {
            // Each checked id is used as an index into availableClasses, so this depends on the
            // adapter's item ids equalling row positions.
            ArrayList<NewMatchInfo.ClassDetail> classDetails = matchInfo.availableClasses;
            ArrayList<String> classIds = new ArrayList<>();
            long[] checkedIds = availableListView.getCheckedItemIds();
            for (long index : checkedIds) {
                classIds.add(classDetails.get((int) index).classId);
            }
            DataAcquirer<OnlineNewMatchApplyInfo> acquirer = new DataAcquirer<>();
            // ArrayList.toString sends the ids bracketed and comma-space separated, so ids a and b
            // are sent as "[a, b]".
            return acquirer.post(OnlineServices.getApplyNewMatchUrl(), OnlineServices.getApplyNewMatchParams(matchId, classIds.toString()), new OnlineNewMatchApplyInfo());
        }
        return null;
    }

    @Override
    public void onGet(int id, int what, BaseObject baseObject, Object... objects) {
        super.onGet(id, what, baseObject, objects);
        if (id == 1) {
            matchInfo = (NewMatchInfo) baseObject;
            // A failed load leaves the page with no lists, and the bottom button stays disabled.
            if (matchInfo == null)
                return;
            if (fromPush) {
                HashMap map = new HashMap();
                map.put("matchType", matchInfo.matchType + "");
                BoxLogUtils.logEventWithParams("600048", map, false);
            }
            matchTitleView.setText(matchInfo.title);
            // Times arrive in seconds and are multiplied by 1000 for milliseconds; for example, 60
            // becomes 60000. The long literal keeps a large int from overflowing.
            matchDescView.setText("比赛时间：" + DateUtils.format(matchInfo.startTime * 1000L, "yyyy.MM.dd") + " - " + DateUtils.format(matchInfo.endTime * 1000L, "yyyy.MM.dd")
                    + "\n" + "报名方式：老师为选择的班级报名，报名后班级中的学生即可参加");
            rulesView.setText(matchInfo.rulesTitle + "  >");

            // With no available classes the tip is hidden too, because there is nothing to enter.
            if (matchInfo.availableClasses.isEmpty()) {
                availablePanel.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
            } else
                availableAdapter.setItems(matchInfo.availableClasses);
            if (matchInfo.unavailableClasses.isEmpty())
                unavailablePanel.setVisibility(View.GONE);
            else
                unavailableAdapter.setItems(matchInfo.unavailableClasses);
            // The float ball is shown only when the match has a lottery, and its tap handler
            // onShow reads matchInfo.lotteryUrl.
            if (matchInfo.showLuckyDraw) {
                luckyDrawBall.setVisibility(View.VISIBLE);
            } else {
                luckyDrawBall.setVisibility(View.GONE);
            }
        } else if (id == 2) {
            OnlineNewMatchApplyInfo info = (OnlineNewMatchApplyInfo) baseObject;
            // Subject "0" goes to a notification screen; every other subject shows a success
            // dialog instead.
            if ("0".equals(subjectType)) {
                // Saved for shareDialogListener, which builds the share link from it.
                shareUrl = info.shareUrl;
                // The checked ids are read again, in the same way as in onProcess, to build the
                // class id argument.
                ArrayList<NewMatchInfo.ClassDetail> classDetails = matchInfo.availableClasses;
                ArrayList<String> classIds = new ArrayList<>();
                long[] checkedIds = availableListView.getCheckedItemIds();
                for (long index : checkedIds) {
                    classIds.add(classDetails.get((int) index).classId);
                }
                StringBuffer classId = new StringBuffer();
                // Joins the ids with plain commas and no brackets; for example, a and b become
                // "a,b", unlike the form sent to the server.
                if (classIds != null && classIds.size() > 0) {
                    for (int i = 0; i < classIds.size(); i++) {
                        classId.append(classIds.get(i));
                        if (i != classIds.size() - 1) {
                            classId.append(",");
                        }
                    }
                }
                // Match type 0 uses the nine-match screen, which is not passed match_type; every
                // other type uses the general screen with match_type added.
                if (matchType == 0) {
                    Bundle args = new Bundle();
                    args.putString("matchId", matchId);
                    args.putString("classIds", classId.toString());
                    args.putString("share_url", info.shareUrl);
                    args.putSerializable("share_url_list", info.shareUrlMap);
                    args.putString("lottery_url", matchInfo.lotteryUrl);
                    args.putString("subject_type", subjectType);
                    args.putInt("homework_type", homeworkType);
                    MathNineMatchNotificationFragment notificationFragment = (MathNineMatchNotificationFragment) Fragment.instantiate(getActivity(), MathNineMatchNotificationFragment.class.getName(), args);
                    showFragment(notificationFragment);


                } else {
                    Bundle args = new Bundle();
                    args.putString("matchId", matchId);
                    args.putString("classIds", classId.toString());
                    args.putString("share_url", info.shareUrl);
                    args.putSerializable("share_url_list", info.shareUrlMap);
                    args.putString("lottery_url", matchInfo.lotteryUrl);
                    args.putString("subject_type", subjectType);
                    args.putInt("homework_type", homeworkType);
                    args.putInt("match_type", matchType);

                    MathMatchNotificationFragment notificationFragment = (MathMatchNotificationFragment) Fragment.instantiate(getActivity(), MathMatchNotificationFragment.class.getName(), args);
                    showFragment(notificationFragment);

                }

            } else {
                // Builds a list of the entered class names joined by full-width commas for the
                // success dialog.
                Bundle bundle = new Bundle();
                StringBuffer applyedClassNames = new StringBuffer();
                for (int i = 0; i < info.joinClassList.size(); i++) {
                    // A separator goes before every entry after the first, so an id with no match
                    // in availableClasses still adds its comma but no name.
                    if (i != 0) {
                        applyedClassNames.append("，");
                    }
                    // joinClassList holds the classes' ids: the dialog names each class
                    for (NewMatchInfo.ClassDetail detail : matchInfo.availableClasses) {
                        if (TextUtils.equals(detail.classId, info.joinClassList.get(i))) {
                            applyedClassNames.append(detail.className);
                        }
                    }
                }
                bundle.putString("applyed_class", applyedClassNames.toString());
                // Shows NewMatchApplySuccessDialog centred, with the name list passed in its
                // bundle.
                FrameDialog dialog = FrameDialog.createCenterDialog(getActivity(), NewMatchApplySuccessDialog.class, 40, bundle);
                dialog.show(this);
            }
            //并且生成一条通知到:新进行了报名
            sendApplyNotification(info);
        }
    }

    /**
     * Sends a homework group message of kind 4 whose content is the match id, addressed to the
     * classes the server reports as joined; a null info or join list gives an empty target list.
     */
    private void sendApplyNotification(OnlineNewMatchApplyInfo info){
        IMHomeworkService imHomeworkService = (IMHomeworkService) getSystemService("service_im_teacher");

        List<String> classIds = new ArrayList<>();
        List<String> contents = new ArrayList<>();
        if (info != null && info.joinClassList != null){
            classIds.addAll(info.joinClassList);
        }
        contents.add(matchId);
        imHomeworkService.sendHomeworkMessageToGroups(4, contents, classIds);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_bottom) {
            HashMap map = new HashMap();
            map.put("source", fromPush ? "push" : "list");
            // matchInfo is set here, because the button is enabled only after a row is checked,
            // and rows exist only once request 1 has filled the list.
            map.put("matchType", matchInfo.matchType + "");
            BoxLogUtils.logEventWithParams("600047", map, false);
            // Starts request 2, the entry post.
            loadData(2, 2);
            HashMap<String, String> map1 = new HashMap<>();
            map1.put("match_id", matchId);
            BoxLogUtils.logEventWithParams("ksjnh003", map1, false);
            if (matchType == 12){
                BoxLogUtils.logEvent("hzxx811");
            }
        } else if (id == R.id.tv_rules) {
            // The rules page opens only once details are loaded; the event below is logged either
            // way.
            if (matchInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL, matchInfo.rulesUrl);
                WebFragment regFragment = newFragment(getActivity(), WebFragment.class);
                regFragment.setArguments(bundle);
                showFragment(regFragment);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("match_id", matchId);
            BoxLogUtils.logEventWithParams("ksjnh004", map ,false);
            if (matchType == 12){
                BoxLogUtils.logEvent("hzxx809");
            }

        }else if (id == R.id.experience_btn){
            HashMap<String, String> map = new HashMap<>();
            map.put("match_id", matchId);
            BoxLogUtils.logEventWithParams("ksjnh002", map ,false);
            // The guide is shown once per install for match type 12. The flag is saved as soon as
            // the guide opens, so leaving the guide early does not bring it back.
            if (matchType == 12 && !AppPreferences.getBoolean(GUIDE_PREF_KEY, false)){
                //显示引导
                NevesQuestionGuideFragment fragment = BaseUIFragment.newFragment(getActivity(), NevesQuestionGuideFragment.class);
                fragment.setOnFinishListener(new NevesQuestionGuideFragment.OnFinishListener() {
                    @Override
                    public void onFinish() {
                        // Play opens only when the guide reports that it has finished.
                        openPlayFragment();
                    }
                });
                showFragment(fragment);
                AppPreferences.setValue(GUIDE_PREF_KEY, true);
            }else{
                openPlayFragment();
            }

            if (matchType == 12){
                BoxLogUtils.logEvent("hzxx810");
            }

        }
    }

    /**
     * Opens the play screen for this match with fixed scene, source and subject values, plus the
     * current homework type and match id.
     */
    private void openPlayFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_args_homework_type", homeworkType);
        bundle.putInt("bundle_args_scene", 1);
        bundle.putString("bundle_args_from", "params_from_homework");
        bundle.putInt("bundle_args_subject_type", 0);
        bundle.putString("bundle_args_matchId", matchId);
        MainPlayFragment playFragment = newFragment(getActivity(), MainPlayFragment.class);
        playFragment.setArguments(bundle);
        // No entry animation, and the slide listener below does nothing on any panel event.
        playFragment.setAnimationType(AnimType.ANIM_NONE);
        playFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
            }

            @Override
            public void onPanelOpened(View view) {
            }

            @Override
            public void onPanelClosed(View view) {
            }
        });
        showFragment(playFragment);
    }

    /**
     * Adapter for both class lists; it marks rows as checkable or not from each class's open and
     * entered flags.
     */
    class ClassListAdapter extends SingleTypeAdapter<NewMatchInfo.ClassDetail> {

        public ClassListAdapter(Context context) { super(context); }

        @Override
        public boolean hasStableIds() { return true; }

        @Override
        public boolean isEnabled(int position) {
            NewMatchInfo.ClassDetail item = (NewMatchInfo.ClassDetail) getItem(position);
            // Closed classes and classes already entered are disabled, so the list does not let
            // them be checked.
            return item.isOpen && !item.isApplied;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;
            // Recycles row views, and a Holder kept in the view tag saves repeated findViewById
            // calls.
            if (view == null) {
                holder = new Holder();
                view = View.inflate(context, R.layout.item_match_select_class, null);
                holder.classPhoto = (ImageView) view.findViewById(R.id.class_photo);
                holder.checkIcon = (ImageView) view.findViewById(R.id.iv_check);
                holder.classNameView = (TextView) view.findViewById(R.id.tv_class);
                holder.matchGroupView = (TextView) view.findViewById(R.id.tv_match_group);
                view.setTag(holder);
            } else holder = (Holder) view.getTag();
            NewMatchInfo.ClassDetail item = (NewMatchInfo.ClassDetail) getItem(position);
            ImageUtil.displayImage(item.headPhoto, holder.classPhoto, R.drawable.icon_class_genric);
            holder.classNameView.setText(item.className);
            // The name is drawn in its disabled state under the same condition as isEnabled.
            holder.classNameView.setEnabled(item.isOpen && !item.isApplied);

            if (item.isOpen) {
                // The parent is the ListView, which holds the checked state, so the icon mirrors
                // it here.
                ListView listView = (ListView) parent;
                // A class already entered shows no icon; an open one that is not yet entered shows
                // the icon, selected when its row is checked.
                if (item.isApplied)
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                else {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.checkIcon.setSelected(listView.isItemChecked(position));
                }
            } else
                holder.checkIcon.setVisibility(View.INVISIBLE);
            // The group text gets an "entered" suffix for classes already entered and a "not yet
            // open" suffix for closed ones.
            holder.matchGroupView.setText(item.matchGroup + (item.isOpen ? (item.isApplied ? "(已报名)" : "") : "(该年级比赛暂未开放)"));
            return view;
        }

        class Holder {
            public ImageView classPhoto, checkIcon;
            public TextView classNameView, matchGroupView;
        }
    }

    /**
     * 重写方法实现去掉下划线
     */
    public class NoUnderlineURLSpan extends URLSpan {

        public NoUnderlineURLSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Needs the fragment to be attached when drawing, because the colour is read through
            // getActivity.
            ds.setColor(getActivity().getResources().getColor(R.color.default_blue));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onShow() {
        Bundle bundle = new Bundle();
        bundle.putString(WebFragment.WEBURL, matchInfo.lotteryUrl);
        showFragment((WebFragment) Fragment.instantiate(getContext(), WebFragment.class.getName(), bundle));
        HashMap<String, String> map = new HashMap<>();
        map.put("match_id", matchId);
        BoxLogUtils.logEventWithParams("ksjnh005", map, false);
    }

    /**
     * Handles the share dialog choice. Types 1 to 4 start a share on one platform and use
     * shareListener for the result, while type 5 skips sharing and closes all fragments.
     */
    private DialogUtils.OnShareDialogListener shareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dialog, int type) {
            // Saved so that shareListener can label its result events with the same choice.
            selectedShareType = type;
            ShareContent shareContent = new ShareContent();
            shareContent.title = "趣味比拼活动通知，请家长查收";
            shareContent.text = "数学老师发起了趣味比拼活动，快鼓励孩子积极参与吧";
            // The token is appended with "&", so shareUrl must already hold a query string; for
            // example, "...?id=7" becomes "...?id=7&token=" followed by the user id.
            shareContent.url = shareUrl + "&token=" + Utils.getCurrentUserId();
            shareContent.titleUrl = shareUrl + "&token=" + Utils.getCurrentUserId();
            shareContent.description = "数学老师发起了趣味比拼活动，快鼓励孩子积极参与吧";
            shareContent.imageUrl = getString(R.string.logo_url);
            shareContent.site = getResources().getString(
                    R.string.share_title);
            shareContent.siteUrl = "http://share.example";
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType + "");

            if (type == 1) {
                map.put("shareType", "微信");
                shareService.shareToWechat(getActivity(), shareContent, shareListener);
            } else if (type == 2) {
                map.put("shareType", "朋友圈");
                shareService.shareToWechatMoments(getActivity(), shareContent, shareListener);
            } else if (type == 3) {
                map.put("shareType", "QQ");
                shareService.shareToQQ(getActivity(), shareContent, shareListener);
            } else if (type == 4) {
                map.put("shareType", "QQ空间");
                shareService.shareToQZone(getActivity(), shareContent, shareListener);
            } else if (type == 5) {
                ActionUtils.sendHomeworkChange();
                ActionUtils.sendHomeworkChange();
                removeAllFragment();
            }

            // Logged for every type; type 5 leaves the map without a shareType entry.
            BoxLogUtils.logEventWithParams("600222", map, false);

        }
    };
    /**
     * Logs the outcome of a share under its own event, with the platform label taken from
     * selectedShareType. Completing or cancelling sends the homework change action and closes all
     * fragments, while an error leaves the page open.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onError(Platform platform, int action, Throwable t) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType + "");

            // Any value outside 1 to 4 leaves shareType out of the event.
            if (selectedShareType == 1) {
                map.put("shareType", "微信");
            } else if (selectedShareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (selectedShareType == 3) {
                map.put("shareType", "QQ");
            } else if (selectedShareType == 4) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600224", map, false);
        }

        @Override
        public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType + "");

            if (selectedShareType == 1) {
                map.put("shareType", "微信");
            } else if (selectedShareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (selectedShareType == 3) {
                map.put("shareType", "QQ");
            } else if (selectedShareType == 4) {
                map.put("shareType", "QQ空间");
            }
            BoxLogUtils.logEventWithParams("600223", map, false);

            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
            removeAllFragment();
        }

        @Override
        public void onCancel(Platform platform, int action) {
            HashMap<String, String> map = new HashMap<>();
            map.put("subject", subjectType);
            map.put("homeworkType", homeworkType + "");

            if (selectedShareType == 1) {
                map.put("shareType", "微信");
            } else if (selectedShareType == 2) {
                map.put("shareType", "朋友圈");
            } else if (selectedShareType == 3) {
                map.put("shareType", "QQ");
            } else if (selectedShareType == 4) {
                map.put("shareType", "QQ空间");
            }
            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
            removeAllFragment();
            BoxLogUtils.logEventWithParams("600225", map, false);
        }
    };

}
