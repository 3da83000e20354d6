/*
 * Lets the user attach photos of the front and back of an ID card to each client passed in through
 * the intent, and returns the edited clients to the caller. Tapping a row image in the adapter
 * stores the row index and side, and starts the permission request. Once permissions are granted,
 * a bottom sheet offers the album or the camera. The result is resized and re-encoded on a
 * background thread, then uploaded to an OCR endpoint that matches the side. A successful reply is
 * checked against the original client and written onto a cloned copy. The save button returns all
 * the copies together with a flag saying whether every client has both images.
 */
package com.qualevel.facesignlibrary.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.adapter.ClientInputAdapter;
import com.qualevel.facesignlibrary.permission.PermissionCallback;
import com.qualevel.facesignlibrary.permission.PermissionRequester;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.ClientBean;
import com.qualevel.facesignlibrary.bean.RelationBean;
import com.qualevel.facesignlibrary.camera.CaptureActivity;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.BitmapUtils;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.T;
import com.qualevel.facesignlibrary.widget.dialog.BigPictureDialog;
import com.qualevel.facesignlibrary.widget.dialog.BottomPickerDialog;
import com.qualevel.facesignlibrary.widget.dialog.BottomSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 客户信息录入
 */

public class ClientInputActivity extends BaseActivity implements View.OnClickListener, PermissionCallback {
    private ImageView backIcon;
    private TextView titleView;
    private RecyclerView clientList;
    private Button saveButton;
    /**
     * Read from the "clientType" intent extra, then used as the screen title and handed to the
     * adapter.
     */
    private String clientType;
    /**
     * The clients as received from the caller; this class never modifies them, and they serve as
     * the reference when checking OCR results.
     */
    private List<ClientBean> sourceClients;
    /**
     * Filled asynchronously by loadRelations; pickerItemListener looks up the relation id here by
     * picker position.
     */
    private List<RelationBean> relations;
    private ClientInputAdapter adapter;
    /**
     * Holds the album and camera choices; it is shown only from onPermissionGranted, so
     * permissions are requested before any image source opens.
     */
    private BottomSheetDialog sheetDialog;
    private PermissionRequester permissionHelper;
    private String[] permissions;
    /**
     * Target file for CaptureActivity; it is kept in instance state so the camera result can still
     * find the file if the activity is recreated.
     */
    public String photoPath;
    /**
     * 1 means the front of the card and 2 means the back. It is set on each tap and read later by
     * the upload callback and by the clear listener.
     */
    private int imageSide;
    /**
     * Clones of sourceClients; the adapter displays these and the save button returns them.
     */
    private List<ClientBean> clientBeans;
    /**
     * Starts true; only the save handler changes it, and then only to false.
     */
    private boolean allImagesReady = true;

    private ClientInputAdapter.ClientInputItemClickListener itemClickListener = new ClientInputAdapter.ClientInputItemClickListener() {
        @Override
        public void onItemClick(View view, int position, String key) {
            // Stored before anything else, because the permission, picker, upload and preview
            // callbacks all arrive later and use currentIndex to find the row.
            currentIndex = position;
            if (view.getId() == R.id.iv_img_front) {
                imageSide = 1;
                //请求权限后选择图片
                permissionHelper.requestPermissions();
            } else if (view.getId() == R.id.iv_img_back) {
                imageSide = 2;
                //请求权限后选择图片
                permissionHelper.requestPermissions();
            } else if (view.getId() == R.id.iv_photo_front) {
                imageSide = 1;
                ClientBean clientBean = clientBeans.get(currentIndex);
                //预览大图
                if (!TextUtils.isEmpty(clientBean.imgFront)) {
                    showBigPicture(clientBean.imgFront);
                }

            } else if (view.getId() == R.id.iv_photo_back) {
                imageSide = 2;
                ClientBean clientBean = clientBeans.get(currentIndex);
                //预览大图
                if (!TextUtils.isEmpty(clientBean.imgBack)) {
                    showBigPicture(clientBean.imgBack);
                }
            }
        }
    };


