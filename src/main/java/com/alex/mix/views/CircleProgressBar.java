package com.alex.mix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.alex.mix.R;

public class CircleProgressBar extends View {

    /**
     * Paint for draw sector
     */
    private Paint sector;
    private Paint paint;
    private Paint background, whiteCircle;
    private float duration = 1200;
    private short refreshInterval = 20;
    private int color_position = 1;

    /**
     * Static, so the palette is shared by every instance, and setColors on one view changes the
     * others.
     */
    private static int[] mColors = {
            R.color.progress_2,
            R.color.progress_1,
            R.color.progress_3,
            R.color.progress_4,
            R.color.progress_5,
            R.color.progress_6,
            R.color.progress_7
    };

    private int mIconID = R.drawable.ic_launcher;

    private Bitmap icon;
    private float mPhase;

    private RectF drawingRect;

    private CountDownTimer timer;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float SectorAngle = 360 * mPhase;

        canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2, background);

        // -90 + 360 is 270 degrees, the top of the circle, so the sweep starts at twelve o'clock.
        float sectorStartAngle = -90 + 360;

        canvas.drawArc(drawingRect, sectorStartAngle, SectorAngle, true, sector);
        // A radius of width / 3.1 leaves only an outer ring of the sector visible.
        canvas.drawCircle(getWidth()/2,getHeight()/2, (float) (getWidth()/3.1), whiteCircle);
        canvas.drawBitmap(icon, (getWidth() - icon.getWidth()) / 2, (getHeight() - icon.getHeight()) / 2, paint);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(parentWidth, parentHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float scaleFactorBitmap = 1.9F;

        // The icon is scaled to 1 / 1.9, about 53%, of the measured size, at least 1 px, and
        // decoded again on every measure pass.
        icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), mIconID), Math.max(1, Math.round(parentWidth /  scaleFactorBitmap)), Math.max(1, Math.round(parentHeight / scaleFactorBitmap)), true);
        drawingRect = new RectF(0, 0, parentWidth, parentHeight);
    }

    /**
     * Set the current progress to the specified value; values outside 0..1 reset it to 0.
     */
    public void setPhase(float phase) {
        mPhase = ((phase < 0f) || (phase > 1f))  ? 0f :  phase;
        invalidate();
    }

    public void startCount() {
        timer = new CountDownTimer(20000, refreshInterval) {

            float phase = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                setPhase(phase);
                // This check runs after setPhase, so a phase just past 1 is drawn as 0 by setPhase
                // before the cycle restarts. The handler queues the next tick after onTick returns,
                // so the restart is posted to run after that, and its cancel() drops that tick.
                if (phase > 1f) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cancel();
                            onFinish();
                        }
                    });
                }
                // Each tick adds refreshInterval / duration, 20 / 1200 = 1/60, so one full sweep
                // takes about 60 ticks, roughly 1.2 s, well inside the 20000 ms timer.
                phase +=  1 / duration * refreshInterval;
            }

            @Override
            public void onFinish() {
                color_position++;
                if (color_position >= mColors.length) {
                    color_position = 0;
                }

                // The finished sector's colour becomes the background, so the next sweep grows
                // over a circle already filled with the previous colour.
                background.setColor(sector.getColor());
                sector.setColor(getResources().getColor(mColors[color_position]));
                phase = 0;
                setPhase(phase);
                // The same timer restarts after each sweep, so the animation loops until the view
                // is detached.
                this.start();
            }
        }.start();
    }

    /**
     * Initialize paint objects and start the animation
     */
    private void init() {
        sector = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        background = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteCircle = new Paint(Paint.ANTI_ALIAS_FLAG);

        sector.setColor(getResources().getColor(mColors[color_position]));
        background.setStyle(Paint.Style.FILL);
        // This depends on color_position starting at 1, so index - 1 is 0.
        background.setColor(getResources().getColor(mColors[color_position - 1]));
        whiteCircle.setColor(getResources().getColor(android.R.color.white));

        startCount();
    }

    public void setColors(int[] colors) {
        if (colors.length < 2)
            throw new IllegalArgumentException("colors length must be have minimum 2 id's, current length=  " + colors.length);

        // At least two ids are required because each cycle uses the previous and the next colour.
        mColors = colors;
    }

    public void setIcon (int iconID) {
        mIconID = iconID;
        requestLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }
}
