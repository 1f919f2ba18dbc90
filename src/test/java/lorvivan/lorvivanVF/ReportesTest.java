package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportesTest extends Prueba {
    static final String USUARIO = "0912345678";

    // Una venta hecha en el servicio de prueba (la cuenta debe tener movimientos que listar)
    private void recarga(String operadora, String valor, String numero) {
        servidor.llamar("Recarga", Map.of("pts_Usuario", USUARIO, "pts_Clave", "1234", "pts_Operadora", operadora,
                "pts_ValorRecarga", valor, "pts_Referencia", numero));
    }

    // Abre una opcion del menu desplegable del menu principal
    private static void menu(Base base, int opcion) {
        base.findViewById(R.id.expanded_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(opcion));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Elige la fecha en el dialogo que abre el boton
    private static void fecha(Base base, int boton, LocalDate dia) {
        base.findViewById(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(dia.getYear(), dia.getMonthValue() - 1, dia.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> filas(ListView lv) {
        List<String> l = new ArrayList<>();
        Adapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) l.add(a.getItem(i).toString());
        return l;
    }

    // Busca y espera la respuesta (el progreso se cierra al llegar)
    private List<String> buscar(Base base) {
        ListView lv = base.findViewById(R.id.lista);
        base.findViewById(R.id.btn_buscar).performClick();
        esperar("reporte", () -> !ShadowDialog.getLatestDialog().isShowing());
        return filas(lv);
    }

    @Test public void pagosDelDiaSeListanYAbrenSuRecibo() {
        recarga("1", "5", "0991234567");
        recarga("2", "10", "0987654321");
        String hoy = LocalDate.now().toString();
        Base base = ingresarWeb(USUARIO, "1234");
        menu(base, R.id.consultar);
        assertEquals(3, base.fragmento);

        base.findViewById(R.id.btn_buscar).performClick();
        assertEquals("Ingrese Fechas", ultimoToast().trim());

        fecha(base, R.id.btn_fecha, LocalDate.now());
        assertEquals(List.of("0987654321\n10.00-" + hoy + "-APROBADA", "0991234567\n5.00-" + hoy + "-APROBADA"), buscar(base));

        ((TextView) base.findViewById(R.id.et_referencia)).setText("0991234567");
        assertEquals(List.of("0991234567\n5.00-" + hoy + "-APROBADA"), buscar(base));

        ListView lv = base.findViewById(R.id.lista);
        lv.performItemClick(null, 0, 0);
        esperar("recibo", () -> shadowOf(base).peekNextStartedActivity() != null);
        PrintTest recibo = siguiente(base, PrintTest.class);
        String impreso = ((TextView) recibo.findViewById(R.id.editText_input)).getText().toString();
        assertTrue(impreso, impreso.contains("RECARGA CLARO\nReferencia: 0991234567\nValor: $ 5.00"));
    }

    // Con una sola fecha (cualquiera de las dos) se busca ese dia
    @Test public void otroDiaNoListaLosPagosDeHoy() {
        recarga("1", "5", "0991234567");
        Base base = ingresarWeb(USUARIO, "1234");
        menu(base, R.id.consultar);
        fecha(base, R.id.btn_fechahasta, LocalDate.now());
        assertEquals(1, buscar(base).size());
        fecha(base, R.id.btn_fechahasta, LocalDate.now().minusDays(1));
        assertEquals(List.of(), buscar(base));
    }

    @Test public void movimientosListanLasUltimasTransacciones() {
        recarga("1", "5", "0991234567");
        recarga("2", "10", "0987654321");
        List<String> esperadas = new ArrayList<>();
        for (String t : servidor.transacciones(USUARIO)) {
            String[] c = t.split("\\|");  // metodo|referencia|valor|estado|idCliente|fecha|hora
            esperadas.add(0, c[5] + " | " + c[6] + " | " + c[1] + " | " + c[2] + " | " + c[3]);
        }
        Base base = ingresarWeb(USUARIO, "1234");
        menu(base, R.id.movimientos);
        assertEquals(8, base.fragmento);
        ListView lv = base.findViewById(R.id.lista);
        esperar("movimientos", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals(esperadas, filas(lv));
    }
}
