/*
 * Shows the about screen: the app version and build, a postal address, and tappable phone and mail
 * texts. onCreate wires the buttons and adapts the layout to small screens, and onStart fills the
 * texts each time the screen starts. onClick routes taps: phone to dialPhone, mail to sendMail,
 * the legal button to a context menu, and the open-source button to showOpenSourceDialog. Each
 * legal menu item, and the licence button inside that dialog, opens LegalViewActivity with a
 * number in the "showSomeText" extra. Whether the dialog was showing is saved in
 * onSaveInstanceState and read back in onCreate, which shows the dialog again.
 */
package eu.jalnovan.mobile.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import eu.jalnovan.mobile.R;
import eu.jalnovan.mobile.settings.AppSettings;
import eu.jalnovan.mobile.utils.ApiUrls;
import eu.jalnovan.mobile.utils.AppUtils;
import eu.jalnovan.mobile.utils.DialogFactory;

public class About extends AppCompatActivity implements View.OnClickListener {

    /**
     * Counts taps on the image, which only get a handler in test-server mode. Because the check is
     * >= 5 before incrementing, taps one to five raise it from 0 to 5 and the sixth opens the
     * password dialog and resets it to 0.
     */
    private int tapCount = 0;
    /**
     * Holds the dialog from the latest showOpenSourceDialog call, or null before the first;
     * onSaveInstanceState and onDestroy look at it.
     */
    private AlertDialog licenseDialog;

    /**
     * Looked up in onCreate and filled in onStart, so they are non-null whenever onStart or a
     * click handler runs.
     */
    private TextView versionText, copyrightText, streetText, zipText, 
                     phoneText, mailText, germanyText;
    /**
     * Bundle key under which onSaveInstanceState stores whether the open-source dialog was
     * showing.
     */
    private final String licDialogShowingKey = "mLicDialogShowing";

