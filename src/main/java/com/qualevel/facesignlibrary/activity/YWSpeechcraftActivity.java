/*
 * Lets the user answer a branching list of scored questions, then submits an order built from the
 * answers and from the order configuration passed in the intent. initData reads the intent extras,
 * initConditions shows the questions that have no condition, and requestToken fetches a token that
 * it stores under "accessToken". Each answer click goes through onAnswerChecked. It records the
 * answer, rebuilds a string of the chosen scores indexed by shown position, and shows or hides the
 * conditional questions whose condition list contains a prefix of that string. A position past the
 * last shown question acts as submit: once every shown question is selected, submitOrder posts
 * buildOrderInput and opens YWEnterOrderActivity.
 */
package com.qualevel.facesignlibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonObject;
import com.qualevel.facesignlibrary.R;
import com.qualevel.facesignlibrary.adapter.ConditionsAdapter;
import com.qualevel.facesignlibrary.base.BaseActivity;
import com.qualevel.facesignlibrary.bean.ClientBean;
import com.qualevel.facesignlibrary.bean.ClientInputBean;
import com.qualevel.facesignlibrary.bean.ClientTypeBean;
import com.qualevel.facesignlibrary.bean.OrderConfig;
import com.qualevel.facesignlibrary.bean.OrderInputBean;
import com.qualevel.facesignlibrary.bean.QuestionBean;
import com.qualevel.facesignlibrary.bean.QuestionListBean;
import com.qualevel.facesignlibrary.http.ApiException;
import com.qualevel.facesignlibrary.http.BaseObserver;
import com.qualevel.facesignlibrary.http.HttpService;
import com.qualevel.facesignlibrary.utils.L;
import com.qualevel.facesignlibrary.utils.SPUtils;
import com.qualevel.facesignlibrary.utils.T;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择话术
 */
public class YWSpeechcraftActivity extends BaseActivity implements View.OnClickListener, ConditionsAdapter.ConditionsCheckedListener  {

