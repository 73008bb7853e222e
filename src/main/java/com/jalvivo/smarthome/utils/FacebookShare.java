/*
 * Wraps the SimpleFacebook library for one Activity. configureFacebook installs a library-wide
 * configuration built from the app id resource, the package name and the static permissions array.
 * Instances then post feeds and photos, list granted permissions, forward activity results and
 * start login. Every publish reports its outcome only through log output; nothing is returned to
 * callers. postToWall uses the held instance, while postFeed, uploadphoto and the permission
 * request fetch SimpleFacebook.getInstance() each time.
 */
package com.jalvivo.smarthome.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.jalvivo.smarthome.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.sromku.simple.fb.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FacebookShare {

    private static final String TAG = "FacebookShare";
    /**
     * Only AUTO_POST_TYPE changes behaviour in postToWall; any other value, MANUNAL_POST_TYPE
     * included, takes the default path.
     */
    public static final int AUTO_POST_TYPE = 3;
    public static final int MANUNAL_POST_TYPE = 4;

    private static final int LOGIN_FOR_READ = 1;
    private static final int LOGIN_FOR_PUBLISH = 2;

    /**
     * Permissions placed in the configuration by configureFacebook; the array is static,
     * package-visible and not final, so all instances see any change to it.
     */
    static Permission[] permissions = new Permission[]{
            Permission.USER_PHOTOS,
            Permission.EMAIL,
            Permission.PUBLISH_ACTION,
    };

    private Activity mActivity;
    private SimpleFacebook mSimpleFacebook;
    public static boolean IS_LONGING = false;

    public interface GetDisplayNameCallback {
        public void onFinish(String displayname);
    }

    /**
     * Keeps the SimpleFacebook instance for this activity for later login, publish and
     * onActivityResult calls.
     */
    public FacebookShare(Activity activity){
        mActivity = activity;
        mSimpleFacebook = SimpleFacebook.getInstance(activity);
        if (mSimpleFacebook == null)
            mSimpleFacebook = SimpleFacebook.getInstance(activity);
    }

    /**
     * Reads the app id from resources and uses the package name as namespace.
     */
    public static void configureFacebook(Context c) {
        SimpleFacebookConfiguration configuration =
                new SimpleFacebookConfiguration.Builder()
                        .setAppId(c.getString(R.string.facebook_app_id))
                        .setNamespace(c.getPackageName())
                        .setPermissions(permissions)
                .build();
        SimpleFacebook.setConfiguration(configuration);
    }

    /**
     * Builds an HTML string, e.g. permissions email and user_photos give "Granted permissions<br>●
     * email ●<br>● user_photos ●<br>", which Html.fromHtml renders as lines in a short toast;
     * order follows the set's iterator.
     */
    public void showGrantedPermissions(final Context act) {
        String res = "Granted permissions<br>";
        final Set<String> grantedPermissions = SimpleFacebook.getInstance().getGrantedPermissions();
        res += Utils.join(grantedPermissions.iterator(), "<br>", new Utils.Process<String>() {
            @Override
            public String process(String pItem) {
                Log.d(TAG, "showGrantedPermissions :" + pItem);
                return "● " + pItem + " ●";
            }
        });
        res += "<br>";
        Toast.makeText(act, Html.fromHtml(res), Toast.LENGTH_SHORT).show();
        Log.d(TAG, res);
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Forwards the host Activity's result to SimpleFacebook; nothing happens when no instance is
     * held.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSimpleFacebook != null)
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes no properties and showDialog false to the nine-argument form.
     */
    public void postToWall(Activity activity, String des, String name, String caption,
                           String urlImg, String link, final int type) {
        postToWall(activity, des, name, caption, urlImg, link, null, type, false);
    }

    /**
     * Delegates with the same arguments as the seven-argument postToWall.
     */
    public void postToWallWithoutDialog(Activity activity, String des, String name, String caption,
                           String urlImg, String link, final int type) {
        postToWall(activity, des, name, caption, urlImg, link, null, type, false);
    }

    public void postToWall(Activity activity, String des, String name, String caption,
                           String urlImg, String link, String properties, final int type, final boolean showDialog) {
        String msg1 = "Share App";
        String des1 = des;
        // For AUTO_POST_TYPE des becomes the post message and the description is blank; otherwise
        // the message is "Share App" and des is the description. Example: des "Hi" with type 3
        // gives message "Hi" and description ""; with type 4, message "Share App" and description
        // "Hi".
        if (type == AUTO_POST_TYPE) {
            msg1 = des;
            des1 = "";
        }
        // name and link are used both as feed fields and as the post's single action.
        final Feed feed = new Feed.Builder()
                .setMessage(msg1)
                .setName(name)
                .setCaption(caption)
                .setDescription(des1)
                .setPicture(urlImg)
                .setLink(link)
                .addAction(name, link)
                .build();

        // Fetches an instance for the given activity when none is held.
        if(mSimpleFacebook == null)
            mSimpleFacebook = SimpleFacebook.getInstance(activity);

        // The second argument is true for every type except AUTO_POST_TYPE; the listener only logs
        // each outcome.
        mSimpleFacebook.getInstance().publish(feed,(type!=AUTO_POST_TYPE),new OnPublishListener() {
            @Override
            public void onException(Throwable throwable) {
                Log.d(TAG, "publish onException");
            }

            @Override
            public void onFail(String reason) {
                Log.d(TAG, "publish onFail : " + reason);
            }

            @Override
            public void onThinking() {
                Log.d(TAG, "publish onThinking");
            }

            @Override
            public void onComplete(String response) {
                Log.d(TAG, "publish onComplete : " + response);
            }
        });
    }

    public void checkValidToken(){
    }


    /**
     * Asks for the configured permissions plus USER_FRIENDS; accepted and declined lists are only
     * logged.
     */
    private void requestPermistion(final Activity act) {
        Permission[] permissions = new Permission[]{
                Permission.USER_PHOTOS,
                Permission.EMAIL,
                Permission.PUBLISH_ACTION,
                Permission.USER_FRIENDS
        };
        SimpleFacebook.getInstance().requestNewPermissions(permissions , new OnNewPermissionsListener() {

            @Override
            public void onFail(String reason) {
                Log.d(TAG,"requestNewPermissions onFail");
            }

            @Override
            public void onException(Throwable throwable) {
                Log.d(TAG,"requestNewPermissions onException " + throwable.toString());

            }

            @Override
            public void onCancel() {
                Log.d(TAG,"requestNewPermissions onCancel ");

            }

            @Override
            public void onSuccess(String accessToken, List<Permission> acceptedPermissions,
                                  List<Permission> declinedPermissions) {
                Log.d(TAG,"requestNewPermissions onSuccess ");
            }
        });
    }

    /**
     * Starts login on the held instance, so mSimpleFacebook must be non-null here; every listener
     * callback is empty.
     */
    public void login(final int type, final ArrayList<String> permission) {
        OnLoginListener onLoginListener = new OnLoginListener() {

            @Override
            public void onFail(String reason) {
            }

            @Override
            public void onException(Throwable throwable) {
            }

            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
            }

            @Override
            public void onCancel() {
            }
        };
        mSimpleFacebook.login(onLoginListener);
    }

    /**
     * Short form: message and caption are passed as null.
     */
    public void postFeed(String name, String description, String pictureUri, String link) {
       postFeed(null,name,null,description,pictureUri,link);
    }

    public void postFeed(String message, String name, String caption, String description, String picturUri, String link) {
        Feed feed = new Feed.Builder()
                .setMessage(message)
                .setName(name)
                .setCaption(caption)
                .setDescription(description)
                .setPicture(picturUri)
                .setLink(link)
                .build();

        // Publishes with true as the second argument; success, failure and exceptions are only
        // logged.
        SimpleFacebook.getInstance().publish(feed, true, new OnPublishListener() {
            @Override
            public void onComplete(String response) {
                Log.d(TAG,"publish feed successfully: " + response);
            }

            @Override
            public void onFail(String reason) {
                Log.d(TAG,"publish feed faild: " + reason);
            }

            @Override
            public void onException(Throwable throwable) {
                Log.d(TAG,"publish feed exception: " + throwable);
            }
        });
    }

    /**
     * Static check that ShareDialog can present photo content on this device.
     */
    public static boolean isCanUploadPhoto(){
        return ShareDialog.canShow(SharePhotoContent.class);
    }

    /**
     * Photos are published only when ShareDialog can show photo content; otherwise the call only
     * logs.
     */
    public void uploadphoto(String message, Bitmap image, String userId) {
        boolean canPresentShareDialogWithPhotos = ShareDialog.canShow(SharePhotoContent.class);
        Log.d("uploadphoto", "uploadphoto canPresentShareDialogWithPhotos = "
                + canPresentShareDialogWithPhotos);
        if(canPresentShareDialogWithPhotos)
            uploadphoto(message,image,userId,null);
    }

    public void uploadphoto(String message, Bitmap image, String userId, String properties) {
        // A null image logs and returns without publishing.
        if (image == null) {
            Log.d("test","uploadphoto image null====nullllllll");
            return;
        } else {
            // Photos are shared with ALL_FRIENDS privacy.
            Privacy privacy = new Privacy.Builder()
                    .setPrivacySettings(Privacy.PrivacySettings.ALL_FRIENDS)
                    .build();

            // The photo name is message and userId concatenated directly: "Look " and "42" give
            // "Look 42", and a null message gives "null42".
            Photo photo = new Photo.Builder()
                    .setName(message + userId)
                    .setImage(image)
                    .setPrivacy(privacy)
                    .build();

            SimpleFacebook.getInstance().publish(photo, true, new OnPublishListener() {
                @Override
                public void onException(Throwable throwable) {
                    Log.d(TAG, "uploadphoto onException : " + throwable.toString());
                }

                @Override
                public void onFail(String reason) {
                    Log.d(TAG, "uploadphoto onFail : ");
                }

                @Override
                public void onThinking() {
                    Log.d(TAG, "uploadphoto onThinking : ");
                }

                @Override
                public void onComplete(String response) {
                    Log.d(TAG, "uploadphoto onComplete : " + response);

                }
            });
        }
    }

}
