/*
 * Holds the fixed names for each SOAP call. For each call, a group of static getters gives the
 * endpoint URL, namespace, SOAP action and method name, followed by the names of the values sent
 * and of the fields read back with XMLUtil.leer_campo. The class keeps no state: the constructor
 * does nothing and every getter is static, so calls through an instance such as Base.dws behave
 * like calls on the class. All URL getters read the same system property and all namespaces are
 * the same constant, so one setting moves every call to another endpoint.
 */
package lorvivan.lorvivanVF;

// Configuracion del web service: URL (setting ws.url), namespace, accion SOAP,
// metodo y nombres de parametros y de campos de respuesta de cada llamada.
public class conexionws {
    /**
     * Default endpoint for every call. Each _url getter returns it only when the ws.url system
     * property is unset, and the property is read on each call, so a change takes effect on the
     * next request.
     */
    private static final String URL = "https://service.example/ws_app/WS_API_Productos_App.asmx";
    /**
     * Shared namespace for all methods; each _soapaction getter appends a slash and the method
     * name to it.
     */
    private static final String NAMESPACE = "http://service.example/webservices";

    /**
     * Has no fields to set; an instance such as Base.dws reaches the same static getters as the
     * class does.
     */
    public conexionws() {
    }

    // Acceso (inicio de sesion)
    public static String getAcceso_url() { return System.getProperty("ws.url", URL); }
    public static String getAcceso_namespace() { return NAMESPACE; }
    /**
     * Built from the namespace and getAcceso_methodname, so the action ends in /Acceso and follows
     * any change to the method name.
     */
    public static String getAcceso_soapaction() { return NAMESPACE + "/" + getAcceso_methodname(); }
    public static String getAcceso_methodname() { return "Acceso"; }
    /**
     * getAcceso_password returns pts_Clave, the same name the other groups return from their
     * _clave getters.
     */
    public static String getAcceso_usuario() { return "pts_Usuario"; }
    public static String getAcceso_password() { return "pts_Clave"; }
    public static String getAcceso_Plataforma() { return "pts_Plataforma"; }
    public static String getAcceso_latitud() { return "pts_Latitud"; }
    public static String getAcceso_longitud() { return "pts_Longitud"; }
    /**
     * pts_CodigoRespuesta is the same field name in every group that has a response code.
     * leer_campo returns "" when the response lacks it.
     */
    public static String getAcceso_CodigoRespuesta() { return "pts_CodigoRespuesta"; }
    public static String getAcceso_solicitarOTP() { return "pts_SolicitaOTP"; }
    public static String getAcceso_token() { return "pts_Token"; }
    /**
     * Eight link fields numbered 1 to 8. Each getter returns a fixed string, so a ninth link would
     * need a new getter.
     */
    public static String getAcceso_Link_1() { return "pts_Link_1"; }
    public static String getAcceso_Link_2() { return "pts_Link_2"; }
    public static String getAcceso_Link_3() { return "pts_Link_3"; }
    public static String getAcceso_Link_4() { return "pts_Link_4"; }
    public static String getAcceso_Link_5() { return "pts_Link_5"; }
    public static String getAcceso_Link_6() { return "pts_Link_6"; }
    public static String getAcceso_Link_7() { return "pts_Link_7"; }
    public static String getAcceso_Link_8() { return "pts_Link_8"; }

    // Validar cliente (codigo OTP)
    public static String getValidarCliente_url() { return System.getProperty("ws.url", URL); }
    public static String getValidarCliente_namespace() { return NAMESPACE; }
    /**
     * Resolves to the namespace followed by /ValidarCliente.
     */
    public static String getValidarCliente_soapaction() { return NAMESPACE + "/" + getValidarCliente_methodname(); }
    public static String getValidarCliente_methodname() { return "ValidarCliente"; }
    /**
     * Uses the same user, password and token names as Acceso; only pts_OTP is specific to this
     * call.
     */
    public static String getValidarCliente_usuario() { return "pts_Usuario"; }
    public static String getValidarCliente_clave() { return "pts_Clave"; }
    public static String getValidarCliente_token() { return "pts_Token"; }
    public static String getValidarCliente_otp() { return "pts_OTP"; }
    public static String getValidarCliente_CodigoRespuesta() { return "pts_CodigoRespuesta"; }

