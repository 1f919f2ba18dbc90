/*
 * Runs a streaming-product recharge form inside a host activity that is cast to Base. The user
 * picks a product, then a value, from two linked spinners and enters a reference. The chosen
 * catalog entry may also ask for a phone, an email or an identity document. Choosing a product
 * makes cargar_valores fill the value spinner, and choosing a value makes cargarCodigo store the
 * product code, subcode and three required-field flags in fields and show or hide the matching
 * input rows. The send button checks those fields, then either starts an asynchronous web call
 * when the host's web flag is set or sends an SMS. A web reply comes back to the AsyncResponse
 * built in onCreateView, which reads its code with leer_campo and shows a matching message.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StreamingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StreamingFragment extends Fragment {
    public Context context;
    public Base b;
    public AsyncResponse respuesta;
    public Spinner sp_productos;
    public Map<String, String> productos;
    public Map<String, CatalogoStreaming> valoresStreaming;
    /**
     * Product code of the selected value, set by cargarCodigo; while it is empty the send button
     * refuses to submit.
     */
    public String CodigoProducto = "";
    public TextView tvTitulo;
    public EditText txNumRecarga;
    public Map<String, String> tipoidentificacion;
    /**
     * Identification type code sent with the request; it stays "C" until the user picks a
     * non-header entry in the identification spinner.
     */
    public String TipoID = "C";
    private Button btn_enviar;
    private Spinner sp_valores;
    public TextView et_etiqueta;
    /**
     * The three cliente_ flags only count when they equal "1", which makes the matching field
     * required and visible; both the initial "0" and the "" written by cargarCodigo(null, ...)
     * mean not required.
     */
    public String cliente_email = "0";
    public String cliente_identificacion = "0";
    public String cliente_telefono = "0";
    public EditText et_documento;
    public EditText tx_telefono;
    public EditText tx_Email;
    public String[] nombres_identificacion;
    /**
     * Label text for the selected product, taken from the productos map and shown as the reference
     * label and hint.
     */
    private String etiqueta = "";
    public String subcodigoProducto = "";

    private LinearLayout ll_tipoidentificacion, ll_email, ll_telefono, ll_valoridentificacion;
    private Spinner sp_identificacion;
    public String[] nombre_productos;
    public String[] nombre_valores;


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public StreamingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StreamingFragment.
     */
    public static StreamingFragment newInstance(String param1, String param2) {
        StreamingFragment fragment = new StreamingFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_streaming, container, false);
        // The inflated view's context is reused for the spinner adapters and for the Intent that
        // restarts Acceso.
        context = view.getContext();
        // Casting the host activity means this fragment throws ClassCastException when attached to
        // any activity that is not a Base.
        b = (Base) this.getActivity();
        // Only replies tagged "Streaming", the function name passed to AsyncCallWS by the send
        // button, are handled.
        respuesta = new AsyncResponse() {
            @Override
            public void processFinish(String output, final String function) {
                if (function.equals("Streaming")) {
                    // The progress dialog opened by iniciarProgress is closed first so that it
                    // goes away whatever code comes back.
                    b.cancelarProgress();
                    // leer_campo returns "" when the response-code tag is missing or the output
                    // cannot be parsed, and that falls to the default "Error" message.
                    switch (leer_campo(output, b.dws.getPaquetes_CodigoRespuesta())) {
                        case "200":
                            // A successful recharge also asks the host to refresh the balance.
                            b.enviarConsultaSaldoWS();
                            b.showToast("Recarga Exitosa");
                            break;
                        case "201":
                            b.showToast("Error en la Transaccion");
                            break;
                        case "205":
                            b.showToast("Saldo Insuficiente");
                            break;
                        case "220":
                            b.showToast("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR");
                            // For code 220 the stored token is cleared before Acceso is opened, so
                            // a new login has to supply a new one.
                            b.adata.setToken("");
                            startActivity(new Intent(context,Acceso.class));
                            break;
                        case "230":
                            b.showToast("Valor no permitido");
                            break;
                        case "400":
                            b.showToast("Datos incorrectos");
                            break;
                        case "300":
                            b.showToast("Transaccion no existe");
                            break;
                        case "210":
                            b.showToast("No incluir decimales");
                            break;
                        default:
                            b.showToast("Error");
                            break;
                    }
                }
            }
        };
        sp_productos = view.findViewById(R.id.sp_producto);
        sp_valores = view.findViewById(R.id.sp_valor);
        btn_enviar = view.findViewById(R.id.btnpaquete);
        tvTitulo = view.findViewById(R.id.txpaqselect);
        txNumRecarga = view.findViewById(R.id.txNumRecarga);
        et_etiqueta = view.findViewById(R.id.et_etiqueta);
        ll_tipoidentificacion = view.findViewById(R.id.ll_tipoidentificacion);
        ll_email = view.findViewById(R.id.ll_email);
        ll_telefono = view.findViewById(R.id.ll_telefono);
        ll_valoridentificacion = view.findViewById(R.id.ll_valoridentificacion);
        sp_identificacion = view.findViewById(R.id.sp_identi);
        tx_Email = view.findViewById(R.id.tx_Email);
        tx_telefono = view.findViewById(R.id.tx_telefono);
        et_documento = view.findViewById(R.id.et_documento);

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    final String numRecarga = txNumRecarga.getText().toString();
                    final String cel = b.phone;
                    final String pin = b.Clave;
                    String codigo = CodigoProducto;
                    // SMS body is code, PIN and reference joined by single spaces, for example
                    // code "P1", PIN "1234" and reference "0991" give "P1 1234 0991".
                    String smsRecarga = "" + codigo + " " + pin + " " + numRecarga;
                    String titulo = tvTitulo.getText().toString();
                    String telefono = "";
                    String cl_email = "";
                    String id_cliente = "";

                    // Checks run in order: reference, then each optional field whose flag is "1",
                    // then the product code and the placeholder title; the first failure shows its
                    // message and stops.
                    if (numRecarga.length() == 0) {
                        b.showToast("¡Ingrese todos los datos!");
                        return;
                    }
                    if(cliente_telefono.equals("1")) {
                        telefono = tx_telefono.getText().toString();
                        if(telefono.length() == 0) {
                            b.showToast("¡Ingrese el telefono!");
                            return;
                        }
                    }
                    if(cliente_email.equals("1")) {
                        cl_email = tx_Email.getText().toString();
                        if(cl_email.length() == 0) {
                            b.showToast("¡Ingrese el email!");
                            return;
                        }
                    }
                    if(cliente_identificacion.equals("1")) {
                        id_cliente = et_documento.getText().toString();
                        if(id_cliente.length() == 0) {
                            b.showToast("¡Ingrese el documento!");
                            return;
                        }
                    }

                    // An empty code means no value was chosen, and the placeholder title catches
                    // the state left by cargarCodigo(null, ...) or by the reset after a send.
                    if (codigo.length() <= 0) {
                        b.showToast("¡No se aceptan campos vacios!");
                        return;
                    } else if (titulo.equals("PRODUCTOS SELECCIONADO")) {
                        b.showToast("¡No se aceptan campos vacios!");
                        return;
                    }
                    if(!numRecarga.equals("")){
                        if(b.web){

                            // The progress dialog stays open until respuesta receives the
                            // "Streaming" reply.
                            iniciarProgress("Enviando Solicitud...");
                            AsyncCallWS task = new AsyncCallWS(respuesta);
                            // After URL, namespace, SOAP action, method name and the "Streaming"
                            // tag, the arguments come in name/value pairs. The idcliente name is
                            // paired with the current timestamp, and the document entered by the
                            // user goes in the clienteiden pair.
                            task.execute(b.dws.getRecargarstreaming_url(), b.dws.getRecargarstreaming_namespace(), b.dws.getRecargarstreaming_soapaction(), b.dws.getRecargarstreaming_methodname(),
                                    "Streaming", b.dws.getRecargarstreaming_codigoproducto(), "" + codigo,
                                    b.dws.getRecargarstreaming_usuario(), "" + b.Usuario,
                                    b.dws.getRecargarstreaming_clave(), "" + pin, b.dws.getRecargarstreaming_referencia(), "" + numRecarga,b.dws.getRecargarstreaming_origentransaccion(), "APP" ,
                                    b.dws.getRecargarstreaming_idcliente()
                                    , ""+getCurrentTimeStamp()
                                    , b.dws.getRecargarstreaming_subcodigo(), ""+subcodigoProducto,
                                    b.dws.getRecargarstreaming_tipodocumento(), ""+TipoID, b.dws.getRecargarstreaming_clienteiden(), ""+id_cliente
                                    , b.dws.getRecargarstreaming_telefono(), ""+telefono, b.dws.getRecargarstreaming_email(), ""+cl_email,
                                    b.dws.getRecargarstreaming_token(),  ""+b.Token);

                        }
                        else{
                            // Without web access the request goes by SMS to the host's phone
                            // field, and no reply is handled here.
                            SmsManager smsManager = SmsManager.getDefault();
                            smsManager.sendTextMessage(cel, null, smsRecarga, null, null);
                            b.showToast("Solicitud Enviada. ¡Espere Respuesta!");
                        }
                        // The form is reset after either path, and moving the product spinner back
                        // to position 0 runs its listener, which empties the value spinner.
                        txNumRecarga.setText("");
                        tvTitulo.setText("PRODUCTOS SELECCIONADO");
                        sp_productos.setSelection(0);
                        return;
                    }


                } catch (Exception e) {
                    // Any exception thrown while reading fields or sending is turned into a single
                    // failure message.
                    b.showToast("¡Fallo el envio!");
                    e.printStackTrace();
                }
            }
        });

        // Identification types map display names (spinner labels) to the codes sent as TipoID.
        tipoidentificacion=b.orm.getIdentificacion();
        // Spinner positions index this array, so the order is whatever the returned map's key set
        // gives and must match between adapter and lookup.
        nombres_identificacion = tipoidentificacion.keySet().toArray(new String[0]);
        ArrayAdapter adapterIdentificacion = new ArrayAdapter(context, R.layout.spinnercabecera, nombres_identificacion);
        adapterIdentificacion.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_identificacion.setAdapter(adapterIdentificacion);
        sp_identificacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is treated as a header, and choosing it keeps the previous TipoID.
                if (i != 0) {
                    TipoID = tipoidentificacion.get(nombres_identificacion[i]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // productos maps each product name, shown in the spinner, to the label text used for the
        // reference field.
        nombre_productos = (productos = b.orm.getStreamingnombre()).keySet().toArray(new String[0]);
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.spinnercabecera, nombre_productos);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_productos.setAdapter(adapter);
        sp_productos.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> am, View view, int position, long id) {
                TextView tvSeleccionado = null;
                // The value spinner and reference label are cleared first, so no values or label
                // from an earlier product stay visible while position 0 or a new product is
                // handled.
                limpiarValores();
                et_etiqueta.setText("Referencia");
                txNumRecarga.setHint("Referencia");

                try {
                    // The selected item's text is made black, and a missing or non-TextView child
                    // is ignored.
                    tvSeleccionado = (TextView) am.getChildAt(0);
                    if (tvSeleccionado != null) {
                        tvSeleccionado.setTextColor(Color.BLACK);
                    }
                } catch (Exception e) {
                }
                if (position != 0) {
                    // If the map gives "Correo" for the chosen name, both the label and the input
                    // hint become "Correo" before the values for that name are loaded.
                    etiqueta = productos.get(nombre_productos[position]);
                    et_etiqueta.setText(etiqueta);
                    txNumRecarga.setHint(etiqueta);
                    cargar_valores(nombre_productos[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        return view;
    }


    /**
     * Formats the current local time as 14 digits, from year down to seconds, with no separators.
     */
    private String getCurrentTimeStamp(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        return dateFormat.format(now);
    }

    /**
     * Delegates to the host so the progress dialog belongs to the activity and can be closed from
     * respuesta.
     */
    public void iniciarProgress(String mensaje) {
        b.iniciarProgress( mensaje);
    }

    /**
     * Loads the value entries for one product, mapping each display name to the CatalogoStreaming
     * that cargarCodigo reads, and attaches a new selection listener to the value spinner.
     */
    public void cargar_valores(String nombre) {
        nombre_valores = (valoresStreaming = b.orm.getStreamingValores(nombre)).keySet().toArray(new String[0]);
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.spinnercabecera, nombre_valores);
        adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_valores.setAdapter(adapter);
        sp_valores.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> am, View view, int position, long id) {
                TextView tvSeleccionado = null;
                try {
                    tvSeleccionado = (TextView) am.getChildAt(0);
                    if (tvSeleccionado != null) {
                        tvSeleccionado.setTextColor(Color.BLACK);
                    }
                } catch (Exception e) {
                }
                // Position 0 is a header, so it resets the selection through cargarCodigo(null,
                // ...) and sets the placeholder title that the send button rejects.
                if (position != 0) {
                    cargarCodigo(valoresStreaming.get(nombre_valores[position]), nombre_valores[position]);
                } else {
                    cargarCodigo(null, "PRODUCTOS SELECCIONADO");
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Shows the selected name as the title and copies the code, subcode and required-field flags
     * from the catalog entry. Each input row is shown only when its flag is "1", and the
     * identification flag controls both the type row and the document row. A null catalog clears
     * all five values and hides all four rows.
     */
    public void cargarCodigo(CatalogoStreaming catalogo, String nombre) {

        tvTitulo.setText(nombre);
        if(catalogo==null){
            CodigoProducto = "";
            subcodigoProducto="";
            cliente_email = "";
            cliente_telefono = "";
            cliente_identificacion = "";
            ll_tipoidentificacion.setVisibility(View.GONE);
            ll_telefono.setVisibility(View.GONE);
            ll_email.setVisibility(View.GONE);
            ll_valoridentificacion.setVisibility(View.GONE);
        }
        else{
            CodigoProducto =catalogo.getCodigoProducto();
            subcodigoProducto=catalogo.getSubCodigoProducto();
            cliente_email = catalogo.getEmail();
            cliente_telefono = catalogo.getCliente_telefonoContacto();
            cliente_identificacion = catalogo.getCliente_identificacion();
            if(cliente_identificacion.equals("1")){
                ll_tipoidentificacion.setVisibility(View.VISIBLE);
                ll_valoridentificacion.setVisibility(View.VISIBLE);


            }else{
                ll_tipoidentificacion.setVisibility(View.GONE);
                ll_valoridentificacion.setVisibility(View.GONE);
            }
            if(cliente_telefono.equals("1")){
                ll_telefono.setVisibility(View.VISIBLE);
            }else{
                ll_telefono.setVisibility(View.GONE);
            }
            if(cliente_email.equals("1")){
                ll_email.setVisibility(View.VISIBLE);
            }else{
                ll_email.setVisibility(View.GONE);
            }
        }

        return;
    }

    public void limpiarValores() {
        // Removing the adapter empties the value spinner. It does not reset CodigoProducto or the
        // flags, because only cargarCodigo changes those.
        this.sp_valores.setAdapter(null);
    }

    /**
     * Returns the text after the first match of etiqueta, up to the next ';', with any '='
     * removed. For example, output "a=1;COD=200;b" with etiqueta "COD" gives "=200", which becomes
     * "200". etiqueta is used as a regular expression by split, and a missing tag or a null output
     * gives "".
     */
    public String leer_campo(String output, String etiqueta) {

        try {
            String respuesta = "";
            respuesta = output.split(etiqueta)[1].split(";")[0].replace("=", "");
            return respuesta;
        } catch (Exception e) {
            return "";
        }
    }
}
