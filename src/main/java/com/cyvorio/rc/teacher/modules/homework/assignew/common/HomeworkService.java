package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.beans.ChClassReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.beans.ChStudentReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAICoursePackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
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
 * Central service for selecting content and assembling homework across tabs and subjects.
 */
public interface HomeworkService extends GradeBookService {
    void clearSelection();

    boolean hasSectionQuestions();

    int getSelectedCount();

    String getSelectedBookId();

    boolean hasSectionWriting();

    void clearSectionQuestions();

    boolean isWriteAllSelected();

    Map<String, OnlineSectionReadingInfo.ReadingInfo> getReadingInfoMap();

    int getCurrentReadWordCount();

    void clearRawWords();

    List<String> getRawIds();

    HashMap<String, OnlineCourseTree.Course.SelectionPackage> getSelectedPackages();

    HashMap<String, OnlineCourseTree.Course.SelectionPackage> getRecommendPackage();

    HashMap<String, OnlineCourseTree.Course.SelectionPackage> getCustomPackages();

    void clearSelectionPackage();

    ArrayList<String> getTabIds();

    int getTabCount();

    HashMap<String, List<OnlineCourseTree.Word>> getSelectedWordMap();

    int getSelectedSectionCount();

    String getCurrentBookName();

    String getCurrentTerm();

    List<String> getSectionsName();

    String getCurrentSelectedSectionName();

    ArrayList<MathPreviewSectionInfo> getMathSelectedSections();

    List<String> getMathBasketIds();

    void clearMathBasket();

    /**
     * Position of the common section with this id among the selected ones.
     */
    int indexOfCommonSection(String sectionId);

    String getQuestionId(MultiQuestionInfo questionInfo);

    /**
     * Question id stored under key at index in the result question map.
     */
    String getQuestionIdAt(String key, int index);

    List<String> getWordBasketIds();

    /**
     * Filters selectIds to those that belong to the named tab for this tab key.
     */
    List<String> getIdsByTabName(int tabNameKey, String tabName, List<String> selectIds);

    Set<String> getAllQuestionIds(int tabNameKey);

    /**
     * params are passed back unchanged to the listener callbacks.
     */
    void loadPreviewQuestions(int tabNameKey, int questionType, OnLoadPreviewQuestionListener listener, Object... params);

    void loadAbilityInfo(int tabNameKey, ChClassReadAbilityInfo.AbilityStudentInfo info, OnLoadAbilityListener listener);

    /**
     * Replaces the word basket question at position indexOfOrigin with selectedItem.
     */
    void replaceWordBasketQuestion(int indexOfOrigin, MultiQuestionInfo selectedItem);

    void loadHolidayQuestions(int tabNameKey, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, OnLoadQuestionListener questionListener);

    void setSelectedTab(int index, String tabName);

    void loadAllQuestions(int tabNameKey, String key, OnLoadQuestionListener questionListener);

    void loadUnitQuestions(int tabNameKey, String unitId, String key, OnLoadQuestionListener questionListener);

    void loadTypeQuestions(int tabNameKey, String unitId, String unitName, String versionId, String[] typeIds, OnLoadQuestionsListener listener);

    /**
     * Sends the assignment for the selected classes; deadline and autoCorrect are passed through
     * as given.
     */
    void assignHomework(int tabNameKey, String className, List<String> classIds, String deadline, int sumCommitCount, String teamId, int autoCorrect);

    void setResultQuestion(MultiQuestionInfo info, String questionId);

    void addSelectedAiPackage(OnlineAICoursePackageInfo.NodeItem item);

    void addSelectedPackage(OnlineCourseTree.Course.SelectionPackage pkg);

    void addSelectedSection(OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo section);

    void addSelectedCommonSection(OnlineCourseTree.Course course, CommonSection section);

    void addSelectedEnglishSay(OnlineCourseTree.EnglishSay say, OnlineCourseTree.Course course);

    void addEnglishSaySection(OnlineCourseTree.EnglishSay say, OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo section);

    void addEnglishSayCommonSection(OnlineCourseTree.EnglishSay say, OnlineCourseTree.Course course, CommonSection section);

    void addOnlineSection(OnlineSectionInfo.SectionInfo section);

    void addReadingInfo(OnlineSectionReadingInfo info, String sectionName);

    void addMathBasket(BookItem bookItem);

    void addMathBasketWithType(BookItem bookItem, int type);

    void addMathBasketWithId(BookItem bookItem, String id);

    void setMathBookSelected(BookItem bookItem, boolean selected);

    void addAICourseSelectChangeListener(OnAICourseSelectChangeListener changedListener);

