package eu.jalnovan.mobile.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.core.UserSession;
import eu.jalnovan.mobile.model.core.AlertEntry;
import eu.jalnovan.mobile.settings.AppSettings;

/**
 * Factory for commonly used application alert dialogs.
 */
public class DialogFactory {

    /**
     * Reference to the dialog currently owned by this class.
     */
    private static AlertDialog   currentDialog;

    /**
     * Reference to the timer object used by the {@link #showWaitDialog(Activity, String)}.
     */
    private static CountDownTimer timer         = null;

    /**
     * Creates a dialog informing the user that a session error occurred.
     *
     * @param activity the activity object, used to display the dialog
     * @return the newly created dialog, ready to show
     */
    public static AlertDialog createSessionErrorDialog(final Activity activity) {
        // Building this dialog already sets the logging-out flag, before it is shown or confirmed.
        final String sessionErr = activity.getString(R.string.serverErrSession);
        UserSession.loggingOut = true;
        // Not cancelable, so the OK button is the only way out, and it always runs the logout.
        return new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(Html.fromHtml("<font color=\"black\">" + sessionErr + "</font>"))
                .setTitle(activity.getString(R.string.serverMsg))
                .setPositiveButton(activity.getString(R.string.btnOK), LogoutClickListener.create(activity))
                .create();
    }

    /**
     * Callback for {@linkplain #createDebugPasswordDialog(Activity, DialogFactory.IntResultListener) password debug dialog}
     * result receiver
     */
    public interface IntResultListener {

        /**
         * @param result 0 if the entered password matched, -1 otherwise
         */
        void onResult(final int result);
    }

