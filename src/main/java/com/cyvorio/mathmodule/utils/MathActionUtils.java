/*
 * Holds the action strings and Bundle keys used by the math module, on top of ActionUtils, plus
 * one helper that packages a points change for a fragment. Most values follow the
 * com.cyvorio.rc.action_ pattern. A few are bare strings such as "friend_action" or
 * "gmc_section_id_by_level", so code matching on them must use that exact text.
 * notifyFriendsAddIntegral ties two of these constants together: friendAction2 serves as a Bundle
 * key, and actionHomeworkChange is stored as its value.
 */
package com.cyvorio.mathmodule.utils;

import android.os.Bundle;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.commons.xutils.ActionUtils;

/**
 * 说明：Action的工具类
 */
public class MathActionUtils extends ActionUtils {
    //修改了个人信息后的广播
    public static String actionUserInfoChange = "com.cyvorio.rc.action_userinfochange";

    //学生端有作业
    public static String actionHasHomework = "com.cyvorio.rc.action_has_homework";

    //修改了班级后的广播
    public static String actionClassInfoChange = "com.cyvorio.rc.action_classinfochange";

    //没有登录，去重置密码
    public static String actionForgetPwd = "com.cyvorio.rc.action_forgetpwd";

    //成语会员支付成功
    public static String actionIdiomPaySuccess = "com.cyvorio.rc.action_idiom_pay_success";
    //理科会员支付成功
    public static String actionSciencePaySuccess = "com.cyvorio.rc.action_science_pay_success";
    //Vip会员支付成功
    public static String actionVipPaySuccess = "com.cyvorio.rc.action_vip_pay_success";
    //学习卡支付成功
    public static String actionStudyCardPaySuccess = "com.cyvorio.rc.action_study_card_pay_success";
    //学习卡支付失败
    public static String actionStudyCardPayFail = "com.cyvorio.rc.action_study_card_pay_fail";
    //根据updateGoodsId置为选择状态并刷新数据
    public static String actionStudyCardPayForProductSuccess = "action_study_card_pay_for_product_success";
    //根据paymentResult判断支付成功、失败、取消
    public static String actionPaymentResult = "com.cyvorio.rc.action_payment_result";

    //学习卡新人礼包支付成功
    public static String actionStudyCardNoviceGiftPaySuccess = "com.cyvorio.rc.action_study_card_novice_gift_pay_success";

    //批改作业更新
    public static String actionOcrHomeworkChange = "com.cyvorio.rc.action_ocr_homework_change";

    //支付成功时更新学霸宝宝最新的购买列表
    public static String actionRefreshXuebaPaymentMultmapList = "com.cyvorio.rc.action_refresh_xueba_payment_multmap_list";
    //SAS主页面
    public static String actionJumpSasMain = "com.cyvorio.rc.action_jump_sas_main";

    //考勤签到成功
    public static String actionAttendanceSuccess = "com.cyvorio.rc.action_attendance_success";
    //关闭家长宝贝获取奖品页面
    public static String actionCloseParentPrize = "com.cyvorio.rc.action_close_parent_prize";
    //刷新奖品柜页面
    public static String actionRefreshPrizeEntry = "com.cyvorio.rc.action_refresh_prize_entry";
    //奖励新牌子成功
    public static String actionRewardNewCard = "com.cyvorio.rc.action_reward_new_card";
    //领取订正本奖励成功
    public static String actionGetCorrectNotebookRewardSuccess = "com.cyvorio.rc.action_get_correct_notebook_reward_success";

    //显示退出对话框
    public static String actionShowExitDialog = "action.show.exit.dialog";

    //保存进度并退出
    public static String actionSaveExit = "com.cyvorio.rc.action_save_exit";

    //提交答案失败
    public static String actionSubmitFailed = "com.cyvorio.rc.action_submit_failed";

    //显示超级月卡福利对话框
    public static String actionReadingShowSuperMonthDialog = "params_reading_show_super_month_dialog";

    public static String actionMatchSigned = "com.cyvorio.rc.action_match_signed";

    /**
     * A bare string without the com.cyvorio.rc. prefix. notifyFriendsAddIntegral below uses it as
     * a Bundle key whose value names the event, rather than as an action of its own.
     */
    public static String friendAction2 = "friend_action";

    /**
     * Differs from actionMissionChange only by the gmc part of the text. The two are separate
     * actions, so code that checks for one does not match the other.
     */
    public static String actionGmcMissionChange = "com.cyvorio.rc.action_gmcmissionchange";