    /**
     * Listeners added here need a matching remove call where one is declared, or they stay
     * registered.
     */
    void addSelectedSectionsChangeListener(OnCountChangedListener onCountChangedListener);

    void addResultQuestionListener(OnLoadQuestionListener questionListener);

    void addMatchCountCheckCompleteListener(OnMatchCountCheckCompleteListener listener);

    void addOnReadingSelectListener(OnReadingSelectListener readingSelectListener);

    void addRecommendBasketListener(OnRecommendBasketChangedListener changedListener);

    void addWordBasketListener(OnSectionBasketChangedListener basketChangedListener);

    void addOnSectionInitListener(OnSectionListener sectionListener);

    void addOnSelectedVersionListener(OnSelectedEnSectionChangeListener changedListener);

    void addOnSelectedTabListener(OnSelectedSectionChangeListener changedListener);

    void addEntry(MathEntry basketEntry);

    void addQuestionList(PreviewHomeworkQuestionInfo.PreviewSectionInfo sectionInfo);

    void addLiteratureListener(OnLoadLiteratureListener literatureListener);

    void addOnPaperTermListener(OnLoadPaperTermSectionsListener paperTermListener);

    void addOnPaperTestListener(OnLoadPaperTestSectionsListener paperTestListener);

    void addOnPhoneticListener(OnLoadPhonicsSectionsListener phoneticListener);

    void addOnSectionsListener(OnLoadSectionsListener sectionsListener);

    void addOnSectionBasketListener(OnSectionBasketChangeListener sectionBasketChangeListener);

    void putResultQuestion(String questionId, MultiQuestionInfo info);

    /**
     * tabName and tabNameValue choose which tab cache the loaded question goes into.
     */
    void loadQuestion(final String questionId, OnlineResultQuestion resultQuestion, final int tabName, String tabNameValue, final OnLoadQuestionListener listener);

    void loadQuestionByName(String name, OnLoadQuestionListener questionListener);

    void addSelectedQuestion(String categoryId, PreviewHomeworkQuestionInfo.PreviewQuestionInfo previewQuestionInfo);

    void editSectionName(String sectionName, String modifiedName);

    void loadCommonQuestions(String name, String category, OnLoadQuestionListener listener);

    void loadVersionQuestions(String categoryId, String versionId, String key, OnLoadQuestionListener listener);

    void loadCommonTypeQuestions(String name, String secondaryId, String[] typeIds, OnLoadQuestionsListener listener);

    void setQuestionList(String listName, List<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> questionList);

    void setTabIds(String bookName, ArrayList<String> tabIds);

    void loadResultQuestion(ArrayList<String> tabIds, int type, final OnLoadQuestionListener questionListener);

    void setSelectionTags(HashMap<String, OnlineCourseTree.Course.SelectionPackage> map);

    void setSelectionSections(List<SectionEntity> sections);

    void loadQuestionInfos(List<MultiQuestionInfo> questions, final OnLoadQuestionListener questionListener);

    void setPreviewModel(boolean previewModel);

    /**
     * When filter is true, questions are loaded with filtering by unit and type ids.
     */
    void loadFilterQuestions(boolean filter, int tabNameKey, String unitId, String unitName, String key, String[] typeIds, OnLoadQuestionsListener onLoadQuestionsListener);

    /**
     * filterId decides whether the question's id takes part in filtering.
     */
    void setResultQuestionFilterId(boolean filterId, MultiQuestionInfo questionInfo);

    void setSelectedRangeIds(String[] rangeIds);

    boolean isTabSelected(OnlineCourseTree.Course course, OnlineCourseTree.Type type);

    boolean isWordSelected(OnlineCourseTree.Course course, OnlineCourseTree.Word word);

    boolean isReadWordsSelected(String name, OnlineSectionReadingInfo.ReadingInfo info);

    int getMathCustomSectionCount();

    List<PreviewHomeworkQuestionInfo.PreviewSectionInfo> getMathCustomSections();

    /**
     * Empties all basket contents across tabs.
     */
    void removeAllItems();

    /**
     * Applies the pending selection to the basket.
     */
    void commitSelection();

    void loadBasics();

    String getTextbookName();

    String getTabName();

    String getTabValue();

    String getTextbookTierName();

    ArrayList<String> getCommonCategorysId();

    ArrayList<String> getOtherCategorysId();

    ArrayList<String> getFilterCategorysId();

    List<String> getBasketIds();

    int getSelectionCount();

    int getCompletedLessonCount();

    List<String> getSelectedOnlineTypeIds();

    /**
     * Outer key groups sections; inner map is keyed by section id.
     */
    HashMap<String, HashMap<String, MathPreviewSectionInfo>> getSelectionMap();

