/*
 * Volley success listener bound to one StatusFragment and one HomeHub. create builds it, and
 * onResponse hands the body to the fragment with that hub, so the fragment can tell which hub
 * answered.
 */
package eu.jalnovan.mobile.events;

import com.android.volley.Response;

import eu.jalnovan.mobile.model.HomeHub;

import org.json.JSONObject;

final class HubResponseListener implements Response.Listener {

    private final StatusFragment fragment;
    private final HomeHub hub;

    private HubResponseListener(final StatusFragment fragment, final HomeHub hub){
        this.fragment = fragment;
        this.hub = hub;
    }

    public static Response.Listener create(final StatusFragment fragment, final HomeHub hub){
        return new HubResponseListener(fragment, hub);
    }

    @Override
    public void onResponse(Object o) {
        // The response arrives untyped and must be a JSONObject, or this cast throws
        // ClassCastException.
        fragment.onHubAlertResponse(hub, (JSONObject)o);
    }
}
