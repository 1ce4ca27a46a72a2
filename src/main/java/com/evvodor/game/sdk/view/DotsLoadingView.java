/*
 * Draws a row of five filled circles that keep growing and shrinking. Setup reads the screen width
 * once to pick the circle radius, the spacing and the per-frame size step, then builds five Dot
 * records with staggered starting sizes. Each onDraw advances the first dot, lets dots two to four
 * follow it, mirrors it in the fifth, and calls invalidate so the next frame follows at once.
 * Unless the parent fixes the size, measurement asks for exactly one row of five circles.
 */
package com.evvodor.game.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class DotsLoadingView extends View {
    /**
     * Animation state of one circle: size is the diameter drawn this frame, diameter is its
     * largest size, restSize is the size it starts at and snaps back to, and direction is +1 while
     * growing and -1 while shrinking.
     */
    private class Dot {
        private int size;
        private int restSize;
        private int diameter;
        private int direction;
    }

    private int[] colors = new int[]{0xFFC9C9C9, 0xFFC9C9C9, 0xFFC9C9C9, 0xFFC9C9C9, 0xFFC9C9C9};
    /**
     * The paint and bounds are shared by all five draw methods; each sets its own color and fills
     * every edge of bounds before it draws.
     */
    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    private int circleRadius;
    private int circleSpacing;
    private List<Dot> dots;
    private int baseWidth = 600;
    private int screenWidth;
    private int screenDensityDpi;
    private int speed = 2;

    public DotsLoadingView(Context context) {
        super(context);
        setup(context);
    }

    public DotsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    /**
     * Order matters: the radius and spacing tiers read screenWidth, and createDots reads
     * circleRadius, so both are set before the dots are built.
     */
    private void setup(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        screenDensityDpi = metrics.densityDpi;
        circleRadius = this.getDefaultCircleRadius();
        circleSpacing = this.getDefaultCircleSpacing();

        baseWidth /= 2;

        // With baseWidth halved to 300, framePeriod is (int)(0.3 * 83) = 24, and speed is the
        // diameter divided by 24. A 50 px radius gives 100 / 24 = 4, a 24 px radius gives 2 and an
        // 18 px radius gives 1, so one full grow or shrink takes between 24 and 36 frames.
        int framePeriod = (int) ((baseWidth * 1.0 / 1000) * 83);
        speed = (int) (circleRadius * 2.0 / framePeriod);
        // Keeps the step at 1 px or more, so the sizes still move if the division truncates to
        // zero.
        speed = speed <= 0 ? 1 : speed;
        createDots();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The first dot is updated first because dots two to five read its size from this same
        // frame.
        drawFirstDot(canvas);
        drawSecondDot(canvas);
        drawThirdDot(canvas);
        drawFourthDot(canvas);
        drawFifthDot(canvas);
        // Each draw requests the next one, so the animation runs as long as the view is drawn and
        // moves one speed step per frame.
        invalidate();
    }

    /**
     * set colors of dots
     */
    public void setColors(int[] colors) {
        if (colors == null || colors.length == 0) {
            return;
        }
        // Copies element by element: entries past the fifth are ignored, and a shorter array
        // leaves the remaining colors as they were.
        for (int i = 0; i < colors.length; i++) {
            if (i >= this.colors.length) {
                return;
            }
            this.colors[i] = colors[i];
        }
    }

    /**
     * get default circle radius
     */
    public int getDefaultCircleRadius() {
        // Tiers go by screen width in pixels: 1080 gives 32, 720 gives 24, 540 gives 18, and
        // anything under 500 gives 24.
        if (screenWidth >= 1400) {
            return 50;
        } else if (screenWidth >= 1000) {
            return 32;
        } else if (screenWidth >= 700) {
            return 24;
        } else if (screenWidth >= 500) {
            return 18;
        } else {
            return 24;
        }
    }

    /**
     * get default circle spacing
     */
    public int getDefaultCircleSpacing() {
        if (screenWidth >= 1400) {
            return 12;
        } else if (screenWidth >= 1000) {
            return 12;
        } else if (screenWidth >= 700) {
            return 8;
        } else {
            return 5;
        }
    }

    private int getDefaultHeight() {
        return circleRadius * 2;
    }

    /**
     * Five diameters plus four gaps; with radius 24 and spacing 8 that is 5 * 48 + 4 * 8 = 272 px.
     * It needs the dot list, which setup builds before any measure pass.
     */
    private int getDefaultWidth() {
        return circleRadius * 2 * dots.size() + (dots.size() - 1)
                * circleSpacing;
    }

    private void createDots() {
        dots = new ArrayList<Dot>();
        // Staggered starting sizes make the wave: with diameter 48 the dots start at 48, 36, 24,
        // 12 and 0, the first one shrinking and the rest growing.
        int diameter = circleRadius * 2;
        Dot dot0 = new Dot();
        dot0.diameter = diameter;
        dot0.restSize = diameter;
        dot0.size = diameter;
        dot0.direction = -1;
        dots.add(dot0);

        Dot dot1 = new Dot();
        dot1.diameter = diameter;
        dot1.restSize = (int) (0.75 * diameter);
        dot1.size = dot1.restSize;
        dot1.direction = 1;
        dots.add(dot1);

        Dot dot2 = new Dot();
        dot2.diameter = diameter;
        dot2.restSize = (int) (0.5 * diameter);
        dot2.size = dot2.restSize;
        dot2.direction = 1;
        dots.add(dot2);

        Dot dot3 = new Dot();
        dot3.diameter = diameter;
        dot3.restSize = (int) (0.25 * diameter);
        dot3.size = dot3.restSize;
        dot3.direction = 1;
        dots.add(dot3);

        Dot dot4 = new Dot();
        dot4.diameter = diameter;
        dot4.restSize = 0;
        dot4.size = 0;
        dot4.direction = 1;
        dots.add(dot4);
    }

    private void drawFirstDot(Canvas canvas) {
        paint.setColor(colors[0]);
        Dot dot = dots.get(0);
        // Bounces between 0 and diameter: a step past either end is clamped and reverses
        // direction, so 48 shrinking by 2 reaches 0 after 24 frames and then grows again.
        dot.size += dot.direction * speed;
        if (dot.size >= dot.diameter) {
            dot.direction = -1;
            dot.size = dot.diameter;
        }
        if (dot.size <= 0) {
            dot.direction = 1;
            dot.size = 0;
        }
        int dotsWidth = circleRadius * 2 * dots.size() + (dots.size() - 1) * circleSpacing;
        // Centres the row in the view: from the view centre, step half the row width left, then
        // one radius right. In a 272 px view with radius 24 this gives 136 - 136 + 24 = 24.
        int dotCentreX = getWidth() / 2 - dotsWidth / 2
                + circleRadius;
        int dotCentreY = getHeight() / 2;
        // A square of side size around the centre; a full 360-degree arc drawn with FILL paints a
        // solid circle, and a size of 0 shows nothing.
        bounds.left = dotCentreX - dot.size / 2;
        bounds.top = dotCentreY - dot.size / 2;
        bounds.right = bounds.left + dot.size;
        bounds.bottom = bounds.top + dot.size;
        canvas.drawArc(bounds, 0, 360, false, paint);
    }

    private void drawSecondDot(Canvas canvas) {
        paint.setColor(colors[1]);
        Dot dot = dots.get(1);
        Dot dot0 = dots.get(0);

        // Each time the first dot is back at full size, this dot snaps to its starting size so the
        // staggered phases are restored every cycle; otherwise it bounces the same way as the
        // first dot.
        if (dot0.size == dot0.restSize) {
            dot.size = dot.restSize;
        } else {
            dot.size += dot.direction * speed;
            if (dot.size >= dot.diameter) {
                dot.direction = -1;
                dot.size = dot.diameter;
            }
            if (dot.size <= 0) {
                dot.direction = 1;
                dot.size = 0;
            }
        }
        int dotsWidth = circleRadius * 2 * dots.size() + (dots.size() - 1)
                * circleSpacing;
        int dotCentreX = getWidth() / 2 - dotsWidth / 2
                + (dot.diameter + circleSpacing) + circleRadius;
        int dotCentreY = getHeight() / 2;
        bounds.left = dotCentreX - dot.size / 2;
        bounds.top = dotCentreY - dot.size / 2;
        bounds.right = bounds.left + dot.size;
        bounds.bottom = bounds.top + dot.size;
        canvas.drawArc(bounds, 0, 360, false, paint);
    }

    private void drawThirdDot(Canvas canvas) {
        paint.setColor(colors[2]);
        Dot dot = dots.get(2);
        Dot dot0 = dots.get(0);
        if (dot0.size == dot0.restSize) {
            dot.size = dot.restSize;
        } else {
            dot.size += dot.direction * speed;
            if (dot.size >= dot.diameter) {
                dot.direction = -1;
                dot.size = dot.diameter;
            }
            if (dot.size <= 0) {
                dot.direction = 1;
                dot.size = 0;
            }
        }
        int dotsWidth = circleRadius * 2 * dots.size() + (dots.size() - 1)
                * circleSpacing;
        int dotCentreX = getWidth() / 2 - dotsWidth / 2
                + (dot.diameter + circleSpacing) * 2 + circleRadius;
        int dotCentreY = getHeight() / 2;
        bounds.left = dotCentreX - dot.size / 2;
        bounds.top = dotCentreY - dot.size / 2;
        bounds.right = bounds.left + dot.size;
        bounds.bottom = bounds.top + dot.size;
        canvas.drawArc(bounds, 0, 360, false, paint);
    }

    private void drawFourthDot(Canvas canvas) {
        paint.setColor(colors[3]);
        Dot dot = dots.get(3);
        Dot dot0 = dots.get(0);
        if (dot0.size == dot0.restSize) {
            dot.size = dot.restSize;
        } else {
            dot.size += dot.direction * speed;
            if (dot.size >= dot.diameter) {
                dot.direction = -1;
                dot.size = dot.diameter;
            }
            if (dot.size <= 0) {
                dot.direction = 1;
                dot.size = 0;
            }
        }
        int dotsWidth = circleRadius * 2 * dots.size() + (dots.size() - 1)
                * circleSpacing;
        int dotCentreX = getWidth() / 2 - dotsWidth / 2
                + (dot.diameter + circleSpacing) * 3 + circleRadius;
        int dotCentreY = getHeight() / 2;
        bounds.left = dotCentreX - dot.size / 2;
        bounds.top = dotCentreY - dot.size / 2;
        bounds.right = bounds.left + dot.size;
        bounds.bottom = bounds.top + dot.size;
        canvas.drawArc(bounds, 0, 360, false, paint);
    }

    private void drawFifthDot(Canvas canvas) {
        paint.setColor(colors[4]);
        Dot dot = dots.get(4);
        Dot dot0 = dots.get(0);
        // Mirrors the first dot: at its full 48 this one is 0, and at 12 this one is 36.
        dot.size = dot.diameter - dot0.size;
        int dotsWidth = circleRadius * 2 * dots.size() + (dots.size() - 1)
                * circleSpacing;
        int dotCentreX = getWidth() / 2 - dotsWidth / 2
                + (dot.diameter + circleSpacing) * 4 + circleRadius;
        int dotCentreY = getHeight() / 2;
        bounds.left = dotCentreX - dot.size / 2;
        bounds.top = dotCentreY - dot.size / 2;
        bounds.right = bounds.left + dot.size;
        bounds.bottom = bounds.top + dot.size;
        canvas.drawArc(bounds, 0, 360, false, paint);
    }

    /**
     * measure view width
     */
    private int measureWidth(int measureSpec) {
        // EXACTLY takes the parent's size, AT_MOST caps the row width at the offered size, and
        // UNSPECIFIED uses the row width as it is.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getDefaultWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * measure view height
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getDefaultHeight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
}
