/*
 * Hosts a TextureView for a camera preview and lays it out to cover the whole frame while keeping
 * the preview's aspect ratio, so the overflow is cropped evenly on both sides. setPreviewSize
 * stores the size and posts a layout request, and onLayout then sizes the texture from it. The
 * SurfaceTexture reaches a single registered listener either at once, if the surface already
 * exists, or when the TextureView reports it available.
 */
package com.ralrevel.vinocr.main.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

@SuppressWarnings("WeakerAccess")
public class CameraView extends FrameLayout implements Runnable, TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    private int previewWidth;
    private int previewHeight;
    private OnSurfaceTextureAvailableListener listener;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView=new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Until a positive preview size is set, and in the layout editor, the normal FrameLayout
        // layout is used.
        if(isInEditMode()||previewWidth<=0||previewHeight<=0){
            super.onLayout(changed, left, top, right, bottom);
        }else{
            layoutTextureView();
        }
    }

    private void layoutTextureView() {
        float textureWidth=previewWidth;
        float textureHeight=previewHeight;
        float scaleWidth=getMeasuredWidth()*1F/textureWidth;
        float scaleHeight=getMeasuredHeight()*1F/textureHeight;
        // The larger of the two scales makes both dimensions cover the view. For example, with a
        // 1080x1920 view and a 1280x720 preview, the scales are 0.84 and 2.67, so 2.67 is used.
        float scale=Math.max(scaleWidth,scaleHeight);
        int newW= (int) (textureWidth*scale+.5);
        int newH= (int) (textureHeight*scale+.5);
        int excessW= Math.max(0, newW - getMeasuredWidth());
        int excessH= Math.max(0, newH - getMeasuredHeight());
        // Continuing the example: newW is 3413, excessW is 2333 and newH is 1920, which gives the
        // rectangle (-1166, 0, 2247, 1920), centred horizontally.
        Rect textureRect=new Rect(-excessW/2,-excessH/2,newW-excessW/2,newH-excessH/2);
        textureView.layout(textureRect.left,textureRect.top,textureRect.right,textureRect.bottom);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth=width;
        previewHeight=height;
        // Queues run() on the view's message queue, so requestLayout happens there and not in the
        // caller's frame.
        post(this);
    }

    public SurfaceTexture getPreview() {
        // Returns null until the TextureView has created its surface.
        return textureView.getSurfaceTexture();
    }

    @Override
    public void run() {
        requestLayout();
    }

    public void setOnSurfaceTextureAvailableListener(OnSurfaceTextureAvailableListener listener) {
        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        // A surface that already exists is handed over at once, so a listener set late still
        // receives it. In that case the listener must not be null.
        if(surfaceTexture!=null){
            listener.onSurfaceTextureAvailable(surfaceTexture);
        }
        this.listener=listener;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if(this.listener!=null){
            this.listener.onSurfaceTextureAvailable(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself once it is
        // destroyed.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public interface OnSurfaceTextureAvailableListener {
        void onSurfaceTextureAvailable(SurfaceTexture surface);
    }
}
