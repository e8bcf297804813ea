// Stands in for the app's web API server (BASE_URL "?method=..."), with its uploads and payment gateway page.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every API call comes to "/" with its method in the query; form and JSON bodies add their fields.
 * Replies are {"status", "message", "data"} with HTTP 200, so the app always reads the status.
 * All state is held by this instance, loaded from data.json at start.
 */
public class ApiServer implements HttpHandler {

    static final int PAGE_SIZE = 10;
    static final String[] STATUS_NAMES = {"در انتظار پرداخت", "فعال", "منقضی شده"};

    static class Category {
        int id;
        String name, slug, description, img;
        int parent;
    }

    static class Region {
        int id;
        String name, slug;
        int parent;
    }

    static class Plan {
        String type, price, content;
    }

    static class User {
        long id;
        String username, password;
        boolean active;
        String name, email, mobile, phone, website, address, regionId, cityId, regDate, modDate;
        transient String activationCode, resetCode;
    }

    static class Ad {
        long id;
        String title, description, telephone, price, address;
        long categoryId, regionId, cityId, userId;
        String date;
        int status, premium, gotop, highlight, showEmail;
        List<String> img = new ArrayList<>();
        Map<String, String> fields = new LinkedHashMap<>();
    }

    static class Order {
        String id;
        long adsId;
        List<String> plans = new ArrayList<>();
        long amount;
        boolean paid;
    }

    static class Data {
        Map<String, String> settings;
        List<Category> categories;
        List<Region> regions;
        List<Map<String, String>> fields;
        Map<String, String> pages;
        List<Plan> plans;
        List<User> users;
        Map<String, String> images;
        List<Ad> ads;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, Long> resetTokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private long nextAdId, nextUserId, nextOrderId = 1001, nextImage = 1;
    private HttpServer server;

    ApiServer(Data data) {
        this.data = data;
        for (Map.Entry<String, String> e : data.images.entrySet()) {
            uploads.put(e.getKey(), Base64.getDecoder().decode(e.getValue()));
        }
        for (Ad a : data.ads) nextAdId = Math.max(nextAdId, a.id);
        for (User u : data.users) nextUserId = Math.max(nextUserId, u.id);
        nextAdId++;
        nextUserId++;
    }

    /** Loads data.json (system property apiserver.data, else stubs/apiserver/data.json) and listens on 127.0.0.1. */
    public static ApiServer start(int port) throws IOException {
        File file = new File(System.getProperty("apiserver.data", "stubs/apiserver/data.json"));
        Data data;
        try (Reader reader = new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        ApiServer api = new ApiServer(data);
        api.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api.server.createContext("/", api);
        api.server.start();
        return api;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server at " + api.baseUrl());
    }

    // ---- hooks for a run or a test: codes a real server would send by SMS or e-mail, and payment

    public synchronized String activationCode(String param) {
        User u = userByName(param);
        return u == null ? null : u.activationCode;
    }

    public synchronized String resetCode(String param) {
        User u = userByName(param);
        return u == null ? null : u.resetCode;
    }

    /** Marks an unpaid order paid and gives its ad the ordered plans; false for an unknown or paid order. */
    public synchronized boolean markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) return false;
        o.paid = true;
        Ad a = adById(o.adsId);
        if (a == null) return true;
        for (String plan : o.plans) {
            if (plan.equals("pay_per_post")) {
                a.status = 1;
            } else if (plan.equals("renew")) {
                a.status = 1;
                a.date = now();
            } else if (plan.equals("premium")) {
                a.premium = 1;
            } else if (plan.equals("top")) {
                a.gotop = 1;
            } else if (plan.equals("highlight")) {
                a.highlight = 1;
            }
        }
        return true;
    }

