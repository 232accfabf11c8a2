/*
 * Main control screen for a Bluetooth LE audio device: it loads a table of device types from the
 * bundled devs_app.xml asset, lets the user pick one, connects over BLE, and then runs the startup
 * exchange with the device. The connect button leads through ConnectBle, checkPermissions,
 * onPermissionGranted and a location check to SearchBle, which sends a broadcast frame and repeats
 * it on mBroadcasttimer. Each device reply arrives in onDeviceCallback. There, the device-info
 * reply rebuilds CsysMess.Dm and fills the shared queue with read commands, and every later reply
 * sends the next command. Preset loading and factory reset reuse the same queue, each marked by
 * its own flag. UI refreshes go through mHandler message codes 1 to 4, and most state lives in the
 * static CsysMess holder shared with other screens.
 */
package com.ui.aty;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixreno.BleOpt;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CFunIndex;
import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.DevMess;
import com.cyvotra.mode.M_Info;
import com.ui.common.CCommon;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.PermissionUtils;
import com.ui.mydialog.BleDialog;
import com.ui.mydialog.DevSelectDialog;
import com.ui.mydialog.PwDialog;
import com.ui.mydialog.TipDialog;
import com.ui.table.Common;
import com.ui.widget.MySpinner;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Registers itself with CsysMess.Bo in onResume, so device replies and offline events from the BLE
 * layer reach onDeviceCallback and onDeviceOffLine.
 */
public class MainActivity extends Activity implements DeviceCallback, DeviceOffLineListener {

    /**
     * Static, so the one-time permission and BleManager setup in onWindowFocusChanged runs once
     * per process rather than once per activity instance; it is cleared only after that setup gets
     * past the Android 12 permission request.
     */
    private static boolean _isIniti = true;
    private static boolean _isAdmin = false;

    /**
     * Polls the device voltage while online; it is created after the startup reads finish or after
     * a sub-screen returns RESULT_OK, and cancelled when the device goes offline or the activity
     * is destroyed.
     */
    private Timer mOnlinetimer;
    /**
     * Resends the broadcast frame every 2 seconds after a connection, until onDeviceCallback marks
     * the device online.
     */
    private Timer mBroadcasttimer;
    private long exitTime = 0;
    /**
     * These three flags tell onDeviceCallback which command sequence a reply belongs to: startup
     * reads, preset load, or factory reset; each is cleared when the queue runs empty.
     */
    private boolean _sending = false;
    private boolean _pstloading = false;
    private boolean _resetting = false;
    /**
     * Commands waiting to be written, one per device reply; it is replaced, not appended to,
     * whenever a new sequence starts.
     */
    private Queue<byte[]> queue = new LinkedList<>();
    private Dialog pDlog = null;
    private Button btn_connect = null;
    private Integer[] devIdList = new Integer[]{0xF134, 0xF137};
    private List<Integer> list = Arrays.asList(devIdList);
    /**
     * Device type chosen in the selection dialog; defDev builds the default CsysMess.Dm from it,
     * and the password-fail path in mHandler falls back to it again.
     */
    private short _proId = (short)0xF134;

