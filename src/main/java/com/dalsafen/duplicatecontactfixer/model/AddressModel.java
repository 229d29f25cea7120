/*
 * Holds one postal address as eight strings, all set once by the constructor and exposed only
 * through getters, so an instance cannot change after creation.
 */
package com.dalsafen.duplicatecontactfixer.model;

public class AddressModel {
    private String street;
    private String city;
    private  String country;
    private String postCode;
    private String addType;
    private String state;
    private String neighbourHood;
    private String poBox;

    /**
     * Arguments come in a different order than the fields above, with state, neighbourHood and
     * poBox last. Swapping two adjacent strings compiles silently, so callers must match this
     * order exactly.
     */
    public AddressModel(String street, String city, String country, String postCode, String addType, String state ,String neighbourHood,String poBox) {
        this.street = street;
        this.city = city;
        this.country = country;
        this.postCode = postCode;
        this.addType = addType;
        this.state=state;
        this.neighbourHood=neighbourHood;
        this.poBox=poBox;
    }

    public String getAddType() {
        return addType;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getNeighbourHood() {
        return neighbourHood;
    }

    public String getPoBox() {
        return poBox;
    }

    public String getPostCode() {
        return postCode;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

}
