/*
 * Holds a fixed set of sales figures and moves them between Android components as a Parcelable.
 * The fields come in ten blocks that each share one suffix, followed by four totals. writeToParcel
 * and readFromParcel walk the fields in the same fixed order, and the class has no logic beyond
 * that transfer.
 */
package br.com.garrero.shoeloja_2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * All fields are public and mutable, and nothing here computes them, so callers must fill every
 * block and the totals themselves.
 */
public class Categoria implements Parcelable {
    /**
     * Each block has the same shape: four doubles (venda, meta, pMeta, parc) and one int (qnt).
     * Any new block must be added to writeToParcel and readFromParcel at the same position.
     */
    public double vendaAcessorios;
    public double metaAcessorios;
    public double pMetaAcessorios;
    public double parcAcessorios;
    public int qntAcessorios;

    public double vendaConfeccao;
    public double metaConfeccao;
    public double pMetaConfeccao;
    public double parcConfeccao;
    public int qntConfeccao;

    public double vendaTennis;
    public double metaTennis;
    public double pMetaTennis;
    public double parcTennis;
    public int qntTennis;

    public double vendaSemCategoria;
    public double metaSemCategoria;
    public double pMetaSemCategoria;
    public double parcSemCategoria;
    public int qntSemCategoria;

    public double vendaChinelo;
    public double metaChinelo;
    public double pMetaChinelo;
    public double parcChinelo;
    public int qntChinelo;

    public double vendaFeminino;
    public double metaFeminino;
    public double pMetaFeminino;
    public double parcFeminino;
    public int qntFeminino;

    public double vendaInfantil;
    public double metaInfantil;
    public double pMetaInfantil;
    public double parcInfantil;
    public int qntInfantil;

    public double vendaMasculino;
    public double metaMasculino;
    public double pMetaMasculino;
    public double parcMasculino;
    public int qntMasculino;

    public double vendaTenisMarca;
    public double metaTenisMarca;
    public double pMetaTenisMarca;
    public double parcTenisMarca;
    public int qntTenisMarca;

    public double vendaTenisNaoMarca;
    public double metaTenisNaoMarca;
    public double pMetaTenisNaoMarca;
    public double parcTenisNaoMarca;
    public int qntTenisNaoMarca;

    /**
     * These totals are stored separately and are never derived from the blocks above, so they only
     * agree with those blocks if the caller keeps them in step.
     */
    public double totalMeta;
    public double totalPMeta;
    public double totalVenda;
    public int totalQuantidade;

    /**
     * CREATOR needs this no-argument constructor because it creates an empty object and then fills
     * it with readFromParcel.
     */
    public Categoria() {
    }

    @Override
    public int describeContents() {
        // Returning 0 means no field is a file descriptor or another special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no field names, only a stream of values, so this write order is the
        // contract. Each block writes 4 doubles and 1 int, which comes to 40 doubles and 10 ints
        // for the ten blocks, plus 3 doubles and 1 int for the totals.
        dest.writeDouble(vendaAcessorios);
        dest.writeDouble(metaAcessorios);
        dest.writeDouble(pMetaAcessorios);
        dest.writeDouble(parcAcessorios);
        dest.writeInt(qntAcessorios);

        dest.writeDouble(vendaConfeccao);
        dest.writeDouble(metaConfeccao);
        dest.writeDouble(pMetaConfeccao);
        dest.writeDouble(parcConfeccao);
        dest.writeInt(qntConfeccao);

        dest.writeDouble(vendaTennis);
        dest.writeDouble(metaTennis);
        dest.writeDouble(pMetaTennis);
        dest.writeDouble(parcTennis);
        dest.writeInt(qntTennis);

        dest.writeDouble(vendaSemCategoria);
        dest.writeDouble(metaSemCategoria);
        dest.writeDouble(pMetaSemCategoria);
        dest.writeDouble(parcSemCategoria);
        dest.writeInt(qntSemCategoria);

        dest.writeDouble(vendaChinelo);
        dest.writeDouble(metaChinelo);
        dest.writeDouble(pMetaChinelo);
        dest.writeDouble(parcChinelo);
        dest.writeInt(qntChinelo);

        dest.writeDouble(vendaFeminino);
        dest.writeDouble(metaFeminino);
        dest.writeDouble(pMetaFeminino);
        dest.writeDouble(parcFeminino);
        dest.writeInt(qntFeminino);

        dest.writeDouble(vendaInfantil);
        dest.writeDouble(metaInfantil);
        dest.writeDouble(pMetaInfantil);
        dest.writeDouble(parcInfantil);
        dest.writeInt(qntInfantil);

        dest.writeDouble(vendaMasculino);
        dest.writeDouble(metaMasculino);
        dest.writeDouble(pMetaMasculino);
        dest.writeDouble(parcMasculino);
        dest.writeInt(qntMasculino);

        dest.writeDouble(vendaTenisMarca);
        dest.writeDouble(metaTenisMarca);
        dest.writeDouble(pMetaTenisMarca);
        dest.writeDouble(parcTenisMarca);
        dest.writeInt(qntTenisMarca);

        dest.writeDouble(vendaTenisNaoMarca);
        dest.writeDouble(metaTenisNaoMarca);
        dest.writeDouble(pMetaTenisNaoMarca);
        dest.writeDouble(parcTenisNaoMarca);
        dest.writeInt(qntTenisNaoMarca);

        // The totals go last, so readFromParcel must also read them last.
        dest.writeDouble(totalMeta);
        dest.writeDouble(totalPMeta);
        dest.writeDouble(totalVenda);
        dest.writeInt(totalQuantidade);
    }

