// Replacement backend: the home modules' pre-loan big-data queries (/system/preLoan/*), customers (/system/customer/*,
// /system/order/addCustomerInfo), home visits (/system/homeVisit/*) and the release of funds to sub-institutions
// (/system/lending/subInstitution/*). The risk platforms can't be had: a query's result is worked out from the queries
// stored before it (each earlier query of the same ID number counts as a hit), and its report is a page made from it.
package stubserver;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi {
    static final String[] SECTIONS = {"gamma", "bairong", "tongdun", "fico"}, NAMES = {"伽马", "百融", "同盾", "FICO"};
    static final String[] VISIT = {"5", "待登记", "7", "待提交", "6", "审批中", "2", "退回修改"};
    static final String[] LOAN = {"", "已提交", "待审批", "退回修改", "已完成"};

    static void register(BackendServer s) {
        // Customers, and their form (the values of a customer fill the fields named by formName).
        s.route("/system/customer/findCustomerList", false, r ->
                PubApi.page(PubApi.search(s.table("homeCustomers"), r.param("queryTerms"), "customerName", "mobile", "certificateNumber"), r));
        s.route("/system/customer/getCustomerPhone", false, r -> customer(s, r.need("customerId", "缺少客户id")).getString("mobile"));
        s.route("/system/customer/getCustomerInfoById", false, r ->
                new JSONObject().put("fieldList", form(s.table("homeCustomerForm"), customer(s, r.need("customerId", "缺少客户id")))));
        s.route("/system/order/addCustomerInfo", false, r -> {
            store(s.table("homeCustomerForm"), new JSONObject(r.need("appData", "缺少客户信息")), customer(s, r.need("customerId", "缺少客户id")));
            return null;
        });

        // Pre-loan queries, newest first.
        s.route("/system/preLoan/list", false, r -> {
            JSONArray rows = new JSONArray(), t = s.table("homePreLoans");
            for (int i = t.length() - 1; i >= 0; i--) {
                JSONObject q = t.getJSONObject(i);
                if (PubApi.search(new JSONArray().put(q), r.param("customerInfo"), "customerName", "certificateNumber", "mobile").length() == 0) continue;
                StringBuilder result = new StringBuilder();
                for (int k = 0; k < 3; k++) if (q.has(SECTIONS[k])) result.append(result.length() > 0 ? "," : "").append(NAMES[k]).append(q.getJSONObject(SECTIONS[k]).getString("resultLabel"));
                rows.put(new JSONObject().put("businessId", q.getString("businessId")).put("customerId", q.optString("customerId")).put("customerName", q.optString("customerName"))
                        .put("mobile", q.optString("mobile")).put("time", q.getString("createTime")).put("result", result));
            }
            return PubApi.page(rows, r);
        });
        s.route("/system/preLoan/detail", false, r -> report(s, find(s.table("homePreLoans"), "businessId", r.need("businessId", "缺少查询编号"))));
        s.route("/system/preLoan/getCustomerDetail", false, r -> {
            JSONArray out = new JSONArray(), t = s.table("homePreLoans");
            String id = r.need("customerId", "缺少客户id");
            for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).optString("customerId").equals(id)) out.put(report(s, t.getJSONObject(i)));
            return out;
        });
        s.route("/system/preLoan/report", true, r -> {
            JSONObject q = find(s.table("homePreLoans"), "businessId", r.param("businessId")), p = q == null ? null : q.optJSONObject(r.param("platform"));
            if (p == null) throw new BackendServer.ApiException(404, "报告不存在");
            return ("<html><body><h3>" + q.getString("customerName") + "</h3><p>" + p.optString("resultLabel") + "，命中" + p.optInt("count") + "次，评分"
                    + p.optInt("score") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        });
        s.route("/system/preLoan/checkSame", false, r -> new JSONObject().put("isSame", hits(s, new JSONObject(r.need("data", "缺少查询信息"))) > 0));
        s.route("/system/preLoan/riskStrategy", false, r -> {
            JSONObject d = new JSONObject(r.need("data", "缺少查询信息")), q = new JSONObject(d.toString());
            JSONArray platforms = d.optJSONArray("platforms"), dict = PubApi.dicts(s).getJSONArray("pre_loan_platform");
            if (d.optString("strategyType").isEmpty() || platforms == null || platforms.length() == 0 || d.optString("loanType").isEmpty())
                throw new BackendServer.ApiException(500, "请选择查询类型、查询渠道和业务类型");
            if (!d.optString("strategyType").equals("5") && (d.optString("customerName").isEmpty() || d.optString("certificateNumber").isEmpty()))
                throw new BackendServer.ApiException(500, "请输入借款人姓名和证件号码");
            int hits = hits(s, d);
            String label = hits == 0 ? "通过" : hits < 3 ? "复议" : "拒绝";
            for (int i = 0; i < platforms.length(); i++)
                for (int k = 0; k < dict.length(); k++)
                    if (dict.getJSONObject(k).getString("value").equals(platforms.getString(i)))
                        q.put(SECTIONS[k], new JSONObject().put("resultLabel", label).put("count", hits).put("score", Math.max(0, 90 - 20 * hits)));
            JSONArray t = s.table("homePreLoans");
            q.put("businessId", String.format("PL%04d", t.length() + 1)).put("createTime", CreditApi.now("yyyy-MM-dd HH:mm:ss"))
                    .put("customerId", d.optString("certificateNumber").isEmpty() ? "" : person(s, d).getString("id"));
            if (d.optString("customerName").isEmpty()) q.put("customerName", d.optString("vin"));
            t.put(q);
            return new JSONObject().put("businessId", q.getString("businessId"));
        });

        // Home visits: a visit is registered (saved for later, status 7, or handed in for review, status 6).
        s.route("/system/homeVisit/getNumForHomeVisit", false, r -> {
            int[] n = new int[4];
            JSONArray t = s.table("homeVisits");
            for (int i = 0; i < t.length(); i++) for (int k = 0; k < 4; k++) if (VISIT[2 * k].equals(t.getJSONObject(i).getString("visitStatus"))) n[k]++;
            return new JSONObject().put("pendingFegistrationNum", n[0]).put("temporaryNum", n[1]).put("underReviewNum", n[2]).put("returnNum", n[3]);
        });
        s.route("/system/homeVisit/searchForSalesman", false, r -> {
            JSONArray rows = new JSONArray(), t = s.table("homeVisits");
            for (int i = 0; i < t.length(); i++) {
                JSONObject v = t.getJSONObject(i), c = customer(s, v.getString("customerId"));
                String status = v.getString("visitStatus");
                if (!r.param("visitStatus").isEmpty() && !r.param("visitStatus").equals(status)
                        || PubApi.search(new JSONArray().put(c), r.param("customer"), "customerName", "mobile", "certificateNumber").length() == 0) continue;
                rows.put(new JSONObject().put("orderId", v.getString("orderId")).put("busiCode", v.getString("busiCode")).put("customerId", c.getString("id"))
                        .put("customerName", c.getString("customerName")).put("mobile", c.getString("mobile")).put("visitStatus", status)
                        .put("visitStatusDesc", VISIT[java.util.Arrays.asList(VISIT).indexOf(status) + 1]).put("institutionName", r.user.optString("institutionLabel"))
                        .put("orderCreateTime", v.getString("orderCreateTime")).put("salesman", v.getString("salesman")).put("canEdit", "572".contains(status)));
            }
            return PubApi.page(rows, r);
        });
        s.route("/system/homeVisit/getNewInfo", false, r -> new JSONObject().put("homeVisit", visit(s, r).optJSONObject("homeVisit")));
        s.route("/system/homeVisit/getCustomerInfoList", false, r -> {
            JSONObject v = visit(s, r);
            JSONArray out = new JSONArray().put(new JSONObject().put("customerName", customer(s, v.getString("customerId")).getString("customerName")));
            JSONArray rel = v.getJSONArray("relatedData");
            for (int i = 0; i < rel.length(); i++) out.put(new JSONObject().put("customerName", rel.getJSONObject(i).optString("relatedName")));
            return out;
        });
        s.route("/system/homeVisit/homeVisitRegistrationForApp", false, r ->
                new JSONObject().put("list", form(s.table("homeVisitForm"), visit(s, r).getJSONObject("borrowerData"))));
        s.route("/system/homeVisit/getRelatedPersonInfoListForApp", false, r -> {
            JSONArray out = new JSONArray(), rel = visit(s, r).getJSONArray("relatedData");
            for (int i = 0; i < rel.length(); i++) out.put(form(s.table("homeVisitRelatedForm"), rel.getJSONObject(i)));
            return out;
        });
        s.route("/system/homeVisit/getRelatedPersonInfoFiledForApp", false, r -> new JSONObject().put("list", form(s.table("homeVisitRelatedForm"), new JSONObject())));
        s.route("/system/homeVisit/registrationSave", false, r -> {
            JSONObject v = visit(s, r), in = new JSONObject(r.need("visitFieldStr", "缺少家访信息"));
            if (!"572".contains(v.getString("visitStatus"))) throw new BackendServer.ApiException(500, "家访已提交审批，不可修改");
            boolean submit = !r.param("visitStatus").equals("7");
            JSONObject borrower = new JSONObject();
            JSONArray related = new JSONArray(), rel = in.optJSONArray("relatedData");
            store(submit ? s.table("homeVisitForm") : null, in.optJSONObject("borrowerData"), borrower);
            for (int i = 0; rel != null && i < rel.length(); i++) {
                related.put(new JSONObject());
                store(submit ? s.table("homeVisitRelatedForm") : null, rel.getJSONObject(i), related.getJSONObject(i));
            }
            v.put("borrowerData", borrower).put("relatedData", related).put("visitStatus", submit ? "6" : "7");
            return null;
        });

        // Release of funds: one release order over the sub-institutions, applied for, then approved (4) or sent back (3).
        s.route("/system/lending/subInstitution/releaseOrderList", false, r -> {
            JSONObject l = s.db.getJSONObject("homeLoan"), out = new JSONObject(l.toString());
            out.remove("institutions");
            out.put("releaseOrderStatusLabel", LOAN[l.getInt("releaseOrderStatus")]);
            return out.put("resultList", PubApi.page(l.getJSONArray("institutions"), r).getJSONArray("list"));
        });
        s.route("/system/lending/subInstitution/updateReleaseInfo", false, r -> {
            JSONObject l = s.db.getJSONObject("homeLoan");
            JSONArray in = new JSONArray(r.need("loanOrderList", "请输入放款金额")), t = l.getJSONArray("institutions");
            if (l.getString("releaseOrderStatus").equals("2")) throw new BackendServer.ApiException(500, "放款申请审批中");
            if (in.length() == 0) throw new BackendServer.ApiException(500, "请输入放款金额");
            for (int i = 0; i < t.length(); i++) t.getJSONObject(i).remove("requiredAmount");
            for (int i = 0; i < in.length(); i++) {
                JSONObject inst = find(t, "institutionId", in.getJSONObject(i).optString("institutionId"));
                BigDecimal amount = new BigDecimal(in.getJSONObject(i).optString("requiredAmount", "0"));
                if (inst == null || amount.signum() <= 0 || amount.compareTo(new BigDecimal(inst.getString("canReleasedAmount"))) > 0)
                    throw new BackendServer.ApiException(500, "放款金额须大于0且不超过可放款金额");
                inst.put("requiredAmount", amount.setScale(2).toPlainString()).put("applyAmount", amount.setScale(2).toPlainString());
            }
            int n = l.optInt("orders") + 1;
            l.put("orders", n).put("releaseOrderStatus", "2").put("releaseOrderId", "RO" + n).put("releaseBusiCode", "FK" + CreditApi.now("yyyyMMdd") + String.format("%03d", n))
                    .put("applicant", r.user.optString("uName")).put("applyTime", CreditApi.now("yyyy-MM-dd HH:mm:ss"));
            return null;
        });
        s.route("/system/lending/subInstitution/approval", false, r -> {
            JSONObject l = s.db.getJSONObject("homeLoan");
            if (!l.getString("releaseOrderStatus").equals("2") || !l.getString("releaseOrderId").equals(r.param("releaseOrderId")))
                throw new BackendServer.ApiException(500, "该放款订单不在审批中");
            boolean pass = r.need("approvalResult", "缺少审批结果").equals("3");
            JSONArray in = new JSONArray(r.param("approvalInfo").isEmpty() ? "[]" : r.param("approvalInfo")), t = l.getJSONArray("institutions");
            for (int i = 0; pass && i < in.length(); i++) {
                JSONObject inst = find(t, "institutionId", in.getJSONObject(i).optString("institutionId"));
                BigDecimal amount = new BigDecimal(in.getJSONObject(i).optString("requiredAmount", "0"));
                if (inst == null) continue;
                inst.put("requiredAmount", amount.setScale(2).toPlainString()).put("thisTimeLoanAmount", amount.setScale(2).toPlainString())
                        .put("loanAmount", new BigDecimal(inst.getString("loanAmount")).add(amount).setScale(2).toPlainString())
                        .put("canReleasedAmount", new BigDecimal(inst.getString("canReleasedAmount")).subtract(amount).setScale(2).toPlainString());
            }
            l.put("releaseOrderStatus", pass ? "4" : "3").put("approvalStatus", r.param("approvalResult")).put("approvalStatusLabel", pass ? "审批通过" : "退回修改")
                    .put("approvalTime", CreditApi.now("yyyy-MM-dd HH:mm:ss")).put("approvalRemarks", r.param("ramarks"));
            return null;
        });
    }

    /** The row whose key holds the given value. */
    static JSONObject find(JSONArray t, String key, String value) throws Exception {
        for (int i = 0; i < t.length(); i++) if (!value.isEmpty() && t.getJSONObject(i).optString(key).equals(value)) return t.getJSONObject(i);
        return null;
    }

    static JSONObject customer(BackendServer s, String id) throws Exception {
        JSONObject c = find(s.table("homeCustomers"), "id", id);
        if (c == null) throw new BackendServer.ApiException(500, "客户不存在");
        return c;
    }

    static JSONObject visit(BackendServer s, BackendServer.Req r) throws Exception {
        JSONObject v = find(s.table("homeVisits"), "orderId", r.need("orderId", "缺少订单号"));
        if (v == null) throw new BackendServer.ApiException(500, "家访不存在");
        return v;
    }

    /** The form sections of a template, each field filled with the value stored under its formName. */
    static JSONArray form(JSONArray template, JSONObject values) throws Exception {
        JSONArray out = new JSONArray(template.toString());
        for (int i = 0; i < out.length(); i++) {
            JSONArray fields = out.getJSONObject(i).getJSONArray("fieldData");
            for (int j = 0; j < fields.length(); j++) {
                String v = values.optString(fields.getJSONObject(j).getString("formName"));
                fields.getJSONObject(j).put("fieldObjectValue", v).put("fieldObjectCode", v);
            }
        }
        return out;
    }

    /** Copies the sent values into a record; with a template, a required field left empty is refused first. */
    static void store(JSONArray template, JSONObject in, JSONObject into) throws Exception {
        if (in == null) in = new JSONObject();
        for (int i = 0; template != null && i < template.length(); i++) {
            JSONArray fields = template.getJSONObject(i).getJSONArray("fieldData");
            for (int j = 0; j < fields.length(); j++)
                if (fields.getJSONObject(j).optInt("notNull") == 1 && in.optString(fields.getJSONObject(j).getString("formName")).isEmpty())
                    throw new BackendServer.ApiException(500, "请完善" + fields.getJSONObject(j).getString("title"));
        }
        for (java.util.Iterator<String> it = in.keys(); it.hasNext(); ) {
            String k = it.next();
            into.put(k, in.isNull(k) ? "" : in.get(k));
        }
    }

    /** Earlier queries of the same ID number (or, with none, of the same VIN). */
    static int hits(BackendServer s, JSONObject d) throws Exception {
        String key = d.optString("certificateNumber").isEmpty() ? "vin" : "certificateNumber", value = d.optString(key);
        JSONArray t = s.table("homePreLoans");
        int n = 0;
        for (int i = 0; !value.isEmpty() && i < t.length(); i++) if (t.getJSONObject(i).optString(key).equals(value)) n++;
        return n;
    }

    /** The customer of a queried person: found by ID number, or kept as a new customer. */
    static JSONObject person(BackendServer s, JSONObject d) throws Exception {
        JSONArray t = s.table("homeCustomers");
        for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).getString("certificateNumber").equals(d.getString("certificateNumber"))) return t.getJSONObject(i);
        JSONObject c = new JSONObject().put("id", "c" + (t.length() + 1)).put("customerName", d.optString("customerName")).put("mobile", d.optString("mobile"))
                .put("certificateNumber", d.getString("certificateNumber")).put("createTime", CreditApi.now("yyyy-MM-dd HH:mm:ss"));
        t.put(c);
        return c;
    }

    /** A stored query as the info screen reads it, each platform with the address of its report. */
    static JSONObject report(BackendServer s, JSONObject q) throws Exception {
        if (q == null) throw new BackendServer.ApiException(500, "查询记录不存在");
        JSONObject out = new JSONObject(q.toString());
        for (String k : SECTIONS)
            if (out.has(k)) out.getJSONObject(k).put("resultUrl", s.url() + "/system/preLoan/report?businessId=" + q.getString("businessId") + "&platform=" + k);
        return out;
    }
}
