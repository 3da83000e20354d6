package com.ralrevel.vinocr.data

/**
 * Camera frame model.
 */
class Frame(
        /**
         * Data byte array.
         */
        val data: ByteArray,

        /**
         * Width.
         */
        val width: Int,

        /**
         * Height.
         */
        val height: Int,

        /**
         * Rotation.
         */
        val rotation: Int
)