    /**
     * Android looks up this static field by the name CREATOR when it rebuilds a Categoria from a
     * Parcel, so the field must stay public, static and final.
     */
    public static final Creator<Categoria> CREATOR = new Creator<Categoria>() {

        @Override
        public Categoria createFromParcel(Parcel source) {
            Categoria categoria = new Categoria();
            // This fills the fresh object in place. The method is private, so CREATOR is the only
            // way in.
            categoria.readFromParcel(source);
            return categoria;
        }

        @Override
        public Categoria[] newArray(int size) {
            // The array slots start out null, and the framework fills them.
            return new Categoria[size];
        }
    };

    /**
     * This must read the same types in the same order as writeToParcel. Swapping a readDouble and
     * a readInt, or two fields, would not throw an error but would shift every value after that
     * point.
     */
    private void readFromParcel(Parcel source) {
        vendaAcessorios = source.readDouble();
        metaAcessorios = source.readDouble();
        pMetaAcessorios = source.readDouble();
        parcAcessorios = source.readDouble();
        qntAcessorios = source.readInt();

        vendaConfeccao = source.readDouble();
        metaConfeccao = source.readDouble();
        pMetaConfeccao = source.readDouble();
        parcConfeccao = source.readDouble();
        qntConfeccao = source.readInt();

        vendaTennis = source.readDouble();
        metaTennis = source.readDouble();
        pMetaTennis = source.readDouble();
        parcTennis = source.readDouble();
        qntTennis = source.readInt();

        vendaSemCategoria = source.readDouble();
        metaSemCategoria = source.readDouble();
        pMetaSemCategoria = source.readDouble();
        parcSemCategoria = source.readDouble();
        qntSemCategoria = source.readInt();

        vendaChinelo = source.readDouble();
        metaChinelo = source.readDouble();
        pMetaChinelo = source.readDouble();
        parcChinelo = source.readDouble();
        qntChinelo = source.readInt();

        vendaFeminino = source.readDouble();
        metaFeminino = source.readDouble();
        pMetaFeminino = source.readDouble();
        parcFeminino = source.readDouble();
        qntFeminino = source.readInt();

        vendaInfantil = source.readDouble();
        metaInfantil = source.readDouble();
        pMetaInfantil = source.readDouble();
        parcInfantil = source.readDouble();
        qntInfantil = source.readInt();

        vendaMasculino = source.readDouble();
        metaMasculino = source.readDouble();
        pMetaMasculino = source.readDouble();
        parcMasculino = source.readDouble();
        qntMasculino = source.readInt();

        vendaTenisMarca = source.readDouble();
        metaTenisMarca = source.readDouble();
        pMetaTenisMarca = source.readDouble();
        parcTenisMarca = source.readDouble();
        qntTenisMarca = source.readInt();

        vendaTenisNaoMarca = source.readDouble();
        metaTenisNaoMarca = source.readDouble();
        pMetaTenisNaoMarca = source.readDouble();
        parcTenisNaoMarca = source.readDouble();
        qntTenisNaoMarca = source.readInt();

        // The read ends with three doubles and one int, matching the final four writes.
        totalMeta = source.readDouble();
        totalPMeta = source.readDouble();
        totalVenda = source.readDouble();
        totalQuantidade = source.readInt();
    }
}
