/*
 * Draws a rounded-border line chart of voltage readings over a 7-, 31- or 91-day window, with date
 * labels along the bottom and voltage labels down the right side. setGraphData filters the entries
 * to those on the same side of the voltage-type divider as the first entry, then
 * prepareVoltageData finds the newest reading, the time window and the y-axis range; onDraw reads
 * that shared state to place every mark. onSizeChanged lays out the content, bottom and right
 * rectangles, and the draw methods map each reading to a pixel in contentRectF. Every draw step
 * resets and reuses the single paint and path fields, so each one sets its own paint style before
 * drawing.
 */
package com.zenvaria.app.roav.fmplayer_f2.widget.charts;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zenvaria.app.roav.fmplayer_f2.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f2.voltage.VoltageUtil;
import com.qc.app.common.event.AppLogs;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphTextHelper;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.TextAxisType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VoltageGraph extends View {
    private static final String TAG = VoltageGraph.class.getSimpleName();
    private Context context;

    private RectF graphRectF;
    private RectF rightRectF;
    private RectF bottomRectF;
    private RectF contentRectF;

    /**
     * Dots for the newest reading in the healthy, check and bad states; one of them is chosen into
     * lastBitmap.
     */
    private Bitmap greenBitmap, yellowBitmap, redBitmap;
    /**
     * Dots for older readings, drawn only in the one-week view; histBitmap holds them in red,
     * yellow, green order.
     */
    private Bitmap writeGreenBitmap, writeYellowBitmap, writeRedBitmap;
    private Bitmap labelBitmap;

    /**
     * Size of labelBitmap in pixels, used to center the value label over the newest point.
     */
    private int labelWidth, labelHeight;

    // 当前显示的数据
    List<VoltageEntity> voltages = new ArrayList<>();

    // 图表的配置属性
    private int textSize, labelTextSize;
    /**
     * Line stroke width in pixels, converted from DRAW_LINE_SIZE dp in baseInit.
     */
    private int drawLineSize;

    // 常量
    private static final int axisTextColor = Color.parseColor("#555555");
    private static final int graphBackground = Color.parseColor("#EFEFEF");
    private static final int GOOD_STATE_COLOR = Color.parseColor("#36E16A");
    private static final int CHECK_STATE_COLOR = Color.parseColor("#FFD21B");
    private static final int BAD_STATE_COLOR = Color.parseColor("#FF8498");

    protected final GraphTextHelper graphTextHelper = new GraphTextHelper();

    /**
     * Start of the visible time window: nearByTime minus getShowDaysPeriod() days. Every x
     * position is counted in days from here.
     */
    private long oldestTime = 0;
    /**
     * Timestamp of the newest entry in voltages; 0 until prepareVoltageData runs.
     */
    private long nearByTime = 0;

    /**
     * Highest and lowest voltage in the data; lowLevel uses 0 to mean not yet set.
     */
    private float highLevel = 0, lowLevel = 0;
    /**
     * Integer voltage at the top edge of the content area; every y position is measured down from
     * this value.
     */
    private int yAxisHighLevel = 16;    //y轴最高刻度
    private int yAxisLowLevel = 10;     //y轴最低刻度

    protected final TextPaint paint = new TextPaint();
    protected final Path path = new Path();

    private int LABEL_TEXT_COLOR = Color.parseColor("#FFFFFF");
    private int halfWhiteColor = Color.parseColor("#7fFFFFFF");


    // 默认底部高度
    private static final int DEFAULT_X_AXIS_SIZE = 35;
    // 默认右边宽度
    private static final int DEFAULT_Y_AXIS_SIZE = 45;

    // 自定义横坐标宽度
    private int xAxisSize;
    // 自定义纵坐标宽度
    private int yAxisSize;
    // 内容左边及上边的间距
    private int contentPadding;

    //间隔天数 一周,一月,三月
    private int showDay;

    private static final float AXIS_TEXT_SIZE = 11f;
    private static final float LABEL_TEXT_SIZE = 8f;
    private static final float DRAW_LINE_SIZE = 1.5f;
    /**
     * Applied as raw pixels, not converted from dp.
     */
    private static final float LABEL_BOTTOM_MARGIN = 20f;              //标签距离下方圆点的距离
    private static final float MIN_DISTANCE = 5f;

    /**
     * Milliseconds in a day; multiplied by day counts as long to avoid int overflow.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private static final int SEVEN_DAY = 7;
    /**
     * showDay values compared in getShowDaysPeriod; 31 and 91 map to spans of 30 and 90 days.
     */
    private static final int THIRTY_DAY = 31;
    private static final int NINETY_DAY = 91;

    private static final int CONTENT_PADDING = 14;
    private static final int CONTENT_BACK_GROUND_COLOR = Color.parseColor("#F1F1F1");
    private VoltageEntity nearbyVoltageEntity;      //距离当前最近日期数据
    /**
     * Voltage thresholds that drawYAxisText labels with their exact values when they fall inside
     * the axis range.
     */
    float[] judgeLevel = VoltageUtil.JUDEG_LEVEL;
    /**
     * Dot for the newest reading, chosen by its state in prepareVoltageData.
     */
    private Bitmap lastBitmap;
    /**
     * Indexed by the state from VoltageUtil.getVoltageState; the order matches getStateColor,
     * where 1 is check, 2 is good and anything else is bad.
     */
    private Bitmap[] histBitmap;
    /**
     * Integer voltages whose "N.0" y-axis label is skipped.
     */
    int[] abandonedY = VoltageUtil.ABANDONEDY;



    /**
     * Width of the history dot in pixels. Half of it is the left inset for day 0 in all x
     * calculations.
     */
    private int historyPointSize;

    public VoltageGraph(Context context) {
        super(context);
        baseInit(null);
    }

    public VoltageGraph(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        baseInit(attrs);
    }

    public VoltageGraph(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseInit(attrs);
    }

    /**
     * 基础初始化
     */
    private void baseInit(AttributeSet attrs) {
        // All rectangles, sizes and bitmaps are created here once; onSizeChanged only resets the
        // rectangles' bounds.
        this.context = getContext();
        graphRectF = new RectF();
        rightRectF = new RectF();
        bottomRectF = new RectF();
        contentRectF = new RectF();
        textSize = GraphUtils.dip2px(getContext(), AXIS_TEXT_SIZE);
        labelTextSize = GraphUtils.dip2px(getContext(), LABEL_TEXT_SIZE);
        drawLineSize = GraphUtils.dip2px(getContext(), DRAW_LINE_SIZE);
        greenBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_green_dot);
        yellowBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_yellow_dot);
        redBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_red_rot);
        writeGreenBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_write_dot_green);
        writeYellowBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_write_dot_yellow);
        writeRedBitmap = decodeResource(getContext().getResources(), R.mipmap.f2_write_dot_red);
        histBitmap = new Bitmap[]{writeRedBitmap,writeYellowBitmap,writeGreenBitmap};
        // Read before any data arrives because every x mapping subtracts and adds half of it.
        historyPointSize = writeGreenBitmap.getWidth();
        // Decoded with default options, so unlike the dots this bitmap is scaled to the screen
        // density.
        labelBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.f2_ic_lable);
        labelWidth = labelBitmap.getWidth();
        labelHeight = labelBitmap.getHeight();
        initAttrs(attrs);
        AppLogs.d(TAG,"historyPointSize"+historyPointSize);
    }

    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        // Opening the raw resource fills value with the density of the resource folder; the stream
        // itself is not needed and is closed at once.
        InputStream stream = resources.openRawResource(id, value);
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Setting the target density to the source density makes BitmapFactory skip density
        // scaling, so the dot keeps its pixel size as stored.
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    /**
     * 初始化自定义属性
     */
    private void initAttrs(AttributeSet attrs) {
        // A missing or zero attribute falls back to a dp default below, so a size of exactly 0
        // cannot be set from XML.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoltageGraph);
        xAxisSize = typedArray.getDimensionPixelSize(R.styleable.VoltageGraph_bottomSize, 0);
        if (xAxisSize == 0) {
            xAxisSize = GraphUtils.dip2px(context, DEFAULT_X_AXIS_SIZE);
        }

        yAxisSize = typedArray.getDimensionPixelSize(R.styleable.VoltageGraph_rightSize, 0);
        if (yAxisSize == 0) {
            yAxisSize = GraphUtils.dip2px(context, DEFAULT_Y_AXIS_SIZE);
        }

        contentPadding = typedArray.getDimensionPixelSize(R.styleable.VoltageGraph_contentPadding, 0);
        if (contentPadding == 0) {
            contentPadding = GraphUtils.dip2px(context, CONTENT_PADDING);
        }
        typedArray.recycle();
    }

    /**
     * Rebuilds the layout on every resize. Example: w 720, h 400, yAxisSize 135, xAxisSize 105,
     * padding 42 gives content (42,42,585,295), bottom (42,295,585,400) and right
     * (585,42,720,295).
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshGraphRectF(w, h);
        refreshContentRectF(w, h);
        refreshBottomRectF(w, h);
        refreshRightRectF(w, h);
    }

    /**
     * 刷新加载绘制区域
     */
    private void refreshGraphRectF(int w, int h) {
        graphRectF.set(0, 0, w, h);
    }

    /**
     * 刷新加载内容范围
     */
    private void refreshContentRectF(int w, int h) {
        // Content sits right of the padding and above the x-axis strip, and stops where the y-axis
        // strip begins; it has no right or bottom padding.
        float left = contentPadding;
        float top = contentPadding;
        float right = w - yAxisSize;
        float bottom = h - xAxisSize;
        contentRectF.set(left, top, right, bottom);
        AppLogs.d(TAG, "contentRectF" + contentRectF);
    }

    /**
     * 刷新加载底部范围
     */
    private void refreshBottomRectF(int w, int h) {
        // Shares the content's horizontal range, so x-axis labels line up with the plotted days.
        float left = contentPadding;
        float top = h - xAxisSize;
        float right = w - yAxisSize;
        float bottom = h;
        bottomRectF.set(left, top, right, bottom);
        AppLogs.d(TAG, "bottomRectF" + bottomRectF);
    }

    /**
     * 刷新加载右边范围
     */
    private void refreshRightRectF(int w, int h) {
        // Shares the content's vertical range, so y-axis labels line up with the plotted voltages.
        float left = w - yAxisSize;
        float top = contentPadding;
        float right = w;
        float bottom = h - xAxisSize;
        rightRectF.set(left, top, right, bottom);
        AppLogs.d(TAG, "rightRectF" + rightRectF);
    }

    /**
     * 设置数据
     */
    public void setGraphData(List<VoltageEntity> datas, int showDay) {
        // Null or empty input is ignored and the chart keeps showing the previous data.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        // showDay must be set before prepareGraphData, since getShowDaysPeriod reads it to compute
        // oldestTime.
        this.showDay = showDay;
        voltages  = getShowData(datas);
        prepareGraphData();
        // postInvalidate lets this be called from a thread other than the UI thread; the redraw
        // happens later in onDraw.
        postInvalidate();
    }

    /**
     * 只保留与第一条数据同一电压类型(高于或低于分界值)的数据
     */
    private List<VoltageEntity> getShowData(List<VoltageEntity> datas){
        // The first entry always matches its own type, so any non-empty input yields a non-empty
        // result.
        List<VoltageEntity> showData = new ArrayList<>();
        if(datas==null||datas.isEmpty()){
            return showData;
        }
        VoltageEntity voltageEntity = datas.get(0);
        boolean isShowLow ;
            // Readings below V_TYPE_DIVIDER count as the low type, and readings at or above it as
            // the other type.
            if (Float.compare(voltageEntity.getVoltage(),
                    VoltageUtil.V_TYPE_DIVIDER) < 0) {
                 isShowLow = true;
            } else {
                 isShowLow = false;
            }
        for (VoltageEntity entity:datas){
            // The XOR is true when an entry's type differs from the first entry's. Example: if the
            // first entry is below the divider, an entry above it gives false ^ true, so it is
            // skipped.
            if ((Float.compare(entity.getVoltage(),
                    VoltageUtil.V_TYPE_DIVIDER) < 0) ^ isShowLow){
                continue;
            }else{
                showData.add(entity);
            }
        }

        return showData;
    }

    /**
     * 准备绘图数据
     */
    private void prepareGraphData() {
        prepareVoltageData();
    }

    /**
     * 获取当前显示的数据数量
     */
    public int getCurrentShowDays() {
        // Returns the number of filtered entries, not a count of distinct days.
        return voltages != null ? voltages.size() : 0;
    }

    /**
     * 准备电压数据
     */
    private void prepareVoltageData() {
        if (voltages == null || voltages.isEmpty()) {
            return;
        }
        // Values are reset so data from an earlier call cannot carry over.
        int size = voltages.size();
        nearByTime = 0;
        oldestTime = 0;
        highLevel = 0;
        lowLevel = 0;

        /**
         * 找到最新的数据及最高、最低电压
         */
        for (int i = 0; i < size; i++) {
            // The strict greater-than means that among entries with the same newest time, the
            // first one becomes nearbyVoltageEntity.
            VoltageEntity voltageData = voltages.get(i);
            /**
             * 找到最新的时间的数据
             */
            if (voltageData.getTime() > nearByTime) {
                nearByTime = voltageData.getTime();
                nearbyVoltageEntity = voltageData;
            }

            if (voltageData.getVoltage() > highLevel) {
                highLevel = voltageData.getVoltage();
            }

            // The == 0 test seeds lowLevel with the first reading, because it starts at 0.
            if (voltageData.getVoltage() < lowLevel || lowLevel == 0) {
                lowLevel = voltageData.getVoltage();
            }
        }
        // Adds 1.5 V of headroom above and 0.5 V below, then truncates. Example: high 14.2 and low
        // 12.1 give 15 and 11.
        int rawYAxisHigh = (int) (highLevel + 1.5);
        int rawYAxisLow = (int) (lowLevel - 0.5);
        int divider = rawYAxisHigh - rawYAxisLow;
        // Ranges under 6 V are widened evenly by half the gap to 5. Example: raw 14 and 11
        // (divider 3) widen by (5-3)/2 = 1 to 15 and 10; a divider of 4 or 5 truncates to 0 and
        // stays as it is.
        if (divider < 6) {
            yAxisHighLevel = rawYAxisHigh + (int) ((5f - divider) / 2f);
            yAxisLowLevel = rawYAxisLow - (int) ((5f - divider) / 2f);
        } else {
            yAxisHighLevel = rawYAxisHigh;
            yAxisLowLevel = rawYAxisLow;
        }
        // A healthy state gets green, a check state yellow, and anything else red.
        if (VoltageUtil.isHealthState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {
            lastBitmap = greenBitmap;
        } else if (VoltageUtil.isCheckState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {
            lastBitmap = yellowBitmap;
        } else {
            lastBitmap = redBitmap;
        }
        // Caches the dot width used in the x spacing of every draw method.
        lastBitmapSize = lastBitmap.getWidth();
        // The window ends at the newest reading. Example: showDay 31 gives a period of 30, so
        // oldestTime is 30 days before nearByTime.
        oldestTime = nearByTime - (getShowDaysPeriod() * ONE_DAY);
        AppLogs.d(TAG, "lastBitmapSize" + lastBitmapSize);
        AppLogs.d(TAG, "nearByTime" + GraphUtils.getMonthDayFormat(nearByTime) + "oldestTime" + GraphUtils.getMonthDayFormat(oldestTime) + "highLevel" + highLevel + "lowLevel" + lowLevel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraphData(canvas);
    }


    /**
     * 画图表的数据
     * 1. 背景
     * 2. X轴
     * 3. Y轴
     * 4. 电压数据画线
     */
    private void drawGraphData(Canvas canvas) {
        // The border is drawn even with no data; axes and content need the values from
        // prepareVoltageData.
        drawBackground(canvas);
        if (voltages == null || voltages.isEmpty()) {
            return;
        }
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawContent(canvas);
    }

    /**
     * 画背景颜色
     */
    private void drawBackground(Canvas canvas) {
        paint.reset();
        paint.setColor(graphBackground);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        // The 4-pixel stroke is centered on the view's edge, so about half of it lies outside the
        // view.
        canvas.drawRoundRect(graphRectF, 10f, 10f, paint);
    }

    /**
     * 绘制X轴,Y轴的内容
     */
    private void drawContent(Canvas canvas) {
        // Order sets layering: stripes, then line, then the newest dot, then history dots, then
        // the label on top.
        drawContentBackGround(canvas);
        drawLine(canvas);
        drawLastCircle(canvas);
        drawHistoryCircle(canvas);
        drawLastLabel(canvas);
    }

    /**
     * Places a dot for each older reading in range, colored by its state, using the same mapping
     * as drawLine.
     */
    private void drawHistoryCircle(Canvas canvas) {
        int size = voltages.size();
        /**
         * 历史点只在一周视图中显示
         */
        if(showDay!=7||size==0){
            // The width left after the insets is split into period steps. Example: width 600,
            // lastBitmapSize 20 and historyPointSize 12 give (600 - 10 - 6) / 6 ≈ 97.3 px per day.
            return;
        }
        paint.reset();
        int periodTime = getShowDaysPeriod();
        //每天的横向距离
        float xDistance = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize/2) / periodTime;
        //电压线总格数
        int showVoltageLevel = yAxisHighLevel - yAxisLowLevel;
        //px/格
        float yDistance = (contentRectF.bottom - contentRectF.top) / showVoltageLevel;

        // Skips the newest entry, which drawLastCircle already marks, and entries outside
        // isLastTime's window.
        for (int i = 0; i < size; i++) {
            VoltageEntity voltageData = voltages.get(i);
            if(!isLastTime(voltageData)||voltageData.equals(nearbyVoltageEntity)){
                continue;
            }
            int days = GraphUtils.getPeriodDay(voltageData.getTime(), oldestTime);
            // Days are whole numbers from GraphUtils.getPeriodDay, so readings on the same day
            // stack at the same x.
            int x = (int) (contentRectF.left + days * xDistance+historyPointSize/2);
            // Example: axis 15 to 10 over a 250-px height gives 50 px per volt; a 12.4 V reading
            // sits 130 px below the top.
            int y = (int) (contentRectF.top + (yAxisHighLevel - voltageData.getVoltage()) * yDistance);
            Bitmap drawBitmap = histBitmap[VoltageUtil.getVoltageState(voltageData.getVoltage(), voltageData.getVoltageType())];
            // Offset by half the dot size so the dot is centered on the point.
            canvas.drawBitmap(drawBitmap, x - historyPointSize/2, y - historyPointSize/2, paint);

        }
    }

    /**
     * 曲线图背景
     */
    private void drawContentBackGround(Canvas canvas) {
        paint.reset();
        paint.setColor(CONTENT_BACK_GROUND_COLOR);
        // Splits the width into 73 units (the variable is horizontal despite its name).
        float yDistance = (contentRectF.right - contentRectF.left) / 73f;
        // Stripe i covers units 5i to 5i+3. The 15th stripe (i = 14) spans units 70 to 73 and ends
        // flush with the right edge.
        for (int i = 0; i < 15; i++) {
            float left = contentRectF.left + yDistance * 5 * i;
            float right = left + yDistance * 3;
            canvas.drawRect(left, contentRectF.top, right, contentRectF.bottom, paint);
        }

    }

    /**
     * 绘制离当前最近的点
     */
    private void drawLastCircle(Canvas canvas) {

        // Uses nearbyVoltageEntity, which prepareVoltageData sets; voltages is non-empty here
        // because drawGraphData returns early otherwise.
        if (voltages.isEmpty()) {
            return;
        }
        paint.reset();
        int periodTime = getShowDaysPeriod();
        float xDistance = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize/2) / periodTime;
        // Applies the same day-to-x mapping as drawLine, so this dot sits on the line's newest
        // point.
        float x = contentRectF.left + GraphUtils.getPeriodDay(nearByTime, oldestTime) * xDistance+historyPointSize/2;
        //电压线总格数
        int levelDivider = yAxisHighLevel - yAxisLowLevel;
        //px/格
        float yDistance = (contentRectF.bottom - contentRectF.top) / levelDivider;
        int y = (int) (contentRectF.top + (yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * yDistance);
        // Centered using the chosen bitmap's own size, which can differ from the history dot's.
        canvas.drawBitmap(lastBitmap, x - lastBitmap.getWidth() / 2, y - lastBitmap.getHeight() / 2, paint);
    }

    /**
     * 绘制标签
     */
    private void drawLastLabel(Canvas canvas) {
        if (nearbyVoltageEntity == null) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        int periodTime = getShowDaysPeriod();
        float xDistance = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize/2) / periodTime;
        // Centers the label horizontally on the newest point's x.
        float labelX = contentRectF.left +historyPointSize/2+ GraphUtils.getPeriodDay(nearByTime, oldestTime) * xDistance - labelWidth / 2;
        //电压线总格数
        int levelDivider = yAxisHighLevel - yAxisLowLevel;
        //px/格
        float yDistance = (contentRectF.bottom - contentRectF.top) / levelDivider;
        // Places the label's bottom edge LABEL_BOTTOM_MARGIN pixels above the point's center.
        int labelY = (int) (contentRectF.top + (yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * yDistance - labelHeight - LABEL_BOTTOM_MARGIN);
        canvas.drawBitmap(labelBitmap, labelX, labelY, paint);
        paint.setTextSize(labelTextSize);
        paint.setColor(LABEL_TEXT_COLOR);
        paint.setAntiAlias(true);
        float labelTextX = labelX + labelWidth / 2;
        // The text baseline reference is 7 dp below the label's top, centered on the label's
        // width.
        float labelTextY = labelY + GraphUtils.dip2px(context, 7);
        String voltageStr = VoltageUtil.getOneDecimal(nearbyVoltageEntity.getVoltage());
        graphTextHelper.drawText(canvas, paint, voltageStr, labelTextX, labelTextY,
                4f, TextAxisType.CENTER);
    }


    /**
     * True when an entry is up to showDay days older than voltages.get(0). Entries newer than the
     * first one, or exactly showDay days older, return false.
     */
    private boolean isLastTime(VoltageEntity voltageData) {
        long time = voltages.get(0).getTime();
        long last = time - voltageData.getTime();
        return (last >= 0) && (last < (showDay * ONE_DAY)) ? true : false;
    }

    /**
     * Default dot width used before prepareVoltageData replaces it with the chosen bitmap's width.
     */
    private float lastBitmapSize = 10;

    /**
     * 绘制折线
     */
    private void drawLine(Canvas canvas) {
        // Builds one path per run of entries that share a state and draws it in that state's
        // color. At each state change, the segment between the two points is drawn with a gradient
        // from the old color to the new one.
        int size = voltages.size();
        if (size == 0) {
            return;
        }
        resetDrawLinePaint();
        path.reset();

        int periodTime = getShowDaysPeriod();
        //每天的横向距离
        float xDistance = (contentRectF.right - contentRectF.left - lastBitmapSize / 2 - historyPointSize/2) / periodTime;
        //电压线总格数
        int showVoltageLevel = yAxisHighLevel - yAxisLowLevel;
        //px/格
        float yDistance = (contentRectF.bottom - contentRectF.top) / showVoltageLevel;
        // Hold the previous plotted point and its state, so a changed state can draw the
        // connecting segment.
        int lastState = 0;
        int lastColor = GOOD_STATE_COLOR;
        int lastX = 0;
        int lastY = 0;
        //画线
        for (int i = 0; i < size; i++) {
            VoltageEntity voltageData = voltages.get(i);
            int days = GraphUtils.getPeriodDay(voltageData.getTime(), oldestTime);
            int x = (int) (contentRectF.left + days * xDistance+historyPointSize/2);
            int y = (int) (contentRectF.top + (yAxisHighLevel - voltageData.getVoltage()) * yDistance);
            // The first entry always starts the path, even if isLastTime would reject it.
            if (i == 0) {
                path.moveTo(x, y);
                lastState = VoltageUtil.getVoltageState(voltageData.getVoltage(), voltageData.getVoltageType());
                lastColor = getStateColor(lastState);
                lastX = x;
                lastY = y;
                paint.setColor(lastColor);
            } else {
                int currentState = VoltageUtil.getVoltageState(voltageData.getVoltage(), voltageData.getVoltageType());
                AppLogs.d(TAG, "i:" + i + "day:" + days + "x:" + x + "current" + currentState + "last" + lastState + "level" + voltageData.getVoltage());
                // Entries outside the window are neither drawn nor recorded as the last point, so
                // the line jumps straight over them.
                if (isLastTime(voltageData)) {
                    if (currentState != lastState) {
                        // Flushes the run drawn so far in its own color before drawing the
                        // transition segment.
                        canvas.drawPath(path, paint);
                        path.reset();
                        path.moveTo(lastX, lastY);
                        path.lineTo(x, y);
                        resetDrawLinePaint();
                        int currentColor = getStateColor(currentState);
                        // The gradient runs from the previous point to this one, so the segment
                        // fades from the old state's color to the new one.
                        LinearGradient linearGradient = new LinearGradient(lastX, lastY, x, y,
                                lastColor, currentColor, Shader.TileMode.REPEAT);
                        paint.setShader(linearGradient);
                        paint.setColor(CHECK_STATE_COLOR);
                        canvas.drawPath(path, paint);
                        // If the state change is on the final entry, the gradient segment was the
                        // last thing to draw and the final flush below is skipped.
                        if (i == size - 1) {
                            return;
                        }

                        // Starts the new run at this point, in the new state's color.
                        path.reset();
                        path.moveTo(x, y);
                        resetDrawLinePaint();
                        paint.setColor(currentColor);
                        lastX = x;
                        lastY = y;
                        lastState = currentState;
                        lastColor = currentColor;
                    } else {
                        // Same state: extend the current run.
                        lastX = x;
                        lastY = y;
                        path.lineTo(x, y);
                    }
                }
            }
        }


        // Draws the last run; it is non-empty after moveTo even if no lineTo followed.
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 重置绘制线条画笔
     */
    private void resetDrawLinePaint() {
        // Clears any shader or color left from an earlier segment before the stroke settings are
        // set again.
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(drawLineSize);
        paint.setAntiAlias(true);
    }

    /**
     * 获取状态颜色
     *
     * @param state 状态
     */
    private int getStateColor(int state) {
        // Uses the same state numbers as the histBitmap index: 1 is check, 2 is good, and any
        // other value is bad.
        switch (state) {
            case 1:
                return CHECK_STATE_COLOR;
            case 2:
                return GOOD_STATE_COLOR;
            default:
                return BAD_STATE_COLOR;
        }
    }

    /**
     * 绘制Y轴
     */
    private void drawYAxis(Canvas canvas) {
        // Draws labels only, with no axis line.
        drawYAxisText(canvas);
    }

    /**
     * 绘制Y轴核心线
     */
    private void drawYAxisLine(Canvas canvas) {
        paint.reset();
        paint.setColor(axisTextColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        // Draws a vertical 3-pixel line along the left edge of the right strip.
        canvas.drawLine(rightRectF.left, rightRectF.top, rightRectF.left, rightRectF.bottom, paint);
    }

    /**
     * 绘制Y轴文字
     */
    private void drawYAxisText(Canvas canvas) {
        // Draws labels in two passes: first the judgeLevel thresholds with their exact values,
        // then every whole volt except those in abandonedY.
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        //电压线总格数
        int levelDivider = yAxisHighLevel - yAxisLowLevel;
        //px/格
        float distance = (rightRectF.bottom - rightRectF.top) / levelDivider;
        // Uses the right strip's height, which equals the content's, so labels line up with the
        // plotted y positions.
        int length = judgeLevel.length;
        // Labels start 10 dp to the right of the content's right edge.
        float left = rightRectF.left+GraphUtils.dip2px(context,10);
        for (int i = 0; i < length; i++) {
            float v = judgeLevel[i];
            // Thresholds outside the axis range are skipped so they are not drawn outside the
            // strip.
            if (Float.compare(v, yAxisHighLevel) > 0 || Float.compare(v, yAxisLowLevel) < 0) {
                continue;
            }
            // Example: axis 15 to 10 with a 250-px strip gives 50 px per volt; a threshold of 12.5
            // is drawn 125 px below the top.
            float top = rightRectF.top + (yAxisHighLevel - v) * distance;
                graphTextHelper.drawText(canvas, paint, String.valueOf(v), left, top, 4f,
                        TextAxisType.LEFT_CENTER);
        }

        // Includes both ends, so a 10–15 axis yields up to six labels, from "10.0" to "15.0".
        for (int i = yAxisLowLevel; i <= yAxisHighLevel; i++) {
            if(isAbandoned(i)){
                continue;
            }
            float top = rightRectF.top + (yAxisHighLevel - i) * distance;
            graphTextHelper.drawText(canvas, paint, String.valueOf(i) + ".0", left, top, 4f,
                    TextAxisType.LEFT_CENTER);
        }




    }

    /**
     * Linear scan over abandonedY; true when voltageLevel appears in it.
     */
    private boolean isAbandoned(int voltageLevel){
        boolean flag = false;
        for (int i:abandonedY){
            if(i==voltageLevel){
                flag = true;
                break;
            }
        }
       return flag;
    }

    /**
     * X轴
     */
    private void drawXAxis(Canvas canvas) {
        drawXAxisText(canvas);
    }

    /**
     * 画X轴的文字
     */
    private void drawXAxisText(Canvas canvas) {

        // Labels always split the period into six equal steps, whatever the view.
        int period = getShowDaysPeriod();
        // Seven labels at sixths of the width, with the first at the left edge and the last at the
        // right.
        float distance = (bottomRectF.right - bottomRectF.left) / 6f;
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        // The label's top is 10 dp below the content area.
        float top = bottomRectF.top + GraphUtils.dip2px(context, 10);
        for (int i = 0; i < 7; i++) {
            // Example: a period of 30 puts labels 5 days apart; a period of 90 puts them 15 days
            // apart; a period of 6 puts them 1 day apart. The multiplication happens in long
            // before the division.
            String time = GraphUtils.getMonthDayFormat(oldestTime + ONE_DAY * i * period / 6);
            float left = bottomRectF.left + distance * i;
            graphTextHelper.drawText(canvas, paint, time, left, top, 4f, TextAxisType.CENTER_TOP);
        }
    }


    /**
     * Converts showDay into the number of day steps across the x-axis: 31 gives 30, 91 gives 90,
     * and any other value, including 7, gives 6.
     */
    private int getShowDaysPeriod() {
        int periodTime;
        switch (showDay) {
            case THIRTY_DAY:
                periodTime = 30;
                break;
            case NINETY_DAY:
                periodTime = 90;
                break;
            default:
                periodTime = 6;
        }
        return periodTime;
    }


}
