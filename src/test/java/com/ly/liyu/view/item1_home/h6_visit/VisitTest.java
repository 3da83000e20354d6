/*
 * Covers the home-visit screens: the status counts and lists, the phone prompt, a search, filling
 * in and handing in a registration, a visit's record and a returned visit. Checks read the fake
 * server's homeVisits array through visit(i), where index 0 is the pending visit and index 2 the
 * returned one. list waits for a given row count and laid-out children before a case taps rows.
 * The last case changes seeded visit 2 and puts back an empty related list at its end.
 */
package com.ly.liyu.view.item1_home.h6_visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.ly.liyu.R;
import com.ly.liyu.view.item1_home.HomeHost;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Home visits: the counts and lists by status, a search, a registration handed in, a visit's record, a returned visit. */
public class VisitTest extends HomeHost {

    static RecyclerView list(Activity a, int rows) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitFor(() -> count(rv) == rows && rv.getChildCount() == rows);
        return rv;
    }

    static JSONObject visit(int i) {
        // optJSONArray and optJSONObject give null instead of throwing, so visit can be used
        // inside waitFor lambdas without a throws clause.
        return server.db.optJSONArray("homeVisits").optJSONObject(i);
    }

    @Test
    public void theListsShowTheVisitsByStatusAndASearchNarrowsThem() {
        VisitActivity a = fromHome(VisitActivity.class);
        RecyclerView rv = list(a, 3);
        // Three status counts each show one, which matches the three seeded visits.
        waitFor(() -> text(a, R.id.textCount0).equals("1") && text(a, R.id.textCount2).equals("1") && text(a, R.id.textCount3).equals("1"));
        assertTrue(visibleText(rv).contains("李华\n13911110002\n审批中\nJJ20240305002"));
        // Tapping the row's phone text asks before calling that number.
        tap(rv, row(rv, "王小明"), R.id.textPhone);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("是否拨打电话 13911110001 ？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // view3 opens the returned list, which holds one visit.
        a.findViewById(R.id.view3).performClick();
        VisitListActivity returned = waitForActivity(VisitListActivity.class);
        assertTrue(visibleText(list(returned, 1)).contains("赵敏"));
        a.findViewById(R.id.buttonRightImage).performClick();
        VisitSearchActivity search = waitForActivity(VisitSearchActivity.class);
        ((EditText) search.findViewById(R.id.editSearch)).setText("李华");
        waitFor(() -> visibleText(list(search, 1)).contains("JJ20240305002"));
    }

    @Test
    public void aRegistrationHandedInGoesToReview() throws Exception {
        VisitActivity a = fromHome(VisitActivity.class);
        // view0 opens the pending list, and its one visit is opened for registration.
        a.findViewById(R.id.view0).performClick();
        VisitListActivity pending = waitForActivity(VisitListActivity.class);
        tap(list(pending, 1), 0);
        VisitAddActivity add = waitForActivity(VisitAddActivity.class);
        waitFor(() -> text(add, R.id.textFormValue).equals("王小明"));
        add.findViewById(R.id.formLoanerData).performClick();
        VisitCompleteActivity complete = waitForActivity(VisitCompleteActivity.class);
        type(form(complete), "家访地址", "北京市东城区东四十条1号");
        type(form(complete), "家访结论", "本人在家，居住稳定");
        complete.findViewById(R.id.buttonOk).performClick();
        idle(100);
        // Back on the registration screen after the form closes, the visit is stored with status 7
        // before it is handed in.
        returnTo(add, complete);
        // kept for later first, and the form read back
        waitFor(() -> visit(0).optString("visitStatus").equals("7") && !ShadowDialog.getLatestDialog().isShowing());
        add.findViewById(R.id.buttonOk).performClick();
        waitFor(add::isFinishing);
        assertEquals("提交成功", lastToast());
        // Handing in changes the status from 7 to 6 and stores the conclusion, and the list then
        // shows the visit as approving.
        assertEquals("6", visit(0).getString("visitStatus"));
        assertEquals("本人在家，居住稳定", visit(0).getJSONObject("borrowerData").getString("visitResult"));
        RecyclerView all = a.findViewById(R.id.recyclerView);
        waitFor(() -> visibleText(all).contains("王小明\n13911110001\n审批中"));
    }

    @Test
    public void theRecordShowsTheBorrowerAndRelatedPersons() {
        RecyclerView rv = list(fromHome(VisitActivity.class), 3);
        tap(rv, row(rv, "李华"));
        VisitInfoActivity info = waitForActivity(VisitInfoActivity.class);
        // The related person's row and the borrower's name load separately, so each one is waited
        // for.
        waitFor(() -> visibleText(info.findViewById(R.id.layoutDataAddLinker)).contains("李雷"));
        waitFor(() -> "李华".equals(text(info, R.id.textFormValue)));
        info.findViewById(R.id.formLoanerData).performClick();
        idle(100);
        VisitCompleteInfoActivity form = waitForActivity(VisitCompleteInfoActivity.class);
        // The record form shows the stored visit conclusion.
        waitFor(() -> visibleText(form.findViewById(R.id.frag)).contains("居住稳定"));
    }

    @Test
    public void aReturnedVisitNotEditedIsNotSent() throws Exception {
        RecyclerView rv = list(fromHome(VisitActivity.class), 3);
        tap(rv, row(rv, "赵敏"), R.id.buttonEdit);
        VisitAddActivity add = waitForActivity(VisitAddActivity.class);
        waitFor(() -> visibleText(add.findViewById(R.id.viewBack)).contains("请补充家访结论"));
        add.findViewById(R.id.buttonOk).performClick();
        idle(100);
        // Pressing OK with nothing edited is refused with a toast, and the stored status 2 stays.
        assertEquals("您尚未编辑信息", lastToast());
        assertEquals("2", visit(2).getString("visitStatus"));
    }

    @Test
    public void theDeleteButtonOfALinkerOnlyAsksToRemoveIt() throws Exception {
        // A related person is added to the returned visit before the list loads it.
        visit(2).put("relatedData", new JSONArray().put(new JSONObject().put("relatedName", "韩梅梅")));
        RecyclerView rv = list(fromHome(VisitActivity.class), 3);
        tap(rv, row(rv, "赵敏"), R.id.buttonEdit);
        VisitAddActivity add = waitForActivity(VisitAddActivity.class);
        RecyclerView linkers = add.findViewById(R.id.layoutDataAddLinker).findViewById(R.id.recyclerView);
        // Waits until no dialog is showing, so the delete tap reaches the list.
        waitFor(() -> visibleText(linkers).contains("韩梅梅-材料") && !ShadowDialog.getLatestDialog().isShowing());
        tap(linkers, 0, R.id.buttonDelete);
        // The delete tap must not start an activity and must instead ask whether to remove the
        // person's material.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("是否移除《韩梅梅-材料》？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        visit(2).put("relatedData", new JSONArray()); // as seeded, for the other cases
    }
}
