/*
 * Menu entry that pairs a numeric id with a localized title, looked up from string resources at
 * construction.
 */
package eu.jalnovan.mobile.model;

import android.content.Context;

import eu.jalnovan.mobile.R;

public class MenuItem {

    private int id;
    private String title;

    /**
     * The context is used only here and is not kept.
     */
    public MenuItem(final int id, Context ctx){
        this.id = id;
        // Ids 333 through 338 each select one string resource, e.g. 336 yields the
        // di_generate_token text. Any other id leaves title null.
        switch (id){
            case 333:
                title = ctx.getString(R.string.titleActivityMain);
                break;
            case 334:
                title = ctx.getString(R.string.actionSettings);
                break;
            case 335:
                title = ctx.getString(R.string.di_refill_balance);
                break;
            case 336:
                title = ctx.getString(R.string.di_generate_token);
                break;
            case 337:
                title = ctx.getString(R.string.di_logout);
                break;
            case 338:
                title = ctx.getString(R.string.actionAbout);
                break;
            default:
                break;
        }
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

}
