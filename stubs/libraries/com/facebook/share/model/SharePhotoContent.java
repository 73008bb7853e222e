// Stand-in for Facebook's SharePhotoContent (Facebook sharing is not rebuilt here).
package com.facebook.share.model;

public final class SharePhotoContent {
}
