/* Stand-in for Firebase's RemoteMessage under its obfuscated name: carries the message's data map. */
package com.google.firebase.messaging;

import java.util.Map;

public class a_2 {

    private final Map<String, String> data;

    public a_2(Map<String, String> data) {
        this.data = data;
    }

    /** getData(). */
    public Map<String, String> a() {
        return data;
    }
}
