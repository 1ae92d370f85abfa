/*
 * Holds one entry's data as public fields: text, ordering, difficulty, section ids, several
 * counters, and collections of MultiQuestionInfo. It has no behaviour of its own. Because it is
 * Serializable, it can be written into a Bundle or stream, which only succeeds if every object
 * held in its maps and list is serializable too.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MathEntry implements Serializable {
    public String title;
    public String subject;
    public int sortOrder;
    public String remark;
    public int questionCount;
    public int difficulty;
    public String content;
    public String id;
    public String name;
    public String subtitle;
    public String tag;
    public int status;
    public String category;
    public int type;
    public String sectionId;
    public String sectionName;
    public String courseSectionId;
    public int questionNum;
    public int selectCount;
    public int selectedCount;
    public int totalCount;
    /**
     * The LinkedHashMap fields keep keys in insertion order, so iterating them returns items in
     * the order they were put.
     */
    public LinkedHashMap<String, MultiQuestionInfo> questions = new LinkedHashMap<>();
    public ArrayList<MultiQuestionInfo> selectedItems = new ArrayList<>();
    public LinkedHashMap<String, String> typeMap = new LinkedHashMap<>();
    public LinkedHashMap<String, MultiQuestionInfo> questionMap = new LinkedHashMap<>();
}
