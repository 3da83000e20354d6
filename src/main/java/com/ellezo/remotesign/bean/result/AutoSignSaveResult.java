/*
 * Answer to saving an auto sign, carrying only BaseResult's code and message.
 */
package com.ellezo.remotesign.bean.result;

public class AutoSignSaveResult extends BaseResult {
}
