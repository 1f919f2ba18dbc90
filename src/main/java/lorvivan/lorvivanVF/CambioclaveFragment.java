/*
 * Screen for changing the user's password, either through a SOAP service or by SMS, depending on
 * the host activity's web flag. In web mode the user first requests an OTP. A successful reply
 * stores a token in TokenActualizarDatos and reveals the OTP field and the change button, and the
 * later CambioClave request sends that token with the OTP and the current and new passwords.
 * Outside web mode the change goes out as a text message to the activity's phone number and the
 * inputs are disabled. Both service replies come back through the single comunicacion callback,
 * which branches on the function tag and uses the Base activity for field names, parsing, progress
 * dialogs and toasts.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;


public class CambioclaveFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host activity, cast in onCreateView. Everything below reads state and services from it, so
     * the host must be a Base.
     */
    public Base b;
    public EditText txcontrasenia,txcontraseniaconfir;
    public EditText et_pass;
    public Button btnCclave;
    public EditText et_otp;
    public LinearLayout ll_otp;
    public Button btnSolicitarOTP;
    /**
     * Token returned by the OTP reply and sent with the CambioClave request. It stays empty until
     * an OTP request has been answered.
     */
    private String TokenActualizarDatos="";
    /**
     * New password, kept between the click and the service reply so that b.cambioClave applies it
     * only after a 200 answer.
     */
    public String clavenueva;
    public AsyncResponse comunicacion;
    /**
     * Taken from the activity. It supplies the property names, the endpoint data and the reply
     * field names for the CambioClave request.
     */
    public conexionws dws;      // DEFINICION VARIABLE CLASE WEB SERVICES
    private Context context;

    public CambioclaveFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CambioclaveFragment.
     */
    public static CambioclaveFragment newInstance(String param1, String param2) {
        CambioclaveFragment fragment = new CambioclaveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Stored as arguments so that onCreate can read both values back after the fragment is
        // recreated.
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

        View view=inflater.inflate(R.layout.fragment_cambioclave,container,false);
        b = (Base) getActivity();
        btnCclave = view.findViewById(R.id.btnCclave);
        btnSolicitarOTP = view.findViewById(R.id.btnSolicitarOTP);
        ll_otp = view.findViewById(R.id.ll_otp);
        context = view.getContext();
        et_pass = view.findViewById(R.id.et_pass);
        txcontraseniaconfir = view.findViewById(R.id.txcontraseniaconfir);
        txcontrasenia = view.findViewById(R.id.txcontrasenia);
        // In web mode the change button stays hidden until an OTP has been requested. Otherwise
        // the OTP row is not used and the change button shows at once.
        if (b.web){
            ll_otp.setVisibility(View.VISIBLE);
            btnSolicitarOTP.setVisibility(View.VISIBLE);
            btnCclave.setVisibility(View.GONE);
        }else{
            ll_otp.setVisibility(View.GONE);
            btnSolicitarOTP.setVisibility(View.GONE);
            btnCclave.setVisibility(View.VISIBLE);
        }
        et_otp = view.findViewById(R.id.et_otp);
        dws = b.dws;
        // One callback serves both requests. funcion is the tag passed as the fifth argument to
        // execute.
        comunicacion=new AsyncResponse() {
            @Override
            public void processFinish(String output, String funcion) {
                if (funcion.equals("CambioClave")) {
                    b.cancelarProgress();
                    // The reply is parsed by field name, and dws provides the names used by this
                    // service.
                    String v_CoR = dws.getCambioclave_CodigoRespuesta();
                    String v_CR = ((Base) getActivity()).leer_campo(output, v_CoR);
                    // On 200, control falls through to apply the new password. On 220 the OTP has
                    // expired, so the stored credentials are blanked and the login screen opens.
                    // Any other code clears the inputs and shows the server's own message.
                    switch (v_CR){
                        case "200":
                            break;
                        case "220":
                            b.showToast("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR");
                            b.adata.setToken("");
                            b.adata.setUser("");
                            b.adata.setPassword("");
                            Intent intent = new Intent(context, Acceso.class);
                            startActivity(intent);
                            // This return and the one under default skip the success steps below.
                            return;
                        default:
                            et_pass.setText("");
                            txcontrasenia.setText("");
                            txcontraseniaconfir.setText("");
                            String v_CMR= dws.getCambioclave_MensajeRespuesta();
                            String v_CodM = ((Base) getActivity()).leer_campo(output, v_CMR);
                            showToast(v_CodM);
                            return;
                    }
                    // Reached only when the code is 200.
                    b.cambioClave(clavenueva);
                    et_pass.setText("");
                    txcontrasenia.setText("");
                    txcontraseniaconfir.setText("");
                    showToast("Cambio de Clave, Realizada");
                    b.replaceFragments(0);
                }else if (funcion.equals("solicitarOTP")) {
                    b.cancelarProgress();
                    // The field names for this reply are fixed strings rather than coming from
                    // dws.
                    String v_CodR = ((Base) getActivity()).leer_campo(output, "pts_CodigoRespuesta");
                    String v_CodM = ((Base) getActivity()).leer_campo(output, "pts_MensajeRespuesta");
                    TokenActualizarDatos= ((Base) getActivity()).leer_campo(output, "pts_Token_ActualizaDatos");
                    Log.v("ACA LLEGA ","token recibido");
                    b.showToast(v_CodM);
                    // Only a 200 reply switches the screen to OTP entry. On any other code the
                    // request button stays visible, so the user can ask again.
                    if (v_CodR.equals("200")){
                        //visualizar campo OTP
                        ll_otp.setVisibility(View.VISIBLE);
                        btnSolicitarOTP.setVisibility(View.GONE);
                        btnCclave.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        btnSolicitarOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                solicitarOTP();
            }
        });
        btnCclave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String claveActual = et_pass.getText().toString();
                String claveIngresada = txcontrasenia.getText().toString();
                String claveConfirmacion = txcontraseniaconfir.getText().toString();
                String otp =  et_otp.getText().toString();
                // Checks run in this order: empty fields, missing OTP in web mode, current
                // password against b.Clave, then new password against its confirmation. Each
                // failure stops before anything is sent.
                if (claveActual.isEmpty()||claveIngresada.isEmpty()||claveConfirmacion.isEmpty()){
                    show("¡No Se Aceptan Campos Vacios!");
                    et_pass.setText("");
                    txcontrasenia.setText("");
                    txcontraseniaconfir.setText("");
                }
                else{
                    // A missing OTP returns without clearing the password fields, unlike the other
                    // failed checks.
                    if (otp.isEmpty()&&b.web){
                        show("¡Ingrese el OTP!");
                        return;
                    }
                    if (!claveActual.equals(b.Clave)){
                        show("¡Clave ingresada es incorrecta!");
                        et_pass.setText("");
                        txcontrasenia.setText("");
                        txcontraseniaconfir.setText("");
                    }else{
                        if (claveIngresada.equals(claveConfirmacion)){
                            clavenueva = claveIngresada;
                            // b.tmpClave gets the new value before any reply arrives.
                            b.tmpClave = clavenueva;
                            if (b.web){
                                // Each argument after the "CambioClave" tag is a pair: a dws
                                // getter gives the property name and the value after it is sent
                                // under that name.
                                new AsyncCallWS(comunicacion).execute(dws.getCambioclave_url(),//URL
                                        dws.getCambioclave_namespace(),//NAMESPACE
                                        dws.getCambioclave_soapaction(),//SOAP_ACTION
                                        dws.getCambioclave_methodname(),//METHOD_NAME
                                        "CambioClave",//FUNCTION TIPO SERVICIO
                                        dws.getCambioclave_usuario(),b.Usuario,
                                        dws.getCambioclave_clave(),""+claveActual,
                                        dws.getCambioclave_clavenueva(),""+clavenueva,
                                        dws.getCambioclave_token(),b.Token,
                                        dws.getCambioclave_Token_ActualizarDatos(),""+TokenActualizarDatos,
                                        dws.getCambioclave_OTP_ActualizarDatos(),""+otp
                                );
                                // The progress dialog is closed by comunicacion when the reply
                                // arrives.
                                b.iniciarProgress("Actualizando");
                            }else{
                                // SMS path: no reply comes back through comunicacion. The inputs
                                // are disabled to block a second send, and the toast only says
                                // that an answer is awaited.
                                String NUMERO = b.phone;
                                et_pass.setEnabled(false);
                                txcontrasenia.setEnabled(false);
                                txcontraseniaconfir.setEnabled(false);
                                btnCclave.setEnabled(false);
                                SmsManager smsManager = SmsManager.getDefault();
                                // The message body is the PARAMETRO_CAMBIOCLAVE string, the
                                // current password and the new one, each separated by a single
                                // space.
                                smsManager.sendTextMessage(NUMERO, null,
                                        getResources().getString(R.string.PARAMETRO_CAMBIOCLAVE) + " " + claveActual + " " + clavenueva,
                                        null, null);
                                showToast("Cambio de Clave, Realizada. ¡Espere Respuesta!");
                            }

                        }
                        else{
                            show("¡Claves Diferentes, Verifique!");
                            et_pass.setText("");
                            txcontrasenia.setText("");
                            txcontraseniaconfir.setText("");
                        }
                    }
                }




            }
        });


        return view;
    }
    private void solicitarOTP() {
        // Asks for an OTP using the user, password and token stored in b.adata. The reply is
        // handled under the solicitarOTP tag.
        new AsyncCallWS(comunicacion).execute( conexionws.getCambioclave_url(),//URL
                "http://service.example/webservices",//NAMESPACE
                "http://service.example/webservices/Cliente_SolicitarOTP_ActualizarDatos",//SOAP_ACTION
                "Cliente_SolicitarOTP_ActualizarDatos",//METHOD_NAME
                "solicitarOTP",//FUNCTION TIPO SERVICIO
                //Usuario
                "pts_Usuario",""+b.adata.getUser(),
                //Clave
                "pts_Clave",""+b.adata.getPassword(),
                //Token
                "pts_Token",""+b.adata.getToken()
        );
        b.iniciarProgress("Solicitando OTP");

    }
    /**
     * Both helpers pass the message to the host activity, so the fragment must be attached when
     * they are called.
     */
    public void show(String mensaje) {
        ((Base)getActivity()).show(mensaje);
    }
    public void showToast(String mensaje) {
        ((Base)getActivity()).showToast(mensaje);
    }

}