    // Actualizacion: codigo corto
    public static String getShortCode_url() { return System.getProperty("ws.url", URL); }
    public static String getShortCode_namespace() { return NAMESPACE; }
    /**
     * Resolves to the namespace followed by /ShortCode.
     */
    public static String getShortCode_soapaction() { return NAMESPACE + "/" + getShortCode_methodname(); }
    /**
     * This group defines only the user and password names and no response field names.
     */
    public static String getShortCode_methodname() { return "ShortCode"; }
    public static String getShortCode_usuario() { return "pts_Usuario"; }
    public static String getShortCode_clave() { return "pts_Clave"; }

    // Actualizacion: catalogo streaming
    public static String getStreaming_url() { return System.getProperty("ws.url", URL); }
    public static String getStreaming_namespace() { return NAMESPACE; }
    public static String getStreaming_soapaction() { return NAMESPACE + "/" + getStreaming_methodname(); }
    /**
     * CatalogoStreaming is separate from RecargaStreaming, the method of the Recargarstreaming
     * group.
     */
    public static String getStreaming_methodname() { return "CatalogoStreaming"; }
    public static String getStreaming_usuario() { return "pts_Usuario"; }
    public static String getStreaming_clave() { return "pts_Clave"; }
    /**
     * These nine product field names follow the same order as the CatalogoStreaming constructor
     * arguments, from pts_CodigoProducto to pts_Etiqueta.
     */
    public static String getStreaming_CodigoProducto() { return "pts_CodigoProducto"; }
    public static String getStreaming_NombreProducto() { return "pts_NombreProducto"; }
    public static String getStreaming_ValorProducto() { return "pts_ValorProducto"; }
    public static String getStreaming_Operadora() { return "pts_Operadora"; }
    public static String getStreaming_SubCodigoProducto() { return "pts_SubCodigoProducto"; }
    public static String getStreaming_ClienteIdentificacion() { return "pts_ClienteIdentificacion"; }
    /**
     * pts_ClienteTelefono is also the name returned by getRecargarstreaming_telefono.
     */
    public static String getStreaming_ClienteTelefono() { return "pts_ClienteTelefono"; }
    public static String getStreaming_Email() { return "pts_Email"; }
    public static String getStreaming_Etiqueta() { return "pts_Etiqueta"; }

    // Actualizacion: catalogo recargas internacionales
    public static String getActualizacionRInt_url() { return System.getProperty("ws.url", URL); }
    public static String getActualizacionRInt_namespace() { return NAMESPACE; }
    public static String getActualizacionRInt_soapaction() { return NAMESPACE + "/" + getActualizacionRInt_methodname(); }
    /**
     * This is the international catalogue; the sale itself uses RecargaInternacional in the
     * RecargaInt group.
     */
    public static String getActualizacionRInt_methodname() { return "CatalogoRecargasInternacionales"; }
    public static String getActualizacionRInt_usuario() { return "pts_Usuario"; }
    public static String getActualizacionRInt_clave() { return "pts_Clave"; }
    /**
     * Country, operator, product, value, detail and product code names follow. pts_Operadora and
     * pts_CodigoProducto are shared with the other catalogue groups.
     */
    public static String getActualizacionRInt_Pais() { return "pts_Pais"; }
    public static String getActualizacionRInt_Operadora() { return "pts_Operadora"; }
    public static String getActualizacionRInt_Producto() { return "pts_Producto"; }
    public static String getActualizacionRInt_ValorProducto() { return "pts_ValorProducto"; }
    public static String getActualizacionRInt_Detalle() { return "pts_Detalle"; }
    public static String getActualizacionRInt_CodigoProducto() { return "pts_CodigoProducto"; }

    // Actualizacion: catalogo juegos
    public static String getRecargarjuegos_url() { return System.getProperty("ws.url", URL); }
    public static String getRecargarjuegos_namespace() { return NAMESPACE; }
    /**
     * Resolves to the namespace followed by /CatalogoRecargaJuegos.
     */
    public static String getRecargarjuegos_soapaction() { return NAMESPACE + "/" + getRecargarjuegos_methodname(); }
    public static String getRecargarjuegos_methodname() { return "CatalogoRecargaJuegos"; }
    public static String getRecargarjuegos_usuario() { return "pts_Usuario"; }
    /**
     * Named contrasena here, but it returns pts_Clave like the other password getters.
     */
    public static String getRecargarjuegos_contrasena() { return "pts_Clave"; }
    /**
     * The code, name, value and operator names are the same strings as in the CatalogoTarjetas
     * group, with pts_Etiqueta added.
     */
    public static String getRecargarjuegos_codigo() { return "pts_CodigoProducto"; }
    public static String getRecargarjuegos_nombre() { return "pts_NombreProducto"; }
    public static String getRecargarjuegos_valor() { return "pts_ValorProducto"; }
    public static String getRecargarjuegos_operadora() { return "pts_Operadora"; }
    public static String getRecargarjuegos_etiqueta() { return "pts_Etiqueta"; }

