/*
 * Defines the server endpoint paths as compile-time string constants shared across the package.
 * Each value holds only a path that starts with "/" and has no scheme or host, so a request has to
 * join a base address in front of it. Income paths mostly live under /system/order and financing
 * paths under /system/financing, often with matching suffixes. A few constants end in an open
 * query parameter or carry a fixed one. Several different names hold the same path.
 */
package com.ly.liyu

const val LOGIN = "/system/user/login"
const val GET_SELECT_LIST = "/system/dict/getPageUseDict"
const val GET_ALL_REGIONS = "/system/area/getAllRegions"
const val MODIFY_PASS = "/system/user/changePassword"
const val GET_MENU_INFO = "/system/user/getMenuInfo"
const val GET_USER_INFO = "/system/user/getUserInfo"
const val CUSTOMER_INFO = "/system/customer/getCustomerInfoById"
const val GET_CUSTOMER = "/system/customer/editCustomerInfo/look"
const val GET_PROVINCE_LIST = "/system/area/getProvinces"
/**
 * Ends with "?provinceId=", so the caller appends the id as raw text. For example, GET_CITY_LIST +
 * "11" gives "/system/area/getCities?provinceId=11". Nothing here adds encoding or a separator.
 */
const val GET_CITY_LIST = "/system/area/getCities?provinceId="
/**
 * Same open-parameter pattern as GET_CITY_LIST, keyed by city id.
 */
const val GET_REGION_LIST = "/system/area/getRegions?cityId="
const val GET_CUSTOMER_FIELD = "/system/fieldDict/getCustomerField"
/**
 * Already carries the query needUser=true, so any extra parameter must be joined with "&", not
 * "?".
 */
const val GET_CUSTOMER_LIST = "/system/customer/findCustomerList?needUser=true"
const val ADD_CUSTOMER = "/system/customer/addCustomer"
const val UPDATE_CUSTOMER = "/system/customer/updateOrSaveCustomerInfo"
const val GET_PHONE = "/system/customer/getCustomerPhone"
const val GET_PRODUCT_REGION_LIST = "/system/finance/product/getProductBusinessRegion"
const val GET_PRODUCT_PROVINCE_LIST = "/system/finance/product/getProductBusinessProvince"
const val GET_PRODUCT_CITY_LIST = "/system/finance/product/getProductBusinessCity"
/**
 * Holds the same path as GET_FINANCE_CUSTOMER_FILED on the next line. The two are separate
 * constants, so editing one leaves the other on the old path.
 */
const val GET_INCOME_CUSTOMER_FILED = "/system/order/getCustomerFields"
const val GET_FINANCE_CUSTOMER_FILED = "/system/order/getCustomerFields"
/**
 * The income count comes from /system/order while the finance count on the next line comes from
 * /system/financing/statisticalNum; the two paths have different shapes.
 */
const val GET_INCOME_COUNT = "/system/order/getOrderStatusCount"
const val GET_FINANCE_COUNT = "/system/financing/statisticalNum"
const val HOME_COUNT = "/system/orderCount/orderIndexCount"
const val GET_INCOME_LIST = "/system/order/list"
const val GET_FINANCE_LIST = "/system/financing/list"
const val GET_MESSAGE_LIST = "/system/msgPush/getMsgListByType"
const val GET_MESSAGE = "/system/msgPush/msgPush"
const val POST_MESSAGE_CLEAR = "/system/msgPush/cleanAllUnReadMsg"
const val GET_INCOME_IMAGE_LIST = "/system/order/getFileInfo"
const val GET_INCOME_DEALER_LIST = "/system/order/getCarCoop"
const val GET_INCOME_SALESMAN_LIST = "/system/order/getBusinessUser"
const val GET_PRODUCT_SEARCH_LIST = "/system/order/getIncomingOrStopOrderProductList"
/**
 * Same suffix getOrderFields as GET_FINANCE_LOAN_FILED, but under the order prefix instead of the
 * financing prefix.
 */
const val GET_INCOME_LOAN_FILED = "/system/order/getOrderFields"
const val GET_FINANCE_LOAN_FILED = "/system/financing/getOrderFields"
const val POST_INCOME_CUSTOMER = "/system/order/addCustomerInfo"
/**
 * DELETE_FILE and DELETE_FINANCE_FILE resolve to the same /tool path, so deleting income and
 * finance files hits one endpoint.
 */
const val DELETE_FILE = "/tool/file/deleteFileInfo"
const val DELETE_FINANCE_FILE = "/tool/file/deleteFileInfo"
const val POST_INCOME_LOAN = "/system/order/addOrderInfo"
const val POST_FINANCE_LOAN = "/system/financing/addOrderInfo"
const val GET_BANK_CARD_BY_OCR = "/system/creditCard/getMsgByBankCard"
const val GET_MSG_BY_CREDITCARDNUM = "/system/creditCard/getMsgByCreditCardNum"
const val POST_INCOME = "/system/order/commit"
/**
 * Pairs with GET_FINANCE_ORDER_INFO; both use getOrderInfoById under different prefixes.
 */
