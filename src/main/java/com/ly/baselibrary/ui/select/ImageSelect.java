/*
 * Opens one reusable AlertDialog whose two rows start either a gallery pick or a camera capture
 * through ActivityResult callbacks. Each path turns the resulting Uri into a file path with
 * UriUtil and hands it to the callback stored by the latest select call. Nothing is reported when
 * the user cancels or the capture cannot start.
 */
package com.ly.baselibrary.ui.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.ly.baselibrary.R;
import com.ly.baselibrary.actor.result.ActivityResult;
import com.ly.baselibrary.util.UriUtil;

/**
 * Shows a bottom dialog offering two ways to get a picture, picking one from the gallery or
 * taking a photo, and passes the picture's path to the callback.
 */
public class ImageSelect {

    private Activity activity;
    private AlertDialog headDialog;
    private OnSelectResponse selectResponse;

    public interface OnSelectResponse {
        void response(String path);
    }

    public ImageSelect(Activity activity) {
        this.activity = activity;
        headDialog = new AlertDialog.Builder(activity).create();
    }

    /**
     * Uses the fragment's host activity, so the fragment should already be attached when this
     * runs.
     */
    public ImageSelect(Fragment fragment) {
        this(fragment.getActivity());
    }

    public void select(OnSelectResponse back) {
        // The callback is replaced even when the dialog is already open, so the newest callback
        // receives the path.
        this.selectResponse = back;
        if (headDialog.isShowing())
            return;

        headDialog.show();
        Window window = headDialog.getWindow();

        // The layout is installed after show() and again on every open. The values -1 and -2 make
        // the window match the width and wrap its content height.
        window.setContentView(R.layout.select_image_dialog);
        window.setBackgroundDrawableResource(R.color.alpha);
        window.setLayout(-1, -2);

        //从相册选择
        window.findViewById(R.id.viewAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                album();
                headDialog.cancel();
            }
        });
        //拍照
        window.findViewById(R.id.viewCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                camera();
                headDialog.cancel();
            }
        });
    }

    //从相册选择
    private void album() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ActivityResult.startActivityForCallback(activity, intent, new ActivityResult.OnActivityResultListener() {
            @Override
            public void onActivityResult(int i, Intent intent) {
                // A cancelled pick or a missing result Intent is ignored; otherwise the picked
                // content Uri is converted to a path.
                if (intent != null && i == Activity.RESULT_OK) {
                    selectResponse.response(UriUtil.getUriPath(activity, intent.getData()));
                }
            }
        });
    }

    //拍照
    private void camera() {
        // The camera app writes the full-size photo into a new media store entry, whose file path
        // is returned; a cancelled shot leaves an empty entry that is deleted again.
        final Uri uri;
        try {
            // The insert may throw or return null; in both cases no camera is started and nothing
            // is reported.
            uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (Exception e) {
            return;
        }
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write into uri, so the result Intent's data is not read;
        // the path comes from uri itself.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ActivityResult.startActivityForCallback(activity, intent, new ActivityResult.OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    selectResponse.response(UriUtil.getUriPath(activity, uri));
                } else {
                    activity.getContentResolver().delete(uri, null, null);
                }
            }
        });
    }

}
