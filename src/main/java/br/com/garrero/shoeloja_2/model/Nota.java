/*
 * Holds one record mapped by Gson from upper-case JSON keys, with two Date fields and five
 * strings, and parcels it for transfer between components. writeToParcel and readFromParcel use
 * their own shared order, which is not the order the fields are declared in. The Dates go through
 * writeSerializable and readSerializable, and the strings through writeString and readString.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Nota implements Parcelable {
    /**
     * Each JSON key is upper case and differs from its field name. Gson turns the date values into
     * java.util.Date objects.
     */
    @SerializedName("EMISSAO")
    public Date emissao;
    @SerializedName("NOTANUMERO")
    public String notaNumero;
    @SerializedName("NOTASERIE")
    public String notaSerie;
    @SerializedName("STATUS")
    public String status;
    @SerializedName("STATUSPROC")
    public String statusProc;
    @SerializedName("FORNECEDORDESC")
    public String fornecedorDesc;
    @SerializedName("RECEBIMENTODATA")
    public Date recebimentoData;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Date is not Parcelable, so it is written as a Serializable. A null date is also recorded
        // and comes back as null.
        dest.writeSerializable(emissao);
        dest.writeString(notaNumero);
        dest.writeString(notaSerie);
        // fornecedorDesc is written here, before recebimentoData, status and statusProc, and
        // readFromParcel follows this exact order rather than the order of the fields.
        dest.writeString(fornecedorDesc);
        dest.writeSerializable(recebimentoData);
        dest.writeString(status);
        dest.writeString(statusProc);
    }

    public static final Creator<Nota> CREATOR = new Creator<Nota>() {
        @Override
        public Nota createFromParcel(Parcel source) {
            Nota nota = new Nota();
            nota.readFromParcel(source);
            return nota;
        }

        @Override
        public Nota[] newArray(int size) {
            return new Nota[size];
        }
    };

    public void readFromParcel(Parcel source) {
        // readSerializable returns Object, so the result is cast back to Date. This cast relies on
        // writeToParcel having put a Date or null in this position.
        emissao = (Date) source.readSerializable();
        notaNumero = source.readString();
        notaSerie = source.readString();
        fornecedorDesc = source.readString();
        recebimentoData = (Date)source.readSerializable();
        // status and statusProc are both strings and come last, so swapping them on one side only
        // would swap their values without any error.
        status =source.readString();
        statusProc = source.readString();
    }
}
