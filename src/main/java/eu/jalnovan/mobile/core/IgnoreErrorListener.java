/*
 * Shared error callback that discards every Volley error, so a failed request from
 * UserSession.sendLogoutRequest to end an old session shows nothing.
 */
package eu.jalnovan.mobile.core;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class IgnoreErrorListener implements Response.ErrorListener {

        private static final IgnoreErrorListener INSTANCE = new IgnoreErrorListener();

        /**
         * Private constructor
         */
        private IgnoreErrorListener() { }

        public static Response.ErrorListener getInstance() {
            return INSTANCE;
        }

        @Override
        public void onErrorResponse(VolleyError error) {}
    }
