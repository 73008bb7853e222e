// Stand-in for simple-fb's profile listener (Facebook sign-in is not rebuilt here).
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {
    public void onComplete(Profile response) {
    }

    public void onThinking() {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
