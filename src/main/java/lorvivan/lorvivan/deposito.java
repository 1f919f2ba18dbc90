/*
 * Lets the user report a bank deposit by choosing a bank account, entering the deposit number,
 * amount and date, and sending it either as a web service call or as an SMS. AccountData decides
 * the channel and supplies the user, password and target phone number, and mapeo supplies the bank
 * names and their ids. The spinner listener sets idBanco, and the send button reads it and clears
 * it again. Web replies come back through processFinish, which reads a response code and shows a
 * toast. SMS replies arrive through a broadcast receiver that is registered in onCreate and
 * unregistered in onDestroy.
 */
package lorvivan.lorvivan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class deposito extends AppCompatActivity implements AsyncResponse {

    /**
     * A single dialog is reused: iniciarProgress shows it before a web send, and processFinish
     * cancels it when the reply arrives.
     */
    private ProgressDialog progress;
    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver receiver;
    /**
     * Clave is read once in onCreate. idBanco holds the id mapped from the selected bank name, and
     * it is empty while the first spinner entry is selected or after a send.
     */
    private String Clave,idBanco;
    private Spinner opciones;
    private AccountData adata;
    private TextView txfecha;
    private EditText txMonto,txNdeposito;
    private conexionws dws;
    private mapeo orm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_deposito);
        Button btnDepo=(Button)findViewById(R.id.btnDeposito);
        ImageButton btnRegresar =(ImageButton)findViewById(R.id.btnRegresardep);
        txfecha=(TextView) findViewById(R.id.txfecha);
        opciones=(Spinner) findViewById(R.id.sp01);
        adata=new AccountData(this);
        Clave=adata.getPassword();

        this.getSupportActionBar().hide();

        // Starts with today's date in dd/MM/yyyy, the same layout the date picker writes, so the
        // split on "/" in the send handler gives day, month and year in that order.
        txfecha.setText(getCurrentTimeStamp());

        progress = new ProgressDialog(this);
        dws = new conexionws();
        orm=new mapeo(deposito.this);



        final Map<String,String> bancos = orm.ObtenerBancos();
        // The map's keys become the spinner labels in the map's iteration order. The listener
        // treats index 0 as "no bank", so the first key acts as the prompt.
        final String[] listaBancos = bancos.keySet().toArray(new String[bancos.size()]);

        ArrayAdapter newAdapter = new ArrayAdapter(getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,listaBancos);


        newAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        opciones.setAdapter(newAdapter);


        try{
            // Incoming SMS broadcasts are watched for as long as the activity lives, so replies to
            // SMS deposits can be shown. Any exception during registration is swallowed.
            IntentFilter intentFilter=new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            receiver=new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context,intent);
                }
            };
            registerReceiver(receiver,intentFilter);
        }
        catch (Exception ex){}

        txfecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(txfecha);
            }


        });

        opciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recolours the shown selection black. The child view may not exist yet, so the
                // call is wrapped in a try.
                try {((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);}catch (Exception ex){}

                // Index 0 leaves idBanco empty, which makes the first check in the send handler
                // reject the deposit.
                if(position != 0)
                    idBanco =bancos.get(listaBancos[position]);
                else
                    idBanco="";


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnDepo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The fields are looked up on each click and kept, so the reset after sending
                    // can clear them.
                    txMonto = (EditText) findViewById(R.id.txMonto);
                    txNdeposito = (EditText) findViewById(R.id.txNdeposito);

                    String fecha = txfecha.getText().toString();
                    String N_deposito =txNdeposito.getText().toString();
                    String Monto = txMonto.getText().toString();

                    String Telefono = adata.getPhone();

                    String parametro = getResources().getString(R.string.PARAMETRO_DEPOSITO);
                    // With "dd/MM/yyyy" the split yields [dd, MM, yyyy]. The SMS joins them as
                    // ddMMyyyy and the web call reorders them as yyyy-MM-dd.
                    String fechaES[] = fecha.split("/");

                    // Space-separated SMS body: parameter keyword, password, bank id, deposit
                    // number, amount and the compact date. It is built before validation but is
                    // only sent in the SMS branch.
                    String msg =parametro+" "+ Clave+" "+ idBanco +" "+ N_deposito+" "+Monto+" "+fechaES[0]+fechaES[1]+fechaES[2];

                    // Checks run in order: bank, deposit number, amount and date. An amount of "0"
                    // gets the amount toast. A non-numeric amount such as "abc" makes parseFloat
                    // throw, and the catch shows "Fallo el envio!".
                    if(idBanco.length() != 0){
                        if(!N_deposito.equals("")){
                            if(!Monto.equals("") && Float.parseFloat(Monto) > 0){

                                // An empty date sends nothing, shows no toast and keeps the
                                // entered fields.
                                if(!fecha.equals("")){   // comprobar datos ingresados

                                    if(adata.isWEB()){
                                        // The dialog is not cancelable, so it stays up until
                                        // processFinish cancels it.
                                        iniciarProgress("Enviando,,,");

                                        AsyncCallWS task =new AsyncCallWS(deposito.this);
                                        // The arguments are the endpoint, namespace, action and
                                        // method name, then the tag "RegistrarDeposito" that
                                        // processFinish switches on, then alternating parameter
                                        // names and values.
                                        task.execute(
                                                dws.getDeposito_url(),
                                                dws.getDeposito_namespace(),
                                                dws.getDeposito_soapaction(),
                                                dws.getDeposito_methodname(),
                                                "RegistrarDeposito",/* nombre metodo al cual se conectara */
                                                dws.getDeposito_usuario(),
                                                ""+adata.getUser(),/*Usuario registrado */
                                                dws.getDeposito_clave(),
                                                ""+Clave,/* Clave Registrada */
                                                dws.getDeposito_codigo(),
                                                ""+idBanco ,/*numero de cuenta seleccionada(valor consultado) */
                                                dws.getDeposito_fecha(),/*fecha del deposito formato aaaa-mm-dd */
                                                fechaES[2]+"-"+fechaES[1]+"-"+fechaES[0],
                                                dws.getDeposito_numero(),
                                                ""+N_deposito,/*numero del deposito */
                                                dws.getDeposito_valor(),
                                                ""+Monto/*valor del deposito */
                                        );
                                    }else{
                                        // In the SMS branch the toast appears before sending, and
                                        // the answer is expected through the SMS receiver.
                                        showToast("Deposito, Realizado. ¡Espere Respuesta!");
                                        SmsManager smsManager = SmsManager.getDefault();
                                        // No sent or delivery intents are passed, so this screen
                                        // does not learn whether the SMS went out.
                                        smsManager.sendTextMessage(Telefono, null, msg, null, null);
                                    }


                                    // The reset runs after either branch but leaves the date as
                                    // entered. idBanco is also cleared directly, so an immediate
                                    // second press is rejected.
                                    txMonto.setText("");
                                    txNdeposito.setText("");
                                    opciones.setSelection(0);
                                    idBanco ="";
                                }

                            }else{
                                showToast("¡Ingrese el monto a depositar!");
                            }
                        }else{
                            showToast("¡Ingrese numero de deposito!");
                        }
                    }else{
                        showToast("¡Selecione el banco y numero de cuenta!");
                    }

                }catch (Exception ex){
                    showToast("Fallo el envio!");
                    ex.printStackTrace();
                }


            }
        });

        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished before the menu is started, so it is not left on the
                // back stack.
                finish();
                Intent intent=new Intent(deposito.this,menu.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Opens a date picker and writes the chosen date into the given view as dd/MM/yyyy.
     */
    private void showDatePickerDialog(final TextView editText) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {


                // The picker's month is zero-based, hence the +1. For example, day 5 with month
                // index 2 becomes "05/03/" followed by the year.
                String selectedDate = twoDigits(day) +"/"+twoDigits(month+1)+"/"+year;
                editText.setText(selectedDate);
            }
        });
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public static String getCurrentTimeStamp(){
        // Uses the same dd/MM/yyyy layout as the picker output, which the send handler depends on.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String currentTimeStamp = dateFormat.format(new Date()); // Find todays date
        return currentTimeStamp;
    }

    private void iniciarProgress(String Mensaje){

        progress.setMessage(Mensaje);
        progress.setProgress(0);
        progress.setCancelable(false);
        progress.show();

    }

    private String twoDigits(int n) {
        // Pads 0–9 to two digits: 7 becomes "07", while 12 stays "12".
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }

    /**
     * Reads the PDUs from an SMS broadcast. For each one whose sender matches the configured
     * phone, the message body is shown in an alert, so a message in several parts opens one alert
     * per part.
     */
    private void processReceive(Context context, Intent intent) {//onReceived
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;

        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            for (int i=0; i < pdus.length; i++) {
                msgs = new SmsMessage[pdus.length];
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                String Origen = msgs[i].getOriginatingAddress();//número del cual estas recibiendo el SMS
                String Cuerpo = msgs[i].getMessageBody().toString();//Texto del SMS

                String Telefono = adata.getPhone();
                // PhoneNumberUtils.compare tolerates formatting differences between the two
                // numbers. Null senders are skipped.
                if (Origen != null && PhoneNumberUtils.compare(Origen, Telefono)) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage(""+Cuerpo);
                    dlgAlert.setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dlgAlert.create().show();
                }

            }
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

    private void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflates the custom toast layout and puts the message into its text view.
        View layout = inflater.inflate(R.layout.toast,(ViewGroup) findViewById(R.id.toast_layout_root));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    private String leer_campo(String xml, String campo) {
        String u="";
        try {
            // The split takes the text after the first match of campo (used as a regex) and cuts
            // it at the first ';', then drops '='. With campo "X", "X=200;Y=1;" gives "200". If
            // campo is missing, indexing past the array throws, the exception is caught and "" is
            // returned.
            u = xml.split(campo)[1].split(";")[0].replace("=", "");
        } catch (Exception e) {
        }
        return u;
    }

    @Override
    public void processFinish(String result, String metodo) {
        // Only the "RegistrarDeposito" tag is handled; other tags are ignored.
        switch (metodo)
        {
            case "RegistrarDeposito":
                progress.cancel();
                // Maps the response code to a message. An unknown code, or "" when the field is
                // missing, falls to the default "Error".
                switch (leer_campo(result, dws.getDeposito_CodigoRespuesta())) {
                    case "200"://Respuesta transaccion
                        showToast("Deposito, Realizado.");
                        break;
                    case "201": {
                        showToast("Error en la Transaccion");
                        break;
                    }
                    case "210": {
                        showToast("No incluir decimales");
                        break;
                    }
                    case "205": {
                        showToast("Saldo Insuficiente");
                        break;
                    }
                    case "300"://Codigo Transaccion invalido
                    {
                        showToast("Transaccion no existe");
                        break;
                    }
                    case "230": {
                        showToast("Valor no permitido");
                        break;
                    }
                    case "400": {
                        showToast("Datos incorrectos");
                        break;
                    }
                    default:
                        showToast("Error");
                }
                break;
            }

    }
}
