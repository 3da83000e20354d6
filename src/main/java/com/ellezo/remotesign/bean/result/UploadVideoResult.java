/*
 * Answer to a video upload, carrying only BaseResult's code and message.
 */
package com.ellezo.remotesign.bean.result;

public class UploadVideoResult extends BaseResult {
}
