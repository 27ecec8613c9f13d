/*
 * Shows the account event log as a paged list that fetches more pages as the user scrolls. Each
 * page is requested with Volley at the current offset. A reply with a response key goes to
 * SyncTask, and the list only grows when onEvent later receives ON_ACCOUNT_EVENTS_PARSED, which
 * appends, sorts and advances the offset. Failures fall back to the list cached in UserSession and
 * schedule a retry through TaskScheduler, which calls onDue. The loading and hasMore flags gate
 * requests.
 */
package eu.jalnovan.mobile.events;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import de.halfbit.tinybus.Subscribe;

import eu.jalnovan.mobile.adapters.EventsAdapter;
import eu.jalnovan.mobile.background.jobs.SyncTask;
import eu.jalnovan.mobile.core.RequestManager;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.c.scheduling.DelayedTask;
import eu.jalnovan.mobile.c.scheduling.TaskScheduler;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.model.core.LogEntry;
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
 * Events list fragment. Used to display a list of events. Incorporates an endless scroll view and
 * retries loading on failure every 15 seconds for a maximum of 5 retries.
 */
public class EventsFragment extends Fragment implements Response.ErrorListener, Response.Listener<JSONObject>, DelayedTask.Callback
{
	private ProgressBar loadingBar;
	/**
	 * Number of events received so far, used as the offset of the next page request; for example,
	 * pages of 20 and 12 leave it at 32.
	 */
	private int offset = 0;
	/**
	 * Set from the adapter's item count after the first page; any later page shorter than this
	 * ends paging.
	 */
	private int pageSize = 0;
	/**
	 * True from queuing a request until an error, a parsed page or showList clears it, so
	 * scrolling cannot queue a second page meanwhile.
	 */
	private boolean loading = false;
	private boolean hasMore = true;
	private ArrayList<LogEntry> events = new ArrayList<>();
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private EventsAdapter adapter;
	private RelativeLayout noInfoLayout;
	private TextView statusErrorText;
	private TextView retryText;
	private EndlessScrollListener scrollListener;
	private final String retryTag = this.getClass().getName() + "_request_retry";
	private final int maxRetries = 5;
	/**
	 * A successful load resets this.
	 */
	private int retryCount;
	
	/**
	 * Requests offset 0 even while another request is in flight, and swaps the list for the
	 * spinner until a reply arrives.
	 */
	private void loadFirstPage()
	{
		showState(false, null, false);
		recyclerView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(
			Request.Method.GET,
			ApiUrls.getInstance(getActivity()).getAccEventsUrl(0),
			this,
			this
		);

		RequestManager.getInstance(getActivity()).getRequestQueue().add(jsObjRequest.setTag("jalnovanVolleyReq").setRetryPolicy(RequestManager.shortRetryPolicy));
		this.loading = true;
	}

	private void loadNextPage()
	{
		// While a request is pending nothing is queued, which also makes a retry from onDue do
		// nothing in that case.
		if(!loading)
		{
			showState(false, null, false);

			JsonObjectRequest jsObjRequest = new JsonObjectRequest(
				Request.Method.GET,
				ApiUrls.getInstance(getActivity()).getAccEventsUrl(this.offset),
				this,
				this
			);

			RequestManager.getInstance(getActivity()).getRequestQueue().add(jsObjRequest.setTag("jalnovanVolleyReq").setRetryPolicy(RequestManager.shortRetryPolicy));
			this.loading = true;
		}
	}

	private void showList()
	{
		recyclerView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		loading = false;
	}