    HomeworkServiceObserver getHomeworkServiceObserver();

    Set<String> getSelectedWordIds();

    Set<String> getUnselectedWordIds();

    void clearTypeCache();

    void dumpTypeCache();

    HashMap<String, String> getHiddenTemplateIds();

    HashMap<String, Integer> getSelectedRangeIdMap();

    /**
     * Times are longs, as returned by the implementation.
     */
    long getLoadTime();

    long getBasketStartTime();

    long getBasketEndTime();

    long getBasketDuration();

    long getBasketUpdateTime();

    String getCurrentTabName();

    List<String> getBasketKeys();

    List<OnlineSectionInfo.SectionInfo> getSectionList();

    /**
     * Callers wait for true before reading basket state.
     */
    boolean isReady();

    void initServices();

    /**
     * Clears more than clearSelection, which covers only the current selection.
     */
    void clearSelectionAll();

    /**
     * Cache entry for the tab key and request key.
     */
    MathGenericCacheBean getCacheBean(int tabNameKey, String requestKey);

    String getItemName(boolean withTerm);

    void notifyBasketChanged();

    void setSourceType(int sourceType);

    void setResultQuestionAt(int index, MultiQuestionInfo info);

    void loadHoliday(int tabNameKey, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, OnLoadQuestionListener questionListener);

    void loadLatestQuestions(int tabNameKey, String unitId, String key, OnLoadQuestionListener listener);

    void removeSelectedAiPackage(OnlineAICoursePackageInfo.NodeItem item);

    void removeSelectedPackage(OnlineCourseTree.Course.SelectionPackage pkg);

    void removeSelectedSection(OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo sectionInfo);

    void removeSelectedCommonSection(OnlineCourseTree.Course course, CommonSection commonSection);

    void removeEnglishSayCommonSection(OnlineCourseTree.EnglishSay say, OnlineCourseTree.Course course, CommonSection section);

    void removeOnlineSection(OnlineSectionInfo.SectionInfo info);

    void removeMathBasket(BookItem bookItem);

    void removeMathBasketWithType(BookItem bookItem, int type);

    void setCurrentBookTerm(BookItem book, String term);

    void setWordBookSelected(BookItem bookItem, boolean selected);

    void removeSelectedSectionsChangeListener(OnCountChangedListener changedListener);

    void removeResultQuestionListener(OnLoadQuestionListener questionListener);

    void removeOnReadingSelectListener(OnReadingSelectListener readingSelectListener);

    void addPreview(PreviewHomeworkQuestionInfo.PreviewSectionInfo info);

    void removeOnSectionsListener(OnLoadSectionsListener sectionsListener);

    /**
     * Removes one occurrence; removeAllWordBasketQuestion removes every entry with the id.
     */
    void removeWordBasketQuestion(String questionId);

    void saveWordQuestion(String filterId, MultiQuestionInfo questionInfo);

    void loadResultQuestionByTab(final String tabName, final OnLoadQuestionListener listener);

    void setTabName(String index, String tabName);

    void loadCategoryQuestions(String categoryId, String key, OnLoadQuestionListener listener);

    void addIds(List<String> selectedIds);

    void setSelectionRangeIds(String[] ids);

    /**
     * Groups the words for the given ids by key.
     */
    HashMap<String, List<OnlineCourseTree.Word>> getWordsByIds(List<String> selectedIds);

    void setPaperType(int paperType);

    void loadHolidayAgain(int sourceType, OnlineHolidayHomeworkDetailInfo.HomeWork homework, OnLoadQuestionListener questionListener);

