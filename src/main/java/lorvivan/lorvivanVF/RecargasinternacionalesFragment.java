/*
 * Sells an international top-up: the user picks a country, operator, product and value through
 * four chained spinners, which resolves a product code, then enters a phone number, customer name
 * and ID and sends them in one web-service call. Every list comes from lookups on b.orm in the
 * hosting Base activity. Each selection loads the next spinner and clears everything below it, so
 * codigo holds a code only while a complete chain is selected. The send button checks the inputs,
 * starts a progress indicator, runs AsyncCallWS with the callback in respuesta and clears the form
 * at once. The callback reads the response code and then offers a receipt print, sends the user
 * back to login, or shows the server message.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class RecargasinternacionalesFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Empty means no value has been picked yet. limpiarvalores() and the prompt value entry reset
     * it, and the send button refuses to run while it is empty.
     */
    public String codigo="";
    private String mParam1;
    private String mParam2;
    private Spinner sp_paises;
    private Spinner sp_operadora;
    private Spinner sp_productos;
    private Spinner sp_valores;
    /**
     * Country labels are the map keys and fill sp_paises. The map values are not read here.
     */
    private Map<String, String> paises;
    public String nombre_paises[];
    public String nombre_operadoras[];
    private Map<String, String> operadoras;
    private Map<String, String> productos;
    public String nombre_producto[];
    /**
     * Keys are the labels shown in sp_valores. The values are what gets passed to cargarCodigo.
     */
    private Map<String, String> valores;
    public String nombre_valor[];
    public Context context;
    public Base b;
    public EditText et_Identificacion;
    public AsyncResponse respuesta;
    private Button btnrecargaint;
    public EditText et_nombre,txNumRecarga;

    public RecargasinternacionalesFragment() {
        // Required empty public constructor
    }



    /**
     * Puts both strings in the arguments bundle under ARG_PARAM1 and ARG_PARAM2, and onCreate
     * reads them back from there.
     */
    public static RecargasinternacionalesFragment newInstance(String param1, String param2) {
        RecargasinternacionalesFragment fragment = new RecargasinternacionalesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View vista=inflater.inflate(R.layout.fragment_recargasinternacionales, container, false);
        context = vista.getContext();
        // The fragment must be hosted by a Base activity, or this cast throws ClassCastException.
        // Every data lookup, toast and the progress dialog go through b.
        b=(Base)getActivity();
        sp_operadora=vista.findViewById(R.id.sp_operadora);
        sp_paises=vista.findViewById(R.id.sp_pais);
        sp_productos=vista.findViewById(R.id.sp_productos);
        sp_valores=vista.findViewById(R.id.sp_valores);
        et_Identificacion=vista.findViewById(R.id.et_Identificacion);
        et_nombre=vista.findViewById(R.id.et_nombrecliente);
        txNumRecarga=vista.findViewById(R.id.txNumRecarga);
        btnrecargaint=vista.findViewById(R.id.btnrecargaint);
        // AsyncCallWS returns its result here. The tag it gets at the execute call below selects
        // which branch handles the result.
        respuesta=new AsyncResponse() {
            @Override
            public void processFinish(String result, String asynctype) {

                if(asynctype.equals("RECARGAINTERNACIONAL"))
                {
                    // Closes the progress indicator opened by iniciarProgress in the send handler
                    // before anything else runs.
                    b.cancelarProgress();

                    // Field names come from b.dws, so the callback finds the response code,
                    // message and receipt by the same names the request was configured with.
                    String codigoRespuesta=b.leer_campo(result,b.dws.getRecargaInt_CodigoRespuesta());
                    String msg=b.leer_campo(result,b.dws.getRecargaInt_MensajeRespuesta());
                    // On code 200 the balance is refreshed and a dialog opens that cannot be
                    // dismissed by tapping outside it. Choosing "Si" passes the receipt text to
                    // imprimir.
                    if (codigoRespuesta.equals("200")){
                        b.enviarConsultaSaldoWS();
                        final String recibo=b.leer_campo(result,b.dws.getRecargaInt_Recibo());
                        AlertDialog.Builder dialog = new AlertDialog.Builder(context,R.style.AlertDialogCustom);
                        dialog.setTitle("Recarga Exitosa");
                        dialog.setMessage("Recarga Exitosa Desea Imprimir Recibo").setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                imprimir(recibo);

                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.cancel();
                                b.showToast("Recarga Exitosa");
                            }
                        });
                        AlertDialog dialogo = dialog.create();
                        dialogo.show();
                        // Returning here keeps the generic message toast below from also showing
                        // after a successful top-up.
                        return;

                    }else if (codigoRespuesta.equals("220"))
                    {
                        // The token is cleared and the login screen opens. Execution then falls
                        // through, so the server message is also shown.
                        b.showToast("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR");
                        b.adata.setToken("");
                        startActivity(new Intent(context,Acceso.class));
                    }
                    // Reached for 220 and for every code other than 200.
                    b.showToast(msg);

                }
            }
        };
        btnrecargaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order, and the first one that fails shows its own toast and
                // stops the send. codigo is non-empty only after a value past the first entry has
                // been picked.
                if(codigo.length()>0){

                    // Only the length is checked, with a minimum of 10 characters. Digits are not
                    // enforced.
                    if (txNumRecarga.getText().toString().length()>=10)
                    {
                        if (et_nombre.getText().toString().length()>0) {
                            if (et_Identificacion.getText().toString().length() > 0) {
                                iniciarProgress("Enviando");
                                AsyncCallWS call=new AsyncCallWS(respuesta);

                                // The first four arguments set the endpoint, the fifth is the
                                // callback tag, and the rest are parameter name/value pairs. The
                                // client ID gets the mmssSSSS timestamp and the batch number gets
                                // the yyyyMMdd date.
                                call.execute(
                                        b.dws.getRecargaInt_url(),
                                        b.dws.getRecargaInt_namespace(),
                                        b.dws.getRecargaInt_soapaction(),
                                        b.dws.getRecargaInt_methodname(),
                                        "RECARGAINTERNACIONAL",
                                        b.dws.getRecargaInt_codigoProducto(),""+codigo,
                                        b.dws.getRecargaInt_usuario(),""+b.Usuario,
                                        b.dws.getRecargaInt_clave(),""+b.Clave,
                                        b.dws.getRecargaInt_referencia(),""+txNumRecarga.getText().toString(),
                                        b.dws.getRecargaInt_origen(),"APP",
                                        b.dws.getRecargaInt_idCliente(),""+getCurrentTimeStamp(),
                                        b.dws.getRecargaInt_numeroLote(),""+getCurrentLote(),
                                        b.dws.getRecargaInt_nombre(),""+et_nombre.getText().toString(),
                                        b.dws.getRecargaInt_identificacion(),""+et_Identificacion.getText().toString(),
                                        b.dws.getRecargaInt_token(),b.Token);
                                // The form is cleared right after the call is queued, since every
                                // value was already copied into the arguments. limpiarpaises also
                                // clears codigo through its cascade, so a second tap cannot resend
                                // without a new selection.
                                limpiarpaises();
                                txNumRecarga.setText("");
                                et_Identificacion.setText("");
                                et_nombre.setText("");


                            }else{b.showToast("INGRESE LA IDENTIFICACION");}

                        }else{b.showToast("INGRESE EL NOMBRE DEL CLIENTE");}

                    }else{b.showToast("INGRESE EL NUMERO A RECARCAR");}


                }else{b.showToast("SELECCIONE EL PRODUCTO QUE DESEA UTILIZAR");}

            }
        });
        paises=b.orm.getPaisesRecargas();
        nombre_paises=paises.keySet().toArray(new String[0]);



        // The country spinner uses its own header layout. The operator, product and value spinners
        // use the platform dropdown layout.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(context,R.layout.spinnercabecera, nombre_paises);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_paises.setAdapter(adapter);
        sp_paises.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {


                // Clearing happens before the position check, so going back to the first entry
                // leaves every lower spinner empty.
                limpiaroperadoras();
                // Child 0 is the view showing the current selection, and it is tinted black. A
                // missing child or a view that is not a TextView throws, and the exception is
                // ignored.
                try{((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);}catch(Exception e){}
                // Position 0 is treated as a prompt entry and loads nothing.
                if(pos!=0) {
                    String selected = nombre_paises[pos];

                    cargar_operadoras(selected);
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        return vista;
    }
    private String getCurrentLote() {
        SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd");
        return s.format(new Date());
    }
    /**
     * pais and operadora are captured by the listener so that each product choice can look up its
     * values for this exact country and operator.
     */
    public void cargar_producto(final String pais, final String operadora)
    {
        productos=b.orm.getProductosRecInt(pais, operadora);
        nombre_producto=productos.keySet().toArray(new String[0]);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(context,android.R.layout.simple_spinner_dropdown_item, nombre_producto);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_productos.setAdapter(adapter);
        sp_productos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Switching product always resets codigo through limpiarvalores, even before a new
                // value is chosen.
                limpiarvalores();
                try{((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);}catch(Exception e){}
                if(pos!=0) {
                    String selected = nombre_producto[pos];
                    cargar_valores(pais, operadora, selected);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
    public void iniciarProgress(String msg)
    {
        b.iniciarProgress(msg);
    }
    public void cargar_valores(final String pais, final String operadora, final String producto)
    {
        valores=b.orm.getValoresRecInt(pais, operadora, producto);
        // nombre_valor is indexed by the same spinner position as the labels. The pairing holds
        // because both arrays come from the key and value views of the same map.
        nombre_valor=valores.values().toArray(new String[0]);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(context,android.R.layout.simple_spinner_dropdown_item, valores.keySet().toArray(new String[0]));
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_valores.setAdapter(adapter);
        sp_valores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                try{((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);}catch(Exception e){}
                if(pos!=0) {
                    String selected = nombre_valor[pos];
                    cargarCodigo(pais, operadora,producto,selected);
                } else {
                    // Picking the prompt entry again clears codigo, which disables sending.
                    codigo="";
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
    public void cargarCodigo(final String pais, final String operadora, final String producto,String valor)
    {
        // codigo becomes whatever the lookup returns. If that is empty, the send button still
        // refuses.
        codigo=b.orm.getCodigoRecInt(pais,operadora,producto,valor);

    }
    public void cargar_operadoras(final String pais)
    {

        operadoras=b.orm.getOperadorasIntRecargas(pais);
        nombre_operadoras=operadoras.keySet().toArray(new String[0]);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(context,android.R.layout.simple_spinner_dropdown_item, nombre_operadoras);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_operadora.setAdapter(adapter);
        sp_operadora.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Picking another operator drops the product and value lists and clears codigo.
                limpiarproductos();
                try{((TextView) arg0.getChildAt(0)).setTextColor(Color.BLACK);}catch(Exception e){}
                if(pos!=0) {

                String selected = nombre_operadoras[pos];
                cargar_producto(pais, selected);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }
    /**
     * Clearing cascades downward: operators, products, values, then the product code. The country
     * spinner goes back to its prompt entry, so picking the same country again reloads its operators.
     */
    public void limpiarpaises(){
        limpiaroperadoras();
        sp_paises.setSelection(0);

    }
    public void limpiaroperadoras()
    {
        // Setting a null adapter empties the spinner. limpiarproductos then carries the cascade
        // further down.
        sp_operadora.setAdapter(null);
        limpiarproductos();
    }
    public void limpiarproductos()
    {
        sp_productos.setAdapter(null);
        limpiarvalores();
    }
    public void limpiarvalores()
    {
        sp_valores.setAdapter(null);
        codigo="";
    }
    public String getCurrentTimeStamp() {
        // Returns minutes, seconds and milliseconds padded to four digits. For example, minute 5,
        // second 7 and millisecond 42 give "05070042". The value repeats every hour.
        SimpleDateFormat sdfDate = new SimpleDateFormat("mmssSSSS");
        Date now = new Date();
        return sdfDate.format(now);
    }

    public void imprimir(String mensaje){
        // Starts PrintTest with the receipt text in the "message" extra.
        Intent myIntent=new Intent(context,PrintTest.class);
        myIntent.putExtra("message",mensaje);
        startActivity(myIntent);

    }

}
