// Stand-in for simple-fb's SimpleFacebook. Facebook sign-in is not rebuilt here: login succeeds
// without Facebook's servers once a configuration is set, and getProfile answers with the profile
// that the system properties simplefb.profile.id, simplefb.profile.name and
// simplefb.profile.email give, or fails when no id is given. Nothing is published.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Only the login paths behave like simple-fb; the rest of the calls are inert here.
 */
public class SimpleFacebook {
    private static SimpleFacebookConfiguration configuration;
    private static SimpleFacebook instance;
    private final Set<String> grantedPermissions = new LinkedHashSet<>();
    private String accessToken;

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    /**
     * This stub ignores the activity, unlike simple-fb, which keeps it for its login and dialogs.
     */
    public static SimpleFacebook getInstance(Activity activity) {
        return getInstance();
    }

    public static SimpleFacebook getInstance() {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public void login(OnLoginListener listener) {
        if (configuration == null) {
            listener.onFail("SimpleFacebook is not configured");
            return;
        }
        accessToken = UUID.randomUUID().toString();
        List<Permission> accepted = Arrays.asList(configuration.getPermissions());
        for (Permission permission : accepted) {
            grantedPermissions.add(permission.getValue());
        }
        listener.onLogin(accessToken, accepted, new ArrayList<Permission>());
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        String id = System.getProperty("simplefb.profile.id");
        if (accessToken == null || id == null) {
            listener.onFail(accessToken == null ? "Not logged in" : "No profile");
            return;
        }
        listener.onComplete(new Profile(id, System.getProperty("simplefb.profile.name"),
                System.getProperty("simplefb.profile.email")));
    }

    public Set<String> getGrantedPermissions() {
        return Collections.unmodifiableSet(grantedPermissions);
    }

    /**
     * This stub always fails here, unlike simple-fb, which asks the user for the extra
     * permissions.
     */
    public void requestNewPermissions(Permission[] permissions, OnNewPermissionsListener listener) {
        listener.onFail("Permissions cannot be requested here");
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        listener.onFail("Publishing is not available here");
    }

    public void publish(Photo photo, boolean withDialog, OnPublishListener listener) {
        listener.onFail("Publishing is not available here");
    }

    /**
     * This is empty in this stub; simple-fb passes the result on to Facebook's login handling.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