    // Actualizacion: cuentas bancarias
    public static String getActualizacionB_url() { return System.getProperty("ws.url", URL); }
    public static String getActualizacionB_namespace() { return NAMESPACE; }
    /**
     * Resolves to the namespace followed by /CuentasBancarias.
     */
    public static String getActualizacionB_soapaction() { return NAMESPACE + "/" + getActualizacionB_methodname(); }
    public static String getActualizacionB_methodname() { return "CuentasBancarias"; }
    public static String getActualizacionB_usuario() { return "pts_Usuario"; }
    public static String getActualizacionB_clave() { return "pts_Clave"; }
    /**
     * Unlike the other catalogue groups, this one also has platform, token and response code
     * names.
     */
    public static String getActualizacionB_Plataforma() { return "pts_Plataforma"; }
    public static String getActualizacionB_token() { return "pts_Token"; }
    public static String getActualizacionB_CodigoRespuesta() { return "pts_CodigoRespuesta"; }
    /**
     * pts_CodigoBanco is also the name returned by getDeposito_codigo.
     */
    public static String getActualizacionB_CodigoBanco() { return "pts_CodigoBanco"; }
    public static String getActualizacionB_BancoCuenta() { return "pts_BancoCuenta"; }

    // Actualizacion: catalogo tarjetas (paquetes)
    public static String getActualizacionT_url() { return System.getProperty("ws.url", URL); }
    public static String getActualizacionT_namespace() { return NAMESPACE; }
    /**
     * Resolves to the namespace followed by /CatalogoTarjetas.
     */
    public static String getActualizacionT_soapaction() { return NAMESPACE + "/" + getActualizacionT_methodname(); }
    public static String getActualizacionT_methodname() { return "CatalogoTarjetas"; }
    public static String getActualizacionT_usuario() { return "pts_Usuario"; }
    public static String getActualizacionT_clave() { return "pts_Clave"; }
    /**
     * All four product names are shared with the games catalogue group.
     */
    public static String getActualizacionT_codigo() { return "pts_CodigoProducto"; }
    public static String getActualizacionT_nombre() { return "pts_NombreProducto"; }
    public static String getActualizacionT_valor() { return "pts_ValorProducto"; }
    public static String getActualizacionT_operadora() { return "pts_Operadora"; }

    // Actualizacion: campos de los servicios (CodigoItem tambien en el catalogo de servicios)
    public static String getActualizacionSC_url() { return System.getProperty("ws.url", URL); }
    public static String getActualizacionSC_namespace() { return NAMESPACE; }
    /**
     * Resolves to the namespace followed by /CatalogoServiciosCampos.
     */
    public static String getActualizacionSC_soapaction() { return NAMESPACE + "/" + getActualizacionSC_methodname(); }
    public static String getActualizacionSC_methodname() { return "CatalogoServiciosCampos"; }
    public static String getActualizacionSC_usuario() { return "pts_Usuario"; }
    public static String getActualizacionSC_clave() { return "pts_Clave"; }
    /**
     * pts_CodigoItem and pts_CA_Posicion are the same names the SA group returns for code and
     * position.
     */
    public static String getActualizacionSC_CodigoItem() { return "pts_CodigoItem"; }
    public static String getActualizacionSC_Etiqueta() { return "pts_Etiqueta"; }
    public static String getActualizacionSC_CA_Posicion() { return "pts_CA_Posicion"; }
    /**
     * The order, additional-data and reference names line up with the orden, datosadicionales and
     * referencia fields of CatalogoServiciosCampos.
     */
    public static String getActualizacionSC_OrdenMostrar() { return "pts_OrdenMostrar"; }
    public static String getActualizacionSC_DatosAdicionales() { return "pts_DatosAdicionales"; }
    public static String getActualizacionSC_Referencia() { return "pts_Referencia"; }

