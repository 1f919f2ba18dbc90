/*
 * Submits prepaid top-ups for several operators and shows the replies. Each operator button reads
 * an amount field (txv…) and a number field (tx…), looks up the operator id through mapeo using
 * the account's web flag, and passes them to sendSms. sendSms validates the input and then either
 * calls the web service through AsyncCallWS, whose reply comes back to processFinish, or asks
 * whether to print and then either starts Load for a result or sends an SMS to the account's
 * phone. An SMS receiver registered in onCreate and unregistered in onDestroy shows texts from
 * that phone in a dialog, and both print paths end in PrintTest.
 */
package lorvivan.lorvivan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements AsyncResponse so that AsyncCallWS can hand the web service reply and its method tag
 * back to processFinish.
 */
public class recargas extends AppCompatActivity implements AsyncResponse{
    String sms;
    private LinearLayout cntlayout;
    private LinearLayout clarolayout;
    private LinearLayout tuentilayout;
    private LinearLayout movistarlayout;
    private LinearLayout directvlayout;
    private LinearLayout tvcablelayout;

    private EditText txNumRecarga;
    private EditText txvClaro;
    private EditText txClaro;
    private EditText txvDirectv;
    private EditText txDirectv;
    private EditText txvCable;
    private EditText txCable;
    private EditText txvMovistar;
    private EditText txMovistar;
    private EditText txvtuenti;
    private EditText txTuenti;
    private EditText txvCnt;
    private EditText txCnt;

    private String requestCode;
    float valor;
    /**
     * Used both as the "requestCode" extra given to Load and as the request code that
     * onActivityResult matches.
     */
    private static final int ENVIO_RECARGA = 3;
    private TextView title;
    private TextView txpaqselect;
    private mapeo orm;
    Map<String,String>paquetes;
    String[] nombres;
    private AccountData adata;
    private String Clave="";


    Handler handler = null;
    private List<CatalogoServicios> listaServicios;
    private AccountData account;
    private LinkedList servicios;
    private BluetoothAdapter bAdapter;
    private BroadcastReceiver receiver;
    /**
     * Holds the account's web flag, read once in onCreate; it chooses which operator ids
     * obtenerIdOperadora returns, and sendSms compares against ids looked up with the same flag.
     */
    private boolean b=false;
    private String clave="";
    private conexionws dws;
    public static boolean checkState=true;



    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, so these two calls must
        // keep this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_recargas);
        getSupportActionBar().hide();


        Button buttonClaro = (Button) findViewById(R.id.btnRClaro);
        Button btnDirectv = (Button) findViewById(R.id.btnRDirectv);
        Button btnCnt = (Button) findViewById(R.id.btnReCnt);
        Button btnCable = (Button) findViewById(R.id.btnRCable);
        Button btnMovistar = (Button) findViewById(R.id.btnRMovistar);
        Button btnTuenti = (Button) findViewById(R.id.btnRTuenti);
        ImageButton btn = (ImageButton) findViewById(R.id.btnRegresar);
        TextView textView = (TextView) findViewById(R.id.textView);
        txpaqselect=(TextView)findViewById(R.id.txpaqselect);
        // The password and web flag are read here once and kept for every later request this
        // screen builds.
        account=new AccountData(this);
        clave = account.getPassword();
        b=account.isWEB();
        dws = new conexionws();

        //INICIALIZANDO LAYOUTS
        clarolayout = (LinearLayout) findViewById(R.id.clarolayout);
        movistarlayout = (LinearLayout) findViewById(R.id.movistarlayout);
        cntlayout = (LinearLayout) findViewById(R.id.cntlayout);
        tuentilayout = (LinearLayout) findViewById(R.id.tuentilayout);
        directvlayout = (LinearLayout) findViewById(R.id.directvlayout);
        tvcablelayout = (LinearLayout) findViewById(R.id.tvcablelayout);

        orm=new mapeo(this);
        paquetes=orm.paquetes(requestCode);
        Set<String> keys=paquetes.keySet();
        nombres=keys.toArray(new String[0]);

