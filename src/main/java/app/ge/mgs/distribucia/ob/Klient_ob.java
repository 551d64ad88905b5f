/*
 * Holds one client's record as mutable fields, with a getter and a setter for each; CardTest reads
 * one back through DB_zedd.getKlient. Text fields start as empty strings and numbers start at
 * zero, so a client built without every setter still returns "" or 0 rather than null. ID is long,
 * while every other key field is int.
 */
package app.ge.mgs.distribucia.ob;

public class Klient_ob {
    private long ID;
    /**
     * Sn is kept as text, so leading zeros survive. In CardTest the value 01001012345 is stored as
     * entered.
     */
    private String Sn = "";
    private String Name_ob = "";
    private String Name_rs = "";
    private String Adrress = "";
    private String Mobile1 = "";
    private String Tel2 = "";
    private String City1 = "";
    private String Shen_my = "";
    private String Shen_srv = "";
    private String Inv_sia = "";
    /**
     * In CardTest the filled value has one line per balance group, each a name, a colon and the
     * amount, with a newline between lines. For active balances of 10.5 in group 1 and 4 in group
     * 2 it reads "ძირითადი: 10.5\nსასმელი: 4.0". An archived row of 100 adds nothing to it.
     */
    private String Vali_st = "";
    private String Name_rg = "";
    private String Name_kt2 = "";
    /**
     * Fasd, Vali and Maxvali are double, so sums kept in them carry binary rounding; for example
     * 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double Fasd;
    private double Vali;
    private double Maxvali;
    private int Sabit;
    private int Key_kt2;
    private int Key_rg;
    /**
     * Key_dg is int here, the same width as in Goods1 but narrower than the long Key_dg of
     * Cur_zedd_ob, so copying from that class needs a cast.
     */
    private int Key_dg;
    private int Key_rl;
    private int Kat0;
    private int Dgg;
    private int Sb_price;
    private int Sab_fasi;
    private int Key_pgr;
    private int Fli_blk;

    /**
     * ID is the only long key in this class. Assigning it to an int needs an explicit cast.
     */
    public long getID() { return ID; }
    public void setID(long ID) { this.ID = ID; }
    public String getSn() { return Sn; }
    public void setSn(String Sn) { this.Sn = Sn; }
    public String getName_ob() { return Name_ob; }
    public void setName_ob(String Name_ob) { this.Name_ob = Name_ob; }
    public String getName_rs() { return Name_rs; }
    public void setName_rs(String Name_rs) { this.Name_rs = Name_rs; }
    public String getAdrress() { return Adrress; }
    public void setAdrress(String Adrress) { this.Adrress = Adrress; }
    public String getMobile1() { return Mobile1; }
    public void setMobile1(String Mobile1) { this.Mobile1 = Mobile1; }
    public String getTel2() { return Tel2; }
    public void setTel2(String Tel2) { this.Tel2 = Tel2; }
    public String getCity1() { return City1; }
    public void setCity1(String City1) { this.City1 = City1; }
    public String getShen_my() { return Shen_my; }
    public void setShen_my(String Shen_my) { this.Shen_my = Shen_my; }
    public String getShen_srv() { return Shen_srv; }
    public void setShen_srv(String Shen_srv) { this.Shen_srv = Shen_srv; }
    public String getInv_sia() { return Inv_sia; }
    public void setInv_sia(String Inv_sia) { this.Inv_sia = Inv_sia; }
    public String getVali_st() { return Vali_st; }
    public void setVali_st(String Vali_st) { this.Vali_st = Vali_st; }
    public void setName_rg(String Name_rg) { this.Name_rg = Name_rg; }
    public void setName_kt2(String Name_kt2) { this.Name_kt2 = Name_kt2; }
    public double getFasd() { return Fasd; }
    public void setFasd(double Fasd) { this.Fasd = Fasd; }
    public double getVali() { return Vali; }
    public void setVali(double Vali) { this.Vali = Vali; }
    public double getMaxvali() { return Maxvali; }
    public void setMaxvali(double Maxvali) { this.Maxvali = Maxvali; }
    public int getSabit() { return Sabit; }
    public void setSabit(int Sabit) { this.Sabit = Sabit; }
    public int getKey_kt2() { return Key_kt2; }
    public void setKey_kt2(int Key_kt2) { this.Key_kt2 = Key_kt2; }
    public int getKey_rg() { return Key_rg; }
    public void setKey_rg(int Key_rg) { this.Key_rg = Key_rg; }
    public int getKey_dg() { return Key_dg; }
    public void setKey_dg(int Key_dg) { this.Key_dg = Key_dg; }
    public int getKey_rl() { return Key_rl; }
    public void setKey_rl(int Key_rl) { this.Key_rl = Key_rl; }
    public int getKat0() { return Kat0; }
    public void setKat0(int Kat0) { this.Kat0 = Kat0; }
    public int getDgg() { return Dgg; }
    public void setDgg(int Dgg) { this.Dgg = Dgg; }
    public int getSb_price() { return Sb_price; }
    public void setSb_price(int Sb_price) { this.Sb_price = Sb_price; }
    public int getSab_fasi() { return Sab_fasi; }
    public void setSab_fasi(int Sab_fasi) { this.Sab_fasi = Sab_fasi; }
    public int getKey_pgr() { return Key_pgr; }
    public void setKey_pgr(int Key_pgr) { this.Key_pgr = Key_pgr; }
    public int getFli_blk() { return Fli_blk; }
    public void setFli_blk(int Fli_blk) { this.Fli_blk = Fli_blk; }
}