    // Actualizacion: catalogo servicios
    public static String getActualizacionS_url() { return System.getProperty("ws.url", URL); }
    public static String getActualizacionS_namespace() { return NAMESPACE; }
    /**
     * Resolves to the namespace followed by /CatalogoServicios.
     */
    public static String getActualizacionS_soapaction() { return NAMESPACE + "/" + getActualizacionS_methodname(); }
    public static String getActualizacionS_methodname() { return "CatalogoServicios"; }
    public static String getActualizacionS_usuario() { return "pts_Usuario"; }
    public static String getActualizacionS_clave() { return "pts_Clave"; }
    /**
     * Name and category correspond to the s_NameServicios and s_categorias fields of
     * CatalogoServicios.
     */
    public static String getActualizacionS_NombreServicio() { return "pts_NombreServicio"; }
    public static String getActualizacionS_Categoria() { return "pts_Categoria"; }

    // Actualizacion: opciones de los campos adicionales (una por servicio y posicion)
    public static String getActualizacionSA_url() { return System.getProperty("ws.url", URL); }
    public static String getActualizacionSA_namespace() { return NAMESPACE; }
    /**
     * Resolves to the namespace followed by /CatalogoServiciosCamposAdicionales.
     */
    public static String getActualizacionSA_soapaction() { return NAMESPACE + "/" + getActualizacionSA_methodname(); }
    public static String getActualizacionSA_methodname() { return "CatalogoServiciosCamposAdicionales"; }
    public static String getActualizacionSA_usuario() { return "pts_Usuario"; }
    public static String getActualizacionSA_clave() { return "pts_Clave"; }
    public static String getActualizacionSA_codigo() { return "pts_CodigoItem"; }
    public static String getActualizacionSA_posicion() { return "pts_CA_Posicion"; }
    /**
     * Code and detail of each option, alongside the pts_CodigoItem and pts_CA_Posicion names
     * above.
     */
    public static String getActualizacionSA_CodigoAdicional() { return "pts_CodigoAdicional"; }
    public static String getActualizacionSA_DetalleAdicional() { return "pts_DetalleAdicional"; }

    // Actualizacion: version de la app
    public static String getActualizacionV_url() { return System.getProperty("ws.url", URL); }
    public static String getActualizacionV_namespace() { return NAMESPACE; }
    /**
     * Resolves to the namespace followed by /CatalogoVersionAPP.
     */
    public static String getActualizacionV_soapaction() { return NAMESPACE + "/" + getActualizacionV_methodname(); }
    public static String getActualizacionV_methodname() { return "CatalogoVersionAPP"; }
    public static String getActualizacionV_usuario() { return "pts_Usuario"; }
    public static String getActualizacionV_clave() { return "pts_Clave"; }
    /**
     * Besides user and password, this is the only name in this group.
     */
    public static String getActualizacionV_versionapp() { return "pts_VersionAPP"; }

    // Recargas
    public static String getRecargas_url() { return System.getProperty("ws.url", URL); }
    public static String getRecargas_namespace() { return NAMESPACE; }
    public static String getRecargas_soapaction() { return NAMESPACE + "/" + getRecargas_methodname(); }
    /**
     * Resolves to the namespace followed by /Recarga.
     */
    public static String getRecargas_methodname() { return "Recarga"; }
    public static String getRecargas_operadora() { return "pts_Operadora"; }
    public static String getRecargas_usuario() { return "pts_Usuario"; }
    public static String getRecargas_clave() { return "pts_Clave"; }
    public static String getRecargas_referencia() { return "pts_Referencia"; }
    /**
     * pts_ValorRecarga appears only in this group; the other sale groups name no value or use
     * pts_Valor.
     */
    public static String getRecargas_valorrecarga() { return "pts_ValorRecarga"; }
    /**
     * The origin and client names are the same strings used by the Paquetes, Recargarstreaming,
     * RecargaInt and Consulta groups.
     */
    public static String getRecargas_origen() { return "pts_OrigenTransaccion"; }
    public static String getRecargas_cliente() { return "pts_IdCliente"; }
    public static String getRecargas_token() { return "pts_Token"; }
    public static String getRecargas_CodigoRespuesta() { return "pts_CodigoRespuesta"; }
    /**
     * pts_Recibo is also returned by the RecargaInt, ConsultaReciboServicios and Consultapago
     * groups.
     */
    public static String getRecargas_Recibo() { return "pts_Recibo"; }

