// Replacement of the remote-sign module's servers: the ESB's org check (/sign/getOrg) and the sign
// server (RequestService, /api/*): OSS keys, sign fields, order data, question groups, dictionary,
// cars, the sign client's login and password, the bank's rule, photo and order uploads (stored),
// the NIM token and the heartbeat that follows the sign queue (a free agent seat takes its head into a
// NIM room; a self-service bank hands it to the auto sign), the agent's commands into the room, the
// auto sign's questions and result; also the OSS bucket the module's OSS client writes to and the
// object store of its video upload.
// Envelope {code, msg, data} with code "0" for success, "401" for a missing token, "1" for a refusal.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;
import javax.crypto.Cipher;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class RemoteSignApi {
    /** A refusal the module shows (code "1"). */
    static BackendServer.ApiException refuse(String msg) {
        return new BackendServer.ApiException(1, msg);
    }

    /** Registers a route that answers in the module's envelope; withToken: the sign client must be logged in. */
    static void rs(BackendServer s, String path, boolean withToken, BackendServer.Handler h) {
        s.route(path, true, r -> {
            JSONObject out = new JSONObject();
            try {
                if (withToken && r.user == null) throw new BackendServer.ApiException(401, "登录已失效，请重新登录");
                Object data = h.handle(r);
                out.put("code", "0").put("msg", "success");
                if (data != null) out.put("data", data);
            } catch (BackendServer.ApiException e) {
                out.put("code", String.valueOf(e.code)).put("msg", e.getMessage());
            }
            return out.toString().getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The JSON body; a body sent as a JSON string holding JSON text is read through. */
    static JSONObject body(BackendServer.Req r) throws Exception {
        Object v = value(r);
        if (v instanceof JSONObject) return (JSONObject) v;
        throw refuse("请求参数错误");
    }

    static Object value(BackendServer.Req r) throws Exception {
        String text = r.body.trim();
        if (text.isEmpty()) return "";
        Object v = new JSONTokener(text).nextValue();
        if (v instanceof String && ((String) v).trim().startsWith("{")) v = new JSONObject((String) v);
        return v;
    }

    static JSONObject find(BackendServer s, String table, String key, Object value) throws Exception {
        JSONArray t = s.table(table);
        for (int i = 0; i < t.length(); i++)
            if (String.valueOf(value).equals(t.getJSONObject(i).optString(key))) return t.getJSONObject(i);
        return null;
    }

    static JSONObject org(BackendServer s, String bankCode) throws Exception {
        JSONObject org = find(s, "rsOrgs", "bankCode", bankCode);
        if (org == null) throw refuse("未找到该银行的面签配置");
        return org;
    }

    static String storeFile(BackendServer s, BackendServer.Req r, String part) throws Exception {
        byte[] bytes = r.files.get(part);
        if (bytes == null || bytes.length == 0) throw refuse("请选择要上传的文件");
        String id = UUID.randomUUID().toString().replace("-", "");
        s.table("rsFiles").put(new JSONObject().put("id", id).put("name", r.fileNames.get(part))
                .put("bytes", Base64.getEncoder().encodeToString(bytes)));
        return s.url() + "/api/file/get?id=" + id;
    }

    static void register(BackendServer s) {
        // ESB: whether the bank signs remotely, and where its sign server is
        rs(s, "/sign/getOrg", false, r -> {
            JSONObject org = org(s, body(r).optString("bankCode"));
            return new JSONObject().put("isNeedSign", org.getString("isNeedSign")).put("signUrl", s.url() + "/");
        });
        // OSS keys, encrypted with the server's private key
        rs(s, "/api/client/getAliOssEncrypt", false, r -> {
            JSONObject oss = s.db.getJSONObject("rsOss");
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getDecoder().decode(oss.getString("rsaPrivateKey"))));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            String keys = new JSONObject().put("accessKeyID", oss.getString("accessKeyID"))
                    .put("accessKeySecret", oss.getString("accessKeySecret")).toString();
            return Base64.getEncoder().encodeToString(cipher.doFinal(keys.getBytes(StandardCharsets.UTF_8)));
        });
        rs(s, "/api/client/getSignFields", false, r -> {
            JSONObject b = body(r);
            JSONArray t = s.table("rsSignFields");
            for (int i = 0; i < t.length(); i++) {
                JSONObject f = t.getJSONObject(i);
                if (f.getString("bankCode").equals(b.optString("bankCode")) && f.getInt("businessType") == b.optInt("businessType"))
                    return new JSONObject().put("businessName", f.getString("businessName")).put("fieldList", f.getJSONArray("fieldList"));
            }
            throw refuse("该银行未配置此业务类型的面签信息");
        });
        rs(s, "/api/report/getOrderInfor", false, r -> {
            JSONObject b = body(r);
            JSONObject order = find(s, "rsOrders", "orderNo", b.optString("orderNo"));
            if (order == null || !order.getString("bankCode").equals(b.optString("bankCode"))) throw refuse("未找到订单信息");
            JSONObject org = org(s, order.getString("bankCode"));
            return new JSONObject(order.toString()).put("bankName", org.getString("bankName"))
                    .put("onlineStatus", org.getBoolean("onlineStatus"));
        });
        rs(s, "/api/client/groupingList", false, r -> {
            JSONObject b = body(r);
            JSONArray out = new JSONArray();
            JSONArray t = s.table("rsQuestionGroups");
            for (int i = 0; i < t.length(); i++) {
                JSONObject g = t.getJSONObject(i);
                if (g.getString("bankCode").equals(b.optString("bankCode"))
                        && (!g.has("coopCode") || g.getString("coopCode").equals(b.optString("coopCode"))))
                    out.put(new JSONObject().put("id", g.getString("id")).put("typeName", g.getString("typeName")));
            }
            return out;
        });
        // dictionary: the rows of dictType matching every other given key the row has
        rs(s, "/api/client/dictionary", false, r -> {
            JSONObject b = body(r);
            if (b.optString("dictType").isEmpty()) throw refuse("缺少字典类型");
            JSONArray out = new JSONArray();
            JSONArray t = s.table("rsDictionary");
            rows:
            for (int i = 0; i < t.length(); i++) {
                JSONObject row = t.getJSONObject(i);
                for (Iterator<String> it = b.keys(); it.hasNext(); ) {
                    String k = it.next();
                    if (row.has(k) && !b.optString(k).isEmpty() && !row.getString(k).equals(b.optString(k))) continue rows;
                }
                if (!row.getString("dictType").equals(b.getString("dictType"))) continue;
                out.put(new JSONObject().put("dataKey", row.getString("dataKey")).put("dataValue", row.getString("dataValue")));
            }
            return out;
        });
        rs(s, "/api/client/carBrands", false, r -> cars(s, null, null, null, "brandName"));
        rs(s, "/api/client/carSeries", false, r -> cars(s, String.valueOf(value(r)), null, null, "seriesName"));
        rs(s, "/api/client/carSpecs", false, r -> cars(s, null, String.valueOf(value(r)), null, null));
        rs(s, "/api/client/searchCars", false, r -> cars(s, null, null, body(r).optString("keyword"), null));
        rs(s, "/api/client/doNewLogin", false, r -> {
            JSONObject b = body(r);
            JSONObject client = find(s, "rsClients", "account", b.optString("account"));
            if (client == null || !client.getString("password").equals(b.optString("password"))) throw refuse("账号或密码错误");
            return new JSONObject().put("token", s.issueToken(client)).put("id", client.getString("id"));
        });
        rs(s, "/api/client/updatePassword", true, r -> {
            JSONObject b = body(r);
            if (!r.user.getString("password").equals(b.optString("oldPassword"))) throw refuse("原密码错误");
            if (b.optString("newPassword").length() < 6) throw refuse("新密码至少6位");
            r.user.put("password", b.getString("newPassword"));
            return null;
        });
        rs(s, "/api/client/getNewRule", true, r -> {
            JSONObject org = org(s, body(r).optString("bankCode"));
            return new JSONObject().put("onlineStatus", org.getBoolean("onlineStatus")).put("inVivo", org.getString("inVivo"))
                    .put("vivoType", org.getString("vivoType")).put("robotQuality", org.getInt("robotQuality"))
                    .put("businessPattern", org.getInt("businessPattern"));
        });
        rs(s, "/api/report/uploadImg", false, r -> new JSONObject().put("imgUrl", storeFile(s, r, "img")));
        rs(s, "/api/file/uploadSignImg", false, r -> new JSONObject().put("imgUrl", storeFile(s, r, "file"))); // the log upload, offered before the login
        s.route("/api/file/get", true, r -> {
            JSONObject f = find(s, "rsFiles", "id", r.param("id"));
            if (f == null) throw new BackendServer.ApiException(404, "no such file");
            return Base64.getDecoder().decode(f.getString("bytes"));
        });
        // the order info and photos of a sign: checked against the bank's sign fields, stored, queued
        rs(s, "/api/report/uploadAppUser", true, r -> {
            if (!r.user.getString("id").equals(r.param("clientId"))) throw refuse("客户信息不一致");
            JSONObject org = org(s, r.param("bankCode"));
            JSONObject sign = new JSONObject();
            for (String k : r.params.keySet()) sign.put(k, r.params.get(k));
            JSONArray fields = s.table("rsSignFields");
            for (int i = 0; i < fields.length(); i++) {
                JSONObject f = fields.getJSONObject(i);
                if (!f.getString("bankCode").equals(r.param("bankCode")) || !String.valueOf(f.getInt("businessType")).equals(r.param("newBusinessType"))) continue;
                JSONArray blocks = f.getJSONArray("fieldList");
                for (int j = 0; j < blocks.length(); j++) {
                    JSONArray values = blocks.getJSONObject(j).getJSONArray("blockValue");
                    for (int k = 0; k < values.length(); k++) {
                        JSONObject v = values.getJSONObject(k);
                        if ("1".equals(v.optString("fieldRequired")) && r.param(v.getString("fieldKey")).trim().isEmpty())
                            throw refuse("缺少" + v.getString("fieldName"));
                    }
                }
            }
            if (r.files.containsKey("img")) sign.put("facePicUrl", storeFile(s, r, "img"));
            JSONArray signs = s.table("rsSigns");
            String signOn = "RS" + String.format("%06d", signs.length() + 1);
            signs.put(sign.put("signOn", signOn).put("bankName", org.getString("bankName")).put("status", 0));
            return new JSONObject().put("signOn", signOn);
        });
        rs(s, "/api/client/getNimToken", true, r -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            r.user.put("nimToken", token);
            return new JSONObject().put("account", "rs_" + r.user.getString("id")).put("token", token)
                    .put("appkey", s.db.getJSONObject("rsNim").getString("appKey"));
        });
        // heartbeat: signStatus 1 cancels the sign; otherwise its state in the bank's queue
        rs(s, "/api/faceSign/appHeartbeat", true, r -> {
            JSONObject b = body(r);
            JSONObject sign = find(s, "rsSigns", "signOn", b.optString("signOn"));
            if (sign == null) throw refuse("未找到面签信息");
            if (b.optInt("signStatus") == 1) {
                sign.put("status", -1);
                return new JSONObject().put("signStatus", 1).put("msg", "面签已取消");
            }
            if (sign.getInt("status") == -1) return new JSONObject().put("signStatus", 1).put("msg", "面签已取消");
            if (sign.getInt("status") == 0) {
                JSONObject org = org(s, sign.getString("bankCode"));
                // a bank that signs by itself (businessPattern 1) hands the sign to the auto sign
                if (org.getInt("businessPattern") == 1) sign.put("status", 2);
                else if (!org.getBoolean("onlineStatus"))
                    return new JSONObject().put("signStatus", 3).put("msg", "当前银行无在线坐席，请稍后发起面签");
                int ahead = 0;
                JSONArray signs = s.table("rsSigns");
                for (int i = 0; i < signs.length() && signs.getJSONObject(i) != sign; i++)
                    if (signs.getJSONObject(i).getInt("status") == 0 && signs.getJSONObject(i).getString("bankCode").equals(sign.getString("bankCode")))
                        ahead++;
                // a free agent seat of the bank takes the head of its queue into a NIM room
                JSONObject agent = ahead > 0 || sign.getInt("status") != 0 ? null : free(s, org.getString("bankCode"));
                if (agent != null) {
                    String room = "rs-" + sign.getString("signOn");
                    s.table("nimRooms").put(new JSONObject().put("roomName", room).put("creator", agent.getString("account"))
                            .put("members", new JSONArray().put(agent.getString("account"))).put("joined", new JSONArray())
                            .put("audio", new JSONArray()).put("controls", new JSONArray()));
                    agent.put("signOn", sign.getString("signOn"));
                    sign.put("status", 4).put("channelName", room).put("agent", agent.getString("account"));
                } else if (sign.getInt("status") == 0)
                    return new JSONObject().put("signStatus", 0).put("msg", "正在排队，您前面还有" + ahead + "位客户");
            }
            return new JSONObject().put("signStatus", sign.getInt("status")).put("msg", sign.optString("msg"))
                    .put("channelName", sign.optString("channelName"));
        });
        // the agent's console: a command into the room of the sign it signs (100 to auto sign, 102 success, 107 end)
        rs(s, "/api/agent/command", false, r -> {
            JSONObject b = body(r);
            JSONObject sign = find(s, "rsSigns", "signOn", b.optString("signOn"));
            if (sign == null || sign.getInt("status") != 4) throw refuse("该面签不在视频面签中");
            int command = b.optInt("command");
            int status = command == 100 ? 2 : command == 102 ? 5 : command == 107 ? 6 : 0;
            if (status == 0) throw refuse("未知的指令");
            JSONObject room = find(s, "nimRooms", "roomName", sign.getString("channelName"));
            room.getJSONArray("controls").put(new JSONObject().put("account", sign.getString("agent")).put("command", command));
            JSONArray members = room.getJSONArray("members");
            for (int i = members.length() - 1; i >= 0; i--) if (members.getString(i).equals(sign.getString("agent"))) members.remove(i);
            find(s, "rsAgents", "account", sign.getString("agent")).remove("signOn");
            sign.put("status", status);
            return null;
        });
        // NIM cloud of the SDK stand-in: the control commands sent into a room, from the given index on
        s.route("/nim/room/controls", true, r -> {
            JSONObject b = new JSONObject(r.body);
            JSONObject room = find(s, "nimRooms", "roomName", b.optString("roomName"));
            if (room == null) throw new BackendServer.ApiException(404, "房间不存在");
            JSONArray all = room.optJSONArray("controls"), out = new JSONArray();
            for (int i = b.optInt("after"); all != null && i < all.length(); i++) out.put(all.get(i));
            return out;
        });
        // the questions of a sign handed to the auto sign: those of the question group chosen for it
        rs(s, "/api/report/getNewQuerySignQuestion", true, r -> {
            JSONObject sign = autoSign(s, body(r).optString("signOn"));
            JSONArray out = new JSONArray();
            JSONArray t = s.table("rsSignQuestions");
            for (int i = 0; i < t.length(); i++)
                if (t.getJSONObject(i).getString("groupId").equals(sign.optString("reportOther.questionTypeId")))
                    out.put(new JSONObject().put("id", t.getJSONObject(i).getString("id")).put("questionText", t.getJSONObject(i).getString("questionText")).put("result", 0));
            return new JSONObject().put("signQuestionList", out);
        });
        // the auto sign's result: kept when its video is wholly in the object store
        rs(s, "/api/report/saveAutoSignResult", true, r -> {
            JSONObject b = body(r);
            JSONObject sign = autoSign(s, b.optString("signOn"));
            JSONObject video = find(s, "rsNosUploads", "object", sign.getString("signOn") + ".mp4");
            long size = b.optJSONObject("reportOther") == null ? -1 : b.getJSONObject("reportOther").optLong("videoSize");
            if (video == null || !video.optBoolean("complete") || Base64.getDecoder().decode(video.getString("bytes")).length != size)
                throw refuse("面签视频未上传完成");
            JSONArray questions = b.optJSONArray("questionList");
            for (int i = 0; questions != null && i < questions.length(); i++)
                if (questions.getJSONObject(i).optInt("result") != 1) throw refuse("面签问题未全部回答");
            sign.put("status", 5).put("autoSign", new JSONObject().put("status", b.optString("status")).put("questionList", questions)
                    .put("video", video.getString("bucket") + "/" + video.getString("object")).put("videoSize", size));
            return null;
        });
        // OSS: an object of the bucket named by the Host header (bucket.endpoint), kept when the
        // request is signed with the access key handed out
        s.route("//", true, r -> {
            JSONObject oss = s.db.getJSONObject("rsOss");
            String host = r.headers.containsKey("host") ? r.headers.get("host") : "";
            if (!host.startsWith(oss.getString("bucket") + ".")) throw new BackendServer.ApiException(404, "NoSuchBucket");
            String auth = r.headers.containsKey("authorization") ? r.headers.get("authorization") : "";
            if (!auth.startsWith("OSS " + oss.getString("accessKeyID") + ":")) throw new BackendServer.ApiException(403, "InvalidAccessKeyId");
            // the SDK's path "//<object key>" reaches the server as authority and path: the key's tail is kept
            s.table("rsFiles").put(new JSONObject().put("id", oss.getString("bucket") + "//" + r.tail).put("name", r.tail)
                    .put("bytes", Base64.getEncoder().encodeToString(r.raw)));
            return new byte[0];
        });
        // object store of the video upload: an upload is opened, then its chunks follow in order
        rs(s, "/nos/init", false, r -> {
            JSONObject b = body(r);
            String object = b.optString("objectName");
            if (object.isEmpty()) throw refuse("缺少对象名");
            String token = UUID.randomUUID().toString().replace("-", "");
            s.table("rsNosUploads").put(new JSONObject().put("token", token).put("object", object).put("bucket", "rs-video")
                    .put("accid", b.optString("accid")).put("bytes", ""));
            return new JSONObject().put("token", token).put("bucket", "rs-video").put("object", object);
        });
        rs(s, "/nos/upload", false, r -> {
            JSONObject up = find(s, "rsNosUploads", "token", r.headers.get("x-nos-token"));
            if (up == null || !up.getString("object").equals(r.param("object"))) throw refuse("上传凭证无效");
            byte[] have = Base64.getDecoder().decode(up.getString("bytes"));
            if (Long.parseLong(r.param("offset")) != have.length) return new JSONObject().put("offset", String.valueOf(have.length));
            byte[] all = java.util.Arrays.copyOf(have, have.length + r.raw.length);
            System.arraycopy(r.raw, 0, all, have.length, r.raw.length);
            up.put("bytes", Base64.getEncoder().encodeToString(all)).put("complete", "true".equals(r.param("complete")));
            return new JSONObject().put("offset", String.valueOf(all.length));
        });
    }

    /** A free agent seat of the bank, or null. */
    static JSONObject free(BackendServer s, String bankCode) throws Exception {
        JSONArray t = s.table("rsAgents");
        for (int i = 0; i < t.length(); i++)
            if (t.getJSONObject(i).getString("bankCode").equals(bankCode) && !t.getJSONObject(i).has("signOn")) return t.getJSONObject(i);
        return null;
    }

    /** The sign, which must have been handed to the auto sign. */
    static JSONObject autoSign(BackendServer s, String signOn) throws Exception {
        JSONObject sign = find(s, "rsSigns", "signOn", signOn);
        if (sign == null) throw refuse("未找到面签信息");
        if (sign.getInt("status") != 2) throw refuse("该面签不在自助面签中");
        return sign;
    }

    /** Car brands, series of a brand, models of a series, or models matching a keyword. */
    static JSONArray cars(BackendServer s, String brand, String series, String keyword, String distinct) throws Exception {
        JSONArray out = new JSONArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        JSONArray t = s.table("rsCars");
        for (int i = 0; i < t.length(); i++) {
            JSONObject c = t.getJSONObject(i);
            if (brand != null && !c.getString("brandName").equals(brand)) continue;
            if (series != null && !c.getString("seriesName").equals(series)) continue;
            if (keyword != null && !(c.getString("brandName") + " " + c.getString("seriesName") + " " + c.getString("specName")).contains(keyword)) continue;
            if (distinct == null) out.put(new JSONObject(c.toString()));
            else if (seen.add(c.getString(distinct))) out.put(new JSONObject().put(distinct, c.getString(distinct)));
        }
        return out;
    }
}
