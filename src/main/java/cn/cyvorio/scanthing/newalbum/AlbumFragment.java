/*
 * Shows the device's JPEG and PNG images in a grid, lets the user pick them into the shared
 * SelectedItemCollection, and reports results through OnCompleteListener. onViewCreatedImpl reads
 * the shared SelectionSpec, sets the selection capacity, builds the grid and then calls
 * loadPhotos, whose AsyncTask queries MediaStore off the main thread and appends into the list the
 * adapter was built with. Tapping a photo or the preview button opens AlbumPreviewFragment, and
 * its callbacks are relayed to this fragment's listener. useAllPhotos and useCheckAll affect the
 * grid only if called before onViewCreatedImpl, while openPreview reads them at each call.
 */
package cn.cyvorio.scanthing.newalbum;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.newalbum.adapter.AlbumMediaAdapter;
import cn.cyvorio.scanthing.newalbum.beans.PhotoInfos;
import cn.cyvorio.scanthing.utils.UIUtils;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.BaseUIFragmentHelper;
import com.solsabex.framework.clientlog.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumFragment extends BaseUIFragment<BaseUIFragmentHelper> implements View.OnClickListener,
        AlbumMediaAdapter.CheckStateListener,
        AlbumMediaAdapter.OnMediaClickListener {
    private SelectionSpec spec;
    private SelectedItemCollection selectedItems;
    // empty view
    private View emptyView;
    private RecyclerView recyclerView;
    private AlbumMediaAdapter adapter;
    private TextView previewButton;
    private TextView applyButton;
    private AsyncTask<Void, Void, ArrayList<PhotoInfos>> loadTask;
    private OnCompleteListener completeListener;
    /**
     * The list passed to the adapter at construction; loaded photos are appended to it rather than
     * replacing it, and then the adapter is notified.
     */
    private ArrayList<PhotoInfos> photos = new ArrayList<>();
    /**
     * Set by useAllPhotos; it switches the title, the adapter's limit mode and the preview's
     * total-limit messages.
     */
    private boolean allPhotosMode = false;
    /**
     * Set by useCheckAll; it switches the adapter to upload mode and the preview to its
     * single-upload message.
     */
    private boolean checkAllMode = false;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_album, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        spec = SelectionSpec.getInstance();
        selectedItems = SelectedItemCollection.getInstance();
        // Any maxSelectable above 1 becomes 2, otherwise 1; with 1, SelectedItemCollection.add
        // clears the old pick before adding, so a new pick replaces it.
        selectedItems.setMaxCount(spec.maxSelectable > 1 ? 2 : 1);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        if (allPhotosMode) {
            titleView.setText("所有照片");
        } else {
            titleView.setText(spec.maxSelectable > 1 ? "检查多张" : "检查单张");
        }
        previewButton = (TextView) view.findViewById(R.id.button_preview);
        applyButton = (TextView) view.findViewById(R.id.button_apply);
        previewButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        // This call needs previewButton and applyButton, which are assigned just above, or it
        // would throw NullPointerException.
        updateButtons();
        emptyView = view.findViewById(R.id.empty_view);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        SelectionSpec selectionSpec = SelectionSpec.getInstance();
        int spanCount;
        // A positive gridWidth is passed to UIUtils to compute the column count; otherwise the
        // spec's fixed spanCount, 4 by default, is used.
        if (selectionSpec.gridWidth > 0) {
            spanCount = UIUtils.getSpanCount(getContext(), selectionSpec.gridWidth);
        } else {
            spanCount = selectionSpec.spanCount;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        // With includeEdge false, spacing goes only between cells and under rows after the first,
        // not on the grid's outer border.
        recyclerView.addItemDecoration(new MediaGridInset(spanCount, spacing, false));
        adapter = new AlbumMediaAdapter(getContext(), photos, selectedItems, recyclerView);
        adapter.setCheckStateListener(this);
        adapter.setOnMediaClickListener(this);
        if (allPhotosMode) {
            adapter.setLimitReached();
        }
        if (checkAllMode) {
            adapter.setUploadMode();
        }
        recyclerView.setAdapter(adapter);
        // Loading starts after the adapter is attached, so the notifyDataSetChanged in
        // onPostExecute reaches a RecyclerView that can show the rows.
        loadPhotos();
    }

    // 加载图片
    public void loadPhotos() {
        loadTask = new AsyncTask<Void, Void, ArrayList<PhotoInfos>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LogUtil.d("album", "onPreExecute");
                getLoadingView().showLoading();
            }

            @Override
            protected ArrayList<PhotoInfos> doInBackground(Void... params) {
                LogUtil.d("album", "doInBackground");
                // Only image/jpeg and image/png rows are returned, ordered by date_added ascending
                // in SQL; the list is sorted again below.
                Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        "mime_type=? or mime_type=?",
                        new String[]{"image/jpeg", "image/png"},
                        projection[1]);
                ArrayList<PhotoInfos> result = new ArrayList<PhotoInfos>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(projection[0]));
                        File file = new File(path);
                        // Rows whose file is missing or unreadable are skipped, so the result can
                        // hold fewer entries than the cursor.
                        if (file.exists() && file.canRead()) {
                            // The date_added column is stored in dateTaken.
                            long date = cursor.getLong(cursor.getColumnIndex(projection[1]));
                            PhotoInfos item = new PhotoInfos();
                            item.path = path;
                            item.dateTaken = date;
                            result.add(item);
                        }
                    }
                    cursor.close();
                    // Collections.sort uses PhotoInfos' own natural ordering, so the final order
                    // is the one it defines, not the query order.
                    Collections.sort(result);
                }
                return result;
            }

            @Override
            protected void onPostExecute(ArrayList<PhotoInfos> uris) {
                LogUtil.d("album", "onPostExecute");
                super.onPostExecute(uris);
                // The content view is shown whether or not anything was found; the empty view
                // covers the zero-photo case.
                showContent();
                if (uris != null && !uris.isEmpty()) {
                    photos.addAll(uris);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.execute();
    }

    /**
     * Both buttons are enabled only while at least one item is selected.
     */
    protected void updateButtons() {
        previewButton.setEnabled(!selectedItems.isEmpty());
        applyButton.setEnabled(!selectedItems.isEmpty());
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // isInited keeps this from touching the adapter before onViewCreatedImpl builds it; coming
        // back into view re-syncs the check marks and buttons with any selection changes made in
        // the preview.
        if (isInited() && visibleToUser) {
            adapter.refreshVisibleItems();
            updateButtons();
        }
    }

    /**
     * Column 0 is the file path and column 1 is the add time, used both for the SQL sort and for
     * dateTaken.
     */
    private String[] projection = new String[]{
            "_data",
            "date_added"
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_preview) {
            ArrayList<PhotoInfos> selected = selectedItems.getItems();
            if (selected.size() > 0) {
                // The preview shows only the selected items, in selection order, and opens on the
                // first one.
                openPreview(selected, selected.get(0), AlbumPreviewFragment.TYPE_EXTRA_SELECTED);
            }
        } else if (view.getId() == R.id.button_apply) {
            if (completeListener != null) {
                completeListener.onApply();
            }
            // The listener runs before finish, so it can still read the shared selection, which
            // onDestroyImpl clears.
            finish();
        } else if (view.getId() == R.id.iv_back) {
            if (completeListener != null) {
                completeListener.onBack();
            }
            finish();
        }
    }

    @Override
    public void onCheckStateChanged() {
        updateButtons();
    }

    @Override
    public void onMediaClick(PhotoInfos photo, int adapterPosition) {
        // The preview gets the whole album and opens on the tapped photo.
        openPreview(photos, photo, AlbumPreviewFragment.TYPE_EXTRA_DISPLAY);
    }

    protected void openPreview(ArrayList<PhotoInfos> source, PhotoInfos initialItem, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(AlbumPreviewFragment.EXTRA_TYPE, type);
        // The preview finds its starting page with indexOf on this list, so PhotoInfos equality
        // decides whether the tapped item is found.
        bundle.putSerializable(AlbumPreviewFragment.EXTRA_ALBUM_MEDIA, source);
        bundle.putSerializable(AlbumPreviewFragment.EXTRA_ITEM, initialItem);
        AlbumPreviewFragment fragment = newFragment(getActivity(), AlbumPreviewFragment.class);
        // The mode flags are forwarded so the preview chooses matching limit messages.
        if (allPhotosMode) {
            fragment.setTotalLimited();
        }
        if (checkAllMode) {
            fragment.setUploadSingle();
        }
        fragment.setArguments(bundle);
        // Apply in the preview also closes this grid; the preview's finish and back only notify
        // the listener and leave the grid open.
        fragment.setOnCompleteListener(new AlbumPreviewFragment.OnCompleteListener() {
            @Override
            public void onApply() {
                if (completeListener != null) {
                    completeListener.onApply();
                }
                finish();
            }

            @Override
            public void onFinished() {
                if (completeListener != null) {
                    completeListener.onPreviewFinished();
                }
            }

            @Override
            public void onBack() {
                if (completeListener != null) {
                    completeListener.onPreviewBack();
                }
            }
        });
        showFragment(fragment);
    }

    public void useAllPhotos() {
        allPhotosMode = true;
    }

    public void useCheckAll() {
        checkAllMode = true;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no results are
        // written into the views of a destroyed fragment.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
        // The selection is a process-wide singleton, so it is emptied here so the next album
        // screen starts without old picks.
        selectedItems.clear();
    }

    /**
     * onApply comes from apply in the grid or in the preview, onBack from the grid's back button,
     * and the two preview methods relay the preview's finish and back.
     */
    public interface OnCompleteListener {
        void onApply();

        void onPreviewFinished();

        void onPreviewBack();

        void onBack();
    }
}
