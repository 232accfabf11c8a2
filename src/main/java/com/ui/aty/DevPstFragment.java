/*
 * Lets the user pick one of six preset slots (2 to 7), save the device state into it, or load it
 * back. The static pindex holds the selected slot, shared with every instance. refreshForm sets it
 * from CsysMess.Dm.PstInfo.Current, treating 0 as 2. A load queues several frames and writes only
 * the first; each device reply in onDeviceCallback writes the next one until the queue is empty.
 * The dialog shown by ShowDialog is then dismissed and _sending cleared. Replies that arrive while
 * _sending is false are ignored.
 */
package com.ui.aty;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvotra.comm.AmFunBuild;
import com.cyvotra.comm.CFunIndex;
import com.cyvotra.comm.CsysMess;
import com.ui.common.CCommon;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.IFragment;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

public class DevPstFragment extends Fragment implements IFragment, DeviceCallback,DeviceOffLineListener {

    /**
     * Selected preset slot, which is the number in the dev_p_ button names.
     */
    public static byte pindex = 2;
    /**
     * True while a save or load waits for device replies. It gates onDeviceCallback.
     */
    private  boolean _sending = false;
    /**
     * Frames still to be written during a load. devLoadClick replaces it, and onDeviceCallback
     * drains it one frame per reply.
     */
    private Queue<byte[]> queue = new LinkedList<byte[]>();
    private Dialog pDlog = null;
    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fgt_dev_memory, container, false);

        // Listeners are registered only when the device object exists. onDestroyView removes them
        // under the same check.
        if(CsysMess.Bo != null) {
            CsysMess.Bo.addDeviceCallbackListener(this);
            CsysMess.Bo.addDeviceOffLineListener(this);
        }

        String Ex = "dev_p_";
        Button btn = null;
        for(int i = 2;i < 8; i++){
            String name = Ex + i;
            btn = (Button)CCommon.getViewByName(rootView,name);
            // A slot keeps its layout text until a name is known for it in PstNames.
            if(CsysMess.Dm.PstNames[i] != null){
                btn.setText(CsysMess.Dm.PstNames[i]);
            }

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presetClick(v);
                }
            });
        }

        Button btn_dev_save = (Button)CCommon.getViewByName(rootView,"p_btn_dev_save");
        btn_dev_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devSaveClick(v);
            }
        });
        Button btn_dev_load = (Button)CCommon.getViewByName(rootView,"p_btn_dev_load");
        btn_dev_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                devLoadClick(v);
            }
        });

        refreshForm(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(CsysMess.Bo == null) return;
        CsysMess.Bo.removeDeviceCallbackListener(this);
        CsysMess.Bo.removeDeviceOffLineListener(this);
    }

    private void ShowDialog(String text)
    {
        // Replaces any earlier pDlog. The dialog can be cancelled by the user, but _sending stays
        // set until replies finish.
        pDlog = new Dialog(getView().getContext(), R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);
        pDlog.show();
    }

    public void presetClick(View v){
        // The button's tag holds its slot number as text, for example "4".
        byte id = Byte.valueOf(v.getTag().toString());
        if(CsysMess.Dm.Online){
            // While online, an empty slot (valid flag 0) shows a toast and the selection does not
            // change. While offline, any slot can be selected.
            if(CsysMess.Dm.PstInfo.Valids()[id] == 0){
                Toast.makeText(this.getView().getContext(),this.getString(R.string.PresetNull ),Toast.LENGTH_SHORT).show();
                return;
            }
        }
        pindex = id;
        String Ex = "dev_p_";
        Button btn = null;
        for(int i = 2;i < 8; i++){
            String name = Ex + i;
            btn = (Button)CCommon.getViewByName(getView(),name);
            // The selected slot gets the highlighted background and red text; the others get the
            // normal look and white text.
            int draId = (i == id ? R.drawable.savetext_select : R.drawable.savetext_normal);
            btn.setBackgroundResource(draId);
            draId = (i == id ? Color.RED : Color.WHITE);
            btn.setTextColor(draId);
        }
    }

    public void devSaveClick(View v){
        if(!CsysMess.Dm.Online) return;

        Context context = rootView.getContext();
        // The slot label is the slot number minus one, so slot 3 is saved as "2". The same text
        // renames its button and PstNames entry.
        String mark = (pindex-1) +"";

        ShowDialog(context.getString(R.string.Wait));

        // Set before the save so that the reply closes the dialog, as long as nothing is left in
        // the queue.
        _sending = true;

        AmFunBuild.PstSave(CsysMess.Dm.DevInfo.ProId, pindex, mark,true);
        CsysMess.Dm.PstInfo.Current = pindex;
        Button btn = (Button)CCommon.getViewByName(rootView,"dev_p_"+pindex);
        CsysMess.Dm.PstNames[pindex] = mark;
        btn.setText(CsysMess.Dm.PstNames[pindex]);
    }

    public void devLoadClick(View v){
        // Current is updated even when offline, before the online check returns.
        CsysMess.Dm.PstInfo.Current = pindex;

        if(!CsysMess.Dm.Online) return;

        ShowDialog(this.getString( R.string.Loading));

        // Empties the pending data list before the preset frames are queued.
        CsysMess.Bo.ClearDataList();
        queue = CCommon.GetDevPresetData(pindex);
        // The PstLoad frame goes at the tail, after the preset data frames, so it is written last.
        byte[] data = AmFunBuild.PstLoad(CsysMess.Dm.DevInfo.ProId, pindex,false);
        queue.add(data);
        _sending = true;
        // Only the first frame is written here. The rest follow one per reply.
        CsysMess.Bo.Write(queue.poll());
    }

    @Override
    public void initilControl() {
        Button btn_save = (Button)CCommon.getViewByName(getView(),"p_btn_dev_save");
        Drawable drw = getResources().getDrawable(R.drawable.btn_key_normal);

        int iHeight = btn_save.getHeight();

        RelativeLayout rel = (RelativeLayout) getView().findViewById(R.id.rel_dev_1);

        Button btn = null;
        String Ex = "dev_p_";
        int w = rel.getWidth();
        // Each preset button is three times the key drawable's width.
        int mWidth = drw.getIntrinsicWidth() * 3;
        // The three columns plus four equal gaps fill the width. Integer division leaves up to 3
        // px, and y takes half of that remainder as a side margin. For w = 1002 and mWidth = 300,
        // offset is 25 and y is 1.
        int offset = (w - mWidth*3)/4;
        int y = (w - mWidth*3-offset*4)/2;
        int left = 0;
        for(int i = 2 ; i < 5;i++){
            String name = Ex + i;
            btn = (Button)CCommon.getViewByName(getView(),name);
            btn.setWidth(mWidth);
            btn.setHeight(iHeight);
            // Columns start at y + offset and step by mWidth + offset. Button i and button i+3
            // share a column, which gives two rows of three.
            left = y + offset + mWidth*(i-2) + offset*(i-2);
            CCommon.setLayoutX(btn, left);
            name = Ex + (i-2+5);
            btn = (Button)CCommon.getViewByName(getView(),name);
            btn.setWidth(mWidth);
            btn.setHeight(iHeight);
            CCommon.setLayoutX(btn,left);
        }

        // Save and load split the remaining width. For w = 1000, offset 25 and y 0, each is 462 px
        // wide, with save at x 25 and load at x 513.
        mWidth = (w-offset*3-y*2)/2;
        btn_save.setWidth(mWidth);

        Button btn_load = (Button)CCommon.getViewByName(getView(),"p_btn_dev_load");
        btn_load.setWidth(mWidth);

        CCommon.setLayoutX(btn_save, y + offset);
        CCommon.setLayoutX(btn_load,w - offset - mWidth - y);
    }

    @Override
    public void refreshForm() {
        refreshForm(getView());
    }

    private void refreshForm(View view){
        // A Current of 0 is shown as slot 2, and pindex follows whatever slot is shown.
        byte id = CsysMess.Dm.PstInfo.Current;
        if(id == 0)id =2;
        String Ex = "dev_p_";
        Button btn = null;
        for(int i = 2;i < 8; i++){
            String name = Ex + i;
            btn = (Button)CCommon.getViewByName(view,name);
            int draId = (i == id ? R.drawable.savetext_select : R.drawable.savetext_normal);
            btn.setBackgroundResource(draId);
            draId = (i == id ? Color.RED : Color.WHITE);
            btn.setTextColor(draId);
        }
        pindex = id;
    }

    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        if(!_sending) return;

        ByteBuffer bbuf = ByteBuffer.allocate(2);
        // Bytes 4 and 5 of the reply hold its function id. They pass through dataValueRollback
        // before being read as big-endian, and FUN_ACK is checked.
        byte[] barr = new byte[]{data[4],data[5]};
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        if(bbuf.getShort() == CFunIndex.FUN_ACK)
        {
            // Whether the reply is an ACK or not, the next queued frame is written if any remain.
            // Otherwise the dialog closes and sending stops.
            int count = queue.size();//该队列中剩余的条目数
            if(count > 0) {
                CsysMess.Bo.Write(queue.poll());
            }else{
                if(pDlog != null){
                    pDlog.dismiss();
                    pDlog = null;
                }
                _sending = false;
            }
        }else{
            int count = queue.size();//该队列中剩余的条目数
            if(count > 0) {
                CsysMess.Bo.Write(queue.poll());
            }else {
                if(pDlog != null){
                    pDlog.dismiss();
                    pDlog = null;
                }
                _sending = false;
            }
        }
    }

    @Override
    public void onDeviceOffLine(Long proId, byte[] writedata) {

    }
}