    @Override
    public void initData(Bundle savedInstanceState) {
        clientType = getIntent().getStringExtra("clientType");
        sourceClients = (List<ClientBean>) getIntent().getSerializableExtra("clients");

        permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        //初始化权限请求
        permissionHelper = new PermissionRequester(this, this);
        // Without this restore, a recreation while the camera is open would leave photoPath null,
        // and the photo result would upload nothing useful.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
            imageSide = savedInstanceState.getInt("imageSide");
            currentIndex = savedInstanceState.getInt("currentIndex");
        }
        initViews();
        initClientList();
        loadRelations();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
        outState.putInt("imageSide", imageSide);
        outState.putInt("currentIndex", currentIndex);
    }

    /**
     * Each client is cloned so that OCR results and relation picks change only the copies, which
     * leaves sourceClients intact for the name and card-number checks.
     */
    private void initClientList() {
        clientBeans = new ArrayList<>();
        for (ClientBean clientBean : sourceClients) {
            try {
                clientBeans.add((ClientBean) clientBean.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        adapter = new ClientInputAdapter(this, clientBeans, clientType);
        clientList.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper returns true when it handled this request code; other codes fall through to
        // the superclass.
        if (permissionHelper.handlePermissionResult(requestCode, permissions, grantResults)) {
            // 处理权限请求结果
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted() {
        sheetDialog.show();
        sheetDialog.setupWindow();
    }

    @Override
    public void onPermissionDenied() {
        T.s("请前往设置中开启权限");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_client_input;
    }

    public void initViews() {
        backIcon = findViewById(R.id.sdk_iv_back);
        titleView = findViewById(R.id.sdk_tv_title);
        clientList = findViewById(R.id.list_client);
        saveButton = findViewById(R.id.btn_save);
        titleView.setText(clientType);

        backIcon.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Lays the client rows out as a vertical list, one row per cloned client.
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        clientList.setLayoutManager(manager);
        sheetDialog = new BottomSheetDialog(this);
        // The item order matters, because sheetItemListener treats position 0 as the album and
        // position 1 as the camera.
        List<String> list = new ArrayList<>();
        list.add("从相册选择");
        list.add("拍照");
        sheetDialog.setItems(list);
        sheetDialog.setOnItemSelectedListener(sheetItemListener);
    }

    /**
     * Clears both the display URL and the server path of the side last tapped, so save sees that
     * side as missing; the row is then redrawn. The button index passed in is ignored.
     */
    private BigPictureDialog.OnPictureActionListener pictureClearListener = new BigPictureDialog.OnPictureActionListener() {
        @Override
        public void onButtonClick(View view, int index) {
            if (imageSide == 1) {
                clientBeans.get(currentIndex).imgFront = "";
                clientBeans.get(currentIndex).pathFront = "";
            } else if (imageSide == 2) {
                clientBeans.get(currentIndex).imgBack = "";
                clientBeans.get(currentIndex).pathBack = "";
            }
            adapter.notifyItemChanged(currentIndex);
        }
    };

    private int currentIndex;

    /**
     * Dispatches on the sheet position, following the list order built in initViews.
     */
    private BottomSheetDialog.OnItemSelectedListener2 sheetItemListener = new BottomSheetDialog.OnItemSelectedListener2() {
        @Override
        public void onItemSelected(String item, int position) {
            if (position == 0) {
                //从相册选择
                pickFromAlbum();
            } else if (position == 1) {
                takePhoto();
            }
        }
    };

    private void pickFromAlbum() {
        // Request code 0x02 marks an album result in handleActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 0x02);
    }

    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The photo is named by the current time in milliseconds inside the app's external
            // files directory. Its path is kept in photoPath, because the camera result is read
            // from that path and not from the returned intent.
            File photoFile = new File(getApplicationContext().getExternalFilesDir(null), new Date().getTime() + ".jpg");
            photoPath = photoFile.getPath();
            Intent intent = new Intent(this, CaptureActivity.class);
            intent.putExtra("path", photoPath);
            // Request code 0x01 marks a camera result.
            startActivityForResult(intent, 0x01);
        } else {
            T.l(getString(R.string.no_sdcard));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the row keeps whatever image it had.
        if (resultCode == Activity.RESULT_OK) {
            handleActivityResult(requestCode, data);
        }
    }

    /**
     * Decoding, resizing, writing the file and the content-resolver query all run on a new thread
     * rather than inside the activity callback.
     */
    private void handleActivityResult(final int requestCode, final Intent data) {
        onLoadingChanged(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An album result needs the returned URI. A camera result does not read data at
                // all and relies on photoPath.
                if (requestCode == 0x02 && data != null) {
                    //从相册选择
                    Uri uri = data.getData();
                    String path = getPathFromUri(ClientInputActivity.this, uri);
                    processAndUpload(path);
                } else if (requestCode == 0x01) {
                    //拍照
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        processAndUpload(photoPath);
                    } else {
                        T.s("未找到存储卡，无法存储照片！");
                    }
                }
            }
        }).start();
    }

    /**
     * Sends the file as a multipart form part named "file". The reply is applied to the row at
     * currentIndex, on the side given by imageSide, both read when the reply arrives.
     */
    private void uploadImage(File file, String url) {
        onLoadingChanged(false);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

        HttpService.create().upload(url, part).subscribe(new BaseObserver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                L.d(jsonObject.toString());
                ClientBean clientBean = clientBeans.get(currentIndex);
                if (imageSide == 1) {
                    String name = jsonObject.getString("name");//姓名
                    String cardNo = jsonObject.getString("cardNo");//身份证号
                    String fullUrl = jsonObject.getString("fullUrl");//地址
                    String path = jsonObject.getString("path");//路径
                    // The OCR name and card number are compared with sourceClients rather than the
                    // clones, because the clones are overwritten with OCR values on success. The
                    // first mismatch shows a dialog and nothing is stored.
                    if(!TextUtils.equals(name,sourceClients.get(currentIndex).getClientName())){
                        showMessageDialog("姓名不一致，请重新上传");
                    }else if(!TextUtils.equals(cardNo,sourceClients.get(currentIndex).getClientCardNo())){
                        showMessageDialog("身份证号不一致，请重新上传");
                    }else if(TextUtils.isEmpty(fullUrl)||TextUtils.isEmpty(path)){
                        showMessageDialog("图片上传失败，请重新上传");
                    }else{
                        clientBean.imgFront = fullUrl;
                        clientBean.pathFront = path;
                        clientBean.setClientName(name);
                        clientBean.setClientCardNo(cardNo);
                    }
                } else if (imageSide == 2) {
                    String fullUrl = jsonObject.getString("fullUrl");
                    String path = jsonObject.getString("path");
                    if(TextUtils.isEmpty(fullUrl)||TextUtils.isEmpty(path)){
                        showMessageDialog("图片上传失败，请重新上传");
                    }else{
                        clientBean.imgBack = fullUrl;
                        clientBean.pathBack = path;
                    }
                }
                // The row is redrawn and loading hidden whether or not the checks passed.
                adapter.notifyItemChanged(currentIndex);
                hideLoading();
            }

            @Override
            public void onError(ApiException e) {
                L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                hideLoading();
                // Error codes above 1000 get a modal dialog so the message stays visible; lower
                // codes only show a toast.
                if (e.getCode() > 1000) {
                    showMessageDialog(e.getMessage());
                } else {
                    T.s(e.getMessage());
                }
            }
        });
    }

    private void showMessageDialog(String msg) {
        new AlertDialog.Builder(ClientInputActivity.this)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true)
                .show()
                .setCanceledOnTouchOutside(true);
    }

    /**
     * The upload uses a new file, not the picked or captured one. The bitmap passes through
     * BitmapUtils.featBitmap with 640, then is written as JPEG at quality 80 under a timestamp
     * name. The endpoint depends on imageSide, and no upload happens for any other value.
     */
    public void processAndUpload(String path) {
        Bitmap bitmap = BitmapUtils.featBitmap(path, 640);
        File targetFile = new File(getExternalFilesDir(null), new Date().getTime() + ".jpg");
        BitmapUtils.saveBitmap2file(this, bitmap, targetFile, Bitmap.CompressFormat.JPEG, 80);

        if (imageSide == 1) {
            uploadImage(targetFile, "face/ocr/idcard");
        }
        if (imageSide == 2) {
            uploadImage(targetFile, "face/ocr/idcard/emblem");
        }
    }

    //读取相册选择的图片路径
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {//file 正常的本地文件使用 uri
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {//content 使用了选择器  适配不同文件管理器

            // Only the DATA column is requested. When the provider returns no row or no such
            // column, path stays null and the fallback below applies.
            Cursor cursor = context.getContentResolver().query(
                    uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        path = cursor.getString(index);
                    }
                }
                cursor.close();
            }
            // Content that cannot be mapped to a real path is copied to a local file instead, so
            // processAndUpload still gets a readable path.
            if (TextUtils.isEmpty(path)) {
                path = copyUriToFile(context, uri);
            }
        }
        return path;
    }

    /**
     * Streams the URI content into a timestamp-named JPEG file in the cache directory in 8 KB
     * chunks and returns its path. It returns null when no stream can be opened or an IOException
     * occurs, and closes both streams in the finally block in either case.
     */
    private static String copyUriToFile(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), new Date().getTime() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void loadRelations() {
        // Fetches the relation list. Because it runs asynchronously, relations stays null until
        // onSuccess runs.
        HttpService.create().get("order/clients/get/relation").subscribe(new BaseObserver<List<RelationBean>>() {
            @Override
            public void onSuccess(List<RelationBean> list) {
                L.d("关系-" + list.toString());
                relations = list;
                List<String> relationNames = new ArrayList<>();
                for (RelationBean relation : relations) {
                    relationNames.add(relation.getName());
                }
            }

            @Override
            public void onError(ApiException e) {
                T.s(e.getMessage());
                L.e(e.getMessage());
            }
        });
    }

    private BottomPickerDialog.OnPickerItemListener pickerItemListener = new BottomPickerDialog.OnPickerItemListener() {
        @Override
        public void onItemPicked(String item, int position) {
            // The picker position is used directly as an index into relations, so the picker items
            // must follow the same order as that list.
            ClientBean clientBean = clientBeans.get(currentIndex);
            clientBean.setRelationStr(item);
            clientBean.setRelationId(relations.get(position).getId());
            adapter.notifyItemChanged(currentIndex);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_save) {
            // Stops at the first client that lacks either the front or the back URL.
            for (int i = 0; i < clientBeans.size(); i++) {
                ClientBean clientBean = clientBeans.get(i);
                if (TextUtils.isEmpty(clientBean.imgFront) || TextUtils.isEmpty(clientBean.imgBack)) {
                    allImagesReady = false;
                    break;
                }
            }
            // The result is always RESULT_OK. The caller tells complete input from incomplete
            // input through the "inputResult" flag, and receives the cloned list under "clients".
            Intent intent = new Intent();
            intent.putExtra("inputResult", allImagesReady);
            intent.putExtra("clients", (Serializable) clientBeans);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void showBigPicture(String pictureUrl) {
        // The preview dialog gets the current row index. Its button triggers pictureClearListener,
        // which clears the side stored in imageSide by the preceding tap.
        BigPictureDialog bigPictureDialog = new BigPictureDialog(ClientInputActivity.this);
        bigPictureDialog.showPicture(pictureUrl, currentIndex);
        bigPictureDialog.setOnButtonClickListener(pictureClearListener);
        bigPictureDialog.show();
        bigPictureDialog.setupWindow();
    }

    @Override
    public String[] getPermissions() {
        return permissions;
    }

    @Override
    public int getRequestCode() {
        return 0;
    }
}
