/*
 * Each test starts from the server rows of serverData, adds phone-side rows through local(), opens
 * the launcher with start() and runs a menu command via menu(). The text menu() returns is
 * compared with the success text or an error. Results are read back with localValue, serverValue
 * and pref. Server and phone texts pair up in the checks: server "АНА" is read locally as "ანა",
 * and local "ანა 2" goes up as "АНА 2".
 */
package app.ge.mgs.distribucia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.ge.mgs.distribucia.db.DBH;

import org.junit.Before;
import org.junit.Test;

/** Download, stock refresh and upload from the launcher's menu against the SQL Server stand-in. */
public class SyncTest extends AppCase {

    @Before
    public void serverData() throws Exception {
        startSqlServer();
        // texts as the server keeps them: Georgian shifted to Cyrillic code points
        server("INSERT INTO dbo.klients (key_m,key_kl,name_m,name_kl,misam,key_rl,key_rg,key_kt2) VALUES (20001,'204567890','АНА','ЫРУ АНА','ИБЙЛЙУЙ',2,3,4),(20002,'111111111','X','X','X',2,3,4)");
        // Client 20001's role-2 values 10 and 5.5 give the sum 15.5 the full download expects; the
        // row with key_rl 0 and key_rl2 2 carries the 7 that the role-0 download sums instead.
        server("INSERT INTO dbo.valebi (key_m,key_rl,key_rl2,key_dg,vali1) VALUES (20001,2,0,1,10),(20001,2,0,2,5.5),(20002,2,0,1,1),(20001,0,2,1,7)");
        server("INSERT INTO dbo.goods_dg (key_dg,NAME) VALUES (1,'ЮЙТЙИАГЙ'),(2,'X')");
        server("INSERT INTO dbo.region (key_rg,key_mx,name) VALUES (3,1,'ЕАКД')");
        server("INSERT INTO dbo.mxare (key_mx,name) VALUES (1,'X')");
        server("INSERT INTO dbo.momc_kt2 (kat2,name_eng,name) VALUES (4,'market','МАТКДФЙ')");
        server("INSERT INTO dbo.price_sab (key_ps,key_kl,key_p,price,k_price) VALUES (1,'204567890',100,2.5,2)");
        server("INSERT INTO dbo.goods (key_p,BAR_CODE,W_NAME,PRICE) VALUES (100,'4860001','ЛЦГЙ',1.5)");
        server("ALTER TABLE dbo.mtavari ALTER COLUMN car_nom2 SET NULL"); // a header with no second car
        // This header feeds the settings the download checks: real_tp 1 becomes rlz_type 1, key_sk
        // 5 becomes "5", the date becomes 01.03.2024, the NULL car_nom2 becomes an empty car2, and
        // the stock refresh stores zd_nom N7 as st_ch_nomeri.
        server("INSERT INTO dbo.mtavari (zd_id,date,zd_nom,real_tp,key_sk,key_rl,obieqt,k_rg,car_nom2) VALUES (7,'2024-03-01','N7',1,5,2,1,1,NULL)");
        // For item 100 the two role-2 rows add up to raod_t 3; the row whose key_rl 5 equals the
        // header's key_sk gives 10, which lands in raod_db for loading type 1 and in raod_t for
        // type 2.
        server("INSERT INTO dbo.qseli (key_p,key_rl,raod,nsh1,prise1,prise2) VALUES (100,2,2,1,1,1.5),(100,2,1,1,1,1.5),(100,5,10,1,1,1.4)");
    }

    @Test
    public void downloadForRoleBringsClientsGoodsStockAndSettings() throws Exception {
        // srv_rd1 2 marks a local edit not yet uploaded, so the download must keep this name
        // rather than take the server's "X".
        local().execSQL("INSERT INTO klients (_id,sn,name,srv_rd1) VALUES (20002,'111111111','ჩემი',2)");
        start();
        assertEquals("დასრულდა", menu(R.id.mn_download, true));
        assertEquals("ანა", localValue("SELECT name FROM klients WHERE _id=20001"));
        assertEquals("შპს ანა", localValue("SELECT name_rs FROM klients WHERE _id=20001"));
        assertEquals("a pending local change is kept", "ჩემი", localValue("SELECT name FROM klients WHERE _id=20002"));
        assertEquals("15.5", localValue("SELECT SUM(vali) FROM klients_vl WHERE key_m=20001 AND arx=0"));
        assertEquals("ლუდი", localValue("SELECT W_NAME FROM goods WHERE _id=100"));
        assertEquals("3", localValue("SELECT raod_t FROM goods WHERE _id=100"));
        assertEquals("10", localValue("SELECT raod_db FROM goods WHERE _id=100"));
        assertEquals("204567890", localValue("SELECT key_kl FROM price_sab WHERE key_p=100"));
        assertEquals(1, pref.getInt("rlz_type", 0));
        assertEquals("5", pref.getString("key_sk", ""));
        assertEquals("01.03.2024", pref.getString("st_ch_date", ""));
        assertEquals("", pref.getString("car2", "-"));
        assertEquals(2, ((ListView) act.findViewById(R.id.klient_list)).getCount());

        ListView lst = act.findViewById(R.id.klient_list);
        lst.performItemClick(null, 0, lst.getItemIdAtPosition(0));
        idle();
        // The form's fields are filled after the click returns, so the test waits for text in the
        // name field before reading the others.
        await(() -> ((EditText) v(R.id.txt_nm_ob)).getText().length() > 0);
        assertEquals("15.5", ((EditText) v(R.id.txt_vali)).getText().toString());
        assertEquals("ვაკე", ((Spinner) v(R.id.sp_regioni)).getSelectedItem().toString());
        assertEquals("მარკეტი", ((Spinner) v(R.id.sp_kat2)).getSelectedItem().toString());
    }

