/*
 * Runs a full-screen picker for Bluetooth LE devices: showBleDialog inflates the list layout,
 * builds a non-cancelable dialog, loads any saved SysSet, applies a scan rule and starts scanning
 * through CsysMess.Ble. Named devices found during the scan fill the DeviceAdapter list, and
 * tapping one that is not yet connected stops the scan and connects to it. On success the device
 * goes into CsysMess.BleMac and CsysMess.BleDev, the choice is saved to the settings file when
 * _saveble is true, and the dialog closes. The back button instead stops the scan and reports
 * failure through the fail listener.
 */
package com.ui.mydialog;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixreno.DeviceAdapter;
import com.ixreno.ObserverManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;
import com.ui.common.CCommon;
import com.ui.common.SysSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class BleDialog {
    private AlertDialog alertDialog1;
    private Context _context;
    private OnConnectedListener _mListener;
    private OnFailListener _mFailListener;
    /**
     * Loaded from sysset.set in initView; stays null when that file is missing or cannot be read,
     * and is created on the first saved connection.
     */
    private SysSet _sysset ;
    /**
     * Gates whether a successful connection is written into _sysset and saved.
     */
    private boolean _saveble = false;
    private ProgressDialog progressDialog;
    private Animation operatingAnim;
    private DeviceAdapter mDeviceAdapter;
    private ImageView img_loading;
    private LinearLayout ll_save;
    private String _path;
    /**
     * Kept so the scan and connect callbacks can find the refresh button after showBleDialog
     * returns.
     */
    View _view = null;
    public BleDialog() {
        _sysset = null;
        _saveble = false;
    }

    /**
     * 设备连接
     *
     * @param context   上下文
     * @param mListener 连接状态
     */
    public void showBleDialog(final Context context, OnConnectedListener mListener, OnFailListener mFailListener) throws IOException {
        _view = LayoutInflater.from(context).inflate(R.layout.activity_devlist, null, false);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context, R.style.MyBleDialogStyle);
        _mListener = mListener;
        _mFailListener = mFailListener;
        _context = context;

        TextView txt_md = (TextView) _view.findViewById(R.id.dev_txt_mode);
        txt_md.setText(CsysMess.Dm.DevName);

        Button btn = (Button) _view.findViewById(R.id.dev_btn_back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops any running scan before closing; closing this way counts as no connection,
                // so the fail listener is told.
                CsysMess.Ble.cancelScan();
                alertDialog1.dismiss();
                if (_mFailListener != null)
                    _mFailListener.connectfailed();

            }
        });
        ll_save = (LinearLayout) _view.findViewById(R.id.ll_save);

        Button btn_rf = (Button) _view.findViewById(R.id.dev_btn_refresh);
        btn_rf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rule is reapplied before every scan, so each refresh gets the same timeout.
                setScanRule();
                startScan();
            }
        });

        alertDialog1 = alertBuilder.create();
        alertDialog1.show();
        // With cancel disabled, back presses and outside touches do not close the dialog; only the
        // back button or a successful connection does.
        alertDialog1.setCancelable(false);
        // initView must run before startScan, because the scan callbacks use mDeviceAdapter,
        // img_loading and operatingAnim, which are created there.
        initView(_view, context);
        setScanRule();
        startScan();
        Window window = alertDialog1.getWindow();
        window.setBackgroundDrawableResource(R.drawable.free_dialog_bg);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = alertDialog1.getWindow().getAttributes();
        // Sizes the window to the full screen, e.g. 1080 by 2340 pixels on such a display.
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        window.setAttributes(lp);
        // Sets the inflated layout as the window's content after show, in place of the builder's
        // default content.
        window.setContentView(_view);
    }

    private void initView(View view, Context context) throws IOException {
        try {
            img_loading = (ImageView) view.findViewById(R.id.img_loading);
            operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
            operatingAnim.setInterpolator(new LinearInterpolator());

            mDeviceAdapter = new DeviceAdapter(context);
            ListView listView_device = (ListView) view.findViewById(R.id.lv);
            listView_device.setAdapter(mDeviceAdapter);
            listView_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BleDevice bleDevice = mDeviceAdapter.getItem(position);
                    // Taps on a device that is already connected are ignored; otherwise the scan
                    // is stopped first so scanning and connecting do not overlap.
                    if(!CsysMess.Ble.isConnected(bleDevice)){
                        CsysMess.Ble.cancelScan();
                        connect(bleDevice);
                    }
                }
            });
            _path = context.getFilesDir().getAbsolutePath();

            File file = new File(_path + "/sysset.set");
            // With no saved settings file, _sysset stays null.
            if (!file.exists()) return;

            FileInputStream input = new FileInputStream(_path + "/sysset.set");
            int len = input.available();
            byte[] temp = new byte[len];
            input.read(temp);
            input.close();
            // Reads the whole file into one buffer and deserializes it as a SysSet; read errors
            // are only printed, leaving _sysset as it was.
            _sysset  =(SysSet) CCommon.byteArrayToObject(temp);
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
                // progressDialog is created here, and the other callbacks dismiss it, so they
                // expect this callback to have run first.
                progressDialog = ProgressDialog.show(_context, null, null, true, false);
                progressDialog.setContentView(R.layout.progress_layout);
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // On failure the spinner is hidden and refresh is shown again so the user can
                // rescan.
                img_loading.clearAnimation();
                img_loading.setVisibility(View.INVISIBLE);
                Button btn_rf = (Button) _view.findViewById(R.id.dev_btn_refresh);
                btn_rf.setVisibility(View.VISIBLE);
                progressDialog.dismiss();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception {
                progressDialog.dismiss();
                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
              if (_mListener != null)
                    _mListener.connected(bleDevice,gatt,status);
                CsysMess.BleMac = bleDevice.getMac();
                CsysMess.BleDev=bleDevice;
                if (_saveble) {
                    if (_sysset == null) {
                        // A new SysSet keeps its default LimitAuto of "F"; both branches store the
                        // same name and MAC, then save.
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
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                progressDialog.dismiss();
                mDeviceAdapter.removeDevice(device);
                mDeviceAdapter.notifyDataSetChanged();

                // Only a disconnect the app did not start itself is broadcast to observers.
                if (!isActiveDisConnected) {
                    ObserverManager.getInstance().notifyObserver(device);
                }
            }
        });
    }

    private void startScan() {
        CsysMess.Ble.scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Results from the previous scan are cleared, and refresh is hidden so a new scan
                // cannot start while this one runs.
                mDeviceAdapter.clearScanDevice();
                mDeviceAdapter.notifyDataSetChanged();
                img_loading.startAnimation(operatingAnim);
                img_loading.setVisibility(View.VISIBLE);
                Button btn_rf = (Button) _view.findViewById(R.id.dev_btn_refresh);
                btn_rf.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {

                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                String szname = bleDevice.getName();
                // Devices that report no name are left out of the list.
                if (szname == null) return;
                mDeviceAdapter.addDevice(bleDevice);
                mDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Runs when the scan ends, including at the rule's timeout, and restores the
                // refresh button.
                img_loading.clearAnimation();
                img_loading.setVisibility(View.INVISIBLE);
                Button btn_rf = (Button) _view.findViewById(R.id.dev_btn_refresh);
                btn_rf.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setScanRule() {
        String str_name = "Car Music";
        String str_mac = null;
        if (!TextUtils.isEmpty(str_name)) {
            String[] names = str_name.split(",");
        }
        if (_sysset != null) str_mac = _sysset.BleMac;

        // The rule sets only a scan timeout of 10000, which BleScanRuleConfig treats as
        // milliseconds, i.e. ten seconds.
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(10000)
                .build();
        CsysMess.Ble.initScanRule(scanRuleConfig);
    }

    public interface OnConnectedListener {
        void connected(BleDevice bleDevice, BluetoothGatt gatt, int status) throws Exception;
    }

    public interface OnFailListener {
        void connectfailed();
    }
}
