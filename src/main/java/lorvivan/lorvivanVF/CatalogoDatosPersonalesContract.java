/*
 * Gives the table name and column names for stored personal data. The user's own contact and
 * identity-document columns come first, followed by a matching set of billing columns whose names
 * start with fact_.
 */
package lorvivan.lorvivanVF;

import android.provider.BaseColumns;

public class CatalogoDatosPersonalesContract {

    //Clase que define el esquema de una tabla (columnas de la tabla)
    public static class Entry implements BaseColumns {
        public static final String TABLE_NAME = "DatosPersonales";
        /**
         * An explicit id column, declared in addition to the _ID name inherited from BaseColumns.
         */
        public static final String COLUMN_ID = "id";
        public static final String USUARIO = "usuario";
        public static final String COLUMN_CORREO = "correo";
        public static final String COLUMN_NOMBRE = "nombre";
        public static final String COLUMN_APELLIDO = "apellido";
        public static final String COLUMN_TIPO_DOCUMENTO = "tipo_documento";
        public static final String COLUMN_NUMERO_DOCUMENTO = "numero_documento";
        public static final String COLUMN_PROVINCIA = "provincia";
        public static final String COLUMN_CIUDAD = "ciudad";
        public static final String COLUMN_DIRECCION = "direccion";
        public static final String COLUMN_NUMERO_CELULAR = "numero_celular";
        public static final String COLUMN_OPERADORA = "operadora";
        //Datos de Factura
        public static final String COLUMN_FACT_CORREO = "fact_correo";
        public static final String COLUMN_FACT_NOMBRE = "fact_nombre";
        public static final String COLUMN_FACT_APELLIDO = "fact_apellido";
        public static final String COLUMN_FACT_DIRECCION = "fact_direccion";
        public static final String COLUMN_FACT_NUMERO_CELULAR = "fact_numero_celular";
        public static final String COLUMN_FACT_NUMERO_DOCUMENTO = "fact_numero_documento";
        public static final String COLUMN_FACT_TIPO_DOCUMENTO = "fact_tipo_documento";
    }

}
