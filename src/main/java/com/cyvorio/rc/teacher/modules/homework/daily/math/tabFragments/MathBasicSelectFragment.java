/*
 * Adds one extra footer row to the package list built by MathBaseAssignPackageFragment; the row
 * opens a sub-fragment for picking questions by hand and shows how many are already picked. When a
 * fetch succeeds, onGet reads the fragment arguments, builds the footer and shows a one-time guide
 * dialog. The picked questions live in the homework service cache under this fragment's type and
 * the fixed id "packageId_zuxt". A local broadcast receiver, registered when the view is created
 * and removed on destroy, refreshes the count whenever that cache entry changes.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.tabFragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionClassification;
import com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments.MathGenericAutonomousSubQuestionSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.MathBasicGuideDialog;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

import java.util.ArrayList;

public class MathBasicSelectFragment extends MathBaseAssignPackageFragment {

    private TextView selectInfoView;
    /**
     * Read from the "strategy" argument in onGet. The footer that uses it is created only after
     * that point, so clicks never see it unset.
     */
    private ArrayList<OnlineQuestionClassification.Strategy> strategyList;

    /**
     * Scans every strategy without stopping early, so the last one with type 2 wins. If none
     * match, the sub-fragment only gets type, package id and name, and none of the question types,
     * auth flag, homework type or source.
     */
    private View.OnClickListener itemClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OnlineQuestionClassification.Strategy customStrategy = null;
            for (OnlineQuestionClassification.Strategy strategy:strategyList){
                if(strategy.type == 2){
                    customStrategy = strategy;
                }
            }
            BoxLogUtils.logEventWithParams("hzxx733", null, false);
            MathGenericAutonomousSubQuestionSelectFragment fragment
                    = newFragment(getActivity(), MathGenericAutonomousSubQuestionSelectFragment.class);
            Bundle bundle = new Bundle();
            bundle.putInt("type", fragmentType);
            // This id must match the key used by refreshSelectedCount and the cache receiver, or
            // the footer count will not follow the sub-fragment's picks.
            bundle.putString("packageId", "packageId_zuxt");
            bundle.putString("packageName", "自主选题");
            if(customStrategy != null){
                bundle.putSerializable("questionTypes", customStrategy.questionTypes);
                bundle.putInt("has_auth", customStrategy.hasAuth);
                bundle.putInt("homework_type", homeworkType);
                bundle.putString("source", source);
            }
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    };
    private int maxCount;
    /**
     * Like source, this is copied from the arguments in onGet and forwarded only when a type-2
     * strategy exists.
     */
    private int homeworkType;
    private String source;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Registered here and unregistered in onDestroyImpl; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter("action.math.generic.cache.change");
        MsgCenter.registerLocalReceiver(cacheChangeReceiver2, intentFilter);

    }

    @Override
    protected String getDataUrl() {
        // Class ids are comma-joined, so ids 12 and 34 become "12,34".
        return OnlineServices.chooseJcPackListUrl(TextUtils.join(",", homeworkService.getSelectedClassIds()), homeworkService.getPreviewSectionIdsJson());
    }

    @Override
    public void onGet(int requestId, int resultType, BaseObject result, Object... params) {
        super.onGet(requestId, resultType, result, params);
        // Arguments are re-read on every successful fetch, not once at creation.
        strategyList = (ArrayList<OnlineQuestionClassification.Strategy>) getArguments().getSerializable("strategy");
        maxCount = getArguments().getInt("max_count");
        homeworkType = getArguments().getInt("homework_type");
        source = getArguments().getString("source", "");

        View footView = View.inflate(getContext(), R.layout.header_layout_select_math_package_item, null);
        View lastLineView = footView.findViewById(R.id.view_last_line);
        TextView sectionTitle = (TextView) footView.findViewById(R.id.section_title);
        TextView sectionDes = (TextView) footView.findViewById(R.id.section_des);
        TextView selectButton = (TextView) footView.findViewById(R.id.tv_btn_select);
        selectInfoView = (TextView) footView.findViewById(R.id.text_select_info);
        sectionTitle.setText("自主选题");
        sectionDes.setText("根据题型、难度，自由选题");
        selectButton.setText("去选题");
        footView.setOnClickListener(itemClickListener2);

        // The divider and the guide dialog appear only when the base list has sections. An empty
        // or null list hides the divider and skips the guide.
        if(sectionList != null && sectionList.size()>0){
            lastLineView.setVisibility(View.VISIBLE);
            showGuideDialog();
        }else{
            lastLineView.setVisibility(View.GONE);
        }
        listView.addFooterView(footView);

        refreshSelectedCount();
    }

    /**
     * Shows the count only when a cache bean exists and holds at least one question id. A missing
     * bean or a zero count hides the label.
     */
    private void refreshSelectedCount(){
        MathGenericCacheBean genericCacheBean = homeworkService.getCacheBean(fragmentType, "packageId_zuxt");
        if(genericCacheBean != null){
            int count = genericCacheBean.getQuestionIdCount();
            if(count > 0){
                selectInfoView.setVisibility(View.VISIBLE);
                selectInfoView.setText("已选 "+count + " 题");
            }else{
                selectInfoView.setVisibility(View.GONE);
            }
        }else{
            selectInfoView.setVisibility(View.GONE);
        }
    }

    private void showGuideDialog(){
        // The flag is kept per user id, so each user on the device sees the guide once.
        boolean isShowGuide = AppPreferences.getBoolean("math_basic_guide"+ Utils.getCurrentUserId(), false);
        if(!isShowGuide){
            // The flag is written before the dialog shows, so the guide is never shown twice, even
            // if the dialog is never finished.
            AppPreferences.setValue("math_basic_guide" + Utils.getCurrentUserId(), true);
            MathBasicGuideDialog guideDialog = FrameDialog.create(getActivity(), MathBasicGuideDialog.class, 0);
            guideDialog.show(this);
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        MsgCenter.unregisterLocalReceiver(cacheChangeReceiver2);
    }

    private BroadcastReceiver cacheChangeReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null){
                return;
            }
            int type = intent.getIntExtra("type", 0);
            String packageId = intent.getStringExtra("packageId");
            // Both the type and the package id must match, because other fragments' caches send
            // the same action.
            if(type == fragmentType && TextUtils.equals(packageId, "packageId_zuxt")){
                refreshSelectedCount();
            }
        }
    };
}
