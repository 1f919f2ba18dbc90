/*
 * Drives the login and session flows. Acceso sends credentials, may pass through Formulario or
 * ValidarToken, and opens Base, whose buttons and fragments are then checked. Several tests build
 * Acceso or Base directly with Robolectric.buildActivity to see what a fresh screen reads from the
 * stored account (cuenta()). Permission results are fed by calling onRequestPermissionsResult, and
 * location is supplied through ubicacion. Dialogs are found by their text with dialogo and
 * esperasAbiertas, and switch changes on Acceso and on Base's menu are confirmed to persist into
 * newly built activities.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

// Ingreso por web (Acceso, ValidarToken), botones del menu segun los enlaces, interruptor web/SMS
public class SesionTest extends Prueba {
    /**
     * The eight main menu buttons, in the same order as the first eight rows of
     * elMenuAbreCadaPantallaYVolverRegresa.
     */
    private static final int[] BOTONES = {R.id.btn_recargas, R.id.btn_paquetes, R.id.btn_servicios, R.id.btn_juegos,
            R.id.btn_recint, R.id.btn_streaming, R.id.btn_pronostico, R.id.btn_favoritos};

    @Test public void ingresoWebAbreBaseConElMenu() {
        Base base = ingresarWeb("0912345678", "1234");
        String pantalla = textos(base.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("HOLA"));
        assertTrue(pantalla, pantalla.contains("TIENDA DON PEPE"));
        // This account has every link enabled, so all eight buttons must be visible.
        for (int id : BOTONES) assertEquals(View.VISIBLE, base.findViewById(id).getVisibility());
        assertEquals("0912345678", cuenta().getUser());
        assertEquals("1234", cuenta().getPassword());
        // A non-empty token must be stored after a web login.
        assertTrue(cuenta().getToken().length() > 0);
    }

    // 0934567890 tiene Link_4 (JUEGOS) y Link_6 (PAQUETES_TV) en 0; pide actualizar datos: Formulario abre Base
    @Test public void losEnlacesDeLaCuentaOcultanSusBotones() {
        Acceso acceso = acceder("0934567890", "4321");
        // This account is sent to Formulario, not Base, so Base is built directly to check the
        // links stored at login.
        assertEquals(Formulario.class.getName(), shadowOf(acceso).getNextStartedActivity().getComponent().getClassName());

        Base base = Robolectric.buildActivity(Base.class).setup().get();
        for (int id : BOTONES) {
            // Only the juegos and streaming buttons must be GONE; the rest stay VISIBLE.
            boolean oculto = id == R.id.btn_juegos || id == R.id.btn_streaming;
            assertEquals(oculto ? View.GONE : View.VISIBLE, base.findViewById(id).getVisibility());
        }
        assertTrue(textos(base.getWindow().getDecorView()).contains("PAPELERIA EL ESTUDIANTE"));
    }

    @Test public void datosCortosNoSeEnvianYClaveIncorrectaNoIngresa() {
        cuenta().setWEB(true);
        // Data this short is not sent. The loop below runs the main looper for one second of real
        // time, so any send would have had time to show.
        Acceso acceso = enviarAcceso("0", "1");
        long fin = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < fin) idle();
        // enviar borra los campos y muestra "Iniciando ..."
        assertEquals("0", texto(acceso, R.id.et_usuario));
        assertNull(dialogo("Iniciando"));
        assertNull(shadowOf(acceso).getNextStartedActivity());

        escribir(acceso, R.id.et_usuario, "0912345678");
        escribir(acceso, R.id.et_password, "9999");
        acceso.findViewById(R.id.btn_ingresar).performClick();
        // A wrong password shows the toast, starts no activity, leaves the stored password null
        // and closes the Iniciando dialog.
        esperar("Datos Incorrectos", () -> "Datos Incorrectos".equals(ultimoToast()));
        assertNull(shadowOf(acceso).getNextStartedActivity());
        assertNull(cuenta().getPassword());
        assertFalse(dialogo("Iniciando").isShowing());
    }

    // Sin ubicacion no se ingresa; el dialogo de espera se puede cancelar (GPS apagado)
    @Test public void sinUbicacionNoSeIngresaYLaEsperaSeCancela() {
        cuenta().setWEB(true);
        Acceso acceso = Robolectric.buildActivity(Acceso.class).setup().get();
        // Without a location, the wait dialog can be dismissed with its negative button.
        Dialog espera = dialogo("Esperando");
        pulsar(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(espera.isShowing());
        escribir(acceso, R.id.et_usuario, "0912345678");
        escribir(acceso, R.id.et_password, "1234");
        acceso.findViewById(R.id.btn_ingresar).performClick();
        idle();
        // The click is refused with "Intente de nuevo": the user field keeps its text and no
        // Iniciando dialog is created.
        assertEquals("Intente de nuevo", ultimoToast());
        assertEquals("0912345678", texto(acceso, R.id.et_usuario));
        assertNull(dialogo("Iniciando"));

        // Once ubicacion has supplied a location, the same click logs in and Base opens.
        ubicacion(acceso);
        acceso.findViewById(R.id.btn_ingresar).performClick();
        esperar("ingreso", () -> shadowOf(acceso).peekNextStartedActivity() != null);
        siguiente(acceso, Base.class);
    }

    // El resultado de la solicitud comun (SMS primero) se lee por el permiso de ubicacion; uno vacio (cancelado)
    // no es negacion; un segundo inicio de la ubicacion cierra el dialogo del primero
    @Test public void resultadosDePermisosSeLeenPorLaUbicacion() {
        cuenta().setWEB(true);
        Acceso acceso = Robolectric.buildActivity(Acceso.class).setup().get();
        String[] pedidos = {Manifest.permission.SEND_SMS, Manifest.permission.ACCESS_FINE_LOCATION};
        // Empty arrays, as from a cancelled request, must not be read as a denial.
        acceso.onRequestPermissionsResult(1, new String[0], new int[0]);
        idle();
        assertNull(dialogo("Permiso denegado"));
        // Location is denied while SMS is granted, so the denial dialog shows; exactly one
        // Esperando dialog is open.
        acceso.onRequestPermissionsResult(1, pedidos, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(dialogo("Permiso denegado").isShowing());
        assertEquals(1, esperasAbiertas());
        // A second start of location (now granted) must close the first wait dialog, so the count
        // stays at 1.
        acceso.onRequestPermissionsResult(1, pedidos, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, esperasAbiertas());
    }

    private static long esperasAbiertas() {
        // Counts every dialog shown so far that is still showing and whose text contains
        // "Esperando".
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && textos(d.getWindow().getDecorView()).contains("Esperando")).count();
    }

    @Test public void ingresoConOtp() {
        Acceso acceso = acceder("0923456789", "5678");
        ValidarToken vt = siguiente(acceso, ValidarToken.class);
        String otp = servidor.ultimoOTP("0923456789");
        // The token ValidarToken holds before validation; it must differ from the one stored after
        // a successful OTP.
        String tokenAcceso = vt.token;

        // The wrong code is whichever of 000000 and 111111 differs from the real OTP, so it can
        // never match by chance.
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
        esperar("saldo", () -> texto(base, R.id.tv_saldo).equals("SALDO: 80.00"));

        // el mismo OTP otra vez: caducado, el aviso vuelve a Acceso
        vt.findViewById(R.id.btnValidarOTP).performClick();
        // Pressing validate again with the same OTP must bring up the expired dialog; its positive
        // button leads back to Acceso.
        esperar("aviso de OTP caducado", () -> dialogo("HA CADUCADO") != null);
        ((AlertDialog) dialogo("HA CADUCADO")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        siguiente(vt, Acceso.class);
    }

    @Test public void elInterruptorWebSmsSeGuardaYSeLeeAlVolverAEntrar() {
        cuenta().setWEB(false);
        // A checked switch means SMS, so a stored WEB false must show as checked on a new Acceso.
        CompoundButton sw = Robolectric.buildActivity(Acceso.class).setup().get().findViewById(R.id.switchOnOff);
        assertTrue(sw.isChecked());   // marcado: SMS
        sw.performClick();
        assertTrue(cuenta().isWEB());
        // The click saved web mode, so a newly built Acceso reads the switch unchecked.
        assertFalse(((CompoundButton) Robolectric.buildActivity(Acceso.class).setup().get().findViewById(R.id.switchOnOff)).isChecked());

        Base base = ingresarWeb("0912345678", "1234");
        CompoundButton swMenu = base.findViewById(R.id.switchOnOff);
        // After a web login, Base's switch matches Acceso's. Clicking it switches to SMS for new
        // Acceso and Base screens alike.
        assertFalse(swMenu.isChecked());
        swMenu.performClick();
        assertFalse(cuenta().isWEB());
        assertTrue(((CompoundButton) Robolectric.buildActivity(Acceso.class).setup().get().findViewById(R.id.switchOnOff)).isChecked());
        Base otra = Robolectric.buildActivity(Base.class).setup().get();
        assertFalse(otra.web);
        assertTrue(((CompoundButton) otra.findViewById(R.id.switchOnOff)).isChecked());

        // Negado una vez, pasar otra vez a SMS lo explica y lo pide de nuevo
        ((CompoundButton) otra.findViewById(R.id.switchOnOff)).performClick();
        // With today's SMS date set, SEND_SMS denied and a rationale required, the next switch to
        // SMS must explain with a toast and request SEND_SMS again.
        cuenta().setFechaSMS(hoy("yyyy-MM-dd"));
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        ((CompoundButton) otra.findViewById(R.id.switchOnOff)).performClick();
        assertEquals("Acepte el permiso de SMS para operar por SMS", ultimoToast());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(otra).getLastRequestedPermission().requestedPermissions[0]);
    }

    // Cada boton y opcion del menu abre la pantalla de su numero; volver lleva al menu y desde el menu sale por Acceso
    @Test public void elMenuAbreCadaPantallaYVolverRegresa() {
        Base base = ingresarWeb("0912345678", "1234");
        // Each row is a button or option id, the expected fragmento number and the fragment class
        // shown in contenedor.
        Object[][] botones = {{R.id.btn_recargas, 9, RecargasFragment.class}, {R.id.btn_paquetes, 6, OperadorasFragment.class},
                {R.id.btn_servicios, 10, ServiciosFragment.class}, {R.id.btn_juegos, 4, JuegosFragment.class},
                {R.id.btn_recint, 5, RecargasinternacionalesFragment.class}, {R.id.btn_streaming, 13, StreamingFragment.class},
                {R.id.btn_pronostico, 14, PronosticosFragment.class}, {R.id.btn_favoritos, 15, FavoritosFragment.class},
                {R.id.deposito, 7, DepositoFragment.class}, {R.id.consultar, 3, ConsultarpagosFragment.class},
                {R.id.movimientos, 8, MovimientosFragment.class}, {R.id.cambioclave, 2, CambioclaveFragment.class}};
        for (int i = 0; i < botones.length; i++) {
            if (i < 8) clic(base, (int) botones[i][0]);
            else opcionMenu(base, (int) botones[i][0]);  // las ultimas cuatro estan en el menu emergente
            assertEquals(botones[i][1], base.fragmento);
            assertEquals(botones[i][2], base.getSupportFragmentManager().findFragmentById(R.id.contenedor).getClass());
            // Back from each screen must put MenuFragment back in contenedor.
            base.onBackPressed();
            idle();
            assertEquals(MenuFragment.class, base.getSupportFragmentManager().findFragmentById(R.id.contenedor).getClass());
        }
        // Back from the menu starts Acceso with the Salir extra set to true and finishes Base.
        base.onBackPressed();
        android.content.Intent salir = shadowOf(base).getNextStartedActivity();
        assertEquals(Acceso.class.getName(), salir.getComponent().getClassName());
        assertTrue(salir.getBooleanExtra("Salir", false));
        assertTrue(base.isFinishing());
    }
}
