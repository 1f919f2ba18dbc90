/*
 * Tests the payment-report and movements screens opened from Base's menu, using transactions
 * seeded on the test server (servidor) with recargaEnServidor. Two helpers carry the shared flow:
 * buscar presses search, waits until the latest dialog has closed and returns the list rows, and
 * recibo taps a row and reads the text of the PrintTest activity it starts. Most tests log in over
 * web with the same account, open screen 3 (consultar) or 8 (movimientos) and compare rows against
 * strings built from today's date. One test first edits a server transaction by reflection through
 * campo, so the app reads a row with no estado.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportesTest extends Prueba {
    /**
     * The account that is seeded on the server and used to log in; the reports list only its
     * transactions.
     */
    static final String USUARIO = "0912345678";

    // Busca y espera la respuesta (el progreso se cierra al llegar)
    private List<String> buscar(Base base) {
        // The list view is fetched before the click so that the same view can be read once the
        // response has arrived.
        ListView lv = base.findViewById(R.id.lista);
        base.findViewById(R.id.btn_buscar).performClick();
        // The condition reads ShadowDialog.getLatestDialog(), so it relies on the search having
        // opened a progress dialog; the rows are read only after that dialog closes.
        esperar("reporte", () -> !ShadowDialog.getLatestDialog().isShowing());
        return elementos(lv);
    }

    // Toca la fila y devuelve el recibo que abre
    private String recibo(Base base, int fila) {
        ((ListView) base.findViewById(R.id.lista)).performItemClick(null, fila, fila);
        // peekNextStartedActivity leaves the intent queued, so siguiente can then take it and
        // build the PrintTest activity.
        esperar("recibo", () -> shadowOf(base).peekNextStartedActivity() != null);
        return texto(siguiente(base, PrintTest.class), R.id.editText_input);
    }

    /**
     * Two top-ups are listed for today with the later one (10.00) first. Filtering by reference
     * leaves only the 5.00 row, and tapping that row prints its CLARO receipt.
     */
    @Test public void pagosDelDiaSeListanYAbrenSuRecibo() {
        recargaEnServidor("1", "5", "0991234567");
        recargaEnServidor("2", "10", "0987654321");
        String hoy = LocalDate.now().toString();
        Base base = ingresarWeb(USUARIO, "1234");
        opcionMenu(base, R.id.consultar);
        // Fragment number 3 is the payment-query screen, as in the menu table in SesionTest.
        assertEquals(3, base.fragmento);

        // With no date and no reference, the search is refused with a toast instead of being sent.
        base.findViewById(R.id.btn_buscar).performClick();
        assertEquals("Ingrese Fechas", ultimoToast().trim());

        // Only the start date is set; a single date searches just that day.
        fecha(base, R.id.btn_fecha, LocalDate.now());
        assertEquals(List.of("0987654321\n10.00-" + hoy + "-APROBADA", "0991234567\n5.00-" + hoy + "-APROBADA"), buscar(base));

        // The reference is added on top of the date that is already set, which narrows the result
        // to that number.
        escribir(base, R.id.et_referencia, "0991234567");
        assertEquals(List.of("0991234567\n5.00-" + hoy + "-APROBADA"), buscar(base));

        String impreso = recibo(base, 0);
        assertTrue(impreso, impreso.contains("RECARGA CLARO\nReferencia: 0991234567\nValor: $ 5.00"));
    }

    // Una fila que llega sin estado no se lista, y la que queda abre su propio recibo
    @Test public void filaIncompletaNoCambiaElReciboDeLaSiguiente() throws Exception {
        recargaEnServidor("1", "5", "0991234567");
        recargaEnServidor("2", "10", "0987654321");
        // Reads servidor.cuentas, a map keyed by user, and that account's transacciones list by
        // reflection. The last element is the 10.00 top-up because it was recorded second.
        List<?> transacciones = (List<?>) campo(((Map<?, ?>) campo(servidor, "cuentas")).get(USUARIO), "transacciones");
        Object ultima = transacciones.get(transacciones.size() - 1);
        Field estado = ultima.getClass().getDeclaredField("estado");
        estado.setAccessible(true);
        // With estado nulled, this row must drop out of the list. The surviving 5.00 row then sits
        // at index 0 and must open its own receipt rather than the dropped row's.
        estado.set(ultima, null);
        Base base = ingresarWeb(USUARIO, "1234");
        opcionMenu(base, R.id.consultar);
        fecha(base, R.id.btn_fecha, LocalDate.now());
        assertEquals(List.of("0991234567\n5.00-" + LocalDate.now() + "-APROBADA"), buscar(base));
        String impreso = recibo(base, 0);
        assertTrue(impreso, impreso.contains("RECARGA CLARO\nReferencia: 0991234567\nValor: $ 5.00"));
    }

    // Sin datos se busca en los pagos guardados; una busqueda sin resultados vacia la lista
    @Test public void busquedaSinDatosSinResultadosVaciaLaLista() {
        cuenta().setUser(USUARIO);
        cuenta().setPassword("1234");
        Base base = ingresoRecordadoSms();
        // Saves one 5.00 payment for 0991234567 straight into local storage, stamped with
        // consultar.getCurrentTime(), so this search needs no server data.
        orm().registrarPago("1001", "1", -1, "0991234567", "5.00", consultar.getCurrentTime(), 1);
        opcionMenu(base, R.id.consultar);
        ListView lv = base.findViewById(R.id.lista);
        escribir(base, R.id.et_referencia, "0991234567");
        clic(base, R.id.btn_buscar);
        assertEquals(1, lv.getCount());
        escribir(base, R.id.et_referencia, "0987654321");
        clic(base, R.id.btn_buscar);
        // A reference with no match must show the toast and also clear the row left by the
        // previous search.
        assertEquals("No hay Registros", ultimoToast().trim());
        assertEquals(List.of(), elementos(lv));
    }

    // Con una sola fecha (cualquiera de las dos) se busca ese dia
    @Test public void otroDiaNoListaLosPagosDeHoy() {
        recargaEnServidor("1", "5", "0991234567");
        Base base = ingresarWeb(USUARIO, "1234");
        opcionMenu(base, R.id.consultar);
        // Only the end date is set: today finds the single top-up, and yesterday finds none.
        fecha(base, R.id.btn_fechahasta, LocalDate.now());
        assertEquals(1, buscar(base).size());
        fecha(base, R.id.btn_fechahasta, LocalDate.now().minusDays(1));
        assertEquals(List.of(), buscar(base));
    }

    @Test public void movimientosListanLasUltimasTransacciones() {
        recargaEnServidor("1", "5", "0991234567");
        recargaEnServidor("2", "10", "0987654321");
        List<String> esperadas = new ArrayList<>();
        // Each server record is pipe-separated and becomes "fecha | hora | referencia | valor |
        // estado". For example, Recarga|0991234567|5.00|APROBADA|id|d|h gives "d | h | 0991234567
        // | 5.00 | APROBADA". Adding at index 0 reverses the server's order.
        for (String t : servidor.transacciones(USUARIO)) {
            String[] c = t.split("\\|");  // metodo|referencia|valor|estado|idCliente|fecha|hora
            esperadas.add(0, c[5] + " | " + c[6] + " | " + c[1] + " | " + c[2] + " | " + c[3]);
        }
        Base base = ingresarWeb(USUARIO, "1234");
        opcionMenu(base, R.id.movimientos);
        assertEquals(8, base.fragmento);
        ListView lv = base.findViewById(R.id.lista);
        // Waits until the adapter exists and holds exactly the two seeded transactions.
        esperar("movimientos", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals(esperadas, elementos(lv));
    }

    /**
     * getDeclaredField searches only the object's own class, so asking for a field declared in a
     * superclass throws NoSuchFieldException; setAccessible lets private fields be read.
     */
    private static Object campo(Object o, String nombre) throws Exception {
        Field f = o.getClass().getDeclaredField(nombre);
        f.setAccessible(true);
        return f.get(o);
    }
}
