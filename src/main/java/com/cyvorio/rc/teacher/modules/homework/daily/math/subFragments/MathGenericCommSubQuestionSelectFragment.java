/*
 * Shows one batch of generic math questions for a package so a teacher can pick which ones to
 * assign. Arguments give the package, section, category, type and first question ids. onProcess
 * builds the request from the current fields and onGet puts the returned list into the adapter.
 * Picks live in selectedQuestions as question objects carrying an isSelected flag, and they are
 * checked against the HomeworkService cache bean when the user leaves. Changing difficulty or
 * count in the dialog refetches with the old batch ids. Confirming, or choosing to save on back,
 * writes the picked ids to the cache and closes the page.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.math.subFragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMathGenericCommInfo;
import com.cyvorio.rc.teacher.modules.database.bean.UserItem;
import com.cyvorio.rc.teacher.modules.dialog.CommonTipDialog;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.daily.MathQuestionPreviewRvAdapter;
import com.cyvorio.rc.teacher.modules.homework.daily.math.dialog.SelectDiffualAndNumDialog;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.cyvorio.rc.teacher.widgets.xrecyclerview.XRecyclerView;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click listener for the bottom bar and header controls, and as the adapter's
 * per-item select callback.
 */
public class MathGenericCommSubQuestionSelectFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, MathQuestionPreviewRvAdapter.OnQuestionSelectBtnClickListener {

    private RelativeLayout bottomLayout;
    private TextView selectedCountText;
    private TextView sureText;
    private XRecyclerView questionList;
    /**
     * The batch currently on screen. It is replaced on each reload and is never left null after
     * onGet runs.
     */
    private ArrayList<MultiQuestionInfo> questionInfos;
    private int difficulty;
    private int questionNum;
    /**
     * Holds the size of the loaded batch, not the number picked. The dialog uses it as its
     * starting count.
     */
    private int selectedCount;
    private MathQuestionPreviewRvAdapter previewAdapter;
    private TextView modifyText;
    private ImageView selectImage;
    private TextView selectText;
    /**
     * Starts from the argument, but every onGet overwrites it with the server's maxQuestionCount.
     */
    private int maxCount;
    private String packageName;
    private int category,type;//练习类型
    private TextView difficultyText;
    private TextView questionNumText;
    private HomeworkService homeworkService;
    private String packageId;
    private String sectionName;
    private String courseSectionId;
    /**
     * Ids passed in the arguments. They are sent only until the first dialog change, which clears
     * them.
     */
    private String questionIds;
    /**
     * Ids of the previous batch, sent with the next request. Empty until the dialog is first
     * confirmed.
     */
    private String lastQuestionIds = "";
    /**
     * Picked question objects, which can span several batches. The count label uses this set's
     * size, while the select-all state looks only at the current batch.
     */
    private Set<MultiQuestionInfo> selectedQuestions = new HashSet<>();
    /**
     * Both flags are set in the dialog callback and read only as log parameters on submit.
     */
    private boolean questionNumChanged = false;
    private boolean difficultyChanged = false;
    private LinearLayout difficultyLayout;

