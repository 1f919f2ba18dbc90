package lorvivan.lorvivanVF;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import servidor.Servidor;

// Base de las pruebas: el servicio de prueba en 127.0.0.1 (ws.url apunta a el), singletons limpios y ayudas
// para esperar las respuestas y leer toasts y dialogos.
@RunWith(RobolectricTestRunner.class)
public abstract class Prueba {
    protected Servidor servidor;
    protected Application app;

    @Before
    public void iniciarServidor() throws Exception {
        for (Class<?> c : new Class<?>[]{MapeoSingleton.class, AccountData.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        servidor = Servidor.iniciar(0);
        System.setProperty("ws.url", servidor.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        ShadowToast.reset();
    }

    @After
    public void detenerServidor() {
        servidor.detener();
    }

    protected AccountData cuenta() {
        return AccountData.getInstance(app);
    }

    // Repite el looper principal hasta que se cumpla la condicion (las llamadas al servicio van en otros hilos)
    protected void esperar(String que, BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        fail("No llego: " + que);
    }

    // Abre la actividad que la otra inicio (o falla si no inicio ninguna)
    protected <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
        Intent i = shadowOf(desde).getNextStartedActivity();
        if (i == null || !i.getComponent().getClassName().equals(clase.getName())) fail("No se abrio " + clase.getSimpleName() + ": " + i);
        return Robolectric.buildActivity(clase, i).setup().get();
    }

    // Ingreso por web desde Acceso hasta Base
    protected Base ingresarWeb(String usuario, String clave) {
        cuenta().setWEB(true);
        Acceso acceso = Robolectric.buildActivity(Acceso.class).setup().get();
        escribir(acceso, R.id.et_usuario, usuario);
        escribir(acceso, R.id.et_password, clave);
        acceso.findViewById(R.id.btn_ingresar).performClick();
        esperar("ingreso", () -> shadowOf(acceso).peekNextStartedActivity() != null);
        return siguiente(acceso, Base.class);
    }

    protected static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    protected static String ultimoToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        if (t.getView() == null) return ShadowToast.getTextOfLatestToast();
        return ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    // Todos los textos visibles de un dialogo o pantalla
    protected static String textos(View v) {
        List<String> l = new ArrayList<>();
        juntar(v, l);
        return String.join(" | ", l);
    }

    private static void juntar(View v, List<String> l) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) juntar(((ViewGroup) v).getChildAt(i), l);
    }

    protected static String ultimoDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : textos(d.getWindow().getDecorView());
    }
}
