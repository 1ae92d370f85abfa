/*
 * Parses dictation question data into selection packages. parse reads the audio fields, then walks
 * each element of the "list" array and splits its questionList into runs of consecutive questions
 * that share a categoryItemId. addSelectionPackage turns each run into a SelectionPackage keyed by
 * section and category and appends it to selectionPackages. A run closes either when the next
 * question's category differs or at the section's last question, so every question lands in
 * exactly one package and packages keep source order.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineDictationQuestionInfo extends BaseObject {

    public int type;
    public String audioUrl;
    public String endAudioUrl;
    /**
     * Created empty by the constructor and only ever appended to, so calling parse again adds to
     * the earlier packages.
     */
    public List<OnlineCourseTree.Course.SelectionPackage> selectionPackages;

    public OnlineDictationQuestionInfo() {
        selectionPackages = new ArrayList<>();
    }

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        JSONObject payload = jsonObject.optJSONObject("data");
        if (payload == null) {
            return;
        }
        type = payload.optInt("type");
        audioUrl = payload.optString("audioUrl");
        endAudioUrl = payload.optString("endAudioUrl");
        // Elements of list without a questionList key are skipped and add no package.
        if (payload.has("list")) {
            JSONArray jsonArray = payload
                    .optJSONArray("list");
            JSONObject object;
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.optJSONObject(i);
                    if(object.has("questionList")){
                        JSONArray array = jsonArray.optJSONObject(i).optJSONArray("questionList");
                        List<MultiQuestionInfo> questionInfos = new ArrayList<>();
                        if (array != null) {
                            // Starts with categoryItemId 0, so the first question never closes a
                            // run.
                            ItemInfo previousItemInfo = new ItemInfo();
                            // False until the first run is closed, which is how the package for
                            // the first run gets flagged first.
                            boolean notFirst = false;
                            for (int i1 = 0; i1 < array.length(); i1++) {
                                JSONObject object1 = array.optJSONObject(i1);
                                MultiQuestionInfo questionInfo = new MultiQuestionInfo(object1);
                                questionInfo.isDictation = true;
                                // 勾选字词时按 questionKey 区分 (MultiQuestionInfo.equals)
                                questionInfo.questionKey = questionInfo.questionId;
                                //同一大题
                                ItemInfo item = new ItemInfo(object1);
                                // A run closes only when the previous id is non-zero and
                                // different. With categories 1,1,2 the third question flushes
                                // [q1,q2] as the first package and starts [q3]. A previous id of 0
                                // never closes a run, so a question with category 0 joins the run
                                // that follows it.
                                if (previousItemInfo.categoryItemId != 0 && previousItemInfo.categoryItemId != item.categoryItemId) {

                                    addSelectionPackage(notFirst, object,questionInfos,previousItemInfo,false);

                                    //跟之前的小题不属于同一个大题
                                    questionInfos = new ArrayList<>();
                                    questionInfos.add(questionInfo);
                                    notFirst = true;
                                } else {
                                    questionInfos.add(questionInfo);
                                }

                                // The final run is flushed with the current item's category, so a
                                // section with one category gives a single package that is both
                                // first and last.
                                if (i1 == array.length() - 1) {
                                    addSelectionPackage(notFirst,object,questionInfos,item,true);
                                }
                                previousItemInfo = item;

                            }
                        }
                    }

                }

            }
        }
    }

    /**
     * Builds one package from the section object and a run of questions; previousItemInfo is the
     * category of that run, and its id forms the packageId.
     */
    private void addSelectionPackage(boolean notFirst, JSONObject object, List<MultiQuestionInfo> questionInfos, ItemInfo previousItemInfo,boolean isLast) {
        OnlineCourseTree.Course.SelectionPackage selectionPackage = new OnlineCourseTree.Course.SelectionPackage();
        selectionPackage.courseSectionId = object.optString("courseSectionId");
        selectionPackage.sectionName = object.optString("sectionName");
        selectionPackage.questionNum = object.optInt("questionNum");
        // parentId copies courseSectionId, so every package from one section shares the same parentId
        // and differs only in itemInfo and multiQuestions.
        selectionPackage.parentId = selectionPackage.courseSectionId;
        // For courseSectionId "12" and categoryItemId 3 the id is "12_3"; two runs of the same
        // category separated by another category end up with the same id.
        selectionPackage.packageId = selectionPackage.courseSectionId + "_" + previousItemInfo.categoryItemId;
        selectionPackage.extraMultiQuestions = questionInfos;
        if(!notFirst){
            selectionPackage.first = true;
        }

        if(isLast){
            selectionPackage.last = true;
        }
        selectionPackage.itemInfo = previousItemInfo;

        selectionPackages.add(selectionPackage);
    }

    /**
     * Non-static, so each instance refers to its enclosing OnlineDictationQuestionInfo. The
     * no-argument form gives the id 0 that the grouping loop treats as no previous category.
     */
    public class ItemInfo {
        public String name;

        public int categoryItemId;
        public String categoryItemName;

        public ItemInfo() {
        }

        public ItemInfo(JSONObject jsonObject) {
            if (jsonObject == null)
                return;
            categoryItemId = jsonObject.optInt("categoryItemId");
            categoryItemName = jsonObject.optString("categoryItemName");
            name = jsonObject.optString("name");
        }
    }
}
