package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.util.Date;

// Descarga de catalogos (Actualizacion, SoapClient.kt): al primer inicio del dia en Base y desde el menu
public class ActualizacionTest extends Prueba {

    @Test public void primerInicioDelDiaLlenaLosCatalogos() {
        ingresarWeb("0912345678", "1234");
        esperarActualizacion();
        esperar("version de la app", () -> cuenta().getVersion().equals("12"));

        MapeoSingleton orm = MapeoSingleton.getInstance(app);
        assertFalse(cuenta().comparedate(hoy()));
        assertCatalogos(orm);
    }

    @Test public void elMenuActualizaAunqueYaSeActualizoHoyYGuardaLosComprobantes() {
        cuenta().setDate(hoy());   // ya actualizado hoy: Base no descarga al iniciar
        MapeoSingleton orm = MapeoSingleton.getInstance(app);
        long pago = orm.registrarPago("U1", "T1", 501, "1100223344", "23.95", "2024-01-01", 1);
        orm.agregarFilas(pago, 1, 1, "COMPROBANTE");

        Base base = ingresarWeb("0912345678", "1234");
        assertNull(progresoActualizacion());
        assertEquals(1, orm.getjuegosnombre().size());   // solo "JUEGO SELECCIONADO"

        base.findViewById(R.id.expanded_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.actualizar));
        esperarActualizacion();

        assertCatalogos(orm);
        assertEquals("COMPROBANTE", orm.obtenerFilas((int) pago).get(0).getS_ValorFila());
    }

    // El progreso se cierra y llegan las opciones de los campos (las ultimas respuestas)
    private void esperarActualizacion() {
        MapeoSingleton orm = MapeoSingleton.getInstance(app);
        esperar("progreso de la actualizacion", () -> progresoActualizacion() != null);
        esperar("fin de la actualizacion", () -> !progresoActualizacion().isShowing()
                && orm.SpinnerCampos("503", "1").size() == 2 && orm.SpinnerCampos("602", "1").size() == 2);
    }

    private static Dialog progresoActualizacion() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (textos(d.getWindow().getDecorView()).contains("Actualizando")) return d;
        return null;
    }

    private static void assertCatalogos(MapeoSingleton orm) {
        assertEquals(3, orm.obtenerServicios(true, true).size());
        assertEquals(2, orm.obtenerServicios(true, false).size());
        assertEquals(2, orm.paquetes("CLARO").size());
        assertEquals("$ 3.00 - Internet 1GB 7 dias", orm.paquetes("CLARO").get(0).getNombre());
        assertEquals(2, orm.getJuegosValores("FREE FIRE").size());
        assertTrue(orm.getStreamingnombre().containsKey("DIRECTV GO"));
        assertEquals(3, orm.getStreamingValores("NETFLIX").size());
        assertTrue(orm.getPaisesRecargas().keySet().containsAll(java.util.List.of("COLOMBIA", "PERU")));
        assertEquals(3, orm.getValoresRecInt("COLOMBIA", "CLARO COLOMBIA", "Recarga saldo").size());
        assertEquals(4, orm.ObtenerBancos().size());
        assertTrue(orm.SpinnerCampos("503", "1").containsKey("PICHINCHA"));
        assertEquals(2, orm.SpinnerCampos("602", "1").size());
    }

    private static String hoy() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
