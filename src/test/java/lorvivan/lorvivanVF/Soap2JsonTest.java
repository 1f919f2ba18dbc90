/*
 * Checks that the converter turns one table row from a ksoap2-style SOAP dump into a JSON array
 * whose first object keeps each field value whole, with entities decoded.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Filas de la respuesta SOAP (como las imprime ksoap2) a JSON, para los reportes y consultar
@RunWith(RobolectricTestRunner.class)
public class Soap2JsonTest {
    @Test public void valoresConEuroComillasYBarraLleganEnteros() throws Exception {
        // pts_A ends in an entity right before the "; " separator, pts_B has an entity mid-value,
        // and pts_C mixes quotes, an apostrophe and a backslash.
        String soap = "anyType{NewDataSet=anyType{Table=anyType{pts_A=5&euro;; pts_B=10&euro; al mes; "
                + "pts_C=D'Alessio \"Tienda\" C:\\caja; pts_D=x; }; }; }";
        JSONObject fila = new JSONArray(new Soap2Json(soap).convert()).getJSONObject(0);
        assertEquals("5€", fila.getString("pts_A"));
        assertEquals("10€ al mes", fila.getString("pts_B"));
        assertEquals("D'Alessio \"Tienda\" C:\\caja", fila.getString("pts_C"));
        assertEquals("x", fila.getString("pts_D"));
    }
}
