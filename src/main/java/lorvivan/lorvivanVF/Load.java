/*
 * Sends one request SMS and waits for the server's reply messages, then returns the outcome to the
 * calling activity through setResult with "Response" and "CodigoUnico" extras. The "requestCode"
 * extra decides how the unique code is taken from the outgoing message, and incoming SMS are kept
 * only if the sender matches account.getPhone() and the code matches. Replies that come in
 * numbered parts are gathered by crearVoucher into smsRecibidos, stored through orm.agregarFilas
 * and joined into sb. A 100-second timer waits for the first part and a 60-second timer waits
 * between parts; when that one expires, a single round of validation SMS asks for the missing
 * parts. The OK result needs both every part (verificacionsms) and the success text (response ==
 * 1), and whichever comes last calls VerificacionOK.
 */
package lorvivan.lorvivanVF;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Load extends AppCompatActivity {
    /**
     * timeout runs from creation until the first part arrives; timeOut_C is restarted on every
     * part and by each validation SMS.
     */
    private CountDownTimer timeOut_C,timeout;
    private long idPago,idServicio;
    /**
     * smsRecibidos has one slot per part index, null until that part's content arrives.
     */
    private String[] datos,smsRecibidos;
    /**
     * cantSMS stays 0 until the first part gives the total; response is 1 after the success text,
     * -1 after an error and 0 otherwise.
     */
    private int requestCode,cantSMS=0,smsReceive=0,response=0;
    private String msg,referencia,codigoUnico;
    private boolean verificacionsms=false;
    private MapeoSingleton orm;
    private StringBuilder sb;
    private BroadcastReceiver receiver;
    private AccountData account;
    private TextView temporizador;
    /**
     * These request codes come in the "requestCode" extra and select how msg is parsed in
     * onCreate.
     */
    private static final int QUERY_CODE = 1;
    private static final int ENVIO_PAGO = 2;
    static final int ENVIO_RECARGA = 3;
    private static final int ENVIO_PAQUETE = 4;
    static final int ENVIO_CONSULTA = 5;
    private ProgressDialog progress;
    /**
     * Counts validation rounds; only one round is sent before the wait ends with "Timeout".
     */
    private int intentoscantidad =0;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_load);
        try{getSupportActionBar().hide();}catch(Exception e){}
        Intent intent = getIntent();
        orm = MapeoSingleton.getInstance(this);
        // The default 0 matches no case, so msg and codigoUnico stay null.
        requestCode = intent.getIntExtra("requestCode", 0); // DE DONDE LLEGO LA SOLICITUD BASE PAQUETES, CONSULTA Y PAGO
        temporizador = findViewById(R.id.temporizador);
        account = AccountData.getInstance(this);
        switch (requestCode){
            case QUERY_CODE:
                msg = intent.getStringExtra("SMS");
                // Semicolon format: for "A;B;C1;7;R9", codigoUnico is "C1", idServicio is 7 and
                // referencia is "R9".
                referencia = msg.split(";")[4];
                idServicio = Integer.parseInt(msg.split(";")[3]);
                codigoUnico = msg.split(";")[2];
                break;
            case ENVIO_PAGO:
                idPago = intent.getLongExtra("idPago",0);
                msg = intent.getStringExtra("SMS");
                codigoUnico = msg.split(";")[2];
                datos = msg.split(";");
                break;
            case ENVIO_RECARGA:
                msg = intent.getStringExtra("SMS");
                Log.v("XXXXXXXX",msg);
                // Space-separated format in which the code is the fifth word, e.g. "R a b c C9"
                // gives "C9".
                codigoUnico = msg.split(" ")[4];
                idPago = intent.getLongExtra("idPago",0);
                break;
            case ENVIO_PAQUETE:
                msg = intent.getStringExtra("SMS");
                codigoUnico = msg.split(" ")[4];
                idPago = intent.getLongExtra("idPago",0);
                break;
            case ENVIO_CONSULTA:
                msg = intent.getStringExtra("SMS");
                // For a query the code is the third word.
                codigoUnico = msg.split(" ")[2];
                idPago = intent.getLongExtra("idPago",0);
                break;
        }
        // Both permissions are needed; if either is denied they are requested and the first SMS is
        // sent from onRequestPermissionsResult.
        boolean sinPermisos = ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_DENIED
            || ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED;
        if (sinPermisos) {
            // Request permissions
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.SEND_SMS
            }, 1);
        }
        try{
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            // Solo lo que envia el sistema (que tiene BROADCAST_SMS) llega al receptor
            this.registerReceiver(receiver, intentFilter, android.Manifest.permission.BROADCAST_SMS, null);
        }catch(Exception e){}
        if (!sinPermisos) // sin permisos se envia al responder la solicitud (onRequestPermissionsResult)
            SmsManager.getDefault().sendTextMessage(account.getPhone(), null, msg, null, null);
        // onFinish returns RESULT_CANCELED with Response "Timeout"; stop and timeOut_C also call
        // it directly to end the wait.
        timeout = new CountDownTimer(100000, 1000) {  // cuenta 100 segundos antes de fallar
            public void onTick(long millisUntilFinished) {
                // Shows the seconds left, e.g. 42500 ms shows "42".
                temporizador.setText("" + millisUntilFinished / 1000);
            }
            public void onFinish() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Response","Timeout");
                returnIntent.putExtra("CodigoUnico", codigoUnico);
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        }.start();
        
        // Not started here: crearVoucher starts it on the first part, so progress and smsRecibidos
        // already exist when onFinish runs.
        timeOut_C = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                temporizador.setText("" + millisUntilFinished / 1000);//temporizador del dialogo
            }
            public void onFinish() {
                progress.cancel();
                // The first expiry asks again for the missing parts; the second ends with the
                // timeout result.
                if (intentoscantidad ==0){
                    intentoscantidad++;
                    validacion();
                } else timeout.onFinish(); // tampoco llego lo que falta: tiempo de espera superado
            }
        };
    }
    private void processReceive(Context context, Intent intent){
        Bundle extras = intent.getExtras();
        if (extras != null){
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) extras.get("pdus");
            int lenPdus = pdus.length;
            for(int i=0;i<lenPdus;i++) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String mensaje;
                String Sender;
                Sender = sms.getOriginatingAddress();
                mensaje = sms.getMessageBody().toString();
                // Substring check on the sender, so an address with extra prefix digits still
                // matches.
                if (Sender.contains(account.getPhone())) {// es del numero esperado
                    // Case-insensitive check; the payment row is marked 2, but the OK result still
                    // waits until every part has arrived.
                    if (mensaje.toUpperCase().contains("REALIZADO DE FORMA EXITOSA")) {
                        response = 1; // respuesta exitosa
                        orm.actualizarPago(idPago,2);
                        if(verificacionsms) VerificacionOK();

                    } else if (mensaje.contains("Error")) { //campo mensaje = error no usuario
                        response = -1; //respuesta de error
                        orm.actualizarPago(idPago,2);
                        stop(mensaje);
                    } else {
                        String dato[] = mensaje.split(";");
                        // A part needs at least six fields: type, code, an unused field, total,
                        // order and content.
                        if (dato.length >= 6) {//SE VERIFICA QUE TENGA LA TABLA COMPLETA LA RESPUESTA
                            if (dato[1].equals(codigoUnico)) {//SI ES NUESTRO SMS CONTINUE
                                // CNS and CNSERROR return the whole message at once; REC, PAGCNS,
                                // PAGO and PAGOCNS are numbered parts, and any other type is
                                // ignored.
                                switch (dato[0]) {
                                    case "CNS":
                                        Intent intent_response = new Intent();
                                        intent_response.putExtra("Response", mensaje);
                                        intent_response.putExtra("CodigoUnico",dato[1]);
                                        setResult(RESULT_OK, intent_response);
                                        finish();break;
                                    case "REC": crearVoucher(mensaje); break;
                                    case "PAGCNS": crearVoucher(mensaje); break;
                                    case "PAGO": crearVoucher(mensaje); break;
                                    case "PAGOCNS": crearVoucher(mensaje); break;// respuesta de la verificacion
                                    case "CNSERROR":
                                        Intent intent_errorconsulta = new Intent();
                                        intent_errorconsulta.putExtra("Response", mensaje);
                                        intent_errorconsulta.putExtra("CodigoUnico",dato[1]);
                                        setResult(RESULT_OK, intent_errorconsulta);
                                        finish();break;
                                }
                            } else startActivity(new Intent(this,Acceso.class));
                        }
                    }
                }
            }
        }
    }
    private void stop(String mensaje){
        timeout.onFinish();
        Intent intent_response = new Intent();
        intent_response.putExtra("Response", mensaje);
        intent_response.putExtra("CodigoUnico",codigoUnico);
        setResult(RESULT_CANCELED, intent_response);
        finish();
    }
    /**
     * Only reached after crearVoucher has shown progress and built sb; marks the payment row 1 and
     * returns the joined part text.
     */
    private void VerificacionOK(){
        progress.dismiss();
        orm.actualizarPago(idPago,1);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Response",sb.toString());
        returnIntent.putExtra("CodigoUnico", codigoUnico);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    /**
     * smsRecibidos is set here because timeOut_C only starts after the first part; each missing
     * slot sends its own SMS and restarts timeOut_C.
     */
    private void validacion(){//SMS enviado a secuencial por falta de SMS del servidor
        for(int i=0;i<smsRecibidos.length;i++){
            if(smsRecibidos[i]==null){//DONDE HAYA FALTA UN SMS MANDE VALIDACION
                // Semicolon messages need at least seven fields for the PAGOCNS request; the slot
                // index i sent there starts at 0.
                String dato[] = msg.split(msg.contains(";") ? ";" : " ");
                // Recarga y consulta van separadas por espacios: se pide el recibo como en Consultar pagos
                String mensajeValidacion = msg.contains(";") ? "PAGOCNS;"+dato[1]+";"+dato[5]+";1;"+i+";"+dato[6]
                        : requestCode == ENVIO_CONSULTA ? msg : "RECCNS " + dato[1] + " " + codigoUnico;
                SmsManager.getDefault().sendTextMessage(account.getPhone(), null, mensajeValidacion, null, null);
                timeOut_C.start();
            }
        }
    }
    public static String getCurrentTime() {
        // Date only, day/month/year.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date today = new Date();
        return dateFormat.format(today);
    }
    public void descargar() {
        progress = new ProgressDialog(this);
        progress.setMessage("Descargando ...");
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setProgress(0);
        // Not cancelable, so the user cannot close the bar while parts are still coming in; the
        // default maximum is 100.
        progress.setCancelable(false);
        progress.show();
    }
    void crearVoucher(String mensaje) {// ES EL CAMPO PRINCIPAL DONDE CREO LOS VOUCHER
        String dato[] = mensaje.split(";");
        // Short messages or a non-numeric total or order are dropped without changing any state.
        if (dato.length < 5) return;
        int total;
        int orden;
        try {
            total = Integer.parseInt(dato[3]);
            orden = Integer.parseInt(dato[4]);
        } catch (NumberFormatException e) {
            return;
        }
        // The first valid part stops the 100-second timer, sizes smsRecibidos from total, starts
        // the per-part timer and shows progress; a total of 0 or less is ignored and cantSMS stays
        // 0.
        if (cantSMS == 0) {
            if (total <= 0) return;
            timeout.cancel();
            cantSMS = total;
            timeOut_C.start();
            descargar();
            smsReceive = 0;
            smsRecibidos= new String[cantSMS];
        }
        int posicion = (orden-1);//dato[4] es el numero de orden del mensaje 1-0 2-1 3-2 4-3
        // Orders outside 1..total are dropped, e.g. order 4 when total is 3.
        if (posicion < 0 || posicion >= smsRecibidos.length) return;
        // Each valid part restarts the full 60-second window.
        timeOut_C.cancel();
        timeOut_C.start();
        // A repeated part is neither counted nor stored again.
        if(smsRecibidos[posicion]==null){// si el mensaje no esta repetido hago lo siguiente
            smsReceive++;//contador de cantidad de mensajes recibidos
            // Integer math: with response 0 and 2 of 3 parts, 99*2/3 = 66; with response 1 and all
            // 3, 100*3/3 = 100.
            progress.setProgress((response + 99) * smsReceive / cantSMS);

            String a = "";
            // For example "REC;C9;x;2;1; A ;B" stores "A;B;".
            for (int i = 5; i < dato.length; i++) {//comprimo en string los valores de los campos del 5 al final,dando un solo string al ternimar
                a += dato[i].trim() + ";";
            }
            smsRecibidos[posicion]=a;
        }
        // Once every slot is filled, each one is saved with its index and the total count, and sb
        // gets one field per line.
        if (smsReceive == cantSMS) {// si ya obtine todo cree el aboucher formulado
            timeOut_C.cancel();
            sb = new StringBuilder();
            for(int i=0;i< smsRecibidos.length;i++){
                orm.agregarFilas(idPago,smsRecibidos.length,i,smsRecibidos[i]);
                String campos[] = smsRecibidos[i].split(";");
                for (int j = 0; j < campos.length; j++) {
                    sb.append(campos[j] + "\n");
                }
            }
            verificacionsms = true;
            // If the success text has not come yet, processReceive calls VerificacionOK when it
            // arrives.
            if (response == 1){
                VerificacionOK();
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling both timers stops their onFinish from running after the activity is
        // destroyed; unregistering may throw if registration failed, and that is ignored.
        timeout.cancel();
        timeOut_C.cancel();
        try{this.unregisterReceiver(this.receiver);}catch(Exception e){}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Sends only when SEND_SMS is granted, whatever the request; READ_PHONE_STATE is not
        // checked again, and if SMS is refused only the timeout ends the wait.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
            SmsManager.getDefault().sendTextMessage(account.getPhone(), null, msg, null, null);
    }
}
