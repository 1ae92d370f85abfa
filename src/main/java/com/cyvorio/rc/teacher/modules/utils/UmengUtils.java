/*
 * Holds the string ids of the analytics events the teacher app reports, and sends them to the
 * MobclickAgent analytics SDK with the context from App.getAppContext(). Callers pick an id field
 * and pass it to logEvent or to one of three onEvent overloads. Each send path drops the call when
 * the id is null or empty, and writes a debug line tagged UMENG_TEST after each event it sends.
 * The static type of the params argument fixes at compile time which overload runs. A HashMap
 * first goes through prefixWithSubject, which renames keys by subject, while a map typed as Map,
 * including every map routed through logEvent, is sent unchanged. No state is kept between calls.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.text.TextUtils;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.App;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 *
 * 友盟统计常量定义
 *
 */
public class UmengUtils {
    /**
     * Every id field is public static but not final, so these are not compile-time constants and a
     * send uses whatever value the field holds at that moment. The value, not the field name,
     * reaches the SDK verbatim and case-sensitively.
     */
    public static String logout = "logout";
    public static String forgetpwdStepFirst = "forgetpwd_step_first";
    public static String forgetpwdSendCode = "forgetpwd_send_code";
    public static String forgetpwdStepSecond = "forgetpwd_step_second";
    public static String forgetpwdReset = "forgetpwd_reset";
    public static String classList = "class_list";  //班级管理
    public static String acceptClass = "accept_class";
    public static String refuseClass = "refuse_class";
    public static String classCreate = "class_create";
    /**
     * The b_class_add_limit and b_class_list_manage_limit families each pair a base id with
     * _anyone, _request and _none variants, so each of the three choices is reported as its own
     * event rather than as a parameter value.
     */
    public static String bClassAddLimit = "b_class_add_limit";
    public static String bClassAddLimitAnyone = "b_class_add_limit_anyone";
    public static String bClassAddLimitRequest = "b_class_add_limit_request";
    public static String bClassAddLimitNone = "b_class_add_limit_none";
    public static String bClassListManageLimit = "b_class_list_manage_limit";
    public static String bClassListManageLimitAnyone = "b_class_list_manage_limit_anyone";
    public static String bClassListManageLimitRequest = "b_class_list_manage_limit_request";
    public static String bClassListManageLimitNone = "b_class_list_manage_limit_none";
    public static String bClassListManageRemove = "b_class_list_manage_remove";
    public static String classSettingsDeleteClass = "class_settings_delete_class";
    public static String classSettingsModifyClassname = "class_settings_modify_classname";
    public static String classTransferMobileInvate = "class_transfer_mobile_invate"; //手机号
    public static String classTransferTeacherList = "class_transfer_teacher_list"; //老师列表
    public static String classTransfer ="class_transfer"; //转让
    public static String classTransferCancel = "class_transfer_cancel"; //取消转让

    public static String studentDetail = "student_detail";  //学生详细
    public static String studentDetailResetPsd = "student_detail_reset_psd"; //重置密码
    public static String studentDetailRemoveStu = "student_detail_remove_stu"; //移除学生

    public static String homeworkList = "homework_list"; //作业列表
    public static String homeworkDelete = "homework_delete"; //删除作业
    public static String homeworkDetailRank = "homework_detail_rank"; //作业徘行榜
    public static String homeworkAssignSelectBook = "homework_assign_select_book"; //布置作业选择课本
    public static String homeworkAssignChapterList = "homework_assign_chapter_list"; //布置作业章节列表
    public static String homeworkAssignAddQuestion = "homework_assign_add_question"; //布置作业添加习题
    public static String homeworkAssignRemoveQuestion = "homework_assign_remove_question"; //布置作业移除习题
    public static String homeworkAssignBasket = "homework_assign_basket"; //布置作业习题篮
    /**
     * These four basket ids share one trailing comment, but each holds its own distinct string, so
     * the SDK counts them as separate events.
     */
    public static String homeworkAssignBasketQuestionChange = "homework_assign_basket_question_change"; //布置作业编辑习题篮
    public static String homeworkAssignBasketEdit = "homework_assign_basket_edit"; //布置作业编辑习题篮
    public static String homeworkAssignBasketQuestionIncrease = "homework_assign_basket_question_increase"; //布置作业编辑习题篮
    public static String homeworkAssignBasketQuestionReduce = "homework_assign_basket_question_reduce"; //布置作业编辑习题篮
    public static String homeworkAssignBasketQuestionDelete = "homework_assign_basket_question_delete"; //布置作业删除习题
    public static String homeworkAssign = "homework_assign";  //布置作业


    public static String profileSuggestion = "profile_suggestion"; //意见反馈
    public static String profileSettingsModifypsd = "profile_settings_modifypsd"; //修改密码
    public static String profileTeacherCert = "profile_teacher_cert"; //老师认证
    public static String profileActivities = "profile_activities"; //活动专区
    public static String profileInvite = "profile_invite"; //邀请老师
    public static String profileRewardN = "profile_reward_n"; //奖励N次

    /**
     * The success and fail fields further down hold exactly the two values this comment names, so
     * a map such as result=success can be built from fields of this class alone.
     */
    public static String result = "result"; //状态(参数：success或fail)
    public static String studentsEditSkillUp = "students_edit_skill_up"; //编辑技能项上滑
    public static String studentsEditSkillDown = "students_edit_skill_down"; //编辑技能项下滑
    public static String studentsEditSkillDetail = "students_edit_skill_detail"; //编辑技能项点击详情
    public static String studentsEditSkillSubmit = "students_edit_skill_submit"; //编辑技能项完成
    public static String studentsDeleteSkill = "students_delete_skill"; //删除技能项
    public static String studentsEditSkill = "students_edit_skill"; //编辑技能项

