/*
 * Collects a teacher's homework selections in several in-memory baskets and loads the section
 * trees and question lists that fill them from online services. Each network call runs on a new
 * background Thread, where DataAcquirer fetches a URL and parses the response into a BaseObject
 * subclass, often through an overridden parse callback that updates a basket. Results, failures
 * and progress are then posted to the UI thread through UiThreadHandler, either to the listener
 * passed in or to one of the listener fields set by the setters. Section responses are cached in
 * maps where the first stored value for a key is kept, so a repeated load for the same book or key
 * is answered without a request. Basket changes usually end by posting a count to the registered
 * count listeners or by calling one of the section-basket listeners, so counters shown to the user
 * follow the basket contents.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import android.content.Intent;
import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.ChClassReadAbilityInfo;
import com.cyvorio.rc.teacher.modules.beans.EntryComparator;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineArticleInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAICoursePackageInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAutonomousPreview;
import com.cyvorio.rc.teacher.modules.beans.OnlineCalculationPreview;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnVWPrewInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngDictationResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineHolidayHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineLiteratureInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePaperTermSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePaperTestSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePhonicsSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineReplaceQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultEngPhonicsQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultEngQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfoNew;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.AIGradeStoreBasket;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.MathPreviewBasket;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.MathPreviewSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.daily.basket.RecommendHomeworkBasket;
import com.cyvorio.rc.teacher.modules.homework.preview.bean.PreviewHomeworkQuestionInfo;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.entity.SectionEntity;
import com.cyvorio.rc.teacher.modules.services.assign.ChHomeworkBasket;
import com.cyvorio.rc.teacher.modules.services.assign.ChStudentReadAbilityBasket;
import com.cyvorio.rc.teacher.modules.services.assign.EnHomeworkBasket;
import com.cyvorio.rc.teacher.modules.services.assign.GradeBookServiceImpl;
import com.cyvorio.rc.teacher.modules.services.assign.MathAICourseBasket;
import com.cyvorio.rc.teacher.modules.services.assign.MathFinalReviewBasket;
import com.cyvorio.rc.teacher.modules.services.assign.MathHomeworkBasket;
import com.cyvorio.rc.teacher.modules.services.assign.MathHomeworkBasketNew;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadLiteratureListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPaperTermSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPaperTestSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadPhonicsSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadQuestionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.services.assign.OnSectionBasketChangeListener;
import com.cyvorio.rc.teacher.modules.services.assign.ReadingHomeworkBasket;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the grade-book service, whose book helpers (deleteBook, updateBookStatus,
 * updateBookTitle, refreshBooks, insertBooks, saveBooks, getBook, getDefaultBook) are called
 * throughout, and implements HomeworkService. The basket fields below are read and written both
 * from the caller's thread and from the worker threads that the load methods start.
 */
public class HomeworkServiceImpl extends GradeBookServiceImpl implements HomeworkService {

    /**
     * Generic question basket used by most add, remove and load methods: it holds basket entries,
     * selection packages, personalized ids and the running question position that the English and
     * phonics loaders read and advance.
     */
    private HomeWorkEntry homeWorkEntry = new HomeWorkEntry();
    /**
     * Per-category lists for the Chinese preview homework, addressed by category label in
     * setPreviewQuestions, addPreviewQuestion, clearPreviewType, removePreviewQuestionById and
     * getPreviewTypeCount.
     */
    private PreviewHomeWorkEntry previewHomeWorkEntry = new PreviewHomeWorkEntry();
    /**
     * Holds preview homework sections; its question count is what notifyPreviewSectionCountChanged
     * sends to the count listeners.
     */
    private EnHomeworkEntry enHomeworkEntry = new EnHomeworkEntry();
    /**
     * Section-based math basket. Its two question counts, counts[0] and counts[1], are what most
     * math methods pass to sectionBasketChangeListener after a change.
     */
    private MathHomeworkBasket mathHomeworkBasket = new MathHomeworkBasket();
    private MathFinalReviewBasket mathFinalReviewBasket = new MathFinalReviewBasket();
    private EnHomeworkBasket enHomeworkBasket = new EnHomeworkBasket();
    private ChHomeworkBasket chHomeworkBasket = new ChHomeworkBasket();
    /**
     * Per-position cache of student reading-ability info; loadStudentAbility fills it and
     * getAbilityCount reads its size.
     */
    private ChStudentReadAbilityBasket chStudentReadAbilityBasket = new ChStudentReadAbilityBasket();
    /**
     * Every listener here receives counts only inside runnables posted to the UI thread, from
     * notifyCountChanged, notifyPreviewCountChanged and notifyPreviewSectionCountChanged, so all
     * three kinds of count arrive through the same list.
     */
    private List<OnCountChangedListener> countChangedListeners = new ArrayList<>();
    private HomeworkService.OnSectionListener sectionListener;
    private HomeworkService.OnMatchCountCheckCompleteListener matchCountCheckListener;
    private HomeworkService.OnAICourseSelectChangeListener aiCourseSelectChangeListener;
    /**
     * Keyed by BookItem, so lookups depend on how BookItem defines equality. Insertion order is
     * kept, and a key's first value is never replaced.
     */
    private Map<BookItem, CommonSectionInfo> commonSectionInfos = new LinkedHashMap<BookItem, CommonSectionInfo>();
    private Map<BookItem, OnlineSectionInfo> onlineSectionInfos = new LinkedHashMap<>();

    /**
     * Receives sectionsInfo.sections from notifyOnlineSectionLoaded, and the start and failure
     * callbacks of loadOnlineSections and loadDictationSections.
     */
    private OnLoadSectionsListener primarySectionsListener;
    /**
     * Receives sectionsInfo.secondarySections from notifyOnlineSectionLoaded, and the start and
     * failure callbacks of loadOnlineSections.
     */
    private OnLoadSectionsListener secondarySectionsListener;
    /**
     * Used only by loadVolumeSections, which hands it the volumeSections list directly rather than
     * going through notifyOnlineSectionLoaded.
     */
    private OnLoadSectionsListener thirdSectionsListener;
    /**
     * Package-private listener for most of the section loaders; when set,
     * notifyOnlineSectionLoaded casts every loaded object to OnlineSectionInfoNew before handing
     * it the sectionList.
     */
    OnLoadSectionsListener newSectionsListener;
    private OnLoadPhonicsSectionsListener phonicsSectionsListener;
    private OnLoadPaperTestSectionsListener paperTestSectionsListener;
    private OnLoadPaperTermSectionsListener paperTermSectionsListener;
    private OnSectionBasketChangeListener sectionBasketChangeListener;
    /**
     * Each call to addHistorySections appends one list, so this holds a list per history page;
     * getHistorySections returns this same object.
     */
    private List<List<SectionEntity>> sectionEntityLists = new ArrayList<>();
    private OnLoadLiteratureListener literatureListener;
    /**
     * Basket for the newer section-based math flow: the selected sections, per-section question
     * counts and the loaded question results.
     */
    private MathHomeworkBasketNew mathHomeworkBasketNew = new MathHomeworkBasketNew();
    /**
     * Set by setClassHomework and its aliases, and set to false after loadNewMathQuestions parses
     * a successful response.
     */
    private boolean classHomework;
    private OnSelectedSectionChangeListener selectedSectionListener;
    private OnSectionBasketChangedListener sectionBasketChangedListener;
    private OnRecommendBasketChangedListener recommendBasketChangedListener;
    /**
     * Keyed by bookId + volume, by bookId + volume + term for shuffled sections, and by
     * bookId + volume plus a kind suffix for point and topic sections. Like the other caches,
     * the first stored value wins.
     */
    private Map<String, OnlineSectionInfoNew> onlineSectionInfoNews = new LinkedHashMap<>();
    /**
     * Selected reading articles keyed by version or package key; isReadingSelected toggles
     * membership and notifyReadingSelectListeners reports its selected count.
     */
    private ReadingHomeworkBasket readingHomeworkBasket = new ReadingHomeworkBasket();
    /**
     * Notified synchronously on the caller's thread by notifyReadingSelectListeners, unlike the
     * count listeners, which are posted to the UI thread.
     */
    private List<OnReadingSelectListener> readingSelectListeners = new ArrayList<>();
    private OnSelectedEnSectionChangeListener selectedEnSectionChangeListener;

    /**
     * When true, loadPreviewQuestions skips the preview cache and always fetches. setPreviewRefresh
     * also clears the caches when this is set.
     */
    boolean previewEnabled;
    /**
     * Package-private math preview basket: selected ids, preview sections, cached preview
     * questions per select type, generic package beans and the recommend data used when building
     * preview URLs.
     */
    MathPreviewBasket mathPreviewBasket = new MathPreviewBasket();

    /**
     * The book most recently made current; the getCurrent*Id methods return empty strings while it
     * is null.
     */
    private BookItem selectedBook;
    /**
     * Books keyed by the mode or subject string passed to saveModeBookItem and read back by
     * getSelectedBook(subject).
     */
    private Map<String, BookItem> selectedBooks = new HashMap<>();
    /**
     * Initialised once, when the service is built, from mathPreviewBasket.getSelectedIds(); the
     * class add, remove and reset methods change whatever list that call returned.
     */
    private List<String> selectedClassIds = mathPreviewBasket.getSelectedIds();
    /**
     * Listeners kept for notifyQuestionsLoaded; addQuestionListener skips duplicates.
     */
    private List<OnLoadQuestionListener> questionListeners = new ArrayList<>();
    private boolean initialized;
    private boolean loading;
    private boolean saving;
    private boolean editable;
    /**
     * Starts true; isDialogSuppressed reports its inverse.
     */
    private boolean notifyEnabled = true;

    /**
     * Stores only when the book has no entry yet, so once a book's sections are cached a later
     * successful load does not replace them, and nothing in this class removes entries.
     */
    private void cacheCommonSectionInfo(BookItem bookItem, CommonSectionInfo commonSectionInfo) {
        if (!commonSectionInfos.containsKey(bookItem)) {
            commonSectionInfos.put(bookItem, commonSectionInfo);
        }
    }

    private CommonSectionInfo getCommonSectionInfo(BookItem bookItem) {
        return commonSectionInfos.get(bookItem);
    }

    /**
     * Public so other code can prime the cache. Like the common-section cache, the first value
     * stored for a book is kept.
     */
    public void cacheOnlineSectionInfo(BookItem bookItem, OnlineSectionInfo onlineSectionInfo) {
        if (!onlineSectionInfos.containsKey(bookItem)) {
            onlineSectionInfos.put(bookItem, onlineSectionInfo);
        }
    }

    public OnlineSectionInfo getOnlineSectionInfo(BookItem bookItem) {
        return onlineSectionInfos.get(bookItem);
    }