    /**
     * Uri.encode escapes the address before it goes into the mailto: URI, and ACTION_SENDTO limits
     * the chooser to apps that handle that scheme. When no app can take it, the exception is only
     * printed, unlike dialPhone, which shows a toast.
     */
    private void sendMail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode("info@company.example")));

        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.mailto)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a new dialog on every call and overwrites licenseDialog, so only the newest instance
     * is tracked. One LinkMovementMethod instance is shared by all the text views.
     */
    private void showOpenSourceDialog() {
        final MovementMethod movementMethod = LinkMovementMethod.getInstance();
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_opensource, null);
        licenseDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.openSourceLicenses))
                .setView(v)
                .setPositiveButton(getString(R.string.btnViewLicense), this::onLicenseButtonClicked)
                .create();



        // Each library text is HTML from a string resource; without the movement method, links in
        // the parsed text would show but not react to taps.
        TextView tv = (TextView) v.findViewById(R.id.tvRetroLam);
        tv.setText(Html.fromHtml(getString(R.string.libRetroLam)));
        tv.setMovementMethod(movementMethod);

        tv = (TextView) v.findViewById(R.id.tvVolley);
        tv.setText(Html.fromHtml(getString(R.string.libVolley)));
        tv.setMovementMethod(movementMethod);

        tv = (TextView) v.findViewById(R.id.tvSecurePrefs);
        tv.setText(Html.fromHtml(getString(R.string.libSecurePrefs)));
        tv.setMovementMethod(movementMethod);

        tv = (TextView) v.findViewById(R.id.tvTinyBus);
        tv.setText(Html.fromHtml(getString(R.string.libTinyBus)));
        tv.setMovementMethod(movementMethod);

        tv = (TextView) v.findViewById(R.id.tvRecyclerAnim);
        tv.setText(Html.fromHtml(getString(R.string.libRecViewAnim)));
        tv.setMovementMethod(movementMethod);

        tv = (TextView) v.findViewById(R.id.tvChroma);
        tv.setText(Html.fromHtml(getString(R.string.libChroma)));
        tv.setMovementMethod(movementMethod);

        licenseDialog.show();
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
     * toString() drops the underline span that onStart put on the text, leaving the plain number.
     */
    private void dialPhone() {
        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneText.getText().toString()));

        try {
            startActivity(phoneIntent);
        } catch (ActivityNotFoundException e) {
            AppUtils.showToast(this, getString(R.string.noDialerApp), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Positive button of the open-source dialog. It passes 999, which differs from the menu ids 97
     * to 99 that onContextItemSelected passes.
     */
    void onLicenseButtonClicked(final DialogInterface dialog, final int which) {
        Intent intent = new Intent(this, LegalViewActivity.class);
        intent.putExtra("showSomeText", 999);
        startActivity(intent);

    }

    void onVersionTapped(View v) {
        if (tapCount >= 5) {
            DialogFactory.createDebugPasswordDialog(this, this::onDebugMenuItem).show();
            tapCount = 0;
        } else {
            tapCount++;
        }
    }

    /**
     * Callback from the debug password dialog: only id 0 opens DebugActivity, and any other id is
     * ignored.
     */
    void onDebugMenuItem(final int id) {
        if (id == 0) {
            final Intent intent = new Intent(this, DebugActivity.class);
            startActivity(intent);
        }
    }

    /**
     * No enter animation (0) for the screen underneath, while this one slides out to the left;
     * onOptionsItemSelected uses the same pair for the home button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    /**
     * The phone and mail listeners are set in onStart and the two buttons in onCreate; ids not
     * listed do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvPhone:
                dialPhone();
                break;
            case R.id.tvMail:
                sendMail();
                break;
            case R.id.btnLegal:
                // Opens a menu only because btnLegal was registered for context menus in onCreate.
                openContextMenu(v);
                break;
            case R.id.btnOpenSource:
                showOpenSourceDialog();
                break;
        }
    }

    /**
     * The chosen item's id (97, 98 or 99 from onCreateContextMenu) goes into the extra, so
     * LegalViewActivity receives which legal text was picked.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final Intent intent = new Intent(this, LegalViewActivity.class);
        intent.putExtra("showSomeText", item.getItemId());

        startActivity(intent);
        return super.onContextItemSelected(item);
    }

    @Override
    public void onContextMenuClosed(final Menu menu) {
        super.onContextMenuClosed(menu);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // getBoolean returns false for a missing key, and onSaveInstanceState writes the key only
        // while the dialog shows, so the dialog reopens only when it was open.
        if (savedInstanceState != null){
            boolean dialogIsShowing = savedInstanceState.getBoolean(licDialogShowingKey);
            if(dialogIsShowing){
                showOpenSourceDialog();
            }
        }
        // In landscape with a screen height under 600 px, the image is hidden and the text column
        // spans the full width, centred.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                AppSettings.getInstance(this).getScreenHeightPx() < 600) {
            findViewById(R.id.imageView2).setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            findViewById(R.id.llTexts).setLayoutParams(params);
        }
        // setting context menu
        View btnLegal = findViewById(R.id.btnLegal);
        btnLegal.setOnClickListener(this);
        // Needed for openContextMenu in onClick to show onCreateContextMenu's items for this
        // button.
        registerForContextMenu(btnLegal);
        // long presses are consumed, the menu opens on a normal click
        btnLegal.setOnLongClickListener(v -> true);

        versionText = (TextView) findViewById(R.id.tvVersion);
        copyrightText = (TextView) findViewById(R.id.tvCopyright);
        streetText = (TextView) findViewById(R.id.tvStreet);
        zipText = (TextView) findViewById(R.id.tvZip);
        phoneText = (TextView) findViewById(R.id.tvPhone);
        mailText = (TextView) findViewById(R.id.tvMail);
        germanyText = (TextView) findViewById(R.id.tvGer);
        findViewById(R.id.btnOpenSource).setOnClickListener(this);

        // On screens under 720 px high, the scroll view is scrolled automatically after a delay.
        if(AppSettings.getInstance(this).getScreenHeightPx() < 720) {
            AppUtils.scrollDelayed((ScrollView) findViewById(R.id.svAbout), 1000L, 1500L);
        }

        // Version taps, and with them the debug dialog, exist only in test-server mode.
        if (ApiUrls.useTestServer) {
            findViewById(R.id.imageView2).setOnClickListener(this::onVersionTapped);
        }

    }

    /**
     * Item ids 97, 98 and 99 are what onContextItemSelected forwards; the order values 0, 1 and 2
     * keep them in that order.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(Menu.NONE, 97, Menu.NONE, getString(R.string.impressum));
        menu.add(Menu.NONE, 98, Menu.FIRST, getString(R.string.tos));
        menu.add(Menu.NONE, 99, Menu.FIRST + 1, getString(R.string.privacy));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from staying attached to the destroyed
        // activity.
        if(licenseDialog != null && licenseDialog.isShowing()){
            licenseDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
            overridePendingTransition(0, R.anim.slide_out_left);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the flag only while the dialog shows; when it is absent, onCreate reads false.
        if (licenseDialog != null && licenseDialog.isShowing()) {
            outState.putBoolean(licDialogShowingKey, true);
        }
    }

    /**
     * Runs on every start, so the texts and the mail and phone listeners are set again each time
     * the screen returns to the foreground.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onStart() {
        super.onStart();
        copyrightText.setText("\u00A9 2015 Example Company");
        streetText.setText("Beispielstra\u00dfe 1");
        zipText.setText("00000 Musterstadt");
        germanyText.setText(getString(R.string.germany));
        mailText.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        mailText.setText(Html.fromHtml("<u>info@company.example</u>"));
        phoneText.setText(Html.fromHtml("<u>+490000000000</u>"));

        try {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // %1$03d pads the version code to at least three digits, so 7 becomes "007" and 1234
            // stays "1234". It is shown in italics inside parentheses.
            final Spanned build = Html.fromHtml("(<i>build " + String.format("%1$03d", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) + "</i>)");
            final Spanned version = Html.fromHtml("v. " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            // TextUtils.concat keeps the italic span, giving for example "v. 1.2 (build 007)".
            versionText.setText(TextUtils.concat(version, " ", build));
        } catch (Exception e) {
            // Catches both a missing action bar and a package lookup failure; in either case the
            // version text is left unchanged.
            e.printStackTrace();
        }
    }
}
