/*
 * Edits a photo-based arithmetic practice assignment before it is previewed or published. The sign
 * of homeworkId selects the mode: positive means a book group with a page choice, negative means
 * free assignment with photos or remarks, and zero means nothing is chosen yet. The mode and book
 * data arrive from OcrSelectCreateHomeworkTypeFragment through IEditListener, which calls
 * refreshViewForType to reset the form. Page, album, camera and remark changes each end in
 * updateButtonsState, which enables preview and publish. Camera capture runs in order: permission
 * check or request, then openCamera fixes photoFile, then onActivityResult with code 160 adds that
 * file's path.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.cyvorio.scanthing.newalbum.AlbumFragment;
import cn.cyvorio.scanthing.newalbum.SelectedItemCollection;
import cn.cyvorio.scanthing.newalbum.SelectionSpec;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.UIUtils;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.services.permission.PermissionRequestListener;
import com.cyvorio.rc.commons.services.permission.PermissionService;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OcrGroupInfos;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.dialog.OcrChoosePageDialog;
import com.cyvorio.rc.teacher.modules.homeworkCheck.dialog.OcrChoosePicDialog;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.DirContext;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.GuideBubblePopupWindow;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.photoview.ImageGrid;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 拍照口算练习编辑
 */
public class OcrHomeworkEditFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    /**
     * Read from the fragment arguments in onCreateImpl; onGroupSelected overwrites the book name
     * and the two page bounds, and the page bounds are handed to OcrChoosePageDialog.
     */
    private String bookName;
    private String homeworkType;
    private List<OcrGroupInfos.OcrGroupInfo> bookResources;
    private int groupMaxPage;
    private int groupLastPage;
    private int userFrom;


    /** 作业id */
    private int homeworkId = 0;

    /** 选中类型（0，未选，1，作业，2，自由） */
    private int selectedType = -1;

    /**
     * Holds the "status" value sent with events 600274 and 600275; refreshViewForType writes a
     * single digit on the first real mode change and afterwards keeps only the last two mode
     * digits.
     */
    private HashMap<String, String> statusParams = new HashMap<>();

    /** 图片 */
    private ArrayList<String> imagePaths = new ArrayList<>();
    /** 页码 */
    private ArrayList<Integer> selectedPages = new ArrayList<>();

    /**
     * Bound by the framework from the annotated layout ids; choosePageView and chooseLayout are
     * visible only in book mode.
     */
    @AttachViewId(R.id.id_choose_way) View chooseWayView;
    @AttachViewId(R.id.id_way_tv) TextView wayTextView;
    @AttachViewId(R.id.id_choose_page) View choosePageView;
    @AttachViewId(R.id.id_remarks_et) EditText remarksEditText;
    @AttachViewId(R.id.id_remarks_num) TextView remarksNumView;
    @AttachViewId(R.id.id_goto_preview) TextView gotoPreviewView;
    @AttachViewId(R.id.id_publish_homework) TextView publishView;
    @AttachViewId(R.id.id_guide_tip) View guideTipView;
    @AttachViewId(R.id.id_page_tv) TextView pageTextView;
    @AttachViewId(R.id.id_photo_grid) ImageGrid photoGrid;
    @AttachViewId(R.id.id_choose_ll) View chooseLayout;

    /**
     * Looked up in onCreateImpl under the "service_permission" key and used for the camera
     * permission check, request and settings shortcut.
     */
    private PermissionService permissionService;

    /**
     * Created in onViewCreatedImpl and handed to the mode selection screen, which reports the
     * chosen group and the book list back through it.
     */
    private IEditListener editListener;

    /**
     * Created at most once, by showPublishGuide, and dismissed in finish.
     */
    private GuideBubblePopupWindow guidePopup;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments homeworkId stays 0, so the first refreshViewForType shows the
        // unselected mode.
        if (getArguments() != null) {
            homeworkId = getArguments().getInt("homework_id");
            bookName = getArguments().getString("homework_name");
            homeworkType =getArguments().getString("homework_type");
            bookResources = getArguments().getParcelableArrayList("homework_book_resource");
            userFrom = getArguments().getInt("user_from");
            groupMaxPage = getArguments().getInt("group_max_page");
            groupLastPage = getArguments().getInt("group_last_page");
        }

        permissionService = (PermissionService) getSystemService("service_permission");
        if (savedInstanceState != null) {
            // Restores the path written in onSaveInstanceState, so onActivityResult still has
            // photoFile when the fragment was recreated while the camera app was open.
            String photoPath = savedInstanceState.getString("photo_file");
            if (photoPath != null) {
                photoFile = new File(photoPath);
            }
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_ocr_homework_edit_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("编辑口算练习");
        getUIFragmentHelper().getTitleBar().setBackgroundColor(getResources().getColor(R.color.white));
        getUIFragmentHelper().getTitleBar().setRightText("题型支持", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard before the help page opens; the help URL comes from the
                // "ocr_explain_url" preference.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                BoxLogUtils.logEvent("600413");
                String url = PreferencesController.getString("ocr_explain_url");
                Bundle b = new Bundle();
                b.putString(WebFragment.WEBURL, url);
                b.putString("title", "题型支持");
                WebFragment ocrWebFragment = (WebFragment) Fragment.instantiate(getActivity(), WebFragment.class.getName(), b);
                showFragment(ocrWebFragment);
            }
        });
        getUIFragmentHelper().getTitleBar().setRightTextColor(getResources().getColor(R.color.color_01affe));
        // Applies the starting mode before listeners are attached; because selectedType is still
        // -1 here, no 600274 event is logged, but 600412 is.
        refreshViewForType();
        chooseWayView.setOnClickListener(this);
        choosePageView.setOnClickListener(this);
        gotoPreviewView.setOnClickListener(this);
        publishView.setOnClickListener(this);

        // Rejects an insertion whose whole text is exactly one space; returning null keeps any
        // other input unchanged, so text such as "a b" typed or pasted in one go still passes.
        remarksEditText.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.toString().equals(" ")) {
                    return "";
                }
                return null;
            }
        }});

        remarksEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the length of the full text; the buttons are refreshed because
                // remarks alone can enable free mode.
                remarksNumView.setText("" + remarksEditText.getText().toString().length());
                updateButtonsState();
            }
        });

        editListener = new IEditListener() {

            @Override
            public void onGroupSelected(OcrGroupInfos.OcrGroupInfo groupInfo) {
                // The page range is taken from the chosen group, and the page dialog later
                // receives these values.
                homeworkId = groupInfo.groupId;
                bookName = groupInfo.groupName;
                groupLastPage = groupInfo.lastPage;
                groupMaxPage = groupInfo.maxPage;
                refreshViewForType();
            }

            @Override
            public void onBookResourcesChanged(List<OcrGroupInfos.OcrGroupInfo> groupInfos) {
                // Rebuilds the list from new OcrGroupInfo objects using four fields of each input;
                // a null input leaves an empty list rather than null.
                bookResources = new ArrayList<>();
                if (groupInfos != null) {
                    for (int i=0; i<groupInfos.size(); i++) {
                        OcrGroupInfos.OcrGroupInfo info = groupInfos.get(i);
                        OcrGroupInfos.OcrGroupInfo bookResourceInfo = new OcrGroupInfos.OcrGroupInfo(info.groupId, info.groupName, info.lastPage, info.maxPage);
                        bookResources.add(bookResourceInfo);
                    }
                }
            }
        };

        photoGrid.setOnChoosePicListener(new ImageGrid.OnChoosePicListener() {
            @Override
            public void onChoose() {
                // Logs the current mode history from statusParams, then offers camera or album in
                // a bottom dialog.
                BoxLogUtils.logEventWithParams("600275", statusParams, true);
                OcrChoosePicDialog dialog = FrameDialog.createBottomDialog(getActivity(), OcrChoosePicDialog.class, 0, null);
                dialog.setOnChooseWayListener(new OcrChoosePicDialog.OnChooseWayListener() {
                    @Override
                    public void onCamera() {
                        //相机
                        if (permissionService.checkPermission(OcrHomeworkEditFragment.this, Manifest.permission.CAMERA)) {
                            // With the permission already held the camera opens at once; otherwise
                            // permissionListener.onGranted opens it when the grant arrives.
                            openCamera();
                        } else {
                            permissionService.requestPermissions(OcrHomeworkEditFragment.this, new String[]{Manifest.permission.CAMERA});
                        }
                    }

                    @Override
                    public void onAlbum() {
                        //相册
                        openAlbum();
                    }
                });
                dialog.show(OcrHomeworkEditFragment.this);
            }
        });
        photoGrid.setOnPreviewPicListaner(new ImageGrid.OnPreviewPicListaner() {
            @Override
            public void onPreview(String imagePath) {
                // Empty paths are ignored, so no preview screen opens for them.
                if (!TextUtils.isEmpty(imagePath)) {
                    OcrPicPreviewFragment previewFragment =
                            newFragment(getActivity(), OcrPicPreviewFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("image_path", imagePath);
                    previewFragment.setArguments(bundle);
                    showFragment(previewFragment);
                }
            }
        });
        photoGrid.setOnDeletePicListener(new ImageGrid.OnDeletePicListener() {
            @Override
            public void onDelete(String imageUrl) {
                // ArrayList.remove(Object) removes only the first equal entry, so if one path was
                // added twice, one copy remains in imagePaths.
                imagePaths.remove(imageUrl);
            }
        });

        // Added with the view and removed in onDestroyViewImpl, so a camera grant that arrives
        // after the view is destroyed is not delivered to this fragment.
        permissionService.getObserver().addListener(permissionListener);

        // Assigned here, after the title bar handler is set; every handler that uses it runs only
        // on a later click.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Posts the one-time guide bubble for the mode selector.
        showPublishGuide();
    }

    /**
     * 根据类型选择，刷新页面
     */
    private void refreshViewForType() {
        // Saves the current homeworkId per user under "ocr_last_position" on every call, including
        // the first one made from onViewCreatedImpl.
        AppPreferences.setValue("ocr_last_position" + Utils.getCurrentUser().userId, homeworkId);
        String desc;
        // Negative ids mean free assignment, positive ids a book group, and zero no choice.
        if (homeworkId < 0) {
            //自由布置
            if (selectedType == -1 || selectedType == 2) {
            } else {
                // Logged only on a real change from an earlier mode; a first call or a repeat of
                // the same mode skips 600274. For example, "20" followed by a switch to free
                // becomes "202", which is trimmed to "02".
                String status = statusParams.get("status");
                if (!TextUtils.isEmpty(status)) {
                    status = status + "2";
                    status = status.substring(status.length() - 2, status.length());
                    statusParams.put("status", status);
                } else {
                    statusParams.put("status", "2");
                }
                BoxLogUtils.logEventWithParams("600274", statusParams, true);
            }
            selectedType = 2;

            choosePageView.setVisibility(View.GONE);
            chooseLayout.setVisibility(View.GONE);
            wayTextView.setText("自由布置");
            desc = "2";
        } else if (homeworkId > 0) {
            //作业布置
            if (selectedType == -1 || selectedType == 1) {
            } else {
                // Same two-digit history as in free mode, with digit 1: "02" becomes "021", which
                // is trimmed to "21".
                String status = statusParams.get("status");
                if (!TextUtils.isEmpty(status)) {
                    status = status + "1";
                    status = status.substring(status.length() - 2, status.length());
                    statusParams.put("status", status);
                } else {
                    statusParams.put("status", "1");
                }
                BoxLogUtils.logEventWithParams("600274", statusParams, true);
            }
            selectedType = 1;

            choosePageView.setVisibility(View.VISIBLE);
            chooseLayout.setVisibility(View.VISIBLE);
            // Shows the chosen book's name inside 《》 brackets, for example 从《Book》布置.
            wayTextView.setText("从《" + bookName + "》布置");
            desc = "1";
        } else {
            if (selectedType == -1 || selectedType == 0) {
            } else {
                // Same history with digit 0; an empty status becomes just "0".
                String status = statusParams.get("status");
                if (!TextUtils.isEmpty(status)) {
                    status = status + "0";
                    status = status.substring(status.length() - 2, status.length());
                    statusParams.put("status", status);
                } else {
                    statusParams.put("status", "0");
                }
                BoxLogUtils.logEventWithParams("600274", statusParams, true);
            }
            selectedType = 0;

            choosePageView.setVisibility(View.GONE);
            chooseLayout.setVisibility(View.GONE);
            wayTextView.setText("未选择");
            desc = "0";
        }
        // The 600412 type event is logged on every call, even when the mode did not change.
        HashMap<String, String> typeParams = new HashMap<>();
        typeParams.put("type", desc);
        BoxLogUtils.logEventWithParams("600412", typeParams, false);
        // Every mode change resets the form: both buttons are disabled, the page text and
        // selectedPages are cleared, and the images are removed. The remarks text is not cleared
        // here, although the remarks counter is set to "0".
        gotoPreviewView.setEnabled(false);
        publishView.setEnabled(false);

        pageTextView.setText("未选择");
        selectedPages.clear();
        remarksNumView.setText("0");

        imagePaths.clear();
        photoGrid.resetImages();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (permissionService != null) {
            permissionService.getObserver().removeListener(permissionListener);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_choose_way:
                //从口算书中选择或自由布置
                OcrSelectCreateHomeworkTypeFragment assignFragment =
                        newFragment(getActivity(), OcrSelectCreateHomeworkTypeFragment.class);

                Bundle b = new Bundle();
                // bookResources is either null or an ArrayList, coming from getParcelableArrayList
                // or from onBookResourcesChanged, so this cast holds.
                b.putParcelableArrayList("homework_book_resource", (ArrayList<? extends Parcelable>) bookResources);
                b.putInt("homework_id", homeworkId);
                b.putInt("source_from", 1);
                b.putInt("user_from", userFrom);
                assignFragment.setArguments(b);
                // The selection screen reports back through editListener, which updates homeworkId
                // and calls refreshViewForType.
                assignFragment.setEditListener(editListener);
                showFragment(assignFragment);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case R.id.id_choose_page:
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                final OcrChoosePageDialog dialog = FrameDialog
                        .createBottomDialog(getActivity(), OcrChoosePageDialog.class, 0, null);
                // The dialog receives the group's page bounds from the arguments or from
                // onGroupSelected, along with the pages chosen so far.
                dialog.setData(groupMaxPage, groupLastPage, selectedPages);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setOnFinishListener(new OcrChoosePageDialog.OnFinishListener() {
                    @Override
                    public void onFinish(List<Integer> pages) {
                        selectedPages.clear();
                        selectedPages.addAll(pages);
                        // Pages are sorted before display; for example, a choice of [5, 3] shows
                        // as 第3、5页, and an empty choice shows 未选择.
                        if (selectedPages.size() > 0) {
                            Collections.sort(selectedPages);
                            StringBuilder sb = new StringBuilder();
                            sb.append("第");
                            for (int i=0; i<selectedPages.size(); i++) {
                                int p = selectedPages.get(i);
                                if (i == selectedPages.size()-1) {
                                    sb.append(p + "页");
                                } else {
                                    sb.append(p + "、");
                                }
                            }
                            pageTextView.setText(sb.toString());
                        } else {
                            pageTextView.setText("未选择");
                        }
                        updateButtonsState();
                    }
                });
                dialog.show(this);
                break;
            case R.id.id_goto_preview:
                //预览
                AppPreferences.setValue("preview_homework" + Utils.getCurrentUserId(), false);
                // The preference is cleared first, so this call hides the preview tip for good for
                // this user.
                updatePreviewVisibility();
                BoxLogUtils.logEvent("600277");
                Bundle bundle = new Bundle();
                // Sends the book, pages, page label, remarks, image paths, group id, type and user
                // origin to the preview screen.
                bundle.putString("ocr_homework_preview_oral_caculation_book", bookName);
                bundle.putIntegerArrayList("ocr_homework_preview_page_number", selectedPages);
                bundle.putString("ocr_homework_preview_page_string", pageTextView.getText().toString());
                bundle.putString("ocr_homework_preview_desc", remarksEditText.getText().toString());
                bundle.putStringArrayList("ocr_homework_preview_img_path", imagePaths);
                bundle.putInt("ocr_homework_groupid", homeworkId);
                bundle.putString("homework_type", homeworkType);
                bundle.putInt("user_from", userFrom);
                OcrHomeworkPreviewFragment previewFragment = newFragment(getActivity(), OcrHomeworkPreviewFragment.class);
                previewFragment.setArguments(bundle);
                showFragment(previewFragment);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
            case R.id.id_publish_homework:
                //布置作业
                BoxLogUtils.logEvent("600278");
                // Collects everything the class selection screen needs to publish: the mode id,
                // book name, remarks, pages with their label, and image paths.
                Bundle homeworkBundle = new Bundle();
                homeworkBundle.putString("subject_type", "0");
                homeworkBundle.putString("homework_type", homeworkType);
                homeworkBundle.putInt("homework_assign_type", 16);
                homeworkBundle.putInt("homework_type", 16);
                homeworkBundle.putInt("homework_id", homeworkId);
                homeworkBundle.putString("homework_name", bookName);
                homeworkBundle.putString("homework_content", remarksEditText.getText().toString());
                homeworkBundle.putIntegerArrayList("homework_page", selectedPages);
                homeworkBundle.putString("ocr_homework_preview_page_string", pageTextView.getText().toString());
                homeworkBundle.putStringArrayList("homework_img_url", imagePaths);
                homeworkBundle.putInt("ocr_source_from", 0);
                homeworkBundle.putInt("user_from", userFrom);
                // Also stores assignment type 16 in the shared preferences before the class
                // selection screen opens.
                PreferencesController.putInt("homework_type", 16);
                SelectClassFragment selectClassFragment = newFragment(getActivity(), SelectClassFragment.class);
                selectClassFragment.setArguments(homeworkBundle);
                showFragment(selectClassFragment);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * 刷新按钮状态
     */
    private void updateButtonsState() {
        // Free mode needs at least one image or non-empty remarks, and book mode needs at least
        // one page. For example, a book group with no pages keeps both buttons disabled even when
        // photos are present.
        if (homeworkId < 0) {
            if (imagePaths.size() > 0 || !TextUtils.isEmpty(remarksEditText.getText())) {
                // The preview tip is refreshed only when the buttons become enabled.
                updatePreviewVisibility();
                gotoPreviewView.setEnabled(true);
                publishView.setEnabled(true);
            } else {
                gotoPreviewView.setEnabled(false);
                publishView.setEnabled(false);
            }
        } else if (homeworkId > 0) {
            if (selectedPages != null && selectedPages.size() > 0) {
                updatePreviewVisibility();
                gotoPreviewView.setEnabled(true);
                publishView.setEnabled(true);
            } else {
                gotoPreviewView.setEnabled(false);
                publishView.setEnabled(false);
            }
        } else {
            // With no mode chosen, nothing enables the buttons.
            gotoPreviewView.setEnabled(false);
            publishView.setEnabled(false);
        }
    }


    /** 权限回调 */
    private PermissionRequestListener permissionListener = new PermissionRequestListener() {
        // A denial does nothing; the camera stays closed.
        @Override
        public void onDenied(String s) {

        }

        @Override
        public void onGranted(String s) {
            // Only the camera grant is handled; the request made in onCamera is the only one in
            // this fragment.
            if (s.equals(Manifest.permission.CAMERA)) {
                openCamera();
            }
        }

        @Override
        public void onRationale(String s) {
            // Explains why the camera is needed; button code 0 opens the app's system settings,
            // and any other result only closes the dialog.
            CommonDialog permissionDialog = DialogUtils.showMessageDialog(getActivity(), "权限提示", "去设置", "取消",
                    "示例应用想访问您的相机，该功能需上传图片才可使用", new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int code) {
                            dialog.dismiss();
                            if (code == 0) {
                                permissionService.openAppSettings(OcrHomeworkEditFragment.this);
                            }
                        }
                    });
            // Outside touches cannot dismiss it, so the user must pick one of the two buttons.
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show(OcrHomeworkEditFragment.this);
        }
    };

    /***********************************相册**************************************/

    private void openAlbum() {
        // SelectionSpec is a shared instance, so these settings are set again each time before the
        // album opens.
        SelectionSpec spec = SelectionSpec.getInstance();
        spec.highDefinition = true;//是否开启高清
        // Caps the total at nine; for example, with 4 photos in the grid the album allows 5 more.
        spec.maxSelectable = 9-photoGrid.getItemCount();//还可选择的张数，最多9个
        spec.spanCount = 4;//每一行显示多少个图片
        AlbumFragment albumFragment = newFragment(getActivity(), AlbumFragment.class);
        albumFragment.useAllPhotos();
        albumFragment.useCheckAll();
        albumFragment.setOnCompleteListener(new AlbumFragment.OnCompleteListener() {
            @Override
            public void onBack() {
                // Leaving the album without applying still refreshes the buttons.
                updateButtonsState();
            }

            @Override
            public void onApply() {
                // The chosen paths come from the shared SelectedItemCollection and are added to
                // both the path list and the grid, so the two stay in step.
                ArrayList<String> photoUrl = SelectedItemCollection.getInstance().getPaths();
                //从相册加载的
                imagePaths.addAll(photoUrl);
                photoGrid.addImages(photoUrl);
                updateButtonsState();

                HashMap<String, String> params = new HashMap<>();
                // Source "1" marks album photos, and the camera path logs "0".
                params.put("source", "1");
                BoxLogUtils.logEventWithParams("600276", params, true);
            }

            @Override
            public void onPreviewBack() {

            }

            @Override
            public void onPreviewFinished() {

            }
        });
        showFragment(albumFragment);
    }

    /********************************相机*****************************************/

    private File photoFile;
    /**
     * Set in onViewCreatedImpl and used by the click handlers to close the keyboard.
     */
    private InputMethodManager inputMethodManager;

    private void openCamera() {
        // Fixes the output file before launching, and onActivityResult reads photoFile to learn
        // where the camera wrote the image.
        photoFile = createPhotoFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(BaseApp.getAppContext(), "cn.cyvorio.rc.teacher.fileprovider", photoFile);
        } else {
            uri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 160 is the value that onActivityResult matches.
        startActivityForResult(intent, 160);
    }

    private File createPhotoFile() {
        // Builds a name such as 12_<millis>_<0..9999>.jpg in the image directory; a free-mode id
        // gives a leading minus sign. Only the File object is made here, and the camera app writes
        // the file.
        String fileName = "" + homeworkId;
        long timeLong = System.currentTimeMillis();
        int randomNum = (int) (Math.random() * 10000);
        File file = new File(DirContext.getImageDir(), fileName + "_" + timeLong + "_" + randomNum + ".jpg");
        return file;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            // Keeps the pending capture path across recreation; onCreateImpl reads it back.
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 160 && resultCode == Activity.RESULT_OK) {
            // Depends on photoFile being set by openCamera or restored in onCreateImpl.
            String filePath = photoFile.getAbsolutePath();
            imagePaths.add(filePath);
            photoGrid.addImage(filePath);
            updateButtonsState();

            HashMap<String, String> params = new HashMap<>();
            params.put("source", "0");
            BoxLogUtils.logEventWithParams("600276", params, true);
        } else if (requestCode == 160 && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled capture adds nothing and only refreshes the buttons.
            updateButtonsState();
        }
    }

    /**
     * Implemented in onViewCreatedImpl; the selection screen calls onBookResourcesChanged with the
     * book groups and onGroupSelected with the chosen group.
     */
    public interface IEditListener {
        void onBookResourcesChanged(List<OcrGroupInfos.OcrGroupInfo> groupInfos);

        void onGroupSelected(OcrGroupInfos.OcrGroupInfo groupInfo);
    }

    @Override
    public void finish() {
        // Logs how far the form got before closing: type is selectedType (-1, 0, 1 or 2), and
        // page, text and picture are each "1" if filled, otherwise "0".
        HashMap<String, String> params = new HashMap<>();
        params.put("type", selectedType + "");
        // The page counts as chosen ("1") when at least one page is selected.
        String pageResult = selectedPages.size() > 0 ? "1" : "0";
        params.put("page", pageResult);
        // Whitespace-only remarks still count as text, because only an empty string gives "0".
        String textResult = TextUtils.isEmpty(remarksEditText.getText().toString()) ? "0" : "1";
        params.put("text", textResult);
        String imgResult = imagePaths.size() < 1 ? "0" : "1";
        params.put("picture", imgResult);
        BoxLogUtils.logEventWithParams("600279", params, true);

        // The bubble is dismissed here so it does not stay on screen after the fragment closes.
        if (guidePopup != null) {
            guidePopup.dismiss();
        }

        super.finish();
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        if (visibleToUser) {
            // The soft input mode is posted so it is applied after the visibility change has been
            // handled. ADJUST_PAN keeps the layout from resizing when the keyboard opens. A publish
            // removes this screen right after it shows again, so the post may find it detached.
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
            });
        }
    }

    private void showPublishGuide() {
        // Posted to the UI thread queue, so it runs after onViewCreatedImpl returns.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shown once per user, because the default is true and the flag is set to false
                // right after showing; the null check stops a second bubble within this instance.
                if (AppPreferences.getBoolean("publish_method"+ Utils.getCurrentUserId(), true) && guidePopup == null) {
                    guidePopup = new GuideBubblePopupWindow(getActivity(), "将为您记住上次的选择\n您可根据需要再次切换", R.drawable.bg_guide_popu);
                    // Anchored to the mode label and shifted 56dp to the left.
                    guidePopup.show(wayTextView, -UIUtils.dip2px(56), 0);
                    AppPreferences.setValue("publish_method"+ Utils.getCurrentUserId(), false);
                }
            }
        });
    }

    private void updatePreviewVisibility() {
        // The tip stays visible for this user until the preview button is first used, which sets
        // the flag to false.
        if (AppPreferences.getBoolean("preview_homework"+ Utils.getCurrentUserId(), true)) {
            guideTipView.setVisibility(View.VISIBLE);
        } else {
            guideTipView.setVisibility(View.GONE);
        }
    }
}
