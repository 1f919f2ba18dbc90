/*
 * Lets the user pick a package, type a number to recharge and send the request either as a
 * web-service call through AsyncCallWS or as an SMS, depending on the host activity's web flag.
 * The host Base activity shows the package picker, and the choice comes back as a fragment result
 * under "requestKey". That result fills the package label, the label/hint text and
 * codigoSeleccionado. The send button checks the form, asks for confirmation and then sends. For
 * the web path, respuesta receives the reply, closes the progress dialog and turns the reply's
 * response code into a toast.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PaquetesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PaquetesFragment extends Fragment {

    Map<String,String> paquetes;
    static final int PICK_CONTACT_REQUEST = 1;  // The request code
    private ImageButton btnRegresarpaq;
    private Button btnEnviopaq;
    public TextView txpaqselect;
    public EditText txNumRecarga;
    private TextView et_etiqueta;
    public Spinner opciones;
    private Button btn_seleccion;
    public Base b;
    public Context context;
    /**
     * Product code of the chosen package. It is set only by the fragment result listener and stays
     * empty until a result arrives. It is not cleared after a send.
     */
    private String codigoSeleccionado = "";
    String[] nombres;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Callback given to AsyncCallWS. It is built inside onCreateView so that it can use b and
     * context, which are assigned there.
     */
    public AsyncResponse respuesta;
    public PaquetesFragment() {
    }


    /**
     * Stores the two strings in the arguments bundle. onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static PaquetesFragment newInstance(String param1, String param2) {
        PaquetesFragment fragment = new PaquetesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with the plain constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_paquetes, container, false);

        // The context comes from the inflated view. It is used later for the confirmation dialog
        // and for the Intent sent on an expired-OTP reply.
        context = view.getContext();
        // The cast requires the host activity to be a Base. Any other host throws
        // ClassCastException here.
        b = (Base) getActivity();

        respuesta = new AsyncResponse() {
            @Override
            public void processFinish(String salida, String metodo) {

                // Only the "PAQUETE" tag, which the send path passes to AsyncCallWS, is handled.
                // Any other tag neither closes the progress dialog nor shows a toast.
                switch (metodo){
                    case "PAQUETE":
                        b.cancelarProgress();
                        // The name of the response-code field comes from b.dws. The value it
                        // yields is compared as a string, so "200" matches but 200 with extra
                        // spaces would fall to default.
                        String CodigoRespuesta = b.leer_campo(salida,b.dws.getPaquetes_CodigoRespuesta());
                        switch (CodigoRespuesta){
                            case "200":
                                // On success the balance is refreshed with another web call before
                                // the toast is shown.
                                b.enviarConsultaSaldoWS();
                                b.showToast("Recarga Exitosa");
                                break;
                            case "201":
                                b.showToast("Error en la Transaccion");
                                break;
                            case "205":
                                Log.v("llega",CodigoRespuesta);
                                b.showToast("Saldo Insuficiente");
                                break;
                            case "210":
                                b.showToast("No incluir decimales");
                                break;
                            case "220":
                                b.showToast("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR");

                                // Clears the stored token before opening Acceso, so the user must
                                // log in again. This fragment itself is not closed.
                                b.adata.setToken("");
                                startActivity(new Intent( context, Acceso.class));
                                break;
                            case "230":
                                b.showToast("Valor no permitido");
                                break;
                            case "300":
                                b.showToast("Transaccion no existe");
                                break;
                            case "400":
                                b.showToast("Datos incorrectos");
                                break;
                            // Any unlisted code, including an empty one, ends up here with a
                            // generic message.
                            default:
                                b.showToast("Error");
                                break;
                        }
                        break;

                }
            }
        };

        et_etiqueta = view.findViewById(R.id.et_etiqueta);
        txpaqselect = view.findViewById(R.id.txpaqselect);
        btnEnviopaq = view.findViewById(R.id.btnpaquete);



        opciones = view.findViewById(R.id.sppaq);

        txNumRecarga = view.findViewById(R.id.txNumRecarga);


        btn_seleccion = view.findViewById(R.id.btn_seleccion);
        // Escuchamos los eventos de clic en los elementos
        btn_seleccion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Asks the host to show its bottom selector for "paquetes". The chosen item
                // arrives later through the result listener below.
                b.mostrarBottom("paquetes","Paquetes");
            }
        });

        //<<------------Recibir Respuesta de Base Activity------------->>
        this.getParentFragmentManager().setFragmentResultListener("requestKey",this.getViewLifecycleOwner(), new FragmentResultListener() {
            // Runs for each result set under "requestKey" on the parent fragment manager. It is
            // bound to the view lifecycle owner, so it is removed when this fragment's view is
            // destroyed.
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                //LEER MAPEO MANDADA DESDE BASE ACTIVITY
                Adaptador adt=(Adaptador) bundle.getSerializable("adaptador");
                // Assumes the bundle holds an Adaptador under "adaptador". Its toString is what
                // the user sees as the package name.
                String nombre = adt.toString();
                String codigo = adt.getCodigo();
                String etiqueta = adt.getEtiqueta();

                txpaqselect.setText(nombre);
                // The label text is replaced only when it is longer than two characters, so a
                // label of "AB" leaves the previous text shown. The hint is set in every case.
                if(etiqueta.length() >  2) {
                    et_etiqueta.setText(etiqueta);
                }
                txNumRecarga.setHint(etiqueta);
                codigoSeleccionado = codigo;

            }
        });
        //<<-----------------Fin de Base Respuesta------------------>>
        btnEnviopaq.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vista) {
                try {

                    String numero = txNumRecarga.getText().toString();
                    final String telefono = b.phone;
                    final String paqueteSeleccionado = txpaqselect.getText().toString();


                    // The SMS body has the form "<code> <clave> <number>", separated by single
                    // spaces. It is built before validation but used only on the SMS path.
                    final String mensaje = (codigoSeleccionado +" " + b.Clave+" " + numero);


                    // There are three outcomes. The placeholder "PAQUETE SELECCIONADO" shows a
                    // toast. "Seleccione" (the text left after a send) or an empty number returns
                    // silently. Anything else opens the confirmation dialog.
                    if(paqueteSeleccionado.equals("PAQUETE SELECCIONADO")){
                        b.showToast("¡No Se Aceptan Campos Vacios!");

                    }else if(paqueteSeleccionado.equals("Seleccione") || numero.equals("")) {
                        return;
                    }else{

                    //*****AVISO RECARGA****//
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                    // Título del AlertDialog
                    builder.setTitle("Recargas");
                    // Mensaje del AlertDialog
                    builder.setMessage("Desea Recargar el numero: " + numero)
                            .setCancelable(false)
                            // Posicion del botón para aceptar
                            .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // b.web chooses the transport: true means the web service,
                                    // false means SMS.
                                    if (b.web){
                                        // The progress dialog shown here is closed only inside
                                        // respuesta's "PAQUETE" branch.
                                        b.iniciarProgress("Enviando Solicitud...");
                                        AsyncCallWS wspaquetes= new AsyncCallWS(respuesta);
                                        // The arguments are passed in this order: URL, namespace,
                                        // SOAP action, method name, the "PAQUETE" tag that
                                        // respuesta switches on, then name/value pairs. The
                                        // "cliente" entry carries the current timestamp.
                                        wspaquetes.execute(b.dws.getPaquetes_url(),
                                                b.dws.getPaquetes_namespace(),
                                                b.dws.getPaquetes_soapaction(),
                                                b.dws.getPaquetes_methodname(),
                                                "PAQUETE",
                                                b.dws.getPaquetes_codigoproducto(),"" + codigoSeleccionado,
                                                b.dws.getPaquetes_usuario(),"" + b.Usuario,
                                                b.dws.getPaquetes_clave(),"" + b.Clave,
                                                b.dws.getPaquetes_referencia(),"" + numero,
                                                b.dws.getPaquetes_origen(),"APP",
                                                b.dws.getPaquetes_cliente(),"" + getCurrentTimeStamp(),
                                                b.dws.getPaquetes_token(),b.Token);
                                    }else{
                                        // Sends the SMS to b.phone. No delivery status is
                                        // requested, so the toast only says the request went out.
                                        SmsManager.getDefault().
                                                sendTextMessage(telefono, null, mensaje, null, null);
                                        b.showToast("Solicitud Enviada. ¡Espere Respuesta!");
                                    }
                                    // The form is reset after either path. Setting the label to
                                    // "Seleccione" makes the next click return early until a new
                                    // package is picked.
                                    txNumRecarga.setText("");
                                    txpaqselect.setText("Seleccione");
                                    opciones.setSelection(0);
                                }
                            })
                            // Posicion del botón para cancelar
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Closes the dialog without sending anything.
                                    dialog.cancel();
                                }
                            });

                     AlertDialog alert = builder.create();
                     alert.show();
                    }

                } catch (Exception e) {
                    // Catches only exceptions thrown during this click. The dialog's button
                    // handlers run later, outside this try.
                    b.showToast("Fallo el envio!");
                    e.printStackTrace();
                }

            }
        });
        return view;
    }

    //Método para obtener fecha y hora actual
    public static String getCurrentTimeStamp(){
        // A new formatter is made on each call, in the default time zone and locale. It produces a
        // 14-digit string of year, month, day, 24-hour hour, minute and second.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String currentTimeStamp = dateFormat.format(new Date());

        return currentTimeStamp;
    }
}
