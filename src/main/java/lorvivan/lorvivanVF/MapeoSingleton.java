/*
 * Stores and reads the app's local SQLite data: payments and their voucher lines, catalogs of
 * services and their form fields, packages, games, streaming products and international top-ups,
 * plus banks, favorites, menu links, key-value parameters and personal data. Catalog tables are
 * cleared by a delete method and filled by one insert call per row. They are read back as lists,
 * or as ordered maps that mostly begin with a placeholder label mapped to an empty value (or null)
 * for selection lists. A payment is written by registrarPago, whose row id keys the lines added
 * with agregarFilas and read with obtenerFilas. Every public method is synchronized on the
 * instance and opens the database through the helper's getWritableDatabase, reads included.
 */
package lorvivan.lorvivanVF;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapeoSingleton {

    /**
     * Supplies every SQLiteDatabase handle used below. It is built on the application context, so
     * the shared instance does not keep an activity alive.
     */
    private final database helper;
    private final Context applicationContext;
    /**
     * Created lazily by getInstance and then shared for the life of the process. The synchronized
     * methods lock on this object, so calls made through it run one at a time.
     */
    private static MapeoSingleton instance;

    /**
     * The constructor is public, so code can also create extra instances, each with its own
     * helper. Methods on different instances do not lock each other out, unlike calls made through
     * getInstance.
     */
    public MapeoSingleton(Context context) {
        helper =  new database(context.getApplicationContext());
        applicationContext = context.getApplicationContext();
    }

    /**
     * Creates the instance on the first call only; the context passed on later calls is ignored.
     * The static synchronized lock ensures that two first calls racing on separate threads still
     * produce a single instance.
     */
    public synchronized static MapeoSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new MapeoSingleton(context);
        }
        return instance;
    }
    /**
     * Returns the voucher lines stored by agregarFilas for one payment id, ordered by i_Fila.
     * SELECT * means the five columns are read by position, so the constructor arguments follow
     * the Filas column order. The moveToFirst guard makes an unknown id return an empty list. An
     * error while reading is logged, and the rows read so far are returned.
     */
    public synchronized List<CatalogoFilas> obtenerFilas(int id){
        SQLiteDatabase db = helper.getWritableDatabase();
        List<CatalogoFilas> Catalogo = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM Filas WHERE fk_i_IdPagos = "+id+" ORDER BY i_Fila ASC", null);
        try{
            if (c.moveToFirst())
            do{
                Catalogo.add(
                        new CatalogoFilas(c.getInt(0),c.getInt(1),c.getInt(2), c.getString(3),c.getInt(4))
                );
            }while (c.moveToNext());
            c.close();
        }catch (Exception e){
            Log.e("EXception!!!", " "+e.getMessage());
        }
        return Catalogo;
    }
    public synchronized List<CatalogoServicios> obtenerServicios(boolean showAllServices, boolean services){
        String categorias = services ? "SERVICIOS" : "PRONOSTICOS DEPORTIVOS";
        // services picks which category's services are listed. Unless showAllServices is set, the
        // HAVING clause keeps only services with exactly one row in ServiciosCampos. This is the
        // same test ServicioSMS makes for a single id.
        String having = (showAllServices)?"":" HAVING count(1) = 1 ";
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<CatalogoServicios> lista = new ArrayList<CatalogoServicios>();

        // The inner JOIN drops services that have no field rows at all. COUNT(1) is the number of
        // field rows per service and is passed to CatalogoServicios as its third argument.
        // Example: a service with three field rows gets cantidad 3 and is listed only when
        // showAllServices is true.
        String sql = " SELECT "+
                "  s.i_IdServicios, s.s_NameServicio, COUNT(1) cantidad, s.s_categorias "+
                " FROM Servicios s "+
                " JOIN ServiciosCampos c on c.intservicio = s.i_IdServicios "+
                " AND s_categorias = '"+categorias+"' "+
                " Group by s.i_IdServicios, s.s_NameServicio, s.s_categorias"+having+" ORDER BY s_NameServicio";
        try{

            Cursor c = db.rawQuery(sql,null);
            // On an empty result, moveToFirst returns false and the first getInt throws. The empty
            // catch turns that into an empty list.
            c.moveToFirst();
            do{
                lista.add(
                        new CatalogoServicios(c.getInt(0),c.getString(1), c.getInt(2), c.getString(3))
                );
            }while (c.moveToNext());
            c.close();
        }
        catch (Exception e){

        }
        db.close();
        return  lista;
    }
    /**
     * Inserts one payment row and returns its row id, or -1 if the insert fails; that id is what
     * agregarFilas expects as idPago. The stored confirme value decides whether the payment
     * appears in obtenerPagos, which lists only states 1 and 2. actualizarPago can change the
     * state later.
     */
    public synchronized  long registrarPago(String codigoUnico, String trx, int servicio, String referencia, String valor, String fecha, int confirme){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("s_CodigoUnico",codigoUnico);
        Valores.put("s_CodigoTransacion",trx);
        Valores.put("fk_Servicios",servicio);
        Valores.put("s_Referencia",referencia);
        Valores.put("s_Valor",valor);
        Valores.put("s_Fecha",fecha);
        Valores.put("ib_Confirmacion",confirme);
        return db.insert("pagos", null, Valores);
    }

    /*
    * Insertar Filas
    */
    public synchronized  void agregarFilas(long idPago, int cantFilas, int orden, String fila){
        // orden is stored in i_Fila, the column obtenerFilas sorts by, so lines come back by the
        // numbers given here, not by insertion order. Example: lines inserted with orden 2 and
        // then 1 are read back as 1, 2.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("fk_i_IdPagos", idPago);
        Valores.put("i_CantFilas",cantFilas);
        Valores.put("i_Fila",orden);
        Valores.put("s_ValorFila",fila);
        db.insert("Filas",null,Valores);
    }

    /**
     * Looks up a service name by id, with the id bound as text. The loop keeps the name from the
     * last matching row. When no row matches, getString on the empty cursor throws inside the try,
     * and the method returns an empty string.
     */
    public synchronized  String searchService(long codigo){
        String  servicename = "";
        SQLiteDatabase db = helper.getWritableDatabase();

        ArrayList<ElementoListaServicio> lista = new ArrayList<ElementoListaServicio>();
        try{
            Cursor c = db.rawQuery("SELECT s_NameServicio FROM Servicios WHERE i_IdServicios=?",new String[]{codigo + ""});
            c.moveToFirst();
            do{
                servicename = c.getString(0);
            }while (c.moveToNext());
            c.close();
        }catch (Exception e){

        }
        return  servicename;
    }

    /**
     * filtros is raw SQL placed directly after WHERE. The method always appends a test that keeps
     * only rows whose ib_Confirmacion is 1 or 2. With porFecha, date literals in the filter
     * written as quoted dd/MM/yyyy become bind arguments in yyyyMMdd form, so they compare in
     * calendar order.
     */
    public synchronized List<CatalogoPagos> obtenerPagos(String filtros,boolean porFecha){
        SQLiteDatabase db = helper.getWritableDatabase();
        String query;
        List<String> args = new ArrayList<>();
        if(porFecha) {
             // s_Fecha se guarda dd/MM/yyyy: la fecha y los valores del filtro se comparan como yyyyMMdd
             Matcher m = Pattern.compile("'(\\d{2})/(\\d{2})/(\\d{4})'").matcher(filtros);
             while (m.find()) args.add(m.group(3)+m.group(2)+m.group(1));
             // find collects the captured groups in match order, year then month then day, so the
             // arguments line up with the ? markers that replaceAll puts in the same positions;
             // replaceAll resets the matcher first. Every s_Fecha in the filter is then replaced
             // by an expression that rebuilds the stored text as yyyyMMdd using SQLite's 1-based
             // substr. Example: s_Fecha >= '12/34/5678' becomes (substr(...)||...) >= ? with the
             // argument 56783412.
             filtros = m.replaceAll("?").replace("s_Fecha", "(substr(s_Fecha,7,4)||substr(s_Fecha,4,2)||substr(s_Fecha,1,2))");
             query= "SELECT * FROM pagos WHERE "+filtros+"AND (ib_Confirmacion=1 OR ib_Confirmacion=2)";
        }else{
             query= "SELECT * FROM pagos WHERE "+filtros+" AND (ib_Confirmacion=1 OR ib_Confirmacion=2)";
        }
        List<CatalogoPagos> Catalogo = new ArrayList<>();
        try{
            // args is empty when porFecha is false, so a filter without date literals runs
            // unchanged. Columns 0 to 7 of pagos are read by position into CatalogoPagos.
            Cursor c = db.rawQuery(query, args.toArray(new String[0]));
            c.moveToFirst();
            do{
                Catalogo.add(
                        new CatalogoPagos(c.getInt(0),
                                c.getString(1),
                                c.getString(2),
                                c.getString(3),
                                c.getString(4),
                                c.getString(5),
                                c.getInt(6), c.getInt(7))
                );

            }while (c.moveToNext());
            c.close();
        }catch (Exception e){

        }

        return Catalogo;
    }

    /**
     * Finds the payment id for a reference and a service. If several rows match, the loop keeps
     * the id from the last row the cursor returns; with no ORDER BY, that is whatever order SQLite
     * yields. No match returns 0. getInt narrows the id to int before it is widened back into the
     * long result.
     */
    public synchronized  long obtenerIdxRefPagos(String referencia, long servicio) {
        SQLiteDatabase db = helper.getWritableDatabase();
        long puntero = 0;
        Cursor c = db.rawQuery("SELECT i_IdPagos FROM pagos WHERE s_Referencia = ? AND fk_Servicios = "+servicio, new String[]{referencia});
        if (c.moveToFirst()) {
            do {
                puntero = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        return puntero;
    }

    /**
     * Maps an operator name to a code in two steps: the name picks an index from 0 to 7, and the
     * index picks a code string, with isint choosing which code table applies. AKIMOVIL, CLARO and
     * MAXIPLUS get the same code in both tables; the others differ. Matching is exact and
     * case-sensitive, and a null name makes the string switch throw NullPointerException.
     */
    public synchronized String obtenerIdOperadora(String operadora,boolean isint){
        String cod = "";
        int tipo = 0;
        if(!isint){
            switch (operadora){
                case "AKIMOVIL":
                    tipo = 0;
                break;

                case "CLARO":
                    tipo = 1;
                    break;
                case "CNT":
                    tipo = 2;
                    break;
                case "TVCABLE":
                    tipo = 3;
                    break;
                case "TUENTI":
                    tipo = 4;
                    break;
                case "MOVISTAR":
                    tipo = 5;
                    break;
                case "DIRECTV":
                    tipo = 6;
                    break;
                case "MAXIPLUS":
                    tipo = 7;
                    break;
                default:
                    tipo = -1;
                    break;
            }

            // An unknown name gives -1, which no case in this switch handles, so cod stays an
            // empty string.
            switch (tipo){
                case 0:
                    cod = "9258";
                    break;
                case 1:
                    cod = "1";
                 break;
                case 2:
                    cod = "3";
                    break;
                case 3:
                    cod = "4";
                    break;
                case 4:
                    cod = "5";
                    break;
                case 5:
                    cod = "6";
                    break;
                case 6:
                    cod = "2";
                    break;
                case 7:
                    cod = "9260";
                    break;
            }
        }else{
            // Same name-to-index step as above; only the code table that follows differs.
            switch (operadora){
                case "AKIMOVIL":
                    tipo = 0;
                    break;
                case "CLARO":
                    tipo = 1;
                    break;
                case "CNT":
                    tipo = 2;
                    break;
                case "TVCABLE":
                    tipo = 3;
                    break;
                case "TUENTI":
                    tipo = 4;
                    break;
                case "MOVISTAR":
                    tipo = 5;
                    break;
                case "DIRECTV":
                    tipo = 6;
                    break;
                case "MAXIPLUS":
                    tipo = 7;
                    break;
                default:
                    tipo = -1;
                    break;
            }

            switch (tipo){
                case 0:
                    cod = "9258";
                    break;
                case 1:
                    cod = "1";
                    break;
                case 2:
                    cod = "27";
                    break;
                case 3:
                    cod = "32";
                    break;
                case 4:
                    cod = "29";
                    break;
                case 5:
                    cod = "2";
                    break;
                case 6:
                    cod = "28";
                    break;
                case 7:
                    cod = "9260";
                    break;

            }
        }
        return cod;
    }

    /**
     * Returns the name of the service with this id, or an empty string when none exists. The
     * getCount check keeps moveToFirst and getString away from an empty cursor. With several
     * matches, only the first row is read, whereas searchService keeps the last.
     */
    public synchronized String obtenerServicio(long servicio) {
        String  servicios = "";
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = null;
        String sql = "SELECT s_NameServicio FROM Servicios WHERE i_IdServicios="+servicio;

        try{
            c = db.rawQuery(sql,null);
            if(c.getCount()>0){
                c.moveToFirst();
                servicios = c.getString(0);
            }
            c.close();
        }finally {
            c.close();
        }
        return  servicios;
    }

    /**
     * Overwrites the confirmation state of one payment by id. Setting any value other than 1 or 2
     * hides the payment from obtenerPagos; its Filas lines are left untouched.
     */
    public synchronized  void actualizarPago(long idx, int estado){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("ib_Confirmacion",estado);// Estado de la confirmación
        db.update("pagos",Valores,"i_IdPagos="+idx,null);
    }

    /**
     * Deletes every Filas line stored for the payment id but keeps the pagos row, so obtenerFilas
     * then returns an empty list for it.
     */
    public synchronized  void eliminarVoucher(long idx){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Filas","fk_i_IdPagos="+idx,null);
    }

    /**
     * Lists rows of recargas filtered by confirmation and an optional date range. A status of 2
     * means any confirmation value; any other number must equal confirmacion. An empty fechaInicio
     * or fechaFin leaves that bound open. Each non-empty date adds both an argument and a ? in the
     * same order, start before end.
     */
    public synchronized List<CatalogoRecargas> buscarRecargas(String fechaInicio, String fechaFin,int status,String referencia) {
        List<String> args = new ArrayList<>();
        // dd/MM/yyyy (o dd-MM-yyyy) se compara como yyyyMMdd
        if (fechaInicio.length()>0) args.add(fechaInicio.substring(6)+fechaInicio.substring(3,5)+fechaInicio.substring(0,2));
        // The Java substrings are 0-based: characters 6 onward are the year, 3 to 4 the month and
        // 0 to 1 the day, so ab/cd/efgh yields efghcdab. The code expects the ten-character form;
        // a non-empty date shorter than six characters throws StringIndexOutOfBoundsException
        // before any query runs.
        if (fechaFin.length()>0) args.add(fechaFin.substring(6)+fechaFin.substring(3,5)+fechaFin.substring(0,2));
        // strftime reformats the stored fecha as yyyyMMdd, so the bounds compare as equal-length
        // digit strings and both are inclusive. A stored fecha that SQLite's date functions cannot
        // parse gives NULL and fails both tests.
        final String pagosRecargas = "SELECT * FROM recargas WHERE 1=1 "
                +((status!=2)?" AND confirmacion ="+status:"")
                +((fechaInicio.length()>0)?" AND strftime('%Y%m%d',fecha) >= ?":"")
                +((fechaFin.length()>0)?" AND strftime('%Y%m%d',fecha) <= ?":"");
        Log.v("sql",pagosRecargas);
        List<CatalogoRecargas> Catalogo = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // When both dates are empty, no test needs arguments and the empty array binds nothing.
        // Columns 0 to 5 are read by position, the third as a float.
        Cursor c = db.rawQuery(pagosRecargas, args.toArray(new String[0]));
        if (c.moveToFirst()) {
            do {
                Catalogo.add(
                        new CatalogoRecargas(c.getLong(0),c.getString(1),c.getFloat(2),c.getString(3),c.getString(4),c.getInt(5))
                );
                Log.v("resultado ", "id "+c.getLong(0)+" time "+c.getString(1)+" idc "+ c.getFloat(2)+" name "+c.getString(3)+" valor "+c.getString(4)+" lu "+c.getInt(5));
            } while (c.moveToNext());
        }
        c.close();

        return Catalogo;
    }

    /**
     * Only the name APAQ is recognised, and it clears every Paquetes row, just as deleteTarjetas
     * does. Any other name does nothing.
     */
    public synchronized  void drop(String name){
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (name){
            case "APAQ":
                db.delete("Paquetes",null,null);
                break;
        }
    }

    /**
     * Sets only the name and code columns of the new Paquetes row. actualizarTarjetas is the
     * insert that also fills the operator and label.
     */
    public synchronized  void updatePaquetes(String paquete,String cod){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Log.v("paquete", paquete+" "+cod);
        Valores.put("vchNombrePaquete", paquete);
        Valores.put("vchCodigoPaquete", cod);
        db.insert("Paquetes", null, Valores);
    }

    /**
     * Builds a name-to-code map of every package in intCodigoPaquete order, headed by the
     * placeholder PAQUETE SELECCIONADO mapped to an empty code. LinkedHashMap keeps that order; a
     * repeated name keeps its first position but takes the last row's code. An empty table leaves
     * only the placeholder, because the throw from getString is swallowed.
     */
    public synchronized   Map<String,String> paquetes(){
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String,String>map=new LinkedHashMap<String,String>();
        map.put("PAQUETE SELECCIONADO","");
        try{
            Cursor c = db.rawQuery("SELECT vchNombrePaquete, vchCodigoPaquete, vchEtiqueta FROM Paquetes ORDER BY intCodigoPaquete",
                    null);
            c.moveToFirst();
            do{

                map.put(c.getString(0), c.getString(1));

            }while (c.moveToNext());
        }catch (Exception e){

        }
        return  map;
    }

    /**
     * Returns one operator's packages in intCodigoPaquete order as Adaptador items of name, code
     * and label, with no placeholder entry. The finally block closes the cursor whether or not
     * reading fails. An empty result ends in an empty list after the exception is printed.
     */
    public synchronized   List<Adaptador> paquetes(String operadora){

        String query = "SELECT vchNombrePaquete, vchCodigoPaquete, vchEtiqueta FROM Paquetes WHERE vchOperadora=? ORDER BY intCodigoPaquete";
        Log.v("sal",query);
        SQLiteDatabase db = helper.getWritableDatabase();

        List<Adaptador>lista=new ArrayList<Adaptador>();
        Cursor c = null;
        try{
            c = db.rawQuery(query,new String[]{operadora});
            c.moveToFirst();
            do{

                String valor = c.getString(0);
                String codigo = c.getString(1);
                String etiqueta = c.getString(2);
                lista.add(new Adaptador(valor,codigo,etiqueta));
            }while (c.moveToNext());
        }catch (Exception e){
            e.printStackTrace();

        }
        finally {
            if(c!=null) {
                c.close();
            }
        }

        return  lista;





    }

    /**
     * Checks sqlite_master for any entry whose tbl_name equals the given name. Besides the table's
     * own row, indexes and triggers on that table carry the same tbl_name, and any such entry
     * counts.
     */
    public synchronized   boolean isTableExists(String tableName) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        boolean exists = false;
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }

    /**
     * execSQL throws if Paquetes already exists, since the statement has no IF NOT EXISTS, so
     * isTableExists is the check to run first. The autoincrement key is the order both package
     * reads sort by.
     */
    public synchronized   void createTablePaquetes(){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("CREATE TABLE Paquetes (intCodigoPaquete INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, vchNombrePaquete TEXT NOT NULL, vchOperadora TEXT NOT NULL, vchCodigoPaquete TEXT NOT NULL, vchEtiqueta TEXT)");
    }

    /*
   * Listado de Servicios
   */
    public synchronized  void actualizarServicios(String intservicio, String nombreServicio, String s_categorias){
        // Adds one Servicios row with the id passed as a String. The name read by obtenerServicio
        // and searchService, and the category matched in obtenerServicios, come from here.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("i_IdServicios",intservicio);
        Valores.put("s_NameServicio",nombreServicio);
        Valores.put("s_categorias",s_categorias);
        db.insert("Servicios",null,Valores);

    }
    /**
     * Empties Servicios. Favorites stay stored, but they drop out of getFavoriteServices and the
     * service lists until services are inserted again, because those reads join on Servicios.
     */
    public synchronized  void deleteServicios(){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Servicios",null,null);
    }
    /*
    *Listado de Tarjetas
    */
    public synchronized  void deleteTarjetas(){
        // Clears Paquetes, the table actualizarTarjetas fills; drop("APAQ") has the same effect.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Paquetes",null,null);
    }
    /**
     * The stored name joins value and name as "$" + valor + " - " + nombre. For example, valor 10
     * and nombre Plan give $10 - Plan, which becomes the map key in paquetes() and the Adaptador
     * value in paquetes(String).
     */
    public synchronized  void actualizarTarjetas(String codigo, String nombre,String valor, String operadora, String etiqueta){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("vchCodigoPaquete",codigo);
        Valores.put("vchNombrePaquete","$"+valor+" - "+nombre);
        Valores.put("vchOperadora",operadora);
        Valores.put("vchEtiqueta",etiqueta);
        db.insert("Paquetes",null,Valores);
    }

    /*
    *Listado de Campos
    */
    public synchronized  void deleteServiciosCampos(){
        // Empties the field table that obtenerServicios, obtenerServiciosByFav and ServicioSMS
        // join on, so those reads find no services until it is refilled.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("ServiciosCampos",null,null);
    }
    /**
     * Stores one form field of a service. A datosadicionales of 1 marks the field for
     * obtenerCamposAdicionales, and orden sets its place in obtenerCampos. The numbers arrive as
     * strings and are stored as given.
     */
    public synchronized  void actualizarServiciosCampos(String intservicio, String etiquesta, String intposicion, String orden, String datosadicionales,String referencia){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("intservicio",intservicio);
        Valores.put("etiquesta",etiquesta);
        Valores.put("intposicion",intposicion);
        Valores.put("orden",orden);
        Valores.put("datosadicionales",datosadicionales);
        Valores.put("referencia",referencia);
        db.insert("ServiciosCampos",null,Valores);
    }

    /*
   *Listados Campos Adicionales
   */
    public synchronized  void deleteServiciosCamposAdicionales(){
        // Clears the option rows that SpinnerCampos reads; the field rows in ServiciosCampos are
        // kept.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("ServiciosCamposAdicionales",null,null);
    }

    /**
     * Lists, across every service, the fields whose datosadicionales is 1. All six columns are
     * read by position, so the SELECT order (orden before datosadicionales, intposicion last) must
     * stay in step with the CatalogoServiciosCampos constructor arguments.
     */
    public synchronized   List<CatalogoServiciosCampos> obtenerCamposAdicionales(){
        SQLiteDatabase db = helper.getWritableDatabase();
        List<CatalogoServiciosCampos> Catalogo = new ArrayList<>();
        try{
            Cursor c = db.rawQuery("SELECT intservicio, etiquesta, orden, datosadicionales, referencia, intposicion FROM ServiciosCampos WHERE datosadicionales = 1", null);
            c.moveToFirst();
            do{
                Catalogo.add(
                        new CatalogoServiciosCampos(c.getInt(0),c.getString(1),c.getInt(2), c.getInt(3),c.getInt(4),c.getInt(5))
                );
            }while (c.moveToNext());
            c.close();
        }catch (Exception e){

        }

        return Catalogo;
    }

    /*
   * Listado de Campos Hijos
   */
    public synchronized   List<CatalogoServiciosCampos> obtenerCampos(int id){
        // Same columns and constructor order as obtenerCamposAdicionales, limited to one service
        // and sorted by orden. An unknown id yields an empty list.
        SQLiteDatabase db = helper.getWritableDatabase();
        List<CatalogoServiciosCampos> Catalogo = new ArrayList<>();
        try{
            Cursor c = db.rawQuery("SELECT intservicio, etiquesta, orden, datosadicionales, referencia, intposicion FROM ServiciosCampos WHERE intservicio = "+id+" ORDER BY orden", null);
            c.moveToFirst();
            do{
                Catalogo.add(
                        new CatalogoServiciosCampos(c.getInt(0),c.getString(1),c.getInt(2), c.getInt(3),c.getInt(4),c.getInt(5))
                );
            }while (c.moveToNext());
            c.close();
        }catch (Exception e){

        }

        return Catalogo;
    }

    /*
  *Listados Campos Adicionales Hijos
 */
    public synchronized  void actualizarServiciosCamposAdicionales(String intservicio, String intposicion, String codigo, String detalle){

        // Stores one option for the field at intposicion of a service. SpinnerCampos reads it back
        // with detalle as the shown label and codigo as the value.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("intservicio",intservicio);
        Valores.put("intposicion",intposicion);
        Valores.put("codigo",codigo);
        Valores.put("detalle",detalle);
        db.insert("ServiciosCamposAdicionales",null,Valores);

    }
    /**
     * Unlike most of the selection maps here, this one has no placeholder entry. It keeps query
     * order, and a repeated detalle keeps the last codigo. No matching options gives an empty map.
     */
    public synchronized   Map<String,String> SpinnerCampos(String is_Servicio,String intpos){
        String sqlOrigen = "SELECT detalle, codigo FROM ServiciosCamposAdicionales WHERE intservicio= ? AND intposicion= ?";
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String,String>map=new LinkedHashMap<String,String>();
        try{
            Cursor c = db.rawQuery(sqlOrigen,new String[]{is_Servicio, intpos});
            c.moveToFirst();
            do{
                map.put(c.getString(0), c.getString(1));
            }while (c.moveToNext());
        }catch (Exception e){}
        return  map;
    }

    /*
    *Listados Campos Bancos
    */
    public synchronized  void deleteBancos(){
        // Empties bancocuenta before actualizarBancos reloads it.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("bancocuenta",null,null);
    }
    /**
     * The bank name goes into the column that shares the table's name, bancocuenta, which
     * ObtenerBancos uses as the map key.
     */
    public synchronized   void actualizarBancos(String codigo, String banco,String respuesta){
        Log.v("bancoxxx",banco);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("codigo",codigo);
        Valores.put("bancocuenta",banco);
        Valores.put("respuesta",respuesta);
        db.insert("bancocuenta",null,Valores);
    }

    /**
     * Maps bank name to code after the placeholder SELECCIONE EL BANCO. The placeholder is added
     * after moveToFirst, which returns false rather than throwing on an empty table, so an empty
     * table still yields the placeholder alone.
     */
    public synchronized   Map<String,String> ObtenerBancos(){
            String sqlOrigen = "SELECT bancocuenta, codigo, respuesta FROM bancocuenta";
            SQLiteDatabase db = helper.getWritableDatabase();
            Map<String,String>map=new LinkedHashMap<String,String>();
            try{
                Cursor c = db.rawQuery(sqlOrigen,null);
                c.moveToFirst();
                map.put("SELECCIONE EL BANCO", "");

                do{
                    map.put(c.getString(0), c.getString(1));

                }while (c.moveToNext());
            }catch (Exception e){

            }
            return  map;
    }

    /**
     * Returns true when the service with this id has exactly one row in ServiciosCampos, because
     * the HAVING clause returns a row only then. A service with no field rows, or with two or
     * more, gives false, as does any query error.
     */
    public synchronized  boolean ServicioSMS(int id){
        boolean estado = false;
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "SELECT 1  FROM Servicios s JOIN ServiciosCampos c on c.intservicio = s.i_IdServicios WHERE i_IdServicios = "+id+
                " Group by s.i_IdServicios, s.s_NameServicio HAVING count(1)  = 1 ";
        try{

            Cursor c = db.rawQuery(sql,null);
            if(c.getCount()>0){
                estado = true;
            }
            c.close();
        }
        catch (Exception e){

        }
        return  estado;
    }

    /**
     * Reads a value from the Parametros key table. defaultValue is returned when the key has no
     * row, because getString on the empty cursor throws and the exception is logged. With several
     * rows for one key, the last one wins.
     */
    public  synchronized  String getString(String key, String defaultValue){
        String SQL = "SELECT valor from Parametros WHERE llave=?";
        String  data = defaultValue;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor c = null;
        try{
            c = db.rawQuery(SQL, new String[]{key});
            c.moveToFirst();
            do{
                data = c.getString(0);
            }while (c.moveToNext());
        }catch (Exception e){
            Log.v("Eee",e.toString());
        }finally {
            if(c!=null) c.close();
        }
        return  data;
    }

    /**
     * Only updates an existing key: update changes no rows when llave is absent. This never
     * creates a parameter, so a later getString still returns its default.
     */
    public synchronized   void putString(String key, String data){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("valor",data);
        db.update("Parametros",Valores,"llave = ?",new String[]{String.valueOf(key)});
    }

    /**
     * Reads the version parameter and returns "0" when that row is missing.
     */
    public synchronized   String getVersion(){
        String  data = "0";
        SQLiteDatabase db = helper.getWritableDatabase();
        try{
            Cursor c = db.rawQuery("SELECT valor from Parametros WHERE llave='version'",null);
            c.moveToFirst();
            do{
                data = c.getString(0);
            }while (c.moveToNext());
        }catch (Exception e){

        }
        return  data;
    }



    /**
     * Like putString, this changes the version row only if it already exists.
     */
    public synchronized   void actualizarversion(String version){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("valor",version);
        db.update("Parametros",Valores,"llave = 'version'",null);
    }

    /**
     * Trims country and operator before storing them, because the lookups below match them by
     * exact equality; product, value, detail and code are stored as given. A null pais or
     * operadora throws NullPointerException from trim.
     */
    public synchronized   void InsertRecargasInt(String pais, String operadora,String producto,String vproducto,String detalle, String codigoprod){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("pais",pais.trim());
        Valores.put("Operadora",operadora.trim());
        Valores.put("Producto",producto);
        Valores.put("ValorProducto",vproducto);
        Valores.put("Detalle",detalle);
        Valores.put("CodigoProducto",codigoprod);
        db.insert("recargasInternacionales",null,Valores);
    }

    /**
     * An empty where clause is treated as none, so every row of recargasInternacionales is
     * deleted.
     */
    public synchronized   void eliminarRecargasInt(){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("recargasInternacionales","",null);
    }

    /**
     * First step of a selection cascade: countries here, then operators for a country, products
     * for both, values for all three, and finally the product code for the chosen value. Each
     * country is both key and value, after the SELECCIONE PAIS placeholder.
     */
    public synchronized   Map<String,String> getPaisesRecargas(){

        String pais = "SELECT pais FROM recargasInternacionales GROUP BY pais";
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String,String>map=new LinkedHashMap<String,String>();
        map.put("SELECCIONE PAIS", "");
        try{
            Cursor c = db.rawQuery(pais,null);
            c.moveToFirst();
            do{
                map.put(c.getString(0), c.getString(0));
            }while (c.moveToNext());
        }catch (Exception e){

        }
        return  map;
    }

    /**
     * Returns the distinct operators for one country, with key equal to value. The country must
     * match the trimmed text stored by InsertRecargasInt.
     */
    public synchronized   Map<String,String> getOperadorasIntRecargas(String pais){

        String OperadoraInt = "SELECT Operadora FROM recargasInternacionales WHERE pais = ? GROUP BY Operadora";
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String,String>map=new LinkedHashMap<String,String>();
        map.put("SELECCIONE OPERADORA", "");
        try{
            Cursor c = db.rawQuery(OperadoraInt,new String[]{pais});
            c.moveToFirst();
            do{
                map.put(c.getString(0), c.getString(0));
            }while (c.moveToNext());
        }catch (Exception e){
            Log.v("LLEGA",""+e.toString());
        }
        return  map;
    }

    /**
     * The binding order is operadora then pais, matching the order of the ? markers in the query.
     */
    public synchronized   Map<String,String> getProductosRecInt(String pais,String operadora){

        String ProductosInt = "SELECT Producto FROM recargasInternacionales WHERE Operadora = ? AND pais = ? GROUP BY Producto";
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String,String>map=new LinkedHashMap<String,String>();
        map.put("SELECCIONE", "");
        try{
            Cursor c = db.rawQuery(ProductosInt,new String[]{operadora, pais});
            c.moveToFirst();
            do{
                map.put(c.getString(0), c.getString(0));
            }while (c.moveToNext());
        }catch (Exception e){
            Log.v("LLEGA",""+e.toString());
        }
        return  map;
    }

    /**
     * Each distinct detail and value pair becomes a label "Detalle ValorProducto" mapped to
     * "Detalle~ValorProducto", the form getCodigoRecInt splits. The cast orders values
     * numerically, highest first: 10 sorts before 5, where text order would put 5 first.
     */
    public synchronized   Map<String,String> getValoresRecInt(String pais,String operadora, String Producto){

        String ValoresRecInt = "SELECT Detalle, ValorProducto FROM recargasInternacionales WHERE Operadora = ? AND pais = ? AND Producto = ? GROUP BY ValorProducto, Detalle ORDER BY Cast(ValorProducto as decimal) DESC";
        Log.v("LLEGA",ValoresRecInt);
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String,String>map=new LinkedHashMap<String,String>();
        map.put("SELECCIONE VALOR", "");
        try{
            Cursor c = db.rawQuery(ValoresRecInt,new String[]{operadora, pais, Producto});
            c.moveToFirst();
            do{

                map.put(c.getString(0)+" "+c.getString(1),c.getString(0)+"~"+c.getString(1));
            }while (c.moveToNext());
        }catch (Exception e){
            Log.v("LLEGA",""+e.toString());
        }
        return  map;
    }
    /**
     * Splits valor on ~ back into detail and value, so Plan~5 gives detalle Plan and valPro 5. A
     * valor without ~ throws on index 1 after detalle is set, leaving valPro empty, and the lookup
     * then matches only rows whose ValorProducto is empty. Returns the code from the last matching
     * row, or an empty string.
     */
    public synchronized   String getCodigoRecInt(String pais,String operadora, String Producto,String valor){
       String detalle ="";
       String valPro  ="";
       try {
           detalle = valor.split("~")[0];
           valPro = valor.split("~")[1];
       }catch (Exception e){}
        String codPro = "";
        String CodigoProducto = "SELECT CodigoProducto FROM recargasInternacionales WHERE Operadora = ? AND pais = ? AND Producto = ? AND ValorProducto = ? AND Detalle = ? GROUP BY CodigoProducto";
        Log.v("LLEGA",CodigoProducto);
        SQLiteDatabase db = helper.getWritableDatabase();

        try{
            Cursor c = db.rawQuery(CodigoProducto,new String[]{operadora, pais, Producto, valPro, detalle});
            c.moveToFirst();
            do{

                codPro = c.getString(0);
            }while (c.moveToNext());
        }catch (Exception e){
            Log.v("LLEGA",""+e.toString());
        }
        return  codPro;
    }

    /**
     * Empties juegos before actualizarJuegos reloads it.
     */
    public synchronized  void deleteJuegos(){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("juegos",null,null);
    }

    /**
     * s_Operadora groups the games: getjuegosnombre lists its distinct values, and
     * getJuegosValores filters on it.
     */
    public synchronized   void actualizarJuegos(String codigo, String nombre,String valor,String operadora,String etiqueta){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("s_Codigo",codigo);
        Valores.put("s_Nombre",nombre);
        Valores.put("s_Valor",valor);
        Valores.put("s_Operadora",operadora);
        Valores.put("s_Etiqueta",etiqueta);
        db.insert("juegos",null,Valores);
    }



    /**
     * Returns the distinct s_Operadora values, each used as both key and value, after the JUEGO
     * SELECCIONADO placeholder.
     */
    public synchronized   Map<String,String> getjuegosnombre(){
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String,String>map=new LinkedHashMap<String,String>();
        map.put("JUEGO SELECCIONADO","");
        try{
            Cursor c = db.rawQuery("SELECT s_Operadora FROM juegos GROUP BY s_Operadora",
                    null);
            c.moveToFirst();
            do{

                map.put(c.getString(0), c.getString(0));

            }while (c.moveToNext());
        }catch (Exception e){

        }
        return  map;
    }

    /**
     * Same shape as paquetes(String): Adaptador items of name, code and label with no placeholder.
     * The query has no ORDER BY, so items come in the order SQLite returns them.
     */
    public synchronized   List<Adaptador> getJuegosValores(String op){

        String ValoresJuegos = "SELECT s_Nombre, s_Codigo, s_Etiqueta FROM juegos WHERE s_Operadora = ?";
        SQLiteDatabase db = helper.getWritableDatabase();

        List<Adaptador>lista=new ArrayList<Adaptador>();
        Cursor c = null;
        try{
            c = db.rawQuery(ValoresJuegos,new String[]{op});
            c.moveToFirst();
            do{

                String valor = c.getString(0);
                String codigo = c.getString(1);
                String etiqueta = c.getString(2);
                lista.add(new Adaptador(valor,codigo,etiqueta));
            }while (c.moveToNext());
        }catch (Exception e){
            e.printStackTrace();

        }
        finally {
            if(c!=null) {
                c.close();
            }
        }

        return  lista;
    }

    /**
     * Maps each streaming operator to its label after the Seleccione... placeholder. Grouping is
     * by operator and label together, so an operator stored with two labels yields two rows, and
     * the map keeps the label from the later one.
     */
    public synchronized   Map<String,String> getStreamingnombre(){


        SQLiteDatabase db = helper.getWritableDatabase();
        LinkedHashMap<String, String> map = new LinkedHashMap();
        map.put("Seleccione...", "");

        try {
            Cursor c = db.rawQuery("SELECT st_operadora, st_etiqueta FROM Streaming GROUP BY st_operadora, st_etiqueta", null);
            c.moveToFirst();

            do {
                Log.v("hola",c.getString(0));
                map.put(c.getString(0), c.getString(1));
            } while (c.moveToNext());
        } catch (Exception ignored) {}

        db.close();

        return  map;
    }



    /**
     * Keys each product of one operator by its name. The placeholder key maps to null, so code
     * reading the values must handle null for the first entry. Column 0 fills both the key and the
     * nombre field, and a repeated product name keeps only the last row's data.
     */
    public synchronized   Map<String,CatalogoStreaming> getStreamingValores(String op){

        String ValoresStreaming = "SELECT st_nombreproducto, st_codigoproducto, st_valorproducto, st_operadora, st_subcodigoproducto, st_clienteidentificacion, st_clientetelefonocontacto, st_email, st_etiqueta FROM Streaming WHERE st_operadora = ?";
        SQLiteDatabase db = helper.getWritableDatabase();
        LinkedHashMap<String, CatalogoStreaming> map = new LinkedHashMap();
        map.put("SELECCIONE UNA OPCION", null);

        try {
            Cursor c = db.rawQuery(ValoresStreaming, new String[]{op});
            c.moveToFirst();
            do {
                String valor = c.getString(0);
                String codigo = c.getString(1);
                String nombre = c.getString(0);
                String valorProducto = c.getString(2);
                String operadora = c.getString(3);
                String subcodigoProducto = c.getString(4);
                String clienteIdentificacion = c.getString(5);
                String clienteTelefonoContacto = c.getString(6);
                String email = c.getString(7);
                String etiqueta = c.getString(8);
                map.put(valor, new CatalogoStreaming(codigo, nombre, valorProducto, operadora, subcodigoProducto, clienteIdentificacion, clienteTelefonoContacto, email, etiqueta));
            } while (c.moveToNext());
        } catch (Exception e) {
                // Exit quietly
            }

        db.close();

        return  map;
    }
    /**
     * Clears Streaming before actualizarStreaming reloads it.
     */
    public synchronized  void deleteStreaming(){
        //Abrimos la BBDD en modo de escritura.
        SQLiteDatabase db = helper.getWritableDatabase();

        db.delete("Streaming", null, null);
        db.close();
    }

    /**
     * Stores one product with all nine columns that getStreamingValores reads back by operator.
     */
    public synchronized   void actualizarStreaming(String st_codigoproducto, String st_nombreproducto,String st_valorproducto,String st_operadora,String st_subcodigoproducto,String st_clienteidentificacion,String st_clientetelefonocontacto,String st_email,String st_etiqueta){
        Log.v("XXXactuXX",st_email);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("st_codigoproducto",st_codigoproducto);
        Valores.put("st_nombreproducto",st_nombreproducto);
        Valores.put("st_valorproducto",st_valorproducto);
        Valores.put("st_operadora",st_operadora);
        Valores.put("st_subcodigoproducto",st_subcodigoproducto);
        Valores.put("st_clienteidentificacion",st_clienteidentificacion);
        Valores.put("st_clientetelefonocontacto",st_clientetelefonocontacto);
        Valores.put("st_email",st_email);
        Valores.put("st_etiqueta",st_etiqueta);

        db.insert("Streaming",null,Valores);
        db.close();
    }
    /**
     * A fixed document-type map from label to one-letter code, built without the database;
     * insertion order gives CEDULA, RUC, PASAPORTE.
     */
    public synchronized   Map<String,String> getIdentificacion(){
        LinkedHashMap<String, String> map = new LinkedHashMap();
        map.put("CEDULA", "C");
        map.put("RUC", "R");
        map.put("PASAPORTE", "P");
        return  map;
    }
    /**
     * Writes each row of ServiciosCamposAdicionales to the verbose log and returns nothing. Each
     * line is the row index followed by pipe-separated column name and value pairs; for example, a
     * first row with codigo 7 starts " 0||codigo|7|". Lista is reset at the start of each row, and
     * the loop counts rows with getCount rather than testing moveToNext.
     */
    public synchronized  void getAllData(){
        String Lista = "";
        SQLiteDatabase db = helper.getWritableDatabase();
        try{
            Cursor c = db.rawQuery("SELECT * FROM ServiciosCamposAdicionales",null);

            c.moveToFirst();
            for (int i =0;i<c.getCount();i++){
                Lista = " "+i+"|";
                for (int j=0;j<c.getColumnCount();j++){
                    Lista +="|"+c.getColumnName(j)+"|"+c.getString(j)+"|";
                }
                Log.v("ResultadoTablaX",""+Lista);
                c.moveToNext();
            }
        }catch (Exception e){

        }
        db.close();
    }

    /**
     * Stores one service id for a user. The reads below order favorites by intCodigoFavorito.
     */
    public synchronized  void addFavorite(String codigo, String nickname)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues Valores = new ContentValues();
        Valores.put("intCodigo",codigo);
        Valores.put("vchUsuario",nickname);
        db.insert("Favoritos",null,Valores);
    }

    /**
     * Deletes every row with this service id and user, so any duplicates of the pair are removed
     * together.
     */
    public synchronized  void removeFavorite(String codigo, String usuario)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("Favoritos", "intCodigo = ? and vchUsuario=?", new String[]{codigo, String.valueOf(usuario)});
    }

    /**
     * Returns the user's favorite service ids as strings, in intCodigoFavorito order. This
     * includes ids whose service is no longer in Servicios. A user with no favorites gets an empty
     * list.
     */
    public synchronized  ArrayList<String> getFavorites(String usuario)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<String> lista = new ArrayList<String>();

        String sql = "SELECT intCodigo FROM Favoritos where vchUsuario=? order by intCodigoFavorito";

        try{
            Cursor c = db.rawQuery(sql,new String[]{usuario});
            c.moveToFirst();
            do{
                lista.add(c.getInt(0)+"");
            }while (c.moveToNext());
        }
        catch (Exception e){

        }
        db.close();
        return  lista;
    }

    /**
     * Joins favorites to Servicios, so only favorites whose service still exists are listed, as
     * Adaptador items of name and id with an empty label. The string concatenation turns a null
     * column into the text null rather than a null reference.
     */
    public synchronized  List<Adaptador> getFavoriteServices(String usuario)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<Adaptador> lista = new ArrayList<Adaptador>();

        String sql = "SELECT s.s_NameServicio, i_IdServicios FROM Favoritos f join Servicios s on f.intCodigo=s.i_IdServicios where vchUsuario=? order by intCodigoFavorito";

        try{
            Cursor c = db.rawQuery(sql,new String[]{usuario});
            c.moveToFirst();
            do{
                lista.add(new Adaptador(""+c.getString(0),""+c.getString(1),""));
            }while (c.moveToNext());
        }
        catch (Exception e){

        }
        db.close();
        return  lista;
    }
    /**
     * Same listing and filters as obtenerServicios, reordered so the user's favorites come first.
     * usuario binds the only ? marker, inside the subquery that gives each service the user's
     * favorite key or NULL. The CASE sorts NULL after non-NULL; favorites then go by that key and
     * the rest by name. Example: favorite B with key 2 and favorite A with key 5 come out B, A,
     * then every other service alphabetically.
     */
    public synchronized List<CatalogoServicios> obtenerServiciosByFav(boolean showAllServices, boolean services,String usuario){
        String categorias = services ? "SERVICIOS" : "PRONOSTICOS DEPORTIVOS";
        String having = (showAllServices)?"":" HAVING count(1) = 1 ";
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<CatalogoServicios> lista = new ArrayList<CatalogoServicios>();

        String sql = " SELECT "+
                "  s.i_IdServicios, s.s_NameServicio, COUNT(1) cantidad, s.s_categorias, "+
                " (SELECT intCodigoFavorito FROM Favoritos WHERE intCodigo=s.i_IdServicios and vchUsuario=? LIMIT 1) AS favorito "+
                " FROM Servicios s "+
                " JOIN ServiciosCampos c on c.intservicio = s.i_IdServicios "+
                " AND s_categorias = '"+categorias+"' "+
                " Group by s.i_IdServicios, s.s_NameServicio, s.s_categorias"+having+" ORDER BY CASE WHEN favorito IS NULL THEN 1 ELSE 0 END, favorito, s_NameServicio";
        try{

            Cursor c = db.rawQuery(sql,new String[]{String.valueOf(usuario)});
            c.moveToFirst();
            do{
                lista.add(
                        new CatalogoServicios(c.getInt(0),c.getString(1), c.getInt(2), c.getString(3))
                );
            }while (c.moveToNext());
            c.close();
        }
        catch (Exception e){
            Log.e("error",e.getMessage().toString());
        }
        db.close();
        return  lista;
    }

    /*
    * Enlaces del menu (respuesta del acceso): llave Link_n, estado "1" muestra el boton
    */
    public synchronized  void setLink(String llave, String estado, String nombre){
        // INSERT OR REPLACE swaps out an existing row only when the new one conflicts with a
        // unique or primary key on Links; otherwise it adds a row. The stored estado is what
        // getLink passes to CatalogoBotones.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("INSERT OR REPLACE INTO Links (llave, estado, nombre) VALUES (?, ?, ?)", new Object[]{llave, estado, nombre});
    }

    /**
     * Rows come back ordered by llave as text, so Link_10 sorts before Link_2. Starting with
     * moveToNext from before the first row lets an empty table return an empty list without an
     * exception.
     */
    public synchronized  List<CatalogoBotones> getLink(){
        SQLiteDatabase db = helper.getWritableDatabase();
        List<CatalogoBotones> lista = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT estado, nombre FROM Links ORDER BY llave", null);
        while (c.moveToNext()) {
            lista.add(new CatalogoBotones(c.getString(0), c.getString(1)));
        }
        c.close();
        return lista;
    }

    /**
     * Copies every column of the first row for this user into a ContentValues. With no row, it
     * returns an empty one, so the result is never null, only empty.
     */
    public synchronized  ContentValues obtenerDatosPersonales(String usuario){
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues valores = new ContentValues();
        Cursor c = db.query(CatalogoDatosPersonalesContract.Entry.TABLE_NAME, null,
                CatalogoDatosPersonalesContract.Entry.USUARIO + "=?", new String[]{usuario}, null, null, null);
        if (c.moveToFirst()) DatabaseUtils.cursorRowToContentValues(c, valores);
        c.close();
        return valores;
    }

    /**
     * With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and the new
     * one inserted, so columns missing from valores are not carried over from the old row. To keep
     * them, read with obtenerDatosPersonales, change the values and save the whole set.
     */
    public synchronized  void guardarDatosPersonales(ContentValues valores){
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insertWithOnConflict(CatalogoDatosPersonalesContract.Entry.TABLE_NAME, null, valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Runs the built text through execSQL as a single statement. Failures are logged and not
     * passed on, so the caller cannot tell whether it ran.
     */
    public synchronized  void insertSQLRAW(StringBuilder data){
       SQLiteDatabase db = helper.getWritableDatabase();
        try{
            db.execSQL(data.toString());
        }catch (Exception e){
            Log.v("datoxxxx1",e.getMessage().toString());
        }
    }
}
