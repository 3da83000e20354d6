/*
 * Answer of a route request, carrying only BaseResult's code and message.
 */
package com.ellezo.remotesign.bean.result;

public class RouteResult extends BaseResult {
}
