/*
 * Holds a seller with the statement and ranking figures Gson reads, and parcels it for passing
 * between Android components. Unlike the other Parcelables here, reading goes through a private
 * readFromParcel. CREATOR calls it on a fresh instance made by the public no-argument constructor.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A seller with the figures of the statement and of the sellers ranking.
 */
public class Vendedor implements Parcelable {
    @SerializedName("CODIGO")
    public String codigo;
    @SerializedName("NOME")
    public String nome;
    @SerializedName("STATUS")
    public String status;
    @SerializedName("VALORVENDIDO")
    public double valorVendido;
    @SerializedName("COTA")
    public double cota;
    @SerializedName("PA")
    public double pa;
    /**
     * paOk, ticketOk and confeccaoOk are kept as the strings the server sends; nothing here turns
     * them into booleans.
     */
    @SerializedName("PAOK")
    public String paOk;
    @SerializedName("TICKET")
    public double ticket;
    @SerializedName("TICKETOK")
    public String ticketOk;
    @SerializedName("ATENDIMENTO")
    public int atendimento;
    @SerializedName("PCTCONFECCAO")
    public double pctConfeccao;
    @SerializedName("CONFECCAOOK")
    public String confeccaoOk;
    @SerializedName("MEDIO")
    public double medio;
    @SerializedName("META")
    public double meta;
    @SerializedName("POSICAO")
    public int posicao;
    @SerializedName("QUANTIDADE")
    public int quantidade;

    /**
     * CREATOR builds every unparcelled Vendedor through this constructor. Gson also uses a
     * no-argument constructor when one exists.
     */
    public Vendedor() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sixteen values go out as a fixed mix of strings, doubles and ints. A Parcel has no field
        // names, so reading one value with the wrong type or in the wrong place shifts every value
        // after it. For example, swapping ticket and ticketOk here would misread the rest of the
        // seller.
        dest.writeString(codigo);
        dest.writeString(nome);
        dest.writeString(status);
        dest.writeDouble(valorVendido);
        dest.writeDouble(cota);
        dest.writeDouble(pa);
        dest.writeString(paOk);
        dest.writeDouble(ticket);
        dest.writeString(ticketOk);
        dest.writeInt(atendimento);
        dest.writeDouble(pctConfeccao);
        dest.writeString(confeccaoOk);
        dest.writeDouble(medio);
        dest.writeDouble(meta);
        dest.writeInt(posicao);
        dest.writeInt(quantidade);
    }

    /**
     * Private, so only CREATOR fills a Vendedor from a parcel. It overwrites every field of this
     * instance.
     */
    private void readFromParcel(Parcel in) {
        codigo = in.readString();
        nome = in.readString();
        status = in.readString();
        valorVendido = in.readDouble();
        cota = in.readDouble();
        pa = in.readDouble();
        paOk = in.readString();
        ticket = in.readDouble();
        ticketOk = in.readString();
        atendimento = in.readInt();
        pctConfeccao = in.readDouble();
        confeccaoOk = in.readString();
        medio = in.readDouble();
        meta = in.readDouble();
        posicao = in.readInt();
        quantidade = in.readInt();
    }

    public static final Creator<Vendedor> CREATOR = new Creator<Vendedor>() {
        @Override
        public Vendedor createFromParcel(Parcel in) {
            Vendedor vendedor = new Vendedor();
            vendedor.readFromParcel(in);
            return vendedor;
        }

        @Override
        public Vendedor[] newArray(int size) {
            return new Vendedor[size];
        }
    };
}
