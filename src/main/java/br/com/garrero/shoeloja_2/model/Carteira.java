/*
 * One order-book entry, mapped from JSON by Gson through the upper-case keys in @SerializedName,
 * that can be passed between components as a Parcelable.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Carteira implements Parcelable {
	
	@SerializedName("CODIGOPAI")
	public String codigo;

	@SerializedName("DESCRPROD")
	public String descProd;

	@SerializedName("DESCRCATEG")
	public String descCateg;

	@SerializedName("PEDIDO")
	public String pedido;

	@SerializedName("PREVENTREGA")
	public Date prevEntrega;

	@SerializedName("QUANTIDADE")
	public int quantidade;

	/**
	 * The no-argument constructor is used by CREATOR, which then fills the fields from the parcel.
	 */
	public Carteira() {

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(codigo);
		dest.writeString(descProd);
		dest.writeString(descCateg);
		dest.writeString(pedido);
		// The date is written as a Serializable, so a null prevEntrega comes back as null.
		// readSerializable's result is cast back to Date.
		dest.writeSerializable(prevEntrega);
		dest.writeInt(quantidade);
	}

	private void readFromParcel(Parcel in) {
		codigo = in.readString();
		descProd = in.readString();
		descCateg = in.readString();
		pedido = in.readString();
		prevEntrega = (Date) in.readSerializable();
		// quantidade is read last, matching writeToParcel. Reading it earlier would take bytes
		// from the date instead.
		quantidade = in.readInt();
	}

	public static final Parcelable.Creator<Carteira> CREATOR = new Parcelable.Creator<Carteira>() {

		public Carteira createFromParcel(Parcel in) {
			Carteira item = new Carteira();
			item.readFromParcel(in);
			return item;
		}

		public Carteira[] newArray(int size) {
			return new Carteira[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}
}
