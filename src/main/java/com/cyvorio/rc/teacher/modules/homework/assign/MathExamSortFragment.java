/*
 * Adds a choice between section order and random order to the question preview and edit screen.
 * showQuestions copies the adapter's list into two lists that hold the same question objects. The
 * two sort buttons set randomSort and call initArguments, which renumbers orderNum and gives the
 * chosen list to the adapter. removeQuestions and applyReplaceResult apply deletions and
 * replacements to both lists. getQuestionIds reports the order the adapter currently shows.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MathExamSortFragment extends PreviewAndEditQuestionFragment implements View.OnClickListener {

    private TextView sortSectionView;
    private TextView sortRandomView;
    private TextView sectionCountView;

    //乱序
    private boolean randomSort = false;
    //乱序排列后集合
    private List<MultiQuestionInfo> shuffledQuestions = new ArrayList<>();
    //章节排序后集合
    private List<MultiQuestionInfo> sectionQuestions = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        View sortLayout = view.findViewById(R.id.ll_sort_layout);
        sortLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(sortLayout, View.VISIBLE);
        sortSectionView = view.findViewById(R.id.tv_sort_section);
        sortRandomView = view.findViewById(R.id.tv_sort_random);
        sectionCountView = view.findViewById(R.id.tv_section_count);
        sortSectionView.setOnClickListener(this);
        sortRandomView.setOnClickListener(this);
        sortSectionView.setSelected(true);
        // Sort mode is on from the start, and the section button is preselected to match
        // randomSort being false.
        questionAdapter.setSortMode(true);
    }

    @Override
    protected void showQuestions(List<MultiQuestionInfo> questionInfos, List<Integer> unChoiceQuestions) {
        super.showQuestions(questionInfos, unChoiceQuestions);
        // Both lists reference the same MultiQuestionInfo objects as the adapter. Renumbering or
        // reparsing an entry through one list therefore changes it in the others.
        shuffledQuestions.addAll(questionAdapter.questionList);
        sectionQuestions.addAll(questionAdapter.questionList);
    }

    @Override
    protected void updateCountAndTime(int count, long totalTime) {
        super.updateCountAndTime(count, totalTime);
        // sectionCountView is only assigned after super.onViewCreatedImpl returns, so any count
        // update that arrives earlier is skipped here.
        if(sectionCountView!=null){
            // A count of 12 shows as "12题".
            sectionCountView.setText(count+"题");
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            // Tapping a button rebuilds the list even when that mode is already selected; a
            // repeated random tap reshuffles.
            case R.id.tv_sort_section:
                randomSort = false;
                initArguments();
                break;
            case R.id.tv_sort_random:
                randomSort = true;
                initArguments();
                break;
        }
    }

    @Override
    protected ArrayList<String> getQuestionIds() {
        // Each id is courseSectionId and questionId joined by "|", for example "s1|q9", in the
        // adapter's current order. A random arrangement is therefore reported as shown.
        ArrayList<String> ids = new ArrayList<>();
        List<MultiQuestionInfo> questions = questionAdapter.getQuestionList();
        for(int i = 0; i < questions.size();i++){
            MultiQuestionInfo info = questions.get(i);
            ids.add(info.courseSectionId+"|"+info.questionId);
        }
        return ids;
    }

    /**
     * Updates both button states, clears the cached headers and numbers questions from 1. Section
     * mode renumbers sectionQuestions in stored order. Random mode copies sectionQuestions,
     * shuffles the copy and numbers it. Because the objects are shared, orderNum reflects the mode
     * used last: with A, B, C shuffled to C, A, B, C gets 1, and switching back gives A 1 again.
     */
    private void initArguments() {
        try{
            sortRandomView.setSelected(randomSort);
            sortSectionView.setSelected(!randomSort);
            clearHeaderCache();
            int num = 1;
            if(!randomSort){
                for(MultiQuestionInfo questionInfo:sectionQuestions){
                    questionInfo.orderNum = num++;
                }
                questionAdapter.setRandomSort(false);
                // A new empty unchosen list is passed each time, so no question is marked as
                // unchosen after re-sorting.
                questionAdapter.setData(sectionQuestions,new ArrayList<Integer>());
            }else {
                shuffledQuestions.clear();
                shuffledQuestions.addAll(sectionQuestions);
                Collections.shuffle(shuffledQuestions);
                for(MultiQuestionInfo questionInfo:shuffledQuestions){
                    questionInfo.orderNum = num++;
                }
                questionAdapter.setRandomSort(true);
                questionAdapter.setData(shuffledQuestions,new ArrayList<Integer>());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void removeQuestions(String[] filterIds, List<String> questionIds) {
        super.removeQuestions(filterIds, questionIds);
        try{

            // For each removed id, the first entry with an equal questionId is dropped from each
            // list. Entries whose questionId is empty are skipped.
            for(String filterId:questionIds){
                for(int i = 0 ;i < shuffledQuestions.size();i++){
                    MultiQuestionInfo info = shuffledQuestions.get(i);
                    String infoId = info.questionId;
                    if(TextUtils.isEmpty(filterId)||TextUtils.isEmpty(infoId))continue;
                    if(filterId.equals(infoId)){
                        // The break stops the scan right after remove, so the index shift caused
                        // by removal never skips an element.
                        shuffledQuestions.remove(i);
                        break;
                    }
                }

                for(int i = 0;i<sectionQuestions.size();i++){
                    MultiQuestionInfo info = sectionQuestions.get(i);
                    String infoId = info.questionId;
                    if(TextUtils.isEmpty(filterId)||TextUtils.isEmpty(infoId))continue;
                    if(filterId.equals(infoId)){
                        sectionQuestions.remove(i);
                        break;
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void applyReplaceResult(JSONArray array) {
        try{
            int size = array.length();
            List<MultiQuestionInfo> hasSnapshotsReplaceInfo = new ArrayList<>();
            List<MultiQuestionInfo> noSnapshotsReplaceInfo = new ArrayList<>();
            boolean isAdd = false;
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                String replaceQuestionId = jsonObject.optString("replaceQuestionId");
                String resultQuestionId = jsonObject.optString("questionId");
                if(hasQuestionId(resultQuestionId) && !TextUtils.isEmpty(replaceQuestionId)){
                    for(MultiQuestionInfo info:sectionQuestions){
                        if(TextUtils.isEmpty(info.questionId)) continue;
                        if(replaceQuestionId.equals(info.questionId)){
                            info.parse(jsonObject);
                            info.replaceFlag = "1";
                            isAdd = true;
                        }
                    }

                    for(MultiQuestionInfo info:shuffledQuestions){
                        if(TextUtils.isEmpty(info.questionId)) continue;
                        if(replaceQuestionId.equals(info.questionId)){
                            info.parse(jsonObject);
                            info.replaceFlag = "1";
                            isAdd = true;
                        }
                    }
                }
            }
            // The toast appears only when no element led to any replacement in either list.
            if(!isAdd){
                ToastUtil.showToast(getActivity(), "已添加该章节下全部题目");
            }
            clearHeaderCache();

            // The entries were changed in place, so a refresh is enough and the lists are not
            // handed to the adapter again.
            questionAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
