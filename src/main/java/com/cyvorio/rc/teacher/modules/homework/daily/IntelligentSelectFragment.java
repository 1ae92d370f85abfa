/*
 * Asks the homework service for a set of questions matching the current scene, level and count,
 * and shows them in a list. Each selection or deselection is mirrored into the service's preview
 * basket under getQuestionType(), which is the only thing subclasses change. The host supplies
 * max_count and open_selected as arguments and calls showFactorDialog to change the criteria. It
 * calls toggleIntelligentSelect for its select-all button and hears results through
 * OnPackChangedListener. Every load goes through loadQuestions; the result returns on
 * loadListener, which fills the adapter and reports the pack size. On the first load with
 * open_selected set, loadListener also selects every question.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;

/**
 * 智能选题：按场景、难度和题量组出一套题，老师可逐题或全部加入作业
 */
public class IntelligentSelectFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Both callbacks are optional: every call site checks for a null listener first.
     */
    public interface OnPackChangedListener {
        /** 组题条件变化后回调题量、场景和难度 */
        void onPackUpdated(int count, int scene, int level);

        /** 已选题目变化 */
        void onDataChanged();
    }

    /**
     * Looked up from the activity under a custom service name, so the hosting activity must supply
     * it. All basket changes and loads go through it.
     */
    protected HomeworkService homeworkService;
    private OnPackChangedListener packChangedListener;
    private MathQuestionPreviewAdapter previewAdapter;
    private ListView questionListView;
    /**
     * From "max_count", and 0 when there are no arguments. It is both the starting question count
     * and the upper bound handed to the criteria dialog.
     */
    private int maxCount;
    /**
     * Cleared by the first load that honours it, so only the first loaded list is selected
     * automatically.
     */
    private boolean openSelected;
    /**
     * Scene and level start at 1. They, together with count, change only when the criteria dialog
     * is confirmed.
     */
    private int scene = 1;
    private int level = 1;
    private int count;

    public void setOnPackChangedListener(OnPackChangedListener listener) {
        packChangedListener = listener;
    }

    /** 题目在作业篮中的类型 */
    protected int getQuestionType() {
        return 2;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            maxCount = getArguments().getInt("max_count");
            openSelected = getArguments().getBoolean("open_selected");
        }
        count = maxCount;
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
        previewAdapter.setSelectListener(new MathQuestionPreviewAdapter.OnQuestionSelectBtnClickListener() {
            @Override
            public void onSelect(MultiQuestionInfo questionInfo) {
                // isSelected already holds the new state when this fires, so the basket is brought
                // into line with it.
                if (questionInfo.isSelected) {
                    homeworkService.addPreviewQuestion(getQuestionType(), questionInfo);
                } else {
                    homeworkService.removePreviewQuestion(getQuestionType(), questionInfo);
                }
                if (packChangedListener != null) {
                    packChangedListener.onDataChanged();
                }
            }
        });
        loadQuestions();
    }

    protected void loadQuestions() {
        // Reloads with the current scene, level and count. Progress and the result arrive on
        // loadListener.
        homeworkService.loadPreviewQuestions(1, getQuestionType(), loadListener, scene, level, count);
    }

    /**
     * 打开组题条件框，确认后按新条件重新组题
     */
    public void showFactorDialog() {
        SelectIntelligentFactorDialog dialog = FrameDialog.createCenterDialog(getActivity(), SelectIntelligentFactorDialog.class, 0, null);
        dialog.setSelectionState(scene, level, count, maxCount);
        dialog.setOnFinishedListener(new SelectIntelligentFactorDialog.OnFinishedListener() {
            @Override
            public void onConfirm(int type, int difficulty, int questionCount) {
                // The new criteria are stored before reloading, so the next dialog opens showing
                // them.
                scene = type;
                level = difficulty;
                count = questionCount;
                loadQuestions();
            }
        });
        dialog.show(this);
    }

    /**
     * 全选按钮未选中时把列表中的题全部加入作业，已选中时全部移出
     */
    public void toggleIntelligentSelect(View selectAllView) {
        // The new state is the opposite of the button's current one. For example, an unselected
        // button selects every listed question and then shows as selected.
        boolean select = !selectAllView.isSelected();
        setAllSelected(select);
        selectAllView.setSelected(select);
    }

    private void setAllSelected(boolean select) {
        for (MultiQuestionInfo info : previewAdapter.getItems()) {
            // Only questions whose state actually differs are touched, so no question is added to
            // or removed from the basket twice.
            if (info.isSelected != select) {
                info.isSelected = select;
                if (select) {
                    homeworkService.addPreviewQuestion(getQuestionType(), info);
                } else {
                    homeworkService.removePreviewQuestion(getQuestionType(), info);
                }
            }
        }
        // Selection flags were changed directly on the items, so the list must be redrawn, and
        // listeners are told once after the whole loop.
        previewAdapter.notifyDataSetChanged();
        if (packChangedListener != null) {
            packChangedListener.onDataChanged();
        }
    }

    /**
     * Built when the fragment object is created, but its callbacks use previewAdapter, which
     * exists only after onViewCreatedImpl. A load must not start before then.
     */
    HomeworkService.OnLoadPreviewQuestionListener loadListener = new HomeworkService.OnLoadPreviewQuestionListener() {
        @Override
        public void onPreviewListLoaded(int subject, ArrayList<MultiQuestionInfo> questionInfos, Object... objList) {
            showContent();
            previewAdapter.setItems(questionInfos);
            if (packChangedListener != null) {
                // The count reported is the size of the returned list, not the requested count.
                packChangedListener.onPackUpdated(questionInfos.size(), scene, level);
            }
            // 首次打开时把组好的题全部选上
            if (openSelected) {
                openSelected = false;
                setAllSelected(true);
            } else if (packChangedListener != null) {
                packChangedListener.onDataChanged();
            }
        }

        @Override
        public void onPreviewLoaded(int subject, BaseObject baseObject, Object... objList) {
            showContent();
            // An error result clears the loading view and is handed to this fragment's own onFail
            // with action 0.
            onFail(0, subject, baseObject, objList);
        }

        @Override
        public void onLoadStart() {
            getLoadingView().showLoading("习题加载中...");
        }

        @Override
        public void onLoadFailed(String msg) {
            // The failure message is dropped; only the loading view is cleared.
            showContent();
        }
    };
}