    @Test
    public void downloadIntoDatabaseUpgradedFromOneWithoutPriceSab() throws Exception {
        local().execSQL("DROP TABLE price_sab");
        local().execSQL("DROP TABLE sh_zedd");
        // Version 87 with price_sab and sh_zedd dropped mimics a database from before those
        // tables; the checks afterwards show the upgrade recreates both and the download fills
        // price_sab.
        local().setVersion(87);
        DBH.getHelper(ctx).close();
        setUpApp(); // opened again: onUpgrade
        start();
        assertEquals("დასრულდა", menu(R.id.mn_download, true));
        assertEquals("2.5", localValue("SELECT price FROM price_sab WHERE key_p=100"));
        assertEquals("0", localValue("SELECT COUNT(promo) FROM sh_zedd"));
    }

    @Test
    public void downloadForRoleZeroTakesClientsAndListsOnly() throws Exception {
        server("DELETE FROM dbo.mtavari");
        pref.edit().putString("key_rl", "0").commit();
        start();
        assertEquals("დასრულდა", menu(R.id.mn_download, true));
        assertEquals("2", localValue("SELECT key_rl FROM klients WHERE _id=20001"));
        assertEquals("7", localValue("SELECT SUM(vali) FROM klients_vl WHERE key_m=20001"));
        // Role 0 gets one client and one price_sab row but no goods, so goods and stock are not
        // part of its download, and it completes even with mtavari emptied.
        assertEquals("1", localValue("SELECT COUNT(*) FROM klients"));
        assertEquals("1", localValue("SELECT COUNT(*) FROM price_sab"));
        assertEquals("0", localValue("SELECT COUNT(*) FROM goods"));
    }

    @Test
    public void downloadErrorIsShownAndChangesNothing() throws Exception {
        // A database name the server lacks makes the download fail; the unquoted name comes back
        // upper-cased in the message, and nothing local is removed or added.
        pref.edit().putString("srv_baza", "wrong").commit();
        start();
        assertTrue(menu(R.id.mn_download, true).contains("Schema \"WRONG\" not found"));
        assertEquals("0", localValue("SELECT COUNT(*) FROM klients"));
        assertEquals("მარკეტი", localValue("SELECT name FROM momc_kt2"));
    }

    @Test
    public void stockRefreshForBothLoadingTypes() throws Exception {
        pref.edit().putInt("rlz_type", 1).commit();
        start();
        assertEquals("დასრულდა", menu(R.id.mn_stock, true));
        assertEquals("3", localValue("SELECT raod_t FROM goods WHERE _id=100"));
        assertEquals("10", localValue("SELECT raod_db FROM goods WHERE _id=100"));
        assertEquals("N7", pref.getString("st_ch_nomeri", ""));

        server("UPDATE dbo.mtavari SET real_tp=2");
        pref.edit().putInt("rlz_type", 2).commit();
        assertEquals("დასრულდა", menu(R.id.mn_stock, true));
        assertEquals("the agent's stock comes from key_sk", "10", localValue("SELECT raod_t FROM goods WHERE _id=100"));
        assertEquals("0", localValue("SELECT raod_db FROM goods WHERE _id=100"));
    }

    @Test
    public void stockRefreshRefusesAnotherLoadingType() throws Exception {
        // This test sets no rlz_type, so it doesn't match the header's real_tp 1 and the refresh
        // is refused before goods or st_ch_nomeri change.
        start();
        assertEquals("მარტო ნაშთის განახლება დაუშვებელია. ჩამოტვირთეთ ჩანაწერები ხელახლა", menu(R.id.mn_stock, true));
        assertEquals("0", localValue("SELECT COUNT(*) FROM goods"));
        assertEquals("", pref.getString("st_ch_nomeri", ""));
    }

