/*
 * Builds a title bar by inflating a layout into itself and setting up the child views from XML
 * attributes once in the constructor; afterwards the public methods only change the title text and
 * the click listeners. The right icon and the right text stay as the layout has them unless their
 * attribute is present, which makes them visible. The back button gets a default listener that
 * finishes the hosting activity, and setBackListener swaps it out.
 */
package com.ly.baselibrary.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ly.baselibrary.R;

/**
 * Title bar: back button, centred title, and on the right an icon (rightImage, its word
 * rightImageDescription, 搜索 unless set) or a text button (rightText), each shown only when set
 * in XML. Back finishes the activity unless setBackListener replaces it.
 */
public class TitleView extends FrameLayout {
    private TextView textTitle;
    private ImageView buttonRightImage;
    private TextView buttonRight;
    private View buttonBack;

    public TitleView(Context context) {
        // Delegates so both constructors inflate and read attributes; with null attrs no attribute
        // has a value, so the title is empty and nothing extra shows on the right.
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's views as children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.title_view, this, true);
        textTitle = findViewById(R.id.textTitle);
        buttonRightImage = findViewById(R.id.buttonRightImage);
        buttonRight = findViewById(R.id.buttonRight);
        buttonBack = findViewById(R.id.buttonBack);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
        textTitle.setText(array.getString(R.styleable.TitleView_title));
        // 0 is the default returned when the attribute is absent, so zero means no icon.
        int rightImage = array.getResourceId(R.styleable.TitleView_rightImage, 0);
        if (rightImage != 0) {
            buttonRightImage.setImageResource(rightImage);
            buttonRightImage.setVisibility(VISIBLE);
        }
        String rightImageDescription = array.getString(R.styleable.TitleView_rightImageDescription);
        // Without the attribute the description from the layout stays.
        if (rightImageDescription != null) {
            buttonRightImage.setContentDescription(rightImageDescription);
        }
        String rightText = array.getString(R.styleable.TitleView_rightText);
        if (rightText != null) {
            buttonRight.setText(rightText);
            buttonRight.setVisibility(VISIBLE);
        }
        // The array must not be read after recycle, so this comes after the last read.
        array.recycle();

        setBackListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the view's context is not an Activity itself, such as a wrapping context,
                // the default back click does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public String getTitle() {
        // A missing title gives "" here, since TextView stores null text as empty.
        return textTitle.getText().toString();
    }

    public void setTitle(String title) {
        textTitle.setText(title);
    }

    public void setBackListener(OnClickListener listener) {
        // A view keeps one click listener, so this replaces the default finish behaviour rather
        // than adding to it.
        buttonBack.setOnClickListener(listener);
    }

    public void setRightImageListener(OnClickListener listener) {
        buttonRightImage.setOnClickListener(listener);
    }

    public void setRightListener(OnClickListener listener) {
        buttonRight.setOnClickListener(listener);
    }
}
