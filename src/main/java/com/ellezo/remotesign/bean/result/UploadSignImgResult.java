/*
 * Answer to uploading a sign image, giving back the number of the sign it belongs to.
 */
package com.ellezo.remotesign.bean.result;

public class UploadSignImgResult extends BaseResult {

    private UploadData data;

    public UploadData getData() {
        return data;
    }

    public static class UploadData {
        private String signOn;

        public String getSignOn() {
            return signOn;
        }
    }
}