    private View optionLayout;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setAnimationType(AnimType.ANIM_NONE);
        // The cast assumes the host activity returns a HomeworkService for this service name.
        // Every cache and count call below depends on it.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // A missing key leaves the int fields at 0 and the strings at null, because Bundle returns
        // those defaults.
        if (getArguments() != null) {
            maxCount = getArguments().getInt("max_count");
            type = getArguments().getInt("type");
            category = getArguments().getInt("category");
            questionNum = getArguments().getInt("questionNum");
            questionIds = getArguments().getString("questionIds");
            courseSectionId = getArguments().getString("courseSectionId");

            packageId = getArguments().getString("packageId");
            packageName = getArguments().getString("packageName");
            sectionName = getArguments().getString("sectionName");
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_comm_math_generic_select, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // Sends the title-bar back button through onKeyDown, so it gets the same unsaved-selection
        // check as the hardware back key.
        getUIFragmentHelper().getBoxTitleBar().getTitleBackBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
        getUIFragmentHelper().getBoxTitleBar().setTitle(packageName);

        bottomLayout = (RelativeLayout) view.findViewById(R.id.mRlBottom);
        sureText = (TextView) view.findViewById(R.id.text_sure);
        selectedCountText = (TextView) view.findViewById(R.id.text_select_question_num);
        optionLayout = view.findViewById(R.id.layout_question_opt);
        difficultyLayout = (LinearLayout) view.findViewById(R.id.layout_difficul);
        difficultyText = (TextView) view.findViewById(R.id.text_difficul);
        questionNumText = (TextView) view.findViewById(R.id.text_num);
        modifyText = (TextView) view.findViewById(R.id.text_modify);
        selectImage = (ImageView) view.findViewById(R.id.image_select);
        selectText = (TextView) view.findViewById(R.id.text_select);
        // Category 5 hides the whole option row, so neither the modify control nor the summary is
        // shown. Category 6 keeps the row but hides only the difficulty part, which matches the
        // dialog hiding difficulty for that category.
        if (category == 5) {
            optionLayout.setVisibility(View.GONE);
        } else {
            optionLayout.setVisibility(View.VISIBLE);
            if (category == 6) {
                difficultyLayout.setVisibility(View.GONE);
            } else {
                difficultyLayout.setVisibility(View.VISIBLE);
            }
        }
        sureText.setOnClickListener(this);
        modifyText.setOnClickListener(this);
        selectImage.setOnClickListener(this);
        selectText.setOnClickListener(this);
        questionList = (XRecyclerView) view.findViewById(R.id.plv_questions);
        // The list is a single fixed batch, so pull-to-refresh and load-more are turned off and
        // new data comes only from loadData.
        questionList.setPullRefreshEnabled(false);
        questionList.setLoadingMoreEnabled(false);
        questionList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        previewAdapter = new MathQuestionPreviewRvAdapter(getContext());
        previewAdapter.setMode(2);
        questionList.setAdapter(previewAdapter);
        previewAdapter.setSelectListener(this);

        // Restores the last difficulty that loaded successfully, which onGet stores. Default is 1
        // (low).
        difficulty = PreferencesController.getIntWithDefault("adaption_difficulty", 1);

        showQuestionSummary(questionNum, difficulty);
        loadData(1, 1);
    }

    /**
     * Any difficulty other than 1 or 2, including 0, shows the high label.
     */
    private void showQuestionSummary(int mQuestionNum, int mDifficulty) {
        questionNumText.setText("共" + mQuestionNum + "题");
        if (mDifficulty == 1) {
            difficultyText.setText("难度低");
        } else if (mDifficulty == 2) {
            difficultyText.setText("难度中");
        } else {
            difficultyText.setText("难度高");
        }
    }



    @Override
    public BaseObject onProcess(int loaderId, int type, Object... params) {
        // Class ids are joined with commas. questionIds and lastQuestionIds change after the
        // dialog: the first request sends the argument ids, and later ones send the previous batch
        // in lastQuestionIds with questionIds empty.
        String url = OnlineServices.chooseQuestionsByPackUrl(courseSectionId, TextUtils.join(",", homeworkService.getSelectedClassIds()), difficulty, this.type, questionNum, lastQuestionIds, category, questionIds);
        return new DataAcquirer<OnlineMathGenericCommInfo>().get(url,
                new OnlineMathGenericCommInfo());
    }

