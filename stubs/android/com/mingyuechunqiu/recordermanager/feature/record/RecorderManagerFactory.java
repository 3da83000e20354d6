// Stand-in for RecorderManager (com.github.MingYueChunQiu, not served on Maven Central): only the
// members this app calls.
package com.mingyuechunqiu.recordermanager.feature.record;

import android.content.Intent;

import com.mingyuechunqiu.recordermanager.data.bean.RecordVideoResultInfo;

public class RecorderManagerFactory {
    public static final String EXTRA_RECORD_VIDEO_RESULT_INFO = "EXTRA_record_video_result_info";

    /**
     * Null when the intent carries no recording.
     */
    public static RecordVideoResultInfo getRecordVideoResult(Intent data) {
        return data == null ? null : (RecordVideoResultInfo) data.getParcelableExtra(EXTRA_RECORD_VIDEO_RESULT_INFO);
    }
}
