// Stand-in for simple-fb's publish listener (Facebook publishing is not rebuilt here).
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {
    public void onComplete(String response) {
    }

    public void onThinking() {
    }

    public void onFail(String reason) {
    }

    public void onException(Throwable throwable) {
    }
}
