// Replacement for the car-evaluation SDK's backend (/liyu-sdk/*, reached with the SDK's access_token
// parameter rather than the app's Authorization header) and its open api (/api/models/query/<series>,
// /api/car/check_vin). Seeded from eval.json: channels, config, dictionaries, cities, brands, series,
// models and the orders the evaluators already worked on; orders the app creates are stored here.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

class EvalApi {
    private static final int PAGE_SIZE = 10;
    private static final long TOKEN_LIFE = 2 * 60 * 60 * 1000L;
    private static final String VIN_CHARS = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";

    /** access_token -> {username, system_id, out_time} */
    private static final Map<String, JSONObject> tokens = new HashMap<>();

    static void register(BackendServer s) {
        s.route("/liyu-sdk/access_token", true, r -> {
            String username = r.need("username", "缺少用户名");
            String systemId = r.need("system_id", "缺少系统标识");
            if (UserApi.find(s, username) == null) throw new BackendServer.ApiException(500, "用户不存在：" + username);
            String token = UUID.randomUUID().toString().replace("-", "");
            long outTime = System.currentTimeMillis() + TOKEN_LIFE;
            tokens.put(token, new JSONObject().put("username", username).put("system_id", systemId).put("out_time", outTime));
            return new JSONObject().put("access_token", token).put("user_id", username).put("expires", TOKEN_LIFE / 1000)
                    .put("out_time", outTime).put("eval_channel_list", s.db.getJSONArray("eval_channels"));
        });
        s.route("/liyu-sdk/config", true, r -> {
            String user = user(r);
            JSONObject channel = channel(s, r.need("eval_channel", "缺少评估渠道"));
            JSONObject config = new JSONObject(s.db.getJSONObject("eval_config").toString());
            return config.put("sp_remain_order_count", remaining(s, user)).put("shop_name", s.db.getJSONObject("eval_home").optString("shop_name"))
                    .put("eval_channel_name", channel.getString("channelName"));
        });
        s.route("/liyu-sdk/info", true, r -> {
            String user = user(r);
            JSONObject home = s.db.getJSONObject("eval_home");
            return new JSONObject().put("new_pending_audit_count", count(s, user, 1)).put("new_eval_count", count(s, user, 3))
                    .put("new_reject_count", count(s, user, -2)).put("new_denied_count", count(s, user, -1))
                    .put("shop_name", home.optString("shop_name")).put("announcement", home.optString("announcement"))
                    .put("vehicle_eval", home.optInt("vehicle_eval")).put("popup", home.opt("popup"))
                    .put("current_timestamp", System.currentTimeMillis());
        });
        s.route("/liyu-sdk/data_options", true, r -> {
            user(r);
            JSONObject options = s.db.getJSONObject("eval_data_options");
            // the app keeps what it has when its version is still the current one
            if (options.getString("data_ver").equals(r.param("data_ver"))) return new JSONObject().put("data_ver", r.param("data_ver"));
            return options;
        });
        s.route("/liyu-sdk/dict/getPageUseDict", true, r -> {
            user(r);
            JSONObject dicts = s.db.getJSONObject("eval_dicts");
            JSONObject out = new JSONObject();
            for (String code : r.need("codes", "缺少字典编码").split(",")) out.put(code, dicts.optJSONArray(code) == null ? new JSONArray() : dicts.getJSONArray(code));
            return out;
        });
        s.route("/liyu-sdk/series", true, r -> {
            user(r);
            String brandId = r.need("brand_id", "请选择品牌");
            JSONObject table = s.db.getJSONObject("2".equals(r.param("car_type")) ? "eval_cv_series" : "eval_series");
            JSONArray series = table.optJSONArray(brandId);
            if (series == null) throw new BackendServer.ApiException(500, "该品牌暂无车系");
            return series;
        });
        s.route("/liyu-sdk/create_order", true, r -> {
            String user = user(r);
            JSONObject order;
            if (r.param("order_id").isEmpty()) {
                if (remaining(s, user) <= 0) throw new BackendServer.ApiException(500, "剩余订单上传次数不足，请充值后继续使用");
                int n = s.table("eval_orders").length() + 1;
                order = new JSONObject().put("order_id", String.format(Locale.US, "KDJ%06d", 100000 + n))
                        .put("order_no", new SimpleDateFormat("'P'yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%04d", n))
                        .put("user", user).put("system_id", tokens.get(r.param("access_token")).getString("system_id"))
                        .put("status", 0).put("add_time", now()).put("photos", new JSONArray()).put("counted", true);
                s.table("eval_orders").put(order);
            } else {
                order = order(s, user, r.param("order_id"));
                if (order.getInt("status") != 0 && order.getInt("status") != -2) throw new BackendServer.ApiException(500, "订单已提交，不能修改");
            }
            JSONObject city = city(s, r.need("city_id", "请选择所在地区"));
            JSONObject channel = channel(s, r.need("eval_channel", "缺少评估渠道"));
            order.put("prov_id", city.getInt("prov_id")).put("prov_name", city.getString("prov_name"))
                    .put("city_id", city.getInt("city_id")).put("city_name", city.getString("city_name"))
                    .put("brand_id", Integer.parseInt(r.need("brand_id", "请选择品牌车系"))).put("brand_name", r.param("brand_name"))
                    .put("series_id", Integer.parseInt(r.need("series_id", "请选择品牌车系"))).put("series_name", r.param("series_name"))
                    .put("car_type", Integer.parseInt(r.need("car_type", "请选择车辆类型"))).put("eval_channel", channel.getInt("channelId"))
                    .put("is_urgent", "1".equals(r.param("is_urgent")) ? 1 : 0).put("update_time", now());
            for (String key : new String[]{"vin", "mile_age", "presell_price", "residual_months", "model_id", "model_name", "reg_date", "make_date",
                    "engine_no", "color", "transfer_times", "car_number", "switch_from_service", "lng", "lat", "address"})
                if (r.params.containsKey(key)) order.put(key, r.param(key));
            return new JSONObject().put("order_id", order.getString("order_id")).put("order_no", order.getString("order_no"))
                    .put("current_timestamp", System.currentTimeMillis());
        });
        s.route("/liyu-sdk/order_list", true, r -> {
            String user = user(r);
            int status = Integer.parseInt(r.need("status", "缺少订单状态"));
            int page = Math.max(1, Integer.parseInt(r.param("page").isEmpty() ? "1" : r.param("page")));
            String search = r.param("search").toUpperCase(Locale.US);
            JSONArray all = s.table("eval_orders");
            JSONArray out = new JSONArray();
            int skipped = 0;
            for (int i = all.length() - 1; i >= 0 && out.length() < PAGE_SIZE; i--) {
                JSONObject o = all.getJSONObject(i);
                if (!user.equals(o.getString("user")) || o.getInt("status") != status) continue;
                if (!search.isEmpty() && !(o.optString("vin") + "|" + o.optString("order_no") + "|" + o.optString("model_name") + "|"
                        + o.optString("series_name")).toUpperCase(Locale.US).contains(search)) continue;
                if (skipped++ < (page - 1) * PAGE_SIZE) continue;
                out.put(new JSONObject().put("status", status).put("order_id", o.getString("order_id")).put("order_no", o.getString("order_no"))
                        .put("vin", o.optString("vin")).put("pic_url", o.optString("pic_url"))
                        .put("update_time", o.optString("update_time")).put("model_name", o.optString("model_name", o.optString("series_name")))
                        .put("eval_channel_name", channel(s, o.optString("eval_channel")).getString("channelName"))
                        .put("reject_expire_at", o.optLong("reject_expire_at")).put("over_remark", o.optString("over_remark")));
            }
            return out;
        });
        s.route("/liyu-sdk/order_detail", true, r -> {
            JSONObject o = order(s, user(r), r.need("order_id", "缺少订单号"));
            JSONObject channel = channel(s, o.optString("eval_channel"));
            JSONObject city = city(s, o.optString("city_id"));
            return new JSONObject().put("order_no", o.getString("order_no")).put("add_time", o.optString("add_time"))
                    .put("brand_series", (o.optString("brand_name") + " " + o.optString("model_name", o.optString("series_name"))).trim())
                    .put("vin", o.optString("vin")).put("location", city.getString("prov_name") + " " + city.getString("city_name"))
                    .put("mile_age", o.optString("mile_age")).put("mile_age_type", o.optString("mile_age_type"))
                    .put("presell_price", o.optString("presell_price")).put("guide_price", o.optString("guide_price"))
                    .put("channel_id", channel.getInt("channelId")).put("channel_name", channel.getString("channelName"))
                    .put("eval_channel_order_id", o.optString("eval_channel_order_id")).put("over_remark", o.optString("over_remark"))
                    .put("accident_type", o.optString("accident_type")).put("accident_detail", o.optString("accident_detail"))
                    .put("custom_price", o.optJSONArray("custom_price") == null ? new JSONArray() : o.getJSONArray("custom_price"))
                    .put("eval_price", o.optString("eval_price")).put("photos", o.optJSONArray("photos") == null ? new JSONArray() : o.getJSONArray("photos"))
                    .put("video", o.optJSONObject("video"));
        });
        // open api: the models of a series, grouped by year, with the gearboxes and engine sizes they come in
        s.route("/api/models/query/", true, r -> {
            JSONArray groups = s.db.getJSONObject("eval_models").optJSONArray(r.tail);
            if (groups == null) throw new BackendServer.ApiException(500, "该车系暂无车型");
            JSONObject liters = new JSONObject();
            JSONArray gears = new JSONArray();
            for (int i = 0; i < groups.length(); i++) {
                JSONArray models = groups.getJSONObject(i).getJSONArray("models");
                for (int j = 0; j < models.length(); j++) {
                    JSONObject m = models.getJSONObject(j);
                    String gear = m.getString("gear_type");
                    if (!liters.has(gear)) {
                        liters.put(gear, new JSONArray());
                        gears.put(gear);
                    }
                    if (!liters.getJSONArray(gear).toString().contains("\"" + m.getString("liter") + "\"")) liters.getJSONArray(gear).put(m.getString("liter"));
                }
            }
            return new JSONObject().put("list", groups).put("liters", liters).put("gears", gears);
        });
        // open api: the VIN's check digit (position 9); a wrong one is answered -2 with the VIN it should be
        s.route("/api/car/check_vin", true, r -> {
            user(r);
            String vin = r.need("vin", "请输入VIN码").toUpperCase(Locale.US);
            if (vin.length() != 17) throw new BackendServer.ApiException(0, "VIN码应为17位");
            int sum = 0;
            int[] weights = {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};
            for (int i = 0; i < 17; i++) {
                if (VIN_CHARS.indexOf(vin.charAt(i)) < 0) throw new BackendServer.ApiException(0, "VIN码不能含有字母" + vin.charAt(i));
                sum += value(vin.charAt(i)) * weights[i];
            }
            char check = sum % 11 == 10 ? 'X' : (char) ('0' + sum % 11);
            if (vin.charAt(8) == check) throw new BackendServer.ApiException(1, "VIN码校验通过");
            String fixed = vin.substring(0, 8) + check + vin.substring(9);
            throw new BackendServer.ApiException(-2, "VIN码校验位错误", new JSONObject().put("record", new JSONArray()
                    .put(new JSONObject().put("position", new JSONArray().put(9)).put("fixed_vin", fixed))));
        });
    }

