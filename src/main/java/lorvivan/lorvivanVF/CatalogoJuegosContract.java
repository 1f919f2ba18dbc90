/*
 * Names the juegos table and its columns. The constant names are all lower case, while the stored
 * column names start with s_ followed by a capital letter, such as s_Operadora.
 */
package lorvivan.lorvivanVF;

import android.provider.BaseColumns;

public class CatalogoJuegosContract {

    public CatalogoJuegosContract() {}

    public static class JuegosEntry implements BaseColumns {
        public static final String TABLE_NAME = "juegos";
        public static final String s_operadora = "s_Operadora";
        public static final String s_nombre = "s_Nombre";
        public static final String s_codigo = "s_Codigo";
        public static final String s_valor = "s_Valor";
        public static final String s_etiqueta= "s_Etiqueta";

    }
}
