package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class CambioClaveTest extends Prueba {
    static final String USUARIO = "0912345678";

    // Abre Cambio de clave desde el menu desplegable y pide el OTP
    private Base abrirConOtp() {
        Base base = ingresarWeb(USUARIO, "1234");
        base.findViewById(R.id.expanded_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.cambioclave));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, base.fragmento);
        assertEquals(View.GONE, base.findViewById(R.id.btnCclave).getVisibility());
        base.findViewById(R.id.btnSolicitarOTP).performClick();
        esperar("OTP", () -> base.findViewById(R.id.btnCclave).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, base.findViewById(R.id.ll_otp).getVisibility());
        assertEquals(View.GONE, base.findViewById(R.id.btnSolicitarOTP).getVisibility());
        return base;
    }

    // Escribe clave actual, nueva, confirmacion y OTP, y pulsa cambiar
    private static void cambiar(Base base, String actual, String nueva, String confirmacion, String otp) {
        ((TextView) base.findViewById(R.id.et_pass)).setText(actual);
        ((TextView) base.findViewById(R.id.txcontrasenia)).setText(nueva);
        ((TextView) base.findViewById(R.id.txcontraseniaconfir)).setText(confirmacion);
        ((TextView) base.findViewById(R.id.et_otp)).setText(otp);
        ShadowToast.reset();
        base.findViewById(R.id.btnCclave).performClick();
    }

    // Codigo de respuesta del servicio de prueba a un ingreso con esa clave
    private String acceso(String clave) {
        return servidor.llamar("Acceso", Map.of("pts_Usuario", USUARIO, "pts_Clave", clave)).get(0).get("pts_CodigoRespuesta");
    }

    @Test public void claveCambiaConOtpYSeIngresaConLaNueva() {
        Base base = abrirConOtp();
        cambiar(base, "1234", "9876", "9876", servidor.ultimoOTP(USUARIO));
        esperar("cambio", () -> ultimoToast() != null);
        assertEquals("Cambio de Clave, Realizada", ultimoToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, base.fragmento);
        assertEquals("9876", cuenta().getPassword());
        assertEquals("9876", base.Clave);
        assertEquals("200", acceso("9876"));
        assertEquals("400", acceso("1234"));
    }

    @Test public void datosMalIngresadosNoCambianLaClave() {
        Base base = abrirConOtp();
        String otp = servidor.ultimoOTP(USUARIO);
        cambiar(base, "1234", "", "9876", otp);
        assertEquals("¡No Se Aceptan Campos Vacios!", ultimoToast());
        cambiar(base, "1111", "9876", "9876", otp);
        assertEquals("¡Clave ingresada es incorrecta!", ultimoToast());
        cambiar(base, "1234", "9876", "6789", otp);
        assertEquals("¡Claves Diferentes, Verifique!", ultimoToast());
        assertEquals(2, base.fragmento);
        assertEquals("1234", cuenta().getPassword());
        assertEquals("200", acceso("1234"));
    }
}
