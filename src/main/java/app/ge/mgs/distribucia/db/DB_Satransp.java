/*
 * Writes the reference data, clients, prices and stock that the SQL Server tasks fetch into local
 * tables. Each public method does its work in one transaction and returns "" on success or the
 * exception message. If any write throws, setTransactionSuccessful is skipped and everything rolls
 * back. chamot and nsht_gaaxleba share save_nashti, so a full download and a stock-only refresh
 * write the header and quantities the same way. Most tables are cleared and refilled, while goods
 * rows are updated in place and inserted only when new.
 */
package app.ge.mgs.distribucia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ge.mgs.distribucia.ob.Cur_zedd_ob;
import app.ge.mgs.distribucia.ob.Goods1;
import app.ge.mgs.distribucia.ob.Klient_ob;
import app.ge.mgs.distribucia.ob.List_1_ob;
import app.ge.mgs.distribucia.ob.List_2_ob;
import app.ge.mgs.distribucia.ob.List_dc_2;
import app.ge.mgs.distribucia.ob.Region_ob;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Stores what the SQL Server tasks bring down, each call in one transaction; "" or the error text.
 */
public class DB_Satransp {
    /**
     * The same helper that MainActivity and DB_zedd use, so all of them see one database.
     */
    private final SQLiteDatabase db;

    public DB_Satransp(Context context) {
        db = DBH.getHelper(context).getWritableDatabase();
    }

