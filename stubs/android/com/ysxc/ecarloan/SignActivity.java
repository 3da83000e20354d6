// Stand-in for the ICBC e-sign SDK's sign screen: it shows the order handed over; the bank's signing
// service can't be reached here, so nothing is signed.
package com.ysxc.ecarloan;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SignActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText("工行电子签\n订单号：" + getIntent().getStringExtra("orderId") + "\n担保编号：" + getIntent().getStringExtra("assureNo")
                + "\n" + (getIntent().getBooleanExtra("isRelease", false) ? "生产环境" : "测试环境") + "：无法连接银行签约服务");
        setContentView(text);
    }
}
