// Replacement backend: the user's messages (/system/msgPush/*): stored per user and type, the latest and the unread
// count of each type, a type's list in pages (newest first) that marks them read, marking all read, and the system
// notices page (/assets/h5/noticeList/).
// Other areas add a message with MessageApi.push(...) when something of the user's changes state.
package stubserver;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageApi {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(BackendServer s) {
        s.route("/system/msgPush/msgPush", false, r -> {
            String user = user(r);
            JSONObject latest = new JSONObject();
            int[] unread = new int[8];
            JSONArray all = s.table("messages");
            for (int i = 0; i < all.length(); i++) {
                JSONObject m = all.getJSONObject(i);
                if (!m.getString("userId").equals(user)) continue;
                String type = String.valueOf(m.getInt("msgType"));
                if (!m.optBoolean("read")) unread[m.getInt("msgType")]++;
                JSONObject last = latest.optJSONObject(type);
                if (last == null || m.getString("pushTime").compareTo(last.getString("pushTime")) > 0) latest.put(type, m);
            }
            JSONArray out = new JSONArray();
            for (int type = 1; type < unread.length; type++) {
                JSONObject m = latest.optJSONObject(String.valueOf(type));
                if (m != null) out.put(new JSONObject().put("msgType", type).put("msg", m.getString("msg"))
                        .put("pushTime", m.getString("pushTime")).put("count", unread[type]));
            }
            return out;
        });
        s.route("/system/msgPush/getMsgListByType", false, r -> {
            String user = user(r);
            int type = Integer.parseInt(r.need("msgType", "消息类型不能为空"));
            int pageNo = Math.max(1, Integer.parseInt(r.param("pageNo").isEmpty() ? "1" : r.param("pageNo")));
            int pageSize = Math.max(1, Integer.parseInt(r.param("pageSize").isEmpty() ? "20" : r.param("pageSize")));
            java.util.List<JSONObject> mine = mine(s, user, type);
            JSONArray list = new JSONArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(mine.size(), pageNo * pageSize); i++) list.put(mine.get(i));
            if ("true".equals(r.param("cleanAll"))) for (JSONObject m : mine) m.put("read", true);
            return new JSONObject().put("list", list).put("total", mine.size());
        });
        // The system notices page (on BASE_REPORT, the token in its query): the user's notices (type 1), newest first; read once shown.
        s.route("/assets/h5/noticeList/", true, r -> {
            JSONObject user = s.userOf(r.param("Authorization"));
            if (user == null) throw new BackendServer.ApiException(401, "token失效，请重新登录");
            java.util.List<JSONObject> mine = mine(s, user.getString("id"), 1);
            StringBuilder body = new StringBuilder(mine.isEmpty() ? "<p>暂无公告</p>" : "");
            for (JSONObject m : mine) {
                body.append("<p>").append(m.getString("pushTime")).append("<br>").append(m.getString("msg")).append("</p>");
                m.put("read", true);
            }
            return UserApi.page("系统公告", body.toString());
        });
        s.route("/system/msgPush/cleanAllUnReadMsg", false, r -> {
            String user = user(r);
            JSONArray all = s.table("messages");
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).getString("userId").equals(user)) all.getJSONObject(i).put("read", true);
            return null;
        });
    }

    /** The user asked about: the userId sent, else the signed-in one; a user may only read their own messages. */
    /** The user's messages of a type, newest first. */
    private static java.util.List<JSONObject> mine(BackendServer s, String user, int type) throws Exception {
        java.util.List<JSONObject> mine = new java.util.ArrayList<>();
        JSONArray all = s.table("messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getString("userId").equals(user) && m.getInt("msgType") == type) mine.add(m);
        }
        mine.sort((a, b) -> b.optString("pushTime").compareTo(a.optString("pushTime")));
        return mine;
    }

    private static String user(BackendServer.Req r) throws Exception {
        String user = r.param("userId").isEmpty() ? r.user.getString("id") : r.param("userId");
        if (!user.equals(r.user.getString("id"))) throw new BackendServer.ApiException(500, "无权查看该用户的消息");
        return user;
    }

    /** Stores a new unread message for a user (for the areas whose orders change state); fields: businessId, orderId... */
    public static JSONObject push(BackendServer s, String userId, int msgType, String msg, JSONObject fields) throws Exception {
        JSONObject m = fields == null ? new JSONObject() : new JSONObject(fields.toString());
        m.put("id", "m" + (s.table("messages").length() + 1)).put("userId", userId).put("msgType", msgType).put("msg", msg)
                .put("pushTime", LocalDateTime.now().format(TIME)).put("read", false);
        s.table("messages").put(m);
        return m;
    }
}
