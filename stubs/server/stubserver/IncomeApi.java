// Replacement backend: income orders (loan applications, /system/order/*), their locks (/system/lockModule/*) and the credit
// customers a new order starts from (/system/credit/getCreditCustomerByType). An order takes the id of its credit customer's
// order and is stored when its first step is saved; forms come from the seeded field lists with the saved values filled in.
// Status (checkStatus): 0 draft, 1 approving, 2 returned, 3 supplement asked, 8 approved, 9 closed; the tile "14" lists 2 and 3.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

class IncomeApi {
    static final String[] LABELS = {"待提交", "审批中", "退回修改", "资料补录", "", "", "", "", "审批通过", "已终止"};

    static void register(BackendServer s) {
        try { // the seeded orders show their status as the ones made here do
            for (int i = 0; i < s.table("incomeOrders").length(); i++)
                status(s, s.table("incomeOrders").getJSONObject(i), s.table("incomeOrders").getJSONObject(i).getInt("checkStatus"), s.table("incomeOrders").getJSONObject(i).getInt("node"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        s.route("/system/credit/getCreditCustomerByType", false, r ->
                PubApi.page(PubApi.search(creditCustomers(s), r.param("customer"), "customerName", "certificateNumber", "mobile"), r));
        s.route("/system/order/getOrderStatusCount", false, r -> {
            int[] n = new int[10];
            JSONArray t = s.table("incomeOrders");
            for (int i = 0; i < t.length(); i++) n[t.getJSONObject(i).getInt("checkStatus")]++;
            return new JSONObject().put("待提交", n[0]).put("流转中", n[1]).put("退回修改/补录", n[2] + n[3]);
        });
        s.route("/system/order/list", false, r -> {
            JSONArray out = new JSONArray(), t = s.table("incomeOrders");
            String status = r.param("checkStatus"), from = r.param("createTimeStart"), to = r.param("createTimeEnd");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject o = t.getJSONObject(i);
                String st = o.getString("checkStatus"), day = o.getString("createTime").substring(0, 10);
                if (!status.isEmpty() && !(status.equals("14") ? st.equals("2") || st.equals("3") : st.equals(status))) continue;
                if (!(o.getString("customerName") + o.getString("mobile") + o.getString("busiCode")).contains(r.param("customerInfo"))) continue;
                if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
                if (!o.getString("busiCode").contains(r.param("busiCode")) || !o.getString("institutionName").contains(r.param("orgization"))) continue;
                if (!r.param("busiType").isEmpty() && !r.param("busiType").equals(o.optString("busiType"))) continue;
                if (!r.param("productName").isEmpty() && !r.param("productName").equals(o.getString("productId"))) continue;
                if (!r.param("nodeName").isEmpty() && !r.param("nodeName").equals(node(s, o.getInt("node")))) continue;
                out.put(o);
            }
            return PubApi.page(out, r);
        });
        s.route("/system/order/getOrderInfoById", false, r -> {
            JSONObject o = order(s, r.need("orderId", "缺少订单id"), false), data = new JSONObject();
            int type = PubApi.product(s, paramOf(o, "productId")).getInt("productType");
            JSONObject rates = s.db.getJSONObject("incomeRates");
            data.put("productFieldType", type).put("downPaymentRatioStart", rates.getJSONArray("downPaymentRatio").getString(0))
                    .put("productInfo", new JSONObject(rates.toString()).put("productFieldType", type));
            for (String k : r.param("type").split(","))
                if (k.equals("orderModificationInfo")) data.put(k, o.optJSONObject(k) == null ? new JSONObject() : o.getJSONObject(k));
                else if (k.equals("materialSupplement") || k.equals("orderLog")) data.put(k, o.optJSONArray(k) == null ? new JSONArray() : o.getJSONArray(k));
            return data;
        });
        s.route("/system/order/getCustomerFields", false, r -> fields(s, "customer", order(s, r.need("orderId", "缺少订单id"), false).optJSONObject("customerData")));
        s.route("/system/order/getOrderFields", false, r -> fields(s, "order", order(s, r.need("orderId", "缺少订单id"), false).optJSONObject("orderData")));
        s.route("/system/order/addCustomerInfo", false, r -> {
            if (r.param("orderId").isEmpty()) { // the customer screen saves the customer alone (HomeApi keeps customers)
                HomeApi.store(s.table("homeCustomerForm"), new JSONObject(r.need("appData", "缺少客户信息")), HomeApi.customer(s, r.need("customerId", "缺少客户id")));
                return null;
            }
            JSONObject o = order(s, r.need("orderId", "缺少订单id"), false), data = saved(s, "customer", r);
            if (r.param("needLock").equals("1")) lock(o, r.user);
            o.put("customerData", data).put("customerName", data.optString("customerName", o.getString("customerName")))
                    .put("mobile", data.optString("mobile", o.getString("mobile")));
            if (find(s.table("incomeOrders"), "id", o.getString("id")) == null) s.table("incomeOrders").put(o);
            return null;
        });
        s.route("/system/order/addOrderInfo", false, r -> {
            JSONObject o = order(s, r.need("id", "缺少订单id"), true), data = saved(s, "order", r);
            o.put("orderData", data).put("loanAmount", data.optDouble("loanAmount", o.optDouble("loanAmount", 0)));
            JSONObject model = find(s.table("carModels"), "id", data.optString("carModel"));
            if (model != null) o.put("modelName", model.getString("name"));
            return null;
        });
        s.route("/system/order/getFileInfo", false, r -> {
            JSONArray out = new JSONArray(), types = s.db.getJSONArray("incomeFileTypes"), files = s.table("files");
            for (int i = 0; i < types.length(); i++) {
                JSONArray labels = new JSONArray(types.getJSONObject(i).getJSONArray("labels").toString());
                for (int j = 0; j < labels.length(); j++) labels.getJSONObject(j).put("files", filesOf(files, r.param("subId"), labels.getJSONObject(j).getString("code")));
                out.put(new JSONObject().put("typeLabel", types.getJSONObject(i).getString("typeLabel")).put("labels", labels.toString()));
            }
            return out;
        });
        s.route("/system/order/commit", false, r -> {
            JSONObject o = order(s, r.need("orderId", "缺少订单id"), true);
            if (r.param("needSave").equals("1")) return null;
            int st = o.getInt("checkStatus");
            if (st != 0 && st != 2) throw refuse("订单当前不可提交");
            if (!o.has("customerData")) throw refuse("请先完善客户信息");
            if (!o.has("orderData")) throw refuse("请先完善贷款信息");
            JSONArray types = s.db.getJSONArray("incomeFileTypes");
            for (int i = 0; i < types.length(); i++)
                for (int j = 0; j < types.getJSONObject(i).getJSONArray("labels").length(); j++) {
                    JSONObject label = types.getJSONObject(i).getJSONArray("labels").getJSONObject(j);
                    if (label.optInt("notNull") == 1 && filesOf(s.table("files"), o.getString("id"), label.getString("code")).length() == 0)
                        throw refuse("请上传" + label.getString("label"));
                }
            status(s, o, 1, 1);
            log(s, o, r, "提交进件", "已提交", "");
            return null;
        });
        s.route("/system/order/audit", false, r -> {
            JSONObject o = order(s, r.need("orderId", "缺少订单id"), true);
            if (o.getInt("checkStatus") != 1) throw refuse("订单不在审批中");
            unlocked(o, r.user);
            String result = r.param("resultStatus"), remark = r.param("remark");
            if (!result.equals("2") && !result.equals("3")) throw refuse("审批结果有误");
            log(s, o, r, node(s, o.getInt("node")), result.equals("3") ? "审批通过" : "审批不通过", remark);
            if (result.equals("3")) status(s, o, 8, 2);
            else status(s, o, 2, 1).put("orderModificationInfo", new JSONObject().put("resultLabel", "退回修改").put("updateTime", now()).put("remark", remark));
            return null;
        });
        s.route("/system/order/applyEnd", false, r -> {
            JSONObject o = order(s, r.need("orderId", "缺少订单id"), true);
            if (o.getInt("checkStatus") >= 8) throw refuse("订单不可终止");
            unlocked(o, r.user);
            String reason = r.need("applyReason", "请输入申请原因");
            status(s, o, 9, o.getInt("node")).put("orderLog", o.getJSONArray("orderLog").put(new JSONObject().put("nodeName", "申请结束")
                    .put("endTime", r.param("applyTime")).put("optUser", r.param("applyName")).put("execResultDesc", "已终止").put("remark", reason)));
            return null;
        });
        s.route("/system/order/saveSupplementMaterial", false, r -> {
            JSONArray items = new JSONArray(r.need("supplementMaterial", "缺少补录材料"));
            if (items.length() == 0) throw refuse("补录材料不存在");
            JSONObject o = null;
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i), asked = null;
                JSONArray t = s.table("incomeOrders");
                for (int j = 0; asked == null && j < t.length(); j++)
                    if ((asked = find(t.getJSONObject(j).optJSONArray("materialSupplement"), "id", item.getString("id"))) != null) o = t.getJSONObject(j);
                if (asked == null) throw refuse("补录材料不存在");
                JSONArray files = new JSONArray(); // the screen's empty add slot comes along: only uploaded files count
                for (int j = 0; j < item.getJSONArray("accessories").length(); j++)
                    if (!item.getJSONArray("accessories").getJSONObject(j).optString("id").isEmpty()) files.put(item.getJSONArray("accessories").get(j));
                if (files.length() == 0) throw refuse("请上传" + asked.getString("mateName"));
                asked.put("accessories", files);
            }
            o.put("supplied", o.getJSONArray("materialSupplement")).put("materialSupplement", new JSONArray());
            status(s, o, 1, o.getInt("node"));
            log(s, o, r, "资料补录", "已补录", "");
            return null;
        });
        s.route("/system/order/getCarInfoByExternalOrderNo", false, r -> {
            JSONObject car = find(s.table("evaluatedCars"), "orderNo", r.need("orderNo", "缺少评估单号"));
            if (car == null) throw refuse("评估单不存在");
            JSONObject d = s.db.getJSONObject("incomeCarDetails").optJSONObject(car.getString("orderNo"));
            JSONObject out = d == null ? new JSONObject() : new JSONObject(d.toString());
            return out.put("eval_price", car.getDouble("evalPrice")).put("model_name", car.getString("modelName")).put("vin", car.getString("vin"))
                    .put("engine_no", car.getString("engineNo")).put("car_number", car.getString("carNumber"));
        });
        s.route("/system/lockModule/lock", false, r -> {
            lock(order(s, r.need("id", "缺少订单id"), true), r.user);
            return null;
        });
        s.route("/system/lockModule/releaseLock", false, r -> {
            JSONObject o = find(s.table("incomeOrders"), "busiCode", r.need("busiCode", "缺少业务编号"));
            if (o == null) throw refuse("订单不存在");
            if (!o.has("lockUser")) throw refuse("订单未锁定");
            unlocked(o, r.user);
            o.remove("lockUser");
            o.put("releaseLockButton", 0);
            return null;
        });
    }

