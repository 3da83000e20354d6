// Replacement backend: the shared pickers and selects of the app (dictionaries, areas, products and their business regions,
// institutions, car brands/series/models, dealers, salesmen, evaluated cars, node list) and file upload/delete (/tool/file/*).
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

class PubApi {
    static void register(BackendServer s) {
        s.route("/system/dict/getPageUseDict", false, r -> {
            JSONObject out = new JSONObject();
            for (String code : r.need("codes", "缺少字典编码").split(","))
                out.put(code, dicts(s).optJSONArray(code) == null ? new JSONArray() : dicts(s).getJSONArray(code));
            return out;
        });
        s.route("/system/preLoan/getPlatformSelect", false, r ->
                new JSONObject().put("pre_loan_platform", dicts(s).getJSONArray("pre_loan_platform")));
        s.route("/system/dict/getAllNodeGeneral", false, r -> s.table("nodes"));
        s.route("/system/orderCount/getInstitutionSelect", false, r -> s.table("institutions"));
        s.route("/system/order/getProduceListByType", false, r -> s.table("produceBusiness"));

        // Areas: the shared region tree, with codes of 2 (province), 4 (city) and 6 (district) digits.
        s.route("/system/area/getCities", false, r -> {
            JSONObject p = child(s.db.getJSONArray("regions"), r.need("provinceId", "请选择省份"), 2);
            return p == null ? new JSONArray() : areas(p.optJSONArray("children"), 4, null);
        });
        s.route("/system/area/getRegions", false, r -> {
            String city = r.need("cityId", "请选择城市");
            JSONObject c = child(s.db.getJSONArray("regions"), city.substring(0, Math.min(2, city.length())), 2);
            c = c == null ? null : child(c.optJSONArray("children"), city, 4);
            return c == null ? new JSONArray() : areas(c.optJSONArray("children"), 6, null);
        });

        // Products, and the areas a product does business in (its businessRegions, district codes).
        s.route("/system/order/getProducts", false, r -> filter(s.table("products"), "productType", r.param("productType")));
        s.route("/system/order/getIncomingOrStopOrderProductList", false, r -> filter(s.table("products"), "isEnd", r.param("isEnd")));
        s.route("/system/finance/product/getProductBusinessProvince", false, r ->
                areas(s.db.getJSONArray("regions"), 2, product(s, r).getJSONArray("businessRegions")));
        s.route("/system/finance/product/getProductBusinessCity", false, r -> {
            JSONObject p = child(s.db.getJSONArray("regions"), r.need("provinceId", "请选择省份"), 2);
            return p == null ? new JSONArray() : areas(p.optJSONArray("children"), 4, product(s, r).getJSONArray("businessRegions"));
        });
        s.route("/system/finance/product/getProductBusinessRegion", false, r -> {
            String city = r.need("cityId", "请选择城市");
            JSONObject c = child(s.db.getJSONArray("regions"), city.substring(0, Math.min(2, city.length())), 2);
            c = c == null ? null : child(c.optJSONArray("children"), city, 4);
            return c == null ? new JSONArray() : areas(c.optJSONArray("children"), 6, product(s, r).getJSONArray("businessRegions"));
        });

        // Car brand -> series -> model.
        s.route("/system/order/getBrandByType", false, r -> {
            JSONArray out = new JSONArray(), brands = s.table("carBrands");
            int type = Integer.parseInt(r.need("carType", "缺少车辆类型"));
            for (int i = 0; i < brands.length(); i++) {
                JSONObject b = brands.getJSONObject(i);
                JSONArray types = b.getJSONArray("carTypes");
                for (int j = 0; j < types.length(); j++) if (types.getInt(j) == type) out.put(b);
            }
            return out;
        });
        s.route("/system/order/getSeriesByBrand", false, r -> filter(s.table("carSeries"), "brandId", r.need("carBrand", "请选择品牌")));
        s.route("/system/order/getModelBySeries", false, r -> filter(s.table("carModels"), "seriesId", r.need("carSeries", "请选择车系")));

        // Search lists (paged: pageNo, pageSize -> {list, total}).
        s.route("/system/order/getCarCoop", false, r -> page(search(s.table("carDealers"), r.param("institution"), "institutionName"), r));
        s.route("/system/order/vehicleEvaluation", false, r ->
                page(search(s.table("evaluatedCars"), r.param("vehicle"), "vin", "engineNo", "carNumber"), r));
        s.route("/system/order/getBusinessUser", false, r -> {
            JSONArray out = new JSONArray(), users = search(s.table("users"), r.param("businessUser"), "uName", "phone");
            for (int i = 0; i < users.length(); i++) {
                JSONObject u = users.getJSONObject(i);
                out.put(new JSONObject().put("id", u.getString("id")).put("uName", u.getString("uName")).put("phone", u.getString("phone"))
                        .put("certificateNumber", u.getString("certificateNumber")).put("institutionName", u.getString("institutionLabel")));
            }
            return page(out, r);
        });

        // Uploads are kept in memory for the life of the server; url serves the bytes back.
        Map<String, byte[]> files = new HashMap<>();
        s.route("/tool/file/upload", false, r -> {
            byte[] bytes = r.files.get("file");
            if (bytes == null) throw new BackendServer.ApiException(500, "请选择上传的文件");
            String id = UUID.randomUUID().toString().replace("-", "");
            String path = "/tool/file/view?id=" + id;
            files.put(id, bytes);
            JSONObject info = new JSONObject().put("id", id).put("url", s.url() + path).put("path", path)
                    .put("name", r.fileNames.get("file")).put("label", r.param("label")).put("subId", r.param("subId"));
            s.table("files").put(info);
            return new JSONObject().put("id", id).put("url", info.getString("url")).put("path", path).put("name", info.getString("name"));
        });
        s.route("/tool/file/view", true, r -> {
            byte[] bytes = files.get(r.param("id"));
            if (bytes == null) throw new BackendServer.ApiException(404, "文件不存在");
            return bytes;
        });
        s.route("/tool/file/deleteFileInfo", false, r -> {
            String id = r.need("fileId", "缺少文件id");
            if (files.remove(id) == null) throw new BackendServer.ApiException(500, "文件不存在");
            JSONArray t = s.table("files");
            for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).getString("id").equals(id)) t.remove(i--);
            return null;
        });
    }

    static JSONObject dicts(BackendServer s) throws Exception {
        return s.db.getJSONObject("dicts");
    }

    static JSONObject product(BackendServer s, BackendServer.Req r) throws Exception {
        String id = r.need("productId", "请先选择产品");
        JSONArray t = s.table("products");
        for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).getString("id").equals(id)) return t.getJSONObject(i);
        throw new BackendServer.ApiException(500, "产品不存在");
    }

    /** The node of a region level whose code, cut to len digits, is the given code. */
    static JSONObject child(JSONArray level, String code, int len) throws Exception {
        for (int i = 0; level != null && i < level.length(); i++) {
            JSONObject n = level.getJSONObject(i);
            if (n.getString("value").substring(0, len).equals(code)) return n;
        }
        return null;
    }

    /** {value,label} of a region level, codes cut to len digits; with districts, only the nodes holding one of them. */
    static JSONArray areas(JSONArray level, int len, JSONArray districts) throws Exception {
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; level != null && i < level.length(); i++) {
            JSONObject n = level.getJSONObject(i);
            String code = n.getString("value").substring(0, len);
            boolean in = districts == null;
            for (int j = 0; !in && j < districts.length(); j++) in = districts.getString(j).startsWith(code);
            if (in) out.put(code, n.getString("label"));
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, String> e : out.entrySet()) a.put(new JSONObject().put("value", e.getKey()).put("label", e.getValue()));
        return a;
    }

    /** The rows whose key equals value; all rows when value is empty. */
    static JSONArray filter(JSONArray t, String key, String value) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < t.length(); i++)
            if (value.isEmpty() || t.getJSONObject(i).optString(key).equals(value)) out.put(t.getJSONObject(i));
        return out;
    }

    /** The rows where one of the keys contains the text; all rows when the text is empty. */
    static JSONArray search(JSONArray t, String text, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < t.length(); i++) {
            boolean hit = text.isEmpty();
            for (String k : keys) hit |= t.getJSONObject(i).optString(k).contains(text);
            if (hit) out.put(t.getJSONObject(i));
        }
        return out;
    }

    static JSONObject page(JSONArray rows, BackendServer.Req r) throws Exception {
        int no = Math.max(1, Integer.parseInt(r.param("pageNo").isEmpty() ? "1" : r.param("pageNo")));
        int size = Integer.parseInt(r.param("pageSize").isEmpty() ? "20" : r.param("pageSize"));
        JSONArray list = new JSONArray();
        for (int i = (no - 1) * size; i < Math.min(rows.length(), no * size); i++) list.put(rows.get(i));
        return new JSONObject().put("list", list).put("total", rows.length());
    }
}
