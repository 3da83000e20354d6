// Replacement backend: sign-in, user, menus, password change, regions, feedback (/system/user/*, /system/area/*) and the
// plain pages the app opens on BASE_REPORT (the agreements, the help centre).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class UserApi {
    static void register(BackendServer s) {
        s.route("/system/user/login", true, r -> {
            JSONObject user = find(s, r.need("account", "请输入账号"));
            if (user == null || !user.getString("password").equals(r.param("password")))
                throw new BackendServer.ApiException(500, "账号或密码错误");
            return new JSONObject().put("token", s.issueToken(user));
        });
        s.route("/system/user/getUserInfo", false, r -> new JSONObject()
                .put("id", r.user.getString("id"))
                .put("uName", r.user.getString("uName"))
                .put("institution", r.user.getString("institution"))
                .put("institutionLabel", r.user.getString("institutionLabel"))
                .put("kdjUsing", r.user.optInt("kdjUsing")));
        s.route("/system/user/getMenuInfo", false, r -> {
            JSONArray children = new JSONArray();
            JSONObject menus = r.user.getJSONObject("menus");
            for (java.util.Iterator<String> it = menus.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONObject auth = new JSONObject();
                JSONArray rights = menus.getJSONArray(name);
                for (int i = 0; i < rights.length(); i++) auth.put(rights.getString(i), true);
                children.put(new JSONObject().put("name", name).put("auth", auth));
            }
            return new JSONArray().put(new JSONObject().put("name", "App功能按钮").put("children", children));
        });
        s.route("/system/user/changePassword", true, r -> {
            JSONObject user = find(s, r.need("phone", "请输入手机号"));
            if (user == null || !user.getString("certificateNumber").equalsIgnoreCase(r.param("certificateNumber")))
                throw new BackendServer.ApiException(500, "手机号与身份证号不匹配");
            if (!user.getString("password").equals(r.param("uPwd"))) throw new BackendServer.ApiException(500, "原密码错误");
            user.put("password", r.need("newUPwd", "请输入新密码"));
            return null;
        });
        s.route("/system/area/getAllRegions", false, r -> tree(s.db.getJSONArray("regions"), 2));
        // The plain pages of BASE_REPORT: the agreements (agreement screen) and the help centre (Mine tab).
        String[][] pages = {
                {"/assets/user-agreement.html", "示例平台用户使用协议", "使用本应用即表示您同意按本协议使用平台服务，并对所录入的客户资料的真实性负责。"},
                {"/assets/privacy-agreement.html", "隐私政策", "我们仅为办理业务收集必要的信息（账号、位置、影像资料），不会向无关第三方提供。"},
                {"/appBook/chapter1.html", "帮助中心", "首页按钮进入各业务模块；消息页查看各类提醒；统计页查看进件与垫资数据；我的页可修改密码、提交意见反馈。"}};
        for (String[] p : pages) s.route(p[0], true, r -> page(p[1], "<p>" + p[2] + "</p>"));
        s.route("/system/externalApi/feedback", false, r -> {
            s.table("feedback").put(new JSONObject().put("tel", r.param("tel")).put("appType", r.param("appType"))
                    .put("content", r.need("content", "请输入您的建议")).put("version", r.param("version")));
            return null;
        });
    }

    /** A plain HTML page with its title. */
    static BackendServer.Raw page(String title, String body) {
        return new BackendServer.Raw(200, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The region tree with the codes of the area answers (PubApi): 2 (province), 4 (city) and 6 (district) digits. */
    static JSONArray tree(JSONArray level, int len) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; level != null && i < level.length(); i++) {
            JSONObject n = level.getJSONObject(i), c = new JSONObject().put("value", n.getString("value").substring(0, len)).put("label", n.getString("label"));
            if (n.has("children")) c.put("children", tree(n.getJSONArray("children"), len + 2));
            out.put(c);
        }
        return out;
    }

    static JSONObject find(BackendServer s, String phone) throws Exception {
        JSONArray users = s.db.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("phone").equals(phone)) return users.getJSONObject(i);
        return null;
    }
}
