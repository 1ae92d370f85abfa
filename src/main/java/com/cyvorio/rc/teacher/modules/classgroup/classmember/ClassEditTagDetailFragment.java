/*
 * Lets a teacher create, edit or delete one class tag, and switches to edit mode when a tag object
 * arrives in the arguments. onCreateViewImpl reads the arguments, and onViewCreatedImpl fills the
 * form from them. onClick takes picks from the image and point dialogs into the imageUrl field and
 * the point box. The finish button validates the form, copies it into fields and calls loadData
 * with action 1 (add) or 2 (edit); the delete button asks for confirmation and uses action 3.
 * onProcess turns those fields into a request URL, and onGet shows a result message, tells the
 * list fragments named by getFriendsTags to refresh, and closes the screen.
 */
package com.cyvorio.rc.teacher.modules.classgroup.classmember;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassTagInfos;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassTagImageDialog;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassTagPointDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新增或编辑标签界面
 */
public class ClassEditTagDetailFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {

    private TextView finishView;
    private TextView deleteView;

    private RelativeLayout imagePanel;
    private ImageView tagImage;
    private EditText nameInput;
    private EditText pointInput;

    /**正向1,负向2*/
    private int tagType;
    /**
     * Null means add mode; otherwise it is the tag being edited, whose tagId the edit and delete
     * requests use.
     */
    private OnlineClassTagInfos.ClassTagInfo tagInfo;
    //来源1标签管理，2对话标签
    private int sourceType;

