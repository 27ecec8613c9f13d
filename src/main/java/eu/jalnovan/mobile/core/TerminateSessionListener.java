/*
 * Success callback for UserSession.sendLogoutRequest, which asks the server to end one session
 * key; it only writes a debug log when the reply has a success field.
 */
package eu.jalnovan.mobile.core;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

final class TerminateSessionListener implements Response.Listener {

        private final String token;

        private TerminateSessionListener(String token) {
            this.token = token;
        }

        public static Response.Listener create(String token) {
            return new TerminateSessionListener(token);
        }

        @Override
        public void onResponse(Object object) {
            JSONObject response = (JSONObject) object;

            // A reply without success, such as an error reply, passes silently.
            if (response.has("success")) {
                Log.d("terminate old session", "session terminated");
            }
        }
    }