    private RecyclerView conditionsList;
    /**
     * Full question set from the intent; it is never changed here and is rescanned on every answer
     * to decide which questions are visible.
     */
    private List<QuestionListBean> questions;
    private OrderConfig config;
    private ConditionsAdapter adapter;
    private TextView titleView;
    private ImageView ivBack;
    private String bankCode;
    private String guaranteeCode;
    /**
     * Chosen answers sent by buildOrderInput as the option answer list; a new answer first removes
     * any earlier entry with the same question serial.
     */
    private List<QuestionBean> answers = new ArrayList<>();
    /**
     * Questions whose condition is null, empty or matches a score prefix. It is rebuilt on every
     * answer and can hold an unconditional question once per prefix.
     */
    private List<QuestionListBean> visibleQuestions;
    /**
     * Questions currently held by the adapter, in display order; the positions passed to
     * onAnswerChecked index into this list.
     */
    private List<QuestionListBean> shownQuestions;
    /**
     * Prefixes of answerText with lengths from 1 to length-1, so the trailing space is never part
     * of one.
     */
    private List<String> conditionPrefixes;
    /**
     * Holds one score per shown position followed by a trailing space; initConditions starts it as
     * a single space.
     */
    private StringBuilder answerText;//全部answer带分割字符串

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_speechcraft;
    }

    /**
     * Called from initData before initConditions, which needs the conditionsList found here.
     */
    public void initViews() {
        ivBack = findViewById(R.id.sdk_iv_back);
        titleView = findViewById(R.id.sdk_tv_title);
        conditionsList = findViewById(R.id.conditions_list);
        titleView.setText("录入订单");
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sdk_iv_back) {
            finish();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The casts assume the caller put a List<QuestionListBean> and an OrderConfig under these
        // keys; the three working lists are created before initConditions fills them.
        questions = (List<QuestionListBean>) getIntent().getSerializableExtra("questions");
        config = (OrderConfig) getIntent().getSerializableExtra("config");
        bankCode = getIntent().getStringExtra("bankCode");
        guaranteeCode = getIntent().getStringExtra("guaranteeCode");
        visibleQuestions = new ArrayList<>();
        shownQuestions = new ArrayList<>();
        conditionPrefixes = new ArrayList<>();
        initViews();
        initConditions();
        //请求token
        requestToken();
    }

    /**
     * Called by the adapter with the clicked row and answer index. Any position at or beyond
     * shownQuestions.size() is treated as the submit action rather than as a question.
     */
    @Override
    public void onAnswerChecked(int curPosition, int answerPosiotn) {
        if (curPosition < shownQuestions.size() ) {
            // Removes any earlier answer for the same question serial so that answering again
            // replaces the answer instead of adding a second one.
            for (int i = 0; i < answers.size(); i++) {
                QuestionBean exist = answers.get(i);
                if (exist.getSerial() == shownQuestions.get(curPosition).getSerial()) {
                    answers.remove(exist);
                }
            }
            QuestionBean bean = new QuestionBean();
            bean.setAnswer(shownQuestions.get(curPosition).getAnswerList().get(answerPosiotn).getAnswer());
            bean.setQuestion(shownQuestions.get(curPosition).getQuestion());
            bean.setScore(shownQuestions.get(curPosition).getAnswerList().get(answerPosiotn).getScore());
            bean.setSerial(shownQuestions.get(curPosition).getSerial());
            answers.add(bean);
            String curscore=shownQuestions.get(curPosition).getAnswerList().get(answerPosiotn).getScore();
            shownQuestions.get(curPosition).setSelect(true);//设置当前问题已选中
            // Keeps only the clicked answer checked, so the adapter shows a single choice per
            // question.
            for (int i = 0; i < shownQuestions.get(curPosition).getAnswerList().size(); i++) {
                if(i==answerPosiotn){
                    shownQuestions.get(curPosition).getAnswerList().get(i).setChecked(true);//设置选择项被选中
                }else{
                    shownQuestions.get(curPosition).getAnswerList().get(i).setChecked(false);//其他选择项取消选中
                }
            }



            // Pads with spaces so that index curPosition exists, then overwrites everything from
            // curPosition to the end with the new score, which drops the scores of later
            // positions. With one-character scores: " " becomes "A " after row 0 answers "A", then
            // "AB " after row 1 answers "B", then "C " if row 0 is answered again with "C".
            while (answerText.length() < curPosition) {
                answerText.append(" ");
            }
            answerText.replace(curPosition, answerText.length(), curscore);
            answerText.append(" ");//为后面多一个append的空格
            //将多条件数组根据已有score值生成前缀list
            conditionPrefixes.clear();
            // For "AB " this yields the prefixes "A" and "AB"; the loop stops before the full
            // length, so the trailing space is excluded.
            for (int m = 1; m < answerText.length(); m++) {
                String subString = answerText.substring(0, m);
                conditionPrefixes.add(subString);
            }
            //首先顶层条件全部add到visibleQuestions里
            visibleQuestions.clear();
            // A question is visible if its condition list is null or empty, or if it contains one
            // of the prefixes exactly. Unconditional questions are added again for each prefix;
            // the contains() checks below tolerate these repeats.
            for (int j = 0; j < conditionPrefixes.size(); j++) {
                for (int n = 0; n < questions.size(); n++) {
                    if (questions.get(n).getCondition() == null || questions.get(n).getCondition().size() == 0) {
                        visibleQuestions.add(questions.get(n));
                        continue;
                    }
                    if (questions.get(n).getCondition().contains(conditionPrefixes.get(j))) {
                        visibleQuestions.add(questions.get(n));
                        continue;
                    }

                }

            }
            // Drops each shown question that is no longer visible, along with its answers, and
            // clears its selected flag so it counts as unanswered if it is shown again. i-- keeps
            // the index on the element that slid into the removed slot.
            for (int i = 0; i < shownQuestions.size(); i++) {
                if (!visibleQuestions.contains(shownQuestions.get(i))) {
                    QuestionListBean hidden = shownQuestions.get(i);
                    for (int k = answers.size() - 1; k >= 0; k--) {
                        if (answers.get(k).getSerial() == hidden.getSerial()) {
                            answers.remove(k);
                        }
                    }
                    hidden.setSelect(false);
                    shownQuestions.remove(shownQuestions.get(i));
                    i--;
                    continue;
                }
            }
            // Appends newly visible questions at the end, in visibleQuestions order, skipping any
            // that are already shown.
            for (int i = 0; i < visibleQuestions.size(); i++) {
                if (!shownQuestions.contains(visibleQuestions.get(i))) {
                    shownQuestions.add(visibleQuestions.get(i));
                }
            }
            adapter.updateQuestions(shownQuestions);
        } else {
            // Submit goes ahead only when every shown question has its selected flag set;
            // otherwise a toast asks the user to answer the rest.
            for (int i = 0; i < shownQuestions.size(); i++) {
                if (!shownQuestions.get(i).isSelect()) {
                    T.s("你还有未选择的问题");
                    return;
                }
            }
            submitOrder();
        }
    }

    /**
     * 请求token
     */
    private void requestToken() {
        // On success only the token is stored and loading is left untouched; on error the message
        // is logged and shown, and loading is hidden.
        HttpService.create().<JSONObject>get("common/repeat/token/ORDER_SUBMIT").subscribe(new BaseObserver<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonbject) {
                L.d(jsonbject.toString());
                SPUtils.put(YWSpeechcraftActivity.this, "accessToken", jsonbject.getString("accessToken"));
            }

            @Override
            public void onError(ApiException e) {
                L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                T.s(e.getMessage());
                hideLoading();
            }
        });
    }


    /**
     * 提交订单
     */
    private void submitOrder() {
        // Changes the loading state before posting and hides it on either result. On success the
        // returned orderNumber is saved, YWEnterOrderActivity is opened with the same config, and
        // this screen finishes.
        onLoadingChanged(false);
        HttpService.create().<JsonObject>post("sdk/order/submit", buildOrderInput()).subscribe(new BaseObserver<JsonObject>() {

            @Override
            public void onSuccess(JsonObject jsonbject) {
                L.d(jsonbject.toString());
                hideLoading();
                String orderNumber = jsonbject.get("orderNumber").getAsString();
                SPUtils.put(YWSpeechcraftActivity.this, "orderNumber", orderNumber);
                Bundle bundle = new Bundle();
                bundle.putSerializable("config", config);
                openActivity(YWEnterOrderActivity.class, bundle);
                finish();
            }

            @Override
            public void onError(ApiException e) {
                L.e("code-" + e.getCode() + "---msg-" + e.getMessage());
                T.s(e.getMessage());
                hideLoading();
            }
        });
    }


    //构建订单参数
    private OrderInputBean buildOrderInput() {
        // Combines the intent codes, the config fields and the collected answers into one request
        // body.
        OrderInputBean orderInput = new OrderInputBean();
        orderInput.setBusinessCode(config.getBusinessCode());
        orderInput.setGuaranteeCode(guaranteeCode);
        orderInput.setRemoteNumber(config.getOrderNumber());
        orderInput.setSdkKey(config.getLoginKey());
        orderInput.setLoanBank(bankCode);
        orderInput.setLoanNumber(config.getLoanMoney());
        orderInput.setBusinessField(config.getBusinessField());
        orderInput.setOptionAnswerList(answers);
        List<ClientTypeBean> clientTypeArray = config.getClientTypeArray();
        List<ClientInputBean> clientArray = new ArrayList<>();
        // Flattens each client type's client list into one list, and each entry copies its parent
        // type's clientType. For example, two types with 2 and 1 clients yield 3 entries.
        for (int i = 0; i < clientTypeArray.size(); i++) {
            List<ClientBean> clientInfo = clientTypeArray.get(i).getClientInfoArray();
            for (int j = 0; j < clientInfo.size(); j++) {
                ClientInputBean client = new ClientInputBean();
                client.setClientType(clientTypeArray.get(i).getClientType());
                client.setClientTypeName(clientInfo.get(j).typeName);
                client.setClientName(clientInfo.get(j).getClientName());
                client.setClientCardNo(clientInfo.get(j).getClientCardNo());
                client.setIdCardFront(clientInfo.get(j).pathFront);
                client.setIdCardBack(clientInfo.get(j).pathBack);
                client.setRelationId(clientInfo.get(j).getRelationId());
                clientArray.add(client);
            }
        }
        orderInput.setClientList(clientArray);
        L.d("创建订单-" + JSONObject.toJSONString(orderInput));
        return orderInput;
    }


    /**
     * 初始化conditional问题列表
     */
    private void initConditions() {
        // At first only questions with no condition are shown; conditional ones appear as answers
        // produce matching prefixes.
        for (int i = 0; i < questions.size(); i++) {

            //condition为空的 都展示出来
            if (questions.get(i).getCondition() == null || questions.get(i).getCondition().size() == 0) {
                visibleQuestions.add(questions.get(i));
                continue;
            }
        }
        shownQuestions.addAll(visibleQuestions);
        // The single space means the first answer at row 0 overwrites it instead of being appended
        // after it.
        answerText = new StringBuilder();
        answerText.append(" ");
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        conditionsList.setLayoutManager(manager);
        // The adapter is built on shownQuestions; onAnswerChecked changes that list and then calls
        // updateQuestions.
        adapter = new ConditionsAdapter(this, shownQuestions);
        conditionsList.setAdapter(adapter);
        adapter.setOnCheckedListener(this);
    }
}
