/*
 * Shows survey results: each option becomes a row with an optional image, a label with its vote
 * count, and a percentage bar. The detail and the option list come from the fragment arguments.
 * Tapping a row opens the list of voters for that option unless the survey is anonymous, and a
 * footer is added when the detail's show flag is set.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.OnlineSurveyDetailInfo;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.ResearchOptionBean;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.WeChatSingleBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.RoundCornerProgressBar;

import java.util.ArrayList;

public class CommunicationDetailSurveyListFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.recycleView)
    private RecyclerView recyclerView;

    @AttachViewId(R.id.tv_num)
    private TextView countText;

    private OnlineSurveyDetailInfo detailInfo;
    private ArrayList<ResearchOptionBean> options;
    private BaseQuickAdapter<ResearchOptionBean, BaseViewHolder> adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_communication_detail_survey, null);
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Both arguments must be present, because detailInfo.num is read on the next line without
        // a null check.
        detailInfo = (OnlineSurveyDetailInfo) getArguments().getSerializable("detail");
        options = (ArrayList<ResearchOptionBean>) getArguments().getSerializable("options");
        // A num of 1 or less is labelled single choice. For example, num 3 gives the
        // multiple-choice label with 3 as the maximum.
        if(detailInfo.num<=1){
            countText.setText("单选");
        }
        else{
            countText.setText("多选(最多"+detailInfo.num+"项)");
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BaseQuickAdapter<ResearchOptionBean, BaseViewHolder>(R.layout.item_survey, options) {
            @Override
            protected void convert(BaseViewHolder helper, final ResearchOptionBean option) {
                ImageView ivImage = (ImageView) helper.getView(R.id.iv_image);
                // Both visibility branches are needed because rows are recycled: a row that had an
                // image must hide it when rebound to an option without one.
                if(TextUtils.isEmpty(option.img)){
                    ivImage.setVisibility(View.GONE);
                }
                else{
                    ivImage.setVisibility(View.VISIBLE);
                    ImageFetcher.getInstance()
                            .loadImage(option.img, new WeChatSingleBitmapDisplayer(ivImage, UIUtils.dip2px(135.0F)),
                                    R.drawable.default_img);
                }
                // The preview listener is set on every bind, so it always refers to the option
                // currently bound to the row.
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        getUIFragmentHelper().showPicPreview(false, option.img);
                    }
                });
                TextView tvOption = (TextView) helper.getView(R.id.tv_option);
                // Built as option, dot, title, then the vote count in parentheses. For example,
                // option "A", title "Red" and num 12 give "A.Red(12)".
                tvOption.setText(option.option+"."+option.title+"("+option.num+")");
                TextView tvPercent = (TextView) helper.getView(R.id.tv_precent);
                tvPercent.setText(option.percent+"%");
                RoundCornerProgressBar progressBar = (RoundCornerProgressBar) helper.getView(R.id.progressBar);
                // With the maximum fixed at 100, percent maps straight onto the bar: 40 fills 40
                // percent of it.
                progressBar.setMax(100.0F);
                progressBar.setProgress(option.percent);
                // Highlighted options get one of two fixed bar colours, and the else branch resets
                // the colour on recycled rows.
                if(option.highlighted){
                    progressBar.setProgressColor(0xFF019AFA);
                }
                else{
                    progressBar.setProgressColor(0xFFCFEDFF);
                }
            }
        };
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter ad, View v, int p) {
                ResearchOptionBean option= (ResearchOptionBean) ad.getItem(p);
                // For surveys that are not anonymous, the option's voter list and its
                // "option.title" label are passed to CommunicationVoteListFragment under the keys
                // "list" and "option". Anonymous surveys only show a toast.
                if(!detailInfo.anonymous) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list", option.userList);
                    bundle.putString("option",option.option+"."+option.title);
                    CommunicationVoteListFragment fragment = newFragment(getActivity(), CommunicationVoteListFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }
                else{
                    ToastUtil.showToast(getActivity(),"匿名投票无法查看投票人");
                }
            }
        });
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_empty_notice);
        recyclerView.setAdapter(adapter);
        // The footer is added after the adapter is attached and only when the detail's show flag
        // is set.
        if(detailInfo.show){
            View footer = View.inflate(getContext(),R.layout.layout_survey_footer,null);
            adapter.addFooterView(footer);
        }
    }
}
