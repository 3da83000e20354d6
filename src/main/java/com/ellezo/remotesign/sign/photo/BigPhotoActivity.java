/*
 * Full-screen viewer for one photo, configured entirely by intent extras read in onCreate before
 * the click handlers are wired. Paths starting with http are loaded through Picasso, and any other
 * path is decoded as a local file. The delete button posts a DeletePhotoMessage over EventBus
 * carrying the received index and tag, then closes the screen, so an EventBus subscriber can
 * identify which photo to remove.
 */
package com.ellezo.remotesign.sign.photo;

import android.content.Intent;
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

public class BigPhotoActivity extends BaseActivity {

    private ImageView mPhotoIv;

    /**
     * Position of the photo in the caller's list, defaulting to 0 when the extra is absent; it is
     * echoed back unchanged in the delete message.
     */
    private int index;

    private String photoPath;

    private String tag;

    private boolean canDelete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo);
        mPhotoIv = findViewById(R.id.iv_bigphoto);
        initData();
        initEvent();
    }

    private void initData() {
        index = getIntent().getIntExtra("pic_index", 0);

        photoPath = getIntent().getStringExtra("big_pic_path");

        tag = getIntent().getStringExtra("pic_tag");

        canDelete = getIntent().getBooleanExtra("pic_delete", false);

        if (!TextUtils.isEmpty(photoPath)) {
            // The delete button's visibility is only set for remote photos; for local files it
            // keeps whatever visibility the layout declares.
            if (photoPath.startsWith("http")) {
                Picasso.get().load(photoPath).into(mPhotoIv);
                findViewById(R.id.fl_bigphoto_cancle).setVisibility(canDelete ? View.VISIBLE : View.GONE);
            } else {
                // A null result from decoding a missing or unreadable file leaves the image view
                // empty instead of crashing.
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
