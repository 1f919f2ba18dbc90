/*
 * Searches payment records by date range or reference and shows the chosen payment's receipt,
 * going either to a remote web service or to the local store depending on the host's b.web flag.
 * Online searches and receipt lookups all reply through the one shared callback respuesta, which
 * fills the list and records each row's client id in referencias so a later tap can find it.
 * Offline, consultarPagos fills listaPagos and the list from the store. In both modes an item's id
 * is its index into that backing data. onCreateView must run first, since every other method uses
 * b, context or miLista set there.
 */
package lorvivan.lorvivanVF;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ConsultarpagosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ConsultarpagosFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * The text of btn_fecha and btn_fechahasta doubles as the chosen date in dd/MM/yyyy form; text
     * containing "FECHA" is read as no date chosen.
     */
    private static final String ARG_PARAM2 = "param2";
    public Button btn_fecha,btn_fechahasta;
    private Button btn_consultar;
    public TextView et_referencia;
    private ListView miLista;
    private Button btn_volver;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Host activity, cast in onCreateView; supplies the mode flag web, credentials, token,
     * progress and toast helpers, and the local store orm used by every search.
     */
    public Base b;
    public Context context;
    /**
     * Filled only by consultarPagos; offline item ids index into it, so it must still match the
     * rows on screen when an item is tapped.
     */
    public List<CatalogoPagos> listaPagos;
    /**
     * One callback serves every web request in this screen and branches on the method name it
     * receives.
     */
    public AsyncResponse respuesta;
    public  boolean fecha=false;
    /**
     * Client ids of the last online search joined with "-" in row order, e.g. "17-42-"; the tapped
     * item's id picks the entry by position.
     */
    public  String referencias="";
    public ConsultarpagosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ConsultarpagosFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ConsultarpagosFragment newInstance(String param1, String param2) {
        ConsultarpagosFragment fragment = new ConsultarpagosFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set here survive the fragment being recreated and are read back in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was built with the empty constructor instead of newInstance; both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_consultarpagos, container, false);
        // Assumes the host activity is a Base; any other host fails here with a
        // ClassCastException.
        b = (Base) getActivity();
        context = view.getContext();
        btn_consultar =view.findViewById(R.id.btn_buscar);
        btn_fecha =view.findViewById(R.id.btn_fecha);
        btn_fechahasta =view.findViewById(R.id.btn_fechahasta);
        et_referencia=view.findViewById(R.id.et_referencia);
        miLista = view.findViewById(R.id.lista);
        respuesta = new AsyncResponse() {
            @Override
            public void processFinish(String s, String method) {
                // Each request starts a progress dialog, so it is closed before the reply is
                // examined, whatever the outcome.
                b.cancelarProgress();
                if (method.equals("ConsultaReciboServicios")) {
                    // Reply code 200 carries a receipt, 300 means no receipt exists, and any other
                    // value is reported as an error.
                    String cod = b.leer_campo(s, b.dws.getConsultapago_CodigoRespuesta());
                    String mensaje = "";
                    if (cod.equals("200")) {
                        mensaje = b.leer_campo(s, b.dws.getConsultapago_Recibo());
                        // The receipt separates lines with "|", so "A|B" reaches PrintTest as two
                        // lines "A" and "B".
                        mensaje = mensaje.replace("|", "\n");
                        Intent intent = new Intent(context, PrintTest.class);
                        intent.putExtra("message", mensaje);
                        startActivity(intent);
                    } else if (cod.equals("300")) {
                        b.showToast("No Existe Recibo!");

                    } else {
                        b.showToast("ERROR ");

                    }
                }else if (method.equals("ReporteTransacciones")) {
                    try
                    {
                        // The SOAP reply is converted to a JSON array. If that fails, the outer
                        // catch leaves the list on screen as it was and shows an error.
                        Soap2Json transformador = new Soap2Json(s);
                        JSONArray array = new JSONArray(transformador.convert());
                        // each search starts a new list, so its references start over too
                        referencias = "";
                        //AÑADIR AL ARRAY LIST LOS DATOS OBTENIDOS DEL WEBSERVICE
                        final LinkedList<GeneralSpinner> registros = new LinkedList<>();

                        for(int rest=0;rest<array.length();rest++)
                        {
                            JSONObject fila= array.getJSONObject(rest);
                            // A row missing any of the five fields is skipped without stopping the
                            // loop; because its id is taken from registros.size() and referencias
                            // is extended only on success, labels and client ids stay aligned.
                            try {
                                final String idcliente = fila.getString(b.dws.getReporteTransacciones_idcliente());
                                final String ref = fila.getString(b.dws.getReporteTransacciones_ref());
                                final String valor = fila.getString(b.dws.getReporteTransacciones_valor());
                                final String Fecha = fila.getString(b.dws.getReporteTransacciones_fecha());
                                final String estado = fila.getString(b.dws.getReporteTransacciones_estado());
                                // The label is the reference, then value-date-state on a second
                                // line. The item's position in the list is kept as its id.
                                GeneralSpinner gs = new GeneralSpinner(registros.size(), ref + "\n" + valor + "-" + Fecha + "-" + estado);
                                registros.add(gs);
                                // After rows with client ids 17 and 42, referencias is "17-42-",
                                // and split("-") yields ["17","42"], so item id 1 resolves to
                                // "42".
                                referencias=referencias+idcliente+"-";
                            }catch (Exception e){

                            }
                        }
                        // also with no rows, so a day without payments clears the previous list
                        mostrar(registros);
                    }catch(Exception ex)
                    {
                        b.showToast("ERROR ");
                    }
                }
                else if (method.equals("ConsultaReciboServicios")) {



                    String mensaje = b.leer_campo(s, b.dws.getConsultaReciboServicios_recibo());

                }

            }
        };


        // Both date buttons open the same picker, which writes the picked date back onto the
        // button that was tapped.
        btn_fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(btn_fecha);
            }
        });

        btn_fechahasta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(btn_fechahasta);
            }
        });

        btn_consultar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fe1 = btn_fecha.getText().toString();
                String fe2 = btn_fechahasta.getText().toString();
                // A button still showing its initial "FECHA" text contributes an empty date.
                if (fe1.contains("FECHA"))
                    fe1 = "";
                if (fe2.contains("FECHA"))
                    fe2 = "";
                // The web flag decides whether the search goes to the remote service or to the
                // local store.
                if (b.web) {
                    // Online at least one date is required; a reference alone is refused with a
                    // toast.
                    if ((fe1 + fe2).length() > 0) {
                        // A single date is copied into the empty side, so the search covers just
                        // that one day.
                        if (fe1.length() == 0)
                            fe1 = fe2;
                        if (fe2.length() == 0)
                            fe2 = fe1;
                        String f1;
                        String f2;
                        try {
                            // The service expects year-month-day, so the button's day/month/year
                            // text is reparsed and reformatted.
                            f1 = formatDate(fe1,"dd/MM/yyyy","yyyy-MM-dd");
                            try {
                                f2 = formatDate(fe2,"dd/MM/yyyy","yyyy-MM-dd");
                            } catch (Exception ex) {
                                // end date unreadable: search from the start date only
                                AsyncCallWS llamadaws = new AsyncCallWS(respuesta);
                                llamadaws.execute(b.dws.getReporteTransacciones_url(), b.dws.getReporteTransacciones_namespace(), b.dws.getReporteTransacciones_soapaction(), b.dws.getReporteTransacciones_methodname(),
                                        "ReporteTransacciones", b.dws.getReporteTransacciones_usuario(), "" + b.Usuario,
                                        b.dws.getReporteTransacciones_clave(), "" + b.Clave, b.dws.getReporteTransacciones_fechainicial(), "" + f1
                                        , b.dws.getReporteTransacciones_fechafinal(), "", b.dws.getReporteTransacciones_referencia(), "" + et_referencia.getText().toString(), b.dws.getReporteTransacciones_token(), "" + b.Token
                                );
                                b.iniciarProgress("Buscando...");
                                return;
                            }
                        } catch (Exception ex) {
                            // If the start date cannot be parsed, the request is still sent, with
                            // both date fields empty and only the reference and credentials filled
                            // in.
                            AsyncCallWS llamadaws = new AsyncCallWS(respuesta);
                            llamadaws.execute(b.dws.getReporteTransacciones_url(), b.dws.getReporteTransacciones_namespace(), b.dws.getReporteTransacciones_soapaction(), b.dws.getReporteTransacciones_methodname(),
                                    "ReporteTransacciones", b.dws.getReporteTransacciones_usuario(), "" + b.Usuario,
                                    b.dws.getReporteTransacciones_clave(), "" + b.Clave, b.dws.getReporteTransacciones_fechainicial(), ""
                                    , b.dws.getReporteTransacciones_fechafinal(), "", b.dws.getReporteTransacciones_referencia(), "" + et_referencia.getText().toString(), b.dws.getReporteTransacciones_token(), "" + b.Token
                            );
                            b.iniciarProgress("Buscando..");
                            return;
                        }

                        // Both dates parsed: the normal request with the full range.
                        AsyncCallWS llamadaws = new AsyncCallWS(respuesta);
                        llamadaws.execute(b.dws.getReporteTransacciones_url(), b.dws.getReporteTransacciones_namespace(), b.dws.getReporteTransacciones_soapaction(), b.dws.getReporteTransacciones_methodname(),
                                "ReporteTransacciones", b.dws.getReporteTransacciones_usuario(), "" + b.Usuario,
                                b.dws.getReporteTransacciones_clave(), "" + b.Clave, b.dws.getReporteTransacciones_fechainicial(), "" + f1
                                , b.dws.getReporteTransacciones_fechafinal(), "" +f2, b.dws.getReporteTransacciones_referencia(), "" + et_referencia.getText().toString(), b.dws.getReporteTransacciones_token(), "" + b.Token
                        );
                        // The progress dialog started here is closed in respuesta.processFinish
                        // when the reply arrives.
                        b.iniciarProgress("Buscando...");

                    } else {
                        b.showToast("Ingrese Fechas ");
                    }
                } else {

                    // Offline, a typed reference takes priority over any dates; sqlEscapeString
                    // quotes it and doubles its inner quotes before it joins the where clause.
                    if (et_referencia.getText().toString().length() > 0) {
                        consultarPagos("s_Referencia = " + DatabaseUtils.sqlEscapeString(et_referencia.getText().toString()),false);
                    } else if (fe1.length() == 0 && fe2.length() == 0) {
                        b.showToast("Ingrese Fechas o Referencia ");
                    } else if (fe1.length() > 0 && fe2.length() > 0) {
                        // With both dates set, the range includes both ends, and the dates go in
                        // as the buttons show them, dd/MM/yyyy.
                        consultarPagos("s_Fecha >='" + fe1 + "' AND  s_Fecha <= '" + fe2 + "'",true);
                    } else if (fe1.length() == 0 || fe2.length() == 0) {
                        consultarPagos("s_Fecha='" + fe1 + fe2 + "' ",true);
                    }
                }

            }
        });

        miLista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The item id is the index given when the label was built. Online it is the
                // position among the rows listed; offline it is the position in listaPagos.
                GeneralSpinner gb = (GeneralSpinner) arg0.getItemAtPosition(arg2);
                // Online the id is the row's position among the rows listed by the last search;
                // offline it is its index in listaPagos.
                int id = gb.getId();
                if (b.web) {
                    String referencia = "";
                    try {
                         // If the id has no matching entry, the exception is swallowed and the
                         // request goes out with an empty client id.
                         referencia = referencias.split("-")[id];
                    }catch (Exception ex){}
                    AsyncCallWS llamadaws = new AsyncCallWS(respuesta);
                    // The origin field is filled with the current timestamp from
                    // getCurrentTimeStamp.
                    llamadaws.execute(b.dws.getConsultaReciboServicios_url(), b.dws.getConsultaReciboServicios_namespace(), b.dws.getConsultaReciboServicios_soapaction(), b.dws.getConsultaReciboServicios_methodname(),
                            "ConsultaReciboServicios", b.dws.getConsultaReciboServicios_usuario(), "" + b.Usuario,
                            b.dws.getConsultaReciboServicios_clave(), "" + b.Clave, b.dws.getConsultaReciboServicios_origen(), getCurrentTimeStamp()
                            , b.dws.getConsultaReciboServicios_idcliente(), ""+referencia, b.dws.getConsultaReciboServicios_token(),"" + b.Token
                    );
                    b.iniciarProgress("Buscando...");
                } else {
                    // Uses listaPagos from the last consultarPagos call, whose indices match the
                    // ids given to the list items.
                    CatalogoPagos fi = listaPagos.get(id);
                    // A confirmed payment (flag 1) has its receipt rebuilt from the rows stored
                    // for it in the local store.
                    if (fi.getIb_confirmacion() == 1) {
                        List<CatalogoFilas> filas = b.orm.obtenerFilas(fi.getI_IdPagos());
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < filas.size(); i++) {
                            // Each stored row holds lines separated by ";", so "A;B" adds "A\nB\n"
                            // to the receipt.
                            String[] d = filas.get(i).getS_ValorFila().split(";");
                            for (int f = 0; f < d.length; f++)
                                sb.append(d[f]+"\n");
                        }
                        Intent intent = new Intent(context, PrintTest.class);
                        intent.putExtra("message", sb.toString());
                        startActivity(intent);
                    } else {
                        // An unconfirmed payment has its local voucher removed before the query is
                        // sent again.
                        long pago = fi.getI_IdPagos();
                        b.orm.eliminarVoucher(pago);
                        if(b.web){
                            AsyncCallWS llamadaws = new AsyncCallWS(respuesta);
                            llamadaws.execute(b.dws.getConsultarpagos_url(), b.dws.getConsultarpagos_namespace(), b.dws.getConsultarpagos_soapaction(), b.dws.getConsultarpagos_methodname(),
                                    "ConsultaReciboServicios", b.dws.getConsultarpagos_usuario(), b.Usuario,
                                    b.dws.getConsultarpagos_clave(), "" + b.Clave, b.dws.getConsultarpagos_origen(), "" + fi.getS_CodigoUnico()
                                    , b.dws.getConsultarpagos_cliente(), getCurrentTimeStamp(), b.dws.getConsultapago_token(), "" + b.Token
                            );
                            b.iniciarProgress("Buscando...");

                        }else{
                            // The service id picks the message and the launch path: -1 and 0 send
                            // a "RECCNS" message, any other id a "PAGOCNS" one; -1 and the other
                            // ids start Load from this fragment, while 0 goes through the host's
                            // enviarActivityResult.
                            int servicio = fi.getFk_Servicios();
                            if (servicio == -1) {
                                Intent intent = new Intent(b.getApplicationContext(), Load.class);
                                // ENVIO_CONSULTA is passed both as an extra and as the request
                                // code.
                                intent.putExtra("requestCode", Load.ENVIO_CONSULTA);
                                intent.putExtra("idPago", pago);
                                // The message is the prefix, b.Clave and the payment's unique
                                // code, separated by single spaces.
                                intent.putExtra("SMS", "RECCNS " + b.Clave + " " + fi.getS_CodigoUnico());
                                startActivityForResult(intent, Load.ENVIO_CONSULTA);
                            } else if (servicio != 0) {
                                Intent intent = new Intent(b.getApplicationContext(), Load.class);
                                intent.putExtra("requestCode", Load.ENVIO_CONSULTA);
                                intent.putExtra("idPago", pago);
                                intent.putExtra("SMS", "PAGOCNS " + b.Clave + " " + fi.getS_CodigoUnico());
                                startActivityForResult(intent, Load.ENVIO_CONSULTA);
                            } else {
                                Intent intent = new Intent(b.getApplicationContext(), Load.class);
                                intent.putExtra("requestCode", Load.ENVIO_CONSULTA);
                                intent.putExtra("idPago", pago);
                                intent.putExtra("SMS", "RECCNS " + b.Clave + " " + fi.getS_CodigoUnico());
                                // For service 0 the host activity starts the request, so a result
                                // would reach the host rather than this fragment.
                                b.enviarActivityResult(intent, Load.ENVIO_CONSULTA);
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * Fills listaPagos from the local store and lists it. With no rows, a toast is shown and the
     * list is emptied.
     */
    public void consultarPagos(String where,boolean fecha){
        // The where clause and the date flag are passed straight to the store, which returns the
        // matching payments.
        listaPagos = b.orm.obtenerPagos(where,fecha);
        LinkedList<GeneralSpinner> pagos = new LinkedList<GeneralSpinner>();
        String estado;
        // With no rows a toast is shown, but mostrar still runs with the empty list so earlier
        // results disappear.
        if (listaPagos.size() == 0) {
            b.showToast("No hay Registros ");
        } else {
            for (int i = 0; i < listaPagos.size(); i++) {
                CatalogoPagos fi = listaPagos.get(i);
                // Confirmed payments are marked ✓, all others x.
                if (fi.getIb_confirmacion() == 1)
                    estado = "✓";
                else
                    estado = "x";
                String servicio = "";
                int idServicio = fi.getFk_Servicios();
                // The label depends on the service id: -1 puts the reference first, any other
                // non-zero id puts the service name read from the store first, and 0 puts the
                // value first.
                if (idServicio == -1) {
                    servicio = fi.getS_Referencia() + "\n" + fi.getS_Valor() + "-" + fi.getS_Fecha() + "-" + estado;
                } else if (idServicio != 0) {
                    servicio = b.orm.obtenerServicio(fi.getFk_Servicios());
                    servicio = servicio + "\n" + fi.getS_Referencia() + "-" + fi.getS_Valor() + "-" + fi.getS_Fecha() + "-" + estado;
                } else {
                    servicio = fi.getS_Valor() + "\n" + fi.getS_Referencia() + "-" + fi.getS_Fecha() + "-" + estado;
                }
                // The loop index becomes the item id, matching the listaPagos index read back by
                // the click handler.
                GeneralSpinner gs = new GeneralSpinner(i, servicio);
                pagos.add(gs);

            }
        }
        mostrar(pagos);
    }

    public void mostrar(LinkedList<GeneralSpinner> mylist){
        // ArrayAdapter shows each GeneralSpinner through its toString(); getView only restyles
        // that text.
        miLista.setAdapter(new ArrayAdapter<GeneralSpinner>(context, android.R.layout.simple_spinner_item, mylist) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // The cast holds because the root of android.R.layout.simple_spinner_item is a
                // TextView.
                TextView tv = (TextView) view;
                tv.setTextColor(Color.parseColor("#000000"));
                tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                // A fixed height of 100 pixels and three lines leaves room for the two-line labels
                // built for each row.
                tv.setHeight(100);
                tv.setHorizontallyScrolling(false);
                tv.setLines(3);
                return view;
            }
        });
    }

    public String twoDigits(int n) {
        // Pads single digits for the dd/MM/yyyy text, so 7 becomes "07" and 12 stays "12".
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }

    public void showDatePickerDialog(final Button boton) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // +1 because January is zero
                final String selectedDate = twoDigits(day) + "/" + twoDigits(month + 1) + "/" + year;
                boton.setText(selectedDate);
                // Records that a date has been picked.
                fecha = true;
            }
        });
        // The picker is shown through the host's fragment manager, so b must already be set by
        // onCreateView.
        newFragment.show(b.getSupportFragmentManager(), "datePicker");
    }


    public static String getCurrentTimeStamp() {
        // Fourteen digits, year through second, in the device's default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String formatDate(String date, String initDateFormat, String endDateFormat) throws ParseException {

        // Throws ParseException when the text does not fit initDateFormat; SimpleDateFormat parses
        // leniently by default, so a day past the month's end rolls into the following month
        // instead of failing.
        Date initDate = new SimpleDateFormat(initDateFormat).parse(date);
        SimpleDateFormat formatter = new SimpleDateFormat(endDateFormat);

        return formatter.format(initDate);

    }
}
