/*
 * Answer to uploading another image, giving back that image's URL as text.
 */
package com.ellezo.remotesign.bean.result;

public class UploadOtherResult extends BaseResult {

    private UploadData data;

    public UploadData getData() {
        return data;
    }

    public static class UploadData {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
