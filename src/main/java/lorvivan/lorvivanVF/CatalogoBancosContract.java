/*
 * Names the bancocuenta table and its columns. BaseColumns adds the standard _ID and _COUNT names.
 */
package lorvivan.lorvivanVF;

import android.provider.BaseColumns;

public class CatalogoBancosContract {
    //Clase interna que define la tabla & columnas
    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "bancocuenta";
        public static final String RESPUESTA = "respuesta";
        public static final String CODIGO = "codigo";
        public static final String BANCOCUENTA = "bancocuenta";
    }
}