    // Paquetes y juegos (venta por codigo de producto)
    public static String getPaquetes_url() { return System.getProperty("ws.url", URL); }
    public static String getPaquetes_namespace() { return NAMESPACE; }
    public static String getPaquetes_soapaction() { return NAMESPACE + "/" + getPaquetes_methodname(); }
    /**
     * Unlike Recargas, this group has no value name, so the product is given only by
     * pts_CodigoProducto.
     */
    public static String getPaquetes_methodname() { return "RecargaPaquete"; }
    public static String getPaquetes_codigoproducto() { return "pts_CodigoProducto"; }
    public static String getPaquetes_usuario() { return "pts_Usuario"; }
    public static String getPaquetes_clave() { return "pts_Clave"; }
    public static String getPaquetes_referencia() { return "pts_Referencia"; }
    public static String getPaquetes_origen() { return "pts_OrigenTransaccion"; }
    public static String getPaquetes_cliente() { return "pts_IdCliente"; }
    public static String getPaquetes_token() { return "pts_Token"; }
    public static String getPaquetes_CodigoRespuesta() { return "pts_CodigoRespuesta"; }

    // Streaming
    public static String getRecargarstreaming_url() { return System.getProperty("ws.url", URL); }
    public static String getRecargarstreaming_namespace() { return NAMESPACE; }
    public static String getRecargarstreaming_soapaction() { return NAMESPACE + "/" + getRecargarstreaming_methodname(); }
    /**
     * Resolves to the namespace followed by /RecargaStreaming.
     */
    public static String getRecargarstreaming_methodname() { return "RecargaStreaming"; }
    public static String getRecargarstreaming_codigoproducto() { return "pts_CodigoProducto"; }
    public static String getRecargarstreaming_usuario() { return "pts_Usuario"; }
    public static String getRecargarstreaming_clave() { return "pts_Clave"; }
    public static String getRecargarstreaming_referencia() { return "pts_Referencia"; }
    public static String getRecargarstreaming_origentransaccion() { return "pts_OrigenTransaccion"; }
    public static String getRecargarstreaming_idcliente() { return "pts_IdCliente"; }
    /**
     * The subcode, identification, phone and email names are the same strings as the streaming
     * catalogue fields.
     */
    public static String getRecargarstreaming_subcodigo() { return "pts_SubCodigoProducto"; }
    /**
     * pts_TipoDocumento has no counterpart in the streaming catalogue group.
     */
    public static String getRecargarstreaming_tipodocumento() { return "pts_TipoDocumento"; }
    public static String getRecargarstreaming_clienteiden() { return "pts_ClienteIdentificacion"; }
    public static String getRecargarstreaming_telefono() { return "pts_ClienteTelefono"; }
    public static String getRecargarstreaming_email() { return "pts_Email"; }
    public static String getRecargarstreaming_token() { return "pts_Token"; }

    // Recargas internacionales
    public static String getRecargaInt_url() { return System.getProperty("ws.url", URL); }
    public static String getRecargaInt_namespace() { return NAMESPACE; }
    public static String getRecargaInt_soapaction() { return NAMESPACE + "/" + getRecargaInt_methodname(); }
    /**
     * Resolves to the namespace followed by /RecargaInternacional.
     */
    public static String getRecargaInt_methodname() { return "RecargaInternacional"; }
    public static String getRecargaInt_codigoProducto() { return "pts_CodigoProducto"; }
    public static String getRecargaInt_usuario() { return "pts_Usuario"; }
    public static String getRecargaInt_clave() { return "pts_Clave"; }
    public static String getRecargaInt_referencia() { return "pts_Referencia"; }
    public static String getRecargaInt_origen() { return "pts_OrigenTransaccion"; }
    public static String getRecargaInt_idCliente() { return "pts_IdCliente"; }
    /**
     * pts_NumeroLote appears only in this group. pts_Nombre and pts_Identificacion are also the
     * names the Consultapago group returns.
     */
    public static String getRecargaInt_numeroLote() { return "pts_NumeroLote"; }
    public static String getRecargaInt_nombre() { return "pts_Nombre"; }
    public static String getRecargaInt_identificacion() { return "pts_Identificacion"; }
    public static String getRecargaInt_token() { return "pts_Token"; }
    public static String getRecargaInt_CodigoRespuesta() { return "pts_CodigoRespuesta"; }
    /**
     * This group has names for a response code, a message and a receipt, like the Consultapago
     * group.
     */
    public static String getRecargaInt_MensajeRespuesta() { return "pts_MensajeRespuesta"; }
    public static String getRecargaInt_Recibo() { return "pts_Recibo"; }

