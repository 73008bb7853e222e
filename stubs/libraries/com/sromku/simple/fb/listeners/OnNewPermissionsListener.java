// Stand-in for simple-fb's permissions listener (Facebook sign-in is not rebuilt here).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public abstract class OnNewPermissionsListener {
    public abstract void onSuccess(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions);

    public abstract void onCancel();

    public abstract void onFail(String reason);

    public abstract void onException(Throwable throwable);
}
