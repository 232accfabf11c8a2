/*
 * Checks the routing screen. A mix level set through its value dialog is written to the DSP, and
 * so is the main attenuation stepped by holding +. Both are shown again when the screen reopens.
 * The second test holds + and cancels the gesture, then checks that the stepping stops.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ui.widget.ChMix;
import com.ui.widget.MixItem;

import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteActivityTest {
    @Rule
    public final Phone phone = new Phone();

    /**
     * Finds the mix cell for one input in the output row tagged out by matching each item's
     * channel name. It throws AssertionError when the row has no such input, so a wrong tag fails
     * at once rather than returning null.
     */
    private static MixItem mixItem(RouteActivity route, String out, String in) {
        LinearLayout items = ((ChMix) route.findViewById(R.id.ll_mix).findViewWithTag(out)).findViewById(R.id.rel_item);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((MixItem) items.getChildAt(i)).getChn().equals(in))
                return (MixItem) items.getChildAt(i);
        throw new AssertionError("no " + in + " in " + out);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Routing: a mix set in the value dialog (slider, OK) and the main attenuation (+ held, close) are kept by the device. */
    @Test
    public void mixAndAttenuationAreSentAndKept() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        dsp.work.srcAtten = 12;
        MainActivity main = Phone.online();
        RouteActivity route = Phone.openFrom(main, R.id.m_btn_rout);
        // One mix row for each of the eight outputs.
        assertEquals(8, ((LinearLayout) route.findViewById(R.id.ll_mix)).getChildCount());
        MixItem item = mixItem(route, "Out2", "In6");
        assertEquals("BT L", text(item.findViewById(R.id.lbl_text)));
        // On Out2, In6 is labelled "BT L" and starts OFF, while In2 starts at 100.
        assertEquals("OFF", text(item.findViewById(R.id.btn)));
        assertEquals("100", text(mixItem(route, "Out2", "In2").findViewById(R.id.btn)));

        item.findViewById(R.id.btn).performClick();
        // Slider position 40 becomes mix level 40 in out[2].mix[6] once OK is pressed.
        Phone.slide(Phone.topDialog().findViewById(R.id.bar_value), 40);
        Phone.topDialog().findViewById(R.id.btn_ok).performClick();
        Phone.idleUntil("the device keeps the mix", 5000, () -> dsp.work.out[2].mix[6] == 40);

        Button atten = route.findViewById(R.id.mix_btn_atten);
        // The button shows the attenuation read from the DSP, 12, after a full-width colon.
        assertEquals("Main Atten：12", atten.getText().toString());
        atten.performClick();
        Dialog d = Phone.topDialog();
        View add = d.findViewById(R.id.btn_value_add);
        // The long click starts repeated steps. The main looper runs them during idleUntil, and
        // the wait ends once the label reaches 20 or more.
        add.performLongClick();
        Phone.idleUntil("held up to 20", 5000, () -> Integer.parseInt(text(d.findViewById(R.id.lbl_value))) >= 20);
        // Lifting the finger stops the stepping. Idling once more lets any step already queued
        // finish, so held is the final value.
        add.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        int held = Integer.parseInt(text(d.findViewById(R.id.lbl_value)));
        // Close sends the held value, which the DSP then keeps.
        d.findViewById(R.id.btn_close).performClick();
        Phone.idleUntil("the device keeps the attenuation", 5000, () -> dsp.work.srcAtten == held);

        route.findViewById(R.id.mix_btn_back).performClick();
        assertEquals(4, Phone.closeTo(main, route));
        route = Phone.openFrom(main, R.id.m_btn_rout);
        assertEquals("40", text(mixItem(route, "Out2", "In6").findViewById(R.id.btn)));
        assertEquals("Main Atten：" + held, text(route.findViewById(R.id.mix_btn_atten)));
        Phone.screenshot(route, "route");
    }

    /** A held + in the attenuation dialog whose gesture is cancelled stops stepping. */
    @Test
    public void cancelledHoldStopsStepping() throws Exception {
        MainActivity main = Phone.online();
        RouteActivity route = Phone.openFrom(main, R.id.m_btn_rout);
        route.findViewById(R.id.mix_btn_atten).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View value = Phone.topDialog().findViewById(R.id.lbl_value);
        // Finger is given the + button, the goal to reach while holding, and a reading of the
        // value label.
        Finger.holdCancelled(Phone.topDialog().findViewById(R.id.btn_value_add), "held up to 20",
                () -> Integer.parseInt(text(value)) >= 20, () -> text(value));
    }
}
