/*
 * Shows one student's per-question results for a homework and keeps a side index scroller in step
 * with the list. onCreateImpl reads the student, homework, starting question, reading position,
 * question type, subject and class from the arguments and loads the remark names.
 * onViewCreatedImpl sets the title, builds the adapter and picks one numbered load action.
 * onProcess fetches the bean for that action, and onGet fills the list and wires the scroller and
 * the list so each moves the other. The show methods use the questionNo field once to place the
 * list and then reset it to "1". Taps on word, pinyin and listening items open preview fragments
 * built from adapter items of the same type.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.HomeworkRankItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineStudentReadingHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.PreviewNewWordInfo;
import com.cyvorio.rc.teacher.modules.beans.PreviewPinYinInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;
import com.cyvorio.rc.teacher.modules.beans.StudentMathWorkQuestionList;
import com.cyvorio.rc.teacher.modules.beans.StudentWorkQuestionList;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.dialog.ReadTipDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkMultiDetailAdapter;
import com.cyvorio.rc.teacher.modules.homework.analyze.QuestionIndexScroller;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment;
import com.cyvorio.rc.teacher.modules.homework.dialog.ListeningPracticeTipsDialog;
import com.cyvorio.rc.teacher.modules.homework.preview.ListenTextPreviewFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.NewWordInfoFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.PinyinInfoFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.TypefaceUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentQuestionsDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Starts as an empty item, so the title and URL code read its fields from an object even when
     * the arguments lack the student key; the serialized item replaces it otherwise.
     */
    protected HomeworkRankItem studentRankItem = new HomeworkRankItem();

    /**
     * Passed to every URL builder in onProcess, together with the student id.
     */
    protected String homeworkId;

    private SwipeRefreshLayout refreshLayout;

    private ListView listView;

    private HomeworkMultiDetailAdapter adapter;

    /**
     * Compared with string codes in onViewCreatedImpl to choose the load action and in
     * isSectionedMode; TextUtils.equals accepts it when it is still null.
     */
    protected String questionType;

    /**
     * Keyed by student id; a non-empty value replaces the user name in the title.
     */
    private Map<String, String> remarksMap;

    private QuestionIndexScroller indexScroller;//index 滑动的类


    /**
     * Read with Integer.parseInt by the show methods, so it must hold a number; they set it to "1"
     * after the first placement, so a later result lands on question 1 rather than the original
     * target.
     */
    private String questionNo;//跳转的question的顺序

    /**
     * Values 0 and 5 turn on sectioned mode for subject "1".
     */
    protected int homeworkType;//作业类型

    /**
     * Passed to the adapter, copied onto every work item, and compared with "1", "2" and "10" to
     * choose the action.
     */
    private String subjectType;//科目

    private String classId;

    /**
     * List position selected once reading results arrive; getInt yields 0 when the key is absent.
     */
    private int readingNo;

    /**
     * Kept so that a tip dialog still on screen is dismissed before a new one is created.
     */
    private ReadTipDialog readTipDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        Bundle arguments = getArguments();
        // All argument fields are read only when the student key is present; otherwise they keep
        // their defaults of null, zero or the empty item.
        if (arguments != null && arguments.containsKey("homework_detail_studentid")) {
            studentRankItem = (HomeworkRankItem) arguments.getSerializable("homework_detail_studentid");
            homeworkId = arguments.getString("homework_id");
            questionNo = arguments.getString("questionNo");
            readingNo = getArguments().getInt("readingNo");
            questionType = arguments.getString("homework_question_type");
            subjectType = arguments.getString("subject_type");
            homeworkType = arguments.getInt("homework_type");
            classId = arguments.getString("class_id");
        }
        // Loaded here, before the view exists, because onViewCreatedImpl needs it to build the
        // title.
        remarksMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
        // A typeface failure is only printed, so the screen still opens with the default font.
        try {
            TypefaceUtils.loadPrimaryTypeface();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_homework_questions_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View mRoot, Bundle savedInstanceState) {
        super.onViewCreatedImpl(mRoot, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // Prefers a non-empty remark for this student id; an absent or empty remark falls back to
        // the user name.
        String studentName = TextUtils.isEmpty(remarksMap.get(studentRankItem.studentId)) ? studentRankItem.userName : remarksMap.get(studentRankItem.studentId);
        getUIFragmentHelper().getBoxTitleBar().setTitle(studentName + " 题目详情");
        indexScroller = (QuestionIndexScroller) mRoot.findViewById(R.id.index_scroll);
        refreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.blue_default));
        // Pull to refresh is turned off; onGet and onFail still clear any refreshing state they
        // find.
        refreshLayout.setEnabled(false);
        listView = (ListView) mRoot.findViewById(R.id.loadmore_listview);
        // Built through the overridable createAdapter, which receives the subject read in
        // onCreateImpl.
        adapter = createAdapter(subjectType);
        listView.setAdapter(adapter);
        adapter.setShowIndex(true);
        // Every tip tap opens the same centered listening tips dialog; the tapped position is not
        // used.
        adapter.setOnTipClickListener(new HomeworkMultiDetailAdapter.OnTipClickListener() {
            @Override
            public void onTipClick(int position) {
                ListeningPracticeTipsDialog tipsDialog = FrameDialog.createCenterDialog(
                        getActivity(), ListeningPracticeTipsDialog.class,
                        35, null);
                tipsDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
                tipsDialog.show(StudentQuestionsDetailFragment.this);
            }
        });

        listView.setOnItemClickListener(onItemClickListener);
        adapter.setItemClickListener(itemClickListener);
        // The checks run in order and the first match wins: "1001" gives action 8, "1002" gives 7,
        // a classic poem type or "1003" gives 6 with load type 2, then subject "1" gives 3, "2"
        // gives 3 or 4, "10" gives 5, "2002" or "2003" gives 9, and anything else gives 1. For
        // example, question type "1003" with subject "1" takes action 6, not 3, because the
        // question type checks come first.
        if (TextUtils.equals(questionType, "1001")) {
            loadData(8, 1);
        } else if (TextUtils.equals(questionType, "1002")) {
            loadData(7, 1);
        } else if (Utils.isClassicPoemType(questionType) || TextUtils.equals(questionType, "1003")) {
            loadData(6, 2);
        } else if (TextUtils.equals(subjectType, "1")) {
            loadData(3, 1);
        } else if (TextUtils.equals(subjectType, "2")) {
            // Subject "2" with question type "35" uses the same work-question action as subject
            // "1"; all other subject "2" questions use action 4, which
            // StudentEnglishQuestionDetailFragment loads and shows.
            if (TextUtils.equals(questionType, "35")) {
                loadData(3, 1);
            } else {
                loadData(4, 2);
            }
        } else if (TextUtils.equals(subjectType, "10")) {
            loadData(5, 1);
        } else if (TextUtils.equals(questionType, "2002") || TextUtils.equals(questionType, "2003")) {
            loadData(9, 1);
        } else {
            loadData(1, 1);
        }
        // Items without video info are ignored; otherwise the question id, URL, cover and title go
        // to a new VideoPlayFragment.
        adapter.setOnVideoLayoutClickListener(new HomeworkMultiDetailAdapter.OnVideoLayoutClickListener() {
            @Override
            public void onVideoClick(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
                if (detailInfo.videoInfo == null) {
                    return;
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("video_id",detailInfo.questionId);
                    bundle.putString("video_url", detailInfo.videoInfo.videoUrl);
                    bundle.putString("video_cover_img", detailInfo.videoInfo.coverUrl);
                    bundle.putString("video_title_name", detailInfo.videoInfo.title);
                    VideoPlayFragment videoPlayFragment =
                            BaseUIFragment.newFragment(getActivity(), VideoPlayFragment.class);
                    videoPlayFragment.setArguments(bundle);
                    showFragment(videoPlayFragment);
                }
            }
        });

        // logPageView records this only for subject "1".
        logPageView("hzxx096");
    }

    /**
     * Load type 2, used here for actions 6 and 4, shows the content view at this point; other load
     * types keep the base handling only.
     */
    @Override
    public void onPreAction(int action, int loadType) {
        super.onPreAction(action, loadType);
        if (loadType == 2) {
            showContent();
        }
    }

    /**
     * Maps each action to a URL and a result bean. Actions 1 and 5 share the same URL and bean, as
     * do 3 and 6. An action without a case, 4 included, yields null here.
     */
    @Override
    public BaseObject onProcess(int action, int pageNum, Object... objArrays) {
        BaseObject baseObject = null;
        switch (action) {
            case 1: {
                // Same student result URL as actions 3, 5 and 6, parsed as the math list bean.
                String url = OnlineServices.getHomeworkQuestionResultByStudentUrl(homeworkId, studentRankItem.studentId);
                baseObject = new DataAcquirer<StudentMathWorkQuestionList>().get(url, new StudentMathWorkQuestionList());
                break;
            }
            case 2: {
                String url = OnlineServices.buildReadingResultUrl(homeworkId, studentRankItem.studentId);
                baseObject = new DataAcquirer<OnlineStudentReadingHomeworkDetailInfo>().get(url, new OnlineStudentReadingHomeworkDetailInfo());
                break;
            }
            case 3: {
                String url = OnlineServices.getHomeworkQuestionResultByStudentUrl(homeworkId, studentRankItem.studentId);
                baseObject = new DataAcquirer<StudentWorkQuestionList>().get(url, new StudentWorkQuestionList());
                break;
            }
            case 8: {
                // Reading details from the multi reading URL; onGet later labels the first entry.
                String url = OnlineServices.getStudentMultiReadingUrl(homeworkId, studentRankItem.studentId);
                baseObject = new DataAcquirer<OnlineStudentReadingHomeworkDetailInfo>().get(url, new OnlineStudentReadingHomeworkDetailInfo());
                break;
            }
            case 5: {
                String url = OnlineServices.getHomeworkQuestionResultByStudentUrl(homeworkId, studentRankItem.studentId);
                baseObject = new DataAcquirer<StudentMathWorkQuestionList>().get(url, new StudentMathWorkQuestionList());
                break;
            }
            case 6: {
                String url = OnlineServices.getHomeworkQuestionResultByStudentUrl(homeworkId, studentRankItem.studentId);
                baseObject = new DataAcquirer<StudentWorkQuestionList>().get(url, new StudentWorkQuestionList());
                break;
            }
            case 7: {
                // This builder takes the student id first and the homework id second, the reverse
                // of the other builders.
                String url = OnlineServices.buildClassReadingResultUrl(studentRankItem.studentId, homeworkId);
                baseObject = new DataAcquirer<OnlineStudentReadingHomeworkDetailInfo>().get(url, new OnlineStudentReadingHomeworkDetailInfo());
                break;
            }
            case 9: {
                // Fetched from the English reading URL but parsed into the math list bean, so
                // onGet hands it to showMathQuestions.
                String url = OnlineServices.getStudentEnglishReadingUrl(homeworkId, studentRankItem.studentId);
                baseObject = new DataAcquirer<StudentMathWorkQuestionList>().get(url, new StudentMathWorkQuestionList());
                break;
            }

        }
        return baseObject;
    }

    @Override
    public void onGet(int action, int pageNum, BaseObject result, Object... objArrays) {
        super.onGet(action, pageNum, result, objArrays);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        switch (action) {
            case 1:
            case 9:
            case 5: {
                showMathQuestions((StudentMathWorkQuestionList) result);
                break;
            }
            case 2:
            case 7:
            case 8: {
                OnlineStudentReadingHomeworkDetailInfo detailInfo = (OnlineStudentReadingHomeworkDetailInfo) result;
                // Actions 8 and 7 relabel the first detail's type name as "个性阅读" or "班级阅读"; action
                // 2 keeps the names from the server, and an empty list is left unchanged.
                if (action == 8) {
                    if (!detailInfo.details.isEmpty())
                        detailInfo.details.get(0).typeName = "个性阅读";
                } else if (action == 7) {
                    if (!detailInfo.details.isEmpty())
                        detailInfo.details.get(0).typeName = "班级阅读";
                }

                adapter.setItems(detailInfo.details);
                final List<QuestionSectionItem.QuestionItem> items = detailInfo.questions;
                indexScroller.bindItems(items, 1);
                // Jumps to the reading position passed in; without that argument it is 0, the top
                // of the list.
                listView.setSelection(readingNo);
                indexScroller.setIndexChangeListener(new QuestionIndexScroller.OnIndexChangeListener() {
                    @Override
                    public void onIndexChanged(int indexCurrent, int index) {
                        // Index n maps to list position n + 1, so index 2 selects row 3; a
                        // position at or past the adapter count is not selected.
                        int position = index + 1;
                        if (position < adapter.getCount())
                            listView.setSelection(position);
                    }
                });

                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // When scrolling stops, the scroller's status is cleared, which lets
                        // onScroll below move the index again.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            indexScroller.setListViewScrollStatus(false);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Runs only while the status is false and the top row has view type 1; the
                        // index becomes that row minus one, the reverse of the + 1 above.
                        if (!indexScroller.getListViewScrollStatus() && adapter.getItemViewType(firstVisibleItem) == 1) {
                            indexScroller.scrollToIndex(firstVisibleItem - 1);
                        }
                    }
                });
                break;
            }
            case 3:
            case 6: {
                showWorkQuestionsWithRank((StudentWorkQuestionList) result);
                break;
            }
        }
    }

    /**
     * Turns the target question number into a list position by adding extra rows for the sections
     * before its section, then binds the navigation list and keeps the scroller and the list in
     * step both ways. A question of section type 118 adds 1. Types 0, 1, 21 and 5 each add 1, plus
     * one for each of video, oral, basic and step that is present and comes earlier in that order.
     */
    protected void showMathQuestions(final StudentMathWorkQuestionList questionList) {
        int clickItemPosition = 0;

        final List<QuestionSectionItem.QuestionItem> navigationQuestions = questionList.navigationQuestions;
        // Starts from the zero-based question index; a value that is not a number throws
        // NumberFormatException here.
        clickItemPosition = Integer.parseInt(questionNo) - 1;

        boolean hasVideo = questionList.videoCount > 0;
        boolean hasOral = questionList.oralCount > 0;
        boolean hasBasic = questionList.basicCount > 0;
        boolean hasStep = questionList.stepCount > 0;
        // Example: questionNo "4" in section type 21 with video, oral and basic all present gives
        // 3 + 1 + 1 + 1 + 1 = 7. A section type outside 118, 0, 1, 21 and 5 adds nothing, and when
        // no navigation item matches the position stays 3.
        for (int i = 0; i < navigationQuestions.size(); i++) {
            if (questionNo.equals(navigationQuestions.get(i).questionNo)) {
                if (navigationQuestions.get(i).sectionType == 118) {
                    clickItemPosition++;
                } else if (navigationQuestions.get(i).sectionType == 0) {
                    if (hasVideo) {
                        clickItemPosition++;
                    }
                    clickItemPosition++;
                } else if (navigationQuestions.get(i).sectionType == 1) {
                    if (hasVideo) {
                        clickItemPosition++;
                    }
                    if (hasOral) {
                        clickItemPosition++;
                    }
                    clickItemPosition++;
                } else if (navigationQuestions.get(i).sectionType == 21) {
                    if (hasVideo) {
                        clickItemPosition++;
                    }
                    if (hasOral) {
                        clickItemPosition++;
                    }
                    if (hasBasic) {
                        clickItemPosition++;
                    }
                    clickItemPosition++;
                } else if (navigationQuestions.get(i).sectionType == 5) {
                    if (hasVideo) {
                        clickItemPosition++;
                    }
                    if (hasOral) {
                        clickItemPosition++;
                    }
                    if (hasBasic) {
                        clickItemPosition++;
                    }
                    if (hasStep) {
                        clickItemPosition++;
                    }
                    clickItemPosition++;
                }
                // Only the first navigation item with the matching number is counted.
                break;
            }
        }
        adapter.setItems(questionList.detailInfos);
        indexScroller.bindItems(navigationQuestions, 1);
        indexScroller.setIndexChangeListener(new QuestionIndexScroller.OnIndexChangeListener() {
            @Override
            public void onIndexChanged(int indexCurrent, int index) {
                // Applies the same offsets as the loop above to the tapped index, so a tap and the
                // first jump reach the same row for a given question.
                if (navigationQuestions.get(index).sectionType == 118) {
                    index++;
                } else if (navigationQuestions.get(index).sectionType == 0) {
                    if (hasVideo) {
                        index++;
                    }
                    index++;
                } else if (navigationQuestions.get(index).sectionType == 1) {
                    if (hasVideo) {
                        index++;
                    }
                    if (hasOral) {
                        index++;
                    }
                    index++;
                } else if (navigationQuestions.get(index).sectionType == 21) {
                    if (hasVideo) {
                        index++;
                    }
                    if (hasOral) {
                        index++;
                    }
                    if (hasBasic) {
                        index++;
                    }
                    index++;
                } else if (navigationQuestions.get(index).sectionType == 5) {
                    if (hasVideo) {
                        index++;
                    }
                    if (hasOral) {
                        index++;
                    }
                    if (hasBasic) {
                        index++;
                    }
                    if (hasStep) {
                        index++;
                    }
                    index++;
                }
                listView.setSelection(index);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    indexScroller.setListViewScrollStatus(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reverses the offsets by section name. "选择题", "判断题" and "口算练习" remove one row.
                // "基础训练" also removes one when oral rows exist, "分步解题" one each for oral and
                // basic, and "趣味题目" one each for oral, basic and step. Any other name leaves
                // realPosition at firstVisibleItem. Example: row 8 in "分步解题" with oral and basic
                // present gives 8 − 1 − 1 − 1 = 5.
                if (!indexScroller.getListViewScrollStatus()) {
                    if (adapter.getItemViewType(firstVisibleItem) == 1) {
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionItem = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo)
                                ((HomeworkMultiDetailAdapter) view.getAdapter()).getItem(firstVisibleItem);

                        int realPosition = firstVisibleItem;
                        String name = questionItem.sectionName;
                        switch (name) {
                            case "选择题":
                            case "判断题":
                            case "口算练习":
                                realPosition = firstVisibleItem - 1;
                                break;
                            case "基础训练":
                                if (hasOral) {
                                    // firstVisibleItem is this callback's own parameter, so
                                    // lowering it changes only the current call.
                                    firstVisibleItem--;
                                }
                                realPosition = firstVisibleItem - 1;
                                break;
                            case "分步解题":
                                if (hasOral) {
                                    firstVisibleItem--;
                                }
                                if (hasBasic) {
                                    firstVisibleItem--;
                                }
                                realPosition = firstVisibleItem - 1;
                                break;
                            case "趣味题目":
                                if (hasOral) {
                                    firstVisibleItem--;
                                }
                                if (hasBasic) {
                                    firstVisibleItem--;
                                }
                                if (hasStep) {
                                    firstVisibleItem--;
                                }
                                realPosition = firstVisibleItem - 1;
                                break;
                        }
                        indexScroller.scrollToIndex(realPosition);
                    }

                }
            }
        });
        // Applied after setItems, so the rows to select already exist.
        listView.setSelection(clickItemPosition);
        // From now on any later positioning starts at question 1.
        questionNo = "1";

    }

    /**
     * Places the list using counts reported by the list bean instead of fixed section offsets:
     * countBeforeQuestionId gives the rows that come before a question, and countBeforeSectionName
     * gives the rows to remove for a section when the index follows a scroll. Example: questionNo
     * "3" with 2 rows before its question gives 2 + 2 = 4.
     */
    protected void showWorkQuestions(final StudentWorkQuestionList questionList) {
        final List<QuestionSectionItem.QuestionItem> navigationQuestions = questionList.questionNaviItems;
        int clickItemPosition = Integer.parseInt(questionNo) - 1;

        for (int i = 0; i < navigationQuestions.size(); i++) {
            if (questionNo.equals(navigationQuestions.get(i).questionNo)) {
                clickItemPosition += questionList.countBeforeQuestionId(navigationQuestions.get(i).questionId);
                break;
            }
        }

        // Every item receives the subject. For subject "1", each item of question type 4 or 6 asks
        // for the read tip, and showReadTipDialog lets it appear at most once per user.
        for (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item : questionList.detailInfos) {
            item.subjectType = subjectType;
            if (subjectType.equals("1")) {
                if (item.questionType == 4 || item.questionType == 6) {
                    showReadTipDialog();
                }
            }
        }
        adapter.setItems(questionList.detailInfos);
        adapter.getCount();
        indexScroller.bindItems(navigationQuestions, 1);
        indexScroller.setIndexChangeListener(new QuestionIndexScroller.OnIndexChangeListener() {
            @Override
            public void onIndexChanged(int indexCurrent, int index) {
                // Tapped index plus the rows before that question gives the list row, matching the
                // first placement above.
                index = index + questionList.countBeforeQuestionId(navigationQuestions.get(index).questionId);
                listView.setSelection(index);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    indexScroller.setListViewScrollStatus(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!indexScroller.getListViewScrollStatus()) {
                    if (adapter.getItemViewType(firstVisibleItem) == 1) {
                        OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionItem = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo)
                                ((HomeworkMultiDetailAdapter) view.getAdapter()).getItem(firstVisibleItem);
                        // Subtracts the rows counted before the visible item's section to get back
                        // to the navigation index.
                        int realPosition = firstVisibleItem - questionList.countBeforeSectionName(questionItem.sectionName);
                        indexScroller.scrollToIndex(realPosition);
                    }

                }
            }
        });
        listView.setSelection(clickItemPosition);
        questionNo = "1";
        listView.setOnItemClickListener(onItemClickListener);

    }

    /**
     * Works like showWorkQuestions, except that in sectioned mode the list and the scroller are
     * matched by question id rather than by adding and subtracting row counts.
     */
    protected void showWorkQuestionsWithRank(final StudentWorkQuestionList questionList) {
        final List<QuestionSectionItem.QuestionItem> navigationQuestions = questionList.questionNaviItems;
        int clickItemPosition = Integer.parseInt(questionNo) - 1;

        for (int i = 0; i < navigationQuestions.size(); i++) {
            if (questionNo.equals(navigationQuestions.get(i).questionNo)) {
                clickItemPosition += questionList.countBeforeQuestionId(navigationQuestions.get(i).questionId);
                break;
            }
        }

        for (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item : questionList.detailInfos) {
            item.subjectType = subjectType;
            if (subjectType.equals("1")) {
                if (item.questionType == 4 || item.questionType == 6) {
                    showReadTipDialog();
                }
            }
        }
        adapter.setItems(questionList.detailInfos);
        indexScroller.bindItems(navigationQuestions, 1);
        indexScroller.setIndexChangeListener(new QuestionIndexScroller.OnIndexChangeListener() {
            @Override
            public void onIndexChanged(int indexCurrent, int index) {
                // In sectioned mode the tapped navigation item's question id is looked up among
                // the adapter items, and the first row with that id is selected.
                if (isSectionedMode()) {
                    QuestionSectionItem.QuestionItem item = (QuestionSectionItem.QuestionItem) indexScroller.getItems().get(index);
                    // indexOfItemById returns -1 when nothing matches, so a missing id is skipped.
                    int itemIndex = indexOfItemById(item.questionId, adapter.getItems());
                    if (-1 != itemIndex) {
                        listView.setSelection(itemIndex);
                    }
                } else {
                    index = index + questionList.countBeforeQuestionId(navigationQuestions.get(index).questionId);
                    listView.setSelection(index);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    indexScroller.setListViewScrollStatus(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!indexScroller.getListViewScrollStatus()) {
                    if (adapter.getItemViewType(firstVisibleItem) == 1) {
                        if (isSectionedMode()) {
                            // Reads the list's first visible row and finds the navigation item
                            // with the same question id. When no id matches, indexOf(null) finds
                            // nothing and returns -1, so the index stays where it is.
                            int firstVisiblePosition = listView.getFirstVisiblePosition();
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionItem = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) adapter.getItem(firstVisiblePosition);
                            QuestionSectionItem.QuestionItem qItem = findQuestionItemById(questionItem.questionId, indexScroller.getItems());
                            int realPosition = indexScroller.getItems().indexOf(qItem);
                            if (-1 != realPosition) {
                                indexScroller.scrollToIndex(realPosition);
                            }
                        } else {
                            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo questionItem = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo)
                                    ((HomeworkMultiDetailAdapter) view.getAdapter()).getItem(firstVisibleItem);
                            int realPosition = firstVisibleItem - questionList.countBeforeSectionName(questionItem.sectionName);
                            indexScroller.scrollToIndex(realPosition);
                        }
                    }

                }
            }
        });

        // In sectioned mode the first row starts at the first adapter row with the target
        // question's id. An unparsable or out-of-range questionNo takes the exception path back to
        // the offset position, and an id that is not found leaves the selection unchanged.
        if (isSectionedMode()) {
            try {
                QuestionSectionItem.QuestionItem question = (QuestionSectionItem.QuestionItem) indexScroller.getItems().get(Integer.parseInt(questionNo) - 1);
                int firstIndex = indexOfItemById(question.questionId, adapter.getItems());
                if (-1 != firstIndex)
                    listView.setSelection(firstIndex);
            } catch (Exception ex) {
                ex.printStackTrace();
                listView.setSelection(clickItemPosition);
            }
        }else{
            listView.setSelection(clickItemPosition);
        }
        // Consumed: later results start from question 1.
        questionNo = "1";
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * A failed load only stops the refresh indicator beyond the base handling; the list keeps what
     * it already showed.
     */
    @Override
    public void onFail(int action, int pageNum, BaseObject result, Object... objArrays) {
        super.onFail(action, pageNum, result, objArrays);
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * The key joins the current user id with a fixed suffix, so each user sees the tip once on
     * this device. The flag is written before the dialog opens, so later calls from the same item
     * loop return early.
     */
    private void showReadTipDialog() {
        String key = Utils.getCurrentUserId() + "pref_read_tip";
        boolean shown = PreferencesController.getDefaultInstance().getBoolean(key, false);
        if (!shown) {
            PreferencesController.getDefaultInstance().putBoolean(key, true);
            if (null != readTipDialog && readTipDialog.isShown()) {
                readTipDialog.dismiss();
            }
            readTipDialog = DialogUtils.showReadTipDialog(getActivity());
            readTipDialog.show(this);
        }
    }

    /**
     * Row clicks are only reported to the GrowingIO agent; content taps reach itemClickListener
     * through the adapter.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @Instrumented
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            VdsAgent.onItemClick(this, adapterView, view, position, id);
        }
    };


    /**
     * Builds one preview entry per distinct parent of type 116 items, each holding its children's
     * parsed content marked type 1, then opens PinyinInfoFragment at the tapped item's parent with
     * question index -1. A parse or cast failure is printed and nothing opens.
     */
    private void showPinyinInfo(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info) {
        try {
            List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> items = getPinyinGroupItems();
            List<PreviewPinYinInfo> pinYinInfos = new ArrayList<>();
            for (int index = 0; index < items.size(); index++) {
                PreviewPinYinInfo pinYinInfo = new PreviewPinYinInfo();
                pinYinInfo.parseJson(items.get(index).content);
                if (null != items.get(index).subItems) {
                    pinYinInfo.subItems = new ArrayList<>();
                    for (int i = 0; i < items.get(index).subItems.size(); i++) {
                        PreviewPinYinInfo pinYinInfo1 = new PreviewPinYinInfo();
                        pinYinInfo1.parseJson(items.get(index).subItems.get(i).content);
                        pinYinInfo1.type = 1;
                        pinYinInfo.subItems.add(pinYinInfo1);
                    }
                }
                pinYinInfos.add(pinYinInfo);
            }
            // indexOf gives -1 if the tapped item's parent is not in the group list.
            int position = items.indexOf(info.parentInfo);
            Bundle bundle = new Bundle();
            bundle.putInt("pinyin_index", position);
            bundle.putInt("question_index", -1);
            bundle.putSerializable("pinyin_list", (ArrayList<PreviewPinYinInfo>) pinYinInfos);
            PinyinInfoFragment pinyinInfoFragment =
                    BaseUIFragment.newFragment(getActivity(), PinyinInfoFragment.class);
            pinyinInfoFragment.setArguments(bundle);
            showFragment(pinyinInfoFragment);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * wordIndex is the tapped item's place among items of its own type; index is passed on
     * unchanged as question_index.
     */
    private void showNewWordInfo(List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> items,
                                 OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info, int index) {
        int wordIndex = items.indexOf(info);
        List<PreviewNewWordInfo> pinYinInfos = new ArrayList<>();
        for (int position = 0; position < items.size(); position++) {
            PreviewNewWordInfo newWordInfo = new PreviewNewWordInfo();
            newWordInfo.fillFromDetail(items.get(position));
            newWordInfo.parseJson(items.get(position).content);
            pinYinInfos.add(newWordInfo);
        }
        NewWordInfoFragment pinyinInfoFragment =
                BaseUIFragment.newFragment(getActivity(), NewWordInfoFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("word_list", (ArrayList<PreviewNewWordInfo>) pinYinInfos);
        bundle.putInt("word_index", wordIndex);
        bundle.putInt("question_index", index);
        pinyinInfoFragment.setArguments(bundle);
        showFragment(pinyinInfoFragment);
    }

    /**
     * The cast to ArrayList holds for the list from getItemsByType, which always builds a new
     * ArrayList.
     */
    private void showListenTextPreview(List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> items, int index) {
        ListenTextPreviewFragment pinyinInfoFragment =
                BaseUIFragment.newFragment(getActivity(), ListenTextPreviewFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_args_homework_detail_infos", (ArrayList<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo>) items);
        bundle.putInt("bundle_args_index", index);
        pinyinInfoFragment.setArguments(bundle);
        showFragment(pinyinInfoFragment);
    }

    /**
     * Keeps the adapter's items of one question type in list order, so indexes into the result
     * count only that type. Example: the third type 22 item in the list gets index 2.
     */
    private List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> getItemsByType(int type) {
        List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> arrayList = new ArrayList();
        for (int index = 0; index < adapter.getItems().size(); index++) {
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) adapter.getItems().get(index);
            if (info.questionType == type) {
                arrayList.add(info);
            }
        }
        return arrayList;
    }

    /**
     * contains keeps each parent only once, in the order its first child appears; children without
     * a parent are skipped.
     */
    private List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> getPinyinGroupItems() {
        List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> arrayList = new ArrayList();
        for (int index = 0; index < adapter.getItems().size(); index++) {
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info = (OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) adapter.getItems().get(index);
            if (info.questionType == 116
                    && null != info.parentInfo && !arrayList.contains(info.parentInfo)) {
                arrayList.add(info.parentInfo);
            }
        }

        return arrayList;
    }

    /**
     * Types 22, 116 and 21 open word, pinyin and listening previews; other types do nothing. The
     * same-type list is built on every tap, although the pinyin path groups by parent on its own.
     */
    private HomeworkMultiDetailAdapter.ItemClickListener itemClickListener = new HomeworkMultiDetailAdapter.ItemClickListener() {
        @Override
        public void onItemClick(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info, int index) {
            int type = info.questionType;
            List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> items = getItemsByType(type);
            switch (type) {
                case 22:
                    showNewWordInfo(items, info, index);
                    break;
                case 116:
                    showPinyinInfo(info);
                    break;
                case 21:
                    showListenTextPreview(items, items.indexOf(info));
                    break;
            }
        }
    };

    /**
     * 根据Id获取item下标
     */
    private int indexOfItemById(String itemId, List<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> itemList) {
        // A missing list returns 0, and an id that is not found returns -1.
        if (null == itemList) {
            return 0;
        }

        // Returns the first match, so when ids repeat the earliest row wins.
        for (int index = 0; index < itemList.size(); index++) {
            OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo item = itemList.get(index);
            //如果是同一个id，则返回
            if (TextUtils.equals(itemId, item.questionId))
                return index;
        }

        return -1;
    }

    /**
     * Returns the first navigation item whose id equals groupId, or null when none matches or the
     * list is missing.
     */
    private QuestionSectionItem.QuestionItem findQuestionItemById(String groupId, List<QuestionSectionItem.QuestionItem> listItems) {
        if (null == listItems) {
            return null;
        }

        QuestionSectionItem.QuestionItem item;
        for (int index = 0; index < listItems.size(); index++) {
            item = listItems.get(index);
            if (item.questionId.equals(groupId)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Called once from onViewCreatedImpl; a subclass may override it to supply another adapter.
     */
    protected HomeworkMultiDetailAdapter createAdapter(String subjectType) {
        return new HomeworkMultiDetailAdapter(StudentQuestionsDetailFragment.this, getActivity(), subjectType);
    }

    /**
     * 是否是章节模式
     */
    private boolean isSectionedMode() {
        // True only for subject "1", and then only when the question type is a classic poem type
        // or "1003", or the homework type is 0 or 5. Example: subject "2" with homework type 0
        // gives false.
        if (!TextUtils.equals(subjectType, "1")) {
            return false;
        }
        return Utils.isClassicPoemType(questionType)
                || "1003".equals(questionType) || homeworkType == 0 || homeworkType == 5;
    }


    private void logPageView(String logId) {
        // Only subject "1" views are logged, with the class id and question type as parameters.
        if (TextUtils.equals(subjectType, "1")) {
            BoxLogUtils.logEventWithParams(logId, BoxLogUtils.ChineseSubjectLog.buildParams(classId, questionType), false);
        }
    }

}