    /**
     * Request code for the system location-settings screen; onActivityResult uses it to retry the
     * BLE search once location is on.
     */
    private final int REQUEST_CODE_OPEN_GPS = 6;
    /**
     * Shared by the location permission request and the Android 12 Bluetooth permission request,
     * so both results go through the same case in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISSION_LOCATION = 2;
    private BluetoothAdapter _bluetoothAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);

        final MySpinner sp = findViewById(R.id.m_btn_memory);
        sp.setBackImage(R.drawable.btn_style_memory);
        sp.setTextSize(16);
        sp.setTextColor(Color.RED);
        // Selecting a preset records it in CsysMess.Dm even while offline, but only sends commands
        // to the device when it is online.
        sp.setOnItemSelectedListener(new MySpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Context context, int index) {
                MySpinner sp = findViewById(R.id.m_btn_memory);
                sp.setText(_list.get(index));

                // Spinner entries are presets 2 to 7, taken from PstNames[2..7], so the preset
                // number is the index plus 2; for example, index 3 selects preset 5.
                byte pindex =(byte)(index+2);
                CsysMess.Dm.PstInfo.Current = pindex;
                if(!CsysMess.Dm.Online) return;

                ShowDialog(getString(R.string.Loading));

                // Stale received data is cleared before the new sequence starts. The preset's data
                // commands are queued with the load command appended last, and only the first
                // command is written here; each reply in onDeviceCallback writes the next one
                // while _pstloading is set.
                CsysMess.Bo.ClearDataList();
                queue = CCommon.GetDevPresetData(pindex);

                byte[] data = AmFunBuild.PstLoad(CsysMess.Dm.DevInfo.ProId,pindex,false);
                queue.add(data);
                _pstloading = true;

                CsysMess.Bo.Write(queue.poll());

            }
        });

        // If parsing fails, the exception is only printed and CsysMess.DeviceDt keeps whatever
        // value it had before.
        InputStream stream = null;
        try {
            stream = getResources().getAssets().open("devs_app.xml");
            CsysMess.DeviceDt = Common.readXmlToTable(stream);
            stream.close();

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The dialog reports -1 when the user cancels, which shuts down the BLE layer and ends the
        // process. Any other value is a row index into CsysMess.DeviceDt.
        DevSelectDialog.showlDialog(this, new DevSelectDialog.OnSelectedListener() {
            @Override
            public void selected(String val,long index) {
                if(index == -1) {
                    if(CsysMess.Bo!=null) {
                        CsysMess.Bo.removeAllDeviceCallbackListener();
                        CsysMess.Bo.ShutDown();
                    }

                    finish();
                    System.exit(0);
                }
                else {
                    // The proid column is parsed as a decimal int and cast to short, which keeps
                    // the low 16 bits; 61748, for example, becomes a negative short with the same
                    // bit pattern.
                    String id = CsysMess.DeviceDt.GetRow((int)index).getValue("proid").toString();
                    int pid = Integer.parseInt(id);

                    _proId = (short )pid;
                    defDev();

                    //设置机型
                    TextView txt_md = findViewById(R.id.m_txt_mode);
                    txt_md.setText(CsysMess.Dm.DevName);

                    // Adds the six preset names used by the spinner; mHandler case 1 later
                    // overwrites these same six slots by position with names read from the device.
                    for(int i=2;i<8;i++)
                        _list.add(CsysMess.Dm.PstNames[i]);

                    MySpinner spr = findViewById(R.id.m_btn_memory);
                    spr.setData(_list);
                    spr.setText(_list.get(0));
                }
            }
        });

        // Created here so that onResume, which runs after onCreate, can register this activity's
        // listeners on it.
        CsysMess.Bo = new BleOpt(getBaseContext());

        btn_connect = findViewById(R.id.m_btn_connect);

        TextView tv4 = findViewById(R.id.tvys);
        SpannableString ss = new SpannableString(getString(R.string.Policy));//定义hyperlink
        ss.setSpan(new URLSpan(getString(R.string.CDX8Link)), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv4.setText(ss);  tv4.setMovementMethod(LinkMovementMethod.getInstance()); //开始响应点击事件

    }

    //初始化设备基本信息
    private void defDev(){
        // Replaces the shared device model with defaults for _proId and stamps the id into its
        // DevInfo, then applies the default mix for each output mode key.
        DevMess dm = CCommon.InlitDevMess(_proId);
        CsysMess.Dm = dm;
        CsysMess.Dm.DevInfo.ProId = _proId;

        for(String key:CsysMess.Dm.OutModeList.keySet())
            CCommon.SetMixDefault(key);
    }

    private void setVol(){
        TextView tvl = findViewById(R.id.txt_vol);
        // The stored value is in hundredths of a volt; 1150 shows as 11.5v and selects the vol_115
        // image, because 11 < 11.5 ≤ 11.5.
        float vol = CsysMess.Dm.Vol.Value/100f;
        tvl.setText(vol+"v");

        ImageView imv = findViewById(R.id.ima_v);
        // The four ranges do not overlap, so exactly one image is chosen for any value.
        if(vol<=10)
            imv.setImageResource(R.drawable.vol_10);
        if(vol>10&&vol<=11)
            imv.setImageResource(R.drawable.vol_11);
        if(vol>11&&vol<=11.5)
            imv.setImageResource(R.drawable.vol_115);
        if(vol>11.5)
            imv.setImageResource(R.drawable.vol_12);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are re-added on every resume, including the return from each sub-screen.
        if(CsysMess.Bo==null) return;
        CsysMess.Bo.addDeviceCallbackListener(this);
        CsysMess.Bo.addDeviceOffLineListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mOnlinetimer!=null){
            mOnlinetimer.cancel();
            mOnlinetimer  = null;
        }
        if(mBroadcasttimer != null){
            mBroadcasttimer.cancel();
            mBroadcasttimer = null;
        }
        // BleManager exists only after Bluetooth setup has run, so a launch that never reached it
        // has nothing to tear down.
        if(CsysMess.Ble == null) return;
        CsysMess.Ble.disconnectAllDevice();
        CsysMess.Ble.destroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first back press only records the time and consumes the event; a second press
            // within 2000 ms shuts down BLE and exits the process.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                exitTime = System.currentTimeMillis();
            } else {

                CsysMess.Bo.removeAllDeviceCallbackListener();
                CsysMess.Bo.ShutDown();

                finish();
                System.exit(0);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sub-screens report through their result code: RESULT_OK starts voltage polling, 3 forces a
     * reconnect, and 4 refreshes the preset name. The GPS request code is checked separately after
     * that.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       if (resultCode == RESULT_OK) {
            // Starts voltage polling at 3-second intervals only if no poll timer exists yet, so
            // repeated returns do not stack timers.
            if (mOnlinetimer == null) {
                mOnlinetimer = new Timer();
                mOnlinetimer.schedule(new MyOnlineTask(), 3000, 3000);
            }

        } else if (resultCode == 1) {


        } else if (resultCode == 2) {


        } else if (resultCode == 3) {  //重连

            try {
                // m_btn_connect_OnClick disconnects when the device is online and starts a new
                // connection when it is offline.
                btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
                m_btn_connect_OnClick(null);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (resultCode == 5) {


        }else if(resultCode == 4){

            mHandler.sendEmptyMessage(4);
        }

        // Reached when the user returns from the location settings screen opened in
        // onPermissionGranted; the search starts only if location is now on.
        if(requestCode == REQUEST_CODE_OPEN_GPS){
            if(checkGPSIsOpen()){
                try {

                    SearchBle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Acts as a toggle. When online it tears down BleManager and marks the model offline.
     * Otherwise it disables the feature buttons until the connection either succeeds (mHandler
     * case 1) or fails (connectfailed).
     */
    public void m_btn_connect_OnClick(View v) throws IOException {
        if(CsysMess.Dm.Online){
            CsysMess.Ble.disconnectAllDevice();
            CsysMess.Ble.destroy();
            
            if(CsysMess.Dm != null)
                CsysMess.Dm.Online = false;

            btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
            btn_connect.setEnabled(true);
            
            setBtnEnable(true);
            
            return;
        }
        setBtnEnable(false);
        ConnectBle();
    }

