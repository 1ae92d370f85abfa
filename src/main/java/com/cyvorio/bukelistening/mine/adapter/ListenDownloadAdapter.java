/*
 * Lists audio sections that are downloaded or still downloading in a RecyclerView, showing each
 * row as finished, failed or downloading with a percentage bar. setItems provides the
 * ListenDownloadItem list, and each holder's bindData reads the task state and picks one of three
 * layouts. OnItemListener has two roles: as a click handler it plays a finished section or
 * restarts a failed one, and as a task listener registered with DownloadManager it refreshes its
 * row when a task progresses or completes. Each holder keeps one such listener and moves its
 * position on every bind, so progress updates reach whichever row the holder currently shows.
 */
package com.cyvorio.bukelistening.mine.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.Task;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.database.ListenDownloadItem;
import com.cyvorio.bukelistening.download.ListenDownloadManager;
import com.cyvorio.bukelistening.fragment.PlayAudioFragment;
import com.cyvorio.bukelistening.utils.StringUtils;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;

import java.util.HashMap;
import java.util.List;

public class ListenDownloadAdapter extends RecyclerView.Adapter {
    private BaseUIFragment fragment;
    /**
     * Null until setItems runs; every position held by an OnItemListener indexes into this list.
     */
    private List<ListenDownloadItem> items;

    public ListenDownloadAdapter(BaseUIFragment fragment) {
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = View.inflate(fragment.getActivity(), R.layout.listen_download_item, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    public void bindItem(@NonNull ViewHolder holder, int position) {
        holder.bindData(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgView;
        ImageView coverView;
        TextView titleView;
        TextView durationView;
        TextView courseNameView;
        TextView statusView;
        ProgressBar progressBar;
        /**
         * Created the first time this holder binds a downloading row and kept afterwards; its
         * position field follows the holder's latest bind.
         */
        OnItemListener taskListener;

        public ViewHolder(View itemView) {
            super(itemView);

            imgView = (ImageView) itemView.findViewById(R.id.listen_download_item_img);
            coverView = (ImageView) itemView.findViewById(R.id.listen_download_item_cover);
            titleView = (TextView) itemView.findViewById(R.id.listen_download_item_title);
            durationView = (TextView) itemView.findViewById(R.id.listen_download_item_duration);
            courseNameView = (TextView) itemView.findViewById(R.id.listen_download_item_course_name);
            statusView = (TextView) itemView.findViewById(R.id.listen_download_item_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.listen_download_item_progress);
        }

        void bindData(ListenDownloadItem item, int position) {
            ImageFetcher.getInstance().loadImage(item.imgUrl, new RoundedBitmapDisplayer(imgView,
                            UIUtils.dip2px(4.0F)), R.drawable.buke_default_song_cover_icon);
            titleView.setText(StringUtils.formatIssueTitle(String.valueOf(item.sectionNumber), item.sectionName));
            durationView.setText(StringUtils.formatDuration((int) item.duration));
            courseNameView.setText(item.courseName);
            // Repointing the existing listener aims progress refreshes at the row this holder now
            // displays, not the one it showed before it was recycled.
            if (taskListener != null) {
                taskListener.position = position;
            }

            // task status 5: download failed, 6: download finished
            int status = item.task.c();
            // Any status other than these two falls through to the downloading layout.
            if (status == 5) {
                showFailed();
            } else if (status == 6) {
                showFinished();
            } else {
                showDownloading();
                // A zero total would divide by zero, so the bar stays at 0; otherwise the long
                // product is taken before dividing, e.g. 2,500 of 10,000 bytes gives 250,000 /
                // 10,000 = 25.
                if (item.task.getTotalLength() == 0) {
                    progressBar.setProgress(0);
                } else {
                    progressBar.setProgress((int) (item.task.getDownloadedLength() * 100 / item.task.getTotalLength()));
                }
                coverView.setImageResource(R.drawable.download_icon);
                statusView.setText("下载中");
                statusView.setTextColor(0xFF5792EC);

                // Registers one listener per holder, the first time it shows a downloading row;
                // later binds only move it to the new position.
                if (taskListener == null) {
                    taskListener = new OnItemListener(position);
                    DownloadManager.getInstance().addTaskListener(taskListener);
                }
            }

            // A fresh click handler per bind captures the current position and is separate from
            // the holder's task listener.
            itemView.setOnClickListener(new OnItemListener(position));
        }

        /**
         * GONE removes the status text's space, while the cover and bar are INVISIBLE and still
         * take up theirs.
         */
        private void showFinished() {
            statusView.setVisibility(View.GONE);
            coverView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

        private void showDownloading() {
            statusView.setVisibility(View.VISIBLE);
            coverView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        private void showFailed() {
            // Reuses showDownloading to make all three views visible, then overrides the bar, icon
            // and text for the failed state.
            showDownloading();

            progressBar.setProgress(0);
            coverView.setImageResource(R.drawable.retry_download);
            statusView.setText("下载失败");
            statusView.setTextColor(0xFFB6C8D5);
        }
    }

    class OnItemListener implements View.OnClickListener, Task.TaskListener {
        /**
         * Adapter index this listener acts on: bindData rewrites it for a holder's task listener,
         * and it stays fixed for a click handler.
         */
        private int position;

        public OnItemListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            ListenDownloadItem item = items.get(position);

            // Only finished and failed rows react to taps; a row that is still downloading ignores
            // them.
            int status = item.task.c();
            if (status == 6) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_args_section_id", item.sectionId);
                bundle.putString("bundle_args_come_from", "2");
                BaseUIFragment fragment = BaseUIFragment.newFragment(ListenDownloadAdapter.this.fragment.getActivity(), PlayAudioFragment.class);
                fragment.setArguments(bundle);
                // Opens the player as a pop fragment with the section id and entry point "2", then
                // logs the play event with "lujingid" set to "4".
                ListenDownloadAdapter.this.fragment.showPopFragment(fragment);

                HashMap<String, String> params = new HashMap<>();
                params.put("lujingid", "4");
                BoxLogUtils.logEventWithParams("bktsj_bfym_pv", params, false);

            } else if (status == 5) {
                // Restarts the download, then refreshes the row so bindData reads the task's
                // status again.
                ListenDownloadManager.startDownload(item);
                notifyItemChanged(position);
            }
        }

        @Override
        public void onReady(Task task) {
        }

        @Override
        public void onComplete(Task task, int reason) {
            // The refresh is posted through UiThreadHandler so the adapter is notified there and
            // not on the thread that delivers the callback; the row is refreshed whatever the
            // reason value.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public void onStart(Task task, long downloaded, long total) {
        }

        @Override
        public void onProgress(Task task, long downloaded, long total) {
            // The callback names a Task, so the row is refreshed only when the position is still
            // in range, the item there holds this exact task and that task is still downloading.
            if (position < items.size() && items.get(position).task == task && task.isDownloading()) {
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The payload reaches the default onBindViewHolder overload, which ignores
                        // it and does a full bind; a non-empty payload also lets the default item
                        // animator update the holder in place instead of cross-fading.
                        notifyItemChanged(position, 0);
                    }
                });
            }
        }
    }

    public void setItems(List<ListenDownloadItem> items) {
        // Replaces the list and redraws all rows; listeners keep their old positions until their
        // holders are rebound.
        this.items = items;
        notifyDataSetChanged();
    }
}
