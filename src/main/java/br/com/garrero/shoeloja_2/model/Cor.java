/*
 * Carries one colour of a product as Gson reads it from upper-case JSON keys, and lets it travel
 * between Android components as a Parcelable. writeToParcel writes seven values in a fixed
 * sequence, and CREATOR reads them back in that same sequence. The ProdutoFilho list is nested
 * through ProdutoFilho.CREATOR.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A colour of a product (JSON "SHOE_COR"): its 2-character code, descriptions, prices and sizes.
 */
public class Cor implements Parcelable {
    @SerializedName("CODIGO")
    public String codigo;
    @SerializedName("DESCRICAOERP")
    public String descricaoErp;
    @SerializedName("DESCRICAOFORNECEDOR")
    public String descricaoFornecedor;
    @SerializedName("PRECOANT")
    public double precoAnterior;
    @SerializedName("PRECOATU")
    public double precoAtual;
    @SerializedName("PRECOCARD")
    public double precoGarreroCard;
    @SerializedName("PRODUTOFILHO")
    public List<ProdutoFilho> produtoFilho;

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Order must match CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(descricaoErp);
        dest.writeString(descricaoFornecedor);
        dest.writeDouble(precoAnterior);
        dest.writeDouble(precoAtual);
        dest.writeDouble(precoGarreroCard);
        // The list goes last and its items are written with their own writeToParcel. The three
        // prices before it must be read as doubles in the same positions.
        dest.writeTypedList(produtoFilho);
    }

    public static final Creator<Cor> CREATOR = new Creator<Cor>() {
        @Override
        public Cor createFromParcel(Parcel in) {
            Cor cor = new Cor();
            cor.codigo = in.readString();
            cor.descricaoErp = in.readString();
            cor.descricaoFornecedor = in.readString();
            cor.precoAnterior = in.readDouble();
            cor.precoAtual = in.readDouble();
            cor.precoGarreroCard = in.readDouble();
            // produtoFilho always gets a fresh list before readTypedList fills it. An unparcelled
            // Cor therefore never has a null produtoFilho, even when the written one was null.
            cor.produtoFilho = new ArrayList<>();
            in.readTypedList(cor.produtoFilho, ProdutoFilho.CREATOR);
            return cor;
        }

        @Override
        public Cor[] newArray(int size) {
            return new Cor[size];
        }
    };
}
