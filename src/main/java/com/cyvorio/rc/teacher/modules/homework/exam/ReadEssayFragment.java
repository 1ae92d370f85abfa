/*
 * Displays one homework question as a read-only essay page titled with its reading item's title.
 * open packs the question into the arguments under "question_info" and shows a new instance from a
 * host fragment. onCreateImpl reads the question back, so it is set before onViewCreatedImpl
 * renders it into the container through QuestionTextView's page builder.
 */
package com.cyvorio.rc.teacher.modules.homework.exam;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class ReadEssayFragment extends BaseUIFragment<UIFragmentHelper> {


    @AttachViewId(R.id.ll_container)
    private LinearLayout container;

    @AttachViewId(R.id.content_question_view)
    private QuestionTextView questionView;

    private OnlineHomeworkDetail.Question question;

    /**
     * Returns without opening anything when either the host fragment or the question is null.
     */
    public static void open(BaseUIFragment fragment,OnlineHomeworkDetail.Question question){
        if(fragment==null||question==null)return;
        Bundle bundle=new Bundle();
        bundle.putSerializable("question_info",question);
        BaseUIFragment<?> uiFragment=newFragment(fragment.getContext(),ReadEssayFragment.class);
        uiFragment.setArguments(bundle);
        fragment.showFragment(uiFragment);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // Reading the argument here means question is set before the view is built and shown.
        loadQuestionArgument();
    }

    private void loadQuestionArgument(){
        if(getArguments()!=null){
            question= (OnlineHomeworkDetail.Question) getArguments().getSerializable("question_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_read_essay, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        showQuestion();
    }

    private void showQuestion(){
        // Requires question and question.readingItem to be non-null. The title comes from the reading item and
        // the body from question.question.
        getUIFragmentHelper().getTitleBar().setTitle(question.readingItem.title);
        // The text size is 16 scaled by Const.DENSITY, for example 32 at a density of 2.0. Editing
        // is turned off.
        questionView.getPageBuilder(container, "", question.question)
                .setTextSize(16*Const.DENSITY)
                .setEditable(false)
                .build();
    }

}
