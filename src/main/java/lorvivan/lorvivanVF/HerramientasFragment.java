/*
 * Tools screen that shows a version label and three buttons. Two buttons ask the host Base to swap
 * in the fragments at index 3 and index 2. The third opens the PrintTest activity with a fixed
 * test message. On creation it registers an SMSInterface with the host under index 4. That
 * interface's callback is empty, so any result passed to it is dropped.
 */
package lorvivan.lorvivanVF;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class HerramientasFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TextView VersionAct;
    private Button btnImpresora;
    private Button btnNvaClave;
    private Button btnConsultaPagos;
    private Context context;
    private SMSInterface fragmentCommunicator;
    private String mParam1;
    private String mParam2;
    public Base b;

    public static HerramientasFragment newInstance(String param1, String param2) {
        HerramientasFragment fragment = new HerramientasFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_herramientas, container, false);

        // The host activity must be a Base, or this cast throws ClassCastException.
        b = (Base) getActivity();
        context = view.getContext();
        fragmentCommunicator = new SMSInterface() {
            @Override
            public void ReceiveFinish(int requestCode, int resultCode, Intent data) {
            }
        };
        // Registers this screen with the host under slot 4. Because ReceiveFinish above is empty,
        // results routed here have no effect.
        b.fragmentCommunicator(fragmentCommunicator,4);
        btnImpresora = view.findViewById(R.id.btnImpresora);
        btnNvaClave = view.findViewById(R.id.btnNvaClave);
        btnConsultaPagos = view.findViewById(R.id.btnConsultaPagos);
        VersionAct = view.findViewById(R.id.VersionAct);
        // The label always reads "VERSION 1". It is not read from the app package.
        String version = String.valueOf(1);
        VersionAct.setText("VERSION " + version);

        btnConsultaPagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Base) getActivity()).replaceFragments(3);
            }
        });

        btnNvaClave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Base) getActivity()).replaceFragments(2);
            }
        });

        btnImpresora.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendprint();
            }
        });

        return view;
    }

    /**
     * Starts PrintTest with the message passed in the "message" extra. The "\n" in the text splits
     * it into two lines.
     */
    public void sendprint(){
        Intent sendIntent = new Intent(context, PrintTest.class);
        sendIntent.putExtra("message","VERIFICACION IMPRESORA \n LORVIVAN");
        startActivity(sendIntent);
    }
}
