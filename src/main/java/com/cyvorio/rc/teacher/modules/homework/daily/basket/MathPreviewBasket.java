/*
 * Keeps a teacher's math homework basket: questions are filed in sectionMap by type name and then
 * by base section id, while the id sets, per-type counters and totalDuration track what the basket
 * holds and the HomeworkServiceObserver is told of each change. Eight PreviewCache objects, chosen
 * by an int cacheType, hold the questions offered for the selected sections; loadSectionsFromCache
 * and removeSectionsOfType move a cache's questions into and out of the basket, and getTypeName
 * maps each cacheType onto the type name used as the sectionMap key. A second store, pendingBean,
 * is filled by parseServerData from a server response and feeds counts, keys and replace data, but
 * never sectionMap or totalDuration. The submit, display and key builders walk the types in one
 * fixed order: 口算练习, then local package sections merged with 基础训练 sections of the same key, then
 * 分步解题, then 视频精练. genericCaches is a separate per-type, per-package store used by the
 * generic-package methods.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.solsabex.framework.utils.CollectionUtil;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.modules.beans.MathGenericCacheBean;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineAutonomousPreview;
import com.cyvorio.rc.teacher.modules.beans.OnlineCalculationPreview;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkServiceObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MathPreviewBasket {
    /**
     * Sum of durations of the non-header questions placed by the last buildResultQuestion call;
     * reset to 0 at the start of that call and by resetAll, and preferred over totalDuration by
     * getDuration when positive.
     */
    private long resultDuration;
    /**
     * Number of questions left out by the last buildResultQuestion call because their ids were
     * already local or video ids; read and zeroed by takeSkipCount.
     */
    private int skipCount = 0;
    /**
     * Kept free of duplicates by addSelectedId; insertion order is the order getSelectedIdsJson
     * writes.
     */
    ArrayList<String> selectedIds = new ArrayList<String>();//所有选中的id

    /**
     * Selected section ids in selection order, set through setSections or the list returned by
     * getSectionIds; loadSectionsFromCache and the cache getters read the caches only for these
     * ids.
     */
    List<String> sectionIds = new ArrayList<>();
    /**
     * Section id to display name, filled by addSection; its keys, not sectionIds, are what
     * getSectionNamesJson writes.
     */
    HashMap<String, String> sectionNames = new HashMap<>();

    /**
     * Generic packages grouped by the int type passed to the generic-package methods, then keyed
     * by package id; built lazily by getOrCreateGenericBean.
     */
    private SparseArray<Map<String, MathGenericCacheBean>> genericCaches
            = new SparseArray<Map<String, MathGenericCacheBean>>(0);
    /**
     * Questions parsed from the server by parseServerData, held per kind in separate maps keyed by
     * question id; counted and keyed alongside the basket but never added to sectionMap,
     * totalDuration or the observer counts.
     */
    private MathGenericCacheBean pendingBean = new MathGenericCacheBean();

    private HomeworkServiceObserver observer = new HomeworkServiceObserver();

    /**
     * Type name (from getTypeName, e.g. 口算练习 or 本地题包) to a map from baseSectionId to that
     * section's basket entry; this is the store the submit, display and key builders walk.
     */
    HashMap<String,HashMap<String,MathPreviewSectionInfo>> sectionMap
            = new HashMap<String,HashMap<String,MathPreviewSectionInfo>>();
    /**
     * Ids of basket questions outside 视频精练 and outside what loadSectionsFromCache loaded for type
     * 6; used for duplicate checks and by removeSectionsOfType to tell which cache questions are
     * still in the basket.
     */
    Set<String> normalIds = new HashSet<String>();
    /**
     * Ids loaded from the type 6 cache; questions with these ids are left out of the 基础训练 and 视频精练
     * output, so a question held both there and in a local section is written once, with the local
     * section.
     */
    Set<String> localIds = new HashSet<String>();
    /**
     * Ids added as 视频精练 questions; the base-training output skips these ids, so such a question
     * appears only in the video group.
     */
    Set<String> videoIds = new HashSet<String>();
    /**
     * Scratch set rebuilt by each getAllIds call and returned directly, so callers share one
     * instance that the next call overwrites.
     */
    Set<String> allIds = new HashSet<String>();
    /**
     * Per-type question counts sent to the observer; jichuCount also absorbs 本地题包 questions (see
     * addTypeCount). They change only through addTypeCount, subtractTypeCount,
     * resetNormalSelection and resetAll.
     */
    int kousuanCount;
    int jichuCount;
    int fenbuCount;
    int videoCount;
    /**
     * Running sum of the duration of questions added to sectionMap minus those removed by the
     * remove methods; pending server questions are not included.
     */
    long totalDuration;

    /**
     * One cache per cacheType: getCache maps 1 to calc, 2 intelligent, 3 autonomous, 4
     * application, 6 local, 7 autonomousCalc, 8 autonomousApp and 9 sujiao, and no cache exists
     * for type 5 (video). updateCache may replace a field with a new instance when it is null.
     */
    PreviewCache calcCache = new CalculationPreviewCache();
    PreviewCache applicationCache = new ApplicationPreviewCache();
    PreviewCache intelligentCache = new IntelligentPreviewCache();
    PreviewCache sujiaoCache = new SujiaoUnitPracticePreviewCache();
    PreviewCache autonomousCache = new AutonomousPreviewCache();
    PreviewCache localCache = new LocalPreviewCache();
    PreviewCache autonomousCalcCache = new AutonomousCaculateionPreviewCache();
    PreviewCache autonomousAppCache = new AutonomousApplicationPreviewCache();

    public HomeworkServiceObserver getObserver() {
        return observer;
    }

    /**
     * Returns the live list; edits made by the caller bypass addSelectedId's duplicate check.
     */
    public List<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * A linear contains check keeps the list free of duplicates, so adding an id twice leaves one
     * entry.
     */
    public void addSelectedId(String id) {
        if (!selectedIds.contains(id)) {
            selectedIds.add(id);
        }
    }

    /**
     * Removes the first occurrence only, which is the sole one while every add goes through
     * addSelectedId.
     */
    public void removeSelectedId(String id) {
        selectedIds.remove(id);
    }

    public void clearSelectedIds() {
        selectedIds.clear();
    }

    /**
     * Ids are joined with commas inside brackets without quotes: a list holding 12 and 34 gives
     * [12,34], and an empty list gives []. splitIds reads this form back.
     */
    public String getSelectedIdsJson() {
        StringBuffer b = new StringBuffer();
        b.append("[");
        for (int i = 0; i < selectedIds.size(); i++) {
            b.append(selectedIds.get(i));
            if (i != selectedIds.size() - 1) {
                b.append(",");
            }
        }
        b.append("]");
        return b.toString();
    }

    /**
     * Live list; editing it changes which sections loadSectionsFromCache and the cache getters
     * read.
     */
    public List<String> getSectionIds() {
        return sectionIds;
    }

    public HashMap<String, String> getSectionNames() {
        return sectionNames;
    }

    /**
     * Same unquoted bracket format as getSelectedIdsJson, in sectionIds order; setSections accepts
     * it back.
     */
    public String getSectionIdsJson() {
        StringBuffer b = new StringBuffer();
        b.append("[");
        for (int i = 0; i < sectionIds.size(); i++) {
            b.append(sectionIds.get(i));
            if (i != sectionIds.size() - 1) {
                b.append(",");
            }
        }
        b.append("]");
        return b.toString();
    }

    /**
     * Each cache gets a separate MathPreviewSectionInfo instance for the section, and the name is
     * recorded in sectionNames; sectionIds itself is not touched, so the section is not selected
     * by this call.
     */
    public void addSection(String id, String name){
        calcCache.addSection(new MathPreviewSectionInfo(id, name));
        applicationCache.addSection(new MathPreviewSectionInfo(id, name));
        intelligentCache.addSection(new MathPreviewSectionInfo(id, name));
        sujiaoCache.addSection(new MathPreviewSectionInfo(id, name));
        autonomousCache.addSection(new MathPreviewSectionInfo(id, name));
        autonomousCalcCache.addSection(new MathPreviewSectionInfo(id, name));
        autonomousAppCache.addSection(new MathPreviewSectionInfo(id, name));
        localCache.addSection(new MathPreviewSectionInfo(id, name));

        sectionNames.put(id, name);
    }

    /**
     * 按 getSectionIdsJson、getSectionNamesJson 的格式恢复选中的小节
     */
    public void setSections(String sectionIdsJson, String sectionNamesJson) {
        // sectionIds is replaced, not merged; a null JSON leaves it empty.
        sectionIds.clear();
        sectionIds.addAll(splitIds(sectionIdsJson));
        // Names cannot be restored from the JSON, which carries only ids: retainAll can only drop
        // entries whose id is absent from the list. With sectionNames {A: x, B: y} and "[A,C]", B
        // is removed and C gets no name.
        sectionNames.keySet().retainAll(splitIds(sectionNamesJson));
    }

    /**
     * Parses the unquoted bracket format: every [ and ] is removed wherever it appears, the rest
     * is split on commas, and pieces are trimmed with blanks dropped. "[ 12, ,34]" yields 12 and
     * 34; null yields an empty list.
     */
    private static List<String> splitIds(String json) {
        List<String> ids = new ArrayList<>();
        if (json == null) {
            return ids;
        }
        for (String id : json.replace("[", "").replace("]", "").split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    /**
     * Removes the section from every cache and from sectionNames; sectionIds and any questions
     * already in sectionMap for it stay as they are.
     */
    public void removeSection(String id) {
        calcCache.removeSection(id);
        applicationCache.removeSection(id);
        intelligentCache.removeSection(id);
        sujiaoCache.removeSection(id);
        autonomousCache.removeSection(id);
        autonomousCalcCache.removeSection(id);
        autonomousAppCache.removeSection(id);
        localCache.removeSection(id);

        sectionNames.remove(id);
    }

    /**
     * Writes sectionNames' keys in HashMap iteration order, not selection order. The comma test
     * works because the buffer holds just "[" (length 1) until the first key is written.
     */
    public String getSectionNamesJson() {
        StringBuffer b = new StringBuffer();
        b.append("[");
        for (String key : sectionNames.keySet()) {
            if (b.length() > 1) {
                b.append(',');
            }
            b.append(key);
        }
        b.append("]");
        return b.toString();
    }

    /**
     * Relies on calcCache being a CalculationPreviewCache, which is what the field initializer and
     * updateCache case 1 create; the lookup is limited to the selected sectionIds.
     */
    public ArrayList<MathPreviewSectionInfo> getCalcSections() {
        CalculationPreviewCache cache = (CalculationPreviewCache) calcCache;
        return cache.getSectionsByIds(sectionIds);
    }

    /**
     * Mixes two key forms: bare question ids from the video, normal and local sets, and
     * knowledgeId|questionId strings from pending server questions. A membership check must use
     * the form that matches the source it expects.
     */
    public Set<String> getAllIds() {
        allIds.clear();
        allIds.addAll(videoIds);
        allIds.addAll(normalIds);
        allIds.addAll(localIds);
        allIds.addAll(getCachedQuestionKeySet());
        return allIds;
    }

    /**
     * Live set; edits bypass the counters and sectionMap.
     */
    public Set<String> getVideoIds() {
        return videoIds;
    }

    /**
     * Read-and-reset: a second call without a buildResultQuestion in between returns 0.
     */
    public int takeSkipCount() {
        int sc = skipCount;
        skipCount = 0;
        return sc;
    }

    /**
     * Keys are the four display type names; 本地题包 has no entry because its questions are counted
     * under 基础训练.
     */
    public HashMap<String, Integer> getCountsByType() {
        HashMap<String, Integer> result = new HashMap<>();
        result.put("口算练习", kousuanCount);
        result.put("基础训练", jichuCount);
        result.put("分步解题", fenbuCount);
        result.put("视频精练", videoCount);
        return result;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * Live map; edits made through it do not update the id sets, counters or totalDuration.
     */
    public HashMap<String, HashMap<String, MathPreviewSectionInfo>> getSectionMap() {
        return sectionMap;
    }

    /**
     * Maps a type name to its counter; 本地题包 shares jichuCount with 基础训练. Names with no case,
     * including the empty string getTypeName returns for unknown cacheTypes, change nothing; a
     * null name throws NullPointerException from the string switch.
     */
    public void addTypeCount(String typeName, int count) {
        switch (typeName) {
            case "口算练习":
                kousuanCount += count;
                break;
            case "基础训练":
            case "本地题包":
                jichuCount += count;
                break;
            case "分步解题":
                fenbuCount += count;
                break;
            case "视频精练":
                videoCount += count;
                break;
        }
    }

    /**
     * Mirror of addTypeCount with the same name mapping and the same no-op for unknown names.
     */
    public void subtractTypeCount(String typeName, int count) {
        switch (typeName) {
            case "口算练习":
                kousuanCount -= count;
                break;
            case "基础训练":
            case "本地题包":
                jichuCount -= count;
                break;
            case "分步解题":
                fenbuCount -= count;
                break;
            case "视频精练":
                videoCount -= count;
                break;
        }
    }

    /**
     * Adds one question under getTypeName(cacheType) and its baseSectionId, then updates counters
     * and duration and notifies. A question counts as present if its id is in normalIds, or, for
     * cacheType 5, also in videoIds; such a call returns with nothing changed and no notification.
     * cacheType 6 files the question under 本地题包 but records its id in normalIds, not localIds.
     */
    public void addQuestion(int cacheType, MultiQuestionInfo info) {
        // 先检查是否已存在
        boolean isExist = (cacheType == 5 && videoIds.contains(info.questionId))
                || normalIds.contains(info.questionId);

        if (isExist) {
            return;
        }

        MultiQuestionInfo newInfo = info;
        // Questions with previewType 1 or 7 are stored as the caller's own instance, so setting
        // cacheType below also changes the caller's object; every other previewType is stored as a
        // clone.
        if (info.previewType != 1 && info.previewType!=7) {
            newInfo = (MultiQuestionInfo) info.clone();
        }
        newInfo.cacheType = cacheType;
        if (cacheType == 5) {
            videoIds.add(newInfo.questionId);
        } else {
            normalIds.add(newInfo.questionId);
        }

        String typeName = getTypeName(cacheType);
        // Creates the type's section map on first use so the lookup below is never null.
        if (!sectionMap.containsKey(typeName)) {
            sectionMap.put(typeName, new HashMap<String, MathPreviewSectionInfo>());
        }

        HashMap<String,MathPreviewSectionInfo> sections = sectionMap.get(typeName);
        // The first question of a base section creates the entry and copies section identity from
        // the question; later ones append and bump questionCount, keeping questionCount equal to
        // the list size.
        if (!sections.containsKey(newInfo.baseSectionId)) {
            MathPreviewSectionInfo section = new MathPreviewSectionInfo();
            section.questions.add(newInfo);
            section.baseSectionId = newInfo.baseSectionId;
            section.courseSectionId = newInfo.courseSectionId;
            section.sectionName = newInfo.sectionName;
            section.questionCount = 1;
            sections.put(section.baseSectionId,section);
        } else {
            MathPreviewSectionInfo sect = sections.get(newInfo.baseSectionId);
            sect.questions.add(newInfo);
            sect.questionCount++;
        }
        // Counts rise by one per accepted question: after two kousuan questions of duration 30 and
        // 45, kousuanCount is up by 2 and totalDuration by 75 before the observer is told.
        addTypeCount(typeName,1);
        totalDuration += newInfo.duration;
        getObserver().notifyBasketChanged(kousuanCount, jichuCount,fenbuCount, videoCount, totalDuration);
    }

    /**
     * 把题目加入指定缓存
     */
    public void addQuestionToSection(String typeName, MultiQuestionInfo info) {
        // Unlike addQuestion there is no presence check and cacheType is not set: adding the same
        // question twice gives two list entries, questionCount 2 and its duration counted twice.
        // The type name is taken as given, so 本地题包 questions go into normalIds, and a name outside
        // addTypeCount's cases still gets a section but no counter change.
        MultiQuestionInfo newInfo = info;
        if (info.previewType != 1 && info.previewType!=7) {
            newInfo = (MultiQuestionInfo) info.clone();
        }
        // Only the exact name 视频精练 routes the id to videoIds; every other name uses normalIds.
        if (TextUtils.equals("视频精练", typeName)) {
            videoIds.add(newInfo.questionId);
        } else {
            normalIds.add(newInfo.questionId);
        }

        if (!sectionMap.containsKey(typeName)) {
            sectionMap.put(typeName, new HashMap<String, MathPreviewSectionInfo>());
        }

        HashMap<String,MathPreviewSectionInfo> sections = sectionMap.get(typeName);
        if (!sections.containsKey(newInfo.baseSectionId)) {
            MathPreviewSectionInfo section = new MathPreviewSectionInfo();
            section.questions.add(newInfo);
            section.baseSectionId = newInfo.baseSectionId;
            section.courseSectionId = newInfo.courseSectionId;
            section.sectionName = newInfo.sectionName;
            section.questionCount = 1;
            sections.put(section.baseSectionId, section);
        } else {
            MathPreviewSectionInfo sect = sections.get(newInfo.baseSectionId);
            sect.questions.add(newInfo);
            sect.questionCount++;
        }
        addTypeCount(typeName,1);
        totalDuration += newInfo.duration;
        getObserver().notifyBasketChanged(kousuanCount, jichuCount,fenbuCount, videoCount, totalDuration);
    }

    /**
     * Swaps one pending server question for another in the kousuan, jichu, video and judge maps,
     * each only if it held the original id; the new entry is keyed by newInfo.questionId.
     * sectionMap, counters and totalDuration are not touched and no notification is sent.
     */
    public void replaceCachedQuestion(MultiQuestionInfo newInfo, String originQid) {

        if (pendingBean.kousuanQuestions.containsKey(originQid)) {
            pendingBean.kousuanQuestions.remove(originQid);
            pendingBean.kousuanQuestions.put(newInfo.questionId, newInfo);
        }
        if (pendingBean.jichuQuestions.containsKey(originQid)) {
            pendingBean.jichuQuestions.remove(originQid);
            pendingBean.jichuQuestions.put(newInfo.questionId, newInfo);
        }
        if (pendingBean.videoQuestions.containsKey(originQid)) {
            pendingBean.videoQuestions.remove(originQid);
            pendingBean.videoQuestions.put(newInfo.questionId, newInfo);
        }
        if (pendingBean.judgeQuestions.containsKey(originQid)) {
            pendingBean.judgeQuestions.remove(originQid);
            pendingBean.judgeQuestions.put(newInfo.questionId, newInfo);
        }
    }

    /**
     * Removes by question id from the section named by getTypeName(cacheType) and
     * info.baseSectionId. The id leaves the video or normal set even when no section holds it; if
     * the type or section is missing the method returns without notifying. The duration subtracted
     * is the stored entry's, not info's.
     */
    public void removeQuestion(int cacheType, MultiQuestionInfo info) {
        if (cacheType == 5) {
            videoIds.remove(info.questionId);
        } else {
            normalIds.remove(info.questionId);
        }

        String typeName = getTypeName(cacheType);
        HashMap<String,MathPreviewSectionInfo> sections = sectionMap.get(typeName);
        if (sections==null || !sections.containsKey(info.baseSectionId)) {
            return;
        }
        MathPreviewSectionInfo section = sections.get(info.baseSectionId);
        // Linear search by questionId; only the first matching entry is removed, and an id not in
        // the list leaves counters unchanged but still notifies.
        int index = -1;
        for (int i = 0;i < section.questions.size();i++) {
            if (TextUtils.equals(section.questions.get(i).questionId, info.questionId)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            totalDuration -= section.questions.get(index).duration;
            section.questions.remove(index);
            section.questionCount--;
            subtractTypeCount(typeName, 1);
        }
        getObserver().notifyBasketChanged(kousuanCount, jichuCount,fenbuCount, videoCount, totalDuration);
    }

    /**
     * Also removes the id from the pending server maps, whose durations were never added to the
     * total. That part runs whether or not a section held the question. The observer is notified
     * only when the section exists.
     */
    public void removeQuestionFromSection(String typeName, MultiQuestionInfo info) {
        if (TextUtils.equals("视频精练", typeName)) {
            videoIds.remove(info.questionId);
        } else {
            normalIds.remove(info.questionId);
        }
        // The type name is used as given, so removing with 本地题包 decrements jichuCount through
        // subtractTypeCount.
        HashMap<String,MathPreviewSectionInfo> sections = sectionMap.get(typeName);
        if (sections!=null && sections.containsKey(info.baseSectionId)) {
            MathPreviewSectionInfo section = sections.get(info.baseSectionId);
            int index = -1;
            for (int i = 0; i < section.questions.size(); i++) {
                if (TextUtils.equals(section.questions.get(i).questionId, info.questionId)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                // Same first-match removal as removeQuestion; an id missing from the section
                // leaves counters unchanged, though the observer below is still told.
                totalDuration -= section.questions.get(index).duration;
                section.questions.remove(index);
                section.questionCount--;
                subtractTypeCount(typeName, 1);
            }
            getObserver().notifyBasketChanged(kousuanCount, jichuCount,fenbuCount, videoCount, totalDuration);
        }

        // 同时从服务器下发的缓存题中删除
        pendingBean.kousuanQuestions.remove(info.questionId);
        // These removals use the question id directly as the pending map key, matching how
        // parseSectionList stores entries; an id not present is ignored.
        pendingBean.jichuQuestions.remove(info.questionId);
        pendingBean.fenbuQuestions.remove(info.questionId);
        pendingBean.videoQuestions.remove(info.questionId);
    }

    /**
     * Copies the cached questions of every selected section, in sectionIds order, from the cache
     * for cacheType into the basket under getTypeName(cacheType). Sections are looked up in the
     * cache by section id but filed in sectionMap by the cached entry's baseSectionId. Questions
     * whose id is already recorded are skipped, so loading the same cache twice adds nothing the
     * second time. cacheType must be one getCache maps: type 5 gives a null cache and the first
     * selected section then throws NullPointerException.
     */
    public void loadSectionsFromCache(int cacheType) {
        String tname = getTypeName(cacheType);
        if (!sectionMap.containsKey(tname)) {
            sectionMap.put(tname, new HashMap<String, MathPreviewSectionInfo>());
        }

        HashMap<String,MathPreviewSectionInfo> sections = sectionMap.get(tname);

        for (int i = 0; i < sectionIds.size(); i++) {
            LinkedHashMap<String, MathPreviewSectionInfo> cImp = getCache(cacheType).sections;
            String sectionId = sectionIds.get(i);
            // Ids selected but absent from this cache are skipped silently.
            if (!cImp.containsKey(sectionId)) {
                continue;
            }
            MathPreviewSectionInfo sectionCached = cImp.get(sectionId);
            // A new basket section is stored even if every cached question turns out to be a
            // duplicate, leaving an entry with no questions; toSubmitJson skips such entries in
            // ksList, fbList and spList but still writes them into jcList.
            if (!sections.containsKey(sectionCached.baseSectionId)) {
                MathPreviewSectionInfo section = new MathPreviewSectionInfo();
                section.courseSectionId = sectionCached.courseSectionId;
                section.baseSectionId = sectionCached.baseSectionId;
                section.sectionName = sectionCached.sectionName;
                for (MultiQuestionInfo info2 : sectionCached.questions) {
                    MultiQuestionInfo newInfo = info2;
                    // The clone decision here tests cacheType 1 and previewType 7, not previewType
                    // 1 or 7 as in addQuestion: calc-cache questions and previewType 7 questions
                    // are shared with the cache, so setting cacheType mutates the cached object
                    // too.
                    if (cacheType != 1 && info2.previewType != 7) {
                        newInfo = (MultiQuestionInfo) info2.clone();
                    }
                    newInfo.cacheType = cacheType;
                    // Type 6 is checked and recorded against localIds, all others against
                    // normalIds. Example: sectionIds [A, B], A missing from the cache, B cached
                    // with q1, q2, q3 and q2 already in normalIds; the loop adds q1 and q3, raises
                    // the type count by 2 and adds their two durations.
                    if (cacheType == 6 ? !localIds.contains(newInfo.questionId)
                            : !normalIds.contains(newInfo.questionId)) {
                        section.questionCount++;
                        section.questions.add(newInfo);
                        addTypeCount(tname, 1);
                        totalDuration += newInfo.duration;
                        if (cacheType == 6) {
                            localIds.add(newInfo.questionId);
                        } else {
                            normalIds.add(newInfo.questionId);
                        }
                    }
                }
                sections.put(section.baseSectionId, section);
            } else {
                // Existing section: cached questions are appended after whatever the basket
                // already holds, with the same duplicate test as the new-section branch.
                MathPreviewSectionInfo section = sections.get(sectionCached.baseSectionId);
                for (MultiQuestionInfo info2 : sectionCached.questions) {
                    MultiQuestionInfo newInfo = info2;
                    if (cacheType != 1 && info2.previewType != 7) {
                        newInfo = (MultiQuestionInfo) info2.clone();
                    }
                    // Type 6 is deduplicated against localIds here as well; all others against
                    // normalIds.
                    if (cacheType == 6 ? !localIds.contains(newInfo.questionId)
                            : !normalIds.contains(newInfo.questionId)) {
                        section.questionCount++;
                        section.questions.add(newInfo);
                        addTypeCount(tname,1);
                        totalDuration += newInfo.duration;
                        if (cacheType == 6) {
                            localIds.add(newInfo.questionId);
                        } else {
                            normalIds.add(newInfo.questionId);
                        }
                    }
                }
            }
        }
        // One notification after all sections, even when nothing was added.
        getObserver().notifyBasketChanged(kousuanCount, jichuCount,fenbuCount, videoCount, totalDuration);
    }

    /**
     * Takes a cache's questions back out of the basket. For type 6 the whole 本地题包 map is emptied;
     * for other types only questions that appear in this cache's sections and are still in
     * normalIds are removed, so questions added by addQuestion from elsewhere stay. The observer
     * is notified through UiThreadHandler.post even if the type had no sections, and sees the
     * counters as they are when the runnable runs. A cacheType without a cache throws
     * NullPointerException once its type has sections.
     */
    public void removeSectionsOfType(int cacheType) {
        String tname = getTypeName(cacheType);
        if (sectionMap.containsKey(tname)) {
            HashMap<String,MathPreviewSectionInfo> cImp = sectionMap.get(tname);
            LinkedHashMap<String, MathPreviewSectionInfo> cSrc = getCache(cacheType).sections;
            if (cacheType == 6) { // 从本地题包删除，直接把缓存删掉
                // jichuCount drops by localIds.size() in one step, while durations are subtracted
                // per question actually held in the local sections.
                subtractTypeCount(tname, localIds.size());
                for (MathPreviewSectionInfo sLocal : cImp.values()) {
                    for (MultiQuestionInfo qLocal : sLocal.questions) {
                        totalDuration -= qLocal.duration;
                    }
                }
                cImp.clear();
                localIds.clear();
            } else {
                // Walks the cache's sections, maps each to the basket section with the same
                // baseSectionId and removes matches by id; normalIds membership is the test for
                // whether the basket still holds a cache question.
                for(String sId : cSrc.keySet()) {
                    MathPreviewSectionInfo sInfo = cSrc.get(sId);
                    if (cImp.containsKey(sInfo.baseSectionId)) {
                        MathPreviewSectionInfo sInfoTempM = cImp.get(sInfo.baseSectionId);
                        for(MultiQuestionInfo qInfo : sInfo.questions) {
                            if (normalIds.contains(qInfo.questionId)) {
                                // 在sInfoTempM中查找该题
                                int index = -1;
                                for (int i = 0;i < sInfoTempM.questions.size();i++) {
                                    if (TextUtils.equals(qInfo.questionId, sInfoTempM.questions.get(i).questionId)) {
                                        index = i;
                                        break;
                                    }
                                }
                                // The id leaves normalIds only when the question was found in that
                                // basket section.
                                if (index >= 0) {
                                    totalDuration -= sInfoTempM.questions.get(index).duration;
                                    sInfoTempM.questions.remove(index);
                                    sInfoTempM.questionCount--;
                                    subtractTypeCount(tname, 1);
                                    normalIds.remove(qInfo.questionId);
                                }
                            }
                        }
                    }
                }
            }
        }
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                getObserver().notifyBasketChanged(kousuanCount, jichuCount,fenbuCount, videoCount, totalDuration);
            }
        });
    }

    /**
     * Adds a batch of video questions to the 视频精练 section of the first question's baseSectionId;
     * the others' own baseSectionId is not read, so one call should carry one section's questions.
     * Questions are stored as given, without clone or cacheType, and one already in that section
     * by id is skipped. An empty list returns before any change or notification.
     */
    public void addVideoQuestions(List<MultiQuestionInfo> ms) {
        if (CollectionUtil.isEmpty(ms)) return;
        String tname = "视频精练";
        if (!sectionMap.containsKey(tname)) {
            sectionMap.put(tname, new HashMap<String, MathPreviewSectionInfo>());
        }

        HashMap<String,MathPreviewSectionInfo> sections = sectionMap.get(tname);
        MathPreviewSectionInfo section;
        MultiQuestionInfo info = ms.get(0);
        if (!sections.containsKey(info.baseSectionId)) {
            section = new MathPreviewSectionInfo();
            section.baseSectionId = info.baseSectionId;
            section.courseSectionId = info.courseSectionId;
            section.sectionName = info.sectionName;
            sections.put(section.baseSectionId, section);
        } else {
            section = sections.get(info.baseSectionId);
        }
        // The duplicate test looks only within this section's list, not at videoIds, so the same
        // id can sit in two video sections.
        for (MultiQuestionInfo info2 : ms) {
            boolean isFound = false;
            for (int i = 0; i < section.questions.size(); i++) {
                if (TextUtils.equals(section.questions.get(i).questionId, info2.questionId)) {
                    isFound = true;
                    break;
                }
            }
            if (!isFound) {
                section.questions.add(info2);
                section.questionCount++;
                addTypeCount(tname,1);
                totalDuration += info2.duration;
                videoIds.add(info2.questionId);
            }
        }
        getObserver().notifyBasketChanged(kousuanCount, jichuCount,fenbuCount, videoCount, totalDuration);
    }

    /**
     * Drops a whole 视频精练 section by its baseSectionId key. Each question is deselected (isSelected
     * false) and its count, duration and videoIds entry removed before the section leaves the map;
     * a blank id, a missing type or a missing section returns without notifying.
     */
    public void removeVideoSection(String sectionId) {
        if (TextUtils.isEmpty(sectionId)) return;
        String tname = "视频精练";
        if (!sectionMap.containsKey(tname)) return;

        HashMap<String,MathPreviewSectionInfo> sections = sectionMap.get(tname);
        if (!sections.containsKey(sectionId)) return;
        MathPreviewSectionInfo section = sections.get(sectionId);
        for (MultiQuestionInfo info :section.questions) {
            info.isSelected = false;
            section.questionCount--;
            subtractTypeCount(tname, 1);
            totalDuration -= info.duration;
            videoIds.remove(info.questionId);
        }
        sections.remove(sectionId);
        getObserver().notifyBasketChanged(kousuanCount, jichuCount,fenbuCount, videoCount, totalDuration);
    }

    // 获取缓存
    public PreviewCache getCache(int cacheType) {
        // Returns the cache field for a cacheType, or null for 5 (video has no cache) and any
        // unlisted value; callers that dereference the result need one of 1-4 or 6-9.
        PreviewCache cache = null;
        switch (cacheType) {
            case 1: cache = calcCache; break;
            case 2: cache = intelligentCache; break;
            case 3: cache = autonomousCache; break;
            case 4: cache = applicationCache; break;
            case 6: cache = localCache; break;
            case 7: cache = autonomousCalcCache; break;
            case 8: cache = autonomousAppCache; break;
            case 9: cache = sujiaoCache; break;
        }
        return cache;
    }


    /**
     * 这是为了提交时所准备的json
     */
    public String toSubmitJson() {
        // Builds {ksList, jcList, fbList, spList}, each an array of {courseSectionId,
        // questionList: [{questionId, questionType}]}. jcList is always present, possibly as [];
        // the other three only when their type has at least one section. A JSONException stops
        // building and returns what was put so far.
        JSONObject result = new JSONObject();
        try {
            // 口算练习
            if (sectionMap.containsKey("口算练习")) {
                Set<Map.Entry<String,MathPreviewSectionInfo>> sectionSet =
                        sectionMap.get("口算练习").entrySet();
                if (sectionSet.size() > 0) {
                    JSONArray ks = new JSONArray();
                    for (Map.Entry<String,MathPreviewSectionInfo> entry : sectionSet) {
                        MathPreviewSectionInfo sInfo = entry.getValue();
                        // Sections emptied by removals are left out of the kousuan list.
                        if (sInfo.questions.size() == 0) continue;
                        JSONObject objSection = new JSONObject();
                        objSection.put("courseSectionId", sInfo.courseSectionId);
                        JSONArray questionList = new JSONArray();

                        for(MultiQuestionInfo qInfo : sInfo.questions) {
                            JSONObject questionObj = new JSONObject();
                            questionObj.put("questionId",qInfo.questionId);
                            questionObj.put("questionType",qInfo.questionType);
                            questionList.put(questionObj);
                        }
                        objSection.put("questionList", questionList);
                        ks.put(objSection);
                    }
                    result.put("ksList", ks);
                }
            }

            // 获取指定小节中的基础训练项
            JSONArray jichuJA = new JSONArray();
            // Records local sections already written, so the 基础训练 pass below writes each remaining
            // base section once and never repeats one merged here.
            Set<String> jichuAllSections = new HashSet<>();
            if (sectionMap.containsKey("本地题包")) {
                HashMap<String,MathPreviewSectionInfo> localSections = sectionMap.get("本地题包");
                for (String sectionId : localSections.keySet()) {
                    MathPreviewSectionInfo sInfo = localSections.get(sectionId);
                    JSONObject objSection = new JSONObject();
                    objSection.put("courseSectionId", sInfo.courseSectionId);
                    JSONArray questionList = new JSONArray();

                    for(MultiQuestionInfo qInfo : sInfo.questions) {
                        JSONObject questionObj = new JSONObject();
                        questionObj.put("questionId",qInfo.questionId);
                        questionObj.put("questionType",qInfo.questionType);
                        questionList.put(questionObj);
                    }

                    // 附加基础训练的题
                    if (sectionMap.containsKey("基础训练")
                            && sectionMap.get("基础训练").containsKey(sectionId)) {

                        // When a base section shares its key with a local section, its questions
                        // join the local section's questionList after the local ones. Example:
                        // local L holds q1 and q2 (both in localIds) and base L holds q2 and q3;
                        // the entry lists q1, q2, q3, with q2 written once because the base copy
                        // is filtered.
                        MathPreviewSectionInfo sectionInfo = sectionMap.get("基础训练").get(sectionId);
                        for (MultiQuestionInfo qInfo : sectionInfo.questions) {
                            if (!localIds.contains(qInfo.questionId) && !videoIds.contains(qInfo.questionId)) {
                                JSONObject questionObj = new JSONObject();
                                questionObj.put("questionId", qInfo.questionId);
                                questionObj.put("questionType", qInfo.questionType);
                                questionList.put(questionObj);
                            }
                        }
                    }

                    objSection.put("questionList", questionList);
                    jichuJA.put(objSection);
                    jichuAllSections.add(sectionId);
                }
            }

            // Base sections with no local counterpart; ids in localIds or videoIds are still
            // filtered, and a section whose questions are all filtered is written with an empty
            // questionList.
            if (sectionMap.containsKey("基础训练")) {
                HashMap<String,MathPreviewSectionInfo> baseSections = sectionMap.get("基础训练");
                for (String sectionId : baseSections.keySet()) {
                    if (jichuAllSections.contains(sectionId)) continue;

                    MathPreviewSectionInfo sInfo = baseSections.get(sectionId);
                    JSONObject objSection = new JSONObject();
                    objSection.put("courseSectionId", sInfo.courseSectionId);
                    JSONArray questionList = new JSONArray();

                    for(MultiQuestionInfo qInfo : sInfo.questions) {
                        if (!localIds.contains(qInfo.questionId) && !videoIds.contains(qInfo.questionId)) {
                            JSONObject questionObj = new JSONObject();
                            questionObj.put("questionId", qInfo.questionId);
                            questionObj.put("questionType", qInfo.questionType);
                            questionList.put(questionObj);
                        }
                    }

                    objSection.put("questionList", questionList);
                    jichuJA.put(objSection);
                }
            }

            result.put("jcList", jichuJA);

            // 分步解题 and 视频精练 follow the kousuan pattern: one entry per non-empty section, questions
            // in list order.
            if (sectionMap.containsKey("分步解题")) {
                Set<Map.Entry<String,MathPreviewSectionInfo>> sectionSet =
                        sectionMap.get("分步解题").entrySet();
                if (sectionSet.size() > 0) {
                    JSONArray fbList = new JSONArray();
                    for(Map.Entry<String,MathPreviewSectionInfo> entry : sectionSet) {
                        MathPreviewSectionInfo sInfo = entry.getValue();

                        if (sInfo.questions.size() == 0) continue;

                        JSONObject objSection = new JSONObject();
                        objSection.put("courseSectionId", sInfo.courseSectionId);
                        JSONArray questionList = new JSONArray();

                        for(MultiQuestionInfo qInfo : sInfo.questions) {
                            JSONObject questionObj = new JSONObject();
                            questionObj.put("questionId",qInfo.questionId);
                            questionObj.put("questionType",qInfo.questionType);
                            questionList.put(questionObj);
                        }
                        objSection.put("questionList", questionList);
                        fbList.put(objSection);
                    }
                    result.put("fbList", fbList);
                }
            }

            if (sectionMap.containsKey("视频精练")) {
                Set<Map.Entry<String,MathPreviewSectionInfo>> sectionSet =
                        sectionMap.get("视频精练").entrySet();
                if (sectionSet.size() > 0) {
                    JSONArray spList = new JSONArray();
                    for(Map.Entry<String,MathPreviewSectionInfo> entry : sectionSet) {
                        MathPreviewSectionInfo sInfo = entry.getValue();
                        if (sInfo.questions.size() == 0) continue;

                        JSONObject objSection = new JSONObject();
                        objSection.put("courseSectionId", sInfo.courseSectionId);
                        JSONArray questionList = new JSONArray();

                        for(MultiQuestionInfo qInfo : sInfo.questions) {
                            JSONObject questionObj = new JSONObject();
                            questionObj.put("questionId",qInfo.questionId);
                            questionObj.put("questionType",qInfo.questionType);
                            questionList.put(questionObj);
                        }
                        objSection.put("questionList", questionList);
                        spList.put(objSection);
                    }
                    result.put("spList",spList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Prefers the duration summed by the last buildResultQuestion, which leaves out skipped
     * questions; before that call, or when it summed to 0, the running totalDuration is returned.
     */
    public long getDuration() {
        return resultDuration>0 ? resultDuration : totalDuration;
    }

    /**
     * 按题型分组构造预览篮中的题目结果
     */
    public OnlineResultQuestion buildResultQuestion() {
        // Flattens the basket into one list of group headers and questions for display, in the
        // order kousuan, 基础训练 (local packages merged with base sections), 分步解题, 视频精练. The stored
        // question objects themselves are updated (category, section, userId "0", index) and
        // added, not copies. Each non-empty group gets a new header whose position goes into
        // groupIndexes, and resultDuration and skipCount are recomputed from scratch.
        resultDuration = 0;
        OnlineResultQuestion finalQuest = new OnlineResultQuestion();
        List<MultiQuestionInfo> kousuan = new ArrayList<MultiQuestionInfo>();
        List<MultiQuestionInfo> jichu = new ArrayList<MultiQuestionInfo>();
        List<MultiQuestionInfo> fenbu = new ArrayList<MultiQuestionInfo>();
        List<MultiQuestionInfo> video = new ArrayList<MultiQuestionInfo>();
        skipCount = 0;
        MultiQuestionInfo qinfo;
        if (sectionMap.containsKey("口算练习")) {

            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("口算练习").entrySet()) {
                MathPreviewSectionInfo sInfo = entry.getValue();
                for (MultiQuestionInfo info : sInfo.questions) {
                    qinfo = info;
                    qinfo.categoryName = "口算练习";
                    qinfo.moduleName = "口算练习";
                    qinfo.isHeader = false;
                    qinfo.sectionName = sInfo.sectionName;
                    qinfo.knowledgeId = sInfo.baseSectionId;
                    // sectionQuestionCount is the full list size of the question's own section.
                    qinfo.sectionQuestionCount = sInfo.questions.size();
                    qinfo.userId = "0";
                    resultDuration += qinfo.duration;
                    kousuan.add(qinfo);
                }
            }

            // A header is inserted only for a non-empty group; groupIndex is the header's group
            // number and groupIndexes gets its position. With 2 kousuan and 3 base questions the
            // list is [H, k, k, H, j, j, j] and groupIndexes is [0, 3].
            if (kousuan.size() > 0) {
                qinfo = new MultiQuestionInfo();
                qinfo.groupIndex = finalQuest.groupIndexes.size();
                finalQuest.groupIndexes.add(finalQuest.questions.size());
                qinfo.categoryName = "口算练习";
                qinfo.moduleName = "口算练习";
                qinfo.isHeader = true;
                qinfo.userId = "0";
                qinfo.groupQuestionCount = kousuan.size();
                finalQuest.questions.add(qinfo);
                finalQuest.questions.addAll(kousuan);
            }
        }

        // 获取指定小节中的基础训练项
        Set<String> jichuAllSections = new HashSet<String>();
        if (sectionMap.containsKey("本地题包")) {
            HashMap<String,MathPreviewSectionInfo> localSections = sectionMap.get("本地题包");
            for (String sectionId : localSections.keySet()) {
                MathPreviewSectionInfo sectionInfoTemp = localSections.get(sectionId);

                // sizeExtra counts the local questions plus the base questions of the same key
                // that pass the local/video filter, and becomes every merged question's
                // sectionQuestionCount; filtered base questions add to skipCount instead. Two
                // local questions and three base ones with one filtered give sizeExtra 4 and
                // skipCount 1.
                int sizeExtra = sectionInfoTemp.questions.size();
                MathPreviewSectionInfo sInfoBase = null;
                // 获取基础训练部分的题
                if (sectionMap.containsKey("基础训练")
                        && sectionMap.get("基础训练").containsKey(sectionId)) {
                    sInfoBase = sectionMap.get("基础训练").get(sectionId);
                    for(MultiQuestionInfo info2 : sInfoBase.questions) {
                        if (!localIds.contains(info2.questionId) && !videoIds.contains(info2.questionId)) {
                            sizeExtra++;
                        } else {
                            skipCount++;
                        }
                    }
                }

                // 合并本地和基础
                for (MultiQuestionInfo info : sectionInfoTemp.questions) {
                    qinfo = info;
                    qinfo.categoryName = "基础训练";
                    qinfo.moduleName = "基础训练";
                    qinfo.isHeader = false;
                    qinfo.sectionName = sectionInfoTemp.sectionName;
                    qinfo.knowledgeId = sectionInfoTemp.baseSectionId;
                    qinfo.sectionQuestionCount = sizeExtra;
                    qinfo.userId = "0";
                    resultDuration += qinfo.duration;
                    jichu.add(qinfo);
                }
                // Base questions are added after the local ones, with the same filter as the
                // counting pass above, so the number added matches sizeExtra.
                if (sInfoBase != null) {
                    for (MultiQuestionInfo info2 : sInfoBase.questions) {
                        if (!localIds.contains(info2.questionId) && !videoIds.contains(info2.questionId)) {
                            qinfo = info2;
                            qinfo.categoryName = "基础训练";
                            qinfo.moduleName = "基础训练";
                            qinfo.isHeader = false;
                            qinfo.sectionName = sInfoBase.sectionName;
                            qinfo.knowledgeId = sInfoBase.baseSectionId;
                            qinfo.sectionQuestionCount = sizeExtra;
                            qinfo.userId = "0";
                            resultDuration += qinfo.duration;
                            jichu.add(qinfo);
                        }
                    }
                }

                jichuAllSections.add(sectionId);
            }
        }

        // 处理不在本地包上的基础训练
        if (sectionMap.containsKey("基础训练")) {
            HashMap<String, MathPreviewSectionInfo> baseSections = sectionMap.get("基础训练");
            for (String sectionId : baseSections.keySet()) {
                // Sections merged above are skipped; here sectionQuestionCount is the unfiltered
                // list size, unlike sizeExtra, and filtered questions add to skipCount.
                if (jichuAllSections.contains(sectionId)) continue;
                MathPreviewSectionInfo sInfo = baseSections.get(sectionId);
                for (MultiQuestionInfo info : sInfo.questions) {
                    if (!localIds.contains(info.questionId) && !videoIds.contains(info.questionId)) {
                        qinfo = info;
                        qinfo.categoryName = "基础训练";
                        qinfo.moduleName = "基础训练";
                        qinfo.isHeader = false;
                        qinfo.sectionName = sInfo.sectionName;
                        qinfo.knowledgeId = sInfo.baseSectionId;
                        qinfo.sectionQuestionCount = sInfo.questions.size();
                        qinfo.userId = "0";
                        resultDuration += qinfo.duration;
                        jichu.add(qinfo);
                    } else {
                        skipCount++;
                    }
                }
            }
        }
        if (jichu.size() > 0) {
            qinfo = new MultiQuestionInfo();
            qinfo.groupIndex = finalQuest.groupIndexes.size();
            finalQuest.groupIndexes.add(finalQuest.questions.size());
            qinfo.categoryName = "基础训练";
            qinfo.moduleName = "基础训练";
            qinfo.isHeader = true;
            qinfo.userId = "0";
            qinfo.groupQuestionCount = jichu.size();
            finalQuest.questions.add(qinfo);
            finalQuest.questions.addAll(jichu);
        }

        if (sectionMap.containsKey("分步解题")) {
            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("分步解题").entrySet()) {
                MathPreviewSectionInfo sInfo = entry.getValue();
                for (MultiQuestionInfo info : sInfo.questions) {
                    qinfo = info;
                    qinfo.categoryName = "分步解题";
                    qinfo.moduleName = "分步解题";
                    qinfo.isHeader = false;
                    qinfo.sectionName = sInfo.sectionName;
                    qinfo.knowledgeId = sInfo.baseSectionId;
                    qinfo.sectionQuestionCount = sInfo.questions.size();
                    qinfo.userId = "0";
                    resultDuration += qinfo.duration;
                    fenbu.add(qinfo);
                }
            }

            if (fenbu.size() > 0) {
                qinfo = new MultiQuestionInfo();
                qinfo.groupIndex = finalQuest.groupIndexes.size();
                finalQuest.groupIndexes.add(finalQuest.questions.size());
                qinfo.categoryName = "分步解题";
                qinfo.moduleName = "分步解题";
                qinfo.isHeader = true;
                qinfo.userId = "0";
                qinfo.groupQuestionCount = fenbu.size();
                finalQuest.questions.add(qinfo);
                finalQuest.questions.addAll(fenbu);
            }
        }
        // 本地视频精练，按原顺序
        if (sectionMap.containsKey("视频精练")) {
            for (Map.Entry<String,MathPreviewSectionInfo> entry : sectionMap.get("视频精练").entrySet()) {
                MathPreviewSectionInfo sInfo = entry.getValue();
                for(int i = 0;i < sInfo.questions.size();i++){
                    MultiQuestionInfo info = sInfo.questions.get(i);
                    // A video question whose id is also a local id is left out and counted in
                    // skipCount; sectionQuestionCount below still uses the unfiltered section
                    // size, and kept ones are flagged isVideo.
                    if (localIds.contains(info.questionId)) {
                        skipCount++;
                        continue;
                    }
                    info.isVideo = true;
                    qinfo = info;
                    qinfo.categoryName = "视频精练";
                    qinfo.moduleName = "视频精练";
                    qinfo.isHeader = false;
                    qinfo.sectionName = sInfo.sectionName;
                    qinfo.knowledgeId = sInfo.baseSectionId;
                    qinfo.sectionQuestionCount = sInfo.questions.size();
                    qinfo.userId = "0";
                    resultDuration += qinfo.duration;
                    video.add(qinfo);
                }
            }
            if(video.size() > 0) {
                qinfo = new MultiQuestionInfo();
                qinfo.groupIndex = finalQuest.groupIndexes.size();
                finalQuest.groupIndexes.add(finalQuest.questions.size());
                qinfo.categoryName = "视频精练";
                qinfo.moduleName = "视频精练";
                qinfo.isHeader = true;
                qinfo.userId = "0";
                qinfo.groupQuestionCount = video.size();
                finalQuest.questions.add(qinfo);
                finalQuest.questions.addAll(video);
            }
        }
        // 题号从 1 起, 各组接着数 (组头不编号); 题型名是组头和它的题共有的 groupKey (预览删题时按它找同组的组头)
        int index = 1;
        for (MultiQuestionInfo info : finalQuest.questions) {
            if (!info.isHeader) {
                info.index = index++;
            }
            info.groupKey = info.categoryName;
            info.isSectionHeader = info.isHeader;
        }
        return finalQuest;
    }


    /**
     * Returns one key per basket question, in the same order and with the same local/video filters
     * as buildResultQuestion, followed by the pending server keys. Most keys are
     * courseSectionId|questionId; a base question q7 in course section c1 yields "c1|q7".
     */
    public ArrayList<String> getQuestionKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        if (sectionMap.containsKey("口算练习")) {
            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("口算练习").entrySet()) {
                MathPreviewSectionInfo sInfo = entry.getValue();
                for (MultiQuestionInfo info : sInfo.questions) {
                    keys.add(info.courseSectionId + "|" + info.questionId);
                }
            }
        }

        // 获取指定小节中的基础训练项
        Set<String> jichuAllSections = new HashSet<String>();
        if (sectionMap.containsKey("本地题包")) {
            HashMap<String,MathPreviewSectionInfo> localSections = sectionMap.get("本地题包");
            for (String sectionId : localSections.keySet()) {
                MathPreviewSectionInfo sectionInfoTemp = localSections.get(sectionId);

                // 本地题包的题
                for (MultiQuestionInfo info : sectionInfoTemp.questions) {
                    // Local package keys carry a third part, the localPackageId, so the same
                    // question from two packages yields distinct keys.
                    keys.add(info.courseSectionId + "|" + info.questionId + "|" + info.localPackageId);
                }

                // 获取基础训练部分的题
                if (sectionMap.containsKey("基础训练")
                        && sectionMap.get("基础训练").containsKey(sectionId)) {

                    MathPreviewSectionInfo sInfoBase = sectionMap.get("基础训练").get(sectionId);
                    for(MultiQuestionInfo info2 : sInfoBase.questions) {
                        if (!localIds.contains(info2.questionId) && !videoIds.contains(info2.questionId)) {
                            keys.add(info2.courseSectionId + "|" + info2.questionId);
                        }
                    }
                }

                jichuAllSections.add(sectionId);
            }
        }

        // 处理不在本地包上的基础训练
        if (sectionMap.containsKey("基础训练")) {
            HashMap<String, MathPreviewSectionInfo> baseSections = sectionMap.get("基础训练");
            for (String sectionId : baseSections.keySet()) {
                if (jichuAllSections.contains(sectionId)) continue;
                MathPreviewSectionInfo sInfo = baseSections.get(sectionId);
                for (MultiQuestionInfo info : sInfo.questions) {
                    if (!localIds.contains(info.questionId) && !videoIds.contains(info.questionId)) {
                        keys.add(info.courseSectionId + "|" + info.questionId);
                    }
                }
            }
        }

        if (sectionMap.containsKey("分步解题")) {
            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("分步解题").entrySet()) {
                MathPreviewSectionInfo sInfo = entry.getValue();
                for (MultiQuestionInfo info : sInfo.questions) {
                    keys.add(info.courseSectionId + "|" + info.questionId);
                }
            }
        }

        if (sectionMap.containsKey("视频精练")) {
            for (Map.Entry<String,MathPreviewSectionInfo> entry : sectionMap.get("视频精练").entrySet()) {
                MathPreviewSectionInfo sInfo = entry.getValue();
                for(int i = 0;i < sInfo.questions.size();i++){
                    MultiQuestionInfo info = sInfo.questions.get(i);
                    if (localIds.contains(info.questionId)) continue;
                    keys.add(info.courseSectionId + "|" + info.questionId + "|" + info.packageId);
                }
            }
        }
        // Pending keys use knowledgeId, which parseSectionList fills from each server section's
        // courseSectionId, so they follow the same section|question form, with video keys adding
        // |packageId.
        keys.addAll(getCachedQuestionKeys());
        return keys;
    }

    /**
     * 构造题目列表 JSON
     * @param buildBase false 时不设 base 字段
     */
    public String getQuestionJson(boolean buildBase) {
        // Collects the same basket questions in the same order as getQuestionKeys, without pending
        // ones, then writes one object per question with fields chosen by its cacheType: 5 adds
        // videoid, 2 the scenario and degree, 3, 7 and 8 the autonomous settings, 6 the local
        // packageId. Every object also gets source, section and id, plus updated "1" when
        // updateFlag is "1".
        ArrayList<MultiQuestionInfo> questions = new ArrayList<MultiQuestionInfo>();
        if (sectionMap.containsKey("口算练习")) {
            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("口算练习").entrySet()) {
                questions.addAll(entry.getValue().questions);
            }
        }

        // 获取指定小节中的基础训练项
        Set<String> jichuAllSections = new HashSet<String>();
        if (sectionMap.containsKey("本地题包")) {
            HashMap<String,MathPreviewSectionInfo> localSections = sectionMap.get("本地题包");
            for (String sectionId : localSections.keySet()) {
                MathPreviewSectionInfo sectionInfoTemp = localSections.get(sectionId);
                questions.addAll(sectionInfoTemp.questions);

                if (sectionMap.containsKey("基础训练")
                        && sectionMap.get("基础训练").containsKey(sectionId)) {

                    MathPreviewSectionInfo sInfoBase = sectionMap.get("基础训练").get(sectionId);
                    for(MultiQuestionInfo info2 : sInfoBase.questions) {
                        if (!localIds.contains(info2.questionId) && !videoIds.contains(info2.questionId)) {
                            questions.add(info2);
                        }
                    }
                }

                jichuAllSections.add(sectionId);
            }
        }

        if (sectionMap.containsKey("基础训练")) {
            HashMap<String, MathPreviewSectionInfo> baseSections = sectionMap.get("基础训练");
            for (String sectionId : baseSections.keySet()) {
                if (jichuAllSections.contains(sectionId)) continue;
                MathPreviewSectionInfo sInfo = baseSections.get(sectionId);

                for (MultiQuestionInfo info : sInfo.questions) {
                    if (!localIds.contains(info.questionId) && !videoIds.contains(info.questionId)) {
                        questions.add(info);
                    }
                }
            }
        }

        if (sectionMap.containsKey("分步解题")) {
            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("分步解题").entrySet()) {
                questions.addAll(entry.getValue().questions);
            }
        }

        if (sectionMap.containsKey("视频精练")) {
            for (Map.Entry<String,MathPreviewSectionInfo> entry : sectionMap.get("视频精练").entrySet()) {
                MathPreviewSectionInfo sInfo = entry.getValue();
                for(int i = 0;i < sInfo.questions.size();i++){
                    MultiQuestionInfo info = sInfo.questions.get(i);
                    if (localIds.contains(info.questionId)) continue;
                    questions.add(info);
                }
            }
        }
        JSONArray jas = new JSONArray();
        for (MultiQuestionInfo question : questions) {
            if (question.isHeader) continue;
            JSONObject jsonObj = new JSONObject();
            try {
                // cacheType is the value set when the question entered the basket; questions added
                // through addQuestionToSection or addVideoQuestions keep whatever cacheType they
                // already carried.
                if (question.cacheType == 5) {
                    jsonObj.put("videoid", question.packageId);
                } else if (question.cacheType == 2) {
                    jsonObj.put("senario", question.scenario);
                    jsonObj.put("degree", question.degree);
                } else if (question.cacheType == 3 || question.cacheType == 7 || question.cacheType == 8) { // 各类自主出题
                    jsonObj.put("qtype", question.qtype);
                    jsonObj.put("difficulty", question.difficulty);
                    jsonObj.put("old", question.oldFlag);
                    jsonObj.put("mode", question.mode);
                    jsonObj.put("rank", question.rank);
                    // base is written only when buildBase is true, and only for the autonomous
                    // types 3, 7 and 8.
                    if (buildBase) {
                        jsonObj.put("base", question.baseFlag);
                    }
                } else if (question.cacheType == 6) {  // 本地调取题
                    jsonObj.put("packageId", question.localPackageId);
                }
                if (TextUtils.equals("1", question.updateFlag)) {    // 更新过的题
                    jsonObj.put("updated", "1");
                }
                jsonObj.put("source", question.source);
                jsonObj.put("section",question.courseSectionId);
                jsonObj.put("id",question.questionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jas.put(jsonObj);
        }
        return jas.toString();
    }

    /**
     * 生成“推荐”来源的题目 JSON 数组
     */
    public String getRecommendJson() {
        // Same traversal and filters as getQuestionJson, but every question is tagged source
        // "tuijian" and carries its packageId and tabType, joined into tabId: packageId p1 with
        // tabType 2 gives "p1-2", and a null packageId is written as "null-2" by string
        // concatenation.
        ArrayList<MultiQuestionInfo> questions = new ArrayList<MultiQuestionInfo>();
        if (sectionMap.containsKey("口算练习")) {
            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("口算练习").entrySet()) {
                questions.addAll(entry.getValue().questions);
            }
        }

        // 获取指定小节中的基础训练项
        Set<String> jichuAllSections = new HashSet<String>();
        if (sectionMap.containsKey("本地题包")) {
            HashMap<String,MathPreviewSectionInfo> localSections = sectionMap.get("本地题包");
            for (String sectionId : localSections.keySet()) {
                MathPreviewSectionInfo sectionInfoTemp = localSections.get(sectionId);
                questions.addAll(sectionInfoTemp.questions);

                if (sectionMap.containsKey("基础训练")
                        && sectionMap.get("基础训练").containsKey(sectionId)) {

                    MathPreviewSectionInfo sInfoBase = sectionMap.get("基础训练").get(sectionId);
                    for(MultiQuestionInfo info2 : sInfoBase.questions) {
                        if (!localIds.contains(info2.questionId) && !videoIds.contains(info2.questionId)) {
                            questions.add(info2);
                        }
                    }
                }

                jichuAllSections.add(sectionId);
            }
        }

        if (sectionMap.containsKey("基础训练")) {
            HashMap<String, MathPreviewSectionInfo> baseSections = sectionMap.get("基础训练");
            for (String sectionId : baseSections.keySet()) {
                if (jichuAllSections.contains(sectionId)) continue;
                MathPreviewSectionInfo sInfo = baseSections.get(sectionId);

                for (MultiQuestionInfo info : sInfo.questions) {
                    if (!localIds.contains(info.questionId) && !videoIds.contains(info.questionId)) {
                        questions.add(info);
                    }
                }
            }
        }

        if (sectionMap.containsKey("分步解题")) {
            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("分步解题").entrySet()) {
                questions.addAll(entry.getValue().questions);
            }
        }

        if (sectionMap.containsKey("视频精练")) {
            for (Map.Entry<String,MathPreviewSectionInfo> entry : sectionMap.get("视频精练").entrySet()) {
                MathPreviewSectionInfo sInfo = entry.getValue();
                for(int i = 0;i < sInfo.questions.size();i++){
                    MultiQuestionInfo info = sInfo.questions.get(i);
                    if (localIds.contains(info.questionId)) continue;
                    questions.add(info);
                }
            }
        }

        JSONArray jas = new JSONArray();
        for (MultiQuestionInfo question : questions) {
            if (question.isHeader) continue;
            JSONObject jsonObj = new JSONObject();
            try {

                jsonObj.put("source","tuijian");
                jsonObj.put("section",question.courseSectionId);
                jsonObj.put("id",question.questionId);
                jsonObj.put("tabId", question.packageId + "-" + question.tabType);
                jsonObj.put("packageId", question.packageId);
                jsonObj.put("tabType", question.tabType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jas.put(jsonObj);
        }
        return jas.toString();
    }

    /**
     * 取tab发布的counts
     */
    public List<String> getTabCounts() {
        // The result holds labels then counts in matching order: names of the non-empty types,
        // "全部", their counts, then the grand total. With 3 kousuan, 0 base, 2 分步 and 0 video
        // questions the list is [口算练习, 分步解题, 全部, 3, 2, 5]. Each type's count adds its pending
        // server questions to the basket's.
        List<String> result = new ArrayList<String>();
        int countKS = 0,countJC = 0,countFB = 0,countSP = 0;
        if (sectionMap.containsKey("口算练习")) {
            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("口算练习").entrySet()) {
                countKS += entry.getValue().questions.size();
            }
        }
        countKS += pendingBean.kousuanQuestions.size();

        if (sectionMap.containsKey("基础训练")) {
            HashMap<String, MathPreviewSectionInfo> baseSections = sectionMap.get("基础训练");
            for (MathPreviewSectionInfo sInfo : baseSections.values()) {
                for (MultiQuestionInfo info : sInfo.questions) {
                    if (!localIds.contains(info.questionId) && !videoIds.contains(info.questionId)) {
                        countJC++;
                    }
                }
            }
        }
        // Base count: basket base questions not in localIds or videoIds, plus pending jichu
        // questions, plus localIds.size() for local package questions, which are not walked from
        // sectionMap.
        countJC += pendingBean.jichuQuestions.size() + localIds.size();

        if (sectionMap.containsKey("分步解题")) {
            for (Map.Entry<String, MathPreviewSectionInfo> entry : sectionMap.get("分步解题").entrySet()) {
                countFB += entry.getValue().questions.size();
            }
        }
        countFB += pendingBean.fenbuQuestions.size();

        if (sectionMap.containsKey("视频精练")) {
            for (Map.Entry<String,MathPreviewSectionInfo> entry : sectionMap.get("视频精练").entrySet()) {
                countSP += entry.getValue().questions.size();
            }
        }
        countSP += pendingBean.videoQuestions.size();

        if(countKS > 0){
            result.add("口算练习");
        }
        if(countJC > 0){
            result.add("基础训练");
        }
        if(countFB > 0){
            result.add("分步解题");
        }
        if(countSP > 0){
            result.add("视频精练");
        }
        result.add("全部");
        if(countKS > 0){
            result.add(String.valueOf(countKS));
        }
        if(countJC > 0){
            result.add(String.valueOf(countJC));
        }
        if(countFB > 0){
            result.add(String.valueOf(countFB));
        }
        if(countSP > 0){
            result.add(String.valueOf(countSP));
        }
        result.add(String.valueOf(countKS + countJC + countFB + countSP));
        return result;
    }

    /**
     * Same cast assumption as getCalcSections; counts are limited to the selected sectionIds.
     */
    public String getCalcCacheJson() {
        CalculationPreviewCache cache = (CalculationPreviewCache) calcCache;
        return cache.getQuestionCountJson(sectionIds);
    }

    /**
     * 更新缓存
     */
    public void updateCache(int cacheType, OnlineCalculationPreview previewQuestions,
                            int selectedCount, Object... addition) {
        // Refills the cache for cacheType from a preview response: a null field is replaced by a
        // fresh cache, setMode records the type, then the fill runs. Types 1, 2, 4, 6 and 9 use
        // fillFromPreview, while 3, 7 and 8 use fillFromObject with selectedCount; only type 2
        // forwards addition as filter params. Type 5 and unknown types do nothing. The basket is
        // not changed here; loadSectionsFromCache copies from the cache into it.
        switch (cacheType) {
            case 1:
                if (calcCache == null) {
                    calcCache = new CalculationPreviewCache();
                }
                calcCache.setMode(cacheType);
                calcCache.fillFromPreview(previewQuestions, cacheType);
                break;
            case 2:
                if (intelligentCache == null) {
                    intelligentCache = new CalculationPreviewCache();
                }
                intelligentCache.setMode(cacheType);
                intelligentCache.setFilterParams(addition);
                intelligentCache.fillFromPreview(previewQuestions, cacheType);
                break;
            case 3:
                if (autonomousCache == null){
                    autonomousCache = new AutonomousPreviewCache();
                }
                autonomousCache.setMode(cacheType);
                autonomousCache.fillFromObject(previewQuestions, selectedCount, cacheType);
                break;
            case 4:
                if (applicationCache == null) {
                    applicationCache = new CalculationPreviewCache();
                }
                applicationCache.setMode(cacheType);
                applicationCache.fillFromPreview(previewQuestions, cacheType);
                break;
            case 6:
                if (localCache == null) {
                    localCache = new LocalPreviewCache();
                }
                localCache.setMode(cacheType);
                localCache.fillFromPreview(previewQuestions, cacheType);
                break;
            case 7:
                if (autonomousCalcCache == null) {
                    autonomousCalcCache = new AutonomousCaculateionPreviewCache();
                }
                autonomousCalcCache.setMode(cacheType);
                autonomousCalcCache.fillFromObject(previewQuestions, selectedCount, cacheType);
                break;
            case 8:
                if (autonomousAppCache == null) {
                    autonomousAppCache = new AutonomousApplicationPreviewCache();
                }
                autonomousAppCache.setMode(cacheType);
                autonomousAppCache.fillFromObject(previewQuestions, selectedCount, cacheType);
                break;
            case 9:
                if (sujiaoCache == null) {
                    sujiaoCache = new CalculationPreviewCache();
                }
                sujiaoCache.setMode(cacheType);
                sujiaoCache.fillFromPreview(previewQuestions, cacheType);
                break;
        }
    }

    /**
     * Variant for an OnlineAutonomousPreview: for 3, 7 and 8 it sets mode and filter params before
     * filling; any other cacheType is ignored.
     */
    public void updateAutonomousCache(OnlineAutonomousPreview previewQuestions, int selectedCount, int cacheType,Object ...filterParams) {
        if (cacheType == 7) {
            if (autonomousCalcCache == null) {
                autonomousCalcCache= new AutonomousCaculateionPreviewCache();
            }
            autonomousCalcCache.setMode(cacheType);
            autonomousCalcCache.setFilterParams(filterParams);
            autonomousCalcCache.fillFromObject(previewQuestions, selectedCount, cacheType);
        } else if (cacheType == 3) {
            if (autonomousCache == null) {
                autonomousCache= new AutonomousPreviewCache();
            }
            autonomousCache.setMode(cacheType);
            autonomousCache.setFilterParams(filterParams);
            autonomousCache.fillFromObject(previewQuestions, selectedCount, cacheType);
        } else if (cacheType == 8) {
            if (autonomousAppCache == null) {
                autonomousAppCache= new AutonomousApplicationPreviewCache();
            }
            autonomousAppCache.setMode(cacheType);
            autonomousAppCache.setFilterParams(filterParams);
            autonomousAppCache.fillFromObject(previewQuestions, selectedCount, cacheType);
        }
    }


    /**
     * 判断是否有缓存数据
     */
    public boolean hasCacheData(int cacheType) {
        // True when the cache exists and reports questionTotal above zero; the autonomous types 3,
        // 7 and 8 report false whatever they hold, as do 5 and unknown types.
        switch (cacheType) {
            case 1:
                return !(calcCache == null || calcCache.questionTotal <= 0);
            case 2:
                return !(intelligentCache == null || intelligentCache.questionTotal <= 0);
            case 3:
            case 7:
            case 8:
                return false;
            case 4:
                return !(applicationCache == null || applicationCache.questionTotal <= 0);
            case 6:
                return !(localCache == null || localCache.questionTotal <= 0);
            case 9:
                return !(sujiaoCache == null || sujiaoCache.questionTotal <= 0);
        }
        return false;
    }

    /**
     * 获取缓存的题目
     */
    public ArrayList<MultiQuestionInfo> getCacheQuestions(int cacheType) {
        // Questions of the selected sectionIds from the chosen cache; null for type 5, unknown
        // types or a null cache field, so callers must check.
        switch (cacheType) {
            case 1:
                if (calcCache != null) {
                    return calcCache.getQuestions(sectionIds);
                }
                break;
            case 2:
                if (intelligentCache != null) {
                    return intelligentCache.getQuestions(sectionIds);
                }
                break;
            case 3:
                if (autonomousCache != null) {
                    return autonomousCache.getQuestions(sectionIds);
                }
                break;
            case 4:
                if (applicationCache != null) {
                    return applicationCache.getQuestions(sectionIds);
                }
                break;
            case 6:
                if (localCache != null) {
                    return localCache.getQuestions(sectionIds);
                }
                break;
            case 7:
                if (autonomousCalcCache != null) {
                    return autonomousCalcCache.getQuestions(sectionIds);
                }
                break;
            case 8:
                if (autonomousAppCache != null) {
                    return autonomousAppCache.getQuestions(sectionIds);
                }
                break;
            case 9:
                if (sujiaoCache != null) {
                    return sujiaoCache.getQuestions(sectionIds);
                }
                break;
        }
        return null;
    }

    /**
     * 获取缓存的key
     */
    public Set<String> getCacheKeys(int cacheType) {
        // Pending question ids of the chosen cache, with the same null cases as getCacheQuestions.
        switch (cacheType) {
            case 1:
                if (calcCache != null) {
                    return calcCache.getPendingQuestionIds();
                }
                break;
            case 2:
                if (intelligentCache != null) {
                    return intelligentCache.getPendingQuestionIds();
                }
                break;
            case 3:
                if (autonomousCache != null) {
                    return autonomousCache.getPendingQuestionIds();
                }
                break;
            case 4:
                if (applicationCache != null) {
                    return applicationCache.getPendingQuestionIds();
                }
                break;
            case 6:
                if (localCache != null) {
                    return localCache.getPendingQuestionIds();
                }
                break;
            case 7:
                if (autonomousCalcCache != null) {
                    return  autonomousCalcCache.getPendingQuestionIds();
                }
                break;
            case 8:
                if (autonomousAppCache != null) {
                    return autonomousAppCache.getPendingQuestionIds();
                }
                break;
            case 9:
                if (sujiaoCache != null) {
                    return sujiaoCache.getPendingQuestionIds();
                }
                break;
        }
        return null;
    }

    /**
     * Clears every non-null cache via clearAll; sectionMap, id sets, counters and pendingBean are
     * left as they are, unlike resetAll.
     */
    public void clearAllCaches() {
        if (calcCache != null) {
            calcCache.clearAll();
        }
        if (applicationCache != null) {
            applicationCache.clearAll();
        }
        if (intelligentCache != null) {
            intelligentCache.clearAll();
        }
        if (sujiaoCache != null) {
            sujiaoCache.clearAll();
        }

        if (autonomousCache != null) {
            autonomousCache.clearAll();
        }
        if (localCache != null) {
            localCache.clearAll();
        }
        if (autonomousCalcCache != null) {
            autonomousCalcCache.clearAll();
        }
        if (autonomousAppCache!= null) {
            autonomousAppCache.clearAll();
        }
    }

    /**
     * Returns the basket to empty: sectionIds, cache sections, id sets, sectionMap, names,
     * counters, durations, generic packages and pending server questions. selectedIds and
     * skipCount are kept, the caches get resetSections rather than clearAll, and the observer is
     * not notified. Every cache field must be non-null here, since these calls have no null
     * checks.
     */
    public void resetAll() {
        sectionIds.clear();
        calcCache.resetSections();
        applicationCache.resetSections();
        intelligentCache.resetSections();
        sujiaoCache.resetSections();
        autonomousCache.resetSections();
        autonomousCalcCache.resetSections();
        autonomousAppCache.resetSections();
        localCache.resetSections();

        normalIds.clear();
        localIds.clear();
        videoIds.clear();
        sectionMap.clear();
        sectionNames.clear();
        allIds.clear();

        kousuanCount = 0;
        jichuCount = 0;
        fenbuCount = 0;
        videoCount = 0;
        totalDuration = 0;
        resultDuration = 0;
        genericCaches.clear();
        pendingBean.clearAll();
    }

    /**
     * Groups every non-video basket question id and every pending id by section into replaced (in
     * questionIds) and kept ids, returning {courseSectionId, replaceId, unReplaceId} per section
     * with at least one replaced id. Basket questions group by courseSectionId, pending ones by
     * knowledgeId, and blank section ids are skipped. Example: questionIds [q2] and section S
     * holding q1, q2, q3 give {courseSectionId: S, replaceId: "q2", unReplaceId: "q1,q3"}. Null or
     * empty questionIds returns [].
     */
    public JSONArray buildReplaceJson(String[] questionIds) {
        JSONArray result = new JSONArray();
        if (questionIds == null || questionIds.length == 0) return result;

        Set<String> idsSet = new HashSet<String>();
        for (int i = 0; i < questionIds.length; i++) {
            idsSet.add(questionIds[i]);
        }

        Map<String, String[]> jsObj = new HashMap<String, String[]>();
        for (String typeName : sectionMap.keySet()) {
            if (TextUtils.equals(typeName, "视频精练")) {
                continue;
            }

            HashMap<String,MathPreviewSectionInfo> sections = sectionMap.get(typeName);
            for (String sectionId : sections.keySet()) {
                MathPreviewSectionInfo info = sections.get(sectionId);
                List<MultiQuestionInfo> questions = info.questions;
                if (questions != null) {
                    for (int i = 0; i < questions.size(); i++) {
                        MultiQuestionInfo qInfo = questions.get(i);
                        String qId = qInfo.questionId;
                        String secId = qInfo.courseSectionId;
                        if (!TextUtils.isEmpty(secId)) {
                            // Each section gets a two-slot array, [0] replaced and [1] kept, grown
                            // as comma-joined strings; an id held under two types of the same
                            // section is appended twice.
                            if (!jsObj.keySet().contains(secId)) {
                                jsObj.put(secId, new String[]{"",""});
                            }
                            String[] value = jsObj.get(secId);
                            if (idsSet.contains(qId)) {
                                value[0] += (value[0].length()>0?",":"") + qId;
                            } else {
                                value[1] += (value[1].length()>0?",":"") + qId;
                            }
                            jsObj.put(secId, value);
                        }

                    }
                }
            }
        }

        // 加入服务器下发的缓存题
        OnlineResultQuestion pendingQuestions = buildQuestionResultFor("0");
        // buildQuestionResultFor rewrites index, userId and category fields on the pending
        // question objects as a side effect; its header entries pass through this loop too and are
        // grouped only if their knowledgeId is non-empty. Pending video questions are included
        // here, unlike basket video sections.
        if(pendingQuestions != null && pendingQuestions.questions != null
                && pendingQuestions.questions.size() > 0) {
            List<MultiQuestionInfo> questions = pendingQuestions.questions;

            for (int i = 0; i < questions.size(); i++) {
                MultiQuestionInfo qInfo = questions.get(i);
                String qId = qInfo.questionId;
                String baseId = qInfo.knowledgeId;
                if (!TextUtils.isEmpty(baseId)) {
                    if (!jsObj.keySet().contains(baseId)) {
                        jsObj.put(baseId, new String[]{"",""});
                    }
                    String[] value = jsObj.get(baseId);
                    if (idsSet.contains(qId)) {
                        value[0] += (value[0].length()>0?",":"") + qId;
                    } else {
                        value[1] += (value[1].length()>0?",":"") + qId;
                    }
                    jsObj.put(baseId, value);
                }
            }
        }
        // Sections with no replaced id are dropped, and output follows HashMap order; an exception
        // while building one entry skips only that entry.
        Iterator<String> secIds = jsObj.keySet().iterator();
        while (secIds.hasNext()) {
            try {
                String key = secIds.next();
                String[] value = jsObj.get(key);
                if(value!=null && !TextUtils.isEmpty(value[0])) {
                    JSONObject sectionJson = new JSONObject();
                    sectionJson.put("courseSectionId",key);
                    sectionJson.put("replaceId", value[0]);
                    sectionJson.put("unReplaceId", value[1]);
                    result.put(sectionJson);
                }
            }
            catch (Exception e) {}
        }

        return result;
    }

    /**
     * getCache gives null for type 5 and unknown types, so only 1-4 and 6-9 work here.
     */
    public String getCacheSummary(int cacheType) {
        PreviewCache cache = getCache(cacheType);
        return cache.getQuestionIdsText();
    }

    /**
     * Forgets normal ids and the kousuan, base and 分步 counters only; videoCount, totalDuration,
     * localIds and the sections in sectionMap are untouched, and no notification is sent.
     */
    public void resetNormalSelection() {
        normalIds.clear();
        kousuanCount = 0;
        jichuCount = 0;
        fenbuCount = 0;
    }

    // 获取Or创建缓存
    public MathGenericCacheBean getOrCreateGenericBean(int typeName, String packageId,
                                                       List<String> questionIds,
                                                       String packageName, int packageNum,
                                                       String packageTime, int activityId) {
        // Two-level lookup by type, then packageId. An existing bean only receives the new
        // question ids through addQuestionIds; its name, activityId and packageTime keep their
        // first values. A missing type map or bean is created with the given metadata, so the
        // first call for a package fixes it.
        Map<String, MathGenericCacheBean> bs =  genericCaches.get(typeName);
        MathGenericCacheBean result;
        if (bs != null) {
            result = bs.get(packageId);
            if (result != null) {
                result.addQuestionIds(questionIds, packageNum);
            } else {
                result = new MathGenericCacheBean(typeName, packageId, packageName);
                result.activityId = activityId;
                result.packageTime = packageTime;
                result.addQuestionIds(questionIds, packageNum);
                bs.put(packageId, result);
            }
        } else {
            result = new MathGenericCacheBean(typeName, packageId, packageName);
            result.activityId = activityId;
            result.packageTime = packageTime;
            result.addQuestionIds(questionIds, packageNum);
            bs = new HashMap<String, MathGenericCacheBean>();
            bs.put(packageId, result);
            genericCaches.put(typeName, bs);
        }
        return result;
    }

    // 和已有的题目集对比去重
    public List<String> filterGenericIds(int typeName, String packageId, List<String> questionIds) {
        // Returns a copy of questionIds without the ids the package bean already holds; with no
        // bean the copy is returned whole. List.remove drops only the first occurrence, so [a, a,
        // b] against a bean holding a gives [a, b].
        Map<String, MathGenericCacheBean> bs =  genericCaches.get(typeName);
        List<String> result = new ArrayList<String>();
        result.addAll(questionIds);

        if (bs != null) {
            MathGenericCacheBean bean = bs.get(packageId);
            if (bean != null) {
                List<String> qis = new ArrayList<String>(bean.getQuestionIds());

                for (String qid : qis) {
                    if (result.contains(qid)) {
                        result.remove(qid);
                    }
                }
            }
        }
        return result;
    }

    // 删除某个包
    public void removeGenericBean(int typeName, String packageId) {
        // Clears and drops the package bean, then sends a local broadcast with the type, packageId
        // and zero packageNum and packageTime. Nothing is sent when the bean is absent, and the
        // type's map stays in genericCaches even when it becomes empty.
        Map<String, MathGenericCacheBean> bs =  genericCaches.get(typeName);
        if (bs != null) {
            MathGenericCacheBean bean = bs.get(packageId);
            if (bean != null) {
                bean.clearAll();
                bs.remove(packageId);

                Intent intent = new Intent("action.math.generic.cache.change");
                intent.putExtra("type",typeName);
                intent.putExtra("packageId",packageId);
                intent.putExtra("packageNum",0);
                intent.putExtra("packageTime",0);
                MsgCenter.sendLocalBroadcast(intent);
            }
        }
    }

    // 获取某个包
    public MathGenericCacheBean getGenericBean(int typeName, String packageId) {
        // Null when either the type or the package is unknown.
        Map<String, MathGenericCacheBean> bs =  genericCaches.get(typeName);
        if (bs != null) {
            return bs.get(packageId);
        }
        return null;
    }

    // 获取某个类型所有
    public Map<String, MathGenericCacheBean> getGenericBeans(int typeName) {
        // Returns the live map held in genericCaches; null for a type with no packages yet.
        return genericCaches.get(typeName);
    }

    public int countGenericQuestions() {
        // Sums getQuestionCount over every package bean of every type; empty type maps left by
        // removeGenericBean add nothing.
        int size = genericCaches.size();
        int result = 0;
        for(int i = 0;i < size;i++) {
            Map<String, MathGenericCacheBean> gs = genericCaches.valueAt(i);
            Set<String> keys = gs.keySet();
            for (String key : keys) {
                MathGenericCacheBean bean = gs.get(key);
                result += bean.getQuestionCount();
            }
        }
        return result;
    }

    public int countGenericTime() {
        // Sums the activityId field of every package bean across all types.
        int size = genericCaches.size();
        int result = 0;
        for(int i = 0;i < size;i++) {
            Map<String, MathGenericCacheBean> gs = genericCaches.valueAt(i);
            Set<String> keys = gs.keySet();
            for (String key : keys) {
                MathGenericCacheBean bean = gs.get(key);
                result += bean.activityId;
            }
        }
        return result;
    }

    /**
     * Writes each type's package question ids into one array per type: 1 as ksQuestionIds, 2
     * jcQuestionIds, 3 fbQuestionIds, 4 spQuestionIds; other types are skipped. Values are put as
     * the array's string form, so type 1 with ids a and b holds the text ["a","b"], a string
     * rather than a nested array. An id held by two packages of one type appears twice.
     */
    public String buildGenericJson(List<String> classIds) {
        JSONObject result = new JSONObject();
        JSONArray array = null;
        int size = genericCaches.size();

        for(int i = 0;i < size;i++) {
            Map<String, MathGenericCacheBean> gs = genericCaches.valueAt(i);
            int type = genericCaches.keyAt(i);
            Set<String> keys = gs.keySet();
            array = new JSONArray();

            for (String key : keys) {
                MathGenericCacheBean bean = gs.get(key);
                Set<String> qids = bean.questionIds;
                for (String id : qids) {
                    array.put(id);
                }
            }

            switch (type) {
                case 1:
                    try {
                        result.put("ksQuestionIds", array.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        result.put("jcQuestionIds", array.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        result.put("fbQuestionIds", array.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        result.put("spQuestionIds", array.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        try {
            array = new JSONArray();
            // classIds must be non-null; it is written in the same string-encoded form.
            for(int i = 0;i < classIds.size();i++) {
                array.put(classIds.get(i));
            }
            result.put("classIds", array.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    // 解析服务器下发的题目
    public void parseServerData(JSONObject response) {
        // Replaces all pending server questions: the bean is cleared first, so a response without
        // data, or with a null data object, leaves it empty. Each list key maps to a kind number
        // used only by parseSectionList (ks 1, jc 2, fb 3, kx 5, pd 6, sp 4), which is not the
        // cacheType numbering.
        pendingBean.clearAll();
        if (response.has("data")) {
            JSONObject objResult = response.optJSONObject("data");
            if (objResult == null) return;

            if (objResult.has("ksList")) {
                parseSectionList(objResult.optJSONArray("ksList"),1, "口算练习");
            }
            if (objResult.has("jcList")) {
                parseSectionList(objResult.optJSONArray("jcList"),2, "基础训练");
            }
            if (objResult.has("fbList")) {
                parseSectionList(objResult.optJSONArray("fbList"),3, "分步解题");
            }
            if (objResult.has("kxList")) {
                parseSectionList(objResult.optJSONArray("kxList"),5, "选择题");
            }
            if (objResult.has("pdList")) {
                parseSectionList(objResult.optJSONArray("pdList"),6, "判断题");
            }
            if (objResult.has("spList")) {
                parseSectionList(objResult.optJSONArray("spList"),4, "视频精练");
            }
        }
    }

    /**
     * Turns each section's questionList into MultiQuestionInfo entries in the matching pendingBean
     * map, keyed by questionId, with knowledgeId set from the section's courseSectionId and
     * sectionQuestionCount from the list length. The first entry for an id wins and later
     * duplicates are dropped. Kinds 1-3 also set source, and kind 3 gives problemSolving the
     * course section. Every list element must be a JSON object and questionList an array, or a
     * NullPointerException follows.
     */
    private void parseSectionList(JSONArray list, int type, String moudleName) {
        if (list == null) return;
        for (int i = 0; i < list.length(); i++) {
            JSONObject section = list.optJSONObject(i);
            String id = section.optString("courseSectionId");
            String name = section.optString("sectionName");
            String baseId = section.optString("baseSectionId");

            if (section.has("questionList")) {
                JSONArray questionList = section.optJSONArray("questionList");
                for (int j = 0; j < questionList.length(); j++) {
                    MultiQuestionInfo qinfo;
                    switch (type) {
                        case 1: //口算
                            qinfo = new MultiQuestionInfo(questionList.optJSONObject(j));
                            qinfo.knowledgeId = id;
                            qinfo.baseSectionId = baseId;
                            qinfo.sectionName = name;
                            qinfo.moduleType = 1;
                            qinfo.source = "kousuan";
                            qinfo.sectionQuestionCount = questionList.length();
                            if (!pendingBean.kousuanQuestions.containsKey(qinfo.questionId)) {
                                pendingBean.kousuanQuestions.put(qinfo.questionId, qinfo);
                            }
                            break;
                        case 2: //基础
                            qinfo = new MultiQuestionInfo(questionList.optJSONObject(j));
                            qinfo.knowledgeId = id;
                            qinfo.baseSectionId = baseId;
                            qinfo.sectionName = name;
                            qinfo.moduleType = 2;
                            qinfo.source = "jichu";
                            qinfo.sectionQuestionCount = questionList.length();
                            if (!pendingBean.jichuQuestions.containsKey(qinfo.questionId)) {
                                pendingBean.jichuQuestions.put(qinfo.questionId, qinfo);
                            }
                            break;
                        case 3: //分步
                            qinfo = new MultiQuestionInfo(questionList.optJSONObject(j));
                            qinfo.knowledgeId = id;
                            qinfo.baseSectionId = baseId;
                            qinfo.sectionName = name;
                            qinfo.moduleType = 3;
                            qinfo.source = "fenbu";
                            qinfo.sectionQuestionCount = questionList.length();
                            qinfo.problemSolving.courseSectionId = id;
                            if (!pendingBean.fenbuQuestions.containsKey(qinfo.questionId)) {
                                pendingBean.fenbuQuestions.put(qinfo.questionId, qinfo);
                            }
                            break;
                        case 5: //选择
                            qinfo = new MultiQuestionInfo(questionList.optJSONObject(j));
                            qinfo.knowledgeId = id;
                            qinfo.baseSectionId = baseId;
                            qinfo.sectionName = name;
                            qinfo.sectionQuestionCount = questionList.length();
                            qinfo.moduleType = 5;
                            if (!pendingBean.choiceQuestions.containsKey(qinfo.questionId)) {
                                pendingBean.choiceQuestions.put(qinfo.questionId, qinfo);
                            }
                            break;
                        case 6: //判断
                            qinfo = new MultiQuestionInfo(questionList.optJSONObject(j));
                            qinfo.knowledgeId = id;
                            qinfo.baseSectionId = baseId;
                            qinfo.sectionName = name;
                            qinfo.moduleType = 6;
                            qinfo.sectionQuestionCount = questionList.length();
                            if (!pendingBean.judgeQuestions.containsKey(qinfo.questionId)) {
                                pendingBean.judgeQuestions.put(qinfo.questionId, qinfo);
                            }
                            break;
                        case 4: //视频
                            qinfo = new MultiQuestionInfo(questionList.optJSONObject(j));
                            qinfo.knowledgeId = id;
                            qinfo.baseSectionId = baseId;
                            qinfo.sectionName = name;
                            qinfo.moduleType = 6;
                            qinfo.sectionQuestionCount = questionList.length();
                            // Video entries also take packageId from the raw question object,
                            // which forms the |packageId part of video keys in
                            // getCachedQuestionKeys.
                            qinfo.packageId = questionList.optJSONObject(j).optString("packageId");
                            if (!pendingBean.videoQuestions.containsKey(qinfo.questionId)) {
                                pendingBean.videoQuestions.put(qinfo.questionId, qinfo);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * 用服务器下发的缓存题构造分组的题目结果
     */
    private OnlineResultQuestion buildQuestionResult(String userId) {
        // Lays the pending server questions out like buildResultQuestion: six kinds in the order
        // kousuan, base, 分步, choice, judge, video, each non-empty kind headed by a new entry
        // recorded in groupIndexes. Indexes run from 1 across all kinds in that order and are
        // assigned before headers exist, so headers carry none. The pending objects themselves are
        // mutated, including userId, so each call overwrites the previous call's values.
        OnlineResultQuestion finalQuest = new OnlineResultQuestion();
        List<MultiQuestionInfo> kousuan = new ArrayList<MultiQuestionInfo>();
        List<MultiQuestionInfo> jichu = new ArrayList<MultiQuestionInfo>();
        List<MultiQuestionInfo> fenbu = new ArrayList<MultiQuestionInfo>();
        List<MultiQuestionInfo> xuanze = new ArrayList<MultiQuestionInfo>();
        List<MultiQuestionInfo> panduan = new ArrayList<MultiQuestionInfo>();
        List<MultiQuestionInfo> video = new ArrayList<MultiQuestionInfo>();
        MultiQuestionInfo qinfo;

        MathGenericCacheBean bean = pendingBean;
        int index = 1;

        Set<String> keys = bean.kousuanQuestions.keySet();
        for (String key : keys) {
            qinfo = bean.kousuanQuestions.get(key);
            qinfo.categoryName = "口算练习";
            qinfo.isHeader = false;
            // sectionQuestionCount set by parseSectionList is kept; only a zero falls back to the
            // kind's total, e.g. 12 when the map holds 12 kousuan questions.
            if (qinfo.sectionQuestionCount == 0) {
                qinfo.sectionQuestionCount = bean.kousuanQuestions.size();
            }
            qinfo.userId = userId;
            qinfo.sectionTitle = "口算练习";
            qinfo.index = index++;
            kousuan.add(qinfo);
        }

        keys = bean.jichuQuestions.keySet();
        for (String key : keys) {
            qinfo = bean.jichuQuestions.get(key);
            qinfo.categoryName = "基础训练";
            qinfo.isHeader = false;
            if (qinfo.sectionQuestionCount == 0) {
                qinfo.sectionQuestionCount = bean.jichuQuestions.size();
            }
            qinfo.userId = userId;
            qinfo.moduleName = "基础训练";
            qinfo.index = index++;
            jichu.add(qinfo);
        }

        keys = bean.fenbuQuestions.keySet();
        for (String key : keys) {
            qinfo = bean.fenbuQuestions.get(key);
            qinfo.categoryName = "分步解题";
            qinfo.isHeader = false;
            if (qinfo.sectionQuestionCount == 0) {
                qinfo.sectionQuestionCount = bean.fenbuQuestions.size();
            }
            qinfo.userId = userId;
            qinfo.moduleName = "分步解题";
            qinfo.index = index++;
            fenbu.add(qinfo);
        }

        keys = bean.choiceQuestions.keySet();
        for (String key : keys) {
            qinfo = bean.choiceQuestions.get(key);
            qinfo.categoryName = "选择题";
            qinfo.isHeader = false;
            if (qinfo.sectionQuestionCount == 0) {
                qinfo.sectionQuestionCount = bean.choiceQuestions.size();
            }
            qinfo.userId = userId;
            qinfo.moduleName = "选择题";
            qinfo.index = index++;
            xuanze.add(qinfo);
        }

        keys = bean.judgeQuestions.keySet();
        for (String key : keys) {
            qinfo = bean.judgeQuestions.get(key);
            qinfo.categoryName = "判断题";
            qinfo.isHeader = false;
            if (qinfo.sectionQuestionCount == 0) {
                qinfo.sectionQuestionCount = bean.judgeQuestions.size();
            }
            qinfo.userId = userId;
            qinfo.moduleName = "判断题";
            qinfo.index = index++;
            panduan.add(qinfo);
        }

        // 处理视频题
        keys = bean.videoQuestions.keySet();
        for (String key : keys) {
            qinfo = bean.videoQuestions.get(key);
            qinfo.categoryName = "视频精练";
            qinfo.isHeader = false;
            if (qinfo.sectionQuestionCount == 0) {
                qinfo.sectionQuestionCount = bean.videoQuestions.size();
            }
            qinfo.userId = userId;
            qinfo.moduleName = "视频精练";
            qinfo.index = index++;
            video.add(qinfo);
        }
        if(kousuan.size() > 0){
            qinfo = new MultiQuestionInfo();
            qinfo.groupIndex = finalQuest.groupIndexes.size();
            finalQuest.groupIndexes.add(finalQuest.questions.size());
            qinfo.categoryName = "口算练习";
            qinfo.sectionName = "口算练习";
            qinfo.isHeader = true;
            qinfo.userId = userId;
            qinfo.groupQuestionCount = kousuan.size();
            finalQuest.questions.add(qinfo);
            finalQuest.questions.addAll(kousuan);
        }
        if(jichu.size() > 0){
            qinfo = new MultiQuestionInfo();
            qinfo.groupIndex = finalQuest.groupIndexes.size();
            finalQuest.groupIndexes.add(finalQuest.questions.size());
            qinfo.categoryName = "基础训练";
            qinfo.sectionName = "基础训练";
            qinfo.isHeader = true;
            qinfo.userId = userId;
            qinfo.groupQuestionCount = jichu.size();
            finalQuest.questions.add(qinfo);
            finalQuest.questions.addAll(jichu);
        }
        if(fenbu.size() > 0){
            qinfo = new MultiQuestionInfo();
            qinfo.groupIndex = finalQuest.groupIndexes.size();
            finalQuest.groupIndexes.add(finalQuest.questions.size());
            qinfo.categoryName = "分步解题";
            qinfo.sectionName = "分步解题";
            qinfo.isHeader = true;
            qinfo.userId = userId;
            qinfo.groupQuestionCount = fenbu.size();
            finalQuest.questions.add(qinfo);
            finalQuest.questions.addAll(fenbu);
        }
        if(xuanze.size() > 0){
            qinfo = new MultiQuestionInfo();
            qinfo.groupIndex = finalQuest.groupIndexes.size();
            finalQuest.groupIndexes.add(finalQuest.questions.size());
            qinfo.categoryName = "选择题";
            qinfo.sectionName = "选择题";
            qinfo.isHeader = true;
            qinfo.userId = userId;
            qinfo.groupQuestionCount = xuanze.size();
            finalQuest.questions.add(qinfo);
            finalQuest.questions.addAll(xuanze);
        }
        if(panduan.size() > 0){
            qinfo = new MultiQuestionInfo();
            qinfo.groupIndex = finalQuest.groupIndexes.size();
            finalQuest.groupIndexes.add(finalQuest.questions.size());
            qinfo.categoryName = "判断题";
            qinfo.sectionName = "判断题";
            qinfo.isHeader = true;
            qinfo.userId = userId;
            qinfo.groupQuestionCount = panduan.size();
            finalQuest.questions.add(qinfo);
            finalQuest.questions.addAll(panduan);
        }

        if (video.size() > 0) {
            qinfo = new MultiQuestionInfo();
            qinfo.groupIndex = finalQuest.groupIndexes.size();
            finalQuest.groupIndexes.add(finalQuest.questions.size());
            qinfo.categoryName = "视频精练";
            qinfo.sectionName = "视频精练";
            qinfo.isHeader = true;
            qinfo.userId = userId;
            qinfo.groupQuestionCount = video.size();
            finalQuest.questions.add(qinfo);
            finalQuest.questions.addAll(video);
        }
        return finalQuest;
    }

    /**
     * 用服务器下发的缓存题构造分组的题目结果
     */
    public OnlineResultQuestion buildQuestionResultFor(String userId) {
        // Public entry point; buildReplaceJson calls it with userId "0".
        return buildQuestionResult(userId);
    }

    /**
     * 获取缓存中的题目ids
     * @return  包含知识点id的数组
     */
    private List<String> getCachedQuestionKeys() {
        // One knowledgeId|questionId key per pending question of all six kinds, video keys adding
        // |packageId; getQuestionKeys appends these after the basket keys.
        List<String> result = new ArrayList<String>();

        Set<String> keys = pendingBean.kousuanQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.kousuanQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        keys = pendingBean.jichuQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.jichuQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        keys = pendingBean.fenbuQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.fenbuQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        keys = pendingBean.choiceQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.choiceQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        keys = pendingBean.judgeQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.judgeQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        // 视频部分
        keys = pendingBean.videoQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.videoQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId + "|" + qinfo.packageId);
        }

        return result;
    }

    // 获取缓存排重用
    private Set<String> getCachedQuestionKeySet() {
        // Same keys as getCachedQuestionKeys but as a set, with video keys lacking the packageId
        // part; getAllIds merges this set into its result.
        Set<String> result = new HashSet<String>();

        Set<String> keys = pendingBean.kousuanQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.kousuanQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        keys = pendingBean.jichuQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.jichuQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        keys = pendingBean.fenbuQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.fenbuQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        keys = pendingBean.choiceQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.choiceQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        keys = pendingBean.judgeQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.judgeQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        // 视频部分
        keys = pendingBean.videoQuestions.keySet();
        for (String key : keys) {
            MultiQuestionInfo qinfo = pendingBean.videoQuestions.get(key);
            result.add(qinfo.knowledgeId + "|" + qinfo.questionId);
        }

        return result;
    }

    /**
     * Several cacheTypes share a type name: 1 and 7 are 口算练习, 2, 3 and 9 基础训练, 4 and 8 分步解题, 5
     * 视频精练, 6 本地题包. Any other value gives the empty string, which addTypeCount ignores but
     * sectionMap still accepts as a key.
     */
    public String getTypeName(int cacheType) {
        String typeName = "";
        switch (cacheType) {
            case 1:
            case 7:
                typeName = "口算练习";
                break;
            case 2:
            case 3:
            case 9:
                typeName = "基础训练";
                break;
            case 4:
            case 8:
                typeName = "分步解题";
                break;
            case 5:
                typeName = "视频精练";
                break;
            case 6:
                typeName = "本地题包";
                break;
        }
        return typeName;
    }
}
