/*
 * Parses textbook settings and the textbook catalogue. parse turns each data.setting element into
 * a SettingSubjectBean pairing a subject id with a textbook version id. It turns each data.filter
 * element into a SettingTextBookBean, which holds the subject as a TextSelectBean plus that
 * subject's textbook options.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnLineTextBook extends BaseObject {

    /**
     * Both lists stay null, not empty, when the response lacks data or the matching array, so
     * readers must check for null.
     */
    public List<SettingSubjectBean> settings;
    public List<SettingTextBookBean> textBooks;

    @Override
    public void parse(JSONObject jsonObj) {
        super.parse(jsonObj);

        JSONObject data = jsonObj.optJSONObject("data");
        if (data != null) {
            JSONArray setting = data.optJSONArray("setting");
            if (null != setting) {
                this.settings = new ArrayList<>(0);
                int length = setting.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = setting.optJSONObject(i);
                    int subjectId = json.optInt("subjectId");
                    int versionId = json.optInt("textbookVersionId");
                    SettingSubjectBean settingSubjectBean = new SettingSubjectBean(subjectId, versionId);
                    this.settings.add(settingSubjectBean);
                }
            }

            JSONArray filter = data.optJSONArray("filter");
            if (null != filter) {
                this.textBooks = new ArrayList<>(0);
                int length = filter.length();
                for (int i = 0; i < length; i++) {
                    JSONObject json = filter.optJSONObject(i);
                    // Subjects and textbooks are both built non-expandable and unselected, and a
                    // missing id becomes 0.
                    int subjectId = json.optInt("id", 0);

                    String subjectName = json.optString("name");
                    TextSelectBean textSelectBean = new TextSelectBean(subjectId, subjectName, false);

                    JSONArray gradeFilter = json.optJSONArray("textbook");
                    // This local list shadows the field of the same name. Each subject gets its
                    // own list, which is empty when the textbook array is missing.
                    List<TextSelectBean> textBooks = new ArrayList<>(0);
                    if (null != gradeFilter) {
                        int length1 = gradeFilter.length();
                        for (int i1 = 0; i1 < length1; i1++) {
                            JSONObject json1 = gradeFilter.optJSONObject(i1);
                            // Non-object entries are skipped, so the option list can be shorter
                            // than the JSON array.
                            if (null != json1) {
                                int bookId = json1.optInt("id", 0);
                                String bookName = json1.optString("name");
                                textBooks.add(new TextSelectBean(bookId, bookName, false));
                            }
                        }
                    }
                    SettingTextBookBean settingTextBookBean = new SettingTextBookBean(textSelectBean, textBooks);
                    this.textBooks.add(settingTextBookBean);
                }
            }

        }
    }
}
