/*
 * Stores and reads the products attached to an exchange in the produtoTroca SQLite table, with
 * each row tied to its exchange by the troca_id column. Every public method opens a writable
 * database from the helper built in the constructor and closes it before returning, so no
 * connection is kept between calls. salvar writes a Produto under an exchange id passed in beside
 * it. listarPorTroca reads those rows back through toList, and deletarPorId and deletar remove one
 * exchange's products or all of them.
 */
package br.com.garrero.shoeloja_2.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garrero.shoeloja_2.model.Produto;

import java.util.ArrayList;
import java.util.List;

public class ProdutoTrocaDao {

    /**
     * Built once per DAO from the given Context; each method asks it for a database and closes
     * that database itself.
     */
    private final DBOpenHelper dbOpenHelper;

    public ProdutoTrocaDao(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * Inserts when produto.id is 0 and otherwise updates the row with that id. Returns the row id:
     * the new one after an insert (-1 if it fails), the same one after an update.
     */
    public long salvar(Produto produto, long trocaId) {
        long id = produto.id;

        try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(COLUNA_CODIGO, produto.codigo);
            values.put(COLUNA_DESCRICAO, produto.descricao);
            values.put(COLUNA_VALORUNITARIO, produto.valorUnitario);
            values.put(COLUNA_QUANTIDADE, produto.quantidade);
            values.put(COLUNA_VALORITEM, produto.valorItem);
            // The exchange id comes from the argument, not from produto, so the same Produto is
            // linked to whichever exchange the caller passes.
            values.put(COLUNA_TROCAID, trocaId);
            values.put(COLUNA_CUPOM_ORIGEM, produto.cupomOrigem);
            values.put(COLUNA_ORCAMENTO_ORIGEM, produto.orcamentoOrigem);
            values.put(COLUNA_LOJA_ORIGEM, produto.lojaOrigem);

            // The empty nullColumnHack given to insert only matters for an empty ContentValues,
            // which cannot occur here because nine columns are always put.
            if (id != 0)
                database.update(TABELA_PRODUTOTROCA, values, "id=?", new String[]{String.valueOf(produto.id)});
            else
                id = database.insert(TABELA_PRODUTOTROCA, "", values);

            database.close();
        }

        return id;
    }

    /**
     * Removes every product row whose troca_id equals the given exchange id, not a row by its own
     * id; an exchange with no products deletes nothing.
     */
    public void deletarPorId(long trocaId) {
        try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase()) {
            database.delete(TABELA_PRODUTOTROCA, COLUNA_TROCAID + "=?", new String[]{String.valueOf(trocaId)});
            database.close();
        }
    }

    /**
     * Empties the whole table. The existence check runs first, and a missing table or an exception
     * from the delete leaves the caller with no error; the finally block closes the database even
     * when opening it or the check fails.
     */
    public void deletar() {
        SQLiteDatabase database = null;
        try {
            database = dbOpenHelper.getWritableDatabase();

            // Só apaga se a tabela existir
            if (tabelaExiste(database, TABELA_PRODUTOTROCA)) {
                database.delete(TABELA_PRODUTOTROCA, null, null);
            }
        } catch (Exception e) {
            // Falhas ao apagar são ignoradas
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Looks the name up in sqlite_master, limited to type 'table', so a view or index with the
     * same name does not count; the cursor is closed in finally whatever the query returns.
     */
    private boolean tabelaExiste(SQLiteDatabase db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[]{tableName}
            );
            return cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the products of one exchange in the order the query yields, which is not fixed
     * because no ORDER BY is given; an exchange with no rows gives an empty list.
     */
    public List<Produto> listarPorTroca(long trocaId) {
        try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
             Cursor cursor = database.query(TABELA_PRODUTOTROCA, null, COLUNA_TROCAID + "=?", new String[]{String.valueOf(trocaId)}, null, null, null)) {
            List<Produto> produtos = toList(cursor);
            database.close();
            return produtos;
        }
    }

    /**
     * An empty cursor gives an empty list. The cursor is not closed here; the caller's
     * try-with-resources closes it.
     */
    private List<Produto> toList(Cursor cursor) {
        List<Produto> produtos = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Produto produto = new Produto();
                // troca_id is not copied back into the Produto; only the columns below are mapped.
                produto.id = cursor.getInt(cursor.getColumnIndex(COLUNA_ID));
                produto.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_CODIGO));
                produto.descricao = cursor.getString(cursor.getColumnIndex(COLUNA_DESCRICAO));
                produto.valorUnitario = cursor.getDouble(cursor.getColumnIndex(COLUNA_VALORUNITARIO));
                produto.quantidade = cursor.getInt(cursor.getColumnIndex(COLUNA_QUANTIDADE));
                produto.valorItem = cursor.getDouble(cursor.getColumnIndex(COLUNA_VALORITEM));
                produto.cupomOrigem = cursor.getString(cursor.getColumnIndex(COLUNA_CUPOM_ORIGEM));
                produto.orcamentoOrigem = cursor.getString(cursor.getColumnIndex(COLUNA_ORCAMENTO_ORIGEM));
                produto.lojaOrigem = cursor.getString(cursor.getColumnIndex(COLUNA_LOJA_ORIGEM));

                produtos.add(produto);
            } while (cursor.moveToNext());
        }

        return produtos;
    }

    /**
     * Table and column names shared by the write and the reads; salvar and toList must use the
     * same constant for a stored field to come back.
     */
    private static final String TABELA_PRODUTOTROCA = "produtoTroca";
    private static final String COLUNA_ID = "id";
    private static final String COLUNA_CODIGO = "codigo";
    private static final String COLUNA_DESCRICAO = "descricao";
    private static final String COLUNA_VALORUNITARIO = "valor_unitario";
    private static final String COLUNA_QUANTIDADE = "quantidade";
    private static final String COLUNA_VALORITEM = "valor_item";
    private static final String COLUNA_TROCAID = "troca_id";
    private static final String COLUNA_CUPOM_ORIGEM = "cupom_origem";
    private static final String COLUNA_ORCAMENTO_ORIGEM = "orcamento_origem";
    private static final String COLUNA_LOJA_ORIGEM = "loja_origem";
}
