/*
 * Stand-in for the outside hosts the app calls, part of the stand-in backend in stubs/backend:
 * Google Directions on maps.googleapis.com, answered with a driving route worked out from the two
 * points it is given (straight segments, along the parallel and then the meridian, haversine
 * distances, city driving speed), and PubNub publish on ps.pndsn.com, whose messages are kept.
 */
package stubs.backend;

import static stubs.backend.StubBackend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class OutsideHosts {

    private static final double DRIVING_KMH = 30;
    private static final double EARTH_KM = 6371.0088;

    private OutsideHosts() {
    }

    /** GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng[&units=metric|imperial]. */
    static JsonObject directions(StubBackend.Req r) {
        // Only a "lat,lng" pair is read as a point here, and no API key is read at all. An address
        // or place name gives status NOT_FOUND with no routes, where Google Directions would
        // geocode it. Google would also refuse a request without a valid key.
        double[] a = point(r.get("origin"));
        double[] z = point(r.get("destination"));
        JsonObject result = new JsonObject();
        result.add("geocoded_waypoints", new JsonArray());
        JsonArray routes = new JsonArray();
        result.add("routes", routes);
        if (a == null || z == null) {
            result.addProperty("status", "NOT_FOUND");
            return result;
        }
        // Any units value other than imperial gives metric text, including when units is absent.
        // Google instead defaults to the units of the origin's country or region.
        boolean imperial = r.get("units").equals("imperial");
        // The route is at most two straight segments, first along the origin's parallel and then
        // along the destination's meridian, not a road route as Google returns. Equal latitudes or
        // equal longitudes give a single segment.
        List<double[]> path = path(a, z);
        JsonArray steps = new JsonArray();
        double km = 0;
        for (int i = 1; i < path.size(); i++) {
            double[] from = path.get(i - 1);
            double[] to = path.get(i);
            double stepKm = haversineKm(from, to);
            km += stepKm;
            JsonObject step = new JsonObject();
            step.add("distance", distance(stepKm, imperial));
            step.add("duration", duration(driveSeconds(stepKm)));
            step.add("start_location", latLng(from));
            step.add("end_location", latLng(to));
            step.add("polyline", polyline(List.of(from, to)));
            step.addProperty("html_instructions", "Head <b>" + (from[0] == to[0] ? (to[1] >= from[1] ? "east" : "west") : (to[0] >= from[0] ? "north" : "south")) + "</b>");
            step.addProperty("travel_mode", "DRIVING");
            steps.add(step);
        }
        JsonObject leg = new JsonObject();
        leg.add("distance", distance(km, imperial));
        leg.add("duration", duration(driveSeconds(km)));
        leg.addProperty("start_address", r.get("origin"));
        leg.addProperty("end_address", r.get("destination"));
        leg.add("start_location", latLng(a));
        leg.add("end_location", latLng(z));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", latLng(new double[] {Math.max(a[0], z[0]), Math.max(a[1], z[1])}));
        bounds.add("southwest", latLng(new double[] {Math.min(a[0], z[0]), Math.min(a[1], z[1])}));
        JsonObject route = new JsonObject();
        route.add("bounds", bounds);
        route.add("legs", legs);
        route.add("overview_polyline", polyline(path));
        route.addProperty("summary", "");
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        routes.add(route);
        result.addProperty("status", "OK");
        return result;
    }

    /** GET /publish/{pubKey}/{subKey}/0/{channel}/0/{message}: keeps the message, answers [1,"Sent",timetoken]. */
    static StubBackend.Reply publish(StubBackend backend, StubBackend.Req r) {
        String[] parts = r.rawPath.split("/", 8);
        String timetoken = String.valueOf(System.currentTimeMillis() * 10000L);
        JsonObject keys = backend.pages.getAsJsonObject("reply").getAsJsonObject("generalSetting").getAsJsonObject("pubnubsetting");
        if (parts.length < 8 || !decode(parts[2]).equals(str(keys, "publishKey")) || !decode(parts[3]).equals(str(keys, "subscribeKey"))) {
            return StubBackend.Reply.json(400, "[0,\"Invalid Key\",\"" + timetoken + "\"]");
        }
        Map<String, String> message = new LinkedHashMap<>();
        message.put("channel", decode(parts[5]));
        message.put("message", decode(parts[7]));
        message.put("uuid", r.get("uuid"));
        backend.published.add(message);
        return StubBackend.Reply.json(200, "[1,\"Sent\",\"" + timetoken + "\"]");
    }

    /** Length of the route between two points: along the parallel, then along the meridian. */
    static double routeKm(double[] a, double[] z) {
        List<double[]> path = path(a, z);
        double km = 0;
        for (int i = 1; i < path.size(); i++) {
            km += haversineKm(path.get(i - 1), path.get(i));
        }
        return km;
    }

    /**
     * Every duration comes from a fixed 30 km/h over the straight-line distance, so it takes no
     * account of roads, traffic or departure time as Google's durations do.
     */
    static int driveSeconds(double km) {
        return (int) Math.round(km / DRIVING_KMH * 3600);
    }

    static String durationText(int seconds) {
        int minutes = Math.max(1, Math.round(seconds / 60f));
        String text = minutes % 60 == 0 ? "" : (minutes % 60) + (minutes % 60 == 1 ? " min" : " mins");
        if (minutes < 60) {
            return text;
        }
        return (minutes / 60) + (minutes / 60 == 1 ? " hour" : " hours") + (text.isEmpty() ? "" : " " + text);
    }

    /** Google's encoded polyline format: 1e-5 degree deltas, zigzag, 5-bit chunks plus 63. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            chunks(out, lat - lastLat);
            chunks(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void chunks(StringBuilder out, long delta) {
        long value = delta < 0 ? ~(delta << 1) : delta << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    private static List<double[]> path(double[] a, double[] z) {
        List<double[]> path = new ArrayList<>();
        path.add(a);
        if (a[0] != z[0] && a[1] != z[1]) {
            path.add(new double[] {a[0], z[1]});
        }
        path.add(z);
        return path;
    }

    private static double haversineKm(double[] a, double[] z) {
        double dLat = Math.toRadians(z[0] - a[0]);
        double dLng = Math.toRadians(z[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(z[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_KM * Math.asin(Math.sqrt(h));
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        try {
            return parts.length == 2 ? new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject distance(double km, boolean imperial) {
        double miles = km / 1.609344;
        JsonObject distance = new JsonObject();
        distance.addProperty("text", imperial
            ? (miles < 0.1 ? Math.round(miles * 5280) + " ft" : String.format(Locale.US, "%.1f mi", miles))
            : (km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km)));
        distance.addProperty("value", Math.round(km * 1000));
        return distance;
    }

    private static JsonObject duration(int seconds) {
        JsonObject duration = new JsonObject();
        duration.addProperty("text", durationText(seconds));
        duration.addProperty("value", seconds);
        return duration;
    }

    private static JsonObject latLng(double[] p) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", p[0]);
        point.addProperty("lng", p[1]);
        return point;
    }

    private static JsonObject polyline(List<double[]> points) {
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", encode(points));
        return polyline;
    }

    private static String decode(String segment) {
        return URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8);
    }
}
