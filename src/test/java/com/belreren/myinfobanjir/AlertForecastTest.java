/*
 * Robolectric tests of the alert tab. Once the app has loaded the served alert data, each row's
 * rain and water-level icons, and the colour span on its severity word, must match the level named
 * in the remark text. This must also hold when the word ends the text without an exclamation mark.
 * Further tests check that a refresh replaces stored alerts with the server's latest answer, and
 * that an answer with a bad timestamp leaves the stored alerts as they were.
 */
package com.belreren.myinfobanjir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belreren.myinfobanjir.controller.DatabaseController;
import com.belreren.myinfobanjir.model.AlertEntity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertForecastTest {

    @Test
    public void alertRowsShowSeverityIconsAndColours() {
        MainActivity activity = Host.start();
        ListView list = (ListView) Host.tab(activity, AlertForecastFragment.class).getView().findViewById(R.id.alertList);
        // The served data gives four alert rows.
        assertEquals(4, list.getAdapter().getCount());

        // Rows come in the server's order: moderate/alert, heavy/warning, very heavy/danger, none.
        int[][] expected = {
                {R.drawable.rainfall_moderate, 0xFFFFDF00, R.drawable.waterlevel_alert, 0xFFFFDF00},
                {R.drawable.rainfall_heavy, 0xFFFFA500, R.drawable.waterlevel_warning, 0xFFFFA500},
                {R.drawable.rainfall_very_heavy, 0xFFFF0000, R.drawable.waterlevel_danger, 0xFFFF0000},
                {R.drawable.rainfall_no_data, 0, R.drawable.waterlevel_no_data, 0}};
        // Columns per row are rain icon, rain span colour, water icon and water span colour. A
        // colour of 0 means the text must carry no ForegroundColorSpan.
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter build a fresh row each time, so nothing carries
            // over from another row.
            View row = list.getAdapter().getView(i, null, list);
            assertSeverity(row, R.id.ic_rain_icon, R.id.rain_info, expected[i][0], expected[i][1]);
            assertSeverity(row, R.id.ic_wl_icon, R.id.water_info, expected[i][2], expected[i][3]);
        }
        View first = list.getAdapter().getView(0, null, list);
        // The station line is the station name, a comma and space, then the state.
        assertEquals("SG. KLANG DI JAMBATAN SULAIMAN, Selangor", text(first, R.id.station_info));
        assertEquals("Rainfall MODERATE in last hour", text(first, R.id.rain_info));
    }

    @Test
    public void severityWordAtTheEndOrWithoutExclamationIsColoured() {
        // Stored before launching so the tab reads it from the database. Both severity words end
        // their text with no exclamation mark.
        new DatabaseController(RuntimeEnvironment.getApplication()).insertAlertForecast(new AlertEntity(
                "3015001", "Selangor", "Sg. Klang", "Rainfall HEAVY", "Water level ALERT", DateTime.now()));
        MainActivity activity = Host.launch();
        ListView list = (ListView) Host.tab(activity, AlertForecastFragment.class).getView().findViewById(R.id.alertList);
        View row = list.getAdapter().getView(0, null, list);
        assertSeverity(row, R.id.ic_rain_icon, R.id.rain_info, R.drawable.rainfall_heavy, 0xFFFFA500);
        assertSeverity(row, R.id.ic_wl_icon, R.id.water_info, R.drawable.waterlevel_alert, 0xFFFFDF00);
        assertEquals("Rainfall HEAVY", text(row, R.id.rain_info));
        assertEquals("Water level ALERT", text(row, R.id.water_info));
    }

    /**
     * The icon is matched by the resource id its drawable was created from, and the colour by the
     * first span only. Text that is not Spanned counts as having no spans.
     */
    private static void assertSeverity(View row, int iconId, int textId, int icon, int colour) {
        ImageView image = (ImageView) row.findViewById(iconId);
        assertEquals(icon, shadowOf(image.getDrawable()).getCreatedFromResId());
        CharSequence text = ((TextView) row.findViewById(textId)).getText();
        ForegroundColorSpan[] spans = text instanceof Spanned
                ? ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class) : new ForegroundColorSpan[0];
        if (colour == 0) assertEquals(0, spans.length);
        else assertEquals(colour, spans[0].getForegroundColor());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshReplacesAlertsFromLatestAdw() {
        MainActivity activity = Host.launch();
        DatabaseController db = new DatabaseController(activity);
        // This station is absent from the server answer, so a refresh that replaces the table must
        // remove it.
        db.insertAlertForecast(new AlertEntity("9999999", "Kedah", "Sg. Old", "No rain", "Water level normal", DateTime.now()));

        Host.tab(activity, AlertForecastFragment.class).onRefresh();
        Host.await(() -> db.getAlertCount() == 4);
        // A lookup for a missing id returns an entity whose stationId is null, not a null entity.
        assertNull(db.getAlertById("9999999").getStationId());
        ListView list = (ListView) Host.tab(activity, AlertForecastFragment.class).getView().findViewById(R.id.alertList);
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void answerWithBadTimestampKeepsOldAlerts() {
        MainActivity activity = Host.launch();
        DatabaseController db = new DatabaseController(activity);
        db.insertAlertForecast(new AlertEntity("3015001", "Selangor", "Sg. Klang", "Rainfall MODERATE", "Water level ALERT!", DateTime.now()));

        // The bad answer is served only for this refresh, and the normal data is restored after
        // Host.settle so later steps see it.
        Host.serve("server-bad");
        Host.tab(activity, AlertForecastFragment.class).onRefresh();
        Host.settle(false);
        Host.serve("server");

        // The refresh must leave the single old row and its remark untouched.
        assertEquals(1, db.getAlertCount());
        assertEquals("Rainfall MODERATE", db.getAlertById("3015001").getRainfall_remarks());
    }
}
