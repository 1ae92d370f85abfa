/*
 * Plain serializable profile record. toString joins the four fields with commas in declaration
 * order and prints null for unset ones.
 */
package com.cyvorio.im.database;

import java.io.Serializable;

/**
 * IM用户资料：环信用户名、用户id、昵称、头像，存于im_profile_table
 */
public class IMProfile implements Serializable {
    public String username;
    public String userId;
    public String nickname;
    public String photoUrl;

    @Override
    public String toString() {
        return username + "," + userId + "," + nickname + "," + photoUrl;
    }
}
