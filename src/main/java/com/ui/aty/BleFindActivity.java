/*
 * Shows a dialog listing BLE devices found by a name-filtered scan through CsysMess.Ble and
 * connects to the one the user taps. It also auto-connects when the scan finds the MAC stored in
 * the saved sysset.set settings. showBleDialog drives the order: initView builds the list and
 * loads saved settings, setScanRule installs the filter, then startScan begins. On a successful
 * connection the listener is called and the device is stored in CsysMess. If the save box is
 * ticked, the device is also written back to settings, and the dialog closes.
 */
package com.ui.aty;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.ixreno.DeviceAdapter;
import com.ixreno.ObserverManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.SysSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class BleFindActivity extends FragmentActivity {
    private Animation operatingAnim;
    private ImageView img_loading;
    private AlertDialog alertDialog1;
    private DeviceAdapter mDeviceAdapter;
    private ProgressDialog progressDialog;
    /**
     * Set by showBleDialog and called only from onConnectSuccess.
     */
    private OnConnectedListener _mListener;
    /**
     * Stays null when sysset.set is absent or fails to load, which disables auto-connect.
     */
    private SysSet _sysset = null;
    private Context _context;
    private String _path;
    /**
     * Mirrors the checkbox; read only on connect success to decide whether to persist the device.
     */
    private boolean _saveble = false;
    private LinearLayout ll_save;

    /**
     * Must be called before any scan callback can run, since it assigns _mListener, _context and
     * the dialog that those callbacks use.
     */
    public void showBleDialog(final Context context, final OnConnectedListener mListener) throws IOException {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_devlist, null, false);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        _mListener = mListener;
        _context = context;
        Button btn = (Button) view.findViewById(R.id.btn_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the scan so no more onScanning callbacks add devices or auto-connect after
                // the dialog closes.
                CsysMess.Ble.cancelScan();
                alertDialog1.dismiss();
            }
        });

        CheckBox chk_save = (CheckBox) view.findViewById(R.id.chk_save);
        chk_save.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                _saveble = isChecked;
            }
        });

        ll_save = (LinearLayout) view.findViewById(R.id.ll_save);
        alertDialog1 = mBuilder.create();
        alertDialog1.show();
        // With cancel disabled, back and outside touches do nothing. The close button and a
        // successful connection are the only dismiss paths here.
        alertDialog1.setCancelable(false);

        // Order matters: initView sets mDeviceAdapter, img_loading and _sysset, which setScanRule
        // and the scan callbacks read.
        initView(view, context);
        setScanRule();
        startScan();

        Window window = alertDialog1.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);

        //根据屏幕宽设置弹窗大小
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
        // Half the screen width in pixels; for example, a 1080-pixel-wide display gives a
        // 540-pixel dialog.
        lp.width = dm.widthPixels / 2;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        window.setContentView(view);//设置内容放在最后
    }

    /**
     * The list, spinner and progress dialog are set up before the settings file is touched. A
     * missing file returns early and any I/O error is printed and swallowed, so both cases leave
     * _sysset null and the views usable.
     */
    private void initView(View view, Context context) throws IOException {
        try {
            img_loading = (ImageView) view.findViewById(R.id.img_loading);
            operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
            operatingAnim.setInterpolator(new LinearInterpolator());

            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);

            mDeviceAdapter = new DeviceAdapter(context);
            ListView listView_device = (ListView) view.findViewById(R.id.lv);
            listView_device.setAdapter(mDeviceAdapter);
            listView_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                    BleDevice bleDevice = mDeviceAdapter.getItem(position);

                    // Tapping an already connected device does nothing. Otherwise scanning stops
                    // before the connect attempt.
                    if (!CsysMess.Ble.isConnected(bleDevice)) {
                        CsysMess.Ble.cancelScan();
                        connect(bleDevice);
                    }
                }
            });

            _path = context.getFilesDir().getAbsolutePath();
            File file = new File(_path + "/sysset.set");
            if (!file.exists()) {
                return;
            }
            FileInputStream is = new FileInputStream(_path + "/sysset.set");
            int len = is.available();
            byte[] temp = new byte[len];
            is.read(temp);
            is.close();

            // Deserializes the whole file and casts the result to SysSet.
            _sysset = (SysSet) CCommon.byteArrayToObject(temp);


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void connect(final BleDevice bleDevice) {
        CsysMess.Ble.connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                progressDialog.show();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // On failure the spinner and progress stop but the dialog stays open. The scan
                // cancelled before connect is not restarted here.
                img_loading.clearAnimation();
                img_loading.setVisibility(View.INVISIBLE);

                progressDialog.dismiss();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception {
                progressDialog.dismiss();

                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
                // The listener runs before CsysMess.BleMac and BleDev are updated, so it sees the
                // previous values there. If it throws, the rest of this method is skipped, so
                // nothing is saved and the dialog stays open.
                if (_mListener != null) {
                    _mListener.connected(bleDevice, gatt, status);
                }
                CsysMess.BleMac = bleDevice.getMac();
                CsysMess.BleDev = bleDevice;

                // Both branches write the same MAC and name; the first creates a SysSet when none
                // was loaded.
                if (_saveble) {
                    if (_sysset == null) {
                        _sysset = new SysSet();
                        _sysset.BleMac = CsysMess.BleMac;
                        _sysset.BleName = bleDevice.getName();

                        CCommon.saveSysSetToSD(_sysset, _context);
                    } else {
                        _sysset.BleMac = CsysMess.BleMac;
                        _sysset.BleName = bleDevice.getName();

                        CCommon.saveSysSetToSD(_sysset, _context);
                    }
                }
                alertDialog1.dismiss();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                progressDialog.dismiss();

                mDeviceAdapter.removeDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();

                // Observers are told only about disconnects the app did not start itself.
                if (!isActiveDisConnected) {
                    ObserverManager.getInstance().notifyObserver(bleDevice);
                }
            }
        });

    }

    /**
     * onScanStarted clears earlier results and starts the spinner; onScanFinished stops it after
     * the timeout set in setScanRule.
     */
    private void startScan() {
        CsysMess.Ble.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                mDeviceAdapter.clearScanDevice();
                mDeviceAdapter.notifyDataSetChanged();
                img_loading.startAnimation(operatingAnim);
                img_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();

                // 发现已保存的设备时自动连接
                if (_sysset != null) {
                    // Every scanned device is compared with the saved MAC. The first match that is
                    // not yet connected cancels the scan and connects.
                    String mac = _sysset.BleMac;
                    if (mac.equals(bleDevice.getMac())) {
                        if (!CsysMess.Ble.isConnected(bleDevice)) {
                            CsysMess.Ble.cancelScan();
                            connect(bleDevice);
                        }
                    }
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                img_loading.clearAnimation();
                img_loading.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * The filter string has no comma, so split yields a one-element name array; several
     * comma-separated names would give several entries.
     */
    private void setScanRule() {
        String str_name = "Car Music";
        String[] names;
        if (TextUtils.isEmpty(str_name)) {
            names = null;
        } else {
            names = str_name.split(",");
        }

        String mac = "";
        if (_sysset != null) {
            mac = _sysset.BleMac;
        }

        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setDeviceName(true, names)         // 只扫描指定广播名的设备
                .setScanTimeOut(10000)              // 扫描超时时间
                .build();
        // The rule has to be installed before scan starts, which is why showBleDialog calls this
        // before startScan.
        CsysMess.Ble.initScanRule(scanRuleConfig);
    }
    /**
     * Implementations may throw; the exception leaves onConnectSuccess before CsysMess is updated
     * and before the dialog is dismissed.
     */
    public interface OnConnectedListener {
        void connected(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception;
    }

}
