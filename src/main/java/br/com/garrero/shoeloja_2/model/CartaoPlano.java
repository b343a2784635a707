/*
 * One plan line of a card, holding a description, a purchase value and an installment value,
 * carried in a Parcel.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CartaoPlano implements Parcelable {

    public String descricao;
    public double valorCompra;
    public double valorParcela;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(descricao);
        dest.writeDouble(valorCompra);
        dest.writeDouble(valorParcela);
    }

    /**
     * Reads in writeToParcel's order: string, double, double. Any mismatch shifts every later
     * value, so a purchase value could land in valorParcela.
     */
    private void readFromParcel(Parcel in) {
        descricao = in.readString();
        valorCompra = in.readDouble();
        valorParcela = in.readDouble();
    }

    public static final Parcelable.Creator<CartaoPlano> CREATOR = new Parcelable.Creator<CartaoPlano>() {

        public CartaoPlano createFromParcel(Parcel in) {
            CartaoPlano item = new CartaoPlano();
            item.readFromParcel(in);
            return item;
        }

        public CartaoPlano[] newArray(int size) {
            return new CartaoPlano[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
