/*
 * Shows the account's recent transactions in a list that is filled from two sources. In web mode,
 * onCreate starts an asynchronous SOAP request tagged "ConsultarUltimasTRX" behind a blocking
 * progress dialog. processFinish turns the reply into a JSON array and adds one formatted row per
 * accepted entry. Separately, an SMS receiver appends the body of each message that comes from the
 * account's phone number. Both paths append to the shared listas field and then rebuild the
 * ListView adapter from it, and onDestroy unregisters the receiver.
 */
package lorvivan.lorvivan;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsMessage;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class movimientos extends AppCompatActivity implements AsyncResponse{
    private BroadcastReceiver receiver;
    private ArrayList<String> listas;
    private conexionws dws;
    private AccountData adata;
    /**
     * Password read once at creation; it is handed back to the menu screen as the "Clave" extra.
     */
    private String clave = "";
    private ProgressDialog progress;
    /**
     * Recovery flag from AccountData, forwarded to the menu screen as the "Checkeado" extra.
     */
    private boolean Check;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_movimientos);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dws = new conexionws();
        adata = new AccountData(this);
        clave = adata.getPassword();
        Check = adata.isRecovery();
        progress = new ProgressDialog(this);

        // Only web mode queries the service; otherwise the list grows from incoming SMS alone.
        if (adata.isWEB()){
            AsyncCallWS ws = new AsyncCallWS(this);
            // Arguments are the endpoint URL, namespace, SOAP action and method name, then the tag
            // that processFinish matches on, then dws field names alternating with the account's
            // user and password.
            ws.execute(
                    dws.getMovimientos_url(),
                    dws.getMovimientos_namespace(),
                    dws.getMovimientos_soapaction(),
                    dws.getMovimientos_methodname(),
                    "ConsultarUltimasTRX",
                    dws.getMovimientos_usuario(),
                    adata.getUser(),
                    dws.getMovimientos_clave(),
                    adata.getPassword()+""
            );

            // The dialog cannot be dismissed by the user; processFinish cancels it once the tagged
            // reply arrives.
            progress.setMessage("Actualizando ...");
            progress.setProgress(0);
            progress.setCancelable(false);
            progress.show();
        }

        listas = new ArrayList<>();
        ImageButton btnmenu = (ImageButton) findViewById(R.id.btnRegresar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // Any exception from registering is swallowed, which leaves the screen without SMS
        // updates.
        try{
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context,intent);
                }
            };
            registerReceiver(receiver, intentFilter);
        }catch (Exception e){}

        // Closes this screen and reopens the menu, passing back the password and the recovery
        // flag.
        btnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent i =new Intent(movimientos.this,menu.class);
                i.putExtra("Clave", clave);
                i.putExtra("Checkeado",Check);
                startActivity(i);
            }
        });
    }

    /**
     * Turns each PDU in the broadcast's "pdus" extra into an SmsMessage. A body is kept only when
     * the sender address contains the stored phone, or the phone without its first character. For
     * example, a stored "0991234567" matches a sender "+593991234567" through "991234567".
     */
    private void processReceive(Context context, Intent intent){
        Bundle bundle = intent.getExtras();
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBar2);
        if(bundle!= null){
            Object[] pdus = (Object[]) bundle.get("pdus");
            final SmsMessage[] mensajes = new SmsMessage[pdus.length];
            for(int i=0; i<pdus.length; i++){
                mensajes[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String op = mensajes[i].getOriginatingAddress();
                String cuerpo = mensajes[i].getMessageBody().toString();
                String telefono = adata.getPhone();

             /* CAPTURAR EL NUMERO DE TLF */
                if (op.contains(telefono)||op.contains(telefono.substring(1))){
                    // The progress bar is hidden on the first matching message and stays hidden
                    // afterwards.
                    if (progressBar.getVisibility()==ProgressBar.VISIBLE){progressBar.setVisibility(ProgressBar.INVISIBLE);}

                    listas.add(cuerpo);

                    // A fresh array copy of every row so far backs a new adapter, so the list
                    // always shows the full history.
                    String[] listaarray = new String[listas.size()];
                    listaarray = listas.toArray(listaarray);
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(context,R.layout.list_black_text, R.id.list_content, listaarray);
                    ListView listView = (ListView) findViewById(R.id.lista);
                    listView.setAdapter(adapter);
                }
            }
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void processFinish(String output, String methodname) {
        // Replies from any other tagged call are ignored.
        if (methodname.equals("ConsultarUltimasTRX")) {
            progress.cancel();
            // If parsing fails, the rows added before the failure stay and the rest are dropped
            // silently.
            Soap2Json cnv = new Soap2Json(output);
            String json = cnv.convert();
            JSONArray arr = null;
            try {
                arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    agregarMovimiento(arr.getJSONObject(i));
                }

            } catch (Exception ex) {

            }

        }
    }

    /**
     * Adds a row only when the response-code field equals "200". The row joins date, time,
     * reference, value and state with " | ", for example "d | t | r | 5.00 | OK". If any of these
     * fields is missing, the inner catch leaves fila as "" and a blank row is still added. A
     * missing response-code field skips the entry.
     */
    private void agregarMovimiento(JSONObject obj) {
        try {
            if (obj.getString(dws.getMovimientos_CodigoRespuesta()).equals("200")) {
                String fila = "";
                try {
                    fila = obj.getString(dws.getMovimientos_Fecha()) + " | "+
                            obj.getString(dws.getMovimientos_Hora()) + " | " +
                            obj.getString(dws.getMovimientos_Referencia()) + " | " +
                            obj.getString(dws.getMovimientos_Valor()) + " | " +
                            obj.getString(dws.getMovimientos_Estado());
                }catch (Exception ex){}

                listas.add(fila);

                String[] listaarray = new String[listas.size()];
                listaarray = listas.toArray(listaarray);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_black_text, R.id.list_content, listaarray);
                ListView listView = (ListView) findViewById(R.id.lista);
                listView.setAdapter(adapter);
            }
        } catch (Exception ex) {
        }
    }

}
