/*
 * Adapts the rows of the shared table CsysMess.DeviceDt to list items showing device name, input
 * count and output count. It reads the table on each call instead of copying it, and a null table
 * yields an empty list.
 */
package com.ui.mydialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvotra.comm.CsysMess;
import com.ui.aty.R;
import com.ui.table.DataRow;

public class DspItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	public DspItemAdapter(Context context) {
		inflater=LayoutInflater.from(context);		 
	}		

	@Override
	public int getCount() {
		int count=0;
		if( CsysMess.DeviceDt!=null)
			count=CsysMess.DeviceDt.GetRows().size();
		return count;
	}

	@Override
	public DataRow getItem(int i) {
		// Position equal to the count returns null instead of reading past the table; other
		// out-of-range positions go to GetRow unchecked.
		if(i==getCount())
			return null;
		return CsysMess.DeviceDt.GetRow(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new row view is inflated only when the ListView has none to recycle; its TextViews are
		// cached in the tag so reuse skips the lookups.
		if (convertView == null) {
			holder = new ViewHolder();	
			convertView=inflater.inflate(R.layout.dsp_item,null);	
			holder.txt_name=(TextView)convertView.findViewById(R.id.txt_name);
			holder.txt_in=(TextView)convertView.findViewById(R.id.txt_innum);
			holder.txt_out=(TextView)convertView.findViewById(R.id.txt_outnum);
			convertView.setTag(holder);
		}
		else {
			holder=(ViewHolder)convertView.getTag();		
		}
		DataRow row= getItem(position);		
		
		// The proid value goes into the name view's tag. The input shown is innum minus 2, e.g.
		// innum 10 shows "INPUT：8"; parseInt throws if innum is not an integer.
		holder.txt_name.setTag(row.getValue("proid"));
		holder.txt_name.setText(row.getValue("devname").toString());		
		int inum=Integer.parseInt(row.getValue("innum").toString())-2;	
		holder.txt_in.setText("INPUT：" + inum);
		holder.txt_out.setText("OUTPUT：" + row.getValue("outnum").toString());
		
		return convertView;
	}

	public static class ViewHolder {
		TextView txt_name;
		TextView txt_in;
		TextView txt_out;
	}		
}
