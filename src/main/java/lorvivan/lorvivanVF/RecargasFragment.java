/*
 * Lets the user top up a number with one of eight operators, each with its own amount field,
 * reference field and button. A button press looks up the operator id through b.orm, and sendSms
 * checks the amount and asks for confirmation. realizarRecarga then takes one of two routes,
 * chosen by b.web. When b.web is true the request goes to a web service through AsyncCallWS, and
 * the reply comes back to the respuesta callback. That callback turns the response code into a
 * message, a receipt print prompt, or a return to the Acceso screen. Otherwise the request is
 * written as a text message and sent either directly or through the Load activity.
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
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RecargasFragment extends Fragment {

    /**
     * Host activity cast to Base; supplies the lookup, credentials, phone number, toasts and
     * navigation used by every path below.
     */
    public Base b;

    public Context context;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Amount fields, one per operator; sendSms parses their text as a float.
     */
    public EditText valor_claro;
    public EditText valor_movistar;
    public EditText valor_cnt;
    public EditText valor_tuenti;
    public EditText valor_directv;
    public EditText valor_cntwifi;
    public EditText valor_akimovil;
    public EditText valor_maxiplus;

    /**
     * Reference fields holding the number to top up, each paired with the amount field of the same
     * operator.
     */
    public EditText ref_claro;
    public EditText ref_movistar;
    public EditText ref_cnt;
    public EditText ref_tuenti;
    public EditText ref_directv;
    public EditText ref_cntwifi;
    public EditText ref_akimovil;
    public EditText ref_maxiplus;

    private ImageButton btn_claro;
    private ImageButton btn_movistar;
    private ImageButton btn_cnt;
    private ImageButton btn_tuenti;
    private ImageButton btn_directv;
    private ImageButton btn_cntwifi;
    private ImageButton btn_akimovil;
    private ImageButton btn_maxiplus;

    private AsyncResponse respuesta;

    /**
     * Packs both strings into the argument bundle, which onCreate reads back into mParam1 and
     * mParam2.
     */
    public static RecargasFragment newInstance(String param1, String param2) {
        RecargasFragment fragment = new RecargasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public RecargasFragment() {
        // Required empty public constructor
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

        View rootView = inflater.inflate(R.layout.fragment_recargas, container, false);
        context = rootView.getContext();
        b = (Base) getActivity();

        // Callback for AsyncCallWS; it only acts when opcion is "RECARGA", the tag realizarRecarga
        // passes, so replies with any other tag are only logged.
        respuesta = new AsyncResponse() {

            @Override
            public void processFinish(String data, String opcion) {

                Log.v("llegaDATAX", data + " : " + opcion);

                if (opcion.equals("RECARGA")) {

                    // The response code is read from the raw reply with b.leer_campo, using the
                    // field name from conexionws; any code without a case falls to the generic
                    // "Error" toast.
                    switch (b.leer_campo(data, conexionws.getRecargas_CodigoRespuesta())) {
                        case "200": {
                            // On success b.enviarConsultaSaldoWS is called first; the receipt text
                            // is then read and kept final so the Si button can hand it to
                            // imprimir.
                            b.enviarConsultaSaldoWS();
                            final String recibo = b.leer_campo(data, conexionws.getRecargas_Recibo());

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
                            alertDialogBuilder.setTitle("Recarga Exitosa");
                            alertDialogBuilder.setMessage("Recarga Exitosa Desea Imprimir Recibo")
                                    .setCancelable(false)
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            imprimir(recibo);
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            b.showToast("Recarga Exitosa");
                                        }
                                    });
                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                            break;
                        }
                        case "201":
                            b.showToast("Error en la Transaccion");
                            break;
                        case "205":
                            b.showToast("Saldo Insuficiente");
                            break;
                        case "210":
                            b.showToast("No incluir decimales");
                            break;
                        case "220":
                            // Code 220 clears the token kept in b.adata and starts Acceso so the
                            // user signs in again, as the toast asks.
                            b.showToast("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR");
                            b.adata.setToken("");
                            Intent intent = new Intent(context, Acceso.class);
                            startActivity(intent);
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
                        default:
                            b.showToast("Error");
                            break;
                    }
                }

            }
        };

        ref_claro = rootView.findViewById(R.id.ref_claro);
        ref_movistar = rootView.findViewById(R.id.ref_movistar);
        ref_cnt = rootView.findViewById(R.id.ref_cnt);
        ref_tuenti = rootView.findViewById(R.id.ref_tuenti);
        ref_directv = rootView.findViewById(R.id.ref_directv);
        ref_cntwifi = rootView.findViewById(R.id.ref_cntwifi);
        ref_akimovil = rootView.findViewById(R.id.ref_akimovil);
        ref_maxiplus = rootView.findViewById(R.id.ref_maxiplus);

        valor_claro = rootView.findViewById(R.id.valor_claro);
        valor_movistar = rootView.findViewById(R.id.valor_movistar);
        valor_cnt = rootView.findViewById(R.id.valor_cnt);
        valor_tuenti = rootView.findViewById(R.id.valor_tuenti);
        valor_directv = rootView.findViewById(R.id.valor_directv);
        valor_cntwifi = rootView.findViewById(R.id.valor_cntwifi);
        valor_akimovil = rootView.findViewById(R.id.valor_akimovil);
        valor_maxiplus = rootView.findViewById(R.id.valor_maxiplus);

        btn_claro = rootView.findViewById(R.id.btn_claro);
        btn_movistar = rootView.findViewById(R.id.btn_movistar);
        btn_cnt = rootView.findViewById(R.id.btn_cnt);
        btn_tuenti = rootView.findViewById(R.id.btn_tuenti);
        btn_directv = rootView.findViewById(R.id.btn_directv);
        btn_cntwifi = rootView.findViewById(R.id.btn_cntwifi);
        btn_akimovil = rootView.findViewById(R.id.btn_akimovil);
        btn_maxiplus = rootView.findViewById(R.id.btn_maxiplus);

        // Only this handler is wrapped in try/catch, so an exception from the lookup or the prompt
        // is ignored here, while the other seven handlers let it propagate.
        btn_claro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each handler differs only in the operator name and the pair of fields it
                    // passes; the id returned by b.orm, not the name, is what gets sent.
                    String idOperadora = b.orm.obtenerIdOperadora("CLARO", b.web);
                    sendSms(idOperadora,valor_claro,ref_claro);
                } catch (Exception e) {

                }
            }
        });

        btn_movistar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idOperadora = b.orm.obtenerIdOperadora("MOVISTAR", b.web);
                sendSms(idOperadora,valor_movistar,ref_movistar);
            }
        });

        btn_cnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idOperadora = b.orm.obtenerIdOperadora("CNT", b.web);
                sendSms(idOperadora,valor_cnt,ref_cnt);
            }
        });

        btn_tuenti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idOperadora = b.orm.obtenerIdOperadora("TUENTI", b.web);
                sendSms(idOperadora,valor_tuenti,ref_tuenti);
            }
        });

        btn_directv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idOperadora = b.orm.obtenerIdOperadora("DIRECTV", b.web);
                sendSms(idOperadora,valor_directv,ref_directv);
            }
        });

        btn_cntwifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idOperadora = b.orm.obtenerIdOperadora("CNTWIFI", b.web);
                sendSms(idOperadora,valor_cntwifi,ref_cntwifi);
            }
        });

        btn_akimovil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idOperadora = b.orm.obtenerIdOperadora("AKIMOVIL", b.web);
                sendSms(idOperadora,valor_akimovil,ref_akimovil);
            }
        });

        btn_maxiplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idOperadora = b.orm.obtenerIdOperadora("MAXIPLUS", b.web);
                sendSms(idOperadora,valor_maxiplus,ref_maxiplus);
            }
        });

        return rootView;
    }

    public void sendSms(String idOperadora, EditText valor,EditText referencia) {

        // Both texts are captured before the dialog, so clearing the fields on confirmation does
        // not change what is sent.
        final String numero = referencia.getText().toString();
        final String valorTexto = valor.getText().toString();
        final String phone = b.phone;

        float valorRecarga = 0;

        // A non-numeric or non-positive amount leaves valorRecarga at or below 0, so "abc", "0"
        // and "-5" all end in the toast instead of the dialog.
        try {
            valorRecarga = Float.parseFloat(valorTexto);
        } catch (Exception e) {

        }

        if(valorRecarga > 0){

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context,R.style.AlertDialogCustom);
            alertDialogBuilder.setTitle("Recargas");
            alertDialogBuilder.setMessage("Desea Recargar el numero: " + numero + " con " + valorRecarga).setCancelable(false).setPositiveButton("Si",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // The fields are cleared before the request starts; the amount is parsed again
                    // from the captured text, which already passed the check above, so
                    // montoRecarga equals valorRecarga.
                    valor.setText("");
                    referencia.setText("");
                    float montoRecarga = 0;
                    try {
                        montoRecarga = Float.parseFloat(valorTexto);
                    } catch (Exception e) {

                    }
                    realizarRecarga(idOperadora,numero,montoRecarga);
                }
            }).setNegativeButton("No",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });

            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }else{
            b.showToast("Ingrese el Valor a Recargar");
        }

    }

    public void realizarRecarga(String idOperadora, String numeroAcargar, float valor) {

        // b.web picks the route: true sends the request to the web service, and false builds a
        // text message and leaves the sending to envioSMS.
        if (b.web) {

            AsyncCallWS task = new AsyncCallWS(respuesta);

            // The endpoint url, namespace, SOAP action and method name come first, then the
            // "RECARGA" tag, then name/value pairs whose names come from conexionws. The amount is
            // sent as "" + valor, so 5 becomes "5.0", and the client field carries the current
            // timestamp.
            task.execute(
                    conexionws.getRecargas_url(),
                    conexionws.getRecargas_namespace(),
                    conexionws.getRecargas_soapaction(),
                    conexionws.getRecargas_methodname(),
                    "RECARGA",
                    conexionws.getRecargas_operadora(),
                    "" + idOperadora,
                    conexionws.getRecargas_usuario(),
                    "" + b.Usuario,
                    conexionws.getRecargas_clave(),
                    "" + b.Clave,
                    conexionws.getRecargas_referencia(),
                    "" + numeroAcargar,
                    conexionws.getRecargas_valorrecarga(),
                    "" + valor,
                    conexionws.getRecargas_origen(),
                    "APP",
                    conexionws.getRecargas_cliente(),
                    "" + getCurrentTimeStamp(),
                    conexionws.getRecargas_token(),
                    b.Token
            );

        } else {

            final String operadora = idOperadora;
            final String pin = b.Clave;
            final String referencia = numeroAcargar;
            final float monto = valor;

            // The parts are joined by single spaces: operator id 3, the Clave, reference 123 and
            // amount 5 give "3", the Clave, "123" and "5.0" in that order.
            final String msg = operadora + " " + pin + " " + referencia + " " + monto;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle("Imprimir");
            // Si routes the message through the Load activity with a token appended; No sends it
            // straight away without the token.
            alertDialogBuilder.setMessage("Desea Imprimir Recibo")
                    .setCancelable(false)
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            envioSMS(msg, true);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            envioSMS(msg, false);
                        }
                    });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }

    }

    public void envioSMS(String msg, boolean imprimirRecibo) {

        // The token is the 14-digit timestamp with b.Clave appended directly, and it is only added
        // on the Load path.
        String token = getCurrentTimeStamp() + b.Clave;

        if (imprimirRecibo) {
            Intent load = new Intent(context, Load.class);
            load.putExtra("requestCode", Load.ENVIO_RECARGA);
            load.putExtra("SMS", msg + " " + token);
            // ENVIO_RECARGA goes both as the "requestCode" extra and as the request code given to
            // b.enviarActivityResult.
            b.enviarActivityResult(load, Load.ENVIO_RECARGA);
        } else {
            // The message goes as a single SMS to b.phone with no sent or delivery intents, so the
            // toast only confirms the hand-off, not delivery.
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(b.phone, null, msg, null, null);
            b.showToast("Solicitud Enviada. ¡Espere Respuesta!");
        }

    }

    public static String getCurrentTimeStamp() {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // callers. The pattern gives 14 digits, year first on a 24-hour clock, in the device's
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dateFormat.format(new Date());
    }

    public void imprimir(String recibo) {
        // b.checkPrint runs before PrintTest is started, and the receipt text travels in the
        // "message" extra.
        b.checkPrint();
        Intent intent = new Intent(context, PrintTest.class);
        intent.putExtra("message", recibo);
        startActivity(intent);
    }

}
