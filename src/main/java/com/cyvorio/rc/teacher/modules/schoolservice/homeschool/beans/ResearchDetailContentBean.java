/*
 * Holds plain text, a list of option items, or normal content with text, audio and pictures, and
 * turns the first one present into a string.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

import java.util.List;

public class ResearchDetailContentBean {

    public List<Reserch> items;
    public NormalContent normalContent;
    public String text;


    public class NormalContent {
        public String text;
        public String audioUrl;
        public int audioTime;
        /**
         * Private, yet the outer toString reads it, since Java lets an outer class reach a nested
         * class's private members.
         */
        private List<String> pics;
    }

    public class Reserch {
        public String option;
        public String title;
        public String img;

        @Override
        public String toString() {
            return "option = " + option + ", title = " + title + ", img = " + img;
        }
    }


    /**
     * Non-null text is returned first. If items is null, it returns a summary of normalContent,
     * which then must be set. Otherwise it returns each item's string joined with no separator, so
     * two items give "option = A, title = x, img = poption = B, ...".
     */
    @Override
    public String toString() {
        if (text != null) {
            return text;
        }
        if (items == null) {
            return "DetailContentBean{" +
                    "text='" + normalContent.text + '\'' +
                    ", audioUrl='" + normalContent.audioUrl + '\'' +
                    ", audioTime=" + normalContent.audioTime +
                    ", pic=" + normalContent.pics +
                    '}';
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < items.size(); i++) {
                stringBuffer.append(items.get(i).toString());
            }
            return stringBuffer.toString();
        }
    }
}
