/*
 * Wraps a single count, qntProdNeg, which Gson reads from the key of the same name and which is
 * parcelled as one int. A reply without the key leaves the count at 0.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProdutoNegativoStatus implements Parcelable {

    @SerializedName("qntProdNeg")
    public int qntProdNeg;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.qntProdNeg);
    }

    /**
     * Mirror of writeToParcel; with one field, the Parcel holds just that int.
     */
    private void readFromParcel(Parcel in) {
        this.qntProdNeg = in.readInt();
    }

    public static final Creator<ProdutoNegativoStatus> CREATOR = new Creator<ProdutoNegativoStatus>() {
        @Override
        public ProdutoNegativoStatus createFromParcel(Parcel in) {
            ProdutoNegativoStatus produtoNegativoStatus = new ProdutoNegativoStatus();
            produtoNegativoStatus.readFromParcel(in);
            return produtoNegativoStatus;
        }

        public ProdutoNegativoStatus[] newArray(int size) {
            return new ProdutoNegativoStatus[size];
        }
    };
}
