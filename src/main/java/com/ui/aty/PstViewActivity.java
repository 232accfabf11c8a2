/*
 * Opens a saved preset file named in the launching intent, rebuilds a FacPreset from its bytes and
 * lists its settings as text in eight sections: routing, gain, crossover, limiter, input EQ,
 * output EQ, phase and delay. The channel count and filter-type names come from the device table
 * row for the current product id. Once the window has focus, the top of each section heading is
 * recorded. As the scroll view moves, the floating title is pinned or slid so that it shows the
 * name of the section being read. The window is placed at the bottom of the screen and has no
 * padding.
 */
package com.ui.aty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvotra.comm.CsysMess;
import com.cyvotra.comm.FacPreset;
import com.ui.common.CCommon;
import com.ui.table.DataTable;
import com.ui.widget.MyScrollView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

public class PstViewActivity extends Activity implements MyScrollView.ScrollViewListener {
    String _path;
    String _fname;
    String _time;

    private MyScrollView scrollView;

    private TextView title;
    private TextView title0, title1, title2, title3, title4, title5, title6, title7;
    /**
     * Heading tops in scroll coordinates, filled in onWindowFocusChanged, and the floating title's
     * height; until then all are zero.
     */
    private long topDistance0, topDistance1, topDistance2, topDistance3, topDistance4, topDistance5, topDistance6, topDistance7,
            height;
    private int distance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pstviewdialog);

        title0 = (TextView) findViewById(R.id.title0);
        title1 = (TextView) findViewById(R.id.title1);
        title2 = (TextView) findViewById(R.id.title2);
        title3 = (TextView) findViewById(R.id.title3);
        title4 = (TextView) findViewById(R.id.title4);
        title5 = (TextView) findViewById(R.id.title5);
        title6 = (TextView) findViewById(R.id.title6);
        title7 = (TextView) findViewById(R.id.title7);

        title = (TextView) findViewById(R.id.title);
        scrollView = (MyScrollView) findViewById(R.id.scv);
        scrollView.setScrollViewListener(this);

        Intent intent = getIntent();
        _path = intent.getStringExtra("path");
        _fname = intent.getStringExtra("name");
        _time = intent.getStringExtra("time");
        // Builds the section text before the window is sized; a missing file or unmatched device
        // leaves the sections empty.
        initi(_path, _fname, _time);

        Display display = this.getWindowManager().getDefaultDisplay();
        Window window = this.getWindow();

        // 这一句去掉Dialog默认的padding
        window.getDecorView().setPadding(0, 0, 0, 0);

        // 设置Dialog的位置和大小
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window width is taken from the display height, and the height fills the parent.
        lp.width = display.getHeight();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //判断窗口是否有焦点，只有当窗口有焦点时才去获取所占的宽度
        if (hasFocus) {
            // Read only once focus arrives, after layout, because getTop and getMeasuredHeight are
            // zero before views are measured and placed.
            topDistance0 = title0.getTop(); // 取得title距顶部的距离
            topDistance1 = title1.getTop();
            topDistance2 = title2.getTop();
            topDistance3 = title3.getTop();
            topDistance4 = title4.getTop();
            topDistance5 = title5.getTop();
            topDistance6 = title6.getTop();
            topDistance7 = title7.getTop();

            height = title.getMeasuredHeight();
            Log.i("", "=topDistance0=" + topDistance0);
            Log.i("", "=topDistance1=" + topDistance1);
            Log.i("", "=topDistance2=" + topDistance2);
            Log.i("", "=topDistance3=" + topDistance3);
            Log.i("", "=topDistance3=" + topDistance3);
            Log.i("", "=height=" + height);
        }
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        Log.i("", "=topDistance=" + "distance" + "=x=" + x + ";y=" + y + ";oldx=" + oldx + ";oldy" + oldy);
        // The scroll offset y drives every check below. Each pair handles one section boundary:
        // distancePlace pins the title for section k, and distancePlaceLayout slides it up as
        // heading k+1 approaches. The tops are assumed to grow from title0 to title7 and to differ
        // by more than the title height, otherwise the ranges overlap.
        distance = y;
        distancePlace(topDistance0, topDistance1);
        distancePlaceLayout(topDistance1, topDistance0);
        distancePlace(topDistance1, topDistance2);
        distancePlaceLayout(topDistance2, topDistance1);
        distancePlace(topDistance2, topDistance3);
        distancePlaceLayout(topDistance3, topDistance2);
        distancePlace(topDistance3, topDistance4);
        distancePlaceLayout(topDistance4, topDistance3);
        distancePlace(topDistance4, topDistance5);
        distancePlaceLayout(topDistance5, topDistance4);
        distancePlace(topDistance5, topDistance6);
        distancePlaceLayout(topDistance6, topDistance5);
        distancePlace(topDistance6, topDistance7);
        distancePlaceLayout(topDistance7, topDistance6);

        // Past the last heading there is no following section, so the title stays pinned and shows
        // Delay.
        if (distance > topDistance7) {
            title.layout(0, 0, title.getRight(), (int) height);
            showText(topDistance7);
        }
    }

    /**
     * Applies while the next heading is within one title height below the top: the title is
     * shifted up so that its bottom meets that heading. Example: height 40, heading at 500, y 480
     * gives top -20 and bottom 20, so only the lower 20 px show, still naming the previous
     * section.
     */
    private void distancePlaceLayout(long distPlace1, long distPlace2) {
        if (distance > distPlace1 - height
                && distance < distPlace1) {
            int i = (int) (distPlace1 - distance - height);
            title.layout(0, i, title.getRight(), (int) (distPlace1 - distance));
            showText(distPlace2);
        }
    }

    /**
     * Applies from heading distPlace1 down to one title height before the next heading; the title
     * sits at the top at full height and names the section starting at distPlace1.
     */
    private void distancePlace(long distPlace1, long distPlace2) {
        if (distance >= distPlace1 && distance < distPlace2
                - height) {
            title.layout(0, 0, title.getRight(), (int) height);
            showText(distPlace1);
        }
    }

    /**
     * Matches the offset against every recorded top with separate checks, so if two tops are equal
     * the later heading's name wins.
     */
    private void showText(long l) {
        if (l == topDistance0) {
            title.setText("Routing CH");
        }
        if (l == topDistance1) {
            title.setText("Gain");
        }
        if (l == topDistance2) {
            title.setText("Crossover");
        }
        if (l == topDistance3) {
            title.setText("Limiter");
        }
        if (l == topDistance4) {
            title.setText("Eq In");
        }
        if (l == topDistance5) {
            title.setText("Eq Out");
        }
        if (l == topDistance6) {
            title.setText("Phase");
        }
        if (l == topDistance7) {
            title.setText("Delay");
        }
    }

    private void initi(String _path, String _fname, String _time) {
        try {
            File file = new File(_path);
            // A missing file is a silent return, unlike an unreadable one.
            if (!file.exists()) return;

            FileInputStream f = new FileInputStream(_path);
            // The whole file is read in one call into a buffer sized by available().
            int len = f.available();
            byte[] temp = new byte[len];
            f.read(temp);
            f.close();

            // Only FileNotFoundException and IOException are caught below, so any other failure
            // while decoding or casting is not handled here.
            FacPreset fac = (FacPreset)CCommon.byteArrayToObject(temp);

            if (fac == null) return;

            TextView txt_name = (TextView) findViewById(R.id.txt_name);
            TextView txt_time = (TextView) findViewById(R.id.txt_time);
            txt_time.setText(_time);

            String id = String.valueOf(CsysMess.Dm.DevInfo.ProId & 0xFFFF);
            DataTable dev = CsysMess.DeviceDt.Select("proid", id);
            if(dev.GetRows().size()==0) return;
            int ocount = Integer.valueOf(dev.GetRow(0).getValue("outnum").toString());

            DecimalFormat df = new DecimalFormat("00");
            // The typelist text has its newlines removed and is split on "|"; the first segment,
            // split on commas, gives filter-type names indexed by a filter's Type value.
            String[] list = dev.GetRow(0).getValue("typelist").toString().replace("\n", "").split("\\|");
            String[] _typelist = list[0].split(",");

            txt_name.setText(_fname+" [ "+ocount+" CH ]");

            LinearLayout ll_route = (LinearLayout) findViewById(R.id.s_ll_route);
            TextView txtr = new TextView(this);
            String textr = "";

            LinearLayout ll_gain = (LinearLayout) findViewById(R.id.s_ll_gain);
            TextView txtg = new TextView(this);
            // Gains are stored in hundredths of a dB and formatted with at least two digits and no
            // decimals, e.g. -600 gives "-06". The main gain comes first, before the channel
            // lines.
            String textg = "Main" + "  [ " + df.format((fac.MainGain.Gain / 100.0f)) + "dB ]\r\n\r\n";

            LinearLayout ll_cro = (LinearLayout) findViewById(R.id.s_ll_cro);
            TextView txtc = new TextView(this);
            String textc = "";

            LinearLayout ll_lmt = (LinearLayout) findViewById(R.id.s_ll_lmt);
            TextView txtl = new TextView(this);
            String textl = "";

            LinearLayout ll_eqin = (LinearLayout) findViewById(R.id.s_ll_eqin);
            TextView txti = new TextView(this);
            String texti = "";
            // Input EQ bands are listed one-based with frequency and gain, with a blank line
            // between bands but none after the last.
            for(int i =0;i<fac.EqList.get("In").size();i++){
                String s = df.format((i + 1));
                texti += "[ " + s + " ]  F: " + (int)fac.EqList.get("In").get(i).Fc + " Hz";
                s = df.format((fac.EqList.get("In").get(i).Gain / 100.0f));
                texti += "    G: " + s + " dB";
                if (i < fac.EqList.get("In").size() - 1) texti += "\r\n\r\n";
            }
            txti.setPadding(10, 10, 10, 10);
            txti.setText(texti);
            ll_eqin.addView(txti);

            LinearLayout ll_eqout = (LinearLayout) findViewById(R.id.s_ll_eqout);
            TextView txto = new TextView(this);
            String texto = "";

            LinearLayout ll_phase = (LinearLayout) findViewById(R.id.s_ll_phase);
            TextView txtp = new TextView(this);
            String textp = "";

            LinearLayout ll_delay = (LinearLayout) findViewById(R.id.s_ll_delay);
            TextView txtd = new TextView(this);
            String textd = "";

            for (int i = 0; i < ocount; i++) {
                String key = "Out" + i;
                String ch = "CH " + (i + 1);
                //===================route===============
                String ikeys = "";
                // Lists, one-based, every input with a non-zero mix gain into this output, joined
                // by "+": inputs In0 and In2 give "In1+In3". The trailing "+" is cut; with no
                // inputs the line is just the channel label.
                for(int j =0;j<fac.MixList.get(key).size();j++){
                    String ikey = "In"+j;
                    if(fac.MixList.get(key).get(ikey).Gain!=0)
                        ikeys += "In"+(j+1)+"+";
                }
                textr += ch + "  ";
                if(!ikeys.equals("")) textr += ikeys.substring(0,ikeys.length()-1);
                //===================gain===============
                textg += ch + "  [ " + df.format((fac.ChGainList.get(key).Gain / 100.0f)) + "dB ]";
                //===================crossover===============
                textc += ch+"\r\n\r\n";
                // A Bypass of 0 means the filter is active and shows its type name; any other
                // value shows "[ OFF ]". The frequency is shown either way.
                if (fac.HpList.get(key).Bypass == 0)
                    textc+= "       HPF  " + (int) fac.HpList.get(key).Fc  + "  " + _typelist[fac.HpList.get(key).Type] + "\r\n\r\n";
                else textc+= "       HPF  " + (int) fac.HpList.get(key).Fc  + "  [ OFF ]\r\n\r\n";
                if (fac.LpList.get(key).Bypass == 0)
                    textc+= "       LPF  " + (int) fac.LpList.get(key).Fc + "  " + _typelist[fac.LpList.get(key).Type];
                else textc+= "       LPF  " + (int) fac.LpList.get(key).Fc  + "  [ OFF ]";
                //===================limiter===============
                textl += ch + "\r\n\r\n";
                textl += "       Threshold  " + (int) fac.LimitList.get(key).Thrd + "\r\n\r\n";
                // Attack is shown divided by 10; Threshold and Release are cast to int.
                textl += "       Attack  " + fac.LimitList.get(key).Attack / 10 + "\r\n\r\n";
                textl += "       Release  " + (int) fac.LimitList.get(key).Release;
                //===================eq===============
                texto += ch+"  \r\n\r\n";
                for(int j =0;j<fac.EqList.get(key).size();j++){
                    // The frequency text is left-aligned and padded to 8 characters, so "100 Hz"
                    // becomes "100 Hz  " and the G columns line up.
                    String s = String.format("%-8s", (int)fac.EqList.get(key).get(j).Fc + " Hz");
                    texto += "[ " + df.format((j + 1)) + " ]  F: " + s;
                    s = df.format((fac.EqList.get(key).get(j).Gain / 100.0f));
                    texto += "    G: " + s + " dB";
                    // Q is also stored in hundredths, e.g. 141 is shown as 1.41.
                    texto += "    Q: " + (fac.EqList.get(key).get(j).Q / 100.0f);
                    if (j < fac.EqList.get(key).size() - 1) texto += "\r\n\r\n";
                }

                //===================PHASE===============
                String ph ="";
                // A phase of 0 prints 0°; any other value prints 180°.
                if(fac.ChGainList.get(key).Phase==0) ph = "0°";
                else ph = "180°";
                textp += ch + "  [ " + ph + " ]";
                //===================DELAY===============
                float dy = (fac.DelayList.get(key).Time / 100.0f);
                // Delay is stored in hundredths of a millisecond; it is converted to milliseconds,
                // then to millimetres by CCommon.MsToMm, and the fraction is dropped.
                int mm = (int) CCommon.MsToMm(dy);
                textd += ch + "  [ " + (mm + " mm ]");
                // A blank line goes between channels only, so no section ends with a trailing gap.
                if(i<ocount-1){
                    textr += "\r\n\r\n";
                    textg += "\r\n\r\n";
                    textc += "\r\n\r\n";
                    textl += "\r\n\r\n";
                    texto += "\r\n\r\n";
                    textp += "\r\n\r\n";
                    textd += "\r\n\r\n";
                }

            }
            txtr.setPadding(10, 10, 10, 10);
            txtr.setText(textr);
            ll_route.addView(txtr);
            txtg.setPadding(10, 10, 10, 10);
            txtg.setText(textg);
            ll_gain.addView(txtg);
            txtc.setPadding(10, 10, 10, 10);
            txtc.setText(textc);
            ll_cro.addView(txtc);

            txtl.setPadding(10, 10, 10, 10);
            txtl.setText(textl);
            ll_lmt.addView(txtl);

            txto.setPadding(10, 10, 10, 10);
            txto.setText(texto);
            ll_eqout.addView(txto);

            txtp.setPadding(10, 10, 10, 10);
            txtp.setText(textp);
            ll_phase.addView(txtp);

            txtd.setPadding(10, 10, 10, 10);
            txtd.setText(textd);
            ll_delay.addView(txtd);
        }
        catch (FileNotFoundException e)
        {
            // Read failures are shown in a long toast, and the sections are left empty.
            e.printStackTrace();
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }

    }
}