    public static String studentsAddSkill = "students_add_skill"; //添加技能项
    public static String studentsAddSkillSubmit = "students_add_skill_submit"; //添加技能项完成


    public static String studentsSelectSome = "students_select_some"; //选择部分学生
    public static String studentsSelectSomeAll = "students_select_some_all"; //全选
    public static String studentsSelectSomeReward = "students_select_some_reward"; //赏金币
    public static String studentsSelectSomeRewardSubmit = "students_select_some_reward_submit"; //赏金币完成
    public static String studentsDeleteReward = "students_delete_reward"; //删除金币
    public static String studentsResetScores = "students_reset_scores"; //重置积分
    public static String studentsResetScoresTips = "students_reset_scores_tips"; //重置积分提示
    public static String studentsResetScoresAll = "students_reset_scores_all"; //重置积分全部
    public static String studentsResetScoresSubmit = "students_reset_scores_submit"; //重置积分完成
    public static String studentsResetScoresConfirm = "students_reset_scores_confirm"; //重置积分确认
    public static String studentsClickAll = "students_click_all"; //学生端点击整体
    public static String studentsClickAllSubmit = "students_click_all_submit"; //学生端点击整体完成
    public static String studentsClickAllReport = "students_click_all_report"; //学生端点击整体看报告
    public static String studentsClickOne = "students_click_one"; //学生端点击单人
    public static String studentsClickOneSubmit = "students_click_one_submit"; //学生端点击单人完成
    public static String studentsClickOneReport = "students_click_one_report"; //学生端点击单人看报告
    public static String studentsSelectionWidget = "students_selection_widget"; //班级管理组件（参数：周榜成绩_学生_***）
    public static String studentsTodaySelection = "students_today_selection"; //班级管理今日挑战
    public static String students7DaysSelection = "students_7days_selection"; //班级管理过去七日
    public static String students30DaysSelection = "students_30days_selection"; //班级管理过去30日
    public static String studentsAllSelection = "students_all_selection"; //班级管理全部
    public static String appUpdate = "app_update"; //更新(参数：更新或忽略)
    public static String appAbout = "app_about"; //关于我们
    public static String profileUserModifyHeadphoto = "profile_user_modify_headphoto"; //修改头像
    public static String profileUserModifyName = "profile_user_modify_name"; //修改姓名
    public static String profileUserModifySex = "profile_user_modify_sex"; //修改性别
    public static String profileUserModifySchool = "profile_user_modify_school"; //修改学校
    public static String schoolList = "school_list"; //学校列表
    public static String tabHomework = "tab_homework";
    public static String tabClass= "tab_class";
    public static String tabProfile = "tab_profile";
    public static String teacherCertUploadByQiNiu = "teacher_cert_upload_by QiNiu"; //上传七牛（老师认证页面的）
    /**
     * Ids whose comments list a subject parameter have their keys renamed only when the caller
     * passes a HashMap containing a subject key to onEvent. For example, subject=0 with count=5 is
     * sent as subject=0 with math_count=5, while the same map sent through logEvent keeps its
     * original keys.
     */
    public static String bHomeworkBasicTraining = "b_homework_basic_training"; //基础训练（参数：科目）
    public static String bHomeworkChantTraining = "b_homework_chant_training"; //诵读朗背（参数：科目）
    public static String bHomeworkListDetail = "b_homework_list_detail"; //作业详情（内嵌H5页面）
    public static String bHomeworkDetailsStuCommentRecord = "b_homework_details_stu_comment_record";  //作业详情-本班 内嵌h5页面中查看学生录音（参数：科目）
    public static String bHomeworkDetailsStuRecordPlay = "b_homework_details_stu_record_play";  //作业详情-本班 内嵌h5页面中学生录音播放（参数：科目）
    public static String bHomeworkBanner = "b_homework_banner";  //banner置顶（参数：标题）

    /**
     * The stu_com_rec ids form one set of steps for recording a comment. Its pause id,
     * bHomeworkDetailsStuComRecPause, is declared near the end of the class, not in this block.
     */
    public static String bHomeworkDetailsStuComRecBegin = "b_homework_details_stu_com_rec_begin";  //作业详情-本班 内嵌h5页面中老师录音评语（开始录音）
    public static String bHomeworkDetailsStuComRecFinish = "b_homework_details_stu_com_rec_finish";  //作业详情-本班 内嵌h5页面中老师录音评语（完成录音）
    public static String bHomeworkDetailsStuComRecPlay = "b_homework_details_stu_com_rec_play";  //作业详情-本班 内嵌h5页面中老师录音评语（播放已经录制内容）
    public static String bHomeworkDetailsStuComRecStop = "b_homework_details_stu_com_rec_stop";  //作业详情-本班 内嵌h5页面中老师录音评语（停止播放）
    public static String bHomeworkDetailsStuComRecDelete = "b_homework_details_stu_com_rec_delete";  //作业详情-本班 内嵌h5页面中老师录音评语（删除已经录制内容）
    public static String bHomeworkDetailsStuComRecExit = "b_homework_details_stu_com_rec_exit";  //作业详情-本班 内嵌h5页面中老师录音评语（退出页面）
    public static String bHomeworkDetailsStuComRecPublish = "b_homework_details_stu_com_rec_publish";  //作业详情-本班 内嵌h5页面中老师录音评语（发布回执）
    public static String tabClassStudents = "tab_class_students";  //班级详情

    public static String success = "success";
    public static String tabClassAnalysis = "tab_class_analysis"; //班级分析
    public static String analysisGradeSelection = "analysis_grade_selection"; //按年级看
    public static String analysisGradeConfirmation = "analysis_grade_confirmation"; //按年级看确定

