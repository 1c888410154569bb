// Stand-in for the umeng feedback SDK's user profile (an outside feedback service that can't be
// had here): the contact map.
package com.umeng.fb.model;

import java.util.Map;

public class UserInfo {
    private Map<String, String> contact;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }
}
