/*
 * Shows the user's home hubs as a list of status cards and lets the user open a hub's history or
 * its active alert. onActivityCreated starts the first status request through loadHubs. onResponse
 * hands a valid answer to HomeHubsTask, and the parsed hubs come back as an ON_HOME_HUBS_PARSED
 * bus event, which fills the list and stores it in UserSession.homeHubList. If a later request
 * fails while the fragment has no hubs, onErrorResponse shows that stored list instead. Bus events
 * only arrive between onStart and onStop, which is where the fragment registers and unregisters.
 */
package eu.jalnovan.mobile.events;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.halfbit.tinybus.Subscribe;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.ActiveAlertViewActivity;
import eu.jalnovan.mobile.activities.AlertHistoryActivity;
import eu.jalnovan.mobile.adapters.StatusAdapter;
import eu.jalnovan.mobile.background.jobs.HomeHubsTask;
import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.HomeHub;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;
import eu.jalnovan.mobile.utils.DialogFactory;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Represents the first tab of the {@link OverviewFragment}.
 * It displays a progress bar while loading and a recycler view holding cards for the user's home hubs.<br/>
 *
 * Selecting a hub in alert state requests its last alert and opens
 * {@link eu.jalnovan.mobile.activities.ActiveAlertViewActivity}; otherwise, on small screens,
 * {@link eu.jalnovan.mobile.activities.AlertHistoryActivity} is opened.
 *
 */