    // Deposito
    public static String getDeposito_url() { return System.getProperty("ws.url", URL); }
    public static String getDeposito_namespace() { return NAMESPACE; }
    public static String getDeposito_soapaction() { return NAMESPACE + "/" + getDeposito_methodname(); }
    /**
     * Resolves to the namespace followed by /RegistrarDeposito.
     */
    public static String getDeposito_methodname() { return "RegistrarDeposito"; }
    public static String getDeposito_usuario() { return "pts_Usuario"; }
    public static String getDeposito_clave() { return "pts_Clave"; }
    public static String getDeposito_codigo() { return "pts_CodigoBanco"; }
    /**
     * pts_Fecha and pts_Valor are also the date and value names in the Movimientos and
     * ReporteTransacciones groups.
     */
    public static String getDeposito_fecha() { return "pts_Fecha"; }
    public static String getDeposito_numero() { return "pts_Numero"; }
    public static String getDeposito_valor() { return "pts_Valor"; }
    public static String getDeposito_token() { return "pts_Token"; }
    public static String getDeposito_CodigoRespuesta() { return "pts_CodigoRespuesta"; }

    // Movimientos (ultimas transacciones)
    public static String getMovimientos_url() { return System.getProperty("ws.url", URL); }
    public static String getMovimientos_namespace() { return NAMESPACE; }
    public static String getMovimientos_soapaction() { return NAMESPACE + "/" + getMovimientos_methodname(); }
    /**
     * Resolves to the namespace followed by /ConsultarUltimasTRX.
     */
    public static String getMovimientos_methodname() { return "ConsultarUltimasTRX"; }
    public static String getMovimientos_usuario() { return "pts_Usuario"; }
    public static String getMovimientos_clave() { return "pts_Clave"; }
    public static String getMovimientos_token() { return "pts_Token"; }
    public static String getMovimientos_CodigoRespuesta() { return "pts_CodigoRespuesta"; }
    /**
     * Date, time, reference, value and state names; pts_Hora is the only one not also present in
     * the ReporteTransacciones group.
     */
    public static String getMovimientos_Fecha() { return "pts_Fecha"; }
    public static String getMovimientos_Hora() { return "pts_Hora"; }
    public static String getMovimientos_Referencia() { return "pts_Referencia"; }
    public static String getMovimientos_Valor() { return "pts_Valor"; }
    public static String getMovimientos_Estado() { return "pts_Estado"; }

    // Reporte de transacciones
    public static String getReporteTransacciones_url() { return System.getProperty("ws.url", URL); }
    public static String getReporteTransacciones_namespace() { return NAMESPACE; }
    public static String getReporteTransacciones_soapaction() { return NAMESPACE + "/" + getReporteTransacciones_methodname(); }
    /**
     * Resolves to the namespace followed by /ReporteTransacciones.
     */
    public static String getReporteTransacciones_methodname() { return "ReporteTransacciones"; }
    public static String getReporteTransacciones_usuario() { return "pts_Usuario"; }
    public static String getReporteTransacciones_clave() { return "pts_Clave"; }
    /**
     * Names for the report's initial and final dates.
     */
    public static String getReporteTransacciones_fechainicial() { return "pts_FechaInicial"; }
    public static String getReporteTransacciones_fechafinal() { return "pts_FechaFinal"; }
    public static String getReporteTransacciones_referencia() { return "pts_Referencia"; }
    public static String getReporteTransacciones_token() { return "pts_Token"; }
    public static String getReporteTransacciones_idcliente() { return "pts_IdCliente"; }
    /**
     * Returns pts_Referencia, as getReporteTransacciones_referencia does, so both getters give the
     * same name.
     */
    public static String getReporteTransacciones_ref() { return "pts_Referencia"; }
    public static String getReporteTransacciones_valor() { return "pts_Valor"; }
    public static String getReporteTransacciones_fecha() { return "pts_Fecha"; }
    public static String getReporteTransacciones_estado() { return "pts_Estado"; }

    // Recibo de una transaccion
    public static String getConsultaReciboServicios_url() { return System.getProperty("ws.url", URL); }
    public static String getConsultaReciboServicios_namespace() { return NAMESPACE; }
    public static String getConsultaReciboServicios_soapaction() { return NAMESPACE + "/" + getConsultaReciboServicios_methodname(); }
    /**
     * The Consultarpagos group uses the same method, so both groups resolve to the same SOAP
     * action.
     */
    public static String getConsultaReciboServicios_methodname() { return "ConsultaReciboServicios"; }
    public static String getConsultaReciboServicios_usuario() { return "pts_Usuario"; }
    public static String getConsultaReciboServicios_clave() { return "pts_Clave"; }
    public static String getConsultaReciboServicios_origen() { return "pts_OrigenTransaccion"; }
    public static String getConsultaReciboServicios_idcliente() { return "pts_IdCliente"; }
    public static String getConsultaReciboServicios_token() { return "pts_Token"; }
    public static String getConsultaReciboServicios_recibo() { return "pts_Recibo"; }

