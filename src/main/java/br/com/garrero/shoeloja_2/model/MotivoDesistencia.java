/*
 * Holds a codigo and descricao pair, moves it between components as a Parcelable, and uses
 * toString to show the descricao in sentence case. CREATOR fills a new instance through
 * readFromParcel, using the same order as writeToParcel.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MotivoDesistencia implements Parcelable {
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

    public static final Creator<MotivoDesistencia> CREATOR = new Creator<MotivoDesistencia>() {
        @Override
        public MotivoDesistencia createFromParcel(Parcel source) {
            MotivoDesistencia motivo = new MotivoDesistencia();
            motivo.readFromParcel(source);
            return motivo;
        }

        @Override
        public MotivoDesistencia[] newArray(int size) {
            return new MotivoDesistencia[size];
        }
    };

    /**
     * This is public and reads codigo and then descricao, the same order writeToParcel writes
     * them.
     */
    public void readFromParcel(Parcel source) {
        codigo = source.readString();
        descricao = source.readString();
    }

    @Override
    public String toString() {
        // The first character is upper-cased and the rest lower-cased, so "XYZ ABC" becomes "Xyz
        // abc". This requires a non-null descricao with at least one character, or substring
        // throws.
        return descricao.substring(0,1).toUpperCase()+descricao.substring(1).toLowerCase();
    }
}
