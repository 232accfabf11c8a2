package com.cyvotra.comm;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.ixreno.BleOpt;
import com.ui.table.DataTable;

/**
 * 全局共享信息
 */
public class CsysMess {
    /**
     * The model of the picked device. Read before a device is picked, so it starts empty.
     */
    public static DevMess Dm = new DevMess();
    /**
     * Null until a link is open. AmFunBuild still builds frames but writes none while it is null.
     */
    public static BleOpt Bo;
    public static BleManager Ble;
    /**
     * Compared with != "" (MainActivity), so it must start as the literal "".
     */
    public static String BleMac = "";
    /**
     * Set together with BleMac when a device is picked.
     */
    public static BleDevice BleDev;
    /**
     * The device table read from assets/devs_app.xml.
     */
    public static DataTable DeviceDt;
}
