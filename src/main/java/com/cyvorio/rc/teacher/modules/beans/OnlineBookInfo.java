/*
 * Turns a subject list from the data array into a flat list of BookItem rows and collects textbook
 * ids flagged as unavailable during holidays. Each subject holds grades; a grade with books
 * produces one row per book carrying the grade, subject and type, and a grade with no books
 * produces one row for the grade itself.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineBookInfo extends BaseObject {
    public ArrayList<String> homeworkTypes = new ArrayList<>();
    public String books;
    public boolean syncEnabled;

        public List<BookItem> bookItems;
        /**
         * Unlike bookItems, which each parse replaces, this list is created once, so ids from
         * repeated parse calls accumulate, duplicates included.
         */
        public ArrayList<String> holidayUnavailableIds = new ArrayList<String>();
        @Override
        public void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            JSONArray array = jsonObject.optJSONArray("data");
            if (array != null) {
                bookItems = new ArrayList<BookItem>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject subject = array.optJSONObject(i);
                    String downloadName = subject.optString("subject");
                    String type = subject.optString("type");
                    //处理假期时间不可用的教材id
                    JSONArray unavailableArray =  subject.optJSONArray("holidayUnavalibleJiaoCaiIds");
                    if(unavailableArray != null){
                        for (int j = 0;j<unavailableArray.length();j++){
                            holidayUnavailableIds.add(unavailableArray.optString(j));
                        }
                    }

                    JSONArray jiaocaiList = subject.optJSONArray("jiaocaiList");
                    if (jiaocaiList != null){
                        for (int j = 0; j < jiaocaiList.length(); j++) {
                            JSONObject grade = jiaocaiList.optJSONObject(j);
                            // Built before the book list is checked so it serves as the template
                            // for book rows and as the row itself when the grade has no books.
                            BookItem gradeBookItem = new BookItem();
                            gradeBookItem.grade = grade.optString("grade");
                            gradeBookItem.gradeName = grade.optString("gradeName");
                            gradeBookItem.homeworkTypeDes = type;
                            gradeBookItem.subject = downloadName;
                            JSONArray list = grade.optJSONArray("list");
                            // Example: a subject with two grades, the first listing three books
                            // and the second an empty or missing list, adds four rows: three book
                            // rows and one grade-only row.
                            if(list != null && list.length() > 0) {
                                for (int k = 0; k < list.length(); k++) {
                                    BookItem bookItem = new BookItem();
                                    bookItem.grade = gradeBookItem.grade;
                                    bookItem.gradeName = gradeBookItem.gradeName;
                                    bookItem.subject = downloadName;
                                    bookItem.homeworkTypeDes = type;
                                    // fillFromJson runs after grade, gradeName, subject and type
                                    // are copied onto the new row, and reads from that book's own
                                    // object.
                                    bookItem.fillFromJson(list.optJSONObject(k));
                                    bookItems.add(bookItem);
                                }
                            } else{
                                bookItems.add(gradeBookItem);
                            }
                        }
                    }
                }
            }
        }


}