    /**
     * Calls deleteBook first so the book becomes the selected one before any callback. A cache hit
     * calls notifySectionLoaded on the calling thread; a miss fetches on a new thread. On success
     * the listener is notified before the result is cached, so two loads for the same uncached
     * book can both fetch, and the first to reach cacheCommonSectionInfo is the one kept.
     */
    @Override
    public void loadCommonSections(final BookItem book) {
        deleteBook(book);
        notifyLoadStart(sectionListener);
        final CommonSectionInfo commonSectionInfo = getCommonSectionInfo(book);
        if (commonSectionInfo != null) {
            notifySectionLoaded(commonSectionInfo);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = OnlineServices.GET_TIKU_SECTION(book.bookId);
                    // DataAcquirer fills the object passed in and returns it; isAvailable on the
                    // result tells success from failure.
                    CommonSectionInfo sectionInfo = new DataAcquirer<CommonSectionInfo>().get(url, new CommonSectionInfo());
                    if (sectionInfo.isAvailable()) {
                        notifySectionLoaded(sectionInfo);
                        cacheCommonSectionInfo(book, sectionInfo);
                    } else {
                        // Errors here go to sectionListener through notifyError, because this
                        // loader has no per-call listener.
                        notifyError(sectionInfo);
                    }
                }
            }).start();
        }
    }

    @Override
    public void loadBasketQuestions(final String bookId, final String testType, final OnLoadQuestionListener listener) {
        // Without a network the listener gets onLoadFailed on the UI thread and the method returns
        // before any thread starts, so onLoadStart is never sent in this case.
        if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadFailed("暂无网络，请稍后再试");
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                // The current basket contents are serialised on the worker thread, just before the
                // request, so selections made after this call are not part of it.
                JSONArray submitData = homeWorkEntry.toSubmitJson();
                String url = OnlineServices.getBasketQuestionsUrl();
                // URL choice, with the package check nested inside the bookId check. For example
                // bookId "1" with testType "homework_type_package" uses the package URL; bookId
                // "1" with any other type uses the primary URL; bookId "2" uses the default URL
                // even when testType is "homework_type_package".
                if (TextUtils.equals(bookId, "1")) {
                    url = OnlineServices.getPrimaryBasketQuestionsUrl();
                    if (TextUtils.equals("homework_type_package", testType)) {
                        url = OnlineServices.getPackageBasketQuestionsUrl();
                    }
                }
                new DataAcquirer<BaseObject>().post(url, OnlineServices.getBasketQuestionsParams(bookId, submitData.toString()), new BaseObject() {

                    @Override
                    protected void parseErrorMsg(JSONObject jsonObject) {
                        // Both this error hook and the else branch of parse report through
                        // notifyLoadError, which stays silent when ErrorManager gives no hint for
                        // the response.
                        super.parseErrorMsg(jsonObject);
                        notifyLoadError(listener, this);
                    }

                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);

                        if (isAvailable()) {
                            // The parsed questions are not delivered as they are: initWithMode
                            // merges them into homeWorkEntry according to testType and bookId, and
                            // the merged result is what the listener receives.
                            OnlineResultQuestion question = new OnlineResultQuestion();
                            question.parseQuestions(jsonObject, bookId);
                            OnlineResultQuestion onlineResultQuestion = homeWorkEntry.initWithMode(testType, bookId, question);
                            notifyQuestionLoaded(listener, onlineResultQuestion);
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadBasketQuestionsV2(final String bookId, final String testType, final OnLoadQuestionListener listener) {
        if (!NetworkHelpers.isNetworkAvailable(BaseApp.getAppContext())) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadFailed("暂无网络，请稍后再试");
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONArray submitData = homeWorkEntry.toSubmitJson();
                String url = OnlineServices.getBasketQuestionsUrl();
                if (TextUtils.equals(bookId, "1")) {
                    url = OnlineServices.getPrimaryBasketQuestionsUrl();
                    if (TextUtils.equals("homework_type_package", testType)) {
                        url = OnlineServices.getPackageBasketQuestionsV2Url();
                    }
                }
                new DataAcquirer<BaseObject>().post(url, OnlineServices.getBasketQuestionsParams(bookId, submitData.toString()), new BaseObject() {

                    @Override
                    protected void parseErrorMsg(JSONObject jsonObject) {
                        super.parseErrorMsg(jsonObject);
                        notifyLoadError(listener, this);
                    }

                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);

                        if (isAvailable()) {
                            OnlineResultQuestion question = new OnlineResultQuestion();
                            question.parseQuestions(jsonObject, bookId);
                            OnlineResultQuestion onlineResultQuestion = homeWorkEntry.initWithMode(testType, bookId, question);
                            notifyQuestionLoaded(listener, onlineResultQuestion);
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadEnglishQuestions(final String bookId, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONArray submitData = homeWorkEntry.toSubmitJson();
                new DataAcquirer<BaseObject>().post(OnlineServices.getBasketQuestionsUrl(), OnlineServices.getBasketQuestionsParams(bookId, submitData.toString()), new BaseObject() {

                    @Override
                    protected void parseErrorMsg(JSONObject jsonObject) {
                        super.parseErrorMsg(jsonObject);
                        notifyLoadError(listener, this);
                    }

                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);

                        if (isAvailable()) {
                            // The parser is seeded with the basket's current question position so
                            // numbering continues from earlier loads; the sequence it ends on is
                            // written back so the next English or phonics load continues from
                            // there.
                            OnlineResultQuestion question = new OnlineResultEngQuestion(homeWorkEntry.getCurrentPosition());
                            question.parseQuestions(jsonObject, bookId);

                            int sequence = ((OnlineResultEngQuestion) question).getSequence();
                            homeWorkEntry.setCurrentPosition(sequence);

                            // Mode is passed as an empty string; initWithModeAndFilter merges and
                            // filters the parsed questions against the basket.
                            OnlineResultQuestion onlineResultQuestion = homeWorkEntry.initWithModeAndFilter("", bookId, question);
                            notifyQuestionLoaded(listener, onlineResultQuestion);
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadEnglishBasketQuestions(final String bookId, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONArray submitData = homeWorkEntry.toSubmitJson();
                new DataAcquirer<BaseObject>().post(OnlineServices.getEnglishQuestionsUrl(), OnlineServices.getBasketQuestionsParams(bookId, submitData.toString()), new BaseObject() {

                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);

                        if (isAvailable()) {
                            OnlineResultQuestion question = new OnlineResultEngQuestion(homeWorkEntry.getCurrentPosition());
                            question.parseQuestions(jsonObject, bookId);

                            int sequence = ((OnlineResultEngQuestion) question).getSequence();
                            homeWorkEntry.setCurrentPosition(sequence);

                            OnlineResultQuestion onlineResultQuestion = homeWorkEntry.initWithModeAndFilter("", bookId, question);
                            notifyQuestionLoaded(listener, onlineResultQuestion);
                        } else {
                            notifyError(this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadDictationQuestions(final String bookId, final String phonicsId, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                new DataAcquirer<BaseObject>().post(OnlineServices.getDictationPreviewQuestionsUrl(), OnlineServices.getDictationParams(bookId, phonicsId), new BaseObject() {

                    @Override
                    protected void parseErrorMsg(JSONObject jsonObject) {
                        super.parseErrorMsg(jsonObject);
                        notifyLoadError(listener, this);
                    }

                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);

                        if (isAvailable()) {
                            OnlineResultQuestion question = new OnlineEngDictationResultQuestion();
                            question.parseQuestions(jsonObject, bookId);

                            notifyQuestionLoaded(listener, question);
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadPhonicsQuestions(final String phonicsId, final String bookId, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                // The request carries the course sections that homeWorkEntry holds for bookId. The
                // response is parsed under phonicsId, which is also the key passed to
                // initWithModeOnly.
                JSONArray array = homeWorkEntry.buildCourseSectionJson(bookId);
                new DataAcquirer<BaseObject>().post(OnlineServices.getPhonicsPreviewQuestionsUrl(), OnlineServices.getPhonicsParams(phonicsId, array.toString()), new BaseObject() {

                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);
                        if (isAvailable()) {
                            OnlineResultQuestion onlineResultQuestion = new OnlineResultEngPhonicsQuestion(homeWorkEntry.getCurrentPosition());
                            onlineResultQuestion.parseQuestions(jsonObject, phonicsId);

                            int sequence = ((OnlineResultEngPhonicsQuestion) onlineResultQuestion).getSequence();
                            homeWorkEntry.setCurrentPosition(sequence);

                            OnlineResultQuestion realResultQuestion = homeWorkEntry.initWithModeOnly("", phonicsId, onlineResultQuestion);
                            notifyQuestionLoaded(listener, realResultQuestion);
                        } else {
                            // Failures go to sectionListener, not to the listener passed in.
                            notifyError(this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadEnglishResultQuestions(final String bookId, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                // Question pack ids from the basket travel in the GET URL; the parsed English
                // result is delivered without going through homeWorkEntry, and failures go to
                // sectionListener.
                String additionalIds = homeWorkEntry.toQuestionPacksJson();
                new DataAcquirer<BaseObject>().get(OnlineServices.buildPreviewQuestionsUrl(bookId, additionalIds), new BaseObject() {

                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);
                        if (isAvailable()) {
                            OnlineEngResultQuestion question = new OnlineEngResultQuestion();
                            question.parseQuestions(jsonObject, bookId);

                            notifyQuestionLoaded(listener, question);
                        } else {
                            notifyError(this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadMoreQuestions(final String bookId, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread before onLoadStart: when the basket reports pending
                // essence the user gets a toast and the listener gets no callback at all.
                if (!homeWorkEntry.hasNoPendingEssence()) {
                    showToast("已添加全部题目，暂无更多");
                    return;
                }
                notifyLoadStart(listener);
                JSONArray essentialQuestionArray = homeWorkEntry.buildUpdateJson();
                String url = OnlineServices.getMoreQuestionsUrl();
                if (TextUtils.equals(bookId, "1")) {
                    url = OnlineServices.getPrimaryMoreQuestionsUrl();
                }
                new DataAcquirer<BaseObject>().post(url, OnlineServices.getMoreQuestionsParams(bookId, essentialQuestionArray.toString()), new BaseObject() {

                    @Override
                    protected void parseErrorMsg(JSONObject jsonObject) {
                        super.parseErrorMsg(jsonObject);
                        notifyLoadError(listener, this);
                    }

                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);
                        if (isAvailable()) {
                            OnlineReplaceQuestions replacedQuestions = new OnlineReplaceQuestions();
                            replacedQuestions.parseQuestions(jsonObject, bookId);
                            // When the server returns nothing new, the basket's questionMap is
                            // emptied and the "no more" text reaches the listener through
                            // onLoadFailed, the same channel as errors.
                            if (!replacedQuestions.hasNewQuestions) {
                                homeWorkEntry.questionMap.clear();
                                notifyMessage(listener, "已添加全部题目，暂无更多");
                            } else {
                                // The raw Map cast passes the replaced questions to
                                // mergeReplacedQuestions without a generic type check.
                                OnlineResultQuestion onlineResultQuestion = homeWorkEntry.mergeReplacedQuestions((Map) replacedQuestions.questionMap);
                                notifyQuestionLoaded(listener, onlineResultQuestion);
                            }
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadResultQuestion(final String bookId, final OnlineResultQuestion original, final int isEngQuestion, final String action, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONArray array = isEngQuestion == 1 ? homeWorkEntry.buildEngResultJson(isEngQuestion, original) : homeWorkEntry.buildReplaceJson(isEngQuestion);
                String replaceUrl = action.equals("Improve") ? OnlineServices.getImproveQuestionsUrl() : action.equals("Reduce") ? OnlineServices.getReduceQuestionsUrl() : OnlineServices.getReplaceQuestionUrl();
                new DataAcquirer<BaseObject>().post(replaceUrl, OnlineServices.buildReplaceDataParams(array.toString()), new BaseObject() {

                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);
                        if (isAvailable()) {
                            OnlineReplaceQuestions replacedQuestions = new OnlineReplaceQuestions();
                            replacedQuestions.parseReplacedQuestions(jsonObject, bookId);
                            // No replacements empties the basket's questionMap and sends the
                            // apology text through onLoadFailed.
                            if (!replacedQuestions.hasNewQuestions) {
                                homeWorkEntry.questionMap.clear();
                                notifyMessage(listener, "Sorry，暂无可替换掉习题");
                            } else {
                                // For isEngQuestion 0 with no original, the basket is rebuilt with
                                // the replacements; with an original the replacements are merged
                                // into it. Any other value takes the English path, whose result is
                                // cast to OnlineEngResultQuestion.
                                if (isEngQuestion == 0) {
                                    // 没有要重排的结果 (语文预览) 就按篮子重排, 同换题
                                    OnlineResultQuestion question = original == null ? homeWorkEntry.mergeReplacedQuestions(replacedQuestions.questionMap)
                                            : homeWorkEntry.mergeReplacedQuestionsInto(original, replacedQuestions.questionMap);

                                    notifyQuestionLoaded(listener, question);
                                } else {
                                    OnlineEngResultQuestion question = (OnlineEngResultQuestion) homeWorkEntry.removeReplacedFromQuestion(original, replacedQuestions.questionMap);

                                    notifyQuestionLoaded(listener, question);
                                }
                            }
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadBasketResult(final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                OnlineResultQuestion question = homeWorkEntry.buildResultQuestion();
                notifyQuestionLoaded(listener, question);

                notifyCountChanged();
            }
        }).start();
    }

    @Override
    public void loadQuestionList(List<MultiQuestionInfo> list, OnLoadQuestionListener listener) {
        OnlineResultQuestion questionList = homeWorkEntry.setQuestions(list);
        notifyQuestionLoaded(listener, questionList);

        notifyCountChanged();
    }

    @Override
    public void toggleReplaceMark(boolean selected, MultiQuestionInfo question) {
        if (selected) {
            if ("个性化背诵".equals(question.typeName)) {
                showToast("个性化背诵不可替换或删除");
                return;
            } else if (question.questionType == 5 || question.questionType == 6) {
                if ("2".equals(question.source)) {
                    showToast("Sorry，暂不支持此项操作");
                } else {
                    showToast("朗读背诵题不可替换或删除");
                }
                return;
            }
            question.selected = !question.selected;
        } else {
            homeWorkEntry.clearReplaceFlags();
        }
    }

    @Override
    public String getQuestionKey(MultiQuestionInfo question) {
        String id = homeWorkEntry.buildIdListForType(question);
        return id;
    }

    /**
     * Returns what homeWorkEntry.addBasketEntry reports, or false when there is no entry object.
     */
    public boolean addBasketEntry(BasketEntry entry) {
        if (homeWorkEntry != null) {
            return homeWorkEntry.addBasketEntry(entry);
        }
        return false;
    }

    public void removeBasketEntry(BasketEntry entry) {
        if (homeWorkEntry != null) {
            homeWorkEntry.removeBasketEntry(entry);
        }
    }

    @Override
    public void addCourseByTypes(OnlineCourseTree.Course course, CommonSection sectionInfo) {
        // Returns early when the course is invalid.
        if (!isCourseValid(course)) return;
        // 被选择的题型/词语组合，放入包
        if (course.types != null && !course.types.isEmpty()) {
            for (OnlineCourseTree.Type type : course.types) {
                if (type.selected) {
                    for (OnlineCourseTree.Word word : course.words) {
                        addTypeWordEntry(course, type, word, sectionInfo);
                    }
                }
            }
        } else if (course.typeGroups != null && !course.typeGroups.isEmpty()) {
            for (OnlineCourseTree.TypeGroup typeGroup : course.typeGroups) {
                for (OnlineCourseTree.Type type : typeGroup.types) {
                    if (type.selected) {
                        for (OnlineCourseTree.Word word : course.words) {
                            addTypeWordEntry(course, type, word, sectionInfo);
                        }
                    }
                }
            }
        }

        notifyCountChanged();
    }

    @Override
    public void addCourseByWords(OnlineCourseTree.Course course, CommonSection sectionInfo) {
        if (!isCourseValid(course)) return;
        UmengUtils.onEvent(UmengUtils.homeworkTypeChoose);
        // 被选择的题型/词语组合，放入包
        for (OnlineCourseTree.Word word : course.words) {
            if (word.enabled) {
                if (course.types != null && !course.types.isEmpty()) {
                    for (OnlineCourseTree.Type type : course.types) {
                        addWordTypeEntry(course, word, type, sectionInfo);
                    }
                    continue;
                }
                if (course.typeGroups != null && !course.typeGroups.isEmpty()) {
                    for (OnlineCourseTree.TypeGroup typeGroup : course.typeGroups) {
                        if (typeGroup == null) continue;
                        for (OnlineCourseTree.Type type : typeGroup.types) {
                            addWordTypeEntry(course, word, type, sectionInfo);
                        }
                    }
                }
            }
        }

        notifyCountChanged();
    }

    @Override
    public void addEnglishSay(OnlineCourseTree.EnglishSay eEnglishSay, OnlineCourseTree.Course course, CommonSection sectionInfo) {
        if (!isCourseValid(course)) return;
        // 被选择的语音句子，放入包
        if (eEnglishSay.group != null && eEnglishSay.group.types != null) {
            for (OnlineCourseTree.Type type : eEnglishSay.group.types) {
                if (eEnglishSay.words != null) {
                    for (OnlineCourseTree.Word word : eEnglishSay.words) {
                        BasketEntry entry = new BasketEntry(sectionInfo.sectionId + "", course.sectionId, course.tabName, course.categoryId, course.typeCategoryId, word, type, 10);
                        if (type.selected) {
                            if (course instanceof OnlineEnCourseTree.EnCourse) {
                                entry.setSectionName(((OnlineEnCourseTree.EnCourse) course).sectionName);
                            }
                            addBasketEntry(entry);
                        } else {
                            removeBasketEntry(entry);
                        }
                    }
                }
            }
        }

        notifyCountChanged();
    }

    @Override
    public void addEnglishSayWithSectionName(OnlineCourseTree.EnglishSay eEnglishSay, OnlineCourseTree.Course course, CommonSection sectionInfo) {
        if (!isCourseValid(course)) return;
        // 被选择的语音句子，放入包
        if (eEnglishSay.group != null && eEnglishSay.group.types != null) {
            for (OnlineCourseTree.Type type : eEnglishSay.group.types) {
                if (eEnglishSay.words != null) {
                    for (OnlineCourseTree.Word word : eEnglishSay.words) {
                        BasketEntry entry = new BasketEntry(sectionInfo.sectionId + "", course.sectionId, course.tabName, course.categoryId, course.typeCategoryId, word, type, 10);
                        entry.setSectionName(sectionInfo.sectionName);
                        if (type.selected) {
                            addBasketEntry(entry);
                        } else {
                            removeBasketEntry(entry);
                        }
                    }
                }
            }
        }

        notifyCountChanged();
    }

    @Override
    public void addEnglishSay(OnlineCourseTree.EnglishSay eEnglishSay, OnlineCourseTree.Course course) {
        if (!isCourseValid(course)) return;
        if (eEnglishSay.group != null && eEnglishSay.group.types != null) {
            for (OnlineCourseTree.Type type : eEnglishSay.group.types) {
                if (type.selected) {
                    addPersonalized(course.sectionId);
                } else {
                    removePersonalized(course.sectionId);
                }
            }
        }

        notifyCountChanged();
    }

    @Override
    public List<String> getSelectedKeys() {
        return homeWorkEntry.getAllSelectedKeys();
    }

    @Override
    public void resetBasket() {
        if (homeWorkEntry != null) {
            homeWorkEntry.reset();
        }
    }
    
    @Override
    public boolean hasMarkedQuestion() {
        if (homeWorkEntry != null) {
            return homeWorkEntry.hasMarkedQuestion;
        }
        return false;
    }

    @Override
    public void notifyCountChanged() {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int count = homeWorkEntry.getTotalCount();
                for (OnCountChangedListener listener : countChangedListeners) {
                    listener.onCountChanged(count);
                }
            }
        });
    }

    @Override
    public int getSelectedCount() {
        if (homeWorkEntry != null) {
            return homeWorkEntry.getSelectedCount();
        }
        return 0;
    }

    public void removePersonalized(String sId) {
        if (homeWorkEntry != null) {
            homeWorkEntry.removePersonalizedId(sId);
        }
    }

    public void addPersonalized(String sId) {
        if (homeWorkEntry != null) {
            homeWorkEntry.addPersonalizedId(sId);
        }
    }

    @Override
    public String getFirstPersonalizedId() {
        if (homeWorkEntry != null) {
            return homeWorkEntry.getFirstPersonalizedId();
        }
        return "";
    }

    @Override
    public boolean isBasketEmpty() {
        if (homeWorkEntry != null) {
            if (homeWorkEntry.getTotalCount() != 0)
                return false;
        } else {
            return true;
        }
        return true;
    }

    @Override
    public boolean hasOnlyPersonalized() {
        return homeWorkEntry.hasOnlyPersonalized();
    }

    @Override
    public void setOnSectionListener(OnSectionListener listener) {
        sectionListener = listener;
    }

    @Override
    public void addOnCountChangedListener(OnCountChangedListener listener) {
        countChangedListeners.add(listener);
    }

    @Override
    public void removeOnCountChangedListener(OnCountChangedListener listener) {
        countChangedListeners.remove(listener);
    }

    /**
     * A course is usable only when sectionId, tabName, categoryId and typeCategoryId are all
     * non-null; the add methods return early otherwise.
     */
    private boolean isCourseValid(OnlineCourseTree.Course course) {
        return !(course.sectionId == null || course.tabName == null
                || course.categoryId == null || course.typeCategoryId == null);
    }

    /**
     * Type-first helper: membership follows the word's enabled flag. The last constructor
     * argument, 10, is passed the same way by every entry built in this class.
     */
    private void addTypeWordEntry(final OnlineCourseTree.Course course, final OnlineCourseTree.Type type, final OnlineCourseTree.Word word, CommonSection sectionInfo) {
        BasketEntry entry = new BasketEntry(sectionInfo.sectionId + "", course.sectionId, course.tabName, course.categoryId, course.typeCategoryId, word, type, 10);
        if (word.enabled) {
            if (course instanceof OnlineEnCourseTree.EnCourse) {
                entry.setSectionName(((OnlineEnCourseTree.EnCourse) course).sectionName);
            }
            addBasketEntry(entry);
        } else {
            removeBasketEntry(entry);
        }
    }

    /**
     * Word-first helper: membership follows the type's selected flag, which is how
     * addCourseByWords can drop pairs whose type was deselected.
     */
    private void addWordTypeEntry(OnlineCourseTree.Course course, final OnlineCourseTree.Word word, final OnlineCourseTree.Type type, CommonSection sectionInfo) {
        BasketEntry entry = new BasketEntry(sectionInfo.sectionId + "", course.sectionId, course.tabName, course.categoryId, course.typeCategoryId, word, type, 10);
        if (type.selected) {
            if (course instanceof OnlineEnCourseTree.EnCourse) {
                entry.setSectionName(((OnlineEnCourseTree.EnCourse) course).sectionName);
            }
            addBasketEntry(entry);
        } else {
            removeBasketEntry(entry);
        }
    }

    /**
     * Package-private so other code in this package can reuse it; a null listener is skipped.
     */
    void notifyLoadStart(final OnLoadListener listener) {
        if (listener != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadStart();
                }
            });
        }
    }

    private void notifyQuestionLoaded(final OnLoadQuestionListener listener, final OnlineResultQuestion question) {
        if (listener != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onQuestionLoaded(question);
                }
            });
        }
    }

    private void notifySectionLoaded(final CommonSectionInfo sectionInfo) {
        // The section info is stored in homeWorkEntry on the calling thread, which is a worker
        // thread on a fresh load, before the UI callback is posted; sectionListener is read only
        // when the runnable runs.
        homeWorkEntry.setSectionInfo(sectionInfo);
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sectionListener != null) {
                    sectionListener.onSectionLoaded(sectionInfo);
                }
            }
        });
    }

    private void notifyError(final BaseObject object) {
        // ErrorManager turns the raw result code and the description into a user message; a null
        // message means nothing is shown.
        final String message = ErrorManager.getInstance().getErrorHint(object.getRawResult(), object.getErrorDescription());
        if (sectionListener != null && message != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    sectionListener.onLoadFailed(message);
                }
            });
        }
    }

    /**
     * Non-error messages such as "no more questions" share onLoadFailed with real failures; a null
     * listener or message is skipped.
     */
    private void notifyMessage(final OnLoadQuestionListener listener, final String message) {
        if (listener != null && message != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadFailed(message);
                }
            });
        }
    }

    /**
     * Toasts can be requested from worker threads because the call is posted to the UI thread.
     */
    private void showToast(final String message) {
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(App.getApp(), message);
            }
        });
    }


    @Override
    public void setPrimarySectionsListener(OnLoadSectionsListener listener) {
        primarySectionsListener = listener;
    }

    @Override
    public void setSecondarySectionsListener(OnLoadSectionsListener listener) {
        secondarySectionsListener = listener;
    }

    @Override
    public void setThirdSectionsListener(OnLoadSectionsListener listener) {
        thirdSectionsListener = listener;
    }

    @Override
    public void setNewSectionsListener(OnLoadSectionsListener listener) {
        newSectionsListener = listener;
    }

    @Override
    public void setOnLoadPhonicsSectionsListener(OnLoadPhonicsSectionsListener listener) {
        phonicsSectionsListener = listener;
    }

    @Override
    public void setOnLoadPaperTestSectionsListener(OnLoadPaperTestSectionsListener listener) {
        paperTestSectionsListener = listener;
    }

    @Override
    public void setOnLoadPaperTermSectionsListener(OnLoadPaperTermSectionsListener listener) {
        paperTermSectionsListener = listener;
    }

    @Override
    public void setOnSectionBasketChangeListener(OnSectionBasketChangeListener listener) {
        sectionBasketChangeListener = listener;
    }

    @Override
    public void loadOnlineSections(final BookItem book) {
        deleteBook(book);
        notifyLoadStart(primarySectionsListener);
        notifyLoadStart(secondarySectionsListener);
        final OnlineSectionInfo sectionsInfo = getOnlineSectionInfo(book);
        if (sectionsInfo != null) {
            notifyOnlineSectionLoaded(sectionsInfo);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = OnlineServices.GET_TIKU_SECTION(book.bookId);
                    OnlineSectionInfo sectionsInfo = new DataAcquirer<OnlineSectionInfo>().get(url, new OnlineSectionInfo());
                    if (sectionsInfo.isAvailable()) {
                        cacheOnlineSectionInfo(book, sectionsInfo);
                        notifyOnlineSectionLoaded(sectionsInfo);
                    } else {
                        notifyLoadError(primarySectionsListener, sectionsInfo);
                        notifyLoadError(secondarySectionsListener, sectionsInfo);
                    }
                }
            }).start();
        }
    }

    @Override
    public void updateMathEntry(MathEntry entry) {
        mathHomeworkBasket.addOrUpdateEntry(entry);

        int[] counts = mathHomeworkBasket.getQuestionCounts();
        if (sectionBasketChangeListener != null) {
            sectionBasketChangeListener.onSectionBasketChanged(counts[0], counts[1]);
        }
    }

    @Override
    public boolean isMathBasketValid() {
        return mathHomeworkBasket.isValid();
    }

    @Override
    public boolean areMathSelectionsEmpty() {
        List<MathEntry> entries = mathHomeworkBasket.getEntryList();
        for (int i = 0; i < entries.size(); i++) {
            if (!entries.get(i).questions.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void clearMathSelections() {
        List<MathEntry> entries = mathHomeworkBasket.getEntryList();
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).questions.clear();
        }
    }

    @Override
    public List<String> getMathEntryKeys() {
        return mathHomeworkBasket.getEntryKeys();
    }

    @Override
    public List<String> getFinalReviewEntryKeys() {
        return mathFinalReviewBasket.getEntryKeys();
    }

    @Override
    public void clearMathBasket() {
        mathHomeworkBasket.clearBasket();
        if (sectionBasketChangeListener != null) {
            sectionBasketChangeListener.onSectionBasketChanged(0, 0);
        }
        mathPreviewBasket.resetAll();
        MathAICourseBasket.getInstance().clear();
    }

    @Override
    public void clearFinalReviewBasket() {
        mathFinalReviewBasket.clearAll();
        if (sectionBasketChangeListener != null) {
            sectionBasketChangeListener.onSectionBasketChanged(0, 0);
        }
        mathPreviewBasket.resetAll();
    }

    @Override
    public void clearChBasket() {
        chHomeworkBasket.clear();
    }

    @Override
    public void clearEnBasket() {
        enHomeworkBasket.clear();
    }

    @Override
    public void loadMathQuestions(final String packageKey, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONArray array = mathHomeworkBasket.getUnfinishedSections();
                if (array.length() == 0) {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(mathHomeworkBasket.getResultQuestion());
                            }
                        });
                    }
                } else {
                    new DataAcquirer<BaseObject>().get(OnlineServices.getMathQuestionsUrl(packageKey, array), new BaseObject() {
                        @Override
                        public void parse(JSONObject jsonObject) {
                            super.parse(jsonObject);
                            if (isAvailable()) {
                                try {
                                    // The practice lists are parsed into the basket before the
                                    // result is built, so the result posted below already includes
                                    // them.
                                    mathHomeworkBasket.loadPracticeLists(jsonObject);
                                } catch (Exception e) {
                                    notifyLoadError(listener, this);
                                }
                                if (listener != null) {
                                    UiThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onQuestionLoaded(mathHomeworkBasket.getResultQuestion());
                                        }
                                    });
                                }
                                // Counts are read inside the posted runnable, after
                                // loadPracticeLists has filled the basket.
                                if (sectionBasketChangeListener != null) {
                                    UiThreadHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            int[] counts = mathHomeworkBasket.getQuestionCounts();
                                            sectionBasketChangeListener.onSectionBasketChanged(counts[0], counts[1]);
                                        }
                                    });
                                }
                            } else {
                                notifyLoadError(listener, this);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void loadFinalReviewQuestions(final String packageId, final String gradeId, final String volume, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                new DataAcquirer<BaseObject>().get(OnlineServices.getFinalReviewUrl(packageId, gradeId, volume), new BaseObject() {
                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);
                        if (isAvailable()) {
                            try {
                                mathFinalReviewBasket.loadFromJson(jsonObject);
                            } catch (Exception e) {
                                notifyLoadError(listener, this);
                            }
                            if (listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onQuestionLoaded(mathFinalReviewBasket.buildResult());
                                    }
                                });
                            }
                            if (sectionBasketChangeListener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int[] counts = mathFinalReviewBasket.getCountsByType();
                                        sectionBasketChangeListener.onSectionBasketChanged(counts[0], counts[1]);
                                    }
                                });
                            }
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadPreviewResult(final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                final OnlineResultQuestion question = mathPreviewBasket.buildResultQuestion();
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQuestionLoaded(question);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void loadNewMathQuestions(final int from, final String packageKey, final String gradeId, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONObject jsonObject = mathHomeworkBasketNew.getCountsJson();
                if (jsonObject.length() > 0) {
                    // The override updates the basket while DataAcquirer parses; the returned
                    // object's availability then decides between the result and the error path on
                    // this worker thread.
                    BaseObject baseObject = new DataAcquirer<BaseObject>().get(OnlineServices.getSectionQuestionsUrl(from, packageKey, gradeId, jsonObject), new BaseObject() {
                        @Override
                        public void parse(JSONObject jsonObject) {
                            super.parse(jsonObject);
                            if (isAvailable()) {
                                // A successful section load marks the work as non-class homework
                                // and records the package key and grade id as the basket's
                                // scenario and degree before parsing.
                                classHomework = false;
                                mathHomeworkBasketNew.setScenario(packageKey);
                                mathHomeworkBasketNew.setDegree(gradeId);
                                mathHomeworkBasketNew.loadFromJson(jsonObject);
                            }
                        }
                    });
                    if (baseObject.isAvailable()) {
                        // The section-count update lives inside the same runnable as the result,
                        // so it is sent only when a question listener was passed.
                        if (listener != null) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onQuestionLoaded(mathHomeworkBasketNew.buildResult(""));
                                    int[] counts = mathHomeworkBasketNew.sumCounts();
                                    if (sectionBasketChangeListener != null) {
                                        sectionBasketChangeListener.onSectionBasketChanged(counts[0], counts[1]);
                                    }
                                }
                            });
                        }
                    } else {
                        notifyLoadError(listener, baseObject);
                    }
                }
            }
        }).start();
    }

    @Override
    public void refreshNewMathQuestions(final int from, final String packageKey, final String volume, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONObject jsonObject = mathHomeworkBasketNew.getMissingCountsJson();
                if (jsonObject.length() == 0) {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(mathHomeworkBasketNew.buildResult("10"));
                            }
                        });
                    }
                } else {
                    BaseObject baseObject = new DataAcquirer<BaseObject>().get(OnlineServices.getSectionQuestionsRefreshUrl(from, packageKey, volume, jsonObject), new BaseObject() {
                        @Override
                        public void parse(JSONObject jsonObject) {
                            super.parse(jsonObject);
                            if (isAvailable()) {
                                mathHomeworkBasketNew.loadFromJson(jsonObject);
                            }
                        }
                    });
                    if (baseObject.isAvailable()) {
                        if (listener != null) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onQuestionLoaded(mathHomeworkBasketNew.buildResult("10"));
                                    int[] counts = mathHomeworkBasketNew.sumCounts();
                                    if (sectionBasketChangeListener != null) {
                                        sectionBasketChangeListener.onSectionBasketChanged(counts[0], counts[1]);
                                    }
                                }
                            });
                        }
                    } else {
                        notifyLoadError(listener, baseObject);
                    }
                }
            }
        }).start();
    }

    @Override
    public void loadPackageQuestions(final ArrayList<String> packageIds, final int type, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                String url = OnlineServices.getPackageQuestionsUrl(packageIds);
                if (type == 3) {
                    url = OnlineServices.getReviewQuestionUrl(packageIds);
                }
                BaseObject object = new DataAcquirer<BaseObject>().get(url, new BaseObject() {
                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);
                        if (isAvailable()) {
                            // 复习题包的题：按小节建复习条目 (来源 fuxi，题型取自选题包时的题组)
                            mathHomeworkBasket.loadReviewSections(jsonObject);
                        }
                    }
                });
                if (!object.isAvailable()) {
                    // Failure returns before anything is posted; on success the result is built
                    // from the section basket that loadReviewSections has just filled.
                    notifyLoadError(listener, object);
                    return;
                }
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQuestionLoaded(mathHomeworkBasket.getResultQuestion());
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void loadHolidayMathQuestions(final int position, final OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                if (mathHomeworkBasket.sectionQuestions == null || mathHomeworkBasket.sectionQuestions.get(position) == null) {
                    BaseObject object = new DataAcquirer<BaseObject>().get(OnlineServices.getHolidayMathUrl(homeWork.questionPackId, homeWork.courseSectionId, homeWork.gradeId, homeWork.dayId), new BaseObject() {
                        @Override
                        public void parse(JSONObject jsonObject) {
                            super.parse(jsonObject);
                            if (isAvailable()) {
                                mathHomeworkBasket.loadSectionLists(position, jsonObject);
                            }
                        }
                    });
                    if (!object.isAvailable()) {
                        notifyLoadError(listener, object);
                        return;
                    }
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(mathHomeworkBasket.sectionQuestions.get(position));
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(mathHomeworkBasket.sectionQuestions.get(position));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void loadHolidayEnQuestions(final int position, final OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                if (enHomeworkBasket.questions == null || enHomeworkBasket.questions.get(position) == null) {
                    String url = OnlineServices.getHolidayEnUrl(homeWork.englishPackageId);
                    BaseObject object = new DataAcquirer<BaseObject>().get(url, new BaseObject() {
                        @Override
                        public void parse(JSONObject jsonObject) {
                            super.parse(jsonObject);
                            if (isAvailable()) {
                                enHomeworkBasket.addQuestions(position, jsonObject);
                            }
                        }
                    });
                    if (!object.isAvailable()) {
                        notifyLoadError(listener, object);
                        return;
                    }
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(enHomeworkBasket.questions.get(position));
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(enHomeworkBasket.questions.get(position));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void loadEnPreviewQuestions(final int position, final OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                if (enHomeworkBasket.questions == null || enHomeworkBasket.questions.get(position) == null) {
                    String id = ((OnlineEnVWPrewInfo.EnHomeWork) homeWork).homeworkId;
                    String url = OnlineServices.getEnPreviewUrl(id);
                    BaseObject object = new DataAcquirer<BaseObject>().get(url, new BaseObject() {
                        @Override
                        public void parse(JSONObject jsonObject) {
                            super.parse(jsonObject);
                            if (isAvailable()) {
                                enHomeworkBasket.addQuestions(position, jsonObject);
                            }
                        }
                    });
                    if (!object.isAvailable()) {
                        notifyLoadError(listener, object);
                        return;
                    }
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(enHomeworkBasket.questions.get(position));
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(enHomeworkBasket.questions.get(position));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void loadHolidayChQuestions(final int position, final OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                if (chHomeworkBasket.questions == null || chHomeworkBasket.questions.get(position) == null) {
                    String url = OnlineServices.getHolidayChUrl(homeWork.chinesePackageId);
                    BaseObject object = new DataAcquirer<BaseObject>().get(url, new BaseObject() {
                        @Override
                        public void parse(JSONObject jsonObject) {
                            super.parse(jsonObject);
                            if (isAvailable()) {
                                chHomeworkBasket.addQuestions(position, jsonObject);
                            }
                        }
                    });
                    if (!object.isAvailable()) {
                        notifyLoadError(listener, object);
                        return;
                    }
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(chHomeworkBasket.questions.get(position));
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(chHomeworkBasket.questions.get(position));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void loadMathPackageQuestions(final int type, final String packageKey, final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONArray array = mathHomeworkBasket.getUnfinishedSections();
                if (array.length() == 0) {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(mathHomeworkBasket.buildResultQuestion(packageKey, getOrderedMathEntries(type == 2)));
                            }
                        });
                    }
                } else {
                    BaseObject object = new DataAcquirer<BaseObject>().get(OnlineServices.getMathPackageQuestionsUrl(packageKey, array), new BaseObject());
                    if (!object.isAvailable()) {
                        notifyLoadError(listener, object);
                        return;
                    }
                    try {
                        // The raw response text is re-parsed into a JSONObject; a parse or
                        // grouping failure is reported as a load error and nothing else is posted.
                        String json = (String) object.getJsonReference().get();
                        mathHomeworkBasket.loadUnitGroups(new JSONObject(json));
                    } catch (Exception e) {
                        notifyLoadError(listener, object);
                        return;
                    }
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onQuestionLoaded(mathHomeworkBasket.buildResultQuestion(packageKey, getOrderedMathEntries(type == 2)));
                            }
                        });
                    }
                    // The counts are read on the worker thread once the groups are loaded; the
                    // listener field is checked later, when the runnable runs.
                    final int[] counts = mathHomeworkBasket.getQuestionCounts();
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (sectionBasketChangeListener != null) {
                                sectionBasketChangeListener.onSectionBasketChanged(counts[0], counts[1]);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void loadMathPreviewQuestions(final OnLoadQuestionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                String url = OnlineServices.getPreviewQuestionsUrl();
                // The POST body is the generic id JSON built from the selected preview ids; the
                // result is built with "0" from the data just parsed.
                BaseObject object = new DataAcquirer<BaseObject>().post(url, buildPreviewIdJson(), new BaseObject() {
                    @Override
                    public void parse(JSONObject jsonObject) {
                        super.parse(jsonObject);
                        if (isAvailable()) {
                            mathPreviewBasket.parseServerData(jsonObject);
                        }
                    }
                });
                if (!object.isAvailable()) {
                    notifyLoadError(listener, object);
                    return;
                }
                if (listener != null) {
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onQuestionLoaded(mathPreviewBasket.buildQuestionResultFor("0"));
                        }
                    });
                }
            }
        }).start();
    }

    // 按分类顺序重排
    private Map<String, MathEntry> getOrderedMathEntries(boolean isGroupByThumb) {
        if (isGroupByThumb) {
            Map<String, MathEntry> entries = new LinkedHashMap<>();
            for (String key : mathHomeworkBasket.sectionEntries.keySet()) {
                MathEntry entry = mathHomeworkBasket.sectionEntries.get(key);
                if (entry.category.equals("名人作家")) {
                    entries.put(key, entry);
                }
            }
            for (String key : mathHomeworkBasket.sectionEntries.keySet()) {
                MathEntry entry = mathHomeworkBasket.sectionEntries.get(key);
                if (entry.category.equals("文学名著")) {
                    entries.put(key, entry);
                }
            }
            for (String key : mathHomeworkBasket.sectionEntries.keySet()) {
                MathEntry entry = mathHomeworkBasket.sectionEntries.get(key);
                if (entry.category.equals("传统节日")) {
                    entries.put(key, entry);
                }
            }
            for (String key : mathHomeworkBasket.sectionEntries.keySet()) {
                MathEntry entry = mathHomeworkBasket.sectionEntries.get(key);
                if (entry.category.equals("合称")) {
                    entries.put(key, entry);
                }
            }
            return entries;
        } else {
            return mathHomeworkBasket.sectionEntries;
        }
    }

    @Override
    public void removeMathSections(String[] sectionIds) {
        mathHomeworkBasket.removeQuestions(sectionIds);

        int[] counts = mathHomeworkBasket.getQuestionCounts();
        if (sectionBasketChangeListener != null) {
            sectionBasketChangeListener.onSectionBasketChanged(counts[0], counts[1]);
        }
    }

    @Override
    public void replaceMathQuestions(final String packageId, final String gradeId, final String[] sectionIds, final OnLoadQuestionsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONArray array = mathHomeworkBasket.buildReplaceJson(sectionIds);
                new DataAcquirer<BaseObject>().get(OnlineServices.REPLACE_QUESTION(packageId, gradeId, array), new BaseObject() {
                    @Override
                    public void parse(final JSONObject jsonObject) {
                        super.parse(jsonObject);
                        // A raw result of "20000" counts as failure even when the response is
                        // available; only other successes replace questions and pass the raw JSON
                        // to the listener.
                        if (isAvailable() && !TextUtils.equals("20000", getRawResult())) {
                            mathHomeworkBasket.replaceQuestions(jsonObject);
                            if (listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onLoadSuccess(jsonObject);
                                    }
                                });
                            }
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void refreshMathBasket() {
        mathHomeworkBasket.resetSelections();

        final int[] counts = mathHomeworkBasket.getQuestionCounts();
        if (sectionBasketChangeListener != null) {
            sectionBasketChangeListener.onSectionBasketChanged(counts[0], counts[1]);
        }
    }

    @Override
    public int getMathQuestionCount() {
        // Total of the basket's two question counts.
        return mathHomeworkBasket.getQuestionCounts()[0] + mathHomeworkBasket.getQuestionCounts()[1];
    }

    @Override
    public int getMathCount(String packageId) {
        return mathHomeworkBasket.getQuestionNum(packageId);
    }

    private void notifyOnlineSectionLoaded(final OnlineSectionInfo sectionsInfo) {
        // Every listener field is read when the runnable runs, and each set listener gets its
        // part: newSectionsListener needs an OnlineSectionInfoNew, paperTestSectionsListener an
        // OnlinePaperTestSectionInfo, paperTermSectionsListener an OnlinePaperTermSectionInfo and
        // phonicsSectionsListener an OnlinePhonicsSectionInfo, because each cast is applied
        // whenever its listener is non-null.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (primarySectionsListener != null) {
                    primarySectionsListener.onLoadSuccess(sectionsInfo.sections);
                }
                if (secondarySectionsListener != null) {
                    secondarySectionsListener.onLoadSuccess(sectionsInfo.secondarySections);
                }
                if (newSectionsListener != null) {
                    newSectionsListener.onLoadSuccess(((OnlineSectionInfoNew) sectionsInfo).sectionList);
                }
                if (paperTestSectionsListener != null) {
                    paperTestSectionsListener.onLoadSuccess(((OnlinePaperTestSectionInfo) sectionsInfo).sectionList2);
                }
                if (paperTermSectionsListener != null) {
                    paperTermSectionsListener.onLoadSuccess(((OnlinePaperTermSectionInfo) sectionsInfo));
                }
                if (phonicsSectionsListener != null) {
                    phonicsSectionsListener.onLoadSuccess(((OnlinePhonicsSectionInfo) sectionsInfo));
                }
            }
        });
    }

    private void notifyLoadError(final OnLoadListener listener, final BaseObject loader) {
        // The message is computed on the calling thread; a null listener or a null hint means
        // nothing is posted.
        final String message = ErrorManager.getInstance().getErrorHint(loader.getRawResult(), loader.getErrorDescription());
        if (listener != null && message != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadFailed(message);
                }
            });
        }
    }

    @Override
    public void loadVolumeSections(final BookItem book, final String volume) {
        updateBookTitle(book, volume);
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(thirdSectionsListener);
                final OnlineSectionInfo sectionsInfo = new OnlineSectionInfo();
                new DataAcquirer<OnlineSectionInfo>().get(OnlineServices.getVolumeSectionsUrl(book.bookId), sectionsInfo);
                if (sectionsInfo.isAvailable() && sectionsInfo.volumeSections != null && sectionsInfo.volumeSections.size() != 0) {
                    if (thirdSectionsListener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                thirdSectionsListener.onLoadSuccess(sectionsInfo.volumeSections);
                            }
                        });
                    }
                } else {
                    notifyLoadError(thirdSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public void loadLiterature() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    notifyLoadStart(literatureListener);
                    final OnlineLiteratureInfo literatureInfo = new DataAcquirer<OnlineLiteratureInfo>().get(OnlineServices.buildLiteratureCommonSenseUrl(), new OnlineLiteratureInfo());
                    if (literatureInfo.isAvailable() && literatureInfo.pages != null && literatureInfo.pages.size() != 0) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                literatureListener.onLoadSuccess(literatureInfo.pages);
                            }
                        });
                    } else {
                        notifyLoadError(literatureListener, literatureInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void addHistorySections(List<SectionEntity> historySections) {
        // Appends the page's sections as one more list; nothing is copied.
        sectionEntityLists.add(historySections);
    }

    @Override
    public void clearHistorySections() {
        if (sectionEntityLists != null) {
            sectionEntityLists.clear();
        }
    }

    @Override
    public List<List<SectionEntity>> getHistorySections() {
        return sectionEntityLists;
    }

    @Override
    public void addSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        mathHomeworkBasketNew.addSection(sectionInfo);
        if (selectedSectionListener != null) {
            selectedSectionListener.onSelectedSectionChanged(mathHomeworkBasketNew.getSectionCount());
        }
    }

    @Override
    public void removeSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        mathHomeworkBasketNew.removeSection(sectionInfo);

        homeWorkEntry.removeSectionEntries(sectionInfo);

        if (selectedSectionListener != null) {
            selectedSectionListener.onSelectedSectionChanged(mathHomeworkBasketNew.getSectionCount());
        }
    }

    @Override
    public void setOnSelectedSectionChangeListener(OnSelectedSectionChangeListener listener) {
        selectedSectionListener = listener;
    }

    @Override
    public List<OnlineSectionInfo.SectionInfo> getSelectedSections() {
        return mathHomeworkBasketNew.getSectionList();
    }

    @Override
    public boolean isSectionBasketEmpty() {
        return mathHomeworkBasketNew.hasNoSections();
    }

    @Override
    public void clearSelectedSections() {
        mathHomeworkBasketNew.reset();
        if (selectedSectionListener != null) {
            selectedSectionListener.onSelectedSectionChanged(mathHomeworkBasketNew.getSectionCount());
        }
    }

    @Override
    public void updateSectionBasket(OnlineSectionInfo.SectionInfo sectionInfo) {
        mathHomeworkBasketNew.syncSection(sectionInfo);
        if (sectionBasketChangedListener != null) {
            sectionBasketChangedListener.onSectionBasketChanged();
        }
        if (recommendBasketChangedListener != null) {
            recommendBasketChangedListener.onRecommendBasketChanged();
        }
    }

    @Override
    public void setOnSectionBasketChangedListener(OnSectionBasketChangedListener listener) {
        sectionBasketChangedListener = listener;
    }

    @Override
    public void setOnRecommendBasketChangedListener(OnRecommendBasketChangedListener listener) {
        recommendBasketChangedListener = listener;
    }

    @Override
    public int getSectionQuestionCount() {
        int[] counts = mathHomeworkBasketNew.sumCounts();
        return counts[0] + counts[1] + counts[2] + counts[3] + counts[4];
    }

    public void cacheSectionInfoNew(String selectedId, OnlineSectionInfoNew sectionInfoNew) {
        // Stores only when the key is absent, so the first response for a key is kept.
        if (!onlineSectionInfoNews.containsKey(selectedId)) {
            onlineSectionInfoNews.put(selectedId, sectionInfoNew);
        }
    }

    public OnlineSectionInfoNew getOnlineSectionInfoNew(String selectedId) {
        return onlineSectionInfoNews.get(selectedId);
    }

    @Override
    public void loadSyncSections(final BookItem book, final boolean isArrangeClass) {
        notifyLoadStart(newSectionsListener);
        final OnlineSectionInfoNew sectionsInfoNew = getOnlineSectionInfoNew(book.bookId + book.volume);
        if (isArrangeClass || sectionsInfoNew == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = OnlineServices.getSyncSectionsUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2);
                    OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                    if (sectionsInfo.isAvailable()) {
                        cacheSectionInfoNew(book.bookId + book.volume, sectionsInfo);
                        deleteBook(book);
                        notifyOnlineSectionLoaded(sectionsInfo);
                    } else {
                        notifyLoadError(newSectionsListener, sectionsInfo);
                    }
                }
            }).start();
        } else {
            deleteBook(book);
            notifyOnlineSectionLoaded(sectionsInfoNew);
        }
    }

    @Override
    public void loadExerciseSections(final BookItem book, boolean isArrangeClass) {
        notifyLoadStart(newSectionsListener);
        final OnlineSectionInfoNew sectionsInfoNew = getOnlineSectionInfoNew(book.bookId + book.volume);
        if (isArrangeClass || sectionsInfoNew == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = OnlineServices.getCharacterExerciseSectionsUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2);
                    OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                    if (sectionsInfo.isAvailable()) {
                        cacheSectionInfoNew(book.bookId + book.volume, sectionsInfo);
                        deleteBook(book);
                        notifyOnlineSectionLoaded(sectionsInfo);
                    } else {
                        notifyLoadError(newSectionsListener, sectionsInfo);
                    }
                }
            }).start();
        } else {
            deleteBook(book);
            notifyOnlineSectionLoaded(sectionsInfoNew);
        }
    }

    @Override
    public void loadSectionsWithTerm(final BookItem book, final String term) {
        notifyLoadStart(newSectionsListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.getSectionsWithTermUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2, term);
                OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                if (sectionsInfo.isAvailable()) {
                    cacheSectionInfoNew(book.bookId + book.volume, sectionsInfo);
                    deleteBook(book);
                    notifyOnlineSectionLoaded(sectionsInfo);
                } else {
                    notifyLoadError(newSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public void loadPointSections(final BookItem book) {
        notifyLoadStart(newSectionsListener);
        final OnlineSectionInfoNew sectionsInfoNew = getOnlineSectionInfoNew(book.bookId + book.volume + "point");
        if (sectionsInfoNew == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = OnlineServices.getPointSectionsUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2);
                    OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                    if (sectionsInfo.isAvailable()) {
                        cacheSectionInfoNew(book.bookId + book.volume + "point", sectionsInfo);
                        deleteBook(book);
                        notifyOnlineSectionLoaded(sectionsInfo);
                    } else {
                        notifyLoadError(newSectionsListener, sectionsInfo);
                    }
                }
            }).start();
        } else {
            deleteBook(book);
            notifyOnlineSectionLoaded(sectionsInfoNew);
        }
    }

    @Override
    public void loadExamSections(final BookItem book, final int selectType) {
        notifyLoadStart(newSectionsListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.getExamSectionsUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2, selectType);
                OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                if (sectionsInfo.isAvailable()) {
                    cacheSectionInfoNew(book.bookId + book.volume, sectionsInfo);
                    updateBookStatus(book, 1);
                    notifyOnlineSectionLoaded(sectionsInfo);
                } else {
                    notifyLoadError(newSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public void loadShuffledSections(final BookItem book, final String term) {
        notifyLoadStart(newSectionsListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.getShuffledSectionsUrl(term, book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2);
                OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                if (sectionsInfo.isAvailable()) {
                    cacheSectionInfoNew(book.bookId + book.volume + term, sectionsInfo);
                    updateBookTitle(book, term);
                    notifyOnlineSectionLoaded(sectionsInfo);
                } else {
                    notifyLoadError(newSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public void loadTopicSections(final BookItem book) {
        notifyLoadStart(newSectionsListener);
        final OnlineSectionInfoNew sectionsInfoNew = getOnlineSectionInfoNew(book.bookId + book.volume + "topic");
        if (sectionsInfoNew == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String url = OnlineServices.getTopicSectionsUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2);
                    OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                    if (sectionsInfo.isAvailable()) {
                        cacheSectionInfoNew(book.bookId + book.volume + "topic", sectionsInfo);
                        updateBookStatus(book, selectType);
                        notifyOnlineSectionLoaded(sectionsInfo);
                    } else {
                        notifyLoadError(newSectionsListener, sectionsInfo);
                    }
                }
            }).start();
        } else {
            updateBookStatus(book, selectType);
            notifyOnlineSectionLoaded(sectionsInfoNew);
        }
    }

    @Override
    public void loadPhonicsSections(final String packageId) {
        notifyLoadStart(newSectionsListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.getEnglishPhonicsSectionMoreUrl(packageId);
                OnlinePhonicsSectionInfo sectionsInfo = new DataAcquirer<OnlinePhonicsSectionInfo>().get(url, new OnlinePhonicsSectionInfo());
                if (sectionsInfo.isAvailable()) {
                    notifyOnlineSectionLoaded(sectionsInfo);
                } else {
                    notifyLoadError(newSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public void loadDefaultExamSections(final BookItem book) {
        notifyLoadStart(newSectionsListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.getDefaultExamSectionsUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2);
                OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                if (sectionsInfo.isAvailable()) {
                    cacheSectionInfoNew(book.bookId + book.volume, sectionsInfo);
                    updateBookStatus(book, selectType);
                    notifyOnlineSectionLoaded(sectionsInfo);
                } else {
                    notifyLoadError(newSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public String getSelectedSectionIdsJson() {
        List<OnlineSectionInfo.SectionInfo> sectionInfos = getSelectedSections();
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (int i = 0; i < sectionInfos.size(); i++) {
            buffer.append(sectionInfos.get(i).courseSectionId);
            if (i != sectionInfos.size() - 1) {
                buffer.append(",");
            }
        }
        buffer.append("]");
        return buffer.toString();
    }

    @Override
    public boolean areSelectedSectionsEmpty() {
        List<OnlineSectionInfo.SectionInfo> sectionInfos = getSelectedSections();
        for (int i = 0; i < sectionInfos.size(); i++) {
            OnlineSectionInfo.SectionInfo info = sectionInfos.get(i);
            if (!info.basicQuestions.isEmpty() || !info.improveQuestions.isEmpty() || !info.expandQuestions.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void removeSectionQuestions(String[] packageIds) {
        mathHomeworkBasketNew.removeQuestions(packageIds);

        if (sectionBasketChangedListener != null) {
            sectionBasketChangedListener.onSectionBasketChanged();
        }

        if (recommendBasketChangedListener != null) {
            recommendBasketChangedListener.onRecommendBasketChanged();
        }
    }

    @Override
    public void loadQuestionsBatch(final int from, final String gradeId, final String packageId, final String volume, final String[] baseIds, final OnLoadQuestionsListener listener) {
         new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONArray array = mathHomeworkBasketNew.buildReplaceParams(baseIds);
                new DataAcquirer<BaseObject>().get(OnlineServices.REPLACE_QUESTION_NEW(gradeId, volume, array, from, packageId), new BaseObject() {
                    @Override
                    public void parse(final JSONObject jsonObject) {
                        super.parse(jsonObject);
                        if (isAvailable() && !TextUtils.equals("20000", getRawResult())) {
                            mathHomeworkBasketNew.applyReplaceResult(jsonObject);
                            if (listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onLoadSuccess(jsonObject);
                                    }
                                });
                            }
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void loadQuestionsFull(final boolean isPackage, final int from, final String gradeId, final String packageId, final String volume, final String[] baseIds, final OnLoadQuestionsListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                JSONArray array = isPackage ? mathHomeworkBasketNew.buildReplaceParams(baseIds) : mathPreviewBasket.buildReplaceJson(baseIds);
                // The preview's selected ids go in the URL as a bracketed list: ids "7" and "9"
                // give "[7,9]", and a null or empty list gives "[]".
                List<String> lastQids = mathPreviewBasket.getSelectedIds();
                StringBuffer buffer = new StringBuffer();
                buffer.append("[");
                if (lastQids != null) {
                    for (int i = 0; i < lastQids.size(); i++) {
                        if (i != lastQids.size() - 1) {
                            buffer.append(lastQids.get(i) + ",");
                        } else {
                            buffer.append(lastQids.get(i));
                        }
                    }
                }
                buffer.append("]");
                new DataAcquirer<BaseObject>().get(OnlineServices.REPLACE_QUESTION_NEW(gradeId, volume, array, from, packageId, buffer.toString()), new BaseObject() {
                    @Override
                    public void parse(final JSONObject jsonObject) {
                        super.parse(jsonObject);
                        if (isAvailable() && !TextUtils.equals("20000", getRawResult())) {
                            if (isPackage) {
                                mathHomeworkBasketNew.applyReplaceResult(jsonObject);
                            }
                            if (listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onLoadSuccess(jsonObject);
                                    }
                                });
                            }
                        } else {
                            notifyLoadError(listener, this);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void clearSectionBasket() {
        mathHomeworkBasketNew.clearQuestions(true);

        if (sectionBasketChangedListener != null) {
            sectionBasketChangedListener.onSectionBasketChanged();
        }

        if (recommendBasketChangedListener != null) {
            recommendBasketChangedListener.onRecommendBasketChanged();
        }
    }

    @Override
    public boolean isClassHomework() {
        return classHomework;
    }

    @Override
    public void setClassHomework(boolean isClassHomeWork) {
        classHomework = isClassHomeWork;
    }

    @Override
    public boolean hasSectionQuestions() {
        List<OnlineSectionInfo.SectionInfo> sectionInfos = getSelectedSections();
        for (int i = 0; i < sectionInfos.size(); i++) {
            OnlineSectionInfo.SectionInfo info = sectionInfos.get(i);
            if (info.basicCount > 0 || info.improveCount > 0 || info.expandCount > 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addOnReadingSelectListener(OnReadingSelectListener listener) {
        readingSelectListeners.add(listener);
    }

    @Override
    public void removeOnReadingSelectListener(OnReadingSelectListener listener) {
        if (readingSelectListeners != null) {
            readingSelectListeners.remove(listener);
        }
    }

    @Override
    public void addReadingSection(OnlineSectionReadingInfo sectionReadingInfo, String packageId) {
        readingHomeworkBasket.setSectionInfo(sectionReadingInfo, packageId);
    }

    @Override
    public boolean isReadingSelected(String version, OnlineSectionReadingInfo.ReadingInfo readingInfo) {
        boolean isSuccess = true;
        if (readingHomeworkBasket.containsReading(version)) {
            readingHomeworkBasket.removeReading(version);
        } else {
            isSuccess = readingHomeworkBasket.addReading(version, readingInfo);
        }
        if (isSuccess) {
            notifyReadingSelectListeners();
        }
        return isSuccess;
    }

    @Override
    public Map<String, OnlineSectionReadingInfo.ReadingInfo> getSelectedReadings() {
        return readingHomeworkBasket.getSelectedReadings();
    }

    @Override
    public void removeReading(String packageKey) {
        // Removes by package key and always notifies the reading listeners, even when nothing was
        // selected under that key.
        readingHomeworkBasket.removeReading(packageKey);
        notifyReadingSelectListeners();
    }

    @Override
    public boolean isTabSelected(String packageKey) {
        return readingHomeworkBasket.containsReading(packageKey);
    }

    @Override
    public int getReadingCount() {
        return readingHomeworkBasket.getReadingCount();
    }

    @Override
    public void clearReadings() {
        readingHomeworkBasket.clearSelection();
    }

    @Override
    public List<String> getReadingKeys() {
        return readingHomeworkBasket.getReadingIds();
    }

    private void notifyReadingSelectListeners() {
        // Listeners run on the caller's thread, each receiving the basket's current selected
        // count.
        if (readingSelectListeners != null) {
            for (OnReadingSelectListener listener : readingSelectListeners) {
                listener.onReadingSelected(readingHomeworkBasket.getSelectedCount());
            }
        }
    }

    @Override
    public String buildQuestionNumJson(String packgeIds, int selectType) {
        // Only packgeIds "0" builds anything; any other value, or a JSON error, returns null.
        // selectType 1 or 2 reads the selected sections, and every other type the section basket's
        // entries.
        if (packgeIds.equals("0")) {
            try {
                JSONArray array = new JSONArray();
                if (selectType == 1 || selectType == 2) {
                    List<OnlineSectionInfo.SectionInfo> infoList = getSelectedSections();
                    for (OnlineSectionInfo.SectionInfo info : infoList) {
                        JSONObject object = new JSONObject();
                        object.put("courseSectionId", info.courseSectionId);
                        object.put("questionNum", info.getSelectedCount());
                        array.put(object);
                    }
                } else {
                    List<MathEntry> entries = mathHomeworkBasket.getEntryList();
                    for (MathEntry entry : entries) {
                        JSONObject object = new JSONObject();
                        object.put("courseSectionId", entry.courseSectionId);
                        object.put("questionNum", entry.questionNum);
                        array.put(object);
                    }
                }

                // The result wraps the array, for example
                // {"data":[{"courseSectionId":"12","questionNum":3}]}.
                JSONObject object = new JSONObject();
                object.put("data", array);
                return object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void addPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        homeWorkEntry.putPackage(selectionPackage);
        notifyCountChanged();
    }

    @Override
    public HashMap<String, OnlineCourseTree.Course.SelectionPackage> getPackageMap() {
        return homeWorkEntry.getPackageMap();
    }

    @Override
    public void removePackage(OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        homeWorkEntry.removePackage(selectionPackage);
        notifyCountChanged();
    }

    @Override
    public void replacePackage(OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        homeWorkEntry.replacePackage(selectionPackage);
        notifyCountChanged();
    }

    @Override
    public void selectPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        homeWorkEntry.updateFixedPackage(selectionPackage);
    }

    @Override
    public void unselectPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        homeWorkEntry.unselectPackage(selectionPackage);
    }

    @Override
    public String getCategoryName(String categoryId) {
        return homeWorkEntry.getCategoryName(categoryId);
    }

    @Override
    public String getTypeCategoryName(String typeCategoryId) {
        return homeWorkEntry.getTypeCategoryName(typeCategoryId);
    }

    @Override
    public String getRelationName(String relationId) {
        return homeWorkEntry.getRelationName(relationId);
    }

    @Override
    public String getTypeName(String typeId) {
        return homeWorkEntry.getTypeName(typeId);
    }

    @Override
    public OnlineCourseTree.Course.SelectionPackage getSelectionPackage(String packgeId) {
        return homeWorkEntry.getPackage(packgeId);
    }

    @Override
    public void reloadTopicSections(final BookItem book) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.getTopicSectionsUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2);
                OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                if (sectionsInfo.isAvailable()) {
                    cacheSectionInfoNew(book.bookId + book.volume + "topic", sectionsInfo);
                    updateBookStatus(book, selectType);
                    notifyOnlineSectionLoaded(sectionsInfo);
                } else {
                    notifyLoadError(newSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public void loadPaperTestSections(final BookItem book) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.getPaperTestSectionsUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2);
                OnlinePaperTestSectionInfo sectionsInfo = new DataAcquirer<OnlinePaperTestSectionInfo>().get(url, new OnlinePaperTestSectionInfo());
                if (sectionsInfo.isAvailable()) {
                    updateBookStatus(book, selectType);
                    notifyOnlineSectionLoaded(sectionsInfo);
                } else {
                    notifyLoadError(paperTestSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    /**
     * 英语口语默写的章节: the book's units of the chosen term, for the primary listener. Not cached.
     */
    @Override
    public void loadDictationSections(final BookItem book) {
        notifyLoadStart(primarySectionsListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Maps term "下" to 2 and any other value, null included, to 1, the reverse default
                // of the volume-based loaders, where only "上" maps to 1.
                String url = OnlineServices.GET_ENGLISH_DICTATION_SECTION_MORE(book.bookId, TextUtils.equals(book.term, "下") ? 2 : 1);
                OnlineSectionInfo sectionsInfo = new DataAcquirer<OnlineSectionInfo>().get(url, new OnlineSectionInfo());
                if (sectionsInfo.isAvailable()) {
                    notifyOnlineSectionLoaded(sectionsInfo);
                } else {
                    notifyLoadError(primarySectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public void loadPaperTermSections(final BookItem book, final int termId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.getEnglishCheckTermPaperListUrl(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2, termId);
                OnlinePaperTermSectionInfo sectionsInfo = new DataAcquirer<OnlinePaperTermSectionInfo>().get(url, new OnlinePaperTermSectionInfo());
                if (sectionsInfo.isAvailable()) {
                    updateBookStatus(book, selectType);
                    notifyOnlineSectionLoaded(sectionsInfo);
                } else {
                    notifyLoadError(paperTermSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public void addCourseBySection(OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo sectionInfo) {
        if (!isCourseValid(course)) {
            return;
        }
        UmengUtils.onEvent(UmengUtils.homeworkTypeChoose);
        if (course.showType == 1) {
            // 被选择的语音句子，放入包
            for (OnlineCourseTree.EnglishSay say: course.englishSays) {
                if (say.group != null && say.group.types != null) {
                    for (OnlineCourseTree.Type type : say.group.types) {
                        if (say.words != null) {
                            for (OnlineCourseTree.Word word : say.words) {
                                BasketEntry entry = new BasketEntry(sectionInfo.courseSectionId + "", course.sectionId, course.tabName, course.categoryId, course.typeCategoryId, word, type, 10);
                                if (type.selected) {
                                    if (course instanceof OnlineEnCourseTree.EnCourse) {
                                        entry.setSectionName(((OnlineEnCourseTree.EnCourse) course).sectionName);
                                    }
                                    addBasketEntry(entry);
                                } else {
                                    removeBasketEntry(entry);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // 被选择的题型/词语组合，放入包
            for (OnlineCourseTree.Word word: course.words) {
                if (word.enabled && course.typeGroups != null && !course.typeGroups.isEmpty()) {
                    for (OnlineCourseTree.TypeGroup typeGroup : course.typeGroups) {
                        if (typeGroup == null) continue;
                        for (OnlineCourseTree.Type type : typeGroup.types) {
                            addWordTypeInfoEntry(course, word, type, sectionInfo);
                        }
                    }
                }
            }
        }

        notifyCountChanged();
    }

    @Override
    public void addEnglishSayBySection(OnlineCourseTree.EnglishSay eEnglishSay, OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo sectionInfo) {
        if (!isCourseValid(course)) return;
        // 被选择的语音句子，放入包
        if (eEnglishSay.group != null && eEnglishSay.group.types != null) {
            for (OnlineCourseTree.Type type : eEnglishSay.group.types) {
                if (eEnglishSay.words != null) {
                    for (OnlineCourseTree.Word word : eEnglishSay.words) {
                        BasketEntry entry = new BasketEntry(sectionInfo.courseSectionId + "", course.sectionId, course.tabName, course.categoryId, course.typeCategoryId, word, type, 10);
                        if (type.selected) {
                            if (course instanceof OnlineEnCourseTree.EnCourse) {
                                entry.setSectionName(((OnlineEnCourseTree.EnCourse) course).sectionName);
                            }
                            addBasketEntry(entry);
                        } else {
                            removeBasketEntry(entry);
                        }
                    }
                }
            }
        }

        notifyCountChanged();
    }

    /**
     * course must be an OnlineEnCourseTree.EnCourse, because it is cast before the instanceof
     * check; its checked flag is copied onto the entry, and getWordsForIds later keeps only
     * checked entries.
     */
    private void addWordTypeInfoEntry(final OnlineCourseTree.Course course, final OnlineCourseTree.Word word, final OnlineCourseTree.Type type, OnlineSectionInfo.SectionInfo sectionInfo) {
        BasketEntry entry = new BasketEntry(sectionInfo.courseSectionId + "", course.sectionId, course.tabName, course.categoryId, course.typeCategoryId, word, type, 10);
        OnlineEnCourseTree.EnCourse enCourse = (OnlineEnCourseTree.EnCourse) course;
        entry.checked = enCourse.checked;
        if (type.selected) {
            if (course instanceof OnlineEnCourseTree.EnCourse) {
                entry.setSectionName(enCourse.sectionName);
            }
            addBasketEntry(entry);
        } else {
            removeBasketEntry(entry);
        }
    }

    /**
     * Type-first counterpart of addWordTypeInfoEntry: it too needs an EnCourse and copies its
     * checked flag, but membership follows the word's enabled flag.
     */
    private void addTypeWordInfoEntry(OnlineCourseTree.Course course, final OnlineCourseTree.Type type, final OnlineCourseTree.Word word, OnlineSectionInfo.SectionInfo sectionInfo) {
        BasketEntry entry = new BasketEntry(sectionInfo.courseSectionId + "", course.sectionId, course.tabName, course.categoryId, course.typeCategoryId, word, type, 10);
        OnlineEnCourseTree.EnCourse enCourse = (OnlineEnCourseTree.EnCourse) course;
        entry.checked = enCourse.checked;
        if (word.enabled) {
            if (course instanceof OnlineEnCourseTree.EnCourse) {
                entry.setSectionName(enCourse.sectionName);
            }
            addBasketEntry(entry);
        } else {
            removeBasketEntry(entry);
        }
    }

    @Override
    public void addCourseTypesBySection(OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo sectionInfo) {
        if (!isCourseValid(course)) {
            if (course.words != null) return;
        }
        if (course.typeGroups != null && !course.typeGroups.isEmpty()) {
            for (OnlineCourseTree.TypeGroup typeGroup : course.typeGroups) {
                for (OnlineCourseTree.Type type : typeGroup.types) {
                    if (type.selected) {
                        for (OnlineCourseTree.Word word : course.words) {
                            addTypeWordInfoEntry(course, type, word, sectionInfo);
                        }
                    }
                }
            }
        }

        notifyCountChanged();
    }

    @Override
    public boolean containsType(OnlineCourseTree.Course course, OnlineCourseTree.Type type) {
        List<BasketEntry> basketEntries = homeWorkEntry.getBasket();

        for (BasketEntry basketEntry : basketEntries) {
            if (TextUtils.equals(basketEntry.volume, course.sectionId)) {
                if (basketEntry.type.equals(type)) return true;
            }
        }

        return false;
    }

    @Override
    public boolean isWordSelected(OnlineCourseTree.Course course, OnlineCourseTree.Word word) {
        List<BasketEntry> basketEntries = homeWorkEntry.getBasket();

        for (BasketEntry basketEntry : basketEntries) {
            if (TextUtils.equals(basketEntry.volume, course.sectionId)) {
                if (basketEntry.word.equals(word)) return true;
            }
        }

        return false;
    }

    public List<BasketEntry> getBasketEntries() {
        return homeWorkEntry.getBasket();
    }

    @Override
    public void clearPackages() {
        homeWorkEntry.clearPackages();
    }

    @Override
    public void removeQuestionFromPackages(String qid) {
        if (homeWorkEntry != null) {
            homeWorkEntry.removeQuestionFromPackages(qid);
        }
    }

    @Override
    public ArrayList<String> getTabIds() {
        return homeWorkEntry.getPackageQuestionIds();
    }

    @Override
    public void removeQuestions(List<String> qIds) {
        homeWorkEntry.removeQuestions(qIds);
        notifyCountChanged();
    }

    @Override
    public HashMap<String, OnlineCourseTree.Course.SelectionPackage> getFreePackageMap() {
        return homeWorkEntry.getFreePackageMap();
    }

    @Override
    public HashMap<String, OnlineCourseTree.Course.SelectionPackage> getFixedPackageMap() {
        return homeWorkEntry.getFixedPackageMap();
    }

    @Override
    public int getTabCount() {
        return homeWorkEntry.getTotalSelectedCount();
    }

    @Override
    public void setFreePackageMap(HashMap<String, OnlineCourseTree.Course.SelectionPackage> freeSelectStructure) {
        homeWorkEntry.setFreePackageMap(freeSelectStructure);
    }

    @Override
    public void removeRecommendQuestions(String[] questionIds) {
        // 推荐的题也在预览篮里 (addPreviewQuestion), 布置的是预览篮的题 (getPreviewQuestionKeys)
        List<String> removed = Arrays.asList(questionIds);
        for (HashMap<String, MathPreviewSectionInfo> sections : mathPreviewBasket.getSectionMap().values()) {
            for (MathPreviewSectionInfo section : sections.values()) {
                for (MultiQuestionInfo info : new ArrayList<>(section.questions)) {
                    if (removed.contains(info.questionId)) {
                        mathPreviewBasket.removeQuestion(info.cacheType, info);
                    }
                }
            }
        }
        // The ids are also removed from the shared recommend basket, and both basket listeners are
        // notified afterwards.
        RecommendHomeworkBasket.getInstance().removeQuestionIds(questionIds);
        if (sectionBasketChangedListener != null) {
            sectionBasketChangedListener.onSectionBasketChanged();
        }
        if (recommendBasketChangedListener != null) {
            recommendBasketChangedListener.onRecommendBasketChanged();
        }
    }

    @Override
    public void loadStudentAbility(final int position, final ChClassReadAbilityInfo.AbilityStudentInfo studentInfo, final OnLoadAbilityListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                if (chStudentReadAbilityBasket.infos == null || chStudentReadAbilityBasket.infos.get(position) == null) {
                    String url = OnlineServices.getStudentAbilityUrl(studentInfo.classId, studentInfo.studentId);
                    BaseObject object = new DataAcquirer<BaseObject>().get(url, new BaseObject() {
                        @Override
                        public void parse(JSONObject jsonObject) {
                            super.parse(jsonObject);
                            if (isAvailable()) {
                                chStudentReadAbilityBasket.addInfo(position, jsonObject);
                            }
                        }
                    });
                    if (!object.isAvailable()) {
                        notifyLoadError(listener, object);
                        return;
                    }
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAbilityLoaded(chStudentReadAbilityBasket.infos.get(position));
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAbilityLoaded(chStudentReadAbilityBasket.infos.get(position));
                            }
                        });
                    }
                }
            }
        }).start();
    }

    @Override
    public void clearStudentAbility() {
        chStudentReadAbilityBasket.clear();
    }

    @Override
    public HashMap<String, List<OnlineCourseTree.Word>> getSelectedWords() {
        List<String> ids = getSelectedKeys();
        return getWordsForIds(ids);
    }

    @Override
    public HashMap<String, List<OnlineCourseTree.Word>> getWordsForIds(List<String> ids) {
        HashMap<String, List<OnlineCourseTree.Word>> words = new HashMap<String, List<OnlineCourseTree.Word>>();
        List<BasketEntry> entries = getBasketEntries();
        for (int i = 0; i < entries.size(); i++) {
            BasketEntry entry = entries.get(i);
            boolean mark = false;
            for (int j = 0; j < ids.size(); j++) {
                String id = ids.get(j);
                if (id.contains(entry.volume)) {
                    mark = true;
                    break;
                }
            }
            if (mark) {
                List<OnlineCourseTree.Word> wordList = words.get(entry.id);
                if (wordList == null) {
                    wordList = new ArrayList<OnlineCourseTree.Word>();
                }
                if (entry.checked && entry.word != null && entry.word.enabled && !wordList.contains(entry.word)) {
                    wordList.add(entry.word);
                    words.put(entry.id, wordList);
                }
            }
        }
        return words;
    }

    @Override
    public String getSelectedSectionNames(boolean isSelectItem) {
        StringBuffer buffer = new StringBuffer();
        if (getFreePackageMap() != null && getFreePackageMap().size() > 0) {
            List<OnlineCourseTree.Course.SelectionPackage> packages = new ArrayList<>();
            for (String key : getFreePackageMap().keySet()) {
                packages.add(getFreePackageMap().get(key));
            }
            // Sorts by parentId, putting a package with a null parentId first.
            Collections.sort(packages, new EntryComparator<OnlineCourseTree.Course.SelectionPackage>() {
                @Override
                public int compare(OnlineCourseTree.Course.SelectionPackage entry1, OnlineCourseTree.Course.SelectionPackage entry2) {
                    if (entry1.parentId == null) {
                        return -1;
                    }
                    return entry1.parentId.compareTo(entry2.parentId);
                }
            });
            for (int i = 0; i < packages.size(); i++) {
                OnlineCourseTree.Course.SelectionPackage pk = packages.get(i);
                int index = buffer.indexOf(pk.sectionName, 0);
                if (index == -1) {
                    buffer.append(pk.sectionName);
                    buffer.append("、");
                }
            }
        } else if (getSelectedReadings() != null && getSelectedReadings().size() > 0) {
            List<OnlineSectionReadingInfo.ReadingInfo> infos = new ArrayList<>();
            for (String key : getSelectedReadings().keySet()) {
                infos.add(getSelectedReadings().get(key));
            }
            // Ascending by sortIndex, with equal indexes comparing as 0.
            Collections.sort(infos, new EntryComparator<OnlineSectionReadingInfo.ReadingInfo>() {
                @Override
                public int compare(OnlineSectionReadingInfo.ReadingInfo entry1, OnlineSectionReadingInfo.ReadingInfo entry2) {
                    if (entry1.sortIndex > entry2.sortIndex) {
                        return 1;
                    } else {
                        return entry1.sortIndex == entry2.sortIndex ? 0 : -1;
                    }
                }
            });
            for (int i = 0; i < infos.size(); i++) {
                OnlineSectionReadingInfo.ReadingInfo info = infos.get(i);
                int index = buffer.indexOf(info.name, 0);
                if (index == -1) {
                    buffer.append(info.name);
                    buffer.append("、");
                }
            }
        } else if (getSelectedSections() != null && getSelectedSections().size() > 0) {
            List<OnlineSectionInfo.SectionInfo> infos = new ArrayList<>();
            infos.addAll(getSelectedSections());
            Collections.sort(infos, new EntryComparator<OnlineSectionInfo.SectionInfo>() {
                @Override
                public int compare(OnlineSectionInfo.SectionInfo entry1, OnlineSectionInfo.SectionInfo entry2) {
                    if (entry1.courseSectionId == null) {
                        return -1;
                    }
                    return entry1.courseSectionId.compareTo(entry2.courseSectionId);
                }
            });
            for (OnlineSectionInfo.SectionInfo info : infos) {
                int index = buffer.indexOf(info.sectionName, 0);
                if (index == -1) {
                    buffer.append(info.sectionName);
                    buffer.append("、");
                }
            }
        }
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        // Over 15 characters, and not for a select item, the text is cut to its first 12
        // characters plus "...". For example 20 characters become 12 + 3 = 15; exactly 15 are left
        // unchanged.
        if (buffer.toString().length() > 15) {
            if (!isSelectItem) {
                buffer.delete(12, buffer.toString().length());
                buffer.append("...");
            }
        }
        return buffer.toString();
    }

    @Override
    public Set<String> getPreviewCacheKeys(int selectType) {
        return mathPreviewBasket.getCacheKeys(selectType);
    }

    @Override
    public int takeSkipCount() {
        return mathPreviewBasket.takeSkipCount();
    }

    @Override
    public void setPreviewRefresh(boolean mark) {
        previewEnabled = mark;
        if (previewEnabled) {
            mathPreviewBasket.clearAllCaches();
        }
    }

    @Override
    public List<String> getPreviewSectionIds() {
        return mathPreviewBasket.getSectionIds();
    }

    @Override
    public ArrayList<String> getRecommendQuestionKeys() {
        return RecommendHomeworkBasket.getInstance().getQuestionKeys();
    }

    @Override
    public String getPreviewSectionIdsJson() {
        return mathPreviewBasket.getSectionIdsJson();
    }

    @Override
    public String getPreviewSectionNamesJson() {
        return mathPreviewBasket.getSectionNamesJson();
    }

    @Override
    public ArrayList<MathPreviewSectionInfo> getCalcSections() {
        return mathPreviewBasket.getCalcSections();
    }

    @Override
    public List<String> getPreviewSelectedIds() {
        return mathPreviewBasket.getSelectedIds();
    }

    @Override
    public void addPreviewSelectedId(String packgeId) {
        mathPreviewBasket.addSelectedId(packgeId);
    }

    @Override
    public void removePreviewSelectedId(String packgeId) {
        mathPreviewBasket.removeSelectedId(packgeId);
    }

    @Override
    public void clearPreviewSelectedIds() {
        mathPreviewBasket.clearSelectedIds();
    }

    @Override
    public void setPreviewSections(String sectionIdsJson, String sectionNamesJson) {
        mathPreviewBasket.setSections(sectionIdsJson, sectionNamesJson);
    }

    @Override
    public void updatePreviewSection(String sectionId) {
        // Adds the section under the name the basket already holds for that id, or null when it
        // has none.
        mathPreviewBasket.addSection(sectionId, mathPreviewBasket.getSectionNames().get(sectionId));
    }

    @Override
    public void loadPreviewQuestions(final int type, final int selectType, final OnLoadPreviewQuestionListener listener, final Object... object) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                notifyLoadStart(listener);
                if (!previewEnabled && mathPreviewBasket.hasCacheData(selectType) && type != 2) {
                    if (listener != null) {
                        UiThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPreviewListLoaded(type, mathPreviewBasket.getCacheQuestions(selectType), object);
                            }
                        });
                    }
                } else {
                    String url = "";
                    // Each select type builds its own URL from the selected ids and section ids.
                    // Select type 5 and any type without a case leave the URL empty.
                    switch (selectType) {
                        case 1: {
                            String skipPages = "";
                            try {
                                // Without cached calculation data every section starts at page -1:
                                // section ids "a" and "b" give {"a":-1,"b":-1}. With cached data
                                // the basket's own calculation cache JSON is sent instead.
                                if (!mathPreviewBasket.hasCacheData(1)) {
                                    JSONObject pages = new JSONObject();
                                    List<String> ids = mathPreviewBasket.getSectionIds();
                                    for (int i = 0; i < ids.size(); i++) {
                                        pages.put(ids.get(i), -1);
                                    }
                                    skipPages = pages.toString();
                                } else {
                                    skipPages = mathPreviewBasket.getCalcCacheJson();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            url = OnlineServices.getCalculationPreviewUrl(mathPreviewBasket.getSelectedIdsJson(), skipPages,
                                    mathPreviewBasket.getRecommendJson());
                            break;
                        }
                        case 2:
                            // object must hold three Integers, used in order as the three numeric
                            // URL parameters.
                            url = OnlineServices.getQuestionsPreviewUrl(mathPreviewBasket.getSelectedIdsJson(), mathPreviewBasket.getSectionIdsJson(),
                                    ((Integer) object[0]).intValue(), ((Integer) object[1]).intValue(),
                                    ((Integer) object[2]).intValue(), mathPreviewBasket.getRecommendJson());
                            break;
                        case 3: {
                            // Select type 3 needs object[0] as an int array of exactly four counts
                            // and object[1] as an Integer; if these do not hold, the URL stays
                            // empty and the request is made with it.
                            int[] counts = new int[4];
                            if (object != null && object.length >= 2 && object[0] instanceof int[] && object[1] instanceof Integer
                                    && ((int[]) object[0]).length == 4) {
                                for (int i = 0; i < 4; i++) {
                                    counts[i] = ((int[]) object[0])[i];
                                }
                            }
                            if (counts.length == 4) {
                                url = OnlineServices.getAutonomousPreviewUrl(mathPreviewBasket.getSelectedIdsJson(), mathPreviewBasket.getSectionIdsJson(),
                                        counts[0], counts[1], counts[2], counts[3], ((Integer) object[1]).intValue());
                            }
                            break;
                        }
                        case 4:
                            url = OnlineServices.getReviewGradesUrl(mathPreviewBasket.getSelectedIdsJson(), mathPreviewBasket.getSectionIdsJson());
                            break;
                        case 6:
                            url = OnlineServices.getReviewCoursesUrl(mathPreviewBasket.getSelectedIdsJson(), mathPreviewBasket.getSectionIdsJson());
                            break;
                        case 7: {
                            int[] counts = new int[4];
                            // Select types 7 and 8 accept an int array of another length too,
                            // sending four zero counts for it, but still need an int array and an
                            // Integer before building a URL.
                            if (object != null && object.length >= 2 && object[0] instanceof int[] && object[1] instanceof Integer) {
                                if (((int[]) object[0]).length == 4) {
                                    for (int i = 0; i < 4; i++) {
                                        counts[i] = ((int[]) object[0])[i];
                                    }
                                }
                                url = OnlineServices.getAIStructurePreviewUrl(mathPreviewBasket.getSelectedIdsJson(), mathPreviewBasket.getSectionIdsJson(),
                                        counts[0], counts[1], counts[2], counts[3], ((Integer) object[1]).intValue());
                            }
                            break;
                        }
                        case 8: {
                            int[] counts = new int[4];
                            if (object != null && object.length >= 2 && object[0] instanceof int[] && object[1] instanceof Integer) {
                                if (((int[]) object[0]).length == 4) {
                                    for (int i = 0; i < 4; i++) {
                                        counts[i] = ((int[]) object[0])[i];
                                    }
                                }
                                url = OnlineServices.getAIAnalysisPreviewUrl(mathPreviewBasket.getSelectedIdsJson(), mathPreviewBasket.getSectionIdsJson(),
                                        counts[0], counts[1], counts[2], counts[3], ((Integer) object[1]).intValue());
                            }
                            break;
                        }
                        case 9:
                            url = OnlineServices.getTerminalCoursePreviewUrl(mathPreviewBasket.getSectionIdsJson());
                            break;
                        default:
                            break;
                    }
                    // Select types 3, 8 and 7 parse into OnlineAutonomousPreview and update the
                    // autonomous cache; every other type parses into OnlineCalculationPreview.
                    // Failures reach onPreviewLoaded with the failed object, not onLoadFailed.
                    if (selectType == 3) {
                        final BaseObject baseObject = new DataAcquirer<BaseObject>().get(url, new OnlineAutonomousPreview());
                        if (baseObject.isAvailable()) {
                            OnlineAutonomousPreview preview = (OnlineAutonomousPreview) baseObject;
                            mathPreviewBasket.updateAutonomousCache(preview, type, selectType, object);
                            if (listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPreviewListLoaded(type, mathPreviewBasket.getCacheQuestions(selectType), object);
                                    }
                                });
                            }
                        } else if (listener != null) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPreviewLoaded(type, baseObject, object);
                                }
                            });
                        }
                    } else if (selectType == 8) {
                        final BaseObject baseObject = new DataAcquirer<BaseObject>().get(url, new OnlineAutonomousPreview());
                        if (baseObject.isAvailable()) {
                            OnlineAutonomousPreview preview = (OnlineAutonomousPreview) baseObject;
                            mathPreviewBasket.updateAutonomousCache(preview, type, selectType, object);
                            if (listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPreviewListLoaded(type, mathPreviewBasket.getCacheQuestions(selectType), object);
                                    }
                                });
                            }
                        } else if (listener != null) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPreviewLoaded(type, baseObject, object);
                                }
                            });
                        }
                    } else if (selectType == 7) {
                        final BaseObject baseObject = new DataAcquirer<BaseObject>().get(url, new OnlineAutonomousPreview());
                        if (baseObject.isAvailable()) {
                            OnlineAutonomousPreview preview = (OnlineAutonomousPreview) baseObject;
                            mathPreviewBasket.updateAutonomousCache(preview, type, selectType, object);
                            if (listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPreviewListLoaded(type, mathPreviewBasket.getCacheQuestions(selectType), object);
                                    }
                                });
                            }
                        } else if (listener != null) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPreviewLoaded(type, baseObject, object);
                                }
                            });
                        }
                    } else {
                        final BaseObject baseObject = new DataAcquirer<BaseObject>().get(url, new OnlineCalculationPreview());
                        if (baseObject.isAvailable()) {
                            // Before the new data is cached, select type 1 drops its old sections;
                            // select type 6 drops them through removePreviewSectionsOfType and
                            // then again directly on the basket.
                            if (selectType == 1) {
                                mathPreviewBasket.removeSectionsOfType(selectType);
                            }
                            if (selectType == 6) {
                                removePreviewSectionsOfType(selectType);
                                mathPreviewBasket.removeSectionsOfType(selectType);
                            }

                            OnlineCalculationPreview preview = (OnlineCalculationPreview) baseObject;
                            mathPreviewBasket.updateCache(selectType, preview, type, object);

                            if (listener != null) {
                                UiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onPreviewListLoaded(type, mathPreviewBasket.getCacheQuestions(selectType), object);
                                    }
                                });
                            }
                        } else if (listener != null) {
                            UiThreadHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onPreviewLoaded(type, baseObject, object);
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public String getPreviewSelectedIdsJson() {
        return mathPreviewBasket.getSelectedIdsJson();
    }

    @Override
    public ArrayList<String> getPreviewQuestionKeys() {
        return mathPreviewBasket.getQuestionKeys();
    }

    @Override
    public ArrayList<String> getSelectedKeysWithParents() {
        return homeWorkEntry.getSelectedKeysWithParents();
    }

    @Override
    public List<String> getFreeQuestionKeys() {
        return homeWorkEntry.getFreeQuestionKeys();
    }

    @Override
    public void addPreviewQuestion(int type, MultiQuestionInfo questionInfo) {
        mathPreviewBasket.addQuestion(type, questionInfo);
        RecommendHomeworkBasket.getInstance().addQuestion(questionInfo);
    }

    @Override
    public void addPreviewSectionQuestion(String sectionId, MultiQuestionInfo info) {
        // Adds the question to the named preview section and mirrors it into the recommend basket.
        mathPreviewBasket.addQuestionToSection(sectionId, info);
        RecommendHomeworkBasket.getInstance().addQuestion(info);
    }

    @Override
    public void removePreviewQuestion(int type, MultiQuestionInfo questionInfo) {
        mathPreviewBasket.removeQuestion(type, questionInfo);
        RecommendHomeworkBasket.getInstance().removeQuestion(questionInfo);
    }

    @Override
    public List<String> getPreviewTabCounts() {
        return mathPreviewBasket.getTabCounts();
    }

    @Override
    public void removePreviewSectionQuestion(String sectionId, MultiQuestionInfo info) {
        mathPreviewBasket.removeQuestionFromSection(sectionId, info);
        RecommendHomeworkBasket.getInstance().removeQuestion(info);
    }

    @Override
    public void replacePreviewQuestion(MultiQuestionInfo qInfo, String replacementId) {
        mathPreviewBasket.replaceCachedQuestion(qInfo, replacementId);
    }

    @Override
    public void setCurrentTab(int type) {
        mathPreviewBasket.loadSectionsFromCache(type);
    }

    @Override
    public void removePreviewSectionsOfType(int type) {
        mathPreviewBasket.removeSectionsOfType(type);
    }

    @Override
    public void addVideoQuestions(List<MultiQuestionInfo> list) {
        mathPreviewBasket.addVideoQuestions(list);
    }

    @Override
    public void removeVideoSection(String qId) {
        mathPreviewBasket.removeVideoSection(qId);
    }

    @Override
    public HashMap<String, HashMap<String, MathPreviewSectionInfo>> getPreviewSectionMap() {
        return mathPreviewBasket.getSectionMap();
    }

    @Override
    public HomeworkServiceObserver getPreviewObserver() {
        return mathPreviewBasket.getObserver();
    }

    @Override
    public Set<String> getPreviewAllIds() {
        return mathPreviewBasket.getAllIds();
    }

    @Override
    public Set<String> getVideoIds() {
        return mathPreviewBasket.getVideoIds();
    }

    @Override
    public void resetPreviewAndRecommend() {
        mathPreviewBasket.resetAll();

        RecommendHomeworkBasket.getInstance().clear();

        clearSelectedSections();
    }

    @Override
    public void resetPreview() {
        mathPreviewBasket.resetAll();
    }

    @Override
    public HashMap<String, String> getPreviewSectionNames() {
        return mathPreviewBasket.getSectionNames();
    }

    @Override
    public HashMap<String, Integer> getPreviewCountsByType() {
        return mathPreviewBasket.getCountsByType();
    }

    @Override
    public long getPreviewTotalDuration() {
        return mathPreviewBasket.getTotalDuration();
    }

    @Override
    public long getLoadTime() {
        // Generic packages carry no time of their own: the basket's activityId, which
        // getGenericTotal sums, holds the section id that the callers pass.
        return mathPreviewBasket.getDuration();
    }

    @Override
    public long getSectionExpectedTime() {
        return mathHomeworkBasketNew.getExpectedTime();
    }

    @Override
    public long getMathExpectedTime() {
        return mathHomeworkBasket.getExpectedTime();
    }

    @Override
    public long getFinalReviewExpectedTime() {
        return mathFinalReviewBasket.getExpectedTime();
    }

    @Override
    public String getPreviewSubmitJson() {
        return mathPreviewBasket.toSubmitJson();
    }

    @Override
    public List<String> getEnSelectedIds() {
        return enHomeworkBasket.getSelectedIds();
    }

    @Override
    public void addEnSelectedId(String packgeId) {
        enHomeworkBasket.addSelectedId(packgeId);
    }

    @Override
    public void removeEnSelectedId(String packgeId) {
        enHomeworkBasket.removeSelectedId(packgeId);
    }

    @Override
    public void addEnSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        enHomeworkBasket.addSection(sectionInfo);

        if (selectedEnSectionChangeListener != null) {
            selectedEnSectionChangeListener.onEnSectionSelected(enHomeworkBasket.getSectionCount());
        }
    }

    @Override
    public void removeEnSection(OnlineSectionInfo.SectionInfo sectionInfo) {
        enHomeworkBasket.removeSection(sectionInfo);
        homeWorkEntry.removeSectionEntries(sectionInfo);

        if (selectedEnSectionChangeListener != null) {
            selectedEnSectionChangeListener.onEnSectionSelected(enHomeworkBasket.getSectionCount());
        }
    }

    @Override
    public void setOnSelectedEnSectionChangeListener(OnSelectedEnSectionChangeListener listener) {
        selectedEnSectionChangeListener = listener;
    }

    @Override
    public List<OnlineSectionInfo.SectionInfo> getEnSections() {
        return enHomeworkBasket.getSections();
    }

    @Override
    public boolean isEnBasketEmpty() {
        return enHomeworkBasket.isEmpty();
    }

    @Override
    public void clearEnSections() {
        enHomeworkBasket.clearSections();

        if (selectedEnSectionChangeListener != null) {
            selectedEnSectionChangeListener.onEnSectionSelected(enHomeworkBasket.getSectionCount());
        }
    }

    @Override
    public void removeQuestionsById(String[] questionIds) {
        homeWorkEntry.removeQuestionsById(questionIds);
    }

    @Override
    public void resetPreviewNormalSelection() {
        mathPreviewBasket.resetNormalSelection();
    }

    @Override
    public void addPreviewHomeworkSection(PreviewHomeworkQuestionInfo.PreviewSectionInfo section) {
        enHomeworkEntry.addPreviewSection(section);
    }

    @Override
    public void notifyPreviewSectionCountChanged(PreviewHomeworkQuestionInfo.PreviewSectionInfo section) {
        // 刷新题目数
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int count = getPreviewHomeworkQuestionCount();
                for (OnCountChangedListener listener : countChangedListeners) {
                    listener.onCountChanged(count);
                }
            }
        });
    }

    @Override
    public void clearPreviewHomeworkSections() {
        enHomeworkEntry.clearPreviewSections();
    }

    @Override
    public List<PreviewHomeworkQuestionInfo.PreviewSectionInfo> getPreviewHomeworkSections() {
        return enHomeworkEntry.getPreviewSections();
    }

    @Override
    public int getPreviewHomeworkQuestionCount() {
        return enHomeworkEntry.getQuestionCount();
    }

    @Override
    public void removePreviewHomeworkSection(String phenomenon) {
        enHomeworkEntry.removePreviewSection(phenomenon);
        notifyPreviewSectionCountChanged(null);
    }

    @Override
    public void commitSelection() {
        List<MathEntry> entries = mathHomeworkBasket.getEntryList();
        int selectCount = 0;
        int questionCount = 0;
        for (int i = 0; i < entries.size(); i++) {
            MathEntry entry = entries.get(i);
            questionCount = questionCount + entry.questionNum;
            selectCount = selectCount + entry.questions.size();
            if (entry.questionNum > entry.questions.size()) {
                entry.questionNum = entry.questions.size();
                mathHomeworkBasket.addOrUpdateEntry(entry);
            }
        }

        if (matchCountCheckListener != null) {
            matchCountCheckListener.onMatchCountChecked(questionCount, selectCount);
        }
    }

    @Override
    public void setOnMatchCountCheckCompleteListener(OnMatchCountCheckCompleteListener listener) {
        matchCountCheckListener = listener;
    }

    @Override
    public void setPreviewQuestions(String synthesis, List<PreviewHomeworkQuestionInfo.PreviewQuestionInfo> question) {
        switch (synthesis) {
            case "听课文":
                previewHomeWorkEntry.setListenTextQuestions(question);
                break;
            case "认读生字":
                previewHomeWorkEntry.setNewCharacterQuestions(question);
                break;
            case "认读拼音":
                previewHomeWorkEntry.setPinyinQuestions(question);
                break;
            case "全文朗读":
                previewHomeWorkEntry.setReadAloudQuestions(question);
                break;
            case "课前小题":
                previewHomeWorkEntry.setPreClassQuestions(question);
                break;
            case "文学常识":
                previewHomeWorkEntry.setLiteratureQuestions(question);
                break;
            default:
                break;
        }
        notifyPreviewCountChanged();
    }

    @Override
    public void addPreviewQuestion(String synthesis, PreviewHomeworkQuestionInfo.PreviewQuestionInfo question) {
        switch (synthesis) {
            case "全文朗读":
                previewHomeWorkEntry.updateReadAloudQuestion(question);
                break;
            case "课前小题":
                previewHomeWorkEntry.updatePreClassQuestion(question);
                break;
            case "文学常识":
                previewHomeWorkEntry.updateLiteratureQuestion(question);
                break;
            default:
                break;
        }
        notifyPreviewCountChanged();
    }

    @Override
    public void clearPreviewEntry() {
        if (previewHomeWorkEntry != null) {
            previewHomeWorkEntry.clearAll();
        }
    }

    @Override
    public void clearPreviewType(String synthesis) {
        if (synthesis.equals("")) {
            previewHomeWorkEntry.clearAll();
            notifyPreviewCountChanged();
            return;
        }
        switch (synthesis) {
            case "听课文":
                previewHomeWorkEntry.clearListenText();
                break;
            case "认读生字":
                previewHomeWorkEntry.clearNewCharacters();
                break;
            case "认读拼音":
                previewHomeWorkEntry.clearPinyin();
                break;
            case "全文朗读":
                previewHomeWorkEntry.clearReadAloud();
                break;
            case "课前小题":
                previewHomeWorkEntry.clearPreClass();
                break;
            case "文学常识":
                previewHomeWorkEntry.clearLiterature();
                break;
            default:
                break;
        }
        notifyPreviewCountChanged();
    }

    @Override
    public void removePreviewQuestionById(String synthesis, String qId) {
        switch (synthesis) {
            case "全文朗读":
                previewHomeWorkEntry.removeReadAloudQuestion(qId);
                break;
            case "课前小题":
                previewHomeWorkEntry.removePreClassQuestion(qId);
                break;
            case "文学常识":
                previewHomeWorkEntry.removeLiteratureQuestion(qId);
                break;
            default:
                break;
        }
        notifyPreviewCountChanged();
    }

    @Override
    public int getPreviewTypeCount(String synthesis) {
        if (synthesis.equals("")) {
            return previewHomeWorkEntry.getTotalCount();
        } else {
            switch (synthesis) {
                case "听课文":
                    return previewHomeWorkEntry.listenTextQuestions.size();
                case "认读生字":
                    return previewHomeWorkEntry.newCharacterQuestions.size();
                case "认读拼音": {
                    if (previewHomeWorkEntry.pinyinGroups.size() == 0) {
                        return 0;
                    } else {
                        int count = 0;
                        for (int i = 0; i < previewHomeWorkEntry.pinyinGroups.size(); i++) {
                            count = count + previewHomeWorkEntry.pinyinGroups.get(i).questions.size();
                        }
                        return count;
                    }
                }
                case "全文朗读":
                    return previewHomeWorkEntry.readAloudQuestions.size();
                case "课前小题": {
                    if (previewHomeWorkEntry.preClassGroups.size() == 0) {
                        return 0;
                    } else {
                        int count = 0;
                        for (int i = 0; i < previewHomeWorkEntry.preClassGroups.size(); i++) {
                            count = count + previewHomeWorkEntry.preClassGroups.get(i).questions.size();
                        }
                        return count;
                    }
                }
                case "文学常识":
                    return previewHomeWorkEntry.literatureQuestions.size();
                default:
                    return 0;
            }
        }
    }

    private void notifyPreviewCountChanged() {
        // Counts the Chinese preview entry, not the generic basket, but reports to the same count
        // listeners.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                int count = previewHomeWorkEntry.getTotalCount();
                for (OnCountChangedListener listener : countChangedListeners) {
                    listener.onCountChanged(count);
                }
            }
        });
    }

    @Override
    public String buildPreviewJson(boolean all) {
        return mathPreviewBasket.getQuestionJson(all);
    }

    @Override
    public String getSectionSubmitJson() {
        return mathHomeworkBasketNew.toJsonString();
    }

    @Override
    public String getPreviewSubmitText() {
        return mathPreviewBasket.getCalcCacheJson();
    }

    @Override
    public String getMathSubmitJson() {
        return mathHomeworkBasket.buildQuestionJson();
    }

    @Override
    public void setTabIds(String packageId, ArrayList<String> questionIds) {
        // 题组留下并加长它拿到的第一个表: 给它副本, 题包自己的题不随每次预览加长
        mathHomeworkBasket.addQuestionGroup(packageId, new ArrayList<>(questionIds));
    }

    @Override
    public void cacheGenericQuestions(int type, String packageId, List<String> questionIds, String packageName, int packageNum, String packageTime, int duration) {
        MathGenericCacheBean bean = mathPreviewBasket.getOrCreateGenericBean(type, packageId, questionIds, packageName, packageNum, packageTime, duration);
        if (bean != null) {
            Intent intent = new Intent("action.math.generic.cache.change");
            intent.putExtra("type", type);
            intent.putExtra("packageId", packageId);
            intent.putExtra("packageNum", bean.getQuestionCount());
            intent.putExtra("packageTime", bean.packageTime);
            MsgCenter.sendLocalBroadcast(intent);
        }
    }

    @Override
    public List<String> getGenericQuestions(int type, String packageId, List<String> questionIds) {
        return mathPreviewBasket.filterGenericIds(type, packageId, questionIds);
    }

    @Override
    public void removeGenericCache(int type, String packageId) {
        mathPreviewBasket.removeGenericBean(type, packageId);
    }

    @Override
    public Map<String, MathGenericCacheBean> getGenericCaches(int type) {
        return mathPreviewBasket.getGenericBeans(type);
    }

    @Override
    public int getGenericCount() {
        return mathPreviewBasket.countGenericQuestions();
    }

    @Override
    public int getGenericTotal() {
        return mathPreviewBasket.countGenericTime();
    }

    /**
     * Generic JSON built from the selected preview ids; loadMathPreviewQuestions posts it as the
     * request body.
     */
    public String buildPreviewIdJson() {
        return mathPreviewBasket.buildGenericJson(getPreviewSelectedIds());
    }

    @Override
    public void loadAIGradeSections(final BookItem book) {
        notifyLoadStart(newSectionsListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = OnlineServices.GET_AI_CLASS_SECTION(book.bookId, TextUtils.equals(book.volume, "上") ? 1 : 2);
                OnlineSectionInfoNew sectionInfoNew = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                if (sectionInfoNew.isAvailable()) {
                    AIGradeStoreBasket.getInstance().saveSelectedBook(book);
                    notifyOnlineSectionLoaded(sectionInfoNew);
                } else {
                    notifyLoadError(newSectionsListener, sectionInfoNew);
                }
            }
        }).start();
    }

    @Override
    public void addAICourseNode(OnlineAICoursePackageInfo.NodeItem item) {
        MathAICourseBasket.getInstance().addItem(item);
        if (aiCourseSelectChangeListener != null) {
            aiCourseSelectChangeListener.onCourseSelectionChanged(MathAICourseBasket.getInstance().getCourseCount(), MathAICourseBasket.getInstance().getTotalValue());
        }
    }

    @Override
    public void removeAICourseNode(OnlineAICoursePackageInfo.NodeItem item) {
        MathAICourseBasket.getInstance().removeItem(item);
        if (aiCourseSelectChangeListener != null) {
            aiCourseSelectChangeListener.onCourseSelectionChanged(MathAICourseBasket.getInstance().getCourseCount(), MathAICourseBasket.getInstance().getTotalValue());
        }
    }

    @Override
    public void setOnAICourseSelectChangeListener(OnAICourseSelectChangeListener listener) {
        aiCourseSelectChangeListener = listener;
    }

    @Override
    public String getAICourseJson() {
        return MathAICourseBasket.getInstance().toJsonString();
    }

    @Override
    public void removeCommonSection(OnlineCourseTree.Course course, CommonSection section) {
        // 题型勾选变了: 选中题型和所选词的组合进篮, 取消的题型的组合出篮
        addCourseByWords(course, section);
    }

    @Override
    public void addQuestionListener(OnLoadQuestionListener listener) {
        if (!questionListeners.contains(listener)) questionListeners.add(listener);
    }

    /** 推荐题包的预览: 题从推荐作业篮来 (RecommendQuestionLoadTask) */
    @Override
    public void loadRecommendQuestions(OnLoadQuestionListener listener) {
        // The task gets the listener and this service, then runs on a new thread.
        RecommendQuestionLoadTask task = new RecommendQuestionLoadTask();
        task.listener = listener;
        task.service = this;
        new Thread(task).start();
    }

    @Override
    public void removeQuestionListener(OnLoadQuestionListener listener) {
        questionListeners.remove(listener);
    }

    @Override
    public void addQuestions(List<MultiQuestionInfo> questions, OnLoadQuestionListener listener) {
        for (MultiQuestionInfo q : questions) homeWorkEntry.addQuestionToBasket(q);
        notifyQuestionLoaded(listener, homeWorkEntry.setQuestions(questions));
        notifyCountChanged();
    }

    @Override
    public void removeSection(OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo section) {
        homeWorkEntry.removeSectionEntries(section);
        notifyCountChanged();
    }

    @Override
    public void addSelectedClass(String classId) {
        // Duplicates are skipped, so a class id appears at most once when added through here.
        if (!selectedClassIds.contains(classId)) selectedClassIds.add(classId);
    }

    @Override
    public void removeSelectedClass(String classId) {
        selectedClassIds.remove(classId);
    }

    @Override
    public void resetSelectedClasses() {
        selectedClassIds.clear();
    }

    @Override
    public List<String> getSelectedClassIds() {
        return selectedClassIds;
    }

    @Override
    public List<String> getSelectedClasses() {
        return selectedClassIds;
    }

    @Override
    public List<String> getClassIds() {
        return selectedClassIds;
    }

    @Override
    public List<String> getLastAssignedClassIds() {
        // The only class-id getter that returns a copy; the three getters above return the live
        // list.
        return new ArrayList<>(selectedClassIds);
    }

    @Override
    public void addSelectionPackage(OnlineCourseTree.Course.SelectionPackage pkg) {
        pkg.selectedCount = pkg.rightCount;
        pkg.packageType = pkg.showType;
        pkg.questionIds.clear();
        pkg.questionIds.addAll(pkg.knowledgeNames);
        homeWorkEntry.updateFreePackage(pkg);
        notifyCountChanged();
    }

    @Override
    public void removeSelectionPackage(OnlineCourseTree.Course.SelectionPackage pkg) {
        removePackage(pkg);
        notifyCountChanged();
    }

    @Override
    public void enablePackage(OnlineCourseTree.Course.SelectionPackage pkg) {
        pkg.selectedCount = pkg.rightCount;
        selectPackage(pkg);
    }

    @Override
    public void updateReviewPackage(OnlineReviewPackageInfo.ReviewPackageInfo info) {
        // 出题框里的题包只带勾选的小题 (selectedQuestionIds)：预览 (getTabIds) 和布置 (getSelectedKeys) 都读它的 questionIds
        OnlineReviewPackageInfo.ReviewPackageInfo chosen = new OnlineReviewPackageInfo.ReviewPackageInfo();
        chosen.packageId = info.packageId;
        chosen.courseSectionId = info.courseSectionId;
        chosen.type = info.type;
        chosen.selectedCount = info.selectedCount;
        chosen.questionIds = info.selectedQuestionIds;
        homeWorkEntry.putPackage(chosen);
        notifyCountChanged();
    }

    @Override
    public void updateArticle(OnlineArticleInfo.ItemArticleInfo info) {
        homeWorkEntry.updateReadingPackage(info);
        notifyCountChanged();
    }

    @Override
    public void updateRoleReadingArticle(OnlineArticleInfo.ItemArticleInfo info) {
        homeWorkEntry.updateReadingPackage(info);
        notifyCountChanged();
    }

    @Override
    public void clearBasket() {
        resetBasket();
        notifyCountChanged();
    }

    @Override
    public void clearMultiCourseBasket() {
        clearChBasket();
        clearEnBasket();
    }

    @Override
    public void resetRecommendBasket() {
        RecommendHomeworkBasket.getInstance().clear();
    }

    @Override
    public void deleteQuestions(OnLoadQuestionListener listener) {
        homeWorkEntry.removeQuestions(homeWorkEntry.getPackageQuestionIds());
        notifyQuestionLoaded(listener, homeWorkEntry.rebuildAfterRemoval());
        notifyCountChanged();
    }

    @Override
    public void deleteSelectedQuestions(OnLoadQuestionListener listener) {
        homeWorkEntry.removeQuestions(getSelectedKeys());
        notifyQuestionLoaded(listener, homeWorkEntry.rebuildAfterRemoval());
    }

    @Override
    public void removeIds(List<String> ids) {
        removeQuestions(ids);
        notifyCountChanged();
    }

    @Override
    public void removeSelectedIds(String[] ids) {
        removeQuestionsById(ids);
        mathHomeworkBasket.removeQuestions(ids);
        notifyCountChanged();
    }

    @Override
    public int getAbilityCount() {
        return chStudentReadAbilityBasket.infos.size();
    }

    @Override
    public List<String> getDictationEntryKeys() {
        List<String> keys = new ArrayList<>();
        for (OnlineCourseTree.Course.SelectionPackage pkg : getFixedPackageMap().values()) {
            for (MultiQuestionInfo question : pkg.multiQuestions) {
                keys.add(pkg.courseSectionId + "|" + question.questionId);
            }
        }
        return keys;
    }

    @Override
    public List<String> getGenericEntryTitles() {
        return new ArrayList<>(getPreviewSectionNames().values());
    }

    @Override
    public int getCompletedCount() {
        // The long from getLoadTime is narrowed to int.
        return (int) getLoadTime();
    }

    @Override
    public BookItem getSelectedBook() {
        return selectedBook;
    }

    @Override
    public BookItem getSelectedBook(String subject) {
        // A stored book for the key wins; otherwise the default book for the subject is returned.
        BookItem book = selectedBooks.get(subject);
        return book != null ? book : getDefaultBook(subject);
    }

    @Override
    public BookItem getSelectedBook(String subject, int term) {
        return getBook(subject, term);
    }

    @Override
    public void setCurrentBook(BookItem book) {
        selectedBook = book;
        if (book != null) {
            // deleteBook stores the book as the selected one and notifies observers
            deleteBook(book);
            // 单元测试页等着这本书的单元和测试卷 (它登记了收听者, 离开时撤下)
            if (paperTestSectionsListener != null) {
                loadPaperTestSections(book);
            }
        }
    }

    @Override
    public void saveSelectedBook(BookItem book, int term) {
        selectedBook = book;
        updateBookStatus(book, term);
    }

    @Override
    public void saveModeBookItem(BookItem book, String mode) {
        selectedBook = book;
        selectedBooks.put(mode, book);
    }

    @Override
    public void selectBookWithTerm(BookItem book, String mode) {
        selectedBook = book;
        // Selecting with a term loads the shuffled sections for that term, which also updates the
        // book title.
        loadShuffledSections(book, mode);
    }

    @Override
    public void initCurrentBook(BookItem book) {
        // Only the first book becomes current; later calls are ignored while one is set.
        if (selectedBook == null) setCurrentBook(book);
    }

    /** 学情分析的章节: 这本书的单元, 各自标着这个班能不能分析 (issetAnalysis), 交给新的章节收听者 */
    @Override
    public void removeBookWithTerm(final BookItem book, final String classId) {
        notifyLoadStart(newSectionsListener);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Maps term "下" to 2 and anything else to 1. The section list goes straight to
                // newSectionsListener, read when the runnable runs, and is not cached.
                String url = OnlineServices.getSectionListForRecommendUrl(book.bookId, TextUtils.equals(book.term, "下") ? 2 : 1, classId);
                final OnlineSectionInfoNew sectionsInfo = new DataAcquirer<OnlineSectionInfoNew>().get(url, new OnlineSectionInfoNew());
                if (sectionsInfo.isAvailable()) {
                    deleteBook(book);
                    UiThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (newSectionsListener != null) {
                                newSectionsListener.onLoadSuccess(sectionsInfo.sections);
                            }
                        }
                    });
                } else {
                    notifyLoadError(newSectionsListener, sectionsInfo);
                }
            }
        }).start();
    }

    @Override
    public void deselectBook(BookItem book) {
        // Removes one mapping whose value equals the book; if the same book is stored under
        // several keys, the others remain. The current book is cleared only when it equals this
        // one.
        selectedBooks.values().remove(book);
        if (book != null && book.equals(selectedBook)) selectedBook = null;
    }

    @Override
    public void setBookChecked(BookItem book, boolean checked) {
        if (checked) setCurrentBook(book);
        else deselectBook(book);
    }

    @Override
    public void setBookVisible(BookItem book, boolean visible) {
        // Reloads the book's online sections whatever the visible flag is.
        loadOnlineSections(book);
    }

    @Override
    public String getCurrentBookId() {
        return selectedBook != null ? selectedBook.bookId : "";
    }

    @Override
    public String getCurrentGradeId() {
        return selectedBook != null ? selectedBook.grade : "";
    }

    @Override
    public String getCurrentEditionId() {
        return selectedBook != null ? selectedBook.teachingAssistId : "";
    }

    @Override
    public String getWeekRepeatInfo() {
        return MathAICourseBasket.getInstance().toJsonString();
    }

    @Override
    public String getSectionId(String subject, int type) {
        // Returns the book id of the subject's selected book; type is not read.
        BookItem book = getSelectedBook(subject);
        return book != null ? book.bookId : "";
    }

    @Override
    public String renameSection(String subject, String type) {
        BookItem book = getSelectedBook(subject);
        return book != null ? book.bookId : "";
    }

    /** The callers ask whether exercises are still to be chosen: true while the basket and the chosen packages are empty. */
    @Override
    public boolean hasChanges() {
        return isBasketEmpty() && homeWorkEntry.getFixedPackageMap().isEmpty();
    }

    @Override
    public boolean isModified() {
        // True while the generic basket holds any question.
        return !isBasketEmpty();
    }

    @Override
    public boolean hasSelectedSections() {
        return !isSectionBasketEmpty();
    }

    @Override
    public boolean isSelectionCleared() {
        return getEnSections().isEmpty();
    }

    @Override
    public boolean hasSelectedQuestions() {
        return getSelectedCount() > 0;
    }

    @Override
    public boolean hasFeedbackQuestions() {
        return getGenericCount() > 0;
    }

    @Override
    public boolean hasGenericQuestions() {
        return getGenericCount() > 0;
    }

    @Override
    public boolean hasSpeechQuestions() {
        return !getEnSelectedIds().isEmpty();
    }

    @Override
    public boolean isChineseReading() {
        return getReadingCount() > 0;
    }

    @Override
    public void selectTab(String packageKey) {
        if (isTabSelected(packageKey)) removeReading(packageKey);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void initialize() {
        initialized = true;
    }

    @Override
    public void init() {
        initialized = true;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean isSaving() {
        return saving;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setEditMode(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void setEditing(boolean editable) {
        this.editable = editable;
    }

    @Override
    public boolean isDialogSuppressed() {
        // Suppressed exactly when notifications are disabled.
        return !notifyEnabled;
    }

    @Override
    public void setNotifyEnabled(boolean enabled) {
        notifyEnabled = enabled;
    }

    @Override
    public void setAutoSave(boolean autoSave) {
        saving = autoSave;
    }

    @Override
    public void setLoadEnabled(boolean enabled) {
        // Stores the inverse: enabling loads sets loading to false.
        loading = !enabled;
    }

    @Override
    public void setSelectionEnabled(boolean enabled) {
        setClassHomework(enabled);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        setClassHomework(enabled);
    }

    @Override
    public void setMultiBookEnabled(boolean enabled) {
        setClassHomework(enabled);
    }

    @Override
    public void setBookLocked(boolean locked) {
        // Locking a book stores false in classHomework, unlocking stores true.
        setClassHomework(!locked);
    }

    @Override
    public void setClassSelectChanged(boolean changed) {
        setClassHomework(changed);
    }

    @Override
    public void setSubjectType(String subject) {
        // The book chosen for the subject, or its default, becomes the current book.
        selectedBook = getSelectedBook(subject);
    }

    @Override
    public void notifyQuestionsLoaded() {
        // The list is copied so listeners can unregister during the loop; the result is rebuilt
        // once per listener.
        for (OnLoadQuestionListener listener : new ArrayList<>(questionListeners)) notifyQuestionLoaded(listener, homeWorkEntry.rebuildAfterRemoval());
    }

    @Override
    public void refreshAll() {
        // Refreshes the books and then the math basket, which reports its counts.
        refreshBooks();
        refreshMathBasket();
    }

    @Override
    public void reloadPreview() {
        setPreviewRefresh(true);
    }

    @Override
    public void pause() {
        loading = false;
    }

    @Override
    public void resume() {
        loading = false;
    }

    @Override
    public void stop() {
        loading = false;
    }

    @Override
    public void save() {
        saving = true;
    }

    @Override
    public void saveDraft() {
        saving = true;
    }

    @Override
    public void submit() {
        saving = true;
    }

    @Override
    public void loadHomeworkData() {
        loadBasketResult(null);
    }

    @Override
    public void loadGradeBooks(boolean refresh) {
        if (refresh) refreshBooks();
    }

    @Override
    public void loadBasicSections(OnLoadSectionsListener listener) {
        // Replaces the primary listener and then loads the current book, so a book must already be
        // current.
        setPrimarySectionsListener(listener);
        loadOnlineSections(selectedBook);
    }

    @Override
    public void loadSections(OnLoadSectionsListener listener) {
        setPrimarySectionsListener(listener);
        loadOnlineSections(selectedBook);
    }

    @Override
    public void loadReadingInfos() {
        // Re-sends the current reading count to every reading listener.
        notifyReadingSelectListeners();
    }

    @Override
    public void notifySectionsLoaded(OnlineSectionInfoNew sectionInfo) {
        notifyOnlineSectionLoaded(sectionInfo);
    }

    @Override
    public void notifySectionsLoadFailed(OnLoadSectionsListener listener, OnlineSectionInfoNew sectionInfo) {
        notifyLoadError(listener, sectionInfo);
    }
    @Override
    public void clearSelection() {
        resetBasket();
        clearSelectedSections();
        notifyCountChanged();
    }

    @Override
    public void clearSelectionAll() {
        // Clears each basket in turn, which fires their own listeners along the way; the class ids
        // are emptied last and one final count update is posted.
        resetBasket();
        clearPackages();
        clearMathSelections();
        clearFinalReviewBasket();
        clearChBasket();
        clearEnBasket();
        clearEnSections();
        clearSectionBasket();
        clearReadings();
        clearPreviewSelectedIds();
        resetPreviewAndRecommend();
        clearStudentAbility();
        selectedClassIds.clear();
        notifyCountChanged();
    }

    @Override
    public void clearAllSelections() {
        homeWorkEntry.clearBasket();
        notifyCountChanged();
    }

    @Override
    public void clearSelectionPackage(OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        addPackage(selectionPackage);
    }

    @Override
    public void loadHolidayQuestions(int tabNameKey, OnlineHolidayHomeworkDetailInfo.HomeWork homeWork, OnLoadQuestionListener questionListener) {
        // A homework with an English package id loads English questions; any other goes to the
        // math loader, so Chinese questions are not loaded here.
        if (!TextUtils.isEmpty(homeWork.englishPackageId)) {
            loadHolidayEnQuestions(tabNameKey, homeWork, questionListener);
        } else {
            loadHolidayMathQuestions(tabNameKey, homeWork, questionListener);
        }
    }

    @Override
    public void setSelectedTab(String questionId) {
        // Removes the question from the basket and refreshes the count listeners.
        homeWorkEntry.removeQuestionFromBasket(questionId);
        notifyCountChanged();
    }

    @Override
    public void addLiteratureListener(OnLoadLiteratureListener literatureListener) {
        this.literatureListener = literatureListener;
    }

    @Override
    public MathGenericCacheBean getCacheBean(int tabNameKey, String requestKey) {
        return mathPreviewBasket.getGenericBean(tabNameKey, requestKey);
    }

    @Override
    public void setTabName(int type, String packageId) {
        // Drops the generic cache bean for the type and package.
        removeGenericCache(type, packageId);
    }

    @Override
    public void setExcludedIds(String[] excludedIds) {
        // Removes the ids from the section basket and posts the generic count update; the section
        // basket listeners are not called here.
        mathHomeworkBasketNew.removeQuestions(excludedIds);
        notifyCountChanged();
    }

    @Override
    public List<MathEntry> getMathEntries() {
        return mathHomeworkBasket.getEntryList();
    }
    @Override
    public void addSectionId(String sectionId, String sectionName) {
        mathPreviewBasket.addSection(sectionId, sectionName);
    }

    @Override
    public void removeSectionId(String sectionId) {
        mathPreviewBasket.removeSection(sectionId);
    }

    @Override
    public void saveCacheBean(int type, String packageId, List<String> questionIds, String packageName, int packageNum, String categoryId, String categoryName) {
        // categoryName is passed in the packageTime position, so it is what the change broadcast
        // carries as packageTime, and the duration is 0.
        cacheGenericQuestions(type, packageId, questionIds, packageName, packageNum, categoryName, 0);
    }

    @Override
    public void setOnlineBooks(String booksJson) {
        insertBooks(parseBooks(booksJson));
    }

    @Override
    public void replaceBooks(List<BookItem> books) {
        // Clears the cached books before inserting the new list.
        clearBookCache();
        insertBooks(books);
    }

    @Override
    public void saveBookList(List<BookItem> books) {
        saveBooks(books, "");
    }

    @Override
    public int getSelectedQuestionCount(int packageId) {
        // The int id is turned into its string form to find the package; with no such package the
        // count is 0.
        OnlineCourseTree.Course.SelectionPackage selectionPackage = getSelectionPackage(String.valueOf(packageId));
        return selectionPackage != null ? selectionPackage.selectedCount : 0;
    }

    @Override
    public void setQueryText(String courseSectionId) {
        removePreviewHomeworkSection(courseSectionId);
    }

    /**
     * 书本列表的 JSON 数组，每项按 BookItem 的 JSON 格式读取
     */
    private List<BookItem> parseBooks(String booksJson) {
        // Text that is not a JSON array gives an empty list. optJSONObject yields null for
        // elements that are not objects, and that null is what reaches the BookItem constructor.
        List<BookItem> books = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(booksJson);
            for (int i = 0; i < array.length(); i++) {
                books.add(new BookItem(array.optJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return books;
    }
}