    // Consultar pagos (recibo de un pago guardado; mismo metodo)
    public static String getConsultarpagos_url() { return System.getProperty("ws.url", URL); }
    public static String getConsultarpagos_namespace() { return NAMESPACE; }
    public static String getConsultarpagos_soapaction() { return NAMESPACE + "/" + getConsultarpagos_methodname(); }
    public static String getConsultarpagos_methodname() { return "ConsultaReciboServicios"; }
    /**
     * Compared with ConsultaReciboServicios, this group defines no token or receipt name, only
     * user, password, origin and client.
     */
    public static String getConsultarpagos_usuario() { return "pts_Usuario"; }
    public static String getConsultarpagos_clave() { return "pts_Clave"; }
    public static String getConsultarpagos_origen() { return "pts_OrigenTransaccion"; }
    public static String getConsultarpagos_cliente() { return "pts_IdCliente"; }

    // Consulta de servicios (deuda)
    public static String getConsulta_url() { return System.getProperty("ws.url", URL); }
    public static String getConsulta_namespace() { return NAMESPACE; }
    public static String getConsulta_soapaction() { return NAMESPACE + "/" + getConsulta_methodname(); }
    /**
     * Resolves to the namespace followed by /ConsultaServicios.
     */
    public static String getConsulta_methodname() { return "ConsultaServicios"; }
    public static String getConsulta_usuario() { return "pts_Usuario"; }
    public static String getConsulta_clave() { return "pts_Clave"; }
    public static String getConsulta_referencia() { return "pts_Referencia"; }
    public static String getConsulta_origen() { return "pts_OrigenTransaccion"; }
    public static String getConsulta_cliente() { return "pts_IdCliente"; }
    /**
     * pts_CamposAdicionales is also the name returned by getConsultapago_adicional.
     */
    public static String getConsulta_adicional() { return "pts_CamposAdicionales"; }
    public static String getConsulta_codigoRespuesta() { return "pts_CodigoRespuesta"; }
    public static String getConsulta_admiteAbono() { return "pts_AdmiteAbono"; }
    public static String getConsulta_valorTotal() { return "pts_ValorTotal"; }
    public static String getConsulta_valorsinComision() { return "pts_ValorSinComision"; }
    public static String getConsulta_valorComision() { return "pts_ValorComision"; }
    public static String getConsulta_nombres() { return "pts_Nombres"; }
    public static String getConsulta_mensajeRespuesta() { return "pts_MensajeRespuesta"; }
    /**
     * pts_CodigoTXR is also the name returned by getConsultapago_codigo.
     */
    public static String getConsulta_codigoTXR() { return "pts_CodigoTXR"; }

    // Pago de servicios
    public static String getConsultapago_url() { return System.getProperty("ws.url", URL); }
    public static String getConsultapago_namespace() { return NAMESPACE; }
    public static String getConsultapago_soapaction() { return NAMESPACE + "/" + getConsultapago_methodname(); }
    /**
     * PagoServicios is a separate method from ConsultaServicios above, so each resolves to its own
     * SOAP action.
     */
    public static String getConsultapago_methodname() { return "PagoServicios"; }
    public static String getConsultapago_usuario() { return "pts_Usuario"; }
    public static String getConsultapago_clave() { return "pts_Clave"; }
    public static String getConsultapago_referencia() { return "pts_Referencia"; }
    public static String getConsultapago_codigoproducto() { return "pts_CodigoProducto"; }
    public static String getConsultapago_origen() { return "pts_OrigenTransaccion"; }
    public static String getConsultapago_cliente() { return "pts_IdCliente"; }
    public static String getConsultapago_valor() { return "pts_Valor"; }
    public static String getConsultapago_nombre() { return "pts_Nombre"; }
    public static String getConsultapago_apellido() { return "pts_Apellido"; }
    public static String getConsultapago_identificacion() { return "pts_Identificacion"; }
    public static String getConsultapago_direccion() { return "pts_Direccion"; }
    /**
     * The same string as getConsulta_codigoTXR.
     */
    public static String getConsultapago_codigo() { return "pts_CodigoTXR"; }
    public static String getConsultapago_adicional() { return "pts_CamposAdicionales"; }
    public static String getConsultapago_token() { return "pts_Token"; }
    public static String getConsultapago_CodigoRespuesta() { return "pts_CodigoRespuesta"; }
    public static String getConsultapago_MensajeRespuesta() { return "pts_MensajeRespuesta"; }
    public static String getConsultapago_Recibo() { return "pts_Recibo"; }

