package com.ui.mydialog;

/**
 * 数值对话框: the routing screen's name for DelayValueDialog. Its callers pass no unit, so the
 * +/- step is one SeekBar unit.
 */
public class ValueDialog extends DelayValueDialog {
	/**
	 * A subtype, so it is accepted wherever DelayValueDialog's listener is.
	 */
	public interface OnValueChangedListener extends DelayValueDialog.OnValueChangedListener {
	}
}
