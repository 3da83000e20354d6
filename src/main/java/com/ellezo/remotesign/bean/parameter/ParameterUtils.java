/*
 * Static helpers that turn app model objects into request payloads. They build login parameters,
 * the text parts of a multipart signing upload, a nested JSON routing request, the list of
 * selectable instalment counts, and comma-joined strings. Both upload builders return a map from
 * form-field name to a text/plain RequestBody. They substitute a default for empty values, so most
 * keys are present whenever the input is non-null. A null LaunchSignParameter gives an empty map.
 * listToString is shared by both builders to flatten URL lists into one field value.
 */
package com.ellezo.remotesign.bean.parameter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ellezo.remotesign.bean.result.ReportResult;
import com.ellezo.remotesign.bean.result.SignFieldsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Holds no state. Each method builds and returns a fresh object per call.
 */
public class ParameterUtils {

    /**
     * 登录请求参数 在LaunchSign的基础上封装 传入LaunchSign
     */
    public static LoginParameter getLoginParameter(LaunchSignParameter launchParameter) {
        // A LoginParameter is returned even for null input, with every field left at its default.
        LoginParameter actualParameter=new LoginParameter();
        if(launchParameter!=null) {
            actualParameter.setName(launchParameter.getClientName());
            // The client ID card value fills both the account and the password fields.
            actualParameter.setAccount(launchParameter.getClientIdCard());
            actualParameter.setRegFrom(launchParameter.getRegFrom());
            actualParameter.setAssurerno(launchParameter.getAssurerBankNo());
            actualParameter.setPassword(launchParameter.getClientIdCard());
            // Account type is always set to 3 when the input is non-null.
            actualParameter.setAccountType(3);
        }
        return actualParameter;
    }

