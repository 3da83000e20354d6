/*
 * Treats null, the text "null" and blank strings as invalid.
 */
package com.privetor.retrofit;

class Util {
    static boolean isValid(String param) {
        return param != null && !param.equals("null") && !param.trim().isEmpty();
    }
}
