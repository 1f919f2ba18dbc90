/*
 * Builds a form for one service from the local field catalog, sends a balance query for the
 * entered reference, and then lets the user pay the amount found. Each request goes one of two
 * ways, chosen by conDatos: to a SOAP web service through AsyncCallWS, with the answer arriving in
 * processFinish, or as a semicolon-separated SMS text handed to the Load activity, with the answer
 * arriving in onActivityResult. A query fills the amount, debt, commission and name fields and
 * stores codigoUnico and the server transaction code, which the payment later sends back, so a
 * query must come before a payment. A background thread polls the printer state every 500 ms and
 * shows it; onCreate turns Bluetooth on and onDestroy stops the thread and turns Bluetooth off.
 */
package lorvivan.lorvivanVF;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.smartdevicesdk.printer.PrintService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so that AsyncCallWS can return web service replies to processFinish,
 * tagged with the method name given as the fifth execute argument.
 */
public class consultar extends AppCompatActivity implements AsyncResponse {

    /**
     * Request code for the SMS query sent through Load; onActivityResult tells it apart from
     * ENVIO_PAGO (2) by this value.
     */
    static final int LOAD_QUERY_REQUEST = 1;

    private EditText tv_valor;
    private TextView tv_comision;
    private TextView tv_deuda;
    private TextView tv_nombre;
    private ImageButton btnRegresar;
    private Button btn_consultar;
    /**
     * Position of the catalog field whose referencia flag is 1. Each input view gets its position
     * as its view id, so consultar reads the reference with findViewById(ref). If several fields
     * are flagged the last one wins; if none is flagged it stays 0.
     */
    private int ref;
    private AccountData account;
    private List<CatalogoServiciosCampos> listaCampos;
    private MapeoSingleton orm;
    private BluetoothAdapter bAdapter;
    /**
     * Static, so it is shared by every instance of this screen. The polling thread only posts
     * updates while it is true, and nothing in this class sets it back to true after a disconnect
     * sets it to false.
     */
    public static boolean checkState = true;
    private Button btn_pagar;
    /**
     * Amount placed in the PAGOCNS text after a cancelled SMS payment; the pay dialog reads the
     * amount into its own local variable of the same name.
     */
    private String valor = "0";
    private static final int ENVIO_PAGO = 2;
    private String clave;
    private String title;
    private int idServicio;
    private String referencia;
    private conexionws dws;
    /**
     * Per-query id from getCurrentTimeStamp, sent with the query and the payment; an SMS reply is
     * only shown when its CodigoUnico equals this value.
     */
    private String codigoUnico;
    /**
     * Transaction code from the last successful query, sent back with the payment.
     */
    private String CodigoTransacionServer;
    /**
     * Extra field values joined with "|" in position order, rebuilt by every consultar call and
     * also sent with the payment.
     */
    private String camposAdicionales;
    /**
     * Highest field position in the catalog; consultar walks positions 1 through this value.
     */
    private int cantcampos = 0;
    private TextView tv_title;
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    private ProgressDialog progress;
    /**
     * True when requests go through the web service, false when they go by SMS through Load.
     */
    private boolean conDatos = false;
    private TextView information;
    private String SmS;
    private EditText et_email;
    TextView textView_state;
    private long idPago;
    Handler handler = null;
    private Thread tv_update;
    /**
     * For each spinner position, a map from the label shown in the spinner to the value sent to
     * the server.
     */
    Map<Integer, Map<String,String>> mapaspinner = new HashMap<Integer, Map<String,String>>();


    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_consultar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getSupportActionBar().hide();
        dws = new conexionws();
        // getDefaultAdapter returns null on a device without Bluetooth, so bAdapter is checked
        // before enable here and before disable in onDestroy.
        bAdapter = BluetoothAdapter.getDefaultAdapter();
        progress = new ProgressDialog(this);

        if (bAdapter != null)
            bAdapter.enable();

        // Missing extras leave clave and title null and idServicio 0, which then selects the
        // catalog fields for service 0.
        try{
            Intent intent = getIntent();
            clave = intent.getStringExtra("Clave");
            title = intent.getStringExtra("title");
            idServicio = intent.getIntExtra("id", 0);
        } catch(Exception e){

        }
        account = AccountData.getInstance(this);
        btnRegresar = findViewById(R.id.btnRegresar);
        orm = MapeoSingleton.getInstance(this);
        LinearLayout layout;

