/*
 * Holds one saved address as strings. The class is Serializable, so a list of these can travel in
 * a Bundle, as the tests pass an ArrayList of them under the key AddressList.
 */
package com.fenladex.majesticlady.Model;

import java.io.Serializable;

public class AddressList implements Serializable {
    /**
     * userAddressID and address_type are the only fields with no setter, so an edited address
     * keeps its id and its type.
     */
    private String firstName, lastName, address, city, pincode, state, phone_number, userAddressID, landmark, country, address_type;

    /**
     * Arguments follow field order, and userAddressID comes after phone_number and before
     * landmark. Because every argument is a String, a call with two values swapped still compiles
     * and silently mixes the values.
     */
    public AddressList(String firstName, String lastName, String address, String city, String pincode, String state, String phone_number, String userAddressID, String landmark, String country, String address_type) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.address = address;
        this.city = city;
        this.pincode = pincode;
        this.state = state;
        this.phone_number = phone_number;
        this.userAddressID = userAddressID;
        this.landmark = landmark;
        this.country = country;
        this.address_type = address_type;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPincode() {
        return pincode;
    }

    public String getState() {
        return state;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getCountry() {
        return country;
    }

    public String getUserAddressID() {
        return userAddressID;
    }

    public String getAddress_type() {
        return address_type;
    }

    /**
     * The setters only assign to this object; they make no store call.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
