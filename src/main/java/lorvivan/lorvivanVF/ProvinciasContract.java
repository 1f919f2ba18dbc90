/*
 * Names the Provincias table and its id and provincia columns for shared use by database code.
 */
package lorvivan.lorvivanVF;

import android.provider.BaseColumns;

public class ProvinciasContract
{
    public static class Entry implements BaseColumns
    {
        public static final String TABLE_NAME = "Provincias" ;
        public static final String id="id";
        public static final String nombre="provincia";
    }
}
