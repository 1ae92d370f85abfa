/*
 * Sends app-wide change events and fragment-to-fragment notices under fixed action names. The send
 * methods post an Intent through MsgCenter.sendLocalBroadcast, so any receiver registered for that
 * action string hears it. The notify methods put the action under the friend_action key of a
 * Bundle, add any extra values, and hand the bundle to notifyFriendsDataChange on the given
 * fragment. clearCache and clearStack instead reset state held by the HomeworkService.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.content.Intent;
import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MsgCenter;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;

public class ActionUtils {

    //作业数据变化
    public static void sendHomeworkChange() {
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_homeworkchange"));
    }

    //动态数据变化
    public static void sendDynamicsChange() {
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_dynamicschange"));
    }

    //MathMatch变化
    public static void sendMathMatchLotteryChange() {
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_mathmatchlotterystatechange"));
    }

    //用户信息变化
    public static void sendUserInfoChange() {
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_userinfochange"));
    }

    //教师班级数据变化
    public static void sendClassInfoChange() {
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_classinfochange"));
        // A class change also fires the homework change right after it, so homework listeners
        // refresh without a separate call.
        sendHomeworkChange();
    }

    //奖品状态变化
    public static void sendPrizeStateChange() {
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_prize_state_change"));
    }

    //检查课件列表
    public static void sendCheckCoursewareList(String path) {
        // The path travels under the extra key type, and receivers must read it by that name.
        Intent intent = new Intent("com.cyvorio.rc.action_check_courseware_list");
        intent.putExtra("type",path);
        MsgCenter.sendLocalBroadcast(intent);
    }

    //创建作业成功
    public static void sendAssignHomeworkSucceed(){
    	MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_assign_homework_succeed"));
    }

    //转班请求成功
    public static void sendTransferClassSucceed(){
        // Uses the same action string as notifyTransferClassSucceed, but as a broadcast without
        // the class id.
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_transfer_class_request_succeed"));
    }

    public static void sendCheckUpdate(){
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_check_update"));
    }

    //清除布置作业缓存的教材数据
    public static void clearCache() {
        // Looked up by name on the app context; when nothing answers to that name, the call does
        // nothing.
        HomeworkService homeworkService = (HomeworkService) BaseApp.getAppContext()
                .getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (homeworkService != null) {
            homeworkService.clearBookCache();
        }
    }

    //清除布置作业过程中累积的选择
    public static void clearStack() {
        // Same lookup as clearCache, but it clears the accumulated selections instead of the book
        // cache.
        HomeworkService homeworkService = (HomeworkService) BaseApp.getAppContext()
                .getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (homeworkService != null) {
            homeworkService.clearSelectionAll();
        }
    }

    public static void notifyDeleteNoticeSuccess(BaseUIFragment fragment){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "com.cyvorio.rc.action_delete_notice_message_success");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyClassItemRefresh(BaseUIFragment fragment, ClassItem classItem){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "com.cyvorio.rc.action_main_classes_refresh_content ");
        // putSerializable requires ClassItem to be Serializable; receivers read it under
        // classItem.
        bundle.putSerializable("classItem", classItem);
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyClassInfoRefresh(BaseUIFragment fragment,int updateClassType){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "com.cyvorio.rc.action_main_classes_refresh_class_info ");
        // The update type travels as an int next to the action name.
        bundle.putInt("action_param_update_class_type ",updateClassType);
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyTransferClassSucceed(BaseUIFragment fragment,String classId){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "com.cyvorio.rc.action_transfer_class_request_succeed");
        // Adds classId, which the broadcast version of this event lacks.
        bundle.putString("classId", classId);
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyBackToNoticeList(BaseUIFragment fragment){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "com.cyvorio.rc.action_back_to_notice_message_list");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void sendMainTabClasses(){
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_main_tab_classes"));
    }

    public static void sendMainTabPublish(){
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_main_tab_publish"));
    }

    public static void sendHomeworkRemindGuide(){
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_main_homework_remind_guide"));
    }

    public static void sendMainTab(String tab,String subTab){
        // tab and subTab are both sent as extras, and either may be null.
        Intent intent = new Intent("com.cyvorio.rc.action_main_tab");
        intent.putExtra("tab",tab);
        intent.putExtra("subTab",subTab);
        MsgCenter.sendLocalBroadcast(intent);
    }

    public static void notifyLocateToTeachResource(BaseUIFragment fragment){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "com.cyvorio.rc.action_locate_to_teach_resource");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyRegisterComplete(BaseUIFragment fragment){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "com.cyvorio.rc.action_register_complete");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyStudentRemoved(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        // Some actions lack the com.cyvorio.rc. prefix; they match only exactly as written here.
        bundle.putString("friend_action", "action_student_removed");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyToPublishNotice(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_to_publish_notice");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void sendAuthTipRefresh() {
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_auth_tip_refresh"));
    }

    //学科变化
    public static void sendSubjectChange(){
        MsgCenter.sendLocalBroadcast(new Intent("com.cyvorio.rc.action_subjectchange"));
    }

    public static void notifyNoticeImageOriginChange(BaseUIFragment fragment,boolean isOrigin){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_notice_image_is_origin_change");
        // The flag goes under friend_params_image_is_origin.
        bundle.putBoolean("friend_params_image_is_origin", isOrigin);
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyImageFrameFragmentFinish(BaseUIFragment fragment){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_notice_image_frame_fragment_finish");
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyGroupSilentStatusChange(BaseUIFragment fragment,boolean isSilent){
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "com.cyvorio.rc.action_group_silent_status_change");
        // The new state goes under isSilent.
        bundle.putBoolean("isSilent", isSilent);
        fragment.notifyFriendsDataChange(bundle);
    }
}