    @Override
    public void onGet(int loadId, int type, BaseObject result, Object... params) {
        super.onGet(loadId, type, result, params);
        OnlineMathGenericCommInfo info = (OnlineMathGenericCommInfo) result;
        // A null result leaves the screen and the earlier list as they were.
        if (info == null) {
            return;
        }
        questionInfos = info.questionList;
        maxCount = info.maxQuestionCount;
        // For category 6 the modify control is enabled only while the batch is shorter than the
        // server maximum. For example, with maxCount 10 and 10 questions it is deselected, and
        // tapping it only shows the "all shown" toast. Other categories always allow modifying.
        if (category == 6) {
            if (questionInfos == null || questionInfos.size() < maxCount) {
                modifyText.setSelected(true);
            } else {
                modifyText.setSelected(false);
            }
        } else {
            modifyText.setSelected(true);
        }
        if (questionInfos == null) {
            questionInfos = new ArrayList<>();
        }

        // Order matters here. The list must be non-null before restoreSelection walks it, and the
        // isSelected flags must be set before refreshSelectionState counts them.
        restoreSelection();
        refreshSelectionState();

        // The summary shows how many questions actually came back, which can differ from the
        // requested questionNum.
        showQuestionSummary(questionInfos.size(), difficulty);

        showContent();
        clearListTag();
        previewAdapter.setData(questionInfos);
        selectedCount = questionInfos.size();
        // Saves difficulty only after a non-null response, so a failed load doesn't change the
        // next default.
        PreferencesController.putInt("adaption_difficulty", difficulty);
        // The key includes the user id, so each user is checked separately. Once the intro has
        // been shown, the new-type flag is no longer set.
        if (!PreferencesController.getBoolean("showed_banked_cloze_introduce" + Utils.getCurrentUserId(), false)) {
            boolean hasNew = false;
            for (MultiQuestionInfo info2: questionInfos) {
                if (info2.questionType == 2) {
                    hasNew = true;
                    break;
                }
            }
            if (hasNew) {
                PreferencesController.putBoolean("has_new_question_type_banked", true);
            }
        }
    }


    /**
     * Re-marks fresh question objects after a reload. It first marks those matching, by
     * questionId, an object already in selectedQuestions and puts them in that object's place,
     * then those whose id is in the cached
     * selection. Nothing happens unless a cache bean with at least one id exists.
     */
    private void restoreSelection() {
        // Sets no isSelected flags, so a package with no cached ids shows nothing picked on a
        // reload, although selectedQuestions keeps its old objects.
        MathGenericCacheBean bean = homeworkService.getCacheBean(type, packageId);
        if (bean != null && bean.getQuestionIds().size() > 0) {
            Set<String> set = bean.getQuestionIds();
            if (selectedQuestions.size() > 0) {
                for (MultiQuestionInfo info : questionInfos) {
                    MultiQuestionInfo oldInfo = null;
                    for (MultiQuestionInfo selectedinfo : selectedQuestions) {
                        if (TextUtils.equals(selectedinfo.questionId, info.questionId)) {
                            oldInfo = selectedinfo;
                            break;
                        }
                    }
                    if (oldInfo != null) {
                        info.isSelected = true;
                        // Swapping in the reloaded object keeps the set pointing at the instance
                        // the adapter displays. Later toggles then act on the same object.
                        selectedQuestions.remove(oldInfo);
                        selectedQuestions.add(info);
                    }
                }
            }
            for (MultiQuestionInfo info : questionInfos) {
                for (String cachedId : set) {
                    if (TextUtils.equals(cachedId, info.questionId)) {
                        info.isSelected = true;
                        // A matched object is added to the set; an old object with the same id
                        // was already replaced by the reloaded one above.
                        selectedQuestions.add(info);
                        break;
                    }
                }
            }

        }

    }

    /**
     * Only objects still flagged are returned. The set normally holds only flagged items, and this
     * check guards against stale ones.
     */
    private List<String> getSelectedIds() {
        List<String> list = new ArrayList<>();
        for (MultiQuestionInfo info : selectedQuestions) {
            if (info.isSelected) {
                list.add(info.questionId);
            }
        }
        return list;
    }

