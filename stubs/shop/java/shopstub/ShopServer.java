// Stand-in for the remote shop API that the aquapoint and thagamapp apps talk to.
// It is NOT the real shop server: a small in-memory replacement, used by the Robolectric
// tests and by the README's start command, that serves the config file, the JSON endpoints
// and placeholder images from stubs/shop (catalogue.json, images/).
//
// Standalone: java -cp <org.json jar> stubs/shop/java/shopstub/ShopServer.java stubs/shop 8080
//
// Rules (every figure is computed from catalogue.json and the request, money as "120.00"):
// - Users live in memory; a taken email (case-insensitive) is refused.
// - Carts are keyed by (user, provider); prices always come from the catalogue.
// - Line total = quantity * price; line tax = line total * product Tax% / 100.
// - Delivery = provider's DeliveryCharge per cart line, none for self pickup ("S").
// - A promo's Discount% applies to lines whose product has IsPromocode "Y"; the applied promo
//   is kept per (user, provider) until another apply, a "0" apply or a placed order.
//   A refused apply leaves the applied promo as it was.
// - Offersubtotal = subtotal - discount; Offergrandtotal = Offersubtotal + tax + delivery.
// - Request keys are looked up exactly first, then ignoring case.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Executors;

public class ShopServer {

    /** Every URL_FOR_* key that UrlConstants.parseConfigJson reads; each is served at /API/{suffix}. */
    private static final String[] URL_KEYS = {
        "GET_STATE_LIST", "GET_REGISTARTION", "GET_COUNTRY_LIST", "GET_LOGIN", "GET_CATEGORY_LIST",
        "GET_SUB_CATEGORY_LIST", "GET_PRODUCTS", "GET_PRODUCTS_DETAILS", "UPDATE_CART_LIST",
        "GET_CART_ITEM", "DELETE_CART_ITEM", "GET_CLEAR_CART", "GET_UPDATE_CART", "GET_PROMO_CODE",
        "APPLY_PROMO_CODE", "GET_DELIVERY_ADDRESS", "GET_SUMMARY_DETAILS", "GET_PLACE_ORDER",
        "GET_FORGOT_PASSWORD", "GET_CHANGE_PASSWORD", "GET_CART_INFO", "GET_ODER_HISTORY",
        "GET_ODER_HISTORY_DETAILS", "GET_CART_INCREMENT_DECREMENT", "GET_PAYMENT_INFO",
        "GET_DESCLAIMER", "GET_ABOUTUS"};

    private static ShopServer instance;

    private final HttpServer http;
    private final File dataDir;
    private final JSONObject catalogue;
    private final Map<String, JSONObject> providers = new LinkedHashMap<String, JSONObject>();
    private final Map<String, JSONObject> products = new HashMap<String, JSONObject>();
    private final Map<String, String> productProvider = new HashMap<String, String>();

    // State, forgotten by reset().
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, LinkedHashMap<String, Integer>> carts = new HashMap<String, LinkedHashMap<String, Integer>>();
    private final Map<String, JSONObject> appliedPromos = new HashMap<String, JSONObject>();
    private final List<Booking> bookings = new ArrayList<Booking>();
    private int nextUserId = 1;
    private int nextBookingId = 1;

    private static class Booking {
        String userId, providerId;
        JSONObject row;      // one BookingList entry of ODER_HISTORY
        JSONObject details;  // the ODER_HISTORY_DETAILS answer, without PaymentStatus
    }

    private static class Line {
        JSONObject product;
        int quantity;
        BigDecimal price, total, discount, tax;
    }

    private static class Figures {
        List<Line> lines = new ArrayList<Line>();
        BigDecimal subtotal = BigDecimal.ZERO, discount = BigDecimal.ZERO, tax = BigDecimal.ZERO, delivery = BigDecimal.ZERO;
        BigDecimal grandTotal() { return subtotal.add(delivery); }
        BigDecimal offerSubtotal() { return subtotal.subtract(discount); }
        BigDecimal offerGrandTotal() { return offerSubtotal().add(tax).add(delivery); }
    }

