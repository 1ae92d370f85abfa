/*
 * Parses share texts, head counts, a service URL and a per-class list from a reply's "data"
 * object. Each class entry becomes a ParamsBean holding its student and parent relations as
 * PeopleBean items. The bean counts relations and bound parents while it builds them. The head
 * counts in "data" are kept as strings.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineHomeSchoolShareParamsInfo extends BaseObject {

    public String shareHeading;//分享标题
    public String shareSubheading;//分享文本
    public String shareUrl;

    public String studentNum;
    public String parentNum;

    public String schoolServiceUrl;

    /**
     * Replaced by a new list only when "classInfoList" is an array; otherwise it keeps its earlier
     * value, which is empty for a new object.
     */
    public List<ParamsBean> classInfos = new ArrayList<>();

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject object = jsonObject.optJSONObject("data");
        if (object == null) {
            return;
        }

        shareHeading = object.optString("shareHeading");
        shareSubheading = object.optString("shareSubheading");
        shareUrl = object.optString("shareUrl");
        //其他字段
        studentNum = object.optString("studentNum");
        parentNum = object.optString("parentNum");
        schoolServiceUrl = object.optString("schoolServiceUrl");

        //解析classInfoList
        JSONArray jsonArray = object.optJSONArray("classInfoList");
        if (jsonArray != null) {
            classInfos = new ArrayList<ParamsBean>();
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                // Entries that are not objects are skipped, so classInfos can be shorter than the
                // JSON array.
                if (jsonObject1 != null) {
                    ParamsBean paramsBean = new ParamsBean(jsonObject1);
                    classInfos.add(paramsBean);
                }
            }
        }
    }

    /**
     * Inner, non-static class, so building one needs an enclosing OnlineHomeSchoolShareParamsInfo
     * instance; the same holds for PeopleBean.
     */
    public class ParamsBean {

        public int relationCount;  /*学生数*/
        public int boundParentCount; /*绑定家长数*/
        public String classId;
        public List<PeopleBean> relations = new ArrayList<PeopleBean>();

        public ParamsBean(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            classId = jsonObject.optString("classId");
            JSONArray jsonArray = jsonObject.optJSONArray("relationList");
            if (jsonArray != null) {
                relations = new ArrayList<PeopleBean>();
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                    if (jsonObject1 != null) {
                        PeopleBean infoBean = new PeopleBean(jsonObject1);
                        relations.add(infoBean);
                        // Both counts grow only for entries kept in relations. For example,
                        // entries with parentId "0" and "9" give relationCount 2 and
                        // boundParentCount 1, because PeopleBean turned "0" into an empty string.
                        relationCount++;
                        if (!TextUtils.isEmpty(infoBean.parentId)) {
                            boundParentCount++;
                        }
                    }
                }
            }
        }
    }

    public class PeopleBean {

        public String studentId;
        public String parentId;

        public PeopleBean(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            studentId = jsonObject.optString("studentId");
            // A "0" id and a missing one (optString gives "") both end up as the empty string, so
            // callers can test them with TextUtils.isEmpty.
            if (studentId.equals("0")) {
                studentId = "";
            }
            parentId = jsonObject.optString("parentId");
            if (parentId.equals("0")) {
                parentId = "";
            }
        }
    }

}