    public static String analysisRateDetail = "analysis_rate_detail"; //班级分析正确率详情
    public static String bClassStatisticsOrderAccuracy = "b_class_statistics_order_accuracy";  //班级分析成功报告－排行按照正确率（参数：科目）
    public static String bClassStatisticsOrderMeterial = "b_class_statistics_order_meterial";  //班级分析成功报告－排行按照材料（参数：科目）
    public static String bClassStatisticsKnowledgeDetails = "b_class_statistics_knowledge_details";  //班级分析成功报告－完成任一知识点详情（参数：科目）

    public static String analysisLegend = "analysis_legend"; //等级说明
    /**
     * The sector ids end in an upper-case grade letter from S to E. Because ids are sent
     * unchanged, that case is part of the id, and analysis_sector_s would count as a different
     * event.
     */
    public static String analysisSectorS = "analysis_sector_S"; //正确率S
    public static String analysisSectorA = "analysis_sector_A"; //正确率A
    public static String analysisSectorB = "analysis_sector_B"; //正确率B
    public static String analysisSectorC = "analysis_sector_C"; //正确率C
    public static String analysisSectorD = "analysis_sector_D"; //正确率D
    public static String analysisSectorE = "analysis_sector_E"; //正确率E

    public static String bGoldcoinIntro = "b_goldcoin_intro"; //金币引入
    public static String bGoldcoinBannerWeb = "b_goldcoin_banner_web"; //金币推广以h5的banner置顶（参数：Banner广告标题）
    public static String bGoldcoinBannerNative = "b_goldcoin_banner_native"; //金币推广以原生的banner置顶（参数：Banner广告标题）
    public static String bLuckybagIntro = "b_luckybag_intro"; //红包引入
    public static String bLuckybagGoldcoin = "b_luckybag_goldcoin"; //红包－金币（参数：红包金额）
    public static String bLuckybagAll = "b_luckybag_all"; //红包－全部红包（参数：激活人数）
    public static String bMocktestIntro = "b_mocktest_intro"; //测验小节
    public static String bMocktestSelectGrade = "b_mocktest_select_grade"; //测验小节年级（参数：小学或初中或高中）
    public static String bMocktestSelectClass = "b_mocktest_select_class"; //测验小节年级（参数：班级名称）
    public static String bMocktestConfirm = "b_mocktest_confirm"; //测验小节确定
    public static String bMocktestExplanation = "b_mocktest_explanation"; //测验小节批阅
    public static String bMocktestResitExplanation = "b_mocktest_resit_explanation"; //测验小节复批
    public static String bMocktestDetail = "b_mocktest_detail"; //测验小节详情
    public static String bMocktestStudentDetail = "b_mocktest_student_detail"; //测验小节学生详情
    public static String tabClassStory = "tab_class_story"; //发现

    public static String storySendQuickentry = "story_send_quickentry"; //快速发送
    public static String storySendTakePhoto = "story_send_take_photo"; //拍摄图片
    public static String storySendRetakePhoto = "story_send_retake_photo"; //重新拍摄图片
    public static String storySend = "story_send"; //发送公告
    public static String storySendDeletePic = "story_send_delete_pic"; //删除图片
    public static String storySendSubmit = "story_send_submit"; //完成发送
    public static String storySendSwitchAlbum = "story_send_switch_album"; //相册（拍摄时切换）
    public static String storySendSwitchTakePhoto = "story_send_switch_take_photo"; //拍摄（相册时切换）
    public static String storySendEntrySend = "story_send_entry_send"; //入口发送
    public static String storySendSelection = "story_send_selection"; //查看班级详情（参数：班级名称）

    /**
     * The like, unlike and comment-button actions each exist twice, under story_feed_ and under
     * story_desc_, so the same action is counted separately depending on which screen sends it.
     */
    public static String storyFeedPicClick = "story_feed_pic_click"; //查看图片
    public static String storyFeedPicSave = "story_feed_pic_save"; //保好友图片
    public static String storyFeedLike = "story_feed_like"; //喜欢
    public static String storyFeedUnlike = "story_feed_unlike"; //取消喜欢
    public static String storyFeedCommentButton = "story_feed_comment_button"; //点击评论按钮
    public static String storyFeedCommentArea = "story_feed_comment_area"; //点击评论区
    public static String storyFeedCommentSend = "story_feed_comment_send"; //点击评论完成
    public static String storyFeedCommentDelete = "story_feed_comment_delete"; //删除评论(参数：自己评论或他人评论)
    public static String storyFeedNewMessage = "story_feed_new_message"; //点击通知栏（通知总数）
    public static String storyDesc = "story_desc"; //查看公告
    public static String storyDescLike = "story_desc_like"; //喜欢
    public static String storyDescUnlike = "story_desc_unlike"; //取消喜欢
    public static String storyDescCommentButton = "story_desc_comment_button"; //点击评论按钮
    public static String fail = "fail";


