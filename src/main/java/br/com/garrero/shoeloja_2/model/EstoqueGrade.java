/*
 * Holds one size entry (tamanho) with two ints and parcels it. The parceling constructor reads the
 * fields in the same order writeToParcel writes them. GradePerformance nests lists of this type.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EstoqueGrade implements Parcelable {
    public String tamanho;
    public int estoque;
    public int quantidade;

    /**
     * This constructor is for code that builds an instance field by field. The Parcel path uses
     * the protected constructor below.
     */
    public EstoqueGrade(){}

    /**
     * The read order is string, int, int, and it must match writeToParcel.
     */
    protected EstoqueGrade(Parcel in) {
        tamanho = in.readString();
        estoque = in.readInt();
        quantidade = in.readInt();
    }

    public static final Creator<EstoqueGrade> CREATOR = new Creator<EstoqueGrade>() {
        @Override
        public EstoqueGrade createFromParcel(Parcel in) {
            return new EstoqueGrade(in);
        }

        @Override
        public EstoqueGrade[] newArray(int size) {
            return new EstoqueGrade[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null tamanho is allowed, because writeString records null and readString gives back
        // null.
        dest.writeString(tamanho);
        dest.writeInt(estoque);
        dest.writeInt(quantidade);
    }
}