    static BackendServer.ApiException refuse(String msg) {
        return new BackendServer.ApiException(500, msg);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject find(JSONArray t, String key, String value) throws Exception {
        for (int i = 0; t != null && i < t.length(); i++) if (t.getJSONObject(i).optString(key).equals(value)) return t.getJSONObject(i);
        return null;
    }

    static BackendServer.Req paramOf(JSONObject o, String key) throws Exception {
        BackendServer.Req r = new BackendServer.Req();
        r.params.put(key, o.getString(key));
        return r;
    }

    static String node(BackendServer s, int i) throws Exception {
        return s.table("nodes").getJSONObject(i).getString("nodeName");
    }

    /** The stored order; a new one (not stored yet) built from the credit customer whose order has this id, unless stored is needed. */
    static JSONObject order(BackendServer s, String id, boolean stored) throws Exception {
        JSONObject o = find(s.table("incomeOrders"), "id", id);
        if (o != null) return o;
        JSONObject c = find(creditCustomers(s), "orderId", id);
        if (c == null || stored) throw refuse("订单不存在");
        JSONObject p = PubApi.product(s, paramOf(c, "productId"));
        o = new JSONObject().put("id", id).put("productId", c.getString("productId")).put("customerId", c.getString("id"))
                .put("busiCode", c.getString("busiCode")).put("customerName", c.getString("customerName")).put("mobile", c.getString("mobile"))
                .put("createTime", now()).put("productName", p.getString("productName")).put("bank", p.getString("bankName"))
                .put("busiType", p.getString("busiTypeNewOrOld")).put("modelName", "").put("loanAmount", 0).put("releaseLockButton", 0)
                .put("institutionName", c.getString("institutionName")).put("operatorName", c.getString("operatorName")).put("orderLog", new JSONArray())
                .put("customerData", new JSONObject().put("customerName", c.getString("customerName")).put("mobile", c.getString("mobile"))
                        .put("certificateNumber", c.getString("certificateNumber")));
        return status(s, o, 0, 0);
    }

    /** The customers a new order starts from: the seeded ones, then the borrowers of the credit checks (CreditApi's creditOrders). */
    static JSONArray creditCustomers(BackendServer s) throws Exception {
        JSONArray out = new JSONArray(s.table("incomeCreditCustomers").toString()), t = s.table("creditOrders");
        for (int i = 0; i < t.length(); i++) {
            JSONObject c = t.getJSONObject(i), p = find(c.getJSONArray("customerInfos"), "customerType", "1");
            JSONObject product = find(s.table("products"), "id", c.optString("productId")), user = find(s.table("users"), "uName", c.optString("createBy"));
            if (p == null || product == null) continue;
            out.put(new JSONObject().put("id", p.getString("id")).put("orderId", c.getString("orderId")).put("customerName", p.getString("name"))
                    .put("mobile", p.optString("phone")).put("certificateNumber", p.optString("cardNo")).put("createTime", c.getString("createTime"))
                    .put("busiCode", c.optString("assureNo")).put("productId", product.getString("id")).put("productName", product.getString("productName"))
                    .put("managingBank", product.getString("bankName")).put("creditStatusDesc", p.optString("creditStatusLabel"))
                    .put("creditReportStatusDesc", p.optString("creditReportStatusLabel")).put("operatorName", c.optString("createBy"))
                    .put("institutionName", user == null ? "" : user.getString("institutionLabel")));
        }
        return out;
    }

    /** Sets the status and the current node, with what the list shows of them. */
    static JSONObject status(BackendServer s, JSONObject o, int st, int node) throws Exception {
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < s.table("nodes").length(); i++)
            nodes.put(new JSONObject().put("nodeName", node(s, i)).put("excluted", i < node ? "2" : i > node ? "" : st == 2 || st == 3 ? "3" : "1"));
        if (st != 0) o.remove("lockUser");
        return o.put("checkStatus", st).put("orderStatusLabel", LABELS[st]).put("node", node).put("allNodes", nodes)
                .put("editButton", st == 0 || st == 2 || st == 3 ? 1 : 0).put("applyEndButton", st < 8 ? 1 : 0).put("releaseLockButton", o.has("lockUser") ? 1 : 0);
    }

