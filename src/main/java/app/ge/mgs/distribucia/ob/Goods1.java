/*
 * Holds one goods row as mutable fields, with a getter and a setter for each and no logic between
 * them. Text fields start as empty strings and every number starts at zero, so an unset price or
 * quantity reads as 0 instead of failing. Amounts are double, and keys are long or int as
 * declared.
 */
package app.ge.mgs.distribucia.ob;

public class Goods1 {
    /**
     * Id, Key_srv, Key_p and Rsge are long, while the keys further down are int. Putting a long
     * into one of the int fields needs a cast, and that cast drops the high bits of any value
     * above Integer.MAX_VALUE.
     */
    private long Id;
    private long Key_srv;
    private long Key_p;
    private long Rsge;
    /**
     * These strings start as "" so calls on them do not throw before any setter has run.
     */
    private String Bar_code = "";
    private String W_name = "";
    private String Erteuli = "";
    /**
     * All the double fields round in binary. For example, 0.1 + 0.2 gives 0.30000000000000004, so
     * sums taken from them need rounding before they are shown or compared with a fixed value.
     */
    private double Nashti;
    private double Pric_mn;
    private double Price;
    private double Cona;
    private double Kuti;
    private double K_Price;
    private double Prise_sb;
    private double Sak_raod;
    private double K_prise_sb;
    private double Raod;
    private double Tanxit;
    private double Aqcizi;
    private int Ert_id;
    private int Vat_type;
    /**
     * Key_dg is int here but long in Cur_zedd_ob, so copying it from a Cur_zedd_ob needs an
     * explicit narrowing cast.
     */
    private int Key_dg;
    private int Key_pj;
    private int Kt_knt;
    private int Fasd_ak;
    private int Status1;

    public long getId() { return Id; }
    public void setId(long Id) { this.Id = Id; }
    public long getKey_srv() { return Key_srv; }
    public void setKey_srv(long Key_srv) { this.Key_srv = Key_srv; }
    public long getKey_p() { return Key_p; }
    public void setKey_p(long Key_p) { this.Key_p = Key_p; }
    public long getRsge() { return Rsge; }
    public void setRsge(long Rsge) { this.Rsge = Rsge; }
    public String getBar_code() { return Bar_code; }
    public void setBar_code(String Bar_code) { this.Bar_code = Bar_code; }
    public String getW_name() { return W_name; }
    public void setW_name(String W_name) { this.W_name = W_name; }
    public String getErteuli() { return Erteuli; }
    public void setErteuli(String Erteuli) { this.Erteuli = Erteuli; }
    public double getNashti() { return Nashti; }
    public void setNashti(double Nashti) { this.Nashti = Nashti; }
    public double getPric_mn() { return Pric_mn; }
    public void setPric_mn(double Pric_mn) { this.Pric_mn = Pric_mn; }
    public double getPrice() { return Price; }
    public void setPrice(double Price) { this.Price = Price; }
    public double getCona() { return Cona; }
    public void setCona(double Cona) { this.Cona = Cona; }
    public double getKuti() { return Kuti; }
    public void setKuti(double Kuti) { this.Kuti = Kuti; }
    public double getK_Price() { return K_Price; }
    public void setK_Price(double K_Price) { this.K_Price = K_Price; }
    public double getPrise_sb() { return Prise_sb; }
    public void setPrise_sb(double Prise_sb) { this.Prise_sb = Prise_sb; }
    public double getSak_raod() { return Sak_raod; }
    public void setSak_raod(double Sak_raod) { this.Sak_raod = Sak_raod; }
    public double getK_prise_sb() { return K_prise_sb; }
    public void setK_prise_sb(double K_prise_sb) { this.K_prise_sb = K_prise_sb; }
    public double getRaod() { return Raod; }
    public void setRaod(double Raod) { this.Raod = Raod; }
    public double getTanxit() { return Tanxit; }
    public void setTanxit(double Tanxit) { this.Tanxit = Tanxit; }
    public double getAqcizi() { return Aqcizi; }
    public void setAqcizi(double Aqcizi) { this.Aqcizi = Aqcizi; }
    public int getErt_id() { return Ert_id; }
    public void setErt_id(int Ert_id) { this.Ert_id = Ert_id; }
    public int getVat_type() { return Vat_type; }
    public void setVat_type(int Vat_type) { this.Vat_type = Vat_type; }
    public int getKey_dg() { return Key_dg; }
    public void setKey_dg(int Key_dg) { this.Key_dg = Key_dg; }
    public int getKey_pj() { return Key_pj; }
    public void setKey_pj(int Key_pj) { this.Key_pj = Key_pj; }
    public int getKt_knt() { return Kt_knt; }
    public void setKt_knt(int Kt_knt) { this.Kt_knt = Kt_knt; }
    public int getFasd_ak() { return Fasd_ak; }
    public void setFasd_ak(int Fasd_ak) { this.Fasd_ak = Fasd_ak; }
    public int getStatus1() { return Status1; }
    public void setStatus1(int Status1) { this.Status1 = Status1; }
}
