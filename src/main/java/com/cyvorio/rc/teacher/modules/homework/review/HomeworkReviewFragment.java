/*
 * Lists review types fetched from the server and opens the practice screen for the type a teacher
 * taps. onCreateImpl reads subject_type and homework_type from the arguments. onViewCreatedImpl
 * sets the title and hint, attaches an empty adapter and calls loadData with tag 0, which
 * onProcess turns into a request for the type list. onGet fills the adapter or shows an empty
 * view. onItemClick records the tapped type's update time, logs the tap and starts
 * SentencePracticeFragment or LiteratureMainFragment. A homeworkType of 7 switches the hint,
 * request parameter and empty-view text to their other wording.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineChineseReviewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewTypeInfo;
import com.cyvorio.rc.teacher.modules.homework.assign.LiteratureMainFragment;
import com.cyvorio.rc.teacher.modules.homework.assign.SentencePracticeFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class HomeworkReviewFragment extends BaseUIFragment<UIFragmentHelper> implements AdapterView.OnItemClickListener {

    /**
     * Passed on unchanged in the bundle of the fragment opened from a tapped row.
     */
    private String subjectType;
    private ListView typeListView;
    private OnlineReviewTypeInfo reviewTypeInfo;
    /**
     * Read from the arguments. A value of 7 selects the "zhuanti" request parameter and the other
     * hint and empty text; any other value uses the default ones.
     */
    private int homeworkType;
    private ReviewTypeAdapter typeAdapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            subjectType = getArguments().getString("subject_type");
            homeworkType = getArguments().getInt("homework_type");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_review, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // The title comes from the "practice_title" argument.
        getUIFragmentHelper().getBoxTitleBar().setTitle(getArguments().getString("practice_title"));
        TextView topHint = (TextView) view.findViewById(R.id.tv_top_hint);
        topHint.setText(homeworkType == 7 ? "请选择专题类型" : "请选择复习类型");
        typeListView = (ListView) view.findViewById(R.id.lv_review_type_list);
        typeAdapter = new ReviewTypeAdapter(getContext());
        typeListView.setAdapter(typeAdapter);
        // Tag 0 is the only tag onProcess handles itself, so this call starts the type-list
        // request.
        loadData(0, 1);
    }

    /**
     * Builds the type-list URL and fetches it into an OnlineReviewTypeInfo; other tags go to the
     * base class.
     */
    @Override
    public BaseObject onProcess(int tag, int type, Object... params) {
        if (tag == 0) {
            String url = OnlineServices.getReviewTypeListUrl(homeworkType == 7 ? "zhuanti" : "");
            return new DataAcquirer<OnlineReviewTypeInfo>().get(url, new OnlineReviewTypeInfo());
        }
        return super.onProcess(tag, type, params);
    }

    /**
     * reviewTypeInfo is kept so onItemClick can look up the tapped entry by position.
     */
    @Override
    public void onGet(int tag, int type, BaseObject response, Object... params) {
        super.onGet(tag, type, response, params);
        reviewTypeInfo = (OnlineReviewTypeInfo) response;
        // The click listener is attached only once there are items, so onItemClick cannot run
        // while reviewTypeInfo is unset. With no items the empty view is shown instead.
        if (reviewTypeInfo.typeInfos.size() > 0) {
            typeAdapter.setItems(reviewTypeInfo.typeInfos);
            typeListView.setOnItemClickListener(this);
        } else {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(R.drawable.icon_class_empty, homeworkType == 7 ? "暂无专题训练类型" : "暂无复习巩固类型");
        }
    }

    /**
     * Every tap records the update time, logs and hides the new tag. Only types 5 and 6 open a new
     * screen; other types fall through the switch with no navigation.
     */
    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        OnlineReviewTypeInfo.TypeInfo typeInfo = reviewTypeInfo.typeInfos.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", subjectType);
        int type = typeInfo.type;
        logReviewType(type);
        // The key joins the prefix, the current user id and the type, so user 42 and type 5 give
        // "practice_type425". The stored value is the type's updateTime as a long.
        PreferencesController.putLong("practice_type" + Utils.getCurrentUserId() + type, Long.valueOf(typeInfo.updateTime));
        // The tapped row's new tag is hidden straight away, without reloading the list.
        View newIcon = view.findViewById(R.id.iv_review_tag_new);
        newIcon.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(newIcon, View.INVISIBLE);
        switch (type) {
            case 5:
                // Sentence practice takes its books and sections as the review sentence topic (homework
                // type 13, review type 4), the type it is assigned as.
                bundle.putInt("homework_type", 13);
                bundle.putSerializable("type_review_package", new OnlineChineseReviewInfo.QuestionType(4));
                SentencePracticeFragment sentenceFragment = (SentencePracticeFragment) Fragment.instantiate(getActivity(), SentencePracticeFragment.class.getName(), bundle);
                showFragment(sentenceFragment);
                break;
            // The literature screen receives only subject_type in its bundle.
            case 6:
                LiteratureMainFragment literatureFragment = (LiteratureMainFragment) Fragment.instantiate(getActivity(), LiteratureMainFragment.class.getName(), bundle);
                showFragment(literatureFragment);
                break;
        }
    }

    /**
     * Sends an analytics event for types 6 and 5; other types send nothing. The method is
     * protected, so a subclass can change the events.
     */
    protected void logReviewType(int type) {
        switch (type) {
            case 6:
                UmengUtils.onEvent(UmengUtils.topicExerciseLiterary);
                break;
            case 5:
                UmengUtils.onEvent(UmengUtils.topicExerciseSentence);
                break;
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Logs a fixed event id when the fragment is destroyed.
        BoxLogUtils.logEvent("924");
    }
}
