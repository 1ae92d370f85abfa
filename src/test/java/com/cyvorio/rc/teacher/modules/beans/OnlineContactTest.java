/*
 * Parses a contact response whose groups each hold a list of contacts, and checks a contact whose
 * JSON has no restStatus field.
 */
package com.cyvorio.rc.teacher.modules.beans;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 联系人 (沟通页的联系人列表): 应答里没有休息状态的家长也列出名字、类型和头像
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineContactTest {

    @Test
    public void aContactWithoutRestStatusKeepsItsNameAndAvatar() throws Exception {
        OnlineContact contacts = new OnlineContact();
        contacts.parse(new JSONObject("{\"code\":\"0\",\"data\":{\"groupList\":[{\"classId\":\"20001\",\"name\":\"三年级1班\","
                + "\"list\":[{\"easemobUsername\":\"50001\",\"name\":\"李明家长\",\"type\":3,\"avatarUrl\":\"/files/a.png\"}]}]}}"));

        // The contact is reached through group 0, built from groupList, and then that group's
        // list.
        OnlineContact.Contact contact = contacts.contactGroups.get(0).contacts.get(0);
        assertEquals("李明家长", contact.name);
        assertEquals(3, contact.type);
        assertEquals("/files/a.png", contact.avatarUrl);
        // restStatus is absent from the JSON, yet the parsed contact must report 3 for it.
        assertEquals(3, contact.restStatus);
    }
}
