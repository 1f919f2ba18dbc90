package lorvivan.lorvivanVF;

public class XMLUtil {

    // Lee "campo=valor;" de la respuesta; "" si no esta.
    public String leer_campo(String respuesta, String campo) {
        try {
            return respuesta.split(campo)[1].split(";")[0].replace("=", "");
        } catch (Exception e) {
            return "";
        }
    }
}
