/*
 * Pulls a distributor's reference and working data from a SQL Server database through the jTDS
 * driver on a background thread and hands it to the local store. The constructor reads the shared
 * preferences and fills the GeoT table that str_conv uses to re-map text read from the server.
 * doInBackground runs a fixed sequence of queries, filling the instance lists and the mt_mon
 * header, writes header flags back to preferences, then calls DB_Satransp.save_momc_kt2 and, only
 * if that returns an empty string, chamot. The returned text, either collected error messages or
 * the store's result, reaches ret_proc through onPostExecute on the UI thread.
 */
package app.ge.mgs.distribucia.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ge.mgs.distribucia.db.DB_Satransp;
import app.ge.mgs.distribucia.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucia.ob.Cur_zedd_ob;
import app.ge.mgs.distribucia.ob.Goods1;
import app.ge.mgs.distribucia.ob.Klient_ob;
import app.ge.mgs.distribucia.ob.List_1_ob;
import app.ge.mgs.distribucia.ob.List_2_ob;
import app.ge.mgs.distribucia.ob.List_dc_2;
import app.ge.mgs.distribucia.ob.Region_ob;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The three type arguments mean the task takes String parameters, reports no progress and returns
 * a String, which onPostExecute forwards.
 */
public class AsyncRequest extends AsyncTask <String , Void ,String>{

    /**
     * This must be assigned before the task runs, because onPostExecute calls it without a null
     * check.
     */
    public Ret_SQL_s_req ret_proc=null;
    /**
     * Holds the header from the mtavari query, and its goods list is set later from the qseli
     * query; each mtavari row overwrites these fields, so the last row read wins.
     */
    Cur_zedd_ob mt_mon = new Cur_zedd_ob( );
    ArrayList<Klient_ob> klient_obs = new ArrayList<Klient_ob>();
    /**
     * The 229 slots cover indices 0..228, which is exactly the highest code str_conv can look up;
     * index 0 keeps its default 0.
     */
    int[] GeoT = new int[229];
    /**
     * These lists are filled by doInBackground and passed whole to DB_Satransp, so an instance is
     * meant to be executed once.
     */
    ArrayList<Goods1> goods_all = new ArrayList<Goods1>( );
    ArrayList<Goods1> sk_nashti = new ArrayList<Goods1>( );
    ArrayList<List_2_ob> goods_dgs = new ArrayList<List_2_ob>( );
    ArrayList<List_2_ob> momc_kt2s = new ArrayList<List_2_ob>( );
    ArrayList<List_dc_2> price_sabs = new ArrayList<List_dc_2>( );
    ArrayList<List_dc_2> pric_gr = new ArrayList<List_dc_2>( );
    ArrayList<List_dc_2> pric_grs = new ArrayList<List_dc_2>( );
    ArrayList<Region_ob> Regions = new ArrayList<Region_ob>( );
    ArrayList<List_1_ob> mxareObs = new ArrayList<List_1_ob>( );
    ArrayList<List_2_ob> goods_pjs = new ArrayList<List_2_ob>( );

    private final Context mContext;
    /**
     * These are static, so every instance shares them, and each new instance replaces pref in its
     * constructor.
     */
    protected static SharedPreferences pref;
    protected static SharedPreferences.Editor edit1;

    protected static final SimpleDateFormat geo_format=new SimpleDateFormat("dd.MM.yyyy", Locale.ENGLISH);


