// Stand-in for RecorderManager (com.github.MingYueChunQiu, not served on Maven Central): only the
// members this app calls.
package com.mingyuechunqiu.recordermanager.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordVideoRequestOption implements Parcelable {
    /**
     * Longest recording, in seconds.
     */
    private int maxDuration;

    public RecordVideoRequestOption() {
    }

    protected RecordVideoRequestOption(Parcel in) {
        maxDuration = in.readInt();
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maxDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordVideoRequestOption> CREATOR = new Creator<RecordVideoRequestOption>() {
        @Override
        public RecordVideoRequestOption createFromParcel(Parcel in) {
            return new RecordVideoRequestOption(in);
        }

        @Override
        public RecordVideoRequestOption[] newArray(int size) {
            return new RecordVideoRequestOption[size];
        }
    };
}
