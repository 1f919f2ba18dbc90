// Stands in for the printer SDK's com.smartdevicesdk.printer.PrintService and for a real Bluetooth
// printer: the members the app calls. The search lists the phone's paired Bluetooth devices, connecting
// marks the printer connected, and what is printed stays in PrintService.impreso for a run to read.
package com.smartdevicesdk.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class PrintService {
    // Estados que lee la app: 2 conectando, 3 conectado, 4 conexion perdida, 5 fallo al conectar,
    // 7 buscando, 8 busqueda terminada; cualquier otro es desconectado.
    private static final int DESCONECTADO = 0;
    private static final int CONECTADO = 3;
    private static final int BUSQUEDA_TERMINADA = 8;

    /** Codigo de pagina que fija la app antes de imprimir. */
    public static String print_Language = "";
    /** Lo impreso, un elemento por llamada a printUnicode con la impresora conectada. */
    public static final List<String> impreso = new ArrayList<>();

    private static PrintService instancia;

    private int estado = DESCONECTADO;
    private boolean abierto = false;
    private final List<Device> dispositivos = new ArrayList<>();

    /** La impresora, o null hasta PrinterInit. */
    public static PrintService pl() {
        return instancia;
    }

    public static void PrinterInit(int tipo, Context context, Handler mhandler, Handler handler) {
        instancia = new PrintService();
    }

    public int getState() {
        return estado;
    }

    public boolean IsOpen() {
        return abierto;
    }

    public void open(Context context) {
        abierto = true;
    }

    /** Lista los dispositivos Bluetooth emparejados del telefono. */
    public void scan() {
        dispositivos.clear();
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        if (adaptador != null)
            for (BluetoothDevice d : adaptador.getBondedDevices())
                dispositivos.add(new Device(d.getName(), d.getAddress()));
        estado = BUSQUEDA_TERMINADA;
    }

    public void stopScan() {
        if (estado == BUSQUEDA_TERMINADA) estado = DESCONECTADO;
    }

    public List<Device> getDeviceList() {
        return dispositivos;
    }

    public void connect(String address) {
        estado = CONECTADO;
    }

    /** Comandos para la impresora (la app fija el codigo de pagina): no son texto impreso. */
    public void write(byte[] datos) {
    }

    public void printUnicode(String texto) {
        if (estado == CONECTADO) impreso.add(texto);
    }
}
