/*
 * Holds one equalizer band's gain, center frequency, bypass flag, Q and filter type as a
 * serializable record.
 */
package com.ui.filter;

import java.io.Serializable;

public class Eq  implements Serializable {

    private static final long serialVersionUID = 2716844794508860168L;

    public float Gain;									//	增益
    public double Fc;											// 中心频率
    public byte Bypass;								// Bypass
    public float Q;										//Q值
    public byte Type;  							//	滤波类型
    public byte Unused1;
    public byte Unused2;

    /**
     * Returns a new Eq with all seven fields copied, so editing the copy leaves this band
     * unchanged.
     */
    public Eq Clone(){
        Eq eq=new Eq();
        eq.Gain=this.Gain;
        eq.Bypass=this.Bypass;
        eq.Fc=this.Fc;
        eq.Q=this.Q;
        eq.Type=this.Type;
        eq.Unused1=this.Unused1;
        eq.Unused2=this.Unused2;
        return eq;
    }
}
