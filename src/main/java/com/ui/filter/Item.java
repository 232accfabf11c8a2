/*
 * Plain holder for one element's type, name, selection, text, visibility, proportional X/Y
 * position, index and background color, plus an untyped Tag for extra data.
 */
package com.ui.filter;

/**
 * item对象
 *
 */
public class Item {

    /**
     * 类型
     */
    public int Type = 0;

    /**
     * 控件名称
     */
    public String Name = null;

    /**
     * 是否被选中
     */
    public boolean IsSelect = false;

    public Object Tag = null;

    /**
     * 栏目名称
     */
    public String Text = "";

    /**
     * 是否显示 - true显示false隐藏
     */
    public boolean Visible = true;

    /**
     * 比例X
     */
    public double X = 0.0;

    /**
     * 比例Y
     */
    public double Y = 0.0;

    public int Index = 0;
    /**
     * 背景颜色
     */
    public int BackColor = 0;
}
