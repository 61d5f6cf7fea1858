package com.brilabex.common.utils;

import com.brilabex.types.primitives.structs.Location;

import java.util.ArrayList;

/**
 * LocationUtilities
 * 
 * Utilities for working with Locations
 */
public final class LocationUtilities {
    private LocationUtilities() {
    }

    private static final String UNITS_KILOMETERS = "K";
    private static final String UNITS_MILES = "M";
    private static final String UNITS_NAUTICAL_MILES = "N";
    private static final String[] DIRECTIONS = { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW",
            "WSW", "W", "WNW", "NW", "NNW" };

    /**
     * This method tests whether a location is within a distance of another location
     * 
     * @param location
     *            a location
     * @param center
     *            another location
     * @param distance
     *            the distance to check if the location is within.
     * @param units
     *            units the distance is expressed in. Allowable values are: kilometers (K), miles (M), and
     *            nautical miles (N).
     * @return boolean true if the location is within the distance of the other location, and false otherwise
     */
    public static boolean within(Location location, Location center, double distance, String units) {
        // Points exactly at the given distance count as within.
        return calculateDistance(location, center, units) <= distance;
    }

    /**
     * This method tests whether a location is within a rectangular region defined by two points
     * 
     * @param regionNE
     *            the upper right coordinate describing the region
     * @param regionSW
     *            the lower left coordinate describing the region
     * @param location
     *            the location to check whether it is within the region or not.
     * @return boolean true if the location is within the region, and false otherwise
     */
    public static boolean isLocationWithinRegion(Location regionNE, Location regionSW, Location location) {
        // All four edges are inclusive. If the box's SW longitude is greater than its NE
        // longitude, no location can match.
        return (location.getLatitude() <= regionNE.getLatitude() && location.getLatitude() >= regionSW.getLatitude()
                && location.getLongitude() >= regionSW.getLongitude()
                && location.getLongitude() <= regionNE.getLongitude());
    }

    /**
     * Intended to test whether a rectangular region is within another region defined by four points. Not
     * implemented; always returns false.
     * 
     * @param region1NE
     *            the upper right coordinate describing the first region
     * @param region1SW
     *            the lower left coordinate describing the first region
     * @param region2NE
     *            the upper right coordinate describing the second region
     * @param region2SW
     *            the lower left coordinate describing the second region
     * @return boolean always false
     */
    public static boolean isRegionWithinRegion(Location region1NE, Location region1SW, Location region2NE,
            Location region2SW) {
        return false;
    }

    /**
     * This method calculates the bearing between two location points
     * 
     * @param loc1
     *            the first location
     * @param loc2
     *            the second location
     * @return double the bearing (on a 360 degrees circle) between the first location and second location points
     */
    public static double calculateBearing(Location loc1, Location loc2) {
        final double y = (Math.sin(Math.toRadians(loc2.getLongitude() - loc1.getLongitude())) * Math
                .cos(Math.toRadians(loc2.getLatitude())));
        final double x = (Math.cos(Math.toRadians(loc1.getLatitude())) * Math.sin(Math.toRadians(loc2.getLatitude()))
                - (Math.sin(Math.toRadians(loc1.getLatitude())) * Math.cos(Math.toRadians(loc2.getLatitude()))
                * Math.cos(Math.toRadians(loc2.getLongitude() - loc1.getLongitude()))));
        // atan2 returns -180 to 180. Adding 360 and taking the remainder maps it to [0, 360), so
        // -90 becomes 270.
        double bearing = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        return bearing;
    }

    /**
     * This method calculates the direction between two location points
     * 
     * @param loc1
     *            the first location
     * @param loc2
     *            the second location
     * @return String the direction on a 16-point compass (N, NNE, NE, ... NNW) between the first location and
     *         second location points
     */
    public static String calculateDirection(Location loc1, Location loc2) {
        double bearing = calculateBearing(loc1, loc2);
        // Each compass point covers 22.5 degrees centered on its heading; bearings near 360 wrap back to N
        int position = (int) Math.round(bearing / 22.5) % DIRECTIONS.length;
        // Example: a bearing of 350 gives round(15.56) = 16, which wraps to 0 and N. A bearing of
        // 30 gives round(1.33) = 1, which is NNE.
        return DIRECTIONS[position];
    }