    static void unlocked(JSONObject o, JSONObject user) throws Exception {
        if (o.has("lockUser") && !o.getJSONObject("lockUser").getString("id").equals(user.getString("id")))
            throw refuse("该订单已被" + o.getJSONObject("lockUser").getString("uName") + "锁定");
    }

    static void lock(JSONObject o, JSONObject user) throws Exception {
        unlocked(o, user);
        o.put("lockUser", new JSONObject().put("id", user.getString("id")).put("uName", user.getString("uName"))).put("releaseLockButton", 1);
    }

    static void log(BackendServer s, JSONObject o, BackendServer.Req r, String node, String result, String remark) throws Exception {
        o.getJSONArray("orderLog").put(new JSONObject().put("nodeName", node).put("endTime", now()).put("optUser", r.user.getString("uName"))
                .put("execResultDesc", result).put("remark", remark));
    }

    /** The form sent (appData); unless only saved (needSave 1), every required field of the list must hold a value. */
    static JSONObject saved(BackendServer s, String list, BackendServer.Req r) throws Exception {
        JSONObject data = new JSONObject(r.need("appData", "缺少表单数据"));
        if (r.param("needSave").equals("1")) return data;
        JSONArray secs = s.db.getJSONObject("incomeFields").getJSONArray(list);
        for (int i = 0; i < secs.length(); i++)
            for (int j = 0; j < secs.getJSONObject(i).getJSONArray("fieldData").length(); j++) {
                JSONObject field = secs.getJSONObject(i).getJSONArray("fieldData").getJSONObject(j);
                if (field.optInt("notNull") == 1 && data.optString(field.getString("formName")).isEmpty())
                    throw refuse("请完善" + field.getString("title"));
            }
        return data;
    }

