/*
 * Refreshes the app's local catalogs from SOAP web services and shows progress in a horizontal
 * dialog. setUpdate resets the counters, shows the dialog and sends eight catalog requests in one
 * batch. Each reply comes back through processFinish; for catalog replies it deletes the matching
 * table and refills it from the fields parsed out of the reply. The CatalogoServiciosCampos reply
 * triggers a second batch of "XXX_" requests, one per entry returned by obtenerCamposAdicionales.
 * Once every counted reply has arrived, a final query stores the latest app version under
 * "version".
 */
package lorvivan.lorvivanVF;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the callback for every request it sends. Its counters therefore carry state across
 * replies, and setUpdate resets them before a new run.
 */
public class Actualizacion implements AsyncResponse {
    private MapeoSingleton orm;
    private Context context;
    /**
     * Only the CatalogoServicios branch reads a key through this instance; every other key comes
     * from static conexionws getters.
     */
    private conexionws dws;
    /**
     * Built in the constructor and shown by iniciarProgress. It is closed only by the cancel calls
     * in processFinish.
     */
    private ProgressDialog progress;

    /**
     * Holds the value read at construction. A later CatalogoVersionAPPResult reply updates the
     * stored "version" key but not this field.
     */
    private String version;
    private String usuario;
    private String password;
    private String token;

    /**
     * Holds the function names of the eight static requests. processFinish uses it to tell a
     * static reply from a dynamic or version reply.
     */
    private LinkedList<String> listaSolicitudes;

    //VARIABLES DE ESTADO DE CARGA
    private static int actualizacionesstaticas=88;
    /**
     * 88 / 8 = 11 points per static reply.
     */
    private int diferencia=actualizacionesstaticas/8;
    /**
     * 100 - 88 = 12 points left for all dynamic replies together.
     */
    private static int porcentajerestante=(100-actualizacionesstaticas);
    /**
     * The points added per dynamic reply, computed by actualizarcamposadicionales.
     */
    private int actualizacionrestante=0;
    /**
     * The sum of the dynamic points so far, added to respuestasstaticas to give the bar value.
     */
    private int porcentajecompletado=0;

    /**
     * Counts in steps of diferencia, so it reaches 88, the value the completion checks compare
     * against, after eight static replies.
     */
    private int respuestasstaticas=0;
    /**
     * Starts at 1 so the completion checks cannot pass before the CatalogoServiciosCampos reply
     * sets the real number of dynamic requests, or sets it to 0 on error.
     */
    private int actualizacionesdinamicas=1;
    private int respuestasdinamicas=0;

    /**
     * Stays 0 until the version query is launched or a request fails ("ErrorX="). Once it is
     * 1, the version query is not sent until setUpdate starts a new update.
     */
    private int finalizar=0;//VERIFICACION DE ACTUALIZACION APP



    /**
     * Only prepares state here; no request is sent until setUpdate is called.
     */
    public Actualizacion(Context context,String usuario,String password,String token){
        orm = MapeoSingleton.getInstance(context);
        progress=new ProgressDialog(context);
        this.context=context;

        // Reads the same key AccountData.getVersion uses, with the same "0" default.
        version=orm.getString("version","0");
        this.usuario=usuario;
        this.password=password;
        // A null token becomes "", so the CuentasBancarias request is built with an empty string
        // instead of null.
        if(token==null){ this.token=""; }else{this.token=token;}
        dws=new conexionws();
    }

    public String getVersion(){return version;}

    //ESCAPA COMILLAS SIMPLES PARA LOS VALORES DEL SQL
    private static String escaparSQL(String valor) {
        // Doubles single quotes so each value can sit inside a '...' SQL literal; for example,
        // O'Neil becomes O''Neil. Every group in the patterns below is required for a match, so
        // the values passed here are never null.
        return valor == null ? null : valor.replace("'", "''");
    }

