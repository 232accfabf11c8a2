/*
 * Stores a project's channel settings as one Serializable object, mirroring DevMess's settings
 * fields minus its live-only state and adding ProId and BootPreset. Every field type must itself
 * be Serializable for Java serialization of this object to succeed.
 */
package com.cyvotra.comm;

import com.cyvotra.mode.M_Booster;
import com.cyvotra.mode.M_Gain;
import com.cyvotra.mode.M_InSrc;
import com.cyvotra.mode.M_Info;
import com.cyvotra.mode.M_Mix;
import com.cyvotra.mode.M_NoiseGate;
import com.cyvotra.mode.M_OutMode;
import com.cyvotra.mode.M_Pw;
import com.cyvotra.mode.M_RemDelay;
import com.cyvotra.mode.M_SrcAtten;
import com.cyvotra.mode.P_Delay;
import com.cyvotra.mode.P_DelayMode;
import com.cyvotra.mode.P_Eq;
import com.cyvotra.mode.P_Gain;
import com.cyvotra.mode.P_Hlp;
import com.cyvotra.mode.P_Limit;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 预置点的通道信息（即工程文件）
 */
public class FacPreset implements Serializable {

	/**
	 * Fixed so that compatible changes, such as added fields, still deserialize older project
	 * streams. Changing it makes those streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -6289085253115478408L;
	public HashMap<Byte, M_Booster> BoosterList = new HashMap<Byte, M_Booster>();
	public HashMap<String, P_Gain> ChGainList = new HashMap<String, P_Gain>();
	public M_Gain MainGain = new M_Gain();
	public M_Info DevInfo = new M_Info();
	public M_InSrc InSrc = new M_InSrc();
	public M_SrcAtten SrcAtten = new M_SrcAtten();
	public HashMap<String, HashMap<String, M_Mix>> MixList = new HashMap<String, HashMap<String, M_Mix>>();
	public M_NoiseGate NoiseGate = new M_NoiseGate();
	public HashMap<String, M_OutMode> OutModeList = new HashMap<String, M_OutMode>();
	public HashMap<String, P_Limit> LimitList = new HashMap<String, P_Limit>();
	public M_Pw DevPw = new M_Pw();
	public M_RemDelay RemDelay = new M_RemDelay();
	public HashMap<String, P_Delay> DelayList = new HashMap<String, P_Delay>();
	public P_DelayMode DelayMode = new P_DelayMode();
	public HashMap<String, HashMap<Integer, P_Eq>> EqList = new HashMap<String, HashMap<Integer, P_Eq>>();
	public HashMap<String, P_Hlp> HpList = new HashMap<String, P_Hlp>();
	public HashMap<String, P_Hlp> LpList = new HashMap<String, P_Hlp>();
	/**
	 * Both default to 0 until assigned.
	 */
	public short ProId;
	public byte BootPreset;
}
