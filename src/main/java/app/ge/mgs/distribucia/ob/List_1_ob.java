/*
 * Holds an id and a name and can be sent between Android components as a Parcel. writeToParcel
 * writes the id and then the name, and the Parcel constructor reads them back in that same order.
 * Any field added must go into both, in the same position.
 */
package app.ge.mgs.distribucia.ob;

import android.os.Parcel;
import android.os.Parcelable;

/** An id and a name; spinners show the name. */
public class List_1_ob implements Parcelable {
    private int ID;
    private String Name = "";

    public List_1_ob() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote. If the two get out of step, the id and the
     * name are read from each other's slots.
     */
    protected List_1_ob(Parcel in) {
        ID = in.readInt();
        Name = in.readString();
    }

    public int getID() { return ID; }
    public void setID(int ID) { this.ID = ID; }
    public String getName() { return Name; }
    public void setName(String Name) { this.Name = Name; }

    @Override
    public String toString() { return Name; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(Name);
    }

    /**
     * Android looks up this static field by name when it rebuilds the object from a Parcel.
     */
    public static final Creator<List_1_ob> CREATOR = new Creator<List_1_ob>() {
        @Override
        public List_1_ob createFromParcel(Parcel in) { return new List_1_ob(in); }

        @Override
        public List_1_ob[] newArray(int size) { return new List_1_ob[size]; }
    };
}
