/*
 * Holds an id, an Enb1 value and two names as mutable fields; the names start as "" and the
 * numbers at 0.
 */
package app.ge.mgs.distribucia.ob;

public class List_2_ob {
    private int ID;
    private int Enb1;
    private String Name = "";
    private String Name_eng = "";

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public int getEnb1() { return Enb1; }
    public void setEnb1(int Enb1) { this.Enb1 = Enb1; }
    public String getName() { return Name; }
    public void setName(String Name) { this.Name = Name; }
    public String getName_eng() { return Name_eng; }
    public void setName_eng(String Name_eng) { this.Name_eng = Name_eng; }
}
