package app.ge.mgs.distribucia.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ge.mgs.distribucia.ob.Cur_zedd_ob;
import app.ge.mgs.distribucia.ob.Goods1;
import app.ge.mgs.distribucia.ob.Klient_ob;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Clients and waybills in the local database. klients.srv_rd1: 0 as on the server, 1 added here and
 * not yet on the server, 2 changed here since. t_zedd/t_qseli.srv_rd1: 0 not uploaded, 1 in the
 * latest upload, 2 uploaded before. The agent's role key_rl owns the client keys
 * key_rl*10000 .. key_rl*10000+9999.
 */
public class DB_zedd {
    private final SQLiteDatabase db;
    private final SharedPreferences pref;

    public DB_zedd(Context context) {
        db = DBH.getHelper(context).getWritableDatabase();
        pref = context.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
    }

    /** The client's row with its debts summed into Vali and listed by goods group in Vali_st, or null. */
    public Klient_ob getKlient(long id) {
        Cursor c = db.rawQuery("SELECT * FROM klients WHERE _id=?", new String[]{String.valueOf(id)});
        Klient_ob kl = c.moveToFirst() ? kl_from(c) : null;
        c.close();
        if (kl == null) return null;
        c = db.rawQuery("SELECT IFNULL(g.name,''),v.vali FROM klients_vl AS v LEFT JOIN goods_dg AS g ON g._id=v.key_dg WHERE v.key_m=? AND v.arx=0",
                new String[]{String.valueOf(id)});
        double vali = 0;
        String vali_st = "";
        while (c.moveToNext()) {
            vali += c.getDouble(1);
            vali_st += (vali_st.length() > 0 ? "\n" : "") + c.getString(0).trim() + ": " + c.getDouble(1);
        }
        c.close();
        kl.setVali(vali);
        kl.setVali_st(vali_st);
        return kl;
    }

    /** Adds a client under the next key of the role's block, flagged 1; the new key, or -1. */
    public long add_klient(Klient_ob kl) {
        return insert_klient(kl, getMax_id_rl(key_rl(), 1), 0);
    }

    private int key_rl() {
        return Integer.parseInt(pref.getString("key_rl", "2").trim());
    }

    /** Stores a client created on the server under the server's key, flagged 1; that key, or -1. */
    public long add_klient_srv(Klient_ob kl, Klient_ob kl_srv) {
        return insert_klient(kl, kl_srv.getID(), kl_srv.getID());
    }

