/*
 * Holds figures for one product together with a nested list of GradePerformance rows, plus
 * mensagem and status strings, and parcels the whole tree. The protected constructor and
 * writeToParcel share one field order, which is not the order the fields are declared in. The
 * nested list is rebuilt through GradePerformance.CREATOR, and that in turn rebuilds the
 * EstoqueGrade lists.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MetricasProduto implements Parcelable {

    public String categoria;
    public int estoque;
    public int quantidade;
    public int rank;
    public double valorCateg;
    public double valorVendido;
    public double participacao;
    public List<GradePerformance> grades;
    public String mensagem;
    public String status;

    public MetricasProduto(){}

    /**
     * The read order is categoria, estoque, quantidade, rank, valorVendido, valorCateg,
     * participacao, grades, mensagem and status. It must stay identical to writeToParcel.
     */
    protected MetricasProduto(Parcel in) {
        categoria = in.readString();
        estoque = in.readInt();
        quantidade = in.readInt();
        rank = in.readInt();
        // valorVendido is read before valorCateg, as it is written, even though the fields are
        // declared the other way round. Both are doubles, so breaking this order would swap the
        // values without any error.
        valorVendido = in.readDouble();
        valorCateg = in.readDouble();
        participacao = in.readDouble();
        // Reading this list uses GradePerformance.CREATOR for each element, and each of those
        // reads its own EstoqueGrade list, so the whole nested tree comes from this single call.
        grades = in.createTypedArrayList(GradePerformance.CREATOR);
        mensagem = in.readString();
        status = in.readString();
    }

    public static final Creator<MetricasProduto> CREATOR = new Creator<MetricasProduto>() {
        @Override
        public MetricasProduto createFromParcel(Parcel in) {
            return new MetricasProduto(in);
        }

        @Override
        public MetricasProduto[] newArray(int size) {
            return new MetricasProduto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(categoria);
        dest.writeInt(estoque);
        dest.writeInt(quantidade);
        dest.writeInt(rank);
        dest.writeDouble(valorVendido);
        dest.writeDouble(valorCateg);
        dest.writeDouble(participacao);
        // The strings after the list are read only after the whole nested list has been consumed,
        // so the list must stay in this position on both sides.
        dest.writeTypedList(grades);
        dest.writeString(mensagem);
        dest.writeString(status);
    }
}