    /**
     * Writes a local header with FULL_AMOUNT and tanxa both equal to amount, and one line for item
     * 100 priced amount divided by quantity; e.g. amount 20 and quantity 2 give PRICE 10.
     */
    private void waybill(int id, long key_m, double amount, double quantity) {
        local().execSQL("INSERT INTO t_zedd (_id,key_m,date,W_NUMBER,FULL_AMOUNT,tanxa,type1,rsge,key_dg,cr_time) VALUES (?,?,'2024-03-01','Z',?,?,1,0,1,'2024-03-01 10:00:00')",
                new Object[]{id, key_m, amount, amount});
        local().execSQL("INSERT INTO t_qseli (_id,Zd_id,key_p,PRICE,QUANTITY,AMOUNT) VALUES (?,?,100,?,?,?)",
                new Object[]{id, id, amount / quantity, quantity, amount});
    }

    @Test
    public void uploadSendsClientsAndWaybillsWithServerKeys() throws Exception {
        server("INSERT INTO dbo.zedds (ID,key_rl) VALUES (10,2)");
        server("INSERT INTO dbo.qseli (ID,Zd_Id,key_rl,key_p) VALUES (12,12,2,100)");
        // Client 20002 (srv_rd1 2) edits a server client and 20006 (srv_rd1 1) is new; the new one
        // receives server key 20007, and both its local row and its waybill move from 20006 to
        // that key.
        local().execSQL("INSERT INTO klients (_id,sn,name,misam,srv_rd1) VALUES (20002,'111111111','ანა 2','ქუთაისი',2),(20006,'206000000','ახალი','თბილისი',1)");
        waybill(1, 20006, 20, 2);
        waybill(2, 20002, 5, 1);
        start();
        assertEquals("დასრულდა", menu(R.id.mn_upload, true));
        assertEquals("АбАЛЙ", serverValue("SELECT name_m FROM dbo.klients WHERE key_m=20007 AND key_kl='206000000'"));
        assertEquals("20007", localValue("SELECT _id FROM klients WHERE sn='206000000'"));
        assertEquals("20007", localValue("SELECT key_m FROM t_zedd WHERE _id=1"));
        assertEquals("АНА 2", serverValue("SELECT name_m FROM dbo.klients WHERE key_m=20002"));
        assertEquals("20007", serverValue("SELECT key_m FROM dbo.zedds WHERE ID=14"));
        assertEquals("15", serverValue("SELECT Zd_Id FROM dbo.qseli WHERE ID=15"));
        assertEquals("0", localValue("SELECT COUNT(*) FROM klients WHERE srv_rd1>0"));
        assertEquals("ასატვირთი ჩანაწერები არ არის", menu(R.id.mn_upload, true));
    }

    @Test
    public void uploadReportsWaybillOfClientMissingOnServer() throws Exception {
        waybill(1, 999, 20, 2);
        start();
        assertEquals("სერვერზე არ არის კლიენტი: 999", menu(R.id.mn_upload, true));
    }

    @Test
    public void uploadFailuresComeBackAsText() throws Exception {
        local().execSQL("INSERT INTO klients (_id,sn,name,srv_rd1) VALUES (20009,'209000000','წაშლილი',2)");
        start();
        assertTrue(menu(R.id.mn_upload, true).startsWith("შეცდომა კლიენტის მონაცემების რედაქტირებისას! 4 "));
        assertEquals("2", localValue("SELECT srv_rd1 FROM klients WHERE _id=20009"));

        local().execSQL("UPDATE klients SET srv_rd1=0");
        // The CHECK rejects the line's quantity 200; the message names the goods-adding step, and
        // an empty dbo.zedds shows the header insert was not kept either.
        server("ALTER TABLE dbo.qseli ADD CONSTRAINT raod_max CHECK (raod < 100)");
        waybill(1, 20001, 400, 200);
        assertTrue(menu(R.id.mn_upload, true).contains(" 10 საქონლის დამატება"));
        assertEquals("0", serverValue("SELECT COUNT(*) FROM dbo.zedds"));
    }

    @Test
    public void newClientKeysGoPastRoleBlockEnd() throws Exception {
        server("INSERT INTO dbo.klients (key_m,key_rl) VALUES (29997,2),(40000,3)");
        local().execSQL("INSERT INTO klients (_id,sn,name,srv_rd1) VALUES (20001,'1','ა',1),(20002,'2','ბ',1),(20003,'3','გ',1)");
        start();
        assertEquals("დასრულდა", menu(R.id.mn_upload, true));
        // Role 2's block ends at 29999: after 29997 the first two new clients take 29998 and
        // 29999, and the third gets 40001, one above the highest server key 40000.
        assertEquals("29998", localValue("SELECT _id FROM klients WHERE sn='1'"));
        assertEquals("29999", localValue("SELECT _id FROM klients WHERE sn='2'"));
        assertEquals("40001", localValue("SELECT _id FROM klients WHERE sn='3'"));
        assertEquals("3", serverValue("SELECT key_kl FROM dbo.klients WHERE key_m=40001"));
    }
}
