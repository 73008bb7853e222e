// Stand-in for simple-fb's Privacy (Facebook publishing is not rebuilt here).
package com.sromku.simple.fb.entities;

public class Privacy {
    public enum PrivacySettings {
        ALL_FRIENDS
    }

    private Privacy() {
    }

    public static class Builder {
        public Builder setPrivacySettings(PrivacySettings settings) {
            return this;
        }

        public Privacy build() {
            return new Privacy();
        }
    }
}
