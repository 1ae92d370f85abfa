/*
 * One block of a course description, built either directly from a type and content or from a JSON
 * item.
 */
package com.cyvorio.bukelistening.bean;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;

import org.json.JSONObject;

public class CourseDescription extends BaseObject implements Serializable {
    public String content;
    public int type;

    /**
     * type 1 is an image url in content, 2 is text.
     */
    public CourseDescription(int type, String content) {
        this.type = type;
        this.content = content;
    }

    /**
     * item must be non-null; a missing "type" reads as 0, which is neither 1 nor 2.
     */
    public CourseDescription(JSONObject item) {
        content = item.optString("content");
        type = item.optInt("type");
    }
}
