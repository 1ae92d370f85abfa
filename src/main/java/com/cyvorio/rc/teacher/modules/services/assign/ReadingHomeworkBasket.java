/*
 * Tracks chosen readings in a map, in insertion order, from package id to the ReadingInfo
 * containing that package. Every add, remove and clear re-derives the isSelected flags on the
 * packages of the currently bound section list, so the list and the basket agree. setSectionInfo
 * binds a new list and the basket type, and only with type "1" can more than three readings be
 * held.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.cyvorio.rc.teacher.App;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 阅读布置作业的作业篮
 */
public class ReadingHomeworkBasket {
    /**
     * Section list currently bound; lookups and flag updates read its readings.
     */
    private OnlineSectionReadingInfo sectionInfo;
    /**
     * Keys are package ids as text and are matched against String.valueOf(packageId).
     */
    private Map<String, OnlineSectionReadingInfo.ReadingInfo> selectedReadings = new LinkedHashMap<>();
    private String basketType;

    public ReadingHomeworkBasket() {

    }

    public boolean addReading(String questionId, @Nullable OnlineSectionReadingInfo.ReadingInfo readingInfo) {
        // size > 2 means three are held, so a fourth is refused with a toast. The check comes
        // before the put, so re-adding an id already held is refused too at that size.
        if (selectedReadings.size() > 2 && !TextUtils.equals(basketType, "1")) {
            ToastUtil.showToast(App.getApp(), "1份练习最多布置3篇阅读题");
            return false;
        }
        if (selectedReadings != null) {
            if (readingInfo == null) {
                // Without a supplied info the bound list is searched, falling back to an empty
                // ReadingInfo built from an empty JSONObject.
                selectedReadings.put(questionId, findReadingInfo(questionId));
            } else {
                selectedReadings.put(questionId, readingInfo);
            }
        }
        updateSelectionState();
        return true;
    }

    public Map<String, OnlineSectionReadingInfo.ReadingInfo> getSelectedReadings() {
        return selectedReadings;
    }

    public void removeReading(String questionId) {
        if (selectedReadings != null && selectedReadings.containsKey(questionId)) {
            selectedReadings.remove(questionId);
        }
        updateSelectionState();
    }

    /**
     * Scans keys with TextUtils.equals instead of using containsKey, so a null id matches a null
     * key.
     */
    public boolean containsReading(String questionId) {
        boolean isContains = false;
        for (String key : selectedReadings.keySet()) {
            if (TextUtils.equals(questionId, key)) {
                isContains = true;
            }
        }
        return isContains;
    }

    public int getReadingCount() {
        int count = 0;
        if (selectedReadings != null) {
            count = selectedReadings.size();
        }
        return count;
    }

    /**
     * Flags are reset while sectionInfo is still bound, so the list bound last loses its selected
     * flags before it is released.
     */
    public void clearSelection() {
        selectedReadings.clear();
        updateSelectionState();
        sectionInfo = null;
    }

    public List<String> getReadingIds() {
        List<String> list = new ArrayList<>();
        for (String key : selectedReadings.keySet()) {
            // Each id pairs the reading's sectionId with the key, e.g. section "12" and key "345"
            // give "12|345".
            list.add(selectedReadings.get(key).sectionId + "|" + key);
        }
        return list;
    }

    /**
     * Already-selected readings replace their matching list items, matched by package id, so the
     * list and the basket share the same objects.
     */
    public void setSectionInfo(OnlineSectionReadingInfo sectionInfo, String type) {
        this.sectionInfo = sectionInfo;
        this.basketType = type;
        if (this.sectionInfo != null && this.sectionInfo.readings != null) {
            Iterator<String> iterator = selectedReadings.keySet().iterator();
            while (iterator.hasNext()) {
                String questionId = iterator.next();
                // Every reading in the list that has a package with this id is replaced by the
                // selected object; the break only leaves the package loop.
                for (int i = 0; i < sectionInfo.readings.size(); i++) {
                    OnlineSectionReadingInfo.ReadingInfo readingInfo = sectionInfo.readings.get(i);
                    if (readingInfo.packageList == null) {
                        continue;
                    }
                    for (OnlineSectionReadingInfo.PackageInfo packageInfo : readingInfo.packageList) {
                        if (TextUtils.equals(String.valueOf(packageInfo.packageId), questionId)) {
                            OnlineSectionReadingInfo.ReadingInfo info = selectedReadings.get(questionId);
                            sectionInfo.readings.set(i, info);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * When several readings match, the last one wins because the loop does not stop early.
     */
    private OnlineSectionReadingInfo.ReadingInfo findReadingInfo(String questionId) {
        OnlineSectionReadingInfo.ReadingInfo info = new OnlineSectionReadingInfo.ReadingInfo(new JSONObject());
        if (sectionInfo == null || sectionInfo.readings == null) {
            return info;
        }
        for (OnlineSectionReadingInfo.ReadingInfo readingInfo : sectionInfo.readings) {
            for (OnlineSectionReadingInfo.PackageInfo packageInfo : readingInfo.packageList) {
                if (TextUtils.equals(String.valueOf(packageInfo.packageId), questionId)) {
                    info = readingInfo;
                }
            }
        }
        return info;
    }

    public int getSelectedCount() {
        if (selectedReadings != null) {
            return selectedReadings.size();
        }
        return 0;
    }

    /**
     * Clears every package flag in the bound list, then flags, within each selected reading, only
     * the package whose id equals its key.
     */
    private void updateSelectionState(){
        if (sectionInfo != null && sectionInfo.readings != null){
            for (OnlineSectionReadingInfo.ReadingInfo info:sectionInfo.readings) {
                if (info.packageList != null){
                    for (OnlineSectionReadingInfo.PackageInfo packageInfo:info.packageList) {
                        packageInfo.isSelected = false;
                    }
                }
            }
        }

        // Because setSectionInfo put the selected objects into the list, flags set here appear in
        // the list too; a reading that was not swapped in is flagged only on the basket's object.
        for (String key:selectedReadings.keySet()) {
            OnlineSectionReadingInfo.ReadingInfo readingInfo = selectedReadings.get(key);
            for (OnlineSectionReadingInfo.PackageInfo packageInfo : readingInfo.packageList) {
                if (TextUtils.equals(String.valueOf(packageInfo.packageId), key)) {
                    packageInfo.isSelected = true;
                }
            }
        }
    }
}
