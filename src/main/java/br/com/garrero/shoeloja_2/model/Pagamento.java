/*
 * Immutable payment entry: the constructor fixes the payment method, the amount paid, the
 * instalment count and nsu, and getters only read them back. It is Parcelable so it can travel
 * inside Orcamento's pagamentos list, and the Parcel constructor reads the four values in the same
 * order writeToParcel writes them.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Pagamento implements Parcelable {
    private final String formaPagamento;
    private final double valorPago;
    private final int parcelas;
    private final String nsu;

    /**
     * Stores the values as given; nothing here checks that valorPago is positive or that parcelas
     * is at least one.
     */
    public Pagamento(String formaPagamento, double valorPago, int parcelas, String nsu) {
        this.formaPagamento = formaPagamento;
        this.valorPago = valorPago;
        this.parcelas = parcelas;
        this.nsu = nsu;
    }

    /**
     * Must match writeToParcel exactly: string, double, int, string.
     */
    protected Pagamento(Parcel in) {
        formaPagamento = in.readString();
        valorPago = in.readDouble();
        parcelas = in.readInt();
        nsu = in.readString();
    }

    public static final Creator<Pagamento> CREATOR = new Creator<Pagamento>() {
        @Override
        public Pagamento createFromParcel(Parcel in) {
            return new Pagamento(in);
        }

        @Override
        public Pagamento[] newArray(int size) {
            return new Pagamento[size];
        }
    };

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public double getValorPago() {
        return valorPago;
    }

    public int getParcelas() {
        return parcelas;
    }

    public String getNsu() {
        return nsu;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(formaPagamento);
        dest.writeDouble(valorPago);
        dest.writeInt(parcelas);
        dest.writeString(nsu);
    }
}
