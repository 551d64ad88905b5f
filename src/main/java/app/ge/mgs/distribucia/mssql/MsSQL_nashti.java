/*
 * Loads the current open record from a SQL Server database over jTDS on a background thread,
 * checks it against the locally stored record type, and hands the result to local storage.
 * doInBackground reads one row of mtavari into mt_mon and writes its fields to the "My_settings"
 * preferences. It then reads the quantity lists from qseli and the full catalogue from goods.
 * After that it calls DB_Satransp.nsht_gaaxleba, or returns accumulated error text. onPostExecute
 * passes the returned string to ret_proc. Every text column goes through str_conv, which remaps a
 * shifted range of characters using the GeoT table.
 */
package app.ge.mgs.distribucia.mssql;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import app.ge.mgs.distribucia.db.DB_Satransp;
import app.ge.mgs.distribucia.interf.Ret_SQL_s_req;
import app.ge.mgs.distribucia.ob.Cur_zedd_ob;
import app.ge.mgs.distribucia.ob.Goods1;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MsSQL_nashti extends AsyncTask<String,Void,String> {
    /**
     * Receives the task's result string in onPostExecute; it must be assigned before the task
     * finishes, since it is dereferenced without a null check.
     */
    public Ret_SQL_s_req ret_proc = null;
    protected  static final SimpleDateFormat geo_format= new SimpleDateFormat("dd.MM.yyyy",Locale.ENGLISH);
    private final Context mContext;
    /**
     * Lookup table for str_conv, indexed by a shifted code point; indices 192..228 are the only
     * ones str_conv reads.
     */
    int [] GeoT= new int[229];
    ArrayList<Goods1> goods_all= new ArrayList<>();
    ArrayList<Goods1> sk_nashti= new ArrayList<>();
    /**
     * Filled from the last mtavari row read and passed to local storage together with goods_all
     * and sk_nashti.
     */
    Cur_zedd_ob mt_mon = new Cur_zedd_ob();
    /**
     * Static, so every instance shares it; each constructor call reassigns it from the same
     * preferences file.
     */
    protected static SharedPreferences pref;
    protected static SharedPreferences.Editor edit1;

    public MsSQL_nashti(Context c){
        mContext=c;
        pref = mContext.getSharedPreferences("My_settings", Context.MODE_PRIVATE);
        // Starts as the identity mapping for 1..228, then overrides most of 192..228 with the
        // consecutive values 4304..4336; indices 199, 206, 213 and 226 keep their identity value.
        for(int k=1;k<229;k++)GeoT[k]=k;GeoT[192]=4304;GeoT[193]=4305;GeoT[194]=4306;
        GeoT[195]=4307;GeoT[196]=4308;GeoT[197]=4309;GeoT[198]=4310;GeoT[200]=4311;
        GeoT[201]=4312;GeoT[202]=4313;GeoT[203]=4314;GeoT[204]=4315;GeoT[205]=4316;
        GeoT[207]=4317;GeoT[208]=4318;GeoT[209]=4319;GeoT[210]=4320;GeoT[211]=4321;
        GeoT[212]=4322;GeoT[214]=4323;GeoT[215]=4324;GeoT[216]=4325;GeoT[217]=4326;
        GeoT[218]=4327;GeoT[219]=4328;GeoT[220]=4329;GeoT[221]=4330;GeoT[222]=4331;
        GeoT[223]=4332;GeoT[224]=4333;GeoT[225]=4334;GeoT[227]=4335;GeoT[228]=4336;
    }

    /**
     * Runs off the main thread, so it only collects data and writes preferences; any SQL or
     * driver-loading failure is appended to val instead of being thrown.
     */
    @Override
    protected String doInBackground(String... qwerys){
        Connection con=null;
        ResultSet rs=null;
        String db="";
        String val="",st_di;
        String txt1;
        String st_md2,st_car2,st_md2_nm="";
        String srv_log, srv_pasv, connectionString, driver;
        driver = "net.sourceforge.jtds.jdbc.Driver";
        int cr_tp1;
        String key_rl="";
        int st_dist_type=0;
        Boolean car_ucxo,car2_ucxo,md_ucxo,md_ucxo2;
        ArrayList<Goods1> goods1s= new ArrayList<>();

        try{
            // Loads the jTDS driver class so DriverManager can resolve the jdbc:jtds URL below.
            Class.forName(driver);
            srv_log=pref.getString("srv_user","");
            srv_pasv=pref.getString("srv_pass","");
            db=pref.getString("srv_baza","");
            connectionString="jdbc:jtds:sqlserver://"+pref.getString("srv_IP","")+ ":"+pref.getString("srv_port","")+ "/" + db +(pref.getString("srv_instance","").trim().length()==0 ? "" :";instance=" + pref.getString("srv_instance","").trim()) + ";";
            key_rl=pref.getString("key_rl","2");
            con= DriverManager.getConnection(connectionString, srv_log, srv_pasv);
            if (con!= null){
                cr_tp1=pref.getInt("rlz_type",0);
                // JDBC columns are 1-based, so the 0-5 style index comments are one lower than the
                // getXxx arguments used below.
                st_di="SELECT zd_id,date,zd_nom,rsge,name_rl,real_tp,"+ //0-5
                        "car_nom1,car_nom2,drv1_SN,drv2_SN,misam,key_sk,"+ //6-11
                        "drv1_nm,drv2_nm,drv1_ucxo,drv2_ucxo,car1_ucxo,car2_ucxo FROM "+db+".dbo.mtavari WHERE arx=0 AND key_rl=?"; //12-17
                PreparedStatement p_st_di= con.prepareStatement(st_di);
                p_st_di.setEscapeProcessing(true);
                p_st_di.setString(1,key_rl);
                rs=p_st_di.executeQuery();
                st_md2=st_car2="";md_ucxo=md_ucxo2=car2_ucxo=car_ucxo=false;
                // Each row overwrites the same fields, so with several unarchived rows only the
                // last one's values survive; with none, st_dist_type stays 0.
                while (rs.next()) {
                    mt_mon.setId1(rs.getLong(1));
                    mt_mon.setZd_nom1(str_conv(rs.getString(3)));
                    mt_mon.setRsge(rs.getLong(4));
                    mt_mon.setComment(str_conv(rs.getString(5)));
                    st_dist_type=rs.getInt(6);
                    mt_mon.setCar1(str_conv(rs.getString(7)));
                    st_car2=str_conv(rs.getString(8));
                    mt_mon.setDr_sn1(str_conv(rs.getString(9)));
                    mt_mon.setDr_nm1(str_conv(rs.getString(13)));
                    st_md2=str_conv(rs.getString(10));
                    mt_mon.setAddress(str_conv(rs.getString(11)));
                    mt_mon.setKey_m(rs.getInt(12));
                    mt_mon.setDate1(rs.getDate(2));
                    st_md2_nm=str_conv(rs.getString(14));
                    md_ucxo=rs.getInt(15)!=0;
                    md_ucxo2=rs.getInt(16)!=0;
                    car_ucxo=rs.getInt(17)!=0;
                    car2_ucxo=rs.getInt(18)!=0;
                }
                // Continues only when the server's record type equals the stored rlz_type;
                // otherwise it returns a fixed message and skips the quantity and goods queries.
                if(st_dist_type==cr_tp1){
                    edit1=pref.edit();
                    edit1.putString("mdg_tin",mt_mon.getDr_sn1());
                    edit1.putString("car",mt_mon.getCar1());
                    edit1.putString("mdg_tin2",st_md2);
                    edit1.putString("car2",st_car2);
                    edit1.putString("st_ch_nomeri",mt_mon.getZd_nom1());
                    // Stores the record date as dd.MM.yyyy text, using the shared static
                    // formatter.
                    edit1.putString("st_ch_date",geo_format.format(mt_mon.getDate1()));
                    edit1.putInt("rlz_type",st_dist_type);
                    edit1.putString("key_sk",String.valueOf(mt_mon.getKey_m()));
                    edit1.putString("misam_st",mt_mon.getAddress());
                    edit1.putString("mdg_name",mt_mon.getDr_nm1());
                    edit1.putString("mdg_name2",st_md2_nm);
                    edit1.putBoolean("car_ucxo",car_ucxo);
                    edit1.putBoolean("car2_ucxo",car2_ucxo);
                    edit1.putBoolean("mdz_ucxo",md_ucxo);
                    edit1.putBoolean("md_ucxo2",md_ucxo2);
                    edit1.commit();
                    // The inner query totals raod*nsh1 per key_p, and the join puts that total on
                    // every matching qseli row, so each row of a product carries the same summed
                    // quantity.
                    txt1="SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM "+db+".dbo.qseli AS a INNER JOIN "+
                            "(SELECT key_p,SUM(raod*nsh1) AS raod FROM "+db+".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b "+
                            "ON a.key_p=b.key_p WHERE a.arx=0 AND a.key_rl=? AND ID=0";
                    p_st_di= con.prepareStatement(txt1);
                    p_st_di.setEscapeProcessing(true);
                    // For type 1 both placeholders get the preference key_rl; for any other type
                    // they get the record's key_sk from mtavari.
                    if(st_dist_type!=1) {p_st_di.setString(1,String.valueOf(mt_mon.getKey_m())); p_st_di.setString(2,String.valueOf(mt_mon.getKey_m()));}
                    else {p_st_di.setString(1,key_rl); p_st_di.setString(2,key_rl);}
                    rs=p_st_di.executeQuery();
                    while(rs.next()){
                        Goods1 gd1= new Goods1();
                        gd1.setKey_srv(rs.getLong(1));gd1.setKey_p(rs.getInt(2)); //key_p
                        gd1.setNashti(rs.getDouble(3));
                        gd1.setPric_mn(rs.getDouble(4));
                        gd1.setPrice(rs.getDouble(5));
                        goods1s.add(gd1);
                    }
                    mt_mon.setGoods_list(goods1s);

                    // Only type 1 runs the same query a second time, keyed by key_sk, and collects
                    // those rows separately in sk_nashti.
                    if(st_dist_type==1) {
                        txt1="SELECT a.key_sch,a.key_p,b.raod,a.prise1,a.prise2 FROM "+db+".dbo.qseli AS a INNER JOIN "+
                                "(SELECT key_p,SUM(raod*nsh1) AS raod FROM "+db+".dbo.qseli WHERE arx=0 AND key_rl=? AND ID=0 GROUP BY key_p) as b "+
                                "ON a.key_p=b.key_p WHERE a.arx=0 AND a.key_rl=? AND ID=0";
                        p_st_di= con.prepareStatement(txt1);
                        p_st_di.setEscapeProcessing(true);
                        p_st_di.setString(1,String.valueOf(mt_mon.getKey_m())); p_st_di.setString(2,String.valueOf(mt_mon.getKey_m()));
                        rs=p_st_di.executeQuery();
                        while(rs.next()){
                            Goods1 gd1= new Goods1();
                            gd1.setKey_srv(rs.getLong(1));gd1.setKey_p(rs.getInt(2)); //key_p
                            gd1.setNashti(rs.getDouble(3));
                            gd1.setPric_mn(rs.getDouble(4));
                            gd1.setPrice(rs.getDouble(5));
                            sk_nashti.add(gd1);
                        }
                    }

                    // Reads every product with key_p above zero; columns 8-11 are selected but
                    // never read.
                    txt1="SELECT key_p,BAR_CODE,W_NAME,PRICE,ert_kd,ert,dbg_tp,A_ID,"+ //0-7
                            "promo,dlt1,PRICE_sb,key_dg,key_pj," + //8-12
                            "cona,kuti,k_price " + //13-15
                            "FROM "+db+".dbo.goods WHERE key_p>0";
                    p_st_di= con.prepareStatement(txt1);
                    p_st_di.setEscapeProcessing(true);
                    rs=p_st_di.executeQuery();
                    while(rs.next()){
                        Goods1 gd1= new Goods1();
                        gd1.setKey_p(rs.getLong(1));
                        gd1.setBar_code(str_conv(rs.getString(2)));
                        gd1.setW_name(str_conv(rs.getString(3)));
                        gd1.setPrice(rs.getDouble(4));
                        gd1.setErt_id(rs.getInt(5));
                        gd1.setErteuli(str_conv(rs.getString(6)));
                        // The vat type comes from the dbg_tp column, and the aqcizi value is fixed
                        // at 0 rather than read from the row.
                        gd1.setVat_type(rs.getInt(7));
                        gd1.setAqcizi(0);
                        gd1.setKey_dg(rs.getInt(12));gd1.setKey_pj(rs.getInt(13));
                        gd1.setCona(rs.getDouble(14));
                        gd1.setKuti(rs.getDouble(15));
                        gd1.setK_Price(rs.getDouble(16));
                        goods_all.add(gd1);
                    }
                }
                else return "მარტო ნაშთის განახლება დაუშვებელია. ჩამოტვირთეთ ჩანაწერები ხელახლა";
            }
        }
        catch  (SQLException err) { val += err.getMessage()+"\n"; err.printStackTrace();}
        catch (ClassNotFoundException err) { val += err.getMessage()+"\n"; err.printStackTrace();}
        finally{
            // Closes only the last ResultSet assigned; a close failure is appended to val and then
            // rethrown as a RuntimeException, ending the task abnormally.
            if(rs != null) try{rs.close();} catch (SQLException err1) {val+=err1.getMessage()+"\n";throw new RuntimeException(err1.getMessage());}
            if(con != null) try{con.close();} catch (SQLException err1) {val+=err1.getMessage()+"\n";throw new RuntimeException(err1.getMessage());}
        }
        // Local storage runs only when no error text was collected, including when the connection
        // came back null and no data was read.
        if(val.length()==0){
            DB_Satransp db_satransp= new DB_Satransp(mContext);
            return db_satransp.nsht_gaaxleba(mt_mon, goods_all, sk_nashti);
        }
        else return val;
    }

    @Override
    protected void onPostExecute(String output) {
        // Delivers either the local-storage result, the type-mismatch message or the collected
        // error messages.
        ret_proc.Return_SQL_s_req(output);
    }

    /**
     * Uses 848 as the shift subtracted from each character before the table lookup.
     */
    protected String str_conv(String st1) {
        return str_conv(st1,848);
    }

    // Maps shifted code points (192..228 after subtracting cor_kod) to Georgian letters
    protected String str_conv(String str_ka,int cor_kod){
        int u_code;
        // A null value becomes an empty string, and leading and trailing whitespace is always
        // removed.
        if(str_ka==null) str_ka="";
        char st_k[]=str_ka.trim().toCharArray();
        for(int k=0;k<st_k.length;k++){
            u_code=st_k[k]-cor_kod;
            // Example: a character with code 1040 gives 1040-848=192, falls in 192..228 and is
            // replaced by GeoT[192], which is 4304; characters outside that window are left
            // unchanged.
            if(u_code>191&&u_code<229) {
                st_k[k]=(char)GeoT[u_code];}
        }
        return new String(st_k);
    }
}