public class StatusFragment extends Fragment
		implements Response.ErrorListener, Response.Listener<JSONObject> {

	/**
	 * Null until the first parse, and reset to an empty list by refresh(). While it is null or
	 * empty, hub selections are ignored, reconnects trigger a reload and errors use the stored
	 * fallback list.
	 */
	private ArrayList<HomeHub> hubs;
	private RecyclerView recyclerView;
	private RelativeLayout noInfoLayout;
	private ProgressBar progressBar;
	private TextView errorText;
	/**
	 * Created in onActivityCreated and shown by checkHubAlert while the last alert of a hub is
	 * requested.
	 */
	private Dialog loadingDialog;
	/**
	 * Only used for the large-device entrance animation; on other devices it is set to null once
	 * onActivityCreated has run.
	 */
	private View rootView;

	public StatusFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This local shadows the field, which is assigned from it further down.
		View rootView = inflater.inflate(R.layout.tab_main_status, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.rvStatus);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbStatusLoading);
		noInfoLayout = (RelativeLayout) rootView.findViewById(R.id.rlNoInfo);
		errorText = (TextView) rootView.findViewById(R.id.tvStatusError);

		rootView.findViewById(R.id.tvRetry).setOnClickListener(StatusRetryClickListener.create(this));

		this.rootView = rootView;

		return rootView;
	}

	/**
	 * Reads the last-alert answer as an array and opens the active alert view. If that fails, it
	 * checks whether "response" is the integer -1. For example, {"response":-1} makes getJSONArray
	 * throw, then getInt returns -1, so a "no alerts" toast is shown and the history opens. If
	 * reading the integer also fails, a generic error toast is shown and the history opens.
	 */
	private void showAlert(HomeHub hub,JSONObject response) {
		try {

			// Array layout: 0 pid, 1 tsInit, 2 tsAck, 3 type, 4 confirmation token.
			JSONArray alert = response.getJSONArray("response");

			// The hub key is parsed as an int, so a non-numeric key lands in the
			// NumberFormatException branch.
			AlertEntry entry = new AlertEntry().setConfirmationToken(alert.getInt(4))
					.setPid(alert.getInt(0))
					.setFkStation(Integer.parseInt(hub.getFk()))
					.setType(alert.getInt(3))
					.setTsInit(alert.getLong(1))
					.setTsAck(alert.getLong(2));

			loadingDialog.cancel();

			Intent intent = new Intent(getActivity(), ActiveAlertViewActivity.class);
			intent.putExtra("alert",entry.toString());
			startActivity(intent);
		} catch (JSONException | NumberFormatException e) {
			try {
				if (response.getInt("response") == -1) {
					loadingDialog.cancel();
					AppUtils.showToast(getActivity(), getString(R.string.noAlertsFound), Toast.LENGTH_SHORT);
					openHistory(hub);
				}
			} catch (JSONException | NumberFormatException ee) {
				loadingDialog.cancel();
				AppUtils.showToast(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT);
				openHistory(hub);
			}
		}
	}

	/**
	 * Does nothing on large devices; only small screens get a separate history activity.
	 */
	private void openHistory(HomeHub hub) {
		if(!AppSettings.getInstance(getActivity()).isLargeDevice()) {
			Intent intent = new Intent(getActivity(), AlertHistoryActivity.class);
			intent.putExtra("fkStation", hub.getFk());
			intent.putExtra("title", hub.getName());
			startActivity(intent);
		}
	}

	/**
	 * The listener factories carry the hub along, so the answer returns through onHubAlertResponse
	 * or onHubAlertError with the hub that was tapped.
	 */
	private void checkHubAlert(final HomeHub hub) {
		loadingDialog.show();

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, ApiUrls.getInstance(getActivity()).getLastAlertUrl(hub.getFk()),
				HubResponseListener.create(this, hub), HubErrorListener.create(this, hub));

		RequestManager.getInstance(getActivity()).getRequestQueue().add(request);
	}

	private void showList() {
		recyclerView.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * With request false, only the loading state is shown and no request is sent.
	 */
	private void loadHubs(boolean request) {
		setErrorState(false,null);
		recyclerView.setVisibility(View.GONE);

		progressBar.setVisibility(View.VISIBLE);

		if(request) {
			JsonObjectRequest req = (JsonObjectRequest) new JsonObjectRequest(Request.Method.GET, ApiUrls.getInstance(getActivity()).getStatusUrl(), this, this)
					.setTag("jalnovanVolleyReq")
					.setRetryPolicy(RequestManager.shortRetryPolicy);

			RequestManager.getInstance(getActivity()).getRequestQueue().add(req);

			Log.w("url",req.getUrl());
		}
	}

	/**
	 * Hiding only changes visibility; the last error text stays in the view.
	 */
	private void setErrorState(boolean set, VolleyError error) {
		int state = set ? View.VISIBLE : View.GONE;

		noInfoLayout.setVisibility(state);
		if(set)
		//TODO handle errors properly(maybe)
		errorText.setText(RequestManager.getInstance(getActivity()).getErrorMessage(error));
	}

	/**
	 * Used to load new data from the server or to reload the current data if the user taps on the reload button.
	 */
	public void refresh() {
		// Clearing hubs first means a failed reload is treated as having no data, so the stored
		// fallback list is shown.
		hubs = new ArrayList<>();
		loadHubs(true);
	}

	void onRetryClicked(View v) {
		loadHubs(true);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		showList();

		error.printStackTrace();

		// When hubs are already shown, the failure is only logged and the current list stays.
		if(hubs == null || hubs.size() == 0) {

			// The list stored by the last successful parse; the error is shown as a message over
			// the stale cards.
			if (UserSession.homeHubList != null && UserSession.homeHubList.size() != 0) {
				RequestManager.getInstance(getActivity()).showError(error,getActivity(),true);
				hubs = UserSession.homeHubList;

				AlphaInAnimationAdapter wrapAdapter = new AlphaInAnimationAdapter(new StatusAdapter(hubs));
				wrapAdapter.setFirstOnly(false);
				wrapAdapter.setStartPosition(0);

				recyclerView.setAdapter(wrapAdapter);
			}
			else
				setErrorState(true,error);
		}
	}

	@Subscribe
	public void onEvent(BusEvent event) {

		switch(event.getType()) {
			case ON_HOME_HUBS_PARSED:
				showList();

				hubs = event.getHubs();

				// Stored statically so a later failed request can still show these hubs.
				UserSession.homeHubList = hubs;

				AlphaInAnimationAdapter wrapAdapter = new AlphaInAnimationAdapter(new StatusAdapter(hubs));
				wrapAdapter.setFirstOnly(false);
				wrapAdapter.setStartPosition(0);


				recyclerView.setAdapter(wrapAdapter);
				break;
			case ON_HOME_HUB_SELECTED:
				// Selections are ignored until a hub list has been set.
				if (hubs == null || hubs.size() <= 0) return;
				HomeHub hub = event.getHub();
				// Hubs that are not in alert state go straight to their history without a request.
				if (hub.getStatus() != HomeHub.HubStatus.ALERT)
					openHistory(hub);
				else
					checkHubAlert(hub);

				break;
			case ON_NETWORK_RECONNECTED:
				// A reconnect reloads only if nothing is displayed, so a shown list is not
				// replaced.
				if (hubs == null || hubs.size() == 0)
					loadHubs(true);
				break;
			case ON_CONTACT_VALIDATED:
				DialogFactory.dismissWaitDialog();

				refresh();
				break;
		}
	}

	void onHubAlertResponse(HomeHub hub, JSONObject response) {
		showAlert(hub, response);
	}

	void onHubAlertError(HomeHub hub, VolleyError error) {
		loadingDialog.cancel();
		AppUtils.showToast(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT);

		openHistory(hub);
	}

	@Override
	public void onResponse(JSONObject response) {
		Log.e("re",response.toString());
		// A "response" key is saved in the background and marks the user as validated. Any other
		// answer ends the loading with the error text and retry; an "error" key then goes to
		// handleError, and anything else gets a generic error.
		if(response.has("response")) {
			// Parsing runs off the main thread; its result comes back as the ON_HOME_HUBS_PARSED
			// event handled in onEvent.
			new HomeHubsTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
			UserSession.getInstance(getActivity()).markUserValidated();
		}
		else {
			// The list is made visible before the error layout, which clears the progress bar.
			showList();
			setErrorState(true, null);
			if(response.has("error"))
				ApiUrls.getInstance(getActivity()).handleError(response,getActivity());
			else
				ApiUrls.getInstance(getActivity()).showError(getActivity());
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		//Register event bus listener
		BusProvider.getInstance(getActivity()).register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loadHubs(true);

		// Must exist before any hub is selected, because checkHubAlert shows it and the answer
		// handlers cancel it.
		loadingDialog = DialogFactory.createProgressDialog(getActivity(),false,getString(R.string.checkingAlert),0.65f);

		// Only large devices animate the root view in, which is why rootView is kept there.
		if(AppSettings.getInstance(getActivity()).isLargeDevice()) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.slide_in_right);
			anim.setDuration(700);
			AppUtils.showWithAnimation(rootView,anim);
		}
		else
			rootView = null;
	}

	/**
	 * Unregistering here stops bus events, such as parsed hubs, from reaching a stopped fragment.
	 */
	@Override
	public void onStop() {
		//Remove event bus listener
		BusProvider.getInstance(getActivity()).unregister(this);

		super.onStop();
	}
}
