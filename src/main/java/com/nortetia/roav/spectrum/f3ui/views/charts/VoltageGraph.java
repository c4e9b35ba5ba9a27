/*
 * Draws a voltage history chart as a custom Android view. setGraphData keeps the readings on the
 * same side of the voltage divider as the first entry, and prepareVoltageData derives from them
 * the newest reading, a rounded voltage range and a time window. onDraw then paints a border, then
 * date labels under the plot, then voltage labels to its right, then a striped content area, then
 * a state-coloured line, the dots and a value label over the newest point. The rectangles set in
 * onSizeChanged and the fields set in prepareVoltageData are shared by every draw method. Each
 * step resets the single shared paint and path before use.
 */
package com.nortetia.roav.spectrum.f3ui.views.charts;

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

import com.qc.app.common.event.AppLogs;
import com.nortetia.roav.spectrum.R;
import com.nortetia.roav.spectrum.f3ui.voltage.VoltageUtil;
import com.nortetia.roav.spectrum.model.VoltageEntity;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphTextHelper;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.GraphUtils;
import com.zenvaria.app.roav.fmplayer_f3.widget.charts.TextAxisType;

import java.util.ArrayList;
import java.util.List;

public class VoltageGraph extends View {

    private static final String TAG = VoltageGraph.class.getSimpleName();

    private static final float DRAW_LINE_SIZE = 1.5f;
    private static final float AXIS_TEXT_SIZE = 11F;
    private static final float LABEL_TEXT_SIZE = 8F;
    private static final float MIN_DISTANCE = 5f;
    private static final float LABEL_BOTTOM_MARGIN = 20;

    private static final int CONTENT_PADDING = 14;
    private static final int DEFAULT_X_AXIS_SIZE = 35;
    private static final int DEFAULT_Y_AXIS_SIZE = 45;

    /**
     * showDay codes passed to setGraphData. getShowDaysPeriod maps 7, 31 and 91 to spans of 6, 30
     * and 90 days, while isLastTime uses the code itself as the window length in days.
     */
    private static final int SEVEN_DAY = 7;
    private static final int THIRTY_DAY = 31;
    private static final int NINETY_DAY = 91;

    /**
     * Milliseconds in a day; entity times are measured against it, so they are handled as
     * millisecond timestamps.
     */
    private static final long ONE_DAY = 86_400_000L;

    private static final int axisTextColor = Color.parseColor("#555555");
    private static final int graphBackground = Color.parseColor("#EFEFEF");
    private static final int GOOD_STATE_COLOR = Color.parseColor("#36E16A");
    private static final int CHECK_STATE_COLOR = Color.parseColor("#FFD21B");
    private static final int BAD_STATE_COLOR = Color.parseColor("#FF8498");
    private static final int CONTENT_BACK_GROUND_COLOR = Color.parseColor("#F1F1F1");


    /**
     * Filtered readings currently drawn. isLastTime uses the time of index 0 as the reference for
     * the visible window.
     */
    List<VoltageEntity> voltages = new ArrayList<>();
    private Context context;
    private Bitmap greenBitmap;
    private Bitmap yellowBitmap;
    private Bitmap redBitmap;
    private Bitmap labelBitmap;
    /**
     * Ordered red, yellow, green so that a state index of 0, 1 or 2 from getVoltageState selects
     * the matching dot, the same mapping getStateColor uses for line colours.
     */
    private Bitmap[] histBitmap;
    private Bitmap writeRedBitmap;
    private Bitmap writeYellowBitmap;
    private Bitmap writeGreenBitmap;
    private Bitmap lastBitmap;

