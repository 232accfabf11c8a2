/*
 * Holds one in-memory snapshot of a device as public mutable fields, filled and read directly by
 * other code. Single-valued settings are created eagerly, so they are never null by default.
 * Per-channel settings are HashMaps that start empty until entries are put. It carries the same
 * settings fields as FacPreset, plus live-only state: limiter status, preset info, volume, preset
 * names, online flag, and device name and unit. It is not Serializable, so it cannot be written as
 * a saved project.
 */
package com.cyvotra.comm;

import com.cyvotra.mode.M_Booster;
import com.cyvotra.mode.M_Gain;
import com.cyvotra.mode.M_InSrc;
import com.cyvotra.mode.M_Info;
import com.cyvotra.mode.M_LimitSta;
import com.cyvotra.mode.M_Mix;
import com.cyvotra.mode.M_NoiseGate;
import com.cyvotra.mode.M_OutMode;
import com.cyvotra.mode.M_Pw;
import com.cyvotra.mode.M_RemDelay;
import com.cyvotra.mode.M_SrcAtten;
import com.cyvotra.mode.M_Vol;
import com.cyvotra.mode.P_Delay;
import com.cyvotra.mode.P_DelayMode;
import com.cyvotra.mode.P_Eq;
import com.cyvotra.mode.P_Gain;
import com.cyvotra.mode.P_Hlp;
import com.cyvotra.mode.P_Info;
import com.cyvotra.mode.P_Limit;

import java.util.HashMap;

/**
 * Fw端与Hw端的交互信息结构体
 */
public class DevMess {
    /**
     * Keyed by Byte, while the other per-channel maps use String keys.
     */
    public HashMap<Byte, M_Booster> BoosterList = new HashMap<Byte, M_Booster>();
    public HashMap<String, P_Gain> ChGainList = new HashMap<String, P_Gain>();
    public M_Gain MainGain = new M_Gain();
    public M_Info DevInfo = new M_Info();
    public M_InSrc InSrc = new M_InSrc();
    public M_SrcAtten SrcAtten = new M_SrcAtten();
    /**
     * Two-level map: an outer String key leads to an inner map of M_Mix keyed by another String.
     */
    public HashMap<String, HashMap<String, M_Mix>> MixList = new HashMap<String, HashMap<String, M_Mix>>();
    public M_NoiseGate NoiseGate = new M_NoiseGate();
    public HashMap<String, M_OutMode> OutModeList = new HashMap<String, M_OutMode>();
    public M_Pw DevPw = new M_Pw();
    public M_RemDelay RemDelay = new M_RemDelay();
    public HashMap<String, P_Delay> DelayList = new HashMap<String, P_Delay>();
    public P_DelayMode DelayMode = new P_DelayMode();
    /**
     * The outer String key selects a map whose Integer keys index the P_Eq entries.
     */
    public HashMap<String, HashMap<Integer, P_Eq>> EqList = new HashMap<String, HashMap<Integer, P_Eq>>();
    public HashMap<String, P_Hlp> HpList = new HashMap<String, P_Hlp>();
    public HashMap<String, P_Hlp> LpList = new HashMap<String, P_Hlp>();
    public HashMap<String, P_Limit> LimitList = new HashMap<String, P_Limit>();
    public HashMap<String, M_LimitSta> LmtStaList = new HashMap<String, M_LimitSta>();
    public P_Info PstInfo = new P_Info();
    public M_Vol Vol = new M_Vol();
    /**
     * Sixteen slots, each null until a name is assigned.
     */
    public String[] PstNames = new String[16];
    /**
     * False until set, since boolean fields default to false.
     */
    public boolean Online;
    /**
     * These start as empty strings, not null, so callers can use string methods before any value
     * arrives.
     */
    public String DevName = "";
    public String DevUnit = "";
}
