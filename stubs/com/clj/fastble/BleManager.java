// Stand-in for the FastBle library (com.clj.fastble): the BleManager members this app calls, doing FastBle's
// work (scan rule and time-out, scan callbacks in order, connect with retries, connect/disconnect bookkeeping,
// notify, writes cut into 20-byte packets) against the simulated peripherals in PERIPHERALS instead of the radio.
// Every callback is posted to the main thread, as FastBle does.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import dsp.DspStandIn;

public class BleManager {
    private static final String TAG = "FastBle";
    private static final int PACKET = 20;                  // bytes per write packet (MTU 23)
    private static final long ADVERTISING_INTERVAL = 1000; // how often a scan sees each peripheral

    /** The peripherals around the phone. The phone is in the car and the DSP is on. */
    public static final List<Peripheral> PERIPHERALS = new CopyOnWriteArrayList<Peripheral>(
            new Peripheral[]{DspStandIn.get()});

    private static BleManager instance;

    private Application context;
    private Handler main = new Handler(Looper.getMainLooper());
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private int reConnectCount = 0;
    private long reConnectInterval = 5000;
    private long connectOverTime = 10000;
    private long operateTimeout = 5000;
    private boolean log = false;

    private BleScanCallback scanCallback;      // not null while scanning
    private List<BleDevice> scanResult = new ArrayList<BleDevice>();
    private final Map<String, Connection> connections = new ConcurrentHashMap<String, Connection>();

    /** One connected peripheral. */
    private class Connection implements Peripheral.Link {
        final BleDevice device;
        final Peripheral peripheral;
        final BluetoothGatt gatt;
        BleGattCallback callback;
        final Map<String, BleNotifyCallback> notifies = new ConcurrentHashMap<String, BleNotifyCallback>();

        Connection(BleDevice device, Peripheral peripheral, BluetoothGatt gatt, BleGattCallback callback) {
            this.device = device;
            this.peripheral = peripheral;
            this.gatt = gatt;
            this.callback = callback;
        }

        @Override
        public void notification(String characteristicUuid, final byte[] value) {
            final String key = characteristicUuid.toLowerCase();
            post(() -> {
                BleNotifyCallback cb = notifies.get(key);
                if (cb != null)
                    cb.onCharacteristicChanged(value);
            });
        }
    }

    public static synchronized BleManager getInstance() {
        if (instance == null)
            instance = new BleManager();
        return instance;
    }

