// Replacement backend: income and financing statistics (/system/orderCount/*, /system/financingStatiscs/*), counted and
// summed from the stored orders and financings (statistics.json) per institution and date range; no stored totals.
// Seed dates are relative so ranges ending today find data: "D-3" (3 days ago), "M-1-10" (the 10th of last month),
// or a plain yyyy-MM-dd.
package stubserver;

import java.time.LocalDate;
import java.time.YearMonth;
import org.json.JSONArray;
import org.json.JSONObject;

class StatisticsApi {
    static void register(BackendServer s) {
        s.route("/system/orderCount/orderCount", false, r -> {
            LocalDate from = date(r.param("beginTime"), LocalDate.now()), to = date(r.param("endTime"), LocalDate.now());
            JSONArray orders = byInstitution(s.table("statIncomeOrders"), "institution", r.param("institutionId"));
            return new JSONObject()
                    .put("orderCount", growth(orders, "created", null, from, to))
                    .put("orderPass", growth(orders, "openCard", null, from, to))
                    .put("loanAmount", growth(orders, "loaned", "loanAmount", from, to));
        });
        s.route("/system/orderCount/orderIndexCount", false, r -> { // the home dashboard: today's counts
            JSONArray orders = s.table("statIncomeOrders");
            LocalDate today = LocalDate.now();
            return new JSONObject().put("newlyOrderCount", sum(orders, "created", null, today, today))
                    .put("passCount", sum(orders, "openCard", null, today, today)).put("loanedCount", sum(orders, "loaned", null, today, today));
        });
        s.route("/system/orderCount/dashboard", false, r -> {
            LocalDate from = date(r.param("beginTime"), LocalDate.now()), to = date(r.param("endTime"), LocalDate.now());
            JSONArray orders = byInstitution(s.table("statIncomeOrders"), "institution", r.param("institutionId"));
            return new JSONObject().put("addedCount", daily(orders, "created", null, from, to))
                    .put("openCard", daily(orders, "openCard", null, from, to));
        });
        s.route("/system/orderCount/getDetailList", false, r -> {
            LocalDate from = date(r.param("beginTime"), LocalDate.now()), to = date(r.param("endTime"), LocalDate.now());
            JSONArray institutions = s.table("institutions"), list = new JSONArray();
            JSONObject codes = s.db.optJSONObject("statInstitutionCodes");
            for (int i = 0; i < institutions.length(); i++) {
                String id = institutions.getJSONObject(i).getString("id");
                if (!r.param("institutionId").isEmpty() && !r.param("institutionId").equals(id)) continue;
                JSONArray orders = byInstitution(s.table("statIncomeOrders"), "institution", id);
                list.put(new JSONObject().put("institutionalNumber", codes == null ? id : codes.optString(id, id))
                        .put("institutionalAbbreviation", institutions.getJSONObject(i).getString("label"))
                        .put("newlyAdded", sum(orders, "created", null, from, to))
                        .put("openCardSuccess", sum(orders, "openCard", null, from, to)));
            }
            return new JSONObject().put("list", list);
        });

        s.route("/system/financingStatiscs/financingParts", false, r -> {
            LocalDate from = date(r.param("startTime"), LocalDate.now()), to = date(r.param("endTime"), LocalDate.now());
            String org = r.param("organization");
            JSONArray all = byInstitution(s.table("statFinancings"), "organization", org);
            long limit = 0, outstanding = 0;
            JSONObject limits = s.db.getJSONObject("statFinancingLimits");
            for (java.util.Iterator<String> it = limits.keys(); it.hasNext(); ) {
                String id = it.next();
                if (org.isEmpty() || org.equals(id)) limit += limits.getLong(id);
            }
            JSONArray waiting = new JSONArray(), overdue = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject f = all.getJSONObject(i);
                if (f.has("succeeded") && !f.has("repaid")) {
                    outstanding += f.getLong("amount");
                    waiting.put(f);
                    if (day(f.getString("due")).isBefore(LocalDate.now())) overdue.put(f);
                }
            }
            return new JSONObject()
                    .put("advance_parts_count", sum(all, "applied", null, from, to)).put("advance_parts_amount", sum(all, "applied", "amount", from, to))
                    .put("success_count", sum(all, "succeeded", null, from, to)).put("success_amount", sum(all, "succeeded", "amount", from, to))
                    .put("financing_total", limit).put("limit_amount", limit - outstanding)
                    .put("tobeRepaid_count", sum(waiting, "succeeded", null, from, to)).put("tobeRepaid_amount", sum(waiting, "succeeded", "amount", from, to))
                    .put("repaid_count", sum(all, "repaid", null, from, to)).put("repaid_amount", sum(all, "repaid", "amount", from, to))
                    .put("due_total", overdue.length()).put("rz_amount", sum(overdue, "due", "amount", LocalDate.MIN, LocalDate.MAX));
        });
        s.route("/system/financingStatiscs/dashboard", false, r -> {
            LocalDate from = date(r.param("beginTime"), LocalDate.now()), to = date(r.param("endTime"), LocalDate.now());
            JSONArray all = byInstitution(s.table("statFinancings"), "organization", r.param("institutionId"));
            JSONArray waiting = new JSONArray(), overdue = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject f = all.getJSONObject(i);
                if (f.has("succeeded") && !f.has("repaid")) {
                    waiting.put(f);
                    if (day(f.getString("due")).isBefore(LocalDate.now())) overdue.put(f);
                }
            }
            return new JSONObject().put("advanceAmount", daily(all, "applied", "amount", from, to))
                    .put("financingCount", daily(all, "applied", null, from, to))
                    .put("advanceRepaid", daily(all, "repaid", null, from, to))
                    .put("advanceWaitRepaid", daily(waiting, "succeeded", null, from, to))
                    .put("advanceLimit", daily(overdue, "due", null, from, to))
                    .put("financingSuccess", daily(all, "succeeded", null, from, to));
        });
        s.route("/system/financingStatiscs/getPieChart", false, r -> {
            LocalDate from = date(r.need("startTime", "请选择月份"), null), to = date(r.need("endTime", "请选择月份"), null);
            LocalDate prevFrom = from.minusMonths(1), prevTo = YearMonth.from(prevFrom).atEndOfMonth();
            JSONArray all = byInstitution(s.table("statFinancings"), "organization", r.param("organization"));
            String field;
            JSONArray set = new JSONArray();
            switch (r.need("type", "请选择类型")) {
                case "1": field = "applied"; set = all; break;
                case "2": field = "succeeded"; set = all; break;
                case "4": field = "succeeded"; for (int i = 0; i < all.length(); i++) if (!all.getJSONObject(i).has("repaid")) set.put(all.getJSONObject(i)); break;
                case "5": field = "repaid"; set = all; break;
                case "6": field = "due";
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject f = all.getJSONObject(i);
                        if (f.has("succeeded") && !f.has("repaid") && day(f.getString("due")).isBefore(LocalDate.now())) set.put(f);
                    }
                    break;
                default: throw new BackendServer.ApiException(500, "未知的统计类型");
            }
            return new JSONObject().put("momOfNum", mom(sum(set, field, null, from, to), sum(set, field, null, prevFrom, prevTo)))
                    .put("momOfAmount", mom(sum(set, field, "amount", from, to), sum(set, field, "amount", prevFrom, prevTo)));
        });
    }

    /** Month on month in percent (two decimals), or "--" when last month had none. */
    private static Object mom(long now, long before) {
        return before == 0 ? "--" : Math.round((now - before) * 10000.0 / before) / 100.0;
    }

    private static JSONArray byInstitution(JSONArray all, String key, String id) throws Exception {
        if (id == null || id.isEmpty() || id.equals("null")) return all;
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (id.equals(all.getJSONObject(i).optString(key))) out.put(all.getJSONObject(i));
        return out;
    }

    /** The count (amountKey null) or the sum of amountKey over the records whose dateKey falls in [from, to]. */
    private static long sum(JSONArray records, String dateKey, String amountKey, LocalDate from, LocalDate to) throws Exception {
        long total = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject o = records.getJSONObject(i);
            if (!o.has(dateKey)) continue;
            LocalDate d = day(o.getString(dateKey));
            if (!d.isBefore(from) && !d.isAfter(to)) total += amountKey == null ? 1 : o.getLong(amountKey);
        }
        return total;
    }

    /** One point a day of the range: {orderCountToday, countTime yyyy-MM-dd}. */
    private static JSONArray daily(JSONArray records, String dateKey, String amountKey, LocalDate from, LocalDate to) throws Exception {
        JSONArray out = new JSONArray();
        for (LocalDate d = from; !d.isAfter(to) && out.length() < 366; d = d.plusDays(1))
            out.put(new JSONObject().put("orderCountToday", sum(records, dateKey, amountKey, d, d)).put("countTime", d.toString()));
        return out;
    }

    /** The range total with the growth of its last day over the day before (in percent, as up/down). */
    private static JSONObject growth(JSONArray records, String dateKey, String amountKey, LocalDate from, LocalDate to) throws Exception {
        long last = sum(records, dateKey, amountKey, to, to), before = sum(records, dateKey, amountKey, to.minusDays(1), to.minusDays(1));
        double growth = before == 0 ? (last == 0 ? 0 : 100) : Math.round((last - before) * 10000.0 / before) / 100.0;
        return new JSONObject().put("count", sum(records, dateKey, amountKey, from, to))
                .put("growthDaily", Math.abs(growth)).put("growthDailyProperty", growth < 0 ? "down" : "up");
    }

    /** A date sent by the app: yyyy-MM-dd[ HH:mm:ss] or yyyy-M-d; blank gives the fallback. */
    private static LocalDate date(String text, LocalDate fallback) {
        if (text == null || text.trim().isEmpty()) {
            if (fallback == null) throw new BackendServer.ApiException(500, "日期不能为空");
            return fallback;
        }
        String[] p = text.trim().split(" ")[0].split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** A seed date: "D-n", "Mk-dd" (day dd of the month k months from now) or yyyy-MM-dd. */
    static LocalDate day(String spec) {
        LocalDate today = LocalDate.now();
        if (spec.startsWith("D")) return today.plusDays(Integer.parseInt(spec.substring(1)));
        if (spec.startsWith("M")) {
            int cut = spec.lastIndexOf('-');
            YearMonth month = YearMonth.from(today).plusMonths(Integer.parseInt(spec.substring(1, cut)));
            return month.atDay(Math.min(Integer.parseInt(spec.substring(cut + 1)), month.lengthOfMonth()));
        }
        return LocalDate.parse(spec);
    }
}
