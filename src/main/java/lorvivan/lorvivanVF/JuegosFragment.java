/*
 * Shows a form for buying game top-ups: a product spinner, a value spinner that is filled from the
 * chosen product, and a reference field submitted by a button. Products come from base.orm as a
 * map of product name to field label, and choosing a value stores its code in the shared codigo
 * field and updates the title, label and hint together. Sending either starts AsyncCallWS with the
 * respuesta callback, which turns the returned response code into a toast, or, when base.web is
 * false, sends an SMS to base.phone. The host activity must be a Base, because almost every step
 * goes through it.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JuegosFragment extends Fragment {
    public Base base;
    public Context context;
    public Spinner sp_productos;
    private Spinner sp_valores;
    private Button btn_enviar;
    public TextView tvTitulo;
    public TextView et_etiqueta;
    public EditText txNumRecarga;
    public String[] nombre_valores;
    /**
     * Code of the currently chosen value, written only by cargarCodigo; while it is empty the send
     * button refuses to submit.
     */
    public String codigo = "";
    /**
     * Product names in the map's key order, so spinner position N shows nombre_juegos[N] and the
     * selection listener looks up that same index.
     */
    public String[] nombre_juegos;
    private List<Adaptador> juegosvalores;
    public AsyncResponse respuesta;
    public Map<String, String> productos;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Stores both strings in the arguments Bundle so that onCreate can read them back, including
     * after the fragment is recreated.
     */
    public static JuegosFragment newInstance(String param1, String param2) {
        JuegosFragment fragment = new JuegosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment was built with its constructor rather than newInstance there are no
        // arguments, and both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_juegos,container,false);
        // This context is used for both spinner adapters and for the Intent that opens Acceso.
        context = fragmentView.getContext();
        // The cast throws ClassCastException unless the host activity is a Base.
        base = (Base) getActivity();
        // Callback handed to AsyncCallWS; it only reacts when metodo is "JUEGOS", the same tag
        // passed to execute in the click handler.
        respuesta = new AsyncResponse() {
            @Override
            public void processFinish(String output, String metodo) {
                String CodigoRespuesta;
                if(metodo.equals("JUEGOS")){
                    // The progress dialog is closed before parsing, so it closes whatever code
                    // comes back.
                    base.cancelarProgress();
                    // leer_campo returns "" when the field is missing or unreadable, and that
                    // falls through to the default "Error" toast.
                    CodigoRespuesta = leer_campo(output, base.dws.getRecargas_CodigoRespuesta());
                        switch (CodigoRespuesta) {
                            case "200": //Transaccion Realizada
                                base.enviarConsultaSaldoWS();//Volver a actualizar saldo
                                base.showToast("Recarga Exitosa");
                                break;
                            case "400": //Datos Incorrectos
                                base.showToast("Datos incorrectos");
                                break;
                            case "210": //No incluir decimales
                                base.showToast("No incluir decimales");
                                break;
                            case "201": //Error en la transaccion
                                base.showToast("Error en la Transaccion");
                                break;
                            case "300": //Transaccion no existe
                                base.showToast("Transaccion no existe");
                                break;
                            case "220":// token caducado o mal generado
                                base.showToast("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR");
                                // Clearing the stored token and opening Acceso makes the user log
                                // in again before the next request.
                                base.adata.setToken("");
                                startActivity(new Intent(context,Acceso.class));
                                break;
                            case "205":// sin saldo
                                base.showToast("Saldo Insuficiente");
                                break;
                            case "230":// valor no permitido
                                base.showToast("Valor no permitido");
                                break;
                            default:
                                base.showToast("Error");
                                break;
                        }
                }
            }
        };
        sp_productos = fragmentView.findViewById(R.id.sp_producto);
        sp_valores = fragmentView.findViewById(R.id.sp_valor);
        btn_enviar = fragmentView.findViewById(R.id.btnpaquete);
        tvTitulo = fragmentView.findViewById(R.id.txpaqselect);
        txNumRecarga = fragmentView.findViewById(R.id.txNumRecarga);
        et_etiqueta = fragmentView.findViewById(R.id.et_etiqueta);

        btn_enviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone;
                try{
                    String mensaje = "";
                    String numero_recarga = txNumRecarga.getText().toString();
                    phone = base.phone;
                    String pass = base.Clave;
                    String Codigocombo = codigo;
                    // Used only on the SMS path; for example codigo "G10", clave "1234" and
                    // reference "0991" give "G10 1234 0991".
                    mensaje = Codigocombo + " " + pass + " " + numero_recarga;
                    String titulo = tvTitulo.getText().toString();
                    // Checks run in order: empty reference, empty codigo, then a title still
                    // showing the placeholder; each one shows the same toast and sends nothing.
                    if (numero_recarga.length() == 0) {
                        base.showToast("¡No Se Aceptan Campos Vacios!");
                    } else if (Codigocombo.length() <= 0) {
                        base.showToast("¡No Se Aceptan Campos Vacios!");
                    } else if (titulo.equals("PRODUCTOS SELECCIONADO")) {
                        base.showToast("¡No Se Aceptan Campos Vacios!");
                    } else if (!numero_recarga.equals("")) {
                        // base.web decides between the web service and SMS.
                        if (base.web) {
                            iniciarProgress("Enviando Solicitud...");
                            AsyncCallWS wstask = new AsyncCallWS(respuesta);
                            // After url, namespace, soapaction and method name comes the "JUEGOS"
                            // tag that processFinish checks; the rest are name/value pairs whose
                            // names come from base.dws, e.g. the product-code name followed by
                            // Codigocombo.
                            wstask.execute(base.dws.getPaquetes_url(), base.dws.getPaquetes_namespace(),
                                    base.dws.getPaquetes_soapaction(), base.dws.getPaquetes_methodname(),
                                    "JUEGOS", base.dws.getPaquetes_codigoproducto(),
                                    (Codigocombo + ""), base.dws.getPaquetes_usuario(),
                                    (base.Usuario + ""), base.dws.getPaquetes_clave(),
                                    (pass + ""), base.dws.getPaquetes_referencia(),
                                    (numero_recarga + ""), base.dws.getPaquetes_origen(),
                                    "APP", base.dws.getPaquetes_cliente(), (getCurrentTimeStamp() + ""),
                                    base.dws.getPaquetes_token(), base.Token + "");
                        } else {
                            // No sent or delivery intents are passed, so the toast below is the
                            // only feedback on this path.
                            SmsManager smsManager = SmsManager.getDefault();
                            smsManager.sendTextMessage(phone, null, mensaje, null, null);
                            base.showToast("Solicitud Enviada. ¡Espere Respuesta!");
                        }
                        // The form is reset on both paths; moving the product spinner back to
                        // position 0 runs its listener when the selection changes, which empties
                        // the values spinner.
                        txNumRecarga.setText("");
                        tvTitulo.setText("PRODUCTOS SELECCIONADO");
                        sp_productos.setSelection(0);
                    }
                }catch (Exception e){
                    base.showToast("Fallo el envio!");
                    e.printStackTrace();
                }
            }
        });
            //DEFINO MIS VARIABLES
            productos = base.orm.getjuegosnombre();
            // The array is sized from the key count and then filled by toArray, which keeps the
            // map's iteration order.
            nombre_juegos = new String[productos.keySet().size()];
            nombre_juegos = productos.keySet().toArray(nombre_juegos);

            //INICIO MIS ADAPTADORES CON EL CONTEXTO
            ArrayAdapter<String> adapterproductos = new ArrayAdapter<String>(context, R.layout.spinnercabecera, nombre_juegos);
            adapterproductos.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            sp_productos.setAdapter(adapterproductos);
            //SETEO MIS SPINNER AL HACER CLICK
            //CUDNO SELECCIONE EN SPINNER 1 INICIA SPINNER 2
            sp_productos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                    // Each product change empties the values spinner and puts back the default
                    // label before anything new is loaded.
                    limpiarjuegos();
                    et_etiqueta.setText("Referencia");
                    txNumRecarga.setHint("Referencia");
                    // Child 0 is the view that shows the selection; it can be missing before
                    // layout, so the failure is ignored.
                    try{((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);}
                    catch(Exception e){}
                    // Position 0 loads no values and keeps the default "Referencia" label.
                    if (pos != 0) {
                        // The product's label becomes both the field caption and its hint.
                        String concepto = productos.get(nombre_juegos[pos]);
                        et_etiqueta.setText(concepto);
                        txNumRecarga.setHint(concepto);
                        cargar_valores(nombre_juegos[pos]);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        return fragmentView;
    }


    /**
     * Builds a 14-digit local-time stamp that is sent as the cliente parameter.
     */
    private String getCurrentTimeStamp(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date today = new Date();
        return dateFormat.format(today);
    }

    public void iniciarProgress(String mensaje) {
        base.iniciarProgress(mensaje);
    }
    /**
     * Replaces the values spinner's adapter with the Adaptador list for this product and attaches
     * the listener that copies the chosen item into codigo.
     */
    public void cargar_valores(String producto) {
        juegosvalores = base.orm.getJuegosValores(producto);
        ArrayAdapter<Adaptador> adapterValores = new ArrayAdapter<Adaptador>(context, R.layout.spinnercabecera, juegosvalores);
        adapterValores.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        sp_valores.setAdapter(adapterValores);
        sp_valores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                try{((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);}
                catch(Exception e){}
                // An invalid position puts back the placeholder title, which the send button
                // treats as "nothing chosen", and clears codigo.
                if (pos != AdapterView.INVALID_POSITION) {
                    Adaptador adaptador = (Adaptador) adapterView.getItemAtPosition(pos);
                    // ArrayAdapter shows each item's toString, so the title repeats the text seen
                    // in the spinner.
                    String texto = adaptador.toString();
                    String codigo = adaptador.getCodigo();
                    String etiqueta = adaptador.getEtiqueta();
                    cargarCodigo(codigo,texto,etiqueta);
                } else {
                    cargarCodigo("","PRODUCTOS SELECCIONADO","REFERENCIA");
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Title, codigo, label and hint are set in a single call so the send checks always see a
     * consistent state.
     */
    private void cargarCodigo(String codigo, String texto ,String Etiqueta){
        tvTitulo.setText(texto);
        this.codigo = codigo;
        et_etiqueta.setText(Etiqueta);
        txNumRecarga.setHint(Etiqueta);
    }
    /**
     * A null adapter empties the spinner without changing codigo.
     */
    public void limpiarjuegos(){
        sp_valores.setAdapter(null);
    }
    /**
     * Splits on campo (String.split reads it as a regex), keeps the text after the first match up
     * to the next ';' and removes '='; for example "Codigo=200;Msg=ok" with "Codigo" gives "=200",
     * then "200", and an absent field gives "" through the catch.
     */
    public String leer_campo(String respuestaWS, String campo) {
        String dato;
        try {
            String trama[];
            trama = respuestaWS.split(campo);
            String sub = trama[1];
            String trama2[];
            trama2 = sub.split(";");
            dato = trama2[0].replace("=", "");
        } catch (Exception e) {
            dato = "";
        }
        return dato;
    }
}
