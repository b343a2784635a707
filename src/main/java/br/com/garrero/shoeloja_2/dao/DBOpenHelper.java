/*
 * Creates and upgrades the local SQLite database by running SQL scripts stored as raw resources.
 * SQLiteOpenHelper calls onCreate when the database file is first made and onUpgrade when the
 * stored version is below VERSAO_BANCO. Upgrading runs the db_drop script and then the db_create
 * script, whatever the old and new versions are.
 */
package br.com.garrero.shoeloja_2.dao;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import br.com.garrero.shoeloja_2.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "prevenda.sqlite";
    /**
     * Raising this number makes the next open run onUpgrade on existing installs.
     */
    private static final int VERSAO_BANCO = 4;
    private final Context context;

    public DBOpenHelper(Context contextParam) {
        super(contextParam, DB_NAME, null, VERSAO_BANCO);
        this.context = contextParam;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        lerEExecutarSQLScript(db, context, R.raw.db_create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log("****** Dropando tabelas");
        lerEExecutarSQLScript(db, context, R.raw.db_drop);
        onCreate(db);
    }

    private void lerEExecutarSQLScript(SQLiteDatabase db, Context ctx, Integer sqlFile) {
        Resources resources = ctx.getResources();
        try {
            InputStream inputStream = resources.openRawResource(sqlFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            executarSQLScript(db, reader);
            reader.close();
            inputStream.close();
        } catch (IOException e) {
            throw new RuntimeException("Não foi possivel ler o arquivo SQLite", e);
        }
    }

    /**
     * Lines are gathered until one ends with ';', and the gathered text then runs as a single
     * execSQL call. For example, the lines "CREATE TABLE t (", "id INTEGER" and ");" run as one
     * statement. A ';' followed by spaces on the same line does not close a statement, and text
     * after the last ';' is never run.
     */
    private void executarSQLScript(SQLiteDatabase db, BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            statement.append(line).append("\n");
            if (line.endsWith(";")) {
                String sql = statement.toString();
                log("Executing script: " + sql);
                db.execSQL(sql);
                statement = new StringBuilder();
            }
        }
    }

    private void log(String message) {
        Log.d("DBOpenHelper", message);
    }
}
