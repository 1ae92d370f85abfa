/*
 * Lets the teacher pick articles for English homework. Article data for the course sections passed
 * in the arguments is loaded through the shared RolesReadingHelper and listed by a
 * SelectArticleAdapter. Each add or remove from the adapter reaches changeListener, which goes to
 * addArticle or removeArticle; these update the helper's selection, the bottom widget count and
 * the HomeworkService article in that order. The helper's own callback refreshes the list and
 * count, and is set in onViewCreatedImpl and cleared in onDestroyView so it is not left pointing
 * at a destroyed view.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.adapter.SelectArticleAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.widget.EngSelectArticleBottomWidget;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.Collection;

public class SelectArticlesFragment extends BaseUIFragment<UIFragmentHelper> {

    @SystemService("com.knownbox.wb.teacher_assign_task_service")
    private HomeworkService homeworkService;

    private ListView listView;
    private EngSelectArticleBottomWidget bottomWidget;
    private SelectArticleAdapter articleAdapter;

    private RolesReadingHelper rolesReadingHelper;
    private OnlineArticleInfo articleInfo;

    /**
     * Read from the "course_section_ids" argument and passed unchanged to loadArticleData.
     */
    private String courseSectionIds;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        // getArguments() must be non-null when this fragment is created, or this line throws.
        courseSectionIds = getArguments().getString("course_section_ids");
        // The helper holds the selected-article collection that the bottom count, the reload step
        // and the callbacks all read.
        rolesReadingHelper = RolesReadingHelper.getInstance();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setTitle(getString(R.string.title_select_articles));
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setRightText(getString(R.string.tv_question_type_introduce), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuestionTypeIntroduceFragment fragment = newFragment(getContext(), QuestionTypeIntroduceFragment.class);
                showFragment(fragment);

                UmengUtils.onEvent(EventConsts.clickQuestionIntroduce);
                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.questionTypeIntroduce);
            }
        });

        getUIFragmentHelper().getTitleBar().setRightTextColor(Color.parseColor("#aeaeae"));
        return View.inflate(getActivity(), R.layout.fragment_select_article, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        bottomWidget = (EngSelectArticleBottomWidget) view.findViewById(R.id.bottomWidget);
        bottomWidget.setRightButton(getString(R.string.tv_cat_article), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArticlesPreview();

                UmengUtils.onEvent(EventConsts.clickPreviewCourseware);
                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.previewArticles);

            }
        });

        articleAdapter = new SelectArticleAdapter(getContext());
        articleAdapter.setListener(changeListener);
        listView.setAdapter(articleAdapter);
        // The first load is posted to the UI thread handler with a 200 ms delay instead of running
        // inside view creation.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadArticles();
            }
        }, 200);

        // Any change reported by the helper, whatever its type, redraws the list and recounts the
        // selection.
        rolesReadingHelper.setCallback(new OnCallbackListener<OnlineArticleInfo>() {
            @Override
            public void onChanged(ChangedType type, OnlineArticleInfo info) {
                articleAdapter.notifyDataSetChanged();
                bottomWidget.setSelectedCount(rolesReadingHelper.getSelectedArticles().size());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rolesReadingHelper.setCallback(null);
    }

    private void loadArticles() {
        rolesReadingHelper.loadArticleData(courseSectionIds, new OnDataDealListener<OnlineArticleInfo>() {
            @Override
            public void onSuccess(OnlineArticleInfo data) {
                // A null result does nothing, so the view state set by onStart is left as is.
                if (data != null) {
                    showContent();
                    articleInfo = data;
                    showArticles(articleInfo);
                    // The service packages are emptied and then rebuilt from the helper's current
                    // selection, so the two agree after every load; each re-add also resets that
                    // article's selectedCount to its full question count.
                    homeworkService.clearPackages();
                    Collection<OnlineArticleInfo.ItemArticleInfo> selectedArticles = rolesReadingHelper.getSelectedArticles();
                    for (OnlineArticleInfo.ItemArticleInfo selectedArticle : selectedArticles) {
                        addArticle(selectedArticle);
                    }
                }
            }

            @Override
            public void onStart() {
                getLoadingView().showLoading(getString(R.string.tv_loading));
            }

            @Override
            public void onFailure(String tips) {
                getEmptyView().showEmpty(tips, "");
            }
        });
    }

    /**
     * Routes adapter changes: DELETE removes and ADD adds, each logging its analytics event first;
     * a null item or any other type is ignored.
     */
    private OnCallbackListener<OnlineArticleInfo.ItemArticleInfo> changeListener =
            new OnCallbackListener<OnlineArticleInfo.ItemArticleInfo>() {
                @Override
                public void onChanged(ChangedType type, OnlineArticleInfo.ItemArticleInfo info) {
                    if (info != null) {
                        switch (type) {
                            case DELETE:
                                UmengUtils.onEvent(EventConsts.clickScenarioRemove);
                                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.removeArticle);

                                removeArticle(info);
                                break;

                            case ADD:
                                UmengUtils.onEvent(EventConsts.clickScenarioImmersion);
                                BoxLogUtils.logEvent(BoxLogUtils.EnglishHWLog.addArticle);
                                addArticle(info);
                                break;
                        }
                    }
                }
            };

    private void showArticles(OnlineArticleInfo info) {
        // An empty or missing item list shows the empty view and returns early, so the adapter
        // keeps its old items and the count is not refreshed.
        if (info == null || info.items == null || info.items.size() == 0) {
            getUIFragmentHelper().getBoxEmptyView().showEmpty(getString(R.string.tip_no_article));
            return;
        }

        articleAdapter.setItems(info.items);
        bottomWidget.setSelectedCount(rolesReadingHelper.getSelectedArticles().size());
    }

    private void showArticlesPreview() {

        // The article info is written into this fragment's own argument bundle, and the same
        // Bundle object is handed to the preview. With no arguments the preview gets null, and
        // before the first load articleInfo is still null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putSerializable("article_info", articleInfo);
        }
        ArticlesPreviewFragment fragment = newFragment(getActivity(), ArticlesPreviewFragment.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void addArticle(OnlineArticleInfo.ItemArticleInfo info) {
        // Selecting an article selects all of its questions, e.g. an article with 5 questions gets
        // selectedCount 5, before the service is told about it.
        info.selectedCount = info.questions.size();
        rolesReadingHelper.selectArticle(info);
        bottomWidget.setSelectedCount(rolesReadingHelper.getSelectedArticles().size());
        homeworkService.updateArticle(info);
    }

    private void removeArticle(OnlineArticleInfo.ItemArticleInfo info) {
        rolesReadingHelper.deselectArticle(info);
        bottomWidget.setSelectedCount(rolesReadingHelper.getSelectedArticles().size());
        // The count is zeroed before updateArticle so the service receives the article as having
        // no selected questions.
        info.selectedCount = 0;
        homeworkService.updateArticle(info);
    }
}
