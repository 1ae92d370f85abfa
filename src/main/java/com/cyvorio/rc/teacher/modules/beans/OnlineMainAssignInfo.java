/*
 * Parses a home-screen assignment response. The banner list fills activities, the notice list
 * fills notices, and the homework type list fills subjects, with each subject holding
 * AssignTypeData items. activities and notices start as empty lists and are appended to, while
 * subjects stays null unless homeworkTypeList has at least one entry. Items under the subject "-1"
 * are flagged isAllSubject.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class OnlineMainAssignInfo extends BaseObject implements Serializable {

    public ArrayList<ActivitesItem> activities = new ArrayList<ActivitesItem>();

    public ArrayList<SubjectData> subjects;

    public ArrayList<AdvertisementNotice> notices = new ArrayList<AdvertisementNotice>();

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        JSONObject jData = json.optJSONObject("data");
        if (jData != null) {
            // has() only checks that the key exists. A "bannerList" value that is not an array
            // comes back null from optJSONArray and is skipped by the next check.
            if (jData.has("bannerList")) {
                JSONArray jbanners = jData.optJSONArray("bannerList");
                if (jbanners != null && jbanners.length() > 0) {
                    for (int j = 0; j < jbanners.length(); j++) {
                        // optJSONObject returns null for an element that is not an object, and
                        // that null is passed to the constructor.
                        ActivitesItem activitesItem = new ActivitesItem(jbanners
                                .optJSONObject(j));
                        activities.add(activitesItem);
                    }
                }

            }

            if (jData.has("noticeList")) {
                JSONArray jnotices = jData.optJSONArray("noticeList");
                if (jnotices != null && jnotices.length() > 0) {
                    for (int k = 0; k < jnotices.length(); k++) {
                        AdvertisementNotice notice = new AdvertisementNotice(jnotices.optJSONObject(k));
                        notices.add(notice);
                    }
                }
            }

            JSONArray jSubjects = jData.optJSONArray("homeworkTypeList");
            if (jSubjects != null && jSubjects.length() > 0) {
                subjects = new ArrayList<SubjectData>();
                for (int j = 0; j < jSubjects.length(); j++) {
                    SubjectData subjectData = new SubjectData();
                    JSONObject jsubject = jSubjects.optJSONObject(j);
                    subjectData.subject = jsubject.optString("subject");
                    subjectData.title = jsubject.optString("title");
                    JSONArray jitems = jsubject.optJSONArray("list");
                    // A subject without "list" keeps items null, while an empty "list" gives an
                    // empty, non-null items list.
                    if (jitems != null) {
                        subjectData.items = new ArrayList<OnlineMainAssignInfo.AssignTypeData>();
                        for (int k = 0; k < jitems.length(); k++) {
                            AssignTypeData assignTypeData = new AssignTypeData(jitems.optJSONObject(k));
                            // The test uses the parent subject's code, not the item's own subject.
                            // Under subject "-1" with three items, all three get isAllSubject;
                            // under any other subject the flag stays false.
                            if (TextUtils.equals(subjectData.subject, "-1")) {
                                assignTypeData.isAllSubject = true;
                            }
                            subjectData.items.add(assignTypeData);
                        }
                    }

                    subjects.add(subjectData);
                }
            }
        }

    }

    public static class SubjectData implements Serializable {
        //科目标识
        public String subject;
        //科目名称
        public String title;
        public ArrayList<AssignTypeData> items;
        // 是否展开
        public boolean expanded = true;
    }

    public static class AssignTypeData implements Serializable {
        public String typeName;
        public boolean showSubject;
        public String iconUrl;
        public boolean isAdded;
        public String typeId;
        public boolean checked;
        public String subjectType;
        public String flagText;
        public boolean flagHidden;
        public boolean added;
        public String imageUrl;
        public CharSequence homeworkType;
        public String iconId;


        public boolean isAllSubject;
        public boolean selected;
        //作业ID
        public String id;
        //作业name
        public String title;

        public String desc;
        //作业类型
        public int type;
        //作业对应的图标地址
        public String icon;
        public String iconNew;
        //运营标识
        public String flag;
        //本地作业名字
        public String localName;
        //作业科目
        public String subject;

        /**
         * Reads two sets of keys from the same object, for example both "id"/"title"/"icon" and
         * "typeId"/"typeName"/"iconUrl". An absent key gives "" for strings and false or 0 for the
         * others. The constructor leaves checked, added, selected, homeworkType and isAllSubject
         * at their defaults.
         */
        public AssignTypeData(JSONObject jo) {
            this.id = jo.optString("id");
            this.title = jo.optString("title");
            this.desc = jo.optString("desc");
            this.type = jo.optInt("type");
            this.icon = jo.optString("icon");
            // This key is "icon_new" with an underscore, unlike the camel-case keys around it.
            this.iconNew = jo.optString("icon_new");
            this.flag = jo.optString("flag");
            this.localName = jo.optString("localName");
            this.subject = jo.optString("subject");
            typeName = jo.optString("typeName");
            showSubject = jo.optBoolean("showSubject");
            iconUrl = jo.optString("iconUrl");
            isAdded = jo.optBoolean("isAdded");
            typeId = jo.optString("typeId");
            subjectType = jo.optString("subjectType");
            flagText = jo.optString("flagText");
            flagHidden = jo.optBoolean("flagHidden");
            imageUrl = jo.optString("imageUrl");
            iconId = jo.optString("iconId");
        }
    }
}
