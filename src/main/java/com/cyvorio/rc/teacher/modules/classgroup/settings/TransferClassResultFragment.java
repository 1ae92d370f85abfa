/*
 * Shows the current teacher, the class and a chosen receiving teacher side by side, and lets the
 * user start a class transfer or cancel a pending one. onCreateImpl reads the class and teacher
 * from the fragment arguments, and onViewCreatedImpl fills the views and then calls
 * updateButtonState. A button click opens a confirm dialog whose datatype (1 to transfer, 2 to
 * cancel) is passed to loadData, and onProcess branches on the same numbers. onGet then either
 * closes the fragments after a transfer or resets the local status to "0" and redraws the button
 * after a cancel.
 */
package com.cyvorio.rc.teacher.modules.classgroup.settings;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineTeacherInfo;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.schoolservice.homeschool.MainClassesFragment;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

public class TransferClassResultFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Comes from the "class_info" argument; its transferStatus decides both the button look and
     * what a click does.
     */
    private ClassItem classItem;
    /**
     * Comes from the "bundle_args_teacher_info" argument and supplies the receiving teacher's id
     * to the transfer request.
     */
    private OnlineTeacherInfo.TeacherItem teacherInfo;
    private UserItem userItem;
    private ImageView transferArrow;
    private TextView transferBtn;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        this.setSlideable(true);
        // Both argument keys must be present, because onViewCreatedImpl reads classItem and
        // teacherInfo fields without null checks on the objects themselves.
        Bundle args = getArguments();
        if(args != null){
            if(args.containsKey("bundle_args_teacher_info")){
                teacherInfo = (OnlineTeacherInfo.TeacherItem) args.getSerializable("bundle_args_teacher_info");
            }
            if(args.containsKey("class_info")){
                classItem = (ClassItem) args.getSerializable("class_info");
            }
        }
        userItem = Utils.getCurrentUser();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_transfer_class_result,null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("转移班级");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        transferBtn = (TextView) view.findViewById(R.id.transfer_btn);
        transferBtn.setOnClickListener(clickListener);
        ImageView imageView = (ImageView) view.findViewById(R.id.my_headphoto_img);
        // When a photo field is null, the image view keeps whatever the layout set, and
        // displayImage is skipped.
        if(userItem.headPhoto != null){
            ImageUtil.displayImage(userItem.headPhoto,imageView, R.drawable.default_headphoto_img);
        }
        imageView = (ImageView) view.findViewById(R.id.opposite_headphoto_img);
        if(teacherInfo.headPhoto != null){
            ImageUtil.displayImage(teacherInfo.headPhoto,imageView,R.drawable.default_headphoto_img);
        }
        TextView textView = (TextView) view.findViewById(R.id.my_classname);
        if(classItem.className != null){
            textView.setText(classItem.className);
        }
        transferArrow = (ImageView)view.findViewById(R.id.transfer_arrow);
        textView = (TextView) view.findViewById(R.id.transfer_teacher_name_text);
        if(teacherInfo.userName != null) {
            textView.setText(teacherInfo.userName);
        }
        textView = (TextView) view.findViewById(R.id.transfer_teacher_mobile_text);
        if(teacherInfo.mobile != null){
            textView.setText(teacherInfo.mobile);
        }
        textView = (TextView) view.findViewById(R.id.opposite_school_name_text);
        if(teacherInfo.schoolName != null){
            textView.setText(teacherInfo.schoolName);
        }

        // Runs last, because it needs both transferBtn and transferArrow to be found already.
        updateButtonState();
    }

    // transfer status "1": transfer pending, "0": not transferred
    private void updateButtonState(){
        // Any status other than "0" or "1", including null, leaves the button and arrow as the
        // layout defined them.
        if(classItem.transferStatus != null){
            if(classItem.transferStatus.equals("1")){
                transferBtn.setText("转移中，点击取消");
                transferBtn.setBackgroundResource(R.drawable.transfer_or_cancel_btn_bg);
                transferArrow.setBackgroundResource(R.drawable.anim_transfering_arrow);
                // The cast holds only because anim_transfering_arrow was just set as the
                // background, so getBackground returns an AnimationDrawable.
                final AnimationDrawable animationDrawable = (AnimationDrawable) transferArrow.getBackground();
                // The animation starts 200 ms after this call rather than immediately.
                UiThreadHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animationDrawable.start();
                    }
                },200);
            }else if(classItem.transferStatus.equals("0")){
                transferBtn.setText("转移给TA");
                transferBtn.setBackgroundResource(R.drawable.forgetpwd_vcode_btn_bg);
                // Setting the static arrow replaces the animated background, so the pending
                // animation no longer shows after a cancel.
                transferArrow.setBackgroundResource(R.drawable.transfer_arrow);
            }
        }
    }

    private void showConfirmDialog(final int datatype,String message){
        DialogUtils.showMessageDialog(getActivity(), message, "确认", "取消", "",
                new DialogUtils.OnDialogListener() {
                    @Override
                    public void onDialogResult(FrameDialog dialog, int which) {
                        // Only the button at index 0 ("确认") sends the request; every choice
                        // dismisses the dialog.
                        if(which==0){
                            loadData(datatype,0);
                        }
                        dialog.dismiss();
                    }
                }).show(this);
    }

    @Override
    public BaseObject onProcess(int type, int what, Object... params) {
        // Type 1 is the datatype the click listener passes for a new transfer, and type 2 is the
        // one for a cancel; any other type falls through to the base class.
        if(type == 1){
            UmengUtils.onEvent(UmengUtils.classTransfer);
            String url = OnlineServices.getTransferClassUrl();
            // The request pairs the class id with the receiving teacher's id; a cancel needs only
            // the class id.
            ArrayList<KeyValuePair> pairs = OnlineServices.buildTransferClassParams(classItem.classId, teacherInfo.teacherId);
            // The post returns its BaseObject directly, and that object is what onGet or onFail
            // receives.
            BaseObject info = new DataAcquirer<BaseObject>().post(url,pairs,new BaseObject());
            return info;
        }else if(type == 2){
            UmengUtils.onEvent(UmengUtils.classTransferCancel);
            String url = OnlineServices.cancelTransferClassUrl();
            ArrayList<KeyValuePair> pairs = OnlineServices.getCancelTransferClassParams(classItem.classId);
            BaseObject info = new DataAcquirer<BaseObject>().post(url,pairs,new BaseObject());
            return info;
        }
        return super.onProcess(type, what, params);
    }

    @Override
    public void onGet(int type, int what, BaseObject result) {
        super.onGet(type, what, result);
        if(type == 1){
            ToastUtil.showToast(getActivity(),"已发出转移请求");
            // The class table is told the class changed so other screens can refresh, and then
            // every fragment is removed.
            DataBaseManager.getInstance().getTable(ClassTable.class).notifyClassChanged();
            removeAllFragment();
        }
        if(type == 2){
            ToastUtil.showToast(getActivity(),"已取消");
            DataBaseManager.getInstance().getTable(ClassTable.class).notifyClassChanged();
            // The status is changed only locally here. Setting it to "0" makes updateButtonState
            // show the transfer button again, and a later click offers a new transfer.
            classItem.transferStatus = "0";
            updateButtonState();
        }
    }

    @Override
    public void onFail(int type, int what, BaseObject result) {
        super.onFail(type, what, result);
        // The content view is shown again before the toast. The hint is built from the raw server
        // result and the error description.
        showContent();
        String message = ErrorManager.getInstance().getErrorHint(
                result.getRawResult(), result.getErrorDescription());
        ToastUtil.showToast(getActivity(), message);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle arguments) {
        // Declares MainClassesFragment as the single friend class the framework gets for this
        // fragment.
        return new Class[]{MainClassesFragment.class};
    }

    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // transferStatus may be null, as in updateButtonState; a null status does nothing on
            // click.
            if("0".equals(classItem.transferStatus)){
                String message = "";
                // A certStatus of 2 picks the message about handing over the admin role; any other
                // value uses the message naming the class and the teacher.
                if(teacherInfo.certStatus == 2){
                    message = "确认转让班级后，管理员身份一并转交给继任老师，确认操作吗？";
                }else{
                    message = "确认要将\"" + classItem.className + "\"班转交给" + teacherInfo.userName + "吗？";
                }
                showConfirmDialog(1,message);
            }else if("1".equals(classItem.transferStatus)){
                showConfirmDialog(2,"是否取消转移\"" + classItem.className + "\"班？");
            }
        }
    };
}
