// Stand-in for the ICBC e-sign SDK (a bank SDK that can't be had here): only the members this app calls.
package com.ysxc.ecarloan;

import android.content.Context;

public class Icbc {
    public static void init(Context context) {
    }
}
