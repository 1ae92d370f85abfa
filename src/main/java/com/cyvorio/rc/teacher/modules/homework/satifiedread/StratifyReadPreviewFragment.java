/*
 * Shows a preview of one reading article (title, word count, level, main passage, sub-questions
 * and tag chips) with a button that toggles whether the article is selected. onViewCreatedImpl
 * reads the question id, the current selection flag and the selected count from the arguments,
 * wires the toggle and calls loadDefaultData(1). onProcess builds the fetch for the article
 * preview URL, and onGet stores the result and defers populateViews through a Handler. Each toggle
 * writes the new state into the arguments bundle and notifies the friend fragment named in
 * getFriendsTags. List rows come from QuestionAdapter, which hands view creation and binding to a
 * QuestionMathHeaderAdapter built over the same sub-question list.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.QuestionMathHeaderAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadPreviewInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class StratifyReadPreviewFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Read from the "question_Id" argument; it builds the preview URL and is echoed back in the
     * toggle notification.
     */
    private String questionId;
    /**
     * Current selection state; it flips on each accepted tap and picks the button label, "移除" when
     * selected and "选入" when not.
     */
    private boolean isSelected;
    /**
     * Count of articles already selected, passed in by the caller and then kept in step locally
     * with each toggle so the limit of 3 can be checked here.
     */
    private int selectedCount;
    private TextView titleView, countView, levelView, confirmButton;
    private ListView listView;
    private LinearLayout tagContainer;
    /**
     * Created in populateViews; QuestionAdapter rows create and bind their views through it, so
     * the list must not draw rows before populateViews runs.
     */
    private QuestionMathHeaderAdapter headerAdapter;
    /**
     * Null until onGet; populateViews and addTagViews dereference it.
     */
    private StratifyReadPreviewInfo previewInfo;
    private QuestionAdapter questionAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.stratify_read_preview_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("班级阅读");
        questionId = getArguments().getString("question_Id");
        isSelected = getArguments().getBoolean("bundle.key.selected");
        selectedCount = getArguments().getInt("bundle.key.selected.count");
        titleView = view.findViewById(R.id.stratify_read_preview_header_title);
        countView = view.findViewById(R.id.stratify_read_preview_header_count);
        levelView = view.findViewById(R.id.stratify_read_preview_header_level);
        confirmButton = view.findViewById(R.id.stratify_read_preview_confirm);
        listView = view.findViewById(R.id.listview);
        tagContainer = view.findViewById(R.id.ll_item);

        if (isSelected) {
            confirmButton.setText("移除");
        } else {
            confirmButton.setText("选入");
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //已经选了3篇不能再选入
                if (selectedCount >= 3 && !isSelected) {
                    ToastUtil.showToast(getActivity(), "每次最多选择3篇文章");
                    return;
                }
                //再次选入则通知选入界面更新该条item的已选入状态
                Bundle args = getArguments();
                args.putString("question_Id", questionId);
                // 选入后的状态: 选入界面按它加入或移除
                args.putBoolean("bundle.key.selected", !isSelected);
                // The bundle already holds the post-toggle value (!isSelected), so sending it
                // before the local flip below still reports the new state.
                notifyFriendsDataChange(args);
                isSelected = !isSelected;
                // The logged "type" is "0" when this tap selected the article and "1" when it
                // removed it.
                HashMap<String, String> map = new HashMap<>();
                if (isSelected) {
                    map.put("type", "0");
                    confirmButton.setText("移除");
                    // Example: entering with count 2 and unselected, a tap makes it 3 and
                    // selected; a second tap removes it and returns to 2.
                    selectedCount++;
                } else {
                    map.put("type", "1");
                    confirmButton.setText("选入");
                    selectedCount--;
                }
                BoxLogUtils.logEventWithParams("10016", map, false);
            }
        });
        loadDefaultData(1);
    }

    /**
     * Fills the header texts, builds both adapters over previewInfo.subQuestions, renders the main
     * passage into a list header and appends the tag chips; previewInfo must be set first.
     */
    private void populateViews() {
        titleView.setText(previewInfo.readingTitle);
        countView.setText(previewInfo.readingWordCount);
        levelView.setText(previewInfo.scoreL);

        questionAdapter = new QuestionAdapter(getActivity());
        // Compact mode and the feedback callback apply to every row, because QuestionAdapter binds
        // rows through this adapter.
        headerAdapter = new QuestionMathHeaderAdapter(getActivity(), previewInfo.subQuestions, new ArrayList<>());
        headerAdapter.setCallbackListener(callback);
        headerAdapter.setCompactMode(true);
        ArrayList<Integer> checkItems = new ArrayList<>();
        checkItems.add(0);
        questionAdapter.setItems(previewInfo.subQuestions);

        View headerView = View.inflate(getActivity(), R.layout.layout_read_header_new, null);
        QuestionTextView question = headerView.findViewById(R.id.question);
        question.getPageBuilder(previewInfo.mainQuestion.content).build();
        // The header view is added before setAdapter, an order that older ListView versions
        // require.
        listView.addHeaderView(headerView);
        listView.setAdapter(questionAdapter);
        addTagViews();
    }

    /**
     * Of its four handlers only onQuestionFeedback acts; it opens ErrorQuestionFeedbackFragment
     * with the question, subject_type "1" and do_assign_homework_log false.
     */
    OnCallbackListener callback = new OnCallbackListener() {
        @Override
        public void onQuestionPreview(MultiQuestionInfo multiQuestionInfo) {

        }

        @Override
        public void onQuestionClick(MultiQuestionInfo multiQuestionInfo, View view) {

        }

        @Override
        public void onQuestionSelect(MultiQuestionInfo multiQuestionInfo) {

        }

        @Override
        public void onQuestionFeedback(MultiQuestionInfo multiQuestionInfo) {
            Bundle args = new Bundle();
            args.putSerializable("question", multiQuestionInfo);
            args.putString("subject_type", "1");
            args.putBoolean("do_assign_homework_log", false);
            ErrorQuestionFeedbackFragment fragment =
                    newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
            fragment.setArguments(args);
            showFragment(fragment);
        }
    };

    /**
     * Adds one chip per entry of previewInfo.itemIds, each showing "# " plus the id. Only chips
     * after the first get a 16dp left margin, so ["a","b"] yields "# a" flush to the edge and "#
     * b" 16dp to its right; an empty list adds nothing.
     */
    private void addTagViews() {
        for (int i = 0; i < previewInfo.itemIds.size(); i++) {
            String s = previewInfo.itemIds.get(i);
            TextView tv = new TextView(getContext());
            if (i > 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(UIUtils.dip2px(16), 0, 0, 0);
                tv.setLayoutParams(lp);
            }
            tv.setText("# " + s);
            tv.setTextColor(getResources().getColor(R.color.color_aeb2ba));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setBackgroundResource(R.drawable.bg_radius_2_border_eeeeee);
            tv.setPadding(UIUtils.dip2px(5), UIUtils.dip2px(4), UIUtils.dip2px(5), UIUtils.dip2px(4));
            tagContainer.addView(tv);
        }
    }

    /**
     * Ignores type and flag; every load fetches the preview for the current questionId, passing an
     * empty StratifyReadPreviewInfo that fixes the result type.
     */
    @Override
    public BaseObject onProcess(int type, int flag, Object... params) {
        String url = OnlineServices.getArticlePreviewUrl(questionId);
        DataAcquirer<StratifyReadPreviewInfo> acquirer = new DataAcquirer<>();
        return acquirer.get(url, new StratifyReadPreviewInfo());
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... values) {
        // The result is cast with no null check, and populateViews reads its fields.
        previewInfo = (StratifyReadPreviewInfo) baseObject;
        (new Handler()).post(new Runnable() {
            @Override
            public void run() {
                populateViews();
                showContent();
            }
        });
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // The only class listed, so notifyFriendsDataChange in the toggle reaches
        // StratifyReadSelectArticleFragment.
        return new Class[]{StratifyReadSelectArticleFragment.class};
    }

    /**
     * Items are set to previewInfo.subQuestions, the same list headerAdapter holds, so row
     * positions line up when binding is handed over by index.
     */
    class QuestionAdapter extends SingleTypeAdapter<MultiQuestionInfo> {
        public QuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            QuestionMathHeaderAdapter.ItemHolder holder = null;
            // New rows store their ItemHolder in the view tag, and recycled rows take it back so
            // bindItemView can reuse the holder.
            if (convertView == null) {
                convertView = headerAdapter.createItemView();
                holder = new QuestionMathHeaderAdapter.ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (QuestionMathHeaderAdapter.ItemHolder) convertView.getTag();
            }
            headerAdapter.bindItemView(position, holder, parent);
            return convertView;
        }
    }
}