    /** Starts one server per JVM on an ephemeral loopback port; later calls return it. */
    public static synchronized ShopServer startOnce(final File dataDir) {
        if (instance == null) {
            // Started from a daemon thread so that the HTTP dispatcher thread is a daemon too.
            final ShopServer[] box = new ShopServer[1];
            final RuntimeException[] failure = new RuntimeException[1];
            Thread starter = new Thread(() -> {
                try { box[0] = start(dataDir, 0); } catch (RuntimeException e) { failure[0] = e; }
            }, "shop-stub-start");
            starter.setDaemon(true);
            starter.start();
            try { starter.join(); } catch (InterruptedException e) { throw new IllegalStateException(e); }
            if (failure[0] != null) throw failure[0];
            instance = box[0];
        }
        return instance;
    }

    public static ShopServer start(File dataDir, int port) {
        try {
            return new ShopServer(dataDir, port);
        } catch (IOException e) {
            throw new IllegalStateException("shop stand-in could not start: " + e, e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad catalogue.json in " + dataDir + ": " + e, e);
        }
    }

    private ShopServer(File dataDir, int port) throws IOException, JSONException {
        this.dataDir = dataDir;
        byte[] bytes = Files.readAllBytes(new File(dataDir, "catalogue.json").toPath());
        catalogue = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        JSONArray list = catalogue.getJSONArray("providers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject provider = list.getJSONObject(i);
            String providerId = provider.getString("ProviderId");
            providers.put(providerId, provider);
            JSONArray items = provider.getJSONArray("products");
            for (int j = 0; j < items.length(); j++) {
                JSONObject product = items.getJSONObject(j);
                products.put(product.getString("ProductId"), product);
                productProvider.put(product.getString("ProductId"), providerId);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-stub");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String configUrl(String providerId) {
        return baseUrl() + "/config/" + providerId + ".txt";
    }

    public synchronized void reset() {
        users.clear();
        carts.clear();
        appliedPromos.clear();
        bookings.clear();
        nextUserId = 1;
        nextBookingId = 1;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        File dir = new File(args.length > 0 ? args[0] : "stubs/shop");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        ShopServer server = start(dir, port);
        System.out.println("Shop API stand-in (not the real server) at " + server.baseUrl());
        System.out.println("aquapoint config (provider 5): " + server.configUrl("5"));
        System.out.println("thagamapp config (provider 7): " + server.configUrl("7"));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/config/") && path.endsWith(".txt")) {
                String id = path.substring(8, path.length() - 4);
                if (!providers.containsKey(id)) { send(ex, 404, "text/plain", "unknown provider"); return; }
                JSONObject urls = new JSONObject();
                for (String key : URL_KEYS) {
                    urls.put("URL_FOR_" + key, baseUrl() + "/API/" + key.replaceFirst("^GET_", ""));
                }
                urls.put("PROVIDER_ID", id);
                send(ex, 200, "text/plain; charset=utf-8", new JSONObject().put("mode", "stub").put("stub", urls).toString());
            } else if (path.startsWith("/images/")) {
                String name = path.substring(8);
                File file = new File(new File(dataDir, "images"), name);
                if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
                    send(ex, 404, "text/plain", "no such image");
                } else {
                    sendBytes(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                }
            } else if (path.startsWith("/API/")) {
                String name = path.substring(5);
                // STATE_LIST is a GET, every other endpoint a POST (COUNTRY_LIST takes either).
                boolean wantsGet = name.equals("STATE_LIST");
                if (!name.equals("COUNTRY_LIST") && wantsGet != "GET".equals(ex.getRequestMethod())) {
                    send(ex, 405, "text/plain", "method not allowed");
                    return;
                }
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
                JSONObject in;
                try {
                    in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                } catch (JSONException e) {
                    sendJson(ex, refuse("Request body is not a JSON object"));
                    return;
                }
                String answer;
                synchronized (this) { // serialised under the lock too: answers share stored rows
                    JSONObject out = api(name, in);
                    answer = out == null ? null : out.toString();
                }
                if (answer == null) send(ex, 404, "text/plain", "unknown endpoint");
                else send(ex, 200, "application/json; charset=utf-8", answer);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(ex, 500, "text/plain", "shop stand-in error: " + e);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", "shop stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        sendBytes(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---------------------------------------------------------------- endpoints

    private synchronized JSONObject api(String name, JSONObject in) throws JSONException {
        switch (name) {
            case "STATE_LIST":
            case "COUNTRY_LIST":
                return ok("Country and state list").put("Countrieslist", catalogue.getJSONArray("countries"))
                        .put("Stateslist", catalogue.getJSONArray("states"));
            case "REGISTARTION": return register(in);
            case "CATEGORY_LIST": return categoryList(in);
            case "SUB_CATEGORY_LIST": return subCategoryList(in);
            case "PRODUCTS": return productList(in);
            case "PRODUCTS_DETAILS": return productDetails(in);
            case "UPDATE_CART_LIST": return addToCart(in);
            case "CART_ITEM": return cartItems(in);
            case "CART_INCREMENT_DECREMENT": return setQuantity(in);
            case "DELETE_CART_ITEM": return deleteCartItem(in);
            case "CLEAR_CART": return clearCart(in);
            case "UPDATE_CART": return updateCart(in);
            case "PROMO_CODE": return promoCodes(in);
            case "APPLY_PROMO_CODE": return applyPromo(in);
            case "DELIVERY_ADDRESS": return deliveryAddress(in);
            case "CART_INFO": return cartInfo(in);
            case "PLACE_ORDER": return placeOrder(in);
            case "ODER_HISTORY": return orderHistory(in);
            case "ODER_HISTORY_DETAILS": return orderDetails(in);
            case "PAYMENT_INFO": return paymentInfo(in);
            case "LOGIN": case "SUMMARY_DETAILS": case "FORGOT_PASSWORD": case "CHANGE_PASSWORD":
            case "DESCLAIMER": case "ABOUTUS":
                return refuse("Not provided by the shop stand-in");
            default: return null;
        }
    }

    private JSONObject register(JSONObject in) throws JSONException {
        String name = s(in, "Customername"), email = s(in, "EmailId");
        if (name.isEmpty() || email.isEmpty() || s(in, "Password").isEmpty()) {
            return refuse("Customername, EmailId and Password are required");
        }
        for (JSONObject user : users.values()) {
            if (user.getString("EmailId").equalsIgnoreCase(email)) return refuse("Email id already exists");
        }
        JSONObject user = new JSONObject();
        for (String key : new String[] {"Customername", "Password", "ContactNo", "EmailId", "Address1",
                "Address2", "Address3", "StateId", "Pincode", "CountryId", "ProviderId"}) {
            user.put(key, s(in, key));
        }
        String userId = String.valueOf(nextUserId++);
        users.put(userId, user);
        return ok("Registered successfully").put("userid", userId).put("username", name);
    }

    private JSONObject categoryList(JSONObject in) throws JSONException {
        JSONObject provider = providers.get(s(in, "ProviderId"));
        if (provider == null) return refuse("Unknown provider");
        JSONArray out = new JSONArray();
        JSONArray list = provider.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            out.put(new JSONObject().put("CategoryId", c.getString("CategoryId")).put("CategoryName", c.getString("CategoryName"))
                    .put("Image", imageUrl(c.optString("Image"))).put("Categorydesc", c.optString("Categorydesc")));
        }
        return ok("Category list").put("category", out);
    }

    private JSONObject subCategoryList(JSONObject in) throws JSONException {
        String categoryId = s(in, "CategoryId");
        boolean known = false;
        JSONArray out = new JSONArray();
        for (JSONObject provider : providers.values()) {
            JSONArray categories = provider.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                known |= categories.getJSONObject(i).getString("CategoryId").equals(categoryId);
            }
            JSONArray list = provider.getJSONArray("subcategories");
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                if (!c.getString("CategoryId").equals(categoryId)) continue;
                out.put(new JSONObject().put("SubCategoryId", c.getString("SubCategoryId"))
                        .put("SubCategoryName", c.getString("SubCategoryName")).put("Image", imageUrl(c.optString("Image")))
                        .put("SubCategorydesc", c.optString("SubCategorydesc")).put("CategoryId", categoryId));
            }
        }
        return (known ? ok("Subcategory list") : refuse("Unknown category")).put("lssubcategory", out);
    }

    /** SubCategoryId "0" lists every product of the provider named by "Providerid". */
    private JSONObject productList(JSONObject in) throws JSONException {
        String subCategoryId = s(in, "SubCategoryId"), providerId = s(in, "Providerid");
        if (subCategoryId.equals("0") && !providers.containsKey(providerId)) return refuse("Unknown provider");
        JSONArray out = new JSONArray();
        for (JSONObject provider : providers.values()) {
            JSONArray list = provider.getJSONArray("products");
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                boolean all = subCategoryId.equals("0") && provider.getString("ProviderId").equals(providerId);
                if (!all && !p.getString("SubCategoryId").equals(subCategoryId)) continue;
                out.put(new JSONObject().put("ProductId", p.getString("ProductId")).put("ProductName", p.getString("ProductName"))
                        .put("Price", p.getString("Price")).put("IsPromocode", p.getString("IsPromocode"))
                        .put("Images", images(p)));
            }
        }
        return ok("Product list").put("productlist", out);
    }

    private JSONObject productDetails(JSONObject in) throws JSONException {
        JSONObject p = products.get(s(in, "ProductId"));
        if (p == null) return refuse("Unknown product");
        return ok("Product details").put("ProductId", p.getString("ProductId")).put("ProductName", p.getString("ProductName"))
                .put("ProductDesc", p.optString("ProductDesc")).put("Price", p.getString("Price"))
                .put("IsPromocode", p.getString("IsPromocode")).put("Images", images(p));
    }

    /** Adds Quantity (default 1) of a product of that provider; the request's SinglePrice is ignored. */
    private JSONObject addToCart(JSONObject in) throws JSONException {
        String userId = s(in, "UserId"), providerId = s(in, "ProviderId"), productId = s(in, "ProductId");
        if (userId.isEmpty() || !providers.containsKey(providerId)) return refuse("Unknown user or provider");
        if (!providerId.equals(productProvider.get(productId))) return refuse("Unknown product");
        int quantity = quantity(s(in, "Quantity"), 1);
        if (quantity < 1) return refuse("Quantity must be a whole number of at least 1");
        LinkedHashMap<String, Integer> cart = cart(userId, providerId);
        Integer old = cart.get(productId);
        cart.put(productId, (old == null ? 0 : old) + quantity);
        return ok("Product added to cart").put("cartproductcount", String.valueOf(cart.size()));
    }

    private JSONObject cartItems(JSONObject in) throws JSONException {
        String userId = s(in, "UserId"), providerId = s(in, "ProviderId");
        JSONObject provider = providers.get(providerId);
        if (provider == null) return refuse("Unknown provider");
        Figures f = figures(userId, provider, null, true);
        JSONObject out = cartTotals(f, f.lines.isEmpty() ? ok("Your cart is empty") : ok("Cart items"))
                .put("Deliverycharge", money(new BigDecimal(provider.getString("DeliveryCharge"))));
        if (f.lines.isEmpty()) return out.put("productlist", JSONObject.NULL);
        JSONArray rows = new JSONArray();
        for (Line line : f.lines) {
            rows.put(new JSONObject().put("ProductId", line.product.getString("ProductId")).put("UserId", userId)
                    .put("ProductName", line.product.getString("ProductName")).put("Quantity", String.valueOf(line.quantity))
                    .put("SinglePrice", money(line.price)).put("TotalPrice", money(line.total))
                    .put("Ispromoocode", line.product.getString("IsPromocode")).put("Images", images(line.product)));
        }
        return out.put("productlist", rows);
    }

    /** Sets a cart line's quantity (0 removes the line). */
    private JSONObject setQuantity(JSONObject in) throws JSONException {
        String userId = s(in, "userid"), providerId = s(in, "providerid"), productId = s(in, "productid");
        JSONObject provider = providers.get(providerId);
        if (provider == null) return refuse("Unknown provider");
        LinkedHashMap<String, Integer> cart = cart(userId, providerId);
        int quantity = quantity(s(in, "quantity"), -1);
        JSONObject out;
        if (!cart.containsKey(productId)) out = refuse("Product is not in the cart");
        else if (quantity < 0) out = refuse("Quantity must be a whole number");
        else {
            if (quantity == 0) cart.remove(productId); else cart.put(productId, quantity);
            out = ok("Cart updated");
        }
        out.put("cartproductcount", String.valueOf(cart.size()));
        return cartTotals(figures(userId, provider, null, true), out);
    }

    private JSONObject deleteCartItem(JSONObject in) throws JSONException {
        LinkedHashMap<String, Integer> cart = cart(s(in, "UserId"), s(in, "ProviderId"));
        JSONObject out = cart.remove(s(in, "ProductId")) != null ? ok("Product removed from cart") : refuse("Product is not in the cart");
        return out.put("cartproductcount", String.valueOf(cart.size()));
    }

    private JSONObject clearCart(JSONObject in) throws JSONException {
        cart(s(in, "UserId"), s(in, "ProviderId")).clear();
        return ok("Cart cleared").put("cartproductcount", "0");
    }

    /** cartproducts[productid, quantity, price]: sets each quantity (0 removes); price is ignored. */
    private JSONObject updateCart(JSONObject in) throws JSONException {
        String providerId = s(in, "ProviderId");
        if (!providers.containsKey(providerId)) return refuse("Unknown provider");
        LinkedHashMap<String, Integer> cart = cart(s(in, "UserId"), providerId);
        JSONArray list = in.optJSONArray("cartproducts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) continue;
            String productId = s(item, "productid");
            int quantity = quantity(s(item, "quantity"), -1);
            if (!providerId.equals(productProvider.get(productId)) || quantity < 0) continue;
            if (quantity == 0) cart.remove(productId); else cart.put(productId, quantity);
        }
        return ok("Cart updated").put("cartproductcount", String.valueOf(cart.size()));
    }

    private JSONObject promoCodes(JSONObject in) throws JSONException {
        JSONObject provider = providers.get(s(in, "ProviderId"));
        if (provider == null) return refuse("Unknown provider");
        return ok("Promo code list").put("promocode", provider.getJSONArray("promocodes"));
    }

    /**
     * A form (Promocodeid, Checked): "0" or Checked "false" clears the applied promo; otherwise
     * applies that promo id. T form (promocode text): applies the code or refuses it.
     * Delivery is charged as for home delivery here; CART_INFO drops it for self pickup.
     */
    private JSONObject applyPromo(JSONObject in) throws JSONException {
        String userId = s(in, "UserId"), providerId = s(in, "ProviderId");
        JSONObject provider = providers.get(providerId);
        if (provider == null || userId.isEmpty()) return refuse("Unknown user or provider");
        String key = userId + "|" + providerId;
        if (!in.has("Promocodeid") && in.has("promocode")) {
            JSONObject promo = findPromo(provider, "Promocode", s(in, "promocode").trim());
            if (promo == null) return refuse("Invalid promo code");
            appliedPromos.put(key, promo);
            Figures f = figures(userId, provider, promo, true);
            return ok("Promo code applied").put("Offersubtotal", money(f.offerSubtotal())).put("TotalTaxAmount", money(f.tax))
                    .put("TotalDeliverycharge", money(f.delivery)).put("Offergrandtotal", money(f.offerGrandTotal()))
                    .put("DiscountAmount", money(f.discount));
        }
        String promoId = s(in, "Promocodeid");
        JSONObject promo = null;
        if (promoId.isEmpty() || promoId.equals("0") || s(in, "Checked").equalsIgnoreCase("false")) {
            appliedPromos.remove(key);
        } else {
            promo = findPromo(provider, "PromocodeId", promoId);
            if (promo == null) return refuse("Unknown promo code");
            appliedPromos.put(key, promo);
        }
        Figures f = figures(userId, provider, promo, true);
        return ok(promo == null ? "No promo code applied" : "Promo code applied")
                .put("subtotal", money(f.subtotal)).put("grandtotal", money(f.grandTotal()))
                .put("TotalDeliverycharge", money(f.delivery)).put("Offersubtotal", money(f.offerSubtotal()))
                .put("Offergrandtotal", money(f.offerSubtotal().add(f.delivery))).put("DiscountAmount", money(f.discount));
    }

    private JSONObject deliveryAddress(JSONObject in) throws JSONException {
        JSONObject user = users.get(s(in, "UserId"));
        if (user == null) return refuse("Unknown user");
        JSONObject out = ok("Delivery address");
        for (String key : new String[] {"Customername", "EmailId", "ContactNo", "Address1", "Address2", "Address3", "Pincode"}) {
            out.put(key, user.getString(key));
        }
        return out.put("Statename", lookup("states", "StateId", user.getString("StateId"), "StateName"))
                .put("CountryName", lookup("countries", "CountryId", user.getString("CountryId"), "CountryName"));
    }

    /** BookingType "S" (self pickup, no delivery charge) or "H" (home delivery); missing address keys are "". */
    private JSONObject cartInfo(JSONObject in) throws JSONException {
        String userId = s(in, "UserId"), providerId = s(in, "ProviderId"), type = s(in, "BookingType");
        JSONObject provider = providers.get(providerId);
        if (provider == null) return refuse("Unknown provider");
        if (!type.equals("S") && !type.equals("H")) return refuse("BookingType must be S or H");
        Figures f = figures(userId, provider, appliedPromos.get(userId + "|" + providerId), type.equals("H"));
        JSONArray rows = new JSONArray();
        for (Line line : f.lines) {
            rows.put(new JSONObject().put("ProductName", line.product.getString("ProductName")).put("TaxAmount", money(line.tax))
                    .put("Quantity", String.valueOf(line.quantity)).put("TotalPrice", money(line.total)));
        }
        JSONObject shipping = new JSONObject().put("Address1", s(in, "Address1")).put("Address2", s(in, "Address2"))
                .put("City", s(in, "City")).put("Pincode", s(in, "Pincode")).put("BookingType", type);
        return ok("Cart info").put("Offersubtotal", money(f.offerSubtotal())).put("Offergrandtotal", money(f.offerGrandTotal()))
                .put("TotalTaxAmount", money(f.tax)).put("TotalDeliverycharge", money(f.delivery))
                .put("DiscountAmount", money(f.discount)).put("shippinginfo", shipping).put("productlist", rows);
    }

    /** Books the cart with the CART_INFO figures, then empties the cart and the applied promo. */
    private JSONObject placeOrder(JSONObject in) throws JSONException {
        String userId = s(in, "UserId"), providerId = s(in, "ProviderId"), type = s(in, "BookingType");
        JSONObject provider = providers.get(providerId);
        if (provider == null) return refuse("Unknown provider");
        String key = userId + "|" + providerId;
        if (cart(userId, providerId).isEmpty()) return refuse("Your cart is empty");
        if (!type.equals("S") && !type.equals("H")) return refuse("BookingType must be S or H");
        Figures f = figures(userId, provider, appliedPromos.get(key), type.equals("H"));
        JSONObject user = users.containsKey(userId) ? users.get(userId) : new JSONObject();
        String name = or(s(in, "Customername"), user.optString("Customername"));
        String email = or(s(in, "EmailId"), user.optString("EmailId"));
        String phone = or(s(in, "ContactNo"), user.optString("ContactNo"));

        Booking booking = new Booking();
        int id = nextBookingId++;
        String transactionNo = String.format(Locale.ROOT, "TXN%06d", id);
        booking.userId = userId;
        booking.providerId = providerId;
        booking.row = new JSONObject().put("BookingId", String.valueOf(id)).put("TransactionNo", transactionNo)
                .put("BookingType", type.equals("S") ? "Self Pickup" : "Home Delivery")
                .put("DeliveryDate", s(in, "DeliveryDate")).put("DeliveryTime", s(in, "DeliveryTime"))
                .put("BookingCount", String.valueOf(f.lines.size())).put("BookingAmount", money(f.offerGrandTotal()))
                .put("Address1", s(in, "Address1")).put("Address2", s(in, "Address2")).put("City", s(in, "City"))
                .put("Pincode", s(in, "Pincode")).put("PaymentStatus", "Pending");
        JSONArray rows = new JSONArray();
        for (Line line : f.lines) {
            rows.put(new JSONObject().put("Productname", line.product.getString("ProductName")).put("TaxAmount", money(line.tax))
                    .put("Quantity", String.valueOf(line.quantity)).put("OfferPrice", money(line.total.subtract(line.discount))));
        }
        booking.details = new JSONObject().put("Subtotal", money(f.offerSubtotal())).put("TotalTax", money(f.tax))
                .put("GrandTotal", money(f.offerGrandTotal())).put("Deliverycharge", money(f.delivery)).put("Products", rows);
        bookings.add(booking);
        carts.remove(key);
        appliedPromos.remove(key);
        return ok("Order placed successfully").put("lsTransactionNo", transactionNo).put("total", money(f.offerGrandTotal()))
                .put("UserName", name).put("EmailId", email).put("ContactNo", phone).put("bookingid", String.valueOf(id));
    }

    private JSONObject orderHistory(JSONObject in) throws JSONException {
        String userId = s(in, "UserId"), providerId = s(in, "ProviderId");
        JSONArray rows = new JSONArray();
        for (int i = bookings.size() - 1; i >= 0; i--) {
            Booking b = bookings.get(i);
            if (b.userId.equals(userId) && b.providerId.equals(providerId)) rows.put(b.row);
        }
        return ok("Order history").put("BookingList", rows.length() == 0 ? JSONObject.NULL : rows);
    }

    private JSONObject orderDetails(JSONObject in) throws JSONException {
        Booking b = booking(s(in, "BookingId"));
        String providerId = s(in, "ProviderId");
        if (b == null || (!providerId.isEmpty() && !providerId.equals(b.providerId))) return refuse("Unknown booking");
        JSONObject out = ok("Order details").put("PaymentStatus", b.row.getString("PaymentStatus"));
        for (Iterator<String> keys = b.details.keys(); keys.hasNext(); ) {
            String key = keys.next();
            out.put(key, b.details.get(key));
        }
        return out;
    }

    /** Records PaymentStatus on the booking when its TransactionNo (and any UserId/ProviderId) match. */
    private JSONObject paymentInfo(JSONObject in) throws JSONException {
        Booking b = booking(s(in, "BookingId"));
        if (b == null) return refuse("Unknown booking");
        if (!b.row.getString("TransactionNo").equals(s(in, "TransactionNo"))) return refuse("Transaction number does not match");
        String userId = s(in, "UserId"), providerId = s(in, "ProviderId"), status = s(in, "PaymentStatus");
        if ((!userId.isEmpty() && !userId.equals(b.userId)) || (!providerId.isEmpty() && !providerId.equals(b.providerId))) {
            return refuse("Booking belongs to another user or provider");
        }
        if (status.isEmpty()) return refuse("PaymentStatus is required");
        b.row.put("PaymentStatus", status);
        return ok("Payment status updated");
    }

    // ---------------------------------------------------------------- figures and helpers

    /** Cart lines with their totals; promo may be null; delivery false for self pickup. */
    private Figures figures(String userId, JSONObject provider, JSONObject promo, boolean delivery) throws JSONException {
        Figures f = new Figures();
        BigDecimal percent = promo == null ? BigDecimal.ZERO : new BigDecimal(promo.getString("Discount"));
        for (Map.Entry<String, Integer> e : cart(userId, provider.getString("ProviderId")).entrySet()) {
            Line line = new Line();
            line.product = products.get(e.getKey());
            line.quantity = e.getValue();
            line.price = new BigDecimal(line.product.getString("Price"));
            line.total = round(line.price.multiply(BigDecimal.valueOf(line.quantity)));
            boolean offer = line.product.getString("IsPromocode").equalsIgnoreCase("Y");
            line.discount = offer ? percentOf(line.total, percent) : BigDecimal.ZERO;
            line.tax = percentOf(line.total, new BigDecimal(line.product.getString("Tax")));
            f.lines.add(line);
            f.subtotal = f.subtotal.add(line.total);
            f.discount = f.discount.add(line.discount);
            f.tax = f.tax.add(line.tax);
        }
        if (delivery) {
            f.delivery = new BigDecimal(provider.getString("DeliveryCharge")).multiply(BigDecimal.valueOf(f.lines.size()));
        }
        return f;
    }

    /** subtotal, grandtotal and TotalDeliverycharge of the cart; "0" each when it is empty. */
    private static JSONObject cartTotals(Figures f, JSONObject out) throws JSONException {
        boolean empty = f.lines.isEmpty();
        return out.put("subtotal", empty ? "0" : money(f.subtotal)).put("grandtotal", empty ? "0" : money(f.grandTotal()))
                .put("TotalDeliverycharge", empty ? "0" : money(f.delivery));
    }

    private LinkedHashMap<String, Integer> cart(String userId, String providerId) {
        return carts.computeIfAbsent(userId + "|" + providerId, k -> new LinkedHashMap<String, Integer>());
    }

    private Booking booking(String id) {
        for (Booking b : bookings) if (b.row.optString("BookingId").equals(id)) return b;
        return null;
    }

    private static JSONObject findPromo(JSONObject provider, String key, String value) throws JSONException {
        JSONArray list = provider.getJSONArray("promocodes");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equalsIgnoreCase(value)) return list.getJSONObject(i);
        }
        return null;
    }

    private String lookup(String listName, String idKey, String id, String nameKey) throws JSONException {
        JSONArray list = catalogue.getJSONArray(listName);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString(idKey).equals(id)) return list.getJSONObject(i).getString(nameKey);
        }
        return "";
    }

    private JSONArray images(JSONObject product) {
        JSONArray out = new JSONArray();
        JSONArray names = product.optJSONArray("Images");
        for (int i = 0; names != null && i < names.length(); i++) out.put(imageUrl(names.optString(i)));
        return out;
    }

    private String imageUrl(String name) {
        return name.isEmpty() ? "" : baseUrl() + "/images/" + name;
    }

    /** A request value as text ("" when absent or null); the key is matched exactly, then ignoring case. */
    private static String s(JSONObject in, String key) {
        Object value = in.opt(key);
        if (value == null) {
            for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
                String k = keys.next();
                if (k.equalsIgnoreCase(key)) value = in.opt(k);
            }
        }
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /** A whole quantity; fallback when empty, -1 when not a whole number. */
    private static int quantity(String text, int fallback) {
        if (text.trim().isEmpty()) return fallback;
        try {
            BigDecimal value = new BigDecimal(text.trim());
            return value.signum() >= 0 && value.stripTrailingZeros().scale() <= 0 ? value.intValueExact() : -1;
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }

    private static String or(String value, String fallback) {
        return value.isEmpty() ? fallback : value;
    }

    private static BigDecimal percentOf(BigDecimal amount, BigDecimal percent) {
        return round(amount.multiply(percent).divide(BigDecimal.valueOf(100)));
    }

    private static BigDecimal round(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    private static String money(BigDecimal value) {
        return round(value).toPlainString();
    }

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("code", "1").put("message", message);
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("code", "0").put("message", message);
    }
}
