/*
 * Lets the user find a teacher by name or phone number and ask the server to transfer the class
 * passed in arguments to that teacher, or share an invite link instead. The base fragment's
 * loadData drives each request. onPreAction hides the keyboard, onProcess builds and runs the HTTP
 * call chosen by action type, and onGet or onFail handles the result. A search fills the teacher
 * list or shows the empty view. A confirmed transfer from a row posts classId and toTeacherId,
 * then notifies, toasts and finishes.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareService;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineTeacherInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.Random;

public class TransferClassFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Action types passed to loadData and matched in onProcess and onGet; each value selects one
     * request and its result handling.
     */
    private static final int ONLINE_OPERATION_TEACHER_PHONE_QUERY = 10;
    private static final int ONLINE_OPERATION_ASK_FOR_THE_CLASS = 11;

    private ClearableEditText phoneEdit;
    private View queryButton;
    private ListView teacherList;
    private LinearLayout emptyView;
    private TeacherListAdapter teacherAdapter;

    private ShareService shareService;
    private LinearLayout shareWxView;
    private LinearLayout shareQqView;

    /**
     * Compared with "from_transfer_class_mission" after a successful transfer to decide whether to
     * also send a homework change.
     */
    private String fromSource;
    /**
     * Read from the "class_info" argument. It supplies classId for the transfer request, classCode
     * for the invite link and isAdmin for the dialog wording.
     */
    private ClassItem classItem;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
        if (getArguments() != null) {
            fromSource = getArguments().getString("from");
            classItem = (ClassItem) getArguments().getSerializable("class_info");
        }
        // The share service is looked up by a custom name on the activity rather than built here.
        shareService = (ShareService) getActivity().getSystemService("service_share");
        BoxLogUtils.logEvent("zjb16");
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        getUIFragmentHelper().getBoxTitleBar().setTitle("转让班级");

        // Pans rather than resizes when the keyboard opens, and keeps the keyboard hidden when the
        // page appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View parentView = View.inflate(getActivity(), R.layout.fragment_transfer_class, null);

        emptyView = (LinearLayout) parentView.findViewById(R.id.ll_custom_empty_view);

        shareWxView = (LinearLayout) parentView.findViewById(R.id.ll_share_view_wx);
        shareWxView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Id 1 maps to shareToWechat in shareTo.
                shareTo(1);
                BoxLogUtils.logEvent("zjb22");
            }
        });
        shareQqView = (LinearLayout) parentView.findViewById(R.id.ll_share_view_qq);
        shareQqView.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Id 3 maps to shareToQQ in shareTo.
                shareTo(3);
                BoxLogUtils.logEvent("zjb23");
            }
        });


        queryButton = parentView.findViewById(R.id.query_btn);
        queryButton.setOnClickListener(new OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                UmengUtils.onEvent(UmengUtils.bClasstransferFind);

                // Only the action type is passed; onProcess reads the query text from phoneEdit
                // when the request runs.
                loadData(ONLINE_OPERATION_TEACHER_PHONE_QUERY, 2);
                BoxLogUtils.logEvent("zjb17");
            }
        });

        phoneEdit = (ClearableEditText) parentView.findViewById(R.id.invite_teachers_phone_edit);
        phoneEdit.setHint("请输入姓名或手机号");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps search enabled only while the field has text; onViewCreatedImpl disables
                // it at the start because the field is empty then.
                queryButton.setEnabled(!TextUtils.isEmpty(phoneEdit.getText()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        teacherList = (ListView) parentView.findViewById(R.id.teacher_list);
        teacherList.setAdapter(teacherAdapter = new TeacherListAdapter(getActivity()));

        return parentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        queryButton.setEnabled(false);
    }

    @Override
    public void onPreAction(int actionType, int loadType) {
        super.onPreAction(actionType, loadType);
        // Hides the keyboard before every request, both the search and the transfer.
        UIUtils.hideInputMethod(getActivity());
    }

    @Override
    public BaseObject onProcess(int actionType, int loadType, Object... values) {
        if (actionType == ONLINE_OPERATION_TEACHER_PHONE_QUERY) {
            // The search URL is built from whatever the field holds when the request is processed,
            // not when the button was tapped.
            String url = OnlineServices.getSearchTeacherUrl(phoneEdit.getText());
            DataAcquirer dataAcquirer = new DataAcquirer();
            return dataAcquirer.get(url, new OnlineTeacherInfo());
        }

        if (actionType == ONLINE_OPERATION_ASK_FOR_THE_CLASS) {
            String url = OnlineServices.getTransferClassUrl();
            // The common parameters are extended with the class id and values[0], which is the
            // teacherId that the row dialog passed to loadData.
            ArrayList<KeyValuePair> params = OnlineServices.buildCommonParams();
            params.add(new KeyValuePair("classId", classItem.classId));
            params.add(new KeyValuePair("toTeacherId", (String) values[0]));
            DataAcquirer dataAcquirer = new DataAcquirer();
            return dataAcquirer.post(url, null, params, new BaseObject());
        }

        return super.onProcess(actionType, loadType, values);
    }

    @Override
    public void onGet(int actionType, int loadType, BaseObject result, Object... values) {
        super.onGet(actionType, loadType, result, values);

        if (actionType == ONLINE_OPERATION_TEACHER_PHONE_QUERY) {
            OnlineTeacherInfo teacherInfo = (OnlineTeacherInfo) result;
            // A null or empty teacher list clears the adapter and shows the empty view; otherwise
            // the empty view is hidden and the results are listed.
            if (teacherInfo.teachers == null || teacherInfo.teachers.isEmpty()) {
                teacherAdapter.setItems(null);
                emptyView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
                BoxLogUtils.logEvent("zjb21");
            } else {
                emptyView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyView, View.GONE);
                teacherAdapter.setItems(teacherInfo.teachers);
                BoxLogUtils.logEvent("zjb18");
            }
        }

        if (actionType == ONLINE_OPERATION_ASK_FOR_THE_CLASS) {
            // Runs only after the transfer post succeeded, so the success notice goes out before
            // this page closes.
            ActionUtils.notifyTransferClassSucceed(TransferClassFragment.this, classItem.classId);

            ToastUtil.showToast(App.getAppContext(), "请求已发出");
            // True only when opened from the picker, which sets this "from" value.
            if (TextUtils.equals(fromSource, "from_transfer_class_mission"))
                ActionUtils.sendHomeworkChange();
            finish();
        }
    }


    @Override
    public void onFail(int actionType, int loadType, BaseObject result, Object... values) {
        super.onFail(actionType, loadType, result, values);
        // Restores the content view after a failed search or transfer so that the page does not
        // stay in its loading state.
        showContent();
    }

    class TeacherListAdapter extends SingleTypeAdapter<OnlineTeacherInfo.TeacherItem> {

        public TeacherListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and builds a new Holder; convertView is replaced, so
            // every field starts from the layout defaults.
            convertView = View.inflate(context, R.layout.layout_transfer_teacher_item, null);
            Holder holder = new Holder(convertView);
            convertView.setTag(holder);

            final OnlineTeacherInfo.TeacherItem teacherItem = getItem(position);
            ImageUtil.displayImage(teacherItem.headPhoto, holder.headImage, R.drawable.default_headphoto_img);
            // A null name or mobile number leaves the layout's default text in place.
            if (teacherItem.userName != null) {
                holder.nameText.setText(teacherItem.userName);
            }
            if (teacherItem.mobile != null) {
                holder.mobileText.setText(teacherItem.mobile);
            }
            // A sex value of "2" gives the female icon; any other value, including null, gives the
            // male one.
            holder.sexImage.setImageResource("2".equals(teacherItem.sex) ? R.drawable.icon_sex_female : R.drawable.icon_sex_male);
            // The certification badge is shown only for authState 2
            int visibility = teacherItem.authState == 2 ? View.VISIBLE : View.GONE;
            holder.certificationView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(holder.certificationView, visibility);
            holder.transferButton.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    BoxLogUtils.logEvent("zjb19");

                    UmengUtils.onEvent(UmengUtils.bClasstransferConfirm);

                    String title = "提示", message = "确认转让班级吗？";
                    // For an admin class the dialog warns that the admin role is handed over along
                    // with the class.
                    if (classItem != null && classItem.isAdmin) {
                        title = "确认转让班级与管理员身份";
                        message = "确认转让班级后，管理员身份将一并转交给继任的老师，确认操作吗？";
                    }

                    DialogUtils.showMessageDialogWithOption(getActivity(), title, "确认", "取消", message, R.drawable.dialog_top_transfer,
                            new DialogUtils.OnDialogListener() {
                                @Override
                                public void onDialogResult(FrameDialog dialog, int which) {
                                    if (which == 0) {
                                        // A null teacherId skips the request, but the dialog is
                                        // still dismissed below.
                                        if (teacherItem.teacherId != null) {
                                            loadData(ONLINE_OPERATION_ASK_FOR_THE_CLASS, 2, teacherItem.teacherId);
                                            BoxLogUtils.logEvent("zjb20");
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            }).show(TransferClassFragment.this);


                }
            });
            return convertView;
        }

        class Holder {
            public ImageView headImage;
            public TextView nameText, mobileText;
            public View certificationView;
            public View transferButton;
            public ImageView sexImage;

            public Holder(View parent) {
                headImage = (ImageView) parent.findViewById(R.id.head_photo_img);
                nameText = (TextView) parent.findViewById(R.id.name_text);
                mobileText = (TextView) parent.findViewById(R.id.mobile_text);
                sexImage = (ImageView) parent.findViewById(R.id.sex_img);
                certificationView = parent.findViewById(R.id.certification_img);
                transferButton = parent.findViewById(R.id.transfer_btn);
            }
        }
    }

    /**
     * shareTo picks one entry at random for the share text.
     */
    public static final String[] SHARE_TEXTS = {"我的学生都爱用小盒学生App提交练习，又快又准，推荐你试试", "我的学生都爱用小盒学生App提交练习，又快又准，推荐你试试", "我的学生都爱用小盒学生App提交练习，又快又准，推荐你试试"};

    private void shareTo(int shareId) {
        ShareContent shareContent = new ShareContent();
        String shareContentImageUrl;
        String shareContentUrl;

            // nextInt(10) yields 0 to 9, and num % 3 maps this into 0 to 2, so the index stays
            // inside the three-element array; for example, 7 gives index 1.
            Random random = new Random();
            int num = random.nextInt(10);
        shareContent.text = SHARE_TEXTS[num % 3];
            shareContent.description = getResources().getString(R.string.share_to_invite_teacher_desc);
            // The invite URL combines the current user's id with this class's code and is used for
            // both titleUrl and url.
            shareContentUrl = OnlineServices.inviteTeacherUrl(Utils.getCurrentUser().userId, classItem.classCode);
            shareContent.titleUrl = shareContentUrl;
            shareContent.comment = getResources().getString(R.string.share_to_invite_teacher_desc);
            shareContentImageUrl = getString(R.string.logo_url);

        shareContent.imageUrl = shareContentImageUrl;
        shareContent.url = shareContentUrl;
        shareContent.title = getResources().getString(R.string.share_title);
        shareContent.siteUrl = "http://share.example";

        // Ids 1 to 4 pick WeChat, WeChat Moments, QQ and QZone; any other id shares nothing.
        if (shareId == 1) {
            shareService.shareToWechat(getActivity(), shareContent, null);
        } else if (shareId == 2) {
            shareService.shareToWechatMoments(getActivity(), shareContent, null);
        } else if (shareId == 3) {
            shareService.shareToQQ(getActivity(), shareContent, null);
        } else if (shareId == 4) {
            shareService.shareToQZone(getActivity(), shareContent, null);
        }
    }

    /**
     * Forwards the action id of a share dialog straight into shareTo, then dismisses the dialog.
     */
    private DialogUtils.OnShareDialogListener shareDialogListener = new DialogUtils.OnShareDialogListener() {
        @Override
        public void onShareResult(FrameDialog dlg, int action) {
            shareTo(action);
            dlg.dismiss();
        }
    };
    /**
     * A new three-element array is built on each call, so changing it does not affect later calls.
     */
    @Override
    public String[] getFriendIds(Bundle arguments) {
        String[] friendsArray = new String[3];
        friendsArray[0] = "MainClasses";
        friendsArray[1] = "ClassContent";
        friendsArray[2] = "ClassSettings";
        return friendsArray;
    }

}
