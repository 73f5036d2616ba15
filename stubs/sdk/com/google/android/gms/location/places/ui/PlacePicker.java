// Stand-in for the place picker screen (com.google.android.gms.location.places.ui.PlacePicker).
// There is no map screen here: the picker is asked for with the platform's ACTION_PICK on a geo:
// URI, and the answer is read the same way: a "geo:<lat>,<lng>" data URI, with the address as its
// "q" parameter or as Intent.EXTRA_TEXT.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    public static Place getPlace(Intent data, Context context) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null || !"geo".equals(uri.getScheme())) {
            return null;
        }
        String point = uri.getEncodedSchemeSpecificPart();
        int query = point.indexOf('?');
        String[] latLng = Uri.decode(query < 0 ? point : point.substring(0, query)).split(",");
        String address = data.getStringExtra(Intent.EXTRA_TEXT);
        if (address == null && query >= 0) {
            for (String pair : point.substring(query + 1).split("&")) {
                if (pair.startsWith("q=")) {
                    address = Uri.decode(pair.substring(2));
                }
            }
        }
        return new Place(new LatLng(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim())), address);
    }

    public static class IntentBuilder {

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(Intent.ACTION_PICK, Uri.parse("geo:0,0"));
        }
    }
}
