/*
 * Saves the connected device's current settings as preset files in the app's private "XAiR"
 * folder, lists the files that belong to the current product, and loads or deletes them on
 * request. Saving copies the fields of CsysMess.Dm into a FacPreset, serializes it and writes it
 * as "<name>.<ProId>". Loading reverses this into CsysMess.Dm and, when the device is online,
 * sends a queue of packets one by one, each further packet written only when a device callback
 * arrives. The folder path used by saving is set while the list is built, so the list must be
 * built first.
 */
package com.ui.aty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.CFunIndex;
import com.cyvotra.comm.FacPreset;
import com.ui.common.CCommon;
import com.ui.common.DataOpt;
import com.ui.common.DeviceCallback;
import com.ui.common.DeviceOffLineListener;
import com.ui.common.IFragment;
import com.ui.mydialog.TipDialog;
import com.ui.widget.PstItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;

public class LocalPstFragment extends Fragment implements IFragment, DeviceCallback,DeviceOffLineListener {
    /**
     * True only while a loaded preset is being sent; device callbacks that arrive while it is
     * false are ignored.
     */
    private boolean _sending = false;
    /**
     * Packets still waiting to go to the device; it is replaced on each load and drained one
     * packet per device callback.
     */
    private Queue<byte[]> queue = new LinkedList<>();
    /**
     * Preset folder, filled in by initilFiles; it stays empty until the list has been built once.
     */
    private String _path = "";
    /**
     * Path of the file chosen for load or delete; the delete confirmation reads it later, and
     * rebuilding the list resets it to "".
     */
    private String _pc_path = "";
    /**
     * Progress dialog shown during a send; it is closed and nulled when the queue runs out.
     */
    private Dialog pDlog = null;
    View rootView = null;
    public static byte pindex = 2;
    /**
     * Day-first pattern used for the "Create at" time shown on each list row.
     */
    private String mformatType = "dd/MM/yyyy HH:mm:ss";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fgt_pst_save, container,
                false);
        // Registers for device replies and off-line notices; onDestroyView removes both again.
        if (CsysMess.Bo != null) {
            CsysMess.Bo.addDeviceCallbackListener(this);
            CsysMess.Bo.addDeviceOffLineListener(this);
        }
        Button btn_pc_save = (Button) CCommon.getViewByName(rootView, "s_btn_save");
        btn_pc_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pcSaveClick(v);
            }
        });

        // Building the list here also sets _path, which saving needs.
        refreshForm(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (CsysMess.Bo == null) return;
        CsysMess.Bo.removeDeviceCallbackListener(this);
        CsysMess.Bo.removeDeviceOffLineListener(this);
    }

    /**
     * 显示进度条
     */
    private void ShowDialog(String text) {
        // Creates a new dialog on each call and keeps it in pDlog so onDeviceCallback can close
        // it.
        pDlog = new Dialog(getView().getContext(), R.style.progress_dialog);
        pDlog.setContentView(R.layout.dialog);
        pDlog.setCancelable(true);
        pDlog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) pDlog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(text);
        pDlog.show();
    }

    /**
     * 保存操作
     *
     * @param v
     */
    public void pcSaveClick(View v) {
        // Reads the name typed by the user; an empty name only shows a toast.
        EditText txt = (EditText) rootView.findViewById(R.id.edt_path);
        String text = txt.getText().toString();
        try {
            if (text.equals("")) {
                Toast.makeText(rootView.getContext(), R.string.FileNull, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            // Each saved field refers to the live object in CsysMess.Dm, so the bytes reflect the
            // settings at the moment of serialization.
            FacPreset fac = new FacPreset();
            fac.BootPreset = CsysMess.Dm.PstInfo.StartUp;
            fac.MainGain = CsysMess.Dm.MainGain;
            fac.ChGainList = CsysMess.Dm.ChGainList;
            fac.DelayList = CsysMess.Dm.DelayList;
            fac.HpList = CsysMess.Dm.HpList;
            fac.LpList = CsysMess.Dm.LpList;
            fac.EqList = CsysMess.Dm.EqList;
            fac.MixList = CsysMess.Dm.MixList;
            fac.LimitList = CsysMess.Dm.LimitList;
            byte[] buf = CCommon.objectToByteArray(fac);

            // The product id is added as the extension: the name "Hall" with ProId 12 is saved as
            // "Hall.12", and only devices with id 12 list it.
            String fname = text + "." + (int) CsysMess.Dm.DevInfo.ProId;
            savaFileToSD(fname, buf);
            // Rebuilds the list so the new file appears, then clears the name field.
            initilFiles(rootView);
            txt.setText("");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(rootView.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 删除操作
     *
     * @param v
     */
    public void pcDelClick(View v) {
        // The clicked view is the row itself, and its path selects the file.
        PstItem item = (PstItem) v;
        _pc_path = item.getPath();
        if (_pc_path.equals("")) {
            return;
        }

        TipDialog.showYesCancelDialog(rootView.getContext(),
                R.string.DelPreset, R.string.DelLocal, true,
                new TipDialog.OnSelectedListener() {
                    @Override
                    public void selected(String val, long index) {
                        // An index of -1 ends the dialog without deleting anything.
                        if (index == -1) {
                            return;
                        }
                        File file = new File(_pc_path);
                        if (file.exists() && file.isFile()) {
                            file.delete();
                            _pc_path = "";
                        }
                        // Rebuilding the list also resets _pc_path.
                        initilFiles(getView());
                    }
                });
    }

    /**
     * 载入操作
     *
     * @param v
     */
    public void pcLoadClick(View v) {
        try {
            PstItem item = (PstItem) v;
            _pc_path = item.getPath();
            if (_pc_path.equals("")) {
                Toast.makeText(rootView.getContext(), R.string.SelectFile, Toast.LENGTH_LONG)
                        .show();
                return;
            }
            File file = new File(_pc_path);
            // A path whose file is gone ends the load without a message.
            if (file.exists() == false) {
                return;
            }

            // The whole file is read in one call into a buffer sized by available().
            FileInputStream input = new FileInputStream(_pc_path);
            int len = input.available();
            byte[] temp = new byte[len];
            input.read(temp);
            input.close();
            FacPreset fac = (FacPreset) CCommon.byteArrayToObject(temp);
            // A null result from deserialization leaves CsysMess.Dm unchanged.
            if (fac == null) {
                return;
            }
            // Each field replaces the matching part of the shared device model, which other
            // screens read as well.
            CsysMess.Dm.PstInfo.StartUp = fac.BootPreset;
            CsysMess.Dm.MainGain = fac.MainGain;
            CsysMess.Dm.ChGainList = fac.ChGainList;
            CsysMess.Dm.DelayList = fac.DelayList;
            CsysMess.Dm.HpList = fac.HpList;
            CsysMess.Dm.LpList = fac.LpList;
            CsysMess.Dm.EqList = fac.EqList;
            CsysMess.Dm.MixList = fac.MixList;
            CsysMess.Dm.LimitList = fac.LimitList;

            // Offline, the preset only updates the local model; online, it is also pushed to the
            // device.
            if (CsysMess.Dm.Online) {
                ShowDialog(getString(R.string.Loading));
                // 获取dev全部数据
                queue = CCommon.SetDevAllData((byte) 0);
                //发送数据
                CsysMess.Bo.ClearDataList();
                // The flag is set before the first write so that the reply to that packet is not
                // dropped by onDeviceCallback.
                _sending = true;
                // Only the head of the queue is sent here; each later packet waits for a device
                // callback.
                CsysMess.Bo.Write(queue.poll());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getView().getContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getView().getContext(), e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * 保存文件
     *
     * @param filecontent
     * @param filename
     * @throws Exception
     */
    public void savaFileToSD(String filename, byte[] filecontent)
            throws Exception {
        // The context is taken before the try so that both catch blocks can show a toast with it.
        Context context = this.getView().getContext();

        try {
            File destDir = new File(_path);
            // Creates the preset folder on the first save.
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            File fs = new File(_path + "/" + filename);
            FileOutputStream outputStream = new FileOutputStream(fs);
            // The finally block closes the stream even when the write fails.
            try {
                outputStream.write(filecontent);
                outputStream.flush();
            } finally {
                outputStream.close();
            }

            Toast.makeText(context, R.string.SaveSucc,
                    Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(),
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 初始化文件
     */
    private void initilFiles(View view) {
        _pc_path = "";
        // Fixes the folder as "XAiR" under the app's files directory; savaFileToSD writes into the
        // same path.
        _path = view.getContext().getFilesDir().getAbsolutePath()
                + "/XAiR";
        File folder = new File(_path);
        if (!folder.exists()) {
            // With no folder yet, the rows already on screen are left untouched.
            return;
        }

        LinearLayout rel = (LinearLayout) view.findViewById(R.id.s_ll);
        // Clears the old rows before the folder is read again.
        rel.removeAllViews();

        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++) {
            String fname = files[i].getName();
            // The last dot-separated part is the product id, so a name may hold dots: "a.b.12" is
            // listed as "a.b".
            String[] arr = fname.split("\\.");
            // Names without a dot carry no product id and are skipped.
            if (arr.length < 2) {
                continue;
            }
            // Keeps only files whose extension equals the current ProId; with ProId 12, "Hall.12"
            // is listed and "Hall.7" is skipped.
            if (arr[arr.length - 1].equals("" + (int) CsysMess.Dm.DevInfo.ProId) == false) {
                continue;
            }

            String path = files[i].getPath();
            PstItem item = new PstItem(view.getContext());
            item.setPath(path);
            // The row shows the name without its product id, so "Hall.12" is displayed as "Hall".
            item.setFileName(fname.replace("." + arr[arr.length - 1], ""));
            String time = "Create at " + getFileLastModifiedTime(files[i]);
            item.setFileTime(time);
            item.setPadding(0, 10, 0, 10);
            rel.addView(item);

            item.setOnLoadClickListener(new PstItem.IMyClick() {
                @Override
                public void onMyClick(View v) {
                    pcLoadClick(v);
                }
            });
            // The view button opens PstViewActivity and passes it the path, name and time shown on
            // the row.
            item.setOnViewClickListener(new PstItem.IMyClick() {
                @Override
                public void onMyClick(View v) {
                    PstItem item = (PstItem) v;
                    Intent itg = new Intent(rootView.getContext(),
                            PstViewActivity.class);
                    itg.putExtra("path", item.getPath());
                    itg.putExtra("name", item.getFileName());
                    itg.putExtra("time", item.getFileTime());
                    rootView.getContext().startActivity(itg);
                }
            });
            item.setOnDelClickListener(new PstItem.IMyClick() {
                @Override
                public void onMyClick(View v) {
                    pcDelClick(v);
                }
            });
        }
    }

    @Override
    public void initilControl() {
    }

    @Override
    public void refreshForm() {
        refreshForm(rootView);
    }

    private void refreshForm(View view) {
        initilFiles(view);
    }

    /**
     * Drives the send that pcLoadClick started: each reply writes the next queued packet, and an
     * empty queue closes the dialog and ends the send.
     */
    @Override
    public void onDeviceCallback(Long proId, int err, byte[] data) {
        if (_sending == false) {
            return;
        }
        //应答数据
        ByteBuffer bbuf = ByteBuffer.allocate(2);
        // Bytes 4 and 5 of the reply hold the function id; they pass through
        // DataOpt.dataValueRollback and are then read as a big-endian short.
        byte[] barr = {data[4], data[5]};
        barr = DataOpt.dataValueRollback(barr);
        bbuf.put(barr);
        bbuf.position(0);
        //功能id标识符
        int fId = bbuf.getShort();
        if (fId == CFunIndex.FUN_ACK) {//成功
            int count = queue.size();
            if (count > 0) {
                CsysMess.Bo.Write(queue.poll());
            } else {
                if (pDlog != null) {
                    pDlog.dismiss();
                    pDlog = null;
                }
                _sending = false;
            }
        } else {//失败
            int count = queue.size();
            if (count > 0) {
                CsysMess.Bo.Write(queue.poll());
            } else {
                if (pDlog != null) {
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
    //获取文件最后一次修改时间
    private String getFileLastModifiedTime(File file) {
        Calendar cal = Calendar.getInstance();
        // lastModified gives milliseconds since the epoch, which are formatted with mformatType.
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat(mformatType);
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }
}
