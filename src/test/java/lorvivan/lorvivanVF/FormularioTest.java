/*
 * Tests the Formulario screen for personal data. The first test uses a login whose answer opens
 * Formulario instead of Base: it fills and saves the form, then checks what the service received
 * and what was stored locally. It then reopens the form from the menu and checks that the saved
 * values come back. The second test checks that a blank required field blocks the send, and that
 * the menu refuses the form in SMS mode. formulario() opens the Formulario the previous screen
 * started and idles so the spinners are filled. opciones() returns the selected province, the
 * selected city, and then every city offered.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

// Datos personales (Formulario): desde un ingreso que pide actualizarlos y desde el menu.
public class FormularioTest extends Prueba {
    private static final String USUARIO = "0934567890";

    @Test public void ingresoQuePideActualizarLlenaGuardaYEnviaLosDatos() {
        // formulario() fails unless this login opened Formulario, so this user's answer must
        // request a data update.
        Formulario formulario = formulario(acceder(USUARIO, "4321"));

        // Provincias del archivo; las ciudades siguen a la provincia elegida
        Spinner provincia = formulario.findViewById(R.id.sp_provincia);
        assertEquals(24, provincia.getCount());
        // The first two entries are the current selections, Azuay and its first city Cuenca by
        // default. The remaining five are the cities of Azuay.
        assertEquals(Arrays.asList("Azuay", "Cuenca", "Cuenca", "Gualaceo", "Paute", "Sigsig", "Santa Isabel"), opciones(formulario));
        elegir(provincia, "Guayas");
        // Choosing Guayas reloads the city spinner and resets its selection to the first city,
        // Guayaquil.
        assertEquals(Arrays.asList("Guayas", "Guayaquil", "Guayaquil", "Duran", "Milagro", "Daule", "Samborondon"), opciones(formulario));
        elegir(formulario.findViewById(R.id.sp_ciudad), "Duran");
        llenar(formulario);
        formulario.findViewById(R.id.btn_guardar).performClick();

        // Enviado al servicio y guardado para el usuario; abre Base
        esperar("Base", () -> shadowOf(formulario).peekNextStartedActivity() != null);
        siguiente(formulario, Base.class);
        Map<String, String> enviado = datosEnServidor(USUARIO);
        // The service stores the fields under the pts_ keys it received them with.
        assertEquals("Guayas", enviado.get("pts_Provincia"));
        assertEquals("Duran", enviado.get("pts_Ciudad"));
        assertEquals("ana@correo.ec", enviado.get("pts_Correo"));
        assertEquals("0911111111", enviado.get("pts_NumeroDocumento"));
        assertEquals("CLARO", enviado.get("pts_Operadora"));
        assertEquals("Calle 2", enviado.get("pts_FactDireccion"));
        // The local copy is kept per user and can be read back through MapeoSingleton.
        ContentValues guardado = orm().obtenerDatosPersonales(USUARIO);
        assertEquals("Perez", guardado.getAsString("apellido"));
        assertEquals("Duran", guardado.getAsString("ciudad"));

        // El servicio ya no pide actualizar: el siguiente ingreso va a Base, y el menu abre los datos guardados
        Base base = ingresarWeb(USUARIO, "4321");
        opcionMenu(base, R.id.datosPersonales);
        Formulario otra = formulario(base);
        // The reopened form preselects the saved Guayas and Duran ahead of the city list.
        assertEquals(Arrays.asList("Guayas", "Duran", "Guayaquil", "Duran", "Milagro", "Daule", "Samborondon"),
                opciones(otra));
        // The button's parent holds the fields, so its visible texts list the saved values in
        // layout order.
        assertEquals("ana@correo.ec | Ana | Perez | CEDULA | 0911111111 | Calle 1 | Guayas | Duran | 0991234567 | CLARO"
                + " | Calle 2 | Guardar", textos((View) otra.findViewById(R.id.btn_guardar).getParent()));
    }

    @Test public void campoObligatorioVacioNoEnviaYPorSmsNoSeAbre() {
        Base base = ingresarWeb("0912345678", "1234");
        opcionMenu(base, R.id.datosPersonales);
        Formulario formulario = formulario(base);
        llenar(formulario);
        // A single space still counts as an empty required field.
        escribir(formulario, R.id.et_numero_celular, " ");
        // Clearing the recorded intents means the null check below sees only what the save click
        // started.
        shadowOf(app).clearNextStartedActivities();
        clic(formulario, R.id.btn_guardar);
        assertEquals("¡Complete el campo Numero celular!", ultimoToast());
        assertTrue(datosEnServidor("0912345678").isEmpty());
        assertNull(orm().obtenerDatosPersonales("0912345678").getAsString("correo"));
        assertNull(shadowOf(formulario).getNextStartedActivity());

        // Por SMS (sesion recordada) el menu no abre el formulario
        Base porSms = ingresoRecordadoSms();
        shadowOf(app).clearNextStartedActivities();
        opcionMenu(porSms, R.id.datosPersonales);
        assertEquals("Opción no disponible por SMS", ultimoToast());
        assertNull(shadowOf(porSms).getNextStartedActivity());
    }

    // El Formulario que abrio la otra pantalla, con sus spinners llenos
    private Formulario formulario(Activity desde) {
        // idle runs the queued main-thread work that fills the spinners before the test reads
        // them.
        Formulario f = siguiente(desde, Formulario.class);
        idle();
        return f;
    }

    private static void llenar(Formulario f) {
        escribir(f, R.id.et_correo, "ana@correo.ec");
        escribir(f, R.id.et_nombre, "Ana");
        escribir(f, R.id.et_apellido, "Perez");
        escribir(f, R.id.et_tipo_documento, "CEDULA");
        escribir(f, R.id.et_numero_documento, "0911111111");
        escribir(f, R.id.et_direccion, "Calle 1");
        escribir(f, R.id.et_numero_celular, "0991234567");
        escribir(f, R.id.et_operadora, "CLARO");
        escribir(f, R.id.et_fact_direccion, "Calle 2");
    }

    // Provincia y ciudad elegidas, y las ciudades que ofrece el spinner de ciudad
    private static List<String> opciones(Formulario f) {
        Spinner provincia = f.findViewById(R.id.sp_provincia), ciudad = f.findViewById(R.id.sp_ciudad);
        List<String> l = new ArrayList<>();
        l.add(textos(provincia.getSelectedView()));
        l.add(textos(ciudad.getSelectedView()));
        // getView renders each city row so that its text can be read.
        for (int i = 0; i < ciudad.getCount(); i++) l.add(textos(ciudad.getAdapter().getView(i, null, ciudad)));
        return l;
    }

    // Lo que el servicio de prueba guardo de la cuenta (no tiene otro acceso)
    @SuppressWarnings("unchecked")
    private Map<String, String> datosEnServidor(String usuario) {
        try {
            // The test Servidor exposes no accessor, so its private cuentas map and each account's
            // datos map are read by reflection.
            java.lang.reflect.Field f = servidor.getClass().getDeclaredField("cuentas");
            f.setAccessible(true);
            Object cuenta = ((Map<String, Object>) f.get(servidor)).get(usuario);
            java.lang.reflect.Field d = cuenta.getClass().getDeclaredField("datos");
            d.setAccessible(true);
            return (Map<String, String>) d.get(cuenta);
        } catch (ReflectiveOperationException e) {
            // Reflection errors are wrapped so that the test fails with the cause attached.
            throw new RuntimeException(e);
        }
    }
}
