/*
 * Plain mutable holder for one location fix: coordinates, an accuracy radius, a coordinate-type
 * code, a timestamp and address parts, set through setters and read back through getters.
 * LocationCookieManager reads its coordinates, radius and address fields to build a cookie value,
 * and SpeechParameters keeps the latest one so it can pass it on.
 */
package com.baidu.android.speech;

public class Location {

    private String city;

    private String cityCode;

    private String province;

    private String district;

    private String street;

    private String streetNo;

    private String addressStr;

    /**
     * No range check is made on either coordinate; LocationCookieManager rounds both to six
     * decimals when it sends them.
     */
    private double latitude;

    private double longitude;

    /**
     * Sent unrounded after the rounded coordinates, so a radius of 50 appears as 50.0 in the
     * cookie.
     */
    private double radius;

    /**
     * Only stored and returned; nothing shown here interprets the code, and the cookie leaves it
     * out.
     */
    private int coorType;

    /**
     * Only reported by toString; the cookie carries the clock time at send instead of this value.
     */
    private long time;

    public String getAddressStr() {
        return addressStr;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public int getCoorType() {
        return coorType;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public double getRadius() {
        return radius;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public long getTime() {
        return time;
    }

    public void setAddressStr(String addressStr) {
        this.addressStr = addressStr;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCoorType(int coorType) {
        this.coorType = coorType;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNo(String streetNo) {
        this.streetNo = streetNo;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Debug text labelled LocationInfo that lists every field except coorType in a fixed order,
     * printing null for unset strings and 0 or 0.0 for unset numbers, e.g. "LocationInfo [time=0,
     * longitude=0.0, latitude=0.0, ...".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LocationInfo").append(" [time=").append(time).append(", longitude=").append(longitude).append(", latitude=")
                .append(latitude).append(", radius=").append(radius).append(", addressStr=").append(addressStr).append(", province=")
                .append(province).append(", city=").append(city).append(", street=").append(street).append(", streetNo=").append(streetNo)
                .append(", district=").append(district).append(", cityCode=").append(cityCode).append("]");
        return builder.toString();
    }
}
