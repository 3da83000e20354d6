/*
 * Holds a single car name, set once at construction and only read back afterwards.
 */
package com.ellezo.remotesign.message;

public class SelectCarMessage {
    String carName;

    public SelectCarMessage(String carName) {
        this.carName = carName;
    }

    public String getCarName() {
        return carName;
    }
}