    /** A new Application is a new process: nothing is connected or scanning. */
    public void init(Application app) {
        if (app == null || app == context)
            return;
        context = app;
        main = new Handler(Looper.getMainLooper());
        scanCallback = null;
        connections.clear();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        reConnectCount = Math.max(0, count);
        reConnectInterval = interval;
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        connectOverTime = time;
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    // ---------------------------------------------------------------- scan

    public void scan(final BleScanCallback callback) {
        if (callback == null)
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        if (!isBlueEnable() || scanCallback != null) {
            log("scan refused: Bluetooth off or a scan is running");
            post(() -> callback.onScanStarted(false));
            return;
        }
        scanCallback = callback;
        scanResult = new ArrayList<BleDevice>();
        post(() -> callback.onScanStarted(true));
        post(advertise);
        if (scanRule.getScanTimeOut() > 0)
            main.postDelayed(stopScan, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (scanCallback != null)
            stopScan.run();
    }

    // Each peripheral in range advertises once per interval while the scan runs.
    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            BleScanCallback cb = scanCallback;
            if (cb == null)
                return;
            for (Peripheral p : PERIPHERALS) {
                if (!p.isInRange())
                    continue;
                BleDevice d = device(p);
                cb.onLeScan(d);
                if (matchesRule(p.getName()) && !found(p.getMac())) {
                    scanResult.add(d);
                    cb.onScanning(d);
                }
            }
            main.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    private final Runnable stopScan = new Runnable() {
        @Override
        public void run() {
            main.removeCallbacks(advertise);
            main.removeCallbacks(stopScan);
            final BleScanCallback cb = scanCallback;
            final List<BleDevice> result = scanResult;
            scanCallback = null;
            post(() -> cb.onScanFinished(result));
        }
    };

    private boolean matchesRule(String name) {
        String[] names = scanRule.getDeviceNames();
        if (names == null || names.length == 0)
            return true;
        if (name == null)
            return false;
        for (String n : names) {
            if (scanRule.isFuzzy() ? name.contains(n) : name.equals(n))
                return true;
        }
        return false;
    }

    private boolean found(String mac) {
        for (BleDevice d : scanResult) {
            if (d.getMac().equals(mac))
                return true;
        }
        return false;
    }

    private static BleDevice device(Peripheral p) {
        // The BleDevice takes the peripheral's own name and fixed RSSI, not values from a received
        // advertisement record as in FastBle.
        return new BleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(p.getMac()), p.getName(), p.getRssi());
    }

    // ---------------------------------------------------------------- connect

    public void connect(final BleDevice bleDevice, final BleGattCallback callback) {
        if (callback == null)
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        if (!isBlueEnable() || bleDevice == null || bleDevice.getDevice() == null) {
            post(() -> callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER,
                    "Bluetooth not enable or no device!")));
            return;
        }
        post(callback::onStartConnect);
        attempt(bleDevice, callback, 0);
    }

    // Connects if the peripheral answers; otherwise times out after connectOverTime and retries
    // reConnectCount times, reConnectInterval apart, before onConnectFail.
    private void attempt(final BleDevice bleDevice, final BleGattCallback callback, final int tries) {
        Peripheral p = peripheral(bleDevice.getMac());
        if (p != null && p.isInRange()) {
            // Success is reported as soon as the peripheral is in range, with an empty GATT
            // callback and no service discovery, unlike FastBle, which calls onConnectSuccess only
            // after Android reports the connection and the services are discovered.
            final BluetoothGatt gatt = bleDevice.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            });
            connections.put(bleDevice.getMac(), new Connection(bleDevice, p, gatt, callback));
            log("connected " + bleDevice.getMac());
            post(() -> {
                try {
                    callback.onConnectSuccess(bleDevice, gatt, 0);
                } catch (Exception e) {
                    Log.e(TAG, "onConnectSuccess threw", e);
                }
            });
            return;
        }
        main.postDelayed(() -> {
            if (tries < reConnectCount) {
                main.postDelayed(() -> attempt(bleDevice, callback, tries + 1), reConnectInterval);
            } else {
                callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_TIMEOUT,
                        "Timeout Exception Occurred!"));
            }
        }, connectOverTime);
    }

    private static Peripheral peripheral(String mac) {
        for (Peripheral p : PERIPHERALS) {
            if (p.getMac().equals(mac))
                return p;
        }
        return null;
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && isConnected(bleDevice.getMac());
    }

    public boolean isConnected(String mac) {
        return mac != null && connections.containsKey(mac);
    }

    public void disconnect(BleDevice bleDevice) {
        final Connection c = bleDevice == null ? null : connections.remove(bleDevice.getMac());
        if (c == null)
            return;
        c.notifies.clear();
        if (c.gatt != null) {
            c.gatt.disconnect();
            c.gatt.close();
        }
        log("disconnected " + c.device.getMac());
        // onDisConnected is posted at once with status 0, unlike FastBle, which waits for
        // Android's connection state change after gatt.disconnect().
        post(() -> {
            if (c.callback != null)
                c.callback.onDisConnected(true, c.device, c.gatt, 0);
        });
    }

    public void disconnectAllDevice() {
        for (Connection c : connections.values())
            disconnect(c.device);
    }

    /** Disconnects everything without telling the connect callbacks, as FastBle's destroy does. */
    public void destroy() {
        for (Connection c : connections.values())
            c.callback = null;
        disconnectAllDevice();
    }

    // ---------------------------------------------------------------- notify and write

    public void notify(BleDevice bleDevice, String uuid_service, String uuid_notify, final BleNotifyCallback callback) {
        if (callback == null)
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        Connection c = connection(bleDevice);
        final String fail = c == null ? "This device not connect!"
                : !c.peripheral.hasCharacteristic(uuid_service, uuid_notify) ? "this characteristic not support notify!"
                : null;
        if (fail != null) {
            post(() -> callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, fail)));
            return;
        }
        // The callback is only stored for the peripheral's later notification calls; nothing is
        // enabled on the BluetoothGatt as FastBle does, and stopNotify likewise ignores the
        // service UUID.
        c.notifies.put(uuid_notify.toLowerCase(), callback);
        post(callback::onNotifySuccess);
    }

    public boolean stopNotify(BleDevice bleDevice, String uuid_service, String uuid_notify) {
        Connection c = connection(bleDevice);
        return c != null && c.notifies.remove(uuid_notify.toLowerCase()) != null;
    }

    public void write(BleDevice bleDevice, String uuid_service, String uuid_write, byte[] data,
                      final BleWriteCallback callback) {
        if (callback == null)
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        Connection c = connection(bleDevice);
        final String fail = data == null ? "data is Null!"
                : c == null ? "This device not connect!"
                : !c.peripheral.hasCharacteristic(uuid_service, uuid_write) ? "this characteristic not support write!"
                : null;
        if (fail != null) {
            post(() -> callback.onWriteFailure(new BleException(BleException.ERROR_CODE_OTHER, fail)));
            return;
        }
        final int total = Math.max(1, (data.length + PACKET - 1) / PACKET);
        // Every packet is handed to the peripheral at once on the calling thread and counted a
        // success, unlike FastBle, where each packet is a GATT write acknowledged only when
        // Android reports it written.
        synchronized (c) {
            for (int i = 0; i < total; i++) {
                final byte[] packet = Arrays.copyOfRange(data, i * PACKET, Math.min(data.length, (i + 1) * PACKET));
                final int current = i + 1;
                c.peripheral.receive(packet, c);
                post(() -> callback.onWriteSuccess(current, total, packet));
            }
        }
    }

    private Connection connection(BleDevice bleDevice) {
        return bleDevice == null ? null : connections.get(bleDevice.getMac());
    }

    // ---------------------------------------------------------------- helpers

    private boolean isBlueEnable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    private void post(Runnable r) {
        main.post(r);
    }

    private void log(String msg) {
        if (log)
            Log.i(TAG, msg);
    }
}
