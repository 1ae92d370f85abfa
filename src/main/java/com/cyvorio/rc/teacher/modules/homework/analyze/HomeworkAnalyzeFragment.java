/*
 * Shows a teacher the per-question overview of one homework or practice set, with a
 * pull-to-refresh list of questions and an optional drop-down that filters the list by question
 * type. onViewCreatedImpl reads the fragment arguments, picks the list adapter and which header
 * parts are visible, and starts the first load. onProcess builds the request URL from homeworkId,
 * mathHomeworkType, subjectType, homeworkQuestionType and the selected type, and fetches the data.
 * onGet then fills the list, the type drop-down and the average-rate text, and wires row clicks to
 * detail, statistics, listen-text, poem or video screens. The fields set from the arguments are
 * shared by all of these steps, so they must be read before any load starts.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlinePhonicsHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlinePoemReadInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.QuestionAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.QuestionPhonicsAdapter;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.detail.QuestionStatisticsFragment;
import com.cyvorio.rc.teacher.modules.homework.poety.PoemVideoFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.ListenTextPreviewFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.EnCourseUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.LoadMoreListView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The same fragment serves two kinds of data: when homeworkQuestionType is "3001" it works with
 * phonicsHomeworkDetail and questionPhonicsAdapter, and otherwise with homeworkDetail and
 * questionAdapter.
 */
public class HomeworkAnalyzeFragment extends BaseUIFragment<UIFragmentHelper> {

    private SwipeRefreshLayout swipeRefreshLayout;

    @AttachViewId(R.id.header_view)
    private RelativeLayout headerView;
    @AttachViewId(R.id.drop_select_container)
    private ViewGroup dropSelectContainer;
    @AttachViewId(R.id.question_type_txt)
    private TextView questionTypeText;
    @AttachViewId(R.id.question_type_list)
    private ListView questionTypeList;
    @AttachViewId(R.id.drop_arrow)
    private ImageView dropArrow;
    @AttachViewId(R.id.question_type_list_container)
    private ViewGroup questionTypeListContainer;
    @AttachViewId(R.id.average_right_rate_txt)
    private TextView averageRightRateText;

    private LoadMoreListView loadMoreListView;

    @AttachViewId(R.id.divider_line)
    private View dividerLine;

    private QuestionTypeAdapter questionTypeAdapter;

    /**
     * The last successfully loaded detail; row and type clicks index into its lists by adapter
     * position, so it must match what the adapters show.
     */
    private OnlineHomeworkDetail homeworkDetail;

    private OnlinePhonicsHomeworkDetail phonicsHomeworkDetail;

    private QuestionAdapter questionAdapter;
    private QuestionPhonicsAdapter questionPhonicsAdapter;

    private String homeworkId;
    /**
     * Read from the arguments with a default of 0; pull-to-refresh only reloads when this is above
     * zero.
     */
    private int submitNum;
    /**
     * When this is 1, the type header is never shown and the non-await request ignores subjectType
     * and the type filter.
     */
    private int mathHomeworkType;
    /**
     * Decides which adapter is attached, which URL onProcess builds and whether the header is
     * hidden.
     */
    private String homeworkQuestionType;
    //类型下拉列表是否展开
    private boolean expanded = false;

    /**
     * True when opened with "from_await"; it switches to the await request URLs, the "练习概览" title,
     * hides the average rate and passes false as the adapters' second argument.
     */
    private boolean fromAwait;

    private String subjectType = "0";//科目类型

