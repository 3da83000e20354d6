/*
 * Answer of a client request, carrying only BaseResult's code and message.
 */
package com.ellezo.remotesign.bean.result;

public class ClientResult extends BaseResult {
}