    /**
     * Snapshot of the form, taken by the finish click once validation passes; onProcess reads
     * these fields rather than the views.
     */
    private String tagName;
    private String tagPoint;
    /**
     * Icon address, set from the edited tag or from the image dialog callback; finish refuses to
     * submit while it is empty.
     */
    private String imageUrl;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The arguments are read here, before onViewCreatedImpl uses tagInfo and tagType to choose
        // between add and edit mode and to set the title.
        tagType = getArguments().getInt("tag_type");
        tagInfo = (OnlineClassTagInfos.ClassTagInfo) getArguments().getSerializable("class_tag_info");
        sourceType = getArguments().getInt("from");
        return View.inflate(getActivity(), R.layout.layout_class_edit_tag_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        finishView = (TextView) view.findViewById(R.id.tv_tag_detail_finish);
        deleteView = (TextView) view.findViewById(R.id.tv_tag_detail_delete);
        finishView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        imagePanel = (RelativeLayout) view.findViewById(R.id.rl_tag_detail_image_panel);
        imagePanel.setOnClickListener(this);
        tagImage = (ImageView) view.findViewById(R.id.iv_tag_detail_image);
        tagImage.setOnClickListener(this);
        nameInput = (EditText) view.findViewById(R.id.et_tag_detail_name);
        nameInput.setFilters(new InputFilter[]{new EmojiInputFilter()});
        pointInput = (EditText) view.findViewById(R.id.et_tag_detail_point);
        // The point box cannot take focus or typing; a click opens the point dialog instead, so
        // its text is only ever set by the dialog callback or by the edit-mode prefill.
        pointInput.setFocusable(false);
        pointInput.setOnClickListener(this);

        if (tagInfo == null) {
            UmengUtils.onEvent(UmengUtils.studentsAddSkill);
            deleteView.setVisibility(View.GONE);
            if (tagType == 1) {
                getUIFragmentHelper().getBoxTitleBar().setTitle("添加正向标签");
            } else if (tagType == 2) {
                getUIFragmentHelper().getBoxTitleBar().setTitle("添加负向标签");
            }
        } else {
            UmengUtils.onEvent(UmengUtils.studentsEditSkillDetail);
            getUIFragmentHelper().getBoxTitleBar().setTitle("编辑标签");
            deleteView.setVisibility(View.VISIBLE);

            // An existing icon is shown, so the image view is sized to 80dp, in the same way the
            // image dialog callback sizes it after a pick.
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) tagImage.getLayoutParams();
            imageParams.width = imageParams.height = UIUtils.dip2px(80.0f);
            tagImage.setLayoutParams(imageParams);
            ImageUtil.displayImage(tagInfo.tagIcon, tagImage, R.drawable.icon_tag);
            imageUrl = tagInfo.tagIcon;
            nameInput.setText(tagInfo.tagName);
            // The sign comes from tagType, not from the stored score: a tag with tagScore -3 shows
            // "+3" when tagType is 1 and "-3" when tagType is 2.
            if (tagType == 1) {
                pointInput.setText("+" + Math.abs(tagInfo.tagScore));
            } else if (tagType == 2) {
                pointInput.setText("-" + Math.abs(tagInfo.tagScore));
            }
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // Actions 2 and 3 read tagInfo.tagId, which holds because onClick issues them only in edit
        // mode, where the delete button is visible. For any action other than 1 to 3, url stays
        // null and is handed to the acquirer as it is.
        String url = null;
        switch (action) {
            case 1:
                url = OnlineServices.getAddTagUrl(tagName, imageUrl, tagPoint, tagType);
                break;
            case 2:
                url = OnlineServices.getEditTagUrl(tagName, imageUrl, tagPoint, tagInfo.tagId);
                break;
            case 3:
                url = OnlineServices.getDeleteTagUrl(tagInfo.tagId);
                break;
        }
        DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
        return acquirer.get(url, new BaseObject());
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);
        // Action 3 is tested first because deletes also run in edit mode, where tagInfo is
        // non-null and would otherwise pick the edit message.
        if (action == 3) {
            ToastUtil.showToast(getActivity(), "删除标签成功");
        } else if (tagInfo == null) {
            ToastUtil.showToast(getActivity(), "添加标签成功");
            UmengUtils.onEvent(UmengUtils.studentsAddSkillSubmit);
        } else {
            ToastUtil.showToast(getActivity(), "修改标签成功");
            UmengUtils.onEvent(UmengUtils.studentsEditSkillSubmit);
        }
        // The list fragments named by getFriendsTags are notified before the screen closes.
        notifyFriendsDataChange();
        finish();
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        // Picks the positive or negative list for the source by tagType; any other pair of source
        // and type values returns null.
        if (sourceType == 2) {
            if (tagType == 1) {
                return new Class[]{ClassDialogTagPositiveFragment.class};
            } else if (tagType == 2) {
                return new Class[]{ClassDialogTagNegativeFragment.class};
            }
        } else if (sourceType == 1) {
            if (tagType == 1) {
                return new Class[]{ClassTagPositiveFragment.class};
            } else if (tagType == 2) {
                return new Class[]{ClassTagNegativeFragment.class};
            }
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_tag_detail_image_panel:
            case R.id.iv_tag_detail_image:
                UIUtils.hideInputMethod(getActivity());
                Bundle args = new Bundle();
                args.putInt("tag_type", tagType);
                ClassTagImageDialog imageDialog = FrameDialog.create(getActivity(),
                        ClassTagImageDialog.class, 0, 0, DialogFragment.AnimStyle.STYLE_BOTTOM, args);
                imageDialog.setAlign(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imageDialog.setOnCallBackListener(new ClassTagImageDialog.OnCallBackListener() {
                    @Override
                    public void onCallBack(String imageUrl) {
                        // Stores the chosen address for submission on the outer fragment, then
                        // enlarges the image view to 80dp to match edit mode.
                        ClassEditTagDetailFragment.this.imageUrl = imageUrl;
                        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) tagImage.getLayoutParams();
                        imageParams.width = imageParams.height = UIUtils.dip2px(80.0f);
                        tagImage.setLayoutParams(imageParams);
                        ImageUtil.displayImage(imageUrl, tagImage, R.drawable.icon_tag);
                    }
                });
                imageDialog.show(ClassEditTagDetailFragment.this);
                break;
            case R.id.et_tag_detail_point:
                UIUtils.hideInputMethod(getActivity());
                Bundle args2 = new Bundle();
                args2.putInt("tag_type", tagType);
                ClassTagPointDialog pointDialog = FrameDialog.create(getActivity(),
                        ClassTagPointDialog.class, 30, args2);
                pointDialog.setOnCallBackListener(new ClassTagPointDialog.OnCallBackListener() {
                    @Override
                    public void onCallBack(String tagPoint) {
                        // The dialog returns the bare number, and the sign is added from tagType:
                        // picking 5 for a negative tag shows "-5". This signed text is what finish
                        // later sends as tagPoint.
                        if (tagType == 1) {
                            pointInput.setText("+" + tagPoint);
                        } else if (tagType == 2) {
                            pointInput.setText("-" + tagPoint);
                        }
                    }
                });
                pointDialog.show(ClassEditTagDetailFragment.this);
                break;

            case R.id.tv_tag_detail_finish:
                // The name is trimmed before the checks, but the point text is taken whole,
                // including its sign.
                tagName = nameInput.getText().toString().trim();
                tagPoint = pointInput.getText().toString();
                if (TextUtils.isEmpty(tagName)) {
                    ToastUtil.showToast(getActivity(), "名称不能为空");
                    return;
                } else if (tagName.length() < 2 || tagName.length() > 10) {
                    ToastUtil.showToast(getActivity(), "名称必须2-10个字之间");
                    return;
                } else {
                    // Trimming already removed outer whitespace, so this finds spaces, tabs or
                    // line breaks inside the name; "good kid" is refused.
                    String regex = "\\s|\\t|\\r|\\n";
                    Matcher matcher = Pattern.compile(regex).matcher(tagName);
                    if (matcher.find()) {
                        ToastUtil.showToast(getActivity(), "名称不可有空格、回车、换行符、制表符等特殊符号");
                        return;
                    }
                }
                if (TextUtils.isEmpty(tagPoint)) {
                    ToastUtil.showToast(getActivity(), "分数不能为空");
                    return;
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    ToastUtil.showToast(getActivity(), "请选择标签图");
                    return;
                }
                // Add or edit is chosen by whether a tag came in the arguments, matching the title
                // and the delete button set up in onViewCreatedImpl.
                if (tagInfo == null) {
                    loadData(1, 2);
                } else {
                    loadData(2, 2);
                }
                break;
            case R.id.tv_tag_detail_delete:
                DialogUtils.showMessageDialog(getActivity(), "确定删除该标签吗?", "确定", "取消", "",
                        new DialogUtils.OnDialogListener() {
                            @Override
                            public void onDialogResult(FrameDialog frameDialog, int which) {
                                frameDialog.dismiss();
                                // The dialog is dismissed for every choice, but only which == 0
                                // logs the event and starts the delete request.
                                if (which == 0) {
                                    UmengUtils.onEvent(UmengUtils.studentsDeleteSkill);
                                    loadData(3, 2);
                                }
                            }
                        }).show(this);
                break;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The keyboard is also closed here, since the name box may still hold focus when the
        // fragment is destroyed.
        UIUtils.hideInputMethod(getActivity());
    }

}
