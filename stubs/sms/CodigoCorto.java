// Stand-in for the operator's short code (Parametros.phone, 7174) that the app texts in SMS mode. It reads the
// text the app sent (Robolectric's SmsManager) and answers with SMS_RECEIVED broadcasts from the short code,
// computed by the web-service stand-in's core (Servidor.llamar: same accounts, balances, bills, transactions),
// in the formats Load, consultar and loader parse. Test-side only (Robolectric).
package sms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import servidor.Servidor;

public class CodigoCorto {
    static final int LARGO = 70;  // caracteres de un SMS en UCS-2
    // Codigos de operadora del SMS (MapeoSingleton.obtenerIdOperadora) que difieren de los de la web
    static final Map<String, String> OPERADORAS = Map.of("3", "27", "4", "32", "5", "29", "6", "2", "2", "28");

    private final Servidor servidor;
    private String usuario;  // la cuenta de la linea del agente (el SMS de acceso la cambia)

    public CodigoCorto(Servidor servidor, String usuario) {
        this.servidor = servidor;
        this.usuario = usuario;
    }

    /** Responde el ultimo SMS que envio la app y devuelve su texto (null si no envio ninguno). */
    public String responder() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        ShadowSmsManager.TextSmsParams enviado = sms.getLastSentTextMessageParams();
        if (enviado == null) return null;
        sms.clearLastSentTextMessageParams();
        for (String r : respuestas(enviado.getText())) entregar(enviado.getDestinationAddress(), r);
        return enviado.getText();
    }

    /** Los SMS con que el numero corto contesta un texto. */
    public List<String> respuestas(String texto) {
        String[] p = texto.contains(";") ? texto.split(";") : texto.split(" ");
        Map<String, String> r;
        switch (p[0]) {
            case "ACCESO": // ACCESO clave usuario 0
                r = llamar("Acceso", "pts_Usuario", p[2], "pts_Clave", p[1]).get(0);
                if (!r.get("pts_CodigoRespuesta").equals("200")) return error(r);
                usuario = p[2];
                return List.of("ACCESO;" + usuario + ";" + r.get("pts_Nombres"));
            case "CNS": // CNS;clave;codigoUnico;servicio;referencia
                r = llamar("ConsultaServicios", "pts_Clave", p[1], "pts_IdCliente", p[2], "pts_CodigoProducto", p[3],
                        "pts_Referencia", p[4]).get(0);
                if (!r.get("pts_CodigoRespuesta").equals("200")) // el mensaje va del campo 8 en adelante
                    return List.of(corto("CNSERROR;" + p[2] + ";;;;;;;" + r.get("pts_MensajeRespuesta")));
                return List.of("CNS;" + p[2] + ";" + r.get("pts_AdmiteAbono") + ";" + r.get("pts_ValorTotal") + ";"
                        + r.get("pts_CodigoTXR") + ";" + r.get("pts_ValorSinComision") + ";" + r.get("pts_ValorComision")
                        + ";" + r.get("pts_Nombres"));
            case "PAGO": // PAGO;clave;codigoUnico;servicio;referencia;codigoTXR;valor;email
                r = llamar("PagoServicios", "pts_Clave", p[1], "pts_IdCliente", p[2], "pts_CodigoProducto", p[3],
                        "pts_Referencia", p[4], "pts_CodigoTXR", p[5], "pts_Valor", p[6]).get(0);
                return r.get("pts_CodigoRespuesta").equals("200") ? voucher("PAGO", p[2], r.get("pts_Recibo")) : error(r);
            case "PAGOCNS": // PAGOCNS clave codigoUnico, RECCNS clave codigoUnico: el recibo otra vez
            case "RECCNS":
                r = llamar("ConsultaReciboServicios", "pts_Clave", p[1], "pts_IdCliente", p[2]).get(0);
                if (!r.get("pts_CodigoRespuesta").equals("200")) return error(r);
                return voucher(p[0].equals("RECCNS") ? "REC" : "PAGOCNS", p[2], r.get("pts_Recibo"));
            case "DEPOSITO": // DEPOSITO clave banco numero valor ddMMyyyy
                return aviso("DEPOSITO", llamar("RegistrarDeposito", "pts_Clave", p[1], "pts_CodigoBanco", p[2],
                        "pts_Numero", p[3], "pts_Valor", p[4],
                        "pts_Fecha", p[5].substring(4) + "-" + p[5].substring(2, 4) + "-" + p[5].substring(0, 2)).get(0));
            case "CAMBIOCLAVE": // CAMBIOCLAVE clave nueva
                return aviso("CAMBIO DE CLAVE", llamar("CambioClave", "pts_Clave", p[1], "pts_ClaveNueva", p[2]).get(0));
        }
        if (p.length == 3) return producto(p);
        if (p.length >= 4) { // recarga: operadora clave numero monto [codigoUnico: con recibo]
            r = llamar("Recarga", "pts_Clave", p[1], "pts_Operadora", OPERADORAS.getOrDefault(p[0], p[0]),
                    "pts_Referencia", p[2], "pts_ValorRecarga", p[3], "pts_IdCliente", p.length > 4 ? p[4] : "").get(0);
            if (p.length > 4 && r.get("pts_CodigoRespuesta").equals("200")) return voucher("REC", p[4], r.get("pts_Recibo"));
            return aviso("RECARGA", r);
        }
        return List.of("Error: mensaje no valido");
    }

    // Paquete, juego o streaming: codigo clave numero. El SMS lleva un solo dato, que sirve para cada campo
    // que pida el producto de streaming.
    private List<String> producto(String[] p) {
        for (Map<String, String> s : llamar("CatalogoStreaming", "pts_Clave", p[1]))
            if (s.get("pts_CodigoProducto").equals(p[0]))
                return aviso("RECARGA", llamar("RecargaStreaming", "pts_Clave", p[1], "pts_CodigoProducto", p[0],
                        "pts_Referencia", p[2], "pts_SubCodigoProducto", s.get("pts_SubCodigoProducto"),
                        "pts_ClienteIdentificacion", p[2], "pts_ClienteTelefono", p[2], "pts_Email", p[2]).get(0));
        return aviso("RECARGA", llamar("RecargaPaquete", "pts_Clave", p[1], "pts_CodigoProducto", p[0],
                "pts_Referencia", p[2]).get(0));
    }

    private List<Map<String, String>> llamar(String metodo, String... nv) {
        Map<String, String> c = new HashMap<>();
        c.put("pts_Usuario", usuario);
        for (int i = 0; i < nv.length; i += 2) c.put(nv[i], nv[i + 1]);
        return servidor.llamar(metodo, c);
    }

    private static List<String> aviso(String que, Map<String, String> r) {
        return r.get("pts_CodigoRespuesta").equals("200") ? List.of(que + " REALIZADO DE FORMA EXITOSA") : error(r);
    }

    private static List<String> error(Map<String, String> r) {
        return List.of(corto("Error: " + r.get("pts_MensajeRespuesta")));
    }

    private static String corto(String s) {
        return s.length() > LARGO ? s.substring(0, LARGO) : s;
    }

    // El recibo (lineas separadas por |) en partes "<tipo>;<codigoUnico>;<tx>;<total>;<orden>;<lineas...>" de un
    // SMS cada una, y luego el aviso de exito. Las partes llegan en cualquier orden: aqui de la ultima a la primera.
    private static List<String> voucher(String tipo, String codigoUnico, String recibo) {
        String tx = recibo.substring(recibo.lastIndexOf(' ') + 1);  // la autorizacion, al final del recibo
        int cabe = LARGO - (tipo + ";" + codigoUnico + ";" + tx + ";9;9;").length();
        List<String> partes = new ArrayList<>();
        String parte = "";
        for (String linea : recibo.split("\\|")) {
            if (linea.length() > cabe) linea = linea.substring(0, cabe);
            if (!parte.isEmpty() && parte.length() + 1 + linea.length() > cabe) {
                partes.add(parte);
                parte = "";
            }
            parte = parte.isEmpty() ? linea : parte + ";" + linea;
        }
        partes.add(parte);
        List<String> sms = new ArrayList<>();
        for (int i = partes.size(); i >= 1; i--)
            sms.add(tipo + ";" + codigoUnico + ";" + tx + ";" + partes.size() + ";" + i + ";" + partes.get(i - 1));
        sms.add(tipo + " REALIZADO DE FORMA EXITOSA");
        return sms;
    }

    /** Un SMS del numero corto: difusion SMS_RECEIVED con su PDU, y el looper principal la reparte. */
    public void entregar(String desde, String texto) {
        Intent i = new Intent("android.provider.Telephony.SMS_RECEIVED");
        i.putExtra("pdus", new Object[]{pdu(desde, texto)});
        RuntimeEnvironment.getApplication().sendBroadcast(i, Manifest.permission.BROADCAST_SMS);  // como el sistema
        shadowOf(Looper.getMainLooper()).idle();
    }

    // SMS-DELIVER sin SMSC, remitente numerico, texto en UCS-2
    static byte[] pdu(String desde, String texto) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);
        o.write(0x04);
        o.write(desde.length());
        o.write(0x81);
        String d = desde.length() % 2 == 1 ? desde + "F" : desde;
        for (int i = 0; i < d.length(); i += 2)
            o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
        o.write(0);
        o.write(0x08);
        for (int i = 0; i < 7; i++) o.write(0x11);  // hora de envio
        byte[] cuerpo = texto.getBytes(StandardCharsets.UTF_16BE);
        o.write(cuerpo.length);
        o.write(cuerpo, 0, cuerpo.length);
        return o.toByteArray();
    }
}
