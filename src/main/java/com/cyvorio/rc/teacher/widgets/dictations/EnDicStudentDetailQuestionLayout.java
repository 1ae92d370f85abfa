/*
 * Lays out one EnDicStuDetailTitleQuestionView per question inside a FlowLayout2 and keeps the
 * play icons of those rows in step. setData copies the list and rebuilds every row. Each row gets
 * the shared playClickListener, so when any row starts playback, this layout records the audio and
 * calls onPlayOther on every row. Expand status and line count are passed straight through to the
 * flow layout.
 */
package com.cyvorio.rc.teacher.widgets.dictations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.widgets.FlowLayout2;

import java.util.ArrayList;
import java.util.List;

public class EnDicStudentDetailQuestionLayout extends FrameLayout {


    public interface PlayClickListener{
        void onPlayClick(String audio);
    }

    protected View rootView;
    protected FlowLayout2 flowLayout;
    /**
     * Set in initView and used to turn the dp margins into pixels.
     */
    public float density = 0;
    /**
     * Holds the audio most recently reported by a row.
     */
    private String currentAudio;

    /**
     * SHRINK is only stored at first; it reaches the flow layout only when setExpandStatus is
     * called.
     */
    private FlowLayout2.Status expandStatus = FlowLayout2.Status.SHRINK;
    /**
     * Kept in the same order as the flowLayout children so that playClickListener can reach every
     * row.
     */
    private List<EnDicStuDetailTitleQuestionView> questionViews = new ArrayList<>();


    public EnDicStudentDetailQuestionLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public EnDicStudentDetailQuestionLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EnDicStudentDetailQuestionLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Field initializers, including playClickListener, run before the constructor body calls
     * initView, so rows never get a null listener.
     */
    protected ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> questionInfos = new ArrayList<>();

    void initView(){

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_en_dic_student_detail_questions, this, true);
        flowLayout = (FlowLayout2) rootView.findViewById(R.id.en_dic_flow_layout);
        density = getResources().getDisplayMetrics().density;

    }

    public void setData(ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> questionInfos){
        this.questionInfos.clear();
        // The rows come from this copy, so later changes to the caller's list have no effect until
        // setData is called again.
        this.questionInfos.addAll(questionInfos);

        addQuestionViews();
    }

    protected void addQuestionViews(){
        // Both lists are cleared together so that questionViews matches the flow layout's
        // children.
        flowLayout.removeAllViews();
        questionViews.clear();

        for(int index =0; index < questionInfos.size();index++){
            EnDicStuDetailTitleQuestionView questionView = new EnDicStuDetailTitleQuestionView(getContext());
            questionView.setData(questionInfos.get(index));
            FlowLayout2.LayoutParams params = new FlowLayout2.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // The cast truncates. At density 2.0 the margins are 8px and 10px; at density 1.5 they
            // are 6px and 7px (7.5 becomes 7).
            params.topMargin = (int)(4*density);
            params.leftMargin = (int)(5*density);
            params.rightMargin = (int)(5*density);
            params.bottomMargin = (int)(4*density);
            questionView.setPlayClickedListener(playClickListener);
            questionViews.add(questionView);
            flowLayout.addView(questionView, params);
        }
    }

    protected PlayClickListener playClickListener = new PlayClickListener() {
        @Override
        public void onPlayClick(String audio) {
            // currentAudio is passed to every row, and each row compares it with its own
            // english_audio.
            currentAudio = audio;

            for (EnDicStuDetailTitleQuestionView questionView : questionViews){
                questionView.onPlayOther(currentAudio);
            }
        }
    };

    public FlowLayout2.Status getExpandStatus() {
        return expandStatus;
    }

    public void setExpandStatus(FlowLayout2.Status expandStatus) {
        this.expandStatus = expandStatus;
        // The status is stored even before flowLayout exists, but it is applied only when
        // flowLayout is non-null at this call.
        if(flowLayout != null){
            flowLayout.setMode(expandStatus);
        }
    }

    public int getLineNum() {
        if(flowLayout != null){
            return flowLayout.getLineCount();
        }
        // Returns 0 when there is no flow layout.
        return 0;
    }
}
