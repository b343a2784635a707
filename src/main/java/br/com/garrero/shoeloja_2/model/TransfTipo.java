/*
 * Wraps one list of transfer products and parcels only that list. CREATOR starts from a new
 * ArrayList and fills it through TransfProduto.CREATOR, so an unparcelled TransfTipo never holds a
 * null list. TransfNota rebuilds its types through this CREATOR.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The products of one transfer type within a transfer order.
 */
public class TransfTipo implements Parcelable {
    @SerializedName("PRODUTOS")
    public List<TransfProduto> transfProdutos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(transfProdutos);
    }

    public static final Creator<TransfTipo> CREATOR = new Creator<TransfTipo>() {
        @Override
        public TransfTipo createFromParcel(Parcel in) {
            TransfTipo tipo = new TransfTipo();
            tipo.transfProdutos = new ArrayList<>();
            in.readTypedList(tipo.transfProdutos, TransfProduto.CREATOR);
            return tipo;
        }

        @Override
        public TransfTipo[] newArray(int size) {
            return new TransfTipo[size];
        }
    };
}