    /** Replaces the object types, regions and areas. */
    public String save_momc_kt2(List<List_2_ob> kt2, List<Region_ob> regions, List<List_1_ob> mxare) {
        // Deletes and inserts share one transaction, so a failure leaves the previous lists in
        // place.
        db.beginTransaction();
        try {
            db.delete("momc_kt2", null, null);
            for (List_2_ob ob : kt2) {
                ContentValues cv = new ContentValues();
                cv.put("_id", ob.getID());
                cv.put("name_eng", ob.getName_eng());
                cv.put("name", ob.getName());
                // A duplicate _id within the list makes insertOrThrow throw, which aborts the
                // whole save.
                db.insertOrThrow("momc_kt2", null, cv);
            }
            db.delete("region", null, null);
            for (Region_ob ob : regions) {
                ContentValues cv = new ContentValues();
                cv.put("_id", ob.getKey_rg());
                cv.put("key_mx", ob.getKey_mx());
                cv.put("name", ob.getName());
                cv.put("enb1", ob.getEnb1());
                db.insertOrThrow("region", null, cv);
            }
            db.delete("mxare", null, null);
            for (List_1_ob ob : mxare) {
                ContentValues cv = new ContentValues();
                cv.put("_id", ob.getID());
                cv.put("name", ob.getName());
                db.insertOrThrow("mxare", null, cv);
            }
            db.setTransactionSuccessful();
            return "";
        } catch (Exception e) {
            // String.valueOf turns a null message into "null", so a failure never comes back as
            // "".
            return String.valueOf(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores the server's clients (one entry per debt row; clients still pending upload are kept as
     * they are), goods, goods groups, prices and price groups, then the header and stock as
     * nsht_gaaxleba does.
     */
    public String chamot(Cur_zedd_ob mt_mon, List<Klient_ob> klients, List<Goods1> goods_all, List<List_2_ob> goods_pjs,
                         List<List_2_ob> goods_dgs, List<Goods1> sk_nashti, List<List_dc_2> price_sabs,
                         List<List_dc_2> pric_gr, List<List_dc_2> pric_grs) {
        db.beginTransaction();
        try {
            // Collects the keys with srv_rd1 1 or 2, meaning added or changed here and not yet
            // uploaded. Server rows with those keys are skipped so local edits and their debts are
            // not overwritten.
            HashSet<Long> pending = new HashSet<Long>();
            Cursor c = db.rawQuery("SELECT _id FROM klients WHERE srv_rd1 IN (1,2)", null);
            while (c.moveToNext()) pending.add(c.getLong(0));
            c.close();
            HashSet<Long> done = new HashSet<Long>();
            for (Klient_ob kl : klients) {
                if (pending.contains(kl.getID())) continue;
                String[] id = {String.valueOf(kl.getID())};
                // done.add is true only the first time a key appears. The client row is written,
                // and its current debts (arx=0) cleared, only once, while every entry adds one
                // debt row. For example, client 20005 arriving three times with groups 1, 2 and 3
                // gives one klients row and three klients_vl rows.
                if (done.add(kl.getID())) {
                    ContentValues cv = DB_zedd.kl_values(kl);
                    cv.put("_id", kl.getID());
                    cv.put("key_srv", kl.getID());
                    cv.put("key_rl", kl.getKey_rl());
                    cv.put("srv_rd1", 0);
                    // REPLACE overwrites any local row with the same _id. key_srv equal to _id and
                    // srv_rd1 0 mark the row as matching the server.
                    db.insertWithOnConflict("klients", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    // Archived debts (arx other than 0) are kept.
                    db.delete("klients_vl", "key_m=? AND arx=0", id);
                }
                ContentValues cv = new ContentValues();
                cv.put("key_m", kl.getID());
                cv.put("key_dg", kl.getKey_dg());
                cv.put("vali", kl.getVali());
                cv.put("arx", 0);
                db.insertOrThrow("klients_vl", null, cv);
            }
            save_list("pr_jg", goods_pjs);
            save_list("goods_dg", goods_dgs);
            db.delete("price_sab", null, null);
            for (List_dc_2 ob : price_sabs) {
                ContentValues cv = new ContentValues();
                cv.put("key_ps", ob.getID());
                cv.put("key_kl", ob.getName());
                cv.put("key_p", ob.getKey_p());
                cv.put("price", ob.getPrice());
                cv.put("k_price", ob.getK_price());
                cv.put("enb1", ob.getEnb1());
                db.insertOrThrow("price_sab", null, cv);
            }
            db.delete("pric_gr", null, null);
            for (List_dc_2 ob : pric_gr) {
                ContentValues cv = new ContentValues();
                cv.put("_id", ob.getID());
                cv.put("key_gr", ob.getKey_gr());
                cv.put("key_p", ob.getKey_p());
                cv.put("price", ob.getPrice());
                cv.put("enb1", ob.getEnb1());
                db.insertOrThrow("pric_gr", null, cv);
            }
            db.delete("pric_grs", null, null);
            for (List_dc_2 ob : pric_grs) {
                ContentValues cv = new ContentValues();
                cv.put("_id", ob.getID());
                cv.put("name", ob.getName());
                cv.put("mokle", ob.getMokle());
                cv.put("enb1", ob.getEnb1());
                db.insertOrThrow("pric_grs", null, cv);
            }
            // The stock is saved inside the same transaction, so a failure there also undoes the
            // clients and prices.
            save_nashti(mt_mon, goods_all, sk_nashti);
            db.setTransactionSuccessful();
            return "";
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Opens no transaction of its own and relies on the caller's. A duplicate _id throws and
     * aborts the caller.
     */
    private void save_list(String table, List<List_2_ob> lst) {
        db.delete(table, null, null);
        for (List_2_ob ob : lst) {
            ContentValues cv = new ContentValues();
            cv.put("_id", ob.getID());
            cv.put("name", ob.getName());
            cv.put("enb1", ob.getEnb1());
            db.insertOrThrow(table, null, cv);
        }
    }

    /** The loading header, the goods rows, the agent's stock (raod_t) and the warehouse's (raod_db). */
    public String nsht_gaaxleba(Cur_zedd_ob mt_mon, List<Goods1> goods_all, List<Goods1> sk_nashti) {
        db.beginTransaction();
        try {
            // The same final step as chamot, without touching clients or prices.
            save_nashti(mt_mon, goods_all, sk_nashti);
            db.setTransactionSuccessful();
            return "";
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Must run inside a caller's transaction. Afterwards st_zedd holds exactly one header row.
     */
    private void save_nashti(Cur_zedd_ob mt_mon, List<Goods1> goods_all, List<Goods1> sk_nashti) {
        db.delete("st_zedd", null, null);
        ContentValues cv = new ContentValues();
        cv.put("_id", mt_mon.getId1());
        cv.put("rsge", mt_mon.getRsge());
        // The date is stored as yyyy-MM-dd text, and Locale.ENGLISH keeps the digits ASCII.
        cv.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(mt_mon.getDate1()));
        cv.put("W_NUMBER", mt_mon.getZd_nom1());
        cv.put("car", mt_mon.getCar1());
        cv.put("dr_sn", mt_mon.getDr_sn1());
        cv.put("dr_nm", mt_mon.getDr_nm1());
        cv.put("key_srv", mt_mon.getKey_m());
        db.insertOrThrow("st_zedd", null, cv);
        for (Goods1 gd : goods_all) {
            cv = new ContentValues();
            cv.put("BAR_CODE", gd.getBar_code());
            cv.put("W_NAME", gd.getW_name());
            cv.put("price", gd.getPrice());
            cv.put("UNIT_ID", gd.getErt_id());
            cv.put("UNIT_TXT", gd.getErteuli());
            cv.put("dgg", gd.getVat_type());
            cv.put("key_aq", gd.getAqcizi());
            cv.put("key_dg", gd.getKey_dg());
            cv.put("key_pj", gd.getKey_pj());
            cv.put("cona", gd.getCona());
            cv.put("kuti", gd.getKuti());
            cv.put("k_price", gd.getK_Price());
            cv.put("kt_knt", gd.getKt_knt());
            cv.put("sak_raod", gd.getSak_raod());
            cv.put("k_prise_sb", gd.getK_prise_sb());
            cv.put("prise_sb", gd.getPrise_sb());
            cv.put("fasd_ak", gd.getFasd_ak());
            // Updates by key_p first and inserts only when no row matched, so a known goods row
            // keeps its columns not set here. For example, key_p 15 already present is updated,
            // while 16 absent is inserted with _id 16.
            if (db.update("goods", cv, "_id=?", new String[]{String.valueOf(gd.getKey_p())}) == 0) {
                cv.put("_id", gd.getKey_p());
                db.insertOrThrow("goods", null, cv);
            }
        }
        // Zeroing every row first means goods missing from both lists end with no stock instead of
        // stale numbers.
        db.execSQL("UPDATE goods SET raod_t=0,price_t=0,pric_mn=0,raod_db=0,price_db=0");
        // The agent's stock comes from the header's goods list, with its nashti, price and
        // pric_mn.
        for (Goods1 gd : mt_mon.getGoods_list()) {
            db.execSQL("UPDATE goods SET raod_t=?,price_t=?,pric_mn=? WHERE _id=?",
                    new Object[]{gd.getNashti(), gd.getPrice(), gd.getPric_mn(), gd.getKey_p()});
        }
        // A key_p with no goods row matches nothing and is passed over without error.
        for (Goods1 gd : sk_nashti) {
            db.execSQL("UPDATE goods SET raod_db=?,price_db=? WHERE _id=?",
                    new Object[]{gd.getNashti(), gd.getPrice(), gd.getKey_p()});
        }
    }
}
