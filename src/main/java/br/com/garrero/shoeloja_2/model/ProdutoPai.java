/*
 * Parent product record that Gson maps from uppercase keys. It holds descriptive fields, stock,
 * three prices, a Grupo, a list of Cor under the key SHOE_COR and a list of ProdutoFilho size
 * variants. It is Parcelable: CREATOR creates an empty instance, and readFromParcel restores the
 * fields in writeToParcel's order, nested lists included.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ProdutoPai implements Parcelable {
    public long id;
    @SerializedName("CODIGOPAI")
    public String codigo;
    @SerializedName("DESCRICAO")
    public String descricao;
    @SerializedName("MARCA")
    public String marca;
    @SerializedName("CODRESUMIDO")
    public String codigoResumido;
    @SerializedName("TAMMAIOR")
    public String tamanhoMaior;
    @SerializedName("TAMMENOR")
    public String tamanhoMenor;
    @SerializedName("TIPOALTERACAO")
    public String tipoAlteracao;
    @SerializedName("QNTESTOQUE")
    public int quantidadeEstoque;
    @SerializedName("PRECOATU")
    public double precoAtual;
    @SerializedName("PRECOANT")
    public double precoAnterior;
    /**
     * The JSON key PRECOSHOEBIZ fills precoGarrero.
     */
    @SerializedName("PRECOSHOEBIZ")
    public double precoGarrero;
    @SerializedName("GRUPO")
    public Grupo grupo;
    @SerializedName("SHOE_COR")
    public List<Cor> cores;
    /**
     * No SerializedName, so Gson uses "produtosFilho" as the JSON key.
     */
    public List<ProdutoFilho> produtosFilho;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.codigo);
        dest.writeString(this.descricao);
        dest.writeString(this.marca);
        dest.writeString(this.codigoResumido);
        dest.writeString(this.tamanhoMaior);
        dest.writeString(this.tamanhoMenor);
        dest.writeString(this.tipoAlteracao);
        dest.writeInt(this.quantidadeEstoque);
        dest.writeDouble(this.precoAtual);
        dest.writeDouble(this.precoAnterior);
        dest.writeDouble(this.precoGarrero);
        dest.writeParcelable(this.grupo, flags);
        // writeTypedList sends each Cor and then each ProdutoFilho through its own writeToParcel;
        // the reader must take the two lists in this same order.
        dest.writeTypedList(this.cores);
        dest.writeTypedList(this.produtosFilho);
    }

    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.codigo = in.readString();
        this.descricao = in.readString();
        this.marca = in.readString();
        this.codigoResumido = in.readString();
        this.tamanhoMaior = in.readString();
        this.tamanhoMenor = in.readString();
        this.tipoAlteracao = in.readString();
        this.quantidadeEstoque = in.readInt();
        this.precoAtual = in.readDouble();
        this.precoAnterior = in.readDouble();
        this.precoGarrero = in.readDouble();
        this.grupo = in.readParcelable(Grupo.class.getClassLoader());

        // On an instance built by CREATOR both lists are still null, and readTypedList fills a
        // list that already exists, so one is created first.
        if (this.cores == null) {
            this.cores = new ArrayList<>();
        }
        in.readTypedList(this.cores, Cor.CREATOR);

        if (this.produtosFilho == null) {
            this.produtosFilho = new ArrayList<>();
        }
        in.readTypedList(this.produtosFilho, ProdutoFilho.CREATOR);
    }

    public static final Creator<ProdutoPai> CREATOR = new Creator<ProdutoPai>() {
        @Override
        public ProdutoPai createFromParcel(Parcel in) {
            ProdutoPai produtoPai = new ProdutoPai();
            produtoPai.readFromParcel(in);
            return produtoPai;
        }

        public ProdutoPai[] newArray(int size) {
            return new ProdutoPai[size];
        }
    };

}
