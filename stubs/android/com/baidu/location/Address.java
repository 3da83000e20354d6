// Stand-in for the Baidu LBS location SDK (not served on Maven Central): only the members this app calls.
package com.baidu.location;

/**
 * Reverse-geocoded address of a location; fields are null when unknown.
 */
public class Address {
    public final String city;
    public final String address;
    public final String province;
    public final String district;
    public final String street;

    public Address(String city, String address) {
        this(null, city, null, null, address);
    }

    public Address(String province, String city, String district, String street, String address) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.address = address;
    }
}