    private int xAxisSize;
    private int yAxisSize;
    private int contentPadding;
    /**
     * Pixel width of a history dot. It also serves as the left inset of the x scale, so day 0 sits
     * half a dot inside the content area.
     */
    private int historyPointSize;
    private VoltageEntity nearbyVoltageEntity;
    private RectF graphRectF;
    private RectF rightRectF;
    private RectF bottomRectF;
    private RectF contentRectF;
    private int textSize;
    private int labelTextSize;
    private int labelWidth;
    private int labelHeight;
    private int drawLineSize;
    private int showDay;
    protected final GraphTextHelper graphTextHelper = new GraphTextHelper();

    /**
     * nearByTime and oldestTime bound the x axis. yAxisHighLevel and yAxisLowLevel bound the y
     * axis and keep their 16 and 10 defaults until data arrives.
     */
    private long oldestTime = 0;
    private long nearByTime = 0;
    private float highLevel = 0;
    private float lowLevel = 0;
    private int yAxisHighLevel = 16;
    private int yAxisLowLevel = 10;

    protected final TextPaint paint = new TextPaint();
    protected final Path path = new Path();

    private int LABEL_TEXT_COLOR = Color.parseColor("#FFFFFF");
    private int halfWhiteColor = Color.parseColor("#7fFFFFFF");

    float[] judgeLevel = VoltageUtil.JUDEG_LEVEL;
    int[] abandonedY = VoltageUtil.ABANDONEDY;
    /**
     * Starts at 10 and is replaced by the width of the chosen newest-point dot. It is the right
     * inset of the x scale, so the newest day ends half a dot before the content edge.
     */
    private float lastBitmapSize = 10;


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
     * Decodes every bitmap once. historyPointSize, labelWidth and labelHeight come from those
     * bitmaps, so this must finish before any drawing.
     */
    private void baseInit(AttributeSet attrs) {
        context = getContext();
        graphRectF = new RectF();
        rightRectF = new RectF();
        bottomRectF = new RectF();
        contentRectF = new RectF();
        textSize = GraphUtils.dip2px(getContext(), AXIS_TEXT_SIZE);
        labelTextSize = GraphUtils.dip2px(getContext(), LABEL_TEXT_SIZE);
        drawLineSize = GraphUtils.dip2px(getContext(), DRAW_LINE_SIZE);

        greenBitmap = decodeResource(getContext().getResources(), R.mipmap.green_dot);
        yellowBitmap = decodeResource(getContext().getResources(), R.mipmap.yellow_dot);
        redBitmap = decodeResource(getContext().getResources(), R.mipmap.red_rot);

        writeGreenBitmap = decodeResource(getContext().getResources(), R.mipmap.write_dot_green);
        writeYellowBitmap = decodeResource(getContext().getResources(), R.mipmap.write_dot_yellow);
        writeRedBitmap = decodeResource(getContext().getResources(), R.mipmap.write_dot_red);
        histBitmap = new Bitmap[]{writeRedBitmap, writeYellowBitmap, writeGreenBitmap};

        historyPointSize = writeGreenBitmap.getWidth();
        // Decoded without the density override used above, so the label bitmap is scaled to the
        // display density like a normal resource.
        labelBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.lable);
        labelWidth = labelBitmap.getWidth();
        labelHeight = labelBitmap.getHeight();