	/**
	 * With displayMessage false, only the message layout is hidden. With it true, success picks
	 * the no-events text over the error text with its retry link.
	 */
	private void showState(boolean displayMessage, VolleyError error, boolean success)
	{
		int visibility = (displayMessage ? View.VISIBLE : View.GONE);
		noInfoLayout.setVisibility(visibility);
		
		if(displayMessage)
			loadingBar.setVisibility(View.GONE);
		
		if(displayMessage && !success)
		{
			statusErrorText.setText(RequestManager.getInstance(getActivity()).getErrorMessage(error));
			retryText.setVisibility(View.VISIBLE);
		}
		else if(displayMessage)
		{
			statusErrorText.setText(getString(eu.jalnovan.mobile.R.string.infoNoEvents));
			retryText.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View fragmentView = inflater.inflate(eu.jalnovan.mobile.R.layout.tab_main_events, container, false);
		recyclerView = (RecyclerView)fragmentView.findViewById(eu.jalnovan.mobile.R.id.rvAccEvents);
		loadingBar = (ProgressBar)fragmentView.findViewById(eu.jalnovan.mobile.R.id.pbStatusLoading);
		layoutManager = new LinearLayoutManager(this.getActivity());
		layoutManager.setSmoothScrollbarEnabled(true);
		noInfoLayout = (RelativeLayout)fragmentView.findViewById(eu.jalnovan.mobile.R.id.rlNoInfo);
		retryText = (TextView)fragmentView.findViewById(eu.jalnovan.mobile.R.id.tvRetry);
		retryText.setOnClickListener(RetryClickListener.create(this));
		recyclerView.setLayoutManager(layoutManager);
		statusErrorText = (TextView)fragmentView.findViewById(eu.jalnovan.mobile.R.id.tvStatusError);

		scrollListener = new EndlessScrollListener(layoutManager, 5, null)
		{
			@Override
			public void onLoadMore()
			{
				if(!loading && hasMore)
					loadNextPage();
			}
		};

		recyclerView.addOnScrollListener(scrollListener);
		adapter = new EventsAdapter(events);

		recyclerView.setAdapter(new AlphaInAnimationAdapter(this.adapter));
		
		return fragmentView;
	}

	/**
	 * Starts over with an empty list and a fresh adapter; pageSize is kept until the next first
	 * page sets it again.
	 */
	public void reload()
	{
		this.offset = 0;
		events = new ArrayList<>();
		adapter = new EventsAdapter(events);

		recyclerView.setAdapter(new AlphaInAnimationAdapter(this.adapter));
		hasMore = true;
		this.loadFirstPage();
	}
	
	void onRetryClick(View target)
	{
		this.loadFirstPage();
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		this.loading = false;
		
		// A failure on the first page shows the cached list with a toast if there is one,
		// otherwise the error message with a retry link. A failure on a later page only shows a
		// toast and keeps its rows.
		if(offset == 0 || events == null || events.size() == 0)
		{
			showList();

			if(UserSession.accountList == null || UserSession.accountList.size() == 0)
			{
				showState(true, error, false);
			}
			else
			{
				// Only the view shows the cached list; the adapter field still wraps events, which
				// onEvent puts back for the first page.
				EventsAdapter adapterCache = new EventsAdapter(UserSession.accountList);
				recyclerView.setAdapter(new AlphaInAnimationAdapter(adapterCache));
				AppUtils.showToast(getActivity(), getString(eu.jalnovan.mobile.R.string.errorConnect), Toast.LENGTH_SHORT);
			}
		}
		else
		{
			AppUtils.showToast(getActivity(), getString(eu.jalnovan.mobile.R.string.errorConnect), Toast.LENGTH_SHORT);
		}

		// The count is raised after scheduling, so five retries are scheduled at most.
		if(retryCount < maxRetries)
		{
			// Retries 15 seconds after the failure, through onDue.
			TaskScheduler.getInstance().schedule(new DelayedTask(System.currentTimeMillis() + 15000, this, retryTag));
			retryCount++;
		}
	}

	/**
	 * Receives events from the bus.
	 * @param event Event received.
	 */
	@Subscribe
	public void onEvent(BusEvent event)
	{
		switch(event.getType())
		{
			case ON_ACCOUNT_EVENTS_PARSED:
				Parcelable state = null;
				// The scroll position is saved only when rows are already shown, so appending a
				// page does not make the list jump.
				if(events.size() > 0)
					state = layoutManager.onSaveInstanceState();

				ArrayList<LogEntry> entries = event.getLogs();
				events.addAll(entries);
				Collections.sort(events);
				UserSession.accountList = events;

				if(events.isEmpty())
				{
					showState(true, null, true);
				}
				else
				{
					adapter.notifyItemRangeInserted(events.size(), entries.size());
					if(offset == 0)
					{
						// A failed first page may have left the cached list's adapter in the view.
						recyclerView.setAdapter(new AlphaInAnimationAdapter(this.adapter));
						showList();
						// The first page fixes pageSize; for example, a first page of 20 makes any
						// later page of fewer than 20 the last one.
						pageSize = adapter.getItemCount();
					}
					else
					{
						adapter.notifyItemRemoved((offset - 1));
						adapter.notifyItemRangeInserted(offset-1, entries.size());
					}

					offset += entries.size();
					loading = false;
					
					// A short page ends paging: hasMore turns false, the adapter stops showing
					// loading, and the last position is reported as removed.
					if(entries.size() < pageSize)
					{
						hasMore = false;
						adapter.setShowLoading(false);
						adapter.notifyItemRemoved((adapter.getItemCount() - 1));
					}

					if(state != null)
						layoutManager.onRestoreInstanceState(state);
					
					scrollListener.reset();
				}

				break;
				
			case ON_CONTACT_VALIDATED:
				DialogFactory.dismissWaitDialog();
				// A validated contact reloads from the first page after the wait dialog closes.
				reload();
				break;
				
			default:
		}
	}

	@Override
	public void onResponse(JSONObject response)
	{
		// Only a reply with a response key resets the retry count and marks the user validated;
		// the list itself changes only when the parsed events come back through onEvent.
		if(response.has("response"))
		{
			retryCount = 0;
			UserSession.getInstance(getActivity()).markUserValidated();
			new SyncTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
		}
		else if(response.has("error"))
		{
			ApiUrls.getInstance(getActivity()).handleError(response, getActivity());
		}
		else
		{
			ApiUrls.getInstance(getActivity()).showError(getActivity());
		}
	}

	@Override
	public void onDue(String key)
	{
		// Every scheduled retry reloads; the error handler schedules at most five.
		if(key.equals(retryTag))
		{
			// With no events yet, the first page is fetched again; otherwise the next page at the
			// current offset is fetched.
			if(events == null || events.isEmpty())
				this.loadFirstPage();
			else
				this.loadNextPage();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// This is paired with the unregister in onStop(). onEvent is delivered only between the two.
		BusProvider.getInstance(getActivity()).register(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// When online, loading starts. When offline, the cached list is shown with a no-connection
		// notice, or the no-connection message appears when nothing is cached.
		if(AppSettings.getInstance(getActivity()).isOnline())
		{
			this.loadFirstPage();
		}
		else if(UserSession.accountList != null && UserSession.accountList.size() > 0)
		{
			events = UserSession.accountList;
			EventsAdapter adapterCache = new EventsAdapter(events);
			recyclerView.setAdapter(new AlphaInAnimationAdapter(adapterCache));
			RequestManager.getInstance(getActivity()).showError(new NoConnectionError(), getActivity(), true);
			loadingBar.setVisibility(View.GONE);
		}
		else
		{
			showState(true, new NoConnectionError(), false);
		}
	}

	@Override
	public void onStop()
	{
		BusProvider.getInstance(getActivity()).unregister(this);
		super.onStop();
	}
}
