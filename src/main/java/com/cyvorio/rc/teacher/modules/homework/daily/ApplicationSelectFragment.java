/*
 * Loads a list of preview questions through HomeworkService and lets the user add them to or
 * remove them from the service's preview selection. onCreateImpl gets the service and reads
 * homework_type and source from the arguments. onViewCreatedImpl sets up the list adapter with the
 * select listener and starts the load. The load callbacks show loading text, then either fill the
 * adapter or pass the result to onFail. Each selection change logs analytics events, with extra
 * events chosen by the source argument.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationSelectFragment extends BaseUIFragment<UIFragmentHelper> {
    private MathQuestionPreviewAdapter previewAdapter;
    private HomeworkService homeworkService;
    private ListView questionListView;
    private int homeworkType;
    private String source;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);

        // The service is looked up from the activity by name, and the cast relies on the activity
        // returning a HomeworkService for that name.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        // Without arguments, homeworkType stays 0 and source stays null. With arguments but no
        // "source" key, source is "".
        if (getArguments() != null) {
            homeworkType = getArguments().getInt("homework_type");
            source = getArguments().getString("source", "");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_application_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        questionListView = (ListView) view.findViewById(R.id.plv_questions);
        previewAdapter = new MathQuestionPreviewAdapter(getContext());
        questionListView.setAdapter(previewAdapter);
        previewAdapter.setSelectListener(questionSelectListener);

        // Loading starts as soon as the views exist. Both listener fields are field initializers,
        // so they are already set by the time this runs.
        loadQuestions();
    }


    protected void loadQuestions() {
        // Type 4 here is the same type that onSelect passes when adding or removing a question.
        homeworkService.loadPreviewQuestions(1, 4, loadListener);
    }

    private void clearListTags() {
        // The tag stored under id_attached is assumed to be a HashMap. If it is absent, nothing is
        // cleared.
        HashMap<String, Object> tag = (HashMap<String, Object>) (questionListView.getTag(R.id.id_attached));
        if (tag != null) {
            tag.clear();
        }
    }

    /**
     * Called by the adapter when a question's select button is clicked, after
     * questionInfo.isSelected has been set.
     */
    MathQuestionPreviewAdapter.OnQuestionSelectBtnClickListener questionSelectListener = new MathQuestionPreviewAdapter.OnQuestionSelectBtnClickListener() {
        @Override
        public void onSelect(MultiQuestionInfo questionInfo) {
            HashMap<String, String> map = new HashMap<>();
            // Both source checks are safe when source is null, and neither event is logged in that
            // case.
            if ("source_assign_gather".equals(source)) {
                BoxLogUtils.logEvent("hzxx176");
            }
            if (TextUtils.equals(source, "source_assign_generic")) {
                BoxLogUtils.logEvent("hzxx243");
            }
            // isSelected chooses between setQuestion and removePreviewQuestion for type 4; the logged
            // wordProblems value, 1 or 2, tracks the same branch.
            if (questionInfo.isSelected) {
                map.put("wordProblems", "1");
                homeworkService.addPreviewQuestion(4, questionInfo);
            } else {
                map.put("wordProblems", "2");
                homeworkService.removePreviewQuestion(4, questionInfo);
            }

            // Logs the wordProblems flag under event 600146, passing false as the third argument.
            BoxLogUtils.logEventWithParams("600146", map, false);
        }
    };

    HomeworkService.OnLoadPreviewQuestionListener loadListener = new HomeworkService.OnLoadPreviewQuestionListener() {
        @Override
        public void onPreviewListLoaded(int subject, ArrayList<MultiQuestionInfo> questionInfos, Object... objList) {
            // Switches from the loading view to the content before the items are filled in.
            showContent();

            // The attached tag map is emptied before the new items go to the adapter.
            clearListTags();
            previewAdapter.setItems(questionInfos);
        }

        @Override
        public void onPreviewLoaded(int subject, BaseObject baseObject, Object... objList) {
            showContent();

            // A result that arrives as a single BaseObject instead of a list is passed to the base
            // class's onFail, with 0 as its first argument.
            onFail(0, subject, baseObject, objList);
        }

        @Override
        public void onLoadStart() {
            // Shows the loading view with its text when the service begins a load.
            getLoadingView().showLoading("习题加载中...");
        }

        @Override
        public void onLoadFailed(String msg) {
        }
    };
}
