/*
 * Shows one match's details and the teacher's classes, lets the teacher tick classes that are open
 * and not yet signed up, and signs those classes up. Setting up the view starts the SIGN_CLASS
 * load. onProcess fetches the match info, and onGet fills the title, description, rules and class
 * list. Ticking a row enables the bottom panel, and clicking it starts CHECK_CLASS. onProcess
 * posts the ticked class ids, then onGet clears the stacks, opens a result page chosen by
 * matchType and sends an IM notice. The matchInfo field, set by the first load, is shared by the
 * rules click, the sign-up request and the result handling.
 */
package com.cyvorio.rc.teacher.modules.homework.chinesematch;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineChMatchInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseMatchSignInfo;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class ChMatchSignFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    /**
     * Read from the arguments. The values 6 and 7 decide the result page, the event logged on the
     * rules click and whether the group line is shown in each row.
     */
    private int matchType;
    private TextView tipView;
    private String matchId;
    private boolean isFromPush;
    /**
     * Stays null until the SIGN_CLASS load returns a result; while it is null the rules click does
     * nothing.
     */
    private OnlineChMatchInfo matchInfo;
    private TextView matchTitleView,matchDescView,rulesView;
    private ListView classListView;
    private ClassListAdapter classAdapter;
    private View bottomPanel,availablePanel;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Arguments are optional. Without them matchId stays null and matchType stays 0, so no
        // branch that tests for 6 or 7 is taken.
        if (getArguments() != null) {
            matchId = getArguments().getString("matchId");
            isFromPush = getArguments().getBoolean("is_from_push");
            matchType = getArguments().getInt("matchType");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_sign_chinese_match, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("活动详情");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        tipView = ((TextView) view.findViewById(R.id.tv_tip));
        String prefix = "请在报名前确认班级所属年级与活动年级是否一致，如有问题请在报名前致电";
        String text = prefix+"4000000000"+"进行修改";
        SpannableString clickString = new SpannableString(text);
        // 电话号码部分可点击拨号
        clickString.setSpan(new NoUnderlineURLSpan("tel:4000000000"), prefix.length(), prefix.length() + "4000000000".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        tipView.setText(clickString);
        // LinkMovementMethod makes the span respond to taps. Without it the number would only be
        // styled and would not open the dialer.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        matchTitleView=(TextView) view.findViewById(R.id.tv_match_title);
        matchDescView=(TextView) view.findViewById(R.id.tv_match_desc);
        rulesView=(TextView) view.findViewById(R.id.tv_rules);
        rulesView.setOnClickListener(this);
        ((TextView)view.findViewById(R.id.tv_btn)).setText("确认报名");
        bottomPanel=view.findViewById(R.id.rl_bottom);
        bottomPanel.setOnClickListener(this);
        // Starts disabled; only the item click listener enables it, once at least one row is
        // checked.
        bottomPanel.setEnabled(false);
        classListView=(ListView) view.findViewById(R.id.lv_available_class);
        classAdapter = new ClassListAdapter(getContext());
        classListView.setAdapter(classAdapter);
        classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Redraws the rows so that getView copies each row's checked state onto its check
                // icon. The button then follows whether any id is checked.
                classAdapter.notifyDataSetChanged();
                bottomPanel.setEnabled(classListView.getCheckedItemIds().length > 0);
            }
        });
        availablePanel=view.findViewById(R.id.ll_available_panel);
        // The same constant is passed as both action and type; onProcess and onGet branch on
        // action only.
        loadData(SIGN_CLASS, SIGN_CLASS);
    }

    private static final int SIGN_CLASS = 1;
    private static final int CHECK_CLASS = 2;//报名班级
    @Override
    public BaseObject onProcess(int action, int type, Object... exts) {
        if (action == SIGN_CLASS) {
            DataAcquirer<OnlineChMatchInfo> dataAcquirer = new DataAcquirer<>();
            String url = OnlineServices.getChineseMatchClassListUrl(matchId);
            return dataAcquirer.get(url, new OnlineChMatchInfo());
        } else if (action == CHECK_CLASS) {
            ArrayList<OnlineChMatchInfo.ClassDetail> classes = matchInfo.classDetails;
            ArrayList<String> classIds = new ArrayList<>();
            // Each checked id is used as an index into classDetails to find the server class id.
            // For example, checked ids 0 and 2 pick the first and third classes.
            for (long id : classListView.getCheckedItemIds()) {
                classIds.add(classes.get((int) id).classId);
            }

            DataAcquirer<OnlineChineseMatchSignInfo> dataAcquirer = new DataAcquirer<>();
            String url =  OnlineServices.classJoinChineseMatchUrl();
            // ArrayList.toString joins the ids as a bracketed, comma-separated list. Ids "12" and
            // "15" become "[12, 15]".
            String paramStr = classIds.toString();
            return dataAcquirer.post(url, OnlineServices.buildMatchClassParams(matchId, paramStr),
                    new OnlineChineseMatchSignInfo());
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... exts) {
        super.onGet(action, type, result, exts);
        if (action == SIGN_CLASS) {
            matchInfo = (OnlineChMatchInfo) result;
            // A null result stops here, which leaves the fields empty and the button disabled.
            if (matchInfo == null) {
                return;
            }
            matchTitleView.setText(matchInfo.matchName);
            StringBuffer matchDesc=new StringBuffer();
            matchDesc.append("活动时间：");
            // Times are multiplied from seconds to milliseconds, so 60 becomes 60000. The L suffix
            // makes the product a long, so large second counts cannot overflow an int.
            matchDesc.append(DateUtils.format(matchInfo.startTime * 1000L, "yyyy.MM.dd"));
            matchDesc.append(" - ");
            matchDesc.append(DateUtils.format(matchInfo.endTime * 1000L, "yyyy.MM.dd"));
            matchDesc.append("\n报名方式：老师为选择的班级报名，报名后班级中的学生即可参加");
            // The reward line is added only when rewardType equals 6.
            if (matchInfo.rewardType == 6) {
                matchDesc.append("\n奖励：根据学生答题情况奖励");
            }
            matchDescView.setText(matchDesc.toString());
            rulesView.setText(matchInfo.rulesText);
            // With no classes, the list panel and the grade tip are hidden. Nothing can be
            // checked, so the button stays disabled.
            if (matchInfo.classDetails.isEmpty()) {
                availablePanel.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
            } else {
                classAdapter.setItems(matchInfo.classDetails);
            }
        } else if (action == CHECK_CLASS) {
            // These clears run before showFragment, so the result page is opened after the
            // existing fragments are removed rather than on top of them.
            ActionUtils.clearCache();
            ActionUtils.clearStack();
            removeAllFragment();
            OnlineChineseMatchSignInfo info = (OnlineChineseMatchSignInfo) result;
            // A matchType of 6 opens ChPoetryMatchNotificationFragment and any other value opens
            // ChMatchSuccessFragment. Both pages get the sign-up result and matchType under the
            // same keys.
            if (6 == matchType){
                Bundle args = new Bundle();
                args.putSerializable("assignWorkInfoList", info);
                args.putInt("matchType",matchType);
                ChPoetryMatchNotificationFragment fragment = ChPoetryMatchNotificationFragment.newFragment(getActivity(), ChPoetryMatchNotificationFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }else {
                Bundle args = new Bundle();
                args.putSerializable("assignWorkInfoList", info);
                args.putInt("matchType",matchType);
                ChMatchSuccessFragment fragment = ChMatchSuccessFragment.
                        newFragment(getActivity(), ChMatchSuccessFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }
            //IM消息通知学生报名消息
            sendHomeworkNotice(info);
        }
    }

    /**
     * Notifies the groups of the joined classes, by their ids; a null result or null id list still
     * sends the message with an empty id list.
     */
    private void sendHomeworkNotice(OnlineChineseMatchSignInfo info) {
        IMHomeworkService imHomeworkService = (IMHomeworkService) getSystemService("service_im_teacher");
        //获取班级名称
        List<String> assignHomeIds = new ArrayList<>();
        List<String> classIds = new ArrayList<String>();
        if (info != null){
            if (info.joinClassIds != null){
                classIds.addAll(info.joinClassIds);
            }
        }
        // The match id is the only entry in the homework id list sent with the class ids.
        assignHomeIds.add(matchId);
        imHomeworkService.sendHomeworkMessageToGroups(4, assignHomeIds, classIds);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_rules:
                if (matchInfo!=null) {
                    Bundle args = new Bundle();
                    args.putString(WebFragment.WEBURL, matchInfo.rulesUrl);
                    WebFragment fragment = newFragment(getActivity(), WebFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                    // Only types 6 and 7 log an event; other types open the rules page without
                    // logging.
                    switch (matchType) {
                        case 6:
                            BoxLogUtils.logEvent("sc0001");
                            break;
                        case 7:
                            BoxLogUtils.logEvent("xq0001");
                            break;
                        default:
                            break;
                    }

                }
                break;
            case R.id.rl_bottom:
                // Clicks reach this case only while the panel is enabled, that is, while at least
                // one row is checked.
                loadData(CHECK_CLASS, CHECK_CLASS);
                break;
            default:
                break;
        }
    }
    /**
     * Keeps URLSpan's tap handling but draws the link in the default blue with no underline.
     * updateDrawState reads the color through getActivity(), so it needs the fragment to be
     * attached.
     */
    public class NoUnderlineURLSpan extends URLSpan {
        public NoUnderlineURLSpan(String url) {
            super(url);
        }
        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(getActivity().getResources().getColor(R.color.default_blue));
            paint.setUnderlineText(false);
        }
    }
    /**
     * A row can be checked only when its class is opened and not signed up. getView greys the name
     * by the same rule that isEnabled uses to make ListView ignore taps on other rows.
     */
    class ClassListAdapter extends SingleTypeAdapter<OnlineChMatchInfo.ClassDetail> {

        public ClassListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Inflates a row and caches its views in a Holder tag only for a new row; recycled
            // rows reuse the tag so findViewById is not repeated.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(context, R.layout.item_chinese_match_select_class, null);
                holder.photoView = (ImageView) convertView.findViewById(R.id.class_photo);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.classNameView = (TextView) convertView.findViewById(R.id.tv_class);
                holder.groupView = (TextView) convertView.findViewById(R.id.tv_match_group);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            OnlineChMatchInfo.ClassDetail classDetail = getItem(position);
            ImageUtil.displayImage(classDetail.photoUrl, holder.photoView, R.drawable.icon_class_genric);
            holder.classNameView.setText(classDetail.className);
            holder.classNameView.setEnabled(classDetail.opened && !classDetail.signedUp);
            if (classDetail.opened) {
                ListView parentView = (ListView) parent;
                // Classes that are already signed up show a blue status badge instead of the check
                // icon. The icon is INVISIBLE rather than GONE, so the row layout keeps its space.
                if (classDetail.signedUp) {
                    holder.checkView.setVisibility(View.INVISIBLE);
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText("已报名");
                    holder.statusView.setTextColor(getResources().getColor(R.color.color_01affe));
                    holder.statusView.setBackgroundResource(R.drawable.bg_corner_4_blue);
                } else {
                    holder.checkView.setVisibility(View.VISIBLE);
                    // The icon's selected state mirrors the ListView's checked state for this
                    // position, which is why the item click listener refreshes the adapter.
                    holder.checkView.setSelected(parentView.isItemChecked(position));
                    holder.statusView.setVisibility(View.GONE);
                }
            } else {
                // Classes that are not opened show a grey status badge and no check icon, whatever
                // their signed-up flag.
                holder.checkView.setVisibility(View.INVISIBLE);
                holder.statusView.setText("未开放年级");
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setTextColor(getResources().getColor(R.color.color_d6d6d6));
                holder.statusView.setBackgroundResource(R.drawable.bg_corner_4_stroke_d6dbe1);
            }
            // For type 7 the group line is hidden. Otherwise it shows groupName plus a suffix: the
            // signed-up mark for signed-up classes, the not-opened note for closed ones, and
            // nothing for open unsigned ones.
            if (matchType == 7) {
                holder.groupView.setVisibility(View.GONE);

            } else {
                holder.groupView.setText(
                        classDetail.groupName +
                                (classDetail.opened ? (classDetail.signedUp ? "(已报名)" : "") : "(该年级活动暂未开放)")
                );
                holder.groupView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            OnlineChMatchInfo.ClassDetail classDetail = getItem(position);
            // Returning false makes ListView skip the click and leave the row unchecked, so
            // signed-up or closed classes never reach the sign-up request.
            return classDetail.opened && !classDetail.signedUp;
        }

        @Override
        public boolean hasStableIds() {
            // ListView tracks checked ids only for adapters with stable ids. Without this,
            // getCheckedItemIds returns an empty array and the sign-up button could never be
            // enabled.
            return true;
        }

        class Holder {
            public ImageView photoView;
            public ImageView checkView;
            public TextView classNameView;
            public TextView groupView;
            public TextView statusView;
        }
    }
}
