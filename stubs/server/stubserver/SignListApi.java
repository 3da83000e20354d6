// Replacement backend: card recognition (/system/creditCard/*) and the video-sign list (/system/videoSign/*).
// The bank-card OCR engine can't be had: the stand-in reads the card number from the uploaded file's record
// (the digits of a 16 to 19 digit run in its name), and the card's bank, kind and holder come from the stored cards.
package stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

class SignListApi {
    static void register(BackendServer s) {
        s.route("/system/creditCard/getMsgByBankCard", false, r -> {
            JSONObject file = find(s.table("files"), "id", r.need("fileId", "文件id不能为空"));
            if (file == null) throw new BackendServer.ApiException(500, "文件不存在");
            Matcher m = Pattern.compile("(?<!\\d)\\d{16,19}(?!\\d)").matcher(file.optString("name"));
            JSONObject out = new JSONObject();
            if (!m.find()) return out; // no card number read
            JSONObject card = find(s.table("creditCards"), "cardNumber", m.group());
            return out.put("card_number", m.group()).put("bank_name", card == null ? "" : card.getString("bankName"))
                    .put("card_type", card == null ? "" : card.getString("cardType")).put("valid_date", card == null ? "" : card.getString("validDate"));
        });
        s.route("/system/creditCard/getMsgByCreditCardNum", false, r -> {
            JSONObject card = find(s.table("creditCards"), "cardNumber", r.need("cardNumber", "卡号不能为空"));
            if (card == null) throw new BackendServer.ApiException(500, "未查询到该卡号的客户信息");
            JSONObject out = new JSONObject();
            for (String k : new String[]{"customerName", "certificateNumber", "mobile", "homeAddress", "institutionName", "institutionAddress"})
                out.put(k, card.getString(k));
            return out;
        });
        // Orders waiting for (videoStatus 0) or past (4) their video sign; the search matches a client's name, phone or ID number.
        s.route("/system/videoSign/listVideoSign", false, r -> {
            JSONArray rows = new JSONArray(), t = s.table("videoSigns");
            String status = r.param("videoStatus"), text = r.param("customerInfo");
            for (int i = 0; i < t.length(); i++) {
                JSONObject o = new JSONObject(t.getJSONObject(i).toString());
                if (!status.isEmpty() && !status.equals(o.getString("videoStatus"))) continue;
                JSONArray clients = o.getJSONArray("clientInfoArray");
                if (PubApi.search(clients, text, "clientName", "phone", "clientCardNo").length() == 0) continue;
                for (int j = 0; j < clients.length(); j++) {
                    JSONObject c = clients.getJSONObject(j);
                    String phone = c.getString("phone"), card = c.getString("clientCardNo");
                    c.put("phoneWithMask", phone.substring(0, 3) + "****" + phone.substring(7))
                            .put("clientCardNoWithMask", card.substring(0, 6) + "********" + card.substring(card.length() - 4));
                }
                rows.put(o.put("esbUrl", s.url())); // the ESB of the remote sign is this server
            }
            return PubApi.page(rows, r);
        });
    }

    static JSONObject find(JSONArray t, String key, String value) throws Exception {
        for (int i = 0; i < t.length(); i++) if (t.getJSONObject(i).optString(key).equals(value)) return t.getJSONObject(i);
        return null;
    }
}
