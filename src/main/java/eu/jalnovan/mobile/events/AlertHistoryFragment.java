package eu.jalnovan.mobile.events;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.halfbit.tinybus.Subscribe;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.activities.ActiveAlertViewActivity;
import eu.jalnovan.mobile.adapters.HzAlertsAdapter;
import eu.jalnovan.mobile.background.jobs.AlertsLoadTask;
import eu.jalnovan.mobile.background.jobs.AlertsParseTask;
import eu.jalnovan.mobile.background.jobs.SaveAlertsTask;
import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.c.scheduling.DelayedTask;
import eu.jalnovan.mobile.c.scheduling.TaskScheduler;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;
import eu.jalnovan.mobile.utils.DialogFactory;
import eu.jalnovan.mobile.utils.widget.EndlessScrollListener;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

/**
 *
 * This is the fragment used to display the alerts for a single station (also "Hub")
 * or all the alerts for the current user if he is in the detail view.
 *
 */
public class AlertHistoryFragment extends Fragment
		implements Response.ErrorListener, Response.Listener<JSONObject>,
		AlertsParseTask.Listener, AlertsLoadTask.Callback, DelayedTask.Callback {

	private ArrayList<AlertEntry> alerts;
	private HzAlertsAdapter alertAdapter;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private EndlessScrollListener scrollListener;
	private ProgressBar progressBar;
	private TextView emptyText;
	private TextView countText;
	// 1 requests alerts newer than lastTimestamp, 0 older ones
	private int fetchMode = 0;
	// initial timestamp, kept while nothing has been loaded yet
	private final long maxAge = 7968960000L;
	private long lastTimestamp = maxAge;

	private boolean isLoading = false;
	private Activity activity;
	private String stationId;

	private int retryCount;
	public final String requestTag = "fragmentAlertsRequest";
	private final String retryTag = getClass().getName()+ "_request_retry";
	private final int maxRetries = 5;
	private CountListener countListener;

	public AlertHistoryFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_alert_history, container, false);

		Bundle args = getArguments();

		// Without arguments, or with alert_history_act set to 1, the session's station is used and
		// no toolbar is shown. countText then stays null, so showCount does nothing.
		if (args == null || args.getInt("alert_history_act") == 1) {
			//Store station id
			stationId = ""+UserSession.getInstance(getActivity()).getStationId();

		}
		else {
			//Show toolbar and title
			rootView.findViewById(R.id.llAANav).setVisibility(View.VISIBLE);
			countText = (TextView) rootView.findViewById(R.id.tvAlertsCount);
			TextView txtTitle = (TextView) rootView.findViewById(R.id.tvHZTitle);

			String title = args.getString("title");
			txtTitle.setText(title);

			//Store station id
			stationId = args.getString("fkStation");

			//Set onclick on back button
			rootView.findViewById(R.id.btnAHBack).setOnClickListener(BackClickListener.create(this));
		}

		recyclerView = (RecyclerView) rootView.findViewById(R.id.rvHZEvents);
		progressBar = (ProgressBar) rootView.findViewById(R.id.pbHhLogLoading);
		emptyText = (TextView) rootView.findViewById(R.id.tvNoEvents);

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		BusProvider.getInstance(getActivity()).register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		setupList();
	}

	@Override
	public void onStop() {
		BusProvider.getInstance(getActivity()).unregister(this);
		super.onStop();
	}

	/**
	 * Initializes the list and loads cached alerts stored in the database
	 */
	private void setupList() {
		layoutManager = new LinearLayoutManager(getActivity());

		layoutManager.setSmoothScrollbarEnabled(true);

		recyclerView.setLayoutManager(layoutManager);

		scrollListener = new EndlessScrollListener(layoutManager, 5, null) {
			@Override
			public void onLoadMore() {
				// Loads the next page of older alerts, using the last list entry as the boundary.
				// This assumes the list already holds at least one alert.
				if(!isLoading && !AppSettings.getInstance(getActivity()).hasReceivedAllAlerts()) {
					alertAdapter.setShowLoading(true);

					fetchMode = 0;
					lastTimestamp = alerts.get(alerts.size()-1).getTsInit();
					fetchAlerts();
				}
			}
		};

		recyclerView.addOnScrollListener(scrollListener);

		alerts = new ArrayList<>();
		alertAdapter = new HzAlertsAdapter(alerts);

		alertAdapter.setShowLoading(false);

		AlphaInAnimationAdapter wrapAdapter = new AlphaInAnimationAdapter(alertAdapter);

		recyclerView.setAdapter(wrapAdapter);

		// The cached alerts come first. onLoaded then decides which network fetch follows.
		new AlertsLoadTask(getActivity(),this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Fetches alerts from the server
	 */
	private void fetchAlerts() {
		// Only fresh fetches (mode 1) show the progress bar. Older pages rely on the adapter's
		// loading footer instead.
		if(fetchMode != 0)
			progressBar.setVisibility(View.VISIBLE);

		isLoading = true;

		String url = ApiUrls.getInstance(getActivity()).getCachedAlertsUrl(stationId, lastTimestamp, fetchMode);

		// Tagged with requestTag, the same tag onDetach() hands to the request queue.
		JsonObjectRequest alertsRequest = (JsonObjectRequest) new JsonObjectRequest(Request.Method.GET, url, this, this)
				.setTag(requestTag)
				.setRetryPolicy(RequestManager.shortRetryPolicy);

		RequestManager.getInstance(getActivity()).getRequestQueue().add(alertsRequest);
	}

	private void hideLoading() {
		// Clearing isLoading lets onLoadMore and refresh(boolean) start the next fetch.
		isLoading = false;
		progressBar.setVisibility(View.GONE);
		if(emptyText.getVisibility() != View.GONE)
		emptyText.setVisibility(View.GONE);
	}

	private void removeLoadingFooter() {
		alertAdapter.setShowLoading(false);

		int viewType = alertAdapter.getItemViewType(alerts.size()-1);

		if(viewType == alertAdapter.loadingViewType)
			alertAdapter.notifyItemRemoved(alerts.size()-1);
	}

	private void updateCount() {
		// getActivity() is null once the fragment is detached, so resources cannot be read.
		if(getActivity() == null) return;
		String msg = getString(R.string.displaying) + " "+alerts.size() + " " + getResources().getQuantityString(R.plurals.events, alerts.size());
		if(alerts != null && alerts.size() > 0)
		showCount(msg);
		if(countListener != null && alerts != null && alerts.size() > 0)
			countListener.onCountChanged(msg);
	}

	void onBackClicked(View v) {
		BusProvider.getInstance(getActivity()).getBus().post(new BusEvent(BusEvent.EventType.ON_HIDE_ALERT_HISTORY));
	}

	/**
	 * Does nothing while a fetch is in flight. When offline it only shows a toast. fresh=true asks
	 * for newer alerts, fresh=false for older ones.
	 */
	private void refresh(boolean fresh) {
		if(!isLoading)
		if(!AppSettings.getInstance(getActivity()).isOnline())
			AppUtils.showToast(getActivity(),getString(R.string.warnNoNetwork1), Toast.LENGTH_SHORT);
		else {
			emptyText.setVisibility(View.GONE);
			fetchMode = fresh ? 1 : 0;
			if(!fresh && !AppSettings.getInstance(getActivity()).hasReceivedAllAlerts())
				alertAdapter.setShowLoading(true);
			fetchAlerts();

		// The bar also shows when nothing has been loaded yet, that is, while lastTimestamp is
		// still maxAge.
		if(!alerts.isEmpty() || lastTimestamp == maxAge)
			this.progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Once the fifth retry has failed too, the loading state is cleared. Before that it stays
		// set, so scrolling cannot start a second fetch.
		if(retryCount >= maxRetries)
			hideLoading();

		scrollListener.reset();

		// With alerts on screen the error goes through RequestManager. With an empty list it is
		// written into emptyText.
		if(alerts != null && alerts.size() != 0) {
			RequestManager.getInstance(getActivity()).showError(error, getActivity(),true);
		}
		else
			showError(error);

		// Schedules another attempt 15 s later under retryTag. Five failures in a row therefore
		// give up to five retries about 15 s apart. A successful response resets the counter.
		if(retryCount < maxRetries) {
			TaskScheduler.getInstance().schedule(new DelayedTask(System.currentTimeMillis() + 15000L, this, retryTag));
			retryCount++;
		}
	}

	private void showError(VolleyError error) {
		progressBar.setVisibility(View.GONE);
		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(RequestManager.getInstance(getActivity()).getErrorMessage(error));
	}

	private void showNoEvents() {
		progressBar.setVisibility(View.GONE);

		emptyText.setVisibility(View.VISIBLE);
		emptyText.setText(getString(R.string.infoNoEvents));
	}

	/**
	 * Sets the text view to receive the current count for the as a text message
	 * @param msg the text message to show
	 */
	private void showCount(String msg) {
		if(countText != null)
       countText.setText(msg);
	}

	/**
	 * Used to notify the responsible component about the changes in the real-time events count
	 * @param l the callback object to notify
	 */
	public void setCountListener(CountListener l) {
		this.countListener = l;
	}

	/**
	 * Loads the alerts newer than the most recent one in the list.
	 */
	public void reload() {
		if(!alerts.isEmpty())
		lastTimestamp = alerts.get(0).getTsInit();

		refresh(true);
	}

	@Subscribe
	public void onEvent(BusEvent event) {

		switch(event.getType()) {
			case ON_INCOMING_ALERT:
				if(emptyText != null)
				emptyText.setVisibility(View.GONE);

				AlertEntry alert = event.getAlert();

				// New alerts go to the head of the list, matching the adapter insert at index 0.
				alerts.add(0, alert);

				alertAdapter.notifyItemInserted(0);

				updateCount();

				// Jumps back to the top only when the first completely visible position is at most 30
				// (50 on large devices).
				int scrollThreshold = AppSettings.getInstance(getActivity()).isLargeDevice() ? 50 : 30;

				if(layoutManager.findFirstCompletelyVisibleItemPosition() <= scrollThreshold)
					layoutManager.smoothScrollToPosition(recyclerView, null, 0);
				break;
			case ON_ALERT_CONFIRMED:
				alert = event.getAlert();

				// contains and indexOf rely on AlertEntry equality. The updated entry replaces the
				// old one at the same position.
				if(alert != null && alerts.contains(alert)) {
					int index = alerts.indexOf(alert);

					alerts.set(index, alert);

					// The scroll state is saved before the adapter update and restored after it,
					// so the list does not jump.
					Parcelable state = layoutManager.onSaveInstanceState();

					alertAdapter.notifyItemChanged(index);

					if(state != null)
						layoutManager.onRestoreInstanceState(state);

					ArrayList<AlertEntry> changed = new ArrayList<>(1);
					changed.add(alert);

					new SaveAlertsTask(getActivity())
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, changed);
				}
				break;
			case ON_ALERT_SELECTED:
				int position = event.getIndex();

				// A tsAck of -1 opens the active alert screen. Any other value shows the info
				// dialog, and exceptions from showing it are dropped.
				if(alerts.get(position).getTsAck() == -1) {
					Intent intent = new Intent(getActivity(), ActiveAlertViewActivity.class);
					intent.putExtra("alert", alerts.get(position).toString());
					startActivity(intent);
				}
				else
					try {
						DialogFactory.createAlertInfoDialog(getActivity(),alerts.get(position)).show();
					}
					catch(Exception e) {
					}

				break;
		}
	}

	@Override
	public void onResponse(JSONObject response) {
		// A null response is ignored. If the fragment is detached, the activity captured in
		// onActivityCreated() is used for error handling.
		if (response != null)
			if(response.has("error")) {
				Activity a = getActivity() == null ? activity : getActivity();
				if(a != null)
					ApiUrls.getInstance(a).handleError(response,a);
			}
			else {
				new AlertsParseTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
				retryCount = 0;
			}
	}

	@Override
	public void onAlertsParsed(ArrayList<AlertEntry> results) {

		// The scroll state is captured before the list changes. It is restored only for older-page
		// loads, because fresh loads scroll to the top.
		Parcelable state = layoutManager.onSaveInstanceState();

		progressBar.setVisibility(View.GONE);

		scrollListener.reset();

		if(results.isEmpty()) {
			if(alerts.isEmpty()) {
				showNoEvents();

				isLoading = false;
				progressBar.setVisibility(View.GONE);
			} else hideLoading();
		}
		else {
			// Only the newly received alerts are saved.
			new SaveAlertsTask(getActivity())
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, results);

			alerts.addAll(results);
			// The list is sorted after merging, so that its last entry sets lastTimestamp for the
			// next older page.
			Collections.sort(alerts);

			if(fetchMode == 1) {
				alertAdapter.notifyItemRangeInserted(0,results.size());
				layoutManager.smoothScrollToPosition(recyclerView, null, 0);
			}
			else {
				alertAdapter.notifyItemRemoved(alerts.size()-1);
				alertAdapter.notifyItemRangeInserted(alerts.size()-results.size(),results.size());
			}
			if(alerts.size() > 0)
				lastTimestamp = alerts.get(alerts.size()-1).getTsInit();
			if(state != null && fetchMode != 1)
				layoutManager.onRestoreInstanceState(state);

			updateCount();

			hideLoading();

			// A page of fewer than 20 results on an older-page load counts as the end. For
			// example, 12 results remove the footer and store gotAllAlerts=true. Fresh loads never
			// set it.
			if (!alerts.isEmpty() && lastTimestamp == alerts.get(alerts.size() - 1).getTsInit() && results.size() < 20 && fetchMode != 1) {
				removeLoadingFooter();
				AppSettings.getInstance(getActivity()).putBoolean("gotAllAlerts", true);
			}
		}
	}

	@Override
	public void onDetach() {
		// Runs before super.onDetach(), while getActivity() still returns the activity.
		RequestManager.getInstance(getActivity()).getRequestQueue().cancelAll(requestTag);
		super.onDetach();
	}

	@Override
	public void onDue(String tag) {
		// Other scheduled tags are ignored. Every scheduled retry fetches; the error handler
		// schedules at most five, and a success resets the counter.
		if(tag.equals(retryTag))
			fetchAlerts();
	}

	@Override
	public void onLoaded(ArrayList<AlertEntry> results) {
		// With cached alerts: show them, then fetch anything newer than the first entry. Without:
		// fetch older alerts from maxAge, or show the no-network text when offline.
		if(results != null && !results.isEmpty()) {
			hideLoading();

			alerts.addAll(results);
			Collections.sort(alerts);
			alertAdapter.notifyDataSetChanged();

			// The first entry after sorting is the boundary for the fresh fetch.
			lastTimestamp = alerts.get(0).getTsInit();

			updateCount();

			if(AppSettings.getInstance(getActivity()).isOnline()) {
				refresh(true);
				if(!AppSettings.getInstance(getActivity()).hasReceivedAllAlerts())
					alertAdapter.setShowLoading(true);
			}
			else
				AppUtils.showToast(getActivity(),getString(R.string.warnNoNetwork1), Toast.LENGTH_SHORT);
		}
		else {
			if(AppSettings.getInstance(getActivity()).isOnline())
				refresh(false);
			else {
				hideLoading();
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(getString(R.string.warnNoNetwork1));
			}
		}
	}

	public interface CountListener {
		void onCountChanged(String msg);
	}
}
