// Replacement for the car-evaluation SDK's backend (/liyu-sdk/*, reached with the SDK's access_token
// parameter rather than the app's Authorization header) and its open api (/api/models/query/<series>,
// /api/car/check_vin). Seeded from eval.json: channels, config, dictionaries, cities, brands, series,
// models and the orders the evaluators already worked on; orders the app creates are stored here.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;

/**
 * Answers the evaluation SDK's routes from the BackendServer's JSON tables. The access_token route
 * issues a token that is kept with its expiry in a static map, and every other liyu-sdk route
 * resolves the user through user() before it reads or changes the eval_orders, eval_files or
 * eval_reports tables. An order can be created or edited while its status is 0 or -2. It receives
 * photos and a video through update_order only once an upload route has stored the file, and
 * submit_order moves it to status 1.
 */
class EvalApi {
    private static final int PAGE_SIZE = 10;
    private static final long TOKEN_LIFE = 2 * 60 * 60 * 1000L;
    private static final String VIN_CHARS = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";

    private static final long HOUR = 60 * 60 * 1000L;
    private static final String FILES = "/eval-file/";
    /** Temporary COS session tokens handed out by upload_config -> their expiry. */
    private static final Map<String, Long> cosTokens = new HashMap<>();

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
                    .put("brand_id", Integer.parseInt(r.need("brand_id", "请选择品牌车系")))
                    .put("series_id", Integer.parseInt(r.need("series_id", "请选择品牌车系")))
                    .put("car_type", Integer.parseInt(r.need("car_type", "请选择车辆类型"))).put("eval_channel", channel.getInt("channelId"))
                    .put("is_urgent", "1".equals(r.param("is_urgent")) ? 1 : 0).put("update_time", now());
            for (String key : new String[]{"brand_name", "series_name", "vin", "mile_age", "presell_price", "residual_months", "model_id", "model_name", "reg_date", "make_date",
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
        registerUpload(s);
    }

    /** The photo plan, the cloud stores that keep the photos and videos, the order's submission, and condition evaluations. */
    static void registerUpload(BackendServer s) {
        s.route("/liyu-sdk/image_category", true, r -> {
            user(r);
            channel(s, r.need("eval_channel", "缺少评估渠道"));
            JSONArray plan = s.db.getJSONObject("eval_image_category").optJSONArray(r.param("car_type"));
            if (plan == null) throw new BackendServer.ApiException(500, "该车辆类型暂无拍摄方案");
            return plan;
        });
        s.route("/liyu-sdk/upload_config", true, r -> {
            user(r);
            String storage = r.need("storage", "缺少存储类型");
            JSONObject c = store(s, storage);
            long now = System.currentTimeMillis();
            if (storage.equals("qiniu")) return new JSONObject().put("img_prefix", c.getString("img_prefix")).put("img_token", qiniuToken(c))
                    .put("video_prefix", c.getString("video_prefix")).put("video_token", qiniuToken(c));
            if (storage.equals("qcloud")) {
                String token = UUID.randomUUID().toString();
                cosTokens.put(token, now + HOUR);
                return new JSONObject().put("token", token).put("bucket", c.getString("bucket")).put("region", c.getString("region"))
                        .put("end_point", "cos." + c.getString("region") + ".myqcloud.com").put("tmpSecretId", UUID.randomUUID().toString())
                        .put("tmpSecretKey", UUID.randomUUID().toString()).put("startTime", now / 1000).put("expiredTime", (now + HOUR) / 1000)
                        .put("img_prefix", c.getString("img_prefix")).put("video_prefix", c.getString("video_prefix"));
            }
            String tokenId = UUID.randomUUID().toString();
            return new JSONObject().put("time", now).put("tokenId", tokenId).put("userId", c.getString("user_id"))
                    .put("sign", hex(c.getString("secret") + tokenId + now)).put("url", s.url() + "/jzg/upload");
        });
        s.route("/liyu-sdk/getUploadToken", true, r -> {
            user(r);
            JSONObject c = store(s, "qiniu");
            return new JSONObject().put("path", "2".equals(r.param("fileType")) ? c.getString("license_prefix") : c.getString("img_prefix"))
                    .put("domain", s.url() + FILES + "qiniu/").put("token", qiniuToken(c));
        });
        // Qiniu's form upload (the app's Qiniu SDK posts here): the token's signature and deadline are checked
        s.route("/qiniu", true, r -> {
            try {
                JSONObject c = store(s, "qiniu");
                String[] t = r.param("token").split(":");
                // Only the access key and the HMAC-SHA1 of the encoded policy are compared here.
                // The policy's scope is never matched against the bucket or the key, whereas Qiniu
                // refuses an upload that falls outside the token's scope.
                if (t.length != 3 || !t[0].equals(c.getString("access_key")) || !t[1].equals(hmac(c.getString("secret_key"), t[2]))) throw new BackendServer.ApiException(401, "bad token");
                if (new JSONObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getLong("deadline") * 1000 < System.currentTimeMillis())
                    throw new BackendServer.ApiException(401, "expired token");
                keep(s, "qiniu", r.param("key"), r.files.get("file"));
                // The hash here is the SHA-1 hex of the key, unlike Qiniu, whose hash is an etag
                // computed from the file's content, so two different files stored under one key
                // get the same hash in this stub.
                return raw(200, new JSONObject().put("key", r.param("key")).put("hash", hex(r.param("key"))));
            } catch (BackendServer.ApiException e) {
                return raw(e.code, new JSONObject().put("error", e.getMessage()));
            }
        });
        // Tencent COS: PUT /cos/<bucket>/<key> with the session token upload_config gave
        s.route("/cos/", true, r -> {
            try {
                JSONObject c = store(s, "qcloud");
                // Only the x-cos-security-token header and its one hour of life are checked, and
                // the tmpSecretId and tmpSecretKey handed out by upload_config are never used.
                // COS, by contrast, also verifies the request's Authorization signature made with
                // the temporary key.
                Long until = cosTokens.get(r.headers.get("x-cos-security-token"));
                if (until == null || until < System.currentTimeMillis()) throw new BackendServer.ApiException(403, "InvalidAccessKeyId");
                if (!r.tail.startsWith(c.getString("bucket") + "/")) throw new BackendServer.ApiException(404, "NoSuchBucket");
                keep(s, "qcloud", r.tail.substring(c.getString("bucket").length() + 1), r.raw);
                return new BackendServer.Raw(200, "application/xml", new byte[0]);
            } catch (BackendServer.ApiException e) {
                // The error body carries only a Code element, while COS error XML also has Message
                // and RequestId among its other fields.
                return new BackendServer.Raw(e.code, "application/xml", ("<Error><Code>" + e.getMessage() + "</Code></Error>").getBytes(StandardCharsets.UTF_8));
            }
        });
        // the JZG file server: Status 100 and the file's address, or another Status and Msg
        s.route("/jzg/upload", true, r -> {
            JSONObject out = new JSONObject().put("Status", 100).put("Msg", "成功");
            try {
                JSONObject c = store(s, "jzg_server");
                if (!r.param("sign").equals(hex(c.getString("secret") + r.param("tokenId") + r.param("time")))) throw new BackendServer.ApiException(0, "签名错误");
                String name = UUID.randomUUID() + r.fileNames.getOrDefault("file", "").replaceAll(".*(\\.\\w+)$|.*", "$1");
                keep(s, "jzg_server", name, r.files.get("file"));
                out.put("ImageUrl", s.url() + FILES + "jzg_server/" + name);
            } catch (BackendServer.ApiException e) {
                out.put("Status", -1).put("Msg", e.getMessage());
            }
            return out.toString().getBytes(StandardCharsets.UTF_8);
        });
        s.route(FILES, true, r -> {
            JSONObject f = file(s, r.tail.substring(0, Math.max(0, r.tail.indexOf('/'))), r.tail.substring(r.tail.indexOf('/') + 1));
            if (f == null) throw new BackendServer.ApiException(404, "文件不存在");
            return Base64.getDecoder().decode(f.getString("bytes"));
        });
        // a photo or the video, stored before in one of the cloud stores, attached to the order (a re-shot one replaces the rejected original)
        s.route("/liyu-sdk/update_order", true, r -> {
            JSONObject o = order(s, user(r), r.need("order_id", "缺少订单号"));
            if (o.getInt("status") != 0 && o.getInt("status") != -2) throw new BackendServer.ApiException(500, "订单已提交，不能修改");
            String storage = r.need("storage", "缺少存储类型");
            String key = r.need("path", "缺少文件路径").replace(s.url() + FILES + storage + "/", "");
            if (file(s, storage, key) == null) throw new BackendServer.ApiException(500, "文件未上传：" + key);
            JSONObject media = new JSONObject().put("storage", storage).put("path", key).put("pic_url", s.url() + FILES + storage + "/" + key);
            if ("2".equals(r.param("type"))) {
                o.put("video", media.put("id", o.getString("order_id") + "-V").put("video_url", media.getString("pic_url")));
                return null;
            }
            String category = r.need("category_id", "缺少照片类别");
            JSONArray photos = o.getJSONArray("photos");
            int at = photos.length();
            for (int i = 0; i < photos.length(); i++) {
                JSONObject p = photos.getJSONObject(i);
                if (r.param("original_id").isEmpty() ? category.equals(p.optString("category_id")) && !category.matches("0|99") : r.param("original_id").equals(p.optString("id"))) at = i;
            }
            if (!r.param("original_id").isEmpty() && at == photos.length()) throw new BackendServer.ApiException(500, "驳回的照片不存在");
            photos.put(at, media.put("id", o.getString("order_id") + "-" + (at + 1)).put("category_id", category).put("category", label(s, o, category)));
            return null;
        });
        s.route("/liyu-sdk/submit_order", true, r -> {
            JSONObject o = order(s, user(r), r.need("order_id", "缺少订单号"));
            if (o.getInt("status") != 0 && o.getInt("status") != -2) throw new BackendServer.ApiException(500, "订单已提交");
            StringBuilder missing = new StringBuilder();
            JSONArray plan = plan(s, o);
            for (int g = 0; g < plan.length(); g++)
                for (int i = 0; i < plan.getJSONArray(g).length(); i++) {
                    JSONObject c = plan.getJSONArray(g).getJSONObject(i);
                    if (!"1".equals(c.optString("optional")) && !c.getString("id").equals("0") && photo(o, c.getString("id")) == null) missing.append(c.getString("comments")).append(' ');
                }
            JSONArray photos = o.getJSONArray("photos");
            for (int i = 0; i < photos.length(); i++) if (photos.getJSONObject(i).optBoolean("rejected")) missing.append(photos.getJSONObject(i).optString("category")).append(' ');
            JSONObject video = o.optJSONObject("video");
            if (video == null ? s.db.getJSONObject("eval_config").getInt("need_video") == 1 : video.optBoolean("is_rejected")) missing.append("视频");
            if (missing.length() > 0) throw new BackendServer.ApiException(500, "以下资料未上传：" + missing.toString().trim());
            o.put("status", 1).put("update_time", now()).put("pic_url", photos.length() > 0 ? photos.getJSONObject(0).getString("pic_url") : "");
            return null;
        });
        s.route("/liyu-sdk/rejected_order_detail", true, r -> {
            JSONObject o = order(s, user(r), r.need("order_id", "缺少订单号"));
            if (o.getInt("status") != -2) throw new BackendServer.ApiException(500, "订单不是驳回状态");
            JSONArray rejected = new JSONArray();
            JSONArray photos = o.getJSONArray("photos");
            for (int i = 0; i < photos.length(); i++) {
                JSONObject p = photos.getJSONObject(i);
                if (p.optBoolean("rejected")) rejected.put(new JSONObject().put("id", p.getString("category_id")).put("original_id", p.getString("id"))
                        .put("comments", p.optString("category")).put("reject_comments", p.optString("reject_comments")).put("pic_name", p.optString("pic_url")));
            }
            JSONObject v = o.optJSONObject("video");
            JSONObject out = new JSONObject(o.toString()).put("photo", rejected).put("eval_channel_id", o.optString("eval_channel")).put("img_url", o.optString("pic_url"))
                    .put("reject_expire_at", o.optLong("reject_expire_at", System.currentTimeMillis() + 48 * HOUR)).put("user_id", o.getString("user"));
            out.remove("video");
            if (v != null) out.put("video", new JSONObject().put("id", v.optString("id")).put("is_rejected", v.optBoolean("is_rejected"))
                    .put("order_id", o.getString("order_id")).put("reject_comments", v.optString("reject_comments")).put("video_url", v.optString("video_url")));
            return out;
        });
        // condition evaluation: the models a VIN's maker code (its first 8 characters) stands for, a report bought, and the history of them
        s.route("/liyu-sdk/VINIdentification/identifyModelByVIN", true, r -> {
            user(r);
            JSONArray models = s.db.getJSONObject("eval_vin_models").optJSONArray(r.need("vin", "请输入VIN码").toUpperCase(Locale.US).substring(0, 8));
            if (models == null) throw new BackendServer.ApiException(500, "未能识别该VIN码的车型");
            return new JSONObject().put("modelInfo", models);
        });
        s.route("/liyu-sdk/vehicleEval/buyReport", true, r -> {
            String user = user(r);
            String image = r.need("image", "请拍摄车辆行驶证");
            if (!image.startsWith(s.url() + FILES) || file(s, "qiniu", image.substring((s.url() + FILES + "qiniu/").length())) == null)
                throw new BackendServer.ApiException(500, "行驶证照片未上传");
            JSONArray reports = s.table("eval_reports");
            String id = String.valueOf(reports.length() + 1);
            reports.put(new JSONObject().put("id", id).put("user", user).put("vin", r.need("vin", "请输入VIN码")).put("modelName", r.need("model_name", "请选择车型"))
                    .put("model_id", r.need("model_id", "请选择车型")).put("cityName", r.need("city_name", "请选择车辆所在地")).put("regDate", r.need("reg_date", "请选择首次上牌时间"))
                    .put("mileAge", r.need("mile_age", "请输入行驶里程")).put("image", image).put("createTimeLabel", now()).put("statusLabel", "估值完成")
                    .put("reportUrl", s.url() + "/eval-report/" + id));
            return null;
        });
        s.route("/eval-report/", true, r -> {
            for (int i = 0; i < s.table("eval_reports").length(); i++) {
                JSONObject p = s.table("eval_reports").getJSONObject(i);
                if (p.getString("id").equals(r.tail)) return ("<html><body><h3>" + p.getString("modelName") + "</h3><p>VIN " + p.getString("vin") + "，"
                        + p.getString("cityName") + "，" + p.getString("regDate") + "上牌，" + p.getString("mileAge") + "万公里</p></body></html>").getBytes(StandardCharsets.UTF_8);
            }
            throw new BackendServer.ApiException(404, "报告不存在");
        });
        s.route("/liyu-sdk/vehicleEval/history", true, r -> {
            String user = user(r);
            int page = Math.max(1, Integer.parseInt(r.param("pageNo").isEmpty() ? "1" : r.param("pageNo")));
            String search = r.param("search").toUpperCase(Locale.US);
            JSONArray all = s.table("eval_reports"), out = new JSONArray();
            int skipped = 0;
            for (int i = all.length() - 1; i >= 0 && out.length() < PAGE_SIZE; i--) {
                JSONObject p = all.getJSONObject(i);
                if (!user.equals(p.getString("user")) || !(p.getString("vin") + "|" + p.getString("modelName")).toUpperCase(Locale.US).contains(search)) continue;
                if (skipped++ >= (page - 1) * PAGE_SIZE) out.put(p);
            }
            return new JSONObject().put("list", out);
        });
    }

    private static JSONObject store(BackendServer s, String storage) throws Exception {
        JSONObject c = s.db.getJSONObject("eval_storage").optJSONObject(storage);
        if (c == null) throw new BackendServer.ApiException(500, "不支持的存储类型：" + storage);
        return c;
    }

    /** Keeps a file in a store, refused when the store's quota would be passed. */
    private static void keep(BackendServer s, String storage, String key, byte[] bytes) throws Exception {
        if (key.isEmpty() || bytes == null || bytes.length == 0) throw new BackendServer.ApiException(400, "file or key missing");
        JSONArray files = s.table("eval_files");
        long used = bytes.length;
        for (int i = 0; i < files.length(); i++) if (files.getJSONObject(i).getString("storage").equals(storage)) used += files.getJSONObject(i).getLong("size");
        if (used > store(s, storage).getLong("quota")) throw new BackendServer.ApiException(403, "存储空间已满");
        JSONObject old = file(s, storage, key);
        (old != null ? old : files.put(new JSONObject()).getJSONObject(files.length() - 1)).put("storage", storage).put("key", key)
                .put("size", bytes.length).put("bytes", Base64.getEncoder().encodeToString(bytes));
    }

    static JSONObject file(BackendServer s, String storage, String key) throws Exception {
        JSONArray files = s.table("eval_files");
        for (int i = 0; i < files.length(); i++)
            if (files.getJSONObject(i).getString("storage").equals(storage) && files.getJSONObject(i).getString("key").equals(key)) return files.getJSONObject(i);
        return null;
    }

    private static JSONObject photo(JSONObject order, String category) throws Exception {
        JSONArray photos = order.getJSONArray("photos");
        for (int i = 0; i < photos.length(); i++) if (category.equals(photos.getJSONObject(i).optString("category_id"))) return photos.getJSONObject(i);
        return null;
    }

    /** The photo plan of the order's car type (none: no categories). */
    private static JSONArray plan(BackendServer s, JSONObject order) throws Exception {
        JSONArray plan = s.db.getJSONObject("eval_image_category").optJSONArray(order.optString("car_type"));
        return plan == null ? new JSONArray() : plan;
    }

    /** The name of a photo category in the order's plan. */
    private static String label(BackendServer s, JSONObject order, String category) throws Exception {
        JSONArray plan = plan(s, order);
        for (int g = 0; g < plan.length(); g++)
            for (int i = 0; i < plan.getJSONArray(g).length(); i++)
                if (plan.getJSONArray(g).getJSONObject(i).getString("id").equals(category)) return plan.getJSONArray(g).getJSONObject(i).getString("comments");
        return "附加照片";
    }

    /** A Qiniu upload token: access key, signature and the put policy (bucket, deadline in seconds). */
    private static String qiniuToken(JSONObject c) throws Exception {
        String policy = Base64.getUrlEncoder().encodeToString(new JSONObject().put("scope", c.getString("bucket"))
                .put("deadline", System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
        return c.getString("access_key") + ":" + hmac(c.getString("secret_key"), policy) + ":" + policy;
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getUrlEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String hex(String text) throws Exception {
        StringBuilder out = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) out.append(String.format("%02x", b));
        return out.toString();
    }

    private static BackendServer.Raw raw(int status, JSONObject body) {
        return new BackendServer.Raw(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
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
