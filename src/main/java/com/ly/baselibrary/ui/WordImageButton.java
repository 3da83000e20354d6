package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that draws its contentDescription centred over its picture (dark text with a
 * white outline, 12sp or smaller to fit the width), so a placeholder picture still says what the
 * button does. With no picture set it draws no word.
 */
@SuppressLint("AppCompatCustomView")
public class WordImageButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageButton(Context context) {
        super(context);
    }

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (getDrawable() == null || TextUtils.isEmpty(word)) {
            return;
        }
        String text = word.toString();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        float room = getWidth() - 4 * getResources().getDisplayMetrics().density;
        float width = paint.measureText(text);
        if (width > room) {
            paint.setTextSize(paint.getTextSize() * room / width);
        }
        float x = getWidth() / 2f;
        float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(paint.getTextSize() / 4);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        canvas.drawText(text, x, y, paint);
    }
}
