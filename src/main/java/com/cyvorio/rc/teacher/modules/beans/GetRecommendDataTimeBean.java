/*
 * Plain holder with no parsing. It has two lists of ListBean, where each bean pairs a name or date
 * with lists of strings, and every list starts empty rather than null.
 */
package com.cyvorio.rc.teacher.modules.beans;

import java.util.ArrayList;

//获取推荐的日期和时间
public class GetRecommendDataTimeBean {
    public ArrayList<ListBean> list = new ArrayList<>();



    public ArrayList<ListBean> beans = new ArrayList<>();

    public static class ListBean {
        public String name;
        public ArrayList<String> items = new ArrayList<>();

        public String date;
        public ArrayList<String> times = new ArrayList<>();
    }
}
