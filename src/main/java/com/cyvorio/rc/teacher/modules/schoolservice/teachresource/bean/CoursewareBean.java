/*
 * Holds one courseware, micro-course or extended-resource item. The list beans in this package
 * fill it from a JSON object through the second constructor, and some of them overwrite
 * schoolLevelUser afterwards.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

import org.json.JSONObject;

public class CoursewareBean {
    public int coursewareId;
    public int coursewareType;
    public String url;
    public String title;
    public String cover;
    public String intro;
    public boolean deletable;// 是否可删除
    /**
     * Neither constructor sets this field, so it stays false until code outside the constructors
     * changes it.
     */
    public boolean selected;
    public boolean hot;
    public boolean famous;
    public int status;
    public int hotValue;
    public boolean schoolLevelUser;
    public int coin;
    /**
     * 微课列表中的课件, 由列表页标记, 不来自服务端
     */
    public boolean isVideoCourse;

    public CoursewareBean() {
    }

    /**
     * A null data leaves every field at its Java default. Missing keys give optInt's 0, except
     * type, which defaults to 1. Flags count as true only when the value equals 1, so canDelete 2
     * gives false.
     */
    public CoursewareBean(JSONObject data) {
        if (null != data) {
            this.cover = data.optString("cover");
            this.intro = data.optString("intro");
            this.title = data.optString("title");
            this.url = data.optString("url");
            this.coursewareId = data.optInt("id");
            this.coursewareType = data.optInt("type", 1);
            this.deletable = data.optInt("canDelete", 0) == 1;
            this.status = data.optInt("status");
            this.schoolLevelUser = data.optInt("isSchoolLevelUser", 0) == 1;
            this.hotValue = data.optInt("hotValue");
            this.hot = data.optInt("isHot", 0) == 1;
            this.famous = data.optInt("isFamous", 0) == 1;
            this.coin = data.optInt("coin");
        }

    }
}
