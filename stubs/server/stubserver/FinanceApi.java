// Replacement backend: the financing (advance-fund) orders of the home module (/system/financing/*) and the institution's
// financing limits (/system/organizationInfo/selOrganizationInfo): counts, list and search, lock, termination, the add
// wizard's steps (customer, order, materials, commit), supplements, audit, signing, asset registration, financing and
// repayment with their details and the order log; and the institution's reserve-fund withdrawals.
// An order is opened on a credit customer (the list the add wizard starts from, IncomeApi.creditCustomers) and takes its
// order number, product, business code and borrower.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

class FinanceApi {
    /** The flow of an order (status codes) and the sign-off node each step belongs to; 2/3 are sent back, 4 ended. */
    static final int[] FLOW = {0, 1, 8, 12, 13, 6, 5};
    static final String[] NODES = {"提交", "审批", "签约", "资产登记", "融资", "还款"};
    static final String LABELS = "{\"0\":\"待提交\",\"1\":\"审批中\",\"2\":\"退回修改\",\"3\":\"待补录\",\"4\":\"已终止\",\"5\":\"已结清\","
            + "\"6\":\"待还款\",\"8\":\"待签约\",\"12\":\"待资产登记\",\"13\":\"待融资\"}";

    static void register(BackendServer s) {
        String p = "/system/financing/";
        s.route(p + "statisticalNum", false, r -> {
            int[] n = new int[9];
            for (JSONObject o : mine(s, r)) n[Math.min(o.getInt("orderStatus"), 8)]++;
            return new JSONObject().put("waitCommit", n[0]).put("inApproval", n[1]).put("sendBack", n[2] + n[3]);
        });
        s.route(p + "list", false, r -> {
            JSONArray rows = new JSONArray();
            String st = r.param("orderStatus"), from = r.param("createTimeStart"), to = r.param("createTimeEnd");
            for (JSONObject o : mine(s, r)) {
                String status = o.getString("orderStatus"), day = o.getString("createTime").substring(0, 10);
                if (!st.isEmpty() && !(st.equals("14") ? status.equals("2") || status.equals("3") : status.equals(st))) continue;
                if (!from.isEmpty() && day.compareTo(from) < 0 || !to.isEmpty() && day.compareTo(to) > 0) continue;
                if (has(o, r.param("customerInfo"), "customerName", "mobile", "certificateNumber") && has(o, r.param("busiCode"), "busiCode")
                        && has(o, r.param("orgization"), "institutionName") && has(o, r.param("productName"), "productId")
                        && has(o, r.param("busiType"), "busiType") && has(o, r.param("orderType"), "financingStatus")) rows.put(row(o));
            }
            return PubApi.page(rows, r);
        });
        s.route(p + "lock", false, r -> {
            JSONObject o = order(s, r.need("id", "缺少订单号"));
            String by = o.optString("lockedBy");
            if (!by.isEmpty() && !by.equals(r.user.getString("uName"))) throw new BackendServer.ApiException(500, "该订单已被" + by + "锁定");
            o.put("lockedBy", r.user.getString("uName"));
            return null;
        });
        s.route(p + "releaseLock", false, r -> {
            order(s, "busiCode", r.need("busiCode", "缺少业务编号")).put("lockedBy", "");
            return null;
        });
        s.route(p + "applyEnd", false, r -> {
            JSONObject o = order(s, r.need("orderId", "缺少订单号"));
            if (o.getInt("orderStatus") > 3 && o.getInt("orderStatus") != 8) throw new BackendServer.ApiException(500, "当前状态不可终止");
            move(o, 4, r.param("applyName"), "申请终止", r.need("applyReason", "请输入终止原因"));
            return null;
        });

        // The add wizard: customer, order, materials; an order is opened by its first step.
        s.route(p + "getOrderInfoById", false, r -> info(s, find(s, r.need("orderId", "缺少订单号")), r.param("orderId")));
        s.route(p + "getSxc", false, r -> {
            JSONObject o = find(s, "busiCode", r.need("busiCode", "缺少业务编号"));
            return o == null ? new JSONObject() : o.getJSONObject("sxc");
        });
        s.route(p + "addCustomerInfo", false, r -> {
            JSONObject o = find(s, r.need("orderId", "缺少订单号")), data = new JSONObject(r.need("appData", "缺少客户信息"));
            if (o == null) s.table("financeOrders").put(o = open(s, r, r.param("orderId"), r.param("customerId")));
            editable(o);
            for (String k : new String[]{"customerName", "mobile", "certificateNumber"}) if (data.has(k)) o.put(k, data.getString(k));
            o.put("customer", data);
            return null;
        });
        s.route(p + "addOrderInfo", false, r -> {
            JSONObject o = editable(order(s, r.need("id", "缺少订单号"))), info = new JSONObject(r.params), sxc = o.getJSONObject("sxc");
            for (String k : r.params.keySet()) if (!k.equals("id") && !k.startsWith("need")) sxc.put(k, r.params.get(k));
            String[] back = {"carPrice", "vehiclePrice", "downPayMent", "downPayment", "loanAmount", "lonAplAmt", "orderTypeAdvance", "orderType", "vehicleBrand", "carBrand"};
            for (int i = 0; i < back.length; i += 2) if (info.has(back[i])) sxc.put(back[i + 1], info.get(back[i]));
            o.put("orderInfo", info).put("loanAmount", info.optDouble("loanAmount", 0)).put("modelName", info.optString("vehicleBrand"));
            return null;
        });
        s.route(p + "commit", false, r -> {
            JSONObject b = new JSONObject(r.body), o = editable(order(s, b.optString("id")));
            if (!o.has("orderInfo")) throw new BackendServer.ApiException(500, "请先完善垫资信息");
            for (String k : keys(b)) if (k.endsWith("Url")) o.getJSONObject("materials").put(k, b.get(k));
            if (b.optInt("needSave") == 0) move(o, 1, r.user.getString("uName"), "已提交", "");
            return null;
        });
        s.route(p + "saveSupplementMaterial", false, r -> {
            JSONArray done = new JSONArray(r.need("supplementMaterial", "缺少补录材料"));
            for (JSONObject o : mine(s, r)) {
                JSONArray tasks = o.optJSONArray("materialSupplement");
                boolean hit = false;
                for (int j = 0; tasks != null && j < tasks.length(); j++)
                    for (int i = 0; i < done.length(); i++)
                        if (tasks.getJSONObject(j).getString("id").equals(done.getJSONObject(i).optString("id")) && (hit = true))
                            o.getJSONObject("materials").put(tasks.getJSONObject(j).getString("mateCode"), done.getJSONObject(i).get("accessories"));
                if (hit && o.getInt("orderStatus") == 3)
                    move(o.put("materialSupplement", new JSONArray()), 1, r.user.getString("uName"), "已补录", "");
            }
            return null;
        });

        // The detail screen: log, audit and the steps after it, each allowed in its own state only.
        s.route(p + "getFinancingInfoById", false, r -> {
            JSONObject o = order(s, r.need("orderId", "缺少订单号"));
            return new JSONObject().put("productInfo", terms(s, o.getString("productId"))).put("orderLog", o.getJSONArray("logs"));
        });
        s.route(p + "audit", false, r -> {
            JSONObject o = at(order(s, r.need("orderId", "缺少订单号")), 1, "当前状态不可审批");
            boolean pass = r.param("resultStatus").equals("3");
            move(o, pass ? 8 : 2, r.user.getString("uName"), pass ? "审批通过" : "审批不通过", r.param("remark"));
            o.put("modification", pass ? new JSONObject() : new JSONObject().put("resultLabel", "审批不通过").put("updateTime", CreditApi.now("yyyy-MM-dd HH:mm:ss")).put("remark", r.param("remark")));
            return null;
        });
        s.route(p + "startSign", false, r -> {
            JSONObject o = order(s, r.need("orderId", "缺少订单号"));
            if (o.getInt("orderStatus") == 12 && o.optInt("isSendSMS") == 1) return null;
            move(at(o, 8, "当前状态不可签署"), 12, r.user.getString("uName"), "已签署", "").put("isSendSMS", 1);
            return null;
        });
        s.route(p + "startAssetRegistration", false, r -> {
            move(at(order(s, r.need("orderId", "缺少订单号")), 12, "当前状态不可资产登记"), 13, r.user.getString("uName"), "已登记", "").put("financingStatus", "1");
            return null;
        });
        s.route(p + "startFinancing", false, r -> {
            JSONObject o = at(order(s, r.need("orderId", "缺少订单号")), 13, "当前状态不可申请融资");
            o.put("financing", new JSONObject().put("status", "AS").put("financingAmt", o.getDouble("loanAmount")).put("repayMod", "1").put("applyDt", CreditApi.now("yyyy-MM-dd")));
            move(o, 6, r.user.getString("uName"), "融资成功", "").put("financingStatus", "2");
            return null;
        });
        s.route(p + "repayment", false, r -> {
            JSONObject o = at(order(s, "busiCode", r.need("busiCode", "缺少业务编号")), 6, "当前状态不可还款");
            o.put("repayment", new JSONObject().put("repaySts", "RS").put("repayAmt", o.getDouble("loanAmount")).put("repayDt", CreditApi.now("yyyy-MM-dd")));
            move(o, 5, r.user.getString("uName"), "已还款", "").put("financingStatus", "3");
            return null;
        });
        s.route(p + "getSXFFinancing", false, r -> detail(find(s, "busiCode", r.need("busiCode", "缺少业务编号")), "financing"));
        s.route(p + "queryRepaymentDetails", false, r -> detail(find(s, "busiCode", r.need("busiCode", "缺少业务编号")), "repayment"));
        // The institution's limits, answered at the root with code 0 as that service does.
        s.route("/system/organizationInfo/selOrganizationInfo", false, r ->
                new JSONObject(org(s, r).toString()).put("code", 0).put("msg", "success").toString().getBytes(StandardCharsets.UTF_8));

        // Reserve-fund withdrawals of the user's institution, newest first.
        s.route(p + "withdrawDetail", false, r -> org(s, r));
        s.route(p + "requestWithdraw", false, r -> {
            JSONObject org = org(s, r);
            String rmk = r.need("rmk", "请输入提现理由");
            double amount = Double.parseDouble(r.need("wcAplAmt", "请输入提现申请金额"));
            if (amount <= 0 || amount > org.getDouble("withdrawalAmount")) throw new BackendServer.ApiException(500, "提现申请金额不可超过今日可提现额");
            org.put("withdrawalAmount", org.getDouble("withdrawalAmount") - amount).put("balance", org.getDouble("balance") - amount);
            JSONArray t = s.table("withdrawals");
            t.put(new JSONObject().put("id", "W" + (t.length() + 1)).put("institution", org.getString("institution")).put("wcAplAmt", amount)
                    .put("chnlSeqNo", "TX" + CreditApi.now("yyyyMMddHHmmss") + (t.length() + 1)).put("rmk", rmk)
                    .put("createTime", CreditApi.now("yyyy-MM-dd HH:mm:ss")).put("subAmt", amount).put("feeAmt", 0).put("status", "P").put("withdrawalTime", ""));
            return null;
        });
        s.route(p + "selWithDrawList", false, r -> {
            JSONArray rows = new JSONArray(), t = s.table("withdrawals");
            String from = r.param("startTime"), to = r.param("endTime");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject w = t.getJSONObject(i);
                String day = w.getString("createTime").substring(0, 10);
                if (w.getString("institution").equals(r.user.getString("institution")) && has(w, r.param("chnlSeqNo"), "chnlSeqNo") && has(w, r.param("status"), "status")
                        && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) rows.put(w);
            }
            return PubApi.page(rows, r);
        });
    }

    /** The orders of the user's institution, newest first. */
    static List<JSONObject> mine(BackendServer s, BackendServer.Req r) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray t = s.table("financeOrders");
        for (int i = t.length() - 1; i >= 0; i--)
            if (t.getJSONObject(i).getString("institution").equals(r.user.getString("institution"))) out.add(t.getJSONObject(i));
        return out;
    }

    static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    /** Whether one of the keys contains the text (empty text: always). */
    static boolean has(JSONObject o, String text, String... keys) {
        for (String k : keys) if (o.optString(k).contains(text)) return true;
        return text.isEmpty();
    }

    static JSONObject find(BackendServer s, String id) throws Exception {
        return find(s, "id", id);
    }

    /** An order by a key; a business code is matched with or without the "DZ" prefix. */
    static JSONObject find(BackendServer s, String key, String value) throws Exception {
        JSONArray t = s.table("financeOrders");
        String v = key.equals("busiCode") ? value.replaceFirst("^DZ", "") : value;
        for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).optString(key).equals(v)) return t.getJSONObject(i);
        return null;
    }

    static JSONObject order(BackendServer s, String id) throws Exception {
        return order(s, "id", id);
    }

    static JSONObject order(BackendServer s, String key, String value) throws Exception {
        JSONObject o = find(s, key, value);
        if (o == null) throw new BackendServer.ApiException(500, "订单不存在");
        return o;
    }

    /** A new order, on the credit customer of the same order number. */
    static JSONObject open(BackendServer s, BackendServer.Req r, String id, String customerId) throws Exception {
        JSONObject c = credit(s, id);
        JSONObject product = c == null ? null : RemoteSignApi.find(s, "products", "id", c.getString("productId"));
        if (product == null) throw new BackendServer.ApiException(500, "未找到征信客户");
        String busiCode = c.getString("busiCode");
        return new JSONObject().put("id", id).put("busiCode", busiCode).put("productId", product.getString("id")).put("productName", product.getString("productName"))
                .put("bank", product.getString("bankName")).put("busiType", product.getString("busiTypeNewOrOld")).put("customerId", customerId)
                .put("customerName", c.getString("customerName")).put("mobile", c.getString("mobile")).put("certificateNumber", c.getString("certificateNumber"))
                .put("institution", r.user.getString("institution")).put("institutionName", r.user.getString("institutionLabel"))
                .put("operatorName", r.user.getString("uName")).put("createTime", CreditApi.now("yyyy-MM-dd HH:mm:ss")).put("orderStatus", 0)
                .put("loanAmount", 0).put("modelName", "").put("lockedBy", "").put("logs", new JSONArray()).put("materials", new JSONObject())
                .put("sxc", new JSONObject().put("buyerNm", c.getString("customerName")).put("buyerIdCard", c.getString("certificateNumber"))
                        .put("buyerPhone", c.getString("mobile")).put("lonBnkNm", product.getString("bankName"))
                        .put("carComposion", product.getString("busiTypeNewOrOld")).put("busiCode", busiCode));
    }

    static JSONObject credit(BackendServer s, String orderId) throws Exception {
        JSONArray t = IncomeApi.creditCustomers(s);
        for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).getString("orderId").equals(orderId)) return t.getJSONObject(i);
        return null;
    }

    static String productOf(BackendServer s, String id) throws Exception {
        JSONObject o = find(s, id), c = o != null ? null : credit(s, id);
        return o != null ? o.getString("productId") : c != null ? c.getString("productId") : "";
    }

    static JSONObject editable(JSONObject o) throws Exception {
        if (o.getInt("orderStatus") != 0 && o.getInt("orderStatus") != 2) throw new BackendServer.ApiException(500, "当前状态不可编辑");
        return o;
    }

    static JSONObject at(JSONObject o, int status, String msg) throws Exception {
        if (o.getInt("orderStatus") != status) throw new BackendServer.ApiException(500, msg);
        return o;
    }

    /** Moves an order to a status and logs the step. */
    static JSONObject move(JSONObject o, int status, String user, String result, String remark) throws Exception {
        String node = status == 4 ? "终止" : NODES[Math.max(0, step(o.getInt("orderStatus")))];
        o.getJSONArray("logs").put(new JSONObject().put("nodeName", node).put("endTime", CreditApi.now("yyyy-MM-dd HH:mm:ss"))
                .put("optUser", user).put("execResultDesc", result).put("remark", remark));
        return o.put("orderStatus", status).put("lockedBy", "");
    }

    /** The node an order's status stands at (sent back: at the audit; ended: -1). */
    static int step(int status) {
        if (status == 2 || status == 3) return 1;
        for (int i = 0; i < FLOW.length; i++) if (FLOW[i] == status) return i;
        return -1;
    }

    /** A list row: the order with its label, nodes and the buttons its state allows. */
    static JSONObject row(JSONObject o) throws Exception {
        int st = o.getInt("orderStatus"), at = step(st);
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < NODES.length; i++)
            nodes.put(new JSONObject().put("nodeName", NODES[i]).put("excluted", i < at ? "1" : i > at ? "" : st == 2 || st == 3 ? "3" : "2"));
        JSONObject row = new JSONObject(o.toString()).put("orderStatusLabel", new JSONObject(LABELS).getString(String.valueOf(st))).put("allNodes", nodes)
                .put("releaseLockButton", o.optString("lockedBy").isEmpty() ? 0 : 1).put("editButton", st == 2 || st == 3 ? 1 : 0)
                .put("applyEndButton", st <= 3 || st == 8 ? 1 : 0).put("auditButton", st == 1 ? 1 : 0).put("contractButton", st == 8 || st == 12 && o.optInt("isSendSMS") == 1 ? 1 : 0)
                .put("assetRegistrationButton", st == 12 ? 1 : 0).put("financingButton", st == 13 ? 1 : 0).put("paybackButton", st == 6 ? 1 : 0);
        for (String k : new String[]{"sxc", "customer", "orderInfo", "logs", "materials", "financing", "repayment"}) row.remove(k);
        return row;
    }

    /** getOrderInfoById: the last refusal, the product's terms, the buttons, open supplement tasks and the materials. */
    static JSONObject info(BackendServer s, JSONObject o, String id) throws Exception {
        JSONObject out = new JSONObject().put("productInfo", terms(s, productOf(s, id)));
        if (o == null) return out.put("orderModificationInfo", new JSONObject()).put("materialSupplement", new JSONArray());
        out.put("orderModificationInfo", o.optJSONObject("modification") == null ? new JSONObject() : o.getJSONObject("modification"))
                .put("orderExtend", row(o)).put("materialSupplement", o.optJSONArray("materialSupplement") == null ? new JSONArray() : o.getJSONArray("materialSupplement"))
                .put("carComposion", o.getJSONObject("sxc").optString("carComposion"));
        JSONObject m = o.getJSONObject("materials");
        for (String k : keys(m)) out.put(k, m.get(k));
        return out;
    }

    /** A product's financing terms (type, down-payment ratios, period rates). */
    static JSONObject terms(BackendServer s, String productId) throws Exception {
        JSONObject t = s.db.getJSONObject("financeTerms").optJSONObject(productId);
        return t == null ? new JSONObject() : t;
    }

    /** The funds or repayment details of an order: success "false" while there are none. */
    static JSONObject detail(JSONObject o, String key) throws Exception {
        JSONObject d = o == null ? null : o.optJSONObject(key);
        return d == null ? new JSONObject().put("success", "false")
                : new JSONObject(d.toString()).put("success", "true").put("busiCode", "DZ" + o.getString("busiCode"));
    }

    /** The user's institution: its reserve fund and financing limits. */
    static JSONObject org(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject org = RemoteSignApi.find(s, "financeOrgs", "institution", r.user.getString("institution"));
        if (org == null) throw new BackendServer.ApiException(500, "机构未开通备付金");
        return org;
    }
}
