/*
 * Holds one node of a place tree built from JSON with short keys, where each node links down to
 * its children and back up to its parent. One parse call on the root recurses through every "l"
 * array, so it builds the whole tree. equals and hashCode look only at code, which is read from
 * "f", so two nodes with the same code are treated as one entry in sets and maps.
 */
package com.cyvorio.rc.teacher.modules.beans;

import android.text.TextUtils;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市资源信息
 */
public class CityItem extends BaseObject implements  Serializable {
    public boolean selected;
    public String name;
    public String initial;
    public String sortKey;
    public String firstLetter;

    public String key;
    public String value;
    public String code;
    public boolean expanded = false;
    public List<CityItem> children;
    public CityItem parent;

    @Override
    public void parse(JSONObject jsonObject) {
        super.parse(jsonObject);
        if (jsonObject != null) {
            key = jsonObject.optString("k");
            value = jsonObject.optString("v");
            code = jsonObject.optString("f");
            name = jsonObject.optString("name");
            initial = jsonObject.optString("initial");
            sortKey = jsonObject.optString("sortKey");
            if (jsonObject.has("l")) {
                children = new ArrayList<>();
                JSONArray array = jsonObject.optJSONArray("l");
                for (int i = 0; array != null && i < array.length(); i++) {
                    CityItem item = new CityItem();
                    item.parse(array.optJSONObject(i));
                    item.parent = this;
                    children.add(item);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof CityItem)) {
            return false;
        }else if(this == obj){
            return true;
        }else{
            // Two items whose code is null compare as equal, because TextUtils.equals treats two
            // nulls as equal; hashCode gives 0 for them to match.
            return  TextUtils.equals(code, ((CityItem) obj).code);
        }
    }

    @Override
    public int hashCode() {
        return code == null ? 0 : code.hashCode();
    }
}
