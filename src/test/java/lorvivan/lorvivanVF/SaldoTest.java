package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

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
        base.findViewById(R.id.btn_recargas).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        base.onBackPressed();
        esperar("saldo nuevo", () -> texto(base, R.id.tv_saldo).equals("SALDO: 170.00"));
        assertEquals("DISPONIBLE: 172.50", texto(base, R.id.tv_disponible));
        assertEquals("170.00", cuenta().getSaldo());
        assertEquals("2.50", cuenta().getComision());
        assertEquals("172.50", cuenta().getDisponible());
    }

    // 220: el servicio no conoce el token; Base lo borra y vuelve a Acceso
    @Test public void tokenDesconocidoVuelveAlAcceso() {
        cuenta().setWEB(true);
        Acceso acceso = Robolectric.buildActivity(Acceso.class).setup().get();
        escribir(acceso, R.id.et_usuario, "0912345678");
        escribir(acceso, R.id.et_password, "1234");
        acceso.findViewById(R.id.btn_ingresar).performClick();
        esperar("ingreso", () -> shadowOf(acceso).peekNextStartedActivity() != null);
        cuenta().setToken("x");
        Base base = siguiente(acceso, Base.class);

        esperar("vuelta a Acceso", () -> shadowOf(base).peekNextStartedActivity() != null);
        siguiente(base, Acceso.class);
        assertEquals("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR", ultimoToast());
        assertEquals("", cuenta().getToken());
        assertEquals("SALDO: ", texto(base, R.id.tv_saldo));
    }

    private static String texto(Base base, int id) {
        return ((TextView) base.findViewById(id)).getText().toString();
    }
}
