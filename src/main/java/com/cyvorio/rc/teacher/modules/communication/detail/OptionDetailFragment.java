/*
 * Shows one answer option of a multi-choice survey: its question text, an optional image, how many
 * people chose it, and the list of those people. onCreateImpl takes the notice id and the option
 * from the arguments. onViewCreatedImpl sets up an empty list and starts the load. onProcess
 * fetches the detail for that notice and option, and onGet stores it and fills the views through
 * showDetail.
 */
package com.cyvorio.rc.teacher.modules.communication.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiSurveyDetailInfoBase;
import com.cyvorio.rc.teacher.modules.beans.OnlineOptionDetail;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;

public class OptionDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.tv_question)
    private TextView questionText;
    @AttachViewId(R.id.iv_question)
    private ImageView questionImage;
    @AttachViewId(R.id.tv_option_count)
    private TextView optionCount;
    @AttachViewId(R.id.recycleView)
    private RecyclerView recyclerView;

    private String noticeId;
    private OnlineMultiSurveyDetailInfoBase.Option option;

    private ChoiceSubmitUserAdapter adapter;

    private OnlineOptionDetail detail;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setAnimationType(AnimType.ANIM_NONE);
        // Without arguments, noticeId and option stay null.
        if (getArguments() != null) {
            noticeId = getArguments().getString("noticeId");
            option = (OnlineMultiSurveyDetailInfoBase.Option) getArguments().getSerializable("option");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_multi_survey_option_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("答案详情");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data, so the empty view shows until onGet supplies the users.
        adapter = new ChoiceSubmitUserAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_empty_notice);
        recyclerView.setAdapter(adapter);
        loadDefaultData(1);
    }

    @Override
    public BaseObject onProcess(int what, int type, Object... params) {
        // The request id is ignored: every load fetches the same option detail and parses it into
        // an OnlineOptionDetail.
        String url = OnlineServices.getOptionDetailUrl(noticeId, option.optionId);
        return new DataAcquirer<BaseObject>().get(url, new OnlineOptionDetail());
    }

    @Override
    public void onGet(int what, int type, BaseObject baseObject, Object... params) {
        super.onGet(what, type, baseObject, params);
        detail = (OnlineOptionDetail) baseObject;
        showDetail();
    }

    private void showDetail() {
        // The question text is index and content joined with no separator between them.
        questionText.setText(detail.index + detail.content);
        // The image is loaded and shown only for a non-empty URL that starts with "http";
        // otherwise the image view is hidden.
        if (!TextUtils.isEmpty(detail.imageUrl) && detail.imageUrl.startsWith("http")) {
            ImageFetcher.getInstance().loadImage(detail.imageUrl,
                    new RoundedBitmapDisplayer(questionImage, 0, 0, 0, 2),
                    R.drawable.default_img);
            questionImage.setVisibility(View.VISIBLE);
        } else {
            questionImage.setVisibility(View.GONE);
        }
        // The count is the size of the users list: 3 users display "3人选择此项".
        optionCount.setText(detail.users.size() + "人选择此项");
        // setNewData replaces the adapter's list with the loaded users.
        adapter.setNewData(detail.users);
    }
}
