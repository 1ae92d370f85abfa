/*
 * Collects the string identifiers that screens exchange to signal events such as payments,
 * homework, exercise and GMC changes, along with a few Bundle keys. Each of the three notify
 * helpers builds a Bundle whose friendActionName entry holds one such identifier and passes it to
 * BaseUIFragment.notifyFriendsDataChange. A receiver must read that same key and compare the value
 * as a whole string. The fields are public static and not final, so any code can reassign one, and
 * the sender and receiver then have to see the same value.
 */
package com.cyvorio.enmodule.utils;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.xutils.ActionUtils;

/**
 * ActionUtils 行为列表
 */
public class EnActionUtils extends ActionUtils {

    /**
     * Values are matched as whole strings, so changing the text of one breaks every sender or
     * receiver that still uses the old value.
     */
    public static String userInfoChangeAction = "com.cyvorio.rc.action_userinfochange";

    /**
     * 作业更新的Action
     */
    public static String hasHomeworkAction = "com.cyvorio.rc.action_has_homework";

    /**
     * 班级信息更新的Action
     */
    public static String classInfoChangeAction = "com.cyvorio.rc.action_classinfochange";

    public static String forgetPwdAction = "com.cyvorio.rc.action_forgetpwd";

    public static String idiomPaySuccessAction = "com.cyvorio.rc.action_idiom_pay_success";

    /**
     * 科学思维
     */
    public static String sciencePaySuccessAction = "com.cyvorio.rc.action_science_pay_success";

    /**
     * Vip支付成功
     */
    public static String vipPaySuccessAction = "com.cyvorio.rc.action_vip_pay_success";

    /**
     * 学习卡支付成功
     */
    public static String studyCardPaySuccessAction = "com.cyvorio.rc.action_study_card_pay_success";

    /**
     * 学习卡支付失败action
     */
    public static String studyCardPayFailAction = "com.cyvorio.rc.action_study_card_pay_fail";

    /**
     * 指定商品指定用户支付成功
     */
    public static String studyCardPayForProductSuccessAction = "action_study_card_pay_for_product_success";

    public static String paymentResultAction = "com.cyvorio.rc.action_payment_result";
    /**
     * 新用户礼包礼包购买成功
     */
    public static String studyCardNoviceGiftPaySuccessAction = "com.cyvorio.rc.action_study_card_novice_gift_pay_success";


    /**
     * Action strings below keep the "com.cyvorio.rc." prefix; a few others in this class do not,
     * and receivers match the exact value.
     */
    public static String ocrHomeworkChangeAction = "com.cyvorio.rc.action_ocr_homework_change";

    public static String refreshXuebaPaymentMultMapListAction = "com.cyvorio.rc.action_refresh_xueba_payment_multmap_list";

    public static String jumpSasMainAction = "com.cyvorio.rc.action_jump_sas_main";

    public static String attendanceSuccessAction = "com.cyvorio.rc.action_attendance_success";

    public static String closeParentPrizeAction = "com.cyvorio.rc.action_close_parent_prize";

    public static String refreshPrizeEntryAction = "com.cyvorio.rc.action_refresh_prize_entry";

    public static String rewardNewCardAction = "com.cyvorio.rc.action_reward_new_card";

    public static String correctNotebookRewardSuccessAction = "com.cyvorio.rc.action_get_correct_notebook_reward_success";

    /**
     * Has no "com.cyvorio.rc." prefix, unlike most actions here.
     */
    public static String showExitDialogAction = "action.show.exit.dialog";

    /**
     * Although it sits among the actions, this value and gmcSectionIdByLevelKey are named as
     * parameter or key names rather than actions, and neither carries the com.cyvorio.rc. prefix.
     */
    public static String readingShowSuperMonthDialogParam = "params_reading_show_super_month_dialog";

    public static String matchSignedAction = "com.cyvorio.rc.action_match_signed";

    public static String examInvalidAction = "com.cyvorio.rc.action_exam_invalid";

    public static String sessionExpiredAction = "com.cyvorio.rc.action_session_expired";

    public static String closeWebAction = "com.cyvorio.rc.action_close_web";

    /**
     * Only addIntegral is put into the Bundle, next to homeworkChangeAction under
     * friendActionName. For example, addIntegral 5 yields the entries friend_action → the
     * homework-change action and addIntegral → 5. A null fragment throws NullPointerException at
     * the notify call.
     */
    public static void notifyIntegralChanged(BaseUIFragment fragment,
                                             String userId, String beforeIntegral, float percent, int addIntegral) {
        Bundle params = new Bundle();
        params.putString(friendActionName, homeworkChangeAction);
        params.putInt("addIntegral", addIntegral);
        fragment.notifyFriendsDataChange(params);
    }


