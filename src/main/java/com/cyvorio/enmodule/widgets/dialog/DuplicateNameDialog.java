/*
 * Shows a modal list of duplicate accounts so the user can pick one. It has two modes chosen by
 * the constructor's type. Type 1 asks for a preferred account and uses the cancel button as its
 * accept button, while any other value warns before joining a class and reveals a confirm button.
 * The list goes to DuplicateNameListAdapter, and the current choice lives in mDuplicateNameItem,
 * seeded from the first checked item and updated by adapter taps. Each button calls its listener
 * if one is set and then dismisses; onStart sizes the window to the screen width.
 */
package com.cyvorio.enmodule.widgets.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.widgets.adapter.DuplicateNameListAdapter;
import com.cyvorio.rc.commons.bean.DuplicateNameItem;

import java.util.ArrayList;

/**
 * @Dec 班级列表弹窗
 */

@Scene("DuplicateNameDialog")
@SuppressLint("ValidFragment")
public class DuplicateNameDialog extends DialogFragment {

    private RecyclerView mRvClassList;
    private DuplicateNameListAdapter mClassListAdapter;
    private ArrayList<DuplicateNameItem> mDuplicateNameList;
    private TextView mDialogCancle;
    private TextView mDialogConfirm;
    private TextView mDialogHint;
    private ImageView mIvDialogQuitIcon;
    private ConfirmClickListener mConfirmClickListener;
    private CancelClickListener mCancelClickListener;
    private CloseClickListener mCloseClickListener;
    //选中班级
    private DuplicateNameItem mDuplicateNameItem;
    //弹窗类型 1-选择常用账号 其他-加入班级
    private int mType;

    /**
     * Stores the list by reference, and initDataAndListener later hands that same list to the
     * adapter.
     */
    public DuplicateNameDialog(ArrayList<DuplicateNameItem> duplicateNameList, int type) {
        mDuplicateNameList = duplicateNameList;
        mType = type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //去掉dialog的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //将背景设置为透明
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        View view = inflater.inflate(R.layout.dialog_duplicate_name, container);
        mRvClassList = (RecyclerView) view.findViewById(R.id.rv_dialog_class_list);
        mDialogConfirm = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        mDialogCancle = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        mDialogHint = (TextView) view.findViewById(R.id.tv_dialog_hint);
        mIvDialogQuitIcon = (ImageView) view.findViewById(R.id.iv_dialog_quit_icon);
        // In type 1 the cancel button's text turns it into the accept action for choosing the
        // preferred account.
        if(mType == 1){
            mDialogCancle.setText("确定选中账号为常用账号");
            mDialogHint.setText("老师提醒你在班级有多个账号，请选择一个常用账号，固定以后使用");
        } else {
            mDialogConfirm.setText("仍要加入");
            mDialogHint.setText("如果你有两个账号在班级里，就会收不到老师给你的点评和奖励哦，还要加入吗？");
            // The confirm button is made visible only in join mode. In type 1 its visibility is
            // whatever the layout defines.
            mDialogConfirm.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mDialogConfirm, View.VISIBLE);
        }
        initDataAndListener();
        return view;
    }

    /**
     * 初始化数据和监听
     */
    private void initDataAndListener() {
        // Back presses and outside taps no longer dismiss, so only the three buttons close the
        // dialog.
        setCancelable(false);
        mClassListAdapter = new DuplicateNameListAdapter(getActivity(),mType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRvClassList.setLayoutManager(layoutManager);
        mRvClassList.setHasFixedSize(false);
        mRvClassList.setItemAnimator(new DefaultItemAnimator());
        mRvClassList.setAdapter(mClassListAdapter);
        // The list must be non-null, since the loop below iterates it.
        mClassListAdapter.setItems(mDuplicateNameList);
        //获取选中班级信息
        for (DuplicateNameItem item : mDuplicateNameList) {
            // The first checked item wins. If none is checked, mDuplicateNameItem stays null until
            // a tap, so the confirm and cancel listeners may receive null.
            if(item.checked){
                mDuplicateNameItem = item;
                break;
            }
        }
        mClassListAdapter.setOnItemClickListener(new DuplicateNameListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DuplicateNameItem item, boolean isSelected) {
                // The adapter always passes true, so every tap replaces the stored choice.
                if (isSelected) {
                    mDuplicateNameItem = item;
                }
            }
        });
        mDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mConfirmClickListener != null) {
                    mConfirmClickListener.onConfirm(mDuplicateNameItem);
                }
                // isAdded skips dismissing a fragment that is no longer attached.
                // dismissAllowingStateLoss avoids an exception when the state is already saved.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
        mDialogCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mCancelClickListener != null) {
                    // In type 1 this is the accept path, so the listener receives the chosen
                    // account here.
                    mCancelClickListener.onCancel(mDuplicateNameItem);
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
        mIvDialogQuitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mCloseClickListener != null) {
                    mCloseClickListener.onClose();
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Landscape uses half the screen width and portrait uses 85 percent.
        int mOrientation = getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setDialogWidth(0.5);
        } else {
            setDialogWidth(0.85);
        }
    }

    /**
     * 设置dialog的宽度
     */
    private void setDialogWidth(double ratio) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            // For example, a 1080-pixel-wide portrait screen gives a width of (int)(1080 * 0.85) =
            // 918. The height wraps the content.
            dialog.getWindow().setLayout((int) ((double) metrics.widthPixels * ratio), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // ft.add runs as an argument, so the fragment is added, and VdsAgent then reports the add
        // to the GrowingIO SDK.
        VdsAgent.onFragmentTransactionAdd(ft, this, tag, ft.add(this, tag));
        // commitAllowingStateLoss lets show be called after onSaveInstanceState without the
        // IllegalStateException that commit would throw.
        ft.commitAllowingStateLoss();
    }

    public interface ConfirmClickListener {
        void onConfirm(DuplicateNameItem item);
    }

    public interface CancelClickListener {
        void onCancel(DuplicateNameItem item);
    }

    public interface CloseClickListener {
        void onClose();
    }

    /**
     * 关闭按钮监听事件
     */
    public void setOnCloseListener(CloseClickListener closeClickListener) {
        mCloseClickListener = closeClickListener;
    }

    /**
     * 确定按钮监听事件
     */
    public void setOnConfirmListener(ConfirmClickListener confirmClickListener) {
        mConfirmClickListener = confirmClickListener;
    }


    /**
     * 取消按钮监听事件
     */
    public void setOnCancelListener(CancelClickListener cancelClickListener) {
        mCancelClickListener = cancelClickListener;
    }

}