    /**
     * Builds one descriptor per static catalog and hands all eight to SoapClient as a single
     * batch. The fifth argument is the name that processFinish receives as metodo and matches its
     * branches against.
     */
    public void solicitarWSPrincipales() throws ExecutionException, InterruptedException {
        //CONFIGURACION WEBSERVICES

        //SHORTCODE
        List<DatosWebService> lista = new ArrayList<>();
        lista.add(new DatosWebService(conexionws.getShortCode_url(),conexionws.getShortCode_namespace(),conexionws.getShortCode_soapaction(),conexionws.getShortCode_methodname(),"ShortCode",conexionws.getShortCode_usuario(),usuario,conexionws.getShortCode_clave(),password,"","","","","",""));

        //STREAMING
        lista.add(new DatosWebService(conexionws.getStreaming_url(),conexionws.getStreaming_namespace(),conexionws.getStreaming_soapaction(),conexionws.getStreaming_methodname(),"RecagasStreaming",conexionws.getStreaming_usuario(),usuario,conexionws.getStreaming_clave(),password,"","","","","",""));

        //RECARGA INTERNACIONAL
        lista.add(new DatosWebService(conexionws.getActualizacionRInt_url(),conexionws.getActualizacionRInt_namespace(),conexionws.getActualizacionRInt_soapaction(),conexionws.getActualizacionRInt_methodname(),"RecagasInternacionales",conexionws.getActualizacionRInt_usuario(),usuario,conexionws.getActualizacionRInt_clave(),password,"","","","","",""));

        //RECARGA JUEGOS
        lista.add(new DatosWebService(conexionws.getRecargarjuegos_url(),conexionws.getRecargarjuegos_namespace(),conexionws.getRecargarjuegos_soapaction(),conexionws.getRecargarjuegos_methodname(),"Catalogo_Recarga_Juegos",conexionws.getRecargarjuegos_usuario(),usuario,conexionws.getRecargarjuegos_contrasena(),password,"","","","","",""));

        //CUENTAS BANCARIAS
        lista.add(new DatosWebService(conexionws.getActualizacionB_url(),conexionws.getActualizacionB_namespace(),conexionws.getActualizacionB_soapaction(),conexionws.getActualizacionB_methodname(),"CuentasBancarias",conexionws.getActualizacionB_usuario(),usuario,conexionws.getActualizacionB_clave(),password,conexionws.getActualizacionB_Plataforma(),"0","","",conexionws.getActualizacionB_token(),token));

        //Catalogo Tarjetas
        lista.add(new DatosWebService(conexionws.getActualizacionT_url(),conexionws.getActualizacionT_namespace(),conexionws.getActualizacionT_soapaction(),conexionws.getActualizacionT_methodname(),"CatalogoTarjetas",conexionws.getActualizacionT_usuario(),usuario,conexionws.getActualizacionT_clave(),password,"","","","","",""));

        //ServiciosCampos
        lista.add(new DatosWebService(conexionws.getActualizacionSC_url(),conexionws.getActualizacionSC_namespace(),conexionws.getActualizacionSC_soapaction(),conexionws.getActualizacionSC_methodname(),"CatalogoServiciosCampos",conexionws.getActualizacionSC_usuario(),usuario,conexionws.getActualizacionSC_clave(),password,"","","","","",""));

        //Servicios
        lista.add(new DatosWebService(conexionws.getActualizacionS_url(),conexionws.getActualizacionS_namespace(),conexionws.getActualizacionS_soapaction(),conexionws.getActualizacionS_methodname(),"CatalogoServicios",conexionws.getActualizacionS_usuario(),usuario,conexionws.getActualizacionS_clave(),password,"","","","","",""));

        //FUNCIONES DE LAS SOLICITUDES ESTATICAS (antes de enviarlas: las respuestas las leen)
        listaSolicitudes=new LinkedList<>();
        // Filled before the batch is sent, so replies that arrive early already find their names
        // in the list.
        for (DatosWebService d: lista){
            listaSolicitudes.add(d.getFUNCTION());
        }

        //PETICION AL SERVIDOR
        SoapClient.SoapClient dsc=SoapClient.SoapClient.INSTANCE;
        // Passes this object as the callback, so every reply is handled by processFinish.
        dsc.procesarListaDatosWebServiceJava(lista, this);
    }

    /**
     * Must be called again to start another run. It clears the counters and finalizar, so a new
     * run can reach the completion check and send the version query again.
     */
    public void setUpdate() throws ExecutionException, InterruptedException {

        //DATOS DE ACTUALIZACIONES
        respuestasstaticas=0;
        respuestasdinamicas=0;
        porcentajecompletado=0;
        actualizacionrestante=0;
        finalizar=0;

        //ACTIVAR PROGRESS
        iniciarProgress();

        //LANZAR SOLICUTUDES
        solicitarWSPrincipales();
    }

