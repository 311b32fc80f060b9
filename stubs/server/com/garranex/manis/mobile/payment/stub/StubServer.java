// Stand-in for the app's backend, which can't be had here: answers /menu, the images and /api from stubs/server/data.json.
package com.garranex.manis.mobile.payment.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringJoiner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a local HTTP server that loads a JSON data set and one PNG from disk in start and sends
 * every request through handle. Paths ending in .png get the image, /menu gets a copy of the menu
 * with its relative URLs made absolute, and /api takes a JSON request, checks the user, password
 * and any signature, then picks a handler by its id. Handlers read and change the shared data tree
 * in memory, so balances, member levels, voucher statuses, train bookings and the booking counter
 * carry over from call to call, and nothing is written back to the file. Every reply carries
 * status "1" or "0" with an info text, built by ok and fail.
 */
public class StubServer {
    /**
     * Handlers change this tree in place: users' saldo and level, voucher status and train
     * bookings.
     */
    public JSONObject data;
    /**
     * The port actually bound, so start(0) gets a free port; url builds links from it.
     */
    public int port;
    private HttpServer server;
    private byte[] png;
    /**
     * Train and flight codes share this counter, so a train booking followed by a flight booking
     * gives KB000001 and then PB000002.
     */
    private int counter;

    /**
     * The files are read relative to the working directory, and any read, parse or bind failure
     * comes out as a RuntimeException.
     */
    public static StubServer start(int port) {
        try {
            StubServer stub = new StubServer();
            stub.data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8));
            stub.png = Files.readAllBytes(Paths.get("stubs/server/background.png"));
            stub.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            stub.server.createContext("/", stub::handle);
            // Read back from the bound address before start, so url already has the real port when
            // the first request comes in.
            stub.port = stub.server.getAddress().getPort();
            stub.server.start();
            return stub;
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Synchronized so that two requests never interleave the balance check and debit, or the
     * counter increment.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=UTF-8";
        int code = 200;
        byte[] body;
        try {
            // Tested first, so any path ending in .png, whatever its name or folder, gets the same
            // background image.
            if (path.endsWith(".png")) {
                body = png;
                type = "image/png";
            } else if (path.equals("/menu")) {
                body = menu().toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/api")) {
                String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = api(new JSONObject(request)).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = "{}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject menu() throws JSONException {
        JSONObject menu = new JSONObject(data.getJSONObject("menu").toString());
        JSONObject theme = menu.getJSONObject("theme");
        JSONObject server = menu.getJSONObject("server");
        theme.put("BackgroundURL", url(theme.getString("BackgroundURL")));
        server.put("serverUrl", url(server.getString("serverUrl")));
        server.put("kelurahanUrl", url(server.getString("kelurahanUrl")));
        JSONArray ads = menu.getJSONArray("ads");
        for (int i = 0; i < ads.length(); i++) {
            ads.put(i, url(ads.getString(i)));
        }
        return menu;
    }

    private JSONObject api(JSONObject req) throws Exception {
        // RequestVolley sends this marker instead of a body identical to the previous one
        if (req.has("error")) return fail("Permintaan ganda");
        // A missing id gives "", which falls to the unknown-request reply, but only after the
        // login check passes.
        String id = req.optString("id");
        JSONObject reply = reply(id, req);
        // fail sets no status_code, so a failed voucher lookup carries "1" while a found voucher
        // carries the "0" set in checkVoucher.
        if (id.equals("check_voucher") && !reply.has("status_code")) reply.put("status_code", "1");
        return reply;
    }

    private JSONObject reply(String id, JSONObject req) throws Exception {
        // A missing username gives "", and the user has to exist under that key in users.
        JSONObject user = data.getJSONObject("users").optJSONObject(req.optString("username"));
        if (user == null || !user.getString("password").equals(req.optString("password")))
            return fail("Username atau password salah");
        // the flight price request is sent unsigned; a signature that is sent must match
        if (req.has("signature") && !req.getString("signature").equals(signature(req)))
            return fail("Signature tidak valid");
        // Every id, the price list included, passes the password check above before it gets here.
        switch (id) {
            case "1":
            case "10001": return login(user);
            case "20005": return mlmUpgrade(req, user);
            case "9997": return priceList(req);
            case "check_voucher": return checkVoucher(req);
            case "bulk": return bulk(req, user);
            case "deposit": return deposit(req, user);
            case "kereta": return kereta(req, user);
            case "270002": return pesawat(req, user);
            default: return fail("Permintaan tidak dikenal");
        }
    }

    private JSONObject login(JSONObject user) throws JSONException {
        // berita goes out as JSON text rather than an array, and a user without va gets no va key,
        // because org.json drops a key put with null.
        return ok(null).put("name", user.getString("name")).put("saldo", user.getString("saldo"))
                .put("va", user.opt("va")).put("berita", user.getJSONArray("berita").toString());
    }

    private JSONObject mlmUpgrade(JSONObject req, JSONObject user) throws JSONException {
        // The order matters: PIN, a known jenis, not already that level, then the debit, and level
        // changes only after the debit succeeds.
        if (!pinOk(req, user)) return fail("PIN salah");
        String jenis = req.optString("jenis");
        String price = data.getJSONObject("mlm_upgrade").optString(jenis, null);
        if (price == null) return fail("Jenis upgrade tidak dikenal");
        if (jenis.equals(user.optString("level"))) return fail("Anda sudah member " + jenis.toUpperCase());
        JSONObject refused = debit(user, num(price));
        if (refused != null) return refused;
        user.put("level", jenis);
        return ok("Upgrade member " + jenis.toUpperCase() + " berhasil, saldo terpotong " + rp(num(price))
                + ", sisa saldo " + rp(saldo(user))).put("saldo", user.getString("saldo"));
    }

    private JSONObject priceList(JSONObject req) throws JSONException {
        JSONObject operators = data.getJSONObject("prices").optJSONObject(req.optString("type"));
        if (operators == null) return fail("Produk tidak ditemukan");
        // confirm "0" asks only for the operator names under the type, joined with "|".
        if (req.optString("confirm").equals("0")) return ok(null).put("operator", join(operators.names(), null));
        JSONArray products = operators.optJSONArray(req.optString("operator"));
        if (products == null) return fail("Operator tidak ditemukan");
        // The lists below are parallel and use "|", so entry i of fields, values, keterangan and
        // group_name all describe product i; a harga of "10,000" is shown as "10.000".
        StringJoiner values = new StringJoiner("|");
        for (int i = 0; i < products.length(); i++) {
            values.add(dots(num(products.getJSONObject(i).getString("harga"))));
        }
        return ok(null).put("fields", join(products, "kode")).put("values", values.toString())
                .put("keterangan", join(products, "keterangan")).put("group_name", join(products, "group"));
    }

    private JSONObject checkVoucher(JSONObject req) throws JSONException {
        JSONObject voucher = data.getJSONObject("vouchers").optJSONObject(req.optString("sn"));
        if (voucher == null) return fail("Serial Number tidak ditemukan");
        // The voucher is copied before sn is added, so the stored voucher is not changed.
        return ok(null).put("status_code", "0").put("info", data.getJSONArray("voucher_info"))
                .put("data", new JSONObject(voucher.toString()).put("sn", req.getString("sn")));
    }

    /**
     * number and number2 bound a range of serial numbers; both must parse as longs and both must
     * be keys in vouchers before either step runs.
     */
    private JSONObject bulk(JSONObject req, JSONObject user) throws JSONException {
        JSONArray products = data.getJSONObject("bulk").optJSONArray(req.optString("type"));
        if (products == null) return fail("Produk tidak ditemukan");
        JSONObject vouchers = data.getJSONObject("vouchers");
        long from, to;
        try {
            from = Long.parseLong(req.optString("number"));
            to = Long.parseLong(req.optString("number2"));
        } catch (NumberFormatException e) {
            return fail("Serial Number tidak valid");
        }
        if (to < from) return fail("SN akhir lebih kecil dari SN awal");
        if (!vouchers.has(req.optString("number")) || !vouchers.has(req.optString("number2")))
            return fail("Serial Number tidak ditemukan");
        // confirm is the String "0" for the product list and the int 1 for the unlock
        String confirm = req.optString("confirm");
        if (confirm.equals("0"))
            return ok(null).put("keys", "kode|keterangan|Saldo terpotong").put("respdata", products);
        if (!confirm.equals("1")) return fail("Permintaan tidak dikenal");
        if (!pinOk(req, user)) return fail("PIN salah");
        JSONObject product = find(products, "kode", req.optString("kode"));
        if (product == null) return fail("Produk tidak ditemukan");
        // Both ends are inclusive, so 1000 to 1004 is 5 vouchers, and a "Saldo terpotong" of
        // "2,500" makes a total of 12500, shown as "Rp 12.500".
        long count = to - from + 1;
        long total = num(product.getString("Saldo terpotong")) * count;
        JSONObject refused = debit(user, total);
        if (refused != null) return refused;
        // Each key is compared as a number, so only vouchers that exist inside the range become
        // Aktif, while the charge above uses the full size of the range.
        for (Iterator<String> it = vouchers.keys(); it.hasNext(); ) {
            String sn = it.next();
            if (Long.parseLong(sn) >= from && Long.parseLong(sn) <= to) vouchers.getJSONObject(sn).put("status", "Aktif");
        }
        return ok("Unlock voucher berhasil|Produk: " + product.getString("kode") + "|SN: " + from + " - " + to
                + "|Jumlah: " + count + "|Total: " + rp(total) + "|Sisa saldo: " + rp(saldo(user)))
                .put("saldo", user.getString("saldo")).put("bold", "Sisa saldo: " + rp(saldo(user)));
    }

    /**
     * Only checks the amount and answers with the user's VA; the balance does not change here.
     */
    private JSONObject deposit(JSONObject req, JSONObject user) throws JSONException {
        long nominal;
        try {
            // Commas are stripped first, so "10,000" passes; text that still can't be parsed
            // counts as 0 and is refused.
            nominal = num(req.optString("nominal"));
        } catch (NumberFormatException e) {
            nominal = 0;
        }
        if (nominal < 10000) return fail("Nominal deposit minimal Rp 10.000");
        return ok("Permintaan deposit " + rp(nominal) + " diterima|Silahkan transfer ke VA " + user.optString("va"));
    }

    private JSONObject kereta(JSONObject req, JSONObject user) throws JSONException {
        JSONObject kereta = data.getJSONObject("kereta");
        // The train flow takes three calls: 0 searches, 1 books without charging, 2 pays a booking
        // by its code.
        switch (req.optString("confirm")) {
            case "0": return keretaSearch(req, kereta);
            case "1": return keretaBook(req, kereta);
            case "2": return keretaPay(req, user, kereta);
            default: return fail("Permintaan tidak dikenal");
        }
    }

    private JSONObject keretaSearch(JSONObject req, JSONObject kereta) throws JSONException {
        String origin = req.optString("origin"), destination = req.optString("destination");
        JSONObject stations = kereta.getJSONObject("stations");
        if (!stations.has(origin) || !stations.has(destination)) return fail("Stasiun tidak ditemukan");
        // optInt gives 0 for a missing or non-numeric value, so such a request falls outside 1 to
        // 4 and is refused.
        int adult = req.optInt("adult");
        if (adult < 1 || adult > 4) return fail("Jumlah penumpang 1 sampai 4 orang");
        JSONArray found = new JSONArray();
        JSONArray schedules = kereta.getJSONArray("schedules");
        for (int i = 0; i < schedules.length(); i++) {
            JSONObject schedule = schedules.getJSONObject(i);
            if (schedule.getString("origin").equals(origin) && schedule.getString("destination").equals(destination))
                found.put(schedule);
        }
        if (found.length() == 0) return fail("Jadwal tidak ditemukan");
        // Echoes the search back, with adult as a string, for the client to send back in the
        // booking step.
        JSONObject train = new JSONObject().put("origin", origin).put("destination", destination)
                .put("date", req.optString("date")).put("adult", String.valueOf(adult));
        return ok(null).put("schedule", found).put("train", new JSONArray().put(train));
    }

    private JSONObject keretaBook(JSONObject req, JSONObject kereta) throws JSONException {
        Object sent = req.opt("train");
        if (sent == null) return fail("Kereta belum dipilih");
        // train may arrive as an object or as its JSON text; both are read the same way.
        JSONObject train = sent instanceof JSONObject ? (JSONObject) sent : new JSONObject(String.valueOf(sent));
        JSONObject schedule = find(kereta.getJSONArray("schedules"), "trainno", train.optString("trainno"));
        if (schedule == null) return fail("Kereta tidak ditemukan");
        if (req.optString("name").isEmpty() || req.optString("idnumber").isEmpty()) return fail("Data penumpang belum lengkap");
        JSONObject seat = find(schedule.getJSONArray("class"), "wangon", train.optString("wangon"));
        // An unknown or missing wangon falls back to the schedule's first class.
        if (seat == null) seat = schedule.getJSONArray("class").getJSONObject(0);
        int adult = Math.max(1, train.optInt("adult"));
        // For example a price_adult of "150,000" with 2 adults gives 300000, shown as "Rp
        // 300.000"; adult is at least 1 even when train has none.
        long total = num(seat.getString("price_adult")) * adult;
        // The counter is raised first, so the first code is KB000001; %06d only pads, so past
        // 999999 the code gets longer.
        String code = String.format(Locale.ROOT, "KB%06d", ++counter);
        String info = "Kode booking: " + code + "|Kereta: " + schedule.getString("trainname") + " (" + schedule.getString("trainno") + ")"
                + "|Rute: " + schedule.getString("origin") + " - " + schedule.getString("destination")
                + "|Tanggal: " + train.optString("date") + " " + schedule.getString("departtime") + " - " + schedule.getString("arrivaltime")
                + "|Gerbong: " + seat.getString("wangon") + "|Penumpang: " + req.getString("name") + " (" + adult + " dewasa)"
                + "|Total: " + rp(total);
        // The username is stored so that only the same user can pay, and paid starts false until
        // keretaPay debits.
        kereta.getJSONObject("bookings").put(code, new JSONObject().put("username", req.getString("username"))
                .put("info", info).put("total", String.valueOf(total)).put("paid", false));
        return ok(info).put("bookingcode", code).put("total", String.valueOf(total));
    }

    private JSONObject keretaPay(JSONObject req, JSONObject user, JSONObject kereta) throws JSONException {
        if (!pinOk(req, user)) return fail("PIN salah");
        JSONObject booking = kereta.getJSONObject("bookings").optJSONObject(req.optString("bookingcode"));
        if (booking == null || !booking.getString("username").equals(req.getString("username")))
            return fail("Kode booking tidak ditemukan");
        if (booking.getBoolean("paid")) return fail("Booking sudah dibayar");
        // If the debit is refused, the booking stays unpaid and can be paid on a later call.
        JSONObject refused = debit(user, num(booking.getString("total")));
        if (refused != null) return refused;
        booking.put("paid", true);
        return ok("Pembayaran tiket kereta berhasil|" + booking.getString("info") + "|Sisa saldo: " + rp(saldo(user)))
                .put("saldo", user.getString("saldo"));
    }

    private JSONObject pesawat(JSONObject req, JSONObject user) throws JSONException {
        // confirm picks the step: 0 searches flights, 1 prices one, 2 books and charges it.
        switch (req.optString("confirm")) {
            case "0": return pesawatSearch(req);
            case "1": return pesawatPrice(req);
            case "2": return pesawatBook(req, user);
            default: return fail("Permintaan tidak dikenal");
        }
    }

    private JSONObject pesawatSearch(JSONObject req) throws JSONException {
        String origin = req.optString("origin"), destination = req.optString("destination"), date = req.optString("depart_date");
        JSONObject airports = data.getJSONObject("pesawat").getJSONObject("airports");
        if (!airports.has(origin) || !airports.has(destination)) return fail("Bandara tidak ditemukan");
        // Infants are not counted, so only adults and children must fit in the flight's Seat.
        int passengers = req.optInt("dewasa") + req.optInt("anak");
        if (req.optInt("dewasa") < 1) return fail("Penumpang dewasa minimal 1 orang");
        JSONArray flights = data.getJSONObject("pesawat").getJSONArray("flights");
        JSONArray schedules = new JSONArray();
        for (int i = 0; i < flights.length(); i++) {
            JSONObject flight = flights.getJSONObject(i);
            JSONArray legs = legs(flight);
            JSONObject first = legs.getJSONObject(0), last = legs.getJSONObject(legs.length() - 1);
            // A flight matches on its first leg's Origin and last leg's Destination, so connecting
            // flights match on their end points.
            if (!first.getString("Origin").equals(origin) || !last.getString("Destination").equals(destination)
                    || flight.getInt("Seat") < passengers) continue;
            // Works on a copy, so the dates stamped into Data2 below never reach data.
            JSONObject schedule = new JSONObject(flight.toString());
            Object data2 = schedule.get("Data2");
            JSONArray shown = new JSONArray();
            long baseFare = 0;
            for (int l = 0; l < legs.length(); l++) {
                JSONObject leg = legs.getJSONObject(l);
                baseFare += num(leg.getString("Fare"));
                // Data2 is one object for a direct flight and an array with one entry per leg for
                // a connecting one.
                JSONObject dated = data2 instanceof JSONArray ? ((JSONArray) data2).getJSONObject(l) : (JSONObject) data2;
                dated.put("DepartDate", date).put("ArriveDate", date);
                shown.put(new JSONObject().put("AirlineName", flight.getString("AirlineName")).put("Number", leg.getString("Number"))
                        .put("Origin", leg.getString("Origin")).put("Destination", leg.getString("Destination"))
                        .put("DepartDate", date).put("DepartTime", leg.getString("DepartTime"))
                        .put("ArriveDate", date).put("ArriveTime", leg.getString("ArriveTime")));
            }
            // For legs with Fares "500,000" and "300,000", BaseFare is "800000" and TotalTransit
            // "1"; Data holds the legs as JSON text.
            schedules.put(schedule.put("AirlineImageUrl", url(flight.getString("AirlineImageUrl")))
                    .put("DepartDate", date).put("DepartTime", first.getString("DepartTime"))
                    .put("ArriveDate", date).put("ArriveTime", last.getString("ArriveTime"))
                    .put("BaseFare", String.valueOf(baseFare)).put("TotalTransit", String.valueOf(legs.length() - 1))
                    .put("Data", shown.toString()));
        }
        if (schedules.length() == 0) return fail("Penerbangan tidak tersedia");
        return ok(null).put("schedules", schedules);
    }

    private JSONObject pesawatPrice(JSONObject req) throws JSONException {
        // flightid must equal the flight's leg FlightIds joined with "#", as flight builds them.
        JSONObject flight = flight(req.optString("flightid"));
        if (flight == null) return fail("Penerbangan tidak ditemukan");
        long total = fare(flight, req);
        return ok(flightInfo(flight, req) + "|Total: " + rp(total)).put("total", String.valueOf(total));
    }

    private JSONObject pesawatBook(JSONObject req, JSONObject user) throws JSONException {
        JSONArray segments = req.optJSONArray("segments");
        if (segments == null || segments.length() == 0) return fail("Data penerbangan tidak ada");
        // The segments' flightids, joined with "#", have to name one flight in data.
        JSONObject flight = flight(join(segments, "flightid").replace("|", "#"));
        if (flight == null) return fail("Penerbangan tidak ditemukan");
        JSONArray contacts = req.optJSONArray("contacts"), passengers = req.optJSONArray("passengers");
        if (contacts == null || contacts.optJSONObject(0) == null) return fail("Kontak pemesan belum diisi");
        int count = req.optInt("dewasa") + req.optInt("anak") + req.optInt("bayi");
        // The passengers array must hold exactly dewasa + anak + bayi entries, each with a
        // firstname.
        if (passengers == null || passengers.length() != count) return fail("Data penumpang belum lengkap");
        for (int i = 0; i < count; i++) {
            if (passengers.optJSONObject(i) == null || passengers.getJSONObject(i).optString("firstname").isEmpty())
                return fail("Data penumpang belum lengkap");
        }
        long total = fare(flight, req);
        JSONObject refused = debit(user, total);
        if (refused != null) return refused;
        // Shares the counter with train bookings, so PB numbers skip the numbers used by KB codes.
        String code = String.format(Locale.ROOT, "PB%06d", ++counter);
        JSONObject contact = contacts.getJSONObject(0);
        return ok("Booking berhasil|Kode booking: " + code + "|" + flightInfo(flight, req)
                + "|Pemesan: " + contact.optString("firstname") + " " + contact.optString("lastname")
                + "|Total: " + rp(total) + "|Sisa saldo: " + rp(saldo(user)))
                .put("bookingcode", code).put("total", String.valueOf(total)).put("saldo", user.getString("saldo"));
    }

    // the legs of a flight, each with its class fields (FlightId, Id, Code, Fare, Tax) at the top
    private JSONArray legs(JSONObject flight) throws JSONException {
        // Works on copies: a direct flight's one Data2 object gets Id from ClassObjectsID, while
        // each connecting leg takes FlightId, Id, Code, Fare and Tax from its first ClassObjects
        // entry.
        JSONArray legs = new JSONArray();
        // Any IsConnecting value other than the text "false" takes the connecting path and needs
        // an array.
        if (flight.getString("IsConnecting").equals("false")) {
            JSONObject leg = new JSONObject(flight.getJSONObject("Data2").toString());
            legs.put(leg.put("Id", leg.getString("ClassObjectsID")));
        } else {
            JSONArray data2 = flight.getJSONArray("Data2");
            for (int i = 0; i < data2.length(); i++) {
                JSONObject leg = new JSONObject(data2.getJSONObject(i).toString());
                JSONObject seat = leg.getJSONArray("ClassObjects").getJSONObject(0);
                for (String key : new String[]{"FlightId", "Id", "Code", "Fare", "Tax"}) leg.put(key, seat.getString(key));
                legs.put(leg);
            }
        }
        return legs;
    }

    // the flight whose leg FlightIds joined with "#" are flightIds
    private JSONObject flight(String flightIds) throws JSONException {
        JSONArray flights = data.getJSONObject("pesawat").getJSONArray("flights");
        for (int i = 0; i < flights.length(); i++) {
            // Rebuilds the legs of each flight; legs with FlightIds A1 and B2 match "A1#B2".
            if (join(legs(flights.getJSONObject(i)), "FlightId").replace("|", "#").equals(flightIds)) return flights.getJSONObject(i);
        }
        return null;
    }

    // adults and children pay fare + tax of every leg, infants a tenth of the fare
    private long fare(JSONObject flight, JSONObject req) throws JSONException {
        JSONArray legs = legs(flight);
        long total = 0;
        for (int i = 0; i < legs.length(); i++) {
            // With one leg of Fare 1,000,000 and Tax 100,000, 2 adults, 1 child and 1 infant cost
            // 1100000 × 3 + 100000 × 1 = 3400000; the infant tenth is rounded down by integer
            // division.
            long fare = num(legs.getJSONObject(i).getString("Fare")), tax = num(legs.getJSONObject(i).getString("Tax"));
            total += (fare + tax) * (req.optInt("dewasa") + req.optInt("anak")) + fare / 10 * req.optInt("bayi");
        }
        return total;
    }

    private String flightInfo(JSONObject flight, JSONObject req) throws JSONException {
        JSONArray legs = legs(flight);
        // Leg numbers X1 and X2 are shown as "X1, X2".
        return "Penerbangan: " + flight.getString("AirlineName") + " " + join(legs, "Number").replace("|", ", ")
                + "|Rute: " + legs.getJSONObject(0).getString("Origin") + " - " + legs.getJSONObject(legs.length() - 1).getString("Destination")
                + "|Dewasa: " + req.optInt("dewasa") + ", Anak: " + req.optInt("anak") + ", Bayi: " + req.optInt("bayi");
    }

    private String signature(JSONObject req) throws Exception {
        // Missing fields add "", and the string is hashed with MD5 first, then the hex of that is
        // hashed with SHA-256.
        String sign = req.optString("deviceId") + req.optString("username") + req.optString("password") + req.optString("time");
        return hex("SHA-256", hex("MD5", sign));
    }

    private static String hex(String algorithm, String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x prints a negative byte as its unsigned value, so each byte gives exactly two
            // lowercase digits: 32 for MD5, 64 for SHA-256.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private boolean pinOk(JSONObject req, JSONObject user) throws JSONException {
        // A request with no pin compares "" against the stored PIN.
        return user.getString("pin").equals(req.optString("pin"));
    }

    private long saldo(JSONObject user) throws JSONException {
        return num(user.getString("saldo"));
    }

    // lowers the user's balance: null when done, else the refusal to send
    private JSONObject debit(JSONObject user, long amount) throws JSONException {
        if (saldo(user) < amount) return fail("Saldo tidak cukup");
        user.put("saldo", String.valueOf(saldo(user) - amount));
        return null;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // Gives the first match; optString turns a missing key into "", so it matches an empty
            // value.
            if (array.getJSONObject(i).optString(key).equals(value)) return array.getJSONObject(i);
        }
        return null;
    }

