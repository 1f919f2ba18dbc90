/*
 * Tests the printer screens. PrintTest shows a text; when no printer is connected, it starts
 * PrintSetting for a result. Each test builds that PrintSetting from the recorded intent, drives
 * the scan and the device choice, and hands its result back to PrintTest with receiveResult. The
 * setup method clears PrintService's static state (instance, printed-line list, language) before
 * every test. It also registers two bonded Bluetooth devices, so the scan list is known. The first
 * test follows a Claro recharge receipt through printing, sharing and going back. The second test
 * follows the menu's printer check and cancelling the search.
 */
package lorvivan.lorvivanVF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;

import com.smartdevicesdk.printer.PrintService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Recibo en PrintTest (imprimir, compartir, volver) y busqueda de la impresora en PrintSetting.
public class ImpresionTest extends Prueba {

    @Before
    public void impresoraApagada() throws Exception {
        // La impresora de prueba es estatica: sin iniciar y sin nada impreso en cada prueba
        java.lang.reflect.Field f = PrintService.class.getDeclaredField("instancia");
        f.setAccessible(true);
        f.set(null, null);
        PrintService.impreso.clear();
        PrintService.print_Language = "";
        // Dos equipos emparejados en el telefono; la impresora es la segunda
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // LinkedHashSet keeps insertion order, so the printer is row 1 of the scan list.
        Set<BluetoothDevice> equipos = new LinkedHashSet<>();
        equipos.add(equipo("AURICULARES", "11:22:33:44:55:66"));
        equipos.add(equipo("IMPRESORA PT-210", "00:11:22:AA:BB:CC"));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(equipos);
    }

