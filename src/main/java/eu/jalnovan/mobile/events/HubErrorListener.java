package eu.jalnovan.mobile.events;

import com.a.b.p;
import com.a.b.u;

import eu.jalnovan.mobile.model.HomeHub;

/**
 * Binds a hub to an error callback so the fragment can tell which hub's alert request failed.
 */
final class HubErrorListener implements p.a_2 {

    private final StatusFragment fragment;
    private final HomeHub hub;

    private HubErrorListener(final StatusFragment fragment, final HomeHub hub){
        this.fragment = fragment;
        this.hub = hub;
    }

    public static p.a_2 create(final StatusFragment fragment, final HomeHub hub){
        return new HubErrorListener(fragment, hub);
    }

    @Override
    public void a(u error) {
        fragment.onHubAlertError(hub, error);
    }

}