const val GET_INCOME_ORDER_INFO = "/system/order/getOrderInfoById"
const val GET_FINANCE_ORDER_INFO = "/system/financing/getOrderInfoById"
/**
 * POST_FILE and POST_FINANCE_FILE share the upload path on the next line.
 */
const val POST_FILE = "/tool/file/upload"
const val POST_FINANCE_FILE = "/tool/file/upload"
const val POST_INCOME_CLOSE = "/system/order/applyEnd"
const val GET_MODEL_LIST = "/system/order/getModelBySeries"
const val GET_SERIES_LIST = "/system/order/getSeriesByBrand"
const val GET_BRAND_LIST = "/system/order/getBrandByType"
/**
 * Income and finance supplementary material use the same saveSupplementMaterial suffix under
 * different prefixes.
 */
const val POST_INCOME_APPLY = "/system/order/saveSupplementMaterial"
const val POST_FINANCE_APPLY = "/system/financing/saveSupplementMaterial"
const val ORDER_COUNT = "/system/orderCount/orderCount"
const val GET_VISIT_COUNT = "/system/homeVisit/getNumForHomeVisit"
const val WITHDRAW_APPLY = "/system/financing/requestWithdraw"
const val WITHDRAW_LIST = "/system/financing/selWithDrawList"
const val WITHDRAW_COUNT = "/system/financing/withdrawDetail"
/**
 * Carries needUser=true, like GET_CUSTOMER_LIST, so further parameters need "&".
 */
const val FINANCE_FUNDS_DETAILS = "/system/financing/getSXFFinancing?needUser=true"
/**
 * Same path as FINANCE_VERIFY_IDCARD; the two are independent constants.
 */
const val GET_IC_OCR = "/system/credit/getIdentifyIdCard"
const val GO_PROTOCOL ="/system/user/grantProtocol"
const val GET_PRODUCT_LIST = "/system/order/getProducts" // 获取产品名称列表
const val GET_PRODUCE_BUSINESS_LIST = "/system/order/getProduceListByType"

const val FINANCE_STATIC_DASHBOARD = "/system/financingStatiscs/dashboard" // 仪表盘统计 融资额/logo数据
const val FINANCE_STATIC_COUNT = "/system/financingStatiscs/financingParts" // 融资部分、融资部分列表
const val FINANCE_STATIC_PIECHART = "/system/financingStatiscs/getPieChart" // 融资部分饼状图
const val FINANCE_PAYBACK_DETAILS = "/system/financing/queryRepaymentDetails" // 获取应还款信息
const val FINANCE_VERIFY_IDCARD = "/system/credit/getIdentifyIdCard" // 为融资获取OCR信息
const val FINANCE_LOG = "/system/financing/getFinancingInfoById" // 根据ID获取融资信息
const val FINANCE_START_FINANCING = "/system/financing/startFinancing" // 提交进行融资
const val FINANCE_START_SIGN = "/system/financing/startSign" // 发起签名
const val FINANCE_START_ASSET_REGISTRATION = "/system/financing/startAssetRegistration" // 启动资产登记
const val POST_FINANCE = "/system/financing/commit"      // 融资 提交新融资
const val POST_FINANCE_PAYBACK = "/system/financing/repayment"  //还款
const val POST_FINANCE_CLOSE = "/system/financing/applyEnd"  //融资结案
/**
 * Pairs with POST_FINANCE_UNLOCK below, whose path is releaseLock rather than unlock.
 */
const val POST_FINANCE_LOCK = "/system/financing/lock"  //融资锁定
const val POST_FINANCE_UNLOCK= "/system/financing/releaseLock"  //融资解锁
const val POST_FINANCE_CONTRACT = "/system/financing/startSxf"// 提交进行立即签约
const val POST_FINANCE_AUDIT = "/system/financing/audit"// 融资进件信息 修改提交
/**
 * Both finance lookups here sit outside the lending group further down; the payee info comes from
 * /system/organizationInfo, not /system/financing.
 */
const val GET_FINANCE_CUSTOM_INFO = "/system/financing/getSxc"
const val GET_FINANCE_PAYEE_INFO = "/system/organizationInfo/selOrganizationInfo"

//影像件
const val GET_FINANCE_IMAGE_LIST = "/system/financing/getFileInfo"// 影像件 查询

//智核一贷接口
const val GET_INCOME_BIGDATA_LIST = "/system/preLoan/getCustomerDetail"//智核一贷订单/融资 客户详情接口

//主页数据分析
const val GET_ANALYSIS = "/system/orderCount/dashboard"  //数据分析 从仪表盘中刷选查询条件后查数据
const val GET_ANALYSIS_LIST = "/system/orderCount/getDetailList"  //数据分析 各条数据列表
const val GET_COMPANY_LIST = "/system/orderCount/getInstitutionSelect"  //数据分析 按公司查询 公司列表

//看车接口
const val GET_KDJ_INFO = "/system/order/getCarInfoByExternalOrderNo"  //根据进件订单的【外部系统单号】查询车辆评估接口
const val GET_INCOME_KDJ_LIST = "/system/order/vehicleEvaluation"  //指定新车评估流程

