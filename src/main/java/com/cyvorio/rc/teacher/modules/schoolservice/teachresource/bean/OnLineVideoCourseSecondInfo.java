/*
 * Parses grade options, each with its textbook versions. Each element of data.textbook becomes a
 * GradeBean, and each grade's version array becomes VersionBean entries that carry a cover and a
 * flag for whether micro-courses exist.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineVideoCourseSecondInfo extends BaseObject {

    public List<GradeBean> grades = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);
        JSONObject data = jsonObj.optJSONObject("data");
        if (null != data) {
            JSONArray textbook = data.optJSONArray("textbook");
            if (null != textbook) {
                for (int i = 0; i < textbook.length(); i++) {
                    JSONObject json = textbook.optJSONObject(i);
                    // A non-object element still adds a GradeBean, because the constructor accepts
                    // null and leaves the ids at 0 and name at null.
                    GradeBean gradeBean = new GradeBean(json);
                    this.grades.add(gradeBean);
                }
            }
        }
    }

    public static class GradeBean {
        public int gradeId;
        public int volumeId;
        public String name;
        public List<VersionBean> versions;

        public GradeBean(JSONObject data) {
            if (null != data) {
                this.gradeId = data.optInt("gradeId");
                this.volumeId = data.optInt("volumeId");
                this.name = data.optString("name");

                JSONArray version = data.optJSONArray("version");
                // versions stays null, not empty, when the version array is missing or has no
                // elements.
                if (null != version && version.length() > 0) {
                    this.versions = new ArrayList<>();
                    for (int i = 0; i < version.length(); i++) {
                        JSONObject json = version.optJSONObject(i);
                        VersionBean versionBean = new VersionBean(json);
                        this.versions.add(versionBean);
                    }
                }

            }
        }
    }

    public static class VersionBean {
        public int textbookVersionId;
        public String name;
        public String cover;
        public boolean hasMicrocourse;
        /**
         * This selection state is not read from JSON; the constructor never sets it.
         */
        public boolean selected = false;

        public VersionBean(JSONObject data) {
            if (null != data) {
                this.textbookVersionId = data.optInt("textbookVersionId");
                this.name = data.optString("name");
                this.cover = data.optString("cover");
                // This is true only when hasMicrocourse is exactly 1.
                this.hasMicrocourse = data.optInt("hasMicrocourse") == 1;
            }

        }
    }
}
