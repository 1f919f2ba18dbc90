/*
 * Holds the Filas table name and its column names. Each column constant's value is the same as the
 * constant's own name, which also matches the corresponding field in CatalogoFilas.
 */
package lorvivan.lorvivanVF;

import android.provider.BaseColumns;

public class CatalogoFilasContract {

    /**
     * Public no-argument constructor. The class itself has only static members.
     */
    public CatalogoFilasContract() {}

    public static class FilasEntry implements BaseColumns {
        public static final String TABLE_NAME = "Filas";
        public static final String i_IdFila = "i_IdFila";
        public static final String i_CantFilas = "i_CantFilas";
        public static final String i_Fila = "i_Fila";
        public static final String s_ValorFila = "s_ValorFila";
        public static final String fk_i_IdPagos = "fk_i_IdPagos";
    }

}
