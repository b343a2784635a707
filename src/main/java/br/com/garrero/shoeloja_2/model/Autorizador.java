/*
 * Holds an authorizer's code and name and lets them travel in an Android Parcel, written and read
 * in the same field order.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Autorizador implements Parcelable {

	public String codigo;
	public String nome;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(codigo);
		dest.writeString(nome);
	}

	/**
	 * Must read in the order writeToParcel wrote, codigo then nome. Swapping them would exchange
	 * the two values.
	 */
	private void readFromParcel(Parcel in) {
		codigo = in.readString();
		nome = in.readString();
	}

	public static final Parcelable.Creator<Autorizador> CREATOR = new Parcelable.Creator<Autorizador>() {

		public Autorizador createFromParcel(Parcel in) {
			Autorizador item = new Autorizador();
			item.readFromParcel(in);
			return item;
		}

		public Autorizador[] newArray(int size) {
			return new Autorizador[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}
}
