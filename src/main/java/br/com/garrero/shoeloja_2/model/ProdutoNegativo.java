/*
 * Product entry with a code, a description and a quantity read from uppercase JSON keys, passed
 * between components as a Parcelable. The class declares no constructor, so CREATOR uses the
 * default one. readFromParcel then restores the fields in the order writeToParcel wrote them:
 * string, string, int.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProdutoNegativo implements Parcelable {
    @SerializedName("CODIGO")
    public String codigo;
    @SerializedName("DESCRICAO")
    public String descricao;
    /**
     * A plain int, so a reply without this key leaves the quantity at 0.
     */
    @SerializedName("QUANTIDADE")
    public int quantidade;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeInt(this.quantidade);
    }

    /**
     * Private and reached only through CREATOR; changing the order here without changing
     * writeToParcel mixes up the values.
     */
    private void readFromParcel(Parcel in) {
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.quantidade = in.readInt();
    }

    public static final Creator<ProdutoNegativo> CREATOR = new Creator<ProdutoNegativo>() {
        @Override
        public ProdutoNegativo createFromParcel(Parcel in) {
            ProdutoNegativo produtoNegativo = new ProdutoNegativo();
            produtoNegativo.readFromParcel(in);
            return produtoNegativo;
        }

        public ProdutoNegativo[] newArray(int size) {
            return new ProdutoNegativo[size];
        }
    };

}
