package com.ralrevel.vinocr.data

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

/**
 * Model for decode result.
 */
data class Result(
        /**
         * The recognized text.
         */
        var text: String? = null,

        /**
         * The captured image.
         */
        var bitmap: Bitmap? = null,

        /**
         * Whether text is vin number.
         */
        var isVin: Boolean = false

) : Parcelable {

    /**
     * Frame clip, image conversion and other processing time.
     */
    var frame: Long = 0

    /**
     * Model time-consuming.
     */
    var ocr: Long = 0

    /**
     * Total time consuming.
     */
    var all: Long = 0

    /**
     * The number of discarded frames
     * in the frame queue waiting for processing.
     */
    var dropCount: Int = 0

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later value.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        frame = parcel.readLong()
        ocr = parcel.readLong()
        all = parcel.readLong()
        isVin = parcel.readByte() != 0.toByte()
        dropCount = parcel.readInt()
        bitmap = parcel.readParcelable(Bitmap::class.java.classLoader)
    }

    /**
     * The properties declared in the class body are not part of the data class equals, hashCode or
     * copy, so they travel only through this parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeLong(frame)
        parcel.writeLong(ocr)
        parcel.writeLong(all)
        parcel.writeByte(if (isVin) 1 else 0)
        parcel.writeInt(dropCount)
        parcel.writeParcelable(bitmap, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        // A null text prints as "null" with length 0.
        return String.format("识别结果：%s %n长度：%d %nVIN校验：%b %n%n帧处理：%d ms %nOCR：%d ms %n总耗时：%d ms %n丢弃帧：%d",
                text, text?.length ?: 0, isVin, frame, ocr, all, dropCount
        )
    }

    /**
     * Android looks up the static field named CREATOR, so this companion must keep that name.
     */
    companion object CREATOR : Parcelable.Creator<Result> {

        override fun createFromParcel(parcel: Parcel): Result {
            return Result(parcel)
        }

        override fun newArray(size: Int): Array<Result?> {
            return arrayOfNulls(size)
        }

    }

}
