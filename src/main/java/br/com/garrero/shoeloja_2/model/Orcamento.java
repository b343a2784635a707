/*
 * Holds one sale record as Gson fills it from JSON. The record has seller, shop bag, coupon,
 * customer, status, totals, a list of Produto items and a list of Pagamento entries, and it moves
 * between Android components as a Parcelable. The no-argument constructor starts both lists empty.
 * The Parcel constructor rebuilds every field in the order writeToParcel wrote it, and the nested
 * lists come back through Produto.CREATOR and Pagamento.CREATOR. Any new field must be written and
 * read at the same position in both methods.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Orcamento implements Parcelable {
    /**
     * id has no SerializedName, so Gson matches it to the JSON key "id".
     */
    public long id;
    @SerializedName("codigo")
    public String codigo;
    @SerializedName("vendedor")
    public String vendedor;
    @SerializedName("nomvendedor")
    public String nomvendedor;
    @SerializedName("shopbag")
    public String shopbag;
    @SerializedName("nomshopbag")
    public String nomshopbag;
    @SerializedName("cupom")
    public String cupom;
    @SerializedName("cliente")
    public String cliente;
    @SerializedName("cpfCliente")
    public String cpfCliente;
    @SerializedName("emailCliente")
    public String emailCliente;
    @SerializedName("status")
    public String status;
    @SerializedName("dataHora")
    public Date dataHora;
    @SerializedName("valorTotal")
    public double valorTotal;
    @SerializedName("valorBruto")
    public double valorBruto;
    @SerializedName("desconto")
    public double desconto;
    @SerializedName("credito")
    public double credito;
    @SerializedName("integrado")
    public String integrado;
    @SerializedName("produtos")
    public List<Produto> produtos;

    @SerializedName("valorPago")
    public double valorPago;
    @SerializedName("formaPagamento")
    public String formaPagamento;
    @SerializedName("dataPagamento")
    public Date dataPagamento;

    @SerializedName("pagamentos")
    public List<Pagamento> pagamentos;


    /**
     * Starting with empty lists lets callers add items and payments right away without null
     * checks.
     */
    public Orcamento() {
        this.produtos = new ArrayList<>();
        this.pagamentos = new ArrayList<>();
    }


    /**
     * Reads fields in the same order writeToParcel writes them; one mismatch shifts every later
     * read and garbles the rest of the object.
     */
    protected Orcamento(Parcel in) {
        id = in.readLong();
        codigo = in.readString();
        vendedor = in.readString();
        nomvendedor = in.readString();
        shopbag = in.readString();
        nomshopbag = in.readString();
        cupom = in.readString();
        cliente = in.readString();
        cpfCliente = in.readString();
        emailCliente = in.readString();
        status = in.readString();
        // Dates travel as epoch milliseconds, and a null date is written as -1; the ternary turns
        // -1 back into null.
        long tmpDataHora = in.readLong();
        dataHora = tmpDataHora != -1 ? new Date(tmpDataHora) : null;
        valorTotal = in.readDouble();
        valorBruto = in.readDouble();
        desconto = in.readDouble();
        credito = in.readDouble();
        integrado = in.readString();

        // readTypedList fills a list that already exists, so a fresh ArrayList must be in place
        // before the call.
        produtos = new ArrayList<>();
        in.readTypedList(produtos, Produto.CREATOR);

        valorPago = in.readDouble();
        formaPagamento = in.readString();
        long tmpDataPagamento = in.readLong();
        dataPagamento = tmpDataPagamento != -1 ? new Date(tmpDataPagamento) : null;
        pagamentos = new ArrayList<>();
        in.readTypedList(pagamentos, Pagamento.CREATOR);

    }

    /**
     * Android rebuilds Parcelables through a static CREATOR; this one hands the Parcel to the
     * protected constructor.
     */
    public static final Creator<Orcamento> CREATOR = new Creator<Orcamento>() {
        @Override
        public Orcamento createFromParcel(Parcel in) {
            return new Orcamento(in);
        }

        @Override
        public Orcamento[] newArray(int size) {
            return new Orcamento[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null dates go out as -1 so the reader can tell them apart from a real time. writeTypedList
     * calls writeToParcel on each Produto and each Pagamento in turn.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(codigo);
        dest.writeString(vendedor);
        dest.writeString(nomvendedor);
        dest.writeString(shopbag);
        dest.writeString(nomshopbag);
        dest.writeString(cupom);
        dest.writeString(cliente);
        dest.writeString(cpfCliente);
        dest.writeString(emailCliente);
        dest.writeString(status);
        dest.writeLong(dataHora != null ? dataHora.getTime() : -1L);
        dest.writeDouble(valorTotal);
        dest.writeDouble(valorBruto);
        dest.writeDouble(desconto);
        dest.writeDouble(credito);
        dest.writeString(integrado);
        dest.writeTypedList(produtos);


        dest.writeDouble(valorPago);
        dest.writeString(formaPagamento);
        dest.writeLong(dataPagamento != null ? dataPagamento.getTime() : -1L);
        dest.writeTypedList(pagamentos);
    }

    @Override
    public String toString() {
        return "Orcamento{" +
                "id=" + id +
                ", codigo='" + codigo + '\'' +
                ", valorPago=" + valorPago +
                ", formaPagamento='" + formaPagamento + '\'' +
                '}';
    }

    public void setStatus(String s) {
        this.status = s;
    }


    /**
     * Appends one payment. The list is recreated when pagamentos is null, for example after JSON
     * held an explicit null, so the add does not throw.
     */
    public void adicionarPagamento(Pagamento pagamento) {
        if (this.pagamentos == null) {
            this.pagamentos = new ArrayList<>();
        }
        this.pagamentos.add(pagamento);
    }


}
