package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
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
            idle();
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

    // Llega una ubicacion del GPS
    protected static void ubicacion(Activity a) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-2.19);
        l.setLongitude(-79.88);
        shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    protected MapeoSingleton orm() {
        return MapeoSingleton.getInstance(app);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Acceso con usuario y clave escritos y Ingresar pulsado (por web o SMS, segun la cuenta); por web con la
    // ubicacion recibida
    protected static Acceso enviarAcceso(String usuario, String clave) {
        Acceso acceso = Robolectric.buildActivity(Acceso.class).setup().get();
        ubicacion(acceso);
        escribir(acceso, R.id.et_usuario, usuario);
        escribir(acceso, R.id.et_password, clave);
        acceso.findViewById(R.id.btn_ingresar).performClick();
        return acceso;
    }

    // Acceso por web, hasta que la respuesta abre otra pantalla
    protected Acceso acceder(String usuario, String clave) {
        cuenta().setWEB(true);
        Acceso acceso = enviarAcceso(usuario, clave);
        esperar("ingreso", () -> shadowOf(acceso).peekNextStartedActivity() != null);
        return acceso;
    }

    // Ingreso por web desde Acceso hasta Base
    protected Base ingresarWeb(String usuario, String clave) {
        return siguiente(acceder(usuario, clave), Base.class);
    }

    // Ingreso por web de 0912345678 y los catalogos que Base baja al primer inicio del dia
    protected Base ingresarConCatalogos() {
        Base base = ingresarWeb("0912345678", "1234");
        esperarCatalogos();
        return base;
    }

    // Modo SMS con la sesion recordada: Acceso abre Base sin mensaje
    protected Base ingresoRecordadoSms() {
        cuenta().setWEB(false);
        cuenta().setRecovery(true);
        return siguiente(Robolectric.buildActivity(Acceso.class).setup().get(), Base.class);
    }

    // Todos los catalogos de la actualizacion en las tablas (cada respuesta se guarda en su hilo)
    protected void esperarCatalogos() {
        MapeoSingleton orm = orm();
        esperar("catalogos", () -> orm.obtenerServicios(true, true).size() == 3 && orm.obtenerServicios(true, false).size() == 2
                && !orm.paquetes("CLARO").isEmpty() && orm.getjuegosnombre().size() > 1
                && orm.getStreamingnombre().size() > 1 && orm.getPaisesRecargas().size() > 1
                && orm.ObtenerBancos().size() > 1 && orm.ServicioSMS(501)
                && orm.SpinnerCampos("503", "1").size() == 2 && orm.SpinnerCampos("602", "1").size() == 2);
    }

    // Abre una opcion del menu desplegable de Base
    protected static void opcionMenu(Base base, int itemId) {
        base.findViewById(R.id.expanded_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    // Toca el servicio con ese nombre en la lista de servicios y abre consultar
    protected consultar servicio(Base base, String nombre) {
        ListView lv = base.findViewById(R.id.lv_servicios);
        int i = elementos(lv).indexOf(nombre);
        assertTrue(nombre + " en " + elementos(lv), i >= 0);
        lv.performItemClick(null, i, i);
        return siguiente(base, consultar.class);
    }

    // La deuda de CNEL ELECTRICIDAD 1100223344 (datos.txt) que muestra consultar
    protected static void assertFacturaCnel(consultar c) {
        assertEquals("JUAN PEREZ", texto(c, R.id.tv_nombre));
        assertEquals("23.45", texto(c, R.id.tv_deuda));
        assertEquals("0.50", texto(c, R.id.tv_comision));
        assertEquals("23.95", texto(c, R.id.tv_valor));
    }

    protected static void escribir(Activity a, int id, String texto) {
        ((TextView) a.findViewById(id)).setText(texto);
    }

    protected static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void clic(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    // Pulsa un boton del ultimo dialogo (android o androidx)
    protected static void pulsar(int boton) {
        Dialog d = ShadowDialog.getLatestDialog();
        Button b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(boton)
                : ((android.app.AlertDialog) d).getButton(boton);
        b.performClick();
        idle();
    }

    // Elige la fecha en el calendario que abre el boton
    protected static void fecha(Activity a, int boton, LocalDate dia) {
        clic(a, boton);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(dia.getYear(), dia.getMonthValue() - 1, dia.getDayOfMonth());
        pulsar(DialogInterface.BUTTON_POSITIVE);
    }

    // Elige en el spinner la opcion con ese texto
    protected static void elegir(Spinner s, String opcion) {
        for (int i = 0; i < s.getCount(); i++)
            if (textos(s.getAdapter().getView(i, null, s)).equals(opcion)) s.setSelection(i);
        idle();
    }

    // Los elementos de una lista o spinner (ninguno sin adaptador)
    protected static List<String> elementos(AdapterView<?> v) {
        List<String> l = new ArrayList<>();
        Adapter a = v.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) l.add(String.valueOf(a.getItem(i)));
        return l;
    }

    protected static String hoy(String formato) {
        return new SimpleDateFormat(formato).format(new Date());
    }

    // Una recarga de 0912345678 hecha en el servicio de prueba, fuera de la app
    protected void recargaEnServidor(String operadora, String valor, String numero) {
        servidor.llamar("Recarga", Map.of("pts_Usuario", "0912345678", "pts_Clave", "1234", "pts_Operadora", operadora,
                "pts_ValorRecarga", valor, "pts_Referencia", numero));
    }

    // Codigo de respuesta del servicio de prueba a un ingreso con esa clave
    protected String codigoAcceso(String usuario, String clave) {
        return servidor.llamar("Acceso", Map.of("pts_Usuario", usuario, "pts_Clave", clave)).get(0).get("pts_CodigoRespuesta");
    }

    // Los pagos de la tabla local con esa referencia
    protected List<CatalogoPagos> pagos(String referencia) {
        return orm().obtenerPagos("s_Referencia = '" + referencia + "'", false);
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

    // El dialogo mostrado cuyo texto contiene el dado
    protected static Dialog dialogo(String texto) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (textos(d.getWindow().getDecorView()).contains(texto)) return d;
        return null;
    }

    protected static String ultimoDialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : textos(d.getWindow().getDecorView());
    }
}
