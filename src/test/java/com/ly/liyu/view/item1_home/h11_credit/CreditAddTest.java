/*
 * Walks the credit add form. An empty submit is refused with a prompt for the product. The form is
 * then filled with the ID number of someone already queried, and the server refuses it with a
 * dialog while the screen stays open. A fresh ID number then completes the order, and its stored
 * borrower is checked field by field.
 */
package com.ly.liyu.view.item1_home.h11_credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.h2_found.CreditHost;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The credit add: required fields, the duplicate check against stored persons, then the order with its borrower. */
public class CreditAddTest extends CreditHost {

    @Test
    public void aBorrowerAlreadyQueriedIsRefusedAndANewOneAdded() throws Exception {
        CreditAddActivity add = fromHome(CreditAddActivity.class);
        idle(2100); // the new screen settles before its first tap
        click(add.findViewById(R.id.buttonOk));
        // Submitting with nothing filled stops at the first required field, the financial product.
        assertEquals("请选择金融产品", lastToast());
        pick(add.findViewById(R.id.formProduct), 0);
        pick(add.findViewById(R.id.formSignType), 0);
        pick(add.findViewById(R.id.formBusinessType), 1);
        pick(add.findViewById(R.id.formBusinessMode), 0);
        place(add.findViewById(R.id.formLocation), "朝阳区");
        pick(add.findViewById(R.id.formLoanType), 1);
        type(add, R.id.formUserName, "吴十");
        type(add, R.id.formUserPhone, "13700000005");
        type(add, R.id.formIDCode, "320102198805052345"); // 李四's, already queried
        type(add, R.id.formHomeAddress, "南京市玄武区3号");
        type(add, R.id.formResidenceAddress, "南京市玄武区3号");
        Thread.sleep(2100); // the button takes one tap per 2 s
        // The latest dialog is captured before the tap, so the wait below can tell the refusal
        // dialog from the last picker's dialog by identity and not read a stale message.
        android.app.AlertDialog picked = ShadowAlertDialog.getLatestAlertDialog();
        click(add.findViewById(R.id.buttonOk));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != picked);
        assertEquals("吴十已经查询过征信", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal leaves the screen open, so the ID number can be corrected in place.
        assertFalse(add.isFinishing());

        type(add, R.id.formIDCode, "320102199909096666");
        Thread.sleep(2100);
        click(add.findViewById(R.id.buttonOk));
        // Finishing is the only success signal waited on; the order is then looked up in the test
        // server's store by its kind and borrower name.
        waitFor(add::isFinishing);
        JSONObject borrower = order("eCredit", "吴十").getJSONArray("customerInfos").getJSONObject(0);
        assertEquals("320102199909096666", borrower.getString("cardNo"));
        assertEquals("13700000005", borrower.getString("phone"));
        assertEquals("南京市玄武区3号", borrower.getString("censusRegisterDetail"));
    }
}
