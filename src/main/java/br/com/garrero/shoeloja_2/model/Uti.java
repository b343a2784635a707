/*
 * Holds one product of the UTI list as Gson reads it and parcels it for passing between Android
 * components. The nested Grupo goes through writeParcelable and readParcelable, and the two dates
 * go through Java serialization. CREATOR reads the values in exactly the order writeToParcel
 * writes them.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * A product of the UTI list (stock without sales): code with colour, description, group, last
 * entry and last sale, quantity in stock.
 */
public class Uti implements Parcelable {
    @SerializedName("CODPRODUTO")
    public String codProduto;
    @SerializedName("DESCPRODUTO")
    public String descProduto;
    @SerializedName("GRUPO")
    public Grupo grupo;
    @SerializedName("ULTIMAENTRADA")
    public Date ultimaEntrada;
    @SerializedName("ULTIMAVENDA")
    public Date ultimaVenda;
    @SerializedName("QUANTIDADE")
    public int quantidade;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codProduto);
        dest.writeString(descProduto);
        // writeParcelable also records the class name, which readParcelable needs to find
        // Grupo.CREATOR. A null grupo is written as null and read back as null.
        dest.writeParcelable(grupo, flags);
        dest.writeSerializable(ultimaEntrada);
        dest.writeSerializable(ultimaVenda);
        dest.writeInt(quantidade);
    }

    public static final Creator<Uti> CREATOR = new Creator<Uti>() {
        @Override
        public Uti createFromParcel(Parcel in) {
            Uti uti = new Uti();
            uti.codProduto = in.readString();
            uti.descProduto = in.readString();
            // Grupo's own class loader is passed so the class named in the parcel can be resolved.
            uti.grupo = in.readParcelable(Grupo.class.getClassLoader());
            uti.ultimaEntrada = (Date) in.readSerializable();
            uti.ultimaVenda = (Date) in.readSerializable();
            uti.quantidade = in.readInt();
            return uti;
        }

        @Override
        public Uti[] newArray(int size) {
            return new Uti[size];
        }
    };
}
