/*
 * Parses the JSON template file into a map from each name to its gestures. The file is an array of
 * objects, each holding a name under "t" and, under "p", a list of flat number arrays read as
 * consecutive x, y pairs. The constructor creates the file's parent directories if they are
 * missing. parse returns an empty map when the file is absent.
 */
package com.solsabex.handwriting.templates.parser;

import com.solsabex.handwriting.Gesture;
import com.solsabex.handwriting.TPoint;
import com.solsabex.handwriting.templates.TemplateParser;
import com.solsabex.handwriting.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser implements TemplateParser {
    private File file = null;

    public JsonParser(File templateFile) {
        this.file = templateFile;

        // ensure the parent directory exists.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
    }

    @Override
    public HashMap<String, List<Gesture>> parse() {
        HashMap<String, List<Gesture>> cache = new HashMap<String, List<Gesture>>();

        try {
            if (file.exists()) {
                String templates = FileUtils.readText(file, "utf-8");

                JSONArray letters = new JSONArray(templates);

                for (int i = 0; i < letters.length(); i++) {
                    // Entries that are not objects, or that lack a "p" array, are skipped.
                    JSONObject letter = letters.optJSONObject(i);
                    if (letter == null) {
                        continue;
                    }
                    String name = letter.optString("t");
                    List<Gesture> alts = new ArrayList<Gesture>();
                    JSONArray altsData = letter.optJSONArray("p");
                    if (altsData == null) {
                        continue;
                    }

                    for (int j = 0; j < altsData.length(); j++) {
                        // getJSONArray throws for a non-array entry, and that clears the whole
                        // map.
                        JSONArray points = altsData.getJSONArray(j);
                        Gesture gesture = new Gesture();

                        for (int k = 0; k < points.length(); k += 2) {
                            // For an odd length, optDouble on the missing last index gives NaN:
                            // [10, 20, 30] yields (10, 20) and (30, NaN).
                            double x = points.optDouble(k);
                            double y = points.optDouble(k + 1);
                            gesture.addPoint(new TPoint((float) x, (float) y));
                        }
                        
                        alts.add(gesture);
                    }
                    
                    // A repeated name replaces the earlier gestures.
                    cache.put(name, alts);
                }
            }
        } catch (JSONException e) {
            // A file that fails midway yields an empty map, not the letters parsed before the error.
            e.printStackTrace();
            cache.clear();
        }

        return cache;
    }
}
