/*
 * Holds a codigo and descricao pair, moves it between components as a Parcelable, and uses
 * toString to produce a sentence-cased descricao for display. CREATOR builds an empty object and
 * fills it through readFromParcel, in the same order writeToParcel uses.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MotivoCancelOrcamento implements Parcelable {
    public String codigo;
    public String descricao;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(descricao);
    }

    public static final Creator<MotivoCancelOrcamento> CREATOR = new Creator<MotivoCancelOrcamento>() {
        @Override
        public MotivoCancelOrcamento createFromParcel(Parcel source) {
            MotivoCancelOrcamento motivo = new MotivoCancelOrcamento();
            motivo.readFromParcel(source);
            return motivo;
        }

        @Override
        public MotivoCancelOrcamento[] newArray(int size) {
            return new MotivoCancelOrcamento[size];
        }
    };

    /**
     * This method is public, so a caller can refill an existing instance. It must read codigo
     * before descricao, matching writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        codigo = source.readString();
        descricao = source.readString();
    }

    @Override
    public String toString() {
        // This upper-cases the first character and lower-cases the rest, so "ABC DEF" becomes "Abc
        // def". descricao must be non-null and non-empty, because substring(0,1) throws on an
        // empty string.
        return descricao.substring(0,1).toUpperCase()+descricao.substring(1).toLowerCase();
    }
}
