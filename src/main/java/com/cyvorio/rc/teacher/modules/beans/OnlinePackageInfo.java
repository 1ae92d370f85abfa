/*
 * Parses a question package list into an optional tip title and subtitle, then one
 * QuestionPackageInfo for each object in pkgList. The display strings title and subject are
 * composed from several keys rather than copied.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePackageInfo extends BaseObject {
    /**
     * packageList is not filled by parse; the parsed entries go to packages.
     */
    public ArrayList<QuestionPackageInfo> packageList = new ArrayList<>();


    public List<QuestionPackageInfo> packages;
    public String title;
    public String subtitle;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // Created before the data check, so packages is a fresh, non-null list after every parse,
        // even with no data.
        packages = new ArrayList<>();
        JSONObject data = jsonObject.optJSONObject("data");
        if (data == null) {
            return;
        }
        JSONObject jsonTip = data.optJSONObject("tips");
        if (jsonTip != null) {
            title = jsonTip.optString("title");
            subtitle = jsonTip.optString("subtitle");
        }
        JSONArray jsonArray = data.optJSONArray("pkgList");
        if (jsonArray == null) {
            return;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonPackage = jsonArray.optJSONObject(i);
            if (jsonPackage == null) {
                continue;
            }
            QuestionPackageInfo packageInfo = new QuestionPackageInfo();
            packageInfo.category = jsonPackage.optString("category");
            packageInfo.pkgType = jsonPackage.optString("pkgType");
            // title and subject are not declared in QuestionPackageInfo, so they come from
            // MathEntry. Example: sectionId 12 and pkgType A give 12_A; with both missing the
            // title is just _.
            packageInfo.title = jsonPackage.optString("sectionId") + "_" + packageInfo.pkgType;
            packageInfo.typeName = jsonPackage.optString("typeName");
            // Example: sectionName Fractions and typeName Practice give Fractions-Practice.
            packageInfo.subject = jsonPackage.optString("sectionName") + "-" + packageInfo.typeName;
            packageInfo.knowPoint = jsonPackage.optString("knowPoint");
            packageInfo.rightRate = jsonPackage.optInt("rightRate");
            packageInfo.questionNum = jsonPackage.optInt("questionNum");
            packageInfo.estSpendTime = jsonPackage.optInt("estSpendTime");
            packages.add(packageInfo);
        }
    }

    public static class QuestionPackageInfo extends MathEntry {
        /**
         * packageId, knowledge and estimatedMinutes are not set by parse.
         */
        public int packageId;
        public String knowledge;
        public int estimatedMinutes;

        public String pkgType;
        public String typeName;
        public String knowPoint;
        public int rightRate;
        public int questionNum;
        public int estSpendTime;
        public String category;
    }
}