        initAttrs(attrs);
        AppLogs.d(TAG, "historyPointSize" + historyPointSize);
    }

    /**
     * Sets the target density to the resource's own density, so BitmapFactory does not rescale the
     * image and its pixel size stays as stored.
     */
    private Bitmap decodeResource(Resources resources, int id) {
        TypedValue value = new TypedValue();
        resources.getValue(id, value, true);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTargetDensity = value.density;
        return BitmapFactory.decodeResource(resources, id, opts);
    }

    private void initAttrs(AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                .VoltageGraph);
        // A zero result falls back to the dp default, whether the attribute is absent or
        // explicitly set to 0.
        xAxisSize = typedArray.getDimensionPixelSize(R.styleable.VoltageGraph_bottomSize, 0);
        if (xAxisSize == 0) {
            xAxisSize = GraphUtils.dip2px(context, DEFAULT_X_AXIS_SIZE);
        }
        yAxisSize = typedArray.getDimensionPixelSize(R.styleable.VoltageGraph_rightSize, 0);
        if (yAxisSize == 0) {
            yAxisSize = GraphUtils.dip2px(context, DEFAULT_Y_AXIS_SIZE);
        }

        contentPadding = typedArray.getDimensionPixelSize(R.styleable
                .VoltageGraph_contentPadding, 0);
        if (contentPadding == 0) {
            contentPadding = GraphUtils
                    .dip2px(context, CONTENT_PADDING);
        }

        typedArray.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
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
        // The content has padding only on the top and left; its right and bottom edges meet the
        // axis strips directly.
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


    /**
     * A null or empty list returns early, leaving the previous readings and showDay in place.
     * postInvalidate schedules a redraw and may be called off the UI thread.
     */
    public void setGraphData(List<VoltageEntity> datas, int showDay) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        this.showDay = showDay;

        voltages = getShowData(datas);
        prepareGraphData();
        postInvalidate();
    }

    /**
     * Keeps only the entries on the same side of the voltage type divider as the first entry.
     */
    private List<VoltageEntity> getShowData(List<VoltageEntity> datas) {
        List<VoltageEntity> showData = new ArrayList<>();
        if (datas != null && !datas.isEmpty()) {
            VoltageEntity voltageEntity = datas.get(0);
            boolean isShowLow;

            if (Float.compare(voltageEntity.getVoltage(), VoltageUtil.V_TYPE_DIVIDER) < 0) {
                isShowLow = true;
            } else {
                isShowLow = false;
            }

            for (VoltageEntity entity : datas) {
                boolean currentEntityIsLow;
                currentEntityIsLow = Float.compare(entity.getVoltage(), VoltageUtil
                        .V_TYPE_DIVIDER) < 0;

                // Equal booleans give false under XOR, so an entry is kept when it lies on the
                // same side as the first. A voltage exactly equal to the divider counts as the
                // high side.
                if (!(currentEntityIsLow ^ isShowLow)) {
                    showData.add(entity);
                }
            }
        }

        return showData;
    }

    private void prepareGraphData() {
        prepareVoltageData();
    }

    public int getCurrentShowDays() {
        return voltages != null ? voltages.size() : 0;
    }

    /**
     * Scans all readings once to find the newest time and its entity plus the highest and lowest
     * voltage. It then rounds those into integer axis bounds and picks the dot for the newest
     * reading.
     */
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
            if (voltageData.getTime() > nearByTime) {
                nearByTime = voltageData.getTime();
                nearbyVoltageEntity = voltageData;
            }
            if (voltageData.getVoltage() > highLevel) {
                highLevel = voltageData.getVoltage();
            }
            // lowLevel starts at 0, and the "== 0" test lets the first reading seed it instead of
            // 0 staying the minimum.
            if (voltageData.getVoltage() < lowLevel || lowLevel == 0) {
                lowLevel = voltageData.getVoltage();
            }
        }

        // The axis gets 1.5 V headroom above the peak and 0.5 V below the low, truncated to ints.
        // For 12.8 and 12.6: 14 and 12 give a span of 2, so (5-2)/2f = 1.5 is truncated to 1 and
        // the bounds become 15 and 11. Spans of 6 or more are kept as they are.
        int tempYAxisHighLevel = (int) (highLevel + 1.5);
        int tempYAxisLowLevel = (int) (lowLevel - 0.5);
        int value = tempYAxisHighLevel - tempYAxisLowLevel;
        if (value < 6) {
            yAxisHighLevel = tempYAxisHighLevel + (int) ((5 - value)/2f);
            yAxisLowLevel = tempYAxisLowLevel - (int) ((5 - value)/2f);
        } else {
            yAxisHighLevel = tempYAxisHighLevel;
            yAxisLowLevel = tempYAxisLowLevel;
        }

        // The newest reading's state picks a green, yellow or red dot, and lastBitmapSize follows
        // that dot's width.
        if (VoltageUtil.isHealthState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity
                .getVoltageType())) {
            lastBitmap = greenBitmap;
        } else if (VoltageUtil.isCheckState(nearbyVoltageEntity.getVoltage(), nearbyVoltageEntity
                .getVoltageType())) {
            lastBitmap = yellowBitmap;
        } else {
            lastBitmap = redBitmap;
        }

        lastBitmapSize = lastBitmap.getWidth();

        // With showDay 7 the period is 6, so the window starts exactly 6 days before the newest
        // reading.
        oldestTime = nearByTime - getShowDaysPeriod() * ONE_DAY;
        AppLogs.d(TAG, "lastBitmapSize" + lastBitmapSize);
        AppLogs.d(TAG, "nearByTime" + GraphUtils.getMonthDayFormat(nearByTime) + "oldestTime" +
                GraphUtils.getMonthDayFormat(oldestTime) + "highLevel" + highLevel + "lowLevel" +
                lowLevel);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawGraphData(canvas);
    }

    /**
     * The border is drawn even with no data; axes and content are drawn only once readings exist.
     */
    private void drawGraphData(Canvas canvas) {
        drawBackground(canvas);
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
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRoundRect(graphRectF, 10, 10, paint);
    }


    /**
     * Order sets layering: the stripes sit under the line, the dots sit on the line, and the value
     * label is drawn last so it covers anything beneath it.
     */
    private void drawContent(Canvas canvas) {
        drawContentBackGround(canvas);
        drawLine(canvas);
        drawLastCircle(canvas);
        drawHistoryCircle(canvas);
        drawLastLabel(canvas);
    }

    /**
     * Draws history dots only in the seven-day view. Readings outside the window are skipped, and
     * so is the newest one, which drawLastCircle already marks.
     */
    private void drawHistoryCircle(Canvas canvas) {
        int size = voltages.size();
        if (showDay != SEVEN_DAY || size == 0) {
            return;
        }

        paint.reset();
        int periodTime = getShowDaysPeriod();
        // Spreads the period across the width left after both half-dot insets. For a 600 px width,
        // a 30 px newest dot, a 20 px history dot and a period of 6: (600-15-10)/6 ≈ 95.8 px per
        // day, so day 6 lands at left+585, 15 px from the right edge.
        float xDistance = (contentRectF.right - contentRectF.left - lastBitmapSize / 2f -
                historyPointSize / 2) / periodTime;
        int showVoltageLevel = yAxisHighLevel - yAxisLowLevel;
        // Pixels per volt. With a 300 px height and bounds of 16 and 10 this gives 50 px, so 12.5
        // V is plotted (16-12.5)*50 = 175 px below the top.
        float yDistance = (contentRectF.bottom - contentRectF.top) / showVoltageLevel;

        Bitmap drawBitmap;
        for (int i = 0; i < size; i++) {
            VoltageEntity voltageData = voltages.get(i);
            if (!isLastTime(voltageData) || voltageData.equals(nearbyVoltageEntity)) {
                continue;
            }

            int days = GraphUtils.getPeriodDay(voltageData.getTime(), oldestTime);
            int x = (int) (contentRectF.left + days * xDistance + historyPointSize / 2);
            int y = (int) ((yAxisHighLevel - voltageData.getVoltage()) * yDistance + contentRectF
                    .top);

            int voltageState = VoltageUtil.getVoltageState(voltageData.getVoltage(),
                    voltageData.getVoltageType());

            drawBitmap = histBitmap[voltageState];

            // Offsets by half the dot size so the bitmap is centred on the computed point.
            canvas.drawBitmap(drawBitmap, x - historyPointSize / 2, y - historyPointSize / 2,
                    paint);
        }
    }

    /**
     * 绘制内容中的背景颜色
     *
     * @param canvas
     */
    private void drawContentBackGround(Canvas canvas) {
        // Splits the width into 73 units and draws 15 stripes, each 3 units wide and starting
        // every 5 units. The last stripe spans units 70 to 73 and ends exactly at the right edge.
        paint.reset();
        paint.setColor(CONTENT_BACK_GROUND_COLOR);
        int distance = 73;
        float yDistance = (contentRectF.right - contentRectF.left) / distance;

        int shortDistance = 3;
        int longDistance = 5;

        float start;
        float end;
        for (int i = 0; i < 15; i++) {
            start = contentRectF.left + longDistance * yDistance * i;
            end = start + shortDistance * yDistance;
            canvas.drawRect(start, contentRectF.top, end, contentRectF.bottom, paint);
        }
    }

    /**
     * 绘制最新的点
     *
     * @param canvas
     */
    private void drawLastCircle(Canvas canvas) {
        if (voltages.isEmpty()) {
            return;
        }

        paint.reset();
        int periodTime = getShowDaysPeriod();
        float xDistance = (contentRectF.right - contentRectF.left - lastBitmapSize / 2f -
                historyPointSize / 2) / periodTime;
        // Uses the same x and y formulas as drawLine, so the newest dot sits on the end of the
        // line.
        float x = contentRectF.left + GraphUtils.getPeriodDay(nearByTime, oldestTime) * xDistance
                + historyPointSize / 2;
        int levelDivider = yAxisHighLevel - yAxisLowLevel;
        float yDistance = (contentRectF.bottom - contentRectF.top) / levelDivider;
        int y = (int) ((yAxisHighLevel - nearbyVoltageEntity.getVoltage()) * yDistance + contentRectF.top);

        canvas.drawBitmap(lastBitmap, x - lastBitmap.getWidth() / 2, y - lastBitmap.getHeight() /
                2, paint);
    }

    /**
     * Places the label bitmap centred horizontally on the newest point, with its bottom
     * LABEL_BOTTOM_MARGIN raw pixels above the point's centre. The one-decimal voltage is then
     * written over it.
     */
    private void drawLastLabel(Canvas canvas) {
        if (nearbyVoltageEntity == null) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        int periodTime = getShowDaysPeriod();
        float xDistance = (contentRectF.right - contentRectF.left - lastBitmapSize / 2f -
                historyPointSize / 2) / periodTime;
        float labelX = contentRectF.left + historyPointSize / 2 + GraphUtils.getPeriodDay
                (nearByTime, oldestTime) * xDistance - labelWidth / 2;
        int levelDivider = yAxisHighLevel - yAxisLowLevel;
        float yDistance = (contentRectF.bottom - contentRectF.top) / levelDivider;
        int labelY = (int) (contentRectF.top + (yAxisHighLevel - nearbyVoltageEntity.getVoltage
                ()) * yDistance - labelHeight - LABEL_BOTTOM_MARGIN);
        canvas.drawBitmap(labelBitmap, labelX, labelY, paint);

        paint.setTextSize(labelTextSize);
        paint.setColor(LABEL_TEXT_COLOR);

        paint.setAntiAlias(true);
        float labelTextX = labelX + labelWidth / 2;
        // Text is centred on the label's midline and positioned 7 dp below the label's top edge.
        float labelTextY = labelY + GraphUtils.dip2px(context, 7);
        float angle = 4;
        String voltageStr = VoltageUtil.getOneDecimal(nearbyVoltageEntity.getVoltage());
        graphTextHelper.drawText(canvas, paint, voltageStr,
                labelTextX, labelTextY,
                angle, TextAxisType.CENTER);
    }

    /**
     * Measures the age of a reading against the first list entry. It is kept when that age is from
     * 0 up to, but not including, showDay days. A reading newer than index 0 gives a negative age
     * and is excluded.
     */
    private boolean isLastTime(VoltageEntity voltageData) {
        long time = voltages.get(0).getTime();
        long last = time - voltageData.getTime();
        return last >= 0 && last < ONE_DAY * showDay;
    }

    /**
     * 绘制连接点的线
     *
     * @param canvas
     */
    private void drawLine(Canvas canvas) {
        // Builds a path through the readings in list order. On a state change, the run so far is
        // drawn in its own colour, a gradient segment joins the two points, and a new run starts
        // at the current point.
        int size = voltages.size();
        if (size == 0) {
            return;
        }

        resetDrawLinePaint();
        path.reset();

        int periodTime = getShowDaysPeriod();
        float xDistance = (contentRectF.right - contentRectF.left - lastBitmapSize / 2f -
                historyPointSize / 2) / periodTime;
        float yDistance;

        int showVoltageLevel = yAxisHighLevel - yAxisLowLevel;
        yDistance = (contentRectF.bottom - contentRectF.top) / showVoltageLevel;

        int lastState = 0;
        int currentState;
        int lastColor = GOOD_STATE_COLOR;
        int currentColor;
        int lastX = 0;
        int lastY = 0;
        for (int i = 0; i < size; i++) {
            VoltageEntity voltageData = voltages.get(i);
            int days = GraphUtils.getPeriodDay(voltageData.getTime(), oldestTime);
            int x = (int) (contentRectF.left + days * xDistance + historyPointSize / 2);
            int y = (int) ((yAxisHighLevel - voltageData.getVoltage()) * yDistance + contentRectF
                    .top);

            // The first reading always starts the path, even if isLastTime would reject it, and
            // its state sets the first run's colour.
            if (i == 0) {
                path.moveTo(x, y);
                lastState = VoltageUtil.getVoltageState(voltageData.getVoltage(), voltageData
                        .getVoltageType());
                lastColor = getStateColor(lastState);
                lastX = x;
                lastY = y;
                paint.setColor(lastColor);
            } else {
                currentState = VoltageUtil.getVoltageState(voltageData.getVoltage(), voltageData
                        .getVoltageType());
                // Readings outside the window are neither added to the path nor allowed to update
                // lastX, lastY or lastState.
                if (isLastTime(voltageData)) {
                    if (currentState != lastState) {
                        //绘制前面的线
                        canvas.drawPath(path, paint);

                        path.reset();
                        path.moveTo(lastX, lastY);
                        path.lineTo(x, y);

                        resetDrawLinePaint();
                        currentColor = getStateColor(currentState);
                        LinearGradient linearGradient = new LinearGradient(lastX, lastY, x, y,
                                lastColor, currentColor, Shader.TileMode.REPEAT);


                        // When a shader is set it supplies the stroke colours, so the colour set
                        // next only contributes its alpha.
                        paint.setShader(linearGradient);
                        paint.setColor(CHECK_STATE_COLOR);
                        canvas.drawPath(path, paint);
                        // On the last reading the gradient segment already reaches the end point,
                        // so returning skips redrawing an empty run.
                        if (i == size - 1) {
                            return;
                        }
                        path.reset();
                        path.moveTo(x, y);
                        resetDrawLinePaint();
                        paint.setColor(currentColor);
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
        }
        // Draws the final run in the current colour; the check skips drawing when the path is
        // empty.
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Resetting also clears any gradient shader left from the previous segment.
     */
    private void resetDrawLinePaint() {
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(drawLineSize);
        paint.setAntiAlias(true);
    }

    /**
     * States 0, 1 and 2 map to bad, check and good colours. Any other value falls back to the bad
     * colour.
     */
    private int getStateColor(int currentState) {
        int currentColor;
        switch (currentState) {
            case 0:
                currentColor = BAD_STATE_COLOR;
                break;
            case 1:
                currentColor = CHECK_STATE_COLOR;
                break;
            case 2:
                currentColor = GOOD_STATE_COLOR;
                break;
            default:
                currentColor = BAD_STATE_COLOR;
        }
        return currentColor;
    }

    private void drawYAxis(Canvas canvas) {
        drawYAxisText(canvas);
    }

    private void drawYAxisLine(Canvas canvas) {
        paint.reset();
        paint.setColor(axisTextColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);

        canvas.drawLine(rightRectF.left, rightRectF.top, rightRectF.left, rightRectF.bottom,
                paint);


    }

    private void drawYAxisText(Canvas canvas) {
        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);

        // Uses the right strip's height, which shares its top and bottom with the content area, so
        // the labels line up with plotted voltages.
        int levelDivider = yAxisHighLevel - yAxisLowLevel;
        float yDistance = (rightRectF.bottom - rightRectF.top) / levelDivider;

        float x;
        float y;
        int length = judgeLevel.length;
        x = rightRectF.left + GraphUtils.dip2px(context, 10);
        // First pass: writes the judgeLevel thresholds at their exact float positions, skipping
        // any outside the current axis bounds.
        for (int i = 0; i < length; i++) {
            float v = judgeLevel[i];
            if (Float.compare(v, yAxisHighLevel) > 0 || Float.compare(v, yAxisLowLevel) < 0) {
                continue;
            }
            y = rightRectF.top + (yAxisHighLevel - v) * yDistance;
            graphTextHelper.drawText(canvas, paint, String.valueOf(v),
                    x, y,
                    4, TextAxisType.LEFT_CENTER);
        }

        // Second pass: writes every whole volt from the low bound to the high bound inclusive,
        // with ".0" added, except the levels listed in abandonedY.
        for (int i = yAxisLowLevel; i <= yAxisHighLevel; i++) {
            if (isAbandoned(i)) {
                continue;
            }
            y = rightRectF.top + (yAxisHighLevel - i) * yDistance;
            graphTextHelper.drawText(canvas, paint, String.valueOf(i) + ".0",
                    x, y,
                    4, TextAxisType.LEFT_CENTER);
        }


    }

    /**
     * Linear scan of abandonedY; it returns true on the first match.
     */
    private boolean isAbandoned(int voltageLevel) {
        boolean isAbandoned = false;
        for (int abandoned : abandonedY) {
            if (abandoned == voltageLevel) {
                isAbandoned = true;
                break;
            }
        }
        return isAbandoned;
    }

    private void drawXAxis(Canvas canvas) {
        drawXAxisText(canvas);
    }

    /**
     * Writes 7 date labels evenly across the bottom strip at width/6 spacing, covering oldestTime
     * to the newest day.
     */
    private void drawXAxisText(Canvas canvas) {
        int period = getShowDaysPeriod();
        float distance = (bottomRectF.right - bottomRectF.left) / 6F;

        paint.reset();
        paint.setTextSize(textSize);
        paint.setColor(axisTextColor);
        paint.setAntiAlias(true);


        float y = bottomRectF.top + GraphUtils.dip2px(context, 10);
        float x;
        for (int i = 0; i < 7; i++) {
            // The multiplication runs in long before dividing by 6. A 30-day period therefore
            // steps 5 days per label, and a 90-day period steps 15.
            String time = GraphUtils.getMonthDayFormat(oldestTime + ONE_DAY * i * period / 6);
            x = bottomRectF.left + i * distance;
            graphTextHelper.drawText(canvas, paint, time,
                    x, y,
                    4, TextAxisType.CENTER_TOP);
        }

    }

    /**
     * Codes other than 7, 31 and 91, including an unset 0, fall back to a 6-day period, which
     * keeps every x-scale division by it nonzero.
     */
    private int getShowDaysPeriod() {
        int changeTime;
        switch (showDay) {
            case SEVEN_DAY:
                changeTime = 6;
                break;
            case THIRTY_DAY:
                changeTime = 30;
                break;
            case NINETY_DAY:
                changeTime = 90;
                break;
            default:
                changeTime = 6;
                break;
        }
        return changeTime;
    }
}
