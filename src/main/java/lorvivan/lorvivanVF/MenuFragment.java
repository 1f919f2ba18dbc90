/*
 * Builds the home menu: a greeting with b.Nombres, a horizontal strip of favourite services loaded
 * from b.orm and shown through MiAdaptador, and a set of tiles that each switch the host to a
 * fixed screen index through b.replaceFragments. A switch moves the app between web mode (b.web
 * true) and SMS mode, saves the choice through b.adata and recolours the two labels to match.
 * onResume shows or hides each tile from the catalogue returned by b.orm.getLink and asks for the
 * balance again. An overflow popup opens further screens or actions, several of them only in web
 * mode. All shared state lives on the host Base activity b, so the fragment works only inside a
 * Base.
 */
package lorvivan.lorvivanVF;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MenuFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MenuFragment extends Fragment {
    /**
     * Request code handed to ActivityCompat.requestPermissions for SEND_SMS; the grant result goes
     * to the host activity's permission callback under this code.
     */
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 0 ;
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Host activity, cast in onCreateView; every listener, solicitarPermiso, MostrarBotones and
     * onResume read and write shared state through it.
     */
    public Base b;
    /**
     * Tile containers, each bound in onCreateView to one fixed screen index; MostrarBotones finds
     * the same views again by id to set their visibility.
     */
    protected FrameLayout btn_servicios;
    protected FrameLayout btn_juegos;
    protected FrameLayout btn_recint;
    protected FrameLayout btn_streaming;
    protected FrameLayout btn_recargas;
    protected FrameLayout btn_paquetes;
    protected FrameLayout btn_pronostico;
    protected FrameLayout btn_favoritos;
    /**
     * Opens the overflow popup built in showMenu.
     */
    protected ImageButton expanded_menu;
    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Checked means SMS mode, so it always holds the inverse of b.web; bound only after the first
     * setSwitchButton call.
     */
    private SwitchCompat switchOnOff;
    private TextView tvSwitchYes, tvSwitchNo;
    /**
     * Taken from the inflated view; used for colours, intents and the themed popup context.
     */
    private Context context;
    /**
     * Root view kept so MostrarBotones can look up the tiles when onResume runs after
     * onCreateView.
     */
    private View vista;



    /**
     * The framework recreates fragments through this no-argument constructor, so arguments travel
     * in the Bundle set by newInstance.
     */
    public MenuFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MenuFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static MenuFragment newInstance(String param1, String param2) {
        // Stores both values in the arguments Bundle so they survive recreation; onCreate reads
        // them back into mParam1 and mParam2.
        MenuFragment fragment = new MenuFragment();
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
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vista = inflater.inflate(R.layout.fragment_menu, container, false);
        context = vista.getContext();
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // Base.
        b = (Base) getActivity();

        // Obtener referencias a los TextView
        tvSwitchYes = vista.findViewById(R.id.tvSwitchYes);
        tvSwitchNo = vista.findViewById(R.id.tvSwitchNo);

        RecyclerView recyclerView = vista.findViewById(R.id.mi_recycler_view);

        // Configura el RecyclerView para que los elementos se coloquen horizontalmente
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        TextView nombrePersona =  vista.findViewById(R.id.tv_person);
        // Java string concatenation prints "null" here if b.Nombres was never set.
        nombrePersona.setText("HOLA \n"+b.Nombres);

        // Obtén la lista de datos que vas a mostrar en el RecyclerView
        List<Adaptador> datos = b.orm.getFavoriteServices(b.Usuario);

        // Crea un adaptador personalizado y pásale la lista de datos
        MiAdaptador adaptador = new MiAdaptador(datos);

        // Asigna el adaptador al RecyclerView
        recyclerView.setAdapter(adaptador);
        // Each favourite tapped in the strip lands here; its name and numeric code are stored on b
        // before the switch to screen 11, so that screen can read which service was chosen. A code
        // of "42" becomes tmpIdServicio 42; a code that is not a number makes Integer.parseInt
        // throw NumberFormatException.
        adaptador.setOnAdaptadorClickListener(new OnAdaptadorClickListener() {
            @Override
            public void onAdaptadorClick(Adaptador boton) {
                // An empty code means the item names no service, so the tap does nothing.
                if (!boton.getCodigo().equals("")){
                    b.tmpNombreServicio = boton.getNombre();
                    b.tmpIdServicio = Integer.parseInt(boton.getCodigo());
                    b.replaceFragments(11);
                }
            }
        });


        // setSwitchButton only reads b.web and recolours the two labels bound above. It does not
        // need switchOnOff yet.
        setSwitchButton();
        // Each tile below only switches screens; whether it is visible is decided later by
        // MostrarBotones in onResume.
        btn_streaming = vista.findViewById(R.id.btn_streaming);
        btn_streaming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.replaceFragments(13);
            }
        });
        btn_recargas = vista.findViewById(R.id.btn_recargas);
        btn_recargas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.replaceFragments(9);
            }
        });

        btn_favoritos = vista.findViewById(R.id.btn_favoritos);
        btn_favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.replaceFragments(15);
            }
        });

        btn_juegos = vista.findViewById(R.id.btn_juegos);
        btn_juegos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.replaceFragments(4);
            }
        });
        btn_paquetes = vista.findViewById(R.id.btn_paquetes);
        btn_paquetes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.replaceFragments(6);
            }
        });
        btn_pronostico = vista.findViewById(R.id.btn_pronostico);
        btn_pronostico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.replaceFragments(14);
            }
        });
        btn_servicios = vista.findViewById(R.id.btn_servicios);
        btn_servicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.replaceFragments(10);
            }
        });
        btn_recint = vista.findViewById(R.id.btn_recint);
        btn_recint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.replaceFragments(5);
            }
        });

        // setChecked runs before the listener is registered, so restoring the saved mode here does
        // not fire onCheckedChanged and does not repeat the permission request or the balance
        // query.
        switchOnOff = vista.findViewById(R.id.switchOnOff);
        switchOnOff.setChecked(!b.web);
        // b.web has not changed since the first call, so this gives the labels the same colours
        // again.
        setSwitchButton();
        switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Aquí se ejecutará el código cuando cambie el estado del SwitchCompat
                if(isChecked) {
                    // Si el SwitchCompat está activado (ON)
                    solicitarPermiso();
                    // solicitarPermiso only starts an asynchronous request, so the date check and
                    // the switch to SMS mode go ahead whether or not the permission is granted.
                    verificarFechaSMS();
                    b.web= false;
                    setSwitchButton();

                } else {
                    // Si el SwitchCompat está desactivado (OFF)
                    b.web= true;
                    setSwitchButton();
                    // Returning to web mode asks for the balance over the web service right away.
                    b.enviarConsultaSaldoWS();
                }
                // Runs in both branches, so the stored mode always matches b.web after a toggle.
                b.adata.setWEB(b.web);
            }
        });

        changeButton(b.web);


        expanded_menu = vista.findViewById(R.id.expanded_menu);
        expanded_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
        return vista;
    }

    /**
     * Formats today's date with the pattern yyyy-MM-dd in the default locale and hands it to
     * b.adata.comparedateSMS; when that returns true the stored token is cleared and the Acceso
     * screen is started, forcing a new login before SMS mode is used.
     */
    private void verificarFechaSMS() {
        Date fecha = Calendar.getInstance().getTime();
        String f = new SimpleDateFormat("yyyy-MM-dd").format(fecha);
        if(b.adata.comparedateSMS(f)){
            b.showToast("Debe volver a iniciar sesion");
            b.adata.setToken("");
            Intent abrir = new Intent(context, Acceso.class);
            startActivity(abrir);
        }
    }

    /**
     * Walks the catalogue from b.orm.getLink in order and matches each entry's name against eight
     * known tile names; an estado of "1" makes the tile visible and any other value hides it with
     * GONE, so it also takes no space. Names that match nothing are skipped, an empty list leaves
     * the layout as inflated, and when a name appears twice the later entry wins.
     */
    void MostrarBotones(){
        List<CatalogoBotones> data = b.orm.getLink();
        for (int i = 0; i < data.size(); i++) {
            CatalogoBotones c = data.get(i);
            Log.v("botonesllega",c.toString());
            // Stays null for an unknown name, which makes the visibility step below skip that
            // entry.
            FrameLayout layout = null;
            if(c.getNombre().equals("RECARGAS")){
                layout = vista.findViewById(R.id.btn_recargas);
            }else if(c.getNombre().equals("PAQUETES")){
                layout = vista.findViewById(R.id.btn_paquetes);
            }else if(c.getNombre().equals("SERVICIOS")){
                layout = vista.findViewById(R.id.btn_servicios);
            }else if(c.getNombre().equals("JUEGOS")){
                layout = vista.findViewById(R.id.btn_juegos);
            }else if(c.getNombre().equals("RECARGAS_INTERNACIONALES")){
                layout = vista.findViewById(R.id.btn_recint);
            }else if(c.getNombre().equals("PAQUETES_TV")){
                layout = vista.findViewById(R.id.btn_streaming);
            }else if(c.getNombre().equals("PRONOSTICOS")){
                layout = vista.findViewById(R.id.btn_pronostico);
            }else if(c.getNombre().equals("FAVORITOS")){
                layout = vista.findViewById(R.id.btn_favoritos);
                // The FAVORITOS entry controls the favourites strip as well as its tile, so hiding
                // it removes both.
                RecyclerView recyclerView = vista.findViewById(R.id.mi_recycler_view);
                if(c.getEstado().equals("1")){
                    recyclerView.setVisibility(View.VISIBLE);
                }else{
                    recyclerView.setVisibility(View.GONE);
                }
            }
            if(layout != null){
                if(c.getEstado().equals("1")){
                    layout.setVisibility(View.VISIBLE);
                }else{
                    layout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Asks for SEND_SMS when it is not granted; when a rationale is due (it was denied before), the
     * reason is shown first. The request is asynchronous, so the caller goes on into SMS mode
     * either way.
     */
    private void solicitarPermiso() {
        // Verifica si el permiso ya ha sido concedido
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // El permiso aún no se ha concedido, por lo que solicítelo al usuario
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.SEND_SMS)) {
                // Shown just before the system dialog, only when the permission was denied
                // earlier.
                b.showToast("Acepte el permiso de SMS para operar por SMS");
            }
            // El sistema mostrará automáticamente una solicitud de permiso al usuario
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.SEND_SMS},
                    MY_PERMISSIONS_REQUEST_SEND_SMS);
        }
    }

    /**
     * In web mode the Yes label turns white and the No label black; in SMS mode the colours swap.
     * It reads only b.web, so any caller must set b.web first.
     */
    public void setSwitchButton(){
        if(b.web){
            // Cambiar el color del texto según el estado del Switch
            tvSwitchYes.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvSwitchNo.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            tvSwitchYes.setTextColor(ContextCompat.getColor(context, R.color.black));
            tvSwitchNo.setTextColor(ContextCompat.getColor(context, R.color.white));

        }
    }
    private void changeButton(boolean web) {
    }

    /**
     * Wraps the context in MiEstiloPopupMenu so the popup takes that style, then routes each item:
     * deposito, consultar, movimientos and cambioclave switch to screens 7, 3, 8 and 2; impresora
     * checks the printer and opens a test print. datosPersonales, actualizar and every unmatched
     * item work only in web mode, and in SMS mode they show a notice instead.
     */
    public void showMenu(View v) {
        Context themedContext = new ContextThemeWrapper(context, R.style.MiEstiloPopupMenu);

        // Crea el objeto PopupMenu utilizando el estilo personalizado
        PopupMenu popup = new PopupMenu(themedContext, v);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Aquí puedes manejar las acciones de cada elemento del menú
                if(item.getItemId() == R.id.deposito){
                    b.replaceFragments(7);
                }else if(item.getItemId() == R.id.consultar){
                    b.replaceFragments(3);
                }else if(item.getItemId() == R.id.movimientos){
                    b.replaceFragments(8);
                }else if(item.getItemId() == R.id.cambioclave){
                    b.replaceFragments(2);
                }else if(item.getItemId() == R.id.impresora){
                    // checkImpresora runs first, then PrintTest is started with the fixed test
                    // text.
                    b.checkImpresora();
                    sendprint();
                }else if(item.getItemId() == R.id.datosPersonales){
                    if (b.web) {
                        Intent abrir = new Intent(context, Formulario.class);
                        startActivity(abrir);
                    } else {
                        b.showToast("Opción no disponible por SMS");
                    }
                } else if(item.getItemId() == R.id.actualizar){
                    if (b.web) {
                        try {
                            // setUpdate can throw ExecutionException or InterruptedException; both
                            // lead to the same error toast.
                            b.actualizacion.setUpdate();
                        } catch (ExecutionException e) {
                            // Una actualizacion fallida o interrumpida se avisa
                            b.showToast("ERROR AL ACTUALIZAR");
                        } catch (InterruptedException e) {
                            b.showToast("ERROR AL ACTUALIZAR");
                        }
                    } else {
                        b.showToast("Opción no disponible por SMS");
                    }
                }else{
                    if(b.web) {
                        try {
                            b.actualizar();
                            Log.v("actualizar","actualizar");
                        } catch (ExecutionException e) {
                            b.showToast("ERROR AL ACTUALIZAR");
                        } catch (InterruptedException e) {
                            b.showToast("ERROR AL ACTUALIZAR");
                        }
                    }else {
                        b.showToast("Opción no disponible por SMS");
                    }
                }
                return false;
            }
        });

        // Código para mostrar el menú desplegable
        popup.show();
    }

    /**
     * Starts PrintTest with the test text under the extra key "message".
     */
    public void sendprint(){


        Intent intent = new Intent(context,PrintTest.class);

        String message = "VERIFICACION IMPRESORA \n LORVIVAN";

        intent.putExtra("message",message);
        startActivity(intent);
    }

    @Override
    public void onResume(){
        // Runs each time the menu comes back to the front: it marks the current screen as 0 on b,
        // resets back navigation, reapplies tile visibility from the catalogue and requests the
        // balance, all before super.onResume.
        b.fragmento = 0;
        b.validarVolver(0);
        MostrarBotones();
        // The balance is requested on the first display too, since onResume follows onCreateView.
        b.enviarConsultaSaldoWS();

        super.onResume();

    }
}
