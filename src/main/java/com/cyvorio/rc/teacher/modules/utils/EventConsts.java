/*
 * Holds the event ID strings that the teacher app's screens use to name tracked actions, grouped
 * by page under the Chinese headings. Each field is a public static String whose value, not its
 * Java name, is the ID. The fields are not final, so a caller reads the field's current value at
 * run time rather than a constant inlined at compile time. Nothing here sends or records an event;
 * callers pass these strings on.
 */
package com.cyvorio.rc.teacher.modules.utils;

/**
 * 事件ID
 */
public class EventConsts {

    //强化训练页面---礼物包列表
    public static String intensiveSelectActive = "intensive_select_active";
    /**
     * Selecting the gift-bag page and selecting a type within it get separate IDs, so the two
     * actions can be counted apart.
     */
    public static String intensiveSelectTypeActive = "intensive_select_type_active";
    public static String intensiveFreeBagClick = "intensive_free_bag_click";
    /**
     * intensivePreviewClick here and intensivePreviewActive under the free-question heading are
     * distinct strings, one ending in click and one in active, so callers must pick the one
     * matching the action.
     */
    public static String intensivePreviewClick = "intensive_preview_click";

    //强化训练页面---自由出题页面
    public static String intensiveFreeActive = "intensive_free_active";
    /**
     * A tab switch on the free-question page has its own ID apart from entering the page itself.
     */
    public static String intensiveFreeTabActive = "intensive_free_tab_active";
    public static String intensiveFreeAllClick = "intensive_free_all_click";
    public static String intensivePreviewActive = "intensive_preview_active";
    /**
     * The field name and the string value are worded differently; only the value is the ID, so
     * renaming the field leaves the ID unchanged while editing the string yields a new ID.
     */
    public static String intensivePreviewErrorReportClick = "intensive_preview_baocuo_click";
    public static String intensivePreviewDeleteClick = "intensive_preview_delete_click";
    public static String intensivePreviewNotSureClick = "intensive_preview_buzhi_click";


    //巴掌查看页面错词反馈
    public static String clickWordcardErrorReport = "click_wordcard_baocuo";

    //试题简介
    public static String  clickQuestionIntroduce = "click_question_introduce";

    //预览课件
    public static String clickPreviewCourseware = "click_preview_kewen";
    //预览课件--课件片段--沉浸模式--情境悬浮样式--移除移除入口
    public static String clickScenarioImmersion = "click_qingjing_xuanru";
    //预览课件--课件片段--沉浸模式--情境移除入口
    public static String clickScenarioRemove = "click_qingjing_yichu";
    //预览课件--课件片段--情境列表--情境移除入口
    public static String clickScenarioPreviewRemove = "click_qingjing_preview_yichu";

    //预览课件--课件片段--主持人文案--点击展开
    public static String clickUnfoldText = "click_unfold_text";
    //预览课件--课件片段--主持人文案--点击收起
    public static String clickFoldText = "click_fold_text";
    //预览课件--课件片段--主持人文案--点击学生题目条目
    public static String clickStudentQuestionNumber = "click_student_question_number";

    //预览课件--课件片段--播放按钮--点击播放
    public static String clickPlayButton = "click_play_btn";
    //预览课件--课件片段--点击分享按钮
    public static String clickShareButton = "click_share_btn";
    //预览课件--课件片段--分享微信好友
    public static String clickShareWechat = "click_share_wechat";
    //预览课件--课件片段--分享朋友圈
    public static String clickShareMoments = "click_share_pengyouquan";
    //预览课件--课件片段--分享qq
    public static String clickShareQq = "click_share_QQ";
    //预览课件--课件片段--分享qq空间
    public static String clickShareQzone = "click_share_qzone";


    //作业TAB页
    public static String tabHomework = "tab_homework";
    //作业-我的作业--添加新作业
    public static String homeworkAddNew = "homework_add_new";
    //作业-班群/个人-作业列表-排行榜
    public static String homeworkDetailRank = "homework_detail_rank";
    /**
     * Deleting a homework has two IDs, one named for the delete and one with a request suffix;
     * they are separate strings and neither is built from the other.
     */
    public static String homeworkDelete = "homework_delete";
    public static String homeworkDeleteRequest = "homework_delete_request";
    //重新布置
    public static String homeworkReassignClicked = "homework_reassign_clicked";

    //老师APP-a作业总览-作业总览-已布置作业（右上角分享布置信息按钮）
    public static String homeworkOverviewShareInfoClick = "b_homeworkoverview_share_homeworkinfo_click";

    //老师APP-a作业总览-作业总览-已完成作业（右上角分享布置信息按钮）
    public static String homeworkOverviewShareReportClick = "b_homeworkoverview_share_homeworkreport_click";

    //作业-班群/个人-作业列表-作业信息-未提交/待批阅/已批阅
    public static String homeworkDetailStudent = "homework_detail_student";
    //作业-班群/个人-作业列表-作业信息-每个试题下各学生统计
    public static String homeworkDetailQuestionNumber = "homework_detail_question_number";
    //点击学生答案序号
    public static String clickStuQuestionNumber = "click_stu_question_number";
    //点击批改小题报错
    public static String answerDetailReportMistake = "answer_detail_report_mistake";
    //小题报错提交
    public static String reportMistakeSubmit = "report_mistake_submit";
    //班级TAB页
    public static String tabClass = "tab_class";
    /**
     * Sits under the class tab heading with no comment of its own; its value uses the same clicked
     * suffix as homeworkReassignClicked and createClassClicked.
     */
    public static String classAddClicked = "class_add_clicked";
    //加入现有班级
    public static String jsonExistingClassClicked = "json_existing_class_clicked";
    //创建班级
    public static String createClassClicked = "create_class_clicked";
    //新建班级页，点击创建
    public static String createClass = "create_class";
    //搜索现有班级
    public static String searchExistingClass = "search_existing_class";
    //加入现有班级页，点击加入
    public static String jsonExistingClass = "json_existing_class";
    //搜索他班
    public static String searchOtherClass = "search_other_class";
    //搜索他班-切换年级
    public static String searchOtherClassSwitchGrade = "search_other_class_switch_grade";
    //搜索他班-点击「加入」
    public static String searchOtherClassJoin = "search_other_class_join";
    //搜索他班-点击「创建新班」
    public static String searchOtherClassCreate = "search_other_class_create";
    /**
     * Both class-detail IDs share the class_detail_ prefix and differ only in their last words, so
     * a typo in the field choice silently reports the other action.
     */
    public static String classDetailInviteStudent = "class_detail_invite_student";
    public static String classDetailStudentsCount = "class_detail_students_count";

    /**
     * 分享方式
     */
    public static String EVENT_SHARE_TYPE = "event_share_type";

}
