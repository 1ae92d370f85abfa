/*
 * Adds two query helpers over the inherited sections map for the cache tagged as type 1. One
 * reports the question count of each selected section as a JSON object. The other returns the
 * selected section objects after syncing each count to its list size.
 */
package com.cyvorio.rc.teacher.modules.homework.daily.basket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//计算相关类型 信息缓存
public class CalculationPreviewCache extends PreviewCache {

    /**
     * Unregistered ids are skipped, so no match yields "{}". Ids ["a","b"] with only a registered
     * and a count of 5 give {"a":5}. If put fails, the error is printed and the partial object is
     * still returned.
     */
    public String getQuestionCountJson(List<String> selectedSectionIds) {
        final JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < selectedSectionIds.size(); i++) {
                if (sections.containsKey(selectedSectionIds.get(i))) {
                    MathPreviewSectionInfo section = sections.get(selectedSectionIds.get(i));
                    json.put(section.sectionId, section.questionCount);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * The result follows registration order in sections, not the order of selectedSectionIds. Each
     * count is overwritten with the number of questions held, which changes the shared section
     * objects.
     */
    public ArrayList<MathPreviewSectionInfo> getSectionsByIds(List<String> selectedSectionIds) {
        ArrayList<MathPreviewSectionInfo> selectedSections = new ArrayList<>();
        Iterator<String> iterator = sections.keySet().iterator();
        while (iterator.hasNext()) {
            final String key = iterator.next();
            if (selectedSectionIds.contains(key)) {
                MathPreviewSectionInfo section = sections.get(key);
                section.questionCount = section.questions.size();
                selectedSections.add(section);
            }
        }
        return selectedSections;
    }

    @Override
    int getCacheType() {
        return 1;
    }
}
