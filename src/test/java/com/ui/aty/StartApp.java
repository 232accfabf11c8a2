package com.ui.aty;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void start() throws Exception {
        MainActivity main = Phone.start();
        // Taken before pickModel, while the model list is showing; the second screenshot comes
        // after the pick, so it shows the main screen.
        System.out.println("Model list: " + Phone.screenshot(main, "start-models"));
        Phone.pickModel(0);
        System.out.println("Main screen: " + Phone.screenshot(main, "start-main"));
    }
}