    public static String splashClick = "splash_click"; //有广告：立即查看（参数：启动页广告标题）
    public static String splashSkip = "splash_skip"; //有广告：跳过（参数：启动页广告标题）
    public static String alertClick = "alert_click"; //查看（参数：弹窗标题）
    public static String alertClose = "alert_close"; //跳过（参数：弹窗标题）
    public static String smartSituationClass = "smart_situation_class"; //横比班级（参数：科目）
    public static String smartSituationImprove = "smart_situation_improve";//横比进步（参数：科目）
    public static String smartSituationWrong = "smart_situation_wrong"; //易错点（参数：科目）
    public static String smartDifficultyEasy = "smart_difficulty_easy"; //简单（参数：科目）
    public static String smartDifficultyHarder = "smart_difficulty_harder";//较难（参数：科目）
    public static String smartDifficultyHardest = "smart_difficulty_hardest";//最难（参数：科目）
    public static String bDailyIntro = "b_daily_intro";//每日一句
    public static String bExercisebookIntro = "b_exercisebook_intro"; //小本练习－小本练习引入
    public static String bSsmatchIntro = "b_ssmatch_intro"; //小本比赛－转小本比赛引入
    public static String bRevisionIntro = "b_revision_intro"; //单元复习引入
    public static String revisionImportantPoint = "revision_important_point"; //点拨
    public static String revisionMissingLack = "revision_missing_lack"; //查漏补缺
    public static String revisionFrequencyWrong = "revision_frequency_wrong"; //高频错题
    public static String revisionGroupRange = "revision_group_range"; //组卷范围
    public static String revisionChapterRange = "revision_chapter_range"; //知识点范围
    public static String revisionQpackageSelect = "revision_qpackage_select"; //习题包选择
    public static String reviewTestPaper = "review_test_paper"; //查看试卷


    /**
     * Each alert family pairs an alert_..._show id, without the b_ prefix, with
     * b_alert_..._operation, _close and _detail ids. The class-transfer, new-user, invitation,
     * new-homework and recommended-homework alerts all follow this split, so grouping the ids by
     * prefix separates a show event from its follow-ups.
     */
    public static String alertClasstransferShow = "alert_classtransfer_show"; //班级转让请求弹窗
    public static String bAlertClasstransferOperation ="b_alert_classtransfer_operation"; //进入转让班级
    public static String bAlertClasstransferClose ="b_alert_classtransfer_close"; //关闭
    public static String bAlertClasstransferDetail = "b_alert_classtransfer_detail"; //详细（参数：班级名、申请老师姓名）
    public static String bAlertRemindTransferShow = "b_alert_remind_transfer_show"; //24小时后显示新的班级转让请求弹窗
    public static String bAlertRemindTransferClick = "b_alert_remind_transfer_click"; //24小时后显示的弹窗点击
    public static String bClasstransferChoose = "b_classtransfer_choose"; //选择转让班级
    public static String bClasstransferFind ="b_classtransfer_find"; //选择观察
    public static String bClasstransferConfirm = "b_classtransfer_confirm"; //进入转让班级
    public static String classManagementTransfer = "class_management_transfer"; //班级管理转让班级
    public static String classManagementInviteStudent = "class_management_invite_student"; //班级管理点击邀请学生
    public static String homeMissionIntro = "home_mission_intro"; //首页任务引入
    public static String homeRewardIntro = "home_reward_intro"; //首页奖励引入


    /**
     * Each recommend guide has _show, _close, _detail and _operation ids. The field
     * recommendClassTransferClose is cased differently from its Classtransfer siblings, but its id
     * follows the same lower-case pattern.
     */
    public static String recommendClasssetupShow = "recommend_classsetup_show"; //班级创建引导显示
    public static String recommendClasstransferShow = "recommend_classtransfer_show"; //转让班级指引显示
    public static String recommendClasssetupClose = "recommend_classsetup_close"; // 班级创建引导关闭
    public static String recommendClassTransferClose = "recommend_classtransfer_close"; // 转让班级引导关闭
    public static String recommendClasssetupDetail = "recommend_classsetup_detail"; //班级创建引导要求详情
    public static String recommendClasstransferDetail = "recommend_classtransfer_detail"; //转让班级指引详情
    public static String recommendSuperHomeworkDetail = "recommend_super_homework_detail"; //超级推荐作业要求详情（参数：学科，科目缩写，eg.math）
    public static String recommendHomeworkSetDetail = "recommend_homework_set_detail"; //优选作业要求详情（参数：学科，eg.math）
    public static String recommendHomeworkHandinDetail = "recommend_homework_handin_detail"; //立即提交要求详情（参数：学科，eg.math）
    public static String recommendClasssetupOperation = "recommend_classsetup_operation"; //创建班级引导跳转
    public static String recommendClasstransferOperation = "recommend_classtransfer_operation"; //转让班级指引跳转
    public static String recommendSuperHomeworkOperation = "recommend_super_homework_operation"; //超级推荐作业跳转（参数：学科，eg.math）
    public static String recommendHomeworkSetOperation = "recommend_homework_set_operation"; //优选作业集跳转（参数：学科，eg.math）
    public static String recommendHomeworkHandinOperation = "recommend_homework_handin_operation"; //立即提交跳转（参数：学科，eg.math）
    public static String classInviteStudent = "class_invite_student"; //班级邀请学生
    public static String registSendCode = "regist_send_code"; //注册发送验证码


