package lorvivan.lorvivanVF;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MovimientosFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MovimientosFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public Context context;
    public Base b;
    private AsyncResponse respuesta;
    public ListView miLista;
    public ArrayList<String> listas;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    public MovimientosFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MovimientosFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MovimientosFragment newInstance(String param1, String param2) {
        MovimientosFragment fragment = new MovimientosFragment();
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
        View vista = inflater.inflate(R.layout.fragment_movimientos, container, false);
        context = vista.getContext();
        b = (Base) getActivity();
        miLista = vista.findViewById(R.id.lista);

        // Replies are routed by metodo. For "ConsultarUltimasTRX", the SOAP output is converted to
        // a JSON array and each row goes to agregarMovimiento; on a parse error the list stays as it
        // was and an error is shown. For "smsMovimiento", the raw output is added as one line.
        respuesta = new AsyncResponse() {
            @Override
                public void processFinish(String output,String metodo) {
                if(metodo.equals("ConsultarUltimasTRX")) {
                    // The progress dialog closes before parsing starts, so it closes even when
                    // parsing fails.
                    b.cancelarProgress();
                    try {
                        Soap2Json s = new Soap2Json(output);
                        JSONArray j = new JSONArray(s.convert());
                        for (int i = 0; i < j.length(); i++) {
                            agregarMovimiento(j.getJSONObject(i));
                        }
                    } catch (Exception e) {
                        b.showToast("ERROR ");
                    }
                } else if(metodo.equals("smsMovimiento")) {
                    listas.add(output);
                    // The adapter is rebuilt from the whole list for each new line, so the
                    // ListView always shows every line received so far.
                    String[] listasString = new String[listas.size()];
                    listasString = listas.toArray(listasString);
                    ArrayAdapter a1 = new ArrayAdapter(context, R.layout.list_black_text, R.id.list_content, listasString);
                    miLista.setAdapter(a1);
                }
            }

        };

        // Only web mode queries the service. In SMS mode the list fills only from smsMovimiento
        // replies. The fifth argument, "ConsultarUltimasTRX", comes back as metodo in
        // processFinish. The rest are name/value pairs for user, password and token.
        if (b.web) {
            AsyncCallWS ws = new AsyncCallWS(respuesta);
            ws.execute(conexionws.getMovimientos_url(), conexionws.getMovimientos_namespace(), conexionws.getMovimientos_soapaction(), conexionws.getMovimientos_methodname(), "ConsultarUltimasTRX", conexionws.getMovimientos_usuario(), b.Usuario, conexionws.getMovimientos_clave(), b.Clave + "", conexionws.getMovimientos_token(), b.Token);
            b.iniciarProgress("Actualizando...");
        }
        listas = new ArrayList<String>();

        return vista;
    }

    /**
     * Code "200" appends one row: fecha | hora | referencia | valor | estado. If any field is
     * missing, dato stays "" and an empty row is still added. Code "220" clears the token, user
     * and password and opens Acceso. Any other code is ignored.
     */
    private void agregarMovimiento(JSONObject object){
        String codigoRespuesta = null;
        String dato = "";
        try{
            codigoRespuesta = object.getString(conexionws.getMovimientos_CodigoRespuesta());

            if(codigoRespuesta.equals("200")){
                try{
                    dato = object.getString(conexionws.getMovimientos_Fecha()) +" | "+
                            object.getString(conexionws.getMovimientos_Hora()) +" | "+
                            object.getString(conexionws.getMovimientos_Referencia()) +" | "+
                            object.getString(conexionws.getMovimientos_Valor()) +" | "+
                            object.getString(conexionws.getMovimientos_Estado());
                }catch (Exception e){

                }
                try{
                    listas.add(dato);
                    String[] listasString = new String[listas.size()];
                    listasString = listas.toArray(listasString);
                    ArrayAdapter a1 = new ArrayAdapter(context,R.layout.list_black_text, R.id.list_content, listasString);
                    miLista.setAdapter(a1);
                }catch (Exception e){

                }
            } else if (codigoRespuesta.equals("220")){
                b.showToast("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR");
                b.adata.setToken("");
                b.adata.setUser("");
                b.adata.setPassword("");
                Intent abrir = new Intent(context,Acceso.class);
                startActivity(abrir);
            }

        }catch (Exception e){

        }
    }
}
