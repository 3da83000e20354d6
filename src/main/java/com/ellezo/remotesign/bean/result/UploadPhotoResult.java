/*
 * Answer to a photo upload, carrying only BaseResult's code and message.
 */
package com.ellezo.remotesign.bean.result;

public class UploadPhotoResult extends BaseResult {
}
