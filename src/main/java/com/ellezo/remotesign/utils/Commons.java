package com.ellezo.remotesign.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.ellezo.remotesign.bean.result.BaseResult;
import com.ellezo.remotesign.login.view.LoginActivity;

import java.io.File;

public class Commons {

    /**
     * Code of an answer refused because the sign client's token is missing or expired.
     */
    private static final String CODE_TOKEN_INVALID = "401";

    /**
     * True when the answer says the token is no longer valid: the client is then told so and sent
     * to sign in again.
     */
    public static boolean handleTokenResult(BaseResult result) {
        if (result == null || !CODE_TOKEN_INVALID.equals(result.getCode())) {
            return false;
        }
        Context context = SpUtils.getInstance().getContext();
        if (context != null) {
            Toast.makeText(context, TextUtils.isEmpty(result.getMsg()) ? "登录已失效，请重新登录" : result.getMsg(), Toast.LENGTH_SHORT).show();
            context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return true;
    }

    /**
     * Deletes the local picture file, if any.
     */
    public static void deletePic(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