    /**
     * 上传签约信息的请求参数
     */
    public static Map<String, RequestBody> getUploadSignImgParameter1(LaunchSignParameter parameter,
                                                                     String site, String clientId,
                                                                     String facePic, String bizToken){
        // Keys are form-field names and values are the text parts the caller sends in a multipart
        // request.
        Map<String,RequestBody> map=new HashMap<String,RequestBody>();
        if(parameter!=null){
            MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("text/plain");
            // TextUtils.isEmpty treats null and "" alike, so a missing value becomes an empty part
            // rather than being left out.
            map.put( "clientName", RequestBody.create(MEDIA_TYPE_MARKDOWN, TextUtils.isEmpty(parameter.getClientName()
                    )?"":parameter.getClientName()));
            map.put( "clientIdCard", RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getClientIdCard()
                    )?"":parameter.getClientIdCard()));
            map.put( "bankCode", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getBankCode()
                    )?"":parameter.getBankCode()));
            map.put( "assurerBankNo", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getAssurerBankNo()) ? "" : parameter.getAssurerBankNo()));
            map.put( "regFrom", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getRegFrom()) ? "" : parameter.getRegFrom()));
            map.put( "assurerName", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getRegFrom()) ? "" : parameter.getRegFrom()));
            map.put( "orderNo", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getOrderNo()) ? "" : parameter.getOrderNo()));
            map.put( "carType", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getCarType()) ? "" : parameter.getCarType()));
            // loanAmount and actualLoanAmount fall back to "0" rather than "", so those fields
            // always carry a number-like string.
            map.put( "loanAmount", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getLoanAmount()) ? "0" : parameter.getLoanAmount()));
            map.put( "lat", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getLat()) ? "" : parameter.getLat()));
            map.put( "lng", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getLng()) ? "" : parameter.getLng()));
            map.put( "idCardFront", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getIdCardFront()) ? "" : parameter.getIdCardFront()));
            map.put( "idCardVerso", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getIdCardVerso()) ? "" : parameter.getIdCardVerso()));
            // String concatenation turns the value into its text form whatever its numeric type.
            map.put( "instalmentNum", RequestBody.create(MediaType.parse("text/plain"),"" + parameter.getInstalmentNum()));
            // site and signOn fall back to a single space, not an empty string.
            map.put( "site", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(site)?" ":site));
            map.put( "signOn", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getSignOn())?" ":parameter.getSignOn()));
            map.put( "actualLoanAmount",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getActualLoanAmount())
                            ? "0" : parameter.getActualLoanAmount()));
            map.put( "clientId", RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(clientId) ? "" : clientId));
            // fileListUrl is added only for a non-empty list, joined by listToString. For example,
            // ["u1","u2"] becomes "u1,u2".
            if(parameter.getFileListUrl() != null && !parameter.getFileListUrl().isEmpty()) {
                map.put("fileListUrl", RequestBody.create(MediaType.parse("text/plain"),
                        listToString(parameter.getFileListUrl())));
            }
            map.put( "newBusinessType", RequestBody.create(MediaType.parse("text/plain"),"" + parameter.getBusinessType()));
            map.put("userType", RequestBody.create(MediaType.parse("text/plain"),"" + parameter.getUserType()));
            // facePic and bizToken are optional. When null or empty the key is left out of the map
            // entirely.
            if(facePic != null && !TextUtils.isEmpty(facePic)) {
                map.put("facePic", RequestBody.create(MediaType.parse("text/plain"), facePic));
            }
            if(bizToken != null && !TextUtils.isEmpty(bizToken)) {
                map.put("bizToken", RequestBody.create(MediaType.parse("text/plain"), bizToken));
            }
            // The reportOther.-prefixed keys group report details under one dotted name.
            map.put( "reportOther.firstMoney",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getFirstMoney()) ? "" : parameter.getFirstMoney()));
            map.put( "reportOther.installmentMoney",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getInstallmentMoney()) ? "" : parameter.getInstallmentMoney()));
            map.put( "reportOther.serviceFee",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getServiceFee()) ? "" : parameter.getServiceFee()));
            map.put( "reportOther.carPrice",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getCarPrice()) ? "" : parameter.getCarPrice()));
            // questionTypeId is concatenated directly, so it is never replaced by a default.
            map.put( "reportOther.questionTypeId",
                    RequestBody.create(MediaType.parse("text/plain"), "" + parameter.getQuestionTypeId()));
            map.put( "reportOther.authTaskId",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getAuthTaskId()) ? "" :parameter.getAuthTaskId()));
            map.put("property", RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getProperty()) ? "" :parameter.getProperty()));
            map.put("province", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getProvince()) ? "" :parameter.getProvince()));
            map.put("city", RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getCity()) ? "" :parameter.getCity()));
            map.put("district", RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getDistrict()) ? "" :parameter.getDistrict()));
        }
        // Empty when parameter was null, otherwise filled with the fixed keys plus any optional
        // ones present.
        return map;
    }



    /**
     * Builds the same kind of multipart text map, plus dynamic form fields from fields. Image
     * fields sharing a key are merged into one comma-separated value. Other fields each become one
     * part keyed by their field key.
     */
    public static Map<String,RequestBody> getUploadSignImgParameter(LaunchSignParameter parameter,
                                                                    String site, String clientId,
                                                                    String facePic, String bizToken,
                                                                    SignFieldsResult fields){
        Map<String,RequestBody> maps=new HashMap<String,RequestBody>();
        // Collects picture URLs per field key, so several image fields with one key produce a
        // single part.
        Map<String, List<String>> imgUrls = new HashMap<>();
        if(parameter!=null){
            maps.put( "clientId", RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(clientId) ? "" : clientId));
            maps.put( "bankCode", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getBankCode()
            )?"":parameter.getBankCode()));
            maps.put( "assurerBankNo", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getAssurerBankNo()
            )?"":parameter.getAssurerBankNo()));
            maps.put( "regFrom", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getBankName()
            )?"":parameter.getBankName()));
            maps.put( "assurerName", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getRegFrom()
            )?"":parameter.getRegFrom()));
            maps.put( "orderNo", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getOrderNo()
            )?"":parameter.getOrderNo()));
            maps.put( "lat", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getLat()
            )?"":parameter.getLat()));
            maps.put( "lng", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getLng()
            )?"":parameter.getLng()));
            // Like site, signOn falls back to one space.
            maps.put( "site", RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(site)?" ":site));
            maps.put( "signOn", RequestBody.create(MediaType.parse("text/plain"),
                    TextUtils.isEmpty(parameter.getSignOn())?" ":parameter.getSignOn()));
            maps.put( "newBusinessType", RequestBody.create(MediaType.parse("text/plain"),"" + parameter.getBusinessType()));
            maps.put( "userType", RequestBody.create(MediaType.parse("text/plain"),"" + parameter.getUserType()));
            if(facePic != null && !TextUtils.isEmpty(facePic)) {
                maps.put("facePic", RequestBody.create(MediaType.parse("text/plain"), facePic));
            }
            if(bizToken != null && !TextUtils.isEmpty(bizToken)) {
                maps.put("bizToken", RequestBody.create(MediaType.parse("text/plain"), bizToken));
            }
            maps.put( "reportOther.firstMoney",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getFirstMoney()) ? "" : parameter.getFirstMoney()));
            maps.put( "reportOther.installmentMoney",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getInstallmentMoney()) ? "" : parameter.getInstallmentMoney()));
            maps.put( "reportOther.serviceFee",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getServiceFee()) ? "" : parameter.getServiceFee()));
            maps.put( "reportOther.carPrice",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getCarPrice()) ? "" : parameter.getCarPrice()));
            maps.put( "reportOther.questionTypeId",
                    RequestBody.create(MediaType.parse("text/plain"), "" + parameter.getQuestionTypeId()));
            maps.put( "reportOther.authTaskId",
                    RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getAuthTaskId()) ? "" :parameter.getAuthTaskId()));
            // avType is always sent as "1".
            maps.put( "avType", RequestBody.create(MediaType.parse("text/plain"), "1"));
            maps.put("province", RequestBody.create(MediaType.parse("text/plain"),TextUtils.isEmpty(parameter.getProvince()) ? "" :parameter.getProvince()));
            maps.put("city", RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getCity()) ? "" :parameter.getCity()));
            maps.put("district", RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(parameter.getDistrict()) ? "" :parameter.getDistrict()));
            // Any null or empty level of the fields chain skips the dynamic fields, leaving only
            // the fixed parts.
            if(fields != null && fields.getData() != null && fields.getData().getFieldList() != null && !fields.getData().getFieldList().isEmpty()) {
                for(SignFieldsResult.BlockInfo blockInfo : fields.getData().getFieldList()) {
                    if(blockInfo != null && blockInfo.getBlockValue() != null && !blockInfo.getBlockValue().isEmpty()) {
                        for(SignFieldsResult.FieldInfo fieldInfo : blockInfo.getBlockValue()) {
                            if(fieldInfo != null) {
                                // Image fields are buffered here and written after the loop. A
                                // null picUrl is still added and later dropped by listToString.
                                if("img".equals(fieldInfo.getFieldType())) {//如果属于是图片的话，缓存起来统一传值。
                                    if(imgUrls.containsKey(fieldInfo.getFieldKey())) {
                                        // For example, two image fields with key "photo" and URLs
                                        // a and b give the list [a, b], later sent as "a,b".
                                        imgUrls.get(fieldInfo.getFieldKey()).add(fieldInfo.getPicUrl());
                                    }else {
                                        List<String> imgs = new ArrayList<>();
                                        imgs.add(fieldInfo.getPicUrl());
                                        imgUrls.put(fieldInfo.getFieldKey(), imgs);
                                    }
                                }else {
                                    // Non-image fields send inputStr, or "" when it is empty. A
                                    // later field with the same key replaces the earlier one, as
                                    // can a fixed key set above.
                                    RequestBody body = RequestBody.create(MediaType.parse("text/plain"), TextUtils.isEmpty(fieldInfo.getInputStr()) ? "" : fieldInfo.getInputStr());
                                    maps.put(fieldInfo.getFieldKey(), body);
                                }
                            }
                        }
                    }
                }
            }
            // Image parts are written after all text fields, so an image key replaces any text
            // part with the same name.
            if(!imgUrls.isEmpty()) {
                for(String key : imgUrls.keySet()) {
                    List<String> list = imgUrls.get(key);
                    // A list holding only nulls is still non-empty, so its key is sent with an
                    // empty string. For example, [null] gives "".
                    if(list != null && !list.isEmpty()) {
                        maps.put(key, RequestBody.create(MediaType.parse("text/plain"), listToString(list)));
                    }
                }
            }
        }
        return maps;
    }

    /**
     * 根据报告获取发起签约的参数信息
     */
    public static LaunchSignParameter getLaunchSignParameter(ReportResult.Report reportParameter){
        // Copies fourteen report fields. Anything else in LaunchSignParameter stays at its default
        // for the caller to fill in.
        LaunchSignParameter launchSignParameter=new LaunchSignParameter();
        if(reportParameter!=null) {
            launchSignParameter.setClientName(reportParameter.getClientName());
            launchSignParameter.setClientIdCard(reportParameter.getClientIdCard());
            launchSignParameter.setBankCode(reportParameter.getBankCode());
            launchSignParameter.setAssurerBankNo(reportParameter.getAssurerBankNo());
            launchSignParameter.setRegFrom(reportParameter.getRegFrom());
            launchSignParameter.setOrderNo(reportParameter.getOrderNo());
            launchSignParameter.setCarType(reportParameter.getCarType());
            launchSignParameter.setLoanAmount(reportParameter.getLoanAmount());
            launchSignParameter.setLat(reportParameter.getLat());
            launchSignParameter.setLng(reportParameter.getLng());
            launchSignParameter.setIdCardFront(reportParameter.getIdCardFront());
            launchSignParameter.setIdCardVerso(reportParameter.getIdCardVerso());
            launchSignParameter.setSite(reportParameter.getSite());
            launchSignParameter.setSignOn(reportParameter.getSignOn());
        }
        return launchSignParameter;
    }

    /**
     * 获取ebs路由的请求参数
     */
    public static JSONObject getEbsRouteParameter(SignParameter parameter){
        // Returns an empty JSONObject for null input.
        JSONObject object = new JSONObject();
        if(parameter != null){
            JSONObject pubParameter=new JSONObject();
            pubParameter.put("bankCode",parameter.getBankCode());
            pubParameter.put("assurerNo",parameter.getAssurerNo());
            // platNo, busiCode and bankType are fixed literals, independent of the input.
            pubParameter.put("platNo","hrkj");
            // orderNo falls back to "0" here and again in req, so both copies always match.
            pubParameter.put("orderNo",TextUtils.isEmpty(parameter.getOrderNo())? "0" : parameter.getOrderNo());

            object.put("pub",pubParameter);

            JSONObject reqParameter=new JSONObject();
            reqParameter.put("orderNo",TextUtils.isEmpty(parameter.getOrderNo()) ? "0" : parameter.getOrderNo());

            // The result has the shape {"pub":{bankCode, assurerNo, platNo, orderNo},
            // "req":{orderNo}, busiCode, bankType, assurerNo}, with assurerNo at two levels.
            object.put("req",reqParameter);
            object.put("busiCode","1007");
            object.put("bankType","ICBC");
            object.put("assurerNo",parameter.getAssurerNo());
        }
        return object;
    }

    /**
     * 发起签约时可选的期数
     */
    public static List<Integer> getInstallmentList(){
        // Builds a new mutable list of fourteen ascending counts on each call, so a caller may
        // change its copy without affecting others.
        List<Integer> installmentList = new ArrayList<>();
        installmentList.add(3);
        installmentList.add(6);
        installmentList.add(9);
        installmentList.add(12);
        installmentList.add(18);
        installmentList.add(24);
        installmentList.add(36);
        installmentList.add(48);
        installmentList.add(60);
        installmentList.add(120);
        installmentList.add(180);
        installmentList.add(240);
        installmentList.add(300);
        installmentList.add(360);
        return installmentList;
    }

    /**
     * Joins non-null entries with commas. hasItem puts a comma only between written items. ["a",
     * null, "b"] gives "a,b", while a null or empty list gives "". Empty strings are kept, so ["",
     * "x"] gives ",x".
     */
    public static String listToString(List<String> sArray) {
        String result_str = "";
        boolean hasItem = false;
        if (sArray != null && sArray.size() > 0) {
            String[] sArrayStr = sArray.toArray(new String[sArray.size()]);
            for (int i = 0; i < sArrayStr.length; i++) {
                if (sArrayStr[i] != null) {
                    if (hasItem) {
                        result_str += ",";
                    }
                    result_str += sArrayStr[i];
                    hasItem = true;
                }
            }
        }
        return result_str;
    }
}
