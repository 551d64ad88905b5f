/*
 * Holds a region row as mutable fields: three ints and a name that starts as "".
 */
package app.ge.mgs.distribucia.ob;

public class Region_ob {
    private int Key_rg;
    private int Key_mx;
    private int Enb1;
    private String Name = "";

    public int getKey_rg() { return Key_rg; }
    public void setKey_rg(int Key_rg) { this.Key_rg = Key_rg; }
    public int getKey_mx() { return Key_mx; }
    public void setKey_mx(int Key_mx) { this.Key_mx = Key_mx; }
    public int getEnb1() { return Enb1; }
    public void setEnb1(int Enb1) { this.Enb1 = Enb1; }
    public String getName() { return Name; }
    public void setName(String Name) { this.Name = Name; }
}
