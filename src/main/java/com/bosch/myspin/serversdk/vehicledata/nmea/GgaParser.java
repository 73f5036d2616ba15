/*
 * Lazily created singleton that splits a comma-separated NMEA sentence and writes the fields it
 * finds into its own inherited NmeaData state, then returns itself. Because one instance is
 * reused, a field that is empty in a sentence keeps its value from an earlier parse.
 */
package com.bosch.myspin.serversdk.vehicledata.nmea;

public class GgaParser extends NmeaData {

    private static volatile GgaParser instance = null;

    private GgaParser() {
        super();
    }

    public static GgaParser getInstance() {

        if (instance == null) {
            instance = new GgaParser();
        }
        return instance;
    }

    public NmeaData parse(String line) {
        // Drops the checksum after '*', and the limit -1 keeps trailing empty fields so indexes up
        // to 11 exist; a sentence with fewer fields throws an index exception.
        String[] nmeaParts = line.split("\\*")[0].split(",", -1);
        setTime(nmeaParts[1]);
        setStatus(nmeaParts[2]);
        String stringLatitude = nmeaParts[3];
        setLatitudeHemisphere(nmeaParts[4]);
        if (!nmeaParts[3].equals("") && !nmeaParts[4].equals("")) {
            setLatitude(parseLatitude(stringLatitude, getLatitudeHemisphere()));
        }
        String stringLongitude = nmeaParts[5];
        setLongitudeHemisphere(nmeaParts[6]);
        if (!nmeaParts[5].equals("") && !nmeaParts[6].equals("")) {
            setLongitude(parseLongitude(stringLongitude, getLongitudeHemisphere()));
        }
        if (!nmeaParts[7].equals("")) {
            setGeoidHeight(Double.parseDouble(nmeaParts[7]));
        }
        if (!nmeaParts[8].equals("")) {
            setSpeed(Double.parseDouble(nmeaParts[8]));
        }
        setSpeedUnit(nmeaParts[9]);

        // Course and date are stored only when both are present.
        if (!nmeaParts[10].equals("") && !nmeaParts[11].equals("")) {
            setCourse(Double.parseDouble(nmeaParts[10]));
            setDate(nmeaParts[11]);
        }
        return this;
    }
}
