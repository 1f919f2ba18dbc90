/*
 * Exercises the services, forecasts and favorites lists in Base and the consultar screen each of
 * them opens, over the web channel after ingresarConCatalogos has loaded the catalogs. The usual
 * path is: click a menu button, filter the lv_servicios list through et_search, and open consultar
 * with servicio. The test then writes the reference into the field whose id is its position,
 * queries, and pays through the confirmation dialog before reading the receipt from PrintTest.
 * Results are checked on screen, in the server balance (150.00 at the start) and in the local
 * pagos table, where only rows with confirmation 1 count as confirmed.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ServiciosTest extends Prueba {

    /**
     * The services, forecasts and favorites screens all use the same lv_servicios id, so one
     * lookup serves all three.
     */
    private static ListView lista(Base base) {
        return base.findViewById(R.id.lv_servicios);
    }

    // Escribe la referencia en su campo (lleva su posicion como id), consulta y espera que se pueda pagar
    private void consultarReferencia(consultar c, int campo, String referencia) {
        escribir(c, campo, referencia);
        c.findViewById(R.id.btn_consultar).performClick();
        // Pay becomes enabled only after a payable bill has arrived, so this wait is the success
        // signal. A failed lookup leaves pay disabled, as in
        // referenciaDesconocidaNoHabilitaElPago.
        esperar("consulta", () -> c.findViewById(R.id.pagar).isEnabled());
    }

    @Test public void servicioSeBuscaSeConsultaYSePaga() {
        Base base = ingresarConCatalogos();
        clic(base, R.id.btn_servicios);
        assertEquals(List.of("AGUA POTABLE INTERAGUA", "CNEL ELECTRICIDAD", "CNT TELEFONIA FIJA"), elementos(lista(base)));
        // The words are in a different order and case from the name, yet they still match CNEL
        // ELECTRICIDAD.
        escribir(base, R.id.et_search, "electricidad cnel");
        assertEquals(List.of("CNEL ELECTRICIDAD"), elementos(lista(base)));

        consultar c = servicio(base, "CNEL ELECTRICIDAD");
        assertEquals("CNEL ELECTRICIDAD", texto(c, R.id.tv_title));
        consultarReferencia(c, 1, "1100223344");
        assertFacturaCnel(c);

        String impreso = texto(pagar(c), R.id.editText_input);
        assertTrue(impreso, impreso.contains("PAGO CNEL ELECTRICIDAD\nCliente: JUAN PEREZ\nReferencia: 1100223344"));
        // 150.00 minus the 23.95 bill leaves 126.05.
        assertEquals("126.05", servidor.saldo("0912345678"));
        assertEquals(List.of("23.95"), pagosConfirmados("1100223344"));

        // Returning finishes consultar; after idle, Base is still on fragment 10 and keeps the
        // earlier filter.
        c.findViewById(R.id.btnRegresar).performClick();
        assertTrue(c.isFinishing());
        idle();
        assertEquals(10, base.fragmento);
        assertEquals(List.of("CNEL ELECTRICIDAD"), elementos(lista(base)));
    }

    // Borrar la busqueda vuelve a mostrar toda la lista, en servicios, pronosticos y favoritos
    @Test public void busquedaBorradaMuestraTodaLaLista() {
        Base base = ingresarConCatalogos();
        // For each button, the filter "c" must hide at least one entry, and clearing it must
        // restore the same list in the same order. btn_volver goes back to the menu before the
        // next button.
        for (int boton : new int[]{R.id.btn_servicios, R.id.btn_pronostico, R.id.btn_favoritos}) {
            clic(base, boton);
            List<String> todos = elementos(lista(base));
            escribir(base, R.id.et_search, "c");
            assertTrue(elementos(lista(base)).size() < todos.size());
            escribir(base, R.id.et_search, "");
            assertEquals(todos, elementos(lista(base)));
            clic(base, R.id.btn_volver);
        }
    }

    // Cerrar la pantalla de pago termina la consulta del estado de la impresora
    @Test public void consultarCerradoTerminaSuHilo() throws Exception {
        // consultar is built without an intent, and the web flag is set first so that it starts in
        // web mode.
        cuenta().setWEB(true);
        ActivityController<consultar> pantalla = Robolectric.buildActivity(consultar.class).setup();
        // The tv_update field holds the printer-status thread and is read by reflection to watch
        // its lifetime.
        java.lang.reflect.Field f = consultar.class.getDeclaredField("tv_update");
        f.setAccessible(true);
        Thread hilo = (Thread) f.get(pantalla.get());
        assertTrue(hilo.isAlive());
        pantalla.pause().stop().destroy();
        // join waits at most 5 s, so a thread that outlives destroy fails the assertion instead of
        // blocking the test.
        hilo.join(5000);
        assertFalse(hilo.isAlive());
    }

    @Test public void pronosticoArmaSusCamposConLasOpciones() {
        Base base = ingresarConCatalogos();
        clic(base, R.id.btn_pronostico);
        assertEquals(List.of("MARCADOR EXACTO", "POLLA MUNDIALISTA"), elementos(lista(base)));
        escribir(base, R.id.et_search, "marcador");
        assertEquals(List.of("MARCADOR EXACTO"), elementos(lista(base)));

        consultar c = servicio(base, "MARCADOR EXACTO");
        String pantalla = textos(c.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("Partido") && pantalla.contains("Cedula"));
        // Field ids are positions: id 1 is the match Spinner and id 2 takes the cedula. Only the
        // first two options are compared, through subList.
        Spinner partido = c.findViewById(1);
        assertEquals(List.of("ECUADOR VS ARGENTINA", "ECUADOR VS BRASIL"), elementos(partido).subList(0, 2));
        consultarReferencia(c, 2, "0912345678");
        assertEquals("PRONOSTICO MARCADOR EXACTO", texto(c, R.id.tv_nombre));
        assertEquals("1.10", texto(c, R.id.tv_valor));
    }

    @Test public void referenciaDesconocidaNoHabilitaElPago() {
        Base base = ingresarConCatalogos();
        clic(base, R.id.btn_servicios);
        consultar c = servicio(base, "CNEL ELECTRICIDAD");
        escribir(c, 1, "999");
        // Earlier toasts are cleared, so the wait below can only be met by this query's message.
        ShadowToast.reset();
        c.findViewById(R.id.btn_consultar).performClick();
        esperar("mensaje", () -> ultimoToast() != null);
        assertEquals("No existe la referencia 999", ultimoToast());
        assertFalse(c.findViewById(R.id.pagar).isEnabled());
        assertEquals("", texto(c, R.id.tv_nombre));
    }

    // Con abono el valor se puede cambiar; un valor que el servicio no permite no confirma el pago
    @Test public void abonoRechazadoNoSeConfirmaYElPermitidoSi() {
        Base base = ingresarConCatalogos();
        clic(base, R.id.btn_servicios);
        consultar c = servicio(base, "AGUA POTABLE INTERAGUA");
        consultarReferencia(c, 1, "998877");
        // For this service the value field stays editable after the query, which is what allows a
        // part payment.
        assertTrue(c.findViewById(R.id.tv_valor).isEnabled());

        // 0.40 is rejected: the toast appears, the balance stays at 150.00 and no payment is
        // confirmed.
        escribir(c, R.id.tv_valor, "0.40");
        ShadowToast.reset();
        confirmarPago(c);
        esperar("rechazo", () -> ultimoToast() != null);
        assertEquals("Valor no permitido", ultimoToast());
        assertEquals("150.00", servidor.saldo("0912345678"));
        assertEquals(List.of(), pagosConfirmados("998877"));

        // 5.00 is accepted: the receipt shows Abono 4.60, and the balance drops by the full 5.00
        // to 145.00.
        escribir(c, R.id.tv_valor, "5.00");
        String impreso = texto(pagar(c), R.id.editText_input);
        assertTrue(impreso, impreso.contains("Abono: $ 4.60"));
        assertEquals("145.00", servidor.saldo("0912345678"));
        assertEquals(List.of("5.00"), pagosConfirmados("998877"));
    }

    // Marcar un favorito lo pone primero y en la barra del menu, que abre consultar; desmarcarlo lo quita
    @Test public void favoritoSeMarcaVaAlMenuYSeDesmarca() {
        Base base = ingresarConCatalogos();
        clic(base, R.id.btn_favoritos);
        ListView lv = lista(base);
        assertEquals(List.of("AGUA POTABLE INTERAGUA", "CNEL ELECTRICIDAD", "CNT TELEFONIA FIJA"), elementos(lv));
        // Tapping the row toggles the favorite, which is stored under the service id 503.
        fila(lv, "CNT TELEFONIA FIJA").performClick();
        assertEquals(List.of("503"), orm().getFavorites("0912345678"));

        clic(base, R.id.btn_volver);
        RecyclerView barra = base.findViewById(R.id.mi_recycler_view);
        // The menu bar must hold exactly one button, for the single favorite.
        assertEquals(1, barra.getChildCount());
        Button favorito = (Button) barra.getChildAt(0);
        assertEquals("CNT TELEFONIA FIJA", favorito.getText().toString());
        favorito.performClick();
        consultar c = siguiente(base, consultar.class);
        assertEquals("CNT TELEFONIA FIJA", texto(c, R.id.tv_title));
        // The favorite button opens the same consultar screen as the list does, with a Spinner at
        // id 1.
        assertTrue(c.findViewById(1) instanceof Spinner);

        clic(base, R.id.btn_favoritos);
        lv = lista(base);
        // The marked favorite now comes first and the rest keep their order; tapping it again
        // unmarks it.
        assertEquals(List.of("CNT TELEFONIA FIJA", "AGUA POTABLE INTERAGUA", "CNEL ELECTRICIDAD"), elementos(lv));
        fila(lv, "CNT TELEFONIA FIJA").performClick();
        assertEquals(List.of(), orm().getFavorites("0912345678"));
        clic(base, R.id.btn_volver);
        assertEquals(0, ((RecyclerView) base.findViewById(R.id.mi_recycler_view)).getChildCount());
    }

    // La fila de la lista de favoritos con ese nombre (la que se toca)
    private static View fila(ListView lv, String nombre) {
        // The assertion prints the current list and fails before a -1 index can reach getChildAt.
        // Children exist only for visible rows, so the adapter index is shifted by
        // getFirstVisiblePosition.
        int i = elementos(lv).indexOf(nombre);
        assertTrue(nombre + " en " + elementos(lv), i >= 0);
        return lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.linearlayout);
    }

    private static void confirmarPago(consultar c) {
        // Taps pay and then the positive button of the confirmation dialog. It does not wait, so
        // callers must wait for the result themselves.
        c.findViewById(R.id.pagar).performClick();
        pulsar(DialogInterface.BUTTON_POSITIVE);
    }

    private PrintTest pagar(consultar c) {
        confirmarPago(c);
        // Waits for the started activity, then siguiente takes the intent and builds it as
        // PrintTest.
        esperar("recibo", () -> shadowOf(c).peekNextStartedActivity() != null);
        return siguiente(c, PrintTest.class);
    }

    // Valores de los pagos confirmados en la tabla local pagos
    private List<String> pagosConfirmados(String referencia) {
        // Keeps the values of rows with confirmation flag 1, in the order that pagos returns them.
        // An empty list means nothing was confirmed.
        List<String> l = new ArrayList<>();
        for (CatalogoPagos p : pagos(referencia))
            if (p.getIb_confirmacion() == 1) l.add(p.getS_Valor());
        return l;
    }
}