    private long insert_klient(Klient_ob kl, long id, long key_srv) {
        ContentValues cv = kl_values(kl);
        cv.put("_id", id);
        cv.put("key_srv", key_srv);
        cv.put("key_rl", key_rl());
        cv.put("srv_rd1", 1);
        db.beginTransaction();
        try {
            if (db.insert("klients", null, cv) < 0) return -1;
            save_vali(id, kl);
            db.setTransactionSuccessful();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the client; flag 2 unless it is still 1. In local mode its debt is replaced. Rows changed. */
    public int update_klient(Klient_ob kl) {
        String[] id = {String.valueOf(kl.getID())};
        ContentValues cv = kl_values(kl);
        db.beginTransaction();
        try {
            int rd = db.update("klients", cv, "_id=?", id);
            db.execSQL("UPDATE klients SET srv_rd1=2 WHERE _id=? AND IFNULL(srv_rd1,0)<>1", id);
            if (!pref.getBoolean("serv", false)) {
                db.delete("klients_vl", "key_m=? AND arx=0", id);
                save_vali(kl.getID(), kl);
            }
            db.setTransactionSuccessful();
            return rd;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            db.endTransaction();
        }
    }

    private void save_vali(long id, Klient_ob kl) {
        ContentValues cv = new ContentValues();
        cv.put("key_m", id);
        cv.put("key_dg", kl.getKey_dg());
        cv.put("vali", kl.getVali());
        cv.put("arx", 0);
        db.insertOrThrow("klients_vl", null, cv);
    }

    static ContentValues kl_values(Klient_ob kl) {
        ContentValues cv = new ContentValues();
        cv.put("sn", kl.getSn());
        cv.put("name", kl.getName_ob());
        cv.put("name_rs", kl.getName_rs());
        cv.put("misam", kl.getAdrress());
        cv.put("mobile", kl.getMobile1());
        cv.put("tel2", kl.getTel2());
        cv.put("city", kl.getCity1());
        cv.put("sabit", kl.getSabit());
        cv.put("dgg", kl.getDgg());
        cv.put("key_rg", kl.getKey_rg());
        cv.put("key_kt2", kl.getKey_kt2());
        cv.put("fasd", kl.getFasd());
        cv.put("shen_my", kl.getShen_my());
        cv.put("shen_srv", kl.getShen_srv());
        cv.put("inv_sia", kl.getInv_sia());
        cv.put("sab_fasi", kl.getSab_fasi());
        cv.put("sb_price", kl.getSb_price());
        cv.put("key_pgr", kl.getKey_pgr());
        cv.put("fli_blk", kl.getFli_blk());
        cv.put("maxvali", kl.getMaxvali());
        cv.put("kat0", kl.getKat0());
        return cv;
    }

    private static String txt(Cursor c, String col) {
        String s = c.getString(c.getColumnIndexOrThrow(col));
        return s == null ? "" : s.trim();
    }

    private static int num(Cursor c, String col) {
        return c.getInt(c.getColumnIndexOrThrow(col));
    }

    private static Klient_ob kl_from(Cursor c) {
        Klient_ob kl = new Klient_ob();
        kl.setID(c.getLong(c.getColumnIndexOrThrow("_id")));
        kl.setSn(txt(c, "sn"));
        kl.setName_ob(txt(c, "name"));
        kl.setName_rs(txt(c, "name_rs"));
        kl.setAdrress(txt(c, "misam"));
        kl.setMobile1(txt(c, "mobile"));
        kl.setTel2(txt(c, "tel2"));
        kl.setCity1(txt(c, "city"));
        kl.setShen_my(txt(c, "shen_my"));
        kl.setShen_srv(txt(c, "shen_srv"));
        kl.setInv_sia(txt(c, "inv_sia"));
        kl.setSabit(num(c, "sabit"));
        kl.setDgg(num(c, "dgg"));
        kl.setKey_rg(num(c, "key_rg"));
        kl.setKey_kt2(num(c, "key_kt2"));
        kl.setKey_rl(num(c, "key_rl"));
        kl.setKat0(num(c, "kat0"));
        kl.setSab_fasi(num(c, "sab_fasi"));
        kl.setSb_price(num(c, "sb_price"));
        kl.setKey_pgr(num(c, "key_pgr"));
        kl.setFli_blk(num(c, "fli_blk"));
        kl.setFasd(c.getDouble(c.getColumnIndexOrThrow("fasd")));
        kl.setMaxvali(c.getDouble(c.getColumnIndexOrThrow("maxvali")));
        return kl;
    }

    /** Server mode: clients added here were created on the server already, so they go up as updates. */
    public void UpdateAddKlients() {
        db.execSQL("UPDATE klients SET srv_rd1=2 WHERE srv_rd1=1");
    }

    /** The clients flagged srv_rd1, by key. */
    public ArrayList<Klient_ob> getKlients(int srv_rd1) {
        ArrayList<Klient_ob> lst = new ArrayList<Klient_ob>();
        Cursor c = db.rawQuery("SELECT * FROM klients WHERE srv_rd1=? ORDER BY _id", new String[]{String.valueOf(srv_rd1)});
        while (c.moveToNext()) lst.add(kl_from(c));
        c.close();
        return lst;
    }

    /** tp 1: next free key of the role's block (key_rl*10000+1 when empty); tp 2: next key of all clients. */
    public long getMax_id_rl(long key_rl, int tp) {
        Cursor c = tp == 1
                ? db.rawQuery("SELECT MAX(_id) FROM klients WHERE _id BETWEEN ? AND ?",
                new String[]{String.valueOf(key_rl * 10000), String.valueOf(key_rl * 10000 + 9999)})
                : db.rawQuery("SELECT MAX(_id) FROM klients", null);
        long mx = -1;
        if (c.moveToFirst() && !c.isNull(0)) mx = c.getLong(0);
        c.close();
        if (mx < 0) return tp == 1 ? key_rl * 10000 + 1 : 1;
        return mx + 1;
    }

    /**
     * Gives the listed clients, in order, the keys mix_vl, mix_vl+1, ...; past max_vl2 the keys go on
     * from mix_vl2. Every local reference to a client key moves along. "" or the error text.
     */
    public String upd_klient_ids(ArrayList<Klient_ob> klients, long mix_vl, long mix_vl2, long max_vl2) {
        String[] tables = {"klients_vl", "t_zedd", "price_sab", "dabr_kont_zd"};
        db.beginTransaction();
        try {
            long key = mix_vl;
            for (Klient_ob kl : klients) {
                if (key > max_vl2 && key < mix_vl2) key = mix_vl2;
                Object[] args = {key++, kl.getID()};
                db.execSQL("UPDATE klients SET _id=? WHERE _id=?", args);
                for (String tb : tables) db.execSQL("UPDATE " + tb + " SET key_m=? WHERE key_m=?", args);
            }
            db.setTransactionSuccessful();
            return "";
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /** tp 1: sent clients are as on the server. tp 2: the earlier upload becomes 2, this one 1. */
    public boolean upd_post_SQl_srv_send(int tp) {
        db.beginTransaction();
        try {
            if (tp == 1) {
                db.execSQL("UPDATE klients SET srv_rd1=0 WHERE srv_rd1 IN (1,2)");
            } else {
                for (String tb : new String[]{"t_zedd", "t_qseli"}) {
                    db.execSQL("UPDATE " + tb + " SET srv_rd1=2 WHERE srv_rd1=1");
                    db.execSQL("UPDATE " + tb + " SET srv_rd1=1 WHERE IFNULL(srv_rd1,0)=0");
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /** "" when every sent client is on the server with its tax number; else the others named. */
    public String atv_kl_shem(ArrayList<Klient_ob> srv, ArrayList<Klient_ob> added, ArrayList<Klient_ob> edited) {
        ArrayList<Klient_ob> sent = new ArrayList<Klient_ob>(added);
        sent.addAll(edited);
        String bad = "";
        for (Klient_ob kl : sent) {
            boolean found = false;
            for (Klient_ob s : srv) {
                found |= s.getID() == kl.getID() && String.valueOf(s.getSn()).trim().equals(kl.getSn().trim());
            }
            if (!found) bad += "\n" + kl.getID() + " : " + kl.getName_ob();
        }
        return bad.length() == 0 ? "" : "სერვერზე კლიენტები არ აისახა:" + bad;
    }

    private static Date dt(String s) {
        if (s == null || s.trim().length() == 0) return new Date();
        try {
            return new SimpleDateFormat(s.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd", Locale.ENGLISH).parse(s.trim());
        } catch (ParseException e) {
            return new Date();
        }
    }

    /** tp 1: the waybills not uploaded yet. */
    public ArrayList<Cur_zedd_ob> getZedds(int tp) {
        ArrayList<Cur_zedd_ob> lst = new ArrayList<Cur_zedd_ob>();
        Cursor c = db.rawQuery("SELECT _id,W_NUMBER,FULL_AMOUNT,tanxa,STATUS,key_m,date,type1,rsge,key_dg,cr_time FROM t_zedd WHERE IFNULL(srv_rd1,0)=0 ORDER BY _id", null);
        while (c.moveToNext()) {
            Cur_zedd_ob zd = new Cur_zedd_ob();
            zd.setId1(c.getLong(0));
            zd.setZd_nom1(c.isNull(1) ? "" : c.getString(1).trim());
            zd.setTanxit1(c.getDouble(2));
            zd.setTanxa1(c.getDouble(3));
            zd.setStatus1(c.getInt(4));
            zd.setKey_m(c.getInt(5));
            zd.setDate1(dt(c.getString(6)));
            zd.setType3(c.getInt(7));
            zd.setRsge(c.getLong(8));
            zd.setKey_dg(c.getLong(9));
            zd.setCr_time(c.isNull(10) ? zd.getDate1() : dt(c.getString(10)));
            zd.setComment("");
            lst.add(zd);
        }
        c.close();
        return lst;
    }

    /** tp 1: the goods rows not uploaded yet. */
    public ArrayList<Goods1> get_saqon_srv(int tp) {
        ArrayList<Goods1> lst = new ArrayList<Goods1>();
        Cursor c = db.rawQuery("SELECT _id,Zd_id,key_p,rsge,QUANTITY,PRICE,AMOUNT,STATUS FROM t_qseli WHERE IFNULL(srv_rd1,0)=0 ORDER BY _id", null);
        while (c.moveToNext()) {
            Goods1 gd = new Goods1();
            gd.setId(c.getLong(0));
            gd.setKey_srv(c.getLong(1));
            gd.setKey_p(c.getLong(2));
            gd.setRsge(c.getLong(3));
            gd.setRaod(c.getDouble(4));
            gd.setPrice(c.getDouble(5));
            gd.setTanxit(c.getDouble(6));
            gd.setStatus1(c.getInt(7));
            lst.add(gd);
        }
        c.close();
        return lst;
    }

    /**
     * Compares the server's totals of the latest upload with the same totals computed here (waybills
     * joined with their goods: amount, waybill sum per goods row, quantity, waybills with goods), and
     * checks that every client of those waybills is on the server. "" or the message.
     */
    public String atv_shem(double tnx2, double tnx0, double rd1, int rd3, ArrayList<Klient_ob> klients) {
        Cursor c = db.rawQuery("SELECT SUM(q.AMOUNT),SUM(z.tanxa),SUM(q.QUANTITY),COUNT(DISTINCT z._id) FROM t_zedd AS z INNER JOIN t_qseli AS q ON q.Zd_id=z._id WHERE z.srv_rd1=1", null);
        c.moveToFirst();
        double l_tnx2 = c.getDouble(0), l_tnx0 = c.getDouble(1), l_rd1 = c.getDouble(2);
        int l_rd3 = c.getInt(3);
        c.close();
        if (Math.abs(l_tnx2 - tnx2) > 0.01 || Math.abs(l_tnx0 - tnx0) > 0.01 || Math.abs(l_rd1 - rd1) > 0.01 || l_rd3 != rd3) {
            return "ატვირთული მონაცემები არ ემთხვევა. სერვერზე: " + tnx2 + " / " + tnx0 + " / " + rd1 + " / " + rd3
                    + "; ადგილზე: " + l_tnx2 + " / " + l_tnx0 + " / " + l_rd1 + " / " + l_rd3;
        }
        String bad = "";
        for (Klient_ob kl : klients) {
            if (kl.getSn() == null || kl.getSn().trim().length() == 0) bad += " " + kl.getID();
        }
        return bad.length() == 0 ? "" : "სერვერზე არ არის კლიენტი:" + bad;
    }
}
