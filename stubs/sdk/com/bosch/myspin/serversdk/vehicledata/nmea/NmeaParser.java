// Stand-in for the car-display SDK's NMEA entry point (com.bosch.myspin.serversdk.vehicledata.nmea.NmeaParser):
// turns one GGA or RMC sentence into a Location with the parsers beside it. Note the field layouts:
// RmcParser reads the GGA layout (fix quality, satellites, altitude) and GgaParser the RMC layout
// (status after the time), so each sentence goes to the parser whose layout it has.
package com.bosch.myspin.serversdk.vehicledata.nmea;

import android.location.Location;
import android.location.LocationManager;

import java.text.ParseException;

public final class NmeaParser {

    private NmeaParser() {
    }

    public static Location parse(String sentence) throws ParseException {
        if (sentence == null || sentence.length() < 6 || sentence.charAt(0) != '$') {
            throw new ParseException("Not an NMEA sentence: " + sentence, 0);
        }
        String type = sentence.substring(3, 6);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        NmeaData data;
        if ("GGA".equals(type)) {
            data = RmcParser.getInstance().parse(sentence);
            location.setAltitude(data.getAltitude());
        } else if ("RMC".equals(type)) {
            data = GgaParser.getInstance().parse(sentence);
        } else {
            throw new ParseException("Unsupported NMEA sentence: " + type, 3);
        }
        location.setLatitude(data.getLatitude());
        location.setLongitude(data.getLongitude());
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
