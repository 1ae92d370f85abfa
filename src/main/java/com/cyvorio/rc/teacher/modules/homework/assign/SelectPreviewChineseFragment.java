/*
 * Shows the Chinese review question types as a vertical list and opens a follow-up screen for the
 * one a teacher taps. onViewCreatedImpl wires the adapter and starts a load. onProcess fetches the
 * type list from the review-type URL, and onGet passes its questionTypes to PreviewAdapter, which
 * binds each entry into a PreviewHolder. A tap travels from the holder through the OnItemClick
 * callback back into the fragment. The fragment stamps the subject type onto the item and routes
 * it by its type code in openQuestionType.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseReviewInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.ChiReviewPackageFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

public class SelectPreviewChineseFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Only read in onCreateImpl; the bundle built in openQuestionType carries the constant 13
     * instead of this field.
     */
    private int mHomeworkType;
    private RecyclerView mPreviewRv;
    private PreviewAdapter mPreviewAdapter;
    /**
     * Fixed to "1" in onCreateImpl, then copied into each clicked item's extraText and into the
     * "subject_type" argument of the next screen.
     */
    private String mSubjectType;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
           // The default of 13 applies only when arguments exist but lack the key; with no
           // arguments at all the field stays 0.
           mHomeworkType = getArguments().getInt("homework_type", 13);
        }
        mSubjectType = "1";
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_preview_chinese, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle("复习巩固");

        mPreviewRv = (RecyclerView) view.findViewById(R.id.rv_preview);
        // The callback writes mSubjectType into the clicked QuestionType itself, so the object
        // serialized into the next screen's bundle already carries it.
        mPreviewAdapter = new PreviewAdapter(new OnItemClick() {
            @Override
            public void onItemClick(OnlineChineseReviewInfo.QuestionType questionType) {
                questionType.extraText = mSubjectType;
                openQuestionType(questionType);
            }
        });
        mPreviewRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mPreviewRv.setAdapter(mPreviewAdapter);

        // The list shows no rows until onGet supplies data, because the adapter's list starts out
        // null.
        loadData(0, 1);
    }

    private void openQuestionType(OnlineChineseReviewInfo.QuestionType questionType) {
        // Logs the tap with the type's title as the group name before any navigation happens.
        BoxLogUtils.logEventWithParams("hzxx078", BoxLogUtils.ChineseSubjectLog.buildGroupNameParams(questionType.title), false);
        // Every destination receives this same bundle: subject type, the title as group name,
        // homework type 13 and the whole QuestionType under "type_review_package".
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", mSubjectType);
        bundle.putString("group_name", questionType.title);
        bundle.putInt("homework_type", 13);
        bundle.putSerializable("type_review_package", questionType);
        // Routes by the type code from the fetched data: 1 opens unit selection, 4 sentence
        // practice, 5 literature. Any other code, for example 2 or 3, falls to the review-package
        // screen.
        switch (questionType.type) {
            case 1:
                SelectChReviewUnitFragment wrongReview = newFragment(getActivity(), SelectChReviewUnitFragment.class);
                wrongReview.setArguments(bundle);
                showFragment(wrongReview);
                break;
            case 4:
                // Fragment.instantiate attaches the bundle as arguments at creation, which gives
                // the same result as setArguments in the other branches.
                SentencePracticeFragment sentencePracticeFragment = (SentencePracticeFragment) Fragment.instantiate(getActivity(), SentencePracticeFragment.class.getName(), bundle);
                showFragment(sentencePracticeFragment);
                break;
            case 5:
                LiteratureMainFragment literatureMainFragment = (LiteratureMainFragment) Fragment.instantiate(getActivity(), LiteratureMainFragment.class.getName(), bundle);
                showFragment(literatureMainFragment);
                break;
            default:
                ChiReviewPackageFragment reviewPackageFragment = newFragment(getActivity(), ChiReviewPackageFragment.class);
                reviewPackageFragment.setArguments(bundle);
                showFragment(reviewPackageFragment);
                break;
        }
    }

    @Override
    public BaseObject onProcess(int id, int what, Object... params) {
        // id, what and params are ignored: every call requests the same review-type list URL and
        // parses it into a fresh OnlineChineseReviewInfo.
        DataAcquirer<OnlineChineseReviewInfo> finalAcquirer = new DataAcquirer<OnlineChineseReviewInfo>();
        String apiUrl = OnlineServices.getChineseReviewTypeListUrl();
        OnlineChineseReviewInfo reviewInfo = new OnlineChineseReviewInfo();
        return finalAcquirer.get(apiUrl, reviewInfo);
    }

    @Override
    public void onGet(int id, int what, BaseObject result, Object... params) {
        super.onGet(id, what, result, params);
        // Results of any other type are ignored, leaving whatever list the adapter already shows.
        if (result instanceof OnlineChineseReviewInfo) {
            OnlineChineseReviewInfo chineseReviewInfo = (OnlineChineseReviewInfo) result;
            // setData keeps this list reference itself rather than a copy and redraws all rows.
            mPreviewAdapter.setData(chineseReviewInfo.questionTypes);
        }
    }

    @Override
    public void onFail(int id, int what, BaseObject error, Object... params) {
        // No handling beyond the base class, so the list keeps its previous contents, which are
        // empty after a first failed load.
        super.onFail(id, what, error, params);
    }

    private interface OnItemClick {
        void onItemClick(OnlineChineseReviewInfo.QuestionType questionType);
    }

    private static class PreviewAdapter extends RecyclerView.Adapter<PreviewHolder> {

        private List<OnlineChineseReviewInfo.QuestionType> types;
        private OnItemClick listener;

        public PreviewAdapter(OnItemClick listener) {
            this.listener = listener;
        }

        @Override
        public PreviewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(PreviewHolder holder, int position) {
            bindHolder(holder, position);
        }

        public PreviewHolder createHolder(ViewGroup parent, int viewType) {
            return new PreviewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.assign_preview_type_item, parent, false));
        }

        public void bindHolder(PreviewHolder holder, int position) {
            // Every row gets the same listener; position indexes the current list directly.
            holder.bind(types.get(position), listener);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so binding never runs. This covers the time before
            // the first onGet and a response without questionTypes.
            return types == null ? 0 : types.size();
        }

        public void setData(List<OnlineChineseReviewInfo.QuestionType> types) {
            this.types = types;
            notifyDataSetChanged();
        }
    }

    private static class PreviewHolder extends RecyclerView.ViewHolder {

        private ImageView iconIv;
        private TextView titleTv;
        private TextView contentTv;
        private ImageView tagView;

        private OnlineChineseReviewInfo.QuestionType questionType;
        private OnItemClick listener;

        public PreviewHolder(View itemView) {
            super(itemView);
            iconIv = (ImageView) itemView.findViewById(R.id.iv_icon);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
            contentTv = (TextView) itemView.findViewById(R.id.tv_content);
            tagView = (ImageView) itemView.findViewById(R.id.iv_review_tag_new);
            // Attached once per holder, this handler reads whatever bind last set, so a recycled
            // row reports the item it currently shows. Before the first bind the listener is null
            // and clicks do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (listener != null) {
                        listener.onItemClick(questionType);
                    }
                }
            });
        }

        public void bind(OnlineChineseReviewInfo.QuestionType questionType, OnItemClick listener) {
            this.questionType = questionType;
            this.listener = listener;
            ImageUtil.displayImage(questionType.icon, iconIv, R.drawable.hd_default_image);
            titleTv.setText(questionType.title);
            contentTv.setText(questionType.description);
            // A null or empty flag hides the tag image and any other value shows it. Both branches
            // set visibility because a reused holder may carry the previous row's state.
            if (TextUtils.isEmpty(questionType.flag)) {
                tagView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
            }
        }

    }

}
