/*
 * Coupon item with a code, description, store, order reference, quantity, unit price and a
 * selection flag, all changeable through setters. New instances start unselected. The flag is
 * written to the Parcel as one byte, so the selection survives being passed between components.
 * The static helper appends an item to a list the caller owns.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ProdutoCupom implements Parcelable {
    private String codigo;
    private String descricao;
    private String loja;
    private String orcamento;
    private int quantidade;
    private double valorUnitario;
    private boolean selecionado;

    /**
     * No constructor takes the selection flag, so callers mark an item with setSelecionado after
     * creating it.
     */
    public ProdutoCupom(String codigo, String descricao, String loja, String orcamento, int quantidade, double valorUnitario) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.loja = loja;
        this.orcamento = orcamento;
        this.quantidade = quantidade;
        this.valorUnitario = valorUnitario;
        this.selecionado = false; // Por padrão, não selecionado
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getloja() {
        return loja;
    }

    public void setloja(String loja) {
        this.loja = loja;
    }

    public String getorcamento() {
        return orcamento;
    }

    public void setorcamento(String orcamento) {
        this.orcamento = orcamento;
    }

    public int getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(int quantidade) {
        this.quantidade = quantidade;
    }

    public double getValorUnitario() {
        return valorUnitario;
    }

    public void setValorUnitario(double valorUnitario) {
        this.valorUnitario = valorUnitario;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    /**
     * Callers use this to mark the item; the value is kept when the object is parcelled.
     */
    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    /**
     * Reads in writeToParcel's order; any non-zero final byte means selected.
     */
    protected ProdutoCupom(Parcel in) {
        codigo = in.readString();
        descricao = in.readString();
        loja = in.readString();
        orcamento = in.readString();
        quantidade = in.readInt();
        valorUnitario = in.readDouble();
        selecionado = in.readByte() != 0;
    }

    public static final Creator<ProdutoCupom> CREATOR = new Creator<ProdutoCupom>() {
        @Override
        public ProdutoCupom createFromParcel(Parcel in) {
            return new ProdutoCupom(in);
        }

        @Override
        public ProdutoCupom[] newArray(int size) {
            return new ProdutoCupom[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The boolean is stored as a byte, 1 for selected and 0 otherwise, which matches the != 0 test
     * on read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(codigo);
        dest.writeString(descricao);
        dest.writeString(loja);
        dest.writeString(orcamento);
        dest.writeInt(quantidade);
        dest.writeDouble(valorUnitario);
        dest.writeByte((byte) (selecionado ? 1 : 0));
    }

    /**
     * Método estático para adicionar um novo produto a uma lista.
     *
     * @param listaProdutos A lista de produtos existente.
     * @param novoProduto   O novo produto a ser adicionado.
     */
    public static void addProdutoToList(List<ProdutoCupom> listaProdutos, ProdutoCupom novoProduto) {
        if (listaProdutos == null) {
            listaProdutos = new ArrayList<>();
        }
        // Adds to the caller's own list, so the caller sees the new item; there is no check for an
        // item with the same code, so adding it twice gives two entries.
        listaProdutos.add(novoProduto);
    }
}
