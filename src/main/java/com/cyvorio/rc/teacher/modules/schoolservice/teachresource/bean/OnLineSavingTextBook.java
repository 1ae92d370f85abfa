/*
 * Parses one page of saved courseware: the page index, the last-page flag and a CoursewareBean for
 * each element of data.courseware. Unlike OnLineCourseware, it keeps each item's own
 * schoolLevelUser value from the JSON.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineSavingTextBook extends BaseObject {
    public int pageIndex;//页数
    public boolean lastPage;  //是否是最后一页

    public List<CoursewareBean> coursewares = new ArrayList<>(0);//收藏课件

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        JSONObject data = jsonObj.optJSONObject("data");
        // A missing data object leaves pageIndex 0, lastPage false and the list empty. The list is
        // only appended to and never cleared.
        if (data != null) {
            this.pageIndex = data.optInt("pageIndex");
            this.lastPage = data.optInt("isLastPage") == 1;

            JSONArray courseware = data.optJSONArray("courseware");
            if (null != courseware) {
                int length = courseware.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = courseware.optJSONObject(i);
                    CoursewareBean coursewareBean = new CoursewareBean(json);
                    this.coursewares.add(coursewareBean);
                }
            }

        }
    }
}
