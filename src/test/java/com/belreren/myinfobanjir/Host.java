package com.belreren.myinfobanjir;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.belreren.myinfobanjir.controller.ForecastIntentService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.FloodDataServer;

/**
 * The host's part around the app under Robolectric: the stand-in server, the services that the app
 * starts, and the main looper run until the app is idle.
 */
final class Host {
    private Host() {}

    /** Serves one of the data folders under src/test/resources. */
    static void serve(String folder) {
        try {
            FloodDataServer.serve("src/test/resources/" + folder);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Forgets the static state that a previous app start left behind, as a new process would. */
    static void newProcess() {
        for (String name : new String[]{"controller", "context", "instance"}) {
            setStatic(MainActivity.class, name);
        }
        setStatic(FloodMapFragment.class, "instance");
        setStatic(LocalBroadcastManager.class, "mInstance");
    }

    private static void setStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Launches MainActivity as the launcher icon would, without running the services it starts. */
    static MainActivity launch() {
        return launch("server");
    }

    /** Launches MainActivity against the given data folder. */
    static MainActivity launch(String folder) {
        serve(folder);
        newProcess();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Launches MainActivity and does the host's part until the first download is done. */
    static MainActivity start() {
        MainActivity activity = launch();
        settle(true);
        return activity;
    }

    /** Runs the services that the app has started, one intent at a time. */
    static boolean runStartedServices() {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildIntentService(ForecastIntentService.class, intent).create().handleIntent();
            ran = true;
        }
        return ran;
    }

    /**
     * Runs the main looper, and the started services if asked, until nothing has happened for a
     * second (30 s at most).
     */
    static void settle(boolean runServices) {
        int quiet = 0;
        for (int round = 0; quiet < 20 && round < 600; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | (runServices && runStartedServices());
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            sleep();
        }
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void await(BooleanSupplier condition) {
        for (int round = 0; round < 400; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep();
        }
        fail("condition not met in time");
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Swipes the main screen's tabs to the given page. */
    static void showTab(MainActivity activity, int page) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page);
        settle(false);
    }

    /** The shown TabFragment's page of the given type. */
    static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.containerView);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        return null;
    }
}
