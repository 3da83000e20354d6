/*
 * Reads cellular signal strength and sorts it into one of five dBm levels, and registers for
 * signal-strength changes. getDbm needs fine-location permission, API 23 or later and a non-null
 * cell list; otherwise it falls back to DBM_LEVEL_2. getNetStrength registers a PhoneStateListener
 * that forwards each change to a no-argument callback, from which the caller can call getDbm
 * again. Both methods store the TelephonyManager in the shared static field.
 */
package com.qualevel.facesignlibrary.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class NetUtils {

    private static TelephonyManager manager;
    /**
     * These are lower bounds in dBm, weakest first. getDbm returns one of these constants, never
     * the raw reading.
     */
    public static final int DBM_LEVEL_0 = -140;
    public static final int DBM_LEVEL_1 = -125;
    public static final int DBM_LEVEL_2 = -115;
    public static final int DBM_LEVEL_3 = -105;
    public static final int DBM_LEVEL_4 = -95;

    public interface OnSignalStrengthsListener{
        void onSignalStrengthsChanged();
    }

    public static int getDbm(Context context){
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                List<CellInfo> cellInfos = manager.getAllCellInfo();
                int dbm = 0;
                // dbm starts at DBM_LEVEL_1, so an empty cell list yields DBM_LEVEL_1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cellInfos != null) {
                    dbm = DBM_LEVEL_1;
                    // Each GSM, CDMA, WCDMA or LTE entry overwrites dbm, so the last such entry in
                    // the list decides the result; other cell types leave it unchanged.
                    for (CellInfo info : cellInfos) {
                        if (info instanceof CellInfoGsm) {
                            CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
                            dbm = gsm.getDbm();
                        } else if (info instanceof CellInfoCdma) {
                            CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
                            dbm = cdma.getDbm();
                        } else if (info instanceof CellInfoWcdma) {
                            CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                            dbm = wcdma.getDbm();
                        } else if (info instanceof CellInfoLte) {
                            CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
                            dbm = lte.getDbm();
                        }
                    }
                    // Each reading is matched to the level whose lower bound it reaches. For
                    // example, -100 is below -95 but at least -105, so DBM_LEVEL_3 is returned;
                    // -130 is below -125, so DBM_LEVEL_0 is returned.
                    if (dbm >= DBM_LEVEL_4) {
                        return DBM_LEVEL_4;
                    } else if (dbm < DBM_LEVEL_4 && dbm >= DBM_LEVEL_3) {
                        return DBM_LEVEL_3;
                    } else if (dbm < DBM_LEVEL_3 && dbm >= DBM_LEVEL_2) {
                        return DBM_LEVEL_2;
                    } else if (dbm < DBM_LEVEL_2 && dbm >= DBM_LEVEL_1) {
                        return DBM_LEVEL_1;
                    } else if (dbm < DBM_LEVEL_1) {
                        return DBM_LEVEL_0;
                    }
                }
            }
        }
        // This is reached when permission is missing, no TelephonyManager is returned, the API
        // level is below M, or the cell list is null; it reports the middle level.
        return DBM_LEVEL_2;
    }

    public static void getNetStrength(Context context, final OnSignalStrengthsListener mListener){

        manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A new listener is made on each call, so repeated calls add further registrations, and
        // each change then fires the callback once per registration.
        PhoneStateListener listener=new PhoneStateListener(){
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // The SignalStrength is not passed on; the callback only signals that a change
                // happened.
                mListener.onSignalStrengthsChanged();
            }
        };
        manager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }
}
