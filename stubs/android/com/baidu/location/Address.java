// Stand-in for the Baidu LBS location SDK (not served on Maven Central): only the members this app calls.
package com.baidu.location;

/**
 * Reverse-geocoded address of a location; fields are null when unknown.
 */
public class Address {
    public final String city;
    public final String address;

    public Address(String city, String address) {
        this.city = city;
        this.address = address;
    }
}
