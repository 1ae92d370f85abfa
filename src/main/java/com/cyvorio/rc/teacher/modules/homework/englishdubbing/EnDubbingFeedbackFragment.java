/*
 * Lets a teacher report an error in a dubbing video. Question, section, homework ids and the title
 * come from the arguments. Once the views are set up, task 1 fetches the feedback types; onGet
 * fills a checkbox grid with them and enables the commit button. The adapter's checkbox listener
 * writes each choice back into the loaded type objects. onClick validates the choices and text,
 * then runs task 2 with the joined types and description. Success shows a closing dialog, and
 * failure re-enables the button. Task ids 1 and 2 are local constants repeated in onProcess, onGet
 * and onFail.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnDubbingFeedbackInfo;
import com.cyvorio.rc.teacher.modules.homework.dialog.EnCardFeedbackTypes;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.AccuracGridView;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * Describe: 配音反馈页面
 **/
public class EnDubbingFeedbackFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    private String questionId;
    private String videoTitle;
    private View commitBtn;

    private String courseSectionId;

    private String homeworkId;

    private AccuracGridView choiceGrid;

    private TextView lastCountTv;

    private EditText feedbackEdit;

    /**
     * Holds the loaded types; their checked flags are changed in place by DubbingFeedbackAdapter
     * and read back in onClick.
     */
    private OnlineEnDubbingFeedbackInfo feedbackInfo;

    /**
     * Comma-joined ids of the checked types, built in onClick and sent by task 2.
     */
    private String selectedTypes;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments these fields stay null and reach the commit URL as null.
            questionId = getArguments().getString("question_Id");
            courseSectionId = getArguments().getString("course_section_id");
            homeworkId = getArguments().getString("homework_id");
            videoTitle = getArguments().getString("video_title_name");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_en_dubbing_feedback, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("错题反馈");

        TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText(videoTitle);

        choiceGrid = (AccuracGridView) view.findViewById(R.id.gv_choice_content);
        feedbackEdit = (EditText) view.findViewById(R.id.et_feedback);
        lastCountTv = (TextView) view.findViewById(R.id.tv_last_count);
        commitBtn = view.findViewById(R.id.tv_commit);
        commitBtn.setOnClickListener(this);

        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On every change: 200 or more characters shows "200/200" in red with a toast, and
                // fewer shows the real count in gray, so 57 characters reads "57/200" and empty
                // reads "0/200".
                int countTypeValue = s.length();
                if (!TextUtils.isEmpty(s.toString()) && countTypeValue >= 200) {
                    lastCountTv.setText("200/200");
                    lastCountTv.setTextColor(getResources().getColor(R.color.color_fb2929));
                    ToastUtils.showShortToast(getActivity(), "最多输入200字");
                } else {
                    if (TextUtils.isEmpty(s.toString())) {
                        lastCountTv.setText("0/200");
                    } else {
                        lastCountTv.setText(s.length() + "/200");
                    }
                    lastCountTv.setTextColor(getResources().getColor(R.color.color_c2c2c2));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Starts task 1, the type list fetch, as soon as the views exist.
        loadData(1, 1);
    }


    @Override
    public BaseObject onProcess(int taskId, int from, Object... params) {
        int getTypesTask = 1;
        int commitFeedbackTask = 2;
        if (taskId == getTypesTask) {
            String commitUrl = OnlineServices.buildVideoFeedbackTypesUrl();
            return new DataAcquirer().get(commitUrl, new OnlineEnDubbingFeedbackInfo());
        } else if (taskId == commitFeedbackTask) {
            // The description is read again from the field when the request is built, not taken
            // from onClick.
            String desc = feedbackEdit.getText().toString();
            String commitUrl = OnlineServices.getEnDubbingFeedbackCommitUrl(selectedTypes, questionId, courseSectionId, homeworkId, desc);
            return new DataAcquirer().get(commitUrl, new EnCardFeedbackTypes());
        }

        // Unknown task ids produce no result.
        return null;
    }

    @Override
    public void onGet(int taskId, int from, BaseObject result, Object... params) {
        super.onGet(taskId, from, result, params);
        // A null result stops here for both tasks, so neither the grid nor the dialog appears.
        if (result == null) {
            return;
        }
        int getTypesTask = 1;
        int commitFeedbackTask = 2;

        if (taskId == getTypesTask) {
            feedbackInfo = (OnlineEnDubbingFeedbackInfo) result;
            if (feedbackInfo != null && feedbackInfo.feedbackTypes != null) {
                DubbingFeedbackAdapter adapter = new DubbingFeedbackAdapter(getContext());
                adapter.setItems(feedbackInfo.feedbackTypes);
                choiceGrid.setAdapter(adapter);
                // Commit is enabled only once a type list has arrived.
                commitBtn.setEnabled(true);
            }
        } else if (taskId == commitFeedbackTask) {
            BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.DUBBING_FEEDBACK_SUBMIT);
            DialogUtils.showMessageDialog(
                    getActivity(), getContext().getString(R.string.subject_feedback_title_complete)
                    , "确定", null
                    , getContext().getString(R.string.subject_feedback_complete_content),
                    new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog dialog, int which) {
                            // Button 0 closes this page; the dialog is dismissed for any button.
                            if (which == 0) {
                                finish();
                            }
                            dialog.dismiss();
                        }
                    }).show(this);
        }

    }

    @Override
    public void onFail(int taskId, int from, BaseObject result, Object... params) {
        super.onFail(taskId, from, result, params);
        int commitFeedbackTask = 2;
        if (taskId == commitFeedbackTask) {
            // Re-enables the button after a failed submit so the teacher can retry; a failed type
            // load leaves it as it was.
            commitBtn.setEnabled(true);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.tv_commit) {
            // Rebuilt on every tap: with checked types 2 and 5 the loop gives "2,5," and the
            // trailing comma is cut to "2,5".
            selectedTypes = "";
            for (OnlineEnDubbingFeedbackInfo.EnDubbingFeedbackdInfo feedbackdInfo : feedbackInfo.feedbackTypes) {
                if (feedbackdInfo.checked) {
                    selectedTypes += feedbackdInfo.type + ",";
                }
            }
            if (selectedTypes.endsWith(",")) {
                selectedTypes = selectedTypes.substring(0, selectedTypes.length() - 1);
            }
            if (TextUtils.isEmpty(selectedTypes)) {
                ToastUtils.showShortToast(getContext(), "请选择错误类型");
                return;
            }

            String desc = feedbackEdit.getText().toString();
            // The description needs at least 10 characters.
            if (TextUtils.isEmpty(desc) || desc.length() < 10) {
                ToastUtils.showShortToast(getContext(), "请至少填写10个字描述错误内容");
                return;
            }
            // Disabled to block a second submit while task 2 runs; only onFail turns it back on,
            // so after success it stays off.
            commitBtn.setEnabled(false);
            loadData(2, 1);
        }
    }

    /**
     * Each grid cell is a CheckBox tagged with its type object, so one shared listener can update
     * whichever item was toggled.
     */
    class DubbingFeedbackAdapter extends SingleTypeAdapter<OnlineEnDubbingFeedbackInfo.EnDubbingFeedbackdInfo> implements CompoundButton.OnCheckedChangeListener {

        public DubbingFeedbackAdapter(Context context) {
            super(context);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = View.inflate(context, R.layout.item_en_dubbing_feedback, null);
            }
            CheckBox textView = (CheckBox) v;
            // The tag must be set before the listener is attached, because onCheckedChanged reads
            // the item from the tag.
            textView.setTag(getItem(position));
            textView.setOnCheckedChangeListener(this);
            textView.setText(((OnlineEnDubbingFeedbackInfo.EnDubbingFeedbackdInfo) getItem(position)).name);

            return v;
        }

        @Override
        @Instrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VdsAgent.onCheckedChanged(this, buttonView, isChecked);
            ((OnlineEnDubbingFeedbackInfo.EnDubbingFeedbackdInfo) buttonView.getTag()).checked = isChecked;
        }
    }
}
