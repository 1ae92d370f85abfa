/*
 * Runs the English dictation word-selection page. After the view is built it asks the homework
 * service for dictation questions, using the subject and course section ids from the arguments. It
 * then binds the returned course packages to a list adapter whose select callbacks hold the chosen
 * count to at most 50. A bottom bar shows that count and a dictation-type label that opens a
 * drop-down popup of online and paper options. It also has a next button that copies the selection
 * and settings into a bundle for EnSelectClassFragment. Action id 11 fetches feedback subject info
 * separately through the base framework's process and get callbacks.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.BaseApp;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngDictationResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineFeedbackSubjectInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.classgroup.OnPageFinishListener;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceImpl;
import com.cyvorio.rc.teacher.modules.homework.daily.AutonomousSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.IntelligentSelectFragment;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EnDictationPreviewFragment extends BaseUIFragment<UIFragmentHelper> {
    private TextView selectedNumView;
    private TextView nextButton;
    protected ListView courseListView;
    private HomeworkService homeworkService;
    /**
     * Null until the first successful load. Its questions list drives the count label, the 50-word
     * checks and the next button.
     */
    private OnlineEngDictationResultQuestion questionResult;
    protected String subject;
    private String homeworkType;

    /**
     * Read from "homework_assign_type" and 0 when that key is absent. The value 2001 makes paper
     * the default type in bindCoursePackages and turns paper into 4 in getDictationType.
     */
    private int assignType;

    private String courseSectionIds;

    private TextView rightTitleView;

    /**
     * When non-null, finish notifies it with three null arguments before closing.
     */
    private OnPageFinishListener pageFinishListener;

    private QuestionEnDictationHeaderAdapter headerAdapter;
    private View bottomBar;
    private OnlineFeedbackSubjectInfo feedbackSubjectInfo;
    private PopupWindow modificationPopup;
    private ListView modificationList;
    private View modificationView;
    private FeedbackAdapter feedbackAdapter;
    private TextView dictationTypeView;

    /**
     * Options shown in the popup, filled once from onlineOptions. updateDictationTypeText looks up
     * labels here by type.
     */
    private List<FeedbackInfo> feedbackInfos = new ArrayList();
    /**
     * Popup order that puts the online label (type 1) before the paper label (type 2).
     */
    private FeedbackInfo[] onlineOptions = {
            new FeedbackInfo("在线听写", 1),
            new FeedbackInfo("纸质听写", 2)
    };
    private FeedbackInfo[] paperOptions = {
            new FeedbackInfo("纸质听写", 2),
            new FeedbackInfo("在线听写", 1)
    };

    /**
     * Type picked in the popup: 1 for the online label, 2 for the paper label. It starts at 2, so
     * the label reads paper until bindCoursePackages resets it from assignType.
     */
    private int dictationType = 2;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Looked up by service name from the activity. A non-null object of another class fails
        // this cast with ClassCastException.
        homeworkService = (HomeworkServiceImpl) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        homeworkService.getPreviewSectionMap();
        // This must run before onViewCreatedImpl, because loadQuestions and the logged parameter
        // maps read subject and courseSectionIds from these fields.
        loadArguments();
        // Sets the stored flag under this key to true each time the fragment is created.
        PreferencesController.putBoolean("show_feedback_subject_dialog", true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_en_dictation_preview_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("选择单词");
        // The intro listener opens a web page only while the right text still equals this label.
        getUIFragmentHelper().getTitleBar().setRightText("题型介绍",introClickListener);
        getUIFragmentHelper().getTitleBar().getRightTextView().setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(getUIFragmentHelper().getTitleBar().getRightTextView(), View.VISIBLE);
        getUIFragmentHelper().getTitleBar().getRightTextView().setTextColor(ContextCompat.getColor(getActivity(),R.color.blue_default));
        getUIFragmentHelper().getTitleBar().setTitleBarListener(titleBarListener);
        // Kept so introClickListener can compare the right-hand title text before it opens the
        // page.
        rightTitleView = getUIFragmentHelper().getTitleBar().getRightTextView();
        courseListView = (ListView) view.findViewById(R.id.lv_course_package);
        dictationTypeView = (TextView) view.findViewById(R.id.tv_dictation_type);
        selectedNumView = (TextView) view.findViewById(R.id.tv_selected_num);
        nextButton = (TextView) view.findViewById(R.id.tv_btn_next);
        bottomBar = view.findViewById(R.id.rl_bottom);

        // Protected factory, so a subclass can supply its own header adapter before it is attached
        // to the list.
        headerAdapter = createHeaderAdapter();
        courseListView.setAdapter(headerAdapter);
        // These callbacks let the adapter ask whether a package or a word may be selected, and
        // they refresh the count label.
        headerAdapter.setSelectClickListener(selectClickListener);
        dictationTypeView.setOnClickListener(bottomClickListener);
        nextButton.setOnClickListener(bottomClickListener);
        bottomBar.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bottomBar, View.VISIBLE);
        selectedNumView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(selectedNumView, View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(nextButton, View.VISIBLE);
        nextButton.setText("下一步");
        selectedNumView.setText("已选 0个 单词");

        // The load starts only after headerAdapter and the count view exist, since the load
        // callbacks update both.
        loadQuestions();

        HashMap<String, String> stringMap = new HashMap<>();
        stringMap.put("subject", subject);
        BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.previewEvent8206, stringMap, false);

        modificationView = View.inflate(getActivity(), R.layout.layout_preview_and_edit_modification, null);
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the popup sizes itself to the option list.
        modificationPopup = new PopupWindow(modificationView, -2, -2);
        modificationPopup.setOutsideTouchable(true);
        modificationPopup.setTouchable(true);
        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup can dismiss it.
        modificationPopup.setBackgroundDrawable(new ColorDrawable());
        modificationList = (ListView) modificationView.findViewById(R.id.preview_modification_list);
        feedbackAdapter = new FeedbackAdapter(getActivity());
        // Only onlineOptions feeds the list, so the popup always shows online first and paper
        // second.
        for (int i = 0; i < onlineOptions.length; i++) {
            feedbackInfos.add(onlineOptions[i]);
        }
        feedbackAdapter.setItems(feedbackInfos);
        modificationList.setAdapter(feedbackAdapter);
        // At this point dictationType is still 2, so the paper label is shown first.
        updateDictationTypeText();
    }

    /**
     * Shows the text of the first option whose type equals dictationType. If no option matches,
     * the label keeps its old text.
     */
    protected void updateDictationTypeText() {
        for (int i = 0; i < feedbackInfos.size(); i++) {
            FeedbackInfo info = feedbackInfos.get(i);
            if (dictationType == info.type) {
                dictationTypeView.setText(info.text);
                break;
            }
        }
    }

    private View.OnClickListener introClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // Acts only while the right text is the intro label, so changing that text disables
            // the page link.
            if(rightTitleView.getText().toString().equals("题型介绍")){
                Bundle bundle = new Bundle();
                bundle.putString(WebFragment.WEBURL,"https://ssweb.example/teacher/english-native/dist/production/index.html?hideTitleBar=true#/dictation");
                WebFragment webFragment = (WebFragment) WebFragment.instantiate(getContext(), WebFragment.class.getName(), bundle);
                showFragment(webFragment);
            }
        }
    };

    private OnBaseClickListener bottomClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.tv_btn_next:
                case R.id.tv_btn:
                    // The next action needs a loaded result with at least one question. Otherwise
                    // it shows a toast and stops.
                    if(questionResult == null || questionResult.questions.size() == 0){
                        ToastUtil.showToast(getActivity(), "出题框中没有习题");
                        return ;
                    } else if(questionResult.questions.size() > 50){
                        ToastUtil.showToast(getActivity(), "最多可选50个单词");
                        return ;
                    }
                    HashMap<String, String> stringMap = new HashMap<>();
                    stringMap.put("subject", subject);
                    stringMap.put("type", assignType + "");
                    stringMap.put("dictationType", getDictationType() + "");
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.previewEvent1145, stringMap, false);
                    BaseUIFragment fragment;
                    Bundle bundle;
                    // The fragment's own arguments bundle is reused when present, so the keys
                    // below are written into that same Bundle object.
                    if (getArguments() != null) {
                        bundle = getArguments();
                    } else {
                        bundle = new Bundle();
                    }

                    // This local value is the mapped type from getDictationType, not the raw
                    // field. For example, paper with assignType 2001 sends 4.
                    int dictationType = getDictationType();
                    bundle.putString("subject_type", subject);
                    bundle.putString("homework_type", homeworkType);
                    bundle.putInt("homework_assign_type", assignType);
                    bundle.putString("from", "homework_type_english_dictation");
                    bundle.putInt("homework_type_dictation", dictationType);
                    // The whole result is passed on as a Serializable, including its questions
                    // list.
                    bundle.putSerializable("question_infos", questionResult);
                    fragment = newFragment(getActivity(), EnSelectClassFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                    break;

                case R.id.tv_dictation_type:
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subject", subject);
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.previewEvent8213, map, false);
                    // Both objects are created in onViewCreatedImpl, so a click before that
                    // returns without showing anything.
                    if (null == modificationPopup || null == feedbackAdapter) {
                        return;
                    }
                    // Redraws the rows so the highlight matches the current dictationType before
                    // the popup opens.
                    feedbackAdapter.notifyDataSetChanged();
                    int[] location = new int[2];
                    dictationTypeView.getLocationOnScreen(location);
                    modificationList.setBackgroundResource(R.drawable.bg_prview_modification_white);
                    PopupWindow popupWindow = modificationPopup;
                    TextView textView = dictationTypeView;
                    // Anchors the popup just below the dictation-type label.
                    popupWindow.showAsDropDown(textView);
                    VdsAgent.showAsDropDown(popupWindow, textView);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * If there are no arguments, subject and courseSectionIds stay null and assignType stays 0.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            subject = getArguments().getString("subject_type");
            // The raw value is concatenated with an empty string, so a missing key gives the text
            // "null", and a non-string value is turned into its string form.
            homeworkType = getArguments().get("homework_type") + "";
            assignType = getArguments().getInt("homework_assign_type");
            courseSectionIds = getArguments().getString("course_section_ids");
        }
    }

    /**
     * Back calls this fragment's finish, so the page-finish listener runs before the base class
     * closes the page.
     */
    private TitleBar.TitleBarListener titleBarListener = new TitleBar.TitleBarListener(){

        @Override
        public void onBackClick(View v) {
            finish();
        }

        @Override
        public void onMenuItemClick(MenuItem item) {

        }
    };

    protected void loadQuestions() {
        // The service is looked up again through the application context and replaces the instance
        // fetched in onCreateImpl.
        homeworkService = (HomeworkService) BaseApp.getAppContext().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        // The outcome arrives through loadQuestionListener: first onLoadStart, then either
        // onQuestionLoaded or onLoadFailed.
        homeworkService.loadDictationQuestions(subject, courseSectionIds, loadQuestionListener);
    }

    protected HomeworkService.OnLoadQuestionListener loadQuestionListener = new HomeworkService.OnLoadQuestionListener() {
        @Override
        public void onLoadStart() {
            getUIFragmentHelper().getLoadingView().showLoading("习题加载中...");
        }

        @Override
        public void onQuestionLoaded(OnlineResultQuestion result) {
            // The cast assumes loadDictationQuestions delivers the English-dictation subtype for
            // this page.
            questionResult = (OnlineEngDictationResultQuestion) result;
            showContent();
            // Any selection map stored on the list under id_attached is emptied, so earlier
            // selections do not carry over into the new result.
            HashMap<Object, MultiQuestionInfo> selectedMap = (HashMap) courseListView.getTag(R.id.id_attached);
            if (null != selectedMap) {
                selectedMap.clear();
            }
            // The count shows the size of the loaded questions list, which may already be
            // non-zero.
            String selectNum = buildSelectedText(questionResult.questions.size());
            selectedNumView.setText(selectNum);
            bindCoursePackages(questionResult.coursePackages);
        }

        @Override
        public void onLoadFailed(String toast) {
            // On failure each question in the previous result is marked not answered, and the list
            // is redrawn with that state.
            if (questionResult != null) {
                for (MultiQuestionInfo info : questionResult.questions) {
                    info.isAnswered = false;
                }
            }
            headerAdapter.notifyDataSetChanged();
            showContent();
            ToastUtil.showToast(getActivity(), toast);
        }
    };

    private QuestionEnDictationHeaderAdapter.OnSelectClickListener selectClickListener = new QuestionEnDictationHeaderAdapter.OnSelectClickListener() {
        @Override
        public boolean canSelectPackage(int question_count) {
            // A package is refused when adding it would pass 50. With 45 chosen, a 5-word package
            // is allowed (50) and a 6-word one is refused (51).
            if ((questionResult.questions.size() + question_count) > 50) {
                return false;
            }
            return true;
        }

        @Override
        public boolean canSelectWord() {
            // The index is refreshed first, so the count label and the returned answer reflect the
            // list after the adapter's change.
            questionResult.refreshIndex();
            String selectNum = buildSelectedText(questionResult.questions.size());
            selectedNumView.setText(selectNum);
            headerAdapter.notifyDataSetChanged();
            // Returns true only below 50. At 49 another word may be chosen, and at 50 it may not.
            if(questionResult.questions.size() < 50){
                return true;
            }
            return false;
        }

        @Override
        public void onSelectLimitReached() {
            // Shown when the adapter reports that the limit was hit.
            ToastUtil.showToast(getActivity(), "最多可选50个单词");
        }
    };

    protected String buildSelectedText(int num) {
        String selectNum = "已选 " + num + "个 单词";
        return selectNum;
    }

    protected QuestionEnDictationHeaderAdapter createHeaderAdapter() {
        return new QuestionEnDictationHeaderAdapter(getContext());
    }

    /**
     * Binding also resets the dictation type. Any choice made in the popup before the load
     * finishes is overwritten here.
     */
    protected void bindCoursePackages(List<OnlineEngDictationResultQuestion.CoursePackage> coursePackages) {
        headerAdapter.setCoursePackages(coursePackages);
        headerAdapter.notifyDataSetChanged();
        // For example, assignType 2001 selects 2 (paper), and any other value, including a missing
        // 0, selects 1 (online).
        dictationType = assignType != 2001 ? 1 : 2;
        updateDictationTypeText();
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Returns the two daily-selection fragment classes to the base framework as this page's
        // friends.
        return new Class[]{AutonomousSelectFragment.class, IntelligentSelectFragment.class};
    }

    @Override
    public void finish() {
        // The listener runs before super.finish, while the fragment is still active.
        if (null != pageFinishListener) {
            pageFinishListener.onPageFinish(null, null,null);
        }
        super.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes an open popup, but the key is still passed to super, so the base
            // handling runs as well.
            if (null != modificationPopup && modificationPopup.isShowing()) {
                modificationPopup.dismiss();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPreAction(int actionId, int type) {
        // Action 11 skips the base pre-action step entirely.
        if (11 == actionId) {
            return;
        }
        super.onPreAction(actionId, type);
    }

    @Override
    public BaseObject onProcess(int actionId, int type, Object... infos) {
        if (11 == actionId) {
            // Runs on the framework's processing path and fetches the result from the
            // unsatisfied-questions list URL into a new OnlineFeedbackSubjectInfo.
            DataAcquirer<OnlineFeedbackSubjectInfo> acquirer = new DataAcquirer();
            return acquirer.get(OnlineServices.buildUnsatisfyQuestionsListUrl(), new OnlineFeedbackSubjectInfo());
        }
        return super.onProcess(actionId, type, infos);
    }

    @Override
    public void onGet(int actionId, int type, BaseObject result, Object... infos) {
        if (11 == actionId) {
            // Friends are notified before the new result is stored in feedbackSubjectInfo.
            notifyFriendsDataChange();
            this.feedbackSubjectInfo = (OnlineFeedbackSubjectInfo) result;
        } else {
            super.onGet(actionId, type, result, infos);
        }
    }

    /**
     * Pairs a popup label with the dictation type it selects.
     */
    private class FeedbackInfo {
        String text;
        int type;

        public FeedbackInfo(String text, int type) {
            this.text = text;
            this.type = type;
        }
    }

    /**
     * Lists the dictation-type options and highlights the row whose type equals dictationType.
     */
    private class FeedbackAdapter extends SingleTypeAdapter<FeedbackInfo> {
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The row's text view carries its type as an Integer tag. A missing or non-Integer
                // tag leaves the type unchanged.
                if (null != v.getTag() && v.getTag() instanceof Integer) {
                    dictationType = (Integer) v.getTag();
                    // The label is set directly here: 1 gives the online text and any other value
                    // gives the paper text.
                    dictationTypeView.setText(dictationType == 1 ? "在线听写" : "纸质听写");
                    HashMap<String, String> stringMap = new HashMap<>();
                    stringMap.put("subject", subject);
                    stringMap.put("dictationType", String.valueOf(dictationType));
                    BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishPreViewLog.previewEvent8207, stringMap, false);
                }
                // The popup closes on every click, whether or not the type changed.
                modificationPopup.dismiss();
            }
        };

        public FeedbackAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int index, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Views are inflated and styled only for new rows. Recycled rows reuse the holder
            // stored in the view's tag.
            if (null == view) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.layout_preview_and_edit_modification_item, null);
                viewHolder.textView = (TextView) view.findViewById(R.id.txt_modification);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.img_modification);
                viewHolder.divider = view.findViewById(R.id.modification_divider);
                viewHolder.textView.setTextColor(getContext().getResources().getColor(R.color.dictation_type_item_select_bg));
                ((RelativeLayout.LayoutParams) viewHolder.divider.getLayoutParams()).setMargins(UIUtils.dip2px(25.0f), 0, UIUtils.dip2px(13.0f), 0);
                ((RelativeLayout.LayoutParams) viewHolder.textView.getLayoutParams()).setMargins(UIUtils.dip2px(15.0f), 0, UIUtils.dip2px(15.0f), 0);
                viewHolder.divider.setBackgroundColor(getContext().getResources().getColor(R.color.color_f3f3f3));
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Only the first row shows its divider, which separates it from the second of the two
            // options.
            if (index == 0) {
                viewHolder.divider.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.divider, View.VISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.divider, View.GONE);
            }

            viewHolder.imageView.setVisibility(View.GONE);
            FeedbackInfo feedbackInfo = (FeedbackInfo) getItem(index);
            viewHolder.textView.setText(feedbackInfo.text);
            // The type is stored on the text view so that both the click listener and the
            // highlight check below can read it.
            viewHolder.textView.setTag(feedbackInfo.type);
            viewHolder.textView.setOnClickListener(itemClickListener);
            // The matching row gets the highlight color, and every other row is reset to the
            // normal color, so recycled rows lose any stale highlight.
            if (((Integer) viewHolder.textView.getTag()).intValue() == dictationType) {
                viewHolder.textView.setTextColor(getContext().getResources().getColor(R.color.color_00b1ff));
            } else {
                viewHolder.textView.setTextColor(getContext().getResources().getColor(R.color.dictation_type_item_select_bg));
            }
            return view;
        }
    }

    /**
     * Maps the chosen type for sending. Paper (2) becomes 4 when assignType is 2001, and every
     * other case returns dictationType unchanged; for example, online returns 1.
     */
    protected int getDictationType() {
        if (dictationType == 2) {
            return assignType == 2001 ? 4 : dictationType;
        }

        return dictationType;
    }

    /**
     * Caches a row's divider, icon and text so getView does not search the view tree again.
     */
    private class ViewHolder {
        View divider;
        ImageView imageView;
        TextView textView;
    }
}
