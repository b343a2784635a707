/*
 * Holds a product group's code and description from JSON and parcels them as two strings, codigo
 * first. CREATOR reads them back in that order, so adding a field means changing both sides
 * together.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A product group (category): its code and description.
 */
public class Grupo implements Parcelable {
    @SerializedName("CODIGO")
    public String codigo;
    @SerializedName("DESCRICAO")
    public String descricao;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(descricao);
    }

    /**
     * Uti rebuilds its nested Grupo through readParcelable with Grupo's class loader, and that
     * lookup lands on this field.
     */
    public static final Creator<Grupo> CREATOR = new Creator<Grupo>() {
        @Override
        public Grupo createFromParcel(Parcel in) {
            Grupo grupo = new Grupo();
            grupo.codigo = in.readString();
            grupo.descricao = in.readString();
            return grupo;
        }

        @Override
        public Grupo[] newArray(int size) {
            return new Grupo[size];
        }
    };
}