    /** The pickers that send only an id: form type, then the table, key and name field of what they show. */
    static final String[][] PICKED = {{"SelectVehicle", "carModels", "id", "name"}, {"KDJSelect", "evaluatedCars", "orderNo", "modelName"},
            {"DealerButton", "carDealers", "id", "institutionName"}, {"SalesmanButton", "users", "id", "uName"}};

    /** The seeded field list with the saved values in it (fieldObjectCode the value, fieldObjectValue what is shown). */
    static JSONObject fields(BackendServer s, String list, JSONObject data) throws Exception {
        JSONArray out = new JSONArray(s.db.getJSONObject("incomeFields").getJSONArray(list).toString());
        for (int i = 0; i < out.length(); i++)
            for (int j = 0; j < out.getJSONObject(i).getJSONArray("fieldData").length(); j++) {
                JSONObject field = out.getJSONObject(i).getJSONArray("fieldData").getJSONObject(j);
                Object v = data == null ? null : data.opt(field.getString("formName"));
                if (v == null) continue;
                if (v instanceof JSONArray && field.getString("formType").equals("Cascader")) { // area codes (2, 4, 6 digits): shown by their names
                    JSONArray names = new JSONArray(), level = s.db.getJSONArray("regions");
                    for (int k = 0; k < ((JSONArray) v).length(); k++) {
                        JSONObject n = PubApi.child(level, ((JSONArray) v).getString(k), 2 * k + 2);
                        names.put(n == null ? "" : n.getString("label"));
                        level = n == null ? null : n.optJSONArray("children");
                    }
                    field.put("fieldObjectCode", v).put("fieldObjectValue", names);
                    continue;
                }
                String[] picked = null;
                for (String[] p : PICKED) if (p[0].equals(field.getString("formType"))) picked = p;
                JSONObject item = picked == null ? find(field.optJSONArray("dictList"), "value", v.toString()) : find(s.table(picked[1]), picked[2], v.toString());
                field.put("fieldObjectCode", v).put("fieldObjectValue", item == null ? v : item.getString(picked == null ? "label" : picked[3]));
            }
        return new JSONObject().put("fieldList", out);
    }

    static JSONArray filesOf(JSONArray files, String subId, String label) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            if (f.getString("subId").equals(subId) && f.getString("label").equals(label))
                out.put(new JSONObject().put("id", f.getString("id")).put("url", f.getString("url")));
        }
        return out;
    }
}
