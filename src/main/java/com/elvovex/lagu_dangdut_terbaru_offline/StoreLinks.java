/*
 * Chooses the store through the constant STORE and rewrites Google Play style link parts for it. A
 * link part starting with "details?id=" names an app whose id is the rest of the string. openLink
 * tries a uri, then a fallback url, then shows a toast.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Links to the store this build is for, and opening them.
 */
public final class StoreLinks {

    public static final String GOOGLE_PLAY = "google";
    public static final String AMAZON = "amazon";

    /**
     * The store this build is for: {@link #GOOGLE_PLAY}, {@link #AMAZON}, or the link prefix of an
     * alternative store, to which the app's id is appended.
     */
    public static final String STORE = GOOGLE_PLAY;

    /**
     * The prefix of a Google Play app link part; the app id follows it.
     */
    private static final String APP_ID_PREFIX = "details?id=";

    private StoreLinks() {
    }

    public static boolean isAmazonStore() {
        return AMAZON.equals(STORE);
    }

    public static boolean isAlternativeStore() {
        // Any STORE value other than the two constants counts as an alternative store's link
        // prefix.
        return !GOOGLE_PLAY.equals(STORE) && !isAmazonStore();
    }

    /** The Amazon link part for a Google Play app link part, or "" for any other kind of link. */
    public static String toAmazonLinkPart(String linkPart) {
        if (linkPart.startsWith(APP_ID_PREFIX)) {
            // "details?id=a.b" gives "android?p=a.b"; anything after the prefix, query parameters
            // included, is carried over unchanged.
            return "android?p=" + linkPart.substring(APP_ID_PREFIX.length());
        }
        return "";
    }

    /** The alternative store's link to the app that the link part names, or to this app. */
    public static String getAlternativeStoreUri(Context context, String linkPart) {
        if (linkPart.startsWith(APP_ID_PREFIX)) {
            return STORE + linkPart.substring(APP_ID_PREFIX.length());
        }
        // A link part that names no app falls back to this app's own package name.
        return STORE + context.getPackageName();
    }

    /** Opens the uri; when no app handles it, the web url; when nothing opens, says so. */
    public static void openLink(Context context, String uri, String url) {
        try {
            view(context, uri);
        } catch (ActivityNotFoundException e) {
            try {
                view(context, url);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static void view(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