    /**
     * Creates a dialog to input and verify the password for debugging.
     *
     * @param activity the activity object, used to display the dialog
     * @param resultListener callback object for the result
     * @return the newly created dialog, ready to show
     */
    public static AlertDialog createDebugPasswordDialog(final Activity activity, final IntResultListener resultListener) {
        // The layout is inflated without a parent, so the dialog's window supplies the layout
        // parameters.
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_debug_pass, null);
        final EditText et = (EditText) view.findViewById(R.id.et);
        // Back or an outside touch closes the dialog without calling the result listener; only OK
        // reports a result.
        return new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setView(view)
                .setPositiveButton(activity.getString(R.string.btnOK),
                        DebugPasswordClickListener.create(et, resultListener))
                .create();
    }

    /**
     * Creates a dialog with the alert entry details.
     *
     * @param context the context object, used to display the dialog
     * @param alert the alert entry object to get the details from
     * @return the newly created dialog, ready to show
     */
    @SuppressLint("SetTextI18n")
    public static AlertDialog createAlertInfoDialog(final Context context, final AlertEntry alert) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert_info, null);
        final TextView typeTv = (TextView) view.findViewById(R.id.tvAlertInfoType);
        final TextView initTv = (TextView) view.findViewById(R.id.tvAlertInfoInit);
        final TextView ackTv  = (TextView) view.findViewById(R.id.tvAlertInfoAck);
        // The situation text comes from the user session and is shown between guillemets under the
        // type heading.
        final String situationMessage = UserSession.getInstance(context).getSituationMessage(alert, context);
        typeTv.setText(Html.fromHtml(context.getResources().getString(R.string.alertType)
                + "<br><br>\u00ab" + situationMessage + "\u00bb"));
        // Start time is the date and the time of the same timestamp, each formatted with its own
        // app pattern, joined by the "at" string.
        initTv.setText(context.getString(R.string.alertInit) + " " +
                AppUtils.formatTimestamp(alert.getTsInit(),
                        AppSettings.getInstance(context).getDatePattern(), context) + " " +
                context.getString(R.string.at) + " " +
                AppUtils.formatTimestamp(alert.getTsInit(),
                        AppSettings.getInstance(context).getTimePattern(), context));
        // An acknowledge timestamp of zero or below means the alert was never confirmed, so the
        // active text is shown instead of a time.
        if (alert.getTsAck() <= 0) {
            ackTv.setText(Html.fromHtml(context.getString(R.string.alertConfirmed) + " " +
                    context.getResources().getString(R.string.alertActive)));
        } else {
            ackTv.setText(context.getString(R.string.alertConfirmed) + " " +
                    AppUtils.formatTimestamp(alert.getTsAck(),
                            AppSettings.getInstance(context).getDatePattern(), context) + " " +
                    context.getString(R.string.at) + " " +
                    AppUtils.formatTimestamp(alert.getTsAck(),
                            AppSettings.getInstance(context).getTimePattern(), context));
        }
        return new AlertDialog.Builder(context)
                .setCancelable(true)
                .setView(view)
                .setTitle(context.getString(R.string.alertDetails))
                .setIcon(alert.getIcon())
                .setPositiveButton(context.getString(R.string.btnOK), null)
                .create();
    }

    /**
     * Callback for {@linkplain #createDateTimeDialog(Context, DateTimeListener) date time dialog} result receiver.
     */
    public interface DateTimeListener {

        /**
         * @param timePickedMillis the timestamp in millis, in the future
         */
        void onDateTimeSet(final long timePickedMillis);
    }

    /**
     * Creates a dialog for picking date and time, in millis, passed as the result to the given {@code listener}.
     *
     * @param context the context object, used to display the dialog
     * @param listener the callback object for the input result
     * @return the newly created dialog, ready to show
     */
    public static AlertDialog createDateTimeDialog(final Context context, final DateTimeListener listener) {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_timepicker, null);

        // Date picker
        final DatePicker dp = (DatePicker) view.findViewById(R.id.datePicker1);
        // The minimum is set one second in the past so that today can still be picked.
        dp.setMinDate(System.currentTimeMillis() - 1000L);
        // The long literal keeps the product out of int range: 90 * 86400000 = 7,776,000,000 ms,
        // which exceeds Integer.MAX_VALUE.
        dp.setMaxDate(System.currentTimeMillis() + 90 * 86400000L); // 90 days

        // Time picker
        final TimePicker tp = (TimePicker) view.findViewById(R.id.timePicker1);
        tp.setIs24HourView(DateFormat.is24HourFormat(context));

        // Scroll on small screens
        if (AppSettings.getInstance(context).getScreenWidthPx() < 500) {
            // Only screens narrower than 500 px get the delayed scroll, so the time picker below
            // the date picker comes into view.
            AppUtils.scrollDelayed((ScrollView) view.findViewById(R.id.svTimePicker), 2000, 600);
        }

        // The picked value reaches the listener only through OK; Cancel and Back report nothing.
        return new AlertDialog.Builder(context)
                .setCancelable(true)
                .setView(view)
                .setTitle(context.getString(R.string.dontDisturbTill))
                .setPositiveButton(context.getString(R.string.btnOK),
                        DateTimeSetClickListener.create(tp, dp, listener))
                .setNegativeButton(context.getString(R.string.btnCancel), null)
                .create();
    }

    /**
     * Callback for {@linkplain #createTokenLoginDialog(Context, DialogFactory.TokenListener) token login dialog} result receiver
     */
    public interface TokenListener {

        /**
         * @param token the token
         */
        void onToken(final String token);
    }

    /**
     * Creates a dialog for inputting a login token, the login token is passed as the result to the given
     * {@code listener}.
     *
     * @param context the context object, used to display the dialog
     * @param listener the callback object for the input result
     * @return the newly created dialog, ready to show
     */
    public static AlertDialog createTokenLoginDialog(final Context context, final TokenListener listener) {
        final int smallH = 500;
        float screenHeight = AppSettings.getInstance(context).getScreenHeightPx();
        final View vTokenLogin;
        // Screens shorter than 500 px use the compact layout; both layouts must contain
        // etLoginToken.
        if (screenHeight < smallH) {
            vTokenLogin = LayoutInflater.from(context).inflate(R.layout.dialog_token_login_small, null);
        } else {
            vTokenLogin = LayoutInflater.from(context).inflate(R.layout.dialog_token_login, null);
        }
        final EditText tokenField = (EditText) vTokenLogin.findViewById(R.id.etLoginToken);
        return new AlertDialog.Builder(context)
                .setCancelable(true)
                .setView(vTokenLogin)
                .setTitle(context.getString(R.string.enterToken))
                .setPositiveButton(context.getString(R.string.btnLogin),
                        TokenLoginClickListener.create(listener, tokenField))
                .setNegativeButton(context.getString(R.string.btnCancel), null)
                .create();
    }

    /**
     * Callback that receives the username typed in the token user dialog.
     */
    public interface UsernameListener {

        /**
         * @param username the username
         */
        void onUsername(String username);
    }

    /**
     * Creates a dialog for the user to input desired username, passed as the result to the given {@code listener}.
     *
     * @param context the context object, used to display the dialog
     * @param listener the callback object for the input result
     * @return the newly created dialog, ready to show
     */
    public static AlertDialog createTokenUserDialog(final Context context, final UsernameListener listener) {
        final View usernameDialogView  = LayoutInflater.from(context).inflate(R.layout.dialog_token_user, null);
        final EditText usernameField   = (EditText) usernameDialogView.findViewById(R.id.etTokenUsername);
        return new AlertDialog.Builder(context)
                .setCancelable(true)
                .setView(usernameDialogView)
                .setTitle(context.getString(R.string.new_token))
                .setPositiveButton(context.getString(R.string.btnOK),
                        TokenUserClickListener.create(listener, usernameField))
                .setNegativeButton(context.getString(R.string.btnCancel), null)
                .create();
    }

    /**
     * Creates a dialog for displaying the token details.
     *
     * @param context  the context object, used to retrieve locale strings
     * @param token    the token
     * @param username the username
     * @return the newly created dialog, ready to show
     */
    public static AlertDialog createTokenViewDialog(final Context context, final String token, final String username) {
        final View tokenLayout = LayoutInflater.from(context).inflate(R.layout.activity_token_view, null);
        final TextView tokenInfoTv = (TextView) tokenLayout.findViewById(R.id.tvTokenInfo);
        final TextView tokenTv = (TextView) tokenLayout.findViewById(R.id.tvToken);
        // The your_new_token string must hold one format placeholder, which is filled with the
        // username.
        String info = String.format(context.getString(R.string.your_new_token), username);
        tokenInfoTv.setText(info);
        tokenTv.setText(token);
        // The divider and close button of the reused layout are hidden, because the dialog's own
        // buttons take their place.
        tokenLayout.findViewById(R.id.div).setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so the button still keeps its space in the layout.
        tokenLayout.findViewById(R.id.btnClose).setVisibility(View.INVISIBLE);
        // Not cancelable: the user must press Forward or Close.
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(tokenLayout)
                .setTitle(context.getString(R.string.confirmation))
                .setPositiveButton(context.getString(R.string.forward), ShareTokenClickListener.create(context, token))
                .setNegativeButton(context.getString(R.string.btnClose), null)
                .create();
    }

    /**
     * Creates a simple alert dialog with the given {@code title} and {@code message} using the {@link DismissDialogListener}
     * as the positive button listener.
     *
     * @param context            the context object, used to display the dialog
     * @param isCancelable       indicates if the dialog is cancelable
     * @param message            the message to display on the dialog
     * @param title              the message displayed in the dialog header
     * @param positiveButtonText the text for the positive button
     * @return the newly created dialog
     */
    public static AlertDialog createMessageDialog(final Context context,
                                                  final boolean isCancelable,
                                                  final Spanned message,
                                                  final String title,
                                                  final String positiveButtonText) {
        // The message is a Spanned, so the caller controls the formatting; the html variant below
        // wraps raw text itself.
        return new AlertDialog.Builder(context)
                .setCancelable(isCancelable)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(positiveButtonText, DismissDialogListener.getInstance())
                .create();
    }

    /**
     * Creates a simple alert dialog with the given {@code title}, message in html format and {@code positiveButtonText}
     * using the {@link DismissClickListener} as the positive button listener.
     *
     * @param context            the context object, used to display the dialog
     * @param isCancelable       indicates if the dialog is cancelable
     * @param htmlMessage        the message to display on the dialog
     * @param title              the message displayed in the dialog header
     * @param positiveButtonText the text for the positive button
     * @return the newly created dialog
     */
    public static AlertDialog createHtmlMessageDialog(final Context context,
                                                      final boolean isCancelable,
                                                      final String htmlMessage,
                                                      final String title,
                                                      final String positiveButtonText) {
        // The text is wrapped in a black font tag before parsing, so it appears black whatever the
        // dialog theme's text color is.
        return new AlertDialog.Builder(context)
                .setCancelable(isCancelable)
                .setMessage(Html.fromHtml("<font color=\"black\">" + htmlMessage + "</font>"))
                .setTitle(title)
                .setPositiveButton(positiveButtonText, DismissClickListener.getInstance())
                .create();
    }

    /**
     * Creates a dialog with a progress bar.
     *
     * @param context               the context object, used to display the dialog
     * @param isCancelable          indicates if the dialog is cancelable
     * @param message               the message to display on the dialog
     * @param backgroundDimAmount   the amount of dimming of the background window once the dialog is shown
     * @return the newly created dialog
     */
    public static Dialog createProgressDialog(final Context context,
                                              final boolean isCancelable,
                                              final String message,
                                              final float backgroundDimAmount) {
        // Built but not shown; the caller decides when to call show().
        final ProgressDialog ret = new ProgressDialog(context);
        ret.setCancelable(isCancelable);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (ret.getWindow() != null) {
            //noinspection ConstantConditions
            params.copyFrom(ret.getWindow().getAttributes());
        }
        // This assignment replaces every flag copied from the window, leaving FLAG_DIM_BEHIND as
        // the only one.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dim amount runs from 0 (no dimming) to 1 (fully dark).
        params.dimAmount = backgroundDimAmount;
        //noinspection ConstantConditions
        ret.getWindow().setAttributes(params);
        ret.setMessage(message);
        return ret;
    }

    /**
     * Dismisses the current {@linkplain #currentDialog waiting dialog}.
     */
    public static void dismissWaitDialog() {
        // cancel() rather than dismiss(), so the cancel listener runs and restores sensor-driven
        // orientation.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.cancel();
        }
        // The timer is stopped even when no dialog is showing.
        cancelTimer();
    }

    /**
     * Creates and shows a waiting dialog, unless one is already showing, and starts the periodic
     * {@linkplain #timer timer}.
     *
     * @param activity the activity object, used to display the dialog
     * @param message the message to show
     */
    static void showWaitDialog(final Activity activity, final String message) {
        // Check required
        if (!(currentDialog == null || !currentDialog.isShowing())) {
            // An existing visible dialog is kept, and its timer is not restarted.
            return;
        }
        // Creates required objects
        final Spanned htmlMessage;
        // With no message, the device model is shown, with underscores turned into spaces and
        // upper-cased, e.g. "ab_c" becomes "AB C".
        if (message == null) {
            final String deviceName = AppUtils.getDeviceModel().replaceAll("_", " ").toUpperCase();
            htmlMessage = Html.fromHtml(deviceName);
        } else {
            htmlMessage = Html.fromHtml(message);
        }
        // Lock the current orientation while the dialog is shown
        activity.setRequestedOrientation(activity.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        // Build dialog
        final View view = LayoutInflater.from(activity).inflate(R.layout.dialog_w8ing_validation, null);
        // The text is the wait message, two line breaks, then the given or device text, joined
        // with their spans intact.
        final Spanned msgLine1 = Html.fromHtml(activity.getString(R.string.msg_dialog_wait_validation));
        final Spanned msgLine2 = Html.fromHtml("<br><br>");
        ((TextView) view.findViewById(R.id.tvValidationMessage)).setText(TextUtils.concat(msgLine1, msgLine2, htmlMessage));
        // The blink animation starts before the dialog is shown and runs on the view for as long
        // as the dialog exists.
        view.findViewById(R.id.tvValidateAnim).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.blink_validation));
        // Held in the static field so that dismissWaitDialog() and the guard above can reach it;
        // the cancel listener undoes the orientation lock set above.
        currentDialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setView(view)
                .setOnCancelListener(ActivityCancelListener.create(activity))
                .setNegativeButton(activity.getString(R.string.switch_user),
                        SwitchUserClickListener.create(activity))
                .setPositiveButton(activity.getString(R.string.btnCancel),
                        CancelWaitClickListener.create(activity))
                .setTitle(activity.getString(R.string.title_dialog_wait_validation))
                .create();
        // Show dialog
        currentDialog.show();
        // The scroll is delayed so it runs after the dialog has been laid out on screen.
        AppUtils.scrollDelayed((ScrollView) view.findViewById(R.id.svValidation), 500, 500);
        // Periodic timer, ticking every 90 seconds while the dialog is shown
        timer = new CountDownTimer(System.currentTimeMillis(), 90000L) {
            // Both callbacks only request garbage collection; the timer has no other effect.
            @Override
            public void onTick(long millisUntilFinished) {
                AppUtils.runGarbageCollection();
            }

            @Override
            public void onFinish() {
                AppUtils.runGarbageCollection();
            }
        };
        // The total duration is the current epoch time in ms, so in practice the timer keeps
        // ticking every 90 s until cancelTimer() stops it.
        timer.start();
    }

    /**
     * Creates a dialog alerting that the mobile application is outdated.
     *
     * @param activity the activity object, used to display the dialog
     * @return the newly created dialog, ready to show
     */
    public static AlertDialog createOutdatedAppDialog(final Activity activity) {
        // Cancelable, and "Not now" closes it without any action; only Update opens the store.
        return new AlertDialog.Builder(activity)
                .setCancelable(true)
                .setMessage(Html.fromHtml(activity.getString(R.string.errorAppOutdated)))
                .setTitle(activity.getString(R.string.serverMsg))
                .setPositiveButton(activity.getString(R.string.btnUpdate), UpdateClickListener.create(activity))
                .setNegativeButton(activity.getString(R.string.btnNotNow), null)
                .create();
    }

    /**
     * Cancels the waiting dialog {@linkplain #timer}, if not {@code null}.
     */
    static void cancelTimer() {
        // The field is cleared after cancelling, so repeated calls are harmless no-ops.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
