/*
 * Shows the survey's options under the detail page and lets the parent toggle them before voting.
 * setData sets the header from detailInfo.num and builds an adapter whose rows read and change the
 * option objects in detailInfo.options. Tapping a row flips that option's enabled flag, recounts
 * the enabled options, reports the count to the listener and redraws the list. Once resultMap is
 * non-empty or isFinish is true, the selection icons are hidden and taps are ignored, while rows
 * with showResult set show a result bar. The listener must be registered before any tap, because
 * with no listener a tap changes nothing.
 */
package com.cyvorio.fs.teacher.detail.survey;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.fs.R;
import com.cyvorio.fs.bean.parent.FS_OnlineParentSurveyDetailInfo;
import com.cyvorio.fs.bean.parent.FS_ParentSurveyOptionInfo;
import com.cyvorio.fs.widgets.recyclerviewadapter.FSBaseQuickAdapter;
import com.cyvorio.fs.widgets.recyclerviewadapter.FSBaseViewHolder;
import com.cyvorio.fs.xutils.FSRoundedBitmapDisplayer;
import com.cyvorio.fs.xutils.FSToastUtil;

public class FSParentSurveyDetailBottomView extends RelativeLayout implements IFSParentSurveyBottom {

    private TextView tvNum;
    private RecyclerView recyclerView;
    /**
     * Set by setOnSelectedOptionChangedListener; while it is null, row taps leave every enabled
     * flag as it is and only redraw the list.
     */
    private OnSelectedOptionChangedListener listener;
    /**
     * Rebuilt on every setData call and null before the first one, which is why refreshAdapter
     * checks it.
     */
    private FSBaseQuickAdapter<FS_ParentSurveyOptionInfo, FSBaseViewHolder> adapter;

    public FSParentSurveyDetailBottomView(Context context) {
        super(context);
        initView();
    }

