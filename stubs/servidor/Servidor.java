// Stand-in for the app's SOAP web service (WS_API_Productos_App.asmx), which can't be had here: a small
// working copy on 127.0.0.1 with accounts, balances, tokens and OTPs, catalogues, bills and transactions,
// kept in memory and loaded from stubs/servidor/datos.txt. Run from the project: java stubs/servidor/Servidor.java PORT
// Tests start it in-process with Servidor.iniciar(0); the SMS stand-in calls llamar(), the same code path.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

public class Servidor {
    static final String NAMESPACE = "http://service.example/webservices";
    static final String RUTA = "/ws_app/WS_API_Productos_App.asmx";
    static final String DATOS = "stubs/servidor/datos.txt";
    static final long VIGENCIA_OTP = 5 * 60 * 1000L;
    static final long VIGENCIA_TOKEN = 12 * 60 * 60 * 1000L;
    // Metodos que responden filas (NewDataSet con Table); los demas responden campos sueltos
    static final Set<String> FILAS = Set.of("CatalogoStreaming", "CatalogoRecargasInternacionales",
            "CatalogoRecargaJuegos", "CuentasBancarias", "CatalogoTarjetas", "CatalogoServiciosCampos",
            "CatalogoServicios", "CatalogoServiciosCamposAdicionales", "ConsultarUltimasTRX",
            "ReporteTransacciones", "ConsultaServicios", "PagoServicios");

    static class Otp {
        String codigo, token;
        long hora;
    }

    static class Cuenta {
        String usuario, clave, nombres, enlaces, token;
        BigDecimal saldo, comision;
        boolean pideOtp, actualizar, tokenPendiente;
        long tokenHora;
        Otp otpAcceso, otpClave;
        String ultimoOtp;
        Map<String, String> datos = new LinkedHashMap<>();
        List<Transaccion> transacciones = new ArrayList<>();
    }

    static class Transaccion {
        String metodo, fecha, hora, referencia, valor, estado, idCliente, recibo;
    }

    // Consulta de deuda pendiente de pago, por su codigo TXR
    static class Consulta {
        String usuario, servicio, referencia;
        String[] factura;
        BigDecimal total;
    }

    private final SecureRandom azar = new SecureRandom();
    private final Map<String, Cuenta> cuentas = new LinkedHashMap<>();
    private final Map<String, List<String[]>> tablas = new HashMap<>();
    private final Map<String, Consulta> consultas = new HashMap<>();
    private int secuencia = 1000;
    private HttpServer http;

    public static Servidor iniciar(int puerto) throws Exception {
        Servidor s = new Servidor();
        s.cargar();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        s.http.createContext("/", s::atender);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        Servidor s = iniciar(Integer.parseInt(args[0]));
        System.out.println("Servicio en " + s.url() + " (los OTP se muestran aqui)");
    }

