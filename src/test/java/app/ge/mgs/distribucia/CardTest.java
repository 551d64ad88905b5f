/*
 * Drives the client card through the real list, fragment and local SQLite database. Each test
 * seeds rows, starts the activity, opens or creates a card, clicks its buttons, and then checks
 * the toast text, the view states and the stored rows. Enabled and disabled fields show whether
 * the card is locked or open for editing.
 */
package app.ge.mgs.distribucia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The client card, run from the launcher through the real fragment and the local database. */
public class CardTest extends AppCase {

    private void seedClient() {
        // Client 20005 starts with srv_rd1 0.
        local().execSQL("INSERT INTO klients (_id,sn,name,misam,name_rs,mobile,srv_rd1,key_rg,fasd,sabit) VALUES (20005,'204567890','მაღაზია','ქუთაისი','შპს მაგნოლია','599123456',0,1,0,1)");
        // Two active balances, 10.5 in group 1 and 4 in group 2, plus one archived balance of 100
        // (arx=1). The card's total therefore has to be 10.5 + 4 = 14.5, with the archived row
        // left out.
        local().execSQL("INSERT INTO klients_vl (key_m,key_dg,vali,arx) VALUES (20005,1,10.5,0),(20005,2,4,0),(20005,1,100,1)");
        // Only group 2 gets a name row. In the expected text, group 2 takes its label from this
        // row, while group 1 shows a fixed label.
        local().execSQL("INSERT INTO goods_dg (_id,name) VALUES (2,'სასმელი')");
    }

    private void openFirstClient() throws InterruptedException {
        ListView lst = act.findViewById(R.id.klient_list);
        // Clicks row 0, which holds the only seeded client.
        lst.performItemClick(null, 0, lst.getItemIdAtPosition(0));
        idle();
        // Waits, and does not just idle, until the name field has text, so the checks run only
        // after the card has shown the row.
        await(() -> ((EditText) v(R.id.txt_nm_ob)).getText().length() > 0);
    }

