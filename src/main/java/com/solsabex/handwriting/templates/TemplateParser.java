/*
 * Each name maps to a list, so one character can have several template gestures.
 */
package com.solsabex.handwriting.templates;

import com.solsabex.handwriting.Gesture;

import java.util.HashMap;
import java.util.List;

/**
 * 读取字符模板：字符名到其笔迹
 */
public interface TemplateParser {
    HashMap<String, List<Gesture>> parse();
}
