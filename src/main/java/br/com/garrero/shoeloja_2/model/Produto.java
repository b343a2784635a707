/*
 * Product record that Gson fills from JSON and that travels between Android components as a
 * Parcelable. The item fields id, orcamento_id, codigo, valorUnitario, quantidade and valorItem
 * have no SerializedName, so their own names are their JSON keys; the remaining fields map from
 * uppercase keys. CREATOR builds an empty instance, then readFromParcel fills it in the order
 * writeToParcel wrote it, with a nested Grupo parcelled inside.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Produto implements Parcelable {
    public long id;
    public long orcamento_id;
    public String codigo;
    public double valorUnitario;
    public int quantidade;
    public double valorItem;
    @SerializedName("CODIGOPAI")
    public String codigoPai;
    @SerializedName("DESCRICAO")
    public String descricao;
    @SerializedName("TIPOALTERACAO")
    public String tipoAlteracao;
    @SerializedName("DATAALTERACAO")
    public Date dataAlteracao;
    @SerializedName("QNTESTOQUE")
    public int quantidadeEstoque;
    @SerializedName("PRECOATU")
    public double precoAtual;
    @SerializedName("PRECOANT")
    public double precoAnterior;
    @SerializedName("PRECOCART")
    public double precoCart;
    @SerializedName("GRUPO")
    public Grupo grupo;
    @SerializedName("LOJA")
    public String loja;
    @SerializedName("ORCAMENTOORIGEM")
    public String orcamentoOrigem;
    @SerializedName("LOJAORIGEM")
    public String lojaOrigem;
    @SerializedName("CUPOMORIGEM")
    public String cupomOrigem;

    /**
     * CREATOR relies on this empty constructor before calling readFromParcel.
     */
    public Produto() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the wire format; readFromParcel must match it field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.orcamento_id);
        dest.writeString(this.codigo);
        dest.writeDouble(this.valorUnitario);
        dest.writeInt(this.quantidade);
        dest.writeDouble(this.valorItem);
        dest.writeString(this.codigoPai);
        dest.writeString(this.descricao);
        dest.writeString(this.tipoAlteracao);
        // The Date goes as a Serializable, which also carries null, so this class needs no -1
        // marker as Orcamento does.
        dest.writeSerializable(this.dataAlteracao);
        dest.writeInt(this.quantidadeEstoque);
        dest.writeDouble(this.precoAtual);
        dest.writeDouble(this.precoAnterior);
        dest.writeDouble(this.precoCart);
        // grupo is written as a nested Parcelable with the same flags, and it is read back with
        // Grupo's class loader.
        dest.writeParcelable(this.grupo, flags);
        dest.writeString(loja);
        dest.writeString(orcamentoOrigem);
        dest.writeString(lojaOrigem);
        dest.writeString(cupomOrigem);
    }

    /**
     * Private and reached only through CREATOR; any change in order or type here shifts every
     * following read.
     */
    private void readFromParcel(Parcel in) {
        this.id = in.readLong();
        this.orcamento_id = in.readLong();
        this.codigo = in.readString();
        this.valorUnitario = in.readDouble();
        this.quantidade = in.readInt();
        this.valorItem = in.readDouble();
        this.codigoPai = in.readString();
        this.descricao = in.readString();
        this.tipoAlteracao = in.readString();
        this.dataAlteracao = (Date) in.readSerializable();
        this.quantidadeEstoque = in.readInt();
        this.precoAtual = in.readDouble();
        this.precoAnterior = in.readDouble();
        this.precoCart = in.readDouble();
        // Grupo's class loader lets the Parcel find the Grupo class while unmarshalling.
        this.grupo = in.readParcelable(Grupo.class.getClassLoader());
        this.loja = in.readString();
        this.orcamentoOrigem = in.readString();
        this.lojaOrigem = in.readString();
        this.cupomOrigem = in.readString();
    }

    public static final Creator<Produto> CREATOR = new Creator<Produto>() {
        @Override
        public Produto createFromParcel(Parcel in) {
            Produto produto = new Produto();
            produto.readFromParcel(in);
            return produto;
        }

        public Produto[] newArray(int size) {
            return new Produto[size];
        }
    };
}
