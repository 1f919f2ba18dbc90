// Stand-in for ksoap2's org.ksoap2.serialization.SoapObject (no registry serves ksoap2): the members the
// app uses. toString() gives ksoap2's form, the one the app parses:
// anyType{pts_A=1; Table=anyType{...}; pts_Vacio=anyType{}; }
package org.ksoap2.serialization;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<String> nombres = new ArrayList<>();
    private final List<Object> valores = new ArrayList<>();
    /** Solo para una respuesta que es texto: toString() lo devuelve tal cual. */
    String texto;

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        nombres.add(name);
        valores.add(value);
        return this;
    }

    Object primerValor() {
        return valores.isEmpty() ? null : valores.get(0);
    }

    @Override
    public String toString() {
        if (texto != null) return texto;
        StringBuilder sb = new StringBuilder(name + "{");
        for (int i = 0; i < nombres.size(); i++)
            sb.append(nombres.get(i)).append("=").append(valores.get(i)).append("; ");
        return sb.append("}").toString();
    }

    /** El elemento del metodo al estilo .NET: el namespace como xmlns por defecto, un hijo por propiedad. */
    void escribir(StringBuilder xml) {
        xml.append("<").append(name).append(" xmlns=\"").append(escapar(namespace)).append("\">");
        for (int i = 0; i < nombres.size(); i++) {
            String n = nombres.get(i);
            Object v = valores.get(i);
            if (v == null)
                xml.append("<").append(n).append(" i:nil=\"true\" />");
            else
                xml.append("<").append(n).append(">").append(escapar(v.toString())).append("</").append(n).append(">");
        }
        xml.append("</").append(name).append(">");
    }

    /** Un elemento de la respuesta: sus hijos como propiedades; un hijo solo con texto da el texto,
     *  uno vacio un anyType{} sin propiedades. */
    static SoapObject leer(Element e) {
        SoapObject so = new SoapObject(e.getNamespaceURI(), "anyType");
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE) continue;
            Element hijo = (Element) n;
            so.addProperty(hijo.getLocalName(), valor(hijo));
        }
        return so;
    }

    static Object valor(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) return leer(e);
        String t = e.getTextContent();
        return t.isEmpty() ? new SoapObject(e.getNamespaceURI(), "anyType") : t;
    }

    static String escapar(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
