/*
 * Drives catalog downloads through the app screens using the helpers of the base class Prueba. The
 * scenarios are a first login of the day, the menu's update option when today's date is already
 * stored, and an update with the server stopped. Each waits for the "Actualizando" progress dialog
 * to appear and close. Each then checks MapeoSingleton for the counts and values that the test
 * server's catalogs produce.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Descarga de catalogos (Actualizacion, SoapClient.kt): al primer inicio del dia en Base y desde el menu
public class ActualizacionTest extends Prueba {

    @Test public void primerInicioDelDiaLlenaLosCatalogos() {
        ingresarWeb("0912345678", "1234");
        esperarActualizacion();
        esperar("version de la app", () -> cuenta().getVersion().equals("12"));

        assertFalse(cuenta().comparedate(hoy("yyyy-MM-dd")));
        assertCatalogos(orm());
    }

    @Test public void elMenuActualizaAunqueYaSeActualizoHoyYGuardaLosComprobantes() {
        cuenta().setDate(hoy("yyyy-MM-dd"));   // ya actualizado hoy: Base no descarga al iniciar
        MapeoSingleton orm = orm();
        // A payment with one "COMPROBANTE" row is stored before login so the end of the test can
        // show the update leaves saved receipts untouched.
        long pago = orm.registrarPago("U1", "T1", 501, "1100223344", "23.95", "2024-01-01", 1);
        orm.agregarFilas(pago, 1, 1, "COMPROBANTE");

        Base base = ingresarWeb("0912345678", "1234");
        // Because the date is already today, login opens no progress dialog, so dialogo still
        // returns null.
        assertNull(dialogo("Actualizando"));
        assertEquals(1, orm.getjuegosnombre().size());   // solo "JUEGO SELECCIONADO"

        opcionMenu(base, R.id.actualizar);
        esperarActualizacion();

        assertCatalogos(orm);
        assertEquals("COMPROBANTE", orm.obtenerFilas((int) pago).get(0).getS_ValorFila());
    }

    // Sin servicio, la actualizacion del menu termina y deja los catalogos que habia
    @Test public void sinServicioLaActualizacionTerminaYConservaLosCatalogos() {
        Base base = ingresarConCatalogos();
        // The login download must finish first, so the later wait is for the menu update and not
        // for the initial one.
        esperar("fin de la actualizacion", () -> !dialogo("Actualizando").isShowing());
        // With the server stopped, the second update can only fail. The final check proves the
        // catalogs from the first download survive it.
        servidor.detener();
        opcionMenu(base, R.id.actualizar);
        esperar("fin sin servicio", () -> !dialogo("Actualizando").isShowing());
        assertCatalogos(orm());
    }

    // El progreso se abre y se cierra, y llegan los catalogos
    private void esperarActualizacion() {
        // The first wait ends once the dialog exists. Calling isShowing before then would hit the
        // null that dialogo returns.
        esperar("progreso de la actualizacion", () -> dialogo("Actualizando") != null);
        esperar("fin de la actualizacion", () -> !dialogo("Actualizando").isShowing());
        esperarCatalogos();
    }

    /**
     * Every expected number comes from the test server's data. For example, obtenerServicios(true,
     * true) gives 3 and obtenerServicios(true, false) gives 2.
     */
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
}