//EPD掌中宝接口
const val POST_EPD_ADD_TEST = "/system/eCredit/check/same"  //掌中宝进件地址查重
/**
 * The eCredit paths here and the oCredit paths below use identical suffixes (check/same,
 * exec/credit, exec/supply/credit, update/credit, search/list, material) under different prefixes.
 * A change to one flow's suffix does not carry over to the other.
 */
const val POST_EPD_ADD = "/system/eCredit/exec/credit"  //掌中宝进件提交
const val POST_EPD_APPLY = "/system/eCredit/exec/supply/credit"  //掌中宝进件材料补充
const val POST_EPD_UPDATE = "/system/eCredit/update/credit"  //掌中宝材料更新
const val GET_EPD_LIST = "/system/eCredit/search/list"  //掌中宝订单列表
const val GET_EPD_INFO = "/system/eCredit/material"  //掌中宝订单里的影像件列表

//O网宝接口
const val POST_FOUND_ADD_TEST = "/system/oCredit/check/same"  //O网宝进件地址查重
/**
 * Mirrors POST_EPD_ADD_TEST and the rest of the eCredit group one-to-one, with oCredit in place of
 * eCredit.
 */
const val POST_FOUND_ADD = "/system/oCredit/exec/credit"  //O网宝进件提交
const val POST_FOUND_APPLY = "/system/oCredit/exec/supply/credit"  //O网宝 材料补充
const val POST_FOUND_UPDATE = "/system/oCredit/update/credit"  //O网宝材料更新
const val GET_FOUND_LIST = "/system/oCredit/search/list"  //O网宝订单列表
const val GET_FOUND_INFO = "/system/oCredit/material"  //O网宝订单里的影像件列表

//家访
const val GET_VISIT_MAIN_DATA = "/system/homeVisit/homeVisitRegistrationForApp"  //进入到界面获取相关数据接口
/**
 * All home-visit paths share the /system/homeVisit prefix, and so does GET_VISIT_COUNT declared
 * earlier.
 */
const val GET_VISIT_NAMES = "/system/homeVisit/getCustomerInfoList"  //搜索客户用关键字查询客户姓名用
const val GET_VISIT_SUGGESTION = "/system/homeVisit/getNewInfo"  //客户经理回访记录
const val POST_VISIT_SAVE = "/system/homeVisit/registrationSave"  //家访登记保存
const val GET_VISIT_LIST = "/system/homeVisit/searchForSalesman"  //外呼回访记录列表
const val GET_VISIT_RELATION_FILED = "/system/homeVisit/getRelatedPersonInfoFiledForApp"  //关联人字段
const val GET_VISIT_RELATION_DATAS = "/system/homeVisit/getRelatedPersonInfoListForApp" //查询关联人下拉值

//视频/面签 面签接口
const val POST_SUGGESTION = "/system/externalApi/feedback"  //常见问题和意见反馈
const val GET_VIDEO_SIGN_LIST =  "/system/videoSign/listVideoSign" //视频面签 选择出所有已提交的签约单  列表接口
/**
 * Unlike GET_VIDEO_SIGN_LIST, this path and POST_SUGGESTION live under /system/externalApi.
 */
const val OUT_VIDEO_SIGN =  "/system/externalApi/yuweiFaceSignatureSDKQuit" //视频面签 退出面签
////////////////////////////大数据/////////////////////////////////
const val GET_BIGDATA_INFO = "/system/preLoan/detail"//通过ID查大数据详情
/**
 * The preLoan group here shares its prefix with GET_INCOME_BIGDATA_LIST declared earlier.
 */
const val GET_BIGDATA_FUND = "/system/preLoan/getPlatformSelect"//资方机构选择
const val POST_BIGDATA_ADD_TEST = "/system/preLoan/checkSame"//预进件地址查重
const val POST_BIGDATA_ADD = "/system/preLoan/riskStrategy"//风控策略调用和预留订单保存
const val GET_BIGDATA_LIST = "/system/preLoan/list"//智核一贷订单/融资 列表查询

///////////////////////////////////////////////////补充文件/////////////////////////////////////////
const val POST_FINANCE_ADD_CUSTOMER =  "/system/financing/addCustomerInfo" //新融资 从进件跳转的融资信息补填接口
/**
 * Same path as GET_INCOME_CUSTOMER_LIST on the next line.
 */
const val GET_FINANCE_CUSTOMER_LIST = "/system/credit/getCreditCustomerByType" // 获取筛选身份证号码列表
const val GET_INCOME_CUSTOMER_LIST = "/system/credit/getCreditCustomerByType" // 获取筛选身份证号码列表
/**
 * These three paths share the /system/lending/subInstitution prefix: a list, an approval, and an
 * update.
 */
const val GET_RELEASE_ORDER_LIST = "/system/lending/subInstitution/releaseOrderList" // 放款订单列表
const val CHANGE_RELEASE_FEE_INFO_STATUS = "/system/lending/subInstitution/approval" // 放款审批
const val UPDATE_RELEASE_FEE_INFO = "/system/lending/subInstitution/updateReleaseInfo" // 更新放款信息
