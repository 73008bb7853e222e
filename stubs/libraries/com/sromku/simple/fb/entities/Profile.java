// Stand-in for simple-fb's Profile (Facebook sign-in is not rebuilt here).
package com.sromku.simple.fb.entities;

import java.util.ArrayList;
import java.util.List;

public class Profile {
    private final String id;
    private final String name;
    private final String email;

    public Profile(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Requested fields are kept, but this stub's getProfile ignores them, unlike simple-fb.
     */
    public static class Properties {
        private final List<String> fields;

        private Properties(List<String> fields) {
            this.fields = fields;
        }

        public static class Builder {
            private final List<String> fields = new ArrayList<>();

            public Builder add(String field) {
                fields.add(field);
                return this;
            }

            public Properties build() {
                return new Properties(fields);
            }
        }
    }
}
