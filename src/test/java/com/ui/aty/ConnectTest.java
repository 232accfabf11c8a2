/*
 * Drives MainActivity's connect, password, polling and shutdown paths under Robolectric with
 * native graphics. Each test sets values on DspStandIn.get() first, then brings the app up through
 * Phone, and checks three things: the screen's labels and connect button style, what CsysMess.Dm
 * holds, and whether CsysMess.Ble still has the link.
 */
package com.ui.aty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CsysMess;
import com.ui.mydialog.PwDialog;
import com.ui.widget.MySpinner;

import dsp.DspStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectTest {
    @Rule
    public final Phone phone = new Phone();

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Connect: scan, tap, every setting read, online with the device's own values; pressed again, it disconnects. */
    @Test
    public void connectsAndShowsTheDevicesValues() throws Exception {
        DspStandIn dsp = DspStandIn.get();
        MainActivity main = Phone.startWithModel(1);
        // Voltage is given in hundredths of a volt: 1184 is shown as 11.84v.
        dsp.voltage = 1184;
        // With current set to 4, the memory button must show names[4].
        dsp.names[4] = "Club";
        dsp.current = 4;
        dsp.work.out[7].gain = -1250;
        Phone.connect(main);
        Phone.enterPassword("123456");
        // No dialog left on top means the password dialog closed once 123456 was accepted.
        assertNull(Phone.topDialog());
        Phone.screenshot(main, "connect-online");

        assertEquals(R.drawable.btn_style_online, Phone.background(main.findViewById(R.id.m_btn_connect)));
        assertEquals("DSP 6x8", text(main, R.id.m_txt_mode));
        assertTrue(text(main, R.id.txt_ver).endsWith("Firmware Ver:1.0.6"));
        assertEquals("11.84v", text(main, R.id.txt_vol));
        assertEquals("Club", ((MySpinner) main.findViewById(R.id.m_btn_memory)).getText().toString());
        assertEquals(-1250, CsysMess.Dm.ChGainList.get("Out7").Gain);

        main.findViewById(R.id.m_btn_connect).performClick();
        assertFalse(CsysMess.Dm.Online);
        assertFalse(CsysMess.Ble.isConnected(DspStandIn.MAC));
        assertEquals(R.drawable.btn_style_offline, Phone.background(main.findViewById(R.id.m_btn_connect)));
    }

    /** The password gate: a wrong password is refused, a change is kept by the device, Back disconnects. */
    @Test
    public void passwordGate() throws Exception {
        MainActivity main = Phone.startWithModel(0);
        Phone.connect(main);
        // 654321 is refused: a toast is shown and the password dialog stays open with its OK
        // button.
        Phone.enterPassword("654321");
        assertEquals("Password error.", ShadowToast.getTextOfLatestToast());
        Dialog pw = Phone.topDialog();
        assertNotNull(pw.findViewById(R.id.pw_btn_ok));

        // Edit mode takes the new password typed twice; the device holds 2468 only after the
        // current password 123456 is entered.
        pw.findViewById(R.id.pw_btn_edit).performClick();
        ((EditText) pw.findViewById(R.id.tv_newpw)).setText("2468");
        ((EditText) pw.findViewById(R.id.tv_repw)).setText("2468");
        Phone.enterPassword("123456");
        Phone.idleUntil("the device keeps the new password", 5000, () -> DspStandIn.get().password.equals("2468"));

        // Disconnect and connect again so the password dialog returns; Back on it must drop the
        // link instead of going online.
        main.findViewById(R.id.m_btn_connect).performClick();
        Phone.connect(main);
        Phone.topDialog().findViewById(R.id.pw_btn_back).performClick();
        Phone.idleUntil("disconnected", 2000, () -> !CsysMess.Ble.isConnected(DspStandIn.MAC));
        assertFalse(CsysMess.Dm.Online);
        assertEquals(R.drawable.btn_style_offline, Phone.background(main.findViewById(R.id.m_btn_connect)));
    }

    /** While online the voltage is polled; a device that stops answering is declared offline. */
    @Test
    public void pollsTheVoltageAndGoesOfflineWhenTheDeviceStopsAnswering() throws Exception {
        MainActivity main = Phone.online();
        DspStandIn.get().voltage = 1050;
        // No reconnect happens here, so 1050, shown as 10.5v, can only arrive through the voltage
        // polling.
        Phone.idleUntil("the new voltage", 10000, () -> text(main, R.id.txt_vol).equals("10.5v"));
        // Once the device is out of range its replies stop; within 20 s the button must turn
        // offline and the version label go back to the plain Ver string.
        DspStandIn.get().inRange = false;
        Phone.idleUntil("offline", 20000, () -> Phone.background(main.findViewById(R.id.m_btn_connect)) == R.drawable.btn_style_offline);
        assertFalse(CsysMess.Dm.Online);
        assertEquals(main.getString(R.string.Ver), text(main, R.id.txt_ver));
    }

    /** Shut down while a command waits for its reply: the wait ends there, and no offline follows. */
    @Test
    public void shutDownEndsTheWaitForAReply() throws Exception {
        MainActivity main = Phone.online();
        DspStandIn.get().inRange = false;
        // Sends a voltage read that waits for a reply, which cannot come while the device is out
        // of range.
        AmFunBuild.VoltageGet(CsysMess.Dm.DevInfo.ProId, true);
        Thread.sleep(200);
        // ShutDown comes while that read is waiting; the 7 s sleep outlasts the wait, and Online
        // staying true shows that no offline was declared.
        CsysMess.Bo.ShutDown();
        Thread.sleep(7000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CsysMess.Dm.Online);
        assertEquals(R.drawable.btn_style_online, Phone.background(main.findViewById(R.id.m_btn_connect)));
    }

    /** The password dialog, once closed, no longer listens to the device. */
    @Test
    public void closedPasswordDialogStopsListening() throws Exception {
        Phone.online();
        // A PwDialog still among the registered listeners would mean it kept receiving device data
        // after it closed.
        for (Object l : Phone.listeners())
            assertFalse(l instanceof PwDialog);
    }
}
