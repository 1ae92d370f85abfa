/*
 * Container for a notice list, an advertisement list and settings, all created non-null at
 * construction and not filled by any parse here.
 */
package com.cyvorio.rc.teacher.modules.beans;

import com.solsabex.framework.datacache.BaseObject;

import java.util.ArrayList;
import java.util.List;

public class OnlineNoticeInfo extends BaseObject {


    public List<NoticeItem> noticeItems = new ArrayList<NoticeItem>();

    public List<AdvItem> advItems = new ArrayList<AdvItem>();

    public OnlineConfigSettingsInfo settings  = new OnlineConfigSettingsInfo();

}
