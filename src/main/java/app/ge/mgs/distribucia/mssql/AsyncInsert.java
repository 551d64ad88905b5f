/*
 * Uploads the device's pending clients, waybills and waybill goods to a SQL Server database
 * through the jTDS driver on a background thread, then reports one status string to a callback.
 * doInBackground runs five stages in order, each on its own connection. It clears the srv_rd1
 * marks for this key_rl and reads maximum IDs to get offsets, writes clients in one transaction,
 * reads the clients' server keys back, and inserts waybills and goods in a second transaction.
 * Finally it reads totals of the marked rows. DB_zedd supplies the local rows and is updated
 * before each commit; an empty result means success.
 */
package app.ge.mgs.distribucia.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import app.ge.mgs.distribucia.db.DB_zedd;
import app.ge.mgs.distribucia.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucia.ob.Cur_zedd_ob;
import app.ge.mgs.distribucia.ob.Goods1;
import app.ge.mgs.distribucia.ob.Klient_ob;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Each instance runs once; the String params are never read, and the outcome reaches the caller
 * only through ret_proc.
 */
public class AsyncInsert extends AsyncTask<String, Void, String> {
    private final Context mContext;
    /**
     * Update counts of the latest executeBatch; each batch stage overwrites it and checks them
     * against the number of rows it sent.
     */
    int[] rez_ret;
    /**
     * Called from onPostExecute without a check, so it has to be assigned before execute is
     * called.
     */
    public Ret_SQL_s_req ret_proc = null;
    /**
     * Static, so every instance shares the settings object loaded by the most recent constructor.
     */
    protected static SharedPreferences pref;
    protected static SharedPreferences.Editor edit1;
    /**
     * Date-only format for the waybill date1 column; dt_Fullformat below carries the time for
     * time_cr.
     */
    protected static final SimpleDateFormat dt_format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    protected static final SimpleDateFormat dt_Fullformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public AsyncInsert(Context context) {
        mContext = context;
        // Server address, credentials, database name, key_rl and the serv flag are all read from
        // this file in doInBackground.
        pref = context.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
    }

