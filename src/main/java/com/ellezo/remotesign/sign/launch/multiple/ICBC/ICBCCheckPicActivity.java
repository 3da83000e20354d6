/*
 * Shows one photo full-screen, loading it from a URL with Picasso or decoding it from a local file
 * path, and lets the user ask for its deletion. The index and tag read from the intent are used
 * only to build a DeletePhotoMessage. That message is posted on the default EventBus when the
 * delete button is tapped, so the screen that opened this one must match those values against its
 * own photos.
 */
package com.ellezo.remotesign.sign.launch.multiple.ICBC;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.common.view.BaseActivity;
import com.ellezo.remotesign.message.DeletePhotoMessage;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

/**
 * 大图查看
 */
public class ICBCCheckPicActivity extends BaseActivity {
    private ImageView mPhotoIv;
    private int index;
    private String tag;
    private boolean canDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo);

        mPhotoIv = (ImageView) findViewById(R.id.iv_bigphoto);

        initData();

        initEvent();
    }

    private void initData() {
        // The extras are read here, before initEvent registers the delete listener, so the posted
        // message always carries these values.
        index = getIntent().getIntExtra("icbc_pic_index", 0);
        tag = getIntent().getStringExtra("pic_tag");
        canDelete = getIntent().getBooleanExtra("pic_delete", false);
        String photoPath = getIntent().getStringExtra("big_pic_path");
        if (!TextUtils.isEmpty(photoPath)) {
            if (photoPath.startsWith("http")) {
                // The delete button's visibility is set only for http paths; for local files it
                // keeps the visibility the layout gives it.
                findViewById(R.id.fl_bigphoto_cancle).setVisibility(canDelete ? View.VISIBLE : View.GONE);
                Picasso.get().load(photoPath).into(mPhotoIv);
            } else {
                // decodeFile returns null for a missing or non-image file, in which case the image
                // view stays empty.
                Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
                if (bitmap != null) {
                    mPhotoIv.setImageBitmap(bitmap);
                }
            }
        }
    }

    private void initEvent() {
        findViewById(R.id.fl_bigphoto_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.fl_bigphoto_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new DeletePhotoMessage(index, tag));
                finish();
            }
        });
    }
}
