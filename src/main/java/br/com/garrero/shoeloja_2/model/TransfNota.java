/*
 * Holds one transfer order read by Gson and passes it between Android components as a Parcelable.
 * The parcel carries five strings, then the issue date as a Serializable, then the TransfTipo
 * list. Each TransfTipo carries its own TransfProduto list, so the nested CREATORs rebuild the
 * whole tree of an order.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A transfer order (OT) between two stores, with its products grouped by transfer type.
 */
public class TransfNota implements Parcelable {
    @SerializedName("OTNUMERO")
    public String otNumero;
    @SerializedName("CODLOJAORIGEM")
    public String codLojaOrigem;
    @SerializedName("DESCLOJAORIGEM")
    public String descLojaOrigem;
    @SerializedName("CODLOJADESTINO")
    public String codLojaDestino;
    @SerializedName("DESCLOJADESTINO")
    public String descLojaDestino;
    @SerializedName("EMISSAO")
    public Date emissao;
    @SerializedName("TIPOS")
    public List<TransfTipo> transfTipos;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(otNumero);
        dest.writeString(codLojaOrigem);
        dest.writeString(descLojaOrigem);
        dest.writeString(codLojaDestino);
        dest.writeString(descLojaDestino);
        // Parcel has no Date writer, so the date goes through Java serialization. A null emissao
        // is written as null and comes back as null.
        dest.writeSerializable(emissao);
        dest.writeTypedList(transfTipos);
    }

    public static final Creator<TransfNota> CREATOR = new Creator<TransfNota>() {
        @Override
        public TransfNota createFromParcel(Parcel in) {
            TransfNota nota = new TransfNota();
            nota.otNumero = in.readString();
            nota.codLojaOrigem = in.readString();
            nota.descLojaOrigem = in.readString();
            nota.codLojaDestino = in.readString();
            nota.descLojaDestino = in.readString();
            nota.emissao = (Date) in.readSerializable();
            // transfTipos always comes back as a new list, which is empty when the written list
            // was null.
            nota.transfTipos = new ArrayList<>();
            in.readTypedList(nota.transfTipos, TransfTipo.CREATOR);
            return nota;
        }

        @Override
        public TransfNota[] newArray(int size) {
            return new TransfNota[size];
        }
    };
}
