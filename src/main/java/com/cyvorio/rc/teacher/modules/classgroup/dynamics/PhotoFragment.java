/*
 * Lets the user pick one photo from the device's images, grouped by folder. The photo is cropped
 * to a square by the system crop activity, its JPEG quality is lowered toward 400 KB, and the
 * resulting file path goes to the parent picker. A CursorLoader queries MediaStore; loadCursor
 * scans that cursor on a background thread into folders, and the handler then builds the grid and
 * folder-list adapters on the main thread. The title bar belongs to the parent fragment: it shows
 * the current folder, toggles the folder list, and its right button copies the selected photo and
 * starts cropping. currentFolderIndex and selectedPhotoIndex are shared by the listeners, the
 * adapters and the title bar; the selection always indexes the current folder's images.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseSubFragment;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.main.base.BoxTitleBar;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.FileUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhotoFragment extends BaseUIFragment<UIFragmentHelper> implements LoaderManager.LoaderCallbacks {

    /**
     * Folder names, compared ignoring case, that are placed ahead of the size-sorted folders. Only
     * "Camera" is registered.
     */
    private static final LinkedList<String> priorityFolders = new LinkedList<String>();

    static {
        priorityFolders.add("Camera");
    }

    private BoxTitleBar titleBar;
    private GridView gridView;
    private ListView folderListView;
    /**
     * True when the folder list is shown instead of the grid. It is flipped by the title tap and
     * by choosing a folder, and reapplied after each scan.
     */
    private boolean folderListShown = false;

    /**
     * Cursor from the MediaStore loader. The scan thread reads it, and onDestroyImpl closes it.
     */
    private Cursor cursor;

    private PhotoAdapter photoAdapter;
    private ImageFolderAdapter folderAdapter;

    /**
     * Index into imageFolders. Index 0 is the all-photos folder, which scanImages always puts
     * first.
     */
    private int currentFolderIndex = 0;
    /**
     * Position in the current folder's image list, or -1 for no selection. The continue button is
     * enabled only when this is not -1.
     */
    private int selectedPhotoIndex = -1;
    /**
     * File the crop activity writes to. It is set when continue is pressed and read back in
     * onActivityResult.
     */
    private Uri cropUri;
    /**
     * These three start empty so refreshTitleBar can run before the first scan ends. Each scan
     * then replaces them as a whole on the main thread.
     */
    private List<Image> allImages = new LinkedList<Image>();
    private LinkedList<ImageFolder> imageFolders = new LinkedList<ImageFolder>();
    private Map<String, ImageFolder> folderMap = new LinkedHashMap<String, ImageFolder>();

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // Each cursor the loader delivers starts a new background scan.
        loadCursor(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.fragment_photo,null);
        return root;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        BaseSubFragment parent = (BaseSubFragment)getParent();
        if(parent != null && parent instanceof BaseUIFragment){
            titleBar = ((UIFragmentHelper)((BaseUIFragment)parent).getUIFragmentHelper()).getBoxTitleBar();
        }

        gridView = (GridView)view.findViewById(R.id.gridview);
        folderListView = (ListView)view.findViewById(R.id.listview);
        gridView.setOnItemClickListener(gridItemClickListener);
        folderListView.setOnItemClickListener(folderItemClickListener);
        ((UIFragmentHelper)getUIFragmentHelper()).getBoxLoadingView().showLoading();
        // Loader id 0 is the one destroyed in onDestroyImpl. The loading view stays until the
        // handler calls showContent after the scan.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if(isVisibleToUser){
            refreshTitleBar();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Every column is read for all external images, sorted by DATE_MODIFIED with SQL's default
        // ascending order. The first row met in a folder becomes its cover, so the cover is the
        // folder's least recently modified image.
        return new CursorLoader(
                getActivity().getApplicationContext(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Images.Media.DATE_MODIFIED);
    }

    public void loadCursor(Loader<Cursor> loader, Cursor cursor){
        this.cursor = cursor;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    scanImages();
                } catch (RuntimeException e) {
                    // The cursor can be closed while the scan is still running, e.g. when the
                    // fragment is destroyed. The partial scan is dropped.
                    return;
                }
                // scanImages has already posted its field assignments to this same main-thread
                // handler, and the queue runs them first. The new folders are therefore in place
                // before handleMessage reads them.
                handler.sendMessage(handler.obtainMessage());
            }
        }).start();
    }

    private void scanImages(){

        if(cursor == null) return;

        // Results are built in local collections, not in the fields, so the main thread never
        // reads half-built lists.
        final List<Image> allImages = new LinkedList<Image>();
        final LinkedList<ImageFolder> imageFolders = new LinkedList<ImageFolder>();
        final Map<String, ImageFolder> folderMap = new LinkedHashMap<String, ImageFolder>();

        LinkedList<ImageFolder> tempFolders = new LinkedList<ImageFolder>();

        while(cursor.moveToNext()){
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            Image image = new Image();
            image.path = path;

            File parentFile = new File(path).getParentFile();
            // A path with no parent directory cannot be grouped, so it is skipped.
            if(parentFile == null) continue;
            String parentPath = parentFile.getAbsolutePath();

            // Later images in a known folder are only appended. The folder's count keeps the value
            // taken from the directory listing.
            if(folderMap.keySet().contains(parentPath)){
                ImageFolder imageFolder = folderMap.get(parentPath);
                imageFolder.images.add(image);
                continue;
            }

            // use image as folder cover
            ImageFolder imageFolder = new ImageFolder();
            imageFolder.path = parentPath;
            imageFolder.coverPath = path;
            // The display name is the last path segment; for example, /sdcard/DCIM/Camera gives
            // Camera.
            imageFolder.name = parentPath.substring(parentPath.lastIndexOf("/") + 1);
            imageFolder.images.add(image);

            //单个文件夹的图片数如果为0就不加入文件夹列表
            String[] nameList = parentFile.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    String name = filename.toLowerCase(Locale.US);
                    return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg");
                }
            });

            // The count comes from the .jpg, .jpeg and .png files in the directory, matched
            // case-insensitively, not from cursor rows. A folder with no such files, or one that
            // cannot be listed, is dropped. Because it never enters folderMap, the same check
            // repeats for each of its later rows, and those images are left out of every folder.
            if(nameList == null || nameList.length == 0) continue;
            imageFolder.count = nameList.length;
            folderMap.put(parentPath, imageFolder);

            int index = -1;
            for(int i = 0; i < priorityFolders.size(); i++){
                if(priorityFolders.get(i).equalsIgnoreCase(imageFolder.name)){
                    index = i;
                    break;
                }
            }

            // Priority folders are held apart in tempFolders at their priority position; all other
            // folders are sorted by size.
            if(index >= 0){
                tempFolders.add(index, imageFolder);
            }else{
                imageFolders.add(imageFolder);
            }
        }

        // Sorts by count, largest first. For folders of 12 and 5 images, compare returns 5 - 12 =
        // -7, so the 12-image folder comes first.
        Collections.sort(imageFolders,new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareFolders((ImageFolder)lhs,(ImageFolder)rhs);
            }

            public int compareFolders(ImageFolder thisFolder, ImageFolder otherFolder){
                return otherFolder.count - thisFolder.count;
            }
        });
        // Each addFirst goes in front of the one before, so tempFolders ends up in reverse order
        // ahead of the sorted folders.
        for(ImageFolder folder : tempFolders){
            imageFolders.addFirst(folder);
        }
        //汇总所有图片
        for(ImageFolder f : imageFolders){
            // The combined list follows the final folder order, so images from priority folders
            // come first.
            allImages.addAll(f.images);
        }
        // The synthetic all-photos folder has no path and borrows the first folder's cover. It is
        // empty when no folder qualified, and it always ends up at index 0.
        ImageFolder imageFolder = new ImageFolder();
        if(imageFolders.size() > 0){
            imageFolder.coverPath = imageFolders.get(0).coverPath;
        }
        imageFolder.name = "全部图片";
        imageFolder.images.addAll(allImages);
        imageFolder.count = allImages.size();
        imageFolders.addFirst(imageFolder);
        // The finished collections are handed to the main thread, which is the only thread
        // that reads the fields.
        handler.post(new Runnable() {
            @Override
            public void run() {
                PhotoFragment.this.allImages = allImages;
                PhotoFragment.this.imageFolders = imageFolders;
                PhotoFragment.this.folderMap = folderMap;
            }
        });

    }
    /**
     * Rebuilds the parent's title bar each time this fragment becomes visible. It does nothing
     * unless the parent is a BaseUIFragment that has a title bar.
     */
    private void refreshTitleBar(){
        BaseSubFragment parent = (BaseSubFragment)getParent();
        if(parent != null && parent instanceof BaseUIFragment){
            titleBar = ((UIFragmentHelper)((BaseUIFragment)parent).getUIFragmentHelper()).getBoxTitleBar();
            if(titleBar == null) return;
            // Falls back to the all-photos name while imageFolders is still empty, for example
            // before the first scan finishes.
            titleBar.setTitleWithIcon(imageFolders.size() <= currentFolderIndex ? "全部图片" : imageFolders.get(currentFolderIndex).name,
                    R.drawable.common_title_right_arrow_down, new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View v) {
                            folderListShown = !folderListShown;
                            toggleFolderList(folderListShown);
                        }
                    });
            titleBar.setRightText("继续");
            titleBar.getRightTextView().setTextColor(getResources().getColorStateList(R.color.color_common_title_text_light));
            titleBar.getRightTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each press creates a new file name in the app's camera directory. The
                    // selected image is copied there, and the crop reads that copy and writes its
                    // output back over the same file.
                    File nomediaFile = createCaptureFile();
                    cropUri = Uri.fromFile(nomediaFile);
                    // selectedPhotoIndex indexes the currently shown folder's images. Changing
                    // folders resets it to -1.
                    FileUtils.copyFile(new File(imageFolders.get(currentFolderIndex).images.get(selectedPhotoIndex).path),nomediaFile);

                    Uri photoUri;
                    if (Build.VERSION.SDK_INT >= 24) {
                        photoUri = FileProvider.getUriForFile(BaseApp.getAppContext(),
                                "cn.cyvorio.rc.teacher.fileprovider", nomediaFile);
                    }else {
                        photoUri = cropUri;
                    }
                    cropImage(photoUri);
                }
            });

            // Stays disabled until a photo is chosen, so the copy step above always has a valid
            // index.
            titleBar.getRightTextView().setEnabled(this.selectedPhotoIndex != -1);
        }
    }

    private AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Redrawing the grid moves the overlay to the tapped cell alone.
            selectedPhotoIndex = position;
            photoAdapter.notifyDataSetChanged();
            if(titleBar != null){
                titleBar.getRightTextView().setEnabled(selectedPhotoIndex != -1);
            }
        }
    };

    private AdapterView.OnItemClickListener folderItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            currentFolderIndex = position;
            // Positions refer to the previous folder's list, so the selection is cleared and the
            // continue button is disabled.
            selectedPhotoIndex = -1;
            photoAdapter.setImages(imageFolders.get(currentFolderIndex).images);
            photoAdapter.notifyDataSetChanged();
            // Picking a folder hides the list again by flipping folderListShown.
            folderListShown = !folderListShown;
            toggleFolderList(folderListShown);
            titleBar.getTitleView().setText(imageFolders.get(currentFolderIndex).name);
            titleBar.getRightTextView().setEnabled(false);
        }
    };

    /**
     * Shows exactly one of the folder list and the grid. Over 300 ms it turns the title arrow to
     * -180 degrees when the list opens and back to 0 when it closes.
     */
    private void toggleFolderList(boolean showing){
        ObjectAnimator animator;
        if(showing){
            folderListView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            animator = ObjectAnimator.ofFloat(titleBar.getTitleRightIcon(), "rotation", 0f, -180f);
        }else{
            folderListView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(titleBar.getTitleRightIcon(), "rotation", -180f, 0f);
        }
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Asks the system crop activity for a 1:1 crop written as JPEG to cropUri, and grants read
     * access to the content Uri. Request code 1 is matched in onActivityResult.
     */
    private void cropImage(Uri uri){
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        getParentFragment().startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the cropped image back, recompresses it into a second new file, deletes the crop
        // output, and hands the new path to the parent.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = null;
            try {
                InputStream in = getActivity().getContentResolver().openInputStream(cropUri);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bitmap != null) {
                    File tempFile = createCaptureFile();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(tempFile);

                        // lower JPEG quality until the image is at most 400 KB
                        int p = 100;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, p, out);
                        // JPEG quality drops in steps of 10 from 100 until the output is at most
                        // 400 KB, e.g. 100, 90, 80. If the image is still too large at quality 0,
                        // it is kept at quality 0.
                        while (out.toByteArray().length / 1024 > 400 && p > 0) {
                            out.reset();
                            p -= 10;
                            bitmap.compress(Bitmap.CompressFormat.JPEG, p, out);
                        }

                        fos.write(out.toByteArray());
                        fos.flush();
                        // cropUri is a file Uri, so it converts to a File. The crop output is
                        // removed once its compressed copy has been written.
                        File file = new File(new URI(cropUri.toString()));
                        if (file.exists()) {
                            file.delete();
                        }
                        ((PictureSelectFragment) getParent()).onMediaRecorded(tempFile.getAbsolutePath(), "", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds, without creating it, the path img_<millis>_<number>.jpg in the app's camera
     * subdirectory. The number is 0 to 999 padded to four digits, so 37 becomes 0037.
     */
    private File createCaptureFile() {
        StringBuilder sb = new StringBuilder(DirContext.getSubDir(DirContext.getAppDir(), "camera").toString());
        long now = System.currentTimeMillis();
        DecimalFormat decimalFormat = new DecimalFormat("0000");
        String random = decimalFormat.format((int) (Math.random() * 1000));
        String nomediaFilepath = sb.toString();
        String uniqueId = now + "_" + random;
        String filepath = "img_" + uniqueId + ".jpg";
        File file = new File(nomediaFilepath, filepath);
        return file;
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        if(this.handler != null){
            // Drops pending scan messages so handleMessage does not rebuild adapters for a
            // destroyed view. Closing the cursor afterwards makes a running scan end through the
            // RuntimeException catch in loadCursor.
            this.handler.removeMessages(this.handler.obtainMessage().what);
        }
        getActivity().getSupportLoaderManager().destroyLoader(0);
        if(this.cursor != null){
            this.cursor.close();
            this.cursor = null;
        }

    }

    @Override
    protected Animation getAnimationIn() {
        return null;
    }

    /**
     * Folder rows show a cover, name and count. The folder click listener works from the position
     * and indexes imageFolders itself.
     */
    private class ImageFolderAdapter extends BaseAdapter{
        private LayoutInflater inflater;

        private List<ImageFolder> folders;

        public ImageFolderAdapter(Context context, List<ImageFolder> folders){
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.folders = folders;
        }

        @Override
        public int getCount() {
            // A null list shows as empty.
            if(this.folders == null) return 0;
            return this.folders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.photo_listview_item, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.floder_icon);
                holder.name = (TextView)convertView.findViewById(R.id.floder_name);
                holder.count = (TextView)convertView.findViewById(R.id.floder_count);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            ImageUtil.displayImage("file://" +this.folders.get(position).coverPath, holder.icon, R.drawable.photo_no);
            holder.name.setText(this.folders.get(position).name);
            holder.count.setText(String.valueOf(this.folders.get(position).count));
            return convertView;
        }

        private class ViewHolder{
            ImageView icon;
            TextView name;
            TextView count;
        }
    }

    private class PhotoAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private List<Image> images;

        public PhotoAdapter(Context context, List<Image> images){
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.images = images;
        }

        /**
         * Only swaps the list; the caller must then call notifyDataSetChanged, as the folder click
         * listener does.
         */
        public void setImages(List<Image> images){
            this.images = images;
        }

        @Override
        public int getCount() {
            if(this.images == null) return 0;
            return this.images.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if(convertView == null){
                convertView = inflater.inflate(R.layout.photo_gridview_item, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView)convertView.findViewById(R.id.image);
                holder.cover = (View) convertView.findViewById(R.id.image_cover);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            ImageUtil.displayImage("file://" +this.images.get(position).path, holder.image,  R.drawable.photo_no);

            // The overlay is matched by position, so it marks the right cell only while
            // selectedPhotoIndex refers to this adapter's list.
            int visibility = position == selectedPhotoIndex ? View.VISIBLE : View.GONE;
            holder.cover.setVisibility(visibility);

            return convertView;
        }

        private class ViewHolder{
            ImageView image;
            View cover;
        }
    }

    private class Image{
        public String path;
    }

    /**
     * path stays null for the all-photos folder. For real folders, count is the directory's
     * image-file count, so it can differ from images.size(); for all-photos it equals
     * images.size().
     */
    private class ImageFolder{
        public String coverPath;
        public String name;
        public String path;
        public int count;
        public List<Image> images = new ArrayList<Image>();
    }

    /**
     * Runs on the main thread once a scan's results are in the fields, and builds fresh adapters
     * for the grid and the folder list.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With no activity, the fragment is detached and there is nothing to draw into.
            if(getActivity() == null) return;
            // A later scan can return fewer folders, so an out-of-range index falls back to all
            // photos. Index 0 always exists because scanImages always adds that folder.
            if(currentFolderIndex >= imageFolders.size()) currentFolderIndex = 0;
            photoAdapter = new PhotoAdapter(getActivity().getApplicationContext(),
                    imageFolders.get(currentFolderIndex).images);
            gridView.setAdapter(photoAdapter);
            folderAdapter = new ImageFolderAdapter(getActivity().getApplicationContext(), imageFolders);
            folderListView.setAdapter(folderAdapter);
            // Reapplies the current list or grid visibility after the new adapters are set.
            toggleFolderList(folderListShown);
            showContent();
        }
    };
}
