/*
 * A cashback campaign's code, percentage and redemption limits, mapped from JSON by Gson through
 * the upper-case keys and carried in a Parcel as part of CashbizBonus.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CashbizCampanha implements Parcelable {

    @SerializedName("CODIGO")
    public String codigo;

    @SerializedName("CASHPERC")
    public int cashPerc;

    /**
     * maximoResgate is a String while minimoResgate is an int, so they are parcelled with
     * writeString and writeInt respectively.
     */
    @SerializedName("MAXIMORESGATE")
    public String maximoResgate;

    @SerializedName("MINIMORESGATE")
    public int minimoResgate;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeInt(cashPerc);
        dest.writeString(maximoResgate);
        dest.writeInt(minimoResgate);
    }

    /**
     * Must follow writeToParcel's sequence: string, int, string, int. Reading two ints in a row
     * would misread the parcel.
     */
    private void readFromParcel(Parcel in) {
        codigo = in.readString();
        cashPerc = in.readInt();
        maximoResgate = in.readString();
        minimoResgate = in.readInt();
    }

    public static final Parcelable.Creator<CashbizCampanha> CREATOR = new Parcelable.Creator<CashbizCampanha>() {

        public CashbizCampanha createFromParcel(Parcel in) {
            CashbizCampanha item = new CashbizCampanha();
            item.readFromParcel(in);
            return item;
        }

        public CashbizCampanha[] newArray(int size) {
            return new CashbizCampanha[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