    private void iniciarProgress(){
        Log.v("LOOP DE SERVICIOS", " start");
        progress.setMessage("Actualizando ...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        // Not cancelable, so the user cannot dismiss it. Only the completion and error paths in
        // processFinish close it.
        progress.setCancelable(false);
        progress.show();
    }


    /**
     * Receives one reply, with metodo naming the request it answers. It advances the progress,
     * rebuilds the catalog for that reply and, after the last counted reply, launches the version
     * query.
     */
    @Override
    public void processFinish(String output, String metodo) {
        Log.v("RECIBORESPUESTA"," "+metodo);

        // Each response is handled on its own single-thread executor, which is shut down at the
        // end of its task. One response at a time, so no count of the progress is lost.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> { synchronized (Actualizacion.this) {

            //CONEXIONES EJECUTADAS +++//PROGRESSBAR
            boolean progresar = true;
            // For a static reply, the eighth one brings the count to 8 × 11 = 88.
            if(listaSolicitudes.contains(metodo) ){
                respuestasstaticas=respuestasstaticas+diferencia;
            }else if(metodo.contains("XXX_")){
                // For a dynamic reply, for example with 4 requests, each adds ceil(12/4) = 3,
                // reaching 12 and a bar total of 100.
                respuestasdinamicas = respuestasdinamicas + 1;
                porcentajecompletado = porcentajecompletado + actualizacionrestante;
            }else{
                // Any other name, such as the version reply, changes no counter and skips every
                // catalog branch below.
                progresar=false;
            }

            //NUEVA VERSION
            if (metodo.equals("CatalogoVersionAPPResult")) {
                String latestVersion;

                // Only the first match is used; for example, a reply containing "<key>=42;" stores
                // "42".
                String regex = conexionws.getActualizacionV_versionapp() + "=(\\d+);";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(output);

                if (matcher.find()) {
                    latestVersion = matcher.group(1);

                    orm.putString("version",latestVersion);

                    Log.v("zzzz....zzz","");
                }
            }

            if (progresar) {
                Log.v("TTTT", respuestasstaticas + " | " + porcentajecompletado);
                progress.setProgress(respuestasstaticas + porcentajecompletado);

                // Compares the expected and received counts; while actualizacionesdinamicas is
                // still 1, a static-only run cannot close the dialog here.
                if (actualizacionesdinamicas == respuestasdinamicas && actualizacionesstaticas == respuestasstaticas) {
                    progress.cancel();
                    Log.v("LOOP DE SERVICIOS", " fin");
                }

                // Every catalog branch follows the same steps: delete the table, then build one
                // multi-row INSERT OR IGNORE from all regex matches (none when nothing matched, so
                // the table stays empty). Fields must appear in the exact order of the pattern,
                // each ending in ';' with optional whitespace between them. A record with a missing
                // or reordered field is skipped. Values matched by [^;]+ cannot contain ';', and
                // (\d+) fields accept digits only.
                //ERROR DE CONEXION COMUN A TODOS LOS WEBSERVICES
                if (output.startsWith("ErrorX=")) {
                    // A failed request (SoapClient answers "ErrorX= " and the error) prevents the
                    // later version query and leaves its catalog as it was. Without
                    // CatalogoServiciosCampos no dynamic request follows, so the update can end.
                    finalizar = 1;
                    if (metodo.equals("CatalogoServiciosCampos")) actualizacionesdinamicas = 0;
                    if (actualizacionesdinamicas == respuestasdinamicas && actualizacionesstaticas == respuestasstaticas) progress.cancel();
                } else if (metodo.equals("CatalogoServiciosCampos")) {
                    Log.v("--DATOS---X","INICIO1");
                    // The whole table is replaced. If the reply yields no matches, it stays empty.
                    orm.deleteServiciosCampos();
                    Log.v("--DATOS---X","DELETE");

                    String regex =
                            conexionws.getActualizacionSC_CodigoItem()+"=(\\d+);\\s*"+
                                    conexionws.getActualizacionSC_Etiqueta()+"=([^;]+);\\s*"+
                                    conexionws.getActualizacionSC_CA_Posicion()+"=(\\d+);\\s*"+
                                    conexionws.getActualizacionSC_OrdenMostrar()+"=(\\d+);\\s*"+
                                    conexionws.getActualizacionSC_DatosAdicionales()+"=(\\d+);\\s*"+
                                    conexionws.getActualizacionSC_Referencia()+"=(\\d+);";

                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(output);
                    Log.v("--DATOS---X","Match");
                    // Aquí almacenaremos las inserciones SQL
                    StringBuilder sqlInsert = new StringBuilder();
                    sqlInsert.append("INSERT OR IGNORE INTO ServiciosCampos (intservicio, etiquesta, intposicion, orden, datosadicionales, referencia) VALUES ");

                    int matchCount = 0;
                    while (matcher.find()) {
                        // A comma is added between rows, so two matches give "VALUES (...), (...)"
                        // in one statement.
                        if (matchCount > 0) {
                            sqlInsert.append(", ");
                        }
                        sqlInsert.append("(")
                                .append("'" + escaparSQL(matcher.group(1)) + "'") // intservicio
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(2)) + "'") // etiquesta
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(3)) + "'") // intposicion
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(4)) + "'") // orden
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(5)) + "'") // datosadicionales
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(6)) + "'") // referencia
                                .append(")");

                        matchCount++;
                    }

                    // Inserts only if something matched; otherwise only the header text was built.
                    if (matchCount > 0) orm.insertSQLRAW(sqlInsert);
                    Log.v("--DATOS---X","INSERT");
                    if (metodo.equals("CatalogoServiciosCampos")) {
                        // Runs after the table has been rebuilt and its rows inserted. It sets
                        // actualizacionesdinamicas before the completion check near the end of
                        // this task.
                        actualizarcamposadicionales();
                    }
                    Log.v("--DATOS---X","ENVIOS NUEVOS DAT");
                } else if (metodo.equals("CatalogoServicios")) {

                    // Clears the Servicios table before parsing, so only the rows in this reply
                    // remain.
                    orm.deleteServicios();
                    String regex =
                            conexionws.getActualizacionSC_CodigoItem()+"=(\\d+);\\s*" +
                                    conexionws.getActualizacionS_NombreServicio()+ "=([^;]+);\\s*" +
                                    dws.getActualizacionS_Categoria()+"=([^;]+);";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(output);

                    // Aquí almacenaremos las inserciones SQL
                    StringBuilder sqlInsert = new StringBuilder();
                    sqlInsert.append("INSERT OR IGNORE INTO Servicios (i_IdServicios, s_NameServicio, s_categorias) VALUES ");

                    int matchCount = 0;
                    while (matcher.find()) {
                        if (matchCount > 0) {
                            sqlInsert.append(", ");
                        }
                        sqlInsert.append("(")
                                .append("'" + escaparSQL(matcher.group(1)) + "'") // i_IdServicios
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(2)) + "'") // s_NameServicio
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(3)) + "'") // s_categorias
                                .append(")");

                        matchCount++;
                    }


                    if (matchCount > 0) orm.insertSQLRAW(sqlInsert);
                } else if (metodo.equals("CatalogoTarjetas")) {

                    orm.deleteTarjetas();
                    String regex =
                            conexionws.getActualizacionT_codigo() + "=([^;]+);\\s*" +
                                    conexionws.getActualizacionT_nombre() + "=([^;]+);\\s*" +
                                    conexionws.getActualizacionT_valor() + "=([^;]+);\\s*" +
                                    conexionws.getActualizacionT_operadora() + "=([^;]+);";

                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(output);

                    // Aquí almacenaremos las inserciones SQL
                    StringBuilder sqlInsert = new StringBuilder();
                    // Takes four groups (codigo, nombre, valor, operadora) but stores them in
                    // reordered columns. vchEtiqueta is always written as an empty string.
                    sqlInsert.append("INSERT OR IGNORE INTO Paquetes (vchCodigoPaquete, vchNombrePaquete, vchOperadora, vchEtiqueta) VALUES ");

                    int matchCount = 0;
                    while (matcher.find()) {
                        if (matchCount > 0) {
                            sqlInsert.append(", ");
                        }
                        sqlInsert.append("(")
                                .append("'" + escaparSQL(matcher.group(1)) + "'") // vchCodigoPaquete
                                .append(", ")
                                .append("'$ " + escaparSQL(matcher.group(3)) + " - " + escaparSQL(matcher.group(2)) + "'") // vchNombrePaquete
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(4)) + "'") // vchOperadora
                                .append(", ")
                                .append("''").append(")");

                        matchCount++;
                    }
                    Log.v("xxx--", sqlInsert.toString());
                    Log.v("xxx--", output);

                    if (matchCount > 0) orm.insertSQLRAW(sqlInsert);
                } else if (metodo.equals("CuentasBancarias")) {
                    //BANCOS
                    Log.v("bancos--", output);
                    orm.deleteBancos();

                    String regex =
                            conexionws.getActualizacionB_CodigoRespuesta()+"=(\\d+);\\s*" +
                                    conexionws.getActualizacionB_CodigoBanco()+"=(\\d+);\\s*" +
                                    conexionws.getActualizacionB_BancoCuenta()+"=([^;]+);";

                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(output);

                    // Almacenaremos las inserciones SQL
                    StringBuilder sqlInsert = new StringBuilder();
                    // Stores the groups out of pattern order: group 2 (bank code) goes to codigo,
                    // group 3 to bancocuenta, and group 1 (response code) to respuesta.
                    sqlInsert.append("INSERT OR IGNORE INTO bancocuenta (codigo, bancocuenta, respuesta) VALUES ");

                    int matchCount = 0;
                    while (matcher.find()) {
                        if (matchCount > 0) {
                            sqlInsert.append(", ");
                        }
                        sqlInsert.append("(")
                                .append("'" + escaparSQL(matcher.group(2)) + "'") // Codigobanco
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(3)) + "'") // bancocuenta
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(1)) + "'") // codigoRespuesta
                                .append(")");
                        matchCount++;
                    }

                    Log.v("BANCOASIGNADO", sqlInsert.toString());

                    if (matchCount > 0) orm.insertSQLRAW(sqlInsert);
                } else if (metodo.equals("Catalogo_Recarga_Juegos")) {
                    // The two pts_ fields must be present for a record to match, but groups 5 and
                    // 6 are not stored.
                    String regex =
                            conexionws.getRecargarjuegos_codigo() + "=([^;]+);\\s*" +
                                    conexionws.getRecargarjuegos_nombre() + "=([^;]+);\\s*" +
                                    conexionws.getRecargarjuegos_valor() + "=([^;]+);\\s*" +
                                    conexionws.getRecargarjuegos_operadora() + "=([^;]+);\\s*" +
                                    "pts_ValorProductoSinComision=([^;]+);\\s*" +
                                    "pts_ValorComision=([^;]+);\\s*" +
                                    conexionws.getRecargarjuegos_etiqueta() + "=([^;]+);";

                    orm.deleteJuegos();
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(output);

                    // Aquí almacenaremos las inserciones SQL
                    StringBuilder sqlInsert = new StringBuilder();
                    // Five columns are filled from groups 1 to 4 and group 7.
                    sqlInsert.append("INSERT OR IGNORE INTO juegos (s_Codigo, s_Nombre, s_Valor, s_Operadora, s_Etiqueta) VALUES ");

                    int matchCount = 0;
                    while (matcher.find()) {
                        if (matchCount > 0) {
                            sqlInsert.append(", ");
                        }
                        sqlInsert
                                .append("(")
                                .append("'" + escaparSQL(matcher.group(1)) + "'") //scodigo
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(2)) + "'") //snombre
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(3)) + "'") //svalor
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(4)) + "'") //soperadora
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(7)) + "'") //etiqueta
                                .append(")");

                        matchCount++;
                    }

                    if (matchCount > 0) orm.insertSQLRAW(sqlInsert);
                } else if (metodo.equals("RecagasInternacionales")) {
                    orm.eliminarRecargasInt();

                    // All six fields are free text up to ';' and are stored in pattern order.
                    String regex =
                            conexionws.getActualizacionRInt_Pais() + "=([^;]+);\\s*" +
                                    conexionws.getActualizacionRInt_Operadora() + "=([^;]+);\\s*" +
                                    conexionws.getActualizacionRInt_Producto() + "=([^;]+);\\s*" +
                                    conexionws.getActualizacionRInt_ValorProducto() + "=([^;]+);\\s*" +
                                    conexionws.getActualizacionRInt_Detalle() + "=([^;]+);\\s*" +
                                    conexionws.getActualizacionRInt_CodigoProducto() + "=([^;]+);";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(output);

                    // Aquí almacenaremos las inserciones SQL
                    StringBuilder sqlInsert = new StringBuilder();
                    sqlInsert.append("INSERT OR IGNORE INTO recargasInternacionales (pais, Operadora, Producto, ValorProducto, Detalle, CodigoProducto) VALUES ");

                    int matchCount = 0;
                    while (matcher.find()) {
                        if (matchCount > 0) {
                            sqlInsert.append(", ");
                        }
                        sqlInsert.append("(")
                                .append("'" + escaparSQL(matcher.group(1)) + "'") // v1
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(2)) + "'") // v2
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(3)) + "'") // v3
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(4)) + "'") // v4
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(5)) + "'") // v5
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(6)) + "'") // v6
                                .append(")");

                        matchCount++;
                    }
                    if (matchCount > 0) orm.insertSQLRAW(sqlInsert);
                    //RECARGASSTREAMING
                } else if (metodo.equals("RecagasStreaming")) {
                    orm.deleteStreaming();

                    // Nine fields, all required; a record missing any one of them is skipped
                    // entirely.
                    String regex =
                            conexionws.getStreaming_CodigoProducto() + "=([^;]+);\\s*" +
                                    conexionws.getStreaming_NombreProducto() + "=([^;]+);\\s*" +
                                    conexionws.getStreaming_ValorProducto() + "=([^;]+);\\s*" +
                                    conexionws.getStreaming_Operadora() + "=([^;]+);\\s*" +
                                    conexionws.getStreaming_SubCodigoProducto() + "=([^;]+);\\s*" +
                                    conexionws.getStreaming_ClienteIdentificacion() + "=([^;]+);\\s*" +
                                    conexionws.getStreaming_ClienteTelefono() + "=([^;]+);\\s*" +
                                    conexionws.getStreaming_Email() + "=([^;]+);\\s*" +
                                    conexionws.getStreaming_Etiqueta() + "=([^;]+);";


                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(output);

                    // Aquí almacenaremos las inserciones SQL
                    StringBuilder sqlInsert = new StringBuilder();
                    sqlInsert.append("INSERT OR IGNORE INTO Streaming (st_codigoproducto, st_nombreproducto, st_valorproducto, st_operadora, st_subcodigoproducto, st_clienteidentificacion, st_clientetelefonocontacto, st_email, st_etiqueta) VALUES ");

                    int matchCount = 0;
                    while (matcher.find()) {
                        if (matchCount > 0) {
                            sqlInsert.append(", ");
                        }
                        sqlInsert.append("(")
                                .append("'" + escaparSQL(matcher.group(1)) + "'") // v1
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(2)) + "'") // v2
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(3)) + "'") // v3
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(4)) + "'") // v4
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(5)) + "'") // v5
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(6)) + "'") // v6
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(7)) + "'") // v7
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(8)) + "'") // v8
                                .append(", ")
                                .append("'" + escaparSQL(matcher.group(9)) + "'") // v9
                                .append(")");

                        matchCount++;
                    }
                    if (matchCount > 0) orm.insertSQLRAW(sqlInsert);
                } else if (metodo.contains("XXX_")) {
                    //SERVICIOCAMPOS
                    String intservicio = metodo.split("_")[1];
                    String intposicion = metodo.split("_")[2];

                    String regex =
                            conexionws.getActualizacionSA_CodigoAdicional() + "=([^;]+);\\s*" +
                                    conexionws.getActualizacionSA_DetalleAdicional() + "=([^;]+);";

                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(output);

                    // Aquí almacenaremos las inserciones SQL
                    StringBuilder sqlInsert = new StringBuilder();
                    // No delete happens here, because actualizarcamposadicionales cleared the
                    // table once before sending. Rows from all dynamic replies accumulate.
                    sqlInsert.append("INSERT OR IGNORE INTO ServiciosCamposAdicionales (intservicio, intposicion, codigo, detalle) VALUES ");

                    int matchCount = 0;
                    while (matcher.find()) {
                        if (matchCount > 0) {
                            sqlInsert.append(", ");
                        }
                        sqlInsert
                            .append("(")
                            .append("'" + escaparSQL(intservicio) + "'")
                            .append(", ")
                            .append("'" + escaparSQL(intposicion) + "'")
                            .append(", ")
                            .append("'" + escaparSQL(matcher.group(1)) + "'")
                            .append(", ")
                            .append("'" + escaparSQL(matcher.group(2)) + "'")
                            .append(")");
                        matchCount++;
                    }

                    if (matchCount > 0) orm.insertSQLRAW(sqlInsert);
                }
            }

            Log.v("__*UDP*__","ad "+actualizacionesdinamicas);
            Log.v("__*UDP*__","rd "+respuestasdinamicas);

            Log.v("__*UDP*__","as "+actualizacionesstaticas);
            Log.v("__*UDP*__","rs "+respuestasstaticas);


            //CONEXIONES EJECUTADAS +++//CHECK VERSION
            if ((actualizacionesdinamicas == respuestasdinamicas && actualizacionesstaticas == respuestasstaticas)) {
                if (finalizar == 0) {
                    // Set before sending, so later replies within the same run cannot launch the
                    // query a second time.
                    finalizar = 1;

                    //CONSULTA DE VERSION APP
                    new AsyncCallWS(this)
                            .execute(conexionws.getActualizacionV_url(), conexionws.getActualizacionV_namespace(), conexionws.getActualizacionV_soapaction(), conexionws.getActualizacionV_methodname(), "CatalogoVersionAPPResult", conexionws.getActualizacionV_usuario(), ""+usuario, conexionws.getActualizacionV_clave(), ""+password);
                    Log.v("--_tiempo_--", "Empieza CatalogoVersionAPPResult");
                }
            }

            if(metodo.equals("CatalogoServiciosCampos")){
                Log.v("--DATOS---X","FINAL");
            }
            // Ends this reply's executor once its only task has finished.
            executorService.shutdown();
        }});


            // Logged on the caller's thread, so it can appear before the task above has run.
            Log.v("RECIBORESPUESTA","FIN "+metodo);
    }

    /**
     * Starts the dynamic phase. It empties the additional-fields table, sets the expected reply
     * count and per-reply share, then sends one request per entry returned by
     * obtenerCamposAdicionales.
     */
    private void actualizarcamposadicionales(){

        orm.deleteServiciosCamposAdicionales();
        List<CatalogoServiciosCampos> lista = new ArrayList<>();
        lista.addAll(orm.obtenerCamposAdicionales());


        //PROGRESS
        actualizacionesdinamicas=lista.size();
        // For example, 5 entries give 12 / 5.0 = 2.4. With no entries, 12 / 0.0 is infinity and
        // the int cast gives Integer.MAX_VALUE, but no reply then ever adds it.
        // actualizacionesdinamicas becomes 0 instead, which lets the completion check pass.
        float porcentajePorRespuesta=(float) (porcentajerestante / (actualizacionesdinamicas*1.0));
        // The result is rounded up, so 2.4 becomes 3 and five replies add 15 points on top of the
        // 88.
        actualizacionrestante = (int) Math.ceil(porcentajePorRespuesta);
        Log.v("TTTT",actualizacionesdinamicas+" "+porcentajePorRespuesta+" "+actualizacionrestante);


        List<DatosWebService> listac = new ArrayList<>();

        for (int a = 0; a < lista.size(); a++) {
            CatalogoServiciosCampos catalogoServiciosCampos=lista.get(a);
            // Encodes the service code and position in the function name as
            // "XXX_<code>_<position>". The processFinish branch reads them back from that name,
            // since the reply itself does not repeat them.
            listac.add(new DatosWebService(conexionws.getActualizacionSA_url(), conexionws.getActualizacionSA_namespace(), conexionws.getActualizacionSA_soapaction(), conexionws.getActualizacionSA_methodname(), "XXX_" + catalogoServiciosCampos.getIntcodigoservicio() + "_" + catalogoServiciosCampos.getPosicion(), conexionws.getActualizacionSA_usuario(), usuario, conexionws.getActualizacionSA_clave(), password, conexionws.getActualizacionSA_codigo(), "" + catalogoServiciosCampos.getIntcodigoservicio(), conexionws.getActualizacionSA_posicion(), "" + catalogoServiciosCampos.getPosicion(), "", ""));
        }
        SoapClient.SoapClient dsc=SoapClient.SoapClient.INSTANCE;
        // Replies from this batch come back to processFinish. They wait for the current
        // synchronized task, which is still running when this call is made.
        dsc.procesarListaDatosWebServiceJava(listac, this);
    }
}
