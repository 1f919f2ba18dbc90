/*
 * Screen for registering a bank deposit: the user picks a bank from a spinner filled from
 * b.orm.ObtenerBancos(), then enters a deposit number, an amount and a date. On the button press
 * the inputs are checked and sent by one of two routes. When b.web is true they go as a SOAP call
 * through AsyncCallWS, whose reply comes back to the respuesta callback. Otherwise they go as an
 * SMS to b.phone. All shared state (service settings in b.dws, user, key, token, phone) is read
 * from the host activity Base.
 */
package lorvivan.lorvivanVF;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DepositoFragment extends Fragment{
    public Spinner opciones;
    public AsyncResponse respuesta;
    public TextView txfecha;
    public EditText txMonto,txNdeposito;
    public String idBanco;
    private Context context;
    private Button btnDeposito;
    public Base b;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public DepositoFragment() {
        // Required empty public constructor
    }

    public static DepositoFragment newInstance(String param1, String param2) {
        DepositoFragment fragment = new DepositoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_deposito, container, false);
        context = rootView.getContext();
        // The host activity must be a Base, or this cast throws ClassCastException.
        b = (Base)getActivity();
        // AsyncCallWS calls this when the request finishes. The metodo filter matches the
        // "RegistrarDeposito" label passed to execute below.
        respuesta = new AsyncResponse(){
            @Override
            public void processFinish(String output,String metodo){
                if(metodo.equals("RegistrarDeposito"))
                {
                    // Closes the progress dialog opened before the request, before the reply is
                    // read.
                    b.cancelarProgress();
                    // Reads the response code from the reply using the field name taken from
                    // b.dws. A code not listed here shows no message at all.
                    switch(b.leer_campo(output,b.dws.getDeposito_CodigoRespuesta()))
                    {
                        case "200":
                            // After a successful deposit the balance query runs again, so the
                            // shown balance stays current.
                            b.enviarConsultaSaldoWS();
                            b.showToast("Deposito, Realizado.");
                            break;
                        case "201":
                            b.showToast("Error en la Transaccion");
                            break;
                        case "205":
                            b.showToast("Saldo Insuficiente");
                            break;
                        case "220":
                            b.showToast("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR");
                            // Clears the stored token, then opens the Acceso activity so the user
                            // signs in again.
                            b.adata.setToken("");
                            startActivity(new Intent(context, Acceso.class));
                            break;
                        case "230":
                            b.showToast("Valor no permitido");
                            break;
                        case "400":
                            b.showToast("Datos incorrectos");
                            break;
                        case "210":
                            b.showToast("No incluir decimales");
                            break;
                        case "300":
                            b.showToast("Transaccion no existe");
                            break;
                    }
                }
            }
        };
        btnDeposito = rootView.findViewById(R.id.btnDeposito);
        txfecha = rootView.findViewById(R.id.txfecha);
        opciones  = rootView.findViewById(R.id.sp01);
        // Defaults to today's date in dd/MM/yyyy, the same format the date picker writes and the
        // click handler splits on "/".
        txfecha.setText(getCurrentTimeStamp());

        Map bancos = b.orm.ObtenerBancos();
        txMonto = rootView.findViewById(R.id.txMonto);
        txNdeposito = rootView.findViewById(R.id.txNdeposito);
        // Spinner entries follow the map's key iteration order. Position 0 is treated as "no
        // bank", so the first key must be a placeholder.
        final String[] nombresBancos  = (String[])bancos.keySet().toArray(new String[0]);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,R.layout.custom_spinner_item,nombresBancos);
        adapter.setDropDownViewResource(R.layout.custom_spinner_item);
        opciones.setAdapter(adapter);

        txfecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(txfecha);
            }
        });

        opciones.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Colours the selected item's text black. Any exception, such as no child view
                // being present, is ignored so the selection is still handled.
                try{
                    ((TextView) adapterView.getChildAt(0)).setTextColor(Color.BLACK);
                }catch (Exception e){

                }
                // Maps the visible bank name back to its id. Position 0 gives an empty idBanco,
                // which the send check rejects.
                if(position!=0)
                    idBanco = (String) bancos.get(nombresBancos[position]);
                else
                    idBanco = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnDeposito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String fecha = txfecha.getText().toString();
                    String numeroDeposito = txNdeposito.getText().toString();
                    String monto = txMonto.getText().toString();
                    String phone = b.phone;
                    String parametro = getResources().getString(R.string.PARAMETRO_DEPOSITO);
                    String fecha_split[] = fecha.split("/");
                    // Built before any check runs. Its six space-separated parts are the
                    // parameter, key, bank id, number, amount and date. The dd/MM/yyyy date loses
                    // its slashes here (ddMMyyyy), while the web call below gets yyyy-MM-dd. A
                    // date without two slashes makes fecha_split[2] throw, which the catch turns
                    // into "Fallo el envio!".
                    String msg = parametro + " " + b.Clave + " " + idBanco + " " + numeroDeposito + " " + monto + " " + fecha_split[0] + fecha_split[1] + fecha_split[2];
                    if (!(idBanco.length() == 0)) {
                        if (!numeroDeposito.equals("")) {
                            // The amount must parse as a number greater than zero. Text that is
                            // not a number throws NumberFormatException, which the outer catch
                            // handles.
                            if (!monto.equals("") && !(Float.parseFloat(monto) <= 0)) {
                                if (!fecha.equals("")) {
                                    if (b.web) {
                                        b.iniciarProgress("Enviando,,,");
                                        // After the URL, namespace, action, method and label, the
                                        // arguments alternate between a parameter name from b.dws
                                        // and its value.
                                        AsyncCallWS sendwebservice = new AsyncCallWS(respuesta);
                                        sendwebservice.execute(b.dws.getDeposito_url(),
                                                b.dws.getDeposito_namespace(),
                                                b.dws.getDeposito_soapaction(),
                                                b.dws.getDeposito_methodname(),
                                                "RegistrarDeposito",
                                                b.dws.getDeposito_usuario(), b.Usuario + "",
                                                b.dws.getDeposito_clave(), b.Clave + "",
                                                b.dws.getDeposito_codigo(), idBanco + "",
                                                b.dws.getDeposito_fecha(), fecha_split[2] + "-" + fecha_split[1] + "-" + fecha_split[0],
                                                b.dws.getDeposito_numero(), numeroDeposito + "",
                                                b.dws.getDeposito_valor(), monto + "",
                                                b.dws.getDeposito_token(), b.Token + "");
                                    } else {
                                        // In SMS mode the success message appears at once, since
                                        // no reply is awaited here.
                                        b.showToast("Deposito, Realizado. \u00a1Espere Respuesta!");
                                        SmsManager smsMgr = SmsManager.getDefault();
                                        smsMgr.sendTextMessage(phone, null, msg, null, null);
                                    }
                                    // Clears the form after either route. The date is kept for the
                                    // next deposit.
                                    txMonto.setText("");
                                    txNdeposito.setText("");
                                    opciones.setSelection(0);
                                    idBanco = "";
                                }
                            } else {
                                b.showToast("\u00a1Ingrese el monto a depositar!");
                            }
                        } else {
                            b.showToast("\u00a1Ingrese numero de deposito!");
                        }
                    } else
                    {
                        b.showToast("\u00a1Selecione el banco y numero de cuenta!");

                    }
                }
                catch(Exception e)
                {
                    // Catches parse errors, bad date text and SMS failures alike.
                    b.showToast("Fallo el envio!");
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    /**
     * Opens a date picker whose callback writes the chosen date back into the given field as
     * dd/MM/yyyy.
     */
    public void showDatePickerDialog(final TextView txtFecha) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months start at zero, hence month+1. For example, day 7 and month 2
                // give "07/03/" followed by the year.
                txtFecha.setText(twoDigits(day)+"/"+twoDigits(month+1)+"/"+year);
                txtFecha.setTextColor(Color.BLACK);
            }
        });
        // Uses the host activity's fragment manager so the dialog belongs to the activity.
        newFragment.show(b.getSupportFragmentManager(), "datePicker");
    }

    private String getCurrentTimeStamp(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(new Date());
    }

    /**
     * Pads single digits with a leading zero: 9 gives "09" and 10 gives "10".
     */
    public String twoDigits(int n) {
        return (n>9) ? (""+n):("0"+n);
    }
}
