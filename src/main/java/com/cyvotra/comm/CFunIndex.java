/*
 * Declares the command codes as 16-bit short constants and nothing else. Each code reads as a high
 * byte for a function area and a low byte for a variant. For the channel settings, the get group
 * uses one high byte and the set group the next one up, as with gain at 0x02 and 0x03. Within
 * those groups, low byte 01 is the single-packet form and 02 the multi-packet form. Device
 * maintenance (0x00) and presets (0x01) instead keep get, set and other actions under one high
 * byte. Every value is below 0x8000, so none becomes negative when stored in a short.
 */
package com.cyvotra.comm;

/**
 * 指令索引
 */
public class CFunIndex {
    /**
     * Lowest code in the table. The maintenance codes up to 0x0007 share high byte 0x00 and tell
     * get from set by adjacent low bytes, not by a separate high byte.
     */
    public static final short FUN_ACK = 0x0001;              //设备应答
    public static final short FUN_LINK_STATUS_GET = 0x0002;              //安卓获取连接状态
    public static final short FUN_DEV_INFO_GET = 0x0003;                  //维护获取设备信息
    public static final short FUN_DEV_INFO_SET = 0x0004;                  //维护设置设备信息
    public static final short FUN_PASSWORD_GET = 0x0005;            //维护获取设备口令
    public static final short FUN_PASSWORD_SET = 0x0006;            //维护设置设备口令
    public static final short FUN_DEV_RESET = 0x0007;              //维护设备复位
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_GAIN_GET = 0x0201;              //通道增益获取
    public static final short FUN_AM_GAIN_MULTI_GET = 0x0202;         //通道增益多包获取
    /**
     * Set side of gain: high byte 0x03 is one above the 0x02 get group, so 0x0201 pairs with
     * 0x0301 and 0x0202 with 0x0302.
     */
    public static final short FUN_AM_GAIN_SET = 0x0301;              //通道增益设置
    public static final short FUN_AM_GAIN_MULTI_SET = 0x0302;         //通道增益多包设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_REMOUT_GET = 0x1201;            //主控输出获取
    public static final short FUN_AM_REMOUT_SET = 0x1301;            //主控输出设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_DELAY_GET = 0x0401;             //延时获取
    public static final short FUN_AM_DELAY_MULTI_GET = 0x0402;        //延时多包获取
    /**
     * Low byte 03 extends the delay get group beyond the single and multi pair; its set
     * counterpart is 0x0503.
     */
    public static final short FUN_AM_DELAY_MODE_GET = 0x0403;         //延时模式获取
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_DELAY_SET = 0x0501;             //延时设置
    public static final short FUN_AM_DELAY_MULTI_SET = 0x0502;        //延时多包设置
    public static final short FUN_AM_DELAY_MODE_SET = 0x0503;         //延时模式设置
    /**
     * Low byte 04 appears only on the delay set side; no get code with that low byte exists in
     * group 0x04.
     */
    public static final short FUN_AM_DELAY_BYPASS_SET = 0x0504;         //延时Bypass设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_EQ_GET = 0x0601;                //通道Eq获取
    public static final short FUN_AM_EQ_MULTI_GET = 0x0602;           //通道Eq多包获取
    /**
     * Input-channel EQ shares the 0x06 get group, using low bytes 03 and 04 instead of a high byte
     * of its own.
     */
    public static final short FUN_AM_EQ_IN_GET = 0x0603;                //输入通道Eq获取
    public static final short FUN_AM_EQ_IN_MULTI_GET = 0x0604;           //输入通道Eq多包获取
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_EQ_SET = 0x0701;                //通道Eq设置
    public static final short FUN_AM_EQ_MULTI_SET = 0x0702;           //通道Eq多包设置
    /**
     * Reset 0x0704 is declared before bypass 0x0703. Output EQ covers low bytes 01 to 04 and input
     * EQ mirrors it at 05 to 08, with reset 08 likewise declared before bypass 07.
     */
    public static final short FUN_AM_EQ_RESET = 0x0704;               //通道Eq复位
    public static final short FUN_AM_EQ_BYPASS_SET = 0x0703;          //通道Eq BYPASS配置
    public static final short FUN_AM_EQ_IN_SET = 0x0705;                //输入通道Eq设置
    public static final short FUN_AM_EQ_IN_MULTI_SET = 0x0706;           //输入通道Eq多包设置
    public static final short FUN_AM_EQ_IN_RESET = 0x0708;               //输入通道Eq复位
    public static final short FUN_AM_EQ_IN_BYPASS_SET = 0x0707;          //输入通道Eq BYPASS配置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_HPF_GET = 0x0801;               //高通获取
    public static final short FUN_AM_HPF_MULTI_GET = 0x0802;          //高通多包获取
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_HPF_SET = 0x0901;               //高通设置
    public static final short FUN_AM_HPF_MULTI_SET = 0x0902;          //高通多包设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_LPF_GET = 0x0A01;               //低通获取
    public static final short FUN_AM_LPF_MULTI_GET = 0x0A02;          //低通多包获取
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_LPF_SET = 0x0B01;               //低通设置
    public static final short FUN_AM_LPF_MULTI_SET = 0x0B02;          //低通多包设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_LIMITER_GET = 0x1D01;            //限幅获取
    public static final short FUN_AM_LIMITER_MULTI_GET = 0x1D02;       //限幅多包获取
    /**
     * Limiter status gets its own high byte 0x1F, after the limiter set group 0x1E, and has no set
     * counterpart.
     */
    public static final short FUN_AM_LIMITER_STATUS_GET = 0x1F01;            //限幅状态获取
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_LIMITER_SET = 0x1E01;            //限幅设置
    public static final short FUN_AM_LIMITER_MULTI_SET = 0x1E02;       //限幅多包设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_MAIN_SRC_ATTEN_GET = 0x1B01;         //输入源切换获取
    public static final short FUN_AM_MAIN_SRC_ATTEN_SET = 0x1C01;         //输入源切换设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_MASTERVOL_GET = 0x1001;          //主音量获取
    public static final short FUN_AM_MASTERVOL_SET = 0x1101;          //主音量设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_MIXERS_GET = 0x1801;             //混音获取
    public static final short FUN_AM_MIXERS_MULTI_GET = 0x1802;        //混音多包获取
    public static final short FUN_AM_MIXERS_SET = 0x1901;             //混音设置
    public static final short FUN_AM_MIXERS_MULTI_SET = 0x1902;        //混音多包设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_NG_GET = 0x1401;                 //噪音门获取
    public static final short FUN_AM_NG_SET = 0x1501;                 //噪音门设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_OUTMODE_GET = 0x0C01;            //输出模式获取
    public static final short FUN_AM_OUTMODE_MULTI_GET = 0x0C02;       //输出模式多包获取
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_OUTMODE_SET = 0x0D01;            //输出模式设置
    public static final short FUN_AM_OUTMODE_MULTI_SET = 0x0D02;       //输出模式多包设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_INSRC_GET = 0x1601;            //输入源获取
    public static final short FUN_AM_INSRC_SET = 0x1701;            //输入源设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_BOOSTER_GET = 0x0E01;             //放大板数据获取
    public static final short FUN_AM_BOOSTER_MULTI_GET = 0x0E02;             //放大板数据多包获取
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_BOOSTER_SET = 0x0F01;             //放大板数据设置
    public static final short FUN_AM_BOOSTER_MULTI_SET = 0x0F02;             //放大板数据多包设置
    //--------------------------------------------------------------------------------------------
    public static final short FUN_AM_VOLTAGE_GET = 0x2001;          //电压获取
    //--------------------------------------------------------------------------------------------
    public static final short FUN_PRESET_INFO_GET = 0x0101;           //预置点信息获取
    /**
     * Presets keep all their actions under high byte 0x01 in low bytes 01 to 08; 0x0101 is the
     * info get and this is the matching info set.
     */
    public static final short FUN_PRESET_INFO_SET = 0x0102;           //预置点信息设置
    public static final short FUN_PRESET_NAME_GET = 0x0103;           //预置点名称获取
    public static final short FUN_PRESET_NAME_MULTI_GET = 0x0104;           //预置点名称多包获取
    public static final short FUN_PRESET_SAVE = 0x0105;           //预置点信息存储
    public static final short FUN_PRESET_LOAD = 0x0106;           //预置点信息载入
    public static final short FUN_PRESET_DEL = 0x0107;           //预置点信息删除
    public static final short FUN_PRESET_WR = 0x0108;           //预置点信息工作

}
