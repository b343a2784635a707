/*
 * Size variant of a product. Gson stores the JSON key TAMANHO in codigo and QUANTIDADE in
 * quantidade, while id keeps its own name as key. It is Parcelable so that ProdutoPai can carry a
 * list of them. CREATOR makes an empty instance, and readFromParcel fills it in writeToParcel's
 * order: long, string, int.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProdutoFilho implements Parcelable {
    public long id;
    @SerializedName("TAMANHO")
    public String codigo;
    @SerializedName("QUANTIDADE")
    public int quantidade;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.codigo);
        dest.writeInt(this.quantidade);
    }

    /**
     * Reads the three fields back in the order they were written; a reordered read would put the
     * size into the wrong slot.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.codigo = in.readString();
        this.quantidade = in.readInt();
    }

    public static final Creator<ProdutoFilho> CREATOR = new Creator<ProdutoFilho>() {
        @Override
        public ProdutoFilho createFromParcel(Parcel in) {
            ProdutoFilho produtoFilho = new ProdutoFilho();
            produtoFilho.readFromParcel(in);
            return produtoFilho;
        }

        public ProdutoFilho[] newArray(int size) {
            return new ProdutoFilho[size];
        }
    };
}