    /**
     * Takes one of three paths: a first call sets up BleManager and goes to the permission and
     * scan flow; an existing link to CsysMess.BleMac skips scanning and goes straight to the
     * broadcast handshake; anything else rescans.
     */
    private void ConnectBle() throws IOException {
        
        if(_bluetoothAdapter == null)
            _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if(_bluetoothAdapter.isEnabled()){
            if(CsysMess.Ble==null) {
                CsysMess.Ble = BleManager.getInstance();
                CsysMess.Ble.init(getApplication());
                // Up to 3 reconnect attempts 5000 ms apart, a 20000 ms connect timeout, and a 5000
                // ms timeout per operation.
                CsysMess.Ble.enableLog(true).setReConnectCount(3, 5000).setConnectOverTime(20000).setOperateTimeout(5000);

                checkPermissions();
            }
            else if (CsysMess.BleMac != "" && CsysMess.Ble.isConnected(CsysMess.BleMac)) {
                ShowDialog(getString(R.string.Loading));

                _sending = true;

                CsysMess.Bo.ClearDataList();
                //发送广播帧
                AmFunBuild.SendBroadcast();

                if (mBroadcasttimer == null) {
                    mBroadcasttimer = new Timer();
                    // The first repeat comes after 1 second and then every 2 seconds, until
                    // MyBroadcastTask sees the device online.
                    mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);//间隔2秒 发送一次
                }
            } else
                checkPermissions();
        }else
            checkPermissions();
    }

    public void m_btn_rout_OnClick(View v) {
        // Every feature screen is opened with request code 1, and its result code is what
        // onActivityResult acts on.
        Intent lintent = new Intent(this, RouteActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_gain_OnClick(View v) {
        Intent lintent = new Intent(this, GainActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_corssover_OnClick(View v) {
        Intent lintent = new Intent(this, CrossoverActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_limit_OnClick(View v) {
        Intent lintent = new Intent(this, LimitActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_eqout_OnClick(View v) {
        Intent lintent = new Intent(this, EqOutActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_eqin_OnClick(View v) {
        Intent lintent = new Intent(this, EqInActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_delay_OnClick(View v) {
        Intent lintent = new Intent(this, DelayActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_monitor_OnClick(View v) {
        Intent lintent = new Intent(this, MonitorActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_phase_OnClick(View v) {
        Intent lintent = new Intent(this, PhaseActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_save_OnClick(View v) {
        Intent lintent = new Intent(this, SettingActivity.class);
        startActivityForResult(lintent, 1);
    }

    public void m_btn_reset_OnClick(View v) {
        // Reset needs a live device.
        if(!CsysMess.Dm.Online) return;

        TipDialog.showYesCancelDialog(this, R.string.Reset, R.string.RestTip, true, new TipDialog.OnSelectedListener() {
            @Override
            public void selected(String val, long index) {
                // Cancelling the confirmation reports -1.
                if(index==-1) return;

                AmFunBuild.FacReset(CsysMess.Dm.DevInfo.ProId,true);

                _resetting=true;

                ShowDialog(getString(R.string.Loading));

                // After the reset command, every setting is read back from the device, one command
                // per reply, while _resetting is set.
                queue = CCommon.GetDevAllData((byte)0);
                CsysMess.Bo.Write(queue.poll());

            }
        });

    }

    /**
     * Layout runs on every focus gain because the button placement needs measured view sizes,
     * which are available once the window has focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!hasFocus) return;

        initilControl();

        //如果已经初始化
        if(!_isIniti) return;

        PermissionUtils.requestPermission(this, 5, mPermissionGrant);
        // On Android 12 and later without the scan permission, both Bluetooth permissions are
        // requested and the method returns before _isIniti is cleared. The setup is therefore
        // retried on the next focus gain, which follows the permission dialog closing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//支持android 12
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN
            }, REQUEST_CODE_PERMISSION_LOCATION);
            return;
        }
        else {
            _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // BleManager is set up here only when Bluetooth is already on; otherwise ConnectBle
            // sets it up later.
            if (_bluetoothAdapter.isEnabled()){
                CsysMess.Ble = BleManager.getInstance();
                CsysMess.Ble.init(getApplication());
                CsysMess.Ble.enableLog(true).setReConnectCount(3, 5000).setConnectOverTime(20000).setOperateTimeout(5000);
            }
        }

        _isIniti = false;
    }

    /**
     * Spreads five equal-width buttons across rel1 with equal gaps, centred vertically. With a
     * width of 1000 and button width 150, the spare 250 gives gaps of 41 and a remainder of 4.
     * Half of that remainder, 2, shifts the row right, so the first button sits at 43 and the
     * second at 234.
     */
    private void initilControl() {
        RelativeLayout rel1 = findViewById(R.id.m_rel_1);
        int hei = rel1.getHeight();
        int wtd = rel1.getWidth();

        Button btn_gain = findViewById(R.id.m_btn_gain);
        Button btn_rout = findViewById(R.id.m_btn_rout);
        Button btn_delay = findViewById(R.id.m_btn_delay);
        Button btn_eqin = findViewById(R.id.m_btn_eq_in);
        Button btn_eqout = findViewById(R.id.m_btn_eq_out);
        Button btn_corss = findViewById(R.id.m_btn_corssover);
        Button btn_limit = findViewById(R.id.m_btn_limit);
        Button btn_monitor = findViewById(R.id.m_btn_monitor);
        Button btn_phase = findViewById(R.id.m_btn_phase);
        Button btn_save = findViewById(R.id.m_btn_save);

        int h = btn_gain.getHeight();
        int w = btn_gain.getWidth();

        int offsetx = ((wtd - w * 5) % 6) / 2;
        int x = (wtd - w * 5) / 6;
        int offsety = (hei - h) / 2;

        CCommon.setLayoutXY(btn_rout, x + offsetx, offsety);
        CCommon.setLayoutXY(btn_gain, x * 2 + w + offsetx, offsety);
        CCommon.setLayoutXY(btn_corss, x * 3 + w * 2 + offsetx, offsety);
        CCommon.setLayoutXY(btn_limit, x * 4 + w * 3 + offsetx, offsety);
        CCommon.setLayoutXY(btn_save, x * 5 + w * 4 + offsetx, offsety);

        // The second group of five buttons uses the same horizontal positions and the same
        // vertical offset as the first group.
        CCommon.setLayoutXY(btn_eqin, x + offsetx, offsety);
        CCommon.setLayoutXY(btn_eqout, x * 2 + w + offsetx, offsety);
        CCommon.setLayoutXY(btn_phase, x * 3 + w * 2 + offsetx, offsety);
        CCommon.setLayoutXY(btn_delay, x * 4 + w * 3 + offsetx, offsety);
        CCommon.setLayoutXY(btn_monitor, x * 5 + w * 4 + offsetx, offsety);
    }

    /**
     * Enables or disables the ten feature buttons; the connect and preset controls are not
     * affected.
     */
    private void setBtnEnable(boolean enable){
        findViewById(R.id.m_btn_gain).setEnabled(enable);
        findViewById(R.id.m_btn_rout).setEnabled(enable);
        findViewById(R.id.m_btn_delay).setEnabled(enable);
        findViewById(R.id.m_btn_eq_in).setEnabled(enable);
        findViewById(R.id.m_btn_eq_out).setEnabled(enable);
        findViewById(R.id.m_btn_corssover).setEnabled(enable);
        findViewById(R.id.m_btn_limit).setEnabled(enable);
        findViewById(R.id.m_btn_monitor).setEnabled(enable);
        findViewById(R.id.m_btn_phase).setEnabled(enable);
        findViewById(R.id.m_btn_save).setEnabled(enable);
    }

    private void SearchBle() throws IOException {

        BleDialog bd = new BleDialog();
        // The dialog runs the scan and connection itself, and reports back through one of these
        // two listeners.
        bd.showBleDialog(this, new BleDialog.OnConnectedListener() {
            public void connected(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception {

                // BleOpt must be bound to the new device and GATT before the broadcast frame is
                // sent through it.
                CsysMess.Bo.Initl(bleDevice, gatt);

                Log.i("MainActivity", "==============蓝牙连接成功，开始发送广播帧===============");
                ShowDialog(getString(R.string.Loading));

                // Setting _sending before the broadcast makes the coming device-info reply go into
                // the startup read sequence in onDeviceCallback.
                _sending = true;
                CsysMess.Bo.ClearDataList();
                //发送广播帧
                AmFunBuild.SendBroadcast();
                if(mBroadcasttimer == null) {
                    mBroadcasttimer = new Timer();
                    mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);//间隔2秒 发送一次
                }
            }
        }, new BleDialog.OnFailListener() {
            @Override
            public void connectfailed() {
                setBtnEnable(true);
            }
        });


    }

    /**
     * Message codes: 1 fills the screen after the startup reads, 2 shows the disconnected state, 3
     * refreshes the voltage, and 4 refreshes the preset name.
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://在线
                    btn_connect.setBackgroundResource(R.drawable.btn_style_online);

                    setVol();

                    final MySpinner sp = findViewById(R.id.m_btn_memory);
                    // Overwrites the six names added when the device type was chosen, so _list
                    // must already hold six entries.
                    for(int i=2;i<8;i++)
                        _list.set(i-2, CsysMess.Dm.PstNames[i]);
                    // With no preset info, entry 2 (preset 4) is shown. Otherwise the current
                    // preset number minus 2 gives the spinner index, so preset 5 shows entry 3.
                    if(CsysMess.Dm.PstInfo==null)
                        sp.setText(_list.get(2));
                    else
                        sp.setText(_list.get(CsysMess.Dm.PstInfo.Current-2));

                    //设置版本
                    TextView txt = findViewById(R.id.txt_ver);
                    String fir = CsysMess.Dm.DevInfo.FirVer();
                    String ver = getString(R.string.Ver) + "        Firmware Ver:"+ fir;
                    txt.setText(ver);

                    //设置机型
                    TextView txt_md = findViewById(R.id.m_txt_mode);
                    txt_md.setText(CsysMess.Dm.DevName);

                    // The firmware date must use the yyyy-MM-dd format; if it does not parse, the
                    // password check is skipped.
                    String rq = CsysMess.Dm.DevInfo.FirDate();
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = dateFormat.parse(rq);
                        Date sdate = dateFormat.parse("2023-03-01");

                        long t1 = date.getTime();
                        long t2 = sdate.getTime();

                        // Firmware newer than the fixed cutoff date must pass the password dialog.
                        // A failure disconnects, restores the default model for _proId, and shows
                        // offline.
                        if(t1> t2) {
                            PwDialog pw = new PwDialog();
                            pw.showDialog(MainActivity.this, new PwDialog.OnSuccListener() {
                                @Override
                                public void succed() {
                                    setBtnEnable(true);
                                }
                            }, new PwDialog.OnFailListener() {
                                @Override
                                public void failed() {
                                    CsysMess.Ble.disconnectAllDevice();
                                    CsysMess.Ble.destroy();

                                    defDev();

                                    if(CsysMess.Dm != null)
                                        CsysMess.Dm.Online = false;

                                    btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
                                    btn_connect.setEnabled(true);
                                    setBtnEnable(true);
                                }
                            });
                        }
                        else
                            setBtnEnable(true);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    setBtnEnable(true);

                    break;

                case 2://断开
                    // Clears the version and device text and re-enables the buttons so the user
                    // can reconnect.
                    btn_connect.setBackgroundResource(R.drawable.btn_style_offline);
                    TextView txt1 = findViewById(R.id.txt_ver);
                    String ver1 = getString(R.string.Ver);
                    txt1.setText(ver1);

                    TextView txt_1 = findViewById(R.id.txt_dev);
                    txt_1.setText("");

                    setBtnEnable(true);

                    break;
                case 3://电压
                    setVol();
                    break;
                case 4://调peset
                    MySpinner sp1 = findViewById(R.id.m_btn_memory);
                    // Skips the update when no preset is loaded or the preset number is below 2,
                    // which has no spinner entry.
                    if(CsysMess.Dm.PstInfo!=null && CsysMess.Dm.PstInfo.Current-2>=0)
                        sp1.setText(_list.get(CsysMess.Dm.PstInfo.Current-2));
                    break;

            }
            super.handleMessage(msg);

        }
    };

    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {

        ByteBuffer bbuf = ByteBuffer.allocate(2);
        byte[] barr = new byte[] {data[4],data[5]};
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        short fuId = bbuf.getShort();

        // Voltage replies update the display only outside the startup sequence; during it they
        // count as an ordinary reply.
        if(!_sending && fuId == CFunIndex.FUN_AM_VOLTAGE_GET){
            mHandler.sendEmptyMessage(3);//显示电压
            return;
        }
        if(_sending)
        {
            // The device-info reply switches the model to the device's own type while keeping the
            // DevInfo just received. An unknown type returns early, leaving _sending set, so the
            // startup sequence stops and the broadcast timer keeps running.
            if(fuId==CFunIndex.FUN_DEV_INFO_GET){

                M_Info info = CsysMess.Dm.DevInfo;
                DevMess dm = CCommon.InlitDevMess(info.ProId);
                if(dm ==null) {
                    return;
                }

                CsysMess.Dm = dm;
                CsysMess.Dm.DevInfo= info;

                CsysMess.Bo.ClearDataList();
                _isAdmin = false;
                // Marking the model online here is what stops MyBroadcastTask from resending the
                // broadcast frame.
                CsysMess.Dm.Online = true;
                // Queues reads of all device data and writes only the first, so each further
                // command waits for the previous reply.
                queue = CCommon.GetDevAllData((byte) 0);
                CsysMess.Bo.Write(queue.poll());

            }else{

                // An empty queue means the startup reads are done: the screen is refreshed, the
                // loading dialog is closed, and voltage polling starts every 6 seconds if it is
                // not already running.
                int count = queue.size();
                if(count>0){
                    CsysMess.Bo.Write(queue.poll());
                }
                else{

                    System.out.println("********************关闭页面*************************");

                    mHandler.sendEmptyMessage(1);

                    if (pDlog!=null) {
                        pDlog.dismiss();
                        pDlog = null;
                    }

                    _sending = false;

                    if(mOnlinetimer==null){
                        //在线定时器
                        mOnlinetimer = new Timer();
                        mOnlinetimer.schedule(new MyOnlineTask(),6000,6000);
                    }

                }
            }
        }

        // Drains the preset-load queue one command per reply and closes the loading dialog when
        // the queue is empty.
        if(_pstloading)
        {
            int count = queue.size();
            if(count>0){
                CsysMess.Bo.Write(queue.poll());
            }
            else{

                if (pDlog!=null) {
                    pDlog.dismiss();
                    pDlog = null;
                }

                _pstloading = false;
            }

        }

        // The factory-reset sequence is drained the same way as the preset load.
        if(_resetting)
        {
            int count = queue.size();
            if(count>0){
                CsysMess.Bo.Write(queue.poll());
            }
            else{
                if (pDlog!=null) {
                    pDlog.dismiss();
                    pDlog = null;
                }

                _resetting = false;
            }

        }
    }

    /**
     * Stops voltage polling before showing the disconnected state, so no poll is sent to an absent
     * device.
     */
    public void onDeviceOffLine(Long keyvalue,byte[] writedata) {

        if(mOnlinetimer!=null){
            mOnlinetimer.cancel();
            mOnlinetimer  = null;
        }

        mHandler.sendEmptyMessage(2);//断开,关闭页面
    }

    /**
     * Runs on the Timer's background thread. It sends a voltage read only when the device is
     * online, no startup or preset sequence is running, and the BLE write queue is empty, so a
     * poll never interleaves with those commands.
     */
    private class MyOnlineTask extends TimerTask {
        public void run() {

            if(CsysMess.Bo == null) return;

            if(!CsysMess.Dm.Online) return;

            if(_sending || _pstloading) return;

            if(CsysMess.Bo.queue.size()>0) return;

            //发送读取电压命令
            AmFunBuild.VoltageGet(CsysMess.Dm.DevInfo.ProId,true);
        }
    }

    //蓝牙连接成功后，用以不停地发送广播帧
    private class MyBroadcastTask extends TimerTask {
        /**
         * Once the device is online this returns without cancelling its timer, so the timer keeps
         * firing but does nothing.
         */
        public void run() {

            if(CsysMess.Dm.Online) return;

            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            System.out.println(sdf.format(new Date())+ "  开始发送广播帧");

            CsysMess.Bo.ClearDataList();
            //发送广播帧
            AmFunBuild.SendBroadcast();

            // Replaces the timer it runs on with a new one on the same 1-second then 2-second
            // schedule; if the timer was already cleared, no new one is made.
            if(mBroadcasttimer!=null) {
                mBroadcasttimer.cancel();
                mBroadcasttimer = null;

                mBroadcasttimer = new Timer();
                mBroadcasttimer.schedule(new MyBroadcastTask(), 1000, 2000);//间隔2秒 发送一次
            }
        }
    }

    /**
     * Builds a new cancelable loading dialog and stores it in pDlog, overwriting any earlier
     * reference. Queue handlers in onDeviceCallback dismiss it and clear pDlog when their sequence
     * ends.
     */
    private void ShowDialog(String text) {
        pDlog = new Dialog(MainActivity.this, R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView msg = pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);

        pDlog.show();
    }



    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each granted entry goes to onPermissionGranted, which acts only on fine location.
        // Granted Bluetooth permissions from the Android 12 request therefore do nothing here.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_LOCATION:
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            try {

                                onPermissionGranted(permissions[i]);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }

        // Only the first result is checked for denial before the request is handed to
        // PermissionUtils.
        if (grantResults.length == 0)
            return;

        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults,
                    mPermissionGrant);
        }

    }

    /**
     * Shows a toast for codes 0 to 4 and ignores any other code.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {

        @Override
        public void onPermissionGranted(int requestCode) {

            switch (requestCode) {
                case 0:

                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_RECORD_AUDIO", Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_GET_ACCOUNTS", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_READ_PHONE_STATE", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CALL_PHONE", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(MainActivity.this, "Result Permission Grant CODE_CAMERA", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Preset names shown in the spinner, kept in the same order as presets 2 to 7.
     */
    List<String > _list = new ArrayList<>();

    /**
     * With Bluetooth off it only shows a toast and returns. Otherwise an already granted
     * fine-location permission continues straight to onPermissionGranted, and a missing one is
     * requested, continuing in onRequestPermissionsResult.
     */
    private void checkPermissions() throws IOException {

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_LONG).show();
            return;
        }

        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> permissionDeniedList = new ArrayList<>();
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                permissionDeniedList.add(permission);
            }
        }
        if (!permissionDeniedList.isEmpty()) {
            String[] deniedPermissions = permissionDeniedList.toArray(new String[permissionDeniedList.size()]);
            ActivityCompat.requestPermissions(this, deniedPermissions, REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    private void onPermissionGranted(String permission) throws IOException {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:

                // The BLE search waits until location is on. The settings button opens the system
                // location screen, and its return is handled under REQUEST_CODE_OPEN_GPS in
                // onActivityResult.
                if (!checkGPSIsOpen()) {
                    alertDialog1 = new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.Cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // 关闭该页面
                                            alertDialog1.dismiss();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })

                            .setCancelable(false)
                            .show();
                }
                else {
                    SearchBle();
                }

                break;
        }
    }

    private AlertDialog alertDialog1;
    /**
     * Reads the secure location mode: any mode other than off counts as on, and a missing setting
     * or LocationManager counts as off.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        try {

            //获取定位模式
            int locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                //如果GPS打开
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

}
