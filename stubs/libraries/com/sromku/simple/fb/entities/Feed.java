// Stand-in for simple-fb's Feed (Facebook publishing is not rebuilt here).
package com.sromku.simple.fb.entities;

public class Feed {
    private Feed() {
    }

    /**
     * Every setter here drops its argument, so a built feed carries no content.
     */
    public static class Builder {
        public Builder setMessage(String message) {
            return this;
        }

        public Builder setName(String name) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setPicture(String picture) {
            return this;
        }

        public Builder setLink(String link) {
            return this;
        }

        public Builder addAction(String name, String link) {
            return this;
        }

        public Feed build() {
            return new Feed();
        }
    }
}
