// Not a library class: the place the setting stubs.location gives ("latitude,longitude,city,address",
// city and address optional), shared by the AMap location, geocoder and POI search stand-ins, which
// stand in for a location device and a search server these machines do not have.
package com.amap.api.location;

public final class StubsLocation {

    public final double latitude;
    public final double longitude;
    public final String city;
    public final String address;

    private StubsLocation(double latitude, double longitude, String city, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.address = address;
    }

    /** The configured place, or null when the setting is missing or malformed. */
    public static StubsLocation get() {
        String value = System.getProperty("stubs.location");
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",", 4);
        try {
            return new StubsLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()),
                    parts.length > 2 ? parts[2].trim() : "", parts.length > 3 ? parts[3].trim() : "");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Metres from this place to the given point (flat-earth approximation, fine for a few km). */
    public double metersTo(double lat, double lng) {
        double dy = (lat - latitude) * 111320;
        double dx = (lng - longitude) * 111320 * Math.cos(Math.toRadians(latitude));
        return Math.sqrt(dx * dx + dy * dy);
    }
}