    // the values of key in array's objects (or the array's strings when key is null), joined with "|"
    private static String join(JSONArray array, String key) throws JSONException {
        StringJoiner joiner = new StringJoiner("|");
        for (int i = 0; i < array.length(); i++) {
            joiner.add(key == null ? array.getString(i) : array.getJSONObject(i).getString(key));
        }
        return joiner.toString();
    }

    private static long num(String text) {
        // Only commas are removed, so "1,250,000" gives 1250000 while "1.250.000" throws
        // NumberFormatException.
        return Long.parseLong(text.replace(",", ""));
    }

    private static String dots(long amount) {
        // Locale.ROOT groups with commas, which are swapped for dots: 1250000 becomes "1.250.000".
        return String.format(Locale.ROOT, "%,d", amount).replace(',', '.');
    }

    private static String rp(long amount) {
        return "Rp " + dots(amount);
    }

    private String url(String path) {
        // Only paths starting with "/" are pointed at this server; full URLs pass through
        // unchanged.
        return path.startsWith("/") ? "http://127.0.0.1:" + port + path : path;
    }

    private static JSONObject ok(String info) throws JSONException {
        // A null info means org.json leaves the key out, so ok(null) holds only status.
        return new JSONObject().put("status", "1").put("info", info);
    }

    private static JSONObject fail(String info) throws JSONException {
        return new JSONObject().put("status", "0").put("info", info);
    }
}
