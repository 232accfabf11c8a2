/*
 * Serializable settings: saved BLE name and MAC, plus LimitAuto defaulting to "F".
 */
package com.ui.common;

import java.io.Serializable;

public class SysSet implements Serializable{
    public String BleName = "";
    public String BleMac = "";
    public  String LimitAuto="F";
}