    @Override
    protected String doInBackground(String... proc_params) {
        String rt_string = "";
        String txt_crnt ="";

        String srv_log = pref.getString("srv_user", "");
        String srv_pasv = pref.getString("srv_pass", "");
        // key_rl tags this device's rows on the server; it is pasted into SQL text and parsed with
        // new Integer/new Long, so it has to hold digits.
        String k_rl2 = pref.getString("key_rl", "2");
        final String bz1 = pref.getString("srv_baza", "");
        final String str_serv1 = "jdbc:jtds:sqlserver://" + pref.getString("srv_IP", "") + ":" + pref.getString("srv_port", "") + "/" + bz1 + (pref.getString("srv_instance", "").trim().length() == 0 ? "" : ";instance=" + pref.getString("srv_instance", "").trim()) + ";";

        // Client key bounds for upd_klient_ids; they stay -1 unless clients are added outside serv
        // mode.
        long mix_vl = -1 ,
                mix_vl2 = -1 ,
                max_vl2 = -1 ;

        DB_zedd mDB_zedd = new DB_zedd(mContext);

        ArrayList<Klient_ob> klients_add ;
        // In serv mode UpdateAddKlients runs locally and the add list stays empty, so only edited
        // clients from getKlients(2) are sent.
        if (pref.getBoolean("serv",false))
        {klients_add = new ArrayList<Klient_ob>();
            mDB_zedd.UpdateAddKlients();
        }
        else
        {
         klients_add = mDB_zedd.getKlients(1);
        }
        final ArrayList<Klient_ob> klients_rd = mDB_zedd.getKlients(2);


// ID-ების გენერირება
        Connection con = null;
        PreparedStatement prepared = null;
        // Offsets added to local IDs so uploaded rows continue after the server's current maxima
        // for this key_rl.
        long zd_mx1 = -1,
                sq_mx1 = -1,
                zd_db_mx1 = -1,
                sq_db_mx1 = -1;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            try {
                con = DriverManager.getConnection(str_serv1, srv_log, srv_pasv);
                if (con != null) {

                    // Resets the upload mark on this device's waybills and goods, so afterwards
                    // srv_rd1>0 marks only rows inserted by this run; the totals query at the end
                    // relies on this.
                    prepared = con.prepareStatement("UPDATE " + bz1 + ".dbo.zedds SET srv_rd1=0 WHERE key_rl=" + k_rl2 + "; UPDATE " + bz1 + ".dbo.qseli SET srv_rd1=0 WHERE key_rl=" + k_rl2 + ";");
                    prepared.execute();

                    prepared = con.prepareStatement("SELECT MAX(ID) k_id FROM " + bz1 + ".dbo.zedds WHERE key_rl=" + k_rl2 );
                    prepared.setEscapeProcessing(true);
                    ResultSet rs = prepared.executeQuery();
                    while (rs.next()) {
                       // MAX over no matching rows is NULL, read as 0, so an empty table gives 1;
                       // the clamp below also covers a missing row.
                       zd_mx1 = rs.getLong(1) + 1;
                    }
                    zd_mx1 = zd_mx1 <1 ? 1 : zd_mx1;

                    prepared = con.prepareStatement("SELECT MAX(Zd_Id) k_id FROM " + bz1 + ".dbo.qseli WHERE key_rl=" + k_rl2 );
                    prepared.setEscapeProcessing(true);
                    rs = prepared.executeQuery();
                    while (rs.next()) {
                       sq_mx1 = rs.getLong(1) + 1;
                    }
                    sq_mx1 = sq_mx1 <1 ? 1 : sq_mx1;

                    // Waybill offset is the larger of the zedds.ID and qseli.Zd_Id maxima, so new
                    // Zd_Id values start past both. Example: zedds max 50 and Zd_Id max 57 give
                    // zd_mx1 58.
                    zd_mx1 = zd_mx1 < sq_mx1 ? sq_mx1 :zd_mx1 ;
                    sq_mx1 = -1 ;
                    // sq_mx1 was reset above and is reused here as the offset for goods row IDs.
                    prepared = con.prepareStatement("SELECT MAX(Id) k_id FROM " + bz1 + ".dbo.qseli WHERE key_rl=" + k_rl2 );
                    prepared.setEscapeProcessing(true);
                    rs = prepared.executeQuery();
                    while (rs.next()) {
                        sq_mx1 = rs.getLong(1) + 1;
                    }
                    sq_mx1 = sq_mx1 <1 ? 1 : sq_mx1;


                    prepared = con.prepareStatement("SELECT MAX(ID) k_id FROM " + bz1 + ".dbo.db_zedds WHERE key_rl=" + k_rl2 );
                    prepared.setEscapeProcessing(true);
                    rs = prepared.executeQuery();
                    while (rs.next()) {
                        zd_db_mx1 = rs.getLong(1) + 1;
                    }
                    zd_db_mx1 = zd_db_mx1 <1 ? 1 : zd_db_mx1;

                    prepared = con.prepareStatement("SELECT MAX(Zd_Id) k_id FROM " + bz1 + ".dbo.db_qseli WHERE key_rl=" + k_rl2);
                    prepared.setEscapeProcessing(true);
                    rs = prepared.executeQuery();
                    while (rs.next()) {
                        sq_db_mx1 = rs.getLong(1) + 1;
                    }
                    sq_db_mx1 = sq_db_mx1 <1 ? 1 : sq_db_mx1;
                    sq_db_mx1 = -1 ;

                    prepared = con.prepareStatement("SELECT MAX(Id) k_id FROM " + bz1 + ".dbo.db_qseli WHERE key_rl=" + k_rl2 );
                    prepared.setEscapeProcessing(true);
                    rs = prepared.executeQuery();
                    while (rs.next()) {
                        sq_db_mx1 = rs.getLong(1) + 1;
                    }

                    // Client keys are computed only when new clients will be inserted; this
                    // device's key band runs from key_rl*10000 to key_rl*10000+9999.
                    if(klients_add.size()>0 && !pref.getBoolean("serv",false)){

                        // The band comes from string concatenation: key_rl 2 gives BETWEEN 20000
                        // AND 29999, the same top as max_vl2.
                        prepared = con.prepareStatement("SELECT MAX(key_m) k_m FROM " + bz1 + ".dbo.klients WHERE key_m BETWEEN " + k_rl2 + "0000 AND " + k_rl2 + "9999");
                        prepared.setEscapeProcessing(true);
                        rs = prepared.executeQuery();
                        mix_vl = 1;
                        mix_vl2 = 1000000 + 10;
                        max_vl2 = new Long(k_rl2) * 10000 + 9999;
                        while (rs.next()) {
                            mix_vl = rs.getLong(1) + 1;
                        }

                        long kb_mx1 = mDB_zedd.getMax_id_rl(new Long(k_rl2), 1);
                        // The next key is the larger of the server's band maximum plus one and
                        // getMax_id_rl(...,1). Example: server 20015 gives 20016; local 20020
                        // wins, so mix_vl is 20020.
                        mix_vl = mix_vl < kb_mx1 ? kb_mx1 : mix_vl;

                        prepared = con.prepareStatement("SELECT MAX(key_m) k_m FROM " + bz1 + ".dbo.klients");
                        prepared.setEscapeProcessing(true);
                        rs = prepared.executeQuery();
                        while (rs.next()) {
                            mix_vl2 = rs.getLong(1) + 1;
                        }

                        long kb_mx2 = mDB_zedd.getMax_id_rl(new Long(k_rl2), 2);
                        // When mix_vl reaches the band top (29999 for key_rl 2) it falls back to
                        // the larger of the global key_m maximum plus one and getMax_id_rl(...,2).
                        mix_vl = mix_vl >= new Long(k_rl2) * 10000 + 9999 ? mix_vl2 < kb_mx2 ? kb_mx2 : mix_vl2 : mix_vl;

                    }

                }

            }  catch (SQLException e) {
                // Stage marker 1; the method returns this text right after the finally block, so
                // no later stage runs.
                rt_string = e.getMessage() + " 1 " + txt_crnt;
                e.printStackTrace();
            } finally {
                try {
                    if (prepared != null) prepared.close();
                    if (con != null) con.close();
                } catch (SQLException e) {
                    // A failure while closing is rethrown unchecked and leaves doInBackground
                    // instead of becoming a status string.
                    throw new RuntimeException(e.getMessage());
                }
            }
        } catch (ClassNotFoundException e) {
            rt_string = e.getMessage() + " 3 " + txt_crnt;
            e.printStackTrace();
        }
        if (rt_string.length() > 0) return rt_string;

