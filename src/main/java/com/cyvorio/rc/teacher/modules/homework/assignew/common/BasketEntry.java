/*
 * Represents one selected basket item: a course position (volume, section, unit, chapter) with a
 * word, a type and the questions chosen under it. equals identifies an entry by volume, unit,
 * chapter and the itemIds of word and type. compareEntry orders entries either by an explicit
 * sortIndex or by Chinese collation of section, pinyin and word name.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.common;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BasketEntry implements Serializable, Comparable {
    public String id;
    public String volume;
    public String section;
    public String unit;
    public String chapter;
    public OnlineCourseTree.Word word;
    public OnlineCourseTree.Type type;
    public ArrayList<String> questionIds;
    public List<MultiQuestionInfo> questions;
    public boolean checked;
    /**
     * Starts as an empty string rather than null because compareEntry calls isEmpty on the pinyin
     * of both entries, so setPinyin must not be given null.
     */
    public String pinyin = "";
    public int grade = 12;
    public int sortIndex = -1;
    /**
     * 提交时用的名字：与构造参数 volume、unit、chapter、word、type、grade 一一对应
     */
    public String courseSectionId;
    public String categoryId;
    public String questionCategoryId;
    public OnlineCourseTree.Word categoryItem;
    public OnlineCourseTree.Type questionCategoryItem;
    public int state;
    public String sectionName;

    public BasketEntry(String id, String volume, String section, String unit, String chapter,
                           OnlineCourseTree.Word word, OnlineCourseTree.Type type, int grade) {
        this.id = id;
        this.volume = volume;
        this.section = section;
        this.unit = unit;
        this.chapter = chapter;
        this.word = word;
        this.type = type;
        this.grade = grade;
        // The aliases are copied once here, so later changes to volume, unit, chapter, word, type
        // or grade do not reach them.
        this.courseSectionId = volume;
        this.categoryId = unit;
        this.questionCategoryId = chapter;
        this.categoryItem = word;
        this.questionCategoryItem = type;
        this.state = grade;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setPinyin(String pinyin) {

        this.pinyin = pinyin;
    }

    /**
     * Only volume, unit, chapter, word itemId and type itemId are compared; id, section, grade,
     * pinyin and sortIndex are ignored. A null word or type on either entry gives false, while a
     * null volume, unit or chapter on the argument throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof BasketEntry) {
            BasketEntry basketEntry = (BasketEntry) o;
            return basketEntry.volume.equals(this.volume) &&
                    basketEntry.unit.equals(this.unit) &&
                    basketEntry.chapter.equals(this.chapter) &&
                    basketEntry.word != null && this.word != null &&
                    basketEntry.word.itemId.equals(this.word.itemId) &&
                    basketEntry.type != null && this.type != null &&
                    basketEntry.type.itemId == this.type.itemId;
        }
        return false;
    }

    /**
     * Reads word and type directly, so both must be non-null.
     */
    @Override
    public String toString() {
        return "BasketEntry : " + word.itemName + " , " + type.itemName;
    }

    /**
     * Casts without a check, so comparing with anything other than a BasketEntry throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        BasketEntry basketEntry = (BasketEntry) o;
        return compareEntry(basketEntry);
    }

    public int compareEntry(BasketEntry basketEntry) {
        // With sortIndex -1 the order falls back to names; otherwise sortIndex alone decides and
        // ties return 0.
        if(sortIndex==-1){
            if(!pinyin.isEmpty() && basketEntry.pinyin.isEmpty()){
                // An entry with a non-empty pinyin sorts after one with an empty pinyin; the
                // comparison below runs when both pinyins are empty or both are non-empty.
                return 1;
            }else if(pinyin.isEmpty() && !basketEntry.pinyin.isEmpty()){
                return -1;
            }else{
                Collator collator=Collator.getInstance(Locale.CHINA);
                // This branch needs non-null section and word on both entries. Example: with equal
                // sections and both pinyins empty, the two pinyin strings are equal, so the result
                // comes from comparing word.itemName.
                if(!section.equals(basketEntry.section)){
                    return collator.compare(section,basketEntry.section);
                }
                if(!pinyin.equals(basketEntry.pinyin)){
                    return collator.compare(pinyin,basketEntry.pinyin);
                }
                return collator.compare(word.itemName,basketEntry.word.itemName);
            }
        }else{
            // Only this entry's sortIndex picks the branch. With this entry at 3 and the other at
            // -1 the result is 1, but with this entry at -1 and the other at 3 the names are
            // compared instead.
            if(sortIndex>basketEntry.sortIndex){
                return 1;
            }else if(sortIndex==basketEntry.sortIndex){
                return 0;
            }else{
                return -1;
            }
        }
    }

    /**
     * Every instance returns the same constant, so hashCode stays consistent with equals whatever
     * fields equals reads, but all entries fall into one hash bucket.
     */
    @Override
    public int hashCode() {
        return 294002084;
    }
}
