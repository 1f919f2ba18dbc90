package lorvivan.lorvivanVF;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DatabaseExporter {

    /**
     * Writes every row of every table as an INSERT line to seed_script.sql in the app's internal
     * files directory. FileWriter without append truncates, so each run replaces the previous
     * file. Only IOException is caught here.
     */
    public static void exportDatabase(Context context, String databaseName) {
        // Obtener la ruta del directorio de archivos del almacenamiento interno de la aplicación
        File dir = context.getFilesDir();
        String filename = "seed_script.sql";
        String filepath = String.valueOf(dir.getAbsolutePath());
        Log.v("dir", filepath);
        // Crear el objeto File con la ruta completa del archivo
        File file = new File(dir, filename);
        try {
            // Crear el archivo si no existe
            file.createNewFile();

            // Usar un objeto FileWriter para escribir en el archivo
            FileWriter fileWriter = new FileWriter(file);

            // Obtener una instancia de tu base de datos
            SQLiteDatabase db = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);

            // Obtener todos los nombres de tablas en la base de datos
            Cursor tablesCursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

            // Iterar a través de los nombres de tablas y exportar los datos
            while (tablesCursor.moveToNext()) {
                // sqlite_master also lists internal tables such as android_metadata and
                // sqlite_sequence, so their rows are exported too.
                String tableName = tablesCursor.getString(0);

                // Obtener todos los datos de la tabla actual
                Cursor dataCursor = db.rawQuery("SELECT * FROM " + tableName, null);

                while (dataCursor.moveToNext()) {
                    // Construir la declaración de inserción
                    StringBuilder insertStatement = new StringBuilder("INSERT INTO ");
                    // No column list is written, so replaying the file needs tables with the same
                    // column order.
                    insertStatement.append(tableName).append(" VALUES (");

                    int columnCount = dataCursor.getColumnCount();
                    for (int i = 0; i < columnCount; i++) {
                        if (i > 0) {
                            insertStatement.append(", ");
                        }
                        // Aquí puedes manejar diferentes tipos de datos según tus necesidades
                        if (dataCursor.getType(i) == Cursor.FIELD_TYPE_STRING) {
                            // las comillas simples dentro del texto se duplican para que el SQL sea válido
                            insertStatement.append("'").append(dataCursor.getString(i).replace("'", "''")).append("'");
                        }
                        else if (dataCursor.getType(i) == Cursor.FIELD_TYPE_INTEGER) {
                            insertStatement.append(dataCursor.getLong(i));
                        } else if (dataCursor.getType(i) == Cursor.FIELD_TYPE_FLOAT) {
                            insertStatement.append(dataCursor.getDouble(i));
                        }else if (dataCursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                            insertStatement.append("'");
                            // Aquí puedes agregar tu lógica para tratar los datos de tipo BLOB
                        } else if (dataCursor.getType(i) == Cursor.FIELD_TYPE_NULL) {
                            // SQL NULL is written as the keyword, not as quoted text.
                            insertStatement.append("NULL");
                        }
                    }
                    insertStatement.append(");");

                    // Escribir la declaración de inserción en el archivo
                    fileWriter.write(insertStatement.toString() + "\n");
                }

                // Each table's cursor is closed before moving on to the next table.
                dataCursor.close();
            }

            tablesCursor.close();

            // Cerrar el FileWriter después de escribir todos los datos
            fileWriter.close();

            // Cerrar la base de datos
            db.close();
            Log.v("fin","archivo");
        } catch (IOException e) {
            Log.e("error", e.getMessage().toString());
            e.printStackTrace();
        }
    }
}