    /**
     * Compares the current picks with the cached bean. With a bean, it is true only when the
     * counts match and each picked id is in the cache: cache {a,b} and picks [a,b] give true,
     * picks [a] give false. With no bean, it is true only when nothing is picked.
     */
    private boolean isSelectionSaved() {
        MathGenericCacheBean bean = homeworkService.getCacheBean(type, packageId);
        List<String> list = getSelectedIds();
        int selectedCount = list.size();
        if (bean != null) {

            if (bean.getQuestionIds().size() == selectedCount) {

                for (String selectedId : list) {
                    boolean isExist = false;
                    for (String cachedId : bean.getQuestionIds()) {
                        if (TextUtils.equals(cachedId, selectedId)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        return false;
                    }
                }
                return true;
            }

            return false;

        }
        return selectedCount <= 0;
    }

    /**
     * The dialog reports position 0 or 1. Position 0 caches the current picks like the confirm
     * button and then closes; position 1 closes without writing.
     */
    private void showSaveDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "是否保存编辑过的题目");
        bundle.putString("message", "");
        bundle.putString("left_btn_txt", "不保存");
        bundle.putString("right_btn_txt", "保存");
        bundle.putInt("top_image", 0);
        final CommonTipDialog dialog = FrameDialog.createCenterDialog(getActivity(), CommonTipDialog.class, UIUtils.dip2px(25f), bundle);
        dialog.setItemClickListener(new CommonTipDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                dialog.dismiss();
                if (pos == 0) {
                    homeworkService.setTabName(type, packageId);
                    // Integer.parseInt throws NumberFormatException if courseSectionId is null or
                    // not a decimal integer.
                    homeworkService.cacheGenericQuestions(type, packageId, getSelectedIds(), packageName, getSelectedTotal(), sectionName, Integer.parseInt(courseSectionId));
                    finish();
                } else if (pos == 1) {
                    finish();
                }
            }
        });
        dialog.show(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the picks differ from the cache, the event is not passed to the base class and
        // false is returned. The page then stays open until a dialog choice calls finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isSaved = isSelectionSaved();
            if (isSaved) {
                return super.onKeyDown(keyCode, event);
            } else {
                showSaveDialog();
                return false;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sums questionCount of selected items, a question without one counting as one. For example, two
     * picked items with counts 3 and 2 give 5, while the "已选" label counts 2 entries.
     */
    private int getSelectedTotal() {
        int total = 0;
        for (MultiQuestionInfo info : selectedQuestions) {
            if (info.isSelected) {
                // 没有小题数的题算一题
                total += Math.max(info.questionCount, 1);
            }

        }
        return total;
    }


    /**
     * Chooses the direction from the select-all icon, which refreshSelectionState sets when every
     * item in the current batch is flagged.
     */
    public void toggleSelectAll() {
        if (selectImage.isSelected()) {
            // Deselecting removes only this batch's objects from the set. Picks from earlier
            // batches stay counted.
            for (MultiQuestionInfo info : questionInfos) {
                info.isSelected = false;
                selectedQuestions.remove(info);
            }
            String logId = getSelectAllLogId(category);
            if (!TextUtils.isEmpty(logId)) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("choose", "0");
                BoxLogUtils.logEventWithParams(logId, hashMap, false);
            }
            refreshSelectionState();
        } else {
            String logId = getSelectAllLogId(category);
            if (!TextUtils.isEmpty(logId)) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("choose", "1");
                BoxLogUtils.logEventWithParams(logId, hashMap, false);
            }
            // Adds an item only when no object with the same questionId is already in the set, so
            // an existing older object is kept rather than duplicated.
            for (MultiQuestionInfo info : questionInfos) {

                info.isSelected = true;
                boolean isExist = false;
                for (MultiQuestionInfo selectedinfo : selectedQuestions) {
                    if (TextUtils.equals(selectedinfo.questionId, info.questionId)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    selectedQuestions.add(info);
                }

            }
            refreshSelectionState();
        }

        // Rebinds the whole list so every row shows its new flag.
        previewAdapter.setData(questionInfos);
    }

    private void clearListTag() {
        // Empties the map kept as a tag on the list view under id_attached, if there is one,
        // before rows are rebound.
        HashMap map = (HashMap) questionList.getTag(R.id.id_attached);
        if (map != null) {
            map.clear();
        }
    }

    public void showSelectDialog() {

        SelectDiffualAndNumDialog mDialog = FrameDialog.create(getActivity(), SelectDiffualAndNumDialog.class, 0, 0, DialogFragment.AnimStyle.STYLE_BOTTOM, null);
        mDialog.setAlign(12);
        Bundle bundle = new Bundle();
        // Category 6 hides difficulty in the dialog and caps the count at the server maximum.
        // Other categories use a cap of 100.
        bundle.putBoolean("isShowDiff", category != 6);
        bundle.putInt("mDifficulty", difficulty);
        bundle.putInt("mSelectedCount", selectedCount);
        bundle.putInt("questionNum", category == 6 ? maxCount : 100);
        mDialog.setArguments(bundle);
        mDialog.setSelection(difficulty, selectedCount, questionNum);
        mDialog.setOnFinishedListener(new SelectDiffualAndNumDialog.OnFinishedListener() {
            @Override
            public void onFinished(int mDifficulty, int mSelectedCount) {

                // Compares against the values from before this dialog, so only a real change is
                // logged. For example, difficulty 1 changed to 2 sets difficultyChanged to true.
                if (mDifficulty == difficulty) {
                    difficultyChanged = false;
                } else {
                    difficultyChanged = true;
                }

                if (mSelectedCount == questionNum) {
                    questionNumChanged = false;
                } else {
                    questionNumChanged = true;
                }

                difficulty = mDifficulty;
                questionNum = mSelectedCount;
                List<String> batchIds = new ArrayList<>();
                if (questionInfos != null) {
                    for (MultiQuestionInfo batchInfo : questionInfos) {
                        batchIds.add(batchInfo.questionId);
                    }
                }
                // If the current batch is empty, the previous argument ids are sent again.
                // Otherwise the batch ids go out as JSON text, for example ids q1 and q2 become
                // ["q1","q2"].
                lastQuestionIds = batchIds.isEmpty() ? questionIds : new JSONArray(batchIds).toString();
                // Cleared so the refetch relies on lastQuestionIds rather than the original
                // argument ids.
                questionIds = "";
                showQuestionSummary(questionNum, difficulty);
                loadData(1, 1);
            }
        });
        mDialog.show(this);
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // The adapter is null until the view is created, so a change event that arrives earlier is
        // ignored.
        if(previewAdapter != null) {
            clearListTag();
            previewAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Maps type and category to a submit event id. Type 1 has an id only for category 6, type 2
     * only for categories 1 to 3, and any other pair gives null.
     */
    private String getSubmitLogId(int category) {
        if (type == 1) {
            if (category == 6) {
                return "hzxx786";
            }
            } else if (type == 2) {
                    if (category == 1) {
                        return "hzxx787";
                    } else if (category == 2) {
                        return "hzxx788";
                    } else if (category == 3) {
                        return "hzxx789";
                    }
        }
        return null;
    }


    /**
     * Follows the same type and category pattern as the submit ids and returns null for unlisted
     * pairs.
     */
    private String getModifyLogId(int category) {
        if (type == 1) {
            if (category == 6) {
                return "hzxx746";
            }
            } else if (type == 2) {
                if (category == 1) {
                    return "hzxx747";
                } else if (category == 2) {
                    return "hzxx748";
                } else if (category == 3) {
                    return "hzxx749";
                }

        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == selectImage || selectText == v) {

            toggleSelectAll();
        } else if (v == modifyText) {
            // The selected state was set in onGet and says whether more questions can still be
            // requested.
            boolean selected = modifyText.isSelected();
            BoxLogUtils.logEventWithParams(getModifyLogId(category), null, false);
            if (selected) {
                showSelectDialog();
            } else {
                Toast.makeText(getContext(), "已展示全部题目", Toast.LENGTH_SHORT).show();
            }

        } else if (v == sureText) {
            // Category 6 logs a fixed event without the change flags. Other categories log the
            // difficulty and count changes when an id exists.
            if (category == 6) {
                BoxLogUtils.logEventWithParams("hzxx786", null, false);
            } else {
                String logId = getSubmitLogId(category);
                if (!TextUtils.isEmpty(logId)) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("difficulty", difficultyChanged ? "1" : "0");
                    hashMap.put("questionNum", questionNumChanged ? "1" : "0");
                    BoxLogUtils.logEventWithParams(logId, hashMap, false);
                }
            }
            homeworkService.getCacheBean(type, packageId);
            UserItem item = Utils.getCurrentUser();
            // Members of type 2 get a higher limit. The check is strict: with a limit of 99 and 90
            // already counted, at most 8 entries from getGenericQuestions fit, because 9 > 9 is
            // false.
            int maxSelectableCount = 99;
            if (item.memberType == 2) {
                maxSelectableCount = 149;
            }
            int preSubmitCount = homeworkService.getGenericCount();
            boolean isCanSave = (maxSelectableCount - preSubmitCount) > homeworkService.getGenericQuestions(type, packageId, getSelectedIds()).size();
            if (isCanSave) {
                homeworkService.setTabName(type, packageId);
                // Uses the same cache call as the save dialog, so both exits leave the same bean
                // that isSelectionSaved compares against.
                homeworkService.cacheGenericQuestions(type, packageId, getSelectedIds(), packageName, getSelectedTotal(), sectionName, Integer.parseInt(courseSectionId));
                finish();
            } else {
                Toast.makeText(v.getContext(), "题量选太多啦", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Per-item event ids, covering more categories than the submit map, including type 3. Unlisted
     * pairs return null and logging is skipped.
     */
    private String getSelectItemLogId(int category) {
        if (type == 1) {
            if (category == 6) {
                return "hzxx777";
            }
        } else if (type == 2) {
            if (category == 1) {
                return "hzxx778";
            } else if (category == 2) {
                return "hzxx779";
            } else if (category == 3) {
                return "hzxx780";
            } else if (category == 4) {
                return "hzxx781";
            } else if (category == 5) {
                return "hzxx782";
            }
        } else if (type == 3) {
            if (category == 1) {
                return "hzxx783";
            } else if (category == 2) {
                return "hzxx784";
            }
        }
        return null;
    }


    /**
     * Select-all event ids. They cover the same type and category pairs as the per-item map.
     */
    private String getSelectAllLogId(int category) {
        if (type == 1) {
            if (category == 6) {
                return "hzxx768";
            }
        } else if (type == 2) {
            if (category == 1) {
                return "hzxx769";
            } else if (category == 2) {
                return "hzxx770";
            } else if (category == 3) {
                return "hzxx771";
            } else if (category == 4) {
                return "hzxx772";
            } else if (category == 5) {
                return "hzxx773";
            }
        } else if (type == 3) {
            if (category == 1) {
                return "hzxx774";
            } else if (category == 2) {
                return "hzxx775";
            }
        }
        return null;
    }

    @Override
    public void onSelectBtnClick(MultiQuestionInfo item) {
        // Reads the item's flag as it stands when the adapter calls back: true adds the item to
        // the set and false removes it.
        if (item.isSelected) {
            selectedQuestions.add(item);
        } else {
            selectedQuestions.remove(item);
        }
        String logId = getSelectItemLogId(category);
        if (!TextUtils.isEmpty(logId)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("choose", item.isSelected ? "1" : "0");
            BoxLogUtils.logEventWithParams(logId, hashMap, false);
        }
        refreshSelectionState();
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    /**
     * The count comes from the whole set and can include earlier batches. An empty batch counts as
     * all selected and lights the select-all icon.
     */
    private void refreshSelectionState() {
        int selectedNum = selectedQuestions.size();
        boolean isAll = true;
        for (MultiQuestionInfo itemInfo : questionInfos) {
            if (!itemInfo.isSelected) {
                isAll = false;
                break;
            }
        }
        selectImage.setSelected(isAll);
        selectedCountText.setText("已选 " + selectedNum + " 题");

        // With nothing picked, the bottom bar, confirm button and count label are all disabled.
        bottomLayout.setEnabled(selectedNum > 0);
        sureText.setEnabled(selectedNum > 0);
        selectedCountText.setEnabled(selectedNum > 0);
    }
}
