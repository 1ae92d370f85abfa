/*
 * Holds the sections of questions picked for a math final review, keyed by section id in a sorted
 * map. loadFromJson rebuilds it from a server response with one section. putEntry adds, trims or
 * removes a section, and buildQuestionResult flattens sections into one result list. Several
 * methods change the MathEntry and MultiQuestionInfo objects they receive in place.
 */
package com.cyvorio.rc.teacher.modules.services.assign;

import android.text.TextUtils;
import android.util.SparseArray;

import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineResultQuestion;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.MathEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MathFinalReviewBasket {

    /**
     * Set only by loadFromJson, from the response's expectedTime.
     */
    private long expectedTime;

    public long getExpectedTime() {
        return expectedTime;
    }

	// 数字键按数值排序，否则按哈希值排序
	public SortedMap<String, MathEntry> entries = new TreeMap<String, MathEntry>(new Comparator<String>() {
        // Example: as numbers, "2" sorts before "10", whereas string order would put "10" first.
        @Override
        public int compare(String keyA, String keyB) {
            try {
                // Two keys that compare as 0 are merged by TreeMap, so non-numeric keys with equal
                // hashes collide.
                return Integer.compare(Integer.valueOf(keyA), Integer.valueOf(keyB));
            } catch (Exception e) {}
            return Integer.compare(keyA.hashCode(), keyB.hashCode());
        }
    });

	public SparseArray<OnlineResultQuestion> resultQuestions;
	private HashMap<String, MathEntry> entryMap = new HashMap<String, MathEntry>();
	private HashMap<String, List<MultiQuestionInfo>> typeQuestionMap = new HashMap<String, List<MultiQuestionInfo>>();
	private HashMap<String, List<MultiQuestionInfo>> sectionQuestionMap = new HashMap<String, List<MultiQuestionInfo>>();
	
	public List<MathEntry> getEntryList() {
		List<MathEntry> list = new ArrayList<MathEntry>();
		// Values come out in the sorted key order of entries.
		for (String key : entries.keySet()) {
			list.add(entries.get(key));
		}
		return list;
	}
	
	public List<String> getEntryKeys() {
		List<String> questions = new ArrayList<String>();
		List<MathEntry> list = getEntryList();
		if (!list.isEmpty()) {
			for (MathEntry map : list) {
				if (map != null && !map.questions.isEmpty()) {
					// Gathers the question keys of every non-null section with questions, in
					// section order.
					for (String key : map.questions.keySet()) {
						questions.add(key);
					}
				}
			}
		}
		return questions;
	}
	
	public void putEntry(MathEntry entry) {
		// For a section already present, the passed entry is changed but the stored entry is not
		// replaced; with selectCount 0, the section is removed and the passed entry's questions
		// are cleared.
		if (entries.containsKey(entry.sectionId)) {
			if (entry.selectCount == 0) {
				entries.remove(entry.sectionId);
				entry.questions.clear();
			} else {
				// 只保留前 selectCount 道题
				if(entry.selectCount < entry.questions.size()) {
					int size = entry.questions.size();
					Object[] keys = entry.questions.keySet().toArray();
					// Keeps the first selectCount keys in the questions map's iteration order;
					// e.g. 5 questions with selectCount 3 removes keys[4], then keys[3].
					for (int i = size; i > entry.selectCount; i--) {
						entry.questions.remove(keys[i - 1]);
					}
				}
			}
		} else {
			// A new section is stored as given, without trimming to selectCount.
			entries.put(entry.sectionId, entry);	
		}
	}
	
	public int[] getCountsByType() {
		int[] ret = new int[2];
		for (String key : entries.keySet()) {
			MathEntry entry = entries.get(key);
			// Sums selectCount, not the question count: type 1 adds into slot 0, and any other
			// type into slot 1.
			if (entry.type == 1) {
				ret[0] += entry.selectCount;
			} else {
				ret[1] += entry.selectCount;
			}
		}
		return ret;
	}
	
	public void clearAll() {
		// Resetting each entry before clearing the map makes entry objects still referenced
		// outside it read as empty.
		for (String key : entries.keySet()) {
			MathEntry entry = entries.get(key);
			entry.selectCount = 0;
			entry.questions.clear();
		}
		entries.clear();
		if (resultQuestions != null) {
			resultQuestions.clear();
		}
	}
	
	public OnlineResultQuestion buildResult() {
		// Flattens the basket's own sections with report id "0".
		return buildQuestionResult("0", entries);
	}
	
	public OnlineResultQuestion buildQuestionResult(String reportId, Map<String, MathEntry> mapEntries) {
		OnlineResultQuestion result = new OnlineResultQuestion();
		Set<Entry<String, MathEntry>> entrySet = mapEntries.entrySet();
		for (Iterator<Entry<String, MathEntry>> ite = entrySet.iterator(); ite
				.hasNext();) {
			Entry<String, MathEntry> entry = ite.next();
			MathEntry map = entry.getValue();
			Set<Entry<String, MultiQuestionInfo>> tempSet = map.questions.entrySet();
			for (Iterator<Entry<String, MultiQuestionInfo>> ite1 = tempSet.iterator(); ite1.hasNext();) {
				Entry<String, MultiQuestionInfo> entry1 = ite1.next();
				// The question objects themselves are tagged and added, not copies, so these
				// fields stay set on them; sectionQuestionCount is the size of that section's
				// question map.
				MultiQuestionInfo info = entry1.getValue();
				info.entryTitle = map.title;
				info.selected = false;
				info.sectionId = map.sectionId;
				info.entryName = map.name;
				info.sectionQuestionCount = map.questions.size();
				info.reportId = reportId;
				result.questionList.add(info);
			}
		}
		return result;
	}
	
	public void loadFromJson(JSONObject json) {
		Object data = json.opt("data");
		// With no "data" value the basket is left as it was; when data is present but not an
		// object, the sections are cleared and nothing is added.
		if (data != null) {
			JSONObject obj = json.optJSONObject("data");
			
			entries.clear();
			
			if (obj == null) {
				return;
			}

			MathEntry entry = new MathEntry();
			if (obj.has("questionList")) {
				JSONArray array = obj.optJSONArray("questionList");
				entry.sectionId = obj.optString("courseSectionId");
				// An empty courseSectionId returns early, leaving the basket empty.
				if (TextUtils.isEmpty(entry.sectionId)) {
					return;
				}
				expectedTime = obj.optLong("expectedTime");

				Set<String> seenIds = new HashSet<>();
				for(int i =0 ; array != null && i < array.length(); i++) {
					try {
						MultiQuestionInfo info = new MultiQuestionInfo(array.optJSONObject(i));
						// Storage uses the index; a question id already present is skipped.
						if(seenIds.add(info.questionId)) {
							entry.questions.put(i+"", info);
						}
					} catch (Exception e) {

					}
				}
			}
			// selectCount equals the number of kept questions, and the map was just cleared, so
			// putEntry stores the whole section.
			entry.selectCount  = entry.questions.size();
			putEntry(entry);
		}
	}
}
