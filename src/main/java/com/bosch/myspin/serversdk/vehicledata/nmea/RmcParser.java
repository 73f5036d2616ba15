/*
 * Lazily created singleton with the same split-and-store pattern as GgaParser, but with a
 * different field layout. After time and coordinates it reads fix quality, satellite count, HDOP,
 * altitude with unit, a distance pair and magnetic variation with unit. It writes into its own
 * inherited NmeaData state and returns itself, so empty fields keep earlier values.
 */
package com.bosch.myspin.serversdk.vehicledata.nmea;

public class RmcParser extends NmeaData {

    private static volatile RmcParser instance;

    private RmcParser() {
        super();
    }

    public static RmcParser getInstance() {
        if (instance == null) {
            instance = new RmcParser();
        }
        return instance;
    }

    public NmeaData parse(String line) {
        // The checksum is stripped and trailing empty fields are kept, but indexes up to 14 are
        // read, so fewer than fifteen fields throws.
        String[] nmeaParts = line.split("\\*")[0].split(",", -1);
        setTime(nmeaParts[1]);
        String stringLatitude = nmeaParts[2];
        setLatitudeHemisphere(nmeaParts[3]);
        if (!nmeaParts[2].equals("") && !nmeaParts[3].equals("")) {
            setLatitude(parseLatitude(stringLatitude, getLatitudeHemisphere()));
        }
        String stringLongitude = nmeaParts[4];
        setLongitudeHemisphere(nmeaParts[5]);
        if (!nmeaParts[4].equals("") && !nmeaParts[5].equals("")) {
            setLongitude(parseLongitude(stringLongitude, getLongitudeHemisphere()));
        }

        if (!nmeaParts[6].equals("")) {
            setFixQuality(Integer.parseInt(nmeaParts[6]));
        }
        if (!nmeaParts[7].equals("")) {
            setSatelliteCount(Integer.parseInt(nmeaParts[7]));
        }
        if (!nmeaParts[8].equals("")) {
            setHdop(Double.parseDouble(nmeaParts[8]));
        }
        // Value and unit pairs are stored only when both parts are present, so a value never lands
        // next to a stale unit.
        if (!nmeaParts[9].equals("") && !nmeaParts[10].equals("")) {
            setAltitude(Double.parseDouble(nmeaParts[9]));
            setAltitudeUnit(nmeaParts[10]);
        }
        if (!nmeaParts[11].equals("") && !nmeaParts[12].equals("")) {
            setDistance(Double.parseDouble(nmeaParts[11]));
            setDistanceUnit(nmeaParts[12]);
        }
        if (!nmeaParts[13].equals("")) {
            setMagneticVariation(Double.parseDouble(nmeaParts[13]));
        }
        // The unit is stored even when empty, unlike the value above it.
        setMagneticVariationUnit(nmeaParts[14]);

        return this;
    }
}
