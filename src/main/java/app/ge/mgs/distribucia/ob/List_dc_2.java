/*
 * Holds one list row as mutable fields: int keys, two texts and two prices. Texts start as "" and
 * numbers at 0, so an unset price reads as 0.
 */
package app.ge.mgs.distribucia.ob;

public class List_dc_2 {
    private int ID;
    private int Key_p;
    private int Key_gr;
    private int Enb1;
    private String Name = "";
    private String Mokle = "";
    /**
     * Both prices are double, so sums of them carry binary rounding, for example 0.1 + 0.2 gives
     * 0.30000000000000004.
     */
    private double Price;
    private double K_price;

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public int getKey_p() { return Key_p; }
    public void setKey_p(int Key_p) { this.Key_p = Key_p; }
    public int getKey_gr() { return Key_gr; }
    public void setKey_gr(int Key_gr) { this.Key_gr = Key_gr; }
    public int getEnb1() { return Enb1; }
    public void setEnb1(int Enb1) { this.Enb1 = Enb1; }
    public String getName() { return Name; }
    public void setName(String Name) { this.Name = Name; }
    public String getMokle() { return Mokle; }
    public void setMokle(String Mokle) { this.Mokle = Mokle; }
    public double getPrice() { return Price; }
    public void setPrice(double Price) { this.Price = Price; }
    public double getK_price() { return K_price; }
    public void setK_price(double K_price) { this.K_price = K_price; }
}
