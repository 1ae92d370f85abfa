/*
 * Shows an English match's details and lets a teacher sign classes up for it. After the view is
 * built, loadData(1, 1) runs onProcess action 1 to fetch the match's class list, and onGet fills
 * the title, dates, rules and two class lists. Checking rows in the available list enables the
 * confirm button, which runs action 2 to post the checked class ids; its result clears the shown
 * fragments, opens a notification fragment and sends an IM homework message. The rules click, the
 * practice action and the sign-up request all read matchInfo, so they depend on the first load
 * having finished. ClassListAdapter draws both lists and decides which rows can be checked.
 */
package com.cyvorio.rc.teacher.modules.homework.englishmatch;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.commons.services.module.ModuleManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.EnMatchClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnglishMatchSignInfo;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.List;

public class EnMatchSelectClassFragment extends BaseUIFragment<UIFragmentHelper>
        implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private TextView rulesView;
    private View availablePanel;
    private View unavailablePanel;
    private View availableTitle, unavailableTitle;
    private ListView availableList, unavailableList;
    private ClassListAdapter availableAdapter, unavailableAdapter;
    /**
     * Null until action 1 returns a result; the sign-up request and openCheckpointMap read it
     * directly, so they must only run after that load.
     */
    private EnMatchClassInfo matchInfo;
    private String matchId;
    /**
     * Read from the arguments under "ssmatchType" and only passed on to the notification fragment
     * under the same key.
     */
    private int matchType;
    private ModuleManager moduleManager;

    /**
     * Link span for the tip's phone number: it draws the link in the app's blue without the
     * underline URLSpan would draw, while clicks still go through URLSpan with the tel: URL.
     */
    public class NoUnderlineURLSpan extends URLSpan {
        public NoUnderlineURLSpan(String linkUrlString) {
            super(linkUrlString);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Reads colours through getActivity(), so it assumes the fragment is attached whenever
            // the span is drawn.
            ds.setColor(getActivity().getResources().getColor(R.color.default_blue));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Without arguments, matchId stays null and matchType stays 0.
        if (getArguments() != null) {
            matchId = getArguments().getString("matchId");
            matchType = getArguments().getInt("ssmatchType");
        }
        // Only openCheckpointMap uses this manager.
        moduleManager = (ModuleManager) getActivity().getSystemService("com.cyvorio.module_manager");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_apply_en_match, null);
    }

    private TextView rightTextView;
    /**
     * Acts only while the title bar's right text equals the label onGet sets for status 11, so
     * clicks are ignored when that view shows other text.
     */
    private View.OnClickListener practiceClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            if(TextUtils.equals("题目试做", rightTextView.getText().toString())) {
                openCheckpointMap();
            }
        }
    };

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("比赛详情");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        rightTextView = getUIFragmentHelper().getBoxTitleBar().getRightTextView();
        TextView tipView = (TextView) view.findViewById(R.id.tv_tip);
        String strTip = "请在报名前确认班级所属年级与比赛年级是否一致，如有问题请在报名前致电" +
                "4001234567" + "进行修改";
        SpannableString spannableString = new SpannableString(strTip);
        // The span starts at the prefix's length and ends the number's length later, so only the
        // digits form the link; the prefix literal appears three times, and all copies must stay
        // identical or the span misses the digits.
        spannableString.setSpan(new NoUnderlineURLSpan("tel:4001234567"),
                "请在报名前确认班级所属年级与比赛年级是否一致，如有问题请在报名前致电".length(),
                "请在报名前确认班级所属年级与比赛年级是否一致，如有问题请在报名前致电".length() + "4001234567".length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(spannableString);
        // Without LinkMovementMethod the span is drawn but never receives clicks.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());


        titleView = (TextView) view.findViewById(R.id.tv_match_title);
        descView = (TextView) view.findViewById(R.id.tv_match_desc);
        rulesView = (TextView) view.findViewById(R.id.tv_rules);
        rulesView.setOnClickListener(this);
        final TextView btn = (TextView) view.findViewById(R.id.tv_btn);
        btn.setText("确认报名");
        btn.setOnClickListener(this);
        // Stays disabled until at least one available class is checked.
        btn.setEnabled(false);

        availableTitle = view.findViewById(R.id.tv_available_list_title);
        unavailableTitle = view.findViewById(R.id.tv_unavailable_list_title);
        availableList = (ListView) view.findViewById(R.id.lv_available_class);
        unavailableList = (ListView) view.findViewById(R.id.lv_unavailable_class);
        availableAdapter = new ClassListAdapter(getContext());
        availableList.setAdapter(availableAdapter);
        availableList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                // Redraws the rows so getView refreshes each check image from isItemChecked, then
                // enables the button only while some row is checked.
                availableAdapter.notifyDataSetChanged();
                btn.setEnabled(availableList.getCheckedItemIds().length > 0);
            }
        });
        // The unavailable list gets no click listener; what its rows allow comes only from the
        // adapter's isEnabled.
        unavailableAdapter = new ClassListAdapter(getContext());
        unavailableList.setAdapter(unavailableAdapter);
        availablePanel = view.findViewById(R.id.ll_available_panel);
        unavailablePanel = view.findViewById(R.id.ll_unavailable_panel);
        loadData(1, 1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        // Action 1 fetches the class list for matchId and parses it into an EnMatchClassInfo.
        if (action == 1) {
            return new DataAcquirer<EnMatchClassInfo>().get(OnlineServices.getMatchClassListUrl(matchId),
                    new EnMatchClassInfo());
        } else if (action == 2) {
            ArrayList<EnMatchClassInfo.ClassDetail> list = matchInfo.availableClasses;
            ArrayList<String> classids = new ArrayList<String>();
            // Each checked id is cast to int and used as an index into availableClasses; for
            // example, checked ids {0, 2} collect the first and third class ids.
            for (long index : availableList.getCheckedItemIds()) {
                classids.add(list.get((int) index).classId);
            }
            // The ids are sent as ArrayList.toString output, for example "[c1, c3]".
            return new DataAcquirer<OnlineEnglishMatchSignInfo>().post(OnlineServices.classJoinMatchUrl(),
                    OnlineServices.createMatchClassParams(matchId, classids.toString()),
                    new OnlineEnglishMatchSignInfo());
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        if (action == 1) {
            matchInfo = (EnMatchClassInfo) result;
            // On a null result the views keep their inflated state and matchInfo stays null, so
            // the rules click does nothing.
            if (matchInfo == null) {
                return;
            }
            titleView.setText(matchInfo.title);
            // The times are in seconds; multiplying by 1000L gives milliseconds as a long, which
            // avoids int overflow.
            String startTime = DateUtils.format(matchInfo.startTime * 1000L, "yyyy.MM.dd");
            String endTime = DateUtils.format(matchInfo.endTime * 1000L, "yyyy.MM.dd");
            descView.setText("比赛时间：" + startTime + " - " + endTime + "\n报名方式：老师为选择的班级报名，" +
                    "报名后班级中的学生即可参加");
            rulesView.setText(matchInfo.rulesText);
            // An empty class list hides its whole panel, title included, instead of showing an
            // empty list.
            if (matchInfo.availableClasses.isEmpty()) {
                availablePanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(availablePanel, View.GONE);
            } else {
                availableAdapter.setItems(matchInfo.availableClasses);
            }

            if (matchInfo.unavailableClasses.isEmpty()) {
                unavailablePanel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(unavailablePanel, View.GONE);
            } else {
                unavailableAdapter.setItems(matchInfo.unavailableClasses);
            }

            // Status 11 shows the practice action in the title bar; any other status hides it.
            if(matchInfo.status == 11) {
                getUIFragmentHelper().getBoxTitleBar().setRightTextVisible(true);
                getUIFragmentHelper().getBoxTitleBar().setRightText("题目试做", practiceClickListener);
            } else {
                getUIFragmentHelper().getBoxTitleBar().setRightTextVisible(false);
            }

        } else if (action == 2) {
            ActionUtils.sendHomeworkChange();
            ActionUtils.sendHomeworkChange();
            // Clears the shown fragments before the notification fragment opens with the match
            // type and the sign result.
            removeAllFragment();
            OnlineEnglishMatchSignInfo info = (OnlineEnglishMatchSignInfo) result;
            Bundle args = new Bundle();
            args.putInt("ssmatchType", matchType);
            args.putSerializable("assignWorkInfoList",info);
            EnMatchNotificationFragment fragment = BaseUIFragment.newFragment(getActivity(),
                    EnMatchNotificationFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);

            sendHomeworkNotice(info);
        }
    }

    //发送推送消息
    private void sendHomeworkNotice(OnlineEnglishMatchSignInfo info){
        IMHomeworkService imHomeworkService = (IMHomeworkService) getSystemService("service_im_teacher");
        List<String> homeworkIds = new ArrayList<String>();
        List<String> classIds = new ArrayList<String>();

        if (info != null && info.classIds != null) {
            classIds.addAll(info.classIds);
        }

        homeworkIds.add(matchId);
        imHomeworkService.sendHomeworkMessageToGroups(4, homeworkIds, classIds);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The confirm button logs two events and then posts the sign-up as action 2; the rules
        // text opens matchInfo.rulesUrl in a WebFragment only once the match is loaded.
        switch (view.getId()) {
            case R.id.tv_btn:
                UmengUtils.logEvent("confirm_btn_click", null);
                BoxLogUtils.logEventWithParams("8003", null, false);
                loadData(2, 2);
                break;
            case R.id.tv_rules:
                if (matchInfo != null) {
                    UmengUtils.logEvent("competition_form_click", null);
                    BoxLogUtils.logEventWithParams("8004", null, false);
                    Bundle args = new Bundle();
                    args.putString(WebFragment.WEBURL, matchInfo.rulesUrl);
                    WebFragment webFragment = WebFragment.newFragment(getActivity(), WebFragment.class);
                    webFragment.setArguments(args);
                    showFragment(webFragment);
                }
                break;
        }
    }

    /**
     * Draws class rows for both lists; isEnabled stops closed or already joined classes from being
     * clicked or checked.
     */
    class ClassListAdapter extends SingleTypeAdapter<EnMatchClassInfo.ClassDetail> {

        public ClassListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            Holder holder = null;
            // A new row is inflated and its views cached in a Holder tag; a recycled row reuses
            // that Holder.
            if (convertView == null) {
                view = View.inflate(context, R.layout.item_match_select_class, null);
                holder = new Holder();
                holder.photo = (ImageView) view.findViewById(R.id.class_photo);
                holder.checkView = (ImageView) view.findViewById(R.id.iv_check);
                holder.classNameView = (TextView) view.findViewById(R.id.tv_class);
                holder.groupView = (TextView) view.findViewById(R.id.tv_match_group);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (Holder) view.getTag();
            }

            EnMatchClassInfo.ClassDetail classInfo = (EnMatchClassInfo.ClassDetail) getItem(position);
            ImageUtil.displayImage(classInfo.photoUrl, holder.photo, R.drawable.icon_class_genric);
            holder.classNameView.setText(classInfo.className);
            // A closed class gets a disabled name and an invisible check image.
            holder.classNameView.setEnabled(classInfo.isOpen);
            holder.checkView.setVisibility(classInfo.isOpen ?
                    View.VISIBLE : View.INVISIBLE);

            // An open class that has already joined shows a disabled check image; an open class
            // that has not joined shows one selected to match the list's checked state. Closed
            // rows skip this block, so a recycled row's check state stays as it was, but hidden.
            if (classInfo.isOpen) {
                ListView listView = (ListView) parent;
                if (classInfo.hasJoined) {
                    holder.checkView.setEnabled(false);
                } else {
                    holder.checkView.setEnabled(true);
                    holder.checkView.setSelected(listView.isItemChecked(position));
                }
            }

            // Closed classes get a not-yet-open notice after the group name.
            holder.groupView.setText(classInfo.matchGroup + (classInfo.isOpen ? "" : "(该年级比赛暂未开放)"));
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            EnMatchClassInfo.ClassDetail classInfo = (EnMatchClassInfo.ClassDetail) getItem(position);
            return classInfo.isOpen && !classInfo.hasJoined;
        }

        @Override
        public boolean hasStableIds() {
            // ListView.getCheckedItemIds returns an empty array unless the adapter reports stable
            // ids, so the confirm button and the sign-up request depend on this.
            return true;
        }

        class Holder {
            public ImageView photo;
            public ImageView checkView;
            public TextView classNameView;
            public TextView groupView;
        }
    }

    /**
     * Passes the match id and grades to the "enmodule" module's checkpoint map; the practice
     * action only appears after onGet, so matchInfo is set by then.
     */
    private void openCheckpointMap() {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_match_id", matchInfo.matchId);
        bundle.putIntegerArrayList("bundle_args_match_grades", matchInfo.matchGrades);
        moduleManager.showModuleWithArg(this, "enmodule", "EnCheckpointMatchMapFragment", bundle);
    }
}
