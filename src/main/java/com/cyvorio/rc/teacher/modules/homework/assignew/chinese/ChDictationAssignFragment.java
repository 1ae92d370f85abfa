/*
 * Lets a teacher pick dictation words for the sections chosen earlier and set the repeat and gap
 * options, then moves on to class selection. Loading starts in onViewCreatedImpl through
 * loadDefaultData. onProcess fetches an OnlineDictationQuestionInfo for the section ids held by
 * homeworkService, and onGet stores it and hands it to handleQuestionInfo. That method preselects
 * questions per package, fills DictationAdapter and passes every package to homeworkService. Each
 * word chip and each select-all toggle edits a package's multiQuestions in place and passes the
 * package again to homeworkService.enablePackage. The two setting indices feed both the example
 * page and the JSON handed to SelectClassFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineDictationQuestionInfo;
import com.cyvorio.rc.teacher.modules.dialog.DictationSettingDialog;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.widgets.TagFlowLayout;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小学语文布置听默写
 */
public class ChDictationAssignFragment extends BaseUIFragment<UIFragmentHelper> {


    /**
     * Shared service looked up by key; it supplies the chosen section ids and the free package
     * map, and receives packages through clearPackages and enablePackage.
     */
    private HomeworkService homeworkService;
    /**
     * Last loaded result; openDictationExample reads its start and end audio URLs from it.
     */
    private OnlineDictationQuestionInfo questionInfo;
    private DictationAdapter dictationAdapter;

    private TextView replayCountText;
    private TextView durationText;