    private String click(int id) {
        v(id).performClick();
        idle();
        // Returns the latest toast even when this click showed none, so the result can be a stale
        // text. Callers that use a click only to unlock the card ignore it.
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(int id, String text) {
        ((TextView) v(id)).setText(text);
    }

    @Test
    public void newClientMenuOpensCardInAddMode() throws Exception {
        start();
        menu(R.id.mn_new, false);
        assertTrue(v(R.id.txt_sn).isEnabled());
        // In add mode only the tax number can be entered, and the save button shows the save
        // caption.
        assertFalse("other fields wait for the rs.ge name", v(R.id.txt_nm_ob).isEnabled());
        assertEquals("შენახვა", ((Button) v(R.id.bt_red)).getText().toString());
        assertTrue(v(R.id.bt_gauq).isEnabled());
    }

    @Test
    public void clientCardShowsLocalRowReadOnly() throws Exception {
        seedClient();
        start();
        openFirstClient();
        assertEquals("204567890", ((EditText) v(R.id.txt_sn)).getText().toString());
        assertEquals("ქუთაისი", ((EditText) v(R.id.txt_misam)).getText().toString());
        // 14.5 is the sum of the two active balances, 10.5 + 4. The archived 100 is left out.
        assertEquals("14.5", ((EditText) v(R.id.txt_vali)).getText().toString());
        assertFalse(v(R.id.txt_nm_ob).isEnabled());
        assertFalse(v(R.id.txt_sn).isEnabled());
        assertEquals(ctx.getString(R.string.S_redaqt), ((Button) v(R.id.bt_red)).getText().toString());
        assertEquals("ძირითადი: 10.5\nსასმელი: 4.0", new app.ge.mgs.distribucia.db.DB_zedd(ctx).getKlient(20005).getVali_st());
        // A client id that has no local row gives null.
        assertNull(new app.ge.mgs.distribucia.db.DB_zedd(ctx).getKlient(1));
    }

    @Test
    public void newClientIsCheckedThenSavedInRoleBlockAndLaterUpdated() throws Exception {
        // With key_rl 3, the first new local id expected is 30001.
        pref.edit().putString("key_rl", "3").commit();
        start();
        menu(R.id.mn_new, false);
        // Each click tests the next check in turn: the name must be set, then the rs.ge name, then
        // a valid tax code, then the address. The 5-digit "12345" is rejected and the 11-digit
        // "01001012345" is accepted.
        assertEquals("შეიყვანეთ კლიენტის შიგა დასახელება", click(R.id.bt_red));
        type(R.id.txt_nm_ob, "ახალი");
        assertEquals("გადაამოწმეთ საინდეტიფიკაციო კოდი rs.ge-ზე", click(R.id.bt_red));
        type(R.id.txt_nm_rs, "შპს ახალი");
        type(R.id.txt_sn, "12345");
        assertEquals("საიდენტიფიკაციო კოდი არასწორია", click(R.id.bt_red));
        type(R.id.txt_sn, "01001012345");
        assertEquals("მიუთითეთ მისამართი", click(R.id.bt_red));
        type(R.id.txt_misam, "ბათუმი");
        type(R.id.txt_vali, "15.5");
        assertEquals("მონაცემები დაემატა", click(R.id.bt_red));
        assertEquals("30001", localValue("SELECT _id FROM klients"));
        // A new client is stored with srv_rd1 1.
        assertEquals("1", localValue("SELECT srv_rd1 FROM klients"));
        assertEquals("15.5", localValue("SELECT vali FROM klients_vl WHERE key_m=30001"));
        assertEquals(1, ((ListView) act.findViewById(R.id.klient_list)).getCount());

        // After a save the card locks again, so the first click only reopens it for editing.
        click(R.id.bt_red); // unlock
        type(R.id.txt_nm_ob, "ახალი 2");
        assertEquals("მონაცემები შეინახა", click(R.id.bt_red));
        assertEquals("1", localValue("SELECT COUNT(*) FROM klients"));
        assertEquals("ახალი 2", localValue("SELECT name FROM klients WHERE _id=30001"));
        // Saving again keeps the same row (count 1) under id 30001 and leaves srv_rd1 at 1.
        assertEquals("an added client stays added", "1", localValue("SELECT srv_rd1 FROM klients"));
    }

    @Test
    public void editSavesAndFlagsChangedAndCancelLocks() throws Exception {
        seedClient();
        // Settings ask for category 3, but the client already has kat0 2, and the save is expected
        // to keep 2.
        pref.edit().putInt("obieqtis_kateg", 3).commit();
        local().execSQL("UPDATE klients SET kat0=2,shen_srv='დახურულია' WHERE _id=20005");
        start();
        openFirstClient();
        click(R.id.bt_red);
        assertTrue(v(R.id.txt_nm_ob).isEnabled());
        type(R.id.txt_nm_ob, "მაღაზია 2");
        type(R.id.txt_vali, "7");
        assertEquals("მონაცემები შეინახა", click(R.id.bt_red));
        assertEquals("მაღაზია 2", localValue("SELECT name FROM klients WHERE _id=20005"));
        // Editing a client that started with srv_rd1 0 sets it to 2.
        assertEquals("2", localValue("SELECT srv_rd1 FROM klients WHERE _id=20005"));
        // After the save, the client's active balances add up to the 7 typed in, in place of the
        // seeded 10.5 + 4.
        assertEquals("7", localValue("SELECT SUM(vali) FROM klients_vl WHERE key_m=20005 AND arx=0"));
        assertEquals("2", localValue("SELECT kat0 FROM klients WHERE _id=20005"));
        assertEquals("the server note is not the name", "შპს მაგნოლია", localValue("SELECT name_rs FROM klients WHERE _id=20005"));
        assertFalse(v(R.id.txt_nm_ob).isEnabled());

        click(R.id.bt_red);
        // After unlocking, cancel locks the card again, greys out cancel itself, and restores the
        // edit caption on the save button.
        click(R.id.bt_gauq);
        assertFalse(v(R.id.txt_nm_ob).isEnabled());
        assertFalse(v(R.id.bt_gauq).isEnabled());
        assertEquals(ctx.getString(R.string.S_redaqt), ((Button) v(R.id.bt_red)).getText().toString());
    }

    @Test
    public void callButtonDialsOnlyWithPermission() throws Exception {
        seedClient();
        start();
        openFirstClient();
        click(R.id.btn_call);
        // Without the CALL_PHONE permission the click starts no activity.
        assertNull(shadowOf(act).getNextStartedActivity());
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(R.id.btn_call);
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Once the permission is granted, the call goes to the client's mobile number from the
        // seeded row.
        assertEquals("tel:599123456", call.getDataString());
    }
}
