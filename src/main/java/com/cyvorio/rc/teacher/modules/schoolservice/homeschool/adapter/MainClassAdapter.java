/*
 * RecyclerView adapter for a teacher's class list that mixes five row kinds: a normal class, a
 * class transferred in, a class transferred out, a member and a divider. The base adapter picks
 * each row's layout from its view type, and convert switches on that same type to fill in the
 * images and text. Each clickable view forwards the row's adapter position to a single
 * MainClassAdapterListener, and a click is dropped while no listener is set.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans.MainClassShowInfo;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseMultiItemQuickAdapter;
import com.cyvorio.rc.teacher.widgets.recyclerviewadapter.BaseViewHolder;

import java.util.List;

public class MainClassAdapter extends BaseMultiItemQuickAdapter<MainClassShowInfo, BaseViewHolder> {

    /**
     * Callbacks receive the position read from the view holder at click time, not at bind time.
     */
    public interface MainClassAdapterListener {
        void onItemClick(int position);

        void onAcceptClick(int position);

        void onRejectClick(int position);

        void onCancelTransferClick(int position);

        void onInviteClick(int position);

        void onMemberClick(int position);
    }

    /**
     * May stay null; every click handler checks it before calling.
     */
    private MainClassAdapterListener mMainClassAdapterListener;

    public void setMainClassAdapterListener(MainClassAdapterListener mainClassAdapterListener) {
        this.mMainClassAdapterListener = mainClassAdapterListener;
    }

    /**
     * The type ids 0 to 4 registered here are the same values convert switches on, so a new row
     * kind needs both a layout mapping and a case.
     */
    public MainClassAdapter(List<MainClassShowInfo> data) {
        super(data);

        //班级正常显示
        addItemType(0, R.layout.layout_main_class_item_class_normal);

        //班级转入
        addItemType(1, R.layout.layout_main_class_item_class_transfer_in);

        //班级转出
        addItemType(2, R.layout.layout_main_class_item_class_transfer_out);

        //老师
        addItemType(3, R.layout.layout_main_class_item_member);

        //分割
        addItemType(4, R.layout.layout_main_class_item_divider);


    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return super.createBaseViewHolder(parent, layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, final MainClassShowInfo item) {
        // Each case binds one row kind; a type with no case is left with its inflated layout
        // unchanged.
        switch (helper.getItemViewType()) {
            case 4: {
                // A divider row shows only the item's tip text.
                helper.<TextView>getView(R.id.tv_divider_text).setText(item.tip);
                break;
            }

            case 0: {
                // Listeners are set again on every bind and replace those left by a previous item
                // on a recycled view; the position is looked up when clicked, so it follows the
                // row after items move.
                helper.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        // Reports the click to the GrowingIO tracking agent before it is
                        // forwarded.
                        VdsAgent.onClick(this, v);
                        if (mMainClassAdapterListener != null) {
                            mMainClassAdapterListener.onItemClick(helper.getAdapterPosition());
                        }
                    }
                });

                // The invite button reports its row separately from a click on the row itself.
                helper.getView(R.id.tv_invite).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (mMainClassAdapterListener != null) {
                            mMainClassAdapterListener.onInviteClick(helper.getAdapterPosition());
                        }
                    }
                });


                // Loads the class photo into a rounded 26 dp by 26 dp image view, converted to
                // pixels, with default_img as the fallback drawable.
                ImageFetcher.getInstance().loadImage(item.classItem.headPhoto, new RoundedBitmapDisplayer(helper.<ImageView>getView(R.id.iv_class_img), UIUtils.dip2px(26.0F), UIUtils.dip2px(26.0F), 1), R.drawable.default_img);
                helper.<TextView>getView(R.id.tv_class_name).setText(item.classItem.className);

                // The class code is shown after the label "班级号:", for example "班级号:1024".
                helper.<TextView>getView(R.id.tv_class_code).setText("班级号:" + item.classItem.classCode);


                break;
            }

            case 1: {

                // Incoming transfer row: the root opens the class, while the decline and accept
                // buttons report onRejectClick and onAcceptClick.
                helper.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (mMainClassAdapterListener != null) {
                            mMainClassAdapterListener.onItemClick(helper.getAdapterPosition());
                        }
                    }
                });

                helper.getView(R.id.tv_not_accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (mMainClassAdapterListener != null) {
                            mMainClassAdapterListener.onRejectClick(helper.getAdapterPosition());
                        }
                    }
                });

                helper.getView(R.id.tv_accept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (mMainClassAdapterListener != null) {
                            mMainClassAdapterListener.onAcceptClick(helper.getAdapterPosition());
                        }
                    }
                });


                // Same photo, name and code binding as a normal class row.
                ImageFetcher.getInstance().loadImage(item.classItem.headPhoto, new RoundedBitmapDisplayer(helper.<ImageView>getView(R.id.iv_class_img), UIUtils.dip2px(26.0F), UIUtils.dip2px(26.0F), 1), R.drawable.default_img);
                helper.<TextView>getView(R.id.tv_class_name).setText(item.classItem.className);
                helper.<TextView>getView(R.id.tv_class_code).setText("班级号:" + item.classItem.classCode);


                break;
            }

            case 2: {

                // Outgoing transfer row: the root opens the class and the cancel button reports
                // onCancelTransferClick.
                helper.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (mMainClassAdapterListener != null) {
                            mMainClassAdapterListener.onItemClick(helper.getAdapterPosition());
                        }
                    }
                });

                helper.getView(R.id.tv_cancel_transfer).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (mMainClassAdapterListener != null) {
                            mMainClassAdapterListener.onCancelTransferClick(helper.getAdapterPosition());
                        }
                    }
                });

                ImageFetcher.getInstance().loadImage(item.classItem.headPhoto, new RoundedBitmapDisplayer(helper.<ImageView>getView(R.id.iv_class_img), UIUtils.dip2px(26.0F), UIUtils.dip2px(26.0F), 1), R.drawable.default_img);
                helper.<TextView>getView(R.id.tv_class_name).setText(item.classItem.className);
                helper.<TextView>getView(R.id.tv_class_code).setText("班级号:" + item.classItem.classCode);


                break;
            }

            case 3: {

                // Member row: the root reports onMemberClick instead of onItemClick.
                helper.getView(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (mMainClassAdapterListener != null) {
                            mMainClassAdapterListener.onMemberClick(helper.getAdapterPosition());
                        }
                    }
                });

                // Members get a smaller 18 dp rounded avatar taken from the user's own photo, not
                // the class photo.
                ImageFetcher.getInstance().loadImage(item.userHeadPhoto, new RoundedBitmapDisplayer(helper.<ImageView>getView(R.id.iv_user_img), UIUtils.dip2px(18.0F), UIUtils.dip2px(18.0F), 1), R.drawable.default_img);

                helper.<TextView>getView(R.id.tv_user_name).setText(item.userName);

                break;
            }
        }

    }
}
