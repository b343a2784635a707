/*
 * Holds one product line of a transfer order. Gson reads it, and it is parcelled as three strings,
 * the int quantity and the total flag. TransfTipo parcels a list of these through CREATOR.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A product line of a transfer order; a total line sums a product's sizes.
 */
public class TransfProduto implements Parcelable {
    @SerializedName("CODIGOPRODUTO")
    public String codigoProduto;
    @SerializedName("DESCRICAO")
    public String descricao;
    @SerializedName("DESCRICAOGRUPO")
    public String descricaoGrupo;
    @SerializedName("QUANTIDADE")
    public int quantidade;
    @SerializedName("TOTAL")
    public boolean total;

    public boolean isTotal() {
        return total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigoProduto);
        dest.writeString(descricao);
        dest.writeString(descricaoGrupo);
        dest.writeInt(quantidade);
        // The flag travels as an int: 1 for true and 0 for false.
        dest.writeInt(total ? 1 : 0);
    }

    public static final Creator<TransfProduto> CREATOR = new Creator<TransfProduto>() {
        @Override
        public TransfProduto createFromParcel(Parcel in) {
            TransfProduto produto = new TransfProduto();
            produto.codigoProduto = in.readString();
            produto.descricao = in.readString();
            produto.descricaoGrupo = in.readString();
            produto.quantidade = in.readInt();
            // Only 1 maps back to true, so writeToParcel must keep writing exactly 1. Any other
            // encoding would turn every total line into a plain size line.
            produto.total = in.readInt() == 1;
            return produto;
        }

        @Override
        public TransfProduto[] newArray(int size) {
            return new TransfProduto[size];
        }
    };
}
