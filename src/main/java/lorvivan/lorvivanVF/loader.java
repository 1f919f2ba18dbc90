/*
 * Keeps a portrait screen open while it listens for incoming SMS and counts down, then moves on to
 * Base or back to Acceso. onCreate reads the user and password from the launching intent. It then
 * registers a receiver that passes the body of each message from the account's phone number to
 * procesar, and starts the timer. Either procesar or the timer's onFinish ends the wait. On
 * success it stores the credentials, the returned name and today's date in AccountData and opens
 * Base. An error reply or a timeout goes through volver, which shows a toast and returns to
 * Acceso. onDestroy stops the timer and unregisters the receiver.
 */
package lorvivan.lorvivanVF;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

// Ingreso por SMS: espera la respuesta del numero corto al mensaje de acceso que envio Acceso.
// Respuesta aceptada: "ACCESO;<usuario>;<nombres>"; rechazada: un mensaje con "Error".
public class loader extends AppCompatActivity {
    private CountDownTimer timeout;
    private BroadcastReceiver receiver;
    private AccountData account;
    private CustomToast mToast;
    private TextView temporizador;
    private String usuario, clave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_loader);
        // If there is no support action bar, the exception is swallowed so the screen still loads.
        try{getSupportActionBar().hide();}catch(Exception e){}
        account = AccountData.getInstance(this);
        mToast = new CustomToast(this);
        temporizador = findViewById(R.id.temporizador);
        usuario = getIntent().getStringExtra("Usuario");
        clave = getIntent().getStringExtra("Clave");

        receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                for (Object pdu : pdus) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                    // The match uses contains rather than equality, so a sender address with a
                    // prefix such as a country code still matches the stored number.
                    if (sms.getOriginatingAddress().contains(account.getPhone())) procesar(sms.getMessageBody());
                }
            }
        };
        // Passing BROADCAST_SMS as the broadcast permission limits delivery to senders that hold
        // it.
        registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"), Manifest.permission.BROADCAST_SMS, null);

        timeout = new CountDownTimer(100000, 1000) {  // cuenta 100 segundos antes de fallar
            public void onTick(long millisUntilFinished) {
                temporizador.setText("" + millisUntilFinished / 1000);
            }
            public void onFinish() {
                volver("ERROR TIEMPO DE ESPERA SUPERADO");
            }
        }.start();
    }

    private void procesar(String mensaje) {
        String[] dato = mensaje.split(";");
        // For example, "ACCESO;jperez;Juan Perez" with usuario "jperez" splits into three parts
        // and is accepted. A reply for another user, or any other text without "Error", is ignored
        // and the countdown keeps running.
        if (dato.length >= 3 && dato[0].equals("ACCESO") && dato[1].equals(usuario)) {
            // The timer is cancelled before leaving so onFinish cannot later call volver after
            // Base has opened.
            timeout.cancel();
            account.setUser(usuario);
            account.setPassword(clave);
            account.setNombres(dato[2]);
            account.setFechaSMS(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            startActivity(new Intent(getApplicationContext(), Base.class));
            finish();
        } else if (mensaje.contains("Error")) {
            timeout.cancel();
            volver(mensaje);
        }
    }

    private void volver(String mensaje) {
        mToast.show(mensaje);
        startActivity(new Intent(getApplicationContext(), Acceso.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeout.cancel();
        try{this.unregisterReceiver(this.receiver);}catch(Exception e){}
    }
}
