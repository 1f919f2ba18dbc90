/*
 * Shows one image button per mobile operator. Each tap stores a fixed operator name in
 * b.tmpOperadora and then switches the host Base activity to screen 12 through replaceFragments,
 * so that screen finds the chosen operator on b rather than in arguments. Seven buttons share this
 * pattern and differ only in the string they store. The processFinish callback in respuesta leaves
 * every reply unhandled. Arguments follow the usual newInstance and onCreate pairing.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OperadorasFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OperadorasFragment extends Fragment {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ImageButton claro;
    private ImageButton movistar;
    private ImageButton cnt;
    private ImageButton tuenti;
    private ImageButton maxiplus;
    private ImageButton akimovil;
    private ImageButton palco;
    /**
     * Host activity, cast in onCreateView; every click handler writes the chosen operator to it.
     */
    public Base b;
    private AsyncResponse respuesta;
    private Context context;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * The framework recreates fragments through this no-argument constructor, so arguments go in
     * the Bundle set by newInstance.
     */
    public OperadorasFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OperadorasFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static OperadorasFragment newInstance(String param1, String param2) {
        // Puts both values in the arguments Bundle so they survive recreation; onCreate reads them
        // back.
        OperadorasFragment fragment = new OperadorasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor; both fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        View vista = inflater.inflate(R.layout.fragment_operadoras, container, false);
        context = vista.getContext();
        // The cast throws ClassCastException if the host activity is not a Base.
        b = (Base) getActivity();

        respuesta = new AsyncResponse() {
            @Override
            public void processFinish(String output, String metodo) {

            }
        };

        claro = vista.findViewById(R.id.claro);
        movistar = vista.findViewById(R.id.movistar);
        cnt = vista.findViewById(R.id.cnt);
        tuenti = vista.findViewById(R.id.tuenti);
        maxiplus = vista.findViewById(R.id.maxiplus);
        akimovil = vista.findViewById(R.id.akimovil);
        palco = vista.findViewById(R.id.palco);

        // Each handler sets the name on b before calling replaceFragments, so screen 12 can read
        // it from there once it is shown.
        maxiplus.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v){
                b.tmpOperadora = "MAXIPLUS";
                b.replaceFragments(12);
            }
        });

        akimovil.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v){
                b.tmpOperadora = "AKIMOVIL";
                b.replaceFragments(12);
            }
        });

        // The palco button stores "TRINITY", not its own name; screen 12 receives the value set
        // here.
        palco.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v){
                b.tmpOperadora = "TRINITY";
                b.replaceFragments(12);
            }
        });

        claro.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v){
                b.tmpOperadora = "CLARO";
                b.replaceFragments(12);
            }
        });

        movistar.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v){
                b.tmpOperadora = "MOVISTAR";
                b.replaceFragments(12);
            }
        });

        cnt.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v){
                b.tmpOperadora = "CNT";
                b.replaceFragments(12);
            }
        });

        // The same screen index, 12, is used for every operator; only tmpOperadora tells the
        // screens apart.
        tuenti.setOnClickListener(new ImageButton.OnClickListener(){
            public void onClick(View v){
                b.tmpOperadora = "TUENTI";
                b.replaceFragments(12);
            }
        });

        return vista;
    }
}
