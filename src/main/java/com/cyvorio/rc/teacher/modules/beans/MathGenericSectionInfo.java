/*
 * Parses one section object into its id, its name and a list of packages. Each package is built
 * from one entry of the "list" array, using this section's id and name and the caller's type.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MathGenericSectionInfo {

    public int sectionId;
    public String sectionName;
    public List<MathGenericPackageBean> packages = new ArrayList<>(0);

    public MathGenericSectionInfo(int type, JSONObject jsonObject) {
        if (jsonObject != null) {
            sectionId = jsonObject.optInt("sectionId");
            sectionName = jsonObject.optString("sectionName");

            JSONArray array = jsonObject.optJSONArray("list");
            if (array != null) {
                JSONObject childObject;
                MathGenericPackageBean packageBean;
                for (int i = 0, count = array.length(); i < count; i++) {
                    // A non-object entry yields null here, and the package built from it carries
                    // only the type and section fields.
                    childObject = array.optJSONObject(i);

                    packageBean = new MathGenericPackageBean(type, sectionId, sectionName, childObject);
                    packages.add(packageBean);
                }
            }
        }
    }

}
