/*
 * Draws an index bar whose letters share the view's height in equal slots, and turns a touch's y
 * position into a slot index with the same slot math, so what is drawn and what is touched line
 * up. The letters array, replaced by setLetters, sets the number of slots. choose holds the
 * touched slot for highlighting, and is -1 while no finger is down. The titles map is filled by
 * the caller through setTitle and read back through getTitleIndex, apart from drawing and touch.
 */
package com.ly.baselibrary.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * A vertical A-Z (and #) index bar. Touching or sliding over it reports the letter under the
 * finger; setTitle records which list row each letter's header is at.
 */
public class SlideBarView extends View {

    public interface OnLetterChangedListener {
        void onChanged(String letter, int index);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private String[] letters = LETTERS;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<String, Integer> titles = new HashMap<>();
    private OnLetterChangedListener listener;
    /**
     * -1 means nothing is chosen, so onDraw gives every letter the same colour.
     */
    private int choose = -1;

    public SlideBarView(Context context) {
        super(context);
        init();
    }

    public SlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the letters shown, one character each, for example "热ABC".
     */
    public void setLetters(String letters) {
        // Each char becomes its own slot, so the slot count follows the string length.
        this.letters = new String[letters.length()];
        for (int i = 0; i < letters.length(); i++) {
            this.letters[i] = String.valueOf(letters.charAt(i));
        }
        invalidate();
    }

    public void setTitle(String letter, int index) {
        // A second call for the same letter replaces the row stored before.
        titles.put(letter, index);
    }

    /**
     * The row of the letter's header, or null when no row starts with that letter.
     */
    public Integer getTitleIndex(String letter) {
        return titles.get(letter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Slot height, e.g. a 540 px tall bar with the 27 default letters gives 20 px slots.
        float itemHeight = getHeight() / (float) letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? 0xFF1565C0 : 0xFF666666);
            // Puts the glyphs' vertical centre on the slot's centre: itemHeight * i + itemHeight /
            // 2 is the middle, and because ascent is negative, subtracting (descent + ascent) / 2
            // moves the baseline down by about half the text height.
            float y = itemHeight * i + itemHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(letters[i], getWidth() / 2f, y, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same slot math as onDraw: y 250 on a 540 px bar with 27 letters gives 250 / 540 * 27 =
        // 12.5, truncated to 12, which is "M".
        int index = (int) (event.getY() / getHeight() * letters.length);
        // A finger dragged past either end gives y outside the view, so the index is clamped: y
        // 600 on 540 px gives 30, kept at 26 ("#").
        index = Math.max(0, Math.min(index, letters.length - 1));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of letter is reported, not every move.
                if (index != choose) {
                    choose = index;
                    if (listener != null) {
                        listener.onChanged(letters[index], index);
                    }
                    invalidate();
                }
                break;
            // Up, cancel and any other action clear the choice, so the highlight goes when the
            // finger lifts.
            default:
                choose = -1;
                invalidate();
                break;
        }
        // Returning true claims the gesture, so the moves and the up that follow the down also
        // come here.
        return true;
    }
}
