/*
 * Stores the products of a budget in the produtoOrcamento table, each row pointing to its budget
 * through orcamento_id. salvar inserts or updates one Produto, listarPorOrcamento reads back all
 * products of one budget through toList, and deletar empties the table. Each call opens and closes
 * the database on its own.
 */
package br.com.garrero.shoeloja_2.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garrero.shoeloja_2.model.Produto;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("Range")
public class ProdutoOrcamentoDao {

    private static final String TABELA_PRODUTOORCAMENTO = "produtoOrcamento",
            COLUNA_ID = "id",
            COLUNA_CODIGO = "codigo",
            COLUNA_DESCRICAO = "descricao",
            COLUNA_VALORUNITARIO = "valor_unitario",
            COLUNA_QUANTIDADE = "quantidade",
            COLUNA_VALORITEM = "valor_item",
            COLUNA_ORCAMENTOID = "orcamento_id";

    private final DBOpenHelper dbOpenHelper;

    public ProdutoOrcamentoDao(Context ctx) {
        dbOpenHelper = new DBOpenHelper(ctx);
    }

    /**
     * A product id of 0 means insert, returning the new row id or -1; any other id updates that
     * row and returns the number of rows changed. The new id is not written back to the object, so
     * saving the same object again inserts a second row.
     */
    public long salvar(Produto produtoOrcamento) {
        long produtoID = produtoOrcamento.id;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUNA_CODIGO, produtoOrcamento.codigo);
            values.put(COLUNA_DESCRICAO, produtoOrcamento.descricao);
            values.put(COLUNA_VALORUNITARIO, produtoOrcamento.valorUnitario);
            values.put(COLUNA_QUANTIDADE, produtoOrcamento.quantidade);
            values.put(COLUNA_VALORITEM, produtoOrcamento.valorItem);
            values.put(COLUNA_ORCAMENTOID, produtoOrcamento.orcamento_id);

            if (produtoID == 0) {
                return db.insert(TABELA_PRODUTOORCAMENTO, "", values);
            } else {
                return db.update(TABELA_PRODUTOORCAMENTO, values, COLUNA_ID + "=?", new String[]{String.valueOf(produtoOrcamento.id)});
            }
        } finally {
            db.close();
        }
    }

    /**
     * Removes the products of every budget, not just one; the orcamento table is left untouched.
     */
    public void deletar() {
        try (SQLiteDatabase db = dbOpenHelper.getWritableDatabase()) {
            db.delete(TABELA_PRODUTOORCAMENTO, null, null);
            db.close();
        }
    }

    /**
     * Matches orcamento_id exactly; a budget with no products gives an empty list.
     */
    public List<Produto> listarPorOrcamento(long orcamentoId) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            try (Cursor cursor = db.query(TABELA_PRODUTOORCAMENTO, null, COLUNA_ORCAMENTOID + "=?", new String[]{String.valueOf(orcamentoId)}, null, null, null)) {
                return toList(cursor);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Uses the same walk as the budget DAO: an empty cursor returns an empty list, and otherwise
     * each row becomes a new Produto. The id is read as an int, while orcamento_id is read as a
     * long.
     */
    private List<Produto> toList(Cursor c) {
        List<Produto> produtoOrcamentos = new ArrayList<>();
        if (!c.moveToFirst()) {
            return produtoOrcamentos;
        }
        do {
            Produto produto = new Produto();
            produto.id = c.getInt(c.getColumnIndex(COLUNA_ID));
            produto.codigo = c.getString(c.getColumnIndex(COLUNA_CODIGO));
            produto.descricao = c.getString(c.getColumnIndex(COLUNA_DESCRICAO));
            produto.valorUnitario = c.getDouble(c.getColumnIndex(COLUNA_VALORUNITARIO));
            produto.quantidade = c.getInt(c.getColumnIndex(COLUNA_QUANTIDADE));
            produto.valorItem = c.getDouble(c.getColumnIndex(COLUNA_VALORITEM));
            produto.orcamento_id = c.getLong(c.getColumnIndex(COLUNA_ORCAMENTOID));
            produtoOrcamentos.add(produto);
        } while (c.moveToNext());
        return produtoOrcamentos;
    }
}
