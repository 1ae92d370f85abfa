/*
 * Parses one page of an online teaching-resource listing: the textbook position (version, subject,
 * grade, volume, unit, lesson), the paging flags, three courseware lists and the subject and grade
 * filter options. parse reads everything from the response's data object. It builds a
 * CoursewareBean for each element of the extendResource, courseware and microcourse arrays and
 * stamps each item with the page-level schoolLevelUser flag. It then turns the filter object into
 * TextSelectBean subject options and GradeSelectBean grade options.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineCourseware extends BaseObject {

    public int pageIndex;// 页数
    public boolean lastPage;// 是否是最后一页
    public boolean fullSubjectTeacher;// 用于区分是否是全科老师
    public boolean schoolLevelUser;
    public int textbookVersionId;
    public String version;
    public String subject;
    public int subjectId;

    public String grade;
    public int gradeId;
    public String volume;
    public int volumeId;
    public String unit;
    public int unitId;
    public String unitCourse;
    /**
     * The -1 survives only when the response has no data object. Otherwise parse overwrites it,
     * and an absent unitCourseId key gives optInt's default 0.
     */
    public int unitCourseId = -1;
    /**
     * The lists start empty and are never cleared. Parsing a second response into the same
     * instance appends to what is already there.
     */
    public List<CoursewareBean> extendResources = new ArrayList<>(0);//拓展资源
    public List<CoursewareBean> coursewares = new ArrayList<>(0);// 课件
    public List<CoursewareBean> microcourses = new ArrayList<>(0);// 微课
    public List<TextSelectBean> subjectFilters = new ArrayList<>(0);
    public List<GradeSelectBean> gradeFilters = new ArrayList<>(0);

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        JSONObject data = jsonObj.optJSONObject("data");
        // Without a data object, every field keeps its initial value and all five lists stay
        // empty.
        if (data != null) {
            this.pageIndex = data.optInt("pageIndex");
            // These flags are true only for the integer 1; a missing key gives 0, which reads as
            // false.
            this.lastPage = data.optInt("isLastPage") == 1;
            this.fullSubjectTeacher = data.optInt("isFullSubjectTeacher") == 1;
            this.schoolLevelUser = data.optInt("isSchoolLevelUser") == 1;
            this.textbookVersionId = data.optInt("textbookVersionId");
            this.version = data.optString("version");
            this.subject = data.optString("subject");
            this.subjectId = data.optInt("subjectId");
            this.grade = data.optString("grade");
            this.gradeId = data.optInt("gradeId");
            this.volume = data.optString("volume");
            this.volumeId = data.optInt("volumeId");
            this.unit = data.optString("unit");
            this.unitId = data.optInt("unitId");
            this.unitCourse = data.optString("unitCourse");
            this.unitCourseId = data.optInt("unitCourseId");
            JSONArray extendResource = data.optJSONArray("extendResource");
            if (null != extendResource) {
                int length = extendResource.length();
                for (int i = 0; i < length; i++) {
                    // A non-object element gives null here. The CoursewareBean constructor then
                    // leaves that item at its defaults, and it is still added to the list.
                    JSONObject json = extendResource.optJSONObject(i);
                    CoursewareBean courseware = new CoursewareBean(json);
                    // The page-level flag replaces the item's own isSchoolLevelUser value, so
                    // every item in all three lists carries the same flag as the page.
                    courseware.schoolLevelUser = this.schoolLevelUser;
                    this.extendResources.add(courseware);
                }
            }

            JSONArray courseware = data.optJSONArray("courseware");
            if (null != courseware) {
                int length = courseware.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = courseware.optJSONObject(i);
                    CoursewareBean courseware1 = new CoursewareBean(json);
                    courseware1.schoolLevelUser = this.schoolLevelUser;
                    this.coursewares.add(courseware1);
                }
            }
            JSONArray microcourse = data.optJSONArray("microcourse");
            if (null != microcourse) {
                int length = microcourse.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = microcourse.optJSONObject(i);
                    CoursewareBean CoursewareBean = new CoursewareBean(json);
                    CoursewareBean.schoolLevelUser = this.schoolLevelUser;
                    this.microcourses.add(CoursewareBean);
                }
            }
            JSONObject filter = data.optJSONObject("filter");
            if (null != filter) {
                JSONArray subject_filter = filter.optJSONArray("subject");
                if (null != subject_filter) {
                    int length = subject_filter.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = subject_filter.optJSONObject(i);
                        int id = json.optInt("id");
                        String name = json.optString("name");
                        // Subject options are created non-expandable and, through TextSelectBean's
                        // default, unselected.
                        TextSelectBean textSelectBean = new TextSelectBean(id, name, false);
                        this.subjectFilters.add(textSelectBean);
                    }
                }
                JSONArray grade_filter = filter.optJSONArray("grade");
                if (null != grade_filter) {
                    int length = grade_filter.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject json = grade_filter.optJSONObject(i);
                        int gradeId = json.optInt("gradeId");
                        int volumeId = json.optInt("volumeId");
                        String name = json.optString("name");
                        // Each grade array element becomes one option that carries both gradeId
                        // and volumeId. Two elements with gradeId 3 and volumeId 1 and 2 therefore
                        // give two separate options.
                        GradeSelectBean gradeSelectBean = new GradeSelectBean(gradeId, name, volumeId);
                        this.gradeFilters.add(gradeSelectBean);
                    }
                }
            }


        }
    }
}