    public static String actionGmcStarChange = "com.cyvorio.rc.action_gmc_star_change";
    public static String actionGmcBuyAnalysis = "com.cyvorio.rc.action_gmc_buy_analysis";
    /**
     * A bare key rather than a prefixed action string, so it only equals the exact text
     * "gmc_section_id_by_level".
     */
    public static String gmcSectionIdByLevel = "gmc_section_id_by_level";

    public static String actionTabChange = "com.cyvorio.rc.action_tab_change";
    /**
     * Begins with the same friend_action text as friendAction2 but is a separate, longer string.
     * An equality check against friendAction2 does not match it.
     */
    public static String friendActionShieldChange = "friend_action_shield_change";
    //主页面错题本的数字改变
    public static String actionWrongCntChange = "com.cyvorio.rc.action_wrongcntchange";
    //主页面冲击阅读榜红点改变
    public static String friendActionClickReadingGradChange = "friend_action_click_reading_grad_change";

    public static String actionMissionChange = "com.cyvorio.rc.action_missionchange";

    //作业完成
    public static String actionHomeworkChange = "com.cyvorio.rc.action_homeworkchange";

    //作业做完离开
    public static String actionHomeworkStateChange = "com.cyvorio.rc.action_homework_state_change";

    // 提交习题
    public static String actionExerciseSubmit = "com.cyvorio.rc.action_exercise_submit";

    // PK提交习题
    public static String actionExercisePkSubmit = "com.cyvorio.rc.aciton_exercise_pk_submit";

    // 领取任务
    public static String actionExerciseDoTask = "com.cyvorio.rc.action_exercise_do_task";

    // pk结果页跳转
    public static String actionExercisePkResultJump = "com.cyvorio.rc.action_exercise_pk_result_jump";

    // pk结束后退出到pk首页
    public static String actionExercisePkQuit = "com.cyvorio.rc.action_exercise_pk_quit";

    // 从个人信息（我的奖杯）跳转到题库
    public static String actionExerciseJumpFromProfileMarket = "com.cyvorio.rc.action_exercise_jump_from_profile_market";

    // 从PK首页跳转到题库
    public static String actionExerciseJumpFromPkHome = "com.cyvorio.rc.action_exercise_jump_from_pk_home";

    // 点击排行榜规则红点
    public static String actionExerciseRankRuleClickRedPoint = "com.cyvorio.rc.action_exercise_rank_rule_click_red_point";

    // 刷新做题闯关页任务状态
    public static String actionExerciseTaskStatusChange = "com.cyvorio.rc.action_exercise_task_status_change";

    // PK百宝箱卡牌改变
    public static String actionExercisePkCardNumChange = "com.cyvorio.rc.action_exercise_pk_card_num_change";

    // 乐斗币改变
    public static String actionExerciseCoinNumChange = "com.cyvorio.rc.action_exercise_coin_num_change";

    // 题库同步数学切版本
    public static String actionExerciseBookSelectChange = "com.cyvorio.rc.action_exercise_book_select_change";
    // 题库垂直分类切版本
    public static String actionExerciseVerticalBookSelectChange = "com.cyvorio.rc.action_exercise_vertical_book_select_change";
    // 题库进入下一个小节
    public static String actionExerciseDoNextSection = "com.cyvorio.rc.action_action_exercise_do_next_section";
    /**
     * Builds a fresh Bundle on each call and hands it to the fragment's notifyFriendsDataChange.
     * Only two entries go in: the friendAction2 key set to actionHomeworkChange, and "addIntegral"
     * set to the int argument.
     */
    public static void notifyFriendsAddIntegral(BaseUIFragment fragment, String openId, String userName, float addIntegralTotal, int addIntegral) {
        Bundle args = new Bundle();
        // Both the key and the value are constants from this class. A reader of the Bundle looks
        // up "friend_action" and gets "com.cyvorio.rc.action_homeworkchange", which tells it which
        // event this is.
        args.putString(MathActionUtils.friendAction2, MathActionUtils.actionHomeworkChange);
        // The key is a literal rather than a constant, so any reader must spell "addIntegral" the
        // same way. For addIntegral 5, the Bundle holds 5 under that key.
        args.putInt("addIntegral", addIntegral);
        // The fragment is called directly, so a null fragment fails here with a
        // NullPointerException.
        fragment.notifyFriendsDataChange(args);
    }
}