    public FSParentSurveyDetailBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FSParentSurveyDetailBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * All three constructors end here, so each gets the same view tree: the layout is inflated
     * without a parent and added as this view's child, and the list uses a vertical
     * LinearLayoutManager.
     */
    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.fs_parent_survey_detail_bottom, null);
        tvNum = contentView.findViewById(R.id.tv_num);
        recyclerView = contentView.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        addView(contentView);
    }

    @Override
    public void setData(final FS_OnlineParentSurveyDetailInfo detailInfo) {
        // A num of 0 or below also gets the single-choice label; for example, num 3 gives the
        // multi-choice label with a limit of 3.
        if (detailInfo.num <= 1) {
            tvNum.setText("单选");
        } else {
            tvNum.setText("多选(最多" + detailInfo.num + "项)");
        }

        // Rows are bound to the same option objects the fragment later reads in buildSubmitData,
        // so flags changed here are the ones sent on submit.
        adapter = new FSBaseQuickAdapter<FS_ParentSurveyOptionInfo, FSBaseViewHolder>(R.layout.fs_item_survey, detailInfo.options) {
            @Override
            protected void convert(FSBaseViewHolder helper, final FS_ParentSurveyOptionInfo item) {
                LinearLayout llOption = helper.getView(R.id.ll_option);
                TextView tvOption = helper.getView(R.id.tv_option);
                TextView tvPercent = helper.getView(R.id.tv_percent);
                TextView tvTitle = helper.getView(R.id.tv_title);
                ImageView imageView = helper.getView(R.id.iv_isTempSelected);
                TextView tvSubmitSelected = helper.getView(R.id.tv_isSubmit);
                RelativeLayout rlProgress = helper.getView(R.id.rl_progress);
                ProgressBar progressBar = helper.getView(R.id.progress_bar);
                ImageView imgOption = helper.getView(R.id.iv_option);

                tvOption.setText(item.option + ".");
                tvTitle.setText(item.title + "");

                //结算前选项,未选则显示空心圆,已选则显示蓝色圆内打钩
                if (detailInfo.resultMap.size() > 0 || detailInfo.isFinish) {
                    // enabled is the choice still being made; it picks the checked or the empty
                    // drawable only while nothing has been submitted and the survey is open.
                    imageView.setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    if (item.enabled) {
                        imageView.setImageResource(R.drawable.fs_survey_selected);
                    } else {
                        imageView.setImageResource(R.drawable.fs_survey_unselected);
                    }
                }

                //选择后的标记
                if (item.selected) {
                    // selected is never changed in this class, and it only toggles the submitted
                    // marker, separately from enabled.
                    tvSubmitSelected.setVisibility(View.VISIBLE);
                    // Each visibility change is also passed to VdsAgent, right after the real
                    // call, with the same value.
                    VdsAgent.onSetViewVisibility(tvSubmitSelected, View.VISIBLE);
                } else {
                    tvSubmitSelected.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tvSubmitSelected, View.GONE);
                }

                if (TextUtils.isEmpty(item.imageUrl)) {
                    // TextUtils.isEmpty treats null as empty, so both cases hide the picture, and
                    // a reused row does not keep an earlier image visible.
                    imgOption.setVisibility(View.GONE);
                } else {
                    imgOption.setVisibility(View.VISIBLE);
                    // Corners are rounded by 5 dp, converted to pixels by UIUtils.dip2px.
                    ImageFetcher.getInstance().loadImage(item.imageUrl, new FSRoundedBitmapDisplayer(imgOption, UIUtils.dip2px(5.0f)), R.drawable.icon_error);
                }


                //选择结果的展示
                if (item.showResult) {
                    rlProgress.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(rlProgress, View.VISIBLE);
                    // percent drives both the bar and the text; for example, num 4 and percent 40
                    // set the bar to 40 and show 4 people at 40%.
                    progressBar.setProgress(item.percent);
                    tvPercent.setText(item.num + "人选择, 占比" + item.percent + "%");
                } else {
                    rlProgress.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(rlProgress, View.GONE);
                }

                //选项点击事件
                llOption.setOnClickListener(new OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        //若已经提交,或者已经结算,则不可点击
                        if (detailInfo.resultMap.size() > 0 || detailInfo.isFinish) {
                            return;
                        }
                        //对选项的处理
                        if (listener != null) {
                            if (item.enabled) {  //原本是选中的状态
                                // The flag is cleared before counting, so the count already leaves
                                // this option out; for example, two enabled options drop to 1.
                                item.enabled = false;
                                //取消原本选中的
                                int count = 0;
                                for (int i = 0; i < detailInfo.options.size(); i++) {
                                    if (detailInfo.options.get(i).enabled) {
                                        count++;
                                    }
                                }
                                listener.onSelectedCountChanged(count);
                            } else {   //原本未选中
                                //在这一步之前判断此之前的选中的个数与最多可以选中的个数
                                int optionItemCount = 0;
                                // This counts the options enabled before this tap; this option is
                                // not yet included.
                                for (int i = 0; i < detailInfo.options.size(); i++) {
                                    if (detailInfo.options.get(i).enabled) {
                                        optionItemCount++;
                                    }
                                }

                                int maxCount = detailInfo.num;
                                // Only an exact match with num blocks the tap. With num 2 and one
                                // option enabled, this option is enabled and 2 is reported. With
                                // two enabled, the limit toast shows and no flag changes. With num
                                // 1, a second option can't be picked until the first is cleared.
                                if (optionItemCount != maxCount) {
                                    item.enabled = true;
                                    listener.onSelectedCountChanged(optionItemCount + 1);
                                } else {
                                    FSToastUtil.showShortToastFromContext(getContext(), "最多选" + maxCount + "项");
                                }
                            }
                        }
                        // This runs even when the limit blocked the tap or no listener is set, and
                        // it rebinds every row so the icons match the flags.
                        refreshAdapter();
                    }
                });
            }
        };
        adapter.bindToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setOnSelectedOptionChangedListener(OnSelectedOptionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        // The view acts as its own content for callers of the bottom interface.
        return this;
    }
}
