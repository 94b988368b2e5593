/*
 * Robolectric tests of the camera screens, run against the served data selected before each test.
 * The state list must show three states and open the camera list with the tapped state's id. The
 * camera list must show only the chosen state's cameras, open the image screen with the camera's
 * URL, and be empty for a state without cameras. The image screen must show the served image.
 */
package com.belreren.myinfobanjir;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloodCameraTest {

    @Before
    public void serve() {
        Host.serve("server");
    }

    private static ListView loaded(Activity screen, int listId) {
        ListView list = (ListView) screen.findViewById(listId);
        // Waits for the click listener, relying on each screen setting it only once its data has
        // loaded.
        Host.await(() -> list.getOnItemClickListener() != null);
        return list;
    }

    private static String name(ListView list, int position) {
        // Builds a fresh row for the position and reads its listText label.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.listText)).getText().toString();
    }

    private static Intent tap(Activity screen, ListView list, int position) {
        // The row's position doubles as its id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Returns the started intent and removes it from the queue; it is null when the tap
        // started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void stateListOpensThatStatesCameras() {
        CameraStateList states = Robolectric.setupActivity(CameraStateList.class);
        ListView list = loaded(states, R.id.list_states);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Pahang", name(list, 1));

        Intent intent = tap(states, list, 1);
        assertEquals(CameraListActivity.class.getName(), intent.getComponent().getClassName());
        // Pahang, at position 1, must carry the state id PHG.
        assertEquals("PHG", intent.getStringExtra("StateID"));
    }

    @Test
    public void cameraListShowsOnlyThatStatesCamerasAndOpensOne() {
        Intent selangor = new Intent(RuntimeEnvironment.getApplication(), CameraListActivity.class).putExtra("StateID", "SEL");
        CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class, selangor).setup().get();
        ListView list = loaded(cameras, R.id.list_camera);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Kampung Jawa", name(list, 1));

        Intent intent = tap(cameras, list, 1);
        assertEquals(ImageViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://publicinfobanjir.water.gov.my:81/images/jawa.png", intent.getStringExtra("CamURL"));

        Intent johor = new Intent(RuntimeEnvironment.getApplication(), CameraListActivity.class).putExtra("StateID", "JHR");
        CameraListActivity none = Robolectric.buildActivity(CameraListActivity.class, johor).setup().get();
        // A state without cameras still finishes loading, with an empty list.
        assertEquals(0, loaded(none, R.id.list_camera).getAdapter().getCount());
    }

    @Test
    public void imageViewShowsTheServedImage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("CamURL", "http://publicinfobanjir.water.gov.my:81/images/jawa.png");
        ImageViewActivity screen = Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
        ImageView image = (ImageView) screen.findViewById(R.id.camera_image);
        // Waits until GetCameraImage has decoded the image and set it.
        Host.await(() -> image.getDrawable() instanceof BitmapDrawable);
        // 80 by 60 is the size of the served image.
        assertEquals(80, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());
    }
}
