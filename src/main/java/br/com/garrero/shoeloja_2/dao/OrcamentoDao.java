/*
 * Stores budgets (Orcamento) in the orcamento table and reads them back. Every public method opens
 * the database through this DAO's own DBOpenHelper and closes it before returning, so no
 * connection is held between calls. Saving maps each field to a column and turns dataHora into
 * text with the SQL date pattern from Utils. Reading turns rows back into Orcamento objects,
 * parsing that text with the same pattern, so both sides must keep one pattern. The list queries
 * share toList, while buscarPorCodigo repeats the same mapping for a single row.
 */
package br.com.garrero.shoeloja_2.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning that getColumnIndex may return -1; every read here assumes all the
 * listed columns exist in the table.
 */
@SuppressLint("Range")
public class OrcamentoDao {

    private static final String TABELA_ORCAMENTO = "orcamento",
            COLUNA_ID = "id",
            COLUNA_CODIGO = "codigo",
            COLUNA_VENDEDOR = "vendedor",
            COLUNA_CLIENTE = "cliente",
            COLUNA_STATUS = "status",
            COLUNA_DATAHORA = "data_hora",
            COLUNA_VALORBRUTO = "valor_bruto",
            COLUNA_VALORTOTAL = "valor_total",
            COLUNA_DESCONTO = "desconto",
            COLUNA_CREDITO = "credito",
            COLUNA_INTEGRADO = "integrado",
            COLUNA_NOMSHOPBAG = "nomshopbag",
            COLUNA_SHOPBAG = "shopbag",
            COLUNA_NOMVENDEDOR = "nomvendedor",
            COLUNA_EMAILCLIENTE = "emailCliente",
            COLUNA_CPFCLIENTE = "cpfCliente";

    /**
     * Each DAO instance has its own helper, so the first database open through it is enough for
     * the schema scripts to run.
     */
    private final DBOpenHelper dbOpenHelper;

    public OrcamentoDao(Context ctx) {
        dbOpenHelper = new DBOpenHelper(ctx);
    }

    /**
     * Inserts when id is 0 and updates the row with that id otherwise. The return value differs by
     * branch: an insert gives the new row id (or -1 on failure), while an update gives a count of
     * changed rows, not an id. The new id is not written back to the caller's object.
     */
    public long salvar(Orcamento orcamento) {
        long orcamentoID = orcamento.id;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUNA_CODIGO, orcamento.codigo);
            values.put(COLUNA_VENDEDOR, orcamento.vendedor);
            values.put(COLUNA_CLIENTE, orcamento.cliente);
            values.put(COLUNA_STATUS, orcamento.status);
            values.put(COLUNA_DATAHORA, new SimpleDateFormat(Utils.formatoDataHoraSQL()).format(orcamento.dataHora));
            values.put(COLUNA_VALORBRUTO, orcamento.valorBruto);
            values.put(COLUNA_VALORTOTAL, orcamento.valorTotal);
            values.put(COLUNA_DESCONTO, orcamento.desconto);
            values.put(COLUNA_CREDITO, orcamento.credito);
            values.put(COLUNA_INTEGRADO, orcamento.integrado);
            values.put(COLUNA_NOMSHOPBAG, orcamento.nomshopbag);
            values.put(COLUNA_SHOPBAG, orcamento.shopbag);
            values.put(COLUNA_NOMVENDEDOR, orcamento.nomvendedor);
            values.put(COLUNA_EMAILCLIENTE, orcamento.emailCliente);
            values.put(COLUNA_CPFCLIENTE, orcamento.cpfCliente);

