// Stand-in for simple-fb's Permission (Facebook sign-in is not rebuilt here).
package com.sromku.simple.fb;

public enum Permission {
    USER_PHOTOS("user_photos"),
    EMAIL("email"),
    PUBLISH_ACTION("publish_actions"),
    USER_FRIENDS("user_friends");

    private final String value;

    Permission(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
