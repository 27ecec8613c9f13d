package eu.jalnovan.mobile.utils;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Listener that handles the positive button of the date and time dialog.
 */
final class DateTimeSetClickListener implements DialogInterface.OnClickListener {

    private final TimePicker timePicker;
    private final DatePicker datePicker;
    private final DialogFactory.DateTimeListener listener;

    /**
     * Creates a new instance of this listener object.
     *
     * @param timePicker the time picker
     * @param datePicker the date picker
     * @param listener the listener for the input
     */
    public static DialogInterface.OnClickListener create(final TimePicker timePicker,
                                                         final DatePicker datePicker,
                                                         final DialogFactory.DateTimeListener listener) {
        return new DateTimeSetClickListener(timePicker, datePicker, listener);
    }

    /**
     * Creates a new instance of this listener object.
     *
     * @param timePicker the time picker
     * @param datePicker the date picker
     * @param listener the listener for the input
     */
    private DateTimeSetClickListener(final TimePicker timePicker,
                                     final DatePicker datePicker,
                                     final DialogFactory.DateTimeListener listener) {
        this.timePicker = timePicker;
        this.datePicker = datePicker;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Starts from now, so the seconds and milliseconds are not set from the pickers and keep
        // their current values.
        final Calendar calendarObject = Calendar.getInstance();
        //noinspection ConstantConditions
        calendarObject.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
        //noinspection ConstantConditions
        calendarObject.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        // Both Calendar and DatePicker count months from 0, so the value is passed through
        // unchanged.
        calendarObject.set(Calendar.YEAR, datePicker.getYear());
        calendarObject.set(Calendar.MONTH, datePicker.getMonth());
        calendarObject.set(Calendar.DATE, datePicker.getDayOfMonth());
        // Example: at 10:00:30 picking 10:01 gives 10:01:30, about 60000 ms ahead, which is
        // accepted; picking 10:00 gives about 0 and is dropped.
        final long timePickedMillis = calendarObject.getTimeInMillis();
        // Only accept a time more than 59 seconds in the future
        if (timePickedMillis - System.currentTimeMillis() > 59000L) {
            // Times 59 s or less ahead, or in the past, are silently ignored and the listener is
            // not called.
            listener.onDateTimeSet(timePickedMillis);
        }
    }
}