    /** The user of the access_token sent, refused as 401 (the SDK then fetches a new token). */
    private static String user(BackendServer.Req r) {
        JSONObject t = tokens.get(r.param("access_token"));
        if (t == null || t.optLong("out_time") < System.currentTimeMillis()) throw new BackendServer.ApiException(401, "access_token无效");
        return t.optString("username");
    }

    private static JSONObject order(BackendServer s, String user, String orderId) throws Exception {
        JSONArray all = s.table("eval_orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.getString("order_id").equals(orderId) && user.equals(o.getString("user"))) return o;
        }
        throw new BackendServer.ApiException(500, "订单不存在");
    }

    private static JSONObject channel(BackendServer s, String id) throws Exception {
        JSONArray channels = s.db.getJSONArray("eval_channels");
        for (int i = 0; i < channels.length(); i++)
            if (String.valueOf(channels.getJSONObject(i).getInt("channelId")).equals(id)) return channels.getJSONObject(i);
        throw new BackendServer.ApiException(500, "评估渠道不存在");
    }

    private static JSONObject city(BackendServer s, String id) throws Exception {
        JSONArray letters = s.db.getJSONObject("eval_data_options").getJSONObject("cities").getJSONArray("list");
        for (int i = 0; i < letters.length(); i++) {
            JSONArray cities = letters.getJSONObject(i).getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++)
                if (String.valueOf(cities.getJSONObject(j).getInt("city_id")).equals(id)) return cities.getJSONObject(j);
        }
        throw new BackendServer.ApiException(500, "暂不支持该城市");
    }

    /** The user's orders in a status. */
    private static int count(BackendServer s, String user, int status) throws Exception {
        JSONArray all = s.table("eval_orders");
        int n = 0;
        for (int i = 0; i < all.length(); i++)
            if (user.equals(all.getJSONObject(i).getString("user")) && all.getJSONObject(i).getInt("status") == status) n++;
        return n;
    }

    /** The quota of the config less the orders the user has created here. */
    private static int remaining(BackendServer s, String user) throws Exception {
        JSONArray all = s.table("eval_orders");
        int used = 0;
        for (int i = 0; i < all.length(); i++)
            if (user.equals(all.getJSONObject(i).getString("user")) && all.getJSONObject(i).optBoolean("counted")) used++;
        return Math.max(0, s.db.getJSONObject("eval_config").getInt("sp_remain_order_count") - used);
    }

    private static int value(char c) {
        if (c >= '0' && c <= '9') return c - '0';
        return "ABCDEFGH".indexOf(c) >= 0 ? c - 'A' + 1 : "JKLMN".indexOf(c) >= 0 ? c - 'J' + 1 : c == 'P' ? 7 : c == 'R' ? 9 : c - 'S' + 2;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
