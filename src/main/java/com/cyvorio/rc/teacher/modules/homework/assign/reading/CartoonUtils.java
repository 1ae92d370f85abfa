/*
 * Decodes cartoon packages into a freshly emptied directory and lists the decoded files in numeric
 * page order.
 */
package com.cyvorio.rc.teacher.modules.homework.assign.reading;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CartoonUtils {

    /**
     * 解码
     */
    public static boolean decodeCartoon(File fileIn, File dirOut) {
        // Earlier output is removed first; if that leaves the directory non-empty, the check below
        // returns false without decoding.
        if (dirOut.exists()) {
            FileUtils.deleteDir(dirOut.getAbsolutePath());
        }
        CartoonDecoder decoder = new CartoonDecoder();
        if (!dirOut.exists() || dirOut.list() == null || dirOut.list().length == 0) {
            decoder.prepare();
            return decoder.decode(fileIn.getAbsolutePath(), dirOut.getAbsolutePath());
        }
        return false;
    }

    /**
     * Returns null when the directory is empty or unreadable, but an empty list when nothing
     * matches; matches are non-hidden names containing name and not ending in .mp3 or .txt.
     */
    public static ArrayList<String> listSortedFiles(final String name, File file) {

        ArrayList<String> paths = new ArrayList<String>();
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains(name) && !files[i].getName().endsWith(".mp3") && !files[i].getName().endsWith(".txt") && !files[i].isHidden()) {
                paths.add(files[i].getAbsolutePath());
            }
        }
        Collections.sort(paths, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return compareByNumber(lhs, rhs);
            }

            public int compareByNumber(String lhs, String rhs) {
                String v1 = baseName(new File(lhs));
                String v2 = baseName(new File(rhs));
                // Orders by the number left after removing name from the base name: with name
                // page, page2.jpg gives 2 and page10.jpg gives 10, so page2 comes first, unlike
                // plain string order.
                int i1 = parseNumber(v1.replace(name, ""));
                int i2 = parseNumber(v2.replace(name, ""));
                return i1 - i2;
            }

            private String baseName(File f) {
                // Names without a dot are taken whole because FileUtils.getBaseName cuts at the
                // first dot and throws without one.
                return f.getName().indexOf('.') < 0 ? f.getName() : FileUtils.getBaseName(f);
            }

            private int parseNumber(String s) {
                try {
                    // Any remainder that is not an integer, including an empty one, counts as 0.
                    return Integer.valueOf(s);
                } catch (Exception e) {
                    return 0;
                }
            }
        });
        return paths;
    }
}
