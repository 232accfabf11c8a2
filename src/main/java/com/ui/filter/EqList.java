/*
 * Draws an audio equalizer graph on an Android view. The graph has a grid with a logarithmic 20
 * Hz–20 kHz axis split into three decades and a ±18 dB gain axis. Response curves are filled by
 * FilterCurve.FilterCurve. Draggable buttons sit on top: a circle for each peaking band and an H
 * and L square for each channel's high/low-pass pair. Layout is derived from the view size on the
 * first gain of window focus; InitiPeq and InitiHlp then build the filters and their buttons, and
 * the init callback lets callers push real values through setEq and setHlp. Touches hit-test the
 * buttons and the current band's two Q handles, and moveItem and moveQ turn pixels back into
 * frequency, gain and Q, write them into the shared filter objects, redraw and fire valueChanged.
 */
package com.ui.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.ui.aty.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EqList extends AppCompatImageView {

    private boolean _isEqDown=false;//是否滑动的PEQ
    private boolean _isHlpDown=false;//是否滑动的HL
    private boolean _isinit=false;//是否初始化了参数
    private  int _eqBtnColor=Color.rgb(241,209,90);//p1按钮颜色
    private  int _hpBtnColor=Color.rgb(241,209,90);//hp 按钮颜色
    /**
     * With 1, moveItem changes only gain, and the Q handles are neither built, drawn nor
     * hit-tested.
     */
    private int _optType=0;//操作类型 0 Q和FREQ可调  1 仅增益可调
    private boolean _itemDrawImage=false;//是否用图片显示控制器
    private int _eqWidth=64;//频点、滤波器宽度
    private int _hlpWidth=64;//滤波器拖动宽度
    private int _currEqIndex=0;//当前选择的PEQ:索引
    private int _activeItemColor= Color.rgb(241,209,90);//控制项被选中时的颜色
    private float _tableLeft=85;//绘图区离左边的距离(空白处)
    private float _tableRight=38;//绘图区离右边的距离(空白处)
    private float _tableTop=15;//绘图区离上面的距离
    private float _tableBottom=38;//绘图区离底部的距离
    private float _tableWidth=500;//绘图区的实际宽度(未包括: _tableLeft,_tableRight)
    private float _tableHeight=200;//绘图区的实际高度(未包括 _tableTop,_tableBottom)
    /**
     * Pixel width of one decade (20–200, 200–2k, 2k–20k Hz), a third of _tableWidth; a 900 px
     * table gives 300 px per decade.
     */
    public float _offsetX=0;  //X轴步长 概念 绘图区分3个区间，每个区间有10个刻度线，取得每个刻度线的距离
    /**
     * Height of one of the _decCount bands; with the ±18 range over 12 bands each band is 3 dB.
     */
    public float _offsetY=0;  //Y轴步长
    private int _decCount=12;  //y轴分割数
    private int _tickStept=2;   //显示刻度的间距（步长）
    private float _maxHz=19830;//频率最大值
    private float _minHz=19.9F;//频率最小值
    /**
     * Entry k holds offsetX·(log10((k+2)·10) − 1), the place of 20, 30 … 90 inside a decade;
     * subtracting entry 0 re-bases them so 20 Hz sits at the left edge. Example: with offsetX 300,
     * entries 0 and 3 are 90.3 and 209.7, so 50 Hz lands 119.4 px from the left.
     */
    private float[] _pStepList=new float[8];//X轴概念分割数
    private int _minTickGain=-18;//显示刻度最小值
    private int _maxTickGain=18;//显示刻度最大值
    private int _minGain=-15;//表格Qgain最小值
    private int _maxGain=15;//表格Qgain最大值
    private int _steptGain=3;//Gain步长
    private int _gainPec=0;    //当前频点增益保留多少小数
    private boolean _isDownQ=false;//是否按了Q标志
    private boolean _qleft=true;//是否点击左边的Q
    /**
     * Number of curve samples, one per pixel column: 3·(int)_offsetX, so it can fall up to nearly
     * three pixels short of _tableWidth.
     */
    private int _pixl=0;//坐标轴X上的点数
    /**
     * FilterCurve fills it with one response value per column, in the same units as gain; every
     * curve drawn in a frame reuses it.
     */
    private double[] _yOutList;//Y轴上对应值
    private int _peqCount=31;//当前PEQ滤波器个数
    private float _tickTextSize=30;  //刻度文本大小
    private boolean _isDrawItem=true;//是否绘制频点
    private boolean _isDrawHlpItem=true;//是否绘制高低通滤波器
    private int _showNum=31;//显示的滤波器个数
    /**
     * Element i is band i and matches EqItems element i (whose Index is i), so the filter list and
     * the buttons stay parallel.
     */
    private Eq[] _mainPeqList=null;//PEQ数组，包括所有创建的
    /**
     * After InitiHlp this is the same array object as _hLpList entry 0: element 0 is the H
     * (high-pass) filter, element 1 the L filter.
     */
    private Hlp[] _mainHLpList=null;//高低通数组
    private Point[]  _eqPointList;//频响PEQ点

    private Point[] FillPoints;   //填补图形坐标点
    private Point[] Start_EndPoints;  //填补开始和结束点
    private float[] Start_X;
    private float[] Start_Y;
    private int RCO_Y=0;//填补起始y
    /**
     * View y of the 0 dB line, halfway down the table; DrawCurveList subtracts _tableTop to get
     * bitmap coordinates.
     */
    private int std_y=0;
    private int RCO_X=0;
    private float[] FillY_out;
      /**
       * Pixels per gain unit, tableHeight·30/36 divided by 30, i.e. tableHeight/36; a 360 px table
       * gives 10 px per dB.
       */
      private float _ratio;  //实际高度和所给的参数的高度比
    private int buttonleft=0;
    private List<Item> EqItems=null;//PEQ按钮数组
    private List<Item> HlpItems=null;//HLP按钮集合
    /**
     * Keys are channel numbers and, when no override colour is set, also indexes into the
     * eight-entry _colorList.
     */
    private HashMap<Integer,Eq[]> _peqList=null;//其他通道的滤波器频点,用不同的颜色显示
    private int _curveCount=1;//其他通道曲线个数
    private int _hLpCount=1;//高低频个数
    private int[] _colorList=new int[]{Color.RED,Color.WHITE,Color.GREEN,Color.YELLOW,Color.BLUE,Color.BLACK,Color.CYAN,Color.LTGRAY};//其它通道的颜色集合
    private Map<Integer, Integer> _otherColorList=null;//其他通道的显示颜色
    private int _mainCurveColor=Color.RED;//主通道
    /**
     * Keys are channel numbers; each value is an H/L pair laid out like _mainHLpList.
     */
    private Map<Integer,Hlp[]> _hLpList=null;//高低频滤波器集合

    /**
     * 0 while a band is being edited, 1 for an H button, 2 for an L button; it equals the hit
     * Item's Type and keeps its value after the finger lifts or when a press hits nothing.
     */
    private int _seletType=0;//选择的控制项 EQ HLP0 HLP1
    /**
     * InitiQRct builds both rectangles, DarwQRec moves their vertical bounds, and onTouchEvent
     * hit-tests those drawn bounds.
     */
    private RectF _recL;//加减Q左边的矩形
    private RectF _recR;//加减右边的矩形
    /**
     * Last x seen while dragging a Q handle; moveQ measures each step from here and then advances
     * it.
     */
    private PointF _qpl;//左边Q按下的点
    private PointF _qpr;//右边Q按下的点

     private EqCallback initiCallback=null;//初化赋值的方法
     private EqCallback pressCallback =null;//触摸按下的方法
     private EqCallback valueChanged=null;//滤波器值改变事件
     private EqCallback clickCallback=null;//单击事件

     /**
      * Set on ACTION_DOWN only when a button is hit; moveItem writes the new X and Y straight into
      * this object.
      */
     private Item _selectItem =null;//当前按下的对象
      /**
       * One Paint is shared by every drawing step and keeps the last style, colour, size and
       * alignment set; in non-image mode DrawText inherits the centre alignment set while drawing
       * band buttons.
       */
      private Paint paint =new Paint();

    /**
     * Allocates the button lists and the H/L channel map; filter arrays and layout values are only
     * filled on the first window focus.
     */
    public EqList(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        paint.setAntiAlias(true);
        paint.setTextSize(20);
        EqItems=new ArrayList<Item>();
        HlpItems=new ArrayList<>();
        _hLpList=new HashMap<Integer, Hlp[]>();

    }

    /**
     * True only between an ACTION_DOWN that hit a band button and the next ACTION_UP or
     * ACTION_CANCEL.
     */
    public boolean getIsEqDown(){
        return _isEqDown;
    }
    //设置EQ按钮颜色
    public void setEqBtnClor(int color){
        _eqBtnColor=color;
        }
    //设置HL按钮颜色
    public void setHpBtnClor(int color){
        _hpBtnColor=color;
    }
    //设置操作的类型 0 Q和FREQ可调  1 仅增益可调
    public void setOprateType(int type){
        _optType=type;
       }
    //设置项是否用图片显示
    public void setItemDrawImage(boolean isImage){
        _itemDrawImage=isImage;
    }
    //设置频点宽度
    public void setEqWidth(int width){
        // Serves as band button diameter and hit radius, sets the Q handle size (width − 8) and
        // spaces the readout and H/L buttons; existing buttons keep their places until rebuilt.
        _eqWidth=width;
        }
    //获取当前选择的滤波器索引
   public int getCurrEqIndex(){
        return _currEqIndex;
    }
    //设置绘图区离左边的距离(空白处)
    public void setTableLeft(float left) {
        // Only the margin changes; _tableWidth, _offsetX, _ratio and button positions keep old
        // values until InlitDrawParameters and the Init methods run again, which
        // onWindowFocusChanged does only once.
        this._tableLeft = left;
        invalidate();
    }
    //获取绘图区离左边的距离
    public float getTableLeft(){
        return _tableLeft;
    }
    //设置绘图区离右边的距离(空白处)
    public void setTableRight(float right){
        this._tableRight=right;
        invalidate();
    }
    //获取绘图区离右边的距离
    public float getTableRight(){
        return _tableRight;
    }
    //设置绘图区离绘图区离上边的距离
    public void setTableTop(float top) {
        this._tableTop= top;
        invalidate();
    }
    //获取绘图区离上边的距离
    public  float getTableTop(){
        return _tableTop;
    }
    //设置绘图区离下边的距离
    public void setTableBottom(float bottom){
        this._tableBottom=bottom;
        invalidate();
    }
    //获取绘图区离下边的距离
    public float getTableBottom(){
        return _tableBottom;
    }
    //获取是否按的Q
    public boolean getIsDowQ(){
        return _isDownQ;
    }
    //设置当前频点(增益)保留小数位数
    public void setGainPec(int pec){
        _gainPec=pec;
    }

    /// <summary>
    /// 设置戴上的PEQ个数(重新生成个数初始值)
    /// </summary>
    public void setPeqCount(int count) {
        // Rebuilds every band at defaults (0 gain, Q 1, evenly spaced frequencies), discarding
        // earlier setEq values and making all bands visible; positions use the current _offsetX.
        _peqCount=count;
        _showNum=_peqCount;
        InitiPeq();
        _currEqIndex = 0;
        invalidate();
    }
    //设置刻度大小
    public void setTickTextSize(float tsize) {
        this._tickTextSize = tsize;
        invalidate();
    }
    //设置PEQ频点是否显示
    public void setIsDrawItem(boolean draw) {
        _isDrawItem = draw;
        invalidate();
    }
    //设置HPLP频点否显示
    public void setIsDrawHlpItem(boolean draw) {
        _isDrawHlpItem = draw;
        invalidate();
    }
    //获取当前的滤波器个数
    public int getPeqCount(){
        return _peqCount;
    }
    //获取当前滤波器数组
    public Eq[] getMainPeqList(){
        return _mainPeqList;
    }
    //获取当前HP LP 数组
    public Hlp[] getMainHLpList() {
        return _mainHLpList;
    }

    /// <summary>
    /// 设置要显示其他通道的个数（频点显示颜色索引）
    /// </summary>
    public void setCurveCount(int count) {
        // Puts null arrays under keys 0 to count−1, replacing arrays already stored there;
        // DrawCurveList skips null entries, and once this map exists it no longer draws H/L-only
        // curves for other channels.
        _curveCount = count;
        if (_peqList == null) {
            _peqList = new HashMap<Integer,Eq[]>();
        }

        //初始化key值
        for (int i = 0; i < _curveCount; i++) {
            _peqList.put(i,null);
        }
    }

    /// <summary>
    /// 设置HLP的通道数据量
    /// </summary>
    public void setHlpCount(int count) {
        // InitiHlp rebuilds channels 0 to count−1 at defaults and makes channel 0's pair the main
        // one; before the first focus the layout is recomputed again anyway.
        _hLpCount = count;
        if (_hLpList == null) {
            _hLpList = new HashMap<Integer,Hlp[]>();
        }
        InitiHlp();
    }

    /**
     * Overrides the _colorList colour DrawCurveList uses for channel idx; no redraw is requested
     * here.
     */
    public void setOtherColorList(int idx,int color) {
        if (_otherColorList==null) {
            _otherColorList = new HashMap<Integer,Integer>();
        }
        _otherColorList.put(idx,color);
    }

    /// <summary>
    /// 主通道曲线的颜色
    /// </summary>
    public void setMainCurveColor(int color) {
        _mainCurveColor = color;
        invalidate();
    }

    /// <summary>
    /// 添加其他通道的高低Hlp0过滤器
    /// </summary>
    public void addHlpList(int  key,Hlp[] hlp) {
        // Replaces the pair drawn for channel key; for key 0, _mainHLpList still refers to the
        // array InitiHlp made, and a later InitiHlp overwrites keys below _hLpCount.
        _hLpList.put(key, hlp);
    }

    public Map<Integer, Hlp[]> getHLpList() {
        return _hLpList;
    }

    /**
     * Null when the last ACTION_DOWN hit no button.
     */
    public  Item getSelectItem(){
        return _selectItem;
    }

    /// <summary>
    /// 根据索引获取对应的Item对象
    /// </summary>
    public Item getItem(int index) {

        // Returns null before any band exists or for an index past the last band.
        if (EqItems==null)
        {
            return null;
        }
        if (index > EqItems.size()-1)
        {
        return null;
        }
        return EqItems.get(index);
    }

    /// <summary>
    /// 设置初始化的调用方法
    /// </summary>
   public void addInitiCallbackListener( EqCallback listener)
   {
        // Called once, from the first onWindowFocusChanged with focus, after the layout and
        // default filters exist.
        initiCallback=listener;
   }


    /// <summary>
    /// 屏幕单击事件
    /// </summary>
    public void addClickCallbackListener( EqCallback listener)
    {
        // Invoked at the start of every ACTION_DOWN, before any button is hit-tested.
        clickCallback=listener;
    }

    /// <summary>
    /// 设置按回调方法
    /// </summary>
    public void addPressCallbackListener(EqCallback listener)
    {
        // Invoked when ACTION_DOWN hits a button: type 0 and the band index for a band, or the H/L
        // type and that button's position in HlpItems.
        pressCallback=listener;
    }

    /// <summary>
    /// 滤波器值改变事件
    /// </summary>
    public void addValueChangedCallbackListener(EqCallback listener)
    {
        // Invoked after each moveItem call that gets past its guard and each moveQ step that
        // changes Q.
        valueChanged=listener;
    }




    /**
     * 当焦点发生改变后调用 一般用于刷新图像的数据
     * @param hasFocus  true获取焦点;false失去焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Layout needs the measured size, so the first gain of focus builds everything; _isinit
        // keeps later focus changes from rebuilding.
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus==false)return;
        if(_isinit==true) return;

        InlitDrawParameters();//计算数值
        InitiPeq();
        InitiHlp();
        if (initiCallback==null)
        {
            _isinit=true;
            return;
        }
        // Locks on the listener object itself while calling it.
        synchronized (initiCallback)
        {
            initiCallback.onInitiCallback(this);//关联外部方法
        }
        _isinit=true;

    }

    //初始化画PEQ曲线的关键参数
    public void InlitDrawParameters(){

        //根据控件实际的大小计算绘图区的高度和宽度
        _tableWidth = getWidth() - _tableLeft - _tableRight;
        // The table is what the four margins leave. Example: a 1023×413 view with margins 85, 38,
        // 15, 38 gives 900×360, so offsetX 300 and offsetY 30.
        _tableHeight = getHeight() - _tableTop - _tableBottom;
        _offsetX = _tableWidth / 3;//每隔10可以将绘画区域分成3个部分
        _offsetY = _tableHeight / _decCount;
        int idex = 0;
        //计算刻度线相对X中心位置的偏移量
        for (int i = 20; i < 100; i += 10) {
            _pStepList[idex] = (float) (_offsetX * (Math.log10(i) - 1));

            idex += 1;
        }

        // 每个像素一个点拟合曲线
        _pixl=(int)_offsetX*3;
        // A negative count means the margins exceed the view; the arrays stay unallocated and
        // DrawCurveList then draws no curve.
        if(_pixl<0){
            return;
        }
        _yOutList = new double[_pixl];
        _eqPointList = new Point[_pixl];

        // h is the pixel span of the editable ±15 range inside the ±18 scale, zerotick the view y
        // of 0 dB; with a 360 px table at top 15, h = 300 and zerotick = 195.
        float temp1 = Math.abs(_maxTickGain - _minTickGain);
        float temp2 = Math.abs(_maxTickGain);
        float temp3 = Math.abs(_maxGain - _minGain);
        float h = _tableHeight * temp3 / temp1;
        float zerotick = _tableHeight * temp2 / temp1 + _tableTop;



       //计算增益与像素高度比
       _ratio = h / Math.abs(_maxGain - _minGain);

        //计算0刻度处
        buttonleft = (int) _tableLeft;
        float right = _tableLeft + _tableWidth;
        RCO_Y = this.getHeight();
        std_y = (int)(zerotick);



        //填补图形
        FillY_out = new float[_pixl];
        FillPoints = new Point[_pixl];
        Start_X = new float[_pixl + 2];
        Start_Y = new float[_pixl + 2];

        Start_X[0] = (int)_tableLeft;
        Start_Y[0] = (int)zerotick;
        Start_X[_pixl + 1] = (int)right;
        Start_Y[_pixl + 1] = (int)zerotick;

    }

    /// <summary>
    /// 初始化PEQ
    /// </summary>
   public void InitiPeq(){
        // Bands are spread evenly: onelen + _eqWidth equals len/(count−1), so band i sits
        // i·len/(count−1) from the left, the first at 20 Hz and the last at 20 kHz.
        float len=  _offsetX*3;//对数长度
        float onelen=(len-(_peqCount-1)*_eqWidth)/(_peqCount-1);//每个PEQ实际占的宽度

        Eq[] list=new Eq[_peqCount];
        float temp1=Math.abs(_maxTickGain -_minTickGain);
        float temp2=Math.abs(_maxTickGain-0);
        float theight= _tableHeight*temp2/temp1;

        if(EqItems==null) EqItems=new ArrayList<>();
        EqItems.clear();
        for(int i=0;i<_peqCount;i++) {
            float xPos = _tableLeft + i * onelen + _eqWidth * i;
            // rat2/rat1 equals log2(1000)·L1/len, so fc = 20·1000^(L1/len); moveItem uses the same
            // mapping. Example: 31 bands over 900 px put band 10 at L1 = 300, giving 200 Hz; for
            // band 0, L1 = 0 makes rat1 infinite and fc 20.
            float L1 = xPos - _tableLeft;
            float rat1 = _offsetX * 3 / L1;
            float rat2 = (float) (Math.log(1000) / Math.log(2));
            float horvalue = (float) (Math.pow(2, rat2 / rat1)) * 20;//计算频点

            double fc = Math.ceil(horvalue);//执行向上取整操作
            if (fc > 20000) {
                fc = 20000;
            }
            // Every band starts on the 0 dB line, halfway down the table.
            float yPos = _tableTop + theight;

            list[i] = new Eq();
            list[i].Type = 0;
            list[i].Gain = 0;
            list[i].Q = 1;
            list[i].Bypass = 0;
            list[i].Fc = (int) fc;

            Item item=new Item();
            item.Type=0;
            item.X=(int)xPos;
            item.Y=(int)yPos;
            item.Index=i;
            item.Name=""+i;
            item.Text=""+(i+1);
            // Bands from _showNum on are created but not drawn.
            if(item.Index>=_showNum){
                item.Visible=false;
            }
            EqItems.add(item);
        }
        _mainPeqList=list;
    }

    /// <summary>
    /// 初始化HLP过滤器
    /// </summary>
    public void InitiHlp()
   {


       // A count of 0 leaves an empty main list and no H/L buttons. FilterCurve then gets no high or
       // low pass for the main curve.
       if(_hLpCount==0){
           HlpItems.clear();
           _mainHLpList=new Hlp[0];
           return;
       }


       // Each channel's H button starts at the left edge one button width below 0 dB and its L
       // button at the right edge two widths below, so pairs of different channels overlap until
       // moved.
       float temp1=Math.abs(_maxTickGain -_minTickGain);
       float temp2=Math.abs(_maxTickGain-0);
       float theight= _tableHeight*temp2/temp1;
       HlpItems.clear();
       float yPos = _tableTop + theight;

       for(int i=0;i<_hLpCount;i++) {
           //Hlp控制项(H)
           Item itemH=new Item();
           itemH.Type=1;
           itemH.Name=i+"_H";
           itemH.Text="H";
           itemH.X=(int)_tableLeft;
           itemH.Y=(int)(_eqWidth+yPos);
           itemH.Index=i;
           // _colorList has eight entries, so this indexing allows at most eight channels.
           itemH.BackColor=_colorList[i];
           HlpItems.add(itemH);

           //对于Lpc控制项（L）
           Item itemL=new Item();
           itemL.Type=2;
           itemL.Name=i+"_L";
           itemL.Text="L";
           itemL.X=(int)(_tableLeft+_offsetX*3);
           itemL.Y=(int)(_eqWidth*2+yPos);
           itemL.Index=i;
           itemL.BackColor=_colorList[i];
           HlpItems.add(itemL);


           // Defaults open the full range: element 0 (Type 0, the H filter) at 20 Hz, element 1
           // (Type 1, the L filter) at 20000 Hz, both with Bypass 1; moveItem and setHlp rely on
           // this element order.
           Hlp[] list=new Hlp[2];
           list[0]=new Hlp();
           list[0].Type=0;
           list[0].Bypass=1;
           list[0].Fc=20;
           list[0].Slope=0;


           list[1]=new Hlp();
           list[1].Type=1;
           list[1].Bypass=1;
           list[1].Fc=20000;
           list[1].Slope=0;
           // Overwrites any pair addHlpList stored under the same key.
           _hLpList.put(i,list);

        }
       // The main pair and channel 0's entry are one array, so edits through either show in both.
       _mainHLpList=_hLpList.get(0);

    }



    /// <summary>
    /// 画Item按钮
    /// </summary>
    private void DrawItem(Canvas canvas,Item item) {

        if(item.Visible==false){
            return ;
        }
        // Image mode draws the button bitmap centred on the item and a whole-number gain above it;
        // otherwise bands are rings and H/L buttons squares.
        if (_itemDrawImage) {
                Bitmap bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.p_normal);
                if(item.Type==0){
                    //p1
                    if(item.Index==_currEqIndex){

                        bitmap= BitmapFactory.decodeResource(getResources(),R.drawable.p_select);
                    }
                }
                else{//HP LP
                    if (_seletType == 1)
                    {
                        paint.setColor(item.Type == 1 ? _activeItemColor : _eqBtnColor);//没选择选择就设置成默认色
                    }
                    else if (_seletType == 2)
                    {
                        paint.setColor(item.Type == 2 ? _activeItemColor: _eqBtnColor);//没选择选择就设置成默认色
                    }
                    else
                    {
                        paint.setColor(_eqBtnColor);
                    }
                }

                canvas.drawBitmap(bitmap,(float)(item.X-bitmap.getWidth()/2),(float)(item.Y-bitmap.getHeight()/2),paint);

                paint.setColor(_eqBtnColor);
                DecimalFormat df =new DecimalFormat( "######0");
                String s = df.format(_mainPeqList[item.Index].Gain);
                Rect rect =new Rect();
                paint.getTextBounds(s,0,s.length(),rect);

                canvas.drawText(s, (float)item.X-rect.width()/2-2,(float)item.Y-rect.height()-5,paint);
        }
        else
        {
            if (item.Type == 0)//绘PEQ
            {

                // The current band is highlighted only while a band, not an H/L button, is
                // selected.
                if(_seletType==0){
                    paint.setColor(item.Index==_currEqIndex?_activeItemColor:_eqBtnColor);
                }
                else{
                    paint.setColor(_eqBtnColor);
                }

                paint.setStrokeWidth(15);
                paint.setStyle(Paint.Style.STROKE);

                // With the default width 64, the ring radius is 31 (integer division) and the
                // current band's filled centre has radius 25.
                canvas.drawCircle((float)item.X,(float)item.Y,_eqWidth/2-1,paint);

                //当前操作的PEQ实心
                paint.setStyle(Paint.Style.FILL);
                if(item.Index==_currEqIndex){
                    paint.setColor(Color.rgb(47,229,245));
                    canvas.drawCircle((float)item.X,(float)item.Y,(_eqWidth-14)/2,paint);
                }

                paint.setTextSize(30);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(Color.WHITE);
                Rect rect=new Rect();
                paint.getTextBounds(item.Text,0,item.Text.length(),rect);

                // Centre alignment plus half the text height centres the number on the button.
                canvas.drawText(item.Text,(float)item.X,(float)item.Y+rect.height()/2,paint);
            }
            else
            {

                // Highlighting goes by type, so all H buttons light up together when any H is
                // selected.
                if (_seletType == 1)
                {
                    paint.setColor(item.Type == 1 ? _activeItemColor : _eqBtnColor);//没选择选择就设置成默认色
                }
                else if (_seletType == 2)
                {
                    paint.setColor(item.Type == 2 ? _activeItemColor: _eqBtnColor);//没选择选择就设置成默认色
                }
                else
                {
                    paint.setColor(_eqBtnColor);
                }

                paint.setStrokeWidth(5);
                paint.setStyle(Paint.Style.STROKE);
                // Square of side _hlpWidth centred on the item; the touch test uses a circle of
                // radius _hlpWidth/2, so the corners do not respond.
                Path path=new Path();
                path.moveTo((int)(item.X-_hlpWidth/2),(int)(item.Y-_hlpWidth/2));
                path.lineTo((int)(item.X+_hlpWidth/2),(int)(item.Y-_hlpWidth/2));
                path.lineTo((int)(item.X+_hlpWidth/2),(int)(item.Y+_hlpWidth/2));
                path.lineTo((int)(item.X-_hlpWidth/2),(int)(item.Y+_hlpWidth/2));
                path.close();
                canvas.drawPath(path,paint);


                paint.setStrokeWidth(1);
                paint.setStyle(Paint.Style.FILL);//画出要填充内容
                paint.setTextSize(45);//字体大小
                paint.setColor(Color.WHITE);
                String s=item.Text;
                Rect rect=new Rect();
                paint.getTextBounds(s,0,s.length(),rect);
                canvas.drawText(item.Text,(float)item.X-rect.width()/2-3,(float)item.Y+rect.height()/2,paint);
            }
        }

    }


    //绘图所有的曲线
    private void DrawCurveList(Canvas canvas){
        // Nothing is drawn until InlitDrawParameters, InitiPeq and InitiHlp have run.
        if (_mainPeqList == null || _mainHLpList == null)
        {
            return;
        }
        if(_yOutList==null){
            return;
        }


          float mintop =0;
          float maxtop =_tableHeight;
        // Curves go into a table-sized bitmap in table-local coordinates, so anything outside the
        // table is clipped; the bitmap is created and recycled each frame.
        Bitmap bitmap=Bitmap.createBitmap((int)_tableWidth,(int)_tableHeight,Bitmap.Config.ARGB_8888);
        Canvas bcanv=new Canvas(bitmap);

        paint.setStrokeWidth(3);

        //是否绘制其他频点曲线
        if (this._peqList != null)//有其他通道
        {
            // With _peqList present, each non-null channel gets a PEQ curve, with its H/L pair
            // when _hLpList has entries; otherwise the else branch draws each H/L channel alone.
            Hlp[] hlps=new Hlp[2];
            if(_hLpCount>0){//有高低通
                hlps=_mainHLpList;
            }

            Eq[] fpeq=new Eq[1];
            for (int key : this._peqList.keySet()) {
                if(this._peqList.get(key)==null){
                    continue;
                }
                fpeq[0]=_peqList.get(key)[0];

                int hlpcount=0;//有高低通
                if (_hLpList != null&&_hLpList.size()>0)//有高底带通滤波器
                {
                    hlps = _hLpList.get(key);
                    hlpcount = 2;//带通滤波器个数为2
                }
                Path path=new Path();
                // FilterCurve writes _pixl samples between _minHz and _maxHz into _yOutList, read
                // back into this path before the next channel reuses the array.
                FilterCurve.FilterCurve(_peqList.get(key), _peqList.get(key).length, hlps, hlpcount, _yOutList, _pixl, _minHz, _maxHz);
                 path.moveTo(-2, std_y - _ratio * (float) _yOutList[0]);
                 for(int i=0;i<_yOutList.length;i++){
                     float tx=i-2;
                     // Sample to bitmap y: the 0 dB line minus _ratio px per unit, shifted up by
                     // _tableTop; with a 360 px table +6 gives 195 − 60 − 15 = 120. Out-of-range
                     // values are pinned 2 px outside the bitmap and clipped; each sample is drawn
                     // 2 px left of its column.
                     float ty=std_y - _ratio * (float) _yOutList[i]-_tableTop;
                    if (ty > maxtop)
                    {
                        ty= maxtop + 2;
                    }
                    else if (ty < mintop)
                    {
                        ty = mintop - 2;
                    }
                     path.lineTo(tx,ty);
                 }
                 //当前通道颜色
                paint.setColor(_otherColorList!=null&&_otherColorList.containsKey(key)?_otherColorList.get(key):_colorList[key]);
                bcanv.drawPath(path,paint);
            }
        }
        else if(_hLpList!=null) {
            Hlp[] hlps = new Hlp[2];
            Eq[] fpeq = new Eq[0];
            for (int key : this._hLpList.keySet()) {
                if (this._hLpList.get(key) == null) {
                    continue;
                }
                if (_hLpList.size() > 0)//有高底带通滤波器
                {
                    hlps = _hLpList.get(key);
                }
                Path path = new Path();
                // An empty band array makes the curve show the H/L pair alone.
                FilterCurve.FilterCurve(fpeq, fpeq.length, hlps, hlps.length, _yOutList, _pixl, _minHz, _maxHz);
                path.moveTo(-2, std_y - _ratio * (float) _yOutList[0]);
                for (int i = 0; i < _yOutList.length; i++) {
                    float tx = i - 2;
                    float ty = std_y - _ratio * (float) _yOutList[i] - _tableTop;
                    if (ty > maxtop) {
                        ty = maxtop + 2;
                    } else if (ty < mintop) {
                        ty = mintop - 2;
                    }
                    path.lineTo(tx, ty);
                }
                //当前通道颜色
                paint.setColor(_otherColorList!=null&&_otherColorList.containsKey(key)?_otherColorList.get(key):_colorList[key]);
                bcanv.drawPath(path, paint);
            }
        }





        //主通道曲线 颜色_mainCurveColor
        FilterCurve.FilterCurve(_mainPeqList,_peqCount,_mainHLpList,_mainHLpList.length,_yOutList,_pixl,_minHz,_maxHz);


         // The main curve uses all bands of _mainPeqList and the main H/L pair, and is drawn last
         // so it lies over other channels; path_fill shades the area below it.
         Path path=new Path();
         Path path_fill=new Path();

         paint.setAntiAlias(true);
        path.moveTo(0, std_y - _ratio * (float) _yOutList[0]-_tableTop);
        path_fill.moveTo(0, std_y - _ratio * (float) _yOutList[0]-_tableTop);

        float lefty=0,leftx=0;
        for(int i=0;i<_yOutList.length;i++){
            float tx=i-2;
            float ty=std_y - _ratio * (float) _yOutList[i]-_tableTop;
            if (ty > maxtop)
            {
                ty= maxtop + 2;
            }
            else if (ty < mintop)
            {
                ty = mintop - 2;
            }


            path.lineTo(tx,ty);
            if (i == 0)
            {
                leftx = tx;
                lefty = ty;
            }
            // The fill edge runs one pixel above the curve; leftx and lefty keep the first sample
            // for closing the outline.
            path_fill.lineTo(tx, ty - 1);
        }

        // The outline then drops down the right side from the first sample's height, runs back
        // along the bottom, and close() joins it to the start.
        int hl= (int)(maxtop - lefty);
        for(int i1=0;i1<hl;i1++){
            path_fill.lineTo(_tableLeft + _tableWidth,i1+lefty);
        }


        for(int i1=0;i1<_tableWidth;i1++){
            path_fill.lineTo(_tableWidth-i1+leftx,_tableTop+_tableHeight);
        }
        path_fill.close();

        //填充区域
        paint.setColor(Color.DKGRAY);
        // Colour and alpha share the paint, so alpha is set after the colour and reset to 255
        // before the curve stroke.
        paint.setAlpha(50);
        paint.setStyle(Paint.Style.FILL);

        bcanv.drawPath(path_fill,paint);

        //曲线
        paint.setColor(_mainCurveColor);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.STROKE);
        bcanv.drawPath(path,paint);

        canvas.drawBitmap(bitmap,_tableLeft,_tableTop,paint);
        bitmap.recycle();
    }

    /**
     * Draws in layers: grid, gain and frequency labels, curves, then band buttons with the current
     * band's Q handles and readout, and finally the H/L buttons.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        Log.i("onDraw", "onDraw begin--------");

        //白色填充
        paint.setStyle(Paint.Style.FILL);


//画网格线
       paint.setColor(Color.WHITE);
        paint.setAlpha(150);

        paint.setStrokeWidth(1);

        //横网格
        for(int i=1;i<_decCount;i++){
            // _decCount − 1 inner lines, 3 dB apart on the ±18 scale; top and bottom borders are
            // drawn separately.
            canvas.drawLine(_tableLeft,_tableTop+ _offsetY*i,_tableLeft+_tableWidth,_tableTop+ _offsetY*i,paint);

        }

        //竖网格
        canvas.drawLine(_tableLeft+_offsetX*3,_tableTop,_tableLeft+ _offsetX*3,_tableTop+ _offsetY*_decCount,paint);

        // Each pass draws the same 20…90 mark in all three decades (20, 200 and 2000 Hz for i =
        // 0); the next loop adds 100, 1k and 10k, and 20k is the right border above.
        for(int i=0;i<8;i++){
            canvas.drawLine(_tableLeft+_pStepList[i] - _pStepList[0],_tableTop,_tableLeft+_pStepList[i]- _pStepList[0],_tableTop+ _offsetY*_decCount,paint);
            canvas.drawLine(_tableLeft+_offsetX+_pStepList[i]-_pStepList[0],_tableTop,_tableLeft+_offsetX+_pStepList[i]-_pStepList[0],_tableTop+ _offsetY*_decCount,paint);
            canvas.drawLine(_tableLeft+_offsetX*2+_pStepList[i]-_pStepList[0],_tableTop,_tableLeft+_offsetX*2+_pStepList[i]-_pStepList[0],_tableTop+ _offsetY*_decCount,paint);
        }

        for(int i=1;i<4;i++) {
            canvas.drawLine(_tableLeft + _offsetX * i - _pStepList[0], _tableTop, _tableLeft + _offsetX * i - _pStepList[0], _tableTop + _offsetY * _decCount, paint);
        }

//边框
        canvas.drawLine(_tableLeft,_tableTop,_tableLeft+_tableWidth,_tableTop,paint);
        canvas.drawLine(_tableLeft,_tableTop+_offsetY*_decCount,_tableLeft+_tableWidth,_tableTop+ _offsetY*_decCount,paint);

        paint.setTextSize(_tickTextSize);

//绘制刻度文本
        for(int i=0;i<=_decCount;i+=_tickStept){
            // Labels every _tickStept-th line: with step 2 this gives +18, +12, +6, 0dB, -6, -12,
            // -18.
            int vl=_maxTickGain-_steptGain*i;
            String text=""+vl;
            if(vl!=0){
                text=vl>0?"+"+vl:text;
            }
            else{
                text=vl+"dB";
            }

            Rect rec=new Rect();
            paint.getTextBounds(text,0,text.length(),rec);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text,_tableLeft-rec.width()- _eqWidth/2-5,_tableTop+_offsetY*i+rec.height()/2-2,paint);
        }

        Rect rect =new Rect();
        paint.getTextBounds("20",0,"20".length(),rect);
        // Frequency labels reuse the grid offsets: entry 3 minus entry 0 of _pStepList is the 50
        // mark inside a decade, and offsetX minus entry 0 is 100.
        canvas.drawText("20", _tableLeft-rect.width()/2,_tableTop+_offsetY*_decCount+rect.height()+5,paint);
        paint.getTextBounds("50",0,"50".length(),rect);
        canvas.drawText("50", _tableLeft+_pStepList[3] - _pStepList[0]-rect.width()/2,_tableTop+_offsetY*_decCount+rect.height()+5,paint);
        paint.getTextBounds("100",0,"100".length(),rect);
        canvas.drawText("100", _tableLeft+_offsetX- _pStepList[0]-rect.width()/2,_tableTop+_offsetY*_decCount+rect.height()+5,paint);

        paint.getTextBounds("200",0,"200".length(),rect);
        canvas.drawText("200", _tableLeft+_offsetX*1-rect.width()/2,_tableTop+_offsetY*_decCount+rect.height()+5,paint);
        paint.getTextBounds("500",0,"500".length(),rect);
        canvas.drawText("500", _tableLeft+_offsetX*1+ _pStepList[3] -  _pStepList[0]-rect.width()/2,_tableTop+_offsetY*_decCount+rect.height()+5,paint);


        paint.getTextBounds("1k",0,"1k".length(),rect);
        canvas.drawText("1k", _tableLeft+_offsetX*2 - _pStepList[0]-rect.width()/2,_tableTop+_offsetY*_decCount+rect.height()+5,paint);
        paint.getTextBounds("2k",0,"2k".length(),rect);
        canvas.drawText("2k", _tableLeft+_offsetX*2-rect.width()/2,_tableTop+_offsetY*_decCount+rect.height()+5,paint);
        paint.getTextBounds("5k",0,"5k".length(),rect);
        canvas.drawText("5k", _tableLeft+_offsetX*2+_pStepList[3] - _pStepList[0]-rect.width()/2,_tableTop+_offsetY*_decCount+3+rect.height()+5,paint);


        paint.getTextBounds("10k",0,"10k".length(),rect);
        canvas.drawText("10k", _tableLeft+_offsetX*3- _pStepList[0]-rect.width()/2,_tableTop+_offsetY*_decCount+3+rect.height()+5,paint);
        paint.getTextBounds("20kHz",0,"20kHz".length(),rect);
        canvas.drawText("20kHz", _tableLeft+_offsetX*3-rect.width()/2-8,_tableTop+_offsetY*_decCount+3+rect.height()+5,paint);



        paint.setStyle(Paint.Style.STROKE);
//绘制频点曲线

        DrawCurveList(canvas);
        paint.setStyle(Paint.Style.FILL);


        //绘制按钮项
        if(EqItems==null||HlpItems==null){
            return;
        }
        //绘制PEQ按钮
        if (_isDrawItem)
        {
            for(int i=0;i<EqItems.size();i++){
                DrawItem(canvas,EqItems.get(i));
            }

            // The Q handles and readout belong to the current band and are drawn after all band
            // buttons so they sit on top of them.
            if (EqItems.get(_currEqIndex) != null)
            {
                if (EqItems.get(_currEqIndex).Type == 0)
                {
                    DarwQRec(canvas);

                        DrawText(canvas);
                }
            }
        }

        if (_isDrawHlpItem)//绘制HLP
        {
            for(int i=0;i<HlpItems.size();i++){
                DrawItem(canvas,HlpItems.get(i));
            }
        }
    }


    /**
     * Returns true for every event so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x=event.getX();
        float y=event.getY();

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts with no selection; _isHlpDown is cleared only at the
                // gesture's end.
                _isDownQ=false;//Q标志
                _isEqDown=false;//是否按下EQ
                _selectItem =null;//当前选择项
               if(clickCallback!=null)
               {
                   synchronized (clickCallback)
                   {
                      clickCallback.clickCallback(this);
                   }
               }
//点击PEQ
                for(int i=0;i<EqItems.size();i++){

                    // Distance to the button centre is compared with half _eqWidth after
                    // truncation to int; when buttons overlap the first band in list order wins.
                    double distanceX = Math.abs(EqItems.get(i).X - x);
                    double distanceY = Math.abs(EqItems.get(i).Y - y);
                    int distanceZ = (int)Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
                  if(distanceZ > _eqWidth/2){
                      continue;
                  }
                  _selectItem =EqItems.get(i);
                  _currEqIndex=i;//设置PEQ到这个值
                  _seletType=0;
                  _isEqDown=true;//按下该点

                    // The Q handles are rebuilt around the newly selected band before redrawing.
                    InitiQRct();//重新生成Q区域
                    invalidate();
                    if(pressCallback!=null){
                        synchronized (pressCallback)
                        {
                            pressCallback.onPressCallback(this,0,i);
                        }
                    }
                    break;
                }

                //判断是否选择了HLP编辑项
                if(_isEqDown==false){
                    // H/L buttons are tested only when no band was hit, so a band lying over an
                    // H/L button takes precedence.
                    for (int i = 0; i < HlpItems.size(); i++)
                    {

                        double distanceX = Math.abs(HlpItems.get(i).X - x);
                        double distanceY = Math.abs(HlpItems.get(i).Y - y);
                        int distanceZ= (int)Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
                        if(distanceZ >_hlpWidth/2){
                            continue;
                        }

                        _selectItem =HlpItems.get(i);
                        // _currEqIndex stays unchanged; pressCallback gets the button's position
                        // in HlpItems, where channel c's H is at 2c and its L at 2c+1.
                        _seletType= _selectItem.Type;
                        _isHlpDown=true;
                        invalidate();
                        //调用外部的方法
                        if(pressCallback!=null){
                            synchronized (pressCallback)
                            {
                                pressCallback.onPressCallback(this,_seletType,i);
                            }
                        }
                        break;
                    }
                }

                //是否按的Q标签
                 if(_optType==0 && _recL!=null && _recR!=null)
                 {
                     // Q handles are tested after the buttons and independently of them; _qleft
                     // records which handle was hit.
                     if(_recL.contains(x,y)||_recR.contains(x,y)){
                        _qleft= _recL.contains(x,y);
                        _isDownQ=true;
                        if(_qleft){
                            _qpl=new PointF(x,y);
                        }
                        else {
                            _qpr=new PointF(x,y);
                        }
                     }
                 }
                break;

            case MotionEvent.ACTION_MOVE:
                if(_isDownQ==true||_isEqDown==true||_isHlpDown==true){
                    // While dragging, the parent is told not to intercept, so a scrolling
                    // container cannot take the gesture; otherwise interception is allowed again.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    moveItem(x,y);
                    moveQ(x,y);
                }
                else{
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
               break;

            case MotionEvent.ACTION_UP:
                // ACTION_UP applies the final point and falls through; the CANCEL branch applies
                // it again, where moveQ sees a zero offset and returns, then all drag flags are
                // cleared.
                moveItem(x,y);
                moveQ(x,y);
                //继续执行取消时的处理
            case MotionEvent.ACTION_CANCEL:
                moveItem(x,y);
                moveQ(x,y);
                _isDownQ=false;
                _isEqDown=false;
                _isHlpDown=false;
                break;
        }
        return true;
    }



    /**
     * Draws the current band's Q handles and also moves them vertically: below the button
     * normally, or from wdt above its centre down to the centre when Y + 2.5·_eqWidth exceeds
     * _offsetY + _tableHeight.
     */
    private void DarwQRec(Canvas canvas) {
        if (_optType == 1)
        {
            return;
        }
        if (_seletType != 0)
        {
            return;
        }

        if (_recL == null || _recR == null)
            return;

        if (_recL.left == 0 && _recL.top == 0 && _recR.left == 0 && _recR.top == 0)
            return;

        double wdt = _eqWidth - 8;
        double top =  EqItems.get(_currEqIndex).Y + wdt;
        float hi = (float)(EqItems.get(_currEqIndex).Y + _eqWidth * 2 + _eqWidth / 2);

        // Example: with _eqWidth 64, offsetY 30 and a 360 px table, a button at Y 320 gives 480 >
        // 390, so the handles move above it.
        if (hi > _offsetY + _tableHeight)
        {
            _recL.top = (float)(EqItems.get(_currEqIndex).Y - wdt);
            _recL.bottom = (float)EqItems.get(_currEqIndex).Y;
            _recR.top = (float)(EqItems.get(_currEqIndex).Y - wdt);
            _recR.bottom = (float)EqItems.get(_currEqIndex).Y;
        }
        else {
            _recL.top = (float)top;
            _recL.bottom = (float)(top + wdt);
            _recR.top = (float)top;
            _recR.bottom = (float)(top + wdt);
        }

        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);

        paint.setStyle(Paint.Style.STROKE);

        canvas.drawRect(_recL,paint);
        canvas.drawRect(_recR,paint);
    }


    /// <summary>
    /// 绘制界面文本显示
    /// </summary>
   private void DrawText(Canvas canvas) {

        if (_seletType != 0)
        {
        return;
        }
       paint.setStyle(Paint.Style.FILL);
       paint.setStrokeWidth(1);

       paint.setTextSize(40);

        // Readout colour follows gain size: above 10 red, above 6 yellow, otherwise green; −8
        // shows yellow.
        if (Math.abs(_mainPeqList[_currEqIndex].Gain) > 10)
        {
            paint.setColor(Color.RED);
        }
        else if (Math.abs(_mainPeqList[_currEqIndex].Gain) > 6)
        {
            paint.setColor(Color.YELLOW);
        }
        else
        {
            paint.setColor(Color.GREEN);
        }
       DecimalFormat df ;

       df=new DecimalFormat("######0");
        // Frequency and gain are shown as whole numbers and Q with two decimals, e.g. "200Hz
        // 1.00Q  3dB".
        String fc = df.format(_mainPeqList[EqItems.get(_currEqIndex).Index].Fc)+"Hz ";
        String gain =df.format( _mainPeqList[EqItems.get(_currEqIndex).Index].Gain)+"dB";
       df=new DecimalFormat("######0.00");

        String q = df.format(_mainPeqList[EqItems.get(_currEqIndex).Index].Q)+"Q ";
        String s = fc + " " + q + " " + gain;

       // The readout goes 2.5 button widths below the centre, under the Q handles, or 1.5 widths
       // when only gain is editable; if that passes _offsetY + _tableHeight it moves 1.5 widths
       // above the button in either mode.
       float hi = (float)(EqItems.get(_currEqIndex).Y + _eqWidth * 2 + _eqWidth / 2);

        if (_optType == 1)
        {
           hi= (float)(EqItems.get(_currEqIndex).Y + _eqWidth + _eqWidth / 2);
        }
        if (hi > _offsetY + _tableHeight)
        {
            if (_optType == 0)
            {
                hi = (float)(EqItems.get(_currEqIndex).Y - _eqWidth - _eqWidth / 2);
            }
            else
            {
                hi = (float)(EqItems.get(_currEqIndex).Y - _eqWidth - _eqWidth / 2);
            }
        }

        canvas.drawText(s,(float)EqItems.get(_currEqIndex).X,hi,paint);
    }


    /**
     * 初始化Q触摸区域
     */
    private void InitiQRct() {
        // Places two square handles of side _eqWidth − 8 on either side of the current band, their
        // top wdt below its centre, closer as Q grows.
        if (_optType == 1)
        {
            return;
        }

        if (_seletType != 0)
        {
          return;
        }

        if (_mainPeqList[_currEqIndex] == null)
        {
            return;
        }
        //两个矩形宽度
        double wdt = _eqWidth - 8;

        double offsetx = 240;
        double setx =60;//计算时左右两边需要分别挪出空间
        double left = (float)EqItems.get(_currEqIndex).X;
        double top =EqItems.get(_currEqIndex).Y +wdt;
        double maxleft = left - _eqWidth / 2 - setx - offsetx;
        double maxright = left + _eqWidth / 2 + setx + offsetx;
        double vall = 14.7f;
        // len grows linearly from 0 at Q 0.3 to 240 at Q 15, moving each handle in from its
        // outermost place. Example: Q 1 gives len ≈ 11.4, so with _eqWidth 64 the left handle's
        // right edge is at X − 320.6 and the right handle's left edge at X + 320.6.
        double vgain = (15f- _mainPeqList[_currEqIndex].Q);
        double len = offsetx - vgain / vall * offsetx;
        _recL = new RectF((float)(maxleft + len - wdt), (float)top, (float)(maxleft + len), (float)(top + wdt));
        _recR = new RectF((float)(maxright - len), (float)top, (float)(maxright - len + wdt), (float)(top + wdt));
    }



    /// <summary>
    /// 设置Q的值
    /// </summary>
    private void moveQ(double x,double y) {

        // Converts horizontal drag on a handle into Q at 14.7/240 ≈ 0.061 per pixel, the inverse
        // of InitiQRct's spacing, so a handle moves as many pixels as the finger.
        if (_optType == 1)
        {
            return;
        }
        if (_isDownQ==false)
        {
            return;
        }

        if (EqItems.get(_currEqIndex) == null)
        {
            return;
        }

        if (EqItems.get(_currEqIndex).Type != 0)
        {
            return;
        }

        double offsetx = 240;
        float pec =(float)(14.7f / offsetx);
        float val = _mainPeqList[_currEqIndex].Q; //初始填值为变化前

         if (_qleft)
       {
            // The offset is measured from the previous move, which then becomes the new start.
            float len = (float)(_qpl.x - x);
            if (len == 0)
                return;
            _qpl.x = (float)x;

            float tem = Math.abs(len) * pec;

            // Dragging either handle outward lowers Q and inward raises it. Example: moving the
            // left handle 24 px left changes Q 3.00 by −1.47 to 1.53.
            if (len > 0)
            {
                val -= tem;
            }
            if (len < 0)
            {
                val += tem;
            }
        }
        else
        {
            float len = (float)(_qpr.x - x);
            if (len == 0)
                return;
            _qpr.x = (float)x;
            float tem = Math.abs(len) * pec;
            if (len > 0)
            {
                val += tem;
            }

            if (len < 0)
            {
                val -= tem;
            }
        }

        // Q stays within 0.3 to 15, the range InitiQRct maps onto the 240 px handle travel.
        if (val > 15)
        {
            val = 15;
        }

        if (val < 0.3f)
        {
            val = 0.3f;
        }

        // Q is stored rounded to two decimals through the formatted string, while the no-change
        // test below compares the unrounded value.
        DecimalFormat df =new  DecimalFormat( "######0.00");
        String s = df.format(val);

        if (val==_mainPeqList[_currEqIndex].Q)
        {
            return; //值改变了才进行 后面处理
        }

        _mainPeqList[_currEqIndex].Q = Float.valueOf(s);

        //重新生成Q区域范围
        InitiQRct();
        //更新界面
        invalidate();

        if (valueChanged != null)
        {
            synchronized (valueChanged)
            {
                valueChanged.onValueChanged(this,_seletType,_currEqIndex);
            }

        }
    }


    /**
     * 移动指定的点到目标位置
     */
    private void moveItem(double x,double y) {
        // Runs for band and H/L drags; a Q-handle drag leaves _selectItem null and returns here.
        if(_isEqDown==false&& _selectItem ==null){
            return ;
        }

        // The finger's y is clamped to the ±15 rows of the ±18 scale: with a 360 px table at top
        // 15, between 45 and 345.
        double temp1 = Math.abs(_maxTickGain - _minTickGain);
        double temp2 = Math.abs(_maxTickGain - _maxGain);
        double minheight = _tableHeight * temp2 / temp1;
        double temp3 = Math.abs(_maxTickGain - _minGain);
        double maxheight = _tableHeight * temp3 / temp1;

        double minTop = _tableTop + minheight; // +15对应的位置
        double maxTop = _tableTop + maxheight;
        if (x<_tableLeft)
        {
         x = _tableLeft;
        }

        if (x > _tableLeft + _tableWidth)
        {
            x = _tableLeft + _tableWidth;
        }

        if (y < minTop) //顶部的位置不能在+15之上
        {
            y = minTop;
        }
        if (y > maxTop) { //底部的位置不能在-15之下
            y = maxTop;
        }

        // Same pixel-to-frequency mapping as InitiPeq; x was clamped to the table, so fc runs from
        // 20 to 20000.
        double L1 =x - _tableLeft;
        double rat1 = _offsetX * 3 / L1;
        double rat2 = (float)(Math.log(1000) / Math.log(2));
        double horvalue = (float)(Math.pow(2, rat2 / rat1)) * 20;

        double fc = Math.ceil(horvalue);//执行向上取整操作
        if (fc > 20000)
        {
            fc = 20000;
        }

        // The H/L pair of the dragged button's channel; channel 0's is the main pair.
        Hlp[] hlp=_selectItem.Index==0?_mainHLpList:_hLpList.get(_selectItem.Index);
        if (_seletType == 0&&_isDrawItem)
        {
            // Gain = 18 − 36·(y − top)/height, so y 195 on a 360 px table at top 15 gives 0; Y is
            // then recomputed from that gain, giving back the clamped y.
            double templen = y - _tableTop;
            double tempvalue = templen / _tableHeight * (_maxTickGain - _minTickGain);
            double gain = _maxTickGain - tempvalue;
            _mainPeqList[_currEqIndex].Gain = (float)gain;
            float vall = Math.abs(_maxTickGain - _minTickGain);

            float vgain = Math.abs(_maxTickGain - _mainPeqList[_currEqIndex].Gain);
            double y1 = _tableTop + _tableHeight * (vgain / vall);
            _selectItem.Y=y1;


            if (_optType == 0)
            {//只有Q和Items可调节时才能个变Fc
                _mainPeqList[_currEqIndex].Fc = (int)fc;
                _selectItem.X=x;
            }
            InitiQRct();//根据Q值和频点位置重新计算Q值移动范围
        }
        else if (_seletType == 1&&_isDrawHlpItem) {

            // An H drag cannot pass its L partner: fc is capped at L's and the button snaps to L's
            // place by the inverse mapping x = left + offsetX·log10(fc/20).
            if (fc > hlp[1].Fc)
            {
                fc = hlp[1].Fc;
                hlp[0].Fc = (int)fc;
                _selectItem.X= _tableLeft + ((float)Math.log10(fc) - 1) * _offsetX - _pStepList[0];
            }
            else
            {
                hlp[0].Fc = (int)fc;
                _selectItem.X=x;
            }
        }
        else  if (_seletType == 2&&_isDrawHlpItem) {
            // Mirror rule for L: it stops at H's frequency.
            if (fc < hlp[0].Fc)
            {
                fc = hlp[0].Fc;
                hlp[1].Fc = (int)fc;
                _selectItem.X=_tableLeft + ((float)Math.log10(fc) - 1) * _offsetX - _pStepList[0];
            }
            else
            {
                hlp[1].Fc = (int)fc;
                _selectItem.X= x ;
            }
        }
        invalidate();//重绘界面
        // Fires on every call past the guard, passing _currEqIndex even for H/L drags.
        if (valueChanged != null)
        {

            synchronized (valueChanged)
            {
                valueChanged.onValueChanged(this,_seletType,_currEqIndex);
            }
        }

    }


    /// <summary>
    /// 设置PEQ值
    /// </summary>
    public void setEq(int eqIndex,byte type,float fc,float gain, float Qvalue,byte bypass) {
        // Sets band eqIndex from outside and moves its button by the inverse mappings; fc must be
        // positive for log10. Example: with offsetX 300, fc 1000 lands 300·log10(50) ≈ 509.7 px
        // from the left, and gain −6 lands 24/36 of the way down.
        Item item=EqItems.get(eqIndex);
        float vall = Math.abs(_maxTickGain - _minTickGain);
        float vgain = Math.abs(_maxTickGain - gain);
        item.Y = _tableTop + _tableHeight * (vgain / vall);
        item.X= _tableLeft + ((float)Math.log10(fc) - 1) * _offsetX - _pStepList[0];
        _mainPeqList[eqIndex].Gain = gain;
        _mainPeqList[eqIndex].Fc = (int)fc;
        _mainPeqList[eqIndex].Type = type;
        _mainPeqList[eqIndex].Q = Qvalue;
        _mainPeqList[eqIndex].Bypass = bypass;

        // Only the current band owns the Q handles, so only then are they rebuilt.
        if(_currEqIndex==eqIndex){
            InitiQRct();
        }
        invalidate();//重绘界面
    }

    public void setHlp(int type,float fc,byte slope,byte bypass) {
        // Only channel 0 is edited: type 1 moves the H button and sets element 0, type 2 the L
        // button and element 1; any other type finds no button and changes nothing.
        Item item = GetHlpItem(0, type);

        if (item == null)
        {
        return;
        }

        item.X= _tableLeft + ((float)Math.log10(fc) - 1) * _offsetX - _pStepList[0];
        if (item.Type ==1)
        {
            _mainHLpList[0].Fc = fc;
            _mainHLpList[0].Slope = slope;
            _mainHLpList[0].Bypass = bypass;
        }
        else
        {
            _mainHLpList[1].Fc = fc;
            _mainHLpList[1].Slope = slope;
            _mainHLpList[1].Bypass = bypass;
        }
        invalidate();
    }


    /**
     * Linear search by channel (Index) and button type (1 H, 2 L); null when absent.
     */
    private Item GetHlpItem(int index,int type) {
        if (HlpItems == null)
        {
            return null;
        }

        for(int i=0;i<HlpItems.size();i++){
            if (HlpItems.get(i).Index == index&&HlpItems.get(i).Type ==type)
            {
                return HlpItems.get(i);
            }
        }
        return null;
    }

    /**
     * Edits band eqIndex of channel index in place; needs the map from setCurveCount with an array
     * stored under that key, and returns quietly for an unknown key. No button moves.
     */
    public void SetOtherEq(int index,int eqIndex,byte type,float fc,float gain, float Qvalue,byte bypass){
        if(!_peqList.containsKey(index)){
            return;
        }

        _peqList.get(index)[eqIndex].Gain = gain;
        _peqList.get(index)[eqIndex].Fc = fc;
        _peqList.get(index)[eqIndex].Type = type;
        _peqList.get(index)[eqIndex].Q = Qvalue;
        _peqList.get(index)[eqIndex].Bypass = bypass;
       invalidate();
    }


    /**
     * "H" edits element 0 and any other string element 1; no button moves, and key 0 is the main
     * pair's array, so editing it changes the main curve without moving the H/L buttons.
     */
    public void SetOtherHlp(int index,String HorL,float fc,byte slope,byte bypass)
    {
        if(!_hLpList.containsKey(index)){
            return;
        }

        if("H".equals(HorL)){//Hpc
            _hLpList.get(index)[0].Fc = fc;
            _hLpList.get(index)[0].Slope = slope;
            _hLpList.get(index)[0].Bypass= bypass;
        }
        else{
            _hLpList.get(index)[1].Fc = fc;
            _hLpList.get(index)[1].Slope = slope;
            _hLpList.get(index)[1].Bypass = bypass;
        }
        invalidate();
    }
}
