/*
 * Parses a summer homework plan. parse fills the plan fields from the data object, sets the
 * current-day calendar from nowTime, and then builds one HomeworkDayInfo for each homeworkList
 * entry. Each day builds its DaySubjectInfo entries. Those in turn build OutLessonInfo items and
 * add in-lesson homework that has an id to the enclosing object's math, Chinese and English lists.
 * The inner classes share the outer calendars and write todayIndex, so nowCalendar has to be set
 * before any day is built.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function:暑假作业推荐
 */
public class SummerHomeworkRecommendInfo extends BaseObject implements Serializable {

    /**
     * 学科名称
     */
    public String subjectName;
    /**
     * 教材名称
     */
    public String textbookName;
    /**
     * 班级IDS
     */
    public String classIds;
    /**
     * 规划周
     */
    public String planWeek;
    /**
     * 周次
     */
    public String weekTime;
    /**
     * 每日作业题数
     */
    public String dayQuestions;
    /**
     * 预计每日完成时长
     */
    public String exerciseMinute;
    /**
     * 当日的时间
     */
    public long nowTime;

    /**当日对应的日历**/
    private Calendar nowCalendar = Calendar.getInstance();
    /**布置对应的日历**/
    private Calendar publishCalendar = Calendar.getInstance();
    /**每日作业列表**/
    public List<HomeworkDayInfo> homeworkDays = new ArrayList<>();
    /**
     * 今天作业所在位置(相对于数据列表)
     */
    public int todayIndex;
    /**
     * 数学课内作业
     */
    public ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> mathHomeworks = new ArrayList<>();

    /**
     * 中文课内作业
     */
    public ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> chineseHomeworks = new ArrayList<>();

    /**
     * 英语课内作业
     */
    public ArrayList<OnlineHolidayHomeworkDetailInfo.HomeWork> englishHomeworks = new ArrayList<>();




    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if(dataObject!=null){
            this.textbookName = dataObject.optString("jiaoCaiName");
            this.classIds = dataObject.optString("classIds");
            this.subjectName = dataObject.optString("subjectName");
            this.planWeek = dataObject.optString("planWeek");
            this.weekTime = dataObject.optString("weekTime");
            this.dayQuestions = dataObject.optString("dayQuestions");
            this.exerciseMinute = dataObject.optString("exerciseMinute");
            this.nowTime = dataObject.optLong("nowTime");
            // nowTime arrives in seconds and is scaled to milliseconds; for example, 1,700,000,000
            // becomes 1,700,000,000,000 ms. A missing value gives 0, which sets the calendar to
            // the epoch.
            nowCalendar.setTimeInMillis(nowTime*1000);

            JSONArray homeworkArray = dataObject.optJSONArray("homeworkList");
            if(homeworkArray!=null && homeworkArray.length()>0){
                for(int index = 0; index < homeworkArray.length(); index++){
                   // The array index is passed so that the day falling on today can record its
                   // position in todayIndex.
                   HomeworkDayInfo info = new HomeworkDayInfo(homeworkArray.optJSONObject(index),index);
                   homeworkDays.add(info);
                }
            }
        }

    }



    /**
     * 每日的作业信息
     */
    public class HomeworkDayInfo extends BaseObject implements Serializable{

           /**
            * 发布日期
            */
           public long publishDate;
           /**
            * 实际周几
            */
           public String realDate;
           /**
            * 当日各学科信息
            */
           public List<DaySubjectInfo> subjects = new ArrayList<>();
           /**是否为今天作业**/
           public boolean isToday;
           /**是否有作业**/
           public boolean hasHomeworkToday;

           /**
            * Builds one day from its JSON object and its position in homeworkList. The shared
            * publishCalendar is overwritten for each day and compared with nowCalendar by calendar
            * day, so each comparison uses only that day's date.
            */
           public HomeworkDayInfo(JSONObject object,int index){
               if(object!=null){
                   this.publishDate = object.optLong("publishDate");
                   this.realDate = object.optString("realDate");
                   publishCalendar.setTimeInMillis(publishDate*1000);
                   if(DateUtil.isSameDay(nowCalendar,publishCalendar)){
                       isToday = true;
                       // If several days match today, the last one wins. If none matches,
                       // todayIndex keeps its default of 0, which is also the index of the first
                       // day.
                       todayIndex = index;
                   }
                   // Only the string 1 under this key marks the day as having homework; a missing
                   // key or any other value gives false.
                   this.hasHomeworkToday =  TextUtils.equals("1",object.optString("hasHomeworkToady"));
                   // Subjects are added in the order Chinese, English, math, tagged 1, 2 and 0.
                   // Each is added only when its key exists.
                   if(object.has("chinese")){
                       subjects.add(new DaySubjectInfo(object.optJSONObject("chinese"),1));
                   }
                   if(object.has("english")){
                       subjects.add(new DaySubjectInfo(object.optJSONObject("english"),2));
                   }
                   if(object.has("math")){
                       subjects.add(new DaySubjectInfo(object.optJSONObject("math"),0));
                   }
               }


           }





    }


    /**
     * 当日某学科的课内与课外作业信息
     */
    public class DaySubjectInfo extends BaseObject implements Serializable{
        /**
         * 类型  0:数学  1：中文  2：英语
         */
        public int dayIndex;
        /**
         * 数学|中文|英语
         */
        public OnlineHolidayHomeworkDetailInfo.HomeWork inLessonHomework;
        /**
         * 课外作业列表
         */
        public List<OutLessonInfo> outLessons = new ArrayList<OutLessonInfo>();

        /**
         * dayIndex holds the subject code passed by HomeworkDayInfo (0 math, 1 Chinese, 2
         * English), not a day.
         */
        public DaySubjectInfo(JSONObject object,int dayIndex){
            this.dayIndex = dayIndex;
            if(object!=null){
                if(object.has("inLesson")){
                    this.inLessonHomework = new OnlineHolidayHomeworkDetailInfo.HomeWork(object.optJSONObject("inLesson"));
                    // In-lesson homework joins the outer subject list only when it carries an id:
                    // math and Chinese check homeworkId, English checks englishHomeworkId. Without
                    // an inLesson key, inLessonHomework stays null.
                    if(dayIndex == 0 && !TextUtils.isEmpty(inLessonHomework.homeworkId)){
                        mathHomeworks.add(inLessonHomework);
                    }else if(dayIndex == 1 && !TextUtils.isEmpty(inLessonHomework.homeworkId)){
                        chineseHomeworks.add(inLessonHomework);
                    }else if(dayIndex == 2 && !TextUtils.isEmpty(inLessonHomework.englishHomeworkId)){
                        englishHomeworks.add(inLessonHomework);
                    }
                }
                if(object.has("outLesson")){
                    JSONArray outLessonArray = object.optJSONArray("outLesson");
                    // Each outLesson entry becomes an OutLessonInfo in array order; a null entry
                    // yields one with both fields null.
                    for(int index = 0; index < outLessonArray.length(); index++){
                        OutLessonInfo info = new OutLessonInfo(outLessonArray.optJSONObject(index));
                        outLessons.add(info);
                    }
                }
            }
        }




    }

    /**
     * One extracurricular item for a subject on a given day, holding its section name and type as
     * strings.
     */
    public class OutLessonInfo extends BaseObject implements Serializable{

        /**
         * 作业名称
         */
        public String sectionName;
        /**
         * 作业类型
         */
        public String sectionType;

        public OutLessonInfo(JSONObject object){
            if(object!=null){
                this.sectionName = object.optString("sectionName");
                this.sectionType = object.optString("sectionType");
            }
        }
    }



}
