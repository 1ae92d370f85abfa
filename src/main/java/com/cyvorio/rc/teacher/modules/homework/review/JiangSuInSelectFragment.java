/*
 * Shows a pack of preview questions loaded through HomeworkService for tab 9 and lets the teacher
 * select single questions or the whole pack. onViewCreatedImpl starts loadPreviewQuestions with
 * the category and difficulty kept in preferences. loadListener receives the result, fills the
 * adapter, stores the returned category and difficulty and tells the OnPackChangedListener. Single
 * taps, and toggleSelected (called by the host with its toggle TextView), add or remove questions
 * in the service. The service is fetched from the activity in onCreateImpl, and later steps depend
 * on it.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.dialog.QuestionNewTypeDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.MathQuestionPreviewRvAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class JiangSuInSelectFragment extends BaseUIFragment<UIFragmentHelper> {

    private MathQuestionPreviewRvAdapter previewAdapter;
    private XRecyclerView recyclerView;
    private OnPackChangedListener packChangedListener;
    private HomeworkService homeworkService;
    /**
     * The category and difficulty of the current pack. They are read from preferences before the
     * first request and replaced by the values returned with each loaded pack.
     */
    private int category;
    private int difficulty;
    private int questionCount;
    private int maxCount;
    /**
     * The cap on the combined selection, read from preferences with 100 as the default.
     * toggleSelected refuses to add the pack beyond it.
     */
    private int maxQuestionCount;
    /**
     * Comes from the "open_selected" argument. It decides whether the new-type intro dialog is
     * shown at once or only a preference flag is set.
     */
    private boolean openSelected;

    /**
     * Receives the result of the loadPreviewQuestions call started in onViewCreatedImpl.
     */
    HomeworkService.OnLoadPreviewQuestionListener loadListener = new HomeworkService.OnLoadPreviewQuestionListener() {
        @Override
        public void onLoadFailed(String message) {
        }

        // Moves the loading view up 300dp with a negative top margin before showing it. The cast
        // requires the view's layout params to be RelativeLayout params.
        @Override
        public void onLoadStart() {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLoadingView().getLayoutParams();
            lp.topMargin = -UIUtils.dip2px(300f);
            getLoadingView().showLoading("习题加载中...");
        }

        // objects[0] is read as the category and objects[1] as the difficulty, both as Integer.
        // Fewer than two values or another type throws.
        @Override
        public void onPreviewListLoaded(int bindId, ArrayList<MultiQuestionInfo> questions, Object... objects) {
            showContent();
            // Clears the cache held in the RecyclerView tag before the new questions are set, so
            // entries from the previous pack are not reused.
            clearTagCache();
            previewAdapter.setData(questions);
            category = (Integer) objects[0];
            difficulty = (Integer) objects[1];
            questionCount = questions.size();
            // Saved so the next time the view is created it requests the same category and
            // difficulty.
            PreferencesController.putInt("adaption_category", category);
            PreferencesController.putInt("adaption_difficulty", difficulty);
            // onPackChanged carries the new count, category and difficulty, and onPackRefresh
            // follows as it does after a selection change.
            if (packChangedListener != null) {
                packChangedListener.onPackChanged(questions.size(), category, difficulty);
                packChangedListener.onPackRefresh();
            }

            // Only a bindId of 2 shows the pack-changed toast; other bindIds load without it.
            if (bindId == 2) {
                ToastUtil.showToast(getContext(), "已为您更换题包");
            }

            //显示新题型引导
            boolean showed = PreferencesController.getBoolean("showed_banked_cloze_introduce" + Utils.getCurrentUserId(), false);
            // If the pack holds a question of type 2, the intro is shown at once when openSelected
            // is true. Otherwise only the "has_new_question_type_banked" flag is set, and that
            // flag is not keyed by user.
            if (!showed) {
                boolean hasQuestionType = false;
                for (MultiQuestionInfo info : questions) {
                    if (info.questionType == 2) {
                        hasQuestionType = true;
                        break;
                    }
                }
                if (hasQuestionType) {
                    if (openSelected) {
                        showNewTypeIntroduce();
                    } else {
                        PreferencesController.putBoolean("has_new_question_type_banked", true);
                    }
                }
            }
        }

        // A BaseObject result is treated as a failure and handed to onFail with tag 0.
        @Override
        public void onPreviewLoaded(int bindId, BaseObject previewQuestions, Object... objects) {
            showContent();
            onFail(0, bindId, previewQuestions, objects);
        }
    };

    /**
     * Turns off sliding and the enter/exit animation, reads the arguments and fetches
     * HomeworkService from the activity by its service name.
     */
    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        if (getArguments() != null) {
            maxCount = getArguments().getInt("max_count");
            openSelected = getArguments().getBoolean("open_selected");
        }
        maxQuestionCount = PreferencesController.getIntWithDefault("maxQuestionCount", 100);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_intelligent_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        recyclerView = (XRecyclerView) view.findViewById(R.id.plv_questions);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        previewAdapter = new MathQuestionPreviewRvAdapter(getContext());
        previewAdapter.setMode(9);
        recyclerView.setAdapter(previewAdapter);
        // Each select tap adds or removes that one question in tab 9 of the service and logs the
        // choice with "intelligent" set to 1 or 2. It then asks the host to refresh.
        previewAdapter.setSelectListener(new MathQuestionPreviewRvAdapter.OnQuestionSelectBtnClickListener() {
            @Override
            public void onSelectBtnClick(MultiQuestionInfo multiQuestionInfo) {
                HashMap<String, String> map = new HashMap<>();
                if (multiQuestionInfo.isSelected) {
                    map.put("intelligent", "1");
                    // A question that is now selected is added to tab 9; a deselected one goes
                    // through removePreviewQuestion.
                    homeworkService.addPreviewQuestion(9, multiQuestionInfo);
                } else {
                    map.put("intelligent", "2");
                    homeworkService.removePreviewQuestion(9, multiQuestionInfo);
                }
                BoxLogUtils.logEventWithParams("600132", map, false);
                if (packChangedListener != null) {
                    packChangedListener.onPackRefresh();
                }
            }
        });
        // Both values default to 1 when nothing has been stored yet.
        category = PreferencesController.getIntWithDefault("adaption_category", 1);
        difficulty = PreferencesController.getIntWithDefault("adaption_difficulty", 1);
        // The first request for tab 9, using the stored category and difficulty. Its result
        // arrives in loadListener.
        homeworkService.loadPreviewQuestions(1, 9, loadListener, category, difficulty, -1);
    }

    /**
     * Sets the per-user flag before showing the dialog. Since that flag is checked before this
     * method is called, the intro appears at most once per user.
     */
    private void showNewTypeIntroduce() {
        PreferencesController.putBoolean("showed_banked_cloze_introduce" + Utils.getCurrentUserId(), true);
        QuestionNewTypeDialog dialog = FrameDialog.createCenterDialog(getActivity(), QuestionNewTypeDialog.class, 0, null);
        dialog.show(this);
    }

    /**
     * Flips the pack-wide toggle held by tv. When it is on, tab 9 is removed from the service and
     * every question is deselected. When it is off, the pack is added only if the union of the
     * already selected keys and tab 9's keys stays within maxQuestionCount.
     */
    public void toggleSelected(TextView tv) {
        HashMap<String, String> map = new HashMap<>();
        // Turning the whole pack off takes tab 9's questions out of the selection.
        if (tv.isSelected()) {
            tv.setSelected(false);
            map.put("intelligentSet", "2");
            homeworkService.removePreviewSectionsOfType(9);
        } else {
            // Duplicate keys count once. For example, 95 selected keys plus 10 pack keys with 3
            // shared give 102, which is over a cap of 100, so the over-limit dialog is shown and
            // nothing changes.
            Set<Object> select = new HashSet<>();
            select.addAll(homeworkService.getSelectedKeys());
            select.addAll(homeworkService.getPreviewCacheKeys(9));
            if (select.size() > maxQuestionCount) {
                showOverLimitDialog();
                return;
            }

            tv.setSelected(true);
            map.put("intelligentSet", "1");
            // Turning the whole pack on adds tab 9's questions to the selection before every
            // question is marked selected.
            homeworkService.setCurrentTab(9);
        }
        // Logs with "intelligentSet" set to 1 or 2, then makes every question's isSelected match
        // the toggle and redraws the list.
        BoxLogUtils.logEventWithParams("600131", map, false);
        setAllSelected(tv.isSelected());
        previewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns without change when the adapter or its question list is missing.
     */
    private void setAllSelected(boolean selected) {
        if (previewAdapter == null || previewAdapter.getQuestions() == null) {
            return;
        }
        ArrayList<MultiQuestionInfo> questionInfos = previewAdapter.getQuestions();
        for (MultiQuestionInfo info : questionInfos) {
            info.isSelected = selected;
        }
    }

    /**
     * The cache is a HashMap stored under the id_attached tag on the RecyclerView. When no cache
     * is stored there is nothing to clear.
     */
    private void clearTagCache() {
        HashMap cache = (HashMap) recyclerView.getTag(R.id.id_attached);
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Picks the certified-user message when authenticationState is 2 and fills in
     * maxQuestionCount, so with the default cap the text shows 100.
     */
    protected void showOverLimitDialog() {
        String message;
        if (Utils.getCurrentUser().authenticationState == 2) {
            message = String.format(getContext().getString(R.string.once_assign_work_out_certified), maxQuestionCount);
        } else {
            message = String.format(getContext().getString(R.string.once_assign_work_out), maxQuestionCount);
        }
        // Any result from the dialog just dismisses it.
        DialogUtils.showMessageDialog(getContext(), "超出限制", "确定", null, message, new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int resultCode) {
                dialog.dismiss();
            }
        }).show(this);
    }

    /**
     * On a data change, clears the cache, redraws the rows and refreshes the host. Nothing happens
     * if the view was never created, because previewAdapter is still null.
     */
    @Override
    public void onFriendsDataChange(Intent archiveData) {
        super.onFriendsDataChange(archiveData);
        if (previewAdapter != null) {
            clearTagCache();
            previewAdapter.notifyDataSetChanged();
            if (packChangedListener != null) {
                packChangedListener.onPackRefresh();
            }
        }
    }

    public void setPackChangedListener(OnPackChangedListener listener) {
        packChangedListener = listener;
    }

    /**
     * Implemented by the host. onPackRefresh runs after each single-question toggle, each loaded
     * pack and each data change. onPackChanged runs once per loaded pack with its size, category
     * and difficulty.
     */
    public interface OnPackChangedListener {
        void onPackRefresh();

        void onPackChanged(int count, int category, int difficulty);
    }
}
