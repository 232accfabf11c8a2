/*
 * Robolectric tests of the main screen's start. Phone.start opens the model picker, a dialog
 * listing the models. Picking one closes it and fills in the model name and the preset spinner. A
 * second test starts and ends the app with the Bluetooth adapter off, passing as long as neither
 * step throws.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ui.widget.MySpinner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Phone phone = new Phone();

    /** Start: the model list shows each model; a pick shows its name and its six presets. */
    @Test
    public void pickingAModelShowsItsNameAndPresets() throws Exception {
        MainActivity main = Phone.start();
        ListView models = Phone.topDialog().findViewById(R.id.lv);
        assertEquals(2, models.getAdapter().getCount());
        // Row 1 is built fresh (null convertView). Its input-count label uses a full-width colon.
        TextView row = models.getAdapter().getView(1, null, models).findViewById(R.id.txt_innum);
        assertEquals("INPUT：4", row.getText().toString());

        Phone.pickModel(1);
        assertNull(Phone.topDialog());
        assertEquals("DSP 4x6", ((TextView) main.findViewById(R.id.m_txt_mode)).getText().toString());
        MySpinner presets = main.findViewById(R.id.m_btn_memory);
        assertEquals("1", presets.getText().toString());
        presets.performClick();
        ListView names = Phone.topDialog().findViewById(R.id.lv);
        assertEquals(6, names.getAdapter().getCount());
        // The preset names are the numbers 1 to 6, so the sixth item is "6".
        assertEquals("6", names.getAdapter().getItem(5));
    }

    /** With Bluetooth off the app starts without the Bluetooth manager, and closes without it. */
    @Test
    public void closesWhenBluetoothWasOff() {
        // The adapter is disabled through Robolectric's shadow before start, so the app never
        // finds Bluetooth enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Phone.end(Phone.startWithModel(0));
    }
}
