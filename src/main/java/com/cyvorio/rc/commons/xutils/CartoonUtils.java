/*
 * Clears a cartoon directory and decodes into it through CartoonDecoder, and lists the extracted
 * images in numeric order.
 */
package com.cyvorio.rc.commons.xutils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CartoonUtils {
    /**
     * 解析卡通文件到指定文件夹
     */
    public static boolean decodeCartoon(File cartoonFile, File targetDir) {

        if (targetDir.exists()) {
            FileUtils.deleteFile(targetDir.getAbsolutePath());
        }
        CartoonDecoder celoDecoder = new CartoonDecoder();
        // Decoding runs only when the directory is now missing or empty; if deletion left content
        // behind, the method returns false without decoding.
        if(!targetDir.exists() || targetDir.list()== null ||  targetDir.list().length==0){
            celoDecoder.prepare();
            return celoDecoder.decode(cartoonFile.getAbsolutePath(),
                    targetDir.getAbsolutePath());

        }
         return false;
    }

    /**
     * 列出文件名包含前缀的图片，按编号排序
     */
    public static ArrayList<String> listCartoonFiles(final String prefix,File dir ) {



        ArrayList<String> list = new ArrayList<String>();
        File[] files = dir.listFiles();
        // Returns null, not an empty list, when the directory is empty or cannot be listed.
        if (files == null||files.length == 0)
            return null;
        for (int i = 0; i < files.length; i++) {
            // Keeps visible files whose name contains the prefix and does not end in .mp3 or .txt.
            if(!files[i].getName().contains(prefix)||files[i].getName().endsWith(".mp3")
                    ||files[i].getName().endsWith(".txt")||files[i].isHidden() ) {//隐藏文件
                continue;
            }
            list.add(files[i].getAbsolutePath());
        }
        Collections.sort(list, new Comparator() {//按顺序排列
            @Override
            public int compare(Object f1, Object f2) {
                return compareByNumber((String) f1, (String) f2);
            }

            public int compareByNumber(String f1, String f2) {
                String name1 = FileUtils.getFileName(new File(f1));
                String name2 = FileUtils.getFileName(new File(f2));
                // Sorts by the number left after removing the prefix, so 2 comes before 10 where
                // string order would not; a remainder that does not parse as an integer counts as
                // 0.
                String n1 = name1.replace(prefix, "");
                String n2 = name2.replace(prefix, "");
                return parseNumber(n1) - parseNumber(n2);
            }

            private int parseNumber(String text) {
                try {
                    return Integer.valueOf(text);
                } catch (Exception e) {
                    return 0;
                }
            }

        });
        return list;
    }

}
