package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ServiciosTest extends Prueba {

    // Ingreso web y espera de los catalogos de servicios que Base baja al iniciar
    private Base ingresar() {
        Base base = ingresarWeb("0912345678", "1234");
        MapeoSingleton orm = MapeoSingleton.getInstance(app);
        esperar("catalogo de servicios", () -> orm.obtenerServicios(true, true).size() == 3
                && orm.obtenerServicios(true, false).size() == 2
                && orm.SpinnerCampos("503", "1").size() == 2 && orm.SpinnerCampos("602", "1").size() == 2);
        return base;
    }

    private static ListView lista(Base base) {
        shadowOf(Looper.getMainLooper()).idle();
        return base.findViewById(R.id.lv_servicios);
    }

    private static List<String> nombres(ListView lv) {
        List<String> l = new ArrayList<>();
        Adapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) l.add(a.getItem(i).toString());
        return l;
    }

    // Toca el elemento con ese nombre y abre consultar
    private consultar tocar(Base base, ListView lv, String nombre) {
        int i = nombres(lv).indexOf(nombre);
        assertTrue(nombre + " en " + nombres(lv), i >= 0);
        lv.performItemClick(null, i, i);
        return siguiente(base, consultar.class);
    }

    private static String texto(consultar c, int id) {
        return ((TextView) c.findViewById(id)).getText().toString();
    }

    @Test public void servicioSeBuscaSeConsultaYSePaga() {
        Base base = ingresar();
        base.findViewById(R.id.btn_servicios).performClick();
        ListView lv = lista(base);
        assertEquals(List.of("AGUA POTABLE INTERAGUA", "CNEL ELECTRICIDAD", "CNT TELEFONIA FIJA"), nombres(lv));
        ((TextView) base.findViewById(R.id.et_search)).setText("electricidad cnel");
        assertEquals(List.of("CNEL ELECTRICIDAD"), nombres(lv));

        consultar c = tocar(base, lv, "CNEL ELECTRICIDAD");
        assertEquals("CNEL ELECTRICIDAD", texto(c, R.id.tv_title));
        ((TextView) c.findViewById(1)).setText("1100223344");
        c.findViewById(R.id.btn_consultar).performClick();
        esperar("consulta", () -> c.findViewById(R.id.pagar).isEnabled());
        assertEquals("JUAN PEREZ", texto(c, R.id.tv_nombre));
        assertEquals("23.45", texto(c, R.id.tv_deuda));
        assertEquals("0.50", texto(c, R.id.tv_comision));
        assertEquals("23.95", texto(c, R.id.tv_valor));

        PrintTest recibo = pagar(c);
        String impreso = ((TextView) recibo.findViewById(R.id.editText_input)).getText().toString();
        assertTrue(impreso, impreso.contains("PAGO CNEL ELECTRICIDAD\nCliente: JUAN PEREZ\nReferencia: 1100223344"));
        assertEquals("126.05", servidor.saldo("0912345678"));
        assertEquals(List.of("23.95"), pagosConfirmados("1100223344"));

        c.findViewById(R.id.btnRegresar).performClick();
        assertTrue(c.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, base.fragmento);
        assertEquals(List.of("CNEL ELECTRICIDAD"), nombres(lista(base)));
    }

    @Test public void pronosticoArmaSusCamposConLasOpciones() {
        Base base = ingresar();
        base.findViewById(R.id.btn_pronostico).performClick();
        ListView lv = lista(base);
        assertEquals(List.of("MARCADOR EXACTO", "POLLA MUNDIALISTA"), nombres(lv));
        ((TextView) base.findViewById(R.id.et_search)).setText("marcador");
        assertEquals(List.of("MARCADOR EXACTO"), nombres(lv));

        consultar c = tocar(base, lv, "MARCADOR EXACTO");
        String pantalla = textos(c.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("Partido") && pantalla.contains("Cedula"));
        Spinner partido = c.findViewById(1);
        assertEquals("ECUADOR VS ARGENTINA", partido.getAdapter().getItem(0));
        assertEquals("ECUADOR VS BRASIL", partido.getAdapter().getItem(1));
        ((TextView) c.findViewById(2)).setText("0912345678");
        c.findViewById(R.id.btn_consultar).performClick();
        esperar("consulta", () -> c.findViewById(R.id.pagar).isEnabled());
        assertEquals("PRONOSTICO MARCADOR EXACTO", texto(c, R.id.tv_nombre));
        assertEquals("1.10", texto(c, R.id.tv_valor));
    }

    @Test public void referenciaDesconocidaNoHabilitaElPago() {
        Base base = ingresar();
        base.findViewById(R.id.btn_servicios).performClick();
        consultar c = tocar(base, lista(base), "CNEL ELECTRICIDAD");
        ((TextView) c.findViewById(1)).setText("999");
        ShadowToast.reset();
        c.findViewById(R.id.btn_consultar).performClick();
        esperar("mensaje", () -> ultimoToast() != null);
        assertEquals("No existe la referencia 999", ultimoToast());
        assertFalse(c.findViewById(R.id.pagar).isEnabled());
        assertEquals("", texto(c, R.id.tv_nombre));
    }

    // Con abono el valor se puede cambiar; un valor que el servicio no permite no confirma el pago
    @Test public void abonoRechazadoNoSeConfirmaYElPermitidoSi() {
        Base base = ingresar();
        base.findViewById(R.id.btn_servicios).performClick();
        consultar c = tocar(base, lista(base), "AGUA POTABLE INTERAGUA");
        ((TextView) c.findViewById(1)).setText("998877");
        c.findViewById(R.id.btn_consultar).performClick();
        esperar("consulta", () -> c.findViewById(R.id.pagar).isEnabled());
        assertTrue(c.findViewById(R.id.tv_valor).isEnabled());

        ((TextView) c.findViewById(R.id.tv_valor)).setText("0.40");
        ShadowToast.reset();
        confirmarPago(c);
        esperar("rechazo", () -> ultimoToast() != null);
        assertEquals("Valor no permitido", ultimoToast());
        assertEquals("150.00", servidor.saldo("0912345678"));
        assertEquals(List.of(), pagosConfirmados("998877"));

        ((TextView) c.findViewById(R.id.tv_valor)).setText("5.00");
        PrintTest recibo = pagar(c);
        String impreso = ((TextView) recibo.findViewById(R.id.editText_input)).getText().toString();
        assertTrue(impreso, impreso.contains("Abono: $ 4.60"));
        assertEquals("145.00", servidor.saldo("0912345678"));
        assertEquals(List.of("5.00"), pagosConfirmados("998877"));
    }

    // Marcar un favorito lo pone primero y en la barra del menu, que abre consultar; desmarcarlo lo quita
    @Test public void favoritoSeMarcaVaAlMenuYSeDesmarca() {
        Base base = ingresar();
        base.findViewById(R.id.btn_favoritos).performClick();
        ListView lv = lista(base);
        assertEquals(List.of("AGUA POTABLE INTERAGUA", "CNEL ELECTRICIDAD", "CNT TELEFONIA FIJA"), nombres(lv));
        fila(lv, "CNT TELEFONIA FIJA").performClick();
        assertEquals(List.of("503"), MapeoSingleton.getInstance(app).getFavorites("0912345678"));

        base.findViewById(R.id.btn_volver).performClick();
        RecyclerView barra = barra(base);
        assertEquals(1, barra.getChildCount());
        Button favorito = (Button) barra.getChildAt(0);
        assertEquals("CNT TELEFONIA FIJA", favorito.getText().toString());
        favorito.performClick();
        consultar c = siguiente(base, consultar.class);
        assertEquals("CNT TELEFONIA FIJA", texto(c, R.id.tv_title));
        assertTrue(c.findViewById(1) instanceof Spinner);

        base.findViewById(R.id.btn_favoritos).performClick();
        lv = lista(base);
        assertEquals(List.of("CNT TELEFONIA FIJA", "AGUA POTABLE INTERAGUA", "CNEL ELECTRICIDAD"), nombres(lv));
        fila(lv, "CNT TELEFONIA FIJA").performClick();
        assertEquals(List.of(), MapeoSingleton.getInstance(app).getFavorites("0912345678"));
        base.findViewById(R.id.btn_volver).performClick();
        assertEquals(0, barra(base).getChildCount());
    }

    // La fila de la lista de favoritos con ese nombre (la que se toca)
    private static View fila(ListView lv, String nombre) {
        int i = nombres(lv).indexOf(nombre);
        assertTrue(nombre + " en " + nombres(lv), i >= 0);
        return lv.getChildAt(i - lv.getFirstVisiblePosition()).findViewById(R.id.linearlayout);
    }

    private static RecyclerView barra(Base base) {
        shadowOf(Looper.getMainLooper()).idle();
        return base.findViewById(R.id.mi_recycler_view);
    }

    private static void confirmarPago(consultar c) {
        c.findViewById(R.id.pagar).performClick();
        AlertDialog confirmar = (AlertDialog) ShadowDialog.getLatestDialog();
        confirmar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private PrintTest pagar(consultar c) {
        confirmarPago(c);
        esperar("recibo", () -> shadowOf(c).peekNextStartedActivity() != null);
        return siguiente(c, PrintTest.class);
    }

    // Valores de los pagos confirmados en la tabla local pagos
    private List<String> pagosConfirmados(String referencia) {
        List<String> l = new ArrayList<>();
        for (CatalogoPagos p : MapeoSingleton.getInstance(app).obtenerPagos("s_Referencia = '" + referencia + "'", false))
            if (p.getIb_confirmacion() == 1) l.add(p.getS_Valor());
        return l;
    }
}
