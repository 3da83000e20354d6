/*
 * Draws an animated ripple of up to four circles growing and fading from the view's centre. Each
 * onDraw pass draws every circle and then grows it and fades it. It adds a new opaque small circle
 * once the newest one passes the spread radius and drops the oldest when there are more than four.
 * The pass then schedules the next redraw after 80 ms, so the animation keeps looping while the
 * view is drawn.
 */
package com.privetor.customcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privetor.customcamera.util.UIUtill;

import java.util.ArrayList;
import java.util.List;

/**
 * 水波纹扩散
 */
public class WaterSpreadView extends View {
    private int colorCenter = Color.parseColor("#ff6600");
    /**
     * Starting radius of each new ripple; the constructor replaces it with 1.5 dp in pixels.
     */
    private int radiusSpread = 2;
    private int distanceSpread = 2;
    /**
     * The alpha lost per frame. A ripple starting at 255 drops 233, 211, and so on, and after 12
     * frames it is clamped to 0.
     */
    private int distanceAlpha = 22;
    /**
     * A new ripple is added once the newest one grows past this radius, and a ripple stops growing
     * once it passes twice this radius.
     */
    private int radiusMaxSpread = 10;
    private int millSecDelay = 80;
    private List<Spread> listSpread;
    private Paint paint;
    private Paint paintCenter;
    private int centerX;
    private int centerY;

    public WaterSpreadView(Context context) {
        this(context, null);
    }

    public WaterSpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterSpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        distanceSpread = UIUtill.dp2pxInt(context, 1f);
        radiusSpread = UIUtill.dp2pxInt(context, 1.5f);
        radiusMaxSpread = UIUtill.dp2pxInt(context, 6f);
        listSpread = new ArrayList<>();
        // Seeded at the spread radius with alpha 50, so the very first frame already pushes it
        // past the limit and adds the first full ripple.
        listSpread.add(new Spread(radiusMaxSpread, 50));
        paint = new Paint();
        paint.setAlpha(255);
        paint.setColor(colorCenter);
        paint.setAntiAlias(true);

        paintCenter = new Paint();
        paintCenter.setColor(colorCenter);
        paintCenter.setAntiAlias(true);
    }

    public static class Spread {
        int radius;
        int alpha;

        public Spread() {

        }

        public Spread(int radius, int alpha) {
            this.radius = radius;
            this.alpha = alpha;
        }

        @Override
        public String toString() {
            return "Spread{" +
                    "radius=" + radius +
                    ", alpha=" + alpha +
                    '}';
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The ripples are centred on the view, and that centre is recalculated on each size
        // change.
        centerX = w / 2;
        centerY = h / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int index = 0; index < listSpread.size(); index++) {
            Spread spread = listSpread.get(index);
            paint.setAlpha(spread.alpha);
            canvas.drawCircle(centerX, centerY, spread.radius, paint);

            // A ripple stops changing once it is fully transparent or past twice the spread
            // radius, but it stays in the list until it is removed as the oldest.
            if (spread.alpha > 0 && spread.radius <= radiusMaxSpread * 2) {
                int newAlpha = spread.alpha - distanceAlpha > 0 ? spread.alpha - distanceAlpha : 0;
                int newRadius = spread.radius + distanceSpread;
                spread.alpha = newAlpha;
                spread.radius = newRadius;
                listSpread.set(index, spread);
            }
        }

        // This checks the newest ripple after this frame's growth. For example, if the conversions
        // give 2, 3 and 12 px, a new ripple goes 3, 5, 7, 9, 11, 13 and triggers the next one on
        // its fifth frame.
        if (listSpread.get(listSpread.size() - 1).radius > radiusMaxSpread) {
            listSpread.add(new Spread(radiusSpread, 255));
        }

        // At most one ripple is added per frame, so removing a single oldest entry keeps the list
        // at four or fewer.
        if (listSpread.size() > 4) {
            listSpread.remove(0);
        }

        // Each draw schedules the next one, so the animation runs for as long as the view keeps
        // being drawn.
        postInvalidateDelayed(millSecDelay);
    }

}