    /**
     * The action string is written inline rather than held in a field, so a receiver must repeat
     * the same literal to match it. The same holds for notifyMatchCheckpointMapRefresh.
     */
    public static void notifyDubbingPreviewClosed(BaseUIFragment fragment) {
        Bundle params = new Bundle();
        params.putString(friendActionName, "com.cyvorio.rc.action_en_dubbing_preview_close");
        fragment.notifyFriendsDataChange(params);
    }

    public static void notifyMatchCheckpointMapRefresh(BaseUIFragment fragment) {
        Bundle params = new Bundle();
        params.putString(friendActionName, "com.cyvorio.rc.action_en_match_checkpoint_map_refresh");
        fragment.notifyFriendsDataChange(params);
    }


    /**
     * This is the Bundle key under which every notify helper stores its action string. Static
     * fields initialise in text order, but the helpers read this key only when they are called,
     * after class setup, so its place below them does not matter.
     */
    public static String friendActionName = "friend_action";


    // ========== 奇速GMC ======

    public static String gmcMissionChangeAction = "com.cyvorio.rc.action_gmcmissionchange";
    public static String gmcStarChangeAction = "com.cyvorio.rc.action_gmc_star_change";
    public static String gmcBuyAnalysisAction = "com.cyvorio.rc.action_gmc_buy_analysis";

    public static String gmcSectionIdByLevelKey = "gmc_section_id_by_level";

    // ========== 奇速GMC 结束 ======

    public static String tabChangeAction = "com.cyvorio.rc.action_tab_change";
    /**
     * Has no "com.cyvorio.rc." prefix, like friendActionClickReadingGradChangeAction below.
     */
    public static String friendActionShieldChangeAction = "friend_action_shield_change";
    public static String wrongCountChangeAction = "com.cyvorio.rc.action_wrongcntchange";
    public static String friendActionClickReadingGradChangeAction = "friend_action_click_reading_grad_change";
    public static String missionChangeAction = "com.cyvorio.rc.action_missionchange";

    /**
     * notifyIntegralChanged also sends this action, so a receiver for it may find an addIntegral
     * entry in the Bundle.
     */
    public static String homeworkChangeAction = "com.cyvorio.rc.action_homeworkchange";


    public static String  homeworkStateChangeAction="com.cyvorio.rc.action_homework_state_change";
    // 提交练习action
    public static String exerciseSubmitAction = "com.cyvorio.rc.action_exercise_submit";

    public static String exercisePkSubmitAction = "com.cyvorio.rc.aciton_exercise_pk_submit";
    // 做任务action
    public static String exerciseDoTaskAction = "com.cyvorio.rc.action_exercise_do_task";
    // pk结果页跳转
    public static String exercisePkResultJumpAction = "com.cyvorio.rc.action_exercise_pk_result_jump";
    public static String exercisePkQuitAction = "com.cyvorio.rc.action_exercise_pk_quit";
    public static String exerciseJumpFromProfileMarketAction = "com.cyvorio.rc.action_exercise_jump_from_profile_market";
    // pk场景跳转
    public static String exerciseJumpFromPkHomeAction = "com.cyvorio.rc.action_exercise_jump_from_pk_home";
    // 排行榜规则页点击小红点
    public static String exerciseRankRuleClickRedPointAction = "com.cyvorio.rc.action_exercise_rank_rule_click_red_point";
    // 任务状态改变
    public static String exerciseTaskStatusChangeAction = "com.cyvorio.rc.action_exercise_task_status_change";
    // pk挑战卡数量改变
    public static String exercisePkCardNumChangeAction = "com.cyvorio.rc.action_exercise_pk_card_num_change";
    // 金币数量改变
    public static String exerciseCoinNumChangeAction = "com.cyvorio.rc.action_exercise_coin_num_change";
    // 图书选择改变
    public static String exerciseBookSelectChangeAction = "com.cyvorio.rc.action_exercise_book_select_change";

    // 垂直模式图书选择改变
    public static String exerciseVerticalBookSelectChangeAction = "com.cyvorio.rc.action_exercise_vertical_book_select_change";

    // 作业去做下一题
    public static String exerciseDoNextSectionAction = "com.cyvorio.rc.action_action_exercise_do_next_section";

}