    private String selectedType = "0";//当前选中的类型

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // setSlideable and the typeface preload run before the view exists, so later text views
        // can use the loaded typeface.
        setSlideable(true);
        TypefaceUtils.loadPrimaryTypeface();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with no parent; the framework attaches the returned view itself.
        return View.inflate(getActivity(), R.layout.fragment_homework_analyze, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("题目概览");
        //初始化几个view
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.blue_default));
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        loadMoreListView = (LoadMoreListView) view.findViewById(R.id.loadmore_listview);
        // Without arguments, no adapter is created and no load starts, so the list stays empty.
        if (getArguments() != null) {
            mathHomeworkType = getArguments().getInt("math_homework_type");
            submitNum = getArguments().getInt("submitNum", 0);
            homeworkId = getArguments().getString("homework_id");
            subjectType = getArguments().getString("subject_type");
            fromAwait = getArguments().getBoolean("from_await", false);
            homeworkQuestionType = getArguments().getString("homework_question_type");
            // `fromAwait ? false : true` is simply !fromAwait; both adapters get the same flags so
            // either can be attached below.
            questionAdapter = new QuestionAdapter(getActivity(), fromAwait ? false : true, mathHomeworkType);
            questionPhonicsAdapter = new QuestionPhonicsAdapter(getActivity(),fromAwait ? false : true,mathHomeworkType);
            if (fromAwait) {
                getUIFragmentHelper().getBoxTitleBar().setTitle("练习概览");
            }
            if (TextUtils.equals("3001", homeworkQuestionType)) {
                loadMoreListView.setAdapter(questionPhonicsAdapter);
                questionTypeList.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(questionTypeList, View.VISIBLE);
            } else {
                loadMoreListView.setAdapter(questionAdapter);
            }

            // The first load uses type 1; onPreAction and onFail treat type 2 (refresh and type
            // change) differently.
            loadData(1, 1);
        }

        // The header with the type drop-down appears only for a filtered subject, not when
        // mathHomeworkType is 1 or subjectType is "0". questionTypeAdapter is created under this
        // same condition, and onGet fills it only under the same condition, so it is non-null
        // whenever it is used there. The arrow stays hidden until a load returns more than one
        // type.
        if (mathHomeworkType != 1 && !TextUtils.equals(subjectType, "0")) {
            headerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(headerView, View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(dividerLine, View.VISIBLE);
            dropSelectContainer.setOnClickListener(dropClickListener);
            dropArrow.setVisibility(View.GONE);
            questionTypeAdapter = new QuestionTypeAdapter(getActivity());
            questionTypeList.setAdapter(questionTypeAdapter);
        }

        // These checks run after the one above, so they win: for example, with subjectType "1" the
        // header is first shown and then hidden again here.
        if (Utils.isLinkHomework(homeworkQuestionType) || "3007".equals(homeworkQuestionType)) {
            headerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(headerView, View.GONE);
            dividerLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(dividerLine, View.GONE);
        }

        // Also resets the title, so for "3005" or "3006" the title is "题目概览" even when fromAwait
        // had set "练习概览".
        if (TextUtils.equals("3005", homeworkQuestionType) || TextUtils.equals("3006", homeworkQuestionType)) {
            headerView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(headerView, View.GONE);
            getUIFragmentHelper().getBoxTitleBar().setTitle("题目概览");
        }
    }

    /**
     * 下拉框点击事件
     */
    private View.OnClickListener dropClickListener = new View.OnClickListener() {
        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // The id check keeps the toggle tied to the header container; type rows get their own
            // listener in QuestionTypeAdapter.
            if (v.getId() == R.id.drop_select_container) {
                UmengUtils.onEvent(UmengUtils.homeworkQuestionResultType);
                toggleDropList();
            }

        }
    };

    /**
     * 刷新监听
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With no submissions there is nothing to reload, so only the spinner is stopped.
            // Otherwise the current selectedType is reloaded, so a chosen type filter survives a
            // pull-to-refresh.
            if (submitNum > 0) {
                loadData(1, 2, selectedType);
            } else {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    };

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // For type 2 loads the existing content stays on screen instead of being replaced by a
        // loading state.
        if (type == 2) {
            showContent();
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... data) {
        // Await (unpublished) data is chosen in this order: link homework, special English course,
        // "3001", then the general await URL. Only the link URL ignores the selected type.
        if (fromAwait) {
            String selectedType = "0";
            // The first extra argument, when given, is the selected type id or name; without one
            // "0" is used. This local variable hides the field of the same name.
            if (null != data && data.length > 0) {
                selectedType = data[0] + "";
            }
            if (Utils.isLinkHomework(homeworkQuestionType)) {
                return new DataAcquirer<OnlineHomeworkDetail>().get(OnlineServices.getHomeworkPreviewLinkUrl(homeworkId), new OnlineHomeworkDetail());

            }
            if(EnCourseUtils.isSpecialCourseType(homeworkQuestionType)){
                return new DataAcquirer<OnlineHomeworkDetail>().get(OnlineServices
                        .getEnCourseQuestionsUrl(homeworkId, mathHomeworkType,
                                subjectType, selectedType), new OnlineHomeworkDetail());
            }
            if (TextUtils.equals("3001", homeworkQuestionType)) {
                return new DataAcquirer<OnlinePhonicsHomeworkDetail>().get(OnlineServices
                        .getPhonicsUnpublishedPreviewUrl(homeworkId, mathHomeworkType,
                                subjectType, selectedType), new OnlinePhonicsHomeworkDetail());
            }
            return new DataAcquirer<OnlineHomeworkDetail>().get(OnlineServices.getAwaitQuestionsUrl(homeworkId,
                    mathHomeworkType, subjectType, selectedType), new OnlineHomeworkDetail());
        }
        // Non-await requests: mathHomeworkType 1 and subjectType "0" both use the plain analyze
        // URL, and any other subject uses the by-type URL with the selected type.
        if (mathHomeworkType == 1) {
            return new DataAcquirer<OnlineHomeworkDetail>().get(OnlineServices.getHomeworkAnalyzeUrl(homeworkId,
                    mathHomeworkType, subjectType), new OnlineHomeworkDetail());
        }

        String url;
        switch (subjectType) {
            case "0":
                url = OnlineServices.getHomeworkAnalyzeUrl(homeworkId,
                        mathHomeworkType, subjectType);
                break;
            default:
                String selectedType = "0";
                if (null != data && data.length > 0) {
                    selectedType = data[0] + "";
                }
                url = OnlineServices.getHomeworkAnalyzeByTypeUrl(homeworkId, selectedType, subjectType);
                break;
        }

        return new DataAcquirer<OnlineHomeworkDetail>().get(url, new OnlineHomeworkDetail());
    }

    @Override
    public void onGet(int action, int type, BaseObject result) {
        super.onGet(action, type, result);
        // The result is cast according to homeworkQuestionType, in step with the adapter chosen in
        // onViewCreatedImpl.
        if (TextUtils.equals(homeworkQuestionType, "3001")) {
            phonicsHomeworkDetail = (OnlinePhonicsHomeworkDetail) result;
            questionPhonicsAdapter.setItems(phonicsHomeworkDetail.questionList);

            questionTypeText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(questionTypeText, View.VISIBLE);
            if (phonicsHomeworkDetail.typeList != null && mathHomeworkType != 1 && !TextUtils.equals(subjectType, "0")) {

                // More than one type turns the header into a drop-down. Exactly one type makes it
                // a fixed label by removing the click listener. An empty list leaves the header
                // unchanged.
                if (phonicsHomeworkDetail.typeList.size() > 1) {
                    dropArrow.setVisibility(View.VISIBLE);
                    questionTypeAdapter.setItems(phonicsHomeworkDetail.typeList);
                    questionTypeAdapter.notifyDataSetChanged();
                } else if (phonicsHomeworkDetail.typeList.size() == 1) {
                    dropSelectContainer.setOnClickListener(null);
                    questionTypeText.setText(phonicsHomeworkDetail.typeList.get(0).typeName);
                    dropArrow.setVisibility(View.GONE);
                }
            }
            // Stale per-list state is cleared after the phonics items are set.
            clearListTags();
        } else {
            homeworkDetail = (OnlineHomeworkDetail) result;
            questionTypeText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(questionTypeText, View.VISIBLE);

            if (null != homeworkDetail.types && mathHomeworkType != 1 && !TextUtils.equals(subjectType, "0")) {

                if (homeworkDetail.types.size() > 1) {
                    dropArrow.setVisibility(View.VISIBLE);
                    questionTypeAdapter.setItems(homeworkDetail.types);
                    questionTypeAdapter.notifyDataSetChanged();
                } else if (homeworkDetail.types.size() == 1) {
                    dropSelectContainer.setOnClickListener(null);
                    questionTypeText.setText(homeworkDetail.types.get(0).typeName);
                    dropArrow.setVisibility(View.GONE);
                }
            }
            // A negative rate means no submissions, and the "暂无学生提交" text is shown instead. For
            // example, 85 is formatted into R.string.average_right_rate as "85" and then "%" is
            // appended.
            int average = homeworkDetail.averageRightRate;
            if (average < 0) {
                averageRightRateText.setText("暂无学生提交");
            } else {
                averageRightRateText.setText(String.format(getString(R.string
                        .average_right_rate), average + "") + "%");
            }
            averageRightRateText.setVisibility(fromAwait ? View.GONE : View.VISIBLE);
            VdsAgent.onSetViewVisibility(averageRightRateText, fromAwait ? View.GONE : View.VISIBLE);

            // The map is cleared before the new question list is set.
            clearListTags();
            questionAdapter.setItems(homeworkDetail.questions);
            // The listeners are set again on every successful load, so they always read the latest
            // homeworkDetail.questions.
            questionAdapter.setItemClickListener(new QuestionAdapter
                    .OnItemClickListener() {
                @Override
                public void onItemClick(OnlineHomeworkDetail.Question question) {
                }

                @Override
                public void onItemClick(int position) {
                    UmengUtils.onEvent(UmengUtils.homeworkQuestionDetailChoice);
                    Bundle args = null;
                    // Subject "0" opens the per-question statistics screen, "1" and "2" open the
                    // question detail screen, and any other subject value ignores the click.
                    switch (subjectType) {
                        case "0":
                            args = new Bundle();
                            args.putInt("math_homework_type", mathHomeworkType);
                            args.putString("homework_id", homeworkId);
                            args.putSerializable("question", homeworkDetail.questions.get(position));
                            QuestionStatisticsFragment statisticsFragment =
                                    (QuestionStatisticsFragment) Fragment.instantiate(getActivity(),
                                            QuestionStatisticsFragment.class.getName
                                                    (), args);
                            showFragment(statisticsFragment);
                            break;
                        case "1":
                        case "2":
                            // 21: 听读文本题, 48: 诗词视频题
                            if (homeworkDetail.questions.get(position).questionType == 21) {
                                openListenTextPreview(homeworkDetail.questions, position);
                                return;
                            }
                            if (homeworkDetail.questions.get(position).questionType == 48) {
                                openPoemVideo(homeworkDetail.questions.get(position));
                                return;
                            }
                            args = new Bundle();
                            args.putInt("math_homework_type", mathHomeworkType);
                            args.putString("homework_id", homeworkId);
                            args.putSerializable("question", homeworkDetail.questions.get
                                    (position));
                            // homework_index is 1-based, so the row at position 2 is shown as
                            // question 3.
                            args.putInt("homework_index", position + 1);
                            args.putString("subject", subjectType);
                            args.putString("subject_type", subjectType);
                            QuestionDetailFragment detailFragment =
                                    (QuestionDetailFragment)
                                            Fragment.instantiate(getActivity(),
                                                    QuestionDetailFragment
                                                            .class.getName(),
                                                    args);
                            showFragment(detailFragment);
                            break;
                    }
                }
            });
            questionAdapter.setVideoLayoutClickListener(new QuestionAdapter.OnVideoLayoutClickListener() {
                @Override
                public void onVideoLayoutClick(OnlineHomeworkDetail.Question question) {
                    // Questions without videoInfo do nothing, because the player needs its URL,
                    // cover and title.
                    if (question.videoInfo == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("video_id", question.videoId);
                    bundle.putString("video_url", question.videoInfo.videoUrl);
                    bundle.putString("video_cover_img", question.videoInfo.coverUrl);
                    bundle.putString("video_title_name", question.videoInfo.title);
                    VideoPlayFragment videoPlayFragment = VideoPlayFragment
                            .newFragment(getActivity(), VideoPlayFragment.class);
                    videoPlayFragment.setArguments(bundle);
                    showFragment(videoPlayFragment);
                }
            });
        }

        // The spinner started by a refresh or a type change is stopped only after the new data is
        // applied.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    @Override
    public void onFail(int action, int type, BaseObject result) {
        // showContent runs first so the error toast and empty view appear over the content, not
        // over a loading state.
        showContent();
        if (null != result) {
            String errorMsg = ErrorManager.getInstance().getErrorHint(result.getRawResult(),
                    result.getErrorDescription());
            ToastUtil.showToast(getActivity(), errorMsg);
            // The full-screen error is shown only when the active adapter has no rows; a failed
            // refresh keeps the list that is already loaded.
            int shownCount = TextUtils.equals("3001", homeworkQuestionType)
                    ? questionPhonicsAdapter.getCount() : questionAdapter.getCount();
            if (shownCount == 0) {
                getUIFragmentHelper().getEmptyView().showError("", errorMsg);
            }
        }
        // For type 2 loads the list's loading footer is hidden so it does not stay visible after
        // the failure.
        if (type == 2) {
            loadMoreListView.setLoadingFootVisible(false);
        }

        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private void openPoemVideo(OnlineHomeworkDetail.Question question) {
        // extraInfo holds a JSON object with the video, audio, cover, title and type fields.
        // Missing keys become "" or 0 through optString and optInt.
        final String analysisDeduction = question.extraInfo;

        try {
            // If a poem screen is already on top, a second tap does not stack another one. The
            // cast and JSON parsing sit inside the try, so a failure there is only printed and
            // nothing opens.
            if (((MainActivity) getActivity()).getTopFragment() instanceof PoemVideoFragment) {
                return;
            }
            JSONObject jsonObject = new JSONObject(analysisDeduction);
            String videoUrl = jsonObject.optString("video_url");
            String title = jsonObject.optString("title");
            int type = jsonObject.optInt("type");
            String coverImage = jsonObject.optString("cover_image");
            OnlinePoemReadInfo.PoemModule poemModule = new OnlinePoemReadInfo.PoemModule();
            poemModule.title = title;
            poemModule.videoUrl = videoUrl;
            poemModule.type = type;
            poemModule.questionId = question.questionId;//题目id
            poemModule.coverImage = coverImage;
            poemModule.mediaType = jsonObject.optInt("media_type");
            poemModule.audioUrl = jsonObject.optString("audio_url");

            PoemVideoFragment poemVideoFragment = PoemVideoFragment
                    .newFragment(getActivity(), PoemVideoFragment.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("poem_video_info", poemModule);
            poemVideoFragment.setArguments(bundle);
            showFragment(poemVideoFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开听读文本预览
     */
    private void openListenTextPreview(List<OnlineHomeworkDetail.Question> list, int index) {
        // Only questions of type 21 are passed to the preview; other questions are left out.
        List<OnlineHomeworkDetail.Question> data = new ArrayList<>();
        for (OnlineHomeworkDetail.Question question : list) {
            if (question.questionType == 21) {
                data.add(question);
            }
        }
        ListenTextPreviewFragment fragment = ListenTextPreviewFragment.newFragment
                (getActivity(), ListenTextPreviewFragment.class);
        Bundle bdl = new Bundle();
        bdl.putString("bundle_args_source", "sorce_from_await");
        // The cast to ArrayList lets the list be stored with putSerializable.
        bdl.putSerializable("bundle_args_homework_detail_infos", (ArrayList) data);
        bdl.putInt("bundle_args_index", index);
        fragment.setArguments(bdl);
        showFragment(fragment);

    }


    private void clearListTags() {
        // The list view may carry a HashMap under R.id.id_attached; emptying it keeps entries from
        // before a reload out of the new list. When no map is attached, nothing happens.
        HashMap<String, Object> hashMap = (HashMap<String, Object>) loadMoreListView.getTag(R.id
                .id_attached);
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * 展开和收起下拉列表
     */
    private void toggleDropList() {
        ObjectAnimator objectAnimator;
        // The arrow turns from 0 to 180 degrees when the list opens and back when it closes, over
        // 500 ms. The list container is shown or hidden at once, not animated. expanded flips only
        // after the animation starts, so each call reverses the previous one.
        if (!expanded) {
            objectAnimator = ObjectAnimator.ofFloat(dropArrow, "rotation", 0f, 180f);
            questionTypeListContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(questionTypeListContainer, View.VISIBLE);
        } else {
            objectAnimator = ObjectAnimator.ofFloat(dropArrow, "rotation", 180f, 0f);
            questionTypeListContainer.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(questionTypeListContainer, View.GONE);
        }
        AnimatorSet set = new AnimatorSet();
        set.setDuration(500);
        set.playTogether(objectAnimator);
        set.start();
        expanded = !expanded;
    }

    /**
     * Lists the types from the last load in the drop-down. Tapping a row reloads the questions for
     * that type.
     */
    public class QuestionTypeAdapter extends SingleTypeAdapter<OnlineHomeworkDetail.Type> {

        public QuestionTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // Rows are reused: a new row is inflated and its holder stored as the tag only when
            // convertView is null.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(context, R.layout.question_type_item, null);
                viewHolder.titleText = (TextView) view.findViewById(R.id.question_type_txt);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }


            viewHolder.titleText.setText(((OnlineHomeworkDetail.Type) getItem(position)).typeName);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The row index is looked up in the same detail list the adapter was filled
                    // from in onGet. The click closes the drop-down, sets the header label, starts
                    // a type-2 load and shows the spinner. It stores selectedType so that a later
                    // pull-to-refresh reloads this type. The phonics path sends and stores the
                    // type name, and the other path uses the type id.
                    if (TextUtils.equals("3001", homeworkQuestionType)) {
                        toggleDropList();
                        OnlineHomeworkDetail.Type type = phonicsHomeworkDetail.typeList.get(position);
                        questionTypeText.setText(type.typeName);
                        loadDefaultData(2, type.typeName);
                        swipeRefreshLayout.setRefreshing(true);
                        selectedType = type.typeName;
                    } else {
                        toggleDropList();
                        OnlineHomeworkDetail.Type type = homeworkDetail.types.get(position);
                        questionTypeText.setText(type.typeName);
                        loadDefaultData(2, type.typeId);
                        swipeRefreshLayout.setRefreshing(true);
                        selectedType = type.typeId;
                    }

                }
            });
            return view;
        }

        class ViewHolder {
            public TextView titleText;
        }
    }
}
