/*
 * Lets a teacher choose which questions of one homework package to assign, then writes that choice
 * back into the package when the screen is destroyed. onViewCreatedImpl calls loadDefaultData,
 * onProcess fetches the package according to course.showType, and onGet passes the result to
 * showSelectionPackage or showChinesePackage, which fill the shared allQuestions and
 * selectedQuestions lists. For word/type packages, tapping tags changes selectedWords and
 * selectedTypes, and refreshQuestionList rebuilds allQuestions from them. QuestionAdapter draws
 * rows through headerAdapter, and onDestroyImpl calls saveSelection, which stores counts, ids and
 * chosen tags in selectionPackage and hands it to HomeworkService.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineChiSelectionPackageQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineChinesePackageQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.ReadingExerciseSampleFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.PackageInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeChBasicInfoFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Package being edited; the caller must set it, along with course and subjectType, before the
     * view is created, because onViewCreatedImpl reads it right away. saveSelection writes the
     * result back into it.
     */
    public OnlineCourseTree.Course.SelectionPackage selectionPackage;

    private ListView listView;
    private TextView wordTitle;
    private TextView rangeTitle;
    private TagFlowLayout wordTagLayout;
    private TagFlowLayout rangeTagLayout;
    private TextView questionCount;
    private TextView selectAllButton;
    private View pictureDivider;
    private QuestionAdapter questionAdapter;

    /**
     * Creates and binds the row views that QuestionAdapter shows, so its data must stay in step
     * with questionAdapter's items.
     */
    private QuestionMathHeaderAdapter headerAdapter;
    private OnlineChinesePackageQuestionInfo packageInfo;

    public boolean allowSelectAll;
    public String subjectType;
    public OnlineCourseTree.Course course;
    private View headerView;
    /**
     * Chosen word tags, keyed by word itemId, the same keys packageInfo.words uses.
     */
    private HashMap<String, OnlineCourseTree.Word> selectedWords = new HashMap<>();
    /**
     * Chosen type tags, keyed by String.valueOf(itemId), the same string keys used by
     * packageInfo.types and each word's typeMap.
     */
    private HashMap<String, OnlineCourseTree.Type> selectedTypes = new HashMap<>();
    /**
     * Questions the teacher has picked; refreshCountText and the select-all button read its size.
     */
    private List<MultiQuestionInfo> selectedQuestions = new ArrayList<>();
    /**
     * Questions now listed; refreshQuestionList clears and refills this list in place.
     */
    private List<MultiQuestionInfo> allQuestions = new ArrayList<>();

    private PackageInfoFragment.OnFragmentFinishListener finishListener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_type_chbasic_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle(selectionPackage.packageName);
        listView = ((ListView) view.findViewById(R.id.listview));
        headerView = View.inflate(getActivity(), R.layout.layout_type_chbasic_info_header, null);
        wordTagLayout = ((TagFlowLayout) headerView.findViewById(R.id.tag_word));
        rangeTagLayout = ((TagFlowLayout) headerView.findViewById(R.id.tag_range));
        wordTitle = headerView.findViewById(R.id.word_title);
        rangeTitle = headerView.findViewById(R.id.range_title);
        questionCount = headerView.findViewById(R.id.question_count);
        selectAllButton = headerView.findViewById(R.id.all_select);
        pictureDivider = headerView.findViewById(R.id.divider_picture_writing);
        // Both request forms end up in onProcess: showType 1 or 1000 pass the packageId as obj[0],
        // and other types pass categoryId and courseSectionId as obj[0] and obj[1].
        if (course.showType == 1 || course.showType == 1000)
            loadDefaultData(1, selectionPackage.packageId);
        else
            loadDefaultData(1, selectionPackage.categoryId, selectionPackage.courseSectionId);

        // Only showType 6 gets a right-hand title button, which opens a sample screen; its label
        // comes from isRecitationMode, which falls back to the package name while allQuestions is
        // still empty.
        if (course.showType == 6) {
            getUIFragmentHelper().getTitleBar().setRightTextColor(getContext().getResources().getColor(R.color.blue_default));
            String button = isRecitationMode() ? "背诵示例" : "朗读示例";
            getUIFragmentHelper().getTitleBar().setRightText(button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadingExerciseSampleFragment codeFragment = newFragment(getActivity(), ReadingExerciseSampleFragment.class);
                    // isRecitationMode is checked again on each click, so by then it can depend on
                    // the loaded first question rather than the package name.
                    if (isRecitationMode()) {
                        codeFragment.recitePoem = true;
                    }
                    showFragment(codeFragment);
                }
            });
        }
    }

    /**
     * Builds one tappable TextView per word and per type in the header's two flow layouts. Each
     * tap updates selectedWords or selectedTypes and then rebuilds the list. A group with no
     * entries is hidden along with the info divider.
     */
    private void initTagViews() {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so each tag is as wide as its text and 33dp
        // tall; the same params object is shared by every tag.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, UIUtils.dip2px(33));
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(params);
        // Each side gets half of 25dp, so two neighbouring tags end up about 25dp apart.
        layoutParams.leftMargin = layoutParams.rightMargin = UIUtils.dip2px(25) / 2;
        layoutParams.topMargin = layoutParams.bottomMargin = UIUtils.dip2px(10);

        if (packageInfo.words != null && packageInfo.words.size() > 0) {
            for (Map.Entry<String, OnlineCourseTree.Word> entrySet : packageInfo.words.entrySet()) {
                final OnlineCourseTree.Word word = entrySet.getValue();
                final TextView tagView = new TextView(getActivity());
                if (course.showType == 3) {
                    tagView.setBackgroundResource(R.drawable.bg_package_word);
                } else {
                    tagView.setBackgroundResource(R.drawable.selector_blue_gray_raduis_5);
                }
                tagView.setTextColor(getResources().getColorStateList(R.color.selector_textcolor_blue_black));
                tagView.setGravity(Gravity.CENTER);
                tagView.setPadding(UIUtils.dip2px(7), 0, UIUtils.dip2px(7), 0);
                tagView.setTextSize(20f);
                tagView.setText(word.itemName);
                // A tag starts highlighted if restoreSelection already put this word into
                // selectedWords.
                tagView.setSelected(selectedWords.containsValue(word));
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedWords.containsValue(word)) {
                            // The last selected word can't be deselected; refreshQuestionList
                            // shows nothing unless at least one word and one type are selected.
                            if (selectedWords.size() == 1) return;
                            selectedWords.remove(word.itemId);
                            tagView.setSelected(false);
                        } else {
                            selectedWords.put(word.itemId, word);
                            tagView.setSelected(true);
                        }
                        // Called after the map has changed, so onWordToggled can tell from
                        // selectedWords whether this tap was a deselection.
                        onWordToggled(word);
                    }
                });
                wordTagLayout.addView(tagView, layoutParams);
            }
        } else {
            wordTitle.setVisibility(View.GONE);
            wordTagLayout.setVisibility(View.GONE);
            View view = headerView.findViewById(R.id.info_divider);
            view.setVisibility(View.GONE);
        }

        if (packageInfo.types != null && packageInfo.types.size() > 0) {
            for (Map.Entry<String, OnlineCourseTree.Type> entrySet : packageInfo.types.entrySet()) {
                final OnlineCourseTree.Type type = entrySet.getValue();
                final TextView tagView = new TextView(getActivity());
                tagView.setTextColor(getResources().getColorStateList(R.color.selector_textcolor_blue_black));
                tagView.setBackgroundResource(R.drawable.selector_blue_gray_raduis_5);
                tagView.setGravity(Gravity.CENTER);
                tagView.setPadding(UIUtils.dip2px(13), 0, UIUtils.dip2px(13), 0);
                tagView.setTextSize(14f);
                tagView.setText(type.itemName);
                tagView.setSelected(selectedTypes.containsValue(type));
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedTypes.containsValue(type)) {
                            // Same rule as for words: at least one type always stays selected.
                            if (selectedTypes.size() == 1) return;
                            // Keys are string forms of itemId, so they match the keys
                            // restoreSelection used.
                            selectedTypes.remove(String.valueOf(type.itemId));
                            tagView.setSelected(false);
                        } else {
                            selectedTypes.put(String.valueOf(type.itemId), type);
                            tagView.setSelected(true);
                        }
                        onTypeToggled(type);
                    }
                });
                rangeTagLayout.addView(tagView, layoutParams);
            }
        } else {
            rangeTitle.setVisibility(View.GONE);
            rangeTagLayout.setVisibility(View.GONE);
            View view = headerView.findViewById(R.id.info_divider);
            view.setVisibility(View.GONE);
        }

        // Relabels the word group for showType 2, 3 and 4; any other type keeps the title set in
        // the layout.
        switch (course.showType) {
            case 2:
                wordTitle.setText("包含生字");
                break;
            case 3:
                wordTitle.setText("包含生字");
                break;
            case 4:
                wordTitle.setText("包含词汇");
                break;
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... obj) {
        super.onProcess(action, type, obj);
        // This request is built from selectionPackage.questionIdList, so it depends on ids that an
        // earlier saveSelection stored.
        if (course.showType == 1) {
            JSONArray jsonArray = buildPackageJson();
            String url = OnlineServices.getSelectionPackageQuestionsUrl();
            return new DataAcquirer<OnlineChiSelectionPackageQuestionInfo>().post(url, OnlineServices.getSelectionPackageQuestionsParams(subjectType, jsonArray.toString()),
                    new OnlineChiSelectionPackageQuestionInfo(subjectType));
        } else if (course.showType == 1000) {
            String url = OnlineServices.getSelectionPackageInfoUrl((String) obj[0]);
            return new DataAcquirer<OnlineChiSelectionPackageQuestionInfo>().get(url, new OnlineChiSelectionPackageQuestionInfo(subjectType));
        }
        String url = OnlineServices.getChinesePackageQuestionsUrl((String) obj[0], (String) obj[1]);
        // The entity carries the section, category, subject and showType so the parsed result
        // knows its context; -1L is passed on as given.
        return new DataAcquirer<OnlineChinesePackageQuestionInfo>().acquire(
                url,
                new OnlineChinesePackageQuestionInfo(selectionPackage.courseSectionId
                        , selectionPackage.categoryId, selectionPackage.categoryName
                        , subjectType, course.showType), -1L);
    }

    @Override
    public void onGet(int action, int type, BaseObject entity, Object... obj) {
        super.onGet(action, type, entity, obj);
        // Must use the same showType split as onProcess, since the cast below assumes the entity
        // type that onProcess created.
        if (course.showType == 1 || course.showType == 1000) {
            OnlineChiSelectionPackageQuestionInfo responseEntity = (OnlineChiSelectionPackageQuestionInfo) entity;
            showSelectionPackage(responseEntity);
        } else {
            packageInfo = (OnlineChinesePackageQuestionInfo) entity;
            showChinesePackage();
        }
    }

    /**
     * Lists the questions of a showType 1 or 1000 package with no word/type filter, pre-selects
     * those saved in knowledgeNames, and hides the tag header section.
     */
    private void showSelectionPackage(OnlineChiSelectionPackageQuestionInfo responseEntity) {
        allQuestions = responseEntity.questions;
        questionAdapter = new QuestionAdapter(getActivity());
        headerAdapter = new QuestionMathHeaderAdapter(getActivity(), allQuestions, new ArrayList<Integer>());
        headerAdapter.setCallbackListener(callbackListener);
        headerAdapter.setCompactMode(true);
        if (allowSelectAll) {
            headerAdapter.setShowDifficulty(true);
        }
        questionAdapter.setItems(allQuestions);
        for (int i = 0; i < allQuestions.size(); i++) {
            MultiQuestionInfo questionInfo = allQuestions.get(i);
            // A sub-question whose parent is a multi-question type is pre-selected when its
            // parent's id was saved. If the parent id isn't there, the else-if still checks the
            // sub-question's own id.
            if (isMultiQuestion(questionInfo) && selectionPackage.knowledgeNames.contains(questionInfo.parentQuestion.questionId)) {
                selectedQuestions.add(questionInfo);
            } else if (selectionPackage.knowledgeNames.contains(questionInfo.questionId)) {
                selectedQuestions.add(questionInfo);
            }
        }
        // The header has to be added before setAdapter; the header view holds the count text and
        // the select-all button.
        listView.addHeaderView(headerView);
        listView.setAdapter(questionAdapter);
        View infoHeader = headerView.findViewById(R.id.info_header);
        infoHeader.setVisibility(View.GONE);
        refreshCountText();
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelectAll();
            }
        });
    }

    /**
     * Shows a Chinese package. Reading packages (showType 6 or 7) list every question and restore
     * the earlier selection from rightCount. Other types restore the saved word/type tags and
     * filter the list through restoreSelection.
     */
    private void showChinesePackage() {
        if (packageInfo == null) return;
        questionAdapter = new QuestionAdapter(getActivity());
        boolean isReadingPackage = course.showType == 7;
        isReadingPackage = isReadingPackage || course.showType == 6;
        if (isReadingPackage) {
            pictureDivider.setVisibility(View.VISIBLE);
            questionAdapter.setItems(packageInfo.questions);
            // headerAdapter is normally still null on the first load; otherwise it is reset with
            // the new list and a single group position of 0.
            if (headerAdapter == null) {
                headerAdapter = new QuestionMathHeaderAdapter(getActivity(), packageInfo.questions, new ArrayList<Integer>());
                headerAdapter.setCallbackListener(callbackListener);
                headerAdapter.setCompactMode(true);
            } else {
                ArrayList<Integer> groupedPositions = new ArrayList<>();
                groupedPositions.add(0);
                List objectList = new ArrayList<>();
                objectList.addAll(packageInfo.questions);
                headerAdapter.setData(objectList, groupedPositions);
            }
            allQuestions = packageInfo.questions;
            // rightCount is the selected count stored by saveSelection. If it equals the total,
            // everything is selected again; if it is smaller but positive, the stored
            // multiQuestions list is restored instead, and with zero nothing is selected.
            if (selectionPackage.rightCount == allQuestions.size()) {
                selectedQuestions.addAll(allQuestions);
                refreshCountText();
            } else if (selectionPackage.rightCount > 0) {
                selectedQuestions.addAll(selectionPackage.multiQuestions);
                refreshCountText();
            }
            // For showType 6 the saved tag lists are reset to the package's full words and ranges,
            // because saveSelection skips tag lists for this type and there are no tags to choose.
            if (course.showType == 6) {
                selectionPackage.ignoredWords.clear();
                selectionPackage.ignoredWords.addAll(selectionPackage.words);
                selectionPackage.ignoredTypes.clear();
                selectionPackage.ignoredTypes.addAll(selectionPackage.ranges);
            }
        } else {
            if (packageInfo != null && packageInfo.questions != null && packageInfo.questions.size() > 0) {
                restoreSelection(packageInfo.questions);
            }
        }
        listView.addHeaderView(headerView);
        listView.setAdapter(questionAdapter);
        // && binds tighter than ||, so the tag section is hidden when the package has neither
        // words nor types, or whenever showType is 6; otherwise the tags are built.
        if (packageInfo.words.size() == 0 && packageInfo.types.size() == 0 || course.showType == 6) {
            View infoHeader = headerView.findViewById(R.id.info_header);
            infoHeader.setVisibility(View.GONE);
        } else {
            initTagViews();
        }
        refreshCountText();
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelectAll();
            }
        });
    }


    /**
     * Writes "\n共 N 题" (total N questions), adding "，已选 M 题" (M selected) when something is
     * picked, with bold and colour spans, and switches the select-all button between its remove
     * and add look.
     */
    private void refreshCountText() {
        int selectedCount = selectedQuestions.size();
        int totalCount = allQuestions.size();
        String title = selectedCount > 0 ? "\n共 " + totalCount + " 题，已选 " + selectedCount + " 题"
                : "\n共 " + totalCount + " 题";
        SpannableString ss = new SpannableString(title);
        StyleSpan whiteSpan = new StyleSpan(Typeface.BOLD);
        // The total starts at index 3, after "\n", "共" and a space. With total 12 the bold span
        // covers indices 3 to 5, just "12".
        ss.setSpan(whiteSpan, 3, String.valueOf(totalCount).length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (selectedCount > 0) {
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(getResources().getColor(R.color.default_blue));
            // The text ends with "M 题". With M = 3 the start is length-3 and the end is length-1,
            // so the span covers the digit and the space before "题".
            ss.setSpan(blackSpan, ss.length() - 2 - String.valueOf(selectedCount).length(), ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            whiteSpan = new StyleSpan(Typeface.BOLD);
            ss.setSpan(whiteSpan, ss.length() - 2 - String.valueOf(selectedCount).length(), ss.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        questionCount.setText(ss);
        // The button label follows selection state: "移除" (remove) when anything is selected, "选入"
        // (add) when nothing is.
        selectAllButton.setText(selectedQuestions.size() > 0 ? "移除" : "选入");
        selectAllButton.setTextColor(selectedQuestions.size() > 0 ? getResources().getColor(R.color.blue_default) : getResources().getColor(R.color.white));
        selectAllButton.setBackgroundResource(selectedQuestions.size() > 0 ? R.drawable.bg_select_button_grey_radius_50 : R.drawable.selector_btn_blue_radius_50);
    }

    /**
     * All or nothing: with no selection it selects every listed question, and with any selection,
     * even a partial one, it clears everything.
     */
    private void toggleSelectAll() {
        if (selectedQuestions.size() == 0) {
            selectedQuestions.addAll(allQuestions);
        } else {
            selectedQuestions.clear();
        }
        headerAdapter.notifyDataSetChanged();
        questionAdapter.notifyDataSetChanged();
        refreshCountText();
    }

    /**
     * Restores the saved tag and question choice for word/type packages, then rebuilds the list.
     * The saved tag lists are named ignoredWords/ignoredTypes, but saveSelection fills them with
     * the tags that were selected.
     */
    private void restoreSelection(List<MultiQuestionInfo> questionInfoList) {
        // When nothing was saved, every word and range of the package counts as selected, so the
        // first visit shows all questions.
        if (selectionPackage.ignoredWords.size() == 0) {
            selectionPackage.ignoredWords.addAll(selectionPackage.words);
        }
        if (selectionPackage.ignoredTypes.size() == 0) {
            selectionPackage.ignoredTypes.addAll(selectionPackage.ranges);
        }
        if (selectionPackage.ignoredWords.size() > 0) {
            for (int i = 0; i < selectionPackage.ignoredWords.size(); i++) {
                OnlineCourseTree.Word word = selectionPackage.ignoredWords.get(i);
                // The entry stored is packageInfo's own Word object for that id, so the
                // containsValue checks made on tag taps in initTagViews match it.
                if (word != null && packageInfo.words.containsKey(word.itemId)) {
                    selectedWords.put(word.itemId, packageInfo.words.get(word.itemId));
                }
            }
        }
        if (selectionPackage.ignoredTypes.size() > 0) {
            for (int i = 0; i < selectionPackage.ignoredTypes.size(); i++) {
                OnlineCourseTree.Type type = selectionPackage.ignoredTypes.get(i);
                if (type != null && packageInfo.types.containsKey(String.valueOf(type.itemId))) {
                    selectedTypes.put(String.valueOf(type.itemId), packageInfo.types.get(String.valueOf(type.itemId)));
                }
            }
        }
        // Picks from the full package questions whose ids were saved in knowledgeNames.
        for (int i = 0; i < questionInfoList.size(); i++) {
            MultiQuestionInfo questionInfo = questionInfoList.get(i);
            if (selectionPackage.knowledgeNames.contains(questionInfo.questionId)) {
                selectedQuestions.add(questionInfo);
            }
        }
        refreshQuestionList();
    }

    /**
     * Clears the per-view cache the list keeps under R.id.id_attached, so rows are rebound after
     * the data changes.
     */
    private void clearTagCache() {
        HashMap mAttachedViewCaches = (HashMap) listView.getTag(R.id.id_attached);
        if (mAttachedViewCaches != null) {
            mAttachedViewCaches.clear();
        }
    }

    /**
     * Rebuilds allQuestions as the union over selected words of each selected type's questions.
     * Example: words A and B selected and type t1 selected, where A has t1 with [q1,q2] and t2
     * with [q3], and B has t1 with [q4]; the list becomes q1, q2 and q4 in HashMap order, and q3
     * is left out.
     */
    private void refreshQuestionList() {
        allQuestions.clear();
        // If the package has no questions, or no word or no type is selected, the list stays
        // empty.
        if (packageInfo.questions.size() > 0 && selectedWords.size() > 0 && selectedTypes.size() > 0) {
            for (String idx : selectedWords.keySet()) {
                OnlineCourseTree.Word word = selectedWords.get(idx);
                if (word == null) continue;
                if (word.typeMap.size() > 0) {
                    for (String typeIdx : word.typeMap.keySet()) {
                        OnlineCourseTree.Type type = word.typeMap.get(typeIdx);
                        if (type == null) continue;
                        if (selectedTypes.containsKey(typeIdx)) {
                            allQuestions.addAll(type.multiQuestions);
                        }
                    }
                }

            }
        }
        // For each question whose questionKey names a package word, counts the questions under
        // that word's selected types. In the example above, A's questions get selectedCount and
        // totalCount 2.
        for (int i = 0; i < allQuestions.size(); i++) {
            MultiQuestionInfo question = allQuestions.get(i);
            if (!TextUtils.isEmpty(question.questionKey) && packageInfo.words.containsKey(question.questionKey)) {
                OnlineCourseTree.Word word = packageInfo.words.get(question.questionKey);
                if (word.typeMap.size() > 0) {
                    int questionCount = 0;
                    for (String key : word.typeMap.keySet()) {
                        if (selectedTypes.containsKey(key)) {
                            OnlineCourseTree.Type type = word.typeMap.get(key);
                            questionCount += type.multiQuestions.size();
                        }
                    }
                    question.selectedCount = questionCount;
                    question.totalCount = questionCount;
                }
            }
        }
        if (headerAdapter == null) {
            headerAdapter = new QuestionMathHeaderAdapter(getActivity(), allQuestions, new ArrayList<Integer>());
            headerAdapter.setCallbackListener(callbackListener);
        } else {
            // A single group position of 0 is passed when the data is reset, the same as in
            // showChinesePackage.
            ArrayList<Integer> groupedPositions = new ArrayList<>();
            groupedPositions.add(0);
            List objectList = new ArrayList<>();
            objectList.addAll(allQuestions);
            headerAdapter.setData(objectList, groupedPositions);
        }
        // The cache is cleared before the new items are set, so recycled views don't keep bindings
        // from the old list.
        clearTagCache();
        questionAdapter.setItems(allQuestions);
        refreshCountText();
    }

    /**
     * If the word was just deselected, every question under any of its types is removed from the
     * selection, then the list is rebuilt. Errors are printed and the rebuild still runs.
     */
    private void onWordToggled(OnlineCourseTree.Word word) {
        try {
            if (!selectedWords.containsKey(word.itemId)) {
                for (Map.Entry<String, OnlineCourseTree.Type> entrySet : word.typeMap.entrySet()) {
                    OnlineCourseTree.Type type = entrySet.getValue();
                    if (type != null && type.multiQuestions != null) {
                        selectedQuestions.removeAll(type.multiQuestions);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshQuestionList();
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * If the type was just deselected, each selected word's questions of that type are removed
     * from the selection; words without that type are skipped. The list is rebuilt afterwards
     * either way.
     */
    private void onTypeToggled(OnlineCourseTree.Type type) {
        try {
            Iterator<Map.Entry<String, OnlineCourseTree.Word>> it = selectedWords.entrySet().iterator();
            if (!selectedTypes.containsKey(String.valueOf(type.itemId))) {
                while (it.hasNext()) {
                    Map.Entry<String, OnlineCourseTree.Word> entry = it.next();
                    OnlineCourseTree.Word word = entry.getValue();
                    if (word != null && word.typeMap != null && word.typeMap.containsKey(String.valueOf(type.itemId))) {
                        OnlineCourseTree.Type type1 = word.typeMap.get(String.valueOf(type.itemId));
                        if (type1.multiQuestions != null) {
                            selectedQuestions.removeAll(type1.multiQuestions);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        refreshQuestionList();
        questionAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the first listed question's questionType when questions are loaded; before that,
     * compares the package name with "背诵" (recitation).
     */
    private boolean isRecitationMode() {
        if (allQuestions != null && allQuestions.size() > 0) {
            return allQuestions.get(0).questionType == 6;
        } else {
            return !TextUtils.isEmpty(selectionPackage.packageName) && selectionPackage.packageName.equals("背诵");
        }
    }

    /**
     * Reuses row views and hands binding to headerAdapter, then overlays the select state read
     * from selectedQuestions.
     */
    class QuestionAdapter extends SingleTypeAdapter<MultiQuestionInfo> {
        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionMathHeaderAdapter.ItemHolder holder;
            if (convertView == null) {
                convertView = headerAdapter.createItemView();
                holder = new QuestionMathHeaderAdapter.ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuestionMathHeaderAdapter.ItemHolder) convertView.getTag();
            }
            final MultiQuestionInfo questionInfo = (MultiQuestionInfo) getItem(position);
            if (course.showType == 1000) {
                questionInfo.forceVisible = true;
            }
            // Binds by position, so headerAdapter must hold the same list in the same order as
            // this adapter's items.
            headerAdapter.bindItemView(position, holder, parent);
            // showType 7 rows show no select icon. Grouped rows get INVISIBLE rather than GONE,
            // which keeps their layout space.
            if ((course.showType == 7)) {
                holder.selectIcon.setVisibility(View.GONE);
            } else {
                holder.selectIcon.setVisibility(View.VISIBLE);
                holder.selectIcon.setSelected(selectedQuestions.contains(questionInfo));
                if (headerAdapter.isGroupedQuestion(position)) {
                    holder.selectIcon.setVisibility(View.INVISIBLE);
                }
                holder.readingSelect.setSelected(selectedQuestions.contains(questionInfo));
            }
            return convertView;
        }
    }

    OnCallbackListener callbackListener = new OnCallbackListener() {
        @Override
        public void onQuestionPreview(MultiQuestionInfo questionInfo) {

        }

        @Override
        public void onQuestionSelect(MultiQuestionInfo questionInfo) {
            // The three multi-question types toggle each sub-question on its own, so in a mixed
            // state the selected ones are removed and the rest are added. The parent itself is
            // never put into selectedQuestions.
            if (questionInfo.questionType == 13 || questionInfo.questionType == 36 || questionInfo.questionType == 44) { // 多题
                for (int i = 0; i < questionInfo.subQuestions.size(); i++) {
                    if (selectedQuestions.contains(questionInfo.subQuestions.get(i))) {
                        selectedQuestions.remove(questionInfo.subQuestions.get(i));
                    } else {
                        selectedQuestions.add(questionInfo.subQuestions.get(i));
                    }
                }
            } else {
                if (selectedQuestions.contains(questionInfo)) {
                    selectedQuestions.remove(questionInfo);
                } else {
                    selectedQuestions.add(questionInfo);
                }
            }
            questionAdapter.notifyDataSetChanged();
            onQuestionToggled(questionInfo);
        }

        @Override
        public void onQuestionFeedback(MultiQuestionInfo questionInfo) {
            // Opens the error-feedback screen with the question, the subject and the
            // do_assign_homework_log flag set to false.
            Bundle bundle = new Bundle();
            bundle.putSerializable("question", questionInfo);
            bundle.putString("subject_type", subjectType);
            bundle.putBoolean("do_assign_homework_log", false);
            ErrorQuestionFeedbackFragment feedbackFragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            feedbackFragment.setArguments(bundle);
            showFragment(feedbackFragment);
        }

        @Override
        public void onQuestionClick(MultiQuestionInfo questionInfo, View answerSheetGridView) {

        }
    };

    private void onQuestionToggled(MultiQuestionInfo questionInfo) {
        refreshCountText();
    }

    /**
     * Writes the current choice into selectionPackage and registers it with HomeworkService. It
     * returns early, without calling finishListener, when no data was shown or the list is empty.
     */
    private void saveSelection() {
        if (questionAdapter == null || questionAdapter.getCount() == 0) return;
        HomeworkService service = (HomeworkService) getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // rightCount is what showChinesePackage reads on the next open to decide how much to
        // pre-select.
        selectionPackage.rightCount = selectedQuestions.size();
        selectionPackage.questionNum = allQuestions.size();
        selectionPackage.packQuestionNum = allQuestions.size();
        selectionPackage.questionIdList.clear();

        // For showType 1000, sub-questions of a multi-question parent collapse into the parent's
        // id, added once. Sub-questions s1 and s2 of parent P plus a plain q3 give [P, q3]; other
        // types store every listed id.
        for (int i = 0; i < allQuestions.size(); i++) {
            if (course.showType != 1000) {
                selectionPackage.questionIdList.add(allQuestions.get(i).questionId);
            } else {
                MultiQuestionInfo info = allQuestions.get(i);
                if (info.parentQuestion != null && (info.parentQuestion.questionType == 13 || info.parentQuestion.questionType == 36 || info.parentQuestion.questionType == 44)) {
                    if (!selectionPackage.questionIdList.contains(info.parentQuestion.questionId)) {
                        selectionPackage.questionIdList.add(info.parentQuestion.questionId);
                    }
                } else {
                    selectionPackage.questionIdList.add(allQuestions.get(i).questionId);
                }
            }
        }
        // Assigns the selection list itself, not a copy; showChinesePackage restores from it when
        // 0 < rightCount < total.
        selectionPackage.multiQuestions = selectedQuestions;
        // The selected words are stored in the order of selectionPackage.words, so
        // restoreSelection can read them back on the next open.
        if (course.showType != 6) {
            selectionPackage.ignoredWords.clear();
            for (OnlineCourseTree.Word word : selectionPackage.words) {
                if (selectedWords.containsKey(word.itemId)) {
                    selectionPackage.ignoredWords.add(word);
                }
            }
        }
        if (course.showType != 6) {
            selectionPackage.ignoredTypes.clear();
            for (OnlineCourseTree.Type type : selectionPackage.ranges) {
                if (selectedTypes.containsKey(String.valueOf(type.itemId))) {
                    selectionPackage.ignoredTypes.add(selectedTypes.get(String.valueOf(type.itemId)));
                }
            }
        }
        // Saves the selected question ids; showSelectionPackage and restoreSelection pre-select by
        // these ids on the next open.
        selectionPackage.knowledgeNames.clear();
        for (int i = 0; i < selectedQuestions.size(); i++) {
            selectionPackage.knowledgeNames.add(selectedQuestions.get(i).questionId);
        }
        if (course.showType == 1 || course.showType == 1000) {
            service.addSelectionPackage(selectionPackage);
        } else {
            service.addSelectionPackage(selectionPackage);
        }
        // The service's selections are cleared after the package is added, then the listener tells
        // the caller this screen has finished.
        service.clearAllSelections();
        if (finishListener != null) {
            finishListener.onFragmentFinish();
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        saveSelection();
    }

    public void setOnFinishListener(PackageInfoFragment.OnFragmentFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * True only for a sub-question whose parent has type 13, 36 or 44, the types the inline
     * comment marks as multi-questions.
     */
    private boolean isMultiQuestion(MultiQuestionInfo questionInfo) {
        if (questionInfo.parentQuestion != null && (questionInfo.parentQuestion.questionType == 13 || questionInfo.parentQuestion.questionType == 36 || questionInfo.parentQuestion.questionType == 44)) { // 多题
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds [{"courseSectionId": ..., "packageList": [{"packageId": ..., "questionIds": [...]}]}]
     * from the question ids saved earlier. If a put fails, the error is printed and the array is
     * still returned with whatever was filled in.
     */
    private JSONArray buildPackageJson() {
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        JSONArray packageArray = new JSONArray();
        try {
            object.put("courseSectionId", course.sectionId);
            JSONObject packageObject = new JSONObject();
            packageObject.put("packageId", selectionPackage.packageId);
            packageObject.put("questionIds", new JSONArray(selectionPackage.questionIdList));
            packageArray.put(packageObject);
            object.put("packageList", packageArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        array.put(object);
        return array;
    }
}
