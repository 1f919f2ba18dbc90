package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SesionTest extends Prueba {
    @Test public void ingresoWebAbreBaseConElMenu() {
        Base base = ingresarWeb("0912345678", "1234");
        String pantalla = textos(base.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("HOLA"));
        assertTrue(pantalla, pantalla.contains("TIENDA DON PEPE"));
        assertEquals("1234", cuenta().getPassword());
        assertTrue(cuenta().getToken().length() > 0);
    }
}
