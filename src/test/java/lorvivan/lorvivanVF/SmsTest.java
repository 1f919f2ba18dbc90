/*
 * Covers the SMS channel. The app sends messages through SmsManager, and a CodigoCorto built for
 * each test from servidor plays the short-code number, answering from the same server so balances
 * and transactions can be checked as on web. Each flow waits in loader (login) or Load
 * (transactions); the tests build these from the intent the app started, compare the SMS text that
 * codigo.responder answers, and pass Load's result back to its caller through devolver. Time-outs
 * and resends are driven by advancing the main looper. Private helpers at the end fix the order of
 * steps each flow needs: dialogs, the waiting activity, the reply, then the result.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import sms.CodigoCorto;

// Canal SMS: el numero corto de prueba (stubs/sms) contesta con el mismo nucleo del servicio web
public class SmsTest extends Prueba {
    /**
     * The same account and password are used throughout; CLAVE appears inside every message text
     * that is compared.
     */
    static final String USUARIO = "0912345678", CLAVE = "1234";
    CodigoCorto codigo;

    @Before
    public void iniciarCodigoCorto() {
        // A new short code for each test, and a cleared last-sent message, so last-SMS checks see
        // only this test's sends.
        codigo = new CodigoCorto(servidor, USUARIO);
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @Test public void ingresoPorSmsAbreBase() {
        Base base = ingresarSms(USUARIO, CLAVE);
        String pantalla = textos(base.getWindow().getDecorView());
        assertTrue(pantalla, pantalla.contains("TIENDA DON PEPE"));
        // An SMS login leaves Base in non-web mode and stores today's date as the SMS date.
        assertFalse(base.web);
        assertEquals(CLAVE, cuenta().getPassword());
        assertEquals(hoy("yyyy-MM-dd"), cuenta().getFechaSMS());
    }

    @Test public void ingresoPorSmsRechazadoOSinRespuestaVuelveAAcceso() {
        cuenta().setWEB(false);
        // The wrong password is answered: loader finishes with the error toast and Acceso opens
        // again. This loader is destroyed before the next attempt.
        ActivityController<loader> espera = esperaAcceso(USUARIO, "9999");
        assertEquals("ACCESO 9999 " + USUARIO + " 0", codigo.responder());
        assertEquals("Error: Datos incorrectos", ultimoToast());
        assertTrue(espera.get().isFinishing());
        abierta(Acceso.class);
        espera.pause().stop().destroy();

        espera = esperaAcceso(USUARIO, CLAVE);
        // With no reply, the wait times out; Acceso opens again and the stored SMS date is
        // cleared.
        agotarEspera();
        assertEquals("ERROR TIEMPO DE ESPERA SUPERADO", ultimoToast());
        assertTrue(espera.get().isFinishing());
        abierta(Acceso.class);
        assertEquals("", cuenta().getFechaSMS());
    }

    @Test public void ingresoAutomaticoPorSmsAbreBaseSinMensaje() {
        cuenta().setUser(USUARIO);
        cuenta().setPassword(CLAVE);
        Base base = ingresoRecordadoSms();
        assertEquals(USUARIO, base.Usuario);
        // The remembered login opens Base without sending any SMS.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        // Una sola vez: al volver de Base (o reanudarse) el acceso se queda
        ActivityController<Acceso> acceso = Robolectric.buildActivity(Acceso.class).setup();
        // abierta consumes Base's intent. After that, pause and resume must start nothing new.
        abierta(Base.class);
        acceso.pause().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // El primer ingreso por SMS recuerda usuario y clave (separados por "_"); una clave con "_" vuelve entera
    @Test public void primerIngresoPorSmsRecuerdaUnaClaveConGuionBajo() {
        cuenta().setWEB(false);
        // The password contains "_", the same character used to separate the remembered user and
        // password.
        enviarAcceso(USUARIO, "12_34");
        Acceso otra = Robolectric.buildActivity(Acceso.class).setup().get();
        assertEquals(USUARIO, texto(otra, R.id.et_usuario));
        assertEquals("12_34", texto(otra, R.id.et_password));
    }

    @Test public void recargaConReciboAbreElVoucher() {
        Base base = ingresarSms(USUARIO, CLAVE);
        ActivityController<Load> load = recargaConRecibo(base);
        String texto = codigo.responder();
        // Format: code 1, password, number, value 5.0, then fourteen digits followed by 1234. The
        // fifth space-separated word is what the server stores after the state in the transaction
        // record (see below).
        assertTrue(texto, texto.matches("1 1234 0991234567 5\\.0 \\d{14}1234"));
        devolver(base, load);
        String voucher = abierta(PrintTest.class).getStringExtra("message");
        assertTrue(voucher, voucher.contains("RECARGA CLARO\n") && voucher.contains("Referencia: 0991234567\n")
                && voucher.contains("Valor: $ 5.00\n") && voucher.contains("Autorizacion: "));
        // 150.00 minus the 5.00 top-up leaves 145.00.
        assertEquals("145.00", servidor.saldo(USUARIO));
        assertTrue(servidor.transacciones(USUARIO).get(0).startsWith("Recarga|0991234567|5.00|APROBADA|" + texto.split(" ")[4]));
    }

    @Test public void recargaSinReciboSoloEnviaElSms() {
        Base base = ingresarSms(USUARIO, CLAVE);
        clic(base, R.id.btn_recargas);
        escribir(base, R.id.valor_movistar, "2");
        escribir(base, R.id.ref_movistar, "0987654321");
        clic(base, R.id.btn_movistar);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        // Declining the receipt sends the SMS directly: only the toast appears and no Load is
        // started.
        pulsar(DialogInterface.BUTTON_NEGATIVE);  // sin recibo
        assertTrue(ultimoToast(), ultimoToast().startsWith("Solicitud Enviada."));
        assertNull(shadowOf(base).getNextStartedActivity());
        // MOVISTAR va con su codigo del SMS (6), que el numero corto conoce
        assertEquals("6 1234 0987654321 2.0", codigo.responder());
        // 150.00 minus the 2.00 top-up leaves 148.00.
        assertEquals("148.00", servidor.saldo(USUARIO));
    }

    @Test public void loadSinRespuestaAvisaTiempoDeEspera() {
        Base base = ingresarSms(USUARIO, CLAVE);
        ActivityController<Load> load = recargaConRecibo(base);
        agotarEspera();
        // With no reply, Load ends cancelled. Base then shows the time-out toast, opens nothing,
        // and the balance stays at 150.00.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(load.get()).getResultCode());
        devolver(base, load);
        assertEquals("ERROR TIEMPO DE ESPERA SUPERADO", ultimoToast());
        assertNull(shadowOf(base).getNextStartedActivity());
        assertEquals("150.00", servidor.saldo(USUARIO));
    }

    // Falta una parte del recibo: al minuto se pide otra vez; si tampoco llega, tiempo de espera superado
    @Test public void reciboIncompletoSePideOtraVezYLuegoSeAgotaLaEspera() {
        Base base = ingresarSms(USUARIO, CLAVE);
        ActivityController<Load> load = recargaConRecibo(base);
        // The sent text is kept and the last-sent record cleared, so a later resend can be
        // detected.
        String enviado = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // respuestas yields the replies without delivering them; all but the first are delivered,
        // so the receipt stays incomplete.
        List<String> respuestas = codigo.respuestas(enviado);
        assertTrue(respuestas.toString(), respuestas.size() > 2);
        for (String r : respuestas.subList(1, respuestas.size())) codigo.entregar(cuenta().getPhone(), r);
        // After 61 s, Load resends "RECCNS password id", where id is the fifth word of the
        // original SMS, and stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("RECCNS " + CLAVE + " " + enviado.split(" ")[4],
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertFalse(load.get().isFinishing());
        // After 61 s more, with no answer to the resend, Load finishes cancelled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(load.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(load.get()).getResultCode());
    }

    // Sin permiso de SMS, Load lo pide y envia al concederlo
    @Test public void loadSinPermisoEnviaAlConcederlo() {
        Base base = ingresarSms(USUARIO, CLAVE);
        // SEND_SMS is denied before Load starts, so nothing can be sent until permission is
        // granted.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        ActivityController<Load> load = recargaConRecibo(base);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // The result for request code 1 with both permissions granted lets Load send the pending
        // top-up.
        load.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(codigo.responder().startsWith("1 1234 0991234567 5.0 "));
        devolver(base, load);
        assertTrue(abierta(PrintTest.class).getStringExtra("message").contains("RECARGA CLARO\n"));
    }

    @Test public void consultaYPagoDeServicioPorSms() {
        Base base = catalogosYSms();
        clic(base, R.id.btn_servicios);
        consultar c = servicio(base, "CNEL ELECTRICIDAD");
        // Una referencia sin factura: el mensaje del numero corto, del campo 8 en adelante
        consultarReferencia(c, "999");
        // The information field shows the short code's reply text for an unknown reference.
        assertEquals("No existe la referencia 999\n", texto(c, R.id.information));

        String enviado = consultarReferencia(c, "1100223344");
        // Format: CNS, password, sixteen digits, 501, reference, separated by ";".
        assertTrue(enviado, enviado.matches("CNS;1234;\\d{16};501;1100223344"));
        assertFacturaCnel(c);

        ActivityController<Load> load = pagar(c);
        enviado = codigo.responder();
        // The PAGO message carries the same fields plus a number and the 23.95 value.
        assertTrue(enviado, enviado.matches("PAGO;1234;\\d{16};501;1100223344;\\d+;23\\.95;"));
        devolver(c, load);
        String voucher = abierta(PrintTest.class).getStringExtra("message");
        assertTrue(voucher, voucher.contains("PAGO CNEL ELECTRICIDAD\nCliente: JUAN PEREZ\n") && voucher.contains("Total: $ 23.95\n"));
        assertEquals("126.05", servidor.saldo(USUARIO));
        CatalogoPagos pago = pagos("1100223344").get(0);
        assertEquals(1, pago.getIb_confirmacion());
        // The third ";" field of the PAGO message is saved as the payment's S_CodigoUnico.
        assertEquals(enviado.split(";")[2], pago.getS_CodigoUnico());
        // The voucher printed must equal the rows stored for the payment, joined by filas.
        assertEquals(voucher, filas(pago));
    }

    @Test public void consultarPagosPorSmsPideOtraVezElNoConfirmadoEImprimeElConfirmado() {
        Base base = catalogosYSms();
        clic(base, R.id.btn_servicios);
        consultar c = servicio(base, "CNEL ELECTRICIDAD");
        consultarReferencia(c, "1100223344");
        ActivityController<Load> load = pagar(c);
        // Se pierden las partes del voucher: solo llega el aviso de exito
        String enviado = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        List<String> respuestas = codigo.respuestas(enviado);
        // Only the last reply (the success notice) is delivered, so the voucher parts are missing
        // and the wait times out.
        codigo.entregar(cuenta().getPhone(), respuestas.get(respuestas.size() - 1));
        agotarEspera();
        devolver(c, load);
        assertEquals("ERROR TIEMPO DE ESPERA SUPERADO", ultimoToast());
        // The payment stays at confirmation 2, not the confirmed value 1.
        assertEquals(2, pagos("1100223344").get(0).getIb_confirmacion());
        c.finish();
        clic(base, R.id.btn_volver);

        // Consultar pagos por referencia: el no confirmado se pide otra vez al numero corto
        opcionMenu(base, R.id.consultar);
        escribir(base, R.id.et_referencia, "1100223344");
        clic(base, R.id.btn_buscar);
        ListView lista = base.findViewById(R.id.lista);
        // The row shows service name, reference, value, today's date and a trailing "x" for a
        // payment that is not confirmed.
        assertEquals(List.of("CNEL ELECTRICIDAD\n1100223344-23.95-" + hoy("dd/MM/yyyy") + "-x"), elementos(lista));
        // Tapping the unconfirmed row opens Load, which sends "PAGOCNS password code" using the
        // stored unique code.
        lista.performItemClick(null, 0, 0);
        load = abrirLoad();
        assertEquals("PAGOCNS 1234 " + enviado.split(";")[2], codigo.responder());
        assertTrue(load.get().isFinishing());
        load.pause().stop().destroy();
        CatalogoPagos pago = pagos("1100223344").get(0);
        assertEquals(1, pago.getIb_confirmacion());
        // After the reply, the payment is confirmed and its voucher rows are saved.
        assertTrue(filas(pago), filas(pago).contains("PAGO CNEL ELECTRICIDAD\nCliente: JUAN PEREZ\n"));

        // Por fecha (hoy, en el selector): el confirmado imprime el voucher guardado
        escribir(base, R.id.et_referencia, "");
        // The reference is cleared so that the search runs by today's date alone.
        fecha(base, R.id.btn_fecha, LocalDate.now());
        clic(base, R.id.btn_buscar);
        // A confirmed row ends in "-✓"; tapping it prints the saved voucher without sending an
        // SMS.
        assertTrue(lista.getAdapter().getItem(0).toString().endsWith("-✓"));
        lista.performItemClick(null, 0, 0);
        assertEquals(filas(pago), abierta(PrintTest.class).getStringExtra("message"));
    }

    @Test public void textosDePaquetesJuegosStreamingDepositoYCambioDeClave() {
        // Each product sends its own command and changes the balance: the package costs 3.00
        // (147.00), the game 5.00 (142.00) and streaming 7.99 (134.01), while the deposit adds 20
        // (154.01).
        Base base = catalogosYSms();
        // Paquete: operadora, lista de paquetes, numero
        clic(base, R.id.btn_paquetes);
        clic(base, R.id.claro);
        clic(base, R.id.btn_seleccion);
        ListView paquetes = ShadowDialog.getLatestDialog().findViewById(R.id.lv_paquetes);
        paquetes.performItemClick(null, 0, 0);
        idle();
        escribir(base, R.id.txNumRecarga, "0991234567");
        clic(base, R.id.btnpaquete);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertEquals("101 1234 0991234567", codigo.responder());
        assertEquals("147.00", servidor.saldo(USUARIO));
        clic(base, R.id.btn_volver);

        clic(base, R.id.btn_juegos);
        elegir(base.findViewById(R.id.sp_producto), "FREE FIRE");
        elegir(base.findViewById(R.id.sp_valor), "520 Diamantes");
        escribir(base, R.id.txNumRecarga, "123456789");
        clic(base, R.id.btnpaquete);
        assertEquals("202 1234 123456789", codigo.responder());
        assertEquals("142.00", servidor.saldo(USUARIO));
        clic(base, R.id.btn_volver);

        clic(base, R.id.btn_streaming);
        elegir(base.findViewById(R.id.sp_producto), "NETFLIX");
        elegir(base.findViewById(R.id.sp_valor), "Plan basico 1 mes");
        escribir(base, R.id.tx_Email, "cliente@correo.com");
        // The email is also typed into txNumRecarga, and the message carries that value.
        escribir(base, R.id.txNumRecarga, "cliente@correo.com");
        clic(base, R.id.btnpaquete);
        assertEquals("301 1234 cliente@correo.com", codigo.responder());
        assertEquals("134.01", servidor.saldo(USUARIO));
        clic(base, R.id.btn_volver);

        opcionMenu(base, R.id.deposito);
        elegir(base.findViewById(R.id.sp01), "BANCO PICHINCHA CTA 2100123456");
        escribir(base, R.id.txNdeposito, "555");
        escribir(base, R.id.txMonto, "20");
        clic(base, R.id.btnDeposito);
        // The deposit message ends with today's date in ddMMyyyy form.
        assertEquals("DEPOSITO 1234 1 555 20 " + hoy("ddMMyyyy"), codigo.responder());
        assertEquals("154.01", servidor.saldo(USUARIO));
        clic(base, R.id.btn_volver);

        opcionMenu(base, R.id.cambioclave);
        escribir(base, R.id.et_pass, CLAVE);
        escribir(base, R.id.txcontrasenia, "9999");
        escribir(base, R.id.txcontraseniaconfir, "9999");
        clic(base, R.id.btnCclave);
        assertEquals("CAMBIOCLAVE 1234 9999", codigo.responder());
        // The server now accepts the new password 9999 with code 200.
        assertEquals("200", codigoAcceso(USUARIO, "9999"));
    }

    // ---- Ayudas ----

    // Acceso en modo SMS envia el mensaje de acceso y abre loader
    private ActivityController<loader> esperaAcceso(String usuario, String clave) {
        enviarAcceso(usuario, clave);
        // loader is built from the intent Acceso actually started, so it receives Acceso's extras.
        return Robolectric.buildActivity(loader.class, abierta(loader.class)).setup();
    }

    // Ingreso por SMS: Acceso, la respuesta del numero corto a loader, Base
    private Base ingresarSms(String usuario, String clave) {
        cuenta().setWEB(false);
        ActivityController<loader> espera = esperaAcceso(usuario, clave);
        // The login SMS must be answered before loader opens Base; loader is then destroyed so it
        // stops listening.
        assertEquals("ACCESO " + clave + " " + usuario + " 0", codigo.responder());
        Base base = siguiente(espera.get(), Base.class);
        espera.pause().stop().destroy();
        return base;
    }

    // Catalogos como los baja la app (la actualizacion del ingreso web); luego, en modo SMS, el ingreso
    // automatico con el usuario y la clave recordados abre Base
    private Base catalogosYSms() {
        // A web login runs first so the local catalogs exist, then the remembered SMS login opens
        // Base.
        ingresarConCatalogos();
        return ingresoRecordadoSms();
    }

    // Recarga CLARO de 5 con recibo: el Load que abre Base
    private ActivityController<Load> recargaConRecibo(Base base) {
        clic(base, R.id.btn_recargas);
        escribir(base, R.id.valor_claro, "5");
        escribir(base, R.id.ref_claro, "0991234567");
        clic(base, R.id.btn_claro);
        // The first positive press confirms the top-up; the second answers yes to printing a
        // receipt.
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ultimoDialogo().contains("Desea Imprimir Recibo"));
        pulsar(DialogInterface.BUTTON_POSITIVE);
        return abrirLoad();
    }

    // Consulta por SMS a traves de Load; da el texto enviado
    private String consultarReferencia(consultar c, String referencia) {
        escribir(c, 1, referencia);  // el campo de referencia lleva su posicion como id
        clic(c, R.id.btn_consultar);
        // Load is opened and answered, and its result goes back to consultar before the sent text
        // is returned.
        ActivityController<Load> load = abrirLoad();
        String enviado = codigo.responder();
        devolver(c, load);
        return enviado;
    }

    private ActivityController<Load> pagar(consultar c) {
        clic(c, R.id.pagar);
        pulsar(DialogInterface.BUTTON_POSITIVE);
        return abrirLoad();
    }

    private ActivityController<Load> abrirLoad() {
        // Builds Load from the next started intent, which must be a Load intent.
        return Robolectric.buildActivity(Load.class, abierta(Load.class)).setup();
    }

    // El resultado de Load vuelve a quien lo pidio; Load se cierra (deja de oir los SMS)
    private void devolver(Activity desde, ActivityController<Load> load) {
        // Load must already have finished. Its result code and data are delivered to desde as an
        // activity result, and Load is then destroyed.
        assertTrue(load.get().isFinishing());
        shadowOf(desde).receiveResult(load.getIntent(), shadowOf(load.get()).getResultCode(),
                shadowOf(load.get()).getResultIntent());
        load.pause().stop().destroy();
        idle();
    }

    // Pasa el tiempo de espera de la respuesta (100 s)
    private static void agotarEspera() {
        // 101 s passes the 100 s wait by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(101));
    }

    // La siguiente actividad iniciada, que debe ser de esa clase
    private Intent abierta(Class<? extends Activity> clase) {
        Intent i = shadowOf(app).getNextStartedActivity();
        // Consumes the next started intent and fails, printing it, if there is none or it targets
        // a different class.
        if (i == null || !i.getComponent().getClassName().equals(clase.getName())) fail("No se abrio " + clase.getSimpleName() + ": " + i);
        return i;
    }

    // El voucher guardado en Filas, una linea por campo
    private String filas(CatalogoPagos pago) {
        StringBuilder sb = new StringBuilder();
        for (CatalogoFilas f : orm().obtenerFilas(pago.getI_IdPagos()))
            for (String d : f.getS_ValorFila().split(";")) sb.append(d).append("\n");
        return sb.toString();
    }
}
