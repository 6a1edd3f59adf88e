/*
 * Reverse geocoding here answers only the places registered with addPlace. The Resetter empties
 * that list between tests.
 */
package com.valtarix.NoteCamPro;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the device's geocoding service, which can't be had here. It reverse-geocodes from
 * the places the host registers with addPlace: getFromLocation answers the places within 1 km of
 * the point, nearest first.
 */
@Implements(Geocoder.class)
public class GeocoderStandIn {
    private static final List<Address> places = new ArrayList<>();

    public static void addPlace(Address place) {
        places.add(place);
    }

    @Resetter
    public static void reset() {
        places.clear();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> near = new ArrayList<>();
        for (Address place : places) {
            if (distance(place, latitude, longitude) <= 1000) {
                near.add(place);
            }
        }
        near.sort(Comparator.comparingDouble(place -> distance(place, latitude, longitude)));
        return near.subList(0, Math.min(maxResults, near.size()));
    }

    private static float distance(Address place, double latitude, double longitude) {
        float[] meters = new float[1];
        Location.distanceBetween(latitude, longitude, place.getLatitude(), place.getLongitude(), meters);
        return meters[0];
    }
}
