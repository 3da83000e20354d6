// Replacement backend: sign-in, user, menus, password change, regions and feedback (/system/user/*, /system/area/*).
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
        s.route("/system/area/getAllRegions", false, r -> s.db.getJSONArray("regions"));
        s.route("/system/externalApi/feedback", false, r -> {
            s.table("feedback").put(new JSONObject().put("tel", r.param("tel")).put("appType", r.param("appType"))
                    .put("content", r.need("content", "请输入您的建议")).put("version", r.param("version")));
            return null;
        });
    }

    static JSONObject find(BackendServer s, String phone) throws Exception {
        JSONArray users = s.db.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getString("phone").equals(phone)) return users.getJSONObject(i);
        return null;
    }
}
