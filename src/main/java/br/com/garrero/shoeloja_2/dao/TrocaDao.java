/*
 * Persists exchange records in the troca SQLite table, flattening each Troca's Vendedor, Cliente,
 * Autorizador and Orcamento into columns of one row and rebuilding those objects on read. The
 * emission date is written as text with the Utils.formatoDataHoraSQL() pattern and parsed back
 * with the same pattern, so both directions depend on that one format. salvar inserts or updates,
 * the three list methods share toList, and buscaPorCodigo maps a single row inline. Each method
 * opens its own writable database and closes it before returning.
 */
package br.com.garrero.shoeloja_2.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.garrero.shoeloja_2.model.Autorizador;
import br.com.garrero.shoeloja_2.model.Cliente;
import br.com.garrero.shoeloja_2.model.Orcamento;
import br.com.garrero.shoeloja_2.model.Troca;
import br.com.garrero.shoeloja_2.model.Vendedor;
import br.com.garrero.shoeloja_2.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TrocaDao {

    /**
     * Built once per DAO from the given Context; no database is held open between calls.
     */
    private final DBOpenHelper dbOpenHelper;

    public TrocaDao(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
    }

    /**
     * Inserts when troca.id is 0, otherwise updates the row with that id. vendedor, cliente,
     * autorizador and orcamento must all be non-null because their fields are read directly, and
     * emissao must be set for the date to be formatted. Only codigo and nome of Vendedor and
     * Autorizador, nome, cpf and telefone of Cliente, and codigo of Orcamento are kept.
     */
    public long salvar(Troca troca) {
        long id = troca.id;

        try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put(COLUNA_CODIGO, troca.codigo);
            values.put(COLUNA_VENDEDOR, troca.vendedor.codigo);
            values.put(COLUNA_VENDEDOR_NOME, troca.vendedor.nome);
            values.put(COLUNA_CLIENTENOME, troca.cliente.nome);
            values.put(COLUNA_CLIENTECPF, troca.cliente.cpf);
            values.put(COLUNA_CLIENTETELEFONE, troca.cliente.telefone);
            values.put(COLUNA_STATUS, troca.status);
            values.put(COLUNA_AUTORIZADO , troca.autorizado);
            values.put(COLUNA_AUTORIZADOR, troca.autorizador.codigo);
            values.put(COLUNA_AUTORIZADOR_NOME, troca.autorizador.nome);
            // The pattern from Utils.formatoDataHoraSQL() is the one every reader parses with;
            // changing it here alone would make stored rows fail with ParseException when read.
            values.put(COLUNA_DATAHORA, new SimpleDateFormat(Utils.formatoDataHoraSQL()).format(troca.emissao));
            values.put(COLUNA_VALORTROCA, troca.valorTroca);
            values.put(COLUNA_ORCAMENTO, troca.orcamento.codigo);
            values.put(COLUNA_INTEGRADO, troca.integrado);

            // An insert returns the new row id, or -1 on failure. An update keeps the id.
            if (id != 0)
                database.update(TABELA_TROCA, values, "id=?", new String[]{ String.valueOf(troca.id) });
            else
                id = database.insert(TABELA_TROCA, "", values);

            database.close();
        }

        return id;
    }

    /**
     * Issues a delete on the troca table only; rows in produtoTroca are not touched by this call.
     */
    public void deletar() {
        try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase()) {
            database.delete(TABELA_TROCA, null, null);
            database.close();
        }
    }

    /**
     * Matches the row's own id column, unlike ProdutoTrocaDao.deletarPorId, which matches by
     * troca_id.
     */
    public void deletarPorId(long id) {
        try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase()) {
            database.delete(TABELA_TROCA, COLUNA_ID + " = ? ", new String[]{ String.valueOf(id) });
            database.close();
        }
    }

    /**
     * Returns the first row whose codigo equals the argument, or null when none matches or its
     * stored date cannot be parsed; in the parse case the stack trace is printed and the exception
     * goes no further. If several rows share a codigo, which comes first is not fixed, as the
     * query has no ORDER BY.
     */
    public Troca buscaPorCodigo(String codigo) {
        try {
            Troca troca = null;

            try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase()) {
                String query = "codigo = ?";

                // String.valueOf turns a null codigo into the text "null", so a null argument
                // searches for that literal string rather than for a NULL column.
                Cursor cursor = database.query(TABELA_TROCA, null, query, new String[]{ String.valueOf(codigo) }, null, null, null);

                if (cursor.moveToFirst()) {
                    troca = new Troca();

                    troca.id = cursor.getLong(cursor.getColumnIndex(COLUNA_ID));
                    troca.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_CODIGO));
                    troca.status = cursor.getString(cursor.getColumnIndex(COLUNA_STATUS));
                    troca.autorizado = cursor.getString(cursor.getColumnIndex(COLUNA_AUTORIZADO));
                    troca.integrado = cursor.getString(cursor.getColumnIndex(COLUNA_INTEGRADO));
                    // This parse is the step that can throw ParseException here; it jumps to the
                    // catch below, and the method returns null.
                    troca.emissao = new SimpleDateFormat(Utils.formatoDataHoraSQL()).parse(cursor.getString(cursor.getColumnIndex(COLUNA_DATAHORA)));
                    troca.valorTroca = cursor.getDouble(cursor.getColumnIndex(COLUNA_VALORTROCA));

                    Vendedor vendedor = new Vendedor();
                    vendedor.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_VENDEDOR));
                    vendedor.nome = cursor.getString(cursor.getColumnIndex(COLUNA_VENDEDOR_NOME));

                    Orcamento orcamento = new Orcamento();
                    orcamento.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_ORCAMENTO));

                    Cliente cliente = new Cliente();
                    cliente.nome = cursor.getString(cursor.getColumnIndex(COLUNA_CLIENTENOME));
                    cliente.cpf = cursor.getString(cursor.getColumnIndex(COLUNA_CLIENTECPF));
                    cliente.telefone = cursor.getString(cursor.getColumnIndex(COLUNA_CLIENTETELEFONE));

                    Autorizador autorizador = new Autorizador();
                    autorizador.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_AUTORIZADOR));
                    autorizador.nome = cursor.getString(cursor.getColumnIndex(COLUNA_AUTORIZADOR_NOME));

                    troca.vendedor = vendedor;
                    troca.orcamento = orcamento;
                    troca.cliente = cliente;
                    troca.autorizador = autorizador;
                }

                cursor.close();
                database.close();
            }

            return troca;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns every stored exchange, or an empty list for an empty table; a row with an unparsable
     * date makes the whole call throw ParseException rather than skip that row.
     */
    public List<Troca> listarTodos() throws ParseException {
        try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
             Cursor cursor = database.query(TABELA_TROCA, null, null, null, null, null, null, null)) {
            List<Troca> trocas = toList(cursor);
            database.close();
            return trocas;
        }
    }

    /**
     * Both arguments must match exactly; vendedor is compared with the stored seller codigo, not
     * the seller name.
     */
    public List<Troca> listarTodosPorStatusVendedor(String status, String vendedor) throws ParseException {
        try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
             Cursor cursor = database.query(TABELA_TROCA, null, COLUNA_STATUS + " = ? and " + COLUNA_VENDEDOR + " = ? ", new String[]{ status, vendedor }, null, null, null)) {
            List<Troca> trocas = toList(cursor);
            database.close();
            return trocas;
        }
    }

    /**
     * Filters on status alone, so exchanges with that status are returned for every seller.
     */
    public List<Troca> listarTodosPorStatus(String status) throws ParseException {
        try (SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
             Cursor cursor = database.query(TABELA_TROCA, null, COLUNA_STATUS + " = ? ", new String[]{ status }, null, null, null)) {
            List<Troca> trocas = toList(cursor);
            database.close();
            return trocas;
        }
    }

    /**
     * An empty cursor gives an empty list. The cursor is not closed here; each caller's
     * try-with-resources closes it.
     */
    private List<Troca> toList(Cursor cursor) throws ParseException {
        List<Troca> trocas = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Troca troca = new Troca();
                // Maps the same columns as buscaPorCodigo, so a field added to salvar has to be
                // read in both places to come back.
                troca.id = cursor.getLong(cursor.getColumnIndex(COLUNA_ID));
                troca.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_CODIGO));
                troca.status = cursor.getString(cursor.getColumnIndex(COLUNA_STATUS));
                // A new SimpleDateFormat is built for each row; a parse failure ends the loop, and
                // the partly filled list is lost as the exception leaves toList.
                troca.emissao = new SimpleDateFormat(Utils.formatoDataHoraSQL()).parse(cursor.getString(cursor.getColumnIndex(COLUNA_DATAHORA)));
                troca.autorizado = cursor.getString(cursor.getColumnIndex(COLUNA_AUTORIZADO));
                troca.valorTroca = cursor.getDouble(cursor.getColumnIndex(COLUNA_VALORTROCA));
                troca.integrado = cursor.getString(cursor.getColumnIndex(COLUNA_INTEGRADO));

                Vendedor vendedor = new Vendedor();
                vendedor.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_VENDEDOR));
                vendedor.nome = cursor.getString(cursor.getColumnIndex(COLUNA_VENDEDOR_NOME));

                Cliente cliente = new Cliente();
                cliente.nome = cursor.getString(cursor.getColumnIndex(COLUNA_CLIENTENOME));
                cliente.cpf = cursor.getString(cursor.getColumnIndex(COLUNA_CLIENTECPF));
                cliente.telefone = cursor.getString(cursor.getColumnIndex(COLUNA_CLIENTETELEFONE));

                Autorizador autorizador = new Autorizador();
                autorizador.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_AUTORIZADOR));
                autorizador.nome = cursor.getString(cursor.getColumnIndex(COLUNA_AUTORIZADOR_NOME));

                Orcamento orcamento = new Orcamento();
                orcamento.codigo = cursor.getString(cursor.getColumnIndex(COLUNA_ORCAMENTO));

                troca.vendedor = vendedor;
                troca.cliente = cliente;
                troca.autorizador = autorizador;
                troca.orcamento = orcamento;

                trocas.add(troca);
            } while (cursor.moveToNext());
        }

        return trocas;
    }

    /**
     * Column names shared by salvar and both readers; COLUNA_VENDEDOR, COLUNA_AUTORIZADOR and
     * COLUNA_ORCAMENTO hold the codigo of those objects, while the _NOME columns hold their names.
     */
    private static final String TABELA_TROCA = "troca";
    private static final String COLUNA_ID = "id";
    private static final String COLUNA_CODIGO = "codigo";
    private static final String COLUNA_VENDEDOR = "vendedor";
    private static final String COLUNA_VENDEDOR_NOME = "vendedor_nome";
    private static final String COLUNA_STATUS = "status";
    private static final String COLUNA_AUTORIZADO = "autorizado";
    private static final String COLUNA_AUTORIZADOR = "autorizador";
    private static final String COLUNA_AUTORIZADOR_NOME = "autorizador_nome";
    private static final String COLUNA_DATAHORA = "data_hora";
    private static final String COLUNA_VALORTROCA = "valor_troca";
    private static final String COLUNA_CLIENTENOME = "cliente_nome";
    private static final String COLUNA_CLIENTECPF = "cliente_cpf";
    private static final String COLUNA_CLIENTETELEFONE = "cliente_telefone";
    private static final String COLUNA_ORCAMENTO = "orcamento";
    private static final String COLUNA_INTEGRADO = "integrado";
}
