// Stand-in for Facebook's ShareDialog (Facebook sharing is not rebuilt here): with no Facebook app
// on the machine, no content can be shown.
package com.facebook.share.widget;

public final class ShareDialog {
    public static boolean canShow(Class<?> contentType) {
        return false;
    }
}
