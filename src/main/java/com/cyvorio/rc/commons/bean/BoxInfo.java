package com.cyvorio.rc.commons.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class BoxInfo implements Serializable{
    public String boxId;		//	String	宝箱id
    public int boxType ;		//	int	    宝箱类型
    public int costType;		//	int	    开箱类型	1 积分, 2金币
    public int costValue ;		//	int	    金币或者能量的具体值
    public int status ;		    //	int	    状态	0未开启	1已开启


    public BoxInfo(){}

    /**
     * A null json leaves every field at its default; a missing key gives "" for strings and 0 for
     * ints.
     */
    public BoxInfo(JSONObject json){
        if (json != null){
            // The key is "boxID" with capital ID, unlike the field name.
            boxId = json.optString("boxID");
            boxType = json.optInt("boxType");
            costType = json.optInt("costType");
            costValue = json.optInt("costValue");
            status = json.optInt("status");
        }

    }
}
