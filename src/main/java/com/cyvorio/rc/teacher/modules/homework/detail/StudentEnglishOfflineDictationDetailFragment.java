/*
 * Shows the questions of a paper dictation as a numbered list, with each row drawn as a dictation
 * voice view. onCreateImpl reads the question list from the arguments, and onViewCreatedImpl then
 * sets the title, header and adapter over that list. When "from" is "overview", the list comes
 * from a submit info object; otherwise it comes from dictation info. Both kinds are passed under
 * the same "question" key.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnglishHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineStudentEnglishOfflineDictationInfo;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.DictationVoiceView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;

public class StudentEnglishOfflineDictationDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    private OnlineStudentEnglishOfflineDictationInfo dictationInfo;
    private OnlineEnglishHomeworkSubmitInfo submitInfo;
    /**
     * Starts empty, so the adapter still gets a list when no arguments are supplied. Otherwise it
     * is replaced by the list held in the chosen info object.
     */
    private ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> detailItems = new ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo>();
    private String source;

    private View tagView;
    private TextView modelNameView;
    private ListView questionListView;
    private String questionType;
    private String state;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setSlideable(true);

        Bundle args = getArguments();
        if (args != null) {
            source = args.getString("from");
            // The type of the "question" argument depends on the source, so the caller must match
            // this cast. Overview callers pass submit info, and all other callers pass dictation
            // info.
            if (TextUtils.equals("overview", source)) {
                submitInfo = (OnlineEnglishHomeworkSubmitInfo) args.getSerializable("question");
                detailItems = submitInfo.multiHomeworkDetails;
            } else {
                dictationInfo = (OnlineStudentEnglishOfflineDictationInfo) args.getSerializable("question");
                detailItems = dictationInfo.questions;
            }
            questionType = args.getString("homework_question_type");
            state = "0";
        }
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        // The title bar comes from the fragment helper and gets a fixed title and a visible back
        // button.
        getUIFragmentHelper().getBoxTitleBar().setTitle("题目详情");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);

        tagView = view.findViewById(R.id.tag);
        modelNameView = (TextView) view.findViewById(R.id.model_name);
        questionListView = (ListView) view.findViewById(R.id.question_list);

        // The header always shows the paper dictation label and colour, whatever the question
        // type.
        tagView.setBackgroundResource(R.drawable.bg_corner_2_d27cd6);
        modelNameView.setText("纸质听写");

        SingleTypeAdapter adapter = new EnglishOfflineDictationQuestionAdapter(getActivity());
        questionListView.setAdapter(adapter);
        // The divider is half a dip, converted to pixels for the current screen density.
        questionListView.setDividerHeight(UIUtils.dip2px(0.5f));

        // The list read in onCreateImpl is bound here, so the arguments must be present before the
        // view is created.
        adapter.setItems(detailItems);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_single_question_type, null);
    }

    /**
     * Binds each dictation question to a numbered row containing a voice view.
     */
    public class EnglishOfflineDictationQuestionAdapter extends SingleTypeAdapter<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> {

        public EnglishOfflineDictationQuestionAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EnglishDictationViewHolder viewHolder;
            // Views are looked up once per inflated row and kept in the tag for reuse.
            if (convertView == null) {
                viewHolder = new EnglishDictationViewHolder();
                convertView = View.inflate(getActivity(), R.layout.layout_single_question_type_item, null);
                viewHolder.numberText = (TextView) convertView.findViewById(R.id.tv_num);
                viewHolder.voiceView = (DictationVoiceView) convertView.findViewById(R.id.ll_en_dictation_voice);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EnglishDictationViewHolder) convertView.getTag();
            }

            // Numbers are 1-based; for example, position 0 shows "1.".
            viewHolder.numberText.setText((position + 1) + ".");
            viewHolder.voiceView.setVisibility(View.VISIBLE);
            // QuestionFactory fills only this row's voice view, with the position passed as a
            // string; the other view slots are null.
            QuestionFactory.dispatchQuestionWithSubView(getItem(position), null, "" + position, null,
                    viewHolder.voiceView, null);
            return convertView;
        }

    }

    /**
     * Holds the number text and voice view of one dictation row.
     */
    class EnglishDictationViewHolder {
        public TextView numberText;
        public DictationVoiceView voiceView;
    }
}