    public int puerto() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + puerto() + RUTA;
    }

    public void detener() {
        http.stop(0);
    }

    public synchronized String ultimoOTP(String usuario) {
        return cuentas.get(usuario).ultimoOtp;
    }

    public synchronized String saldo(String usuario) {
        return dinero(cuentas.get(usuario).saldo);
    }

    /** Una linea por transaccion, la mas antigua primero: metodo|referencia|valor|estado|idCliente|fecha|hora */
    public synchronized List<String> transacciones(String usuario) {
        List<String> lista = new ArrayList<>();
        for (Transaccion t : cuentas.get(usuario).transacciones)
            lista.add(String.join("|", t.metodo, t.referencia, t.valor, t.estado, t.idCliente, t.fecha, t.hora));
        return lista;
    }

    private void cargar() throws Exception {
        for (String linea : Files.readAllLines(Paths.get(DATOS), StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.startsWith("#")) continue;
            String[] p = linea.trim().split("\\|");
            String[] fila = Arrays.copyOfRange(p, 1, p.length);
            if (p[0].equals("cuenta")) {
                Cuenta c = new Cuenta();
                c.usuario = fila[0];
                c.clave = fila[1];
                c.nombres = fila[2];
                c.saldo = new BigDecimal(fila[3]);
                c.comision = new BigDecimal(fila[4]);
                c.pideOtp = fila[5].equals("1");
                c.actualizar = fila[6].equals("1");
                c.enlaces = fila[7];
                cuentas.put(c.usuario, c);
            } else {
                tablas.computeIfAbsent(p[0], k -> new ArrayList<>()).add(fila);
            }
        }
    }

    // ---- HTTP: el sobre SOAP entra, el metodo y sus campos van a llamar(), la respuesta sale como sobre ----

    private void atender(HttpExchange ex) {
        int estado = 200;
        String xml;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element sobre = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
            Element metodo = hijo(hijo(sobre, "Body"), null);
            Map<String, String> campos = new LinkedHashMap<>();
            for (Node n = metodo.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE) campos.put(n.getLocalName(), n.getTextContent().trim());
            String nombre = metodo.getLocalName();
            xml = respuesta(nombre, llamar(nombre, campos));
        } catch (Exception e) {
            estado = 500;
            xml = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + escapar(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] cuerpo = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + xml
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(estado, cuerpo.length);
            os.write(cuerpo);
        } catch (Exception ignored) {
        }
    }

    private static Element hijo(Element e, String nombre) throws Exception {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (nombre == null || nombre.equals(n.getLocalName())))
                return (Element) n;
        throw new Exception("Sobre SOAP sin " + (nombre == null ? "metodo" : nombre));
    }

    /** XResponse/XResult: campos sueltos (los vacios no van), o filas como los DataSet de .NET (las columnas nulas no van). */
    private static String respuesta(String metodo, List<Map<String, String>> r) {
        StringBuilder sb = new StringBuilder("<" + metodo + "Response xmlns=\"" + NAMESPACE + "\"><" + metodo + "Result>");
        if (FILAS.contains(metodo)) {
            sb.append("<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">");
            for (Map<String, String> fila : r) {
                sb.append("<Table>");
                fila.forEach((k, v) -> {
                    if (v != null) sb.append("<" + k + ">" + escapar(v) + "</" + k + ">");
                });
                sb.append("</Table>");
            }
            sb.append("</NewDataSet></diffgr:diffgram>");
        } else {
            r.get(0).forEach((k, v) -> {
                if (!v.isEmpty()) sb.append("<" + k + ">" + escapar(v) + "</" + k + ">");
            });
        }
        return sb.append("</" + metodo + "Result></" + metodo + "Response>").toString();
    }

    private static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- El nucleo: lo mismo para la web y para los SMS ----

    /**
     * Hace la operacion del metodo con sus campos pts_ y devuelve la respuesta: una fila para los metodos de
     * campos sueltos, las filas (quiza ninguna) para los de FILAS. Revisa usuario y clave en cada llamada, y el
     * token en las que lo envian (sin pts_Token no se revisa: asi llama el SMS).
     */
    public synchronized List<Map<String, String>> llamar(String metodo, Map<String, String> c) {
        Cuenta cu = cuentas.get(c.getOrDefault("pts_Usuario", ""));
        boolean claveOk = cu != null && cu.clave.equals(c.get("pts_Clave"));
        if (metodo.equals("Acceso")) return acceso(cu, claveOk);
        if (!claveOk)
            return error(metodo, "400", metodo.equals("CambioClave") ? "¡Clave ingresada es incorrecta!" : "Datos incorrectos");
        if (metodo.equals("ValidarCliente")) return validarCliente(cu, c);
        if (c.containsKey("pts_Token") && !tokenValido(cu, c.get("pts_Token")))
            return error(metodo, "220", "Token caducado, vuelva a ingresar");
        switch (metodo) {
            case "ShortCode":
                return fila("pts_CodigoRespuesta", "200", "pts_ShortCode", tablas.get("codigocorto").get(0)[0]);
            case "CatalogoVersionAPP":
                return fila("pts_CodigoRespuesta", "200", "pts_VersionAPP", tablas.get("version").get(0)[0]);
            case "CatalogoTarjetas":
                return catalogo("paquete", "pts_CodigoProducto", "pts_NombreProducto", "pts_ValorProducto", "pts_Operadora");
            case "CatalogoRecargaJuegos":
                return catalogo("juego", "pts_CodigoProducto", "pts_NombreProducto", "pts_ValorProducto", "pts_Operadora",
                        "pts_ValorProductoSinComision", "pts_ValorComision", "pts_Etiqueta");
            case "CatalogoStreaming":
                return catalogo("streaming", "pts_CodigoProducto", "pts_NombreProducto", "pts_ValorProducto", "pts_Operadora",
                        "pts_SubCodigoProducto", "pts_ClienteIdentificacion", "pts_ClienteTelefono", "pts_Email", "pts_Etiqueta");
            case "CatalogoRecargasInternacionales":
                return catalogo("internacional", "pts_Pais", "pts_Operadora", "pts_Producto", "pts_ValorProducto",
                        "pts_Detalle", "pts_CodigoProducto");
            case "CuentasBancarias": {
                List<Map<String, String>> r = new ArrayList<>();
                for (String[] b : tablas.get("banco"))
                    r.add(fila("pts_CodigoRespuesta", "200", "pts_CodigoBanco", b[0], "pts_BancoCuenta", b[1]).get(0));
                return r;
            }
            case "CatalogoServicios":
                return catalogo("servicio", "pts_CodigoItem", "pts_NombreServicio", "pts_Categoria");
            case "CatalogoServiciosCampos":
                return catalogo("campo", "pts_CodigoItem", "pts_Etiqueta", "pts_CA_Posicion", "pts_OrdenMostrar",
                        "pts_DatosAdicionales", "pts_Referencia");
            case "CatalogoServiciosCamposAdicionales": {
                List<Map<String, String>> r = new ArrayList<>();
                for (String[] o : tablas.get("opcion"))
                    if (o[0].equals(c.get("pts_CodigoItem")) && o[1].equals(c.get("pts_CA_Posicion")))
                        r.add(fila("pts_CodigoAdicional", o[2], "pts_DetalleAdicional", o[3]).get(0));
                return r;
            }
            case "ConsultaSaldo":
                return fila("pts_CodigoRespuesta", "200", "pts_Saldo", dinero(cu.saldo), "pts_Comision", dinero(cu.comision),
                        "pts_Disponible", dinero(cu.saldo.add(cu.comision)));
            case "Recarga": return recarga(cu, c);
            case "RecargaPaquete": return recargaPaquete(cu, c);
            case "RecargaStreaming": return recargaStreaming(cu, c);
            case "RecargaInternacional": return recargaInternacional(cu, c);
            case "RegistrarDeposito": return deposito(cu, c);
            case "ConsultarUltimasTRX": return ultimas(cu);
            case "ReporteTransacciones": return reporte(cu, c);
            case "ConsultaReciboServicios": return recibo(cu, c);
            case "ConsultaServicios": return consultaServicios(cu, c);
            case "PagoServicios": return pagoServicios(cu, c);
            case "Cliente_SolicitarOTP_ActualizarDatos": {
                cu.otpClave = nuevoOtp(cu);
                return fila("pts_CodigoRespuesta", "200", "pts_MensajeRespuesta", "Codigo OTP enviado",
                        "pts_Token_ActualizaDatos", cu.otpClave.token);
            }
            case "CambioClave": return cambioClave(cu, c);
            case "ActualizarDatosPersonales": {
                c.forEach((k, v) -> {
                    if (!Set.of("pts_Usuario", "pts_Clave", "pts_Token").contains(k)) cu.datos.put(k, v);
                });
                cu.actualizar = false;
                return fila("pts_CodigoRespuesta", "200", "pts_MensajeRespuesta", "Datos actualizados");
            }
            default:
                throw new IllegalArgumentException("Metodo desconocido: " + metodo);
        }
    }

    private List<Map<String, String>> acceso(Cuenta cu, boolean claveOk) {
        if (!claveOk) return fila("pts_CodigoRespuesta", "400", "pts_MensajeRespuesta", "Datos incorrectos");
        cu.token = azarHex();
        cu.tokenHora = System.currentTimeMillis();
        // Con OTP el token solo sirve para ValidarCliente, que da otro
        cu.tokenPendiente = cu.pideOtp;
        if (cu.pideOtp) cu.otpAcceso = nuevoOtp(cu);
        Map<String, String> r = fila("pts_CodigoRespuesta", "200", "pts_MensajeRespuesta", "Bienvenido",
                "pts_Nombres", cu.nombres, "pts_SolicitaOTP", cu.pideOtp ? "1" : "0", "pts_Token", cu.token,
                "pts_ActualizaDatos", cu.actualizar ? "1" : "0").get(0);
        for (int i = 0; i < 8; i++) r.put("pts_Link_" + (i + 1), cu.enlaces.substring(i, i + 1));
        return List.of(r);
    }

    private List<Map<String, String>> validarCliente(Cuenta cu, Map<String, String> c) {
        Otp otp = cu.otpAcceso;
        if (otp == null || System.currentTimeMillis() - otp.hora > VIGENCIA_OTP) {
            cu.otpAcceso = null;
            return error("ValidarCliente", "203", "Codigo OTP caducado");
        }
        if (!cu.tokenPendiente || !cu.token.equals(c.get("pts_Token")))
            return error("ValidarCliente", "220", "Token no valido");
        if (!otp.codigo.equals(c.get("pts_OTP"))) return error("ValidarCliente", "201", "Codigo OTP incorrecto");
        cu.otpAcceso = null;
        cu.token = azarHex();
        cu.tokenHora = System.currentTimeMillis();
        cu.tokenPendiente = false;
        return fila("pts_CodigoRespuesta", "200", "pts_MensajeRespuesta", "Cliente validado", "pts_Token", cu.token);
    }

    private List<Map<String, String>> cambioClave(Cuenta cu, Map<String, String> c) {
        Otp otp = cu.otpClave;
        boolean sms = !c.containsKey("pts_Token");  // por SMS (sin token) no hay OTP: basta la clave
        if (!sms && (otp == null || System.currentTimeMillis() - otp.hora > VIGENCIA_OTP)) {
            cu.otpClave = null;
            return error("CambioClave", "203", "Codigo OTP caducado, solicite otro");
        }
        if (!sms && (!otp.token.equals(c.get("pts_Token_ActualizaDatos")) || !otp.codigo.equals(c.get("pts_OTP_ActualizaDatos"))))
            return error("CambioClave", "201", "Codigo OTP incorrecto");
        String nueva = c.getOrDefault("pts_ClaveNueva", "");
        if (nueva.isEmpty()) return error("CambioClave", "400", "Datos incorrectos");
        cu.otpClave = null;
        cu.clave = nueva;
        return fila("pts_CodigoRespuesta", "200", "pts_MensajeRespuesta", "Cambio de clave realizado");
    }

    private List<Map<String, String>> recarga(Cuenta cu, Map<String, String> c) {
        String[] op = buscar("operadora", 0, c.get("pts_Operadora"));
        BigDecimal valor = numero(c.get("pts_ValorRecarga"));
        String ref = c.getOrDefault("pts_Referencia", "");
        if (op == null || valor == null || ref.isEmpty()) return error("Recarga", "400", "Datos incorrectos");
        if (valor.stripTrailingZeros().scale() > 0) return error("Recarga", "210", "No incluir decimales");
        if (valor.compareTo(new BigDecimal(op[2])) < 0 || valor.compareTo(new BigDecimal(op[3])) > 0)
            return error("Recarga", "230", "Valor no permitido");
        return venta(cu, c, "Recarga", valor, "RECARGA " + op[1]);
    }

    private List<Map<String, String>> recargaPaquete(Cuenta cu, Map<String, String> c) {
        String codigo = c.get("pts_CodigoProducto");
        String[] p = buscar("paquete", 0, codigo);
        String[] j = buscar("juego", 0, codigo);
        if ((p == null && j == null) || c.getOrDefault("pts_Referencia", "").isEmpty())
            return error("RecargaPaquete", "400", "Datos incorrectos");
        String[] prod = p != null ? p : j;
        String titulo = (p != null ? "PAQUETE " : "JUEGO ") + prod[3] + " " + prod[1];
        return venta(cu, c, "RecargaPaquete", new BigDecimal(prod[2]), titulo);
    }

    private List<Map<String, String>> recargaStreaming(Cuenta cu, Map<String, String> c) {
        String[] s = buscar("streaming", 0, c.get("pts_CodigoProducto"));
        if (s == null || c.getOrDefault("pts_Referencia", "").isEmpty() || !s[4].equals(c.get("pts_SubCodigoProducto"))
                || falta(s[5], c, "pts_ClienteIdentificacion") || falta(s[6], c, "pts_ClienteTelefono")
                || falta(s[7], c, "pts_Email"))
            return error("RecargaStreaming", "400", "Datos incorrectos");
        return venta(cu, c, "RecargaStreaming", new BigDecimal(s[2]), "STREAMING " + s[3] + " " + s[1]);
    }

    private static boolean falta(String pide, Map<String, String> c, String campo) {
        return pide.equals("1") && c.getOrDefault(campo, "").isEmpty();
    }

    private List<Map<String, String>> recargaInternacional(Cuenta cu, Map<String, String> c) {
        String[] r = buscar("internacional", 5, c.get("pts_CodigoProducto"));
        if (r == null || c.getOrDefault("pts_Referencia", "").isEmpty() || c.getOrDefault("pts_Nombre", "").isEmpty()
                || c.getOrDefault("pts_Identificacion", "").isEmpty())
            return error("RecargaInternacional", "400", "Datos incorrectos");
        return venta(cu, c, "RecargaInternacional", new BigDecimal(r[3]),
                "RECARGA INTERNACIONAL " + r[0] + " " + r[1] + "|" + r[4] + "|Cliente: " + c.get("pts_Nombre"));
    }

    /** Debita la venta, la registra y responde 200 con su recibo; 205 si no alcanza el saldo. */
    private List<Map<String, String>> venta(Cuenta cu, Map<String, String> c, String metodo, BigDecimal valor, String titulo) {
        if (valor.compareTo(cu.saldo) > 0) return error(metodo, "205", "Saldo insuficiente");
        cu.saldo = cu.saldo.subtract(valor);
        Transaccion t = registrar(cu, metodo, c.get("pts_Referencia"), valor, "APROBADA", c.get("pts_IdCliente"),
                titulo + "|Referencia: " + c.get("pts_Referencia") + "|Valor: $ " + dinero(valor));
        return fila("pts_CodigoRespuesta", "200", "pts_MensajeRespuesta", "Transaccion exitosa", "pts_Recibo", t.recibo);
    }

    private List<Map<String, String>> deposito(Cuenta cu, Map<String, String> c) {
        String[] banco = buscar("banco", 0, c.get("pts_CodigoBanco"));
        BigDecimal valor = numero(c.get("pts_Valor"));
        String numeroDep = c.getOrDefault("pts_Numero", "");
        if (banco == null || numeroDep.isEmpty() || !c.getOrDefault("pts_Fecha", "").matches("\\d{4}-\\d{2}-\\d{2}"))
            return error("RegistrarDeposito", "400", "Datos incorrectos");
        if (valor == null || valor.signum() <= 0) return error("RegistrarDeposito", "230", "Valor no permitido");
        for (Transaccion t : cu.transacciones)
            if (t.metodo.equals("RegistrarDeposito") && t.referencia.equals(numeroDep))
                return error("RegistrarDeposito", "201", "Deposito ya registrado");
        cu.saldo = cu.saldo.add(valor);
        registrar(cu, "RegistrarDeposito", numeroDep, valor, "ACREDITADO", "",
                "DEPOSITO|" + banco[1] + "|Numero: " + numeroDep + "|Fecha deposito: " + c.get("pts_Fecha")
                        + "|Valor: $ " + dinero(valor));
        return fila("pts_CodigoRespuesta", "200", "pts_MensajeRespuesta", "Deposito registrado");
    }

    private List<Map<String, String>> ultimas(Cuenta cu) {
        List<Map<String, String>> r = new ArrayList<>();
        List<Transaccion> ts = cu.transacciones;
        for (int i = ts.size() - 1; i >= 0 && r.size() < 10; i--) {
            Transaccion t = ts.get(i);
            r.add(fila("pts_CodigoRespuesta", "200", "pts_Fecha", t.fecha, "pts_Hora", t.hora, "pts_Referencia",
                    t.referencia, "pts_Valor", t.valor, "pts_Estado", t.estado).get(0));
        }
        return r;
    }

    private List<Map<String, String>> reporte(Cuenta cu, Map<String, String> c) {
        String desde = c.getOrDefault("pts_FechaInicial", ""), hasta = c.getOrDefault("pts_FechaFinal", "");
        if (desde.isEmpty()) desde = hasta;
        if (hasta.isEmpty()) hasta = desde;
        String ref = c.getOrDefault("pts_Referencia", "");
        List<Map<String, String>> r = new ArrayList<>();
        for (int i = cu.transacciones.size() - 1; i >= 0; i--) {
            Transaccion t = cu.transacciones.get(i);
            if (!desde.isEmpty() && (t.fecha.compareTo(desde) < 0 || t.fecha.compareTo(hasta) > 0)) continue;
            if (!ref.isEmpty() && !t.referencia.equals(ref)) continue;
            r.add(fila("pts_CodigoRespuesta", "200", "pts_IdCliente", t.idCliente, "pts_Referencia", t.referencia,
                    "pts_Valor", t.valor, "pts_Fecha", t.fecha, "pts_Estado", t.estado).get(0));
        }
        return r;
    }

    /** El recibo de la transaccion cuyo id de cliente es pts_IdCliente (o pts_OrigenTransaccion). */
    private List<Map<String, String>> recibo(Cuenta cu, Map<String, String> c) {
        for (String id : new String[]{c.get("pts_IdCliente"), c.get("pts_OrigenTransaccion")})
            for (int i = cu.transacciones.size() - 1; i >= 0; i--)
                if (cu.transacciones.get(i).idCliente.equals(id))
                    return fila("pts_CodigoRespuesta", "200", "pts_MensajeRespuesta", "Recibo encontrado",
                            "pts_Recibo", cu.transacciones.get(i).recibo);
        return error("ConsultaReciboServicios", "300", "No existe recibo");
    }

    private List<Map<String, String>> consultaServicios(Cuenta cu, Map<String, String> c) {
        String servicio = c.get("pts_CodigoProducto"), ref = c.getOrDefault("pts_Referencia", "");
        if (buscar("servicio", 0, servicio) == null || ref.isEmpty())
            return error("ConsultaServicios", "400", "Datos incorrectos");
        String[] f = null;
        for (String[] x : tablas.get("factura"))
            if (x[0].equals(servicio) && x[1].equals(ref)) f = x;
        if (f == null) return error("ConsultaServicios", "300", "No existe la referencia " + ref);
        BigDecimal deuda = new BigDecimal(f[3]), comision = new BigDecimal(f[4]);
        if (deuda.signum() <= 0) return error("ConsultaServicios", "201", "La referencia " + ref + " no tiene valores pendientes");
        Consulta q = new Consulta();
        q.usuario = cu.usuario;
        q.servicio = servicio;
        q.referencia = ref;
        q.factura = f;
        q.total = deuda.add(comision);
        String txr = String.valueOf(++secuencia);
        consultas.put(txr, q);
        return List.of(consultaFila("200", f[5], dinero(q.total), dinero(deuda), dinero(comision), f[2], "Consulta exitosa", txr));
    }

    private List<Map<String, String>> pagoServicios(Cuenta cu, Map<String, String> c) {
        Consulta q = consultas.get(c.getOrDefault("pts_CodigoTXR", ""));
        if (q == null || !q.usuario.equals(cu.usuario)) return error("PagoServicios", "300", "Transaccion no existe");
        if (!q.servicio.equals(c.get("pts_CodigoProducto")) || !q.referencia.equals(c.get("pts_Referencia")))
            return error("PagoServicios", "400", "Datos incorrectos");
        BigDecimal valor = numero(c.get("pts_Valor"));
        BigDecimal comision = new BigDecimal(q.factura[4]);
        boolean abono = q.factura[5].equals("1");
        if (valor == null || valor.compareTo(comision) <= 0 || valor.compareTo(q.total) > 0
                || (!abono && valor.compareTo(q.total) != 0))
            return error("PagoServicios", "230", "Valor no permitido");
        if (valor.compareTo(cu.saldo) > 0) return error("PagoServicios", "205", "Saldo insuficiente");
        consultas.remove(c.get("pts_CodigoTXR"));
        cu.saldo = cu.saldo.subtract(valor);
        cu.comision = cu.comision.add(comision);
        BigDecimal abonado = valor.subtract(comision);
        q.factura[3] = dinero(new BigDecimal(q.factura[3]).subtract(abonado).max(BigDecimal.ZERO));
        Transaccion t = registrar(cu, "PagoServicios", q.referencia, valor, "APROBADA", c.get("pts_IdCliente"),
                "PAGO " + buscar("servicio", 0, q.servicio)[1] + "|Cliente: " + q.factura[2] + "|Referencia: "
                        + q.referencia + "|Abono: $ " + dinero(abonado) + "|Comision: $ " + dinero(comision)
                        + "|Total: $ " + dinero(valor));
        return fila("pts_CodigoRespuesta", "200", "pts_MensajeRespuesta", "Pago realizado", "pts_Recibo", t.recibo);
    }

    // ---- Ayudas ----

    private Transaccion registrar(Cuenta cu, String metodo, String referencia, BigDecimal valor, String estado,
                                  String idCliente, String detalle) {
        LocalDateTime ahora = LocalDateTime.now();
        Transaccion t = new Transaccion();
        t.metodo = metodo;
        t.fecha = ahora.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        t.hora = ahora.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        t.referencia = referencia;
        t.valor = dinero(valor);
        t.estado = estado;
        String autorizacion = String.valueOf(++secuencia);
        t.idCliente = idCliente == null || idCliente.isEmpty() ? autorizacion : idCliente;
        t.recibo = cu.nombres + "|" + detalle + "|Fecha: " + t.fecha + " " + t.hora + "|Autorizacion: " + autorizacion;
        cu.transacciones.add(t);
        return t;
    }

    private Otp nuevoOtp(Cuenta cu) {
        Otp o = new Otp();
        o.codigo = String.format("%06d", azar.nextInt(1000000));
        o.token = azarHex();
        o.hora = System.currentTimeMillis();
        cu.ultimoOtp = o.codigo;
        System.out.println("OTP " + cu.usuario + ": " + o.codigo);
        return o;
    }

    private boolean tokenValido(Cuenta cu, String token) {
        return cu.token != null && cu.token.equals(token) && !cu.tokenPendiente
                && System.currentTimeMillis() - cu.tokenHora < VIGENCIA_TOKEN;
    }

    private String azarHex() {
        return new java.math.BigInteger(96, azar).toString(16);
    }

    private String[] buscar(String tabla, int columna, String valor) {
        for (String[] f : tablas.get(tabla))
            if (f[columna].equals(valor)) return f;
        return null;
    }

    /** Las filas de un catalogo del archivo, con los nombres de sus columnas en orden. */
    private List<Map<String, String>> catalogo(String tabla, String... nombres) {
        List<Map<String, String>> r = new ArrayList<>();
        for (String[] f : tablas.get(tabla)) {
            Map<String, String> m = new LinkedHashMap<>();
            for (int i = 0; i < nombres.length; i++) m.put(nombres[i], f[i]);
            r.add(m);
        }
        return r;
    }

    /** Una respuesta de una fila: nombre, valor, nombre, valor... */
    private static List<Map<String, String>> fila(String... nv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < nv.length; i += 2) m.put(nv[i], nv[i + 1]);
        return List.of(m);
    }

    /** Codigo y mensaje; la consulta de servicios lleva siempre sus ocho campos. */
    private static List<Map<String, String>> error(String metodo, String codigo, String mensaje) {
        if (metodo.equals("ConsultaServicios"))
            return List.of(consultaFila(codigo, "0", "0.00", "0.00", "0.00", "-", mensaje, "0"));
        return fila("pts_CodigoRespuesta", codigo, "pts_MensajeRespuesta", mensaje);
    }

    private static Map<String, String> consultaFila(String codigo, String abono, String total, String sinComision,
                                                    String comision, String nombres, String mensaje, String txr) {
        return fila("pts_CodigoRespuesta", codigo, "pts_AdmiteAbono", abono, "pts_ValorTotal", total,
                "pts_ValorSinComision", sinComision, "pts_ValorComision", comision, "pts_Nombres", nombres,
                "pts_MensajeRespuesta", mensaje, "pts_CodigoTXR", txr).get(0);
    }

    private static BigDecimal numero(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static String dinero(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
