/*
 * Mutable holder for values parsed from NMEA sentences, which GgaParser and RmcParser fill through
 * setters. Strings start empty, doubles start at 0.0, and the two counts start at -1. Coordinates
 * are converted from degrees-and-minutes text to signed decimal degrees by parseLatitude and
 * parseLongitude. Several fields, such as fix quality, HDOP and date, have setters but no getters
 * here.
 */
package com.bosch.myspin.serversdk.vehicledata.nmea;

public class NmeaData {
    private String time = "";
    private double latitude = 0.0;
    private double longitude = 0.0;

    private String latitudeHemisphere = "";
    private String longitudeHemisphere = "";
    /**
     * -1 marks a value that no parse has set yet.
     */
    private int fixQuality = -1;
    private int satelliteCount = -1;
    private double hdop = 0.0;
    private double altitude = 0.0;
    private String altitudeUnit = "";

    private String status = "";
    private double geoidHeight = 0.0;
    private double speed = 0.0;
    private String speedUnit = "";
    private double course = 0.0;
    private String date = "";

    private double magneticVariation = 0.0;
    private String magneticVariationUnit = "";
    private double distance = 0.0;
    private String distanceUnit = "";

    public NmeaData() {
    }


    public double getAltitude() {
        return this.altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLatitudeHemisphere() {
        return this.latitudeHemisphere;
    }

    public void setLatitudeHemisphere(String latitudeHemisphere) {
        this.latitudeHemisphere = latitudeHemisphere;
    }

    public String getLongitudeHemisphere() {
        return this.longitudeHemisphere;
    }

    public void setLongitudeHemisphere(String longitudeHemisphere) {
        this.longitudeHemisphere = longitudeHemisphere;
    }

    public void setFixQuality(int fixQuality) {
        this.fixQuality = fixQuality;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public void setHdop(double hdop) {
        this.hdop = hdop;
    }

    public void setAltitudeUnit(String altitudeUnit) {
        this.altitudeUnit = altitudeUnit;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getGeoidHeight() {
        return this.geoidHeight;
    }

    public void setGeoidHeight(double geoidHeight) {
        this.geoidHeight = geoidHeight;
    }

    public double getSpeed() {
        return this.speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getSpeedUnit() {
        return this.speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    public void setCourse(double course) {
        this.course = course;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMagneticVariation(double magneticVariation) {
        this.magneticVariation = magneticVariation;
    }

    public void setMagneticVariationUnit(String magneticVariationUnit) {
        this.magneticVariationUnit = magneticVariationUnit;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDistanceUnit(String distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    /**
     * Converts an NMEA latitude (ddmm.mmmm) and its hemisphere to decimal degrees.
     */
    public double parseLatitude(String lat, String dir) {
        double latitude = 0;
        // The first two characters are whole degrees, so the text needs two degree digits, two
        // minute digits, a point and decimals.
        String latDeg = lat.substring(0, 2);
        // substring(5) skips the point at index 4, so "4807.038" gives "0." + "07" + "038" =
        // 0.07038; shorter text throws StringIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException.
        double latMin = Double.parseDouble("0." + lat.substring(2, 4) + lat.substring(5));
        // Dividing by 0.6 equals minutes divided by 60: 0.07038 / 0.6 = 0.1173, which is 7.038
        // minutes.
        double latFractionMin = latMin / 0.6;
        // Example: 48 + 0.1173 = 48.1173 degrees.
        latitude = Double.parseDouble(latDeg) + latFractionMin;
        // Any direction other than "N", including "", gives a negative value.
        latitude = dir.equals("N") ? latitude : -1 * latitude;
        return latitude;
    }

    /**
     * Converts an NMEA longitude (dddmm.mmmm) and its hemisphere to decimal degrees.
     */
    public double parseLongitude(String lng, String dir) {
        double longitude = 0;
        // Longitude uses three degree digits, so "01131.000" gives lonDeg "011" and minutes text
        // "0." + "31" + "000".
        String lonDeg = lng.substring(0, 3);
        // The arithmetic is done in float, so the result carries only about seven significant
        // digits before widening to double.
        float lonMin = Float.parseFloat("0." + lng.substring(3, 5) + lng.substring(6));
        float lonFractionMin = lonMin / 0.6f;
        // Example: 0.31 / 0.6 ≈ 0.516667, plus 11 gives about 11.516667 degrees.
        longitude = Float.parseFloat(lonDeg) + lonFractionMin;
        // Any direction other than "E" negates the value.
        longitude = dir.equals("E") ? longitude : -1 * longitude;
        return longitude;
    }
}
