package eu.jalnovan.mobile.core;

import com.a.b.u;

/**
 * One shared stateless instance. Request errors are dropped without any output.
 */
final class IgnoreErrorListener implements com.a.b.p.a_2 {

        private static final IgnoreErrorListener INSTANCE = new IgnoreErrorListener();

        /**
         * Private constructor
         */
        private IgnoreErrorListener() { }

        public static com.a.b.p.a_2 getInstance() {
            return INSTANCE;
        }

        @Override
        public void a(u error) {}
    }
