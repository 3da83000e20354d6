/*
 * Dims the whole view except a wide, short scan rectangle, outlines that rectangle in white, and
 * sweeps a thin indicator line up and down inside it. onMeasure sizes and places the rectangle.
 * The animator, started on attach and cancelled on detach, feeds onAnimationUpdate, which turns
 * its fraction into the indicator's y position in value and redraws. getScanRect hands the same
 * rectangle to callers through the ScanView interface.
 */
package com.ralrevel.vinocr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ralrevel.common_eval_sdk.R;
import com.ralrevel.vinocr.interfaces.SimpleFrameCropRect;

public class ScanRectView extends View implements ValueAnimator.AnimatorUpdateListener, SimpleFrameCropRect.ScanView {
    private static final String TAG="ScanRectView";
    /**
     * Width-to-height ratio of the scan rectangle; for example, a 900 px wide rectangle ends up
     * 103 px tall.
     */
    private final float aspectRatio;
    private Paint paint;
    private Paint rectPaint;
    private ValueAnimator anim;
    private Rect rect;
    /**
     * Current y coordinate of the indicator in view pixels, lying between rect.top and
     * rect.bottom.
     */
    private float value;

    public ScanRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        aspectRatio=8.75F;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        anim = ValueAnimator.ofFloat(0,1);
        rect =new Rect();
        // Alpha 0x33 gives a light translucent black for the area outside the scan rectangle.
        paint.setColor(0x33000000);
        paint.setStyle(Paint.Style.FILL);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(Color.WHITE);
        anim.setDuration(1500);
        // REVERSE together with INFINITE runs 0 to 1 and back without end, so the line sweeps
        // down, then up, taking 1500 ms for each leg.
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.addUpdateListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int MaxWidth=dip(300F);
        // Only the horizontal extent, inset by the padding, is set here; top and bottom are filled
        // in below.
        rect.set(getPaddingLeft(),0,viewWidth-getPaddingRight(),0);

        int rectWidth=rect.width();
        // Wider than 300 dp is capped and centred. At density 3 and a 1080 px view, MaxWidth is
        // 900 and left is 540 - 450 = 90, giving 90..990.
        if(rectWidth>MaxWidth){
            int left=(int)(viewWidth/2F-MaxWidth/2F+.5F);
            rect.set(left,0,left+MaxWidth,0);
            rectWidth=MaxWidth;
        }
        // 900 / 8.75 = 102.86, plus 0.5 truncates to 103.
        int h= (int) (rectWidth/aspectRatio+.5);
        int center=viewHeight / 2;
        // The bottom edge sits on the vertical centre, so the rectangle lies just above the middle
        // of the view and is not centred on it.
        rect.set(rect.left,center-h, rect.right, center);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        anim.start();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Path rectPath=new Path();
        rectPath.addRect(rect.left,rect.top,rect.right,rect.bottom,Path.Direction.CW);
        Path path =new Path();
        path.addRect(0F,0F,getWidth(),getHeight(),Path.Direction.CW);
        // Subtracting the scan rectangle from the full-view rectangle leaves a frame-shaped area,
        // so the dim fill leaves the rectangle clear.
        path.op(rectPath,Path.Op.DIFFERENCE);
        canvas.drawPath(path,paint);
        canvas.drawRect(rect,rectPaint);
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.shap_scan_indicator);
        // The indicator is inset 10 dp from each side and spans value ± 0.5 dp. At density 3,
        // dip(0.5) gives (int)(1.5 + 0.5) = 2, so the band is 4 px tall.
        int padding = dip(10.0F);
        int indicatorHeight = dip(0.5F);
        d.setBounds(rect.left + padding, (int) value - indicatorHeight, rect.right - padding, (int) value + indicatorHeight);
        d.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before super so that no further updates call invalidate on a detached view.
        anim.cancel();
        super.onDetachedFromWindow();
    }

    private  int dip(float v){
        // Converts dp to pixels, rounding to nearest. For example, 300 dp at density 2.75 is 825 +
        // 0.5, which truncates to 825.
        return (int)(getContext().getResources().getDisplayMetrics().density*v+.5);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float v=(float) animation.getAnimatedValue();
        // Maps the fraction onto the rectangle; with top 1000, height 103 and fraction 0.5, value
        // is 1051.5.
        value=v*rect.height()+rect.top;
        invalidate();
    }

    @Override
    public Rect getScanRect() {
        // Returns the live field, which the next measure pass rewrites in place.
        return rect;
    }
}
