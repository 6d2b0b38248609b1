/*
 * Draws download progress as a filled pie wedge growing clockwise from twelve o'clock, becoming a
 * full disc at 100. Colours, border width, spacing and starting progress come from XML styled
 * attributes in initAttributes. onMeasure recomputes the centre, radii and arc bounds through
 * updateBounds, and onDraw reads them. Progress of 0 or less, or above 100, draws nothing.
 * setBorderColor keeps strokePaint in sync, but onDraw paints only with fillPaint.
 */
package com.midalio.android.fate_it.ex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.midalio.android.fate_it.utils.DensityUtils;
import com.ralrarix.xl.R;

public class CircleProgressView extends View {

	/**
	 * ARGB strings: a translucent black fill and opaque white border by default.
	 */
	private static final int DEFAULT_CIRCLE_COLOR = Color.parseColor("#64000000");
	private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#ffffffff");

    /**
     * Square arc rectangle, centred in the view with side 2 × circleRadius; null until the first
     * measure with a positive size.
     */
    private RectF bounds;

    private int progress;
    private int circleColor = DEFAULT_CIRCLE_COLOR;
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth;
    private int outerRadius;
    private int circleRadius;
    private int spacing;

    private Paint strokePaint;
    private Paint fillPaint;

    private float centerX;
    private float centerY;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Border width and spacing start from a 0 dp default and change only if the XML sets them.
        borderWidth = DensityUtils.dp2px(context, 0f);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        spacing = DensityUtils.dp2px(context, 0f);

        if (attrs != null) {
            // getIndexCount and getIndex visit only the attributes actually present in the XML, so
            // absent ones keep their defaults.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);
            if (a != null) {
                final int count = a.getIndexCount();
                for (int i=0;i<count;i++) {
                    int index = a.getIndex(i);
                    switch (index) {
                        case R.styleable.CircleProgressView_borderColor:
                            // strokePaint already exists at this point, so the setter can update
                            // it directly; circleColor is assigned plainly and applied to
                            // fillPaint after the loop.
                            setBorderColor(a.getColor(index, DEFAULT_BORDER_COLOR));
                            break;
                            
                        case R.styleable.CircleProgressView_borderWidth:
                            borderWidth = a.getDimensionPixelSize(index, borderWidth);
                            break;
                            
                        case R.styleable.CircleProgressView_circleColor:
                            circleColor = a.getColor(index, DEFAULT_CIRCLE_COLOR);
                            break;
                            
                        case R.styleable.CircleProgressView_progress:
                            // The XML progress goes through setProgress, which also schedules a
                            // redraw.
                            setProgress(a.getInt(index, 0));
                            break;
                            
                        case R.styleable.CircleProgressView_spacing:
                            spacing = a.getDimensionPixelSize(index, spacing);
                            break;
                    }
                }
            }
            a.recycle();
        }

        // Applied after the loop so XML values override the defaults set in the field
        // initialisers.
        fillPaint.setColor(circleColor);

        strokePaint.setColor(borderColor);
        strokePaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();

        if (progress>0 && progress<100) {
            // Worked case: progress 25 gives 25 / 100 × 360 = 90°, a quarter wedge from -90° (top)
            // to 0° (three o'clock). Passing true as useCenter joins the arc to the centre, which
            // makes a wedge rather than a ring segment.
            float sweepAngle = (float) (progress / 100.0 * 360.0);
            canvas.drawArc(bounds, -90f,  sweepAngle, true, fillPaint);
        } else if (progress == 100) {
        	// At 100 a full circle of circleRadius is drawn, the same size as bounds, so the disc
        	// matches the last wedge.
        	canvas.drawCircle(centerX, centerY, circleRadius, fillPaint);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The radii depend on the measured size, so they are recomputed on every measure pass.
        updateBounds();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        strokePaint.setColor(borderColor);
    }

    /**
     * Only stored: the new width takes effect at the next measure, and strokePaint keeps its old
     * stroke width.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        fillPaint.setColor(circleColor);
    }

    /**
     * postInvalidate lets progress be set from threads other than the UI thread.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Takes effect only when updateBounds next runs during a measure pass.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    private void updateBounds() {

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        // With an unmeasured or zero size, the previous radii and bounds are kept.
        if (width == 0 || height == 0) {
            return;
        }

        if (width < 0 || height<0) {
            return;
        }

        // For a 100×100 view with border 4 and spacing 6: radius 50, outerRadius 46, circleRadius
        // 40, bounds 10..90. The bounds are centred like the full circle drawn at 100.
        int radius = Math.min(width, height) / 2;

        outerRadius = radius - borderWidth;

        circleRadius = outerRadius - spacing;
        
        centerX = width / 2f;
        centerY = height / 2f;
        bounds = new RectF(centerX-circleRadius, centerY-circleRadius, centerX+circleRadius, centerY+circleRadius);
    }
}
