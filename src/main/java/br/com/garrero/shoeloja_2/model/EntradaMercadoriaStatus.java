/*
 * Holds three counts read from JSON and passes them between Android components as a Parcelable.
 * Gson fills the fields through the @SerializedName keys "finalizada", "pendente" and "aReceber".
 * writeToParcel and readFromParcel move the three ints in one shared order.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EntradaMercadoriaStatus implements Parcelable {

    /**
     * These JSON keys differ from the field names, so renaming a field is safe but changing a key
     * breaks the mapping.
     */
    @SerializedName("finalizada")
    public int quantFinalizada;
    @SerializedName("pendente")
    public int quantPendente;
    @SerializedName("aReceber")
    public int quantAReceber;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is finalizada, pendente, aReceber, and readFromParcel must read in that
        // same order.
        dest.writeInt(quantFinalizada);
        dest.writeInt(quantPendente);
        dest.writeInt(quantAReceber);
    }

    public static final Creator<EntradaMercadoriaStatus> CREATOR = new Creator<EntradaMercadoriaStatus>() {

        @Override
        public EntradaMercadoriaStatus createFromParcel(Parcel source) {
            // This relies on the implicit default constructor, because the class declares none.
            EntradaMercadoriaStatus ems = new EntradaMercadoriaStatus();
            ems.readFromParcel(source);
            return ems;
        }

        @Override
        public EntradaMercadoriaStatus[] newArray(int size) {
            return new EntradaMercadoriaStatus[size];
        }
    };

    /**
     * If two of these same-typed reads were swapped, the counts would land in the wrong fields
     * without any error.
     */
    private void readFromParcel(Parcel source) {
        quantFinalizada = source.readInt();
        quantPendente = source .readInt();
        quantAReceber = source.readInt();
    }
}