    /**
     * The settings file "My_settings" supplies the server address, credentials, database name and
     * the key_rl filter used by doInBackground.
     */
    public AsyncRequest(Context mContext_new){mContext=mContext_new; pref=mContext.getSharedPreferences("My_settings",Context.MODE_PRIVATE);
        // Starts with an identity mapping, so any code that the rows below do not override maps to
        // itself.
        for(int c=1;c<229;c++) GeoT[c]=c;
        // codes 192..228 map to the Georgian letters U+10D0..U+10F0
        GeoT[0xC0]=4304;  GeoT[0xC1]=4305;  GeoT[0xC2]=4306;  GeoT[0xC3]=4307;  GeoT[0xC4]=4308;  GeoT[0xC5]=4309;  GeoT[0xC6]=4310;
        // Codes 0xC7, 0xCE, 0xD5 and 0xE2 are not listed in these rows, so str_conv turns those
        // four into the shifted code itself; the other 33 codes receive consecutive values
        // 4304..4336.
        GeoT[0xC8]=4311;  GeoT[0xC9]=4312;  GeoT[0xCA]=4313;  GeoT[0xCB]=4314;  GeoT[0xCC]=4315;  GeoT[0xCD]=4316;  GeoT[0xCF]=4317;
        GeoT[0xD0]=4318;  GeoT[0xD1]=4319;  GeoT[0xD2]=4320;  GeoT[0xD3]=4321;  GeoT[0xD4]=4322;  GeoT[0xD6]=4323;  GeoT[0xD7]=4324;
        GeoT[0xD8]=4325;  GeoT[0xD9]=4326;  GeoT[0xDA]=4327;  GeoT[0xDB]=4328;  GeoT[0xDC]=4329;  GeoT[0xDD]=4330;  GeoT[0xDE]=4331;
        GeoT[0xDF]=4332;  GeoT[0xE0]=4333;  GeoT[0xE1]=4334;  GeoT[0xE3]=4335;  GeoT[0xE4]=4336; }
    @Override
    protected String doInBackground(String... params) {
        Connection con = null;
        ResultSet rs = null;
        // Collects error messages; an empty value after the try block is what allows the data to
        // be saved.
        String rezult="";
        boolean car_ucxo, car_ucxo2, md_ucxo, md_ucxo2;
        int st_dist_type;
        String k_rl1, st_car2, st_md2, md_st2_nm;
        ArrayList<Goods1> goods1 = new ArrayList<Goods1>( );
        int kk_key_momw=0;
        String str_serv1, bz1, str_log, str_pasv;
        try {Class.forName("net.sourceforge.jtds.jdbc.Driver");
            str_log=pref.getString("srv_user", "");
            str_pasv=pref.getString("srv_pass", "");
            bz1=pref.getString("srv_baza", "");
            str_serv1="jdbc:jtds:sqlserver://"+pref.getString("srv_IP", "")+":"+pref.getString("srv_port", "")+"/"+bz1+
                    (pref.getString("srv_instance", "").trim().length()==0? "":";instance="+pref.getString("srv_instance", "").trim())+";";
            // Defaults to "2" when unset; the value "0" takes a separate branch further down that
            // saves only the client and catalog data.
            k_rl1 = pref.getString("key_rl", "2");
            con = DriverManager.getConnection(str_serv1, str_log, str_pasv);
            if (con!=null){
                // The database name is joined into the SQL text because a bound parameter cannot
                // name a database; only key_rl is bound. Only clients with a non-archived valebi
                // row for that key_rl are returned.
                String txt3 = "SELECT a.key_m,a.key_kl,a.name_m,a.name_kl,a.misam,a.mobile,a.tel2,a.city,b.key_dg,b.vali1,a.key_rl,a.key_rg,a.key_kt2,b.key_rl2,a.shen_my,a.shen_srv,a.fasd,a.inv_sia,a.sab_fasi,a.sb_price,a.key_pgr,a.maxvali,a.fli_blk,a.kat0 FROM "+bz1+".dbo.klients AS a INNER JOIN (SELECT * FROM "+
                        bz1+".dbo.valebi WHERE arx=0 AND key_rl=?) AS b ON a.key_m=b.key_m ";
                PreparedStatement prepared = con.prepareStatement(txt3);
                prepared.setEscapeProcessing(true);
                prepared.setString(1, k_rl1);
                rs = prepared.executeQuery();
                while (rs.next()){
                    Klient_ob cr_kl1=new Klient_ob();
                    cr_kl1.setID(rs.getLong(1)); cr_kl1.setSn(rs.getString(2)); cr_kl1.setName_ob(str_conv(rs.getString(3))); cr_kl1.setName_rs(str_conv(rs.getString(4)));
                    cr_kl1.setAdrress(str_conv(rs.getString(5))); cr_kl1.setMobile1(str_conv(rs.getString(6))); cr_kl1.setTel2(str_conv(rs.getString(7))); cr_kl1.setCity1(str_conv(rs.getString(8)));
                    cr_kl1.setKey_dg(rs.getInt(9)); cr_kl1.setVali(rs.getDouble(10));
                    // With key_rl "0" the client's key comes from the valebi column key_rl2
                    // (column 14); otherwise it comes from klients.key_rl (column 11).
                    if (new Integer(k_rl1)==0) cr_kl1.setKey_rl(rs.getInt(14)); else cr_kl1.setKey_rl(rs.getInt(11));
                    cr_kl1.setKey_rg(rs.getInt(12)); cr_kl1.setKey_kt2(rs.getInt(13));
                    cr_kl1.setShen_my(str_conv(rs.getString(15))); cr_kl1.setShen_srv(str_conv(rs.getString(16))); cr_kl1.setFasd(rs.getDouble(17));
                    // Each optional column is read inside its own try, so a failing read sets a
                    // default ("" or 0) for that column only and the rest of the row is kept.
                    try{cr_kl1.setInv_sia(rs.getString(18));} catch(Exception e){cr_kl1.setInv_sia("");}
                    try{cr_kl1.setSb_price(rs.getInt(20));} catch(Exception e){cr_kl1.setSb_price(0);}
                    try{cr_kl1.setSab_fasi(rs.getInt(19));} catch(Exception e){cr_kl1.setSab_fasi(0);}
                    try{cr_kl1.setKey_pgr(rs.getInt(21));} catch(Exception e){cr_kl1.setKey_pgr(0);}
                    try{cr_kl1.setMaxvali(rs.getDouble(22));} catch(Exception e){cr_kl1.setMaxvali(0);}
                    try{cr_kl1.setFli_blk(rs.getInt(23));} catch(Exception e){cr_kl1.setFli_blk(0);}
                    try{cr_kl1.setKat0(rs.getInt(24));} catch(Exception e){cr_kl1.setKat0(0);}
                    klient_obs.add(cr_kl1);
                }
                // Each catalog query keeps only rows with dlt1=1 and a positive key.
                txt3 = "SELECT key_pj,NAME,enb1 FROM "+bz1+".dbo.pr_jg WHERE dlt1=1 AND key_pj>0";
                prepared = con.prepareStatement(txt3); prepared.setEscapeProcessing(true);
                rs=prepared.executeQuery();
                while (rs.next()){
                    List_2_ob gd_pj1=new List_2_ob(); gd_pj1.setID(rs.getInt(1)); gd_pj1.setName(str_conv(rs.getString(2))); gd_pj1.setEnb1(rs.getInt(3));
                    goods_pjs.add(gd_pj1);
                }
                txt3 = "SELECT key_dg,NAME,enb1 FROM "+bz1+".dbo.goods_dg WHERE dlt1=1 AND key_dg>0";
                prepared=con.prepareStatement(txt3); prepared.setEscapeProcessing(true); rs =prepared.executeQuery();
                while (rs.next()){
                    List_2_ob gd_dg1=new List_2_ob();
                    gd_dg1.setID(rs.getInt(1)); gd_dg1.setName(str_conv(rs.getString(2))); gd_dg1.setEnb1(rs.getInt(3));
                    goods_dgs.add(gd_dg1);
                }
                // key_kl is stored through setName after str_conv, not as a number; setEnb1(1)
                // matches the enb1=1 filter.
                txt3 ="SELECT key_ps,key_kl,key_p,price,k_price FROM "+bz1+".dbo.price_sab WHERE key_p>0 AND enb1=1";
                prepared=con.prepareStatement(txt3); prepared.setEscapeProcessing(true); rs =prepared.executeQuery();
                while (rs.next()){
                    List_dc_2 pric_sab=new List_dc_2(); pric_sab.setID(rs.getInt(1));
                    pric_sab.setName(str_conv(rs.getString(2))); pric_sab.setKey_p(rs.getInt(3));
                    pric_sab.setPrice(rs.getDouble(4)); pric_sab.setK_price(rs.getDouble(5));
                    pric_sab.setEnb1(1); price_sabs.add(pric_sab);
                }
                txt3 ="SELECT id,key_gr,key_p,price FROM "+bz1+".dbo.pric_gr WHERE enb1=1";
                prepared=con.prepareStatement(txt3); prepared.setEscapeProcessing(true); rs =prepared.executeQuery();
                while (rs.next()){
                    List_dc_2 pric_g1=new List_dc_2(); pric_g1.setID(rs.getInt(1)); pric_g1.setKey_gr(rs.getInt(2)); pric_g1.setKey_p(rs.getInt(3)); pric_g1.setPrice(rs.getDouble(4)); pric_g1.setEnb1(1);
                    pric_gr.add(pric_g1);
                }
                txt3="SELECT key_gr,name,mokle FROM "+bz1+".dbo.pric_grs WHERE enb1=1";
                prepared=con.prepareStatement(txt3); prepared.setEscapeProcessing(true); rs =prepared.executeQuery();
                while(rs.next()){
                    List_dc_2 pric_gr2=new List_dc_2(); pric_gr2.setID(rs.getInt(1));
                    pric_gr2.setName(str_conv(rs.getString(2))); pric_gr2.setMokle(str_conv(rs.getString(3))); pric_gr2.setEnb1(1);
                    pric_grs.add(pric_gr2);
                }
                txt3="SELECT kat2,name_eng,name FROM "+bz1+".dbo.momc_kt2 WHERE kat2>0";
                prepared=con.prepareStatement(txt3); prepared.setEscapeProcessing(true); rs =prepared.executeQuery();
                while (rs.next()){
                    List_2_ob momc_kt2=new List_2_ob(); momc_kt2.setID(rs.getInt(1)); momc_kt2.setName_eng(str_conv(rs.getString(2))); momc_kt2.setName(str_conv(rs.getString(3)));
                    momc_kt2s.add(momc_kt2);
                }
                // Regions and mxare are read with no filter, so disabled regions arrive with their
                // enb1 value.
                txt3="SELECT key_rg,key_mx,name,enb1 FROM "+bz1+".dbo.region";
                prepared=con.prepareStatement(txt3); prepared.setEscapeProcessing(true); rs =prepared.executeQuery();
                while (rs.next()){
                    Region_ob region = new Region_ob();
                    region.setKey_rg(rs.getInt(1)); region.setKey_mx(rs.getInt(2)); region.setName(str_conv(rs.getString(3))); region.setEnb1(rs.getInt(4));
                    Regions.add(region);
                }
                txt3="SELECT key_mx,name FROM "+bz1+".dbo.mxare";
                prepared=con.prepareStatement(txt3); prepared.setEscapeProcessing(true); rs =prepared.executeQuery();
                while (rs.next()){
                    List_1_ob mxare = new List_1_ob();
                    mxare.setID(rs.getInt(1)); mxare.setName(str_conv(rs.getString(2)));
                    mxareObs.add(mxare);
                }
                // In this branch the mtavari, qseli and goods queries are skipped, so mt_mon,
                // goods_all and sk_nashti reach chamot in their initial state. The return inside
                // the try still runs the finally block that closes the connection.
                if (new Integer(k_rl1)==0){
                    DB_Satransp db_satransp=new DB_Satransp(mContext);
                    String savr=db_satransp.save_momc_kt2(momc_kt2s,Regions,mxareObs);
                    if(savr.length()>0) return savr;
                    savr=db_satransp.chamot(mt_mon, klient_obs, goods_all, goods_pjs,
                            goods_dgs, sk_nashti, price_sabs, pric_gr,pric_grs);
                    return savr;
                }
                txt3 ="SELECT zd_id,date,zd_nom,rsge,name_rl,real_tp,car_nom1,car_nom2,drv1_SN,drv2_SN,misam,key_sk,drv1_nm,drv2_nm,drv1_ucxo,drv2_ucxo," +
                        "car1_ucxo,car2_ucxo,av_gad,dabr_kont,dabr_shenax,obieqt,datv_viz,datv_tp,k_rg,fasd_neb,nash_knt,gad_neb,as_fasi_vz1,inv_id_rd,dabr_ws,key_mn1,key_mn2,key_md1,key_md2,key_momw,flg_ang_nom,ang_nom,kat0 FROM "+
                        bz1+".dbo.mtavari WHERE arx=0 AND key_rl=?";
                prepared = con.prepareStatement(txt3); prepared.setEscapeProcessing(true);
                prepared.setString(1, k_rl1); rs = prepared.executeQuery();
                // These defaults are what gets written to preferences when the mtavari query
                // returns no rows.
                md_ucxo=false; md_ucxo2=false; car_ucxo=false; car_ucxo2=false;
                st_car2 =""; st_md2=""; st_dist_type=0; md_st2_nm="";
                edit1=pref.edit();
                // Each row overwrites mt_mon and the editor values, so only the last row's data is
                // committed.
                while (rs.next()) {
                    mt_mon.setId1(rs.getLong(1));
                    mt_mon.setZd_nom1(str_conv(rs.getString(3))); mt_mon.setRsge(rs.getLong(4));
                    mt_mon.setComment(str_conv(rs.getString(5)));
                    st_dist_type=rs.getInt(6);
                    mt_mon.setCar1(str_conv(rs.getString(7))); st_car2=str_conv(rs.getString(8));
                    mt_mon.setDr_sn1(str_conv(rs.getString(9)));
                    mt_mon.setDr_nm1(str_conv(rs.getString(13)));
                    st_md2=str_conv(rs.getString(10));
                    md_st2_nm=str_conv(rs.getString(14));
                    mt_mon.setAddress(str_conv(rs.getString(11))); mt_mon.setKey_m(rs.getInt(12));
                    mt_mon.setDate1(rs.getDate(2));
                    md_ucxo=(rs.getInt(15) != 0); md_ucxo2=(rs.getInt(16) != 0); car_ucxo=(rs.getInt(17) != 0); car_ucxo2=(rs.getInt(18) != 0);
                    // If any read in this block fails, the puts already made for that row stay in
                    // the editor and the rest are skipped silently.
                    try {
                        edit1.putBoolean("avt_gadaxda", (rs.getInt(19) != 0));
                        edit1.putBoolean("dabr_knt", (rs.getInt(20) != 0));
                        edit1.putBoolean("dbr_shenax", (rs.getInt(21) != 0));
                        edit1.putBoolean("obieqtis_tipi", (rs.getInt(22) != 0));
                        edit1.putBoolean("datv_viz", (rs.getInt(23) != 0));
                        edit1.putBoolean("datv_tp", (rs.getInt(24) != 0));
                        edit1.putBoolean("region_add_address", (rs.getInt(25) != 0));
                        edit1.putBoolean("fasd_neb", (rs.getInt(26) != 0));
                        edit1.putBoolean("nash_kntx", (rs.getInt(27) != 0));
                        edit1.putBoolean("gad_neb", (rs.getInt(28) != 0));
                        edit1.putBoolean("as_fasi_vz1", (rs.getInt(29) != 0));
                        edit1.putBoolean("inv_id_rd", (rs.getInt(30) != 0));
                        edit1.putBoolean("dabr_ws", (rs.getInt(31) != 0));
                        edit1.putInt("key_mn1", rs.getInt(32));
                        edit1.putInt("key_mn2", rs.getInt(33));
                        edit1.putInt("key_md1", rs.getInt(34));
                        edit1.putInt("key_md2", rs.getInt(35));
                        kk_key_momw = rs.getInt(36);
                        // kl2_gadagzavna is true only for a positive key_momw; zero or negative
                        // values give false.
                        if (kk_key_momw>0) edit1.putBoolean("kl2_gadagzavna",true); else edit1.putBoolean("kl2_gadagzavna",false);
                        // Unlike the other flags, which treat any nonzero value as true, this one
                        // is true only when the column equals exactly 1.
                        edit1.putBoolean("ang_nom_view",(rs.getInt(37)==1));
                        // A null text becomes "" so the stored string is never null.
                        edit1.putString("ang_nom_text",rs.getString(38)==null ? "" : rs.getString(38).trim());
                        edit1.putInt("obieqtis_kateg", rs.getInt(39));
                    }catch(Exception e){}
                }
                // Failures here are ignored so that the settings below are still written.
                try{
                    edit1.putString("mdg_tin",mt_mon.getDr_sn1()); edit1.putString("car",mt_mon.getCar1().trim());
                } catch(Exception e){}
                try{
                    edit1.putString("mdg_tin2",st_md2.trim()); edit1.putString("car2",st_car2.trim());
                } catch(Exception e){}
                // The date is stored as day.month.year, for example 05.03.2024 → "05.03.2024" with
                // the dd.MM.yyyy pattern.
                edit1.putString("st_ch_nomeri",mt_mon.getZd_nom1().trim()); edit1.putString("st_ch_date",geo_format.format(mt_mon.getDate1()));
                edit1.putInt("rlz_type",st_dist_type); edit1.putString("key_sk",String.valueOf(mt_mon.getKey_m())); edit1.putString("misam_st",mt_mon.getAddress().trim());
                edit1.putString("mdg_name",mt_mon.getDr_nm1()); edit1.putString("mdg_name2",md_st2_nm);
                edit1.putBoolean("car_ucxo",car_ucxo); edit1.putBoolean("car2_ucxo",car_ucxo2); edit1.putBoolean("mdz_ucxo",md_ucxo); edit1.putBoolean("md_ucxo2",md_ucxo2);
                // commit writes synchronously; this is acceptable because the call already runs on
                // the background thread.
                edit1.commit();
                // The subquery sums raod*nsh1 per product, and the join attaches that total to
                // every qseli row of the product. With rows raod 2, nsh1 3 and raod 1, nsh1 4 for
                // one key_p, both rows get raod 10.
                txt3="SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM "+bz1+".dbo.qseli AS a INNER JOIN (SELECT key_p,SUM(raod*nsh1) AS raod FROM "+
                        bz1+".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b ON a.key_p=b.key_p WHERE a.arx=0 AND a.key_rl=? AND ID=0";
                prepared =con.prepareStatement(txt3); prepared.setEscapeProcessing(true);
                // Distribution type 1 filters the stock by the key_rl setting; any other type
                // filters by the warehouse key key_m from the mtavari row. Both placeholders take
                // the same value.
                if (st_dist_type==1) {prepared.setString(1, k_rl1); prepared.setString(2, k_rl1);} else
                {prepared.setString(1, String.valueOf(mt_mon.getKey_m())); prepared.setString(2, String.valueOf(mt_mon.getKey_m()));}
                rs = prepared.executeQuery();
                while (rs.next()){
                    Goods1 gd1=new Goods1(); gd1.setKey_srv(rs.getLong(1)); gd1.setKey_p(rs.getInt(2));
                    gd1.setNashti(rs.getDouble(3)); gd1.setPric_mn(rs.getDouble(4)); gd1.setPrice(rs.getDouble(5));
                    goods1.add(gd1);
                }
                mt_mon.setGoods_list(goods1);
                // For types 1 and 4 the same query also runs with key_m, so sk_nashti holds the
                // warehouse stock separately from the goods list set on mt_mon.
                if (st_dist_type==1 || st_dist_type==4) {
                    txt3="SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM "+bz1+".dbo.qseli AS a INNER JOIN (SELECT key_p,SUM(raod*nsh1) AS raod FROM "+
                            bz1+".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b ON a.key_p=b.key_p WHERE a.arx=0 AND a.key_rl=? AND ID=0";
                    prepared =con.prepareStatement(txt3); prepared.setEscapeProcessing(true);
                    prepared.setString(1, String.valueOf(mt_mon.getKey_m())); prepared.setString(2, String.valueOf(mt_mon.getKey_m()));
                    rs = prepared.executeQuery();
                    while (rs.next()){
                        Goods1 gd1=new Goods1(); gd1.setKey_srv(rs.getLong(1)); gd1.setKey_p(rs.getInt(2));
                        gd1.setNashti(rs.getDouble(3)); gd1.setPric_mn(rs.getDouble(4)); gd1.setPrice(rs.getDouble(5));
                        sk_nashti.add(gd1);
                    }
                }
                // The full product catalog is loaded with no key_rl filter, and the query includes
                // products whose dlt1 is not 1.
                txt3 = "SELECT key_p,BAR_CODE,W_NAME,PRICE,ert_kd,ert,dbg_tp,A_ID,promo,dlt1,PRICE_sb,key_dg,key_pj,cona,kuti," +
                        "k_price,kt_knt,sak_raod,k_prise_sb,fasd_ak FROM "+bz1+".dbo.goods WHERE key_p>0";
                prepared = con.prepareStatement(txt3);
                prepared.setEscapeProcessing(true);
                rs = prepared.executeQuery();
                while (rs.next()){
                    Goods1 gd1=new Goods1(); gd1.setKey_p(rs.getLong(1)); gd1.setBar_code(str_conv(rs.getString(2))); gd1.setW_name(str_conv(rs.getString(3)));
                    gd1.setPrice(rs.getDouble(4)); gd1.setErt_id(rs.getInt(5)); gd1.setErteuli(str_conv( rs.getString(6)));
                    // Excise is always set to 0 here; no column supplies it.
                    gd1.setVat_type(rs.getInt(7)); gd1.setAqcizi(0);
                    try{gd1.setPrise_sb(rs.getDouble(11));} catch(Exception e){gd1.setPrise_sb(0);}
                    gd1.setKey_dg(rs.getInt(12)); gd1.setKey_pj(rs.getInt(13)); gd1.setCona(rs.getDouble(14));
                    gd1.setKuti(rs.getDouble(15)); gd1.setK_Price(rs.getDouble(16)); gd1.setKt_knt(rs.getInt(17));
                    gd1.setSak_raod(rs.getDouble(18)); gd1.setK_prise_sb(rs.getDouble(19)); gd1.setFasd_ak(rs.getInt(20));
                    goods_all.add(gd1);
                }
            }

        } catch (ClassNotFoundException | SQLException e) {rezult+=e.getMessage()+"\n"; e.printStackTrace(); } finally {
            // Only the last ResultSet and the connection are closed; a failure while closing is
            // added to rezult and rethrown as a RuntimeException.
            try {
                if (rs != null) rs.close();
                if (con != null) con.close();
            } catch (SQLException e) {rezult+=e.getMessage()+"\n"; throw new RuntimeException(e.getMessage()); }
        }
        // This path is also reached when getConnection returns null, in which case empty lists are
        // saved.
        if (rezult.length()==0){
            DB_Satransp db_satransp=new DB_Satransp(mContext);
            String savr=db_satransp.save_momc_kt2(momc_kt2s,Regions,mxareObs);
            if(savr.length()>0) return savr;
            return db_satransp.chamot(mt_mon, klient_obs, goods_all, goods_pjs,
                    goods_dgs, sk_nashti, price_sabs, pric_gr, pric_grs);
        }
        // Holds one message per caught exception, each followed by a newline.
        return rezult;
    }


    @Override
    protected void onPostExecute(String result) {
        // Delivers either the error text or the store's result; the callback has to tell them
        // apart by content.
        ret_proc.Return_SQL_s_req(result);
    }

    /**
     * Uses 0x350 as the default shift.
     */
    protected String str_conv(String txt){return str_conv(txt, 0x350);}

    // shifts each char down by cor_kod and replaces codes 192..228 via GeoT
    protected String str_conv(String txt, int cor_kod){
        // A null input is treated as "", so the result is never null, and the text is trimmed
        // before conversion.
        String txt1=txt;
        int ck1;
        if (txt1==null) txt1="";
        char[] txt_char=txt1.trim().toCharArray();
        // Only chars whose shifted value falls in 0xC0..0xE4 are replaced; all others stay
        // unchanged. For example, char 0x410 minus 0x350 gives 0xC0, which becomes GeoT[0xC0] =
        // 4304, while 'A' (0x41) gives a negative value and is left alone.
        for(int c=0;c<txt_char.length;c++){ ck1=txt_char[c]-cor_kod; if((ck1>0xBF)&&(ck1<0xE5)) txt_char[c]=(char) GeoT[ck1]; }
        return new String(txt_char);
    }
}
