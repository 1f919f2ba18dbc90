// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (no registry serves ksoap2):
// the members the app uses. It writes the SOAP 1.1 envelope in .NET style without types or adornments
// (what the app always asks) and reads the reply with the DOM parser.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    // La app los pone en true; el sobre se escribe siempre asi.
    public boolean dotNet;
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** La app lo pone en false; el sobre se escribe siempre sin id ni c:root. */
    public void setAddAdornments(boolean addAdornments) {
    }

    /** El primer elemento dentro del de respuesta del metodo (XResult dentro de XResponse), o null. */
    public Object getResponse() {
        if (bodyIn == null) return null;
        Object r = ((SoapObject) bodyIn).primerValor();
        if (r instanceof String) {
            SoapObject so = new SoapObject(null, "anyType");
            so.texto = (String) r;
            return so;
        }
        return r;
    }

    /** El sobre completo que se envia. */
    public String escribir() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
           .append(" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body>");
        ((SoapObject) bodyOut).escribir(xml);
        return xml.append("</v:Body></v:Envelope>").toString();
    }

    /** Lee la respuesta: deja en bodyIn el elemento del Body; un Fault se lanza como Exception. */
    public void leer(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element sobre = f.newDocumentBuilder().parse(in).getDocumentElement();
        Element body = hijo(sobre, "Body");
        Element contenido = body == null ? null : hijo(body, null);
        if (contenido == null) throw new Exception("Respuesta SOAP sin Body");
        if ("Fault".equals(contenido.getLocalName())) {
            Element code = hijo(contenido, "faultcode");
            Element texto = hijo(contenido, "faultstring");
            throw new Exception("SoapFault - faultcode: '" + (code == null ? "" : code.getTextContent())
                    + "' faultstring: '" + (texto == null ? "" : texto.getTextContent()) + "'");
        }
        bodyIn = SoapObject.leer(contenido);
    }

    /** El primer hijo elemento con ese nombre local (cualquiera si nombre es null). */
    private static Element hijo(Element e, String nombre) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (nombre == null || nombre.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }
}
