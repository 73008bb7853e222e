// Small replacement for the wificonnect library's StringUtil, which no registry here serves.
package com.intentfilter.wificonnect.helpers;

public class StringUtil {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
