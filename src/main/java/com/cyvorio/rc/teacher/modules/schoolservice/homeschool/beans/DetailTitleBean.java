/*
 * Plain holder for a title, a subtitle and an order number.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.homeschool.beans;

public class DetailTitleBean {

    public String title;   //标题
    public String subtitle; //副标题
    public int order;

}