        adata=new AccountData(this);
        Clave = adata.getPassword();
        getSupportActionBar().hide();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(recargas.this,menu.class );
                startActivity(intent);

            }
        });

        // This local mapeo hides the field of the same name, and the click listeners below capture
        // this instance rather than the field.
        mapeo orm = new mapeo(this);
        servicios=new LinkedList();
        listaServicios = orm.obtenerServicios(adata.isWEB());
        // Turns each catalogue entry into a GeneralSpinner that pairs the service id with its
        // display name.
        for(int i=0; i< listaServicios.size();i++){
            CatalogoServicios catalogoServicios=listaServicios.get(i);
            String nombre=catalogoServicios.getS_NameServicios();
            servicios.add(new GeneralSpinner((catalogoServicios.getI_IdServicios()),nombre));

        }

        // Each operator button follows the same steps: it looks up its two fields on click, gets
        // the operator id, and calls sendSms. Any exception thrown along the way, including from
        // the lookup, ends as a "Fallo el envio!" toast.
        buttonClaro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txvClaro = (EditText) findViewById(R.id.txvclaro);
                    txClaro = (EditText) findViewById(R.id.txClaro);
                    String keyIdClaro = orm.obtenerIdOperadora("CLARO", b);
                    sendSms(keyIdClaro, txvClaro, txClaro);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),"Fallo el envio!",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        // For this operator the number field holds a smart card number, which sendSms requires to
        // be exactly 12 characters long.
        btnDirectv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    txvDirectv = (EditText) findViewById(R.id.txvDirectv);
                    txDirectv = (EditText) findViewById(R.id.txDirectv);
                    String keyIdDirectv = orm.obtenerIdOperadora("DIRECTV", b);
                    sendSms(keyIdDirectv, txvDirectv, txDirectv);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(),"Fallo el envio!",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        btnCnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    txvCnt = (EditText) findViewById (R.id.txvCnt );
                    txCnt = (EditText) findViewById (R.id.txCnt);
                    String keyIdOperadoraSend = orm.obtenerIdOperadora ( "CNT",b);
                    sendSms ( keyIdOperadoraSend, txvCnt, txCnt );
                } catch(Exception e){
                    Toast.makeText ( getApplicationContext (), "Fallo el envio!",
                            Toast.LENGTH_LONG ).show ();
                    e.printStackTrace ();
                }
            }
        });

        btnCable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    txvCable = (EditText) findViewById (R.id.txvCable );
                    txCable = (EditText) findViewById (R.id.txCable);
                    String keyIdOperadoraSend = orm.obtenerIdOperadora ( "TVCABLE",b);
                    sendSms ( keyIdOperadoraSend, txvCable, txCable );
                } catch(Exception e){
                    Toast.makeText ( getApplicationContext (), "Fallo el envio!",
                            Toast.LENGTH_LONG ).show ();
                    e.printStackTrace ();
                }
            }
        });

        btnMovistar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    txvMovistar = (EditText) findViewById (R.id.txvMovistar);
                    txMovistar = (EditText) findViewById (R.id.txMovistar);
                    String keyIdOperadoraSend = orm.obtenerIdOperadora ( "MOVISTAR",b);
                    sendSms ( keyIdOperadoraSend, txvMovistar, txMovistar );
                } catch(Exception e){
                    Toast.makeText ( getApplicationContext (), "Fallo el envio!",
                            Toast.LENGTH_LONG ).show ();
                    e.printStackTrace ();
                }
            }
        });

        btnTuenti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    txvtuenti = (EditText) findViewById (R.id.txvtuenti );
                    txTuenti = (EditText) findViewById (R.id.txTuenti );
                    String keyIdOperadoraSend = orm.obtenerIdOperadora ("TUENTI",b);
                    sendSms ( keyIdOperadoraSend, txvtuenti, txTuenti );
                } catch(Exception e){
                    Toast.makeText ( getApplicationContext (), "Fallo el envio!",
                            Toast.LENGTH_LONG ).show ();
                    e.printStackTrace ();
                }
            }
        });

        // The receiver is registered at runtime for incoming SMS broadcasts; an exception here is
        // swallowed so the screen still opens without reply dialogs.
        try {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            this.registerReceiver(receiver, filter);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    /*
    * Validates the number and amount, then sends the top-up through the web service
    * or by SMS...
    * */

    private void sendSms(String operadora, EditText txValor, EditText txNumero) {

        String numero = txNumero.getText().toString();
        String txvalor = txValor.getText().toString();
        String delNumber = account.getPhone();

        // If parsing fails, for example on an empty or non-numeric entry, valor stays 0 and the
        // request falls through to the "Ingrese el Valor a Recargar" toast.
        float valor=0;

        try {
            valor = Float.parseFloat(txvalor);
        }catch (Exception e){

        }

        // Checks run in this order: the smart-card operator needs exactly 12 characters and every
        // other operator needs 10, e.g. "0991234567". The amount is only checked once the length
        // passes. length() counts characters, not digits.
        if(operadora.equals(orm.obtenerIdOperadora("DIRECTV",b)) && numero.length()!=12){
            showToast("Numero Smart Card Incorrecto");
        }
        else if (numero.length()!=10 && !operadora.equals(orm.obtenerIdOperadora("DIRECTV",b))){
            showToast("Numero Celular Incorrecto");
        }
        else if(valor>0) {
            // The web flag is read again here rather than taken from b. The arguments are URL,
            // namespace, SOAP action and method name, then the tag "RECARGA" that processFinish
            // tests for, then name/value pairs. The float is turned into text, so an entry of "5"
            // is sent as "5.0".
            if(adata.isWEB()){
                AsyncCallWS task=new AsyncCallWS(this);
                task.execute(dws.getRecargas_url(),dws.getRecargas_namespace(),dws.getRecargas_soapaction(),dws.getRecargas_methodname(),"RECARGA",dws.getRecargas_operadora(),operadora+"",dws.getRecargas_usuario(),adata.getUser()+"",dws.getRecargas_clave(),Clave+"",dws.getRecargas_referencia(),numero+"",dws.getRecargas_valorrecarga(),valor+"",dws.getRecargas_origen(),"APP", dws.getRecargas_cliente(),getCurrentTimeStamp()+"");
            }else {
                // The SMS text is the operator id, password, number and amount joined by single
                // spaces; the amount again uses float formatting, such as "5.0".
                String mess = operadora + " " + Clave + " " + numero + " " + valor;

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                alertDialogBuilder.setTitle("Imprimir");

                // Setting Dialog Message
                alertDialogBuilder.setMessage("Desea Imprimir Recibo").setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        envioSMS(mess,true);
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // close the dialog and send the SMS without printing
                        dialog.cancel();
                        envioSMS(mess,false);
                    }
                });


                // Showing Alert Message
                alertDialogBuilder.create().show();

            }

            // The fields are cleared as soon as the request is dispatched, before any reply or
            // dialog choice; mess has already captured their values.
            txValor.setText("");
            txNumero.setText("");

        }else{
            showToast("Ingrese el Valor a Recargar");
        }
    }


    /**
     * Builds a 14-digit local-time stamp, year down to seconds, with no separators; if formatting
     * throws, it returns null, which callers concatenate as the text "null".
     */
    public static String getCurrentTimeStamp(){
        try {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String currentTimeStamp = dateFormat.format(new Date()); // Find todays date

            return currentTimeStamp;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }


    /**
     * The parameter b hides the web-flag field. When printing, Load gets the message plus a space,
     * then the timestamp followed directly by the password with no space between them. Otherwise
     * the plain message goes to the account's phone without sent or delivery intents, so the only
     * feedback is a later SMS caught by the receiver.
     */
    private void envioSMS(String mess,boolean b){
        String Tiempo=getCurrentTimeStamp()+Clave;
        if(b){
            Intent pass = new Intent(recargas.this,Load.class);
            pass.putExtra("requestCode", ENVIO_RECARGA);
            pass.putExtra("SMS",mess+" "+Tiempo);
            startActivityForResult ( pass, ENVIO_RECARGA );}
        else{
            String delNumber = adata.getPhone();
            SmsManager.getDefault().sendTextMessage(delNumber, null, mess, null, null);
            showToast("Solicitud Enviada. \uFFFDEspere Respuesta!");
        }

    }
    /**
     * Inflates the custom toast layout and shows its text centred vertically for the long
     * duration.
     */
    private void showToast(String a){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(a);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    private void processReceive(Context ctx, Intent intent) {
        Bundle bundle = intent.getExtras();
        txvClaro = (EditText) findViewById(R.id.txvclaro);
        txClaro = (EditText) findViewById(R.id.txClaro);
        txvDirectv = (EditText) findViewById(R.id.txvDirectv);
        txDirectv= (EditText) findViewById(R.id.txDirectv);
        txvCable= (EditText) findViewById(R.id.txvCable);
        txCable= (EditText) findViewById(R.id.txCable);
        txvMovistar= (EditText) findViewById(R.id.txvMovistar);
        txMovistar= (EditText) findViewById(R.id.txMovistar);
        txvtuenti= (EditText) findViewById(R.id.txvtuenti);
        txTuenti= (EditText) findViewById(R.id.txTuenti);
        txvCnt= (EditText) findViewById(R.id.txvCnt);
        txCnt= (EditText) findViewById(R.id.txCnt);
        if (bundle != null) {
            // Each entry in "pdus" is decoded on its own, so a message that arrives in several
            // parts produces one dialog per part.
            Object[] pdusArr = (Object[]) bundle.get("pdus");

            for (int n = 0; n < pdusArr.length; n++) {
                SmsMessage curMsg = SmsMessage.createFromPdu((byte[]) pdusArr[n]);
                String fromAddress = curMsg.getOriginatingAddress();
                String messBody = curMsg.getMessageBody().toString();

                //codigo telefono del remitente del sms
                String delNumber = account.getPhone();
                // PhoneNumberUtils.compare matches the sender to the account phone while
                // tolerating formatting differences; messages from any other number are ignored.
                if (fromAddress != null && delNumber != null && PhoneNumberUtils.compare(fromAddress, delNumber)) {
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(ctx);
                    // Setting Dialog Message
                    alertDialogBuilder.setMessage(messBody + "").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    // Showing Alert Message
                    alertDialogBuilder.create().show();
                }
            }
        }

    }

    /**
     * Handles the result from Load: on RESULT_OK its "Response" text is passed to PrintTest as
     * "message", and RESULT_CANCELED is reported as a timeout.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        String resp;

        if(requestCode==ENVIO_RECARGA)
        {

            if (resultCode==RESULT_OK)
            {
                resp=intent.getStringExtra("Response");

                Intent pass = new Intent(this,PrintTest.class);
                pass.putExtra("message", resp);
                startActivity ( pass);
            }
            else if(resultCode==RESULT_CANCELED)
            { Toast.makeText(getApplicationContext(), "ERROR TIEMPO DE ESPERA SUPERADO", Toast.LENGTH_LONG).show();}
        }
    }

    /**
     * Returns the text after the first match of campo up to the next ';', with every '=' removed.
     * For example, with dato "codigo=200;recibo=77;" and campo "codigo", parts[1] is "=200" and
     * the result is "200". split treats campo as a regular expression, and a missing field or any
     * other failure yields "".
     */
    private String leer_campo(String dato,String campo){
        String aux="";
        try {
            String[] parts = dato.split(campo);
            String[] parts2 = parts[1].split(";");
            aux=parts2[0].replace("=","");

        }catch (Exception e){}
        return aux;
    }
    /**
     * Only replies tagged "RECARGA" are handled. The response code is mapped to a toast, and a
     * missing code (the empty string) or an unlisted one shows "Error".
     */
    @Override
    public void processFinish(String dato, String metodo) {
        if(metodo.equals("RECARGA")){
            String codigo=leer_campo(dato,dws.getRecargas_CodigoRespuesta());
            switch (codigo){
                // On code 200 the receipt field is read and the user is asked whether to print it;
                // declining just confirms success.
                case "200":String aux = leer_campo(dato,dws.getRecargas_Recibo());
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Recarga Exitosa");
                    // The receipt text is held in a final copy so the anonymous listener can use
                    // it.
                    final String finalAux = aux;
                    alertDialogBuilder.setMessage("Recarga Exitosa Desea Imprimir Recibo").setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            imprimir(finalAux);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            showToast("Recarga Exitosa");
                        }
                    });
                    alertDialogBuilder.create().show();
                    break;
                case "205":showToast("Saldo Insuficiente");
                    break;
                case "210":showToast("No incluir decimales");
                    break;
                case "201":showToast("Error en la Transaccion");
                    break;
                case "230":showToast("Valor no permitido");
                    break;
                case "300":showToast("Transaccion no existe");
                    break;
                case "400":showToast("Datos incorrectos");
                    break;
                default:showToast("Error");

            }

        }

    }
    /**
     * Opens PrintTest with the receipt text under "message", the same extra that onActivityResult
     * uses.
     */
    private void imprimir(String dato) {
        Intent pass = new Intent(this,PrintTest.class);
        pass.putExtra("message", dato);
        startActivity ( pass);
    }

    }
