/*
 * Sends a package purchase for the operator named in the "operadora" extra. That name picks the
 * header image and, through mapeo, a map from package names to codes that fills the spinner. The
 * send button validates the chosen label and reference number. In web mode it then makes a SOAP
 * call tagged "PAQUETE", and processFinish turns the response code into a toast. Otherwise it
 * texts "code password reference" to the account phone, and an SMS receiver shows any reply from
 * that phone in a dialog. actualizacion and onActivityResult open the Update screen and refill the
 * spinner after a successful update.
 */
package lorvivan.lorvivan;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class paquetes extends AppCompatActivity implements AsyncResponse{
    private ImageButton btnRegresarpaq;
    private Button btnEnviopaq;
    static final int PICK_CONTACT_REQUEST = 1;
    private AccountData account;
    private mapeo orm;
    /**
     * Account password, embedded both in the SMS text and in the web call.
     */
    private String clave = "";

    //Operadoras
    String[] nombres;
    /**
     * Maps each displayed package name to the code that is sent for it.
     */
    Map<String, String> codigosPaquetes;

    //Componentes de la ventana
    private EditText txNumRecarga;
    private TextView txpaqselect;
    private Spinner opciones;

    //Web Service
    private ProgressDialog progress;
    private conexionws dws;
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_paquetes);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        txpaqselect = (TextView) findViewById(R.id.txpaqselect);

        btnEnviopaq = (Button) findViewById(R.id.btnpaquete); //enviar
        opciones = (Spinner) findViewById(R.id.sppaq); //spinner
        btnRegresarpaq = (ImageButton) findViewById(R.id.btnRegresarpaq);

        account = new AccountData(this);
        clave = account.getPassword();

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        String op = getIntent().getStringExtra("operadora");
        ImageView image = (ImageView) findViewById(R.id.imagentitle);

        dws = new conexionws();
        progress = new ProgressDialog(this);

        // An operator name not listed here keeps the layout's default image.
        switch (op) {
            case "CLARO":
                image.setImageDrawable(getResources().getDrawable(R.drawable.claro));
                break;
            case "CNT":
                image.setImageDrawable(getResources().getDrawable(R.drawable.cnt));
                break;
            case "TVCABLE":
                image.setImageDrawable(getResources().getDrawable(R.drawable.tvcable));
                break;
            case "TUENTI":
                image.setImageDrawable(getResources().getDrawable(R.drawable.tuenti));
                break;
            case "MOVISTAR":
                image.setImageDrawable(getResources().getDrawable(R.drawable.movistar));
                break;
            case "DIRECTV":
                image.setImageDrawable(getResources().getDrawable(R.drawable.directv));
                break;
        }

        orm = new mapeo(this);
        codigosPaquetes = orm.paquetes(op);
        nombres = codigosPaquetes.keySet().toArray(new String[0]);

        ArrayAdapter<String> adapterPaquetes =
                new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, nombres);
        adapterPaquetes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        opciones.setAdapter(adapterPaquetes);
        opciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recolors the shown item black; any failure, such as a missing child view, is
                // ignored.
                try {
                    ((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
                } catch (Exception ex) {
                }
                // Position 0 never updates the label, so it keeps its current text, such as
                // "Seleccione" after a reset.
                if (position != 0) {
                    txpaqselect.setText(nombres[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Opens the operator screen without finishing this one.
        btnRegresarpaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(paquetes.this, Operadoras.class);
                startActivity(i);
            }
        });


        btnEnviopaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    txNumRecarga = (EditText) findViewById(R.id.txNumRecarga);//nro

                    String numreferencia = txNumRecarga.getText().toString();
                    String celular = account.getPhone();
                    String mensaje;

                    String paqueteSeleccionado = txpaqselect.getText().toString();
                    // If the label is not a key, such as a placeholder, get returns null and the
                    // message starts with "null". The placeholder checks below stop that before
                    // anything is sent.
                    String cod_paquete = codigosPaquetes.get(paqueteSeleccionado);

                    // For example, code "P10", password "1234" and reference "0991234567" give
                    // "P10 1234 0991234567".
                    mensaje = cod_paquete + " " + clave + " " + numreferencia;

                    // Both placeholder labels and an empty reference number show the same
                    // empty-fields toast.
                    if (!paqueteSeleccionado.equals("PAQUETE SELECCIONADO")) {

                        if (paqueteSeleccionado.equals("Seleccione") || numreferencia.equals("")) {
                            Toast.makeText(getApplicationContext(), "¡No Se Aceptan Campos Vacios!",
                                    Toast.LENGTH_LONG).show();
                        } else {

                            if (account.isWEB()) {
                                iniciarProgress("Enviando Solicitud...");
                                AsyncCallWS ws = new AsyncCallWS(paquetes.this);
                                // After URL, namespace, action, method and the "PAQUETE" tag, the
                                // arguments alternate dws field names with values. These are the
                                // package code, user, password, reference, origin "APP" and a
                                // timestamp. Appending "" turns a null value into the text "null".
                                ws.execute(
                                        dws.getPaquetes_url(),
                                        dws.getPaquetes_namespace(),
                                        dws.getPaquetes_soapaction(),
                                        dws.getPaquetes_methodname(),
                                        "PAQUETE",
                                        dws.getPaquetes_codigoproducto(),
                                        cod_paquete + "",
                                        dws.getPaquetes_usuario(),
                                        account.getUser() + "",
                                        dws.getPaquetes_clave(),
                                        clave + "",
                                        dws.getPaquetes_referencia(),
                                        numreferencia + "",

                                        dws.getPaquetes_origen(),
                                        "APP",
                                        dws.getPaquetes_cliente(),
                                        getCurrentTimeStamp() + ""

                                );
                            } else {

                                // The text goes to the account phone with no sent or delivery
                                // intents, so the toast only confirms the hand-off.
                                SmsManager smgr = SmsManager.getDefault();
                                smgr.sendTextMessage(celular, null, mensaje, null, null);
                                showToast("Solicitud Enviada. ¡Espere Respuesta!");
                            }

                            // The form resets right after dispatch in both modes; a web result
                            // arrives later through processFinish.
                            txNumRecarga.setText("");
                            txpaqselect.setText("Seleccione");
                            opciones.setSelection(0);

                        }
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), "¡No Se Aceptan Campos Vacios!",
                                Toast.LENGTH_LONG);
                        toast.show();
                    }

                } catch (Exception e) {
                    // Any exception in validation or sending ends here with a generic failure
                    // toast.
                    Toast.makeText(getApplicationContext(), "Fallo el envio!",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });

        try {
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    processReceive(context, intent);
                }
            };
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Builds 14 digits: four-digit year, then month, day, 24-hour hour, minute and second, in the
     * device's default time zone.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        String strDate = dateFormat.format(now);
        return strDate;
    }

    /**
     * Asks for confirmation, then opens Update with the field name as the "campo" extra under
     * request code 1, which onActivityResult handles.
     */
    public void actualizacion(final String campo) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle("Desea actualizar los datos?");
        dialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Intent i = new Intent(paquetes.this, Update.class);
                i.putExtra("campo", campo);
                startActivityForResult(i, 1);
            }
        });

        dialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialogBuilder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the one used by actualizacion, is handled.
        if (requestCode == 1) {
            String mensaje;
            if (resultCode == RESULT_OK) {
                // The spinner is reloaded only on RESULT_OK; either outcome then shows a
                // non-cancelable dialog.
                llenarSpinner();
                mensaje = "Actualización Exitosa";
            } else {
                mensaje = "Fallo Actualización";
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage(mensaje)
                    .setCancelable(false).setNeutralButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Rebuilds the map and spinner labels from the no-argument paquetes() call instead of the
     * operator-specific one used in onCreate.
     */
    private void llenarSpinner() {
        codigosPaquetes = orm.paquetes();
        nombres = codigosPaquetes.keySet().toArray(new String[0]);
        ArrayAdapter<String> adapterPaquetes = new ArrayAdapter<String>(this.getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, nombres);
        adapterPaquetes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        opciones.setAdapter(adapterPaquetes);
    }

    private void showToast(String mensaje) {
        // Inflates the custom toast layout and shows the message vertically centered for the long
        // duration.
        View custom_layout = getLayoutInflater().inflate(R.layout.toast, (ViewGroup) findViewById(R.id.toast_layout_root));
        TextView text = (TextView) custom_layout.findViewById(R.id.text);
        text.setText(mensaje);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(custom_layout);
        toast.show();
    }

    private void iniciarProgress(String message) {
        progress.setMessage(message);
        progress.setProgress(0);
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Shows a dialog with the body of each PDU whose sender address contains the full stored
     * phone. Unlike the transactions screen, there is no match without the first character. The OK
     * button only closes the dialog.
     */
    private void processReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            Object[] pdus = (Object[]) bundle.get("pdus");
            final SmsMessage[] mensajes = new SmsMessage[pdus.length];
            for (int i = 0; i < pdus.length; i++) {
                mensajes[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                String op = mensajes[i].getOriginatingAddress();
                String cuerpo = mensajes[i].getMessageBody().toString();

                if (op.contains(account.getPhone())) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    builder.setMessage("" + cuerpo).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    android.app.AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }

        }
    }

    /**
     * Takes the text after the first occurrence of id_campo, up to the next ";", and strips "=".
     * For example, "CodigoRespuesta=200;Msg=OK" gives "200". split treats id_campo as a regular
     * expression. If the field is absent, index 1 does not exist, and the caught exception leaves
     * the result "".
     */
    private String leer_campo(String line, String id_campo) {
        String value = "";
        try {
            value = line.split(id_campo)[1].split(";")[0].replace("=", "");
        } catch (
                Exception ex
                )

        {
        }
        return value;
    }

    @Override
    public void processFinish(String output, String methodname) {
        // Replies with other tags are ignored; this one also closes the progress dialog opened by
        // iniciarProgress.
        if (methodname.equals("PAQUETE")){
            progress.cancel();
            String codigo_respuesta = leer_campo(output, dws.getPaquetes_CodigoRespuesta());

            // "200" means success; any code not listed, including "" from a missing field, shows a
            // generic "Error".
            if (codigo_respuesta.equals("200")) {
                showToast("Recarga Exitosa");
            } else {
                switch (codigo_respuesta) {
                    case "201":
                        showToast("Error en la Transaccion");
                        break;
                    case "210":
                        showToast("No incluir decimales");
                        break;
                    case "205":
                        showToast("Saldo Insuficiente");
                        break;
                    case "300":
                        showToast("Transaccion no existe");
                        break;
                    case "230":
                        showToast("Valor no permitido");
                        break;
                    case "400":
                        showToast("Datos incorrectos");
                        break;
                    default:
                        showToast("Error");

                }
            }//fin de else
        }
    }
}
