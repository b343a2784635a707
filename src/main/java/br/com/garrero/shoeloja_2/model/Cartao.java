/*
 * Card data (holder, number, status, statement due date, limits and a list of plan lines) that can
 * be sent through a Parcel. The plans go as a typed list of CartaoPlano parcelables, after the
 * scalar fields.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Cartao implements Parcelable {

    public String nomeTitular;
    public String numeroCartao;
    public String situacao;
    public String vctoExtrato;
    public double limite;
    public double limiteSaque;
    public List<CartaoPlano> cartaoPlanos;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nomeTitular);
        dest.writeString(numeroCartao);
        dest.writeString(situacao);
        dest.writeString(vctoExtrato);
        dest.writeDouble(limite);
        dest.writeDouble(limiteSaque);
        // The plan list is written last, so readFromParcel must read it last, after the two
        // doubles.
        dest.writeTypedList(cartaoPlanos);
    }

    private void readFromParcel(Parcel in) {
        nomeTitular = in.readString();
        numeroCartao = in.readString();
        situacao = in.readString();
        vctoExtrato = in.readString();
        limite = in.readDouble();
        limiteSaque = in.readDouble();

        // readTypedList fills an existing list rather than returning a new one, so the list must
        // exist first. On a freshly created Cartao it starts empty.
        if (cartaoPlanos == null) {
            cartaoPlanos = new ArrayList<>();
        }
        // CartaoPlano.CREATOR rebuilds each element in the same order writeTypedList wrote them.
        in.readTypedList(cartaoPlanos, CartaoPlano.CREATOR);
    }

    public static final Parcelable.Creator<Cartao> CREATOR = new Parcelable.Creator<Cartao>() {

        public Cartao createFromParcel(Parcel in) {
            Cartao cartao = new Cartao();
            cartao.readFromParcel(in);
            return cartao;
        }

        public Cartao[] newArray(int size) {
            return new Cartao[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

}
