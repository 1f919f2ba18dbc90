package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

// Ingreso por web (Acceso, ValidarToken), botones del menu segun los enlaces, interruptor web/SMS
public class SesionTest extends Prueba {
    private static final int[] BOTONES = {R.id.btn_recargas, R.id.btn_paquetes, R.id.btn_servicios, R.id.btn_juegos,
            R.id.btn_recint, R.id.btn_streaming, R.id.btn_pronostico, R.id.btn_favoritos};

    @Test public void ingresoWebAbreBaseConElMenu() {
        Base base = ingresarWeb("0912345678", "1234");
        String pantalla = textos(base.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("HOLA"));
        assertTrue(pantalla, pantalla.contains("TIENDA DON PEPE"));
        for (int id : BOTONES) assertEquals(View.VISIBLE, base.findViewById(id).getVisibility());
        assertEquals("0912345678", cuenta().getUser());
        assertEquals("1234", cuenta().getPassword());
        assertTrue(cuenta().getToken().length() > 0);
    }

    // 0934567890 tiene Link_4 (JUEGOS) y Link_6 (PAQUETES_TV) en 0; pide actualizar datos: Formulario abre Base
    @Test public void losEnlacesDeLaCuentaOcultanSusBotones() {
        Acceso acceso = acceder("0934567890", "4321");
        assertEquals(Formulario.class.getName(), shadowOf(acceso).getNextStartedActivity().getComponent().getClassName());

        Base base = Robolectric.buildActivity(Base.class).setup().get();
        for (int id : BOTONES) {
            boolean oculto = id == R.id.btn_juegos || id == R.id.btn_streaming;
            assertEquals(oculto ? View.GONE : View.VISIBLE, base.findViewById(id).getVisibility());
        }
        assertTrue(textos(base.getWindow().getDecorView()).contains("PAPELERIA EL ESTUDIANTE"));
    }

    @Test public void datosCortosNoSeEnvianYClaveIncorrectaNoIngresa() {
        cuenta().setWEB(true);
        Acceso acceso = Robolectric.buildActivity(Acceso.class).setup().get();
        escribir(acceso, R.id.et_usuario, "0");
        escribir(acceso, R.id.et_password, "1");
        acceso.findViewById(R.id.btn_ingresar).performClick();
        long fin = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < fin) shadowOf(Looper.getMainLooper()).idle();
        // enviar borra los campos y muestra "Iniciando ..."
        assertEquals("0", ((TextView) acceso.findViewById(R.id.et_usuario)).getText().toString());
        assertNull(dialogo("Iniciando"));
        assertNull(shadowOf(acceso).getNextStartedActivity());

        escribir(acceso, R.id.et_usuario, "0912345678");
        escribir(acceso, R.id.et_password, "9999");
        acceso.findViewById(R.id.btn_ingresar).performClick();
        esperar("Datos Incorrectos", () -> "Datos Incorrectos".equals(ultimoToast()));
        assertNull(shadowOf(acceso).getNextStartedActivity());
        assertNull(cuenta().getPassword());
        assertFalse(dialogo("Iniciando").isShowing());
    }

    @Test public void ingresoConOtp() {
        Acceso acceso = acceder("0923456789", "5678");
        ValidarToken vt = siguiente(acceso, ValidarToken.class);
        String otp = servidor.ultimoOTP("0923456789");
        String tokenAcceso = vt.token;

        escribir(vt, R.id.et_otp, otp.equals("000000") ? "111111" : "000000");
        vt.findViewById(R.id.btnValidarOTP).performClick();
        String incorrecto = "CODIGO OTP INGRESADO ES INCORRECTO, REVISE Y VUELVA A INGRESARLO";
        esperar("OTP incorrecto", () -> incorrecto.equals(ultimoToast()));
        assertNull(shadowOf(vt).getNextStartedActivity());

        escribir(vt, R.id.et_otp, otp);
        vt.findViewById(R.id.btnValidarOTP).performClick();
        esperar("Base", () -> shadowOf(vt).peekNextStartedActivity() != null);
        Base base = siguiente(vt, Base.class);
        assertEquals("5678", cuenta().getPassword());
        assertNotEquals(tokenAcceso, cuenta().getToken());
        // el token nuevo sirve: llega el saldo de la cuenta
        esperar("saldo", () -> ((TextView) base.findViewById(R.id.tv_saldo)).getText().toString().equals("SALDO: 80.00"));

        // el mismo OTP otra vez: caducado, el aviso vuelve a Acceso
        vt.findViewById(R.id.btnValidarOTP).performClick();
        esperar("aviso de OTP caducado", () -> dialogo("HA CADUCADO") != null);
        ((AlertDialog) dialogo("HA CADUCADO")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        siguiente(vt, Acceso.class);
    }

    @Test public void elInterruptorWebSmsSeGuardaYSeLeeAlVolverAEntrar() {
        cuenta().setWEB(false);
        CompoundButton sw = Robolectric.buildActivity(Acceso.class).setup().get().findViewById(R.id.switchOnOff);
        assertTrue(sw.isChecked());   // marcado: SMS
        sw.performClick();
        assertTrue(cuenta().isWEB());
        assertFalse(((CompoundButton) Robolectric.buildActivity(Acceso.class).setup().get().findViewById(R.id.switchOnOff)).isChecked());

        Base base = ingresarWeb("0912345678", "1234");
        CompoundButton swMenu = base.findViewById(R.id.switchOnOff);
        assertFalse(swMenu.isChecked());
        swMenu.performClick();
        assertFalse(cuenta().isWEB());
        assertTrue(((CompoundButton) Robolectric.buildActivity(Acceso.class).setup().get().findViewById(R.id.switchOnOff)).isChecked());
        Base otra = Robolectric.buildActivity(Base.class).setup().get();
        assertFalse(otra.web);
        assertTrue(((CompoundButton) otra.findViewById(R.id.switchOnOff)).isChecked());
    }

    @Test public void solicitarOtpDelCambioDeClaveLlegaAlServicio() {
        Base base = ingresarWeb("0912345678", "1234");
        base.findViewById(R.id.expanded_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.cambioclave));
        shadowOf(Looper.getMainLooper()).idle();

        base.findViewById(R.id.btnSolicitarOTP).performClick();
        esperar("OTP del cambio de clave", () -> servidor.ultimoOTP("0912345678") != null);
        esperar("respuesta", () -> "Codigo OTP enviado".equals(ultimoToast()));
    }

    // Acceso por web con usuario y clave, hasta que la respuesta abre otra pantalla
    private Acceso acceder(String usuario, String clave) {
        cuenta().setWEB(true);
        Acceso acceso = Robolectric.buildActivity(Acceso.class).setup().get();
        escribir(acceso, R.id.et_usuario, usuario);
        escribir(acceso, R.id.et_password, clave);
        acceso.findViewById(R.id.btn_ingresar).performClick();
        esperar("ingreso", () -> shadowOf(acceso).peekNextStartedActivity() != null);
        return acceso;
    }

    // El dialogo mostrado cuyo texto contiene el dado
    private static Dialog dialogo(String texto) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (textos(d.getWindow().getDecorView()).contains(texto)) return d;
        return null;
    }
}
