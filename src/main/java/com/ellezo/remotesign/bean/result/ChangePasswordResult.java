/*
 * Answer to a password change, carrying only BaseResult's code and message.
 */
package com.ellezo.remotesign.bean.result;

public class ChangePasswordResult extends BaseResult {
}
