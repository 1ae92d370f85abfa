/*
 * Builds a lookup table from short scene keys to fully qualified class names. Each call constructs
 * and returns a new map, so there is no shared state and no call order to respect.
 */
package com.solsabex.ids;

import java.util.HashMap;

public class SceneIds {

	/**
	 * Returns a raw HashMap, so callers receive Object values and must cast them to String. An
	 * unknown key yields null, and keys match case-sensitively, so "MainClasses" and "mainClasses"
	 * are different lookups.
	 */
	public static HashMap getSceneFragments() {
		// A new instance per call means a caller that adds or removes entries changes only its own
		// copy, at the cost of repeating all 31 puts on every call.
		HashMap map = new HashMap();
		// All 31 keys are distinct, so no put overwrites an earlier one and the order of entries
		// has no effect. The values are plain strings, and nothing in this method checks that the
		// named classes exist.
		map.put("surveyDetail", "com.cyvorio.rc.teacher.modules.communication.detail.CommunicationDetailSurveyFragment");
		map.put("mathAssignAbilityResearch", "com.cyvorio.rc.teacher.modules.homework.assign.PaperFragment");
		map.put("MultilSurveyDetailFragment", "com.cyvorio.rc.teacher.modules.communication.detail.MultilSurveyDetailFragment");
		map.put("mathAssignMatch", "com.cyvorio.rc.teacher.modules.homework.assign.SelectMatchesSectionFragment");
		map.put("matchAssignHolidayHomework", "com.cyvorio.rc.teacher.modules.homework.holiday.HolidayIntroduceFragment");
		map.put("selectAssignType", "com.cyvorio.rc.teacher.modules.homework.assignew.SelectAssignTypeFragment");
		map.put("MainClasses", "com.cyvorio.rc.teacher.modules.schoolservice.homeschool.MainClassesFragment");
		map.put("SummerHolidayHomeworkRecommendDetailFragment", "com.cyvorio.rc.teacher.modules.homework.holiday.summer.SummerHolidayHomeworkRecommendDetailFragment");
		map.put("mathAssignRapidCaul", "com.cyvorio.rc.teacher.modules.homework.ninesusuan.SusuanSelectMatchFragment");
		map.put("MainFragment", "com.cyvorio.rc.teacher.modules.main.MainFragment");
		map.put("noticeDetail", "com.cyvorio.rc.teacher.modules.communication.detail.CommunicationDetailNoticeFragment");
		map.put("mathAssignOCRHomework", "com.cyvorio.rc.teacher.modules.homeworkCheck.OcrTransparentFragment");
		map.put("mathAssignHomeworkGroup", "com.cyvorio.rc.teacher.modules.homework.assign.SelectGatherSectionFragment");
		map.put("studentAnalysis", "com.cyvorio.rc.teacher.modules.homework.recommend.SelectAnalysisConditionFragment");
		map.put("matchAssignSumerHolidayHomework", "com.cyvorio.rc.teacher.modules.homework.holiday.summer.SumerHolidayIntroduceFragment");
		map.put("gotoActivityVC", "com.cyvorio.rc.teacher.modules.activities.MainActivitiesFragment");
		map.put("NoticeResultFragment", "com.cyvorio.rc.teacher.modules.schoolservice.homeschool.NoticeResultFragment");
		map.put("ClassContent", "com.cyvorio.rc.teacher.modules.classgroup.detail.ClassContentFragment");
		map.put("ClassSettings", "com.cyvorio.rc.teacher.modules.classgroup.settings.ClassSettingsFragment");
		map.put("StudentEvaluate", "com.cyvorio.rc.teacher.modules.classgroup.classmember.StudentEvaluateFragment");
		map.put("ClassMember", "com.cyvorio.rc.teacher.modules.classgroup.classmember.ClassMemberFragment");
		map.put("mathAssignReviewPractice", "com.cyvorio.rc.teacher.modules.homework.practice.SelectClassForPracticeFragment");
		map.put("mathAssignNormalHomework", "com.cyvorio.rc.teacher.modules.homework.daily.MathAISelectSectionFragment");
		map.put("NoticeMessageListFragment", "com.cyvorio.rc.teacher.modules.communication.notice.NoticeMessageListFragment");
		map.put("MainCommunication", "com.cyvorio.rc.teacher.modules.communication.MainCommunicationFragment");
		map.put("takePhotoCorrectHomework", "com.cyvorio.rc.teacher.modules.homeworkCheck.MainShootFragment");
		map.put("MainRecommendHomework", "com.cyvorio.rc.teacher.modules.homework.recommend.MainRecommendHomeworkFragment");
		map.put("ClassMemberMarkPointDialog", "com.cyvorio.rc.teacher.modules.classgroup.classmember.dialog.ClassMemberMarkPointDialog");
		map.put("webFragment", "com.cyvorio.rc.teacher.modules.main.WebFragment");
		map.put("oralworkDetail", "com.cyvorio.rc.teacher.modules.communication.detail.CommunicationDetailOralWorkFragment");
		// This last value sits under a commons payment package, while the other 30 values share a
		// single modules package tree.
		map.put("doNewPay", "com.cyvorio.rc.commons.payment.NewPayFragment");
		return map;
	}
}
