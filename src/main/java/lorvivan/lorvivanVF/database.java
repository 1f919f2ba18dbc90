/*
 * SQLite helper for the app's local database at schema version 7. A fresh install runs every
 * numbered update step in order, while an upgrade runs only the steps numbered above the installed
 * version. Order matters because step 7 alters tables that steps 2 and 5 create and adds rows to
 * Parametros from step 2. isTableExists lets some steps skip or replace tables that already exist.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class database extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "db_lorvivan.db";
    // if you change the version number the onUpgrade will run
    private static final int DATABASE_VERSION = 7;


    public database(Context context)
    {

        // The version constant decides whether onCreate or onUpgrade runs. A new step needs both a
        // bump here and a matching guard in onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs every step, in the same order onUpgrade uses.
        actualizacion2(sqLiteDatabase);
        actualizacion3(sqLiteDatabase);
        actualizacion5(sqLiteDatabase);
        actualizacion7(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int versionAnterior, int versionNueva) {

        // Cada paso desde la version anterior hasta la actual
        if (versionAnterior < 2) actualizacion2(sqLiteDatabase);
        // An installed version of 3 or 4 runs steps 5 and 7; version 5 or 6 runs only step 7.
        if (versionAnterior < 3) actualizacion3(sqLiteDatabase);
        if (versionAnterior < 5) actualizacion5(sqLiteDatabase);
        if (versionAnterior < 7) actualizacion7(sqLiteDatabase);

    }

    // Columnas y tablas que usa la version actual (instalacion nueva o desde una version anterior)
    private void actualizacion7(SQLiteDatabase sqLiteDatabase) {
        // ALTER ADD COLUMN fails if the column already exists, so this step may run only once per
        // database. The version guards give it a single run.
        sqLiteDatabase.execSQL("ALTER TABLE Servicios ADD COLUMN s_categorias TEXT");
        sqLiteDatabase.execSQL("ALTER TABLE Paquetes ADD COLUMN vchEtiqueta TEXT");
        sqLiteDatabase.execSQL("ALTER TABLE juegos ADD COLUMN s_Etiqueta TEXT");

        // These CREATE statements have no existence check, unlike steps 3 and 5.
        sqLiteDatabase.execSQL("CREATE TABLE Streaming (" +
                " st_codigoproducto TEXT," +
                " st_nombreproducto TEXT," +
                " st_valorproducto TEXT," +
                " st_operadora TEXT," +
                " st_subcodigoproducto TEXT," +
                " st_clienteidentificacion TEXT," +
                " st_clientetelefonocontacto TEXT," +
                " st_email TEXT," +
                " st_etiqueta TEXT)");

        sqLiteDatabase.execSQL("CREATE TABLE Favoritos (" +
                " intCodigoFavorito INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " intCodigo INTEGER," +
                " vchUsuario TEXT)");

        // enlaces del menu: Link_1 .. Link_8
        sqLiteDatabase.execSQL("CREATE TABLE Links (" +
                " llave TEXT PRIMARY KEY," +
                " estado TEXT," +
                " nombre TEXT)");

        sqLiteDatabase.execSQL("CREATE TABLE recargas (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " fecha TEXT," +
                " valor REAL," +
                " operadora TEXT," +
                " telefono TEXT," +
                " confirmacion INTEGER)");

        // CatalogoDatosPersonalesContract
        sqLiteDatabase.execSQL("CREATE TABLE DatosPersonales (" +
                " id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " usuario TEXT UNIQUE," +
                " correo TEXT," +
                " nombre TEXT," +
                " apellido TEXT," +
                " tipo_documento TEXT," +
                " numero_documento TEXT," +
                " provincia TEXT," +
                " ciudad TEXT," +
                " direccion TEXT," +
                " numero_celular TEXT," +
                " operadora TEXT," +
                " fact_correo TEXT," +
                " fact_nombre TEXT," +
                " fact_apellido TEXT," +
                " fact_direccion TEXT," +
                " fact_numero_celular TEXT," +
                " fact_numero_documento TEXT," +
                " fact_tipo_documento TEXT)");

        // ProvinciasContract
        sqLiteDatabase.execSQL("CREATE TABLE Provincias (" +
                " id INTEGER PRIMARY KEY," +
                " provincia TEXT)");

        // putString solo actualiza filas: una por cada llave que guarda AccountData
        String[] llaves = {"disponible", "saldo", "nombres", "comision", "fechasms", "firstRun"};
        for (String llave : llaves) {
            // Seeds one row per key with an empty value, passing the values as bound arguments.
            sqLiteDatabase.execSQL("INSERT INTO Parametros(llave,valor) values(?, ?)", new Object[]{llave, ""});
        }
    }

    private void actualizacion5(SQLiteDatabase sqLiteDatabase) {
        final String SQL_CREATE_TABLES = "CREATE TABLE juegos " +
                "(s_Codigo TEXT, " +
                "s_Nombre TEXT, " +
                "s_Operadora TEXT, " +
                "s_Valor TEXT )";

        // The existence check lets this step run even if juegos already exists.
        if(!isTableExists(sqLiteDatabase,"juegos"))
            sqLiteDatabase.execSQL(SQL_CREATE_TABLES);
    }

    private void actualizacion3(SQLiteDatabase sqLiteDatabase){
        final String SQL_CREATE_TABLES = "CREATE TABLE recargasInternacionales " +
                "(pais TEXT, " +
                "Operadora TEXT, " +
                "Producto TEXT, " +
                "ValorProducto TEXT, " +
                "Detalle TEXT, " +
                "CodigoProducto TEXT )";

        if(!isTableExists(sqLiteDatabase,"recargasInternacionales"))
            sqLiteDatabase.execSQL(SQL_CREATE_TABLES);

    }

    /**
     * Creates Parametros with its default rows, plus the base tables. Parametros itself is created
     * without a check, so this step needs a database that lacks that table.
     */
    private void actualizacion2(SQLiteDatabase sqLiteDatabase){
        String sSQL;


        final String SQL_CREATE_TABLES = "CREATE TABLE Parametros " +
                "(llave TEXT, " +
                "valor TEXT)";

        sqLiteDatabase.execSQL(SQL_CREATE_TABLES);
        // Default rows that are later read and updated by their llave value.
        sqLiteDatabase.execSQL("INSERT INTO  Parametros(llave,valor) values('version','0')");
        sqLiteDatabase.execSQL("INSERT INTO  Parametros(llave,valor) values('usuario','')");
        sqLiteDatabase.execSQL("INSERT INTO  Parametros(llave,valor) values('clave','')");
        sqLiteDatabase.execSQL("INSERT INTO  Parametros(llave,valor) values('WEB','0')");
        sqLiteDatabase.execSQL("INSERT INTO  Parametros(llave,valor) values('fecha','')");
        sqLiteDatabase.execSQL("INSERT INTO  Parametros(llave,valor) values('recordar','true')");
        sqLiteDatabase.execSQL("INSERT INTO  Parametros(llave,valor) values('phone','7174')");

        // create table
        sSQL = "CREATE TABLE Servicios (" +
                " i_IdServicios INTEGER PRIMARY KEY," +
                " Referencia TEXT," +
                " DocumentoIdentificacion TEXT," +
                " Nombres TEXT," +
                " ComboServicio TEXT," +
                " ComboTipoDocumentoIdentidad TEXT," +
                " s_NameServicio TEXT)";


        // Dropping before recreating discards any rows already stored in Servicios; the same is
        // done below for pagos, Filas, Paquetes and Operadoras.
        if(isTableExists(sqLiteDatabase,"Servicios"))
            sqLiteDatabase.execSQL("DROP TABLE Servicios");

        sqLiteDatabase.execSQL(sSQL);


        // create table
        sSQL = "CREATE TABLE pagos (" +
                " i_IdPagos INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " s_CodigoUnico TEXT," +
                " s_CodigoTransacion TEXT," +
                " s_Referencia TEXT," +
                " s_Valor TEXT," +
                " s_Fecha TEXT," +
                " ib_Confirmacion INTEGER," +
                " fk_Servicios INTEGER," +
                " FOREIGN KEY(fk_Servicios) REFERENCES Servicios(i_IdServicios))";

        // pagos references Servicios and Filas references pagos. SQLite enforces such references
        // only when foreign key support is switched on for the connection.
        if(isTableExists(sqLiteDatabase,"pagos"))
            sqLiteDatabase.execSQL("DROP TABLE pagos");

        sqLiteDatabase.execSQL(sSQL);



        // create table
        sSQL = "CREATE TABLE Filas (" +
                " i_IdFila INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " i_Fila INTEGER," +
                " i_CantFilas INTEGER," +
                " s_ValorFila TEXT," +
                " fk_i_IdPagos INTEGER," +
                " FOREIGN KEY(fk_i_IdPagos) REFERENCES pagos(i_IdPagos))";

        if(isTableExists(sqLiteDatabase,"Filas"))
            sqLiteDatabase.execSQL("DROP TABLE Filas");

        sqLiteDatabase.execSQL(sSQL);

        // create table
        sSQL = "CREATE TABLE Paquetes (" +
                " intCodigoPaquete INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                " vchNombrePaquete TEXT NOT NULL," +
                " vchOperadora TEXT NOT NULL," +
                " vchCodigoPaquete TEXT NOT NULL)";

        if(isTableExists(sqLiteDatabase,"Paquetes"))
            sqLiteDatabase.execSQL("DROP TABLE Paquetes");

        sqLiteDatabase.execSQL(sSQL);


        // create table
        sSQL = "CREATE TABLE Operadoras (" +
                " intCodigoOperadora INTEGER PRIMARY KEY," +
                " vchNombreOperadora TEXT," +
                " vchCodigoOperadora TEXT)";

        if(isTableExists(sqLiteDatabase,"Operadoras"))
            sqLiteDatabase.execSQL("DROP TABLE Operadoras");

        sqLiteDatabase.execSQL(sSQL);

        // create table
        sSQL = "CREATE TABLE ServiciosCamposAdicionales (" +
                " intservicio INTEGER," +
                " intposicion INTEGER," +
                " codigo TEXT," +
                " detalle TEXT )";

        // This table and the two after it are created without an existence check.
        sqLiteDatabase.execSQL(sSQL);

        sSQL = "CREATE TABLE ServiciosCampos (" +
                " intservicio INTEGER," +
                " datosadicionales INTEGER," +
                " intposicion INTEGER," +
                " orden INTEGER," +
                " etiquesta TEXT," +
                " referencia TEXT )";

        sqLiteDatabase.execSQL(sSQL);

        sSQL = "CREATE TABLE bancocuenta (" +
                " codigo TEXT," +
                " bancocuenta TEXT," +
                " respuesta TEXT )" ;

        sqLiteDatabase.execSQL(sSQL);
    }

    public boolean isTableExists(SQLiteDatabase mDatabase, String tableName) {
        // Looks up the name in sqlite_master using a bound argument. DISTINCT collapses rows that
        // share the table name, and any row at all counts as existing. The cursor is closed before
        // returning.
        Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        boolean exists = false;
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }



}
