/*
 * Shows one hub row with its name, id, a status icon and a badge counting active alarms, and
 * reacts to alert events on the shared bus while the row is attached. Each event reads the alert
 * count from AlertManager, switches this row's icon only when the event's station matches the hub
 * at this row's adapter position, and slides the badge in or out by that count. setItems must hand
 * over the hub list before any click or event arrives, since both index it by adapter position.
 */
package eu.jalnovan.mobile.model.holder;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.halfbit.tinybus.Subscribe;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.AlertManager;
import eu.jalnovan.mobile.model.HomeHub;
import eu.jalnovan.mobile.model.core.BusEvent;
import eu.jalnovan.mobile.model.core.BusProvider;
import eu.jalnovan.mobile.utils.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class StatusViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private ImageView statusIcon;
    private TextView nameText;
    private TextView idText;
    private RelativeLayout.LayoutParams okParams;
    private RelativeLayout.LayoutParams alertParams;
    /**
     * The adapter's whole hub list, not just this row's hub; status changes are written back into
     * its entries.
     */
    private ArrayList<HomeHub> items;
    private TextView countText;
    private Animation slideDownAnim;
    private Animation slideUpAnim;
    private Animation blinkAnim;

    public StatusViewHolder(final View itemView) {
        super(itemView);
        context = itemView.getContext();
        nameText = (TextView) itemView.findViewById(R.id.tvStatusName);
        idText = (TextView) itemView.findViewById(R.id.tvStatusId);
        countText = (TextView) itemView.findViewById(R.id.tvCount);
        countText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCountClick(itemView, view);
            }
        });
        statusIcon = (ImageView) itemView.findViewById(R.id.icStatus);
        // The layout the icon was inflated with, restored for the OK state.
        okParams = (RelativeLayout.LayoutParams) statusIcon.getLayoutParams();
        // Layout for warning and alert icons: a 26dp square placed right of the status label,
        // bottom-aligned with it, 10dp from its left and pushed 3dp lower.
        alertParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(26), AppUtils.dpToPx(26));
        alertParams.setMargins(AppUtils.dpToPx(10), 0, 0, AppUtils.dpToPx(-3));
        alertParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tvStatus);
        alertParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvStatus);
        alertParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tvStatus);
        // setElevation exists only from API 21, so older devices get a flat icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusIcon.setElevation(AppUtils.dpToPx(3));
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHubClick(view);
            }
        });
        // On the bus only while the row is attached, so the rows of a replaced list stop listening.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                BusProvider.getInstance(context).register(StatusViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                BusProvider.getInstance(context).unregister(StatusViewHolder.this);
            }
        });
        slideDownAnim = AnimationUtils.loadAnimation(context, R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(context, R.anim.slide_up);
        // Hides the badge only once the slide-up finishes, so it stays visible while sliding;
        // INVISIBLE keeps its space in the layout.
        slideUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                countText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        blinkAnim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.blink_status);
    }

    /**
     * Linear search parsing each hub's fk as an integer, so a non-numeric fk throws
     * NumberFormatException. On no match it returns a placeholder hub that is not added to items,
     * so a status set on it reaches no list entry.
     */
    private HomeHub findOrCreateHub(int fk) {
        HomeHub hub;
        Iterator<HomeHub> iterator = items.iterator();
        while (iterator.hasNext()) {
            HomeHub homeHub = iterator.next();
            if (Integer.parseInt(homeHub.getFk()) == fk) {
                return homeHub;
            }
        }
        hub = new HomeHub();
        hub.setFk("" + fk);
        hub.setName("error");
        hub.setId("000000000");
        return hub;
    }

    public StatusViewHolder setItems(ArrayList<HomeHub> items) {
        this.items = items;
        return this;
    }

    void onHubClick(View view) {
        BusEvent event = new BusEvent(BusEvent.EventType.ON_HOME_HUB_SELECTED);
        event.withHub(items.get(getAdapterPosition()));
        BusProvider.getInstance(context).getBus().post(event);
    }

    /**
     * The toast shows only while the badge is visible and fills the localized pattern with the
     * badge's current text.
     */
    void onCountClick(View root, View view) {
        if (countText.getVisibility() == View.VISIBLE) {
            AppUtils.showToast(root.getContext(), String.format(root.getContext().getString(R.string.activeAlarmsCount), countText.getText().toString()),
                    Toast.LENGTH_SHORT);
        }
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // getAlertCount takes no station, so every row reads the same count; it is read before the
        // event type is checked.
        int count = AlertManager.getInstance(context).getAlertCount();
        if (event.getType() == BusEvent.EventType.ON_ALERT_CONFIRMED) {
            int fkStation = event.getAlert().getFkStation();
            HomeHub hub = findOrCreateHub(fkStation);
            if (hub == null) return;
            // Switches to OK only when the confirmed alert belongs to this row's hub and no alerts
            // remain, e.g. station 5 on the row with fk 5 and count 0.
            if (fkStation == Integer.parseInt(items.get(getAdapterPosition()).getFk()) && count == 0) {
                setStatus(HomeHub.HubStatus.OK);
                hub.setStatus(HomeHub.HubStatus.OK);
            }
            // A count below 2 slides a visible badge out, e.g. 1 after confirming one of two
            // alerts; otherwise a positive count such as 3 just replaces the number.
            if (count < 2 && countText.getVisibility() == View.VISIBLE)
                countText.startAnimation(slideUpAnim);
            else if (count > 0) {
                countText.setText(String.valueOf(count));
            }
        } else if (event.getType() == BusEvent.EventType.ON_INCOMING_ALERT) {
            int fkStation = event.getAlert().getFkStation();
            HomeHub hub = findOrCreateHub(fkStation);
            // Skips a hub already in ALERT, so a repeat alert for the same station does not
            // restart the blink animation.
            if (fkStation == Integer.parseInt(items.get(getAdapterPosition()).getFk()) && !(hub.getStatus() == HomeHub.HubStatus.ALERT)) {
                setStatus(HomeHub.HubStatus.ALERT);
                hub.setStatus(HomeHub.HubStatus.ALERT);
            }
            // The badge appears only from two alerts on; the slide-down plays only at exactly 2,
            // when it first appears, while 3 or more just update the number.
            if (count >= 2) {
                countText.setVisibility(View.VISIBLE);
                if (count < 3)
                    countText.startAnimation(slideDownAnim);
                countText.setText(String.valueOf(count));
            }
        }
    }

    /**
     * OK shows the done icon in its inflated layout and stops blinking; ATTENTION shows the
     * warning icon without blinking; ALERT blinks the error icon. Both non-OK states use the side
     * layout, and any other status changes nothing.
     */
    public void setStatus(HomeHub.HubStatus status) {
        switch (status) {
            case OK:
                statusIcon.setImageResource(R.drawable.ic_done);
                statusIcon.clearAnimation();
                statusIcon.setLayoutParams(okParams);
                break;
            case ATTENTION:
                statusIcon.setImageResource(R.drawable.ic_warning);
                statusIcon.clearAnimation();
                statusIcon.setLayoutParams(alertParams);
                break;
            case ALERT:
                statusIcon.setImageResource(R.drawable.ic_error);
                statusIcon.startAnimation(blinkAnim);
                statusIcon.setLayoutParams(alertParams);
                break;
            default: break;
        }
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setId(String id) {
        idText.setText(id);
    }
}
