/*
 * Chart marker showing the highlighted entry's attached data object and its formatted y value
 * followed by a percent sign, drawn centred just above the touched point.
 */
package com.ly.liyu.view.item3_statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.ly.baselibrary.util.StringUtil;
import com.ly.liyu.R;

public class RateMarkerView extends MarkerView {
    private TextView textView;

    public RateMarkerView(Context context) {
        super(context, R.layout.text_item);

        textView = findViewById(R.id.textView);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The percent sign is only appended to the text; the y value is not scaled, so it must
        // already be a percentage.
        textView.setText(e.getData() + ": " + StringUtil.formatDouble(e.getY()) + "%");

        super.refreshContent(e, highlight);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        int saveId = canvas.save();

        // Moves left by half the text width (integer division) and up by the full height, so the
        // marker's bottom centre sits on the point.
        canvas.translate(posX - textView.getWidth() / 2, posY - textView.getHeight());

        // Draws the view through the one-argument View.draw; the saved canvas state is restored
        // afterwards, so later chart drawing is not shifted.
        draw(canvas);

        canvas.restoreToCount(saveId);
    }
}
