/*
 * Backs a device list view with at most one entry per MAC address. addDevice and removeDevice
 * match entries by getMac. clearScanDevice drops each entry that CsysMess.Ble does not report as
 * connected. None of these call notifyDataSetChanged, so the caller must call it for the list to
 * redraw.
 */
package com.ixreno;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.data.BleDevice;
import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of the BLE devices found by the scan (and the connected ones), one row per MAC.
 */
public class DeviceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BleDevice> bleDeviceList = new ArrayList<BleDevice>();

	public DeviceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addDevice(BleDevice bleDevice) {
		// A MAC already in the list is ignored, so the first BleDevice object seen for it is kept.
		for (BleDevice d : bleDeviceList) {
			if (d.getMac().equals(bleDevice.getMac()))
				return;
		}
		bleDeviceList.add(bleDevice);
	}

	public void removeDevice(BleDevice bleDevice) {
		// Only the first match is removed; addDevice keeps MACs unique, so there is at most one.
		for (int i = 0; i < bleDeviceList.size(); i++) {
			if (bleDeviceList.get(i).getMac().equals(bleDevice.getMac())) {
				bleDeviceList.remove(i);
				return;
			}
		}
	}

	// Drops the scan results, keeps the devices that are connected.
	public void clearScanDevice() {
		// The iterator's own remove deletes entries during the loop, and CsysMess.Ble must be set
		// before this runs.
		Iterator<BleDevice> it = bleDeviceList.iterator();
		while (it.hasNext()) {
			if (!CsysMess.Ble.isConnected(it.next()))
				it.remove();
		}
	}

	@Override
	public int getCount() {
		return bleDeviceList.size();
	}

	@Override
	public BleDevice getItem(int position) {
		return bleDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view is inflated only when convertView is null, otherwise the
		// holder stored in its tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_device, parent, false);
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.txt_mac = (TextView) convertView.findViewById(R.id.txt_mac);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BleDevice bleDevice = getItem(position);
		holder.txt_name.setText(bleDevice.getName());
		holder.txt_mac.setText(bleDevice.getMac());
		return convertView;
	}

	static class ViewHolder {
		TextView txt_name;
		TextView txt_mac;
	}
}
