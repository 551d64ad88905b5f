/*
 * Holds one record as mutable fields, with a getter and a setter for each, plus a list of Goods1
 * rows. Text fields start as empty strings, numbers start at zero, and both dates start at the
 * moment the object is built, so a new object has no null field until a setter is given null. The
 * getters return the stored objects themselves, so adding to the list from getGoods_list or
 * changing a returned Date changes this object.
 */
package app.ge.mgs.distribucia.ob;

import java.util.ArrayList;
import java.util.Date;

public class Cur_zedd_ob {
    private long Id1;
    private String Zd_nom1 = "";
    private String Comment = "";
    private String Car1 = "";
    private String Dr_sn1 = "";
    private String Dr_nm1 = "";
    private String Address = "";
    private long Rsge;
    private int Key_m;
    private long Key_dg;
    /**
     * Each instance takes its own Date when it is constructed. Date1 and Cr_time are created one
     * after the other, so they can differ by a millisecond.
     */
    private Date Date1 = new Date();
    private Date Cr_time = new Date();
    private double Tanxit1;
    private double Tanxa1;
    private int Status1;
    private int Type3;
    /**
     * Each instance gets its own empty list, so two objects share rows only if setGoods_list is
     * given the same list.
     */
    private ArrayList<Goods1> Goods_list = new ArrayList<Goods1>();

    public long getId1() { return Id1; }
    public void setId1(long Id1) { this.Id1 = Id1; }
    public String getZd_nom1() { return Zd_nom1; }
    public void setZd_nom1(String Zd_nom1) { this.Zd_nom1 = Zd_nom1; }
    public String getComment() { return Comment; }
    public void setComment(String Comment) { this.Comment = Comment; }
    public String getCar1() { return Car1; }
    public void setCar1(String Car1) { this.Car1 = Car1; }
    public String getDr_sn1() { return Dr_sn1; }
    public void setDr_sn1(String Dr_sn1) { this.Dr_sn1 = Dr_sn1; }
    public String getDr_nm1() { return Dr_nm1; }
    public void setDr_nm1(String Dr_nm1) { this.Dr_nm1 = Dr_nm1; }
    public String getAddress() { return Address; }
    public void setAddress(String Address) { this.Address = Address; }
    public long getRsge() { return Rsge; }
    public void setRsge(long Rsge) { this.Rsge = Rsge; }
    public int getKey_m() { return Key_m; }
    public void setKey_m(int Key_m) { this.Key_m = Key_m; }
    public long getKey_dg() { return Key_dg; }
    public void setKey_dg(long Key_dg) { this.Key_dg = Key_dg; }
    public Date getDate1() { return Date1; }
    public void setDate1(Date Date1) { this.Date1 = Date1; }
    public Date getCr_time() { return Cr_time; }
    public void setCr_time(Date Cr_time) { this.Cr_time = Cr_time; }
    public double getTanxit1() { return Tanxit1; }
    public void setTanxit1(double Tanxit1) { this.Tanxit1 = Tanxit1; }
    public double getTanxa1() { return Tanxa1; }
    public void setTanxa1(double Tanxa1) { this.Tanxa1 = Tanxa1; }
    public int getStatus1() { return Status1; }
    public void setStatus1(int Status1) { this.Status1 = Status1; }
    public int getType3() { return Type3; }
    public void setType3(int Type3) { this.Type3 = Type3; }
    public ArrayList<Goods1> getGoods_list() { return Goods_list; }
    /**
     * Stores the caller's list itself, not a copy. If null is passed, a later getGoods_list
     * returns null.
     */
    public void setGoods_list(ArrayList<Goods1> Goods_list) { this.Goods_list = Goods_list; }
}
