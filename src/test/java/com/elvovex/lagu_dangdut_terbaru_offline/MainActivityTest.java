/*
 * Tests the launcher list of MainActivity: one entry per screen in SCREENS plus a trailing store
 * link. The link opens the store through a market: link or, when no activity takes that, through a
 * web link. launch is shared with AppStart and PlayerScreensTest.
 */
package com.elvovex.lagu_dangdut_terbaru_offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the launcher as Android does and lays out its list. */
    static RecyclerView launch() {
        // setup runs create, start and resume. Without the measure and layout below, the list
        // would have no view holders to click.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void launcherListsItsEntriesAndTheStoreLinkOpensTheStore() {
        RecyclerView list = launch();
        int count = list.getAdapter().getItemCount();
        // The store link is the last entry, after one per screen.
        assertEquals(MainActivity.SCREENS.length + 1, count);
        TextView storeLink = (TextView) list.findViewHolderForAdapterPosition(count - 1).itemView;
        assertEquals(app.getString(R.string.store_link), storeLink.getText().toString());

        storeLink.performClick();

        // Robolectric does not check activities by default, so the market intent is recorded as
        // started without anything resolving it.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://" + app.getString(R.string.Googleplay_1584782116_37823697f9_sublink),
                opened.getDataString());
    }

    @Test
    public void storeLinkFallsBackToTheWebWhenNoAppTakesMarketLinks() {
        // With checking on, starting an intent that no registered activity resolves fails. Only
        // the browser's http filter is added, so the market link cannot open and the web link is
        // used.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, webFilter());

        new Googleplay_1584782116_37823697f9().runIntent(app);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("http://play.google.com/store/apps/"
                + app.getString(R.string.Googleplay_1584782116_37823697f9_sublink), opened.getDataString());
    }

    /**
     * Matches VIEW intents with an http data scheme and the default category, which startActivity
     * requires for implicit intents.
     */
    private static IntentFilter webFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        return filter;
    }
}
