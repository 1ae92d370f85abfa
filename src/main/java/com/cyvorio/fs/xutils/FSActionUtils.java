/*
 * Broadcasts cross-module events by putting an action name under the "friend_action" key of a
 * Bundle and passing it to the given fragment's notifyFriendsDataChange. Each notify method builds
 * a fresh Bundle, so calls share no state. Receivers tell events apart by the action string, and
 * for the image-origin event they also read one extra boolean. notifyPickComplete chains two
 * steps: it first reports the pick to the shared image-picker singleton, then sends the
 * frame-finish event.
 */
package com.cyvorio.fs.xutils;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.fs.xutils.ImagePicker.FSImagePicker;

/**
 * 描述 跨模块Friend之间交互的状态管理类
 */
public class FSActionUtils {
    /**
     * oral work 作业图片列表选择了一张图片
     */
    public static String oralWorkImageSelectedAction = "com.cyvorio.rc.action_oral_work_image_selected";

    /**
     * 作业提交完成
     *
     * @param fragment context
     */
    public static void notifyOralWorkSubmitComplete(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_notice_oral_work_submit_complete");
        fragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 预览图片模块图片是否发生了替换
     *
     * @param fragment
     */
    public static void notifyImageOriginChange(BaseUIFragment fragment, boolean newFrameNeededCreated) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_notice_image_is_origin_change");
        // Listeners read this flag under its own key, apart from the action name, so both key
        // strings must match what the receiving side expects.
        bundle.putBoolean("friend_params_image_is_origin", newFrameNeededCreated);
        fragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 退出预览图片模块
     *
     * @param fragment
     */
    public static void notifyImageFrameFragmentFinish(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_notice_image_frame_fragment_finish");
        fragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 刷新消息列表
     *
     * @param fragment
     */
    public static void notifyRefreshMessageList(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_notice_refresh_message_list");
        fragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 发布成功，打开着的创建页关闭
     */
    public static void notifyPublished(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString("friend_action", "action_publish_success");
        fragment.notifyFriendsDataChange(bundle);
    }

    /**
     * 预览中确定了所选图片：通知图片选择的监听者，并关闭图片列表
     */
    public static void notifyPickComplete(BaseUIFragment fragment) {
        FSImagePicker picker = FSImagePicker.getInstance();
        // The picker's own origin setting is passed along, so listeners get the choice made during
        // preview.
        picker.notifyImagePickComplete(picker.isOrigin());
        notifyImageFrameFragmentFinish(fragment);
    }
}
