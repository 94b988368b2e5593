/*
 * Checks the forecast summary tab on page 2. It shows the empty text when no summaries are stored,
 * a refresh fetches summaries from the served data and drops the stored ones, and paging away and
 * back reloads the list from the database. The tests use launch rather than start, so the tab
 * holds only what a test inserts directly or what onRefresh fetches.
 */
package com.belreren.myinfobanjir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.model.ForecastInfoEntity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForecastInformationTest {

    @Test
    public void noSummariesShowTheEmptyTextUntilRefreshed() {
        // launch does not run the services the app starts, so no summaries are stored before the
        // tab first loads.
        MainActivity activity = Host.launch();
        Host.showTab(activity, 2);
        ForecastInformationFragment tab = Host.tab(activity, ForecastInformationFragment.class);
        ListView list = (ListView) tab.getView().findViewById(R.id.forecastlistview);
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.emptyListElem).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // onRefresh is called directly instead of through a swipe. The list shows only after the
        // fetch completes, hence the await.
        tab.onRefresh();
        Host.await(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.getView().findViewById(R.id.emptyListElem).getVisibility());
        // The forecast issued in 2099 is not yet issued at the time asked for.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void storedSummariesShowAndRefreshReplacesThem() {
        DatabaseController db = new DatabaseController(RuntimeEnvironment.getApplication());
        // Inserted before launch so the tab finds it on its first load.
        db.insertForecastInfo(new ForecastInfoEntity("F-OLD", "Old summary", new DateTime(2025, 1, 1, 0, 0)));
        MainActivity activity = Host.launch();
        Host.showTab(activity, 2);
        ForecastInformationFragment tab = Host.tab(activity, ForecastInformationFragment.class);
        ListView list = (ListView) tab.getView().findViewById(R.id.forecastlistview);
        assertEquals(1, list.getAdapter().getCount());
        String row = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.info)).getText().toString();
        // A row shows update time with seconds, forecast id and summary, each on its own line.
        assertEquals("Update Time: 2025-01-01 00:00:00\nForecast ID: F-OLD\nSummary: Old summary", row);

        tab.onRefresh();
        // Two rows are expected after the refresh: the fetched summaries, without the old one.
        Host.await(() -> list.getAdapter().getCount() == 2);
        String shown = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.info)).getText().toString();
        assertTrue(shown.contains("Continuous heavy rain over Pahang"));
        // The refresh also removed the stored F-OLD summary from the database, not just from the
        // list.
        assertFalse(db.getAllForecastInfo().stream().anyMatch(info -> info.getForecastId().equals("F-OLD")));
    }

    @Test
    public void listShowsAgainWhenSummariesComeBack() {
        DatabaseController db = new DatabaseController(RuntimeEnvironment.getApplication());
        ForecastInfoEntity summary = new ForecastInfoEntity("F-OLD", "Old summary", new DateTime(2025, 1, 1, 0, 0));
        db.insertForecastInfo(summary);
        MainActivity activity = Host.launch();
        Host.showTab(activity, 2);
        ForecastInformationFragment tab = Host.tab(activity, ForecastInformationFragment.class);
        ListView list = (ListView) tab.getView().findViewById(R.id.forecastlistview);

        // A delete made directly in the database is not seen until the tab is left and shown
        // again, which then hides the list.
        db.deleteAllForecastInfo();
        Host.showTab(activity, 1);
        Host.showTab(activity, 2);
        assertEquals(View.GONE, list.getVisibility());

        // Reinserting and paging again brings the list back and hides the empty text, so the two
        // views swap both ways.
        db.insertForecastInfo(summary);
        Host.showTab(activity, 1);
        Host.showTab(activity, 2);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.emptyListElem).getVisibility());
    }
}
