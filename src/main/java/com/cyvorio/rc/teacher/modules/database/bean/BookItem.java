/*
 * Carries one book or test paper record for the database layer and the screens. Two JSON readers
 * fill it from different payloads: the constructor reads grade fields and takes the id from
 * "bookID", while fillFromJson reads textbook keys such as "jiaoCaiId" and "name" along with
 * edition and version details. The copy constructor turns an item into a tagged volume. equals
 * compares that tag when one is present and otherwise compares the book id.
 */
package com.cyvorio.rc.teacher.modules.database.bean;

import java.util.ArrayList;

import android.text.TextUtils;

import com.solsabex.framework.database.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 书籍对象
 */
@SuppressWarnings("unused")
public class BookItem extends BaseItem implements Serializable {
    public String subGrade;
    public String subject;
    public String homeworkTypeDes;
    public int isLegal;
    public String volume;
    public String term;
    public String editionName;
    /**
     * Starts as an empty list rather than null, so callers can add to it without a check; nothing
     * in this class fills it.
     */
    public ArrayList<String> name = new ArrayList<>();
    public String versionName;
    public String versionId;
    public String editionId;
    public String edition;
    public String title;
    public String teachingId;
    public String termName;
    public String semester;
    public String gradeId;
    public String teachingVersion;
    public String editionType;
    public String teaching;
    public String code;
    public String publisher;


    public String bookId;// 试卷或书籍id
    public String bookName;// 试卷或书籍名子
    public String grade;// 所属年级
    public String gradeCode;
    public String gradeName;// 所属年级
    public String teachingAssistId;

    public int isLegalJiaocai;

    public String remark;

    /**
     * 来源标记，非空时用于判断是否相等
     */
    public String sourceTag = "";

    public BookItem() {

    }

    /**
     * A null object leaves every field at its default. A missing key yields an empty string from
     * optString, not null.
     */
    public BookItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            grade = jsonObject.optString("grade");
            gradeName = jsonObject.optString("gradeName");
            bookId = jsonObject.optString("bookID");
            bookName = jsonObject.optString("bookName");
        }
    }

    /**
     * Copies an item as one of its volumes ("上" or "下"), with the tag appended to gradeName, e.g.
     * "G1" and tag "上" give "G1 (上)". isLegalJiaocai and remark are not copied.
     */
    public BookItem(String sourceTag, BookItem item) {
        bookId = item.bookId;
        bookName = item.bookName;
        teachingAssistId = item.teachingAssistId;
        grade = item.grade;
        gradeName = item.gradeName + " (" + sourceTag + ")";
        gradeCode = item.gradeCode;
        this.sourceTag = sourceTag;
        // The tag doubles as the volume name, so a copy made with "上" also reports volume "上".
        volume = sourceTag;
    }

    /**
     * Fills only textbook fields and leaves grade, gradeName and gradeCode untouched, so it can
     * run on an item that already holds grade data. isLegalJiaocai becomes 0 when its key is
     * missing, and a null object changes nothing.
     */
    public void fillFromJson(JSONObject json) {
        if (json != null) {
            bookId = json.optString("jiaoCaiId");
            bookName = json.optString("name");
            teachingAssistId = json.optString("teachingAssistId");
            isLegalJiaocai = json.optInt("isLegalJiaocai");
            editionName = json.optString("editionName");
            versionName = json.optString("versionName");
            versionId = json.optString("versionId");
            editionId = json.optString("editionId");
            edition = json.optString("edition");
            title = json.optString("title");
            teachingId = json.optString("teachingId");
            termName = json.optString("termName");
            gradeId = json.optString("gradeId");
            teachingVersion = json.optString("teachingVersion");
            editionType = json.optString("editionType");
            teaching = json.optString("teaching");
            code = json.optString("code");
            publisher = json.optString("publisher");
        }
    }

    @Override
    public String toString() {
        return "BookItem [bookID=" + bookId + ", bookName=" + bookName
                + ", grade=" + grade + ", gradeName=" + gradeName + "]";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof BookItem) {
            BookItem item = (BookItem) o;
            // With a tag, only the tags are compared, so two volumes of one book tagged "上" and
            // "下" are unequal even though their bookId matches. Without a tag, this item's bookId
            // must be non-null, because equals is called on it.
            if (!TextUtils.isEmpty(sourceTag))// 有sourceTag时比较sourceTag，否则比较bookId
                return sourceTag.equals(item.sourceTag);
            else
                return bookId.equals(item.bookId);
        } else
            return false;

    }

}