    /**
     * This method calculates the distance between two location points
     * 
     * @param loc1
     *            the first location
     * @param loc2
     *            the second location
     * @param unit
     *            units the distance is expressed in. Allowable values are: kilometers (K), miles (M), and
     *            nautical miles (N).
     * @return double the distance between the two points
     */
    public static double calculateDistance(Location loc1, Location loc2, String unit) {
        double lat1 = loc1.getLatitude();
        double lon1 = loc1.getLongitude();
        double lat2 = loc2.getLatitude();
        double lon2 = loc2.getLongitude();

        // Calculate the distance in miles first
        double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2))
                * Math.cos(Math.toRadians(lon1 - lon2));
        dist = Math.toDegrees(Math.acos(Math.max(-1.0, Math.min(1.0, dist))));
        // Each degree of arc is 60 nautical miles, and 1.1515 converts those to statute miles.
        // Example: a 1 degree arc gives 60 * 1.1515 = 69.09 miles, or about 111.19 km.
        dist = 60 * dist * 1.1515;

        // Convert to different units if needed.
        if (unit.equals(UNITS_KILOMETERS)) {
            dist = dist * 1.609344;
        } else if (unit.equals(UNITS_NAUTICAL_MILES)) {
            dist = dist * 0.8684;
        }

        return Math.abs(dist);
    }

    /**
     * Tests for whether a point is within a region (polygon). This can be used in scenarios such as determining if a
     * location is within a geofence.
     * 
     * @param regionPoints
     *            The set of points describing the region.
     * @param testPoint
     *            The Location to test
     * @return true if the point is inside the polygon, and false otherwise
     */
    public static boolean isInRegion(ArrayList<Location> regionPoints, Location testPoint) {
        int nvert = regionPoints.size();
        // j starts at the last vertex so the first edge checked is the closing edge back to vertex
        // 0. An empty list skips both loops and returns false.
        int j = nvert - 1;
        boolean isInPolygon = false;
        double[] vertx = new double[nvert];
        double[] verty = new double[nvert];

        for (int i = 0; i < nvert; i++) {
            Location p = regionPoints.get(i);
            vertx[i] = p.getLongitude();
            verty[i] = p.getLatitude();
        }

        double testx = testPoint.getLongitude();
        double testy = testPoint.getLatitude();

        // Ray casting: toggle for every polygon edge crossed by a horizontal ray from the test point
        for (int i = 0; i < nvert; i++) {
            // The two endpoints lie on opposite sides of testy, so verty[j] - verty[i] below is
            // never zero and horizontal edges never count.
            if ((verty[i] < testy && verty[j] >= testy) || (verty[j] < testy && verty[i] >= testy)) {
                // If both endpoints are east of the test point, the crossing cannot fall west of
                // it, so the interpolation is skipped.
                if ((vertx[i] <= testx) || (vertx[j] <= testx)) {
                    isInPolygon ^= (vertx[i] + (testy - verty[i]) / (verty[j] - verty[i]) * (vertx[j] - vertx[i])) < testx;
                }
            }
            j = i;
        }
        return isInPolygon;
    }

    /**
     * Calculates a circular geofence expressed as a set of points along the circumference
     * 
     * @param loc
     *            the center of the geofence
     * @param radius
     *            the radius of the geofence
     * @param units
     *            Units used for the radius and distance calculations
     * @param quality
     *            Number of points desired in the polygon
     * @return the list of points that describe the geofence polygon
     */
    public static ArrayList<Location> calculateCircularGeoFence(Location loc, double radius, String units, int quality) {
        Location latOffsetPoint = new Location(loc.getLongitude(), Double.valueOf(loc.getLatitude() + .1));
        Location lonOffsetPoint = new Location(Double.valueOf(loc.getLongitude() + .1), loc.getLatitude());

        // The sample points are offset by 0.1 degree, so multiplying by 10 estimates the distance
        // per whole degree in the caller's units. The radius must be in those same units.
        double latDistancePerDegree = 10 * Math.abs(calculateDistance(latOffsetPoint, loc, units));
        double lonDistancePerDegree = 10 * Math.abs(calculateDistance(lonOffsetPoint, loc, units));

        // Because the scale of the latitude spacing on the earth will be different than the longitude
        // we need to scale the coordinates separately so the circle looks uniform when plotted
        double scaledRadiusLat = radius / latDistancePerDegree;
        double scaledRadiusLon = radius / lonDistancePerDegree;

        // A quality of zero or less skips the loop and yields an empty list.
        double degreesPerSegment = 360.0 / quality;
        // This converts degrees to radians, so point i lies at i * 360 / quality degrees from
        // east, counterclockwise.
        Double constant = (Double) (2 * (Math.PI)) / 360;
        ArrayList<Location> points = new ArrayList<Location>();
        for (int i = 0; i < quality; i++) {
            points.add(new Location(Double.valueOf(loc.getLongitude() + (scaledRadiusLon * Math.cos(constant * i
                    * degreesPerSegment))), Double.valueOf(loc.getLatitude()
                    + (scaledRadiusLat * Math.sin(constant * i * degreesPerSegment)))));
        }
        return points;
    }
}
