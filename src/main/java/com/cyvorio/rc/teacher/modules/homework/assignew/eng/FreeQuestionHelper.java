/*
 * Keeps one process-wide record of the questions picked while choosing freely from an intensive
 * package, and fetches a tab's question list off the main thread. init seeds the flat selectedIds
 * list from the caller's selection package. handleQuestions then marks fetched questions already
 * in that package and records them per group. selectQuestion and deselectQuestion update both the
 * flat list and a per-group map keyed by section id, package unique key and group key, then notify
 * every registered listener. Fetch results and errors reach an OnDataDealListener through the UI
 * thread handler.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.eng;

import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineFreeSelectQuestions;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.OnDataDealListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FreeQuestionHelper {

    /**
     * selectionPackage and intensivePackageInfo supply the prefix of every map key. While either
     * is null, saving is skipped and lookups return empty results.
     */
    private OnlineCourseTree.Course.SelectionPackage selectionPackage;
    private OnlineIntensiveInfo.IntensivePackageInfo intensivePackageInfo;
    /**
     * Maps the joined key to that group's selected ids. selectedIds holds the picks across all
     * groups and is the list handed to listeners.
     */
    private HashMap<String, List<String>> questionSelectionMap;
    private List<String> selectedIds;
    private List<SelectedQuestionChangedListener> listeners;

    /**
     * Double-checked locking on a volatile field, so the singleton is built once even when threads
     * call getInstance at the same time.
     */
    private volatile static FreeQuestionHelper instance;

    private FreeQuestionHelper() {
        questionSelectionMap = new HashMap<>();
        selectedIds = new ArrayList<>();
        listeners = new ArrayList<>();
    }

    public static FreeQuestionHelper getInstance() {
        if (instance == null) {
            synchronized (FreeQuestionHelper.class) {
                if (instance == null) {
                    instance = new FreeQuestionHelper();
                }
            }
        }
        return instance;
    }

    public void notifyListeners() {
        for (SelectedQuestionChangedListener listener : listeners) {
            // Listeners receive the live selectedIds list, not a copy, and run on the caller's
            // thread.
            listener.onSelectedChanged(selectedIds);
        }
    }

    /**
     * Drops listeners, all selections and both context objects. Afterwards saveSelection does
     * nothing until init runs again.
     */
    public void reset() {
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (listeners != null) {
            listeners.clear();
        }
        if (selectedIds != null) {
            selectedIds.clear();
        }
        if (questionSelectionMap != null) {
            questionSelectionMap.clear();
        }
        intensivePackageInfo = null;
        selectionPackage = null;
    }

    public void init(OnlineIntensiveInfo.IntensivePackageInfo packageInfo,
                     OnlineCourseTree.Course.SelectionPackage selectionPackage) {
        if (selectedIds != null) {
            selectedIds.clear();
        }
        // Listeners left from a previous screen are removed here.
        if (listeners != null) {
            listeners.clear();
        }
        intensivePackageInfo = packageInfo;
        this.selectionPackage = selectionPackage;
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        selectedIds.clear();
        // Earlier picks are restored from the package's knowledgeNames; for example, a package
        // listing two ids starts with a count of 2.
        if (this.selectionPackage != null) {
            selectedIds.addAll(this.selectionPackage.knowledgeNames);
        }

        // Null inputs are replaced with empty objects so the null checks in the key-building
        // methods pass afterwards. selectedIds has already been filled from a non-null package
        // only.
        if (intensivePackageInfo == null) {
            intensivePackageInfo = new OnlineIntensiveInfo.IntensivePackageInfo();
        }
        if (selectionPackage == null) {
            this.selectionPackage = new OnlineCourseTree.Course.SelectionPackage();
        }
    }

    public OnlineIntensiveInfo.IntensivePackageInfo getIntensivePackageInfo() {
        return intensivePackageInfo;
    }

    public void handleQuestions(OnlineFreeSelectQuestions results) {
        if (results == null || results.questionList.size() == 0) {
            return;
        }
        // The first question's group id is used to make sure an entry exists for that group, even
        // when nothing in it is selected.
        String fkey = results.questionList.get(0).groupId+"";
        saveSelection(fkey, getSelectedList(fkey + ""));
        // Without both context objects, the stored selection state is wiped instead.
        if (selectionPackage == null || intensivePackageInfo == null) {
            if (selectedIds != null) {
                selectedIds.clear();
            }
            if (questionSelectionMap != null) {
                questionSelectionMap.clear();
            }
            return;
        }
        // Each question whose id the caller's package already lists is flagged isSelected and
        // added once to its group's list. The local selectedIds inside the loop is that group
        // list, not the field.
        for (MultiQuestionInfo questionInfo:results.questionList) {
            if (selectionPackage.knowledgeNames.contains(questionInfo.questionId)) {
                questionInfo.isSelected = true;
                List<String> selectedIds = getSelectedList(questionInfo.groupId + "");
                if (!selectedIds.contains(questionInfo.questionId)) {
                    selectedIds.add(questionInfo.questionId);
                }
                saveSelection(questionInfo.groupId + "", selectedIds);
            }
        }
    }

    public boolean isSelected(String knowledgeId) {
        if (!selectedIds.contains(knowledgeId)) {
            return false;
        }
        return true;
    }

    public void selectQuestion(String fkey, String knowledgeId) {
        // Duplicates are checked by id across all groups, so an id already picked under another
        // key changes nothing and sends no notification.
        if (!selectedIds.contains(knowledgeId)) {
            selectedIds.add(knowledgeId);
            // getSelectedList may return a new list when the key is missing, so that list is stored
            // back to keep the added id.
            List<String> selected = getSelectedList(fkey);
            selected.add(knowledgeId);
            saveSelection(fkey, selected);
            notifyListeners();
        }
    }

    public void deselectQuestion(String fkey, String knowledgeId) {
        // The id is removed only from fkey's group. If it was stored under another key, that
        // group's list keeps it.
        if (selectedIds.contains(knowledgeId)) {
            selectedIds.remove(knowledgeId);
            getSelectedList(fkey).remove(knowledgeId);
            saveSelection(fkey, getSelectedList(fkey));
            notifyListeners();
        }
    }

    // Selections are stored per section, package and group key
    public void saveSelection(String fkey, List<String> kids) {
        if (selectionPackage == null || intensivePackageInfo == null) {
            return;
        }
        questionSelectionMap.put(selectionPackage.courseSectionId+intensivePackageInfo.uniqueKey+fkey, kids);
    }

    /**
     * Builds the key the same way as saveSelection. A missing key or missing context gives 0.
     */
    public int getSelectedCount(String fkey) {
        if (selectionPackage == null || intensivePackageInfo == null) {
            return 0;
        }
        String key = selectionPackage.courseSectionId+intensivePackageInfo.uniqueKey+fkey;
        if (questionSelectionMap.containsKey(key)) {
            return questionSelectionMap.get(key).size();
        }
        return 0;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the map entry. For a
     * missing key or missing context it returns a new empty list, which is kept only if
     * saveSelection is called with it.
     */
    public List<String> getSelectedList(String fkey) {
        List<String> list = null;
        if (selectionPackage != null && intensivePackageInfo != null){
            String key = selectionPackage.courseSectionId + intensivePackageInfo.uniqueKey + fkey;
            if (questionSelectionMap.containsKey(key)) {
                list = questionSelectionMap.get(key);

            }
        }

        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void addListener(SelectedQuestionChangedListener listener) {
        listeners.add(listener);
    }

    public interface SelectedQuestionChangedListener {
        void onSelectedChanged(List<String> ids);
    }

    /**
     * Returns the live list, so callers see later changes without asking again.
     */
    public List<String> getSelectedQuestions() {
        return selectedIds == null ? new ArrayList<String>() : selectedIds;
    }

    /**
     * Each call starts a new thread. onStart is posted to the UI thread before the request, and
     * the parse override on the response object chooses between success and failure.
     */
    public void fetchQuestions(final String packageId, final String tabId,
                               final String sectionId, final String privilege,
                               final OnDataDealListener<OnlineFreeSelectQuestions> dealListener){
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        notifyFinished(dealListener);
                        DataAcquirer<OnlineFreeSelectQuestions> dataAcquirer = new DataAcquirer<OnlineFreeSelectQuestions>();
                        // The response type is an anonymous subclass that both receives the parsed
                        // data and is forwarded as the result.
                        dataAcquirer.get(OnlineServices.buildFreeSelectQuestionsUrl(packageId,
                                tabId, sectionId, privilege), new OnlineFreeSelectQuestions() {
                            // The result is dispatched once the response has been parsed
                            @Override
                            public void parse(JSONObject json) {
                                super.parse(json);
                                // Success needs both the object's own availability check and a
                                // "data" object in the JSON. Anything else goes to notifyError.
                                if (isAvailable() && isDataValid(json)) {
                                    notifySuccess(this, dealListener);
                                } else {
                                    notifyError(this, dealListener);
                                }
                            }
                        });
                    }
                }
        );
        thread.start();
    }

    private void notifyFinished(final OnDataDealListener dealListener) {
        if (dealListener!=null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    dealListener.onStart();
                }
            });
        }
    }

    private void notifySuccess(final OnlineFreeSelectQuestions results,
                               final OnDataDealListener<OnlineFreeSelectQuestions> dealListener) {
        // A null listener or a null result sends nothing.
        if (dealListener != null && results != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    dealListener.onSuccess(results);
                }
            });
        }
    }

    /**
     * 返回中带有题目数据时才算有效
     */
    private static boolean isDataValid(JSONObject json) {
        return json != null && json.optJSONObject("data") != null;
    }

    private void notifyError(BaseObject result,
                             final OnDataDealListener dealListener) {
        // The hint is worked out on the calling thread from the raw result and the error
        // description, before anything is posted.
        final String errorDesc = ErrorManager.getInstance().getErrorHint(result.getRawResult(),
                result.getErrorDescription());

        // When no error message resolves, the listener is still told, with a null description.
        if (dealListener != null) {
            UiThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    dealListener.onFailure(errorDesc);
                }
            });
        }
    }
}
