/*
 * A full-screen dialog that shows one image loaded with Glide and offers a delete button.
 * showPicture records the image's position in the caller's list. Tapping delete reports that
 * position to the listener and closes the dialog; tapping the picture only closes it. onClick
 * calls the listener without a null check, so setOnButtonClickListener must be called before
 * delete can be tapped.
 */
package com.qualevel.facesignlibrary.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qualevel.facesignlibrary.R;

public class BigPictureDialog extends BaseDialog implements View.OnClickListener{

    private ImageView pictureView;
    private ImageView deleteButton;
    private OnPictureActionListener listener;
    /**
     * Set by showPicture and passed back on delete, so the caller knows which item to remove.
     */
    private int position;
    public interface OnPictureActionListener{
        void onButtonClick(View view, int position);
    }

    public BigPictureDialog(Context context) {
        this(context, R.style.CustomDialog_Light);
    }

    public BigPictureDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        // The views exist only after BaseDialog's constructor has inflated dialog_big_picture,
        // which is why this runs after super.
        deleteButton = (ImageView) getContentView().findViewById(R.id.iv_delete);
        pictureView = (ImageView) getContentView().findViewById(R.id.iv_big_pic);
        deleteButton.setOnClickListener(this);
        pictureView.setOnClickListener(this);
    }

    @Override
    protected Object getContentLayout() {
        return R.layout.dialog_big_picture;
    }

    /**
     * Fills the whole screen and, unlike the base version, can be cancelled with back or an
     * outside tap.
     */
    @Override
    public void setupWindow() {
        Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.FILL);
        window.setAttributes(params);
        window.setWindowAnimations(getAnimationStyle());
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getAnimationStyle() {
        // 0 means no window animation.
        return 0;
    }

    public void showPicture(String url,int position){
        this.position =position;
        Glide.with(getContext()).load(url).into(pictureView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id==R.id.iv_delete){
            listener.onButtonClick(v,position);
            dismiss();
        }else if(id==R.id.iv_big_pic){
            dismiss();
        }
    }

    public void setOnButtonClickListener(OnPictureActionListener listener){
        this.listener =listener;
    }
}
