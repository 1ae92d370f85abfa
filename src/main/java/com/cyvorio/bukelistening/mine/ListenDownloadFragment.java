/*
 * Lists the downloaded items read from ListenDownloadManager in a vertical RecyclerView and offers
 * a clear-all action behind a confirmation dialog. The clear button opens the nested dialog only
 * when there is something to delete. Its confirm button calls an OnClearListener set by the
 * fragment, which deletes every loaded item and switches to the empty view, while cancel just
 * closes it. Each time the view is created, ListenDownloadManager.completeCount is reset to a
 * fresh zero counter.
 */
package com.cyvorio.bukelistening.mine;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.database.ListenDownloadItem;
import com.cyvorio.bukelistening.download.ListenDownloadManager;
import com.cyvorio.bukelistening.mine.adapter.ListenDownloadAdapter;
import com.cyvorio.bukelistening.utils.ActionUtils;
import com.cyvorio.rc.commons.xutils.CommonUIFragmentHelper;
import com.cyvorio.rc.commons.xutils.FrameDialog;
import com.cyvorio.rc.commons.xutils.TypefaceUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载内容管理界面
 */
@Scene("BukeListenDownloadFragment")
public class ListenDownloadFragment extends BaseUIFragment<CommonUIFragmentHelper> {

    private TextView mTitle;
    private View emptyView;
    private RecyclerView mList;

    /**
     * Loaded once in onViewCreatedImpl; the same list is shown by the adapter and passed to
     * deleteItems on clear.
     */
    private List<ListenDownloadItem> downloadList;

    private ListenDownloadAdapter adapter;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.listen_download_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(final View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        mTitle = (TextView) view.findViewById(R.id.title);
        mTitle.setTypeface(TypefaceUtils.getSecondaryTypeface());

        view.findViewById(R.id.listen_download_fragment_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        view.findViewById(R.id.listen_download_fragment_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no downloads there is nothing to clear, so no dialog is shown.
                if (downloadList != null && downloadList.size() != 0) {
                    ListenDownloadClearDialog dialog = FrameDialog.createCenterDialog(getActivity(), ListenDownloadClearDialog.class,
                            0);
                    dialog.setClearListener(new OnClearListener() {
                        @Override
                        public void onClear() {
                            // Deletes the whole loaded list and then swaps to the empty view; the
                            // captured final view lets showEmptyView find the empty-state button.
                            ListenDownloadManager.deleteItems(downloadList);
                            showEmptyView(view);
                        }
                    });
                    dialog.show(ListenDownloadFragment.this);
                }
            }
        });

        emptyView = view.findViewById(R.id.listen_download_fragment_empty);
        mList = (RecyclerView) view.findViewById(R.id.listen_download_fragment_list);
        mList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A null or empty result goes to the empty view, and no adapter is created in that case.
        downloadList = ListenDownloadManager.loadDownloadItems();
        if (downloadList != null && downloadList.size() != 0) {
            adapter = new ListenDownloadAdapter(ListenDownloadFragment.this);
            adapter.setItems(downloadList);
            mList.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        } else {
            showEmptyView(view);
        }

        //重置计数
        ListenDownloadManager.completeCount = new AtomicInteger(0);
    }

    /**
     * 显示空界面
     */
    private void showEmptyView(View view) {
        // Called both at start-up and after clearing; it wires the empty-state button each time it
        // runs, which sends the user back to home.
        emptyView.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        view.findViewById(R.id.listen_download_fragment_empty_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionUtils.backToHome(ListenDownloadFragment.this);
            }
        });
    }

    /**
     * Confirmation dialog for clearing downloads; it is created centered through FrameDialog and
     * reports confirmation only through the listener set on it.
     */
    public static class ListenDownloadClearDialog extends FrameDialog {

        private OnClearListener clearListener;

        @Override
        public View onCreateView() {
            return View.inflate(getActivityIn(), R.layout.listen_download_clear_dialog, null);
        }

        @Override
        public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
            super.onViewCreatedImpl(view, savedInstanceState);

            view.findViewById(R.id.listen_download_clear_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            view.findViewById(R.id.listen_download_clear_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional; with none set, confirm just closes the dialog
                    // without deleting anything.
                    if (clearListener != null) {
                        clearListener.onClear();
                    }
                    finish();
                }
            });
        }

        public void setClearListener(OnClearListener listener) {
            clearListener = listener;
        }
    }

    /**
     * Callback through which the clear dialog tells the fragment that deletion was confirmed.
     */
    interface OnClearListener {
        void onClear();
    }
}
