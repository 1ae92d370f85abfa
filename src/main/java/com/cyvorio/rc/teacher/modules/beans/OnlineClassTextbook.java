/*
 * Holds a list of Textbook records for an online class. The class declares no parsing of its own,
 * so textbooks starts empty and each Textbook field stays at its default unless it is assigned
 * directly.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OnlineClassTextbook extends BaseObject implements Serializable {
    public List<Textbook> textbooks = new ArrayList<Textbook>();

    public static class Textbook implements Serializable {

        public String textbookId;
        public String textbookName;
        public int type;
        public String gradeName;
        public String subject;

        public String id;
        public String name;
        public String coverUrl;
        public int stage;
        public String version;
    }


}