    public static String recommendNewuserShow = "recommend_newuser_show"; //新用户登录弹窗显示
    public static String recommendNewuserClose = "recommend_newuser_close"; //新用户登录弹窗关闭
    public static String recommendNewuserDetail = "recommend_newuser_detail"; //新用户登录指引详情
    public static String recommendNewuserOperation = "recommend_newuser_operation"; //新用户登录指引跳转
    public static String recommendInvitationShow = "recommend_invitation_show"; //登录特定邀请码弹窗显示
    public static String recommendInvitationClose = "recommend_invitation_close"; //登录特定邀请码弹窗关闭
    public static String recommendInvitationDetail = "recommend_invitation_detail"; //登录特定邀请码指引详情
    public static String recommendInvitationOperation = "recommend_invitation_operation"; //登录特定邀请码指引跳转
    public static String recommendNewHomeworkShow = "recommend_new_homework_show"; //有新作业弹窗显示
    public static String recommendNewHomeworkClose = "recommend_new_homework_close"; //有新作业弹窗关闭
    public static String recommendNewHomeworkDetail = "recommend_new_homework_detail"; //有新作业弹窗详情
    public static String recommendNewHomeworkOperation = "recommend_new_homework_operation"; //有新作业弹窗跳转
    /**
     * recommendHomeworkSetShowAlt holds the same string as recommendHomeworkSetShow below, and the
     * Detail and Operation Alt fields hold the same strings as recommendHomeworkSetDetail and
     * recommendHomeworkSetOperation above. Events sent through either field of a pair are
     * identical to the SDK and cannot be told apart.
     */
    public static String recommendHomeworkSetShowAlt = "recommend_homework_set_show"; //推荐优选作业集显示（参数：学科，eg.math，chinese）
    public static String recommendHomeworkClose = "recommend_homework_close"; //推荐作业弹窗关闭
    public static String recommendHomeworkSetDetailAlt = "recommend_homework_set_detail"; //推荐优选作业集详情（参数：学科，eg.math，chinese）
    public static String recommendHomeworkSetOperationAlt = "recommend_homework_set_operation"; //推荐优选作业集操作（参数：学科，eg.math，chinese）
    public static String alertNewuserShow = "alert_newuser_show"; //新用户登录弹窗显示
    public static String bAlertNewuserOperation = "b_alert_newuser_operation"; //新用户登录弹窗跳转
    public static String bAlertNewuserClose = "b_alert_newuser_close"; //新用户登录弹窗关闭
    public static String bAlertNewuserDetail = "b_alert_newuser_detail"; //新用户登录弹窗详情
    public static String alertInvitationShow = "alert_invitation_show"; //登录特定邀请码弹窗显示
    public static String bAlertInvitationOperation = "b_alert_invitation_operation"; //登录特定邀请码弹窗跳转
    public static String bAlertInvitationClose = "b_alert_invitation_close"; //登录特定邀请码弹窗关闭
    public static String bAlertInvitationDetail = "b_alert_invitation_detail"; //登录特定邀请码弹窗详情
    public static String alertNewHomeworkShow = "alert_new_homework_show"; //有新作业弹窗显示
    public static String bAlertNewHomeworkOperation = "b_alert_new_homework_operation"; //有新作业弹窗跳转
    public static String bBzzyPreviewUnsatisfyLoading = "b_bzzy_preview_unsatisfy_loading"; //预览不满意
    public static String bBzzyPreviewUnsatisfyConfirmClick = "b_bzzy_preview_unsatisfy_confirm_click"; //弹窗确认
    public static String bBzzyPreviewReturnButtonClick = "b_bzzy_preview_return_button_click"; //返回按钮
    public static String bBzzyPreviewReturnPopupLoading = "b_bzzy_preview_return_popup_loading"; //返回弹窗
    public static String bBzzyPreviewReturnPopupUnsatisfyClick = "b_bzzy_preview_return_popup_unsatisfy_click"; //继续编辑
    public static String bBzzyPreviewReturnPopupConfirmClick = "b_bzzy_preview_return_popup_confirm_click"; //退出
    public static String recommendHomeworkSetShow = "recommend_homework_set_show"; //推荐优选作业集显示
    public static String recommendHomeworkHandinShow = "recommend_homework_handin_show"; //立即提交显示

    public static String bChooseclassDdlClick = "b_chooseclass_ddl_click"; //截止时间选择
    public static String bChooseclassDdllistSameday22Click = "b_chooseclass_ddllist_sameday22_click"; //今天22
    public static String bChooseclassDdllistNextday22Click = "b_chooseclass_ddllist_nextday22_click"; //明天22
    public static String bChooseclassDdllistOneweekClick = "b_chooseclass_ddllist_oneweek_click"; //一周
    public static String bChooseclassDdllistCustomedClick = "b_chooseclass_ddllist_customed_click"; //自定义
    public static String bChooseclassDdllistUnlimitedClick = "b_chooseclass_ddllist_unlimited_click"; //无限期
    public static String bHomeworkinfoLoad = "b_homeworkinfo_load"; //作业分发弹窗展现
    public static String bHomeworkinfoSucessfulShare = "b_homeworkinfo_sucessful_share"; //作业分发分享成功
    /**
     * These _click ids count taps per share target. The bHomeworkinfoShareWeixin, ShareQq,
     * ShareQqZone and ShareFriendsCircle fields near the end of the class hold different strings
     * without _click, so the two sets are counted as separate events.
     */
    public static String bHomeworkinfoShareWechatFriendsClick = "b_homeworkinfo_share_wechat_friends_click"; //分享到微信好友点击
    public static String bHomeworkinfoShareWechatMomentsClick = "b_homeworkinfo_share_wechat_moments_click"; //分享到微信朋友圈点击
    public static String bHomeworkinfoShareQqFriendsClick = "b_homeworkinfo_share_qq_friends_click"; //分享到QQ好友点击
    public static String bHomeworkinfoShareQqQzoneClick = "b_homeworkinfo_share_qq_qzone_click"; //分享到QQ空间点击
    public static String bHomeworkinfoShareDingdingClick = "b_homeworkinfo_share_dingding_click"; //分享到钉钉点击
    public static String bHomeworkinfoNoteInputClick = "b_homeworkinfo_note_input_click"; //作业布置信息收集输入框点击
    public static String bHomeworkinfoNoteEditClick = "b_homeworkinfo_note_edit_click"; //作业布置信息收集完成编辑
    public static String bHomeworkinfoReturnClick = "b_homeworkinfo_return_click"; //作业布置弹窗信息收集完成返回点击
    public static String bHomeworkinfoNoteCompleteClick = "b_homeworkinfo_note_complete_click"; //作业布置信息收集信息完成点击
    public static String bHomeworkoverviewShareHomeworkinfoClick = "b_homeworkoverview_share_homeworkinfo_click"; //本次作业分享作业信息点击
    public static String bHomeworkoverviewShareHomeworkreportClick = "b_homeworkoverview_share_homeworkreport_click"; //本次作业分享作业报告点击


