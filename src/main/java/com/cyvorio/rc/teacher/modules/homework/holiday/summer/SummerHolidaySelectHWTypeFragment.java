/*
 * Entry page for assigning summer practice in one subject, with an in-class extension card and an
 * extracurricular card. Once the view exists, it loads each card's title, description, icon and
 * assigned marker from the server. It reloads them when a local broadcast reports a published
 * assignment. Tapping a card opens the next page chosen from subject_type and passes this
 * fragment's arguments on unchanged.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.holiday.science.ScienceCustomizedHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.OnlineServiceSummerHoliday;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.SummerHolidayBean;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.cn.ChCustomizedSummerHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.en.EnCustomizedSummerHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;

/**
 * 暑假作业-课内拓展-课外拓展
 *
 */
public class SummerHolidaySelectHWTypeFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private String subjectType;

    private View innerCourseLayout;
    private View outerCourseLayout;
    private View innerSetText;
    private View outerSetText;

    private ImageView innerAvatar;
    private TextView innerTitle;
    private TextView innerInfo;

    private ImageView outerAvatar;
    private TextView outerTitle;
    private TextView outerInfo;

    /**
     * Holds the local classes whose transfer_state is "0", queried in onViewCreatedImpl.
     */
    protected ArrayList<ClassItem> classItems;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        Bundle args = getArguments();
        // subject_type stays null without arguments; onClick then routes the in-class card to the
        // generic in-class selector.
        if (args != null) {
            subjectType = args.getString("subject_type");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        View view = View.inflate(getActivity(), R.layout.layout_sh_select_type, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("布置暑假练习");
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);

        innerCourseLayout = view.findViewById(R.id.layout_inner_course);
        outerCourseLayout = view.findViewById(R.id.layout_outer_course);

        innerSetText = view.findViewById(R.id.text_inner_set);
        outerSetText = view.findViewById(R.id.text_outer_set);

        innerAvatar = (ImageView) view.findViewById(R.id.image_inner_avatar);
        innerTitle = (TextView) view.findViewById(R.id.text_inner_title);
        innerInfo = (TextView) view.findViewById(R.id.text_inner_info);

        outerAvatar = (ImageView) view.findViewById(R.id.image_outer_avatar);
        outerTitle = (TextView) view.findViewById(R.id.text_outer_title);
        outerInfo = (TextView) view.findViewById(R.id.text_outer_info);

        innerCourseLayout.setOnClickListener(this);
        outerCourseLayout.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        // Reloads when a holiday assignment is published (the pages opened from here send one or
        // both of these).
        filter.addAction("com.cyvorio.rc.action_homeworkchange");
        filter.addAction("com.cyvorio.rc.action_assign_homework_succeed");
        MsgCenter.registerLocalReceiver(reloadReceiver, filter);

        // 查找本地班级
        ClassTable classTable = DataBaseManager.getInstance()
                .getTable(ClassTable.class);
        classItems = (ArrayList<ClassItem>) classTable.query(
                "transfer_state=?", new String[]{"0"}, null);
        // QRCODE is only a request type tag here; onProcess ignores it.
        loadDefaultData(QRCODE);
    }

    @Override
    public BaseObject onProcess(int types, int actionType, Object... results) {
        // Every request, whatever its type, fetches the holiday overview for subject_type.
        String url = OnlineServices.showAssignHolidayUrl(subjectType);
        DataAcquirer<OnlineServiceSummerHoliday> netWork = new DataAcquirer<OnlineServiceSummerHoliday>();
        return netWork.get(url, new OnlineServiceSummerHoliday());
    }

    @Override
    public void onGet(int types, int actionType, BaseObject result,
                      Object... results) {
        super.onGet(types, actionType, result, results);
        OnlineServiceSummerHoliday onlineService = (OnlineServiceSummerHoliday) result;
        // Only a reply with exactly two entries is shown: index 0 fills the in-class card and
        // index 1 the extracurricular card. Any other reply, including a null list, leaves the
        // cards as they were.
        if (onlineService.holidayBeans != null && onlineService.holidayBeans.size() == 2) {
            SummerHolidayBean innerBean = onlineService.holidayBeans.get(0);
            SummerHolidayBean outerBean = onlineService.holidayBeans.get(1);
            // The assigned marker is shown only when that item already has assignments, and hidden
            // otherwise so a reload can clear it.
            if (innerBean.hasAssignments) {
                innerSetText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(innerSetText, View.VISIBLE);
            } else {
                innerSetText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(innerSetText, View.GONE);
            }
            innerTitle.setText(innerBean.title);
            innerInfo.setText(innerBean.description);

            if (outerBean.hasAssignments) {
                outerSetText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(outerSetText, View.VISIBLE);
            } else {
                outerSetText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(outerSetText, View.GONE);
            }
            outerTitle.setText(outerBean.title);
            outerInfo.setText(outerBean.description);

            // Both icons pass default_headphoto_img as the fallback drawable.
            ImageFetcher.getInstance().loadImage(innerBean.icon, innerAvatar, R.drawable.default_headphoto_img);
            ImageFetcher.getInstance().loadImage(outerBean.icon, outerAvatar, R.drawable.default_headphoto_img);
        }
    }

    /**
     * Refetches the overview so the assigned markers and texts update after another page
     * publishes.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            loadDefaultData((QRCODE));
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The receiver was registered in onViewCreatedImpl and is removed here, when the fragment
        // itself is destroyed.
        MsgCenter.unregisterLocalReceiver(reloadReceiver);
    }

    /**
     * Request type tag used for the overview load, both at start and on each reload.
     */
    private static final int QRCODE = 1;

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        BaseUIFragment fragment = null;
        // Picks the in-class page by subject_type: "2" English, "1" Chinese and "10" science open
        // customised pages, while "0" and any other value use the generic in-class selector. Any
        // other view that reaches this handler is treated as the extracurricular card and opens
        // the extracurricular selector.
        if (v == innerCourseLayout) {
            if(TextUtils.equals(subjectType, "2")){
                fragment = newFragment(getActivity(),EnCustomizedSummerHolidayHomeworkFragment.class);
            }else if(TextUtils.equals(subjectType, "0")){
                fragment = newFragment(getActivity(), SummerHolidayInnerCourseSelectFragment.class);
            }else if((TextUtils.equals(subjectType, "1"))){
                fragment = newFragment(getActivity(),
                        ChCustomizedSummerHolidayHomeworkFragment.class);
            }else if((TextUtils.equals(subjectType, "10"))){
                fragment = newFragment(getActivity(),
                        ScienceCustomizedHolidayHomeworkFragment.class);
            }else{
                fragment = newFragment(getActivity(), SummerHolidayInnerCourseSelectFragment.class);
            }
        } else {
            fragment = newFragment(getContext(), SummerHolidayOuterCourseSelectFragment.class);
        }
        // The same Bundle is handed on, so subject_type reaches the next page.
        fragment.setArguments(getArguments());
        showFragment(fragment);
    }
}
