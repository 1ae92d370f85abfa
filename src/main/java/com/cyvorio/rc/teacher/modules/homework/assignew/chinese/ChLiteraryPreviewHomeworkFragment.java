/*
 * Previews the questions of one literary (poem reading) item and then passes that item on to class
 * selection for assignment. The item arrives in the fragment arguments, and its courseSectionId
 * builds the preview URL. loadDefaultData drives onProcess, which fetches a ChPoemReadInfo, and
 * onGet then fills the list adapter. From the list, a row can open error feedback or a video
 * player. The bottom button builds a question-id string with getQuestionIds and opens
 * SelectClassFragment.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.ChLiteraryFieldInfo;
import com.cyvorio.rc.teacher.modules.beans.ChPoemReadInfo;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 古诗阅读作业发布中预览题目界面
 */
public class ChLiteraryPreviewHomeworkFragment extends BaseUIFragment<UIFragmentHelper> implements ChLiteraryPreviewAdapter.OnPlayCLicklistener{
    @AttachViewId(R.id.lv_Preview)
    private ListView mPreviewListView;
    private TextView mBottomView;
    private ChLiteraryPreviewAdapter mPreviewAdapter;
    private String mLiteraryId;
    private String mTitle;
    private ChLiteraryFieldInfo.LiteraryItem mLiteraryItem;
    /**
     * Holds the last fetched preview result, whose items back the list adapter.
     */
    private ChPoemReadInfo mpoemReadInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        // The item may be missing. If so, mLiteraryId stays null and is still used for the preview
        // URL in onProcess.
        if (null != getArguments()){
            mLiteraryItem = (ChLiteraryFieldInfo.LiteraryItem) getArguments().getSerializable("intent_ch_literary_item");
            mTitle = getArguments().getString("homework_name");
            if (null != mLiteraryItem){
                mLiteraryId = mLiteraryItem.courseSectionId;
            }
        }

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_ch_literary_preview, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle(mTitle);
        mBottomView = (TextView) view.findViewById(R.id.rl_bottom);
        mBottomView.setOnClickListener(new View.OnClickListener(){

            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // Assignment needs a non-empty item name, because that name becomes the homework
                // name passed to class selection.
                if (mLiteraryItem != null && !TextUtils.isEmpty(mLiteraryItem.name)) {
                    SelectClassFragment selectClassFragment = newFragment(getActivity(), SelectClassFragment.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("homework_assign_type", 1000);
                    bundle.putString("homework_type", "1003");
                    bundle.putString("homework_question_type", "1003");
                    bundle.putString("subject_type", "1");
                    // The list's toString form is what is sent. For example, courseSectionId "s9"
                    // with ids [3, 5] is sent as "[s9|3, s9|5]".
                    bundle.putString("question_ids", getQuestionIds().toString());
                    bundle.putString("homework_name", mLiteraryItem.name);
                    // Passes on the class id this fragment was opened with, so class selection can
                    // start from it.
                    bundle.putString("bundle_args_class_id", getArguments().getString("bundle_args_class_id"));
                    selectClassFragment.setArguments(bundle);
                    showFragment(selectClassFragment);
                }else {
                    ToastUtil.showToast(getContext(), "至少需要两个字符名称");
                }
            }
        });

        mPreviewAdapter = new ChLiteraryPreviewAdapter(getContext(), new OnCallbackListener(){

            @Override
            public void onQuestionFeedback(MultiQuestionInfo multiQuestionInfo) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("question", multiQuestionInfo);
                ErrorQuestionFeedbackFragment questionFeedbackFragment = newFragment(getActivity(), ErrorQuestionFeedbackFragment.class);
                questionFeedbackFragment.setArguments(bundle);
                showFragment(questionFeedbackFragment);
            }

            @Override
            public void onQuestionSelect(MultiQuestionInfo info) {

            }

            @Override
            public void onQuestionRemove(MultiQuestionInfo info) {

            }

            @Override
            public void onQuestionClick(MultiQuestionInfo info, View view) {

            }
        });
        mPreviewListView.setAdapter(mPreviewAdapter);
        mPreviewListView.setDividerHeight(UIUtils.dip2px(0.5f));
        // The adapter reports video play taps back to onPlayClick on this fragment.
        mPreviewAdapter.setPlayClickListener(this);
        // Starts the load that ends in onProcess and then onGet below.
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int type, int firstResult, Object... values) {
        // Builds the preview URL from the courseSectionId read in onCreateImpl.
        String questionIds = OnlineServices.getQuestionlistPreviewUrl(mLiteraryId);
        DataAcquirer<ChPoemReadInfo> dataAcquirer = new DataAcquirer<ChPoemReadInfo>();
        return dataAcquirer.get(questionIds, new ChPoemReadInfo());
    }

    @Override
    public void onGet(int type, int firstResult, BaseObject result, Object... values) {
        super.onGet(type, firstResult, result, values);
        // Assumes the result is the ChPoemReadInfo returned by onProcess. Its items replace the
        // adapter contents.
        mpoemReadInfo = (ChPoemReadInfo) result;
        mPreviewAdapter.setItems(mpoemReadInfo.items);
        mPreviewAdapter.notifyDataSetChanged();
    }


    @Override
    public void onPlayClick(ChPoemReadInfo.PoemReadItemInfo itemInfo) {
        Bundle args = new Bundle();
        args.putString("video_id", itemInfo.videoId);
        args.putString("video_url", itemInfo.videoUrl);
        args.putString("video_cover_img", itemInfo.coverImg);
        args.putString("video_title_name", itemInfo.title);
        args.putString("subject_type", "1");
        VideoPlayFragment videoPlayFragment = newFragment(getActivity(), VideoPlayFragment.class);
        videoPlayFragment.setArguments(args);
        showFragment(videoPlayFragment);
    }

    /**
     * Joins each question id with the item's courseSectionId as "section|id". A missing item, a
     * null list or an empty list gives an empty list.
     */
    public List<String> getQuestionIds() {
        List<String> ids = new ArrayList<>();
        if (mLiteraryItem != null && mLiteraryItem.questionIds != null) {
            if (!mLiteraryItem.questionIds.isEmpty()) {
                for (Integer id : mLiteraryItem.questionIds) {
                    ids.add(mLiteraryItem.courseSectionId + "|" + id);
                }
            }
        }
        return ids;
    }
}
