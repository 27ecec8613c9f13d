/*
 * Fills one account-event row with a formatted timestamp, the event description and user, and an
 * icon picked from a fixed table by the entry's numeric type. The row swallows every touch, so it
 * only displays data.
 */
package eu.jalnovan.mobile.model.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.model.core.LogEntry;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.AppUtils;

public class AccountEventViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView descText;
    private TextView timeText;
    private ImageView iconImage;
    private TextView userNameText;
    /**
     * Icon table indexed by event type minus one, so type 1 maps to slot 0; types 7 and 12 share
     * the same icon.
     */
    private final int[] eventIcons = {
            R.mipmap.ic_event_login, // 1
            R.mipmap.ic_event_cfg, // 2
            R.mipmap.ic_event_alert_sent, // 3
            R.mipmap.ic_event_alert_confirmed, // 4
            R.mipmap.ic_event_balance_refill, // 5
            R.mipmap.ic_event_alert_not_confirmed, // 6
            R.mipmap.ic_event_user_validated, //7
            R.mipmap.ic_event_validation_request, //8
            R.mipmap.ic_event_web_alert, // 9
            R.mipmap.ic_event_init_setup, // 10
            R.mipmap.ic_event_pass_reset, // 11
            R.mipmap.ic_event_user_validated,//12
    };

    public AccountEventViewHolder(View itemView) {
        super(itemView);
        timeText = (TextView) itemView.findViewById(R.id.tvAccEventTs);
        userNameText = (TextView) itemView.findViewById(R.id.tvUserName);
        descText = (TextView) itemView.findViewById(R.id.tvAccEventDesc);
        iconImage = (ImageView) itemView.findViewById(R.id.imgAccEventDescription);
        // Returning true consumes each touch before the view's own handling runs, so the row shows
        // no press state and fires no click.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        context = itemView.getContext();
    }

    public void bind(LogEntry entry) {
        String time = AppUtils.formatTimestamp(entry.getTs(), AppSettings.getInstance(context).getDateTimePattern(), context);
        timeText.setText(time);
        descText.setText(entry.getDescription());
        userNameText.setText(entry.getUser());
        // Shifts the one-based type to an array index, e.g. type 3 gives 2 and the alert-sent
        // icon; types outside 1 to 12 leave the current image untouched.
        int type = entry.getType() - 1;
        if (type >= 0 && type < eventIcons.length) {
            iconImage.setImageResource(eventIcons[type]);
        }
    }
}
