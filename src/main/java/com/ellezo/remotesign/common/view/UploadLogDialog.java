/*
 * Lets the user send the log of this app's own process to the server. Confirm dumps logcat into a
 * cache file and posts it as a multipart request. The result is shown in a toast. Cancel only
 * dismisses. The dialog stays open while the upload runs, and both upload callbacks dismiss it.
 */
package com.ellezo.remotesign.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ellezo.remotesign.R;
import com.ellezo.remotesign.bean.result.BaseResult;
import com.ellezo.remotesign.request.RequestService;
import com.ellezo.remotesign.request.RetrofitHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends this app's log (logcat of its process) to the sign server, named after the client, for
 * support.
 */
public class UploadLogDialog extends Dialog {

    private final String userName;
    private TextView mInfoTv;

    public UploadLogDialog(Context context, String userName) {
        super(context);
        this.userName = userName;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.dialog_upload_log);
        mInfoTv = (TextView) findViewById(R.id.tv_upload_log_info);
        findViewById(R.id.tv_upload_log_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tv_upload_log_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadLog();
            }
        });
    }

    private void uploadLog() {
        // The name is the user name, an underscore, the current milliseconds and ".txt". For user
        // "li" that gives "li_<millis>.txt", so repeated uploads never overwrite each other.
        File file = new File(getContext().getCacheDir(), userName + "_" + System.currentTimeMillis() + ".txt");
        try {
            // "-d" dumps the buffered log and exits, so the copy loop below reaches end of stream.
            // "--pid" limits the dump to this app's process id.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "--pid=" + android.os.Process.myPid()});
            try (InputStream in = process.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, and the test "> 0" stops the loop
                // there.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            // A failure to start logcat or to write the file ends the method here, so no upload
            // request is made.
            Toast.makeText(getContext(), "日志获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mInfoTv.setText("日志上传中…");
        // The file name also goes as a separate text part, beside the file part named "file".
        RequestBody fileName = RequestBody.create(MediaType.parse("text/plain"), file.getName());
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("multipart/form-data"), file));
        RetrofitHelper.getInstance().create(RequestService.class).uploadUserLog(fileName, part).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult result = response.body();
                // Success needs an HTTP 2xx status, a parsed body and code "0". If a body came
                // back, its msg is shown; with no body, a fixed failure text is shown.
                boolean ok = response.isSuccessful() && result != null && "0".equals(result.getCode());
                Toast.makeText(getContext(), ok ? "日志上传成功" : result != null ? result.getMsg() : "日志上传失败", Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                Toast.makeText(getContext(), "日志上传失败", Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });
    }
}