    public static String clickCard = "click_card";              //点击卡片
    public static String clickOptIn = "click_opt_in";           //点击领取
    public static String bMissionLeftIntro = "b_mission_left_intro";  //每日任务左侧引入
    public static String registNext = "regist_next"; //注册下一步

    /**
     * The close and detail ids of the new-homework alert are declared here, away from its show and
     * operation ids above.
     */
    public static String bAlertNewHomeworkClose = "b_alert_new_homework_close"; //有新作业弹窗关闭
    public static String bAlertNewHomeworkDetail = "b_alert_new_homework_detail"; //有新作业弹窗详情
    public static String alertHomeworkShow = "alert_homework_show"; //推荐作业弹窗显示
    public static String bAlertHomeworkOperation = "b_alert_homework_operation"; //推荐作业弹窗跳转
    public static String bAlertHomeworkClose = "b_alert_homework_close"; //推荐作业弹窗关闭
    public static String bAlertHomeworkDetail = "b_alert_homework_detail"; //推荐作业弹窗详情

    /**
     * Each invitation entry has one id for being shown and another for being clicked, so the two
     * are recorded as separate events.
     */
    public static String invitationMathReviewShow = "invitation_math_review_show"; //小本练习展示
    public static String invitationMathReviewClick = "invitation_math_review_click"; //小本练习点击
    public static String invitationMathSsmatchShow = "invitation_math_ssmatch_show"; //比赛展示
    public static String invitationMathSsmatchClick = "invitation_math_ssmatch_click"; //比赛点击
    public static String invitationChineseRecordShow = "invitation_chinese_record_show"; //录音展示
    public static String invitationChineseRecordClick = "invitation_chinese_record_click"; //录音点击
    public static String invitationShareReportShow = "invitation_share_report_show"; //发报告展示
    public static String invitationShareReportClick = "invitation_share_report_click"; //发报告点击

    public static String invitationHomeworkAssignShow = "invitation_homework_assign_show"; //优选展示
    public static String invitationHomeworkAssignClick = "invitation_homework_assign_click"; //优选点击
    /**
     * The student-count milestones are spelled as words inside the ids (twelve, thirty,
     * onehundred, twohundred, threesixfive), not as digits.
     */
    public static String invitationRegisterTwelveShow = "invitation_register_twelve_show"; //学生12展示
    public static String invitationRegisterTwelveClick = "invitation_register_twelve_click"; //学生12点击
    public static String invitationRegisterThirtyShow = "invitation_register_thirty_show"; //学生30展示
    public static String invitationRegisterThirtyClick = "invitation_register_thirty_click"; //学生30点击
    public static String invitationRegisterOnehundredShow = "invitation_register_onehundred_show"; //学生100展示
    public static String invitationRegisterOnehundredClick = "invitation_register_onehundred_click"; //学生100点击
    public static String invitationRegisterTwohundredShow = "invitation_register_twohundred_show"; //学生200展示
    public static String invitationRegisterTwohundredClick = "invitation_register_twohundred_click"; //学生200点击
    public static String invitationRegisterThreesixfiveShow = "invitation_register_threesixfive_show"; //学生365展示
    public static String invitationRegisterThreesixfiveClick = "invitation_register_threesixfiveclick"; //学生365点击

    public static String regist = "regist"; //注册
    public static String login = "login"; //登录

    public static String bWinterHolidayIntro ="b_winter_holiday_intro"; //寒假作业引入
    public static String bWinterHolidayDetail="b_winter_holiday_detail"; //寒假作业包详情
    public static String bWinterHolidayNext="b_winter_holiday_next"; //寒假作业下一步
    public static String bWinterHolidayConfirm="b_winter_holiday_confirm"; //寒假作业确定

    public static String bServiceInrto = "b_service_inrto"; //在线服务引入
    public static String bServiceCategory = "b_service_category";//在线服务选择问题
    public static String bServiceHotQuestionList = "b_service_hot_question_list";//在线服务选择热点问题
    public static String bServiceIntelligence = "b_service_intelligence";//在线服务智能建议
    public static String bServiceFeedback = "b_service_feedback";//在线服务反馈
    public static String bStudentsRewardNote="b_students_reward_note";

    public static String bExerciseReviewError = "b_exercise_review_error";//错题练习复习错题
    public static String bExerciseListError = "b_exercise_list_error"; //错题列表形式

    /**
     * homework_chapter_list is a different string from homework_assign_chapter_list above, so the
     * two chapter-list events are counted apart.
     */
    public static String homeworkChapterList = "homework_chapter_list"; //布置作业章节目录
    public static String homeworkTopicEdit = "homework_topic_edit";
    public static String homeworkTopicEditSave = "homework_topic_edit_save";
    public static String homeworkTypeChoose = "homework_type_choose"; //搜索截图形式

    public static String homeworkReviewDelete = "homework_review_delete"; //删除复习试卷
    public static String homeworkReviewChange = "homework_review_change"; //更换复习试卷
    public static String homeworkReviewAdd = "homework_review_add"; //添加试卷
    public static String homeworkReviewAddSave = "homework_review_add_save"; //保存试卷
    public static String homeworkQuestionResultType = "homework_question_result_type"; //习题渲染形式
    public static String homeworkQuestionDetailChoice = "homework_question_detail_choice"; //我的之选
    public static String homeworkQuestionDetailStudentrecord = "homework_question_detail_studentrecord"; //学生情况
    public static String homeworkStudentDetailRecord = "homework_student_detail_record"; //作业结果报告小页 view_type
    /**
     * Every params map here is Map<String, String>, so a duration reported with this id has to be
     * turned into a string value before it is sent.
     */
    public static String reqTime = "req_time"; //请求时长
    public static String classInviteTeacher = "class_invite_teacher"; //班级点击邀请老师
    public static String bTopicSearch = "b_topic_search"; //#导学册专题目录搜索#

