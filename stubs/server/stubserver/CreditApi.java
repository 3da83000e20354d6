// Replacement backend: the credit checks of the e-instalment system (/system/eCredit/*) and of the old system
// (/system/oCredit/*): orders with their persons and files, the duplicate check against stored persons, update and
// supplement; and the ID-card reading (/system/credit/getIdentifyIdCard). The OCR engine can't be had: the stand-in
// reads the card's text from the uploaded file's record, its file name as a card scanner names it
// (front "name_idNo_address", back "office_yyyyMMdd_yyyyMMdd"); from a file named otherwise it reads nothing.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

class CreditApi {
    static void register(BackendServer s) {
        for (String kind : new String[]{"eCredit", "oCredit"}) {
            String p = "/system/" + kind;
            s.route(p + "/search/list", false, r -> {
                JSONArray rows = new JSONArray(), t = s.table("creditOrders");
                String text = r.param("customerInfo");
                for (int i = t.length() - 1; i >= 0; i--) {
                    JSONObject o = t.getJSONObject(i);
                    if (!o.getString("kind").equals(kind) || !r.param("signWay").isEmpty() && !r.param("signWay").equals(o.optString("signWay"))
                            || !r.param("signStatus").isEmpty() && !r.param("signStatus").equals(o.optString("signStatus"))) continue;
                    if (PubApi.search(o.getJSONArray("customerInfos"), text, "name", "phone", "cardNo").length() > 0) rows.put(material(s, o));
                }
                return PubApi.page(rows, r);
            });
            s.route(p + "/check/same", false, r -> {
                JSONObject same = same(s, kind, persons(data(r)));
                return new JSONObject().put("isSame", same != null).put("customerName", same == null ? "" : same.optString("name"));
            });
            s.route(p + "/exec/credit", false, r -> {
                JSONObject d = data(r), o = new JSONObject();
                JSONArray t = s.table("creditOrders");
                String no = String.format("%04d", t.length() + 1);
                o.put("orderId", Character.toUpperCase(kind.charAt(0)) + "C" + no).put("kind", kind).put("assureNo", "DB" + now("yyyyMMdd") + no)
                        .put("createBy", r.user.optString("uName")).put("createTime", now("yyyy-MM-dd HH:mm:ss"))
                        .put("orderStatus", 1).put("signStatus", "0");
                fill(s, kind, o, d, persons(d), false);
                t.put(o);
                return new JSONObject().put("orderId", o.getString("orderId"));
            });
            s.route(p + "/update/credit", false, r -> {
                JSONObject d = data(r), o = order(s, kind, d.optString("orderId"));
                if (!material(s, o).getBoolean("canEdit")) throw new BackendServer.ApiException(500, "订单不可编辑");
                fill(s, kind, o, d, persons(d), false);
                o.remove("withdrawRemark");
                return null;
            });
            s.route(p + "/exec/supply/credit", false, r -> {
                JSONObject d = data(r), o = order(s, kind, d.optString("orderId"));
                if (o.optInt("orderStatus") != 1) throw new BackendServer.ApiException(500, "订单已关闭");
                if (persons(d).length() == 0) throw new BackendServer.ApiException(500, "请先添加补查人");
                fill(s, kind, o, o, persons(d), true);
                return null;
            });
            s.route(p + "/material", false, r -> material(s, order(s, kind, r.need("orderId", "缺少订单号"))));
        }
        // The page of a person's credit materials (on BASE_REPORT, opened once the person's report is imported).
        s.route("/assets/h5/creditMaterial", true, r -> {
            if (s.userOf(r.param("Authorization")) == null) throw new BackendServer.ApiException(401, "token失效，请重新登录");
            JSONObject o = null;
            for (int i = 0; i < s.table("creditOrders").length(); i++)
                if (isOrder(s.table("creditOrders").getJSONObject(i), r.param("orderId"))) o = s.table("creditOrders").getJSONObject(i);
            JSONObject p = o == null ? null : byId(o.getJSONArray("customerInfos"), r.param("customerId"));
            if (p == null) throw new BackendServer.ApiException(404, "征信材料不存在");
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>").append(p.optString("name")).append(" 征信材料</h3>");
            JSONArray files = p.optJSONArray("files");
            for (int i = 0; files != null && i < files.length(); i++)
                html.append("<p><a href=\"").append(files.getJSONObject(i).optString("path")).append("\">").append(files.getJSONObject(i).optString("fileName")).append("</a></p>");
            return html.append("</body></html>").toString().getBytes("UTF-8");
        });
        s.route("/system/credit/getIdentifyIdCard", false, r -> {
            JSONObject file = null;
            JSONArray t = s.table("files");
            for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).getString("id").equals(r.param("id"))) file = t.getJSONObject(i);
            if (file == null) throw new BackendServer.ApiException(500, "文件不存在");
            String[] text = (file.optString("name").replaceFirst("^\\d+_", "").replaceFirst("\\.[^.]*$", "") + "__").split("_", -1);
            boolean front = r.param("label").equals("sfzzm");
            if (!front && !r.param("label").equals("sfzfm")) throw new BackendServer.ApiException(500, "不是身份证照片");
            if (!(front ? text[1].matches("\\d{17}[\\dXx]") : text[1].matches("\\d{8}") && text[2].matches("\\d{8}"))) text = new String[]{"", "", ""};
            return front ? new JSONObject().put("name", text[0]).put("id_no", text[1]).put("address", text[2])
                    : new JSONObject().put("issue_department", text[0]).put("start_date", text[1]).put("end_date", text[2]);
        });
    }

    static JSONObject data(BackendServer.Req r) throws Exception {
        return new JSONObject(r.need("data", "缺少征信资料"));
    }

    /** The persons of the posted data; the credit add posts one borrower's fields at the top. */
    static JSONArray persons(JSONObject d) throws Exception {
        if (d.has("customerInfos")) return d.getJSONArray("customerInfos");
        JSONObject one = new JSONObject().put("customerType", 1);
        for (String k : new String[]{"name", "phone", "cardNo", "address", "censusRegisterDetail"}) one.put(k, d.optString(k));
        return new JSONArray().put(one);
    }

    /** The first posted person whose ID number is stored with another person of the same system, or null. */
    static JSONObject same(BackendServer s, String kind, JSONArray in) throws Exception {
        JSONArray t = s.table("creditOrders");
        for (int i = 0; i < in.length(); i++) {
            JSONObject p = in.getJSONObject(i);
            for (int j = 0; j < t.length(); j++) {
                if (!t.getJSONObject(j).getString("kind").equals(kind)) continue;
                JSONArray stored = t.getJSONObject(j).getJSONArray("customerInfos");
                for (int k = 0; k < stored.length(); k++) {
                    JSONObject q = stored.getJSONObject(k);
                    if (!p.optString("cardNo").isEmpty() && p.optString("cardNo").equalsIgnoreCase(q.optString("cardNo"))
                            && !q.optString("id").equals(p.optString("id"))) return p;
                }
            }
        }
        return null;
    }

    /** Checks the posted order and stores it on o with its persons: a new one is queried, a returned one (or, in a supplement,
     *  any posted one) is queried again, the others stay as stored; a supplement keeps the persons it does not post. */
    static void fill(BackendServer s, String kind, JSONObject o, JSONObject d, JSONArray in, boolean supply) throws Exception {
        if (product(s, d.optString("productId")) == null) throw new BackendServer.ApiException(500, "请选择金融产品");
        if (d.optString("signWay").isEmpty()) throw new BackendServer.ApiException(500, "请选择签约方式");
        JSONArray old = o.optJSONArray("customerInfos"), out = new JSONArray();
        for (int i = 0; supply && i < old.length(); i++) if (byId(in, old.getJSONObject(i).optString("id")) == null) out.put(old.get(i));
        for (int i = 0; i < in.length(); i++) {
            JSONObject p = new JSONObject(in.getJSONObject(i).toString()), was = old == null ? null : byId(old, p.optString("id"));
            if (p.optString("name").isEmpty() || p.optString("cardNo").isEmpty()) throw new BackendServer.ApiException(500, "请完善征信材料");
            if (was != null && !supply && was.optInt("creditStatus") != 5 && was.optInt("creditReportStatus") != 12) p = was;
            else {
                for (String k : new String[]{"creditStatusLabel", "creditReportStatusLabel", "returnReason", "withdrawRemark"}) p.remove(k);
                if (was == null) p.put("id", "P" + Long.toString(System.nanoTime(), 36));
                p.put("creditStatus", 1).put("creditReportStatus", 1).put("isSign", 0).put("isReportImport", 0);
            }
            out.put(p);
        }
        boolean borrower = false;
        for (int i = 0; i < out.length(); i++) borrower |= out.getJSONObject(i).optInt("customerType") == 1;
        if (!borrower) throw new BackendServer.ApiException(500, "请添加借款人征信材料");
        JSONObject same = same(s, kind, in);
        if (same != null) throw new BackendServer.ApiException(500, same.optString("name") + "已经查询过征信");
        for (String k : new String[]{"productId", "bank", "signWay", "businessType", "businessMode", "applyCity", "lendingWay"}) if (d.has(k)) o.put(k, d.optString(k));
        o.put("customerInfos", out);
    }

    static JSONObject byId(JSONArray a, String id) throws Exception {
        for (int i = 0; i < a.length(); i++) if (!id.isEmpty() && a.getJSONObject(i).optString("id").equals(id)) return a.getJSONObject(i);
        return null;
    }

    /** Whether the order has this id or business code (assureNo; the income orders and messages hand that over as the id). */
    static boolean isOrder(JSONObject o, String id) throws Exception {
        return o.getString("orderId").equals(id) || o.getString("assureNo").equals(id);
    }

    /** The order of the kind by its id or business code. */
    static JSONObject order(BackendServer s, String kind, String id) throws Exception {
        JSONArray t = s.table("creditOrders");
        for (int i = 0; i < t.length(); i++)
            if (t.getJSONObject(i).getString("kind").equals(kind) && isOrder(t.getJSONObject(i), id)) return t.getJSONObject(i);
        throw new BackendServer.ApiException(500, "订单不存在");
    }

    /** The order as the screens read it: its codes with their labels, and each person's status. */
    static JSONObject material(BackendServer s, JSONObject o) throws Exception {
        JSONObject m = new JSONObject(o.toString()), dicts = PubApi.dicts(s), product = product(s, o.optString("productId"));
        boolean e = o.getString("kind").equals("eCredit");
        m.put("productName", product == null ? "" : product.getString("productName")).put("bankLabel", product == null ? "" : product.getString("bankName"))
                .put("signWayLabel", label(dicts, e ? "credit_sign_way" : "old_credit_sign_way", o.optString("signWay")))
                .put("businessTypeLabel", label(dicts, product != null && product.optInt("busiTypeNewOrOld") == 2 ? "old_car_type_credit" : "new_car_type_credit", o.optString("businessType")))
                .put("businessModeLabel", label(dicts, "credit_business_mode", o.optString("businessMode")))
                .put("lendingWayLabel", label(dicts, "lending_way", o.optString("lendingWay"))).put("lendingWayCode", o.optString("lendingWay"))
                .put("signStatusLabel", o.optString("signStatus").equals("1") ? "已签署" : "未签署");
        String city = o.optString("applyCity");
        JSONObject p = city.length() == 6 ? PubApi.child(s.db.getJSONArray("regions"), city.substring(0, 2), 2) : null;
        JSONObject c = p == null ? null : PubApi.child(p.optJSONArray("children"), city.substring(0, 4), 4);
        JSONObject d = c == null ? null : PubApi.child(c.optJSONArray("children"), city, 6);
        m.put("applyCityDesc", d == null ? "" : p.getString("label") + " " + c.getString("label") + " " + d.getString("label"));
        boolean canEdit = false;
        JSONArray persons = m.getJSONArray("customerInfos");
        for (int i = 0; i < persons.length(); i++) {
            JSONObject q = persons.getJSONObject(i);
            boolean back = e ? q.optInt("creditStatus") == 5 : q.optInt("creditReportStatus") == 12;
            canEdit |= back;
            if (e) q.put("creditStatusLabel", back ? "退回修改" : "征信查询中").remove("creditReportStatus");
            else q.put("creditReportStatusLabel", back ? "已退回" : "查询中").remove("creditStatus");
        }
        return m.put("canEdit", canEdit).put("canSupply", !canEdit && o.optInt("orderStatus") == 1);
    }

    static JSONObject product(BackendServer s, String id) throws Exception {
        JSONArray t = s.table("products");
        for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).getString("id").equals(id)) return t.getJSONObject(i);
        return null;
    }

    static String label(JSONObject dicts, String code, String value) throws Exception {
        JSONArray a = dicts.optJSONArray(code);
        for (int i = 0; a != null && i < a.length(); i++) if (a.getJSONObject(i).optString("value").equals(value)) return a.getJSONObject(i).getString("label");
        return "";
    }

    static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }
}
