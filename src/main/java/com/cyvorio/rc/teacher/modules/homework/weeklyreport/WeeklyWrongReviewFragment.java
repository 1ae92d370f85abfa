/*
 * Shows one student's weekly wrong questions for a single subject and lets the teacher open
 * previews of listening-text and new-word rows. onCreateImpl reads the subject code, student,
 * question list and a section key from the arguments. onViewCreatedImpl builds the adapter and
 * starts one load. The codes 1, 2 and 3 are shared by loadData, onProcess and onGet. onProcess
 * posts the request to that subject's URL, and onGet fills the adapter and may jump to a section.
 * While the list scrolls, the header shows the section of the top row, and taps on rows are turned
 * into preview fragments built from every row of the same question type.
 */
package com.cyvorio.rc.teacher.modules.homework.weeklyreport;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseWeeklyWrongInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnglishWeeklyWrongInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMathWeeklyWrongInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.PreviewNewWordInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.ListenTextPreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.NewWordInfoFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

public class WeeklyWrongReviewFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * All four come from the arguments and stay null when there are none; process is looked up as
     * a key in the response's section index map.
     */
    private String subjectType;
    private String studentId;
    private String questionList;
    private String process;

    private ListView listView;
    private TextView groupNameView;
    private WeeklyWrongReviewAdapter adapter;
    /**
     * Remembers the header text last set, so the TextView is only updated when the top row's
     * section really changes.
     */
    private String currentGroupName;

    /**
     * The position passed on is the item's question index, not its index within the filtered list
     * for its type, so the previews look the tapped item up in that list.
     */
    private WeeklyWrongReviewAdapter.ItemClickListener itemClickListener = new WeeklyWrongReviewAdapter.ItemClickListener() {
        @Override
        public void onItemClick(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item, int position) {
            int type = item.questionType;
            // Built fresh on each tap from the adapter's current rows, so a preview always holds
            // every row of the tapped row's type, in list order.
            List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> infos = getInfosByType(type);
            // Only types 22 and 21 open a preview; taps on rows of any other type are ignored.
            switch (type) {
                case 22:
                    openNewWordPreview(infos, item, position);
                    break;
                case 21:
                    openListenTextPreview(infos, item);
                    break;
            }
        }
    };

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            studentId = getArguments().getString("student_id");
            questionList = getArguments().getString("question_list");
            process = getArguments().getString("process");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_weekly_wrong_review, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getBoxTitleBar().setTitle("错题展示");
        groupNameView = (TextView) view.findViewById(R.id.tv_group_name);
        listView = (ListView) view.findViewById(R.id.lv_weekly_wrong);
        // The adapter is built before any data arrives, so the list starts empty until onGet calls
        // setItems.
        adapter = new WeeklyWrongReviewAdapter(this, getContext(), subjectType);
        adapter.setShowIndex(true);
        adapter.setItemClickListener(itemClickListener);
        listView.setAdapter(adapter);

        // Maps the subject code to a load code: "0" to 1, "1" to 2 and "2" to 3, matching the
        // subject notes in onProcess; any other code starts no load.
        switch (subjectType) {
            case "0":
                loadData(1, 1);
                break;
            case "1":
                loadData(2, 1);
                break;
            case "2":
                loadData(3, 1);
                break;
        }

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scroll callbacks arrive before the first load completes, and
                // get(firstVisibleItem) would fail on an empty list.
                if(adapter.getItems() == null || adapter.getItems().isEmpty()) {
                    return;
                }
                // firstVisibleItem indexes straight into the adapter's items, so the header
                // follows whichever row is at the top of the list.
                OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info = adapter.getItems().get(firstVisibleItem);
                if(!TextUtils.equals(currentGroupName, info.sectionName)) {
                    currentGroupName = info.sectionName;
                    groupNameView.setText(currentGroupName);
                }
            }
        });
    }

    @Override
    public BaseObject onProcess(int op, int id, Object... params) {
        // All three requests send the same two fields, studentId and questionList, and differ only
        // in their URL and response type.
        ArrayList<KeyValuePair> postData = null;
        String url = null;
        switch (op) {
            case 1: { // 周报数学错题
                postData = new ArrayList<>();
                postData.add(new KeyValuePair("studentId", studentId));
                postData.add(new KeyValuePair("questionList", questionList));

                url = OnlineServices.getWrongQuestionListUrl();
                return new DataAcquirer<OnlineMathWeeklyWrongInfo>().post(url, postData, new OnlineMathWeeklyWrongInfo());
            }
            case 2: { // 周报语文错题
                postData = new ArrayList<>();
                postData.add(new KeyValuePair("questionList", questionList));
                postData.add(new KeyValuePair("studentId", studentId));

                url = OnlineServices.getChineseReviewWrongUrl();
                return new DataAcquirer<OnlineChineseWeeklyWrongInfo>().post(url, postData, new OnlineChineseWeeklyWrongInfo());
            }
            case 3: { // 周报英语错题
                postData = new ArrayList<>();
                postData.add(new KeyValuePair("studentId", studentId));
                postData.add(new KeyValuePair("questionList", questionList));

                url = OnlineServices.getEnglishReviewWrongUrl();
                return new DataAcquirer<OnlineEnglishWeeklyWrongInfo>().post(url, postData, new OnlineEnglishWeeklyWrongInfo());
            }
        }
        // Any other code has no request and yields null.
        return null;
    }

    @Override
    public void onGet(int type, int id, BaseObject result, Object... objects) {
        super.onGet(type, id, result, objects);
        switch (type) {
            case 1: { // 周报数学错题
                OnlineMathWeeklyWrongInfo info = (OnlineMathWeeklyWrongInfo) result;
                adapter.setItems(info.details);
                // With no process, or a key the map lacks, the list stays at the top. Otherwise it
                // jumps to that section's first row: with a map {"b": 7} and process "b", row 7 is
                // selected. The math response keys its map as sectionIndexMap; the other two use
                // sectionIndexes.
                if(process != null && info.sectionIndexMap.containsKey(process)) {
                    listView.setSelection(info.sectionIndexMap.get(process));
                }
                break;
            }
            case 2: { // 周报语文错题
                OnlineChineseWeeklyWrongInfo info = (OnlineChineseWeeklyWrongInfo) result;
                adapter.setItems(info.details);
                if(process != null && info.sectionIndexes.containsKey(process)) {
                    listView.setSelection(info.sectionIndexes.get(process));
                }
                break;
            }
            case 3: { // 周报英语错题
                OnlineEnglishWeeklyWrongInfo info = (OnlineEnglishWeeklyWrongInfo) result;
                adapter.setItems(info.details);
                if(process != null && info.sectionIndexes.containsKey(process)) {
                    listView.setSelection(info.sectionIndexes.get(process));
                }
                break;
            }
        }
    }

    /**
     * Scans the adapter's rows in display order and keeps those whose questionType matches;
     * returns an empty list when none match.
     */
    private List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> getInfosByType(int type) {
        List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> infos = new ArrayList<>();
        for (int i = 0; i < adapter.getItems().size(); i++) {
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo homeworkDetailInfo = adapter
                    .getItems().get(i);
            if (homeworkDetailInfo.questionType == type) {
                infos.add(homeworkDetailInfo);
            }
        }
        return infos;
    }

    private void openListenTextPreview(List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> infos,
                                       OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item) {
        ListenTextPreviewFragment fragment = ListenTextPreviewFragment.newFragment(
                getActivity(), ListenTextPreviewFragment.class);
        Bundle args = new Bundle();
        args.putSerializable("bundle_args_homework_detail_infos", (ArrayList) infos);
        // infos holds only type 21 rows, so the index is the tapped row's place within infos.
        int questionIndex = infos.indexOf(item);
        args.putInt("bundle_args_index", questionIndex);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private void openNewWordPreview(List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> infos,
                                    OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item, int questionIndex) {
        // The tapped row's place among same-type rows: if rows 0, 3 and 5 are type 22 and row 5 is
        // tapped, index is 2. The adapter's question index travels separately as question_index.
        int index = infos.indexOf(item);

        // One PreviewNewWordInfo per same-type row: it is filled from the row first, then its
        // newWords text is parsed into it.
        List<PreviewNewWordInfo> wordInfos = new ArrayList<>();
        for (int i = 0; i < infos.size(); i++) {
            PreviewNewWordInfo wordInfo = new PreviewNewWordInfo();
            wordInfo.fillResult(infos.get(i));
            wordInfo.parseJson(infos.get(i).newWords);
            wordInfos.add(wordInfo);
        }
        NewWordInfoFragment fragment = NewWordInfoFragment.newFragment(
                getActivity(), NewWordInfoFragment.class);
        Bundle data = new Bundle();
        // Bundle.putSerializable takes a Serializable, which the List interface is not; the cast
        // works because both lists are created as ArrayList.
        data.putSerializable("word_list", (ArrayList) wordInfos);
        data.putInt("word_index", index);
        data.putInt("question_index", questionIndex);
        fragment.setArguments(data);
        showFragment(fragment);
    }
}