        tv_valor = findViewById(R.id.tv_valor);
        btn_pagar = findViewById(R.id.pagar);
        tv_comision = findViewById(R.id.tv_comision);
        tv_deuda = findViewById(R.id.tv_deuda);
        tv_nombre = findViewById(R.id.tv_nombre);
        btn_consultar = findViewById(R.id.btn_consultar);
        btn_consultar.setEnabled(true);
        tv_title = findViewById(R.id.tv_title);
        information = findViewById(R.id.information);

        tv_title.setText(title);
        et_email =  findViewById(R.id.email);

        btn_consultar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                consultar();
            }
        });

        textView_state = findViewById(R.id.textView_state);
        // The catalog fields must be loaded before the form loop below and before any query, since
        // both walk listaCampos.
        listaCampos = orm.obtenerCampos(idServicio);
        conDatos = account.isWEB();

        // In SMS mode, a service that has no SMS route asks to switch to internet; "Si" switches
        // both this screen and the stored account setting, "No" closes the screen.
        if(!conDatos){
            if(!orm.ServicioSMS(idServicio)){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("");
                builder.setMessage("Este servicio solo esta disponible a travez de internet. Quiere continuar?")
                        .setCancelable(false)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                conDatos = true;
                                account.setWEB(true);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                consultar.this.finish();
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

                if(conDatos){
                    try {
                        setMobileDataEnabled(this, true);
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        layout = findViewById(R.id.root_layout);


        CatalogoServiciosCampos campos;
        layout.setOrientation(LinearLayout.VERTICAL);

        // Builds one horizontal row per catalog field. The row weight sum is 10, so the label
        // (weight 4) takes 40% of the width and the input (weight 6) takes 60%.
        for (int i = 0; i < listaCampos.size(); i++){
            campos = listaCampos.get(i);

            // Tracks the largest position, e.g. fields at positions 1, 2 and 5 give cantcampos 5.
            if(campos.getPosicion()>cantcampos){
                cantcampos = campos.getPosicion();
            }

            if(campos.getReferencia() == 1){
                ref = campos.getPosicion();
            }

            LinearLayout l = new LinearLayout(this);
            l.setWeightSum(10);
            l.setGravity(Gravity.CENTER);
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                    1));

            TextView tl = new TextView(this);
            tl.setGravity(Gravity.CENTER);
            tl.setTypeface(tl.getTypeface(), Typeface.BOLD);
            tl.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT,
                    4));
            tl.setText(campos.getEtiqueta());
            tl.setTextColor(Color.parseColor("#000000"));
            l.addView(tl);

            // A datosadicionales value of 0 gives a free text field; any other value gives a
            // spinner. consultar only reads a spinner when the value is exactly 1.
            if(campos.getDatosadicionales()==0) {
                EditText et = new EditText(this);
                // The view id is the field position; consultar and the reference lookup find the
                // input again by this id.
                et.setId(campos.getPosicion());
                et.setTextColor(Color.parseColor("#000000"));
                et.setTextSize(16.0f);
                et.setGravity(Gravity.CENTER);
                et.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT,
                        6));
                l.addView(et);
            } else {
                Spinner spinner = new Spinner(this);
                spinner.setId(campos.getPosicion());
                spinner.setGravity(Gravity.CENTER);
                spinner.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT,
                        6));

                // The keys of this map become the spinner items, and consultar maps the selected
                // label back to its value through mapaspinner; the item order follows the key
                // order of the returned map.
                Map<String,String> mapa = orm.SpinnerCampos(idServicio+"",campos.getPosicion()+"");
                mapaspinner.put(campos.getPosicion(), mapa);
                String[] items = mapa.keySet().toArray(new String[0]);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                        android.R.layout.simple_spinner_dropdown_item,
                        items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dropdwon));
                l.addView(spinner);
            }
            layout.addView(l);
        }

        btn_pagar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(consultar.this);
                builder.setTitle("Pagar");
                builder.setMessage("Esta seguro de pagar")
                        .setCancelable(false)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The printer service is set up on the first confirmed payment,
                                // when PrintService.pl() still returns null.
                                if(PrintService.pl() == null) PrintService.PrinterInit(0, consultar.this, PrintTest.mhandler, handler);

                                String valor = tv_valor.getText().toString();
                                // The payment is saved locally with status 0 before it is sent;
                                // processFinish updates it to 1 on a 200 reply.
                                idPago = orm.registrarPago(codigoUnico, CodigoTransacionServer, idServicio, referencia, valor, consultar.getCurrentTime(),0);

                                String valorActual = tv_valor.getText().toString();
                                if(conDatos){
                                    iniciarprogress("Realizando Pago...");
                                    AsyncCallWS wst = new AsyncCallWS(consultar.this);
                                    // Arguments are URL, namespace, SOAP action, method, the tag
                                    // "Pago_Servicios" that processFinish receives as metodo, and
                                    // then pairs of parameter name and value.
                                    wst.execute(dws.getConsultapago_url(),
                                            dws.getConsultapago_namespace(),
                                            dws.getConsultapago_soapaction(),
                                            dws.getConsultapago_methodname(),
                                            "Pago_Servicios",
                                            dws.getConsultapago_usuario(),account.getUser()+"",
                                            dws.getConsultapago_clave(),clave+"",
                                            dws.getConsultapago_referencia(),referencia+"",
                                            dws.getConsultapago_codigoproducto(), idServicio+"",
                                            dws.getConsultapago_origen(), "APP",
                                            dws.getConsultapago_cliente(), codigoUnico+"",
                                            dws.getConsultapago_valor(), valorActual+"",
                                            dws.getConsultapago_nombre(), "",
                                            dws.getConsultapago_apellido(), "",
                                            dws.getConsultapago_identificacion(),"",
                                            dws.getConsultapago_direccion(), "",
                                            dws.getConsultapago_codigo(), CodigoTransacionServer+"",
                                            dws.getConsultapago_adicional(), camposAdicionales+"");
                                } else {
                                    // The payment SMS is
                                    // PAGO;clave;codigoUnico;idServicio;referencia;transaction
                                    // code;amount;email, all taken from the last query and the
                                    // current screen.
                                    String SmS = "PAGO;"+clave+";"+codigoUnico+";"+idServicio+";"+referencia+";"+CodigoTransacionServer+";"+valorActual+";"+et_email.getText().toString();
                                    Intent intent = new Intent(consultar.this, Load.class);
                                    intent.putExtra("idPago", idPago);
                                    intent.putExtra("requestCode", ENVIO_PAGO);
                                    intent.putExtra("SMS", SmS);
                                    // Load reports back to onActivityResult under ENVIO_PAGO.
                                    startActivityForResult(intent, ENVIO_PAGO);
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnRegresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                consultar.this.finish();
            }
        });

        // Polls the printer state and shows it; opens printer settings when the connection is lost.
        // It runs until onDestroy interrupts it.
        tv_update = new Thread() {
            // Each pass sleeps 500 ms and then posts one state check. While checkState is false
            // the loop keeps running without sleeping or posting, until it is interrupted.
            public void run() {
                while (!isInterrupted()) {
                    if(checkState) {
                        try {
                            sleep(500);
                        } catch (InterruptedException e) {
                            // An interrupt during sleep clears the interrupted flag, so returning
                            // here ends the thread; continuing would loop forever.
                            return; // onDestroy: the screen is closed
                        }

                        // Views may only be changed on the UI thread, so the check runs as a
                        // Runnable posted to textView_state.
                        textView_state.post(new Runnable() {
                            public void run() {
                                if (PrintService.pl() == null) return;

                                // State 3 shows Conectado, state 2 shows Conectando, states 4 and
                                // 5 show Desconectado and open printer settings, and any other
                                // state shows Desconectado only.
                                if (PrintService.pl().getState() == 3) {
                                    textView_state.setText("Conectado");
                                } else if (PrintService.pl().getState() == 2) {
                                    textView_state.setText("Conectando");
                                } else if (PrintService.pl().getState() == 4 ||
                                        PrintService.pl().getState() == 5) {
                                            // checkState is cleared before the settings screen
                                            // starts so that later ticks do not start it again.
                                            checkState = false;
                                            textView_state.setText("Desconectado");
                                            Intent intent = new Intent();
                                            intent.setClass(consultar.this, PrintSetting.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            startActivity(intent);
                                } else {
                                    textView_state.setText("Desconectado");
                                }
                            }
                        });
                    }
                }
            }
        };
        tv_update.start();
    }

    /**
     * Uses reflection to read the private mService field of ConnectivityManager and call its
     * setMobileDataEnabled(boolean). If the field or method is absent, one of the declared
     * exceptions is thrown and onCreate prints its stack trace.
     */
    private void setMobileDataEnabled(Context context, boolean enabled)
            throws InvocationTargetException, IllegalAccessException,
            ClassNotFoundException, NoSuchFieldException, NoSuchMethodException {
        final ConnectivityManager conman = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final Class conmanClass = Class.forName(conman.getClass().getName());
        final Field iConnectivityManagerField = conmanClass
                .getDeclaredField("mService");
        iConnectivityManagerField.setAccessible(true);
        final Object iConnectivityManager = iConnectivityManagerField.get(conman);
        final Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
        final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
        setMobileDataEnabledMethod.setAccessible(true);

        setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
    }

    /**
     * The dialog cannot be dismissed by the user; processFinish closes it when a web reply
     * arrives.
     */
    private void iniciarprogress(String msg){
        progress.setMessage(msg);
        progress.setProgress(0);
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Clears the previous result fields, reads the reference from the field at position ref, and
     * takes a new codigoUnico, so results from an earlier query are not shown under a new one.
     */
    private void consultar() {
        camposAdicionales = "";
        tv_nombre.setText("");
        tv_deuda.setText("");
        tv_comision.setText("");
        et_email.setText("");
        tv_valor.setText("");
        information.setText("");

        // The view at position ref is read as an EditText, so the reference field must be a free
        // text field and not a spinner.
        EditText v_ref = findViewById(ref);
        referencia = v_ref.getText().toString();
        codigoUnico = getCurrentTimeStamp();

        if(conDatos)
        {
            iniciarprogress("Consultando ...");

            // Appends one value plus "|" for each position from 1 to cantcampos, or just "|" when
            // no field has that position. For example, fields at positions 1 and 3 holding A and B
            // give "A||B|". Fields at position 0 are left out.
            for(int i=1;i<cantcampos+1;i++){
                String valorcampoadicional = "";
                for (int j = 0; j < listaCampos.size(); j++) {
                    CatalogoServiciosCampos campos = listaCampos.get(j);
                    if(campos.getPosicion()==i){

                        if(campos.getDatosadicionales()==1) {

                            Spinner sp = findViewById(i);
                            // The selected spinner label is turned into its server value through
                            // the map kept for this position.
                            valorcampoadicional = mapaspinner.get(campos.getPosicion()).get(sp.getSelectedItem().toString());

                        } else {

                            EditText et = findViewById(i);
                            valorcampoadicional = et.getText().toString();
                        }
                    }
                }

                camposAdicionales += valorcampoadicional + "|";
            }

            Log.v("Camposadicionales",camposAdicionales);

            AsyncCallWS wst = new AsyncCallWS(this);
            // The tag "Consulta_Servicios" routes the reply in processFinish. The product code
            // name is taken from the payment getter getConsultapago_codigoproducto.
            wst.execute(dws.getConsulta_url(),
                        dws.getConsulta_namespace(),
                        dws.getConsulta_soapaction(),
                        dws.getConsulta_methodname(),
                        "Consulta_Servicios",
                        dws.getConsulta_usuario(), account.getUser()+"",
                        dws.getConsulta_clave(), clave+"",
                        dws.getConsulta_referencia(),referencia+"",
                        dws.getConsultapago_codigoproducto(), idServicio+"",
                        dws.getConsulta_origen(), "APP",
                        dws.getConsulta_cliente(), codigoUnico+"",
                        dws.getConsulta_adicional(), camposAdicionales+"");

        } else {
            // The query SMS is CNS;clave;codigoUnico;idServicio;referencia.
            String SmS = "CNS;"+clave+";"+codigoUnico+";"+idServicio+";"+referencia;
            Intent intent = new Intent(this, Load.class);
            intent.putExtra("SMS", SmS);
            intent.putExtra("requestCode", LOAD_QUERY_REQUEST);
            startActivityForResult(intent, LOAD_QUERY_REQUEST);
        }
    }

    /**
     * Formats the current time as year, month, day, minutes, seconds and milliseconds padded to
     * four digits, 16 characters in all; it is used as codigoUnico.
     */
    public static String getCurrentTimeStamp(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddmmssSSSS");
        return dateFormat.format(new Date());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An SMS query reply is used only when it succeeded, the screen is still in SMS mode and
        // the reply's CodigoUnico matches the current query, so replies to earlier queries are
        // dropped.
        if(requestCode == LOAD_QUERY_REQUEST){
            if(resultCode == Activity.RESULT_OK && !conDatos){
                String result = data.getStringExtra("Response");
                String codigoUnicoE = data.getStringExtra("CodigoUnico");
                String[] resultArray = result.split(";");
                if(codigoUnicoE.equals(codigoUnico)){
                    // A reply with fewer than 8 fields is ignored.
                    if(resultArray.length<8) return;
                    // When field 0 is CNS: field 2 is the abono flag (1 lets the amount be
                    // edited), field 3 is the amount, 4 is the transaction code, 5 the debt, 6 the
                    // commission and 7 the name.
                    if(resultArray[0].equals("CNS"))
                    {

                        if(Integer.parseInt(resultArray[2])==1){
                            tv_valor.setEnabled(true);
                            tv_valor.requestFocus();
                        } else {
                            et_email.requestFocus();
                        }

                        tv_valor.setText(resultArray[3]);
                        tv_valor.setTextColor(Color.BLACK);

                        btn_pagar.setEnabled(true);
                        btn_pagar.setTextColor(Color.BLACK);

                        et_email.setEnabled(true);

                        CodigoTransacionServer = resultArray[4];
                        tv_deuda.setText(resultArray[5]);
                        tv_comision.setText(resultArray[6]);
                        tv_nombre.setText(resultArray[7]);
                    } else {
                        StringBuilder builder = new StringBuilder();
                        // Otherwise each field from index 8 onward is shown on its own line, e.g.
                        // parts Line1 and Line2 at 8 and 9 give "Line1\nLine2\n".
                        for(int i=8; i<resultArray.length;i++){
                            builder.append(resultArray[i]+"\n");
                        }
                        information.setText(builder.toString());
                    }
                }
            }
        } else if(requestCode == ENVIO_PAGO){
            // The SMS payment reply is passed unchanged to PrintTest as the text to print.
            if(resultCode == Activity.RESULT_OK){
                String result = data.getStringExtra("Response");
                Intent intent = new Intent(consultar.this, PrintTest.class);
                intent.putExtra("message", result);
                startActivity(intent);
            } else if(resultCode == Activity.RESULT_CANCELED){
                String SmS = "PAGOCNS;"+clave+";"+codigoUnico+";0;0;"+valor;
                Intent intent = new Intent(this, Load.class);
                intent.putExtra("idPago", idPago);
                intent.putExtra("requestCode", ENVIO_PAGO);
                intent.putExtra("SMS", SmS);
                ShowMsg("ERROR TIEMPO DE ESPERA SUPERADO");
            }
        }
    }

    /**
     * Date in day/month/year form, stored with each local payment record.
     */
    public static String getCurrentTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(new Date());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting ends the polling thread, either through the InterruptedException in sleep
        // or through the loop condition.
        tv_update.interrupt();
        // make sure bluetooth turn off every time when it finished
        if (bAdapter != null) bAdapter.disable();
    }

    /**
     * Both replies close the progress dialog. Soap2Json turns the raw SOAP text into a JSON array
     * string, and metodo selects how that array is handled.
     */
    public void processFinish(String output, String metodo){

        String s = output.toString();
        Log.v("LLEGA",s);

        s = new Soap2Json(s).convert();

        Log.v("***__", s);
        if(metodo.equals("Consulta_Servicios")){
            progress.cancel();
            try{
                // Every element of the response array is handled in turn. On a parse error the
                // screen stays as it was and an error is shown.
                JSONArray jArrayStr = new JSONArray(s);

                for (int i=0; i < jArrayStr.length(); i++) {
                    JSONObject jo_inside = jArrayStr.getJSONObject(i);
                    Log.v("RTTT", jo_inside.toString());
                    mostrarConsulta(jo_inside);
                }
            } catch (Exception e) {
                ShowMsg("ERROR ");
            }
        }

        if(metodo.equals("Pago_Servicios")){
            progress.cancel();
            try{
                JSONArray jArrayStr = new JSONArray(s);

                for (int i=0; i < jArrayStr.length(); i++) {
                    JSONObject jo_inside = jArrayStr.getJSONObject(i);
                    // A code of 200 marks the local payment as paid (status 1) and prints the
                    // receipt with every "|" turned into a line break, e.g. "A|B" prints as two
                    // lines; any other code shows the server message.
                    if(jo_inside.getString(dws.getConsultapago_CodigoRespuesta()).equals("200")) {
                        orm.actualizarPago(idPago, 1);
                        String Recibo = jo_inside.getString(dws.getConsultapago_Recibo()).replace("|","\n");
                        Intent intent = new Intent(consultar.this, PrintTest.class);
                        intent.putExtra("message", Recibo);
                        startActivity(intent);
                    } else {
                        ShowMsg(jo_inside.getString(dws.getConsultapago_MensajeRespuesta()));
                    }
                }
            } catch (Exception e) {
                // A parse error leaves the payment record at status 0 and shows only an error.
                ShowMsg("ERROR ");
            }
        }
    }

    /**
     * Fills the screen from one query result object.
     */
    private void mostrarConsulta(JSONObject jo_inside){

        try {
            // Every key is read before anything is checked. One missing key makes getString throw,
            // and then only the server message (or ERROR) is shown.
            String codigoRespuesta= jo_inside.getString(dws.getConsulta_codigoRespuesta());
            String admiteAbono = jo_inside.getString(dws.getConsulta_admiteAbono());
            String valorTotal = jo_inside.getString(dws.getConsulta_valorTotal());
            String valorsinComision = jo_inside.getString(dws.getConsulta_valorsinComision());
            String valorComision = jo_inside.getString(dws.getConsulta_valorComision());
            String nombres = jo_inside.getString(dws.getConsulta_nombres());
            String mensajeRespuesta= jo_inside.getString(dws.getConsulta_mensajeRespuesta());
            String codigoTXR= jo_inside.getString(dws.getConsulta_codigoTXR());

            if(codigoRespuesta.equals("200"))
            {

                // An admiteAbono value of "1" lets the user edit the amount before paying;
                // otherwise focus moves to the email field.
                if(admiteAbono.equals("1")){
                    tv_valor.setEnabled(true);
                    tv_valor.requestFocus();
                } else {
                    et_email.requestFocus();
                }

                tv_valor.setText(valorTotal);
                tv_valor.setTextColor(Color.BLACK);

                btn_pagar.setEnabled(true);
                btn_pagar.setTextColor(Color.BLACK);

                et_email.setEnabled(true);

                // Kept for the payment request, which sends it back to the server.
                CodigoTransacionServer = codigoTXR;
                tv_deuda.setText(valorsinComision);
                tv_comision.setText(valorComision);
                tv_nombre.setText(nombres);
            }
            else{
                ShowMsg(mensajeRespuesta);
            }
        } catch (Exception e) {
            Log.v("eerro",e.getMessage()+"");
            // optString shows the server message if that key exists, or "ERROR " when it does not.
            ShowMsg(jo_inside.optString(dws.getConsulta_mensajeRespuesta(), "ERROR "));
        }
    }

    /**
     * Shows the given text in the name field.
     */
    private void respuestaconsulta(String msg)
    {
        tv_nombre.setText(msg);
    }

    /**
     * Shows msg in a long, vertically centered toast built from the custom toast layout, so
     * messages stay readable on this screen.
     */
    private void ShowMsg(String msg){
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // Inflate the Layout
        View layout = inflater.inflate(R.layout.toast,
                findViewById(R.id.toast_layout_root));

        // set a message
        TextView text = layout.findViewById(R.id.text);
        text.setText(msg);

        // Toast...
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
}
