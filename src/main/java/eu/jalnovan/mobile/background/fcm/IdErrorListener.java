package eu.jalnovan.mobile.background.fcm;

import com.a.b.p;
import com.a.b.u;

/**
 * Sends token update errors back to the service that queued the request, which shows them as a
 * toast.
 */
final class IdErrorListener implements p.a_2 {

    private final FirebaseIDService service;

    private IdErrorListener(final FirebaseIDService service) {
        this.service = service;
    }

    public static p.a_2 create(final FirebaseIDService service) {
        return new IdErrorListener(service);
    }

    @Override
    public void a(final u error) {
        service.showError(error);
    }
}
