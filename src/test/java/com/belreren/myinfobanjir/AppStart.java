/*
 * Starts the app through Host.start, then prints the toolbar title and every tab title, with the
 * selected one in brackets. It also prints the map search box hint, a count of the map's
 * ImageViews and the map's texts from Views.texts. Finally it draws the window's decor view into a
 * bitmap and writes that out as a PNG.
 */
package com.belreren.myinfobanjir;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as its launcher icon would, against the stand-in server on the
 * data in src/test/resources/server, then prints the main screen and saves it as
 * target/main-screen.png. Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start();

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // A selected tab prints as a space followed by its title in brackets, so the output
            // shows which tab opened first.
            titles.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
        }
        System.out.println(titles);

        View map = Host.tab(activity, FloodMapFragment.class).getView();
        System.out.println("Search box: " + ((EditText) map.findViewById(R.id.et_location)).getHint());
        // Counts every ImageView under the map view, so any other image in that layout is counted
        // as a marker too.
        System.out.println("Station markers on the map: " + (Views.all(map, ImageView.class).size()));
        System.out.print(Views.texts(map));

        View screen = activity.getWindow().getDecorView();
        // Sized to the laid-out decor view. createBitmap throws if either size is 0, so the screen
        // must have been laid out.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // FileOutputStream does not create directories, so target must already exist;
        // try-with-resources closes the file.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/main-screen.png");
    }
}
