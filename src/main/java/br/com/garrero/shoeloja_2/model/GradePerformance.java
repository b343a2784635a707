/*
 * Holds figures for one grade and cor, together with a nested list of EstoqueGrade entries, and
 * parcels the whole tree. The protected constructor and writeToParcel handle six scalar fields and
 * then the list, in the same order. The list is written with writeTypedList and rebuilt with
 * EstoqueGrade.CREATOR, so each element goes through that class's own parceling. MetricasProduto
 * in turn nests lists of this type.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GradePerformance implements Parcelable {

    public String grade;
    public String cor;
    public double vendas;
    public double participacao;
    public int estoque;
    public int quantidade;
    /**
     * This may be null. writeTypedList records a null list as a length of -1, and
     * createTypedArrayList turns that back into null, so null survives the round trip.
     */
    public List<EstoqueGrade> estoqueGrades;

    public GradePerformance() {}

    protected GradePerformance(Parcel in) {
        grade = in.readString();
        cor = in.readString();
        vendas = in.readDouble();
        participacao = in.readDouble();
        estoque = in.readInt();
        quantidade = in.readInt();
        // The list is read last because writeToParcel writes it last, and it uses
        // EstoqueGrade.CREATOR to rebuild each element.
        estoqueGrades = in.createTypedArrayList(EstoqueGrade.CREATOR);
    }

    public static final Creator<GradePerformance> CREATOR = new Creator<GradePerformance>() {
        @Override
        public GradePerformance createFromParcel(Parcel in) {
            return new GradePerformance(in);
        }

        @Override
        public GradePerformance[] newArray(int size) {
            return new GradePerformance[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(grade);
        dest.writeString(cor);
        dest.writeDouble(vendas);
        dest.writeDouble(participacao);
        dest.writeInt(estoque);
        dest.writeInt(quantidade);
        // Each element is written with its own writeToParcel. A null element inside the list is
        // recorded as a null marker rather than failing.
        dest.writeTypedList(estoqueGrades);
    }
}
