/*
 * Drives the menu of a logged-in web session through its screens and checks each sale against the
 * test server's record for USUARIO, which holds a balance and a list of pipe-separated
 * transactions. Each test logs in with catalogs loaded, opens a screen, fills fields, taps buttons
 * and answers dialogs. After every tap or spinner choice the main looper is idled so that
 * listeners run before the assertions. Balances start at 150.00 and move by each sale's value, and
 * printed receipts are read from the print screen that follows.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

// Ventas por la web desde el menu de una sesion web: recargas, paquetes, juegos, streaming, recargas internacionales
// y el reporte de deposito
public class VentasWebTest extends Prueba {
    /**
     * Account whose server-side balance and transactions every assertion reads; all sales in these
     * tests are charged to it.
     */
    static final String USUARIO = "0912345678";

    /**
     * Activity of the current test, set by ingresarConCatalogos at the start of each test and used
     * by every helper below to find views.
     */
    private Base base;

    // Toque de un boton del menu (o de otra pantalla) y espera a que la pantalla nueva este puesta
    private void abrir(int boton, int vistaDeLaPantalla) {
        // The new screen may appear only after queued work runs, so the wait polls for a view that
        // only the target screen has rather than asserting at once.
        tocar(boton);
        esperar("pantalla", () -> base.findViewById(vistaDeLaPantalla) != null);
    }

    private void escribir(int id, String texto) {
        escribir(base, id, texto);
    }

    private String texto(int id) {
        return texto(base, id);
    }

    private static void pasar() {
        // Runs whatever is queued on the main looper over 100 ms of fake time, so click and
        // selection listeners take effect before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void tocar(int id) {
        base.findViewById(id).performClick();
        pasar();
    }

    private void elegir(int spinner, int posicion) {
        ((Spinner) base.findViewById(spinner)).setSelection(posicion);
        pasar();
    }

    private List<String> opciones(int spinner) {
        return elementos((Spinner) base.findViewById(spinner));
    }

    private void esperarToast(String texto) {
        esperar("toast " + texto, () -> texto.equals(ultimoToast()));
    }

    private List<String> ventas() {
        return servidor.transacciones(USUARIO);
    }

    private String ultimaVenta() {
        List<String> v = ventas();
        // An empty list yields "", so startsWith checks fail with a readable message instead of
        // throwing an exception.
        return v.isEmpty() ? "" : v.get(v.size() - 1);
    }

    // El servicio debito la venta: queda ese saldo y la ultima transaccion empieza asi
    private void vendido(String saldo, String venta) {
        assertEquals(saldo, servidor.saldo(USUARIO));
        // The message is the whole transaction list, so a failure shows what was actually
        // recorded.
        assertTrue(ventas().toString(), ultimaVenta().startsWith(venta));
    }

    // La cuenta gasta en otra parte (otra recarga en el servicio): queda el saldo dado
    private void dejarSaldo(String saldo) {
        // Books a recharge for the difference to another number. With 150.00 and a target of 4.00
        // it recharges 146.00, which also adds one transaction for USUARIO.
        recargaEnServidor("28", new BigDecimal(servidor.saldo(USUARIO)).subtract(new BigDecimal(saldo)).toPlainString(), "0990000000");
        assertEquals(saldo, servidor.saldo(USUARIO));
    }

    // ---- Recargas (9) ----

    @Test public void recargaPorWebDebitaYOfreceElRecibo() {
        // Worked balance: 150.00 minus the 10.00 recharge leaves 140.00, which must show both on
        // the server and in the balance label.
        base = ingresarConCatalogos();
        abrir(R.id.btn_recargas, R.id.btn_claro);
        escribir(R.id.ref_claro, "0991234567");
        escribir(R.id.valor_claro, "10");
        tocar(R.id.btn_claro);
        assertTrue(ultimoDialogo(), ultimoDialogo().contains("Desea Recargar el numero: 0991234567 con 10.0"));
        pulsar(DialogInterface.BUTTON_POSITIVE);

        esperar("recarga exitosa", () -> ultimoDialogo().contains("Recarga Exitosa Desea Imprimir Recibo"));
        vendido("140.00", "Recarga|0991234567|10.00|APROBADA|");
        esperar("saldo", () -> texto(R.id.tv_saldo).equals("SALDO: 140.00"));

        // Accepting the print offer opens the print screen, and the receipt text is read from its
        // input field.
        pulsar(DialogInterface.BUTTON_POSITIVE);
        String impreso = texto(siguiente(base, PrintTest.class), R.id.editText_input);
        assertTrue(impreso, impreso.startsWith("TIENDA DON PEPE|RECARGA CLARO|Referencia: 0991234567|Valor: $ 10.00"));
    }

    @Test public void recargaRechazadaMuestraElMotivoYNoDebita() {
        base = ingresarConCatalogos();
        abrir(R.id.btn_recargas, R.id.btn_claro);
        // Counts the dialogs already shown, so the next check proves that a missing value produces
        // no confirmation dialog.
        int dialogos = ShadowDialog.getShownDialogs().size();

        // sin valor: ni dialogo ni envio
        escribir(R.id.ref_claro, "0991234567");
        tocar(R.id.btn_claro);
        assertEquals("Ingrese el Valor a Recargar", ultimoToast());
        assertEquals(dialogos, ShadowDialog.getShownDialogs().size());

        // A decimal value passes the first tap and the confirmation, and is rejected only
        // afterwards with a toast.
        escribir(R.id.valor_claro, "10.5");
        tocar(R.id.btn_claro);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        esperarToast("No incluir decimales");

        // DIRECTV admite hasta 200: 160 pasa del saldo de 150
        escribir(R.id.ref_directv, "0991234567");
        escribir(R.id.valor_directv, "160");
        tocar(R.id.btn_directv);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        esperarToast("Saldo Insuficiente");

        // None of the three attempts reached the server, so the opening balance and an empty
        // transaction list remain.
        assertEquals("150.00", servidor.saldo(USUARIO));
        assertTrue(ventas().toString(), ventas().isEmpty());
    }

    // ---- Paquetes (6 -> 12) ----

    // "seleccionar" abre la lista de paquetes de la operadora; un toque la cierra y llena el paquete
    private void elegirPaquete(String nombre) {
        tocar(R.id.btn_seleccion);
        // The latest dialog is the package sheet just opened by the tap.
        Dialog hoja = ShadowDialog.getLatestDialog();
        ListView lista = hoja.findViewById(R.id.lv_paquetes);
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (lista.getAdapter().getItem(i).toString().equals(nombre)) {
                // Clicks the row through the list view with the adapter's own view, so the same
                // item-click path as a real tap runs; the sheet must then be closed.
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
                pasar();
                assertFalse(hoja.isShowing());
                return;
            }
        // If no row matches, the failure lists every text on the sheet.
        throw new AssertionError("No esta " + nombre + " en " + textos(hoja.getWindow().getDecorView()));
    }

    @Test public void paqueteDeLaOperadoraElegidaSeVendePorWeb() {
        base = ingresarConCatalogos();
        abrir(R.id.btn_paquetes, R.id.claro);
        abrir(R.id.claro, R.id.btn_seleccion);

        tocar(R.id.btn_seleccion);
        // The sheet's texts are joined with " | ", listing its title and then each package.
        String hoja = ultimoDialogo();
        assertEquals("Paquetes | $ 3.00 - Internet 1GB 7 dias | $ 5.00 - Redes ilimitadas 15 dias", hoja);
        // The sheet is dismissed so that elegirPaquete opens a fresh one.
        ShadowDialog.getLatestDialog().dismiss();

        elegirPaquete("$ 3.00 - Internet 1GB 7 dias");
        assertEquals("$ 3.00 - Internet 1GB 7 dias", texto(R.id.txpaqselect));
        escribir(R.id.txNumRecarga, "0991234567");
        tocar(R.id.btnpaquete);
        assertTrue(ultimoDialogo(), ultimoDialogo().contains("Desea Recargar el numero: 0991234567"));
        pulsar(DialogInterface.BUTTON_POSITIVE);

        esperarToast("Recarga Exitosa");
        // 150.00 minus the 3.00 package gives 147.00.
        vendido("147.00", "RecargaPaquete|0991234567|3.00|APROBADA|");
        esperar("saldo", () -> texto(R.id.tv_saldo).equals("SALDO: 147.00"));
    }

    @Test public void paqueteSinElegirOSinSaldoNoSeVende() {
        base = ingresarConCatalogos();
        abrir(R.id.btn_paquetes, R.id.claro);
        abrir(R.id.claro, R.id.btn_seleccion);

        escribir(R.id.txNumRecarga, "0991234567");
        tocar(R.id.btnpaquete);
        // Tapping sell with no package chosen is stopped locally by a toast.
        assertEquals("¡No Se Aceptan Campos Vacios!", ultimoToast());

        // From here the balance is 4.00 and one transaction exists, the recharge booked by
        // dejarSaldo.
        dejarSaldo("4.00");
        elegirPaquete("$ 5.00 - Redes ilimitadas 15 dias");
        tocar(R.id.btnpaquete);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        esperarToast("Saldo Insuficiente");
        assertEquals("4.00", servidor.saldo(USUARIO));
        // The single transaction is the dejarSaldo recharge, so the rejected 5.00 package added
        // none.
        assertEquals(1, ventas().size());
    }

    // ---- Juegos (4) ----

    @Test public void juegoPorWebVendeElValorElegido() {
        base = ingresarConCatalogos();
        abrir(R.id.btn_juegos, R.id.sp_producto);
        // Position 0 is a placeholder, so choosing position 1 picks the first real game.
        assertEquals(List.of("JUEGO SELECCIONADO", "FREE FIRE", "PUBG MOBILE"), opciones(R.id.sp_producto));
        elegir(R.id.sp_producto, 1);
        assertEquals(List.of("100 Diamantes", "520 Diamantes"), opciones(R.id.sp_valor));
        elegir(R.id.sp_valor, 1);
        // Picking a value fills the selected-product text and relabels the reference field for
        // this game.
        assertEquals("520 Diamantes", texto(R.id.txpaqselect));
        assertEquals("ID de jugador", texto(R.id.et_etiqueta));

        escribir(R.id.txNumRecarga, "55501234");
        tocar(R.id.btnpaquete);
        esperarToast("Recarga Exitosa");
        // This game sale goes through without a confirmation dialog, and the second value costs
        // 5.00: 150.00 - 5.00 = 145.00.
        vendido("145.00", "RecargaPaquete|55501234|5.00|APROBADA|");
    }

    // ---- Streaming (13) ----

    @Test public void streamingPideSoloElCorreoDelProductoYVende() {
        base = ingresarConCatalogos();
        abrir(R.id.btn_streaming, R.id.sp_producto);
        assertEquals(List.of("Seleccione...", "DIRECTV GO", "NETFLIX"), opciones(R.id.sp_producto));
        // The product at position 2 needs only an email, so only the email row is visible and the
        // phone and ID rows stay hidden.
        elegir(R.id.sp_producto, 2);
        assertEquals("Correo de la cuenta", texto(R.id.et_etiqueta));
        assertEquals(List.of("SELECCIONE UNA OPCION", "Plan basico 1 mes", "Plan estandar 1 mes"), opciones(R.id.sp_valor));
        elegir(R.id.sp_valor, 1);
        assertEquals(View.VISIBLE, base.findViewById(R.id.ll_email).getVisibility());
        assertEquals(View.GONE, base.findViewById(R.id.ll_telefono).getVisibility());
        assertEquals(View.GONE, base.findViewById(R.id.ll_valoridentificacion).getVisibility());

        escribir(R.id.txNumRecarga, "cliente@correo.ec");
        escribir(R.id.tx_Email, "cliente@correo.ec");
        tocar(R.id.btnpaquete);
        esperarToast("Recarga Exitosa");
        // 150.00 minus the 7.99 plan gives 142.01.
        vendido("142.01", "RecargaStreaming|cliente@correo.ec|7.99|APROBADA|");
    }

    @Test public void streamingNoEnviaSinLosDatosQueElProductoPide() {
        base = ingresarConCatalogos();
        abrir(R.id.btn_streaming, R.id.sp_producto);
        elegir(R.id.sp_producto, 1);
        elegir(R.id.sp_valor, 1);
        // The product at position 1 asks for all four extra fields: ID type, ID value, phone and
        // email.
        for (int fila : new int[]{R.id.ll_tipoidentificacion, R.id.ll_valoridentificacion, R.id.ll_telefono, R.id.ll_email})
            assertEquals(View.VISIBLE, base.findViewById(fila).getVisibility());

        // Each tap reveals the next missing field in order: phone, then email, then document, and
        // no sale is sent before all of them are filled.
        escribir(R.id.txNumRecarga, "8001234");
        tocar(R.id.btnpaquete);
        assertEquals("¡Ingrese el telefono!", ultimoToast());
        escribir(R.id.tx_telefono, "0991234567");
        tocar(R.id.btnpaquete);
        assertEquals("¡Ingrese el email!", ultimoToast());
        escribir(R.id.tx_Email, "cliente@correo.ec");
        tocar(R.id.btnpaquete);
        assertEquals("¡Ingrese el documento!", ultimoToast());
        assertTrue(ventas().toString(), ventas().isEmpty());

        escribir(R.id.et_documento, "0102030405");
        tocar(R.id.btnpaquete);
        esperarToast("Recarga Exitosa");
        // 150.00 minus the 12.00 plan gives 138.00.
        vendido("138.00", "RecargaStreaming|8001234|12.00|APROBADA|");
    }

    // ---- Recargas internacionales (5) ----

    private void elegirRecargaInternacional(int pais) {
        elegir(R.id.sp_pais, pais);
        elegir(R.id.sp_operadora, 1);
        elegir(R.id.sp_productos, 1);
        elegir(R.id.sp_valores, 1);
    }

    @Test public void recargaInternacionalEnCascadaYConRecibo() {
        base = ingresarConCatalogos();
        abrir(R.id.btn_recint, R.id.sp_pais);
        assertEquals(List.of("SELECCIONE PAIS", "COLOMBIA", "PERU"), opciones(R.id.sp_pais));
        elegir(R.id.sp_pais, 1);
        assertEquals(List.of("SELECCIONE OPERADORA", "CLARO COLOMBIA"), opciones(R.id.sp_operadora));
        elegir(R.id.sp_operadora, 1);
        assertEquals(List.of("SELECCIONE", "Recarga saldo"), opciones(R.id.sp_productos));
        elegir(R.id.sp_productos, 1);
        assertEquals(List.of("SELECCIONE VALOR", "Recarga 10 USD 10.00", "Recarga 5 USD 5.00"), opciones(R.id.sp_valores));
        // Position 2 is the 5.00 value, so the balance goes from 150.00 to 145.00.
        elegir(R.id.sp_valores, 2);

        escribir(R.id.txNumRecarga, "573001234567");
        escribir(R.id.et_nombrecliente, "PEDRO GOMEZ");
        escribir(R.id.et_Identificacion, "0102030405");
        tocar(R.id.btnrecargaint);
        esperar("recibo", () -> ultimoDialogo().contains("Recarga Exitosa Desea Imprimir Recibo"));
        vendido("145.00", "RecargaInternacional|573001234567|5.00|APROBADA|");

        pulsar(DialogInterface.BUTTON_POSITIVE);
        String impreso = texto(siguiente(base, PrintTest.class), R.id.editText_input);
        // The receipt title joins the country and operator names, followed by the product name and
        // the customer name.
        assertTrue(impreso, impreso.startsWith("TIENDA DON PEPE|RECARGA INTERNACIONAL COLOMBIA CLARO COLOMBIA|Recarga 5 USD|Cliente: PEDRO GOMEZ"));
    }

    @Test public void recargaInternacionalPideSusDatosYMuestraElMensajeDelServicio() {
        base = ingresarConCatalogos();
        abrir(R.id.btn_recint, R.id.sp_pais);

        tocar(R.id.btnrecargaint);
        // Checks run in order: product, then number, then name, then ID; the 9-digit number is
        // rejected and the 10-digit one accepted.
        assertEquals("SELECCIONE EL PRODUCTO QUE DESEA UTILIZAR", ultimoToast());
        elegirRecargaInternacional(2);
        escribir(R.id.txNumRecarga, "519876543");
        tocar(R.id.btnrecargaint);
        assertEquals("INGRESE EL NUMERO A RECARCAR", ultimoToast());
        escribir(R.id.txNumRecarga, "5198765432");
        tocar(R.id.btnrecargaint);
        assertEquals("INGRESE EL NOMBRE DEL CLIENTE", ultimoToast());
        escribir(R.id.et_nombrecliente, "ROSA DIAZ");
        tocar(R.id.btnrecargaint);
        assertEquals("INGRESE LA IDENTIFICACION", ultimoToast());
        assertTrue(ventas().toString(), ventas().isEmpty());

        // From here the balance is 2.00, which is below the 10.00 value picked at position 1, so
        // the sale is refused and the balance is unchanged.
        dejarSaldo("2.00");
        escribir(R.id.et_Identificacion, "0102030405");
        tocar(R.id.btnrecargaint);
        esperarToast("Saldo insuficiente");
        assertEquals("2.00", servidor.saldo(USUARIO));
    }

    // Con la seleccion real de Android: elegir otra vez la opcion ya elegida no avisa al fragmento
    @Test public void recargaInternacionalSeRepiteAlMismoPais() {
        // Switches Robolectric to real spinner selection for this test only; the finally block
        // clears the property so other tests are not affected.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            base = ingresarConCatalogos();
            abrir(R.id.btn_recint, R.id.sp_pais);
            for (int i = 1; i <= 2; i++) {
                // On the second pass, position 1 is already selected, and the next check requires
                // the operator list to still hold its entries.
                elegir(R.id.sp_pais, 1);
                assertEquals(List.of("SELECCIONE OPERADORA", "CLARO COLOMBIA"), opciones(R.id.sp_operadora));
                elegir(R.id.sp_operadora, 1);
                elegir(R.id.sp_productos, 1);
                elegir(R.id.sp_valores, 1);
                escribir(R.id.txNumRecarga, "573001234567");
                escribir(R.id.et_nombrecliente, "PEDRO GOMEZ");
                escribir(R.id.et_Identificacion, "0102030405");
                tocar(R.id.btnrecargaint);
                // The lambda needs an effectively final copy of the loop counter.
                int esperadas = i;
                esperar("venta " + i, () -> ventas().size() == esperadas);
            }
            // Two sales of the 10.00 value at position 1: 150.00 - 20.00 = 130.00.
            vendido("130.00", "RecargaInternacional|573001234567|10.00|APROBADA|");
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    // ---- Sello de las ventas (idCliente): fecha y hora del envio ----

    private void sellada(String antes) {
        // The fifth pipe field of the last transaction is the stamp; it must be 14 digits in
        // yyyyMMddHHmmss form.
        String sello = ultimaVenta().split("\\|")[4];
        String despues = hoy("yyyyMMddHHmmss");
        // Fixed-width digit strings compare in time order, so a string comparison against the
        // times taken before and after the sale bounds the stamp.
        assertTrue(antes + " <= " + sello + " <= " + despues,
                sello.length() == 14 && sello.compareTo(antes) >= 0 && sello.compareTo(despues) <= 0);
    }

    @Test public void recargaPaqueteYJuegoSeEnvianConFechaYHora() {
        base = ingresarConCatalogos();
        String antes = hoy("yyyyMMddHHmmss");
        abrir(R.id.btn_recargas, R.id.btn_claro);
        escribir(R.id.ref_claro, "0991234567");
        escribir(R.id.valor_claro, "10");
        tocar(R.id.btn_claro);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        esperar("recarga", () -> ultimoDialogo().contains("Recarga Exitosa Desea Imprimir Recibo"));
        sellada(antes);
        // Declining the print offer stays on the session, so the menu can be reached through
        // btn_volver.
        pulsar(DialogInterface.BUTTON_NEGATIVE);

        abrir(R.id.btn_volver, R.id.btn_paquetes);
        abrir(R.id.btn_paquetes, R.id.claro);
        abrir(R.id.claro, R.id.btn_seleccion);
        elegirPaquete("$ 3.00 - Internet 1GB 7 dias");
        escribir(R.id.txNumRecarga, "0991234567");
        tocar(R.id.btnpaquete);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        // A count of transactions is used because each sale appends one: 2 after the package, 3
        // after the game.
        esperar("paquete", () -> ventas().size() == 2);
        sellada(antes);

        abrir(R.id.btn_volver, R.id.btn_juegos);
        abrir(R.id.btn_juegos, R.id.sp_producto);
        elegir(R.id.sp_producto, 1);
        elegir(R.id.sp_valor, 1);
        escribir(R.id.txNumRecarga, "55501234");
        tocar(R.id.btnpaquete);
        esperar("juego", () -> ventas().size() == 3);
        sellada(antes);
    }

    // ---- Deposito (7, desde el menu desplegable) ----

    @Test public void depositoConBancoYFechaDelCalendarioSeRegistra() {
        base = ingresarConCatalogos();
        opcionMenu(base, R.id.deposito);
        esperar("deposito", () -> base.findViewById(R.id.btnDeposito) != null);
        assertEquals(List.of("SELECCIONE EL BANCO", "BANCO PICHINCHA CTA 2100123456", "BANCO GUAYAQUIL CTA 0012345678",
                "BANCO DEL PACIFICO CTA 7654321"), opciones(R.id.sp01));

        escribir(R.id.txNdeposito, "778899");
        escribir(R.id.txMonto, "25.50");
        tocar(R.id.btnDeposito);
        // Without a bank chosen the deposit is refused locally and nothing is recorded.
        assertEquals("¡Selecione el banco y numero de cuenta!", ultimoToast());

        elegir(R.id.sp01, 2);
        // The date is set through the calendar picker, and the field shows it as dd/MM/yyyy.
        fecha(base, R.id.txfecha, LocalDate.of(2024, 1, 15));
        assertEquals("15/01/2024", texto(R.id.txfecha));
        assertTrue(ventas().toString(), ventas().isEmpty());

        tocar(R.id.btnDeposito);
        esperarToast("Deposito, Realizado.");
        // A deposit credits the account: 150.00 + 25.50 = 175.50.
        vendido("175.50", "RegistrarDeposito|778899|25.50|ACREDITADO|");
        String deposito = ultimaVenta();
        // The server receipt is found by the deposit's fifth pipe field, passed as pts_IdCliente;
        // it must name the chosen bank and show the picked date as yyyy-MM-dd.
        String recibo = servidor.llamar("ConsultaReciboServicios", Map.of("pts_Usuario", USUARIO, "pts_Clave", "1234",
                "pts_IdCliente", deposito.split("\\|")[4])).get(0).get("pts_Recibo");
        assertTrue(recibo, recibo.contains("|BANCO GUAYAQUIL CTA 0012345678|Numero: 778899|Fecha deposito: 2024-01-15|"));
        esperar("saldo", () -> texto(R.id.tv_saldo).equals("SALDO: 175.50"));
    }
}
