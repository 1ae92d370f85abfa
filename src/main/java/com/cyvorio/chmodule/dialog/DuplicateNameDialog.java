/*
 * Shows a dialog that the user cannot dismiss by back press or outside tap, listing duplicate-name
 * accounts to pick from, with texts and buttons chosen by mode. The constructor stores items and
 * mode. onCreateView inflates the layout and sets the mode texts, then initView wires the adapter,
 * the initial selection and the three buttons. The selected item is held in selectedItem, which
 * adapter clicks update and which the confirm and cancel callbacks receive. onStart sizes the
 * window to a share of the screen width.
 */
package com.cyvorio.chmodule.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.playnative.homework.adapter.DuplicateNameListAdapter;
import com.cyvorio.rc.commons.bean.DuplicateNameItem;

import java.util.ArrayList;

/**
 * Silences the lint check against fragments with non-default constructors, since items and mode
 * arrive only through the constructor.
 */
@SuppressLint("ValidFragment")
public class DuplicateNameDialog extends DialogFragment{

    private RecyclerView listView;
    private DuplicateNameListAdapter adapter;
    private ArrayList<DuplicateNameItem> items;
    /**
     * 0:加入不同班级时确认是否要加入
     * 1:申请加入多个班级 选择常用账户
     */
    private int mode;
    private TextView confirmView;
    private TextView cancelView;
    private ImageView closeView;
    /**
     * Starts as the first item marked checked and changes when the adapter reports a click; it is
     * null if no item is checked and none is clicked.
     */
    private DuplicateNameItem selectedItem;
    private TextView hintView;
    public void setCloseClickListener(CloseClickListener listener){
        this.closeListener = listener;
    }
    public void setCancelClickListener(CancelClickListener listener){
        this.cancelListener = listener;
    }

    public DuplicateNameDialog(ArrayList<DuplicateNameItem> items, int mode){
        this.items = items;
        this.mode = mode;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Builds its own transaction and commits with commitAllowingStateLoss, so showing after
        // the host has saved its state does not throw as a plain commit would.
        FragmentTransaction ft = manager.beginTransaction();
        // ft.add runs while the arguments are evaluated, so the fragment is added before VdsAgent
        // is told about it.
        VdsAgent.onFragmentTransactionAdd(ft, this, tag, ft.add(this,tag));
        ft.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before content is set, and the transparent
        // background leaves only the inflated layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dialog_duplicate_name,container);
        listView = (RecyclerView) view.findViewById(R.id.rv_dialog_class_list);
        confirmView = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        cancelView = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        hintView = (TextView) view.findViewById(R.id.tv_dialog_hint);
        closeView = (ImageView)view. findViewById(R.id.iv_dialog_quit_icon);
        // Mode 1 puts the confirm-style label on the cancel button, so a choice in that mode
        // reaches the caller through the cancel listener. Every other mode value takes the else
        // branch and shows the confirm button.
        if (mode == 1) {
            cancelView.setText("确定选中账号为常用账号");
            hintView.setText("老师提醒你在班群有多个账号，请选择一个常用账号，固定以后使用");
        }else{
            confirmView.setText("仍要加入");
            hintView.setText("如果你有两个账号在班群里，就会收不到老师给你的点评和奖励哦，还要加入吗？");
            confirmView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(confirmView, View.VISIBLE);
        }
        initView();
        return view;
    }

    private void initView() {
        // With cancelable off, the dialog closes only through one of the three buttons.
        setCancelable(false);
        adapter = new DuplicateNameListAdapter(getActivity(),mode);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(mLayoutManager);
        listView.setHasFixedSize(false);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);
        adapter.setItems(items);
        // items must not be null here; if no item is checked, the loop leaves selectedItem null.
        for (DuplicateNameItem item : items){
            if (item.checked){
                selectedItem = item;
                break;
            }
        }

        adapter.setOnItemClickListener(new DuplicateNameListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DuplicateNameItem item, boolean isClicked) {
                // Only positive clicks change the selection; a report with isClicked false keeps
                // the previous item.
                if (isClicked){
                    selectedItem = item;
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener runs before the dialog closes, and dismissal is skipped when the
                // fragment is no longer attached.
                if (confirmListener!=null){
                    confirmListener.onConfirm(selectedItem);
                }
                if (isAdded()){
                    dismissAllowingStateLoss();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (cancelListener!=null){
                    cancelListener.onCancel(selectedItem);
                }
                if (isAdded()){
                    dismissAllowingStateLoss();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (closeListener!=null){
                    closeListener.onClose();
                }
                if (isAdded()){
                    dismissAllowingStateLoss();
                }
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        // Landscape gets half the screen width and any other orientation gets 85%, e.g. a
        // 1080-pixel-wide portrait screen gives 918 pixels.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            applyDialogWidth(0.5);
        }else{
            applyDialogWidth(0.85);
        }
    }

    private void applyDialogWidth(double width){
        Dialog dialog = getDialog();
        // getDialog returns null when the fragment runs without a dialog, and sizing is then
        // skipped; setLayout only takes effect once the window exists, which holds by onStart.
        if (dialog != null) {
            DisplayMetrics dpMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
            // The product is truncated to an int, e.g. 0.85 × 1366 = 1161.1 becomes 1161; the
            // height wraps the content.
            int windowWidth = (int) (dpMetrics.widthPixels*width);
            dialog.getWindow().setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private ConfirmClickListener confirmListener;
    private CancelClickListener cancelListener;
    private CloseClickListener closeListener;

    public interface ConfirmClickListener{
        void onConfirm(DuplicateNameItem item);
    }
    public interface CancelClickListener{
        void onCancel(DuplicateNameItem item);
    }
    public interface CloseClickListener{
        void onClose();
    }
}
