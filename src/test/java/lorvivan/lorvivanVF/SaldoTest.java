package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.Map;

// Saldo por web: el menu lo consulta al mostrarse; Base lo muestra y lo guarda (PrintSetting lee lo guardado)
public class SaldoTest extends Prueba {

    @Test public void elMenuConsultaElSaldoCadaVezQueSeMuestra() {
        Base base = ingresarWeb("0912345678", "1234");
        esperar("saldo", () -> texto(base, R.id.tv_saldo).equals("SALDO: 150.00"));
        assertEquals("COMISION: 2.50", texto(base, R.id.tv_comision));
        assertEquals("DISPONIBLE: 152.50", texto(base, R.id.tv_disponible));

        // otro movimiento de la cuenta (un deposito acreditado) y volver al menu desde una pantalla
        servidor.llamar("RegistrarDeposito", Map.of("pts_Usuario", "0912345678", "pts_Clave", "1234",
                "pts_CodigoBanco", "1", "pts_Valor", "20", "pts_Numero", "555", "pts_Fecha", "2024-01-02"));
        clic(base, R.id.btn_recargas);
        base.onBackPressed();
        esperar("saldo nuevo", () -> texto(base, R.id.tv_saldo).equals("SALDO: 170.00"));
        assertEquals("DISPONIBLE: 172.50", texto(base, R.id.tv_disponible));
        assertEquals("170.00", cuenta().getSaldo());
        assertEquals("2.50", cuenta().getComision());
        assertEquals("172.50", cuenta().getDisponible());
    }

    // 220: el servicio no conoce el token; Base lo borra y vuelve a Acceso
    @Test public void tokenDesconocidoVuelveAlAcceso() {
        Acceso acceso = acceder("0912345678", "1234");
        cuenta().setToken("x");
        Base base = siguiente(acceso, Base.class);

        esperar("vuelta a Acceso", () -> shadowOf(base).peekNextStartedActivity() != null);
        siguiente(base, Acceso.class);
        assertEquals("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR", ultimoToast());
        assertEquals("", cuenta().getToken());
        assertEquals("SALDO: ", texto(base, R.id.tv_saldo));
    }
}
