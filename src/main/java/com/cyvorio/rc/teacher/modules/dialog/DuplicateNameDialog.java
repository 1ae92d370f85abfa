/*
 * Dialog that lists duplicate-name entries with check boxes and returns the checked ones. Every
 * entry starts checked: setupViews copies all items into selectedItems, and the adapter's check
 * events add entries to it or remove them. updateConfirmButton runs after each change, disabling
 * confirm when nothing is checked and putting a count in its label. Confirm hands selectedItems to
 * the listener and dismisses; close and cancel dismiss without a callback. Back and outside taps
 * do not close it.
 */
package com.cyvorio.rc.teacher.modules.dialog;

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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.DuplicateNameItem;
import com.cyvorio.rc.teacher.modules.homework.adapter.DuplicateNameListAdapter;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DuplicateNameDialog extends DialogFragment {

    private RecyclerView listView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ImageView closeIcon;
    private DuplicateNameListAdapter adapter;
    private ArrayList<DuplicateNameItem> items;
    /**
     * Holds the checked entries without duplicates, since every add or remove checks contains
     * first; that check relies on DuplicateNameItem's equals.
     */
    private ArrayList<DuplicateNameItem> selectedItems = new ArrayList<>();
    private ConfirmClickListener confirmListener;
    /**
     * Passed to the adapter, and chooses the confirm label: 1 uses the summed counts, any other
     * value the number of checked entries.
     */
    private int mode;

    public void setConfirmClickListener(ConfirmClickListener confirmClickListener) {
        this.confirmListener = confirmClickListener;
    }

    public interface ConfirmClickListener {
        void onConfirmClick(ArrayList<DuplicateNameItem> items);
    }

    /**
     * The only constructor. items must not be null, because setupViews adds all of them to
     * selectedItems.
     */
    public DuplicateNameDialog(ArrayList<DuplicateNameItem> items, int mode) {
        this.items = items;
        this.mode = mode;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No title bar and a transparent window background, so only the layout's own background
        // shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));

        View view = inflater.inflate(R.layout.dialog_duplicate_name, container);
        listView = (RecyclerView) view.findViewById(R.id.rv_dialog_class_list);
        confirmButton = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        cancelButton = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        closeIcon = (ImageView) view.findViewById(R.id.iv_dialog_quit_icon);

        setupViews();
        return view;
    }

    private void setupViews() {
        setCancelable(false);
        adapter = new DuplicateNameListAdapter(getActivity(), mode);
        LinearLayoutManager mgr = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(mgr);
        listView.setHasFixedSize(false);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(adapter);
        adapter.setItems(items);
        // Because every item starts checked, confirm is enabled and labeled for the whole list as
        // soon as the dialog opens, unless items is empty.
        selectedItems.addAll(items);
        updateConfirmButton();
        adapter.setOnItemClickListener(new DuplicateNameListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DuplicateNameItem item, boolean isChecked) {
                if (isChecked) {
                    // The contains checks keep a repeated check event from adding the same entry
                    // twice, and ignore unchecking an entry that is absent.
                    if (!selectedItems.contains(item)) {
                        selectedItems.add(item);
                    }
                } else {
                    if (selectedItems.contains(item)) {
                        selectedItems.remove(item);
                    }
                }
                updateConfirmButton();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (confirmListener != null) {
                    // The listener receives the dialog's own list, not a copy.
                    confirmListener.onConfirmClick(selectedItems);
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        });

        // 关闭和取消都只关掉弹框
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        };
        closeIcon.setOnClickListener(closeListener);
        cancelButton.setOnClickListener(closeListener);
    }

    private void updateConfirmButton() {
        confirmButton.setEnabled(!selectedItems.isEmpty());
        // For example, two checked entries with counts 3 and 2 show 5 in mode 1 and 2 in any other
        // mode; the number is formatted into the string resource.
        if (mode == 1) {
            confirmButton.setText(getString(R.string.dialog_duplicate_tip_btn, getSelectedCount()));
        } else {
            confirmButton.setText(getString(R.string.dialog_duplicate_remove_btn, selectedItems.size()));
        }
    }

    /**
     * Sums count over the checked entries, returning 0 when none are checked.
     */
    private int getSelectedCount() {
        int count = 0;
        if (selectedItems != null && !selectedItems.isEmpty()) {
            for (DuplicateNameItem item : selectedItems) {
                count += item.count;
            }
            return count;
        } else {
            return 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is half the screen in landscape and 85% in portrait, with the height wrapping the
        // content; it is recomputed each time the fragment starts.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setDialogWidth(0.5);
        } else {
            setDialogWidth(0.85);
        }
    }

    private void setDialogWidth(double ration) {
        //将Dialog宽度调整到屏幕宽度的指定比例
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            dialog.getWindow().setLayout((int) (dm.widthPixels * ration), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment and commits allowing state loss, so showing after the host saved its
        // state does not throw; VdsAgent is told about the add.
        FragmentTransaction ft = manager.beginTransaction();
        VdsAgent.onFragmentTransactionAdd(ft, this, tag, ft.add(this, tag));
        ft.commitAllowingStateLoss();
    }
}
