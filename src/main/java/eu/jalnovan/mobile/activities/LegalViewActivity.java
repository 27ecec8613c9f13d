/*
 * Picks a title and a text resource from the intent's extra in a single switch and shows them,
 * with no further work after onCreate.
 */
package eu.jalnovan.mobile.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import eu.jalnovan.mobile.R;

/**
 * Shows one legal text, chosen by the int extra "showSomeText": 97 imprint, 98 terms, 99 privacy,
 * 999 open-source licences.
 */
public class LegalViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_view);

        int title;
        int text;
        // A missing extra reads as 0. Like any other unknown value, it falls to the default
        // branch, so the screen then shows the licence text.
        switch (getIntent().getIntExtra("showSomeText", 0)) {
            case 97:
                title = R.string.impressum;
                text = R.string.legalImprintText;
                break;
            case 98:
                title = R.string.tos;
                text = R.string.legalTermsText;
                break;
            case 99:
                title = R.string.privacy;
                text = R.string.legalPrivacyText;
                break;
            default:
                // 999, from the open-source dialog in About.
                title = R.string.openSourceLicenses;
                text = R.string.legalLicensesText;
                break;
        }
        // The title becomes the activity's title rather than a view in the layout, so only the
        // text lands in tvLegalText.
        setTitle(title);
        ((TextView) findViewById(R.id.tvLegalText)).setText(text);
    }
}
