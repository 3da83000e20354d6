/*
 * Shows a dialog offering two ways to get a video: pick an existing one through
 * ACTION_GET_CONTENT, or record a new one with RecordVideoActivity. The chosen file path goes to a
 * callback the caller supplies. select stores the callback and fills the dialog, and each button
 * starts its flow through ActivityResult and then cancels the dialog. The callback field is read
 * only when a result arrives, so a later select call redirects any result still pending to the
 * newest callback.
 */
package com.ly.baselibrary.ui.select;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.ly.baselibrary.R;
import com.ly.baselibrary.actor.result.ActivityResult;
import com.ly.baselibrary.util.UriUtil;
import com.ly.baselibrary.util.WindowUtil;
import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoRequestOption;
import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoResultInfo;
import com.mingyuechunqiu.recordermanager.feature.main.container.RecordVideoActivity;
import com.mingyuechunqiu.recordermanager.feature.record.RecorderManagerFactory;

public class VideoSelect {

    private Activity activity;
    private AlertDialog headDialog;
    private OnSelectResponse selectResponse;

    public interface OnSelectResponse{
        void response(String path);
    }

    public VideoSelect(Activity activity) {
        this.activity=activity;
        // The dialog is built once here and reused; each select call only shows it again and
        // refills its window.
        headDialog= new AlertDialog.Builder(activity).create();
    }

    public VideoSelect(Fragment fragment) {
        this(fragment.getActivity());
    }

    public void select(OnSelectResponse back){
        this.selectResponse=back;
        // The callback is replaced before this check, so calling select while the dialog is
        // visible just swaps the callback.
        if (headDialog.isShowing())
            return;

        headDialog.show();
        Window window = headDialog.getWindow();

        // The content view is set after show because AlertDialog installs its own layout when it
        // is first shown, which would overwrite content set earlier.
        window.setContentView(R.layout.select_video_dialog);
        window.setBackgroundDrawableResource(R.color.alpha);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height fitting the
        // layout.
        window.setLayout(-1, -2);

        //从相册选择
        window.findViewById(R.id.viewAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                album();
                headDialog.cancel();
            }
        });
        //录制视频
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
        Intent intent= new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        ActivityResult.startActivityForCallback(activity, intent, new ActivityResult.OnActivityResultListener() {
            @Override
            public void onActivityResult(int i, Intent intent) {
                // The callback fires only when the result is RESULT_OK and an intent came back;
                // UriUtil turns the returned content Uri into a path string first.
                if(intent!=null&&i==Activity.RESULT_OK){
                    String path= UriUtil.getUriPath(activity,intent.getData());
                    selectResponse.response(path);
                }
            }
        });
    }

    //录制视频
    private void camera() {
        RecordVideoRequestOption requestOption = new RecordVideoRequestOption();//录制视频请求参数
        requestOption.setMaxDuration(300);//设置录制最大时长
        Intent intent = new Intent(activity, RecordVideoActivity.class);//构建启动RecordVideoActivity的Intent
        intent.putExtra("EXTRA_record_video_request_option", requestOption);//存入录制视频请求参数
        ActivityResult.startActivityForCallback(activity, intent, new ActivityResult.OnActivityResultListener() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    RecordVideoResultInfo resultInfo = RecorderManagerFactory.getRecordVideoResult(data);//获取录制视频结果类
                    // A RESULT_OK without a parsable result is dropped, so in this flow the
                    // callback receives a path only from a finished recording.
                    if (resultInfo != null) {
                        String resultPath = resultInfo.getFilePath();//获取视频路径
                        selectResponse.response(resultPath);
                    }
                }
            }
        });
        // This runs right after the recorder is launched and applies WindowUtil's bottom-in
        // transition to the activity.
        WindowUtil.transBottomIn(activity);
    }

}
