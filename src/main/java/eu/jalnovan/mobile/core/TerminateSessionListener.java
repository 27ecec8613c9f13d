package eu.jalnovan.mobile.core;

import android.util.Log;

import com.a.b.p;

import org.json.JSONObject;

/**
 * A success reply is only logged. Any other reply is ignored.
 */
final class TerminateSessionListener implements p.b_2 {

        private final String token;

        private TerminateSessionListener(String token) {
            this.token = token;
        }

        public static p.b_2 create(String token) {
            return new TerminateSessionListener(token);
        }

        @Override
        public void a(Object object) {
            JSONObject response = (JSONObject) object;

            if (response.has("success")) {
                Log.d("terminate old session", "session terminated");
            }
        }
    }
