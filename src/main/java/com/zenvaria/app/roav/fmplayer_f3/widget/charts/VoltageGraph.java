/*
 * Draws a voltage-history chart as a custom Android view. setGraphData keeps the readings that
 * fall on the same side of VoltageUtil.V_TYPE_DIVIDER as the first one, then prepareVoltageData
 * derives the newest time, the time span and the integer Y-axis range from them. onSizeChanged
 * splits the view into a plot area, a date band below it and a label band to its right. onDraw
 * always draws the frame; with data present it then draws the dates, the voltage labels, the
 * striped plot background, the state-coloured line, the point markers and a value label on the
 * newest reading. All drawing shares one TextPaint and one Path, which each step resets before
 * use.
 */
package com.zenvaria.app.roav.fmplayer_f3.widget.charts;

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

import com.zenvaria.app.roav.fmplayer_f3.R;
import com.zenvaria.app.roav.fmplayer_f3.bean.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.voltage.VoltageUtil;
import com.qc.app.common.event.AppLogs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class VoltageGraph extends View {

    private static final String TAG = VoltageGraph.class.getSimpleName();
    /**
     * Selector values accepted as showDay; getShowDaysPeriod maps 31 to 30 intervals, 91 to 90,
     * and anything else, including 7, to 6.
     */
    private static final int NINETY_DAY = 91;
    private static final int THIRTY_DAY = 31;
    private static final int SEVEN_DAY = 7;
    private static final float MIN_DISTANCE = 5.0f;
    /**
     * One day in milliseconds (86,400,000), which still fits in an int; it is multiplied as a long
     * wherever it meets other operands.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    /**
     * view宽度与坐标轴宽度
     */
    private static final int DEFAULT_X_AXIS_SIZE = 35;
    /**
     * Fallback width in dp of the right-hand label band, used when the rightSize attribute is
     * missing or 0; DEFAULT_X_AXIS_SIZE plays the same role for the height of the bottom date
     * band.
     */
    private static final int DEFAULT_Y_AXIS_SIZE = 45;
    /**
     * Fallback dp inset of the plot area from the left and top edges, used when the contentPadding
     * attribute resolves to 0.
     */
    private static final int CONTENT_PADDING = 14;
    protected final GraphTextHelper graphTextHelper = new GraphTextHelper();
    private static final float LABEL_TEXT_SIZE = 8;
    private static final float AXIS_TEXT_SIZE = 11;
    private static final float DRAW_LINE_SIZE = 1.5F;
    /**
     * Gap between the value label and the newest point, subtracted in pixels as it stands rather
     * than converted from dp.
     */
    private static final float LABEL_BOTTOM_MARGIN = 20;
    /**
     * xy坐标轴文字颜色
     */
    private static final int axisTextColor = Color.parseColor("#555555");
    private static final int graphBackground = Color.parseColor("#EFEFEF");
    /**
     * 优秀等级的颜色
     */
    private static final int GOOD_STATE_COLOR = Color.parseColor("#36E16A");
    /**
     * 需要检查等级的颜色
     */
    private static final int CHECK_STATE_COLOR = Color.parseColor("#FFD21B");
    /**
     * 危险等级的颜色
     */
    private static final int BAD_STATE_COLOR = Color.parseColor("#FF8498");
    private static final int CONTENT_BACK_GROUND_COLOR = Color.parseColor("#F1F1F1");
    /**
     * Filtered readings currently on screen; setGraphData replaces the whole list, and every draw
     * step reads it by index.
     */
    List<VoltageEntity> voltages = new ArrayList<>();
    private Context context;
    /**
     * Whole-view bounds. rightRectF, bottomRectF and contentRectF are recomputed in onSizeChanged
     * and stay empty until the first layout.
     */
    private RectF graphRectF;
    private RectF rightRectF;
    private RectF bottomRectF;
    private RectF contentRectF;
    /**
     * view高度与坐标轴高度
     */
    private int xAxisSize;
    private int yAxisSize;
    private int contentPadding;
    private int textSize;
    /**
     * Pixel width of the history dot bitmap; half of it, using integer division, shifts every X
     * position right so a dot at day 0 stays inside the plot.
     */
    private int historyPointSize;
    private int labelTextSize;
    private int drawLineSize;
    private Bitmap greenBitmap;
    private Bitmap yellowBitmap;
    private Bitmap redBitmap;
    private Bitmap lastBitmap;
    private Bitmap writeGreenBitmap;
    private Bitmap writeYellowBitmap;
    private Bitmap writeRedBitmap;
    /**
     * Indexed by the state returned from VoltageUtil.getVoltageState: 0 red, 1 yellow, 2 green,
     * the same order getStateColor uses.
     */
    private Bitmap[] histBitmap;
    private Bitmap labelBitmap;
    private int labelWidth;
    private int labelHeight;
    /**
     * Time window of the chart: nearByTime is the newest reading's time and oldestTime lies
     * getShowDaysPeriod() days before it.
     */
    private long oldestTime = 0;
    private long nearByTime = 0;
    /**
     * Largest and smallest voltage seen. lowLevel == 0 is treated as not yet set, so a reading of
     * exactly 0 is replaced by the next reading.
     */
    private float highLevel = 0;
    private float lowLevel = 0;
    /**
     * Integer voltage bounds of the Y axis. Every Y mapping divides by their difference, and these
     * defaults apply until data arrives.
     */
    private int yAxisHighLevel = 16;
    private int yAxisLowLevel = 10;
    private int showDay;
    /**
     * Shared by every draw step, each of which calls reset() first, so no style leaks from one
     * step into the next.
     */
    protected final TextPaint paint = new TextPaint();
    /**
     * 曲线绘制对象
     */
    protected final Path path = new Path();
    /**
     * Reading with the greatest timestamp; it gets the large state dot and the value label.
     */
    private VoltageEntity nearbyVoltageEntity;
    private int LABEL_TEXT_COLOR = Color.parseColor("#FFFFFF");
    private int halfWhiteColor = Color.parseColor("#7fFFFFFF");
    /**
     * 判定级别
     */
    float[] judgeLevel = VoltageUtil.JUDEG_LEVEL;
    /**
     * 被舍弃掉的Y轴
     */
    int[] abandonedY = VoltageUtil.ABANDONEDY;
    /**
     * 最新一个电压历史bitmap 大小
     */
    private float lastBitmapSize = 10f;

    /**
     * 含参构造函数
     *
     * @param context
     */
    public VoltageGraph(Context context) {
        super(context);
        // With no AttributeSet, obtainStyledAttributes returns no values, so initAttrs falls back
        // to all three dp defaults.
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

    private void baseInit(AttributeSet attrs) {
        // context must be set before initAttrs, which reads styled attributes through it.
        context = getContext();
        graphRectF = new RectF();
        rightRectF = new RectF();
        bottomRectF = new RectF();
        contentRectF = new RectF();
        textSize = GraphUtils.dip2px(getContext(), AXIS_TEXT_SIZE);
        labelTextSize = GraphUtils.dip2px(getContext(), LABEL_TEXT_SIZE);
        drawLineSize = GraphUtils.dip2px(getContext(), DRAW_LINE_SIZE);
        // These six dots are decoded without density scaling, so their pixel sizes come straight
        // from the resources and drive the X-scale margins.
        greenBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_green_dot);
        yellowBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_yellow_dot);
        redBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_red_rot);
        writeGreenBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_write_dot_green);
        writeYellowBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_write_dot_yellow);
        writeRedBitmap = decodeResource(getContext().getResources(), R.mipmap.f3_write_dot_red);
        histBitmap = new Bitmap[]{writeRedBitmap, writeYellowBitmap, writeGreenBitmap};
        // Only the green history dot is measured; the yellow and red ones are placed as if they
        // had the same width.
        historyPointSize = writeGreenBitmap.getWidth();
        // Unlike the dots, the label bitmap goes through the ordinary decode path and is scaled to
        // the screen density.
        labelBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.f3_ic_lable);
        labelWidth = labelBitmap.getWidth();
        labelHeight = labelBitmap.getHeight();
        initAttrs(attrs);
        AppLogs.d(TAG, "historyPointSize" + historyPointSize);
    }

    private Bitmap decodeResource(Resources resources, int id) {
        // Opening the raw resource fills value with the density of the bucket the image came from;
        // the stream is needed only for that and is closed at once.
        TypedValue value = new TypedValue();
        InputStream stream = resources.openRawResource(id, value);
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Setting the target density equal to the source density means BitmapFactory applies no
        // scale factor, so the bitmap keeps its stored pixel size.
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VoltageGraph);
        xAxisSize = typedArray.getDimensionPixelSize(R.styleable.VoltageGraph_bottomSize, 0);
        // An explicit 0 in XML cannot be told apart from a missing attribute here, so it also gets
        // the default; the same holds for the two sizes below.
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
     * 尺寸变化时
     *
     * @param w
     * @param h
     * @param oldw
     * @param oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The four rectangles fit together: with w=300, h=200, padding 14, right band 45 and
        // bottom band 35, the plot is (14,14,255,165), the date band (14,165,255,200) and the
        // label band (255,14,300,165).
        refreshGraphRectF(w, h);
        refreshContentRectF(w, h);
        refreshBottomRectF(w, h);
        refreshRightRectF(w, h);
    }

    private void refreshGraphRectF(int w, int h) {
        graphRectF.set(0, 0, w, h);
    }

    private void refreshContentRectF(int w, int h) {
        int left = contentPadding;
        int top = contentPadding;
        int right = w - yAxisSize;
        int bottom = h - xAxisSize;
        contentRectF.set(left, top, right, bottom);
        AppLogs.d(TAG, "contentRectF" + contentRectF);
    }

    private void refreshBottomRectF(int w, int h) {
        int left = contentPadding;
        int top = h - xAxisSize;
        int right = w - yAxisSize;
        int bottom = h;
        bottomRectF.set(left, top, right, bottom);
        AppLogs.d(TAG, "bottomRectF" + bottomRectF);
    }


    private void refreshRightRectF(int w, int h) {
        int left = w - yAxisSize;
        int top = contentPadding;
        int right = w;
        int bottom = h - xAxisSize;
        rightRectF.set(left, top, right, bottom);
        AppLogs.d(TAG, "rightRectF" + rightRectF);
    }

    public void setGraphData(List<VoltageEntity> datas, int showDay) {
        // Null or empty input is ignored, so the previous data and showDay stay on screen.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        this.showDay = showDay;
        // Filtering runs before prepareVoltageData because the axis range and the newest reading
        // must come only from the readings that are drawn.
        voltages = getShowData(datas);
        prepareGraphData();
        // postInvalidate lets this method be called off the UI thread; the redraw happens later.
        postInvalidate();
    }

    /**
     * 获取proper显示的数据性
     *
     * @param datas
     * @return
     */
    private List<VoltageEntity> getShowData(List<VoltageEntity> datas) {
        List<VoltageEntity> showData = new ArrayList<>();
        if (datas == null || datas.isEmpty()) {
            return showData;
        }
        // The first reading decides which side of the divider is shown; a reading exactly equal to
        // the divider counts as the upper side.
        VoltageEntity voltageEntity = datas.get(0);
        boolean isShowLow = Float.compare(voltageEntity.getVoltage(), VoltageUtil.V_TYPE_DIVIDER) < 0;
        for (VoltageEntity entity : datas) {
            // The XOR is true when a reading's side differs from the first reading's side, so
            // those readings are dropped; with a low first reading only low readings are kept.
            if (Float.compare(entity.getVoltage(), VoltageUtil.V_TYPE_DIVIDER) < 0 ^ isShowLow) {
                continue;
            }
            showData.add(entity);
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
     * 获取当前显示日期天数
     *
     * @return
     */
    public int getCurrentShowDays() {
        // Counts the filtered readings, not distinct days.
        return voltages != null ? voltages.size() : 0;
    }

    private void prepareVoltageData() {
        if (voltages == null || voltages.isEmpty()) {
            return;
        }
        int size = voltages.size();
        nearByTime = 0;
        oldestTime = 0;
        highLevel = 0;
        lowLevel = 0;
        for (int i = 0; i < size; i++) {
            VoltageEntity voltageData = voltages.get(i);
            // Strict > keeps the first of several readings that share the newest timestamp.
            if (voltageData.getTime() > nearByTime) {
                nearByTime = voltageData.getTime();
                nearbyVoltageEntity = voltageData;
            }
            // highLevel starts at 0, so if every reading is 0 or below it stays 0.
            if (voltageData.getVoltage() > highLevel) {
                highLevel = voltageData.getVoltage();
            }
            if (voltageData.getVoltage() < lowLevel || lowLevel == 0) {
                lowLevel = voltageData.getVoltage();
            }
        }
        //重新计算yAxis
        int rawYAxisHigh = (int) (highLevel + 1.5);
        int rawYAxisLow = (int) (lowLevel - 0.5);
        int divider = rawYAxisHigh - rawYAxisLow;
        // Narrow ranges are widened by (5 - divider) / 2 on each side using integer division;
        // continuing the example, divider 3 widens by 1, giving 15 and 10.
        if (divider < 6) {
            yAxisHighLevel = rawYAxisHigh + (5 - divider) / 2;
            yAxisLowLevel = rawYAxisLow - (5 - divider) / 2;
        } else {
            yAxisHighLevel = rawYAxisHigh;
            yAxisLowLevel = rawYAxisLow;
        }

        // The newest reading's state picks the colour of the large dot, and that dot's width then
        // sets the right-hand margin of the X scale.
        if (VoltageUtil.isHealthState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {
            lastBitmap = greenBitmap;
        } else if (VoltageUtil.isCheckState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity.getVoltageType())) {
            lastBitmap = yellowBitmap;
        } else {
            lastBitmap = redBitmap;
        }
        lastBitmapSize = lastBitmap.getWidth();
        // With showDay 7 the period is 6, so the window starts six days before the newest reading.
        oldestTime = nearByTime - (getShowDaysPeriod() * ONE_DAY);
        AppLogs.d(TAG, "lastBitmapSize" + lastBitmapSize);
        AppLogs.d(TAG, "nearByTime" + GraphUtils.getMonthDayFormat(nearByTime) +
                "oldestTime" + GraphUtils.getMonthDayFormat(oldestTime) +
                "highLevel" + highLevel +
                "lowLevel" + lowLevel
        );

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraphData(canvas);
    }

    /**
     * 画图相关绘制
     *
     * @param canvas
     */
    private void drawGraphData(Canvas canvas) {
        // The frame is drawn even with no data, so an empty chart still shows its outline.
        drawBackground(canvas);
        //无数据状态
        if (voltages == null || voltages.isEmpty()) {
            return;
        }
        drawXAxis(canvas);
        drawYAxis(canvas);
        drawContent(canvas);
    }

    private void drawBackground(Canvas canvas) {
        paint.reset();
        paint.setColor(graphBackground);
        // A 4 px stroke is centred on the view edge, so only its inner half is visible.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0f);
        canvas.drawRoundRect(graphRectF, 10f, 10f, paint);
    }

    private void drawContent(Canvas canvas) {
        // Order sets stacking: stripes at the back, then the line, the dots, and the label on top.
        drawContentBackGround(canvas);
        drawLine(canvas);
        drawLastCircle(canvas);
        drawHistoryCircle(canvas);
        drawLastLabel(canvas);
    }

    private void drawHistoryCircle(Canvas canvas) {
        int size = voltages.size();
        // History dots are drawn only in the 7-day view; longer periods show the line alone.
        if (showDay != SEVEN_DAY || size == 0) {
            return;
        }
        paint.reset();
        int periodTime = getShowDaysPeriod();
        //7,30,90天 x坐标轴均分计算
        float xDistance = (contentRectF.right - contentRectF.left - (lastBitmapSize / 2) - (float) (historyPointSize / 2)) / (float) periodTime;
        //y坐标轴均分计算
        int showVoltageLevel = yAxisHighLevel - yAxisLowLevel;
        // Pixels per volt; the division is float because the rectangle sides are floats.
        float yDistance = (contentRectF.bottom - contentRectF.top) / showVoltageLevel;
        for (int i = 0; i < size; i++) {
            VoltageEntity voltageData = voltages.get(i);
            // isLastTime measures age from the first list entry, not from nearByTime.
            if (!isLastTime(voltageData)) {
                continue;
            }
            // The newest reading is skipped here because drawLastCircle draws it with the larger
            // bitmap.
            if (voltageData.equals(nearbyVoltageEntity)) {
                continue;
            }
            int days = GraphUtils.getPeriodDay(voltageData.getTime(), oldestTime);
            int x = (int) (contentRectF.left + (days) * xDistance + historyPointSize / 2);
            int y = (int) ((yAxisHighLevel - voltageData.getVoltage()) * yDistance + contentRectF.top);
            Bitmap drawBitmap = histBitmap[VoltageUtil.getVoltageState(voltageData.getVoltage(), voltageData.getVoltageType())];
            // The dot's top-left corner is offset by half its width so the dot is centred on (x,
            // y).
            canvas.drawBitmap(drawBitmap, x - historyPointSize / 2, y - historyPointSize / 2, paint);
        }
    }

    private void drawContentBackGround(Canvas canvas) {
        paint.reset();
        paint.setColor(CONTENT_BACK_GROUND_COLOR);
        //15个条纹，每5个单位一条，宽3个单位
        float yDistance = (contentRectF.right - contentRectF.left) / 73.0F;
        for (int i = 0; i < 15; i++) {
            float left = contentRectF.left + 5.0F * yDistance * i;
            float right = left + 3.0F * yDistance;
            canvas.drawRect(left, contentRectF.top, right, contentRectF.bottom, paint);
        }
    }

    private void drawLastCircle(Canvas canvas) {
        if (voltages.isEmpty()) {
            return;
        }
        paint.reset();
        int periodTime = getShowDaysPeriod();
        //x坐标轴均分计算
        float xDistance = (contentRectF.right - contentRectF.left - (lastBitmapSize / 2)
                - (float) (historyPointSize / 2)) / (float) periodTime;
        // Same X mapping as drawLine, so the large dot lands on the newest point of the line.
        float x = contentRectF.left + (GraphUtils.getPeriodDay(nearByTime, oldestTime)) * xDistance + historyPointSize / 2;
        //y坐标轴均分计算
        int levelDivider = yAxisHighLevel - yAxisLowLevel;
        float yDistance = (contentRectF.bottom - contentRectF.top) / levelDivider;
        int y = (int) ((yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * yDistance + contentRectF.top);
        canvas.drawBitmap(lastBitmap, x - lastBitmap.getWidth() / 2, y - lastBitmap.getHeight() / 2, paint);
    }

    private void drawLastLabel(Canvas canvas) {
        if (null == nearbyVoltageEntity) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        int periodTime = getShowDaysPeriod();
        float xDistance = (contentRectF.right - contentRectF.left - (lastBitmapSize / 2)
                - (float) (historyPointSize / 2)) / (float) periodTime;
        //标签图的x坐标
        float labelX = contentRectF.left + historyPointSize / 2
                + GraphUtils.getPeriodDay(nearByTime, oldestTime)
                * xDistance - (float) (labelWidth / 2);
        int levelDivider = yAxisHighLevel - yAxisLowLevel;
        float yDistance = (contentRectF.bottom - contentRectF.top) / levelDivider;
        // The label's bottom sits LABEL_BOTTOM_MARGIN pixels above the point's centre.
        int labelY = (int) (contentRectF.top + (yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * yDistance - labelHeight - LABEL_BOTTOM_MARGIN);
        canvas.drawBitmap(labelBitmap, labelX, labelY, paint);
        paint.setTextSize(labelTextSize);
        paint.setColor(LABEL_TEXT_COLOR);
        paint.setAntiAlias(true);
        //根据label图位置绘制文字
        float labelTextX = labelX + labelWidth / 2;
        // The text baseline sits 7 dp below the top of the label bitmap, centred on the same X as
        // the bitmap.
        float labelTextY = (float) GraphUtils.dip2px(context, 7) + labelY;
        String voltageStr = VoltageUtil.getOneDecimal(nearbyVoltageEntity.getVoltage());
        graphTextHelper.drawText(canvas, paint, voltageStr, labelTextX, labelTextY, 4, TextAxisType.CENTER);
    }

    /**
     * 判断是否是过去x天的电压历史
     *
     * @param voltageData
     * @return
     */
    private boolean isLastTime(VoltageEntity voltageData) {
        // The window ends at the first list entry's time; an entry newer than it gives a negative
        // difference and is rejected.
        long time = voltages.get(0).getTime();
        long last = time - voltageData.getTime();
        // True for ages from 0 up to but not including showDay days; with showDay 7, a reading
        // exactly seven days older is excluded.
        if (last >= 0 && last < (ONE_DAY * showDay)) {
            return true;
        }
        return false;
    }


    /**
     * 绘制电压曲线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        int size = voltages.size();
        if (size == 0) {
            return;
        }
        resetDrawLinePaint();
        path.reset();
        int periodTime = getShowDaysPeriod();
        //x轴均分计算
        float xDistance = (contentRectF.right - contentRectF.left - lastBitmapSize / 2
                - (float) (historyPointSize / 2)) / (float) periodTime;
        //y坐标轴均分计算
        int showVoltageLevel = yAxisHighLevel - yAxisLowLevel;
        float yDistance = (contentRectF.bottom - contentRectF.top) / showVoltageLevel;
        // Defaults only; the first reading always overwrites these before they are read.
        int lastState = 0;
        int lastColor = GOOD_STATE_COLOR;
        int lastX = 0;
        int lastY = 0;
        for (int i = 0; i < size; i++) {
            VoltageEntity voltageData = voltages.get(i);
            int days = GraphUtils.getPeriodDay(voltageData.getTime(), oldestTime);
            int x = (int) (contentRectF.left + (days) * xDistance + historyPointSize / 2);
            int y = (int) ((yAxisHighLevel - voltageData.getVoltage()) * yDistance + contentRectF.top);
            // The first reading starts the path and is not checked against isLastTime.
            if (i == 0) {
                path.moveTo(x, y);
                //inital color
                lastState = VoltageUtil.getVoltageState(voltageData.getVoltage(), voltageData.getVoltageType());
                lastColor = getStateColor(lastState);
                lastX = x;
                lastY = y;
                paint.setColor(lastColor);
            } else {
                // Runs of readings that share a state build up in one path and are drawn in one
                // call when the state changes or the loop ends.
                int currentState = VoltageUtil.getVoltageState(voltageData.getVoltage(), voltageData.getVoltageType());
                // Skipped readings do not update lastX or lastY, so the line joins the nearest
                // kept neighbours.
                if (!isLastTime(voltageData)) {
                    continue;
                }
                if (currentState != lastState) {
                    //1:先画前个状态的电压线
                    canvas.drawPath(path, paint);
                    path.reset();
                    //2:画过渡状态的曲线
                    path.moveTo(lastX, lastY);
                    path.lineTo(x, y);
                    resetDrawLinePaint();
                    int currentColor = getStateColor(currentState);
                    // The transition segment fades from the old state colour to the new one; the
                    // shader overrides the solid colour set on the next line.
                    Shader linearGradient = new LinearGradient(lastX, lastY, x, y, lastColor, currentColor, Shader.TileMode.REPEAT);
                    paint.setShader(linearGradient);
                    paint.setColor(CHECK_STATE_COLOR);
                    canvas.drawPath(path, paint);
                    // At the last reading the transition segment has already been drawn, so
                    // nothing is left to flush.
                    if (i == size - 1) {
                        return;
                    }
                    //3:画当前电压状态曲线
                    path.reset();
                    path.moveTo(x, y);
                    resetDrawLinePaint();
                    paint.setColor(currentColor);
                    //重新赋值最新一个电压点
                    lastX = x;
                    lastY = y;
                    lastState = currentState;
                    lastColor = currentColor;
                } else {
                    lastX = x;
                    lastY = y;
                    path.lineTo(x, y);
                }

            }
        }
        //最后画线
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    private void resetDrawLinePaint() {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(drawLineSize);
        paint.setAntiAlias(true);
    }

    private int getStateColor(int state) {
        int color;
        // 1 is the check state and 2 the good state; every other value, including 0, falls to the
        // bad colour.
        switch (state) {
            case 1:
                color = CHECK_STATE_COLOR;
                break;
            case 2:
                color = GOOD_STATE_COLOR;
                break;
            default:
                color = BAD_STATE_COLOR;
                break;
        }
        return color;
    }

    private void drawYAxis(Canvas canvas) {
        drawYAxisText(canvas);
    }

    /**
     * 绘制轴刻度线
     *
     * @param canvas
     */
    private void drawYAxisLine(Canvas canvas) {
        paint.reset();
        paint.setColor(axisTextColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        // A 3 px vertical line along the left edge of the label band.
        canvas.drawLine(rightRectF.left, rightRectF.top, rightRectF.left, rightRectF.bottom, paint);
    }


    /**
     * 绘制y轴文字
     *
     * @param canvas
     */
    private void drawYAxisText(Canvas canvas) {
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        //生成图表的Y轴
        int levelDivider = yAxisHighLevel - yAxisLowLevel;
        // The label band has the same top and bottom as the plot, so this pixels-per-volt value
        // places labels level with the line.
        float distance = (rightRectF.bottom - rightRectF.top) / levelDivider;
        int length = judgeLevel.length;
        float left = rightRectF.left + GraphUtils.dip2px(context, 10);
        for (int i = 0; i < length; i++) {
            float v = judgeLevel[i];
            // For example, with an axis of 10 to 15 a judge level of 12.4 is drawn 2.6 volts below
            // the top, about 78 px down in a 151 px band.
            if (Float.compare(v, yAxisHighLevel) > 0 || Float.compare(v, yAxisLowLevel) < 0) {
                continue;
            }
            float top = rightRectF.top + (yAxisHighLevel - v) * distance;
            graphTextHelper.drawText(canvas, paint, String.valueOf(v), left, top, 4, TextAxisType.LEFT_CENTER);
        }
        // Integer levels are labelled from the bottom up, with ".0" added so they match the
        // one-decimal judge labels.
        for (int i = yAxisLowLevel; i <= yAxisHighLevel; i++) {
            if (isAbandoned(i)) {
                continue;
            }
            float top = rightRectF.top + (yAxisHighLevel - i) * distance;
            graphTextHelper.drawText(canvas, paint, String.valueOf(i) + ".0", left, top, 4,
                    TextAxisType.LEFT_CENTER);
        }
    }

    /**
     * 该级别位置的Y轴是否被舍弃掉
     *
     * @param voltageLevel
     * @return
     */
    private boolean isAbandoned(int voltageLevel) {
        boolean result = false;
        // Linear scan; a level listed twice still yields true.
        for (int i : abandonedY) {
            if (i == voltageLevel) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void drawXAxis(Canvas canvas) {
        drawXAxisText(canvas);
    }

    /**
     * 绘制x轴文字
     *
     * @param canvas
     */
    private void drawXAxisText(Canvas canvas) {
        int period = getShowDaysPeriod();
        //绘制7个均分日期
        float distance = (bottomRectF.right - bottomRectF.left) / 6;
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);
        float top = bottomRectF.top + GraphUtils.dip2px(context, 10);
        for (int i = 0; i < 7; i++) {
            // The long product is computed before dividing by 6, so no fraction of a day is lost;
            // period 30 gives dates five days apart and period 90 dates fifteen days apart.
            String time = GraphUtils.getMonthDayFormat(oldestTime + (ONE_DAY * i * period / 6));
            float left = bottomRectF.left + i * distance;
            graphTextHelper.drawText(canvas, paint, time, left, top, 4, TextAxisType.CENTER_TOP);
        }
    }

    /**
     * 获取当前显示天数
     *
     * @return
     */
    private int getShowDaysPeriod() {
        int periodTime;
        // The returned count is intervals rather than days: 6 intervals give seven daily positions
        // in the 7-day view.
        switch (showDay) {
            case THIRTY_DAY:
                periodTime = 30;
                break;
            case NINETY_DAY:
                periodTime = 90;
                break;
            default:
                periodTime = 6;
                break;
        }
        return periodTime;
    }
}