    public static String topicExerciseSentence = "topic_exercise_sentence"; //#导学册句子
    public static String topicExerciseLiterary = "topic_exercise_literary"; //#导学册文学范文#
    public static String topicExerciseIntro = "topic_exercise_intro";

    public static String homeworkAddNew = "homework_add_new"; //添加自定义作业
    public static String tabActivity = "tab_activity"; //点击活动中心

    public static String homeworkScan = "homework_scan"; //扫一扫成功
    public static String scanSingle = "scan_single"; //单张识别页出现
    public static String singleChoosePhoto = "single_choose_photo"; //单张识别图库
    public static String singleShot = "single_shot"; //单张识拍拍摄
    public static String singleSubmitFailRetry = "single_submit_fail_retry"; //单张识别提交失败重新拍摄
    public static String singleCheckingCancle = "single_checking_cancle"; //单张识别提交取消

    public static String scanMulty = "scan_multy"; //多批识别页出现
    public static String multyChoosePhoto = "multy_choose_photo"; //多批识别图库
    public static String multyShot = "multy_shot"; //多批识别拍摄
    public static String multyStart = "multy_start"; //开始识别
    public static String multyEdit = "multy_edit"; //进入批量编辑页的数量
    public static String multyDelete = "multy_delete"; //删除拍摄
    public static String multyEditStart = "multy_edit_start"; //批量编辑页“开始识别

    public static String scanChange = "scan_change"; //多批中识别结果的“更换”
    public static String scanChangeSucceed = "scan_change_succeed"; //更换弹窗中“成功”按钮

    /**
     * The upper-case EVENT_ fields follow another naming style but are sent the same way as the
     * other ids. Their values are lower case, and only the value string reaches the SDK.
     */
    public static String EVENT_ADD_QUESTION = "event_add_question";
    public static String EVENT_ASSIGN_SUBMIT = "event_assign_submit";
    public static String EVENT_ASSIGN_SUCCESS = "event_assign_success";
    public static String EVENT_CAMPAIGN_HOMEWORK_SHOW = "event_campaign_homework_show";
    public static String EVENT_CH_MATCH_SHARE_DINGDING = "event_ch_match_share_dingding";
    public static String EVENT_CH_MATCH_SHARE_FRIENDS_CIRCLE = "event_ch_match_share_friends_circle";
    public static String EVENT_CH_MATCH_SHARE_QQ = "event_ch_match_share_qq";
    public static String EVENT_CH_MATCH_SHARE_QQ_ZONE = "event_ch_match_share_qq_zone";
    public static String EVENT_CH_MATCH_SHARE_SUCCESS = "event_ch_match_share_success";
    public static String EVENT_CH_MATCH_SHARE_WEIXIN = "event_ch_match_share_weixin";
    public static String EVENT_DYNAMIC_FAV = "event_dynamic_fav";
    public static String EVENT_DYNAMIC_REPLY = "event_dynamic_reply";
    public static String EVENT_DYNAMIC_UNFAV = "event_dynamic_unfav";
    public static String EVENT_EDIT_TAG = "event_edit_tag";
    public static String EVENT_HOLIDAY_GET_CLASS_LIST = "event_holiday_get_class_list";
    public static String EVENT_INVITE_STUDENT = "event_invite_student";
    public static String EVENT_LOAD_PAPER_TERM = "event_load_paper_term";
    public static String EVENT_LOAD_SECTIONS = "event_load_sections";
    public static String EVENT_MARK_ALL_STUDENT = "event_mark_all_student";
    public static String EVENT_MARK_ONE_STUDENT = "event_mark_one_student";
    public static String EVENT_MARK_SELECTED_STUDENT = "event_mark_selected_student";
    public static String EVENT_MATCHES_PREVIEW = "event_matches_preview";
    public static String EVENT_PAPER_ASSIGN_CONFIRM = "event_paper_assign_confirm";
    public static String EVENT_PAPER_ITEM_CLICK = "event_paper_item_click";
    public static String EVENT_PAPER_PUBLISH = "event_paper_publish";
    public static String EVENT_PAPER_SELECT_CLASS = "event_paper_select_class";
    public static String EVENT_PREVIEW_SECTION_LOAD = "event_preview_section_load";
    public static String EVENT_REGIST_SMS_CODE = "event_regist_sms_code";
    public static String EVENT_REGIST_SUBMIT = "event_regist_submit";
    public static String EVENT_REMOVE_QUESTION = "event_remove_question";
    public static String EVENT_RESET_POINT = "event_reset_point";
    public static String EVENT_RESET_POINT_CONFIRM = "event_reset_point_confirm";
    public static String EVENT_SECTIONS_LOADING = "event_sections_loading";
    public static String EVENT_SELECT_ALL = "event_select_all";
    public static String EVENT_SELECT_ALL_CHECKED = "event_select_all_checked";
    public static String EVENT_SELECT_STUDENT = "event_select_student";
    public static String EVENT_TRANSFER_CLASS_CLICK = "event_transfer_class_click";
    public static String KEY_EVENT_TYPE = "key_event_type";
    public static String LITERATURE_SEARCH = "literature_search";
    public static String SHARE_HOMEWORK_NOTIFICATION = "share_homework_notification";
    public static String SHARE_REPORT = "share_report";
    public static String VALUE_EVENT_TYPE = "value_event_type";
    public static String VIEW_REPORT = "view_report";
    public static String assignDeleteClick = "assign_delete_click";
    public static String assignEditClick = "assign_edit_click";
    public static String assignReplaceClick = "assign_replace_click";
    public static String bAlertType10Operation = "b_alert_type10_operation";
    public static String bAlertType9Operation = "b_alert_type9_operation";
    public static String bHomeworkDetailsStuComRecPause = "b_homework_details_stu_com_rec_pause";
    public static String bHomeworkinfoShareFriendsCircle = "b_homeworkinfo_share_friends_circle";
    public static String bHomeworkinfoShareQq = "b_homeworkinfo_share_qq";
    public static String bHomeworkinfoShareQqZone = "b_homeworkinfo_share_qq_zone";
    public static String bHomeworkinfoShareWeixin = "b_homeworkinfo_share_weixin";
    public static String errorFeedbackClick = "error_feedback_click";
    public static String feedbackGotoClick = "feedback_goto_click";
    public static String feedbackQuitConfirmClick = "feedback_quit_confirm_click";
    /**
     * homework_rank_detail is a different string from homework_detail_rank declared with the
     * homework list ids, so events sent through the two fields are not merged.
     */
    public static String homeworkRankDetail = "homework_rank_detail";
    public static String previewEditClick = "preview_edit_click";
    public static String previewPageFeedbackDialog = "preview_page_feedback_dialog";
    /**
     * The type10 and type9 recommend ids follow the same show, close, detail and operation split
     * as the other recommend families, and each has a matching b_alert_..._operation id above.
     */
    public static String recommendType10Close = "recommend_type10_close";
    public static String recommendType10Detail = "recommend_type10_detail";
    public static String recommendType10Operation = "recommend_type10_operation";
    public static String recommendType10Show = "recommend_type10_show";
    public static String recommendType9Close = "recommend_type9_close";
    public static String recommendType9Detail = "recommend_type9_detail";
    public static String recommendType9Operation = "recommend_type9_operation";
    public static String recommendType9Show = "recommend_type9_show";
    /**
     * share_homework_report and view_homework_report are separate strings from SHARE_REPORT and
     * VIEW_REPORT above, so each field sends its own event.
     */
    public static String shareHomeworkReport = "share_homework_report";
    public static String subjectPageFeedbackDialog = "subject_page_feedback_dialog";
    public static String viewHomeworkReport = "view_homework_report";

