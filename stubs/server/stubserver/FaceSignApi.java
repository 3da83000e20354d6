// Replacement backend of the face-sign library (its HttpService, paths under /facesign/): enter an order with an SDK key,
// client ID-card photos (a stand-in OCR), business fields and questions, order submit and detail, signers and their
// checks (face compare against the stored photo records, four-factor check against the bank-card register), sign records.
// Card OCR and face compare engines can't be had: the stand-ins here work on the pixels of the photos (see Photos).
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

class FaceSignApi {
    private static final String P = "/facesign/";
    private static final String[] STATUS = {"", "待面签", "面签中", "已退回", "已审批"};

    private final BackendServer s;
    private final Map<String, byte[]> files = new HashMap<>();
    private int orderSeq, clientSeq;
    private final java.util.Set<String> uids = new java.util.HashSet<>();
    private Push push;
    private int roomSeq;

    private FaceSignApi(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        new FaceSignApi(s).routes();
    }

    private void routes() {
        route(P + "sdk/v1.2/enter", true, this::enter);
        route(P + "sdk/quit", false, r -> {
            r.user.put("quit", true);
            return "ok";
        });
        route(P + "common/repeat/token/", false, r -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            r.user.put("repeat_" + r.tail, token);
            return new JSONObject().put("accessToken", token);
        });
        route(P + "files", true, r -> {
            byte[] b = files.get(r.param("path"));
            if (b == null) throw new BackendServer.ApiException(404, "文件不存在");
            return b;
        });
        route(P + "sdk/order/get/", false, r -> view(order(r.tail)));
        route(P + "order/delete/", false, this::delete);
        route(P + "video/reorder/", false, r -> {
            JSONObject o = order(r.tail);
            if (!"4".equals(o.getString("orderStatus")) || !"不通过".equals(o.optString("approveResult")))
                throw new BackendServer.ApiException(500, "仅审批不通过的订单可重新发起");
            status(o, "1");
            o.put("approveResult", "");
            return "ok";
        });
        route(P + "face/ocr/idcard", false, r -> idCardFront(r));
        route(P + "face/ocr/idcard/emblem", false, r -> {
            String path = store(r, "idcard");
            return new JSONObject().put("path", path).put("fullUrl", url(path));
        });
        route(P + "order/clients/get/relation", false, r -> s.table("faceRelations"));
        route(P + "order/get/field/", false, r -> {
            JSONArray out = new JSONArray();
            for (Object f : list(ofBusiness("faceFields", r.tail)))
                out.put(new JSONObject(f.toString()).put("value", ""));
            return out;
        });
        route(P + "order/option/", false, r -> ofBusiness("faceQuestions", r.tail));
        route(P + "sdk/order/submit", false, this::submit);
        route(P + "order/clients/list/client/", false, r -> {
            JSONObject o = order(r.tail);
            return new JSONObject().put("orderNumber", o.getString("orderNumber")).put("loanBank", o.getString("bankName"))
                    .put("loanNumber", o.getString("loanNumber")).put("businessField", o.getJSONArray("businessField"))
                    .put("requestToken", UUID.randomUUID().toString()).put("clientList", clients(o));
        });
        route(P + "order/clients/submit/sign", false, this::submitSigners);
        route(P + "four/factor/judge/v1", false, r -> {
            JSONObject bank = bank(order(r.need("orderNumber", "订单号不能为空")));
            return new JSONObject().put("status", bank.getInt("fourFactor")).put("jump", bank.getInt("jump"))
                    .put("specialSkip", bank.getInt("specialSkip")).put("notarize", 0);
        });
        route(P + "upload/file", false, r -> new JSONObject().put("url", url(store(r, "upload"))));
        route(P + "call/record/save/billing", false, r -> {
            order(r.need("orderNumber", "订单号不能为空"));
            s.table("faceBillings").put(new JSONObject().put("orderNumber", r.param("orderNumber"))
                    .put("status", r.param("status")).put("type", r.param("type")).put("time", now()));
            return "ok";
        });
        route(P + "order/clients/upload/photo/compare", false, this::compare);
        route(P + "four/factor/query/bank", false, r -> {
            String no = r.need("bankCardNo", "请输入银行卡号");
            for (Object o : list(s.table("faceCardBins")))
                if (no.startsWith(((JSONObject) o).getString("bin")))
                    return new JSONObject().put("bankName", ((JSONObject) o).getString("bankName"));
            throw new BackendServer.ApiException(500, "未查询到开户行");
        });
        route(P + "four/factor/validate/v1", false, this::fourFactor);
        route(P + "four/factor/ocr/bank/card", false, r -> {
            BufferedImage img = Photos.read(r.files.get("file"));
            JSONObject card = img == null ? null : Photos.match(s.table("faceBankCards"), "color", Photos.average(img, 0, 0, 1, 1));
            if (card == null) throw new BackendServer.ApiException(1001, "银行卡识别失败，请重新拍摄");
            return new JSONObject().put("bankCardNo", card.getString("cardNo")).put("bankName", card.getString("bankName"));
        });
        route(P + "order/clients/create/sign", false, this::createSign);
        callRoutes();
    }

    /** Registers a path; the fields of a JSON object body are read as parameters, like form fields. */
    private void route(String path, boolean isOpen, BackendServer.Handler h) {
        s.route(path, isOpen, r -> {
            if (r.body.startsWith("{")) {
                JSONObject body = new JSONObject(r.body);
                for (java.util.Iterator<String> it = body.keys(); it.hasNext(); ) {
                    String k = it.next();
                    Object v = body.get(k);
                    if (!(v instanceof JSONObject) && !(v instanceof JSONArray) && v != JSONObject.NULL) r.params.put(k, String.valueOf(v));
                }
            }
            return h.handle(r);
        });
    }

    /** E1: the SDK key must be known and the bank supported; answers the session and the live order of the host's number. */
    private Object enter(BackendServer.Req r) throws Exception {
        String key = r.need("key", "缺少SDK密钥");
        if (find(s.table("faceSignKeys"), "key", key) == null) throw new BackendServer.ApiException(500, "SDK密钥无效");
        String remote = r.need("remoteNumber", "业务编号不能为空");
        JSONObject bank = find(s.table("faceBanks"), "name", r.param("bank"));
        if (bank == null) throw new BackendServer.ApiException(500, "不支持的贷款银行：" + r.param("bank"));
        JSONObject live = live(remote);
        String uid = UUID.randomUUID().toString().replace("-", "");
        uids.add(uid);
        JSONObject session = new JSONObject().put("key", key).put("remoteNumber", remote).put("bankCode", bank.getString("code"))
                .put("guaranteeCode", r.param("guaranteeCode")).put("uid", uid);
        return new JSONObject().put("token", s.issueToken(session)).put("uid", uid)
                .put("neteaseAccount", "fs" + uid.substring(0, 12)).put("neteaseToken", UUID.randomUUID().toString().replace("-", ""))
                .put("orderNumber", live == null ? "" : live.getString("orderNumber"))
                .put("bankCode", bank.getString("code")).put("guaranteeCode", r.param("guaranteeCode"));
    }

    /** E23: the stand-in OCR recognises a card of the ID register by its colour (left two thirds; the portrait is on the right). */
    private Object idCardFront(BackendServer.Req r) throws Exception {
        BufferedImage img = Photos.read(r.files.get("file"));
        JSONObject person = img == null ? null : Photos.match(s.table("facePersons"), "card", Photos.average(img, 0, 0, 2 / 3.0, 1));
        if (person == null) throw new BackendServer.ApiException(1001, "身份证识别失败，请重新拍摄");
        String path = store(r, "idcard");
        return new JSONObject().put("name", person.getString("name")).put("cardNo", person.getString("cardNo"))
                .put("path", path).put("fullUrl", url(path));
    }

    /** E27: the order with its clients (both card photos uploaded), fields (required ones filled) and answers. */
    private Object submit(BackendServer.Req r) throws Exception {
        JSONObject in = new JSONObject(r.body);
        String remote = in.optString("remoteNumber");
        if (remote.isEmpty() || !remote.equals(r.user.getString("remoteNumber"))) throw new BackendServer.ApiException(500, "业务编号不一致");
        JSONObject bank = find(s.table("faceBanks"), "code", in.optString("loanBank"));
        if (bank == null) throw new BackendServer.ApiException(500, "不支持的贷款银行");
        JSONObject old = live(remote);
        if (old != null && !"3".equals(old.getString("orderStatus")) && !"4".equals(old.getString("orderStatus")))
            throw new BackendServer.ApiException(500, "该业务已有订单：" + old.getString("orderNumber"));
        String business = bank.getString("code") + "/" + in.optString("businessCode");
        JSONArray fields = new JSONArray(), given = in.optJSONArray("businessField");
        for (Object f : list(ofBusiness("faceFields", business))) {
            JSONObject def = (JSONObject) f;
            String value = "";
            for (int i = 0; given != null && i < given.length(); i++)
                if (def.getString("fieldCode").equals(given.getJSONObject(i).optString("code"))) value = given.getJSONObject(i).optString("value");
            if (def.getInt("required") == 1 && value.isEmpty()) throw new BackendServer.ApiException(500, "请填写" + def.getString("fieldName"));
            fields.put(new JSONObject().put("code", def.getString("fieldCode")).put("name", def.getString("fieldName")).put("value", value));
        }
        JSONArray clients = new JSONArray(), inClients = in.optJSONArray("clientList");
        if (inClients == null || inClients.length() == 0) throw new BackendServer.ApiException(500, "请录入客户信息");
        for (int i = 0; i < inClients.length(); i++) {
            JSONObject c = inClients.getJSONObject(i);
            String typeName = c.optString("clientTypeName");
            if (c.optString("clientName").isEmpty() || c.optString("clientCardNo").isEmpty())
                throw new BackendServer.ApiException(500, "请录入" + typeName + "的姓名和身份证号");
            if (!files.containsKey(c.optString("idCardFront")) || !files.containsKey(c.optString("idCardBack")))
                throw new BackendServer.ApiException(500, "请上传" + typeName + "的身份证照片");
            JSONObject relation = find(s.table("faceRelations"), "id", c.optInt("relationId"));
            clients.put(new JSONObject().put("clientId", ++clientSeq).put("clientName", c.getString("clientName"))
                    .put("username", c.getString("clientName")).put("clientCard", c.getString("clientCardNo"))
                    .put("clientType", c.optInt("clientType")).put("clientTypeName", typeName)
                    .put("relationName", relation == null ? "" : relation.getString("name"))
                    .put("idCardFront", c.getString("idCardFront")).put("idCardBack", c.getString("idCardBack")));
        }
        if (old != null) old.put("deleted", true);
        String number = "FS" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++orderSeq);
        JSONObject o = new JSONObject().put("orderNumber", number).put("remoteNumber", remote).put("sdkKey", in.optString("sdkKey"))
                .put("businessCode", in.optString("businessCode")).put("guaranteeCode", in.optString("guaranteeCode"))
                .put("loanBank", bank.getString("code")).put("bankName", bank.getString("name")).put("loanNumber", in.optString("loanNumber"))
                .put("createTime", now()).put("approveResult", "").put("businessField", fields).put("clientList", clients)
                .put("answers", in.optJSONArray("optionAnswerList") == null ? new JSONArray() : in.getJSONArray("optionAnswerList"))
                .put("faceviewList", new JSONArray()).put("deleted", false);
        status(o, "1");
        s.table("faceOrders").put(o);
        return new JSONObject().put("orderNumber", number);
    }

    private Object delete(BackendServer.Req r) throws Exception {
        JSONObject o = order(r.tail);
        if (!"1".equals(o.getString("orderStatus")) && !"2".equals(o.getString("orderStatus")))
            throw new BackendServer.ApiException(500, "该订单不能删除");
        for (Object f : list(o.getJSONArray("faceviewList")))
            if ("5".equals(((JSONObject) f).getString("status"))) throw new BackendServer.ApiException(500, "面签排队中，不能删除");
        o.put("deleted", true);
        return "删除成功";
    }

    /** E14: a sign record for the chosen clients of the order, waiting for their identity checks. */
    private Object submitSigners(BackendServer.Req r) throws Exception {
        JSONObject in = new JSONObject(r.body);
        JSONObject o = order(in.optString("orderNumber"));
        JSONArray ids = in.optJSONArray("clientIdList");
        if (ids == null || ids.length() == 0) throw new BackendServer.ApiException(500, "请选择签署人");
        StringBuilder names = new StringBuilder();
        boolean borrower = false, others = false;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = client(o, ids.getInt(i));
            for (Object f : list(o.getJSONArray("faceviewList"))) {
                JSONObject fv = (JSONObject) f;
                if (!"4".equals(fv.getString("status")) && contains(fv.getJSONArray("clientIds"), c.getInt("clientId")))
                    throw new BackendServer.ApiException(500, c.getString("clientName") + "已在面签单" + fv.getString("faceviewNumber") + "中");
            }
            if (c.getInt("clientType") == 1) borrower = true;
            else others = true;
            names.append(names.length() > 0 ? "、" : "").append(c.getString("clientName"));
        }
        JSONArray list = o.getJSONArray("faceviewList");
        String number = o.getString("orderNumber") + "-" + (list.length() + 1);
        list.put(new JSONObject().put("faceviewNumber", number).put("clientIds", ids).put("faceviewPerson", names.toString())
                .put("status", "3").put("statusContent", "待认证").put("faceivewPersonType", borrower ? (others ? 1 : 0) : 3)
                .put("isSpecial", 0).put("checks", new JSONObject()));
        return new JSONObject().put("faceviewNumber", number);
    }

    /** E19: the live face against the portrait on the client's card photo and against the register's (police) photo. */
    private Object compare(BackendServer.Req r) throws Exception {
        JSONObject o = order(r.need("orderNumber", "订单号不能为空"));
        JSONObject fv = faceview(o, r.param("fvNumber"));
        int clientId = Integer.parseInt(r.need("clientId", "缺少客户"));
        if (!contains(fv.getJSONArray("clientIds"), clientId)) throw new BackendServer.ApiException(500, "客户不在该面签单中");
        JSONObject c = client(o, clientId);
        String compareUrl = r.need("compareUrl", "缺少比对照片");
        BufferedImage live = Photos.read(files.get(compareUrl.substring(compareUrl.indexOf("path=") + 5)));
        if (!compareUrl.contains("path=") || live == null) throw new BackendServer.ApiException(500, "比对照片不存在");
        BufferedImage card = Photos.read(files.get(c.getString("idCardFront")));
        JSONObject person = find(s.table("facePersons"), "cardNo", c.getString("clientCard"));
        double similarity = Photos.similarity(live, 0, 1, card, 2 / 3.0, 1);
        double personPolice = person == null ? 0 : Photos.similarity(live, 0, 1, Photos.solid(person.getString("face")), 0, 1);
        double cardPolice = person == null ? 0 : Photos.similarity(card, 2 / 3.0, 1, Photos.solid(person.getString("face")), 0, 1);
        JSONObject result = new JSONObject().put("similarity", fmt(similarity)).put("personPoliceSimilarity", fmt(personPolice))
                .put("cardPoliceSimilarity", fmt(cardPolice)).put("cardFront", url(c.getString("idCardFront")))
                .put("result", similarity >= 70 ? "1" : "0");
        check(fv, clientId).put("compare", result);
        return result;
    }

    /** E21: what was typed must be the stored client's name and ID number, and a card of the register with that bank and mobile. */
    private Object fourFactor(BackendServer.Req r) throws Exception {
        JSONObject in = new JSONObject(r.body);
        JSONObject o = order(in.optString("orderNumber"));
        JSONObject fv = faceview(o, in.optString("fvNumber"));
        JSONObject c = client(o, in.optInt("clientId"));
        JSONObject card = find(s.table("faceBankCards"), "cardNo", in.optString("bankCardNo"));
        String wrong = !c.getString("clientName").equals(in.optString("username")) ? "姓名"
                : !c.getString("clientCard").equals(in.optString("idCard")) ? "身份证号"
                : card == null ? "银行卡号"
                : !card.getString("idCard").equals(in.optString("idCard")) || !card.getString("name").equals(in.optString("username")) ? "持卡人"
                : !card.getString("bankName").equals(in.optString("bankName")) ? "开户行"
                : !card.getString("mobile").equals(in.optString("mobile")) ? "预留手机号" : null;
        if (wrong != null) throw new BackendServer.ApiException(500, "四要素验证未通过：" + wrong + "不一致");
        check(fv, c.getInt("clientId")).put("fourFactor", true);
        return "验证通过";
    }

    /** E16: every signer passed the face compare (and the four-factor check where the bank needs it and allows no skip). */
    private Object createSign(BackendServer.Req r) throws Exception {
        JSONObject in = new JSONObject(r.body);
        String number = in.optString("fvNumber");
        JSONObject o = null;
        for (Object x : list(s.table("faceOrders")))
            if (number.startsWith(((JSONObject) x).getString("orderNumber") + "-")) o = (JSONObject) x;
        if (o == null) throw new BackendServer.ApiException(500, "未查询到面签单");
        JSONObject fv = faceview(o, number), bank = bank(o);
        JSONArray ids = fv.getJSONArray("clientIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = client(o, ids.getInt(i)), checks = check(fv, ids.getInt(i));
            if (!"1".equals(checks.has("compare") ? checks.getJSONObject("compare").getString("result") : ""))
                throw new BackendServer.ApiException(500, c.getString("clientName") + "未通过人脸比对");
            if (bank.getInt("fourFactor") == 1 && bank.getInt("jump") == 0 && !checks.optBoolean("fourFactor"))
                throw new BackendServer.ApiException(500, c.getString("clientName") + "未通过四要素认证");
        }
        fv.put("status", "6").put("statusContent", "待排队").put("isSpecial", "1".equals(in.optString("type")) ? 1 : 0);
        status(o, "2");
        return "面签单创建成功";
    }

    private JSONObject view(JSONObject o) throws Exception {
        JSONArray faceviews = new JSONArray();
        for (Object f : list(o.getJSONArray("faceviewList"))) {
            JSONObject fv = (JSONObject) f;
            faceviews.put(new JSONObject().put("faceviewNumber", fv.getString("faceviewNumber")).put("faceviewPerson", fv.getString("faceviewPerson"))
                    .put("status", fv.getString("status")).put("statusContent", fv.getString("statusContent"))
                    .put("faceivewPersonType", fv.getInt("faceivewPersonType")).put("isSpecial", fv.getInt("isSpecial")));
        }
        String st = o.getString("orderStatus");
        return new JSONObject().put("orderNumber", o.getString("orderNumber")).put("createTime", o.getString("createTime"))
                .put("orderStatus", st).put("orderStatusContent", o.getString("orderStatusContent"))
                .put("approveResult", o.optString("approveResult")).put("businessCode", o.getString("businessCode"))
                .put("loanBank", o.getString("bankName")).put("loanNumber", o.getString("loanNumber"))
                .put("faceviewButton", "1".equals(st) || "2".equals(st) ? "1" : "0").put("accessToken", UUID.randomUUID().toString())
                .put("businessField", o.getJSONArray("businessField")).put("clientList", clients(o)).put("faceviewList", faceviews);
    }

    private JSONArray clients(JSONObject o) throws Exception {
        JSONArray out = new JSONArray();
        for (Object c : list(o.getJSONArray("clientList"))) {
            JSONObject v = new JSONObject(c.toString());
            v.remove("idCardFront");
            v.remove("idCardBack");
            out.put(v);
        }
        return out;
    }

    private String store(BackendServer.Req r, String dir) throws Exception {
        byte[] b = r.files.get("file");
        if (b == null || Photos.read(b) == null) throw new BackendServer.ApiException(1001, "图片无法识别，请重新上传");
        String path = dir + "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        files.put(path, b);
        return path;
    }

    private String url(String path) {
        return s.url() + P + "files?path=" + path;
    }

    private JSONObject order(String number) throws Exception {
        JSONObject o = find(s.table("faceOrders"), "orderNumber", number);
        if (o == null || o.getBoolean("deleted")) throw new BackendServer.ApiException(500, "未查询到订单");
        return o;
    }

    private JSONObject live(String remote) throws Exception {
        JSONObject live = null;
        for (Object o : list(s.table("faceOrders")))
            if (remote.equals(((JSONObject) o).getString("remoteNumber")) && !((JSONObject) o).getBoolean("deleted")) live = (JSONObject) o;
        return live;
    }

    private JSONObject bank(JSONObject o) throws Exception {
        return find(s.table("faceBanks"), "code", o.getString("loanBank"));
    }

    private static JSONObject client(JSONObject o, int id) throws Exception {
        JSONObject c = find(o.getJSONArray("clientList"), "clientId", id);
        if (c == null) throw new BackendServer.ApiException(500, "未查询到客户");
        return c;
    }

    private static JSONObject faceview(JSONObject o, String number) throws Exception {
        JSONObject fv = find(o.getJSONArray("faceviewList"), "faceviewNumber", number);
        if (fv == null) throw new BackendServer.ApiException(500, "未查询到面签单");
        return fv;
    }

    private static JSONObject check(JSONObject fv, int clientId) throws Exception {
        JSONObject checks = fv.getJSONObject("checks");
        if (!checks.has("" + clientId)) checks.put("" + clientId, new JSONObject());
        return checks.getJSONObject("" + clientId);
    }

    private static void status(JSONObject o, String st) throws Exception {
        o.put("orderStatus", st).put("orderStatusContent", STATUS[Integer.parseInt(st)]);
    }

    private JSONArray ofBusiness(String table, String bankAndBusiness) throws Exception {
        JSONArray out = new JSONArray();
        for (Object x : list(s.table(table))) {
            JSONObject item = (JSONObject) x;
            if (bankAndBusiness.equals(item.getString("bankCode") + "/" + item.getString("businessCode"))) {
                JSONObject v = new JSONObject(item.toString());
                v.remove("bankCode");
                v.remove("businessCode");
                out.put(v);
            }
        }
        return out;
    }

    private static JSONObject find(JSONArray t, String key, Object value) throws Exception {
        for (int i = 0; i < t.length(); i++)
            if (String.valueOf(value).equals(t.getJSONObject(i).optString(key))) return t.getJSONObject(i);
        return null;
    }

    private static java.util.List<Object> list(JSONArray t) throws Exception {
        java.util.List<Object> out = new java.util.ArrayList<>();
        for (int i = 0; i < t.length(); i++) out.add(t.get(i));
        return out;
    }

    private static boolean contains(JSONArray ids, int id) throws Exception {
        for (int i = 0; i < ids.length(); i++) if (ids.getInt(i) == id) return true;
        return false;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String fmt(double v) {
        return String.format("%.1f", v);
    }

    // ---- Queue and video signing (J4, J6), robot signing (J5), the push websocket and the NIM rooms ----

    /**
     * The queue for the human signers (table faceQueue, in order): an entry is a sign record whose
     * customer waits; a signer's console (agent/answer, not called by the app) takes the head,
     * opens a room for it and calls the customer through the push websocket (status 10).
     */
    private void callRoutes() {
        push = new Push(this);
        push.start();
        try {
            s.pushUrl = "ws://127.0.0.1:" + push.port();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        s.companions.add(() -> push.stop(1000));
        route(P + "video/v2/address/upload", false, r -> {
            JSONObject fv = faceview(order(r.need("orderNumber", "订单号不能为空")), r.param("faceviewNumber"));
            String address = r.need("address", "未获取到定位地址");
            fv.put("address", address).put("latitude", r.param("latitude")).put("longitude", r.param("longitude"));
            return new JSONObject().put("address", address);
        });
        route(P + "call/process/queue/start", false, r -> enqueue(r, "6", "4"));
        route(P + "sdk/queue/in", false, r -> {
            enqueue(r, "6", "4");
            return "排队成功";
        });
        route(P + "call/process/query/line/", false, r -> new JSONObject().put("lineNumber", position(r.tail)));
        route(P + "call/process/machine/", false, r -> new JSONObject().put("status", bank(order(r.tail)).optInt("robotSign")));
        route(P + "call/process/queue/cancel", false, r -> dequeue(r));
        route(P + "unreserve/queue/cancel", false, r -> dequeue(r));
        route(P + "server/getSystemTime", false, r -> new JSONObject().put("systemTime", System.currentTimeMillis())
                .put("expireTime", setting("inviteExpireMillis")));
        route(P + "unreserve/v1.2/get/line/info", false, this::lineInfo);
        route(P + "unreserve/v1.2/start/sign", false, this::startSign);
        route(P + "call/process/room/enter", false, r -> {
            JSONObject call = call(r.need("roomName", "缺少房间号"), r.param("faceviewNumber"));
            call.put("state", "entered").put("enterCode", r.param("code")).put("enterTime", now());
            fvOf(call).put("status", "7").put("statusContent", "面签中");
            return "ok";
        });
        route(P + "call/process/room/enter/fail", false, r -> {
            JSONObject call = call(r.need("roomName", "缺少房间号"), r.param("faceviewNumber"));
            call.put("state", "failed").put("failCode", r.param("code")).put("failMessage", r.param("message"));
            free(call.getString("signerId"));
            fvOf(call).put("status", "6").put("statusContent", "待排队");
            return "ok";
        });
        route(P + "call/process/complete", false, r -> {
            JSONObject call = call(r.need("roomName", "缺少房间号"), r.param("faceviewNumber"));
            if (!"entered".equals(call.getString("state"))) throw new BackendServer.ApiException(500, "未进入面签房间");
            call.put("state", "completed").put("hangupType", r.param("hangupType")).put("signTime", r.param("signTime"));
            free(call.getString("signerId"));
            fvOf(call).put("status", "15").put("statusContent", "面签完成");
            return "ok";
        });
        // the signer's console: take the head of the queue and call that customer
        route(P + "agent/answer", true, r -> {
            JSONObject signer = find(s.table("faceSigners"), "signerId", r.need("signerId", "缺少面签员"));
            if (signer == null) throw new BackendServer.ApiException(500, "面签员不存在");
            if (signer.optBoolean("busy")) throw new BackendServer.ApiException(500, "面签员正在面签");
            JSONArray queue = s.table("faceQueue");
            if (queue.length() == 0) throw new BackendServer.ApiException(500, "暂无排队客户");
            JSONObject entry = (JSONObject) queue.remove(0);
            String room = "fv" + entry.getString("faceviewNumber") + "-" + (++roomSeq);
            openRoom(room, signer.getString("signerId"));
            signer.put("busy", true);
            s.table("faceCalls").put(new JSONObject().put("roomName", room).put("faceviewNumber", entry.getString("faceviewNumber"))
                    .put("orderNumber", entry.getString("orderNumber")).put("signerId", signer.getString("signerId")).put("state", "calling"));
            push.send(entry.getString("uid"), 10, new JSONObject().put("roomName", room).put("signerId", signer.getString("signerId")));
            return new JSONObject().put("roomName", room).put("faceviewNumber", entry.getString("faceviewNumber"));
        });
        route(P + "machine/create", false, r -> {
            JSONObject o = order(r.need("orderNumber", "订单号不能为空"));
            JSONObject fv = faceview(o, r.param("fvNumber"));
            if (bank(o).optInt("robotSign") != 1) throw new BackendServer.ApiException(500, "该银行不支持机器面签");
            String room = "robot" + fv.getString("faceviewNumber") + "-" + (++roomSeq);
            s.table("faceMachines").put(new JSONObject().put("roomName", room).put("fvNumber", fv.getString("faceviewNumber"))
                    .put("orderNumber", o.getString("orderNumber")).put("state", "created"));
            return new JSONObject().put("roomName", room);
        });
        route(P + "machine/question/", false, this::robotQuestions);
        route(P + "machine/result", false, r -> {
            JSONObject m = find(s.table("faceMachines"), "roomName", r.need("roomName", "缺少房间号"));
            if (m == null || !m.getString("fvNumber").equals(r.param("fvNumber")) || !m.getString("orderNumber").equals(r.param("orderNumber")))
                throw new BackendServer.ApiException(500, "机器面签房间不存在");
            JSONObject room = find(s.table("nimRooms"), "roomName", m.getString("roomName"));
            if (room == null || room.getJSONArray("joined").length() == 0) throw new BackendServer.ApiException(500, "未进入机器面签房间");
            if (room.getJSONArray("audio").length() == 0) throw new BackendServer.ApiException(500, "未播报面签问题");
            m.put("state", "done").put("channelId", r.param("channelId")).put("recording", room.getJSONArray("audio")).put("time", now());
            JSONObject fv = faceview(order(m.getString("orderNumber")), m.getString("fvNumber"));
            fv.put("status", "15").put("statusContent", "机器面签完成");
            return "ok";
        });
        // NIM cloud of the SDK stand-in: rooms and their members, audio mixed into them, messages
        route("/nim/room/create", true, r -> {
            String name = r.need("roomName", "缺少房间号");
            if (find(s.table("nimRooms"), "roomName", name) != null) throw new BackendServer.ApiException(417, "房间已存在");
            openRoom(name, r.param("account"));
            return "ok";
        });
        route("/nim/room/join", true, r -> {
            JSONObject room = room(r.need("roomName", "缺少房间号"));
            String account = r.need("account", "未登录");
            remove(room.getJSONArray("members"), account);
            room.getJSONArray("members").put(account);
            room.getJSONArray("joined").put(account);
            return "ok";
        });
        route("/nim/room/leave", true, r -> {
            remove(room(r.need("roomName", "缺少房间号")).getJSONArray("members"), r.param("account"));
            return "ok";
        });
        route("/nim/room/members", true, r -> room(r.need("roomName", "缺少房间号")).getJSONArray("members"));
        route("/nim/room/audio", true, r -> {
            JSONObject room = room(r.need("roomName", "缺少房间号"));
            if (!contains(room.getJSONArray("members"), r.param("account"))) throw new BackendServer.ApiException(403, "不在房间中");
            room.getJSONArray("audio").put(new JSONObject().put("account", r.param("account")).put("file", r.param("file"))
                    .put("millis", Long.parseLong(r.param("millis"))));
            return "ok";
        });
        route("/nim/msg/send", true, r -> {
            s.table("nimMessages").put(new JSONObject(r.body).put("time", now()));
            return "ok";
        });
    }

    /** Puts the sign record at the end of the queue (from one of the given statuses); answers the expected wait. */
    private Object enqueue(BackendServer.Req r, String... from) throws Exception {
        JSONObject o = order(r.need("orderNumber", "订单号不能为空"));
        JSONObject fv = faceview(o, r.param("faceviewNumber"));
        if (!java.util.Arrays.asList(from).contains(fv.getString("status")))
            throw new BackendServer.ApiException(500, "该面签单当前不能排队（" + fv.getString("statusContent") + "）");
        if (r.user == null || !r.user.has("uid")) throw new BackendServer.ApiException(401, "token失效，请重新登录");
        s.table("faceQueue").put(new JSONObject().put("faceviewNumber", fv.getString("faceviewNumber"))
                .put("orderNumber", o.getString("orderNumber")).put("uid", r.user.getString("uid")).put("since", System.currentTimeMillis()));
        fv.put("status", "5").put("statusContent", "排队中");
        int line = position(fv.getString("faceviewNumber"));
        return new JSONObject().put("expectedWaitTime", String.valueOf(line * setting("minutesPerSign"))).put("lineNumber", line);
    }

    private Object dequeue(BackendServer.Req r) throws Exception {
        JSONObject o = order(r.need("orderNumber", "订单号不能为空"));
        JSONObject fv = faceview(o, r.param("faceviewNumber"));
        int line = position(fv.getString("faceviewNumber"));
        if (line == 0) throw new BackendServer.ApiException(500, "该面签单未在排队中");
        s.table("faceQueue").remove(line - 1);
        fv.put("status", "6").put("statusContent", "待排队");
        return "已取消排队";
    }

    /** 1 for the head of the queue, 0 when not queued. */
    private int position(String faceviewNumber) throws Exception {
        JSONArray queue = s.table("faceQueue");
        for (int i = 0; i < queue.length(); i++)
            if (queue.getJSONObject(i).getString("faceviewNumber").equals(faceviewNumber)) return i + 1;
        return 0;
    }

    /** E35: the customer's place, the signers free and whether signing can start (head of the queue and a signer free). */
    private Object lineInfo(BackendServer.Req r) throws Exception {
        JSONObject o = order(r.need("orderNumber", "订单号不能为空"));
        JSONObject fv = faceview(o, r.param("faceviewNumber"));
        int line = position(fv.getString("faceviewNumber"));
        if (line == 0) throw new BackendServer.ApiException(500, "该面签单未在排队中");
        JSONObject free = freeSigner();
        int freeCount = 0;
        for (Object x : list(s.table("faceSigners"))) if (!((JSONObject) x).optBoolean("busy")) freeCount++;
        long since = s.table("faceQueue").getJSONObject(line - 1).getLong("since");
        return new JSONObject().put("queueNumber", String.valueOf(line)).put("expertWaitTime", String.valueOf(line * setting("minutesPerSign")))
                .put("operatorNumber", String.valueOf(freeCount)).put("queueTime", String.valueOf((System.currentTimeMillis() - since) / 60000))
                .put("isSign", line == 1 && free != null ? "1" : "0").put("isMachine", String.valueOf(bank(o).optInt("robotSign")))
                .put("account", free == null ? "" : free.getString("signerId")).put("loanBank", o.getString("bankName"));
    }

    /** E37: 0 not the customer's turn yet, 1 another sign record of the order is in a call, 2 no signer free; else the signer to call. */
    private Object startSign(BackendServer.Req r) throws Exception {
        JSONObject o = order(r.need("orderNumber", "订单号不能为空"));
        JSONObject fv = faceview(o, r.param("faceviewNumber"));
        for (Object x : list(o.getJSONArray("faceviewList")))
            if ("7".equals(((JSONObject) x).getString("status"))) return new JSONObject().put("status", "1");
        JSONObject free = freeSigner();
        if (free == null) return new JSONObject().put("status", "2");
        if (position(fv.getString("faceviewNumber")) != 1) return new JSONObject().put("status", "0");
        s.table("faceQueue").remove(0);
        free.put("busy", true);
        fv.put("status", "7").put("statusContent", "面签中");
        s.table("faceCalls").put(new JSONObject().put("roomName", "").put("faceviewNumber", fv.getString("faceviewNumber"))
                .put("orderNumber", o.getString("orderNumber")).put("signerId", free.getString("signerId")).put("state", "p2p"));
        return new JSONObject().put("status", "3").put("account", free.getString("signerId"));
    }

    /** E29: the robot's questions for the people of the sign record: loan (borrower) and copay (the others) groups. */
    private Object robotQuestions(BackendServer.Req r) throws Exception {
        JSONObject o = null;
        for (Object x : list(s.table("faceOrders")))
            if (r.tail.startsWith(((JSONObject) x).getString("orderNumber") + "-") && !((JSONObject) x).getBoolean("deleted")) o = (JSONObject) x;
        if (o == null) throw new BackendServer.ApiException(500, "未查询到面签单");
        JSONObject fv = faceview(o, r.tail);
        boolean loan = false, copay = false;
        JSONArray ids = fv.getJSONArray("clientIds");
        for (int i = 0; i < ids.length(); i++) {
            if (client(o, ids.getInt(i)).getInt("clientType") == 1) loan = true;
            else copay = true;
        }
        JSONObject out = new JSONObject().put("loanType", loan && copay ? 1 : loan ? 2 : 3);
        for (String group : new String[]{"loan", "copay"}) {
            JSONObject g = new JSONObject();
            for (String kind : new String[]{"need", "over", "select"}) {
                JSONArray qs = new JSONArray();
                int index = 0;
                for (Object x : list(s.table("faceRobotQuestions"))) {
                    JSONObject q = (JSONObject) x;
                    if (q.getString("bankCode").equals(o.getString("loanBank")) && q.getString("group").equals(group) && q.getString("kind").equals(kind))
                        qs.put(new JSONObject().put("clientType", "loan".equals(group) ? 1 : 2).put("index", ++index).put("question", q.getString("question")).put("result", 0));
                }
                g.put(kind, qs);
            }
            out.put(group, g);
        }
        return out;
    }

    private JSONObject freeSigner() throws Exception {
        for (Object x : list(s.table("faceSigners"))) if (!((JSONObject) x).optBoolean("busy")) return (JSONObject) x;
        return null;
    }

    private void free(String signerId) throws Exception {
        JSONObject signer = find(s.table("faceSigners"), "signerId", signerId);
        if (signer != null) signer.put("busy", false);
    }

    private JSONObject call(String roomName, String faceviewNumber) throws Exception {
        JSONObject call = find(s.table("faceCalls"), "roomName", roomName);
        if (call == null || !call.getString("faceviewNumber").equals(faceviewNumber)) throw new BackendServer.ApiException(500, "面签房间不存在");
        return call;
    }

    private JSONObject fvOf(JSONObject call) throws Exception {
        return faceview(order(call.getString("orderNumber")), call.getString("faceviewNumber"));
    }

    private long setting(String name) throws Exception {
        return s.db.getJSONObject("faceCallSettings").getLong(name);
    }

    private void openRoom(String name, String creator) throws Exception {
        s.table("nimRooms").put(new JSONObject().put("roomName", name).put("creator", creator).put("members", new JSONArray())
                .put("joined", new JSONArray()).put("audio", new JSONArray()));
    }

    private JSONObject room(String name) throws Exception {
        JSONObject room = find(s.table("nimRooms"), "roomName", name);
        if (room == null) throw new BackendServer.ApiException(404, "房间不存在");
        return room;
    }

    private static void remove(JSONArray a, String value) throws Exception {
        for (int i = a.length() - 1; i >= 0; i--) if (a.getString(i).equals(value)) a.remove(i);
    }

    private static boolean contains(JSONArray a, String value) throws Exception {
        for (int i = 0; i < a.length(); i++) if (a.getString(i).equals(value)) return true;
        return false;
    }

    /**
     * The push websocket (ws://127.0.0.1:port/websocket/{uid}): a uid that no enter gave out is
     * told status 4 (invalid token); pushes to a uid are kept in facePushes until the app acks them
     * ({msgId, status}); empty frames are the app's heartbeat.
     */
    static class Push extends org.java_websocket.server.WebSocketServer {
        private final FaceSignApi api;
        private final Map<String, org.java_websocket.WebSocket> byUid = new java.util.concurrent.ConcurrentHashMap<>();
        private final java.util.concurrent.CountDownLatch started = new java.util.concurrent.CountDownLatch(1);

        Push(FaceSignApi api) {
            super(new java.net.InetSocketAddress("127.0.0.1", 0));
            this.api = api;
            setReuseAddr(true);
        }

        int port() throws InterruptedException {
            started.await(5, java.util.concurrent.TimeUnit.SECONDS);
            return getPort();
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(org.java_websocket.WebSocket conn, org.java_websocket.handshake.ClientHandshake handshake) {
            String path = handshake.getResourceDescriptor();
            String uid = path.startsWith("/websocket/") ? path.substring("/websocket/".length()) : "";
            synchronized (api.s) {
                if (!api.uids.contains(uid)) {
                    conn.send("{\"status\":4,\"msgId\":\"" + UUID.randomUUID() + "\",\"data\":\"token无效，请重新进入\"}");
                    return;
                }
            }
            byUid.put(uid, conn);
        }

        @Override
        public void onMessage(org.java_websocket.WebSocket conn, String message) {
            if (message == null || message.trim().isEmpty()) return; // heartbeat
            try {
                JSONObject ack = new JSONObject(message);
                synchronized (api.s) {
                    JSONObject sent = find(api.s.table("facePushes"), "msgId", ack.optString("msgId"));
                    if (sent != null && String.valueOf(sent.getInt("status")).equals(ack.optString("status"))) sent.put("acked", true);
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onClose(org.java_websocket.WebSocket conn, int code, String reason, boolean remote) {
            byUid.values().remove(conn);
        }

        @Override
        public void onError(org.java_websocket.WebSocket conn, Exception ex) {
        }

        /** Sends a status with its data to the app of the uid (kept in facePushes even when it is not connected). */
        void send(String uid, int status, JSONObject data) throws Exception {
            String msgId = UUID.randomUUID().toString().replace("-", "");
            JSONObject m = new JSONObject().put("status", status).put("msgId", msgId).put("data", data);
            api.s.table("facePushes").put(new JSONObject(m.toString()).put("uid", uid).put("acked", false));
            org.java_websocket.WebSocket conn = byUid.get(uid);
            if (conn != null && conn.isOpen()) conn.send(m.toString());
        }
    }

    /**
     * Stand-ins of the card OCR and face-compare engines, on the pixels of the photos: a card is the
     * register's card of the nearest colour; two photos (or regions of them, as fractions of the
     * width) are alike by their 4x4 grids of mean colours (100 = the same, 0 = a mean channel
     * difference of 64 or more).
     */
    static class Photos {
        static BufferedImage read(byte[] b) {
            try {
                return b == null ? null : ImageIO.read(new ByteArrayInputStream(b));
            } catch (java.io.IOException e) {
                return null;
            }
        }

        static BufferedImage solid(String color) {
            BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            int rgb = Integer.parseInt(color.substring(1), 16);
            for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, rgb);
            return img;
        }

        /** Mean r, g, b of the region [x0, x1) x [y0, y1) given as fractions of the image. */
        static double[] average(BufferedImage img, double x0, double y0, double x1, double y1) {
            int ax = (int) (x0 * img.getWidth()), bx = Math.max(ax + 1, (int) (x1 * img.getWidth()));
            int ay = (int) (y0 * img.getHeight()), by = Math.max(ay + 1, (int) (y1 * img.getHeight()));
            double[] sum = new double[3];
            for (int x = ax; x < bx; x++)
                for (int y = ay; y < by; y++) {
                    int p = img.getRGB(x, y);
                    sum[0] += (p >> 16) & 255;
                    sum[1] += (p >> 8) & 255;
                    sum[2] += p & 255;
                }
            int n = (bx - ax) * (by - ay);
            return new double[]{sum[0] / n, sum[1] / n, sum[2] / n};
        }

        static double distance(double[] a, double[] b) {
            return (Math.abs(a[0] - b[0]) + Math.abs(a[1] - b[1]) + Math.abs(a[2] - b[2])) / 3;
        }

        static double[] rgb(String color) {
            int p = Integer.parseInt(color.substring(1), 16);
            return new double[]{(p >> 16) & 255, (p >> 8) & 255, p & 255};
        }

        /** The entry whose colour (under key) is nearest to the mean, if it is near enough (a mean channel difference under 24). */
        static JSONObject match(JSONArray entries, String key, double[] mean) throws Exception {
            JSONObject best = null;
            double bestDistance = 24;
            for (int i = 0; i < entries.length(); i++) {
                double d = distance(mean, rgb(entries.getJSONObject(i).getString(key)));
                if (d < bestDistance) {
                    bestDistance = d;
                    best = entries.getJSONObject(i);
                }
            }
            return best;
        }

        static double similarity(BufferedImage a, double ax0, double ax1, BufferedImage b, double bx0, double bx1) {
            double d = 0;
            for (int i = 0; i < 4; i++)
                for (int j = 0; j < 4; j++)
                    d += distance(average(a, ax0 + (ax1 - ax0) * i / 4, j / 4.0, ax0 + (ax1 - ax0) * (i + 1) / 4, (j + 1) / 4.0),
                            average(b, bx0 + (bx1 - bx0) * i / 4, j / 4.0, bx0 + (bx1 - bx0) * (i + 1) / 4, (j + 1) / 4.0));
            return Math.max(0, 100 - d / 16 * 100 / 64);
        }
    }
}
