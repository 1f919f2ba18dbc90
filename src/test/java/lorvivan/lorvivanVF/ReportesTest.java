package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

public class ReportesTest extends Prueba {
    static final String USUARIO = "0912345678";

    // Busca y espera la respuesta (el progreso se cierra al llegar)
    private List<String> buscar(Base base) {
        ListView lv = base.findViewById(R.id.lista);
        base.findViewById(R.id.btn_buscar).performClick();
        esperar("reporte", () -> !ShadowDialog.getLatestDialog().isShowing());
        return elementos(lv);
    }

    @Test public void pagosDelDiaSeListanYAbrenSuRecibo() {
        recargaEnServidor("1", "5", "0991234567");
        recargaEnServidor("2", "10", "0987654321");
        String hoy = LocalDate.now().toString();
        Base base = ingresarWeb(USUARIO, "1234");
        opcionMenu(base, R.id.consultar);
        assertEquals(3, base.fragmento);

        base.findViewById(R.id.btn_buscar).performClick();
        assertEquals("Ingrese Fechas", ultimoToast().trim());

        fecha(base, R.id.btn_fecha, LocalDate.now());
        assertEquals(List.of("0987654321\n10.00-" + hoy + "-APROBADA", "0991234567\n5.00-" + hoy + "-APROBADA"), buscar(base));

        escribir(base, R.id.et_referencia, "0991234567");
        assertEquals(List.of("0991234567\n5.00-" + hoy + "-APROBADA"), buscar(base));

        ListView lv = base.findViewById(R.id.lista);
        lv.performItemClick(null, 0, 0);
        esperar("recibo", () -> shadowOf(base).peekNextStartedActivity() != null);
        String impreso = texto(siguiente(base, PrintTest.class), R.id.editText_input);
        assertTrue(impreso, impreso.contains("RECARGA CLARO\nReferencia: 0991234567\nValor: $ 5.00"));
    }

    // Con una sola fecha (cualquiera de las dos) se busca ese dia
    @Test public void otroDiaNoListaLosPagosDeHoy() {
        recargaEnServidor("1", "5", "0991234567");
        Base base = ingresarWeb(USUARIO, "1234");
        opcionMenu(base, R.id.consultar);
        fecha(base, R.id.btn_fechahasta, LocalDate.now());
        assertEquals(1, buscar(base).size());
        fecha(base, R.id.btn_fechahasta, LocalDate.now().minusDays(1));
        assertEquals(List.of(), buscar(base));
    }

    @Test public void movimientosListanLasUltimasTransacciones() {
        recargaEnServidor("1", "5", "0991234567");
        recargaEnServidor("2", "10", "0987654321");
        List<String> esperadas = new ArrayList<>();
        for (String t : servidor.transacciones(USUARIO)) {
            String[] c = t.split("\\|");  // metodo|referencia|valor|estado|idCliente|fecha|hora
            esperadas.add(0, c[5] + " | " + c[6] + " | " + c[1] + " | " + c[2] + " | " + c[3]);
        }
        Base base = ingresarWeb(USUARIO, "1234");
        opcionMenu(base, R.id.movimientos);
        assertEquals(8, base.fragmento);
        ListView lv = base.findViewById(R.id.lista);
        esperar("movimientos", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        assertEquals(esperadas, elementos(lv));
    }
}
