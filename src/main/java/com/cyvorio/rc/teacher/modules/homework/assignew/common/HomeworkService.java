/*
 * Declares the contract for assembling a homework assignment. It covers selecting and clearing
 * basket content for several subjects, loading sections and questions, and managing preview
 * sections, classes and books. It also builds the JSON strings used at submission. Every load
 * method returns void, and many take a listener argument for their results. The nested interfaces
 * at the end define those callbacks; OnLoadQuestionListener is the type taken by most
 * question-loading methods.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.beans.ChClassReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.beans.ChStudentReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAICoursePackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfoNew;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.MathPreviewSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.SectionEntity;
import com.cyvorio.rc.teacher.modules.services.assign.GradeBookService;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadLiteratureListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPaperTermSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPaperTestSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPhonicsSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadQuestionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnSectionBasketChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Because this extends GradeBookService, every implementation must also provide that interface's
 * methods.
 */
public interface HomeworkService extends GradeBookService {
    /**
     * Clears only the current selection; clearSelectionAll clears more.
     */
    void clearSelection();

    void clearSelectionAll();

    /**
     * 清空收集篮中的题目，已存的题包和所选班级不动
     */
    void clearAllSelections();

    boolean hasSectionQuestions();

    int getSelectedCount();

    void clearSelectionPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage);

    ArrayList<String> getTabIds();

    int getTabCount();

    void clearMathBasket();

    /**
     * Results arrive on OnLoadPreviewQuestionListener, whose two callbacks each take an int first
     * and a trailing Object varargs, the same shape as this call.
     */
    void loadPreviewQuestions(int tabNameKey, int questionType, OnLoadPreviewQuestionListener listener, Object... params);

    void loadHolidayQuestions(int tabNameKey, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, OnLoadQuestionListener questionListener);

    void setSelectedTab(String questionId);

    void addOnReadingSelectListener(OnReadingSelectListener readingSelectListener);

    void addLiteratureListener(OnLoadLiteratureListener literatureListener);

    void setTabIds(String bookName, ArrayList<String> tabIds);

    void loadResultQuestion(String bookId, OnlineResultQuestion resultQuestion, int isEngQuestion, String action, OnLoadQuestionListener questionListener);

    boolean isTabSelected(String packageKey);

    boolean isWordSelected(OnlineCourseTree.Course course, OnlineCourseTree.Word word);

    void commitSelection();

    long getLoadTime();

    MathGenericCacheBean getCacheBean(int tabNameKey, String requestKey);

    void removeOnReadingSelectListener(OnReadingSelectListener readingSelectListener);

    void setTabName(int type, String packageId);

    void selectPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage);

    void setCurrentBook(BookItem book);

    void unselectPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage);

    void addReadingSection(OnlineSectionReadingInfo info, String packageId);

    void setExcludedIds(String[] excludedIds);

    OnlineCourseTree.Course.SelectionPackage getSelectionPackage(String key);

    List<MathEntry> getMathEntries();

    void loadCommonSections(BookItem book);

    void loadBasketQuestions(String bookId, String testType, OnLoadQuestionListener listener);

    void loadBasketQuestionsV2(String bookId, String testType, OnLoadQuestionListener listener);

    void loadEnglishQuestions(String bookId, OnLoadQuestionListener listener);

    void loadEnglishBasketQuestions(String bookId, OnLoadQuestionListener listener);

    /**
     * This method takes bookId before phonicsId, while loadPhonicsQuestions below takes them in
     * the opposite order. Both are Strings, so swapped arguments still compile.
     */
    void loadDictationQuestions(String bookId, String phonicsId, OnLoadQuestionListener listener);

    void loadPhonicsQuestions(String phonicsId, String bookId, OnLoadQuestionListener listener);

    void loadEnglishResultQuestions(String bookId, OnLoadQuestionListener listener);

    void loadMoreQuestions(String bookId, OnLoadQuestionListener listener);

    void loadBasketResult(OnLoadQuestionListener listener);

    void loadQuestionList(List<MultiQuestionInfo> list, OnLoadQuestionListener listener);

    void toggleReplaceMark(boolean selected, MultiQuestionInfo question);

    String getQuestionKey(MultiQuestionInfo question);

    void addCourseByTypes(OnlineCourseTree.Course course, CommonSection sectionInfo);

    void addCourseByWords(OnlineCourseTree.Course course, CommonSection sectionInfo);

    void addEnglishSay(OnlineCourseTree.EnglishSay eEnglishSay, OnlineCourseTree.Course course, CommonSection sectionInfo);

    void addEnglishSayWithSectionName(OnlineCourseTree.EnglishSay eEnglishSay, OnlineCourseTree.Course course, CommonSection sectionInfo);

    List<String> getSelectedKeys();

    void resetBasket();

    boolean hasMarkedQuestion();

    void notifyCountChanged();

    String getFirstPersonalizedId();

    boolean isBasketEmpty();

    boolean hasOnlyPersonalized();

    void setOnSectionListener(OnSectionListener listener);

    void addOnCountChangedListener(OnCountChangedListener listener);

    void removeOnCountChangedListener(OnCountChangedListener listener);

    void setPrimarySectionsListener(OnLoadSectionsListener listener);

    void setSecondarySectionsListener(OnLoadSectionsListener listener);

    void setThirdSectionsListener(OnLoadSectionsListener listener);

    void setNewSectionsListener(OnLoadSectionsListener listener);

    void setOnLoadPhonicsSectionsListener(OnLoadPhonicsSectionsListener listener);

    void setOnLoadPaperTestSectionsListener(OnLoadPaperTestSectionsListener listener);

    void setOnLoadPaperTermSectionsListener(OnLoadPaperTermSectionsListener listener);

    void setOnSectionBasketChangeListener(OnSectionBasketChangeListener listener);

    void loadOnlineSections(BookItem book);

    void updateMathEntry(MathEntry entry);

    boolean isMathBasketValid();

    boolean areMathSelectionsEmpty();

    void clearMathSelections();

    List<String> getMathEntryKeys();

    List<String> getFinalReviewEntryKeys();

    void clearFinalReviewBasket();

    void clearChBasket();

    void clearEnBasket();

    void loadMathQuestions(String packageKey, OnLoadQuestionListener listener);

    void loadFinalReviewQuestions(String packageId, String gradeId, String volume, OnLoadQuestionListener listener);

    void loadPreviewResult(OnLoadQuestionListener listener);

    /**
     * The third String is gradeId here but volume in refreshNewMathQuestions, and in both it
     * follows the same from and packageKey arguments.
     */
    void loadNewMathQuestions(int from, String packageKey, String gradeId, OnLoadQuestionListener listener);

    void refreshNewMathQuestions(int from, String packageKey, String volume, OnLoadQuestionListener listener);

    void loadPackageQuestions(ArrayList<String> packageIds, int type, OnLoadQuestionListener listener);

    void loadHolidayMathQuestions(int position, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, OnLoadQuestionListener listener);

    void loadHolidayEnQuestions(int position, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, OnLoadQuestionListener listener);

    void loadEnPreviewQuestions(int position, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, OnLoadQuestionListener listener);

    void loadHolidayChQuestions(int position, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, OnLoadQuestionListener listener);

    void loadMathPackageQuestions(int type, String packageKey, OnLoadQuestionListener listener);

    void loadMathPreviewQuestions(OnLoadQuestionListener listener);

    void removeMathSections(String[] sectionIds);

    /**
     * Unlike most loaders, this takes OnLoadQuestionsListener from the services package, not the
     * nested OnLoadQuestionListener.
     */
    void replaceMathQuestions(String packageId, String gradeId, String[] sectionIds, OnLoadQuestionsListener listener);

    void refreshMathBasket();

    int getMathQuestionCount();

    int getMathCount(String packageId);

    void loadVolumeSections(BookItem book, String volume);

    void loadLiterature();

    void addHistorySections(List<SectionEntity> historySections);

    void clearHistorySections();

    List<List<SectionEntity>> getHistorySections();

    void addSection(OnlineSectionInfo.SectionInfo sectionInfo);

    void removeSection(OnlineSectionInfo.SectionInfo sectionInfo);

    void setOnSelectedSectionChangeListener(OnSelectedSectionChangeListener listener);

    List<OnlineSectionInfo.SectionInfo> getSelectedSections();

    boolean isSectionBasketEmpty();

    void clearSelectedSections();

    void updateSectionBasket(OnlineSectionInfo.SectionInfo sectionInfo);

    void setOnSectionBasketChangedListener(OnSectionBasketChangedListener listener);

    void setOnRecommendBasketChangedListener(OnRecommendBasketChangedListener listener);

    int getSectionQuestionCount();

    void loadSyncSections(BookItem book, boolean isArrangeClass);

    void loadExerciseSections(BookItem book, boolean isArrangeClass);

    void loadSectionsWithTerm(BookItem book, String term);

    void loadPointSections(BookItem book);

    void loadExamSections(BookItem book, int selectType);

    void loadShuffledSections(BookItem book, String term);

    void loadTopicSections(BookItem book);

    void loadPhonicsSections(String packageId);

    void loadDefaultExamSections(BookItem book);

    String getSelectedSectionIdsJson();

    boolean areSelectedSectionsEmpty();

    void removeSectionQuestions(String[] packageIds);

    void clearSectionBasket();

    boolean isClassHomework();

    void setClassHomework(boolean isClassHomeWork);

    Map<String, OnlineSectionReadingInfo.ReadingInfo> getSelectedReadings();

    void removeReading(String packageKey);

    int getReadingCount();

    void clearReadings();

    List<String> getReadingKeys();

    /**
     * packgeIds is passed as one String, not as a list.
     */
    String buildQuestionNumJson(String packgeIds, int selectType);

    void addPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage);

    HashMap<String, OnlineCourseTree.Course.SelectionPackage> getPackageMap();

    void removePackage(OnlineCourseTree.Course.SelectionPackage selectionPackage);

    void replacePackage(OnlineCourseTree.Course.SelectionPackage selectionPackage);

    String getCategoryName(String categoryId);

    String getTypeCategoryName(String typeCategoryId);

    String getRelationName(String relationId);

    String getTypeName(String typeId);

    void reloadTopicSections(BookItem book);

    void loadPaperTestSections(BookItem book);

    void loadDictationSections(BookItem book);

    void loadPaperTermSections(BookItem book, int termId);

    void addCourseBySection(OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo sectionInfo);

    void addEnglishSayBySection(OnlineCourseTree.EnglishSay eEnglishSay, OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo sectionInfo);

    void addCourseTypesBySection(OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo sectionInfo);

    boolean containsType(OnlineCourseTree.Course course, OnlineCourseTree.Type type);

    void clearPackages();

    void removeQuestionFromPackages(String qid);

    void removeQuestions(List<String> qIds);

    /**
     * Free packages have both a getter and a setter below; fixed packages have only a getter.
     */
    HashMap<String, OnlineCourseTree.Course.SelectionPackage> getFreePackageMap();

    HashMap<String, OnlineCourseTree.Course.SelectionPackage> getFixedPackageMap();

    void setFreePackageMap(HashMap<String, OnlineCourseTree.Course.SelectionPackage> freeSelectStructure);

    void removeRecommendQuestions(String[] questionIds);

    void loadStudentAbility(int position, ChClassReadAbilityInfo.AbilityStudentInfo studentInfo, OnLoadAbilityListener listener);

    void clearStudentAbility();

    HashMap<String, List<OnlineCourseTree.Word>> getSelectedWords();

    /**
     * Returns the same map shape as getSelectedWords, String keys to word lists, but for the given
     * ids.
     */
    HashMap<String, List<OnlineCourseTree.Word>> getWordsForIds(List<String> ids);

    String getSelectedSectionNames(boolean isSelectItem);

    Set<String> getPreviewCacheKeys(int selectType);

    int takeSkipCount();

    void setPreviewRefresh(boolean mark);

    List<String> getPreviewSectionIds();

    ArrayList<String> getRecommendQuestionKeys();

    String getPreviewSectionIdsJson();

    String getPreviewSectionNamesJson();

    ArrayList<MathPreviewSectionInfo> getCalcSections();

    List<String> getPreviewSelectedIds();

    void addPreviewSelectedId(String packgeId);

    void removePreviewSelectedId(String packgeId);

    void clearPreviewSelectedIds();

    void setPreviewSections(String sectionIdsJson, String sectionNamesJson);

    void updatePreviewSection(String sectionId);

    String getPreviewSelectedIdsJson();

    ArrayList<String> getPreviewQuestionKeys();

    ArrayList<String> getSelectedKeysWithParents();

    List<String> getFreeQuestionKeys();

    void addPreviewQuestion(int type, MultiQuestionInfo questionInfo);

    void addPreviewSectionQuestion(String sectionId, MultiQuestionInfo info);

    void removePreviewQuestion(int type, MultiQuestionInfo questionInfo);

    List<String> getPreviewTabCounts();

    void removePreviewSectionQuestion(String sectionId, MultiQuestionInfo info);

    void replacePreviewQuestion(MultiQuestionInfo qInfo, String replacementId);

    void removePreviewSectionsOfType(int type);

    void addVideoQuestions(List<MultiQuestionInfo> list);

    void removeVideoSection(String qId);

    HashMap<String, HashMap<String, MathPreviewSectionInfo>> getPreviewSectionMap();

    HomeworkServiceObserver getPreviewObserver();

    Set<String> getPreviewAllIds();

    Set<String> getVideoIds();

    void resetPreviewAndRecommend();

    void resetPreview();

    HashMap<String, String> getPreviewSectionNames();

    HashMap<String, Integer> getPreviewCountsByType();

    long getPreviewTotalDuration();

    long getSectionExpectedTime();

    long getMathExpectedTime();

    long getFinalReviewExpectedTime();

    String getPreviewSubmitJson();

    List<String> getEnSelectedIds();

    void addEnSelectedId(String packgeId);

    void removeEnSelectedId(String packgeId);

    void addEnSection(OnlineSectionInfo.SectionInfo sectionInfo);

    void removeEnSection(OnlineSectionInfo.SectionInfo sectionInfo);

    void setOnSelectedEnSectionChangeListener(OnSelectedEnSectionChangeListener listener);

    List<OnlineSectionInfo.SectionInfo> getEnSections();

    boolean isEnBasketEmpty();

    void clearEnSections();

    void removeQuestionsById(String[] questionIds);

    void resetPreviewNormalSelection();

    void addPreviewHomeworkSection(PreviewHomeworkQuestionInfo.PreviewSectionInfo section);

    void notifyPreviewSectionCountChanged(PreviewHomeworkQuestionInfo.PreviewSectionInfo section);

    void clearPreviewHomeworkSections();

    List<PreviewHomeworkQuestionInfo.PreviewSectionInfo> getPreviewHomeworkSections();

    int getPreviewHomeworkQuestionCount();

    void removePreviewHomeworkSection(String phenomenon);

    void setOnMatchCountCheckCompleteListener(OnMatchCountCheckCompleteListener listener);

    void setPreviewQuestions(String synthesis, List<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> question);

    void clearPreviewEntry();

    void clearPreviewType(String synthesis);

    void removePreviewQuestionById(String synthesis, String qId);

    int getPreviewTypeCount(String synthesis);

    String buildPreviewJson(boolean all);

    String getSectionSubmitJson();

    String getPreviewSubmitText();

    String getMathSubmitJson();

    /**
     * saveCacheBean further down shares the first five parameters but ends with categoryId and
     * categoryName instead of packageTime and duration.
     */
    void cacheGenericQuestions(int type, String packageId, List<String> questionIds, String packageName, int packageNum, String packageTime, int duration);

    List<String> getGenericQuestions(int type, String packageId, List<String> questionIds);

    void removeGenericCache(int type, String packageId);

    Map<String, MathGenericCacheBean> getGenericCaches(int type);

    int getGenericCount();

    int getGenericTotal();

    void loadAIGradeSections(BookItem book);

    void addAICourseNode(OnlineAICoursePackageInfo.NodeItem item);

    void removeAICourseNode(OnlineAICoursePackageInfo.NodeItem item);

    void setOnAICourseSelectChangeListener(OnAICourseSelectChangeListener listener);

    String getAICourseJson();


    void removeCommonSection(OnlineCourseTree.Course course, CommonSection section);

    void addEnglishSay(OnlineCourseTree.EnglishSay say, OnlineCourseTree.Course course);





    void addPreviewQuestion(String sectionName, PreviewHomeworkQuestionInfo.PreviewQuestionInfo question);




    void addQuestionListener(OnLoadQuestionListener listener);

    void loadRecommendQuestions(OnLoadQuestionListener listener);

    void removeQuestionListener(OnLoadQuestionListener listener);

    void addQuestions(List<MultiQuestionInfo> questions, OnLoadQuestionListener listener);

    void removeSection(OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo section);




    void addSelectedClass(String classId);

    void removeSelectedClass(String classId);

    void resetSelectedClasses();

    List<String> getSelectedClassIds();

    List<String> getSelectedClasses();

    List<String> getClassIds();

    List<String> getLastAssignedClassIds();

    void addSelectionPackage(OnlineCourseTree.Course.SelectionPackage pkg);

    void removeSelectionPackage(OnlineCourseTree.Course.SelectionPackage pkg);

    void enablePackage(OnlineCourseTree.Course.SelectionPackage pkg);

    void updateReviewPackage(OnlineReviewPackageInfo.ReviewPackageInfo info);

    void updateArticle(OnlineArticleInfo.ItemArticleInfo info);

    void updateRoleReadingArticle(OnlineArticleInfo.ItemArticleInfo info);




    void clearBasket();

    void clearBookCache();

    void clearMultiCourseBasket();


    void resetRecommendBasket();

    void deleteQuestions(OnLoadQuestionListener listener);

    void deleteSelectedQuestions(OnLoadQuestionListener listener);

    void removeIds(List<String> ids);

    void removeSelectedIds(String[] ids);


    int getAbilityCount();

    List<String> getDictationEntryKeys();



    List<String> getGenericEntryTitles();










    int getCompletedCount();


    /**
     * The overloads take no argument, a subject, or a subject and an int term; the arguments
     * decide at compile time which one runs.
     */
    BookItem getSelectedBook();

    BookItem getSelectedBook(String subject);

    BookItem getSelectedBook(String subject, int term);

    List<BookItem> getBooksByGrade(String subject);

    void insertBooks(List<BookItem> books);


    void saveSelectedBook(BookItem book, int term);

    void saveModeBookItem(BookItem book, String mode);

    void selectBookWithTerm(BookItem book, String mode);

    void initCurrentBook(BookItem book);

    void removeBookWithTerm(BookItem book, String classId);

    void deselectBook(BookItem book);


    void setBookChecked(BookItem book, boolean checked);

    void setBookVisible(BookItem book, boolean visible);

    String getCurrentBookId();

    String getCurrentGradeId();

    String getCurrentEditionId();









    String getWeekRepeatInfo();


    String getSectionId(String subject, int type);

    String renameSection(String subject, String type);






    boolean hasChanges();

    boolean isModified();

    boolean hasSelectedSections();

    boolean isSelectionCleared();

    boolean hasSelectedQuestions();

    boolean hasFeedbackQuestions();

    boolean hasGenericQuestions();

    boolean hasSpeechQuestions();

    boolean isChineseReading();

    boolean isReadingSelected(String packageKey, OnlineSectionReadingInfo.ReadingInfo info);

    void selectTab(String packageKey);

    boolean isInitialized();

    void initialize();

    void init();

    boolean isLoading();

    boolean isSaving();

    /**
     * setEditable, setEditMode and setEditing each take a boolean named editable but are separate
     * methods, so calling one implies nothing about the others.
     */
    boolean isEditable();

    void setEditable(boolean editable);

    void setEditMode(boolean editable);

    void setEditing(boolean editable);

    boolean isDialogSuppressed();

    void setNotifyEnabled(boolean enabled);

    void setAutoSave(boolean autoSave);

    void setLoadEnabled(boolean enabled);

    void setSelectionEnabled(boolean enabled);

    void setEnabledState(boolean enabled);

    void setMultiBookEnabled(boolean enabled);

    void setBookLocked(boolean locked);

    void setClassSelectChanged(boolean changed);

    void setSubjectType(String subject);

    void setCurrentTab(int type);





    void notifyQuestionsLoaded();


    void refreshAll();

    void reloadPreview();

    void pause();

    void resume();

    void stop();

    void save();

    void saveDraft();

    void submit();

    void loadHomeworkData();

    void loadGradeBooks(boolean refresh);

    void loadBasicSections(OnLoadSectionsListener listener);

    void loadSections(OnLoadSectionsListener listener);



    void loadReadingInfos();



    /**
     * loadQuestionsFull has the same parameters plus a leading isPackage flag.
     */
    void loadQuestionsBatch(int from, String dataTime, String subject, String action, String[] ids, OnLoadQuestionsListener listener);

    void loadQuestionsFull(boolean isPackage, int from, String dataTime, String subject, String action, String[] ids, OnLoadQuestionsListener listener);








    /**
     * OnlineSectionLoadTask calls this after caching the loaded info and setting the book's status
     * to 1. On failure it calls notifySectionsLoadFailed with the service's newSectionsListener
     * instead.
     */
    void notifySectionsLoaded(OnlineSectionInfoNew sectionInfo);

    void notifySectionsLoadFailed(OnLoadSectionsListener listener, OnlineSectionInfoNew sectionInfo);


    void addSectionId(String sectionId, String sectionName);

    void removeSectionId(String sectionId);


    void saveCacheBean(int type, String packageId, List<String> questionIds, String packageName, int packageNum, String categoryId, String categoryName);


    void setOnlineBooks(String booksJson);

    void replaceBooks(List<BookItem> books);

    void saveBookList(List<BookItem> books);

    void saveBooks(List<BookItem> books, String mode);

    /**
     * packageId is an int here, while every other parameter named packageId in this interface is a
     * String.
     */
    int getSelectedQuestionCount(int packageId);

    void setQueryText(String courseSectionId);

    /**
     * Receives a position and an index; registered through setOnAICourseSelectChangeListener.
     */
    interface OnAICourseSelectChangeListener {

        void onCourseSelectionChanged(int position, int index);
    }

    /**
     * Receives step and stepCount; registered through setOnMatchCountCheckCompleteListener.
     */
    interface OnMatchCountCheckCompleteListener {
         void onMatchCountChecked(int step, int stepCount);
    }

    interface OnSelectedEnSectionChangeListener {
        void onEnSectionSelected(int selectIndex);
    }

    /**
     * Extends OnLoadListener with two callbacks, one for a single BaseObject and one for a list of
     * MultiQuestionInfo. Both carry an int and trailing varargs.
     */
    interface OnLoadPreviewQuestionListener extends OnLoadListener{
        void onPreviewLoaded(int selectionMap, BaseObject baseObject, Object... params);

         void onPreviewListLoaded(int selectionMap,ArrayList<MultiQuestionInfo> questionInfos,Object...params);
    }

    interface OnReadingSelectListener {
        void onReadingSelected(int position);
    }

    interface OnRecommendBasketChangedListener {
        void onRecommendBasketChanged();
    }

    interface OnSectionBasketChangedListener {
        void onSectionBasketChanged();
    }

    interface OnSelectedSectionChangeListener {
        void onSelectedSectionChanged(int count);
    }

    /**
     * Receives the ChStudentReadAbilityInfo for loadStudentAbility.
     */
    interface OnLoadAbilityListener extends OnLoadListener{
        void onAbilityLoaded(ChStudentReadAbilityInfo readAbilityInfo);
    }

    /**
     * RecommendQuestionLoadTask delivers onQuestionLoaded by posting to UiThreadHandler, after
     * passing the same listener to the service's notifyLoadStart.
     */
    interface OnLoadQuestionListener extends OnLoadListener {
        void onQuestionLoaded(OnlineResultQuestion onlineResultQuestion);
    }

    /**
     * Registered through the add and remove pair, unlike most listeners here, which have a single
     * setter.
     */
    interface OnCountChangedListener {
        void onCountChanged(int count);
    }

    /**
     * Delivers the same CommonSectionInfo type that EnHomeworkEntry keeps; registered through
     * setOnSectionListener.
     */
    interface OnSectionListener extends OnLoadListener {
        void onSectionLoaded(CommonSectionInfo sectionInfo);
    }
}
