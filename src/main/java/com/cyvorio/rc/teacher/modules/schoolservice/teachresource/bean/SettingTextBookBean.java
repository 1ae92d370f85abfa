/*
 * Groups one subject option with its textbook options. The list reference is stored as passed, not
 * copied.
 */
package com.cyvorio.rc.teacher.modules.schoolservice.teachresource.bean;

import java.util.List;

public class SettingTextBookBean {

    public TextSelectBean textBook;
    public List<TextSelectBean> textbooks;

    public SettingTextBookBean(TextSelectBean textBook,List<TextSelectBean> textbooks){
        this.textBook=textBook;
        this.textbooks=textbooks;
    }

}
