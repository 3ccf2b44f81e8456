/*
 * Stand-in for the app's backend (stubs/backend), part two: the calls to Demanddelivery.php on
 * api.sample-host.example, chosen by the "method" parameter. Orders move only through the driver's
 * calls (accept 1|2 -> 3, picked 3 -> 4, shipped 4 -> 5, delivered 5 -> 6); every reply is built from
 * the drivers and orders that StubBackend keeps.
 */
package stubs.backend;

import static stubs.backend.StubBackend.reply;
import static stubs.backend.StubBackend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class DeliveryApi {

    private static final String[] PROFILE_KEYS = {"firstName", "lastName", "email", "phone", "gender", "vehicleTypeId",
        "registrationNumber", "licenceNumber", "VehicleModelName", "address", "region", "city", "zip", "state", "country", "passportNumber"};
    private static final Set<String> PRIVATE_KEYS = Set.of("password", "deviceToken", "deviceId", "approved", "connectPage", "documents");
    private static final DateTimeFormatter FILTER_DATE = DateTimeFormatter.ofPattern("d-M-uuuu");
    private final StubBackend backend;
    private final Random random = new Random();

    DeliveryApi(StubBackend backend) {
        this.backend = backend;
    }

    JsonObject call(StubBackend.Req r) {
        switch (r.get("method")) {
            case "deliveryBoyLogin": return login(r);
            case "deliveryBoyLogout": return logout(r);
            case "forgotDeliveryBoyPassword": return forgotPassword(r);
            case "resetDPassword": return changePassword(r);
            case "getConnectLink": return connectLink(r);
            case "getCurrentDeliveries": return currentDeliveries(r);
            case "deliveryBoyOrderHistory": return history(r);
            case "getParticularOrderDeliveryInDetail": return orderDetail(r);
            case "deliveryboyAcceptOrder": return accept(r);
            case "deliveryboyDeclineOrder": return decline(r);
            case "deliveryboyPickedOrder": return step(r, 3, 4, "The order is picked up");
            case "deliveryboyShippedOrder": return step(r, 4, 5, "You have reached the drop location");
            case "deliveryboyDeliveredOrderNew":
            case "deliveryboyDeliveredOrder": return step(r, 5, 6, "The order is delivered");
            case "contactAdmin": return contactAdmin(r);
            case "getDriveProfile": return profile(r);
            case "customRegisterDeliveryBoy": return updateProfile(r);
            case "registerDeliveryBoy": return register(r);
            case "updateDeliveryBoyLocation": return updateLocation(r);
            default: return reply("0", "Unknown method " + r.get("method"));
        }
    }

    private JsonObject driver(StubBackend.Req r) {
        return backend.driverById(r.get("deliveryBoyId").isEmpty() ? r.get("deliveryId") : r.get("deliveryBoyId"));
    }

    private JsonObject login(StubBackend.Req r) {
        JsonObject d = backend.driverByEmail(r.get("email"));
        if (d == null || !str(d, "password").equals(r.get("password"))) {
            return reply("0", "Invalid email or password");
        } else if (!str(d, "approved").equals("1")) {
            return reply("0", "Your account is waiting for approval by the admin");
        }
        d.addProperty("loginLogoutStatus", "1");
        d.addProperty("deviceToken", r.get("deviceToken"));
        d.addProperty("deviceId", r.get("deviceId"));
        position(d, r.get("lat"), r.get("long"));
        JsonObject data = new JsonObject();
        d.entrySet().stream().filter(e -> !PRIVATE_KEYS.contains(e.getKey())).forEach(e -> data.add(e.getKey(), e.getValue()));
        JsonObject result = reply("1", "Welcome " + str(d, "firstName"));
        result.add("data", data);
        return result;
    }

    private JsonObject logout(StubBackend.Req r) {
        JsonObject d = driver(r);
        if (d == null) {
            return reply("0", "No such driver");
        }
        d.addProperty("loginLogoutStatus", "0");
        d.addProperty("availibityStatus", "0");
        d.addProperty("deviceToken", "");
        return reply("1", "You are logged out");
    }

    private JsonObject forgotPassword(StubBackend.Req r) {
        JsonObject d = backend.driverByEmail(r.get("email"));
        if (d == null) {
            return reply("0", "No driver is registered with this email");
        }
        StringBuilder temporary = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            temporary.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        d.addProperty("password", temporary.toString());
        JsonObject result = reply("1", "A temporary password has been sent to " + str(d, "email"));
        JsonObject data = new JsonObject();
        data.addProperty("email", str(d, "email"));
        result.add("data", data);
        return result;
    }

    private JsonObject changePassword(StubBackend.Req r) {
        JsonObject d = driver(r);
        if (d == null || !str(d, "password").equals(r.get("currentPassword"))) {
            return reply("0", "The current password is not correct");
        } else if (r.get("newPassword").isEmpty() || !r.get("newPassword").equals(r.get("confirmPassword"))) {
            return reply("0", "The new passwords do not match");
        }
        d.addProperty("password", r.get("newPassword"));
        return reply("1", "Your password has been changed");
    }

    private JsonObject connectLink(StubBackend.Req r) {
        JsonObject d = driver(r);
        String page = str(d, "connectPage");
        JsonObject result = reply(d == null ? "0" : "1", d == null ? "No such driver" : "");
        result.addProperty("html_form", page.isEmpty() ? "" : "https://" + r.host + "/cms/" + page);
        return result;
    }

    /** The driver's own active orders (3-5) and the open offers (1-2) for the driver's vehicle type. */
    private JsonObject currentDeliveries(StubBackend.Req r) {
        JsonObject d = driver(r);
        if (d == null) {
            return reply("0", "No such driver");
        }
        String id = str(d, "deliveryBoyId");
        String vehicle = r.get("vehicleId").isEmpty() ? str(d, "vehicleTypeId") : r.get("vehicleId");
        JsonArray rows = new JsonArray();
        for (JsonObject o : newestFirst()) {
            int status = status(o);
            String owner = str(o, "deliveryBoyId");
            boolean open = owner.isEmpty() && !declined(o, id) && (str(o, "vehicleTypeId").isEmpty() || str(o, "vehicleTypeId").equals(vehicle));
            if (status >= 3 && status <= 5 && owner.equals(id) || (status == 1 || status == 2) && (owner.equals(id) || open)) {
                rows.add(render(o, d));
            }
        }
        JsonObject result = reply("1", rows.size() == 0 ? "You have no current deliveries" : "");
        result.add("data", rows);
        return result;
    }

    /** The driver's finished orders (6-8), by inclusive order date range and payment mode, paged when pageNum is sent. */
    private JsonObject history(StubBackend.Req r) {
        JsonObject d = driver(r);
        if (d == null) {
            return reply("0", "No such driver");
        }
        LocalDate from;
        LocalDate to;
        try {
            from = r.get("fromTimestamp").isEmpty() ? LocalDate.MIN : LocalDate.parse(r.get("fromTimestamp"), FILTER_DATE);
            to = r.get("toTimestamp").isEmpty() ? LocalDate.MAX : LocalDate.parse(r.get("toTimestamp"), FILTER_DATE);
        } catch (DateTimeParseException e) {
            return reply("0", "Invalid date " + e.getParsedString());
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : newestFirst()) {
            LocalDate day = LocalDate.parse(str(o, "addedon").substring(0, 10));
            boolean mode = !r.get("cashMode").equals("1") && !r.get("cashMode").equals("2") || r.get("cashMode").equals("1") == cash(o);
            if (str(o, "deliveryBoyId").equals(str(d, "deliveryBoyId")) && status(o) >= 6 && !day.isBefore(from) && !day.isAfter(to) && mode) {
                rows.add(o);
            }
        }
        int total = rows.size();
        if (!r.get("pageNum").isEmpty()) {
            int size = backend.pages.get("historyPageSize").getAsInt();
            int first = Math.min(total, (Math.max(1, StubBackend.parseInt(r.get("pageNum"))) - 1) * size);
            rows = rows.subList(first, Math.min(total, first + size));
        }
        JsonArray data = new JsonArray();
        rows.forEach(o -> data.add(render(o, d)));
        JsonObject result = reply("1", total == 0 ? "No deliveries found" : "");
        result.addProperty("totalRecords", total);
        result.add("data", data);
        return result;
    }

    private JsonObject orderDetail(StubBackend.Req r) {
        JsonObject o = backend.order(r.get("orderId"));
        if (o == null) {
            return reply("0", "No order " + r.get("orderId"));
        }
        JsonObject result = reply("1", "");
        result.add("data", render(o, backend.driverById(str(o, "deliveryBoyId"))));
        return result;
    }

    private JsonObject accept(StubBackend.Req r) {
        JsonObject d = driver(r);
        JsonObject o = backend.order(r.get("orderId"));
        if (d == null || o == null) {
            return reply("0", "No order " + r.get("orderId"));
        } else if (status(o) != 1 && status(o) != 2) {
            return reply("0", "This order is no longer open");
        } else if (!str(o, "deliveryBoyId").isEmpty() && !str(o, "deliveryBoyId").equals(str(d, "deliveryBoyId"))) {
            return reply("0", "This order was taken by another driver");
        }
        o.addProperty("orderStatus", 3);
        o.addProperty("deliveryBoyId", str(d, "deliveryBoyId"));
        if (str(o, "pubnubChannel").isEmpty()) {
            o.addProperty("pubnubChannel", "order_" + str(o, "orderId"));
        }
        seconds(o, "pickupSeconds", r.get("expectedTimeToPickOrder"));
        seconds(o, "dropSeconds", r.get("expectedTimeToShippedOrder"));
        position(d, r.get("lat"), r.get("long"));
        JsonObject result = reply("1", "You accepted order " + str(o, "orderId"));
        result.addProperty("pubnubChannel", str(o, "pubnubChannel"));
        result.add("vehicleInfo", vehicle(str(o, "vehicleTypeId").isEmpty() ? str(d, "vehicleTypeId") : str(o, "vehicleTypeId")));
        return result;
    }

    /** The order stays open for the other drivers; one that the admin gave to this driver goes back to all. */
    private JsonObject decline(StubBackend.Req r) {
        JsonObject d = driver(r);
        JsonObject o = backend.order(r.get("orderId"));
        String id = str(d, "deliveryBoyId");
        if (d == null || o == null || status(o) != 1 && status(o) != 2 || !str(o, "deliveryBoyId").isEmpty() && !str(o, "deliveryBoyId").equals(id)) {
            return reply("0", "This order is no longer open");
        }
        if (!declined(o, id)) {
            list(o, "declinedBy").add(id);
        }
        o.addProperty("deliveryBoyId", "");
        return reply("1", "You declined order " + str(o, "orderId"));
    }

    /** Moves the driver's order from one status to the next; delivery keeps the proof photos and collects cash. */
    private JsonObject step(StubBackend.Req r, int from, int to, String done) {
        JsonObject d = driver(r);
        JsonObject o = backend.order(r.get("orderId"));
        if (d == null || o == null) {
            return reply("0", "No order " + r.get("orderId"));
        } else if (status(o) != from || !str(o, "deliveryBoyId").equals(str(d, "deliveryBoyId"))) {
            return reply("0", "Order " + str(o, "orderId") + " is not waiting for this step");
        }
        o.addProperty("orderStatus", to);
        position(d, r.get("lat"), r.get("long"));
        JsonObject result = reply("1", done);
        if (to == 4) {
            seconds(o, "dropSeconds", r.get("expectedTimeToShippedOrder"));
        } else if (to == 5) {
            photoSettings(o).entrySet().forEach(e -> result.add(e.getKey(), e.getValue()));
        } else {
            r.files.forEach((part, bytes) -> {
                if (part.startsWith("deliveredProductPic")) {
                    list(o, "proofPhotos").add(backend.saveUpload(r.host, str(o, "orderId") + "-" + part + ".jpg", bytes));
                }
            });
            if (cash(o)) {
                o.getAsJsonObject("payment").addProperty("status", "completed");
            }
        }
        return result;
    }

    private JsonObject contactAdmin(StubBackend.Req r) {
        if (r.get("subject").trim().isEmpty() || r.get("comment").trim().isEmpty()) {
            return reply("0", "Please enter a subject and a comment");
        }
        Map<String, String> message = new LinkedHashMap<>();
        for (String key : new String[] {"appId", "appUserId", "appUserEmail", "appUserName", "appUserPhone", "subject", "comment"}) {
            message.put(key, r.get(key));
        }
        backend.contacts.add(message);
        return reply("1", "Your message has been sent to the admin");
    }

    /** The profile form of the page settings, each field with the driver's current value. */
    private JsonObject profile(StubBackend.Req r) {
        JsonObject d = driver(r);
        if (d == null) {
            return reply("0", "No such driver");
        }
        JsonArray fields = new JsonArray();
        for (JsonElement e : backend.pages.getAsJsonArray("profileFields")) {
            JsonObject field = e.getAsJsonObject().deepCopy();
            String key = driverKey(str(field, "addField"));
            field.addProperty("userValue", key.equals("password") ? "" : str(d, key));
            if (field.has("subField")) {
                for (JsonElement option : field.getAsJsonArray("subField")) {
                    JsonObject o = option.getAsJsonObject();
                    boolean chosen = str(d, "gender").equalsIgnoreCase(str(o, "fieldValue")) || str(d, "gender").equalsIgnoreCase(str(o, "fieldLabel"));
                    o.addProperty("isSelected", chosen ? "1" : "0");
                }
            }
            fields.add(field);
        }
        JsonObject result = reply("1", "");
        result.add("data", fields);
        return result;
    }

    /** Profile save: multipart, "data" = {field: {key, value}} for each field the form shows, optional profilePic. */
    private JsonObject updateProfile(StubBackend.Req r) {
        JsonObject values = new JsonObject();
        JsonObject sent = r.get("data").isEmpty() ? new JsonObject() : StubBackend.GSON.fromJson(r.get("data"), JsonObject.class);
        for (Map.Entry<String, JsonElement> e : sent.entrySet()) {
            JsonElement v = e.getValue();
            values.addProperty(driverKey(e.getKey()), v.isJsonObject() ? str(v.getAsJsonObject(), "value") : StubBackend.text(v));
        }
        JsonObject d = driver(r);
        JsonObject sameEmail = str(values, "email").isEmpty() ? null : backend.driverByEmail(str(values, "email"));
        if (d == null) {
            return reply("0", "No such driver");
        } else if (sameEmail != null && sameEmail != d) {
            return reply("0", "This email is already registered");
        }
        for (String key : PROFILE_KEYS) {
            if (values.has(key)) {
                d.addProperty(key, str(values, key).trim());
            }
        }
        position(d, r.get("lat"), r.get("longi"));
        if (r.files.containsKey("profilePic")) {
            d.addProperty("profilePic", backend.saveUpload(r.host, str(d, "deliveryBoyId") + "-profile.jpg", r.files.get("profilePic")));
        }
        return reply("1", "Your profile has been updated");
    }

    /**
     * Sign-up (multipart): the form's fields, optional profilePic and documents0..n. The account may
     * log in at once unless the page settings turn auto approval off.
     */
    private JsonObject register(StubBackend.Req r) {
        JsonObject values = new JsonObject();
        String[][] names = {{"firstName", "firstName"}, {"lastName", "lastName"}, {"phone", "phone"}, {"email", "email"},
            {"password", "password"}, {"address", "address"}, {"region", "region"}, {"city", "city"}, {"zip", "zip"},
            {"country", "country"}, {"passportNo", "passportNumber"}, {"vehicleRegNo", "registrationNumber"},
            {"licenceNo", "licenceNumber"}, {"vehicleModelName", "VehicleModelName"}, {"vehicleTypeId", "vehicleTypeId"}};
        for (String[] name : names) {
            values.addProperty(name[1], r.get(name[0]));
        }
        String email = str(values, "email").trim();
        if (str(values, "firstName").isEmpty() || !email.contains("@") || str(values, "password").isEmpty()) {
            return reply("0", "First name, email and password must be given");
        } else if (backend.driverByEmail(email) != null) {
            return reply("0", "This email is already registered");
        }
        JsonObject d = new JsonObject();
        d.addProperty("deliveryBoyId", "DB" + (1001 + backend.drivers.size()));
        d.addProperty("appUserId", String.valueOf(5001 + backend.drivers.size()));
        for (String key : PROFILE_KEYS) {
            d.addProperty(key, str(values, key).trim());
        }
        d.addProperty("password", str(values, "password"));
        d.addProperty("profilePic", r.files.containsKey("profilePic")
            ? backend.saveUpload(r.host, str(d, "deliveryBoyId") + "-profile.jpg", r.files.get("profilePic")) : "");
        d.addProperty("availibityStatus", r.get("availibityStatus").isEmpty() ? "1" : r.get("availibityStatus"));
        d.addProperty("loginLogoutStatus", "0");
        d.addProperty("lat", "");
        d.addProperty("long", "");
        position(d, r.get("lat"), r.get("longi"));
        d.addProperty("deviceToken", r.get("deviceToken"));
        d.addProperty("deviceId", r.get("deviceId"));
        boolean approved = !str(backend.pages.getAsJsonObject("reply").getAsJsonObject("generalSetting"), "autoapprovedeliveryboy").equals("false");
        d.addProperty("approved", approved ? "1" : "0");
        d.addProperty("connectPage", "");
        JsonArray documents = new JsonArray();
        r.files.forEach((part, bytes) -> {
            if (part.startsWith("documents")) {
                documents.add(backend.saveUpload(r.host, str(d, "deliveryBoyId") + "-" + part, bytes));
            }
        });
        d.add("documents", documents);
        backend.drivers.add(d);
        JsonObject result = reply("1", approved ? "You are registered and can log in now" : "You are registered; the admin will approve your account");
        result.addProperty("deliveryBoyId", str(d, "deliveryBoyId"));
        return result;
    }

    /** The app's location and availability update (Global.updateLocation). */
    private JsonObject updateLocation(StubBackend.Req r) {
        JsonObject d = driver(r);
        if (d == null) {
            return reply("0", "No such driver");
        }
        position(d, r.get("lat"), r.get("long").isEmpty() ? r.get("longi") : r.get("long"));
        for (String key : new String[] {"availibityStatus", "loginLogoutStatus"}) {
            if (!r.get(key).isEmpty()) {
                d.addProperty(key, r.get(key));
            }
        }
        return reply("1", "Location updated");
    }

    /** The data keys of a push message offering this order. */
    Map<String, String> push(JsonObject o) {
        JsonObject row = render(o, backend.driverById(str(o, "deliveryBoyId")));
        JsonObject pickup = o.getAsJsonObject("pickup");
        JsonObject drop = o.getAsJsonObject("drop");
        JsonObject price = row.getAsJsonObject("priceDetail");
        Map<String, String> data = new LinkedHashMap<>();
        data.put("orderId", str(o, "orderId"));
        data.put("orderStatus", String.valueOf(status(o)));
        data.put("message", str(backend.pages.getAsJsonObject("reply").getAsJsonObject("languageSetting"), "Order_Received"));
        data.put("price", str(price, "currencySymbol") + " " + str(price, "finalAmountToPay"));
        data.put("pickup", str(pickup, "lat") + "###" + str(pickup, "lng"));
        data.put("drop", str(drop, "lat") + "###" + str(drop, "lng"));
        data.put("distanceToTravel", str(row, "distanceTravelToDeliveryBoy"));
        data.put("senderName", str(pickup, "name"));
        data.put("senderMobileNumber", str(pickup, "mobile"));
        data.put("recieverName", str(drop, "name"));
        data.put("recieverMobileNumber", str(drop, "mobile"));
        data.put("paymentLabel", str(row.getAsJsonObject("paymentDetail"), "paymentLabel"));
        data.put("paymentMethod", str(o.getAsJsonObject("payment"), "method"));
        return data;
    }

    /** The order as the app reads it; times come from the driver's ETAs or else the route. */
    private JsonObject render(JsonObject o, JsonObject d) {
        JsonObject pickup = o.getAsJsonObject("pickup");
        JsonObject drop = o.getAsJsonObject("drop");
        JsonObject payment = o.getAsJsonObject("payment");
        JsonObject price = o.getAsJsonObject("price");
        double[] a = {pickup.get("lat").getAsDouble(), pickup.get("lng").getAsDouble()};
        double[] z = {drop.get("lat").getAsDouble(), drop.get("lng").getAsDouble()};
        boolean located = !str(d, "lat").isEmpty() && !str(d, "long").isEmpty();
        double[] here = located ? new double[] {Double.parseDouble(str(d, "lat")), Double.parseDouble(str(d, "long"))} : a;
        double km = OutsideHosts.routeKm(a, z);
        int toPickup = o.has("pickupSeconds") ? o.get("pickupSeconds").getAsInt() : Math.max(60, OutsideHosts.driveSeconds(OutsideHosts.routeKm(here, a)));
        int toDrop = o.has("dropSeconds") ? o.get("dropSeconds").getAsInt() : Math.max(60, OutsideHosts.driveSeconds(km));
        long addedon = LocalDateTime.parse(str(o, "addedon").replace(' ', 'T')).toEpochSecond(ZoneOffset.UTC);

        JsonObject row = new JsonObject();
        row.addProperty("orderId", str(o, "orderId"));
        row.addProperty("orderStatus", status(o));
        row.addProperty("addedon", str(o, "addedon"));
        row.addProperty("bookLater", 0);
        row.addProperty("bookLaterDate", 0);
        row.addProperty("bookLaterSlot", "");
        row.addProperty("distanceTravelToDeliveryBoy", String.format(Locale.US, "%.1f km", km));
        row.addProperty("pubnubChannel", str(o, "pubnubChannel"));
        row.addProperty("paymentStatus", str(payment, "status"));
        JsonObject paid = new JsonObject();
        paid.addProperty("paymentLabel", backend.pages.getAsJsonObject("paymentLabels").has(str(payment, "method"))
            ? str(backend.pages.getAsJsonObject("paymentLabels"), str(payment, "method")) : str(payment, "method"));
        paid.addProperty("paymentMethod", str(payment, "method"));
        paid.addProperty("paymentStatus", str(payment, "status"));
        paid.addProperty("currencyCode", str(backend.pages.getAsJsonObject("currency"), "code"));
        paid.addProperty("addedon", addedon);
        paid.addProperty("updatedon", addedon);
        paid.addProperty("appUserId", o.get("customerId").getAsInt());
        paid.addProperty("mode", cash(o) ? 1 : 2);
        paid.addProperty("paypalResponse", "");
        paid.addProperty("transationId", str(payment, "transactionId"));
        row.add("paymentDetail", paid);
        row.add("pickupFromDetail", place(pickup, toPickup, "pickupAddress", "senderName", "senderMobileNo", "estimatedPickupTiming"));
        row.getAsJsonObject("pickupFromDetail").addProperty("senderEmail", str(pickup, "email"));
        row.add("dropToDetail", place(drop, toDrop, "dropAddress", "recieverName", "recieverMobileNo", "estimatedDropTiming"));

        // An order with no other charges leaves them out of its price details.
        JsonArray otherCharges = price.has("otherCharges") ? price.getAsJsonArray("otherCharges") : new JsonArray();
        double charges = 0;
        for (JsonElement charge : otherCharges) {
            charges += Double.parseDouble(str(charge.getAsJsonObject(), "price"));
        }
        int actual = price.get("actual").getAsInt();
        JsonObject details = new JsonObject();
        details.addProperty("discount", str(price, "discount"));
        details.addProperty("coupon", str(price, "coupon"));
        details.addProperty("tax", String.valueOf(Math.round(charges)));
        details.add("miscTax", new JsonArray());
        if (price.has("otherCharges")) {
            details.add("otherChanges", otherCharges.deepCopy());
        }
        JsonObject amounts = new JsonObject();
        amounts.addProperty("currencySymbol", str(backend.pages.getAsJsonObject("currency"), "symbol"));
        amounts.addProperty("currencyCode", str(backend.pages.getAsJsonObject("currency"), "code"));
        amounts.addProperty("actualPrice", actual);
        amounts.addProperty("finalAmountToPay", Math.round(actual - price.get("discount").getAsInt() - price.get("coupon").getAsInt() + charges));
        amounts.add("details", details);
        row.add("priceDetail", amounts);
        row.add("shippingType", o.getAsJsonObject("shipping").deepCopy());
        row.add("vehicleInfo", vehicle(str(o, "vehicleTypeId")));
        row.addProperty("tipAmount", price.get("tip").getAsInt());
        photoSettings(o).entrySet().forEach(e -> row.add(e.getKey(), e.getValue()));
        return row;
    }

    /** The proof-photo settings of the page, with the order's own where it has them. */
    private JsonObject photoSettings(JsonObject o) {
        JsonObject settings = backend.pages.getAsJsonObject("proofPhotos").deepCopy();
        if (o.has("photoSettings")) {
            o.getAsJsonObject("photoSettings").entrySet().forEach(e -> settings.add(e.getKey(), e.getValue()));
        }
        return settings;
    }

    private static JsonObject place(JsonObject p, int seconds, String addressKey, String nameKey, String mobileKey, String timingKey) {
        JsonObject place = new JsonObject();
        place.add("latitude", p.get("lat"));
        place.add("longitude", p.get("lng"));
        place.addProperty("address", str(p, "address"));
        place.addProperty(addressKey, str(p, "address"));
        place.addProperty(nameKey, str(p, "name"));
        place.addProperty(mobileKey, str(p, "mobile"));
        place.addProperty("timeInSec", seconds);
        place.addProperty(timingKey, OutsideHosts.durationText(seconds));
        return place;
    }

    private JsonObject vehicle(String id) {
        JsonObject vehicle = new JsonObject();
        for (JsonElement e : backend.pages.getAsJsonObject("reply").getAsJsonArray("vehicleForReg")) {
            if (str(e.getAsJsonObject(), "_id").equals(id)) {
                vehicle = e.getAsJsonObject().deepCopy();
            }
        }
        for (String key : new String[] {"_id", "icon", "name", "type"}) {
            vehicle.addProperty(key, str(vehicle, key));
        }
        return vehicle;
    }

    private List<JsonObject> newestFirst() {
        List<JsonObject> sorted = new ArrayList<>(backend.orders);
        sorted.sort(Comparator.comparing((JsonObject o) -> str(o, "addedon")).reversed());
        return sorted;
    }

    private static String driverKey(String addField) {
        return addField.equals("phoneNumber") ? "phone" : addField.equals("vehicles") ? "vehicleTypeId" : addField;
    }

    private static int status(JsonObject o) {
        return o.get("orderStatus").getAsInt();
    }

    private static boolean cash(JsonObject o) {
        return str(o.getAsJsonObject("payment"), "method").equals("payAtCounter");
    }

    private static boolean declined(JsonObject o, String driverId) {
        return o.has("declinedBy") && o.getAsJsonArray("declinedBy").toString().contains("\"" + driverId + "\"");
    }

    private static JsonArray list(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** Stores an ETA sent in seconds; an absent or unreadable one keeps the route's estimate. */
    private static void seconds(JsonObject o, String key, String value) {
        if (StubBackend.parseInt(value) > 0) {
            o.addProperty(key, StubBackend.parseInt(value));
        }
    }

    private static void position(JsonObject d, String lat, String lng) {
        try {
            double latitude = Double.parseDouble(lat);
            double longitude = Double.parseDouble(lng);
            d.addProperty("lat", String.valueOf(latitude));
            d.addProperty("long", String.valueOf(longitude));
        } catch (NumberFormatException e) {
            // no fix yet: the last known position stays
        }
    }
}
