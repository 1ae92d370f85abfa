/*
 * Parses a package section page into tab labels, a flattened list of recommended videos and a list
 * of packages, all from the data object. parse hands the whole data object to RecommendContent and
 * PackageContent, and each reads its own array key from it. Recommendations arrive grouped by
 * second-level section. RecommendContent copies each group's section onto every question and marks
 * the first question of each group.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlinePackageSectionInfo extends BaseObject {

    public List<String> tabs;
    public PackageContent packageContent;
    public RecommendContent recommendContent;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // tabs is recreated on each parse, so it is non-null afterwards even without data.
        tabs = new ArrayList<>();
        if(jsonObject.has("data")){
            JSONObject jsonObject1 = jsonObject.optJSONObject("data");
            JSONArray tabJson = jsonObject1.optJSONArray("tab");
            if (tabJson != null) {
                for (int i = 0; i < tabJson.length(); i++) {
                    // Each array slot adds one tab; optString turns non-string elements into text.
                    tabs.add(tabJson.optString(i));
                }
            }
            // Each content object is built only when its key exists, so the field stays null
            // otherwise; both constructors get data, not the nested array.
            if (jsonObject1.has("recommendContent")) {
                recommendContent = new RecommendContent(jsonObject1);
            }
            if (jsonObject1.has("packageContent")) {
                packageContent = new PackageContent(jsonObject1);
            }
        }
    }

    public static class RecommendContent implements Serializable {
        public List<DubbingRecommendInfo> items;

        /**
         * Receives the data object that holds the recommendContent array, not the array itself.
         */
        public RecommendContent(JSONObject jsonObject) {
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.optJSONArray("recommendContent");
                // items is null only when the constructor receives null.
                items = new ArrayList<>();
                for (int indexFir = 0; jsonArray != null && indexFir < jsonArray.length(); indexFir++) {
                    JSONObject jsonObject1 = jsonArray.optJSONObject(indexFir);
                    // Groups without a questions key, or whose questions value is not an array,
                    // are skipped.
                    if (!jsonObject1.has("questions")) {
                        continue;
                    }
                    JSONArray jsonArray1 = jsonObject1.optJSONArray("questions");
                    if (jsonArray1 == null) {
                        continue;
                    }
                    for (int indexSec = 0; indexSec < jsonArray1.length(); indexSec++) {
                        DubbingRecommendInfo dubbingRecommendInfo = new DubbingRecommendInfo();
                        // Section id and name come from the enclosing group and are repeated on
                        // every question item.
                        dubbingRecommendInfo.sectionId = jsonObject1.optString
                                ("secondLevelCourseSectionId");
                        dubbingRecommendInfo.sectionName = jsonObject1.optString
                                ("secondLevelCourseSectionName");
                        JSONObject jsonObject2 = jsonArray1.optJSONObject(indexSec);
                        // Example: group A with two questions and group B with one give three
                        // items with isFirst 1, 0, 1, which marks where each group starts.
                        if (indexSec == 0) {
                            dubbingRecommendInfo.isFirst = 1;
                        } else {
                            dubbingRecommendInfo.isFirst = 0;
                        }
                        dubbingRecommendInfo.fourthSectionId = jsonObject2.optString
                                ("fourthLevelCourseSectionId");
                        dubbingRecommendInfo.fourthSectionName = jsonObject2.optString
                                ("fourthLevelCourseSectionName");
                        dubbingRecommendInfo.questionId = jsonObject2.optString("questionId");
                        dubbingRecommendInfo.questionType = jsonObject2.optInt("questionType");
                        // totalTimes and difficulty are read as strings here.
                        dubbingRecommendInfo.totalTimes = jsonObject2.optString("totalTimes");
                        dubbingRecommendInfo.difficulty = jsonObject2.optString("difficulty");
                        dubbingRecommendInfo.videoName = jsonObject2.optString("videoName");
                        dubbingRecommendInfo.videoCoverImg = jsonObject2.optString("videoCoverImg");
                        dubbingRecommendInfo.videoDuration = jsonObject2.optInt("videoDuration");
                        items.add(dubbingRecommendInfo);
                    }
                }
            }
        }
    }

    public static class PackageContent implements Serializable {
        public List<Package> packages = new ArrayList<>();

        public PackageContent(JSONObject jsonObject) {
            // Reads the packageContent array from the data object; a missing or non-array value
            // leaves packages empty.
            if (jsonObject.has("packageContent")) {
                JSONArray jsonArray = jsonObject.optJSONArray("packageContent");
                if (jsonArray != null) {
                    for (int index = 0; index < jsonArray.length(); index++) {
                        Package p = new Package();
                        // A slot that is not an object still adds a Package, and fillFrom leaves
                        // its fields at their defaults.
                        p.fillFrom(jsonArray.optJSONObject(index));
                        packages.add(p);
                    }
                }
            }
        }
    }

    public static class DubbingRecommendInfo implements Serializable {
        public String sectionId;
        public String sectionName;
        public String fourthSectionId;
        public String fourthSectionName;

        public String questionId;
        public int questionType;
        public String totalTimes;
        public String difficulty;

        public String videoName;
        public String videoCoverImg;
        public int videoDuration;
        public int isFirst;
    }

    public static class Package  implements Serializable {
        public int packageId;
        public String packageName;
        public String albumName;
        public String albumCoverImg;

        /**
         * Package-private, so only code in this package fills a Package.
         */
        void fillFrom(JSONObject jsonObject) {
            if (jsonObject != null) {
                packageId = jsonObject.optInt("packageId");
                packageName = jsonObject.optString("packageName");
                albumName = jsonObject.optString("albumName");
                albumCoverImg = jsonObject.optString("albumCoverImg");
            }
        }
    }
}