            if (orcamentoID == 0) {
                return db.insert(TABELA_ORCAMENTO, "", values);
            } else {
                return db.update(TABELA_ORCAMENTO, values, COLUNA_ID + "=?", new String[]{String.valueOf(orcamento.id)});
            }
        } finally {
            db.close();
        }
    }

    /**
     * Returns how many rows had this id; 0 means none matched.
     */
    public int deletarPorId(long orcamentoID) {
        try (SQLiteDatabase db = dbOpenHelper.getWritableDatabase()) {
            int count = db.delete(TABELA_ORCAMENTO, "id=?", new String[]{String.valueOf(orcamentoID)});
            db.close();
            return count;
        }
    }

    /**
     * Passing a null where clause removes every budget row.
     */
    public void deletar() {
        try (SQLiteDatabase db = dbOpenHelper.getWritableDatabase()) {
            db.delete(TABELA_ORCAMENTO, null, null);
            db.close();
        }
    }

    /**
     * Both values must match exactly, with no case folding or trimming. When nothing matches, the
     * result is an empty list.
     */
    public List<Orcamento> listarOrcamentosPorStatusVendedor(String tipoStatus, String vendedor) throws ParseException {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            try (Cursor cursor = db.query(TABELA_ORCAMENTO, null, COLUNA_STATUS + " = ? and vendedor = ? ", new String[]{tipoStatus, vendedor}, null, null, null)) {
                return toList(cursor);
            }
        } finally {
            db.close();
        }
    }

    public List<Orcamento> listarOrcamentosPorStatus(String status) throws ParseException {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            try (Cursor cursor = db.query(TABELA_ORCAMENTO, null, COLUNA_STATUS + " = ? ", new String[]{status}, null, null, null)) {
                return toList(cursor);
            }
        } finally {
            db.close();
        }
    }

    /**
     * strftime reduces each stored data_hora to year-month-day text, which is compared as text
     * with the argument, so dataLimite must use the same zero-padded year-month-day form. The test
     * is strict: rows from that same day are left out. If SQLite cannot read a stored value as a
     * date, strftime yields null and that row is excluded.
     */
    public List<Orcamento> listarOrcamentosPorDataMenor(String dataLimite) throws ParseException {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            try (Cursor cursor = db.query(TABELA_ORCAMENTO, null, " " + "strftime('%Y-%m-%d', " + COLUNA_DATAHORA + ") < ? ", new String[]{dataLimite}, null, null, null)) {
                return toList(cursor);
            }
        } finally {
            db.close();
        }
    }

    /**
     * An empty table gives an empty list. A single row whose date text cannot be parsed throws
     * ParseException, and then no list is returned.
     */
    public List<Orcamento> listarTodos() throws ParseException {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        try {
            try (Cursor cursor = db.query(TABELA_ORCAMENTO, null, null, null, null, null, null, null)) {
                return toList(cursor);
            }
        } finally {
            db.close();
        }
    }

    /**
     * Returns null when no row has this code, and maps only the first row if several share it. A
     * ParseException on the date is printed and swallowed: the object is still returned with id
     * through status set, but with dataHora and every later field left at its default.
     */
    public Orcamento buscarPorCodigo(String codigo) {
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        Cursor cursor = null;
        Orcamento orcamento = null;
        try {
            cursor = db.query(TABELA_ORCAMENTO, null, COLUNA_CODIGO + " = ?", new String[]{String.valueOf(codigo)}, null, null, null);
            if (cursor.moveToFirst()) {
                orcamento = new Orcamento();
                orcamento.id = cursor.getLong(cursor.getColumnIndex(COLUNA_ID));
                orcamento.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_CODIGO));
                orcamento.vendedor = cursor.getString(cursor.getColumnIndex(COLUNA_VENDEDOR));
                orcamento.cliente = cursor.getString(cursor.getColumnIndex(COLUNA_CLIENTE));
                orcamento.status = cursor.getString(cursor.getColumnIndex(COLUNA_STATUS));
                orcamento.dataHora = (new SimpleDateFormat(Utils.formatoDataHoraSQL())).parse(cursor.getString(cursor.getColumnIndex(COLUNA_DATAHORA)));
                orcamento.valorBruto = cursor.getDouble(cursor.getColumnIndex(COLUNA_VALORBRUTO));
                orcamento.valorTotal = cursor.getDouble(cursor.getColumnIndex(COLUNA_VALORTOTAL));
                orcamento.desconto = cursor.getDouble(cursor.getColumnIndex(COLUNA_DESCONTO));
                orcamento.credito = cursor.getDouble(cursor.getColumnIndex(COLUNA_CREDITO));
                orcamento.integrado = cursor.getString(cursor.getColumnIndex(COLUNA_INTEGRADO));
                orcamento.nomshopbag = cursor.getString(cursor.getColumnIndex(COLUNA_NOMSHOPBAG));
                orcamento.shopbag = cursor.getString(cursor.getColumnIndex(COLUNA_SHOPBAG));
                orcamento.nomvendedor = cursor.getString(cursor.getColumnIndex(COLUNA_NOMVENDEDOR));
                orcamento.emailCliente = cursor.getString(cursor.getColumnIndex(COLUNA_EMAILCLIENTE));
                orcamento.cpfCliente = cursor.getString(cursor.getColumnIndex(COLUNA_CPFCLIENTE));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            db.close();
        }
        return orcamento;
    }

    /**
     * Starts from the cursor's first row and stops when moveToNext fails, so an empty cursor
     * returns an empty list without touching any column index.
     */
    private List<Orcamento> toList(Cursor c) throws ParseException {
        List<Orcamento> orcamentos = new ArrayList<>();
        if (!c.moveToFirst()) {
            return orcamentos;
        }
        do {
            Orcamento orcamento = new Orcamento();
            orcamento.id = c.getLong(c.getColumnIndex(COLUNA_ID));
            orcamento.codigo = c.getString(c.getColumnIndex(COLUNA_CODIGO));
            orcamento.vendedor = c.getString(c.getColumnIndex(COLUNA_VENDEDOR));
            orcamento.cliente = c.getString(c.getColumnIndex(COLUNA_CLIENTE));
            orcamento.status = c.getString(c.getColumnIndex(COLUNA_STATUS));
            orcamento.dataHora = (new SimpleDateFormat(Utils.formatoDataHoraSQL())).parse(c.getString(c.getColumnIndex(COLUNA_DATAHORA)));
            orcamento.valorBruto = c.getDouble(c.getColumnIndex(COLUNA_VALORBRUTO));
            orcamento.valorTotal = c.getDouble(c.getColumnIndex(COLUNA_VALORTOTAL));
            orcamento.desconto = c.getDouble(c.getColumnIndex(COLUNA_DESCONTO));
            orcamento.credito = c.getDouble(c.getColumnIndex(COLUNA_CREDITO));
            orcamento.integrado = c.getString(c.getColumnIndex(COLUNA_INTEGRADO));
            orcamento.nomshopbag = c.getString(c.getColumnIndex(COLUNA_NOMSHOPBAG));
            orcamento.shopbag = c.getString(c.getColumnIndex(COLUNA_SHOPBAG));
            orcamento.nomvendedor = c.getString(c.getColumnIndex(COLUNA_NOMVENDEDOR));
            orcamento.emailCliente = c.getString(c.getColumnIndex(COLUNA_EMAILCLIENTE));
            orcamento.cpfCliente = c.getString(c.getColumnIndex(COLUNA_CPFCLIENTE));
            orcamentos.add(orcamento);
        } while (c.moveToNext());
        return orcamentos;
    }
}
