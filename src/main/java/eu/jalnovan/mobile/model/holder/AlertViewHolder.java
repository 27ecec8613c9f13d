/*
 * Binds one alert into a list row: the situation type name, when it started, and either when it
 * was confirmed or that it is still active, plus its icon. Tapping the row posts an alert-selected
 * event carrying the row's adapter position, so the subscriber picks the alert by index from its
 * own list.
 */
package eu.jalnovan.mobile.model.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.AppUtils;

public class AlertViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private AppSettings settings;
    private ImageView icon;
    private TextView typeText;
    private TextView registeredText;
    private TextView confirmedText;

    public AlertViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // Settings are looked up once here for the type name, while bind fetches the date and time
        // patterns from the settings singleton on each call.
        settings = AppSettings.getInstance(context);
        icon =  (ImageView) itemView.findViewById(R.id.tvHZIcon);
        typeText = (TextView) itemView.findViewById(R.id.tvAlertType);
        confirmedText = (TextView) itemView.findViewById(R.id.tvAlertConfirmed);
        registeredText = (TextView) itemView.findViewById(R.id.tvAlertRegistered);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAlertClick(v);
            }
        });
    }

    /**
     * The position is read at tap time, so it follows moves made after the row was bound.
     */
    void onAlertClick(View view){
        BusProvider.getInstance(context)
                .getBus()
                .post(new BusEvent(BusEvent.EventType.ON_ALERT_SELECTED).withIndex(getAdapterPosition()));
    }

    /** Bind data to controls. */
    @SuppressLint("SetTextI18n")
    public void bind(AlertEntry alert) {
        typeText.setText("«" + settings.getSituationTypeName(alert) + "»");
        // The same start timestamp is formatted twice, once with the date pattern and once with
        // the time pattern, joined by the localized word for at.
        registeredText.setText(context.getString(R.string.alertInit) + " "   +
                AppUtils.formatTimestamp(alert.getTsInit(), AppSettings.getInstance(context).getDatePattern(), context)
                + " " + context.getString(R.string.at) + " " +
                AppUtils.formatTimestamp(alert.getTsInit(), AppSettings.getInstance(context).getTimePattern(), context));
        // A zero or negative confirm timestamp means not yet confirmed; this text goes through
        // Html.fromHtml so markup in the string resources renders, while the confirmed branch sets
        // plain text.
        if (alert.getTsAck() <= 0) {
            confirmedText.setText(Html.fromHtml(context.getString(R.string.alertConfirmed) + " " + context.getResources().getString(R.string.alertActive)));
        } else {
            confirmedText.setText(context.getString(R.string.alertConfirmed) + " " +
                    AppUtils.formatTimestamp(alert.getTsAck(), AppSettings.getInstance(context).getDatePattern(), context)
                    + " " + context.getString(R.string.at) + " " +
                    AppUtils.formatTimestamp(alert.getTsAck(), AppSettings.getInstance(context).getTimePattern(), context));
        }
        icon.setImageResource(alert.getIcon());
    }
}