    // ---- HTTP

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = uploads.get(path.substring("/uploads/".length()));
                }
                if (bytes == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
                }
                return;
            }
            Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
            if (path.equals("/gateway")) {
                String page = gatewayPage(params.get("order"));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8",
                        (page == null ? "<p>سفارش یافت نشد.</p>" : page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.equals("/")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            JsonObject json = new JsonObject();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && type != null && type.contains("json")) {
                json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                }
            } else if (body.length > 0) {
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject reply;
            synchronized (this) {
                reply = call(str(params, "method"), params, json);
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject call(String method, Map<String, String> p, JsonObject json) {
        switch (method) {
            case "setting": return setting();
            case "category": return categories();
            case "region": return regions();
            case "custom_fields": return reply("200", "", gson.toJsonTree(data.fields));
            case "get-page": return page(str(p, "type"));
            case "all-ads": return allAds(p);
            case "search": return search(p);
            case "get-ads-by-id": return adsByIds(str(p, "id"));
            case "get-ads": return oneAd(str(p, "id"));
            case "related-ads": return related(str(p, "id"), false);
            case "related-premium-ads": return related(str(p, "id"), true);
            case "upload-img": return uploadImage(str(p, "image"));
            case "add-ads": return saveAd(p, json, false);
            case "edit-ads": return saveAd(p, json, true);
            case "ads-payment-option": return paymentOptions(str(p, "id"));
            case "payment-ads": return paymentAds(p);
            case "register-or-login": return registerOrLogin(str(p, "param"));
            case "register-user": return registerUser(str(p, "param"), str(p, "password"));
            case "login": return login(str(p, "username"), str(p, "password"));
            case "resend-activation": return resendActivation(str(p, "username"));
            case "forgot-password": return forgotPassword(str(p, "param"));
            case "forgot-password-verify": return forgotPasswordVerify(str(p, "param"), str(p, "code"));
            case "change-password-2": return changePasswordWithToken(str(p, "token"), str(p, "newPassword"));
            case "change-password": return changePassword(str(p, "token"), str(p, "oldPassword"), str(p, "newPassword"));
            case "profile-update": return profileUpdate(p);
            case "get-user-ads": return userAds(str(p, "token"));
            case "delete-ads": return deleteAd(str(p, "token"), str(p, "id"));
            default: return reply("404", "متد نامعتبر است", new JsonObject());
        }
    }

    // ---- start-up data

    private JsonObject setting() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> e : data.settings.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("key", e.getKey());
            // a picture this server holds is named by its full address
            item.addProperty("value", e.getValue().startsWith("uploads/") ? baseUrl() + e.getValue() : e.getValue());
            list.add(item);
        }
        JsonObject d = new JsonObject();
        d.add("setting", list);
        return reply("200", "", d);
    }

    private JsonObject categories() {
        JsonArray list = new JsonArray();
        for (Category c : data.categories) {
            int count = 0;
            for (Ad a : data.ads) {
                if (a.status == 1 && inCategory(a.categoryId, c.id)) count++;
            }
            boolean leaf = true;
            for (Category child : data.categories) {
                if (child.parent == c.id) leaf = false;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", c.id);
            item.addProperty("name", c.name);
            item.addProperty("img", c.img);
            item.addProperty("count", count);
            item.addProperty("parent", c.parent);
            item.addProperty("slug", c.slug);
            item.addProperty("description", c.description);
            item.addProperty("last", leaf ? 1 : 0);
            item.addProperty("link", baseUrl() + "?method=all-ads&page=1&cat_id=" + c.id);
            list.add(item);
        }
        return reply("200", "", list);
    }

    private JsonObject regions() {
        JsonArray list = new JsonArray();
        for (Region r : data.regions) {
            int count = 0;
            for (Ad a : data.ads) {
                if (a.status == 1 && (r.parent == 0 ? a.regionId == r.id : a.cityId == r.id)) count++;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", r.id);
            item.addProperty("name", r.name);
            item.addProperty("count", count);
            item.addProperty("parent", r.parent);
            item.addProperty("slug", r.slug);
            item.addProperty("link", baseUrl() + "?method=all-ads&page=1&" + (r.parent == 0 ? "region_id=" : "city_id=") + r.id);
            list.add(item);
        }
        return reply("200", "", list);
    }

    private JsonObject page(String type) {
        String content = data.pages.get(type);
        if (content == null) return reply("404", "صفحه یافت نشد", new JsonObject());
        JsonObject d = new JsonObject();
        d.addProperty("content", content);
        return reply("200", "", d);
    }

    // ---- ads

    private JsonObject allAds(Map<String, String> p) {
        String type = str(p, "type");
        List<Ad> found = new ArrayList<>();
        for (Ad a : data.ads) {
            if (a.status != 1) continue;
            if (type.equals("free") && a.premium == 1) continue;
            if (type.equals("premium") && a.premium != 1) continue;
            if (matchesPlace(a, str(p, "cat_id"), str(p, "region_id"), str(p, "city_id"))) found.add(a);
        }
        return reply("200", "", adsJson(pageOf(sorted(found), str(p, "page"))));
    }

    private JsonObject search(Map<String, String> p) {
        String pattern = str(p, "pattern").trim().toLowerCase(Locale.ROOT);
        Long min = number(str(p, "priceMin"));
        Long max = number(str(p, "priceMax"));
        boolean withImage = str(p, "image_status").equals("ok");
        List<Ad> found = new ArrayList<>();
        for (Ad a : data.ads) {
            if (a.status != 1 || !matchesPlace(a, str(p, "cat_id"), str(p, "region_id"), str(p, "city_id"))) continue;
            if (!pattern.isEmpty() && !a.title.toLowerCase(Locale.ROOT).contains(pattern)
                    && !a.description.toLowerCase(Locale.ROOT).contains(pattern)) continue;
            if (withImage && a.img.isEmpty()) continue;
            if (min != null || max != null) {
                Long price = number(a.price);
                if (price == null || (min != null && price < min) || (max != null && price > max)) continue;
            }
            found.add(a);
        }
        return reply("200", "", adsJson(pageOf(sorted(found), str(p, "page"))));
    }

    private JsonObject adsByIds(String ids) {
        List<Ad> found = new ArrayList<>();
        for (String id : ids.split(",")) {
            Ad a = adById(parseLong(id.trim(), -1));
            if (a != null) found.add(a);
        }
        return reply("200", "", adsJson(found));
    }

    private JsonObject oneAd(String id) {
        Ad a = adById(parseLong(id, -1));
        if (a == null) return reply("404", "آگهی یافت نشد", new JsonArray());
        return reply("200", "", adsJson(Collections.singletonList(a)));
    }

    private JsonObject related(String id, boolean premium) {
        Ad ad = adById(parseLong(id, -1));
        if (ad == null) return reply("404", "آگهی یافت نشد", new JsonArray());
        int root = (int) ad.categoryId;
        Category c = categoryById(root);
        while (c != null && c.parent != 0) {
            root = c.parent;
            c = categoryById(root);
        }
        List<Ad> found = new ArrayList<>();
        for (Ad a : data.ads) {
            if (a.id != ad.id && a.status == 1 && inCategory(a.categoryId, root) && (!premium || a.premium == 1)) found.add(a);
        }
        found = sorted(found);
        return reply("200", "", adsJson(found.subList(0, Math.min(PAGE_SIZE, found.size()))));
    }

    private JsonObject uploadImage(String image) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(image);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return reply("400", "تصویر ارسال نشده است", new JsonObject());
        boolean png = bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        String name = "img-" + (nextImage++) + "-" + hex(4) + (png ? ".png" : ".jpg");
        uploads.put(name, bytes);
        JsonObject d = new JsonObject();
        d.addProperty("image_name", name);
        return reply("200", "", d);
    }

    private JsonObject saveAd(Map<String, String> p, JsonObject json, boolean edit) {
        User u = userByToken(str(p, "token"));
        if (u == null) return login("403", "لطفا دوباره وارد حساب کاربری خود شوید", "logout", null, null);
        Ad a;
        if (edit) {
            a = adById(parseLong(str(p, "id"), -1));
            if (a == null || a.userId != u.id) return login("404", "آگهی یافت نشد", "", null, null);
        } else {
            a = new Ad();
        }
        long categoryId = parseLong(str(p, "category"), 0);
        long regionId = parseLong(str(p, "regionId"), 0);
        long cityId = parseLong(str(p, "cityId"), 0);
        Region region = regionById(regionId);
        Region city = regionById(cityId);
        if (str(p, "title").trim().isEmpty() || str(p, "content").trim().isEmpty()) {
            return login("400", "عنوان و توضیحات آگهی را وارد کنید", "", null, null);
        }
        if (categoryById(categoryId) == null) return login("400", "دسته بندی نامعتبر است", "", null, null);
        if (region == null || region.parent != 0 || city == null || city.parent != region.id) {
            return login("400", "استان و شهر نامعتبر است", "", null, null);
        }
        List<String> images = new ArrayList<>();
        if (json.has("images")) {
            for (JsonElement e : json.getAsJsonArray("images")) {
                String code = e.getAsString();
                if (!uploads.containsKey(code) && !a.img.contains(code)) {
                    return login("400", "تصویر نامعتبر است", "", null, null);
                }
                images.add(code);
            }
        }
        a.title = str(p, "title");
        a.description = str(p, "content");
        a.telephone = str(p, "phone");
        a.price = str(p, "price");
        a.address = str(p, "address");
        a.categoryId = categoryId;
        a.regionId = regionId;
        a.cityId = cityId;
        a.img = images;
        if (!edit) {
            a.id = nextAdId++;
            a.userId = u.id;
            a.date = now();
            a.status = 0;
            data.ads.add(a);
        }
        return login("200", edit ? "آگهی ویرایش شد" : "آگهی ثبت شد و پس از پرداخت هزینه منتشر می شود", "", String.valueOf(a.id), null);
    }

    private JsonObject paymentOptions(String id) {
        Ad a = adById(parseLong(id, -1));
        if (a == null) return reply("404", "آگهی یافت نشد", new JsonArray());
        JsonArray list = new JsonArray();
        for (Plan plan : data.plans) {
            JsonObject item = new JsonObject();
            item.addProperty("type", plan.type);
            item.addProperty("active", planActive(a, plan.type) ? "1" : "0");
            item.addProperty("price", plan.price);
            item.addProperty("content", plan.content);
            list.add(item);
        }
        return reply("200", "", list);
    }

    private JsonObject paymentAds(Map<String, String> p) {
        User u = userByToken(str(p, "token"));
        if (u == null) return login("403", "لطفا دوباره وارد حساب کاربری خود شوید", "logout", null, null);
        Ad a = adById(parseLong(str(p, "adsId"), -1));
        if (a == null || a.userId != u.id) return login("404", "آگهی یافت نشد", "", null, null);
        String[][] flags = {{"payPerPost", "pay_per_post"}, {"premium", "premium"}, {"top", "top"},
                {"highlight", "highlight"}, {"renew", "renew"}};
        Order o = new Order();
        for (String[] flag : flags) {
            if (!str(p, flag[0]).equals("ok")) continue;
            Plan plan = planByType(flag[1]);
            if (plan == null || planActive(a, flag[1])) return login("400", "این گزینه برای آگهی فعال است", "", null, null);
            o.plans.add(flag[1]);
            o.amount += parseLong(plan.price, 0);
        }
        if (a.status == 0 && !o.plans.contains("pay_per_post")) return login("400", "پرداخت هزینه انتشار الزامی است", "", null, null);
        if (o.plans.isEmpty()) return login("400", "یکی از گزینه های پرداخت را انتخاب کنید", "", null, null);
        o.id = String.valueOf(nextOrderId++);
        o.adsId = a.id;
        orders.put(o.id, o);
        return login("200", "", baseUrl() + "gateway?order=" + o.id, o.id, null);
    }

    /** The page for one order, or null for an unknown order. */
    private synchronized String gatewayPage(String orderId) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null) return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>درگاه پرداخت</title></head>"
                + "<body dir=\"rtl\"><h3>درگاه پرداخت</h3><p>سفارش شماره " + o.id + " برای آگهی " + o.adsId + "</p>"
                + "<p>مبلغ: " + o.amount + " تومان</p><p>وضعیت: " + (o.paid ? "پرداخت شده" : "پرداخت نشده") + "</p></body></html>";
    }

    // ---- accounts

    private JsonObject registerOrLogin(String param) {
        if (param.trim().isEmpty()) return login("400", "لطفا یک شماره یا ایمیل صحیح وارد کنید", "", null, null);
        User u = userByName(param);
        JsonObject reply = login("200", "", u == null ? "set-password" : u.active ? "login" : "activation", param, null);
        reply.getAsJsonObject("data").addProperty("validation_type", param.contains("@") ? "email" : "mobile");
        return reply;
    }

    private JsonObject registerUser(String param, String password) {
        if (param.trim().isEmpty() || password.isEmpty()) return login("400", "نام کاربری و رمز عبور را وارد کنید", "", null, null);
        if (userByName(param) != null) return login("400", "این حساب کاربری قبلا ثبت شده است", "", null, null);
        User u = new User();
        u.id = nextUserId++;
        u.username = param;
        u.password = password;
        u.email = param.contains("@") ? param : "";
        u.mobile = param.contains("@") ? "" : param;
        u.name = u.phone = u.website = u.address = u.regionId = u.cityId = "";
        u.regDate = u.modDate = now();
        data.users.add(u);
        newActivationCode(u);
        return login("200", "کد فعالسازی برای شما ارسال شد، با آن وارد شوید", "login_or_register", param, null);
    }

    private JsonObject login(String username, String password) {
        User u = userByName(username);
        if (u == null) return login("200", "حساب کاربری یافت نشد", "login_or_register", username, null);
        if (!u.active) {
            if (u.activationCode == null || !u.activationCode.equals(password)) {
                return login("401", "کد فعالسازی نادرست است", "", null, null);
            }
            u.active = true;
            u.activationCode = null;
        } else if (!u.password.equals(password)) {
            return login("401", "رمز عبور نادرست است", "", null, null);
        }
        String token = hex(16);
        tokens.put(token, u.id);
        return login("200", "خوش آمدید", "profile", null, userJson(u, token));
    }

    private JsonObject resendActivation(String username) {
        User u = userByName(username);
        if (u == null) return login("404", "حساب کاربری یافت نشد", "", null, null);
        if (u.active) return login("400", "حساب کاربری فعال است", "", null, null);
        newActivationCode(u);
        return login("200", "کد فعالسازی دوباره ارسال شد", "", username, null);
    }

    private JsonObject forgotPassword(String param) {
        User u = userByName(param);
        if (u == null) return login("404", "حساب کاربری یافت نشد", "", null, null);
        u.resetCode = code();
        System.out.println("reset code for " + u.username + ": " + u.resetCode);
        return login("200", "کد تایید ارسال شد", "forgotPasswordVerify", param, null);
    }

    private JsonObject forgotPasswordVerify(String param, String code) {
        User u = userByName(param);
        if (u == null || u.resetCode == null || !u.resetCode.equals(code)) return login("400", "کد تایید نادرست است", "", null, null);
        u.resetCode = null;
        String token = hex(16);
        resetTokens.put(token, u.id);
        return login("200", "", "changePassword", param, userJson(u, token));
    }

    private JsonObject changePasswordWithToken(String token, String newPassword) {
        Long id = resetTokens.get(token);
        if (id == null) return login("403", "مهلت تغییر رمز عبور تمام شده است", "", null, null);
        if (newPassword.isEmpty()) return login("400", "رمز عبور جدید را وارد کنید", "", null, null);
        resetTokens.remove(token);
        User u = userById(id);
        u.password = newPassword;
        u.modDate = now();
        return login("200", "رمز عبور تغییر یافت", "login", u.username, null);
    }

    private JsonObject changePassword(String token, String oldPassword, String newPassword) {
        User u = userByToken(token);
        if (u == null) return login("403", "لطفا دوباره وارد حساب کاربری خود شوید", "logout", null, null);
        if (!u.password.equals(oldPassword)) return login("400", "رمز عبور فعلی نادرست است", "", null, null);
        if (newPassword.isEmpty()) return login("400", "رمز عبور جدید را وارد کنید", "", null, null);
        u.password = newPassword;
        u.modDate = now();
        return login("200", "رمز عبور تغییر یافت", "", null, null);
    }

    private JsonObject profileUpdate(Map<String, String> p) {
        String token = str(p, "token");
        User u = userByToken(token);
        if (u == null) return login("403", "لطفا دوباره وارد حساب کاربری خود شوید", "logout", null, null);
        String regionId = str(p, "region_id");
        String cityId = str(p, "city_id");
        Region region = regionById(parseLong(regionId, -1));
        Region city = regionById(parseLong(cityId, -1));
        if (!regionId.isEmpty() && (region == null || region.parent != 0)) return login("400", "استان نامعتبر است", "", null, null);
        if (!cityId.isEmpty() && (city == null || region == null || city.parent != region.id)) return login("400", "شهر نامعتبر است", "", null, null);
        u.name = str(p, "name");
        u.phone = str(p, "phone");
        u.website = str(p, "website");
        u.address = str(p, "address");
        u.regionId = regionId;
        u.cityId = cityId;
        u.modDate = now();
        return login("200", "پروفایل بروزرسانی شد", "profile", null, userJson(u, token));
    }

    private JsonObject userAds(String token) {
        User u = userByToken(token);
        if (u == null) return reply("403", "لطفا دوباره وارد حساب کاربری خود شوید", new JsonArray());
        List<Ad> found = new ArrayList<>();
        for (Ad a : data.ads) {
            if (a.userId == u.id) found.add(a);
        }
        return reply("200", "", adsJson(sorted(found)));
    }

    private JsonObject deleteAd(String token, String id) {
        User u = userByToken(token);
        if (u == null) return login("403", "لطفا دوباره وارد حساب کاربری خود شوید", "logout", null, null);
        Ad a = adById(parseLong(id, -1));
        if (a == null || a.userId != u.id) return login("404", "آگهی یافت نشد", "", null, null);
        data.ads.remove(a);
        return login("200", "آگهی حذف شد", "", id, null);
    }

    // ---- JSON of the app's models

    private JsonObject reply(String status, String message, JsonElement d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("data", d);
        return o;
    }

    /** The Login reply: data holds action, param and user_data. */
    private JsonObject login(String status, String message, String action, String param, JsonObject user) {
        JsonObject d = new JsonObject();
        d.addProperty("action", action);
        if (param != null) d.addProperty("param", param);
        if (user != null) d.add("user_data", user);
        return reply(status, message, d);
    }

    private JsonObject userJson(User u, String token) {
        Region region = regionById(parseLong(u.regionId, -1));
        Region city = regionById(parseLong(u.cityId, -1));
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("email", u.email);
        o.addProperty("mobile", u.mobile);
        o.addProperty("region", region == null ? "" : region.name);
        o.addProperty("regionId", u.regionId);
        o.addProperty("city", city == null ? "" : city.name);
        o.addProperty("cityId", u.cityId);
        o.addProperty("token", token);
        o.addProperty("cityArea", "");
        o.addProperty("cityAreaId", "");
        o.addProperty("zip", "");
        o.addProperty("username", u.username);
        o.addProperty("website", u.website);
        o.addProperty("phoneLand", u.phone);
        o.addProperty("country", "ایران");
        o.addProperty("company", "");
        o.addProperty("address", u.address);
        o.addProperty("locationLat", "");
        o.addProperty("locationLong", "");
        o.addProperty("regDate", u.regDate);
        o.addProperty("modDate", u.modDate);
        o.addProperty("info", "");
        return o;
    }

    private JsonArray adsJson(List<Ad> ads) {
        JsonArray list = new JsonArray();
        for (Ad a : ads) {
            User owner = userById(a.userId);
            Region region = regionById(a.regionId);
            Region city = regionById(a.cityId);
            Category category = categoryById(a.categoryId);
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("title", a.title);
            o.addProperty("description", a.description);
            o.addProperty("telephone", a.telephone);
            o.addProperty("price", a.price);
            o.addProperty("address", a.address);
            o.addProperty("categoryId", a.categoryId);
            o.addProperty("regionId", a.regionId);
            o.addProperty("cityId", a.cityId);
            o.addProperty("region", region == null ? "" : region.name);
            o.addProperty("city", city == null ? "" : city.name);
            o.addProperty("categoryName", category == null ? "" : category.name);
            JsonArray img = new JsonArray();
            for (String name : a.img) {
                JsonObject i = new JsonObject();
                i.addProperty("url", baseUrl() + "uploads/" + name);
                i.addProperty("id", name);
                img.add(i);
            }
            o.add("img", img);
            o.addProperty("humanTime", humanTime(a.date));
            o.addProperty("statusName", STATUS_NAMES[a.status]);
            o.addProperty("status", a.status);
            o.addProperty("gotop", a.gotop);
            o.addProperty("premium", a.premium);
            o.addProperty("highlight", a.highlight);
            o.addProperty("showEmail", a.showEmail);
            o.addProperty("contactEmail", owner == null ? "" : owner.email);
            o.addProperty("userName", owner == null ? "" : owner.name);
            o.addProperty("userId", a.userId);
            JsonArray fields = new JsonArray();
            for (Map<String, String> field : data.fields) {
                String value = a.fields.get(field.get("id"));
                if (value == null) continue;
                JsonObject f = new JsonObject();
                f.addProperty("title", field.get("name"));
                f.addProperty("value", value);
                fields.add(f);
            }
            o.add("customFields", fields);
            list.add(o);
        }
        return list;
    }

    // ---- look-ups and filters

    private boolean matchesPlace(Ad a, String catId, String regionId, String cityId) {
        long cat = parseLong(catId, 0);
        long region = parseLong(regionId, 0);
        long city = parseLong(cityId, 0);
        if (cat != 0 && !inCategory(a.categoryId, cat)) return false;
        if (region != 0 && a.regionId != region) return false;
        return city == 0 || city == region || a.cityId == city;
    }

    /** True when category id is ancestor (or itself) of the ad's category. */
    private boolean inCategory(long adCategory, long id) {
        Category c = categoryById(adCategory);
        while (c != null) {
            if (c.id == id) return true;
            c = c.parent == 0 ? null : categoryById(c.parent);
        }
        return false;
    }

    private boolean planActive(Ad a, String type) {
        switch (type) {
            case "pay_per_post": return a.status != 0;
            case "premium": return a.premium == 1;
            case "top": return a.gotop == 1;
            case "highlight": return a.highlight == 1;
            case "renew": return a.status != 2;
            default: return false;
        }
    }

    /** Moved-to-top ads first, then the newest. */
    private List<Ad> sorted(List<Ad> ads) {
        List<Ad> list = new ArrayList<>(ads);
        Collections.sort(list, new Comparator<Ad>() {
            @Override
            public int compare(Ad x, Ad y) {
                if (x.gotop != y.gotop) return y.gotop - x.gotop;
                int byDate = y.date.compareTo(x.date);
                return byDate != 0 ? byDate : Long.compare(y.id, x.id);
            }
        });
        return list;
    }

    private List<Ad> pageOf(List<Ad> ads, String page) {
        int from = (int) (Math.max(1, parseLong(page, 1)) - 1) * PAGE_SIZE;
        if (from >= ads.size()) return new ArrayList<>();
        return ads.subList(from, Math.min(ads.size(), from + PAGE_SIZE));
    }

    private Ad adById(long id) {
        for (Ad a : data.ads) if (a.id == id) return a;
        return null;
    }

    private Category categoryById(long id) {
        for (Category c : data.categories) if (c.id == id) return c;
        return null;
    }

    private Region regionById(long id) {
        for (Region r : data.regions) if (r.id == id) return r;
        return null;
    }

    private Plan planByType(String type) {
        for (Plan plan : data.plans) if (plan.type.equals(type)) return plan;
        return null;
    }

    private User userById(long id) {
        for (User u : data.users) if (u.id == id) return u;
        return null;
    }

    private User userByName(String name) {
        for (User u : data.users) if (u.username.equalsIgnoreCase(name.trim())) return u;
        return null;
    }

    private User userByToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : userById(id);
    }

    private void newActivationCode(User u) {
        u.activationCode = code();
        System.out.println("activation code for " + u.username + ": " + u.activationCode);
    }

    // ---- small helpers

    private String code() {
        return String.valueOf(10000 + random.nextInt(90000));
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
        return sb.toString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    private static String humanTime(String date) {
        long minutes;
        try {
            minutes = (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(date).getTime()) / 60000;
        } catch (ParseException e) {
            return date;
        }
        if (minutes < 1) return "لحظاتی پیش";
        if (minutes < 60) return minutes + " دقیقه پیش";
        if (minutes < 60 * 24) return minutes / 60 + " ساعت پیش";
        if (minutes < 60 * 24 * 30) return minutes / (60 * 24) + " روز پیش";
        if (minutes < 60 * 24 * 365) return minutes / (60 * 24 * 30) + " ماه پیش";
        return minutes / (60 * 24 * 365) + " سال پیش";
    }

    /** A price as a whole number (grouping commas and Persian digits allowed), or null. */
    private static Long number(String s) {
        StringBuilder digits = new StringBuilder();
        for (char c : s.trim().toCharArray()) {
            if (c >= '۰' && c <= '۹') digits.append((char) ('0' + (c - '۰')));
            else if (c >= '0' && c <= '9') digits.append(c);
            else if (c != ',' && c != '٬') return null;
        }
        return digits.length() == 0 ? null : parseLong(digits.toString(), 0);
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static Map<String, String> parseForm(String s) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
