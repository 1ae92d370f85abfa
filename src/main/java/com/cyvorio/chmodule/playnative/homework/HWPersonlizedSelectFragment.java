/*
 * Lets the user pick questions for personalized homework. From the OnlineQuestionInfo argument,
 * only questions with type 6 and isAdapt set are kept and listed. Tapping a row flips its
 * checkbox, copies the state to the question's isMarked, updates selectedQuestions, and refreshes
 * the confirm button's count and enabled state. Confirming with at least one pick passes the list
 * to dataChangedListener, then tells finishListener, then finishes. Back handling and friend
 * changes follow the same PlayChHWFragment friend pattern as the intro page.
 */
package com.cyvorio.chmodule.playnative.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.chmodule.ChBaseUIFragment;
import com.cyvorio.chmodule.R;
import com.cyvorio.chmodule.playnative.homework.adapter.HomeworkQuestionListAdapter;
import com.cyvorio.chmodule.utils.ChActionUtils;
import com.cyvorio.rc.commons.bean.OnlineQuestionInfo;
import com.cyvorio.rc.commons.bean.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 个性化做题选择题目fragment.
 */
public class HWPersonlizedSelectFragment extends ChBaseUIFragment implements View.OnClickListener {

    /**
     * Receives the selected questions when confirm is tapped.
     */
    public interface OnDataChangedListener {
        void onDataChanged(List<QuestionInfo> questions);
    }

    /**
     * Lets the opening page close itself after a confirmed selection.
     */
    public interface OnFinishListener {
        void onFinished();
    }

    private OnlineQuestionInfo questionInfo;
    private OnDataChangedListener dataChangedListener;
    private OnFinishListener finishListener;
    /**
     * Questions picked so far, in tap order and without duplicates. This same list instance is
     * handed to the data listener.
     */
    private List<QuestionInfo> selectedQuestions;
    /**
     * The filtered questions shown in the list. Row positions refer to this order.
     */
    private List<QuestionInfo> allQuestions;
    private TextView confirmButton;
    private HomeworkQuestionListAdapter adapter;
    private ListView listView;

    public void setDataChangedListener(OnDataChangedListener listener) {
        dataChangedListener = listener;
    }

    public void setFinishListener(OnFinishListener listener) {
        finishListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{PlayChHWFragment.class};
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Arguments holding the question info are required here. A missing bundle makes
        // getArguments() null and the call throws.
        questionInfo = (OnlineQuestionInfo) getArguments().getSerializable("hw_question_info");
        return View.inflate(getActivity(), R.layout.hw_personalized_select_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.homework_back).setOnClickListener(this);
        confirmButton = (TextView) view.findViewById(R.id.continue_answer_btn);
        // The count starts at 0. The button's enabled state comes from the layout until the first
        // row tap.
        confirmButton.setText(getString(R.string.homework_question_selected, 0));
        confirmButton.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.content_list);
        selectedQuestions = new ArrayList<>();
        allQuestions = new ArrayList<>();
        adapter = new HomeworkQuestionListAdapter(getActivity());
        // For example, three questions with types 6, 6, 2 and isAdapt true, false, true leave only
        // the first in the list.
        for (QuestionInfo question : questionInfo.questions) {
            if (question.questionType == 6
                    && question.isAdapt) {
                allQuestions.add(question);
            }
        }
        adapter.setItems(allQuestions);
        listView.setAdapter(adapter);
        // Row taps are handled by the field listener below, while buttons use this fragment's
        // onClick.
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            if (position > adapter.getItems().size()) {
                return;
            }
            // 如果fragment没有附加在activity上，则返回
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            HomeworkQuestionListAdapter.ViewHolder viewHolder = (HomeworkQuestionListAdapter.ViewHolder) view.getTag();
            // A tap anywhere on the row flips the checkbox held by the row's view holder.
            viewHolder.checkBox.toggle();
            QuestionInfo questionInfo = adapter.getItems().get(position);
            // The checkbox state is copied onto the question object, so isMarked travels with it
            // to the listener.
            questionInfo.isMarked = viewHolder.checkBox.isChecked();
            if (viewHolder.checkBox.isChecked()) {
                // The contains check keeps selectedQuestions free of duplicates.
                if (!selectedQuestions.contains(questionInfo)) {
                    selectedQuestions.add(questionInfo);
                }
            } else {
                // Removing a question that is not in the list changes nothing.
                selectedQuestions.remove(questionInfo);
            }
            // Checking two rows and then unchecking one leaves size 1, so the button is enabled
            // and reads 1.
            if (selectedQuestions.size() == 0) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
            confirmButton.setText(getString(R.string.homework_question_selected, selectedQuestions.size()));
        }
    };

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        int id = view.getId();
        if (id == R.id.continue_answer_btn) {
            // Guards against a confirm tap with nothing chosen, for example before any row has
            // been tapped.
            if (selectedQuestions == null || selectedQuestions.isEmpty()) {
                ToastUtils.showShortToast(getActivity(), "你还没有选择题目");
                return;
            }
            // Order matters: the data goes out first, then the opening page is closed, then this
            // fragment.
            dataChangedListener.onDataChanged(selectedQuestions);
            if (finishListener != null) {
                finishListener.onFinished();
            }
            finish();
        } else if (id == R.id.homework_back) {
            // The back button broadcasts to friends with no bundle.
            notifyFriendsDataChange();
        }
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // A change broadcast by a friend closes the selection screen.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            // The back key asks friends to show the exit dialog. Returning true keeps this page
            // open.
            bundle.putString(ChActionUtils.friendAction, ChActionUtils.showExitDialogAction);
            notifyFriendsDataChange(bundle);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
