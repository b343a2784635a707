/*
 * A customer's bonus summary (phone, name, redemption window, days left, total, redeemable and
 * lost bonus, sales total and minimum value) with its campaign nested inside. Gson maps it from
 * JSON by the upper-case keys, and it can be sent through a Parcel.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CashbizBonus implements Parcelable {

    @SerializedName("NUMEROCELULAR")
    public String numeroCelular;

    @SerializedName("NOMECLIENTE")
    public String nomeCliente;

    /**
     * The redemption dates are kept as the strings received, not parsed into dates.
     */
    @SerializedName("DATAINIRESGATE")
    public String dataInicioResgate;

    @SerializedName("DATAFIMRESGATE")
    public String dataFimResgate;

    @SerializedName("DIASPARARESGATE")
    public int diasParaResgate;

    @SerializedName("BONUSTOTAL")
    public double bonusTotal;

    @SerializedName("BONUSRESGATAVEL")
    public double bonusResgatavel;

    @SerializedName("BONUSPERDIDO")
    public double bonusPerdido;

    @SerializedName("VENDATOTAL")
    public double vendaTotal;

    @SerializedName("VALORMINIMO")
    public double valorMinimo;

    @SerializedName("CAMPANHA")
    public CashbizCampanha campanha;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numeroCelular);
        dest.writeString(nomeCliente);
        dest.writeString(dataInicioResgate);
        dest.writeString(dataFimResgate);
        dest.writeInt(diasParaResgate);
        dest.writeDouble(bonusTotal);
        dest.writeDouble(bonusResgatavel);
        dest.writeDouble(bonusPerdido);
        dest.writeDouble(vendaTotal);
        dest.writeDouble(valorMinimo);
        // writeParcelable also records the campaign's class name, and a null campaign is written
        // as null and read back as null.
        dest.writeParcelable(campanha, flags);
    }

    /**
     * Reads in exactly writeToParcel's order: four strings, an int, five doubles, then the
     * campaign. Moving any line shifts every value after it.
     */
    private void readFromParcel(Parcel in) {
        numeroCelular = in.readString();
        nomeCliente = in.readString();
        dataInicioResgate = in.readString();
        dataFimResgate = in.readString();
        diasParaResgate = in.readInt();
        bonusTotal = in.readDouble();
        bonusResgatavel = in.readDouble();
        bonusPerdido = in.readDouble();
        vendaTotal = in.readDouble();
        valorMinimo = in.readDouble();
        // The class loader lets readParcelable find CashbizCampanha, whose own CREATOR rebuilds
        // the campaign.
        campanha = in.readParcelable(CashbizCampanha.class.getClassLoader());
    }

    public static final Parcelable.Creator<CashbizBonus> CREATOR = new Parcelable.Creator<CashbizBonus>() {

        public CashbizBonus createFromParcel(Parcel in) {
            CashbizBonus item = new CashbizBonus();
            item.readFromParcel(in);
            return item;
        }

        public CashbizBonus[] newArray(int size) {
            return new CashbizBonus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
