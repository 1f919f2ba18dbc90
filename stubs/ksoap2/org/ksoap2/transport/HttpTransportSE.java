// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE (no registry serves ksoap2): POSTs the
// envelope with HttpURLConnection and hands the reply to the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    /** timeout en milisegundos, para conectar y para leer. */
    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws Exception {
        // Only SoapSerializationEnvelope passes this cast; ksoap2's HttpTransportSE accepts any
        // SoapEnvelope.
        SoapSerializationEnvelope sobre = (SoapSerializationEnvelope) envelope;
        byte[] cuerpo = sobre.escribir().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            con.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            con.setFixedLengthStreamingMode(cuerpo.length);
            try (OutputStream os = con.getOutputStream()) {
                os.write(cuerpo);
            }
            int codigo = con.getResponseCode();
            if (codigo == 200) {
                try (InputStream in = con.getInputStream()) {
                    sobre.leer(in);
                }
                return;
            }
            // Un 500 suele traer un Fault: leerlo lo lanza con su texto
            InputStream error = con.getErrorStream();
            if (codigo == 500 && error != null) {
                try (InputStream in = error) {
                    sobre.leer(in);
                }
            }
            // A plain IOException here, whereas ksoap2 throws its HttpResponseException, which
            // carries the status code.
            throw new IOException("HTTP request failed, HTTP status: " + codigo);
        } finally {
            con.disconnect();
        }
    }
}
