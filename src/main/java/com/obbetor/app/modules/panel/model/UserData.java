/*
 * Read-only record of the signed-in user. It has only the default constructor and no setters, so
 * deserialization fills every field.
 */
package com.obbetor.app.modules.panel.model;

/**
 * The signed-in user as the server sends it under user_data. Each JSON key is the field name.
 */
public class UserData {

    /**
     * Only this id is numeric. regionId, cityId and cityAreaId below arrive as text and are kept
     * as text.
     */
    private Long id;
    private String name;
    private String email;
    private String mobile;
    private String region;
    private String regionId;
    private String city;
    private String cityId;
    /**
     * Kept exactly as the server sends it; nothing here checks or refreshes it.
     */
    private String token;
    private String cityArea;
    private String cityAreaId;
    /**
     * Postal and phone fields are text, so leading zeros and symbols are kept.
     */
    private String zip;
    private String username;
    private String website;
    private String phoneLand;
    private String country;
    private String company;
    private String address;
    /**
     * Coordinates stay as text and must be parsed before they are used as numbers.
     */
    private String locationLat;
    private String locationLong;
    /**
     * Both dates are raw server text; no parsing or time zone is applied here.
     */
    private String regDate;
    private String modDate;
    /**
     * Free text passed through unchanged.
     */
    private String info;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getToken() {
        return token;
    }

    public String getCityArea() {
        return cityArea;
    }

    public String getCityAreaId() {
        return cityAreaId;
    }

    public String getZip() {
        return zip;
    }

    public String getUsername() {
        return username;
    }

    public String getWebsite() {
        return website;
    }

    public String getPhoneLand() {
        return phoneLand;
    }

    public String getCountry() {
        return country;
    }

    public String getCompany() {
        return company;
    }

    public String getAddress() {
        return address;
    }

    public String getLocationLat() {
        return locationLat;
    }

    public String getLocationLong() {
        return locationLong;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getModDate() {
        return modDate;
    }

    public String getInfo() {
        return info;
    }

}