        if(klients_add.size()>0 || klients_rd.size()>0) {
// კლიენტების შექმნა/რედაქტირება
            if (rt_string.length() == 0) {
                try {
                    Class.forName("net.sourceforge.jtds.jdbc.Driver");
                    con = null;
                    prepared = null;
                    try {
                        con = DriverManager.getConnection(str_serv1, srv_log, srv_pasv);
                        // Auto-commit is off so client inserts, edits and the local update commit
                        // or roll back as one unit.
                        con.setAutoCommit(false);
                        if (con != null) {

                            if (klients_add.size() > 0) {

                           // upd_klient_ids receives the start key, the global fallback and the
                           // band top; only an empty return leads to the insert, and any other
                           // return skips it without setting rt_string.
                           String rtt1 = mDB_zedd.upd_klient_ids(klients_add, mix_vl , mix_vl2 , max_vl2 );
                                if (rtt1.length() == 0){
                                txt_crnt ="დამატება ";

                                klients_add.clear();
                                // The add list is read again after upd_klient_ids, and the
                                // inserted key_m values come from this fresh list.
                                klients_add = mDB_zedd.getKlients(1);

                                // srv_rd1 is the literal 1, so the twelve placeholders follow the
                                // column list with srv_rd1 skipped.
                                prepared = con.prepareStatement("INSERT INTO " + bz1 + ".dbo.klients (key_m,key_kl,name_m,name_kl,misam,mobile,tel2,key_rl,key_rg,key_kt2,srv_rd1,shen_my,kat0) VALUES (?,?,?,?,?,?,?,?,?,?,1,?,?);");

                                for (Klient_ob item : klients_add )
                                 {
                                        txt_crnt="დამატება " + item.getID() + " : " +  item.getName_ob() + " : " +  item.getName_rs() + " : " +  item.getAdrress();
                                        prepared.setLong(1, item.getID());
                                        prepared.setString(2, item.getSn());
                                        prepared.setString(3, str_conv(item.getName_ob()));
                                        prepared.setString(4, str_conv(item.getName_rs()));
                                        prepared.setString(5, str_conv(item.getAdrress()));
                                        prepared.setString(6, str_conv(item.getMobile1()));
                                        prepared.setString(7, str_conv(item.getTel2()));
                                        prepared.setInt(8, new Integer(k_rl2));
                                        prepared.setInt(9, item.getKey_rg());
                                        prepared.setInt(10, item.getKey_kt2());
                                        prepared.setString(11, str_conv(item.getShen_my()));
                                        prepared.setInt(12, item.getKat0());
                                        prepared.addBatch();
                                    }
                                rez_ret = prepared.executeBatch();
                                if(prepared != null){prepared.close();}

                                int rt_cnt1 =0;
                                // Only positive update counts are counted, so a zero or
                                // Statement.SUCCESS_NO_INFO entry counts as a failed row.
                                for (int cr_rt : rez_ret) {if (cr_rt>0) {rt_cnt1++;} }
                                // The SQLException handler below turns this into the " 4 " status
                                // text.
                                if (rt_cnt1!=klients_add.size()) {con.rollback(); throw new SQLException("შეცდომა კლიენტის მონაცემების დამატებისას!");}

                                }
                            }

                            if (klients_rd.size() > 0) {
                                txt_crnt ="რედაქტირება ";
                                // Edits match on key_m equal to the local ID and add 2 to srv_rd1
                                // instead of overwriting it.
                                prepared = con.prepareStatement("UPDATE " + bz1 + ".dbo.klients SET key_kl=?,name_m=?,name_kl=?,misam=?,mobile=?,tel2=?,key_rl=?,key_rg=?,key_kt2=?,srv_rd1=srv_rd1+2,shen_my=?,kat0=? WHERE key_m=?;");

                                for (Klient_ob item : klients_rd )
                                {
                                    prepared.setString(1, item.getSn());
                                    txt_crnt="რედაქტირება " + item.getID() + " : " +  item.getName_ob() + " : " +  item.getName_rs() + " : " +  item.getAdrress();
                                    prepared.setString(2, str_conv(item.getName_ob()));
                                    prepared.setString(3, str_conv(item.getName_rs()));
                                    prepared.setString(4, str_conv(item.getAdrress()));
                                    prepared.setString(5, str_conv(item.getMobile1()));
                                    prepared.setString(6, str_conv(item.getTel2()));
                                    // key_rl is always set to this device's key, whatever the
                                    // client held.
                                    prepared.setInt(7, new Integer(k_rl2));
                                    prepared.setInt(8, item.getKey_rg());
                                    prepared.setInt(9, item.getKey_kt2());
                                    prepared.setString(10, str_conv(item.getShen_my()));
                                    prepared.setInt(11, item.getKat0());
                                    prepared.setLong(12, item.getID());
                                    prepared.addBatch();
                                }

                                rez_ret = prepared.executeBatch();
                                if(prepared != null){prepared.close();}

                                int rt_cnt1 =0;
                                for (int cr_rt : rez_ret) {if (cr_rt>0) {rt_cnt1++;} }
                                if (rt_cnt1!=klients_rd.size()) {con.rollback(); throw new SQLException("შეცდომა კლიენტის მონაცემების რედაქტირებისას!");}

                            }

                            // upd_post_SQl_srv_send(1) runs before commit; only a true result
                            // commits the server changes.
                            if (mDB_zedd.upd_post_SQl_srv_send(1)) {
                                con.commit();
                            } else {
                                con.rollback();
                                throw new SQLException("კლიენტის მონაცემების განახლება ვერ მოხერხდა");
                            }

                        }
                    } catch (SQLException e) {
                          // Rollback is attempted without letting its own failure hide the
                          // original error, which becomes stage marker 4.
                          try { if (con != null) con.rollback(); } catch (SQLException e1){e1.printStackTrace();}
                        rt_string = e.getMessage() + " 4 " + txt_crnt;
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            if (prepared != null) prepared.close();
                            if (con != null) con.close();
                        } catch (SQLException e) {throw new RuntimeException(e.getMessage());}
                    }
                } catch (ClassNotFoundException e) {
                    // Stage marker 6 covers a missing driver class in the client stage.
                    rt_string = e.getMessage() + " 6 " + txt_crnt;
                    e.printStackTrace();
                }
            }
        }

        // reads back the server keys of the sent clients
        if ((klients_add.size()>0 || klients_rd.size()>0) && rt_string.length() == 0) {
            try {
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                con = null;
                prepared = null;
                try {
                    con = DriverManager.getConnection(str_serv1, srv_log, srv_pasv);
                    if (con != null) {
                        String kl_sia1 ="";
                        String tbl_kl3 = bz1+".dbo.klients";

                        for (Klient_ob kl_ad1 : klients_add) {kl_sia1 += kl_ad1.getID() + ",";}
                        for (Klient_ob kl_ad1 : klients_rd) {kl_sia1 += kl_ad1.getID() + ",";}

                        // Drops the trailing comma; the list is not empty because the enclosing
                        // condition requires at least one client.
                        kl_sia1 = kl_sia1.substring(0, kl_sia1.length() - 1);

                        prepared = con.prepareStatement("SELECT key_m,key_kl FROM "+tbl_kl3+" WHERE key_m IN ("+ kl_sia1 +")" );
                        ArrayList<Klient_ob> klients_new = new ArrayList<Klient_ob>() ;

                        prepared.setEscapeProcessing(true);
                        ResultSet rs = prepared.executeQuery();
                        while (rs.next()) {
                            Klient_ob cr_kl1 = new Klient_ob();
                            cr_kl1.setID(rs.getLong(1));
                            // The server's key_kl is stored in the sn field of each returned
                            // client.
                            cr_kl1.setSn(rs.getString(2));
                            klients_new.add(cr_kl1);
                        }

                      // The result of atv_kl_shem becomes the status; a non-empty value ends the
                      // run after this block.
                      rt_string =  mDB_zedd.atv_kl_shem(klients_new,klients_add,klients_rd);
                    }

                } catch (SQLException e) {
                    // Stage markers 7 and 9 belong to this read-back stage.
                    rt_string = e.getMessage() +" 7 " + txt_crnt;
                    e.printStackTrace();
                } finally {
                    try {
                        if (prepared != null) prepared.close();
                        if (con != null) con.close();
                    } catch (SQLException e) {
                        throw new RuntimeException(e.getMessage());
                    }
                }
            } catch (ClassNotFoundException e) {
                rt_string = e.getMessage() + " 9 "  + txt_crnt;
                e.printStackTrace();
            }

            if (rt_string.length()>0) return rt_string;
        }

        // Pending waybills and goods are read only after the client stages have finished.
        ArrayList<Cur_zedd_ob> zedds_add = mDB_zedd.getZedds(1);
        ArrayList<Goods1> goods_add = mDB_zedd.get_saqon_srv(1);

        if (rt_string.length()>0) return rt_string;
        // Nothing pending at all returns a fixed message; clients sent with no waybills returns
        // empty, meaning success, and goods are never sent without a waybill.
        if (zedds_add.size() == 0 && klients_add.size() == 0 && klients_rd.size() == 0) return "ასატვირთი ჩანაწერები არ არის";
        if (zedds_add.size() == 0) return "";
        // uploads the waybills and their goods
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            con = null;
            prepared = null;
            try {
                con = DriverManager.getConnection(str_serv1, srv_log, srv_pasv);
                // Auto-commit is off so waybills, goods and the local update commit or roll back
                // together.
                con.setAutoCommit(false);
                if (con != null) {
                    String SQL;

                    if (zedds_add.size() > 0) {
                        txt_crnt ="ზედნადების დამატება ";
                        SQL = "INSERT INTO "+bz1+".dbo.zedds (ID,key_rl,W_NUMBER,FULL_AMOUNT,COMMENT,STATUS,key_m,date1,tanxa,type1,rsge,dlt1,key_dg,arx,time_cr,srv_rd1) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,1);";
                        // Both branches bind the same fifteen values; this one also asks for
                        // generated keys and prints them to standard output.
                        if(Build.VERSION.SDK_INT >= 100) {

                            txt_crnt ="ზედნადების დამატება 2 ";
                            prepared = con.prepareStatement(SQL,Statement.RETURN_GENERATED_KEYS );
                            Cur_zedd_ob item;
                            // Rows are bound from last to first; the server ID is id1 plus zd_mx1,
                            // so with zd_mx1 58 a local id1 of 3 becomes 61. dlt1 is fixed at 1,
                            // arx at 0 and srv_rd1 at 1.
                            for (int cru= zedds_add.size()-1 ; cru >= 0; cru--) {
                                item = zedds_add.get(cru);
                                prepared.setLong(1, item.getId1() + zd_mx1);
                                prepared.setInt(2, new Integer(k_rl2));
                                prepared.setString(3, str_conv(item.getZd_nom1()));
                                prepared.setDouble(4, item.getTanxit1());
                                prepared.setString(5, str_conv(item.getComment()));
                                prepared.setInt(6, item.getStatus1());
                                prepared.setLong(7, item.getKey_m());
                                prepared.setString(8, dt_format.format(item.getDate1()));
                                prepared.setDouble(9, item.getTanxa1());
                                prepared.setInt(10, item.getType3());
                                prepared.setLong(11, item.getRsge());
                                prepared.setInt(12, 1);
                                prepared.setLong(13, item.getKey_dg());
                                prepared.setInt(14, 0);
                                prepared.setString(15, dt_Fullformat.format(item.getCr_time()));
                                prepared.addBatch();
                            }
                            rez_ret = prepared.executeBatch();

                        final ResultSet rs = prepared.getGeneratedKeys();
                        while (rs.next()) {
                            final ResultSetMetaData rsMetaData = rs.getMetaData();
                            final int numberOfColumns = rsMetaData.getColumnCount();
                            for (int i1 = 1; i1 <= numberOfColumns; i1++) {
                                final String columnValue = rs.getString(i1);
                                System.out.println("key " + i1 + " is " + columnValue);
                            }
                        }
                    }
                        else {

                            prepared = con.prepareStatement(SQL);
                            Cur_zedd_ob item;
                            for (int cru= zedds_add.size()-1 ; cru >= 0; cru--) {
                                item = zedds_add.get(cru);
                                prepared.setLong(1, item.getId1() + zd_mx1);
                                prepared.setInt(2, new Integer(k_rl2));
                                prepared.setString(3, str_conv(item.getZd_nom1()));
                                prepared.setDouble(4, item.getTanxit1());
                                prepared.setString(5, str_conv(item.getComment()));
                                prepared.setInt(6, item.getStatus1());
                                prepared.setLong(7, item.getKey_m());
                                prepared.setString(8, dt_format.format(item.getDate1()));
                                prepared.setDouble(9, item.getTanxa1());
                                prepared.setInt(10, item.getType3());
                                prepared.setLong(11, item.getRsge());
                                prepared.setInt(12, 1);
                                prepared.setLong(13, item.getKey_dg());
                                prepared.setInt(14, 0);
                                prepared.setString(15, dt_Fullformat.format(item.getCr_time()));
                                prepared.addBatch();
                            }
                            rez_ret = prepared.executeBatch();

                        }
                    if (prepared != null) prepared.close();

                        int rt_cnt1 =0;
                        for (int cr_rt : rez_ret) {if (cr_rt>0) {rt_cnt1++;} }
                        // The batch is accepted only when every waybill reported a positive count;
                        // otherwise the transaction is rolled back and the handler reports marker
                        // 10.
                        if (rt_cnt1!=zedds_add.size()) {con.rollback(); throw new SQLException("შეცდომა ზედნადების მონაცემების დამატებისას!");}


                    }

                    if (goods_add.size() > 0) {
                        txt_crnt ="საქონლის დამატება ";
                        SQL = "INSERT INTO "+bz1+".dbo.qseli (ID,Zd_Id,key_rl,key_p,rsge,raod,prise2,tanxa_2,srv_rd1,nsh1,STATUS,arx) VALUES (?,?,?,?,?,?,?,?,?,?,?,?);";

                        prepared = con.prepareStatement(SQL);
                        for (Goods1 item : goods_add ) {
                            // Goods IDs shift by sq_mx1 and Zd_Id shifts by the same zd_mx1 as the
                            // waybills, so a goods row with key_srv 3 points at waybill 61 in the
                            // example above.
                            prepared.setLong(1, item.getId() + sq_mx1);
                            prepared.setLong(2, item.getKey_srv() +zd_mx1);
                            prepared.setInt(3, new Integer(k_rl2));
                            prepared.setLong(4, item.getKey_p());
                            prepared.setLong(5, item.getRsge());
                            prepared.setDouble(6, item.getRaod());
                            prepared.setDouble(7, item.getPrice());
                            prepared.setDouble(8, item.getTanxit());
                            prepared.setInt(9, 1);
                            // nsh1 is -1 for a status of 0 or more and 0 for a negative status;
                            // STATUS itself is copied.
                            prepared.setInt(10, item.getStatus1() >= 0 ? -1 : 0);
                            prepared.setInt(11, item.getStatus1());
                            prepared.setInt(12, 0);
                            prepared.addBatch();
                        }
                        rez_ret = prepared.executeBatch();
                        if(prepared != null) prepared.close();

                        int rt_cnt1 =0;
                        for (int cr_rt : rez_ret) {if (cr_rt>0) {rt_cnt1++;} }
                        if (rt_cnt1!=goods_add.size()) {con.rollback(); throw new SQLException("შეცდომა ზედნადების საქონლის მონაცემების დამატებისას!");}
                    }

                    // As with clients, the local update with flag 2 must succeed before the server
                    // transaction is committed.
                    if (mDB_zedd.upd_post_SQl_srv_send(2)) {
                        con.commit();
                    } else {
                        con.rollback();
                        throw new SQLException("შეცდომა მონაცემების განახლებისას");
                    }
                }
            } catch (SQLException e) {

                try { if (con != null) con.rollback();} catch (SQLException e1) {e1.printStackTrace();}
                // Stage markers 10 and 12 cover the waybill and goods stage.
                rt_string = e.getMessage() +" 10 " + txt_crnt;
                e.printStackTrace();
            } finally {
                try {
                    if (prepared != null) prepared.close();
                    if (con != null) con.close();
                } catch (SQLException e) {
                    throw new RuntimeException(e.getMessage());
                }
            }
        } catch (ClassNotFoundException e) {
            rt_string = e.getMessage() + " 12 "  + txt_crnt;
            e.printStackTrace();
        }
        if (rt_string.length()>0) return rt_string;
        // totals of the uploaded waybills and the clients they refer to
  try {
      Class.forName("net.sourceforge.jtds.jdbc.Driver");
      con = null;
      prepared = null;
      try {
          con = DriverManager.getConnection(str_serv1, srv_log, srv_pasv);
          if (con != null) {
              double tnx2 = 0, tnx0 = 0, rd1 = 0 ;
              int rd3 = 0 ;

              String tbl_zd3 = bz1+".dbo.zedds";
              String tbl_qs3 = bz1+".dbo.qseli";
              String tbl_kl3 = bz1+".dbo.klients";


              // Sums goods tanxa_2, waybill tanxa and quantity raod per waybill, then over all
              // waybills, and counts the waybills; only non-archived rows of this key_rl with
              // srv_rd1>0 count, and waybills without goods rows drop out through the inner join.
              prepared = con.prepareStatement("SELECT sum(tanxa_2) tanxa_2,sum(tanxa) tanxa,sum(raod) raod,count(id) rd1 FROM (SELECT id,sum(tanxa_2) tanxa_2,sum(tanxa) tanxa,sum(raod) raod FROM (SELECT a.ID,a.tanxa,b.tanxa_2,b.raod FROM "+tbl_zd3+" as a INNER JOIN "+tbl_qs3+" as b on a.id=b.Zd_Id and a.key_rl=b.key_rl where a.key_rl="+k_rl2+" and a.arx=0 and b.arx=0 AND a.srv_rd1>0) as c group by id) as d");
              prepared.setEscapeProcessing(true);
              ResultSet rs = prepared.executeQuery();
              // An aggregate without GROUP BY returns one row; NULL sums are read as 0.
              while (rs.next()) {
                  tnx2 = rs.getDouble(1);
                  tnx0 = rs.getDouble(2);
                  rd1 = rs.getDouble(3);
                  rd3 = rs.getInt(4);
              }

              // Lists each distinct client key_m of the marked waybills with its key_kl, or empty
              // text when no client row matches, ordered by key_m.
              prepared = con.prepareStatement("SELECT a.key_m,ISNULL(b.key_kl,'') as key_kl FROM (SELECT key_m FROM "+tbl_zd3+" WHERE key_rl="+k_rl2+" AND arx=0 AND srv_rd1>0 GROUP BY key_m) AS a LEFT JOIN "+tbl_kl3+" AS b ON a.key_m=b.key_m ORDER BY a.key_m");
              // klients_add is reused as the result list, since its earlier contents are no longer
              // needed.
              klients_add.clear();
              prepared.setEscapeProcessing(true);
              rs = prepared.executeQuery();
              while (rs.next()) {
                  Klient_ob cr_kl1 = new Klient_ob();
                  cr_kl1.setID(rs.getLong(1));
                  cr_kl1.setSn(rs.getString(2));
                  klients_add.add(cr_kl1);
              }
             // The result of atv_shem is the final status returned to onPostExecute.
             rt_string =  mDB_zedd.atv_shem(tnx2,tnx0,rd1,rd3,klients_add);
          }

      } catch (SQLException e) {
          // Stage markers 13 and 15 cover the totals stage.
          rt_string = e.getMessage() +" 13 "  + txt_crnt;
          e.printStackTrace();
      } finally {
          try {
              if (prepared != null) prepared.close();
              if (con != null) con.close();
          } catch (SQLException e) {
              throw new RuntimeException(e.getMessage());
          }
      }
  } catch (ClassNotFoundException e) {
      rt_string = e.getMessage() + " 15 "  + txt_crnt;
      e.printStackTrace();
  }



        return rt_string;
}
    @Override
    protected void onPostExecute(String result) {
       // Runs on the UI thread and passes on the status: empty for success, otherwise a message
       // ending with a stage number and step text.
       ret_proc.Return_SQL_s_req(result);
    }

    /**
     * Lookup table of 33 values for str_conv, filled by the instance initializer below.
     */
    int[] GeoT = new int[33];

    {
        GeoT[0]=192;
        GeoT[1]=193;
        GeoT[2]=194;
        GeoT[3]=195;
        GeoT[4]=196;
        GeoT[5]=197;
        GeoT[6]=198;
        GeoT[7]=200;
        GeoT[8]=201;
        GeoT[9]=202;
        GeoT[10]=203;
        GeoT[11]=204;
        GeoT[12]=205;
        GeoT[13]=207;
        GeoT[14]=208;
        GeoT[15]=209;
        GeoT[16]=210;
        GeoT[17]=211;
        GeoT[18]=212;
        GeoT[19]=214;
        GeoT[20]=215;
        GeoT[21]=216;
        GeoT[22]=217;
        GeoT[23]=218;
        GeoT[24]=219;
        GeoT[25]=220;
        GeoT[26]=221;
        GeoT[27]=222;
        GeoT[28]=223;
        GeoT[29]=224;
        GeoT[30]=225;
        GeoT[31]=227;
        GeoT[32]=228;
    }

    /**
     * Every text column sent to the server goes through this overload with cor_kod 848.
     */
    protected String str_conv(String txt) {
        return str_conv(txt,848);
    }
    /**
     * Null becomes empty text and the rest is trimmed; each char whose code lies from 4304 to 4336
     * becomes GeoT[code-4304]+cor_kod, and any other char is kept. Example: 4303 gives offset -1
     * and 4337 gives 33, so both stay unchanged.
     */
    protected String str_conv(String txt,int cor_kod) {
        String strt1 = txt !=null ? txt :"";
        char[] txt_char = strt1.trim().toCharArray();
        int ck1;
        for (int i = 0; i < txt_char.length ;i++) {
            ck1 = txt_char[i] - 4304;
            if(ck1>=0 && ck1<33 )  txt_char[i] = (char) (GeoT[ck1] + cor_kod);
        }
        return new String(txt_char);
    }
}