    // Cambio de clave
    public static String getCambioclave_url() { return System.getProperty("ws.url", URL); }
    public static String getCambioclave_namespace() { return NAMESPACE; }
    public static String getCambioclave_soapaction() { return NAMESPACE + "/" + getCambioclave_methodname(); }
    /**
     * Resolves to the namespace followed by /CambioClave.
     */
    public static String getCambioclave_methodname() { return "CambioClave"; }
    public static String getCambioclave_usuario() { return "pts_Usuario"; }
    public static String getCambioclave_clave() { return "pts_Clave"; }
    /**
     * pts_ClaveNueva and the two ActualizaDatos names appear only in this group.
     */
    public static String getCambioclave_clavenueva() { return "pts_ClaveNueva"; }
    public static String getCambioclave_token() { return "pts_Token"; }
    public static String getCambioclave_Token_ActualizarDatos() { return "pts_Token_ActualizaDatos"; }
    public static String getCambioclave_OTP_ActualizarDatos() { return "pts_OTP_ActualizaDatos"; }
    public static String getCambioclave_CodigoRespuesta() { return "pts_CodigoRespuesta"; }
    public static String getCambioclave_MensajeRespuesta() { return "pts_MensajeRespuesta"; }

    // Consulta de saldo (Base)
    public static String getSaldo_url() { return System.getProperty("ws.url", URL); }
    public static String getSaldo_namespace() { return NAMESPACE; }
    public static String getSaldo_soapaction() { return NAMESPACE + "/" + getSaldo_methodname(); }
    public static String getSaldo_methodname() { return "ConsultaSaldo"; }
    /**
     * Base.enviarConsultaSaldoWS sends user, password and token under these three names.
     */
    public static String getSaldo_usuario() { return "pts_Usuario"; }
    public static String getSaldo_clave() { return "pts_Clave"; }
    public static String getSaldo_token() { return "pts_Token"; }
    /**
     * Base.processFinish reads this code and, when it is 200, reads the saldo, comision and
     * disponible fields below into adata.
     */
    public static String getSaldo_CodigoRespuesta() { return "pts_CodigoRespuesta"; }
    public static String getSaldo_saldo() { return "pts_Saldo"; }
    public static String getSaldo_comision() { return "pts_Comision"; }
    public static String getSaldo_disponible() { return "pts_Disponible"; }

    // Datos personales (Formulario)
    public static String getDatosPersonales_url() { return System.getProperty("ws.url", URL); }
    public static String getDatosPersonales_namespace() { return NAMESPACE; }
    public static String getDatosPersonales_soapaction() { return NAMESPACE + "/" + getDatosPersonales_methodname(); }
    /**
     * Formulario.guardar adds the parameters in this order: user, password, token, the fifteen
     * form fields, then province and city.
     */
    public static String getDatosPersonales_methodname() { return "ActualizarDatosPersonales"; }
    public static String getDatosPersonales_usuario() { return "pts_Usuario"; }
    public static String getDatosPersonales_clave() { return "pts_Clave"; }
    public static String getDatosPersonales_token() { return "pts_Token"; }
    // en el orden de los campos del formulario
    public static String[] getDatosPersonales_campos() {
        // A new array is built on each call, so a caller may change it without affecting others.
        // Its 15 names pair by position with the keys of Formulario's campos; for example, index 8
        // holds pts_FactCorreo for COLUMN_FACT_CORREO.
        return new String[]{"pts_Correo", "pts_Nombre", "pts_Apellido", "pts_TipoDocumento", "pts_NumeroDocumento",
                "pts_Direccion", "pts_NumeroCelular", "pts_Operadora", "pts_FactCorreo", "pts_FactNombre", "pts_FactApellido",
                "pts_FactDireccion", "pts_FactNumeroCelular", "pts_FactNumeroDocumento", "pts_FactTipoDocumento"};
    }
    /**
     * Province and city are sent after the fifteen fields, taken from the spinner selections
     * rather than from campos.
     */
    public static String getDatosPersonales_provincia() { return "pts_Provincia"; }
    public static String getDatosPersonales_ciudad() { return "pts_Ciudad"; }
    /**
     * Formulario.processFinish reads this code and, when it is not 200, shows the message field.
     */
    public static String getDatosPersonales_CodigoRespuesta() { return "pts_CodigoRespuesta"; }
    public static String getDatosPersonales_MensajeRespuesta() { return "pts_MensajeRespuesta"; }
}