    void selectPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage);

    void readOnlineSection(OnlineSectionInfo.SectionInfo info);

    void setCurrentBook(BookItem book);

    void removeMathBasketWithId(BookItem bookItem, String id);

    void loadWordBasket(OnLoadQuestionListener questionListener);

    void loadCommonSections(OnLoadSectionsListener sectionsListener);

    void removeAllWordBasketQuestion(String questionId);

    void loadSectionQuestions(String sectionId, OnLoadQuestionListener listener);

    void loadPackageQuestions(String packageId, String key, OnLoadQuestionListener listener);

    void setAvailable(boolean enable);

    /**
     * Ids listed here are left out of preview ranges.
     */
    void setPreviewSelectionRangeIds(String[] excludedIds);

    boolean isNeedShowResult();

    String getPreviewBookName(boolean withTerm);

    Map<String, MathGenericCacheBean> getCacheBeanMap(int tabNameKey);

    void clearSelectedIds();

    void loadHolidayDetail(int sourceType, OnlineHolidayHomeworkDetailInfo.HomeWork homework, OnLoadQuestionListener questionListener);

    void unselectPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage);

    void addReadingSection(OnlineSectionInfo.SectionInfo sectionInfo);

    void setPreviewMath(BookItem bookItem);

    void loadNewSections(OnLoadSectionsListener sectionsListener);

    void loadReadingQuestions(String key, OnLoadQuestionListener listener);

    void loadReadingSectionQuestions(String sectionId, String key, OnLoadQuestionListener listener);

    void setResultQuestions(List<MultiQuestionInfo> questions);

    void setExcludedIds(String[] excludedIds);

    boolean containsSection(String sectionId);

    int getWordCount();

    /**
     * Cached count for the unit, returned as a string.
     */
    String getMathCacheCount(String unitId);

    void updatePackage(OnlineCourseTree.Course.SelectionPackage selectionPackage);

    void removeReadingSection(OnlineSectionInfo.SectionInfo sectionInfo);

    void setWordBasket(BookItem bookItem);

    void loadLiteratureQuestions(String key, OnLoadQuestionListener listener);

    String getCourseTitle();

    String getCourseSectionName(String sectionId);

    void addMatchBasket(BookItem bookItem);

    String getUnitName(String unitId);

    void removeMatchBasket(BookItem bookItem);

    boolean isPaperType();

    String getBookName(String bookId);

    void selectBook(BookItem bookItem);

    boolean isMathBasketTab();

    OnlineCourseTree.Course.SelectionPackage getSelectionPackage(String key);

    void saveDraftList();

    void selectOnlineType(String categoryId);

    boolean hasReadingSection();

    void setCurrentBookId(String bookId);

    boolean isLoadReading();

    void updatePaperTypes();

    void removeBasketWord(String unitId);

    List<MathEntry> getMathEntries();

    void deleteMathBasket(String bookId);

    List<String> getSelectedIds();

    void removeRawWords(String unitId);

    List<String> getPendingSelectedIds();

    void setVersionName(String versionName);

    void deleteMathCacheCount();

    void setLessonId(String lessonId);

    void loadPreviewPackage();

    void setPreviewCurrentKey(String key);

    void loadPaperTermSections();

    void removeRaw(String unitId);

    int getReadWordCount(String key);

    /**
     * Marks every section as selected.
     */
    void allSectionSelected();

    /**
     * Tells count listeners that the selection size changed.
     */
    void countChanged();

    int getReadingSectionCount();

    void clearReadingSection();

    List<List<SectionEntity>> getWordBasketContent();

    /**
     * Rebuilds section info from the current selection.
     */
    void makeSectionInfo();

    List<OnlineSectionInfo.SectionInfo> getReadingSectionList();

    boolean isFixedGrade();

    /**
     * Callback types for the service; loading listeners extend OnLoadListener.
     */
    interface OnAICourseSelectChangeListener {

        void onAICourseSelectChanged(int position, int index);
    }

    interface OnMatchCountCheckCompleteListener {
         /**
          * step counts up to stepCount while checks finish.
          */
         void onChGroupWithoutTypeLoad(int step, int stepCount);
    }

    interface OnSelectedEnSectionChangeListener {
        void onSpecialBooksRemoved(int selectIndex);
    }

    interface OnLoadPreviewQuestionListener extends OnLoadListener{
        /**
         * The first argument is an int tab key even though it is named selectionMap.
         */
        void onLoadSuccess(int selectionMap, BaseObject baseObject, Object... params);

         void onSavedToSyncDir(int selectionMap,ArrayList<MultiQuestionInfo> questionInfos,Object...params);
    }

    interface OnReadingSelectListener {
        void onBlocksRemoved(int position);
    }

    interface OnRecommendBasketChangedListener {
        void onMathTemplatesAdded();
    }

    interface OnSectionBasketChangedListener {
        void onSectionBasketChanged();
    }

    interface OnSelectedSectionChangeListener {
        void onSelectedSectionChanged(int count);
    }

    interface OnLoadAbilityListener extends OnLoadListener{
        void onLoadSuccess(ChStudentReadAbilityInfo readAbilityInfo);
    }

    interface OnLoadQuestionListener extends OnLoadListener {
        void onSpecialIdsAdded(OnlineResultQuestion onlineResultQuestion);
    }

    interface OnCountChangedListener {
        void onSpecialSectionsRemoved(int count);
    }

    /**
     * Called once the section info for the math basket is ready.
     */
    interface OnSectionListener extends OnLoadListener {
        void onMathBasketLoaded(CommonSectionInfo sectionInfo);
    }
}