    @Test public void reciboDeUnaRecargaSeImprimeSeComparteYVuelveABase() throws Exception {
        Base base = ingresarWeb("0912345678", "1234");
        clic(base, R.id.btn_recargas);
        escribir(base, R.id.ref_claro, "0991234567");
        escribir(base, R.id.valor_claro, "5");
        base.findViewById(R.id.btn_claro).performClick();
        // Confirms the recharge dialog. The recharge of 5 then brings the balance from 150.00 down
        // to 145.00.
        pulsar(DialogInterface.BUTTON_POSITIVE);
        esperar("recarga", () -> String.valueOf(ultimoDialogo()).contains("Recarga Exitosa Desea Imprimir Recibo"));
        assertEquals("145.00", servidor.saldo("0912345678"));
        // Answers yes to the print-receipt question, which opens PrintTest.
        pulsar(DialogInterface.BUTTON_POSITIVE);

        // PrintTest muestra el recibo y, sin impresora conectada, abre PrintSetting
        PrintTest recibo = siguiente(base, PrintTest.class);
        String texto = texto(recibo, R.id.editText_input);
        assertTrue(texto, texto.contains("RECARGA CLARO") && texto.contains("0991234567") && texto.contains("5.00"));
        // PrintSetting was started for a result, and Robolectric does not launch it. The test
        // builds it from this intent and returns its result by hand.
        ShadowActivity.IntentForResult busqueda = shadowOf(recibo).getNextStartedActivityForResult();
        assertEquals(PrintSetting.class.getName(), busqueda.intent.getComponent().getClassName());

        // Buscar y tocar la impresora: "Conectado" y vuelve a PrintTest
        PrintSetting ajuste = Robolectric.buildActivity(PrintSetting.class, busqueda.intent).setup().get();
        ajuste.findViewById(R.id.bt_scan).performClick();
        ListView lista = ajuste.findViewById(R.id.listdevice);
        // Row 1 is the "IMPRESORA PT-210" device.
        lista.performItemClick(null, 1, 1);
        // The connection finishes asynchronously, and the screen closes itself once connected.
        esperar("conexion", ajuste::isFinishing);
        assertEquals("Conectado", texto(ajuste, R.id.tv_status));
        // Returns PrintSetting's result code and intent to PrintTest, which then enables printing.
        shadowOf(recibo).receiveResult(busqueda.intent, shadowOf(ajuste).getResultCode(), shadowOf(ajuste).getResultIntent());
        assertTrue(recibo.findViewById(R.id.button_printtext).isEnabled());

        // Imprimir: cada linea del recibo llega a la impresora
        recibo.findViewById(R.id.button_printtext).performClick();
        List<String> esperado = new ArrayList<>();
        // Expects one printed entry per receipt line, each with its newline restored.
        for (String linea : texto.split("\n")) esperado.add(linea + "\n");
        assertEquals(esperado, PrintService.impreso);
        assertEquals("PC1252", PrintService.print_Language);

        // Compartir: una imagen del recibo, guardada en la galeria y ofrecida con ACTION_SEND
        recibo.findViewById(R.id.button_compartir).performClick();
        // Sharing wraps an ACTION_SEND intent in a chooser.
        Intent elegir = shadowOf(recibo).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, elegir.getAction());
        Intent enviar = elegir.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, enviar.getAction());
        assertEquals("image/jpeg", enviar.getType());
        Uri imagen = enviar.getParcelableExtra(Intent.EXTRA_STREAM);
        // Decoding the shared URI through the content resolver proves that a real image was
        // written.
        Bitmap foto = BitmapFactory.decodeStream(recibo.getContentResolver().openInputStream(imagen));
        assertTrue(foto.getWidth() > 0 && foto.getHeight() > 0);

        recibo.findViewById(R.id.btnVolver).performClick();
        // Volver starts a new Base.
        Base otra = siguiente(recibo, Base.class);

        // Ya conectada, la prueba del menu imprime sin buscar, linea por linea
        shadowOf(app).clearNextStartedActivities();
        opcionMenu(otra, R.id.impresora);
        PrintTest prueba = siguiente(otra, PrintTest.class);
        // PrintService's static instance is still connected, so no search screen is started.
        assertNull(shadowOf(prueba).getNextStartedActivity());
        // Only the lines printed after this point are compared.
        int antes = PrintService.impreso.size();
        prueba.findViewById(R.id.button_printtext).performClick();
        assertEquals(Arrays.asList("VERIFICACION IMPRESORA \n", " LORVIVAN\n"),
                PrintService.impreso.subList(antes, PrintService.impreso.size()));
    }

    @Test public void busquedaDesdeElMenuMuestraSaldoYEquiposYCancelarNoDejaImprimir() throws Exception {
        Base base = ingresarWeb("0912345678", "1234");
        // The balance reaches AccountData asynchronously after login.
        esperar("saldo", () -> cuenta().getSaldo().equals("150.00"));
        opcionMenu(base, R.id.impresora);

        PrintTest prueba = siguiente(base, PrintTest.class);
        String texto = texto(prueba, R.id.editText_input);
        assertEquals("VERIFICACION IMPRESORA \n LORVIVAN", texto);
        ShadowActivity.IntentForResult busqueda = shadowOf(prueba).getNextStartedActivityForResult();
        assertEquals(PrintSetting.class.getName(), busqueda.intent.getComponent().getClassName());

        ActivityController<PrintSetting> controlador = Robolectric.buildActivity(PrintSetting.class, busqueda.intent).setup();
        PrintSetting ajuste = controlador.get();
        String pantalla = textos(ajuste.getWindow().getDecorView());
        // The available amount is the balance plus the commission: 150.00 + 2.50 = 152.50.
        assertTrue(pantalla, pantalla.contains("SALDO: 150.00 | COMISION: 2.50 | DISPONIBLE: 152.50"));

        clic(ajuste, R.id.bt_scan);
        ListView lista = ajuste.findViewById(R.id.listdevice);
        List<String> filas = new ArrayList<>();
        // Each adapter row renders as "name | address", in bonded-set order.
        for (int i = 0; i < lista.getCount(); i++) filas.add(textos(lista.getAdapter().getView(i, null, lista)));
        assertEquals(Arrays.asList("AURICULARES | 11:22:33:44:55:66", "IMPRESORA PT-210 | 00:11:22:AA:BB:CC"), filas);

        // Salir de la busqueda pregunta; SI cierra sin conectar y PrintTest no deja imprimir
        ajuste.findViewById(R.id.bt_salir).performClick();
        assertTrue(ultimoDialogo(), ultimoDialogo().contains("Desea Cancelar la Busqueda"));
        pulsar(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ajuste.isFinishing());
        shadowOf(prueba).receiveResult(busqueda.intent, shadowOf(ajuste).getResultCode(), shadowOf(ajuste).getResultIntent());
        // Cancelling returns no connection, so the print button stays disabled and nothing was
        // printed.
        assertFalse(prueba.findViewById(R.id.button_printtext).isEnabled());
        assertTrue(PrintService.impreso.isEmpty());

        // Cerrada sin conectar, termina la consulta del estado de la impresora
        java.lang.reflect.Field f = PrintSetting.class.getDeclaredField("tv_update");
        f.setAccessible(true);
        Thread hilo = (Thread) f.get(ajuste);
        controlador.pause().stop().destroy();
        hilo.join(5000);
        assertFalse(hilo.isAlive());
    }

    private static BluetoothDevice equipo(String nombre, String direccion) {
        // Robolectric's shadow builds a device for the given address and assigns its display name.
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(direccion);
        shadowOf(d).setName(nombre);
        return d;
    }
}
