package com.ui.aty;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts MainActivity as Android does, in a phone whose user allowed
 * Bluetooth and location, saves the model list (target/start-models.png), picks the first model
 * and saves the main screen (target/start-main.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone.setUp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Model list: " + Phone.screenshot(main, "start-models"));
        ListView models = Phone.topDialog().findViewById(R.id.lv);
        models.performItemClick(null, 0, 0);
        System.out.println("Main screen: " + Phone.screenshot(main, "start-main"));
    }
}
