/*
 * Reads the class's visible subjects and its textbook list from one response. Each textbook is
 * sorted into one of four OnlineClassTextbook holders according to its "subject" value. The body
 * is parsed only when isAvailable() returns true.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMultiClassBook extends BaseObject implements Serializable {

    /**
     * Appended to on each parse, while the four book holders are recreated each time.
     */
    public List<String> showSubjects = new ArrayList<>();

    public OnlineClassTextbook subject0Book;
    public OnlineClassTextbook subject1Book;
    public OnlineClassTextbook subject2Book;
    public OnlineClassTextbook subject10Book;


    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        // When isAvailable() is false everything below is skipped, and the four books stay null on
        // a fresh object.
        if (isAvailable()) {
            JSONObject data = jsonObject.optJSONObject("data");
            // Subject strings are added in server order.
            JSONArray showSubjectArray = data.optJSONArray("showSubject");
            for (int i = 0; i < showSubjectArray.length(); i++) {
                showSubjects.add(showSubjectArray.optString(i));
            }
            JSONArray array = data.optJSONArray("list");
            // Made fresh on every parse that gets here, so all four are non-null afterwards, even
            // for subjects without textbooks.
            subject0Book = new OnlineClassTextbook();
            subject1Book = new OnlineClassTextbook();
            subject2Book = new OnlineClassTextbook();
            subject10Book = new OnlineClassTextbook();
            for (int i = 0;i < array.length(); i ++) {
                OnlineClassTextbook.Textbook textbook = new OnlineClassTextbook.Textbook();
                JSONObject object = array.optJSONObject(i);
                // The server keys jiaoCaiId and jiaoCaiName map to textbookId and textbookName.
                textbook.textbookId = object.optString("jiaoCaiId");
                textbook.textbookName = object.optString("jiaoCaiName");
                textbook.type = object.optInt("type");
                textbook.gradeName = object.optString("gradeName");
                // unknown subjects fall back to subject "0"
                switch (object.optString("subject")) {
                    case "0":
                        textbook.subject = "0";
                        subject0Book.textbooks.add(textbook);
                        break;
                    case "1":
                        textbook.subject = "1";
                        subject1Book.textbooks.add(textbook);
                        break;
                    case "2":
                        textbook.subject = "2";
                        subject2Book.textbooks.add(textbook);
                        break;
                    case "10":
                        textbook.subject = "10";
                        subject10Book.textbooks.add(textbook);
                        break;
                    // Example: a textbook with subject "3", or with no subject, goes into
                    // subject0Book and has its subject set to "0".
                    default:
                        textbook.subject = "0";
                        subject0Book.textbooks.add(textbook);
                        break;
                }
            }
        }
    }
}
