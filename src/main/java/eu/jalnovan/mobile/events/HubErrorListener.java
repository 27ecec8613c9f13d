/*
 * Volley error listener bound to one StatusFragment and one HomeHub. create builds it, and
 * onErrorResponse forwards the VolleyError to the fragment together with the hub the request was
 * about.
 */
package eu.jalnovan.mobile.events;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import eu.jalnovan.mobile.model.HomeHub;

final class HubErrorListener implements Response.ErrorListener {

    private final StatusFragment fragment;
    private final HomeHub hub;

    private HubErrorListener(final StatusFragment fragment, final HomeHub hub){
        this.fragment = fragment;
        this.hub = hub;
    }

    public static Response.ErrorListener create(final StatusFragment fragment, final HomeHub hub){
        return new HubErrorListener(fragment, hub);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.onHubAlertError(hub, error);
    }

}