    /**
     * Index of the repeat option shown in the dialog; buildSettingJson maps 0, 1 and 2 to 1, 2 and
     * 3 repeats, so the default 2 gives 3.
     */
    private int repeatTimeIndex = 2;
    /**
     * Index of the gap option; 0 to 3 map to 7, 5, 3 and -1, so the default 1 gives a gap of 5.
     */
    private int gapTimeIndex = 1;
    private ListView dictationList;
    /**
     * Read from the int argument homework_type in onCreateImpl; submitAssign forwards it as
     * homework_assign_type after that key is overwritten with a string.
     */
    private int homeworkType;


    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);

        homeworkService = (HomeworkService) getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkType = getArguments().getInt("homework_type");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_assign_dictation, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("选择内容");
        replayCountText = view.findViewById(R.id.tv_replay_count);
        durationText = view.findViewById(R.id.tv_read_duration);
        dictationList = view.findViewById(R.id.dictation_list);
        dictationAdapter = new DictationAdapter(getActivity());
        dictationList.setAdapter(dictationAdapter);
        // Starts the question load; the list stays empty until onGet fills the adapter.
        loadDefaultData(1);
        view.findViewById(R.id.assign_count_text).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                submitAssign();
            }
        });

        // Panel taps open the setting dialog with type 0 for the repeat count and type 1 for the
        // gap, matching the cases in onSettingChanged.
        view.findViewById(R.id.rl_replay_panal).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showSettingDialog(0);
            }
        });

        view.findViewById(R.id.rl_duration_panal).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showSettingDialog(1);
            }
        });

        getUIFragmentHelper().getTitleBar().setRightText("听写示例", new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                openDictationExample();
            }
        });
        getUIFragmentHelper().getTitleBar().setRightTextColor(getResources().getColor(R.color.color_2488ff));
    }


    @Override
    public BaseObject onProcess(int type, int nextAction, Object... args) {
        super.onProcess(type, nextAction, args);
        // Requests the dictation questions of the sections chosen in homeworkService.
        String url = OnlineServices.previewTabQuestionsUrl(homeworkService.getSelectedSectionIdsJson(), 7);
        return (new DataAcquirer<OnlineDictationQuestionInfo>()).get(url, new OnlineDictationQuestionInfo());
    }

    @Override
    public void onGet(int type, int nextAction, BaseObject baseObject, Object... args) {
        super.onGet(type, nextAction, baseObject, args);
        questionInfo = (OnlineDictationQuestionInfo) baseObject;
        handleQuestionInfo(questionInfo);
    }

    private void handleQuestionInfo(OnlineDictationQuestionInfo questionInfo) {

        // A null result or one with no packages shows the empty view and leaves the adapter and
        // homeworkService untouched.
        if (questionInfo == null || questionInfo.selectionPackages.size() <= 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty("题库建设中，敬请期待");
            return;
        }
        // Packages found in this map keep the selection stored there; all others start with every
        // offered question chosen.
        HashMap<String, OnlineCourseTree.Course.SelectionPackage> recommend = homeworkService.getFreePackageMap();

        for (int i = 0; i < questionInfo.selectionPackages.size(); i++) {
            OnlineCourseTree.Course.SelectionPackage pack = questionInfo.selectionPackages.get(i);
            // Example: a package not in the map, with 4 extra questions and an empty
            // multiQuestions, ends with those 4 selected and rightCount 4.
            if (!recommend.containsKey(pack.packageId)) {
                pack.multiQuestions.addAll(pack.extraMultiQuestions);
                pack.rightCount = pack.multiQuestions.size();
            } else {
                // Copies the stored question objects and count; chips later show as selected only
                // where contains matches these objects against extraMultiQuestions.
                pack.multiQuestions.addAll(recommend.get(pack.packageId).multiQuestions);
                pack.rightCount = recommend.get(pack.packageId).rightCount;
            }
        }

        // The adapter gets the same package objects, so later chip taps change the packages held
        // here.
        dictationAdapter.setItems(questionInfo.selectionPackages);
        // Clearing before the loop drops packages from any earlier load before each of the current
        // ones is passed in.
        homeworkService.clearPackages();
        for (int i = 0; i < questionInfo.selectionPackages.size(); i++) {
            homeworkService.enablePackage(questionInfo.selectionPackages.get(i));
        }

    }

    /**
     * 布置参数设置
     */
    private void showSettingDialog(final int settingType) {
        // The dialog opens on the current index of the chosen setting.
        int index = settingType == 1 ? gapTimeIndex : repeatTimeIndex;
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("type", settingType);
        DictationSettingDialog dialog = FrameDialog.create(getActivity(),
                DictationSettingDialog.class, 0, 0, DialogFragment.AnimStyle.STYLE_BOTTOM, bundle);
        dialog.setDictationSettingListener(new DictationSettingDialog.OnDictationSettingListener() {
            @Override
            public void onSettingChanged(int type, int index, String text) {
                // The dialog reports back its type, so type 0 updates the repeat index and label
                // and type 1 the gap index and label; other types change nothing.
                switch (type) {
                    case 0:
                        repeatTimeIndex = index;
                        replayCountText.setText(text);
                        break;
                    case 1:
                        durationText.setText(text);
                        gapTimeIndex = index;
                        break;
                }
            }
        });
        dialog.show(this);
    }

    /**
     * 构建设置Json串
     */
    private String buildSettingJson() {
        JSONObject settingJson = new JSONObject();
        int repeatTimes = 0;
        // Indices outside the cases leave repeatTimes and gapTime at 0. With the defaults this
        // yields {"repeatTimes":3,"gapTime":5}.
        switch (repeatTimeIndex) {
            case 0:
                repeatTimes = 1;
                break;
            case 1:
                repeatTimes = 2;
                break;
            case 2:
                repeatTimes = 3;
                break;
        }
        int gapTime = 0;
        switch (gapTimeIndex) {
            case 0:
                gapTime = 7;
                break;
            case 1:
                gapTime = 5;
                break;
            case 2:
                gapTime = 3;
                break;
            case 3:
                gapTime = -1;
                break;
        }
        try {
            settingJson.put("repeatTimes", repeatTimes);
            settingJson.put("gapTime", gapTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return settingJson.toString();
    }

    /**
     * 打开听写示例页
     */
    private void openDictationExample() {
        ArrayList<MultiQuestionInfo> questions = getSelectedQuestions();
        // With nothing selected a toast is shown and no page opens; a non-empty selection also
        // means the adapter was filled from questionInfo, so questionInfo is not null below.
        if (questions.size() == 0) {
            ToastUtils.showLongToast(getActivity(), "请选择词语进行听写");
            return;
        }
        DictationExampleFragment exampleFragment = DictationExampleFragment
                .newFragment(getActivity(), DictationExampleFragment.class);

        // This mapping repeats the one in buildSettingJson; the two must change together or the
        // example plays with settings other than those assigned.
        int repeatTimes = 0;
        switch (repeatTimeIndex) {
            case 0:
                repeatTimes = 1;
                break;
            case 1:
                repeatTimes = 2;
                break;
            case 2:
                repeatTimes = 3;
                break;
        }
        int gapTime = 0;
        switch (gapTimeIndex) {
            case 0:
                gapTime = 7;
                break;
            case 1:
                gapTime = 5;
                break;
            case 2:
                gapTime = 3;
                break;
            case 3:
                gapTime = -1;
                break;
        }


        Bundle bundle = new Bundle();
        bundle.putInt("repeatTime", repeatTimes);
        bundle.putInt("gapTime", gapTime);
        // Start and end audio URLs come from the loaded result, not from the selected questions.
        bundle.putString("startUrl", questionInfo.audioUrl);
        bundle.putString("endUrl", questionInfo.endAudioUrl);
        bundle.putSerializable("questions", questions);
        exampleFragment.setArguments(bundle);
        showFragment(exampleFragment);
    }

    /**
     * 获取用户选择的习题
     */
    private ArrayList<MultiQuestionInfo> getSelectedQuestions() {
        ArrayList<MultiQuestionInfo> ret = new ArrayList<>();
        // Gathers the selected questions of every package in list order; within a package they
        // keep the order they were selected or copied in.
        if (dictationAdapter.getCount() > 0) {
            for (int i = 0; i < dictationAdapter.getCount(); i++) {
                OnlineCourseTree.Course.SelectionPackage pack = dictationAdapter.getItem(i);
                if (pack != null && pack.multiQuestions.size() > 0) {
                    ret.addAll(pack.multiQuestions);
                }
            }
        }
        return ret;
    }

    /**
     * 是否有未选择习题的小节
     */
    private boolean hasEmptyPackage() {
        // Before the view exists there is no list, which counts as having an empty package.
        if (dictationAdapter == null) return true;
        for (int i = 0; i < dictationAdapter.getCount(); i++) {
            OnlineCourseTree.Course.SelectionPackage pack = dictationAdapter.getItem(i);
            // A package counts as empty when it offers no questions at all, not when none of its
            // questions are selected.
            if (pack != null && (pack.extraMultiQuestions == null || pack.extraMultiQuestions.size() == 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens class selection only when homeworkService.hasChanges() returns false. Otherwise it
     * shows one of two toasts, depending on whether some package offers no questions.
     */
    private void submitAssign() {
        BoxLogUtils.logEventWithParams("hzxx075"
                , BoxLogUtils.ChineseSubjectLog.buildParams("听写"), false);
        if (homeworkType == 22) {
            BoxLogUtils.logEvent("ywtx003");
        }
        if (!homeworkService.hasChanges()) {
            // These keys go into this fragment's own argument bundle, which is then handed on
            // whole, so every other argument it already holds also reaches SelectClassFragment;
            // homework_type turns from the int read in onCreateImpl into a string.
            getArguments().putInt("homework_assign_type", homeworkType);
            getArguments().putString("homework_type", "homework_type_normal");
            getArguments().putString("from", "homework_type_dictation");
            getArguments().putString("assign_dictation_setting", buildSettingJson());

            SelectClassFragment selectClassFragment = newFragment(getActivity(),
                    SelectClassFragment.class);
            selectClassFragment.setArguments(getArguments());
            showFragment(selectClassFragment);
        } else {
            // Either toast follows when hasChanges() is true; hasEmptyPackage only picks the
            // wording.
            if (hasEmptyPackage()) {
                ToastUtils.showLongToast(getActivity(), "该章节下暂无可用题目");
            } else {
                ToastUtils.showLongToast(getActivity(), "您还没有选择习题");
            }

        }

    }

    /**
     * 小节适配器
     */
    private class DictationAdapter extends SingleTypeAdapter<OnlineCourseTree.Course.SelectionPackage> {

        public DictationAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_dictation_item, null);
                viewHolder = new ViewHolder();
                viewHolder.sectionName = convertView.findViewById(R.id.section_name);
                viewHolder.sectionSelect = convertView.findViewById(R.id.section_select);
                viewHolder.tagFlow = convertView.findViewById(R.id.tag_flow);
                viewHolder.itemName = convertView.findViewById(R.id.item_name);
                viewHolder.rootView = convertView.findViewById(R.id.rl_root);
                viewHolder.divider = convertView.findViewById(R.id.v_divider);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final OnlineCourseTree.Course.SelectionPackage pack = getItem(position);

            // first and answered pick the row shape: both give a fully rounded card with name and
            // divider, first alone a top-rounded row with the section name, answered alone a
            // bottom-rounded row with a divider, and neither a plain white row.
            if (pack.first && pack.answered) {
                viewHolder.sectionName.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.VISIBLE);
                viewHolder.sectionName.setText(pack.sectionName);
                viewHolder.rootView.setBackgroundResource(R.drawable.bg_white_corner_10);
                viewHolder.divider.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.divider, View.VISIBLE);
            } else if (pack.first) {
                viewHolder.sectionName.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.VISIBLE);
                viewHolder.sectionName.setText(pack.sectionName);
                viewHolder.rootView.setBackgroundResource(R.drawable.bg_white_corner_up_10);
                viewHolder.divider.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.divider, View.GONE);
            } else if (pack.answered) {
                viewHolder.rootView.setBackgroundResource(R.drawable.bg_white_corner_bottom_10);
                viewHolder.sectionName.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.GONE);
                viewHolder.divider.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.divider, View.VISIBLE);
            } else {
                viewHolder.rootView.setBackgroundResource(R.color.white);
                viewHolder.sectionName.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.sectionName, View.GONE);
                viewHolder.divider.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.divider, View.GONE);
            }
            viewHolder.itemName.setText(pack.itemInfo.name);
            // Chips are rebuilt on every bind because a recycled row still holds those of its
            // earlier package.
            viewHolder.tagFlow.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    UIUtils.dip2px(28.0F));
            ViewGroup.MarginLayoutParams marginLP = new ViewGroup.MarginLayoutParams(lp);
            // Each chip gets half of dip2px(5), integer-divided, on the left and right, so two
            // neighbours sit about 5dp apart; top and bottom get the full value. The same params
            // object is used for every chip.
            marginLP.rightMargin = marginLP.leftMargin = UIUtils.dip2px(5.0F) / 2;
            marginLP.topMargin = marginLP.bottomMargin = UIUtils.dip2px(5.0F);
            if (pack.extraMultiQuestions != null && pack.extraMultiQuestions.size() > 0) {
                for (int i = 0; i < pack.extraMultiQuestions.size(); i++) {
                    final MultiQuestionInfo multiQuestion = pack.extraMultiQuestions.get(i);
                    // Fills questionTip and videoUrl from the question's JSON on each bind before
                    // the chip text is set.
                    parseQuestionContent(multiQuestion);
                    final TextView tv = new TextView(getActivity());
                    tv.setBackgroundResource(R.drawable.selector_blue_gray_raduis_16);
                    tv.setTextColor(getResources().getColorStateList(R.color.selector_texcolor_blue_gray));
                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(UIUtils.dip2px(16.0F), UIUtils.dip2px(2.0F), UIUtils.dip2px(16.0F), UIUtils.dip2px(2.0F));
                    tv.setTextSize(14);
                    tv.setText(multiQuestion.questionTip);
                    // A chip starts selected when its question is in multiQuestions, as tested by
                    // contains.
                    tv.setSelected(pack.multiQuestions.contains(multiQuestion));
                    final ViewHolder finalViewHolder = viewHolder;
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            // A tap toggles the question in multiQuestions and updates this chip
                            // directly without redrawing the list; only the select-all toggle of
                            // the same row is refreshed.
                            if (pack.multiQuestions.contains(multiQuestion)) {
                                pack.multiQuestions.remove(multiQuestion);
                                tv.setSelected(false);
                            } else {
                                pack.multiQuestions.add(multiQuestion);
                                tv.setSelected(true);
                            }
                            finalViewHolder.sectionSelect.setSelected(pack.multiQuestions.size() == pack.extraMultiQuestions.size());
                            // rightCount follows the selection size, and the package goes to
                            // homeworkService again on every tap.
                            pack.rightCount = pack.multiQuestions.size();
                            homeworkService.enablePackage(pack);
                        }
                    });
                    viewHolder.tagFlow.addView(tv, marginLP);
                }
            }
            // All questions count as selected when the two sizes match, which holds while
            // multiQuestions contains only distinct questions from extraMultiQuestions.
            viewHolder.sectionSelect.setSelected(pack.multiQuestions.size() == pack.extraMultiQuestions.size());
            viewHolder.sectionSelect.setOnClickListener(createSelectAllListener(pack));
            return convertView;
        }

        /**
         * Builds the select-all toggle for one package: if every question is selected it clears
         * the selection, otherwise it replaces the selection with all offered questions.
         */
        @NonNull
        private View.OnClickListener createSelectAllListener(final OnlineCourseTree.Course.SelectionPackage pack) {
            return new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (pack.multiQuestions.size() == pack.extraMultiQuestions.size()) {
                        pack.multiQuestions.clear();
                    } else {
                        pack.multiQuestions.clear();
                        pack.multiQuestions.addAll(pack.extraMultiQuestions);
                    }
                    pack.rightCount = pack.multiQuestions.size();
                    homeworkService.enablePackage(pack);
                    // Redrawing the list rebuilds the chips so their selected states match the new
                    // selection.
                    dictationAdapter.notifyDataSetChanged();
                }
            };
        }

    }

    /**
     * Reads the question string as JSON with content and audio keys; a missing key gives an empty
     * string, while a string that is not JSON leaves both fields as they were and prints the
     * trace.
     */
    private void parseQuestionContent(MultiQuestionInfo selectionQuestion) {
        String content = selectionQuestion.question;
        try {
            JSONObject json = new JSONObject(content);
            selectionQuestion.questionTip = json.optString("content");
            selectionQuestion.videoUrl = json.optString("audio");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    class ViewHolder {
        TextView sectionName;
        TextView sectionSelect;
        TagFlowLayout tagFlow;
        public TextView itemName;
        public View rootView;
        public View divider;
    }
}
