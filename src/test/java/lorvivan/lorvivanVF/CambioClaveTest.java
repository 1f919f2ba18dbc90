/*
 * Tests the password-change flow against the local test service. Each test logs in by web, opens
 * the change option from the Base drop-down menu and requests an OTP through abrirConOtp. It then
 * submits fields through cambiar and checks the toast, the password stored in AccountData,
 * base.Clave, and whether the service accepts logins with each password. abrirConOtp must run
 * first, because the change button stays hidden until the OTP answer arrives.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CambioClaveTest extends Prueba {
    static final String USUARIO = "0912345678";

    // Abre Cambio de clave desde el menu desplegable y pide el OTP
    private Base abrirConOtp() {
        Base base = ingresarWeb(USUARIO, "1234");
        opcionMenu(base, R.id.cambioclave);
        // The menu option leaves fragmento at 2; a successful change brings it back to 0.
        assertEquals(2, base.fragmento);
        assertEquals(View.GONE, base.findViewById(R.id.btnCclave).getVisibility());
        base.findViewById(R.id.btnSolicitarOTP).performClick();
        // The OTP request is answered on another thread, so esperar pumps the main looper for up
        // to 20 seconds until the change button appears.
        esperar("OTP", () -> base.findViewById(R.id.btnCclave).getVisibility() == View.VISIBLE);
        esperar("respuesta", () -> "Codigo OTP enviado".equals(ultimoToast()));
        assertEquals(View.VISIBLE, base.findViewById(R.id.ll_otp).getVisibility());
        assertEquals(View.GONE, base.findViewById(R.id.btnSolicitarOTP).getVisibility());
        return base;
    }

    // Escribe clave actual, nueva, confirmacion y OTP, y pulsa cambiar
    private static void cambiar(Base base, String actual, String nueva, String confirmacion, String otp) {
        escribir(base, R.id.et_pass, actual);
        escribir(base, R.id.txcontrasenia, nueva);
        escribir(base, R.id.txcontraseniaconfir, confirmacion);
        escribir(base, R.id.et_otp, otp);
        // Clearing the toast record keeps an earlier toast, such as "Codigo OTP enviado", from
        // passing as the result of this click; the tests that wait on ultimoToast() != null depend
        // on this.
        ShadowToast.reset();
        base.findViewById(R.id.btnCclave).performClick();
    }

    @Test public void claveCambiaConOtpYSeIngresaConLaNueva() {
        Base base = abrirConOtp();
        // Uses the OTP the test service last issued for this user, which is the one the app just
        // requested.
        cambiar(base, "1234", "9876", "9876", servidor.ultimoOTP(USUARIO));
        esperar("cambio", () -> ultimoToast() != null);
        assertEquals("Cambio de Clave, Realizada", ultimoToast());
        idle();
        assertEquals(0, base.fragmento);
        assertEquals("9876", cuenta().getPassword());
        assertEquals("9876", base.Clave);
        // The service now accepts the new password with 200 and rejects the old one with 400.
        assertEquals("200", codigoAcceso(USUARIO, "9876"));
        assertEquals("400", codigoAcceso(USUARIO, "1234"));
    }

    @Test public void datosMalIngresadosNoCambianLaClave() {
        Base base = abrirConOtp();
        String otp = servidor.ultimoOTP(USUARIO);
        // These toasts are read right after the click without waiting. The checks run in this
        // order: empty field, wrong current password, mismatched confirmation.
        cambiar(base, "1234", "", "9876", otp);
        assertEquals("¡No Se Aceptan Campos Vacios!", ultimoToast());
        cambiar(base, "1111", "9876", "9876", otp);
        assertEquals("¡Clave ingresada es incorrecta!", ultimoToast());
        cambiar(base, "1234", "9876", "6789", otp);
        assertEquals("¡Claves Diferentes, Verifique!", ultimoToast());
        assertEquals(2, base.fragmento);
        assertEquals("1234", cuenta().getPassword());
        assertEquals("200", codigoAcceso(USUARIO, "1234"));
    }

    // Con la sesion vencida (220) vuelve al acceso sin guardar la clave nueva ni dar el cambio por hecho
    @Test public void sesionVencidaNoGuardaLaClaveNueva() {
        Base base = abrirConOtp();
        // This extra login makes the service issue a new token, so the token the app holds is
        // stale when the change is sent.
        assertEquals("200", codigoAcceso(USUARIO, "1234"));  // otro ingreso da otro token
        cambiar(base, "1234", "9876", "9876", servidor.ultimoOTP(USUARIO));
        esperar("respuesta", () -> ultimoToast() != null);
        assertEquals("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR", ultimoToast());
        assertEquals(Acceso.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        // The stored password is left empty, while base.Clave keeps the old value that still logs
        // in.
        assertEquals("", cuenta().getPassword());
        assertEquals("1234", base.Clave);
        assertEquals("200", codigoAcceso(USUARIO, "1234"));
    }
}
