/*
 * Defines action strings for in-app data-change events and helpers that send them. Each helper
 * puts an action into a new Bundle under the inherited friendAction key, adds any extra values,
 * and passes the bundle to the fragment's notifyFriendsDataChange. The fields are public, static
 * and not final, so any code can reassign them.
 */
package com.cyvorio.chmodule.utils;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.xutils.ActionUtils;

public class ChActionUtils extends ActionUtils {

    //作业变化
    public static String homeworkChangeAction = "com.cyvorio.rc.action_homeworkchange";
    public static String wrongCountChangeAction = "com.cyvorio.rc.action_wrongcntchange";

    /**
     * Unlike its neighbours, this action has no com.cyvorio.rc prefix, so receivers must compare
     * against this exact string.
     */
    public static String showExitDialogAction = "action.show.exit.dialog";

    public static String exerciseJumpFromProfileMarketAction = "com.cyvorio.rc.action_exercise_jump_from_profile_market";

    public static String studyCardPaySuccessAction = "com.cyvorio.rc.action_study_card_pay_success";
    public static String studyCardPayFailAction = "com.cyvorio.rc.action_study_card_pay_fail";
    public static String tabChangeAction="com.cyvorio.rc.action_tab_change";
    public static String paymentResultAction = "com.cyvorio.rc.action_payment_result";


    public static String examAutoSubmittedAction = "com.cyvorio.rc.action_eaxm_auto_submitted";
    public static String examSubmittedAction = "com.cyvorio.rc.action_exam_submitted";
    public static String examInvalidAction = "com.cyvorio.rc.action_exam_invalid";
    public static String finishPageAction = "com.cyvorio.rc.action_finish_page";

    /**
     * 响应相关数据更改的action事件
     *
     * @param fragment 发送事件的对象
     */
    public static void notifyHomeworkChangeWithIntegral(BaseUIFragment fragment,
                                                        String studyStar, String source,
                                                        float subJectRightPercent, int integral) {
        Bundle bundle = new Bundle();
        bundle.putString(friendAction, homeworkChangeAction);
        // The bundle carries the homework-change action plus the integral under addIntegral, so
        // receivers of homeworkChangeAction may also find that key.
        bundle.putInt("addIntegral", integral);
        fragment.notifyFriendsDataChange(bundle);
    }

    public static void notifyExamAutoSubmitted(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString(friendAction, examAutoSubmittedAction);
        fragment.notifyFriendsDataChange(bundle);
    }
    public static void notifyHomeworkChange(BaseUIFragment fragment) {
        Bundle bundle = new Bundle();
        bundle.putString(friendAction, homeworkChangeAction);
        fragment.notifyFriendsDataChange(bundle);
    }
    public static void notifyHomeworkChangeWithMatchId(BaseUIFragment fragment,String matchId) {
        Bundle bundle = new Bundle();
        // matchId+"" turns a null id into the text "null" rather than leaving the key out.
        bundle.putString("matchId", matchId+"");
        // This action is a literal, not one of the fields above, so a receiver must match this
        // exact text.
        bundle.putString(friendAction, "action_homework_change_with_matchid");
        fragment.notifyFriendsDataChange(bundle);
    }
}