    /**
     * 参数为null时只记事件
     */
    public static void logEvent(String eventId, Map<String, String> params) {
        if (params == null) {
            onEvent(eventId);
        } else {
            // params is declared as Map, so this call binds to onEvent(String, Map) at compile
            // time. Even a HashMap given to logEvent therefore skips the subject key renaming done
            // by the HashMap overload.
            onEvent(eventId, params);
        }
    }

    /**
     * Sends only when the id is non-empty and the map is non-null. A null map is dropped silently
     * here, unlike logEvent, which falls back to the id-only send.
     */
    public static void onEvent(String eventId, Map<String, String> params) {
        if (!TextUtils.isEmpty(eventId) && params != null) {
            MobclickAgent.onEvent(App.getAppContext(), eventId, params);
            // The debug line is written after the SDK call and prints the map with toString, for
            // example homework_list,{subject=0}.
            LogUtil.d("UMENG_TEST", eventId + "," + params.toString());
        }
    }

    /**
     * Id-only send. A null or empty id is ignored and produces no log line either.
     */
    public static void onEvent(String eventId) {
        if (!TextUtils.isEmpty(eventId)) {
            MobclickAgent.onEvent(App.getAppContext(), eventId);
            LogUtil.d("UMENG_TEST", eventId);
        }
    }

    /**
     * Chosen over the Map overload whenever the argument's static type is HashMap. A null map
     * comes back as null and is then dropped by the Map overload. A map without a usable subject
     * comes back empty, so the event is still sent, but with no parameters.
     */
    public static void onEvent(String eventId, HashMap<String, String> params) {
        onEvent(eventId, prefixWithSubject(params));
    }

    /**
     * 以科目名（math/chinese/english）为前缀重命名除 subject 外的参数键；
     * 不含 subject 或其值为空时返回空表
     */
    private static Map<String, String> prefixWithSubject(HashMap<String, String> params) {
        // Every non-null input gets a fresh map and the caller's map is never changed. A null
        // input falls through and is returned as null.
        if (params != null) {
            HashMap<String, String> converted = new HashMap<>();
            Set<String> keys = params.keySet();
            if (keys.contains("subject")) {
                String subject = params.get("subject");
                // A subject key that maps to null also counts as empty, because TextUtils.isEmpty
                // treats null as empty, so the event loses all its parameters.
                if (TextUtils.isEmpty(subject)) {
                    return converted;
                }
                // Codes 0, 1 and 2 become math, chinese and english. Any other value, such as 3 or
                // history, is used as the prefix unchanged and gives keys like 3_count.
                switch (subject) {
                    case "0":
                        subject = "math";
                        break;
                    case "1":
                        subject = "chinese";
                        break;
                    case "2":
                        subject = "english";
                        break;
                    default:
                        break;
                }
                // Values are copied unchanged, and that includes the subject entry, which keeps
                // its raw code. For example, {subject=1, score=90} becomes {subject=1,
                // chinese_score=90}.
                for (String key : keys) {
                    String value = params.get(key);
                    if (!TextUtils.equals("subject", key)) {
                        // The value was read with the original key before this rename. Reading it
                        // after the rename would look up the prefixed key, which params does not
                        // hold.
                        key = subject + "_" + key;
                    }
                    converted.put(key, value);
                }
            }
            return converted;
        }
        return params;
    }
}
