// Stand-in for the ICBC e-sign SDK (a bank SDK that can't be had here): only the members this app calls.
// The bank's signing pages come from the bank's servers, which can't be reached: lunch opens the SDK's
// screen with the order handed over (SignActivity), and nothing is signed.
package com.ysxc.ecarloan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Icbc {
    public static void init(Context context) {
    }

    /** Opens the e-sign of the order (isRelease: the bank's production environment). */
    public static void lunch(Activity activity, String orderId, String assureNo, boolean isRelease) {
        activity.startActivity(new Intent(activity, SignActivity.class).putExtra("orderId", orderId)
                .putExtra("assureNo", assureNo).putExtra("isRelease", isRelease));
    }
}
