/*
 * Holds a String map in a Serializable wrapper; writing it out works only if the stored map
 * implementation is itself serializable.
 */
package com.cyvorio.rc.teacher.modules.utils;

import java.io.Serializable;
import java.util.Map;

/**
 * 可放入Bundle传递的Map
 */
public class SerializableMap implements Serializable {

    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
