/*
 * Base for the per-type caches of question previews grouped into sections. Callers register
 * sections with addSection and may set filter parameters. fillFromPreview then copies a response's
 * questions into the registered sections, stamping scene fields, filter strings, section name and
 * the subclass's cache type, and recording ids. getQuestions flattens chosen sections into one
 * list. Two id sets are kept: pending ids are cleared on each fill or reset, while allQuestionIds
 * grows until clearAll.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCalculationPreview;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public abstract class PreviewCache {

    /**
     * Set by setMode or by fillFromPreview. It selects the branch in setFilterParams: mode 2 reads
     * two Integers, modes 3, 7 and 8 read an int[4] plus an Integer, and any other mode ignores
     * the call.
     */
    protected int mode;
    public int questionTotal;
    public LinkedHashMap<String, MathPreviewSectionInfo> sections = new LinkedHashMap<String, MathPreviewSectionInfo>();

    /**
     * Set only when mode is 2, and copied into answer and analysis for scene 2.
     */
    protected String sourceType;
    protected String levelType;

    /**
     * Set only in modes 3, 7 and 8 and null before that. They are copied into question fields
     * during fills.
     */
    protected String chapterId;
    protected String sectionId;
    protected String knowledgeState;
    protected String sortType;

    /**
     * Every question id seen since the last clearAll; getQuestionIdsText serializes this set.
     */
    private Set<String> allQuestionIds = new HashSet<>();
    /**
     * Ids from the most recent fill only. Cleared by fills, resetSections and clearAll.
     */
    private Set<String> pendingQuestionIds = new HashSet<>();

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setFilterParams(Object... params) {
        if (mode == 2) {
            // Both values must be boxed Integers, otherwise nothing changes. Codes outside 1 to 3
            // keep the previous string.
            if (params.length >= 2 && params[0] instanceof Integer && params[1] instanceof Integer) {
                int type1 = (int) params[0];
                int type2 = (int) params[1];
                if (type1 == 1) {
                    sourceType = "kenei";
                } else if (type1 == 2) {
                    sourceType = "tuozhan";
                } else if (type1 == 3) {
                    sourceType = "yicuo";
                }
                if (type2 == 1) {
                    levelType = "jichu";
                } else if (type2 == 2) {
                    levelType = "jinjie";
                } else if (type2 == 3) {
                    levelType = "peiyou";
                }
            }
        } else if (mode == 3 || mode == 7 || mode == 8) {
            // params[0]: chapter, section, knowledge state, sort order
            int[] paramArray = new int[4];
            // params[1] must be an Integer even though only params[0] is read. If any check fails,
            // paramArray stays all zeros, so the code below sets chapterId, sectionId and
            // knowledgeState to "all" and leaves sortType unchanged.
            if (params != null && params.length >= 2 && params[0] instanceof int[] && params[1] instanceof Integer && ((int[]) params[0]).length == 4) {
                for (int i = 0; i < 4; i++) {
                    paramArray[i] = ((int[]) params[0])[i];
                }
            }
            if (paramArray.length == 4) {
                int type1 = paramArray[0];
                int type2 = paramArray[1];
                int type3 = paramArray[2];
                int type4 = paramArray[3];
                // 0 means "all"; any other value becomes its decimal text, so 12 gives "12".
                if (type1 == 0) {
                    chapterId = "all";
                } else {
                    chapterId = type1 + "";
                }
                if (type2 == 0) {
                    sectionId = "all";
                } else {
                    sectionId = type2 + "";
                }
                // Only 0, -1 and 1 are mapped; other codes keep the previous knowledgeState.
                if (type3 == 0) {
                    knowledgeState = "all";
                } else if (type3 == -1) {
                    knowledgeState = "weibuzhi";
                } else if (type3 == 1) {
                    knowledgeState = "yibuzhi";
                }
                // Codes 1 to 5 map to sort names; any other code keeps the previous sortType.
                if (type4 == 1) {
                    sortType = "zhineng";
                } else if (type4 == 2) {
                    sortType = "timedesc";
                } else if (type4 == 3) {
                    sortType = "timeasc";
                } else if (type4 == 4) {
                    sortType = "ratedesc";
                } else if (type4 == 5) {
                    sortType = "rateasc";
                }
            }
        }
    }

    /**
     * Produces "[id1,id2]" without quoting the ids, and an empty set gives "[]". The order is the
     * HashSet's iteration order, not insertion order.
     */
    public String getQuestionIdsText() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        final Iterator<String> iterator = allQuestionIds.iterator();
        if (iterator.hasNext()) {
            builder.append(iterator.next());
            while (iterator.hasNext()) {
                builder.append(",");
                builder.append(iterator.next());
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * Returns the live set, so the caller sees later fills and can change it.
     */
    public Set<String> getPendingQuestionIds() {
        return pendingQuestionIds;
    }

    /**
     * Keyed by sectionId; re-adding an id replaces the earlier section and its questions.
     */
    public void addSection(MathPreviewSectionInfo section) {
        sections.put(section.sectionId, section);
    }

    public void removeSection(String sectionId) {
        sections.remove(sectionId);
    }

    /**
     * Walks the registered sections, not the preview's. Preview sections never registered are
     * ignored, and registered ones missing from the preview get count 0 and an empty list. Storing
     * sceneType in mode makes later setFilterParams calls follow this scene.
     */
    protected void fillFromPreview(OnlineCalculationPreview preview, int sceneType) {
        this.mode = sceneType;
        this.questionTotal = 0;
        pendingQuestionIds.clear();
        Iterator<String> iterator = sections.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            MathPreviewSectionInfo section = sections.get(key);
            if (preview.sections.containsKey(key)) {
                MathPreviewSectionInfo previewInfo = preview.sections.get(key);
                section.questionCount = previewInfo.questionCount;
                section.title = previewInfo.title;
                // Sums the reported counts, which may differ from the number of questions copied.
                questionTotal += previewInfo.questionCount;
                section.questions.clear();
                Iterator<MultiQuestionInfo> questionIterator = previewInfo.questions.iterator();
                while (questionIterator.hasNext()) {
                    final MultiQuestionInfo question = questionIterator.next();
                    // Filter strings are read at fill time, so setFilterParams must be called
                    // first for scenes 2 and 3. Other scene values get no sceneName.
                    if (sceneType == 1) {
                        question.sceneName = "kousuan";
                    } else if (sceneType == 2) {
                        question.sceneName = "jichu";
                        question.answer = sourceType;
                        question.analysis = levelType;
                    } else if (sceneType == 3) {
                        question.sceneName = "zizhu";
                        question.solution = chapterId;
                        question.difficulty2 = sectionId;
                        question.audioUrl = sortType;
                        question.addTimeText = knowledgeState;
                    } else if (sceneType == 4) {
                        question.sceneName = "fenbu";
                    } else if (sceneType == 6) {
                        question.sceneName = "benditibao";
                    }
                    question.sceneType = sceneType;
                    question.extra = section.sectionName;
                    // Subclass type number lets merged lists show which cache each question came
                    // from.
                    question.sourceType = getCacheType();
                    section.questions.add(question);
                    // Ids go into both sets, and a repeated id is stored once.
                    pendingQuestionIds.add(question.questionId);
                    allQuestionIds.add(question.questionId);
                }
            } else {
                section.questionCount = 0;
                section.questions.clear();
            }
        }
    }

    /**
     * Does nothing here; only subclasses that override it react to these objects.
     */
    protected void fillFromObject(BaseObject object, int fillType, int sceneType) {

    }

    /**
     * Follows typeList order. Unregistered ids are skipped, and an id listed twice repeats its
     * questions.
     */
    public ArrayList<MultiQuestionInfo> getQuestions(List<String> typeList) {
        ArrayList<MultiQuestionInfo> questions = new ArrayList<>();
        Iterator<String> iterator = typeList.iterator();
        while (iterator.hasNext()) {
            final String entry = iterator.next();
            if (sections.containsKey(entry)) {
                MathPreviewSectionInfo section = sections.get(entry);
                questions.addAll(section.questions);
            }
        }
        return questions;
    }

    /**
     * Keeps section registrations, titles and allQuestionIds; zeroes the total, counts and lists
     * and drops pending ids.
     */
    public void resetSections() {
        questionTotal = 0;
        pendingQuestionIds.clear();
        Iterator<String> iterator = sections.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            MathPreviewSectionInfo section = sections.get(key);
            section.questionCount = 0;
            section.questions.clear();
        }
    }

    /**
     * Package-private. Each subclass returns its own number, written into sourceType of every
     * question it fills.
     */
    abstract int getCacheType();

    /**
     * Unlike resetSections, this also drops the registered sections and the accumulated ids. mode
     * and the filter strings are kept.
     */
    public void clearAll() {
        questionTotal = 0;
        pendingQuestionIds.clear();
        sections.clear();
        allQuestionIds.clear();
    }
}
