/*
 * Hosts the main screen. It copies the session's credentials and flags from AccountData into
 * public fields, shows saldo, comision and disponible, and swaps screens into the container by
 * number through replaceFragments. replaceFragments also records the current number in fragmento,
 * which the back button relies on. Fragments read and write the shared public fields, with the
 * tmp* values carrying a choice from one screen to the next, and they call back here for toasts,
 * progress, printing, balance queries and the package picker. Web calls go through AsyncCallWS and
 * come back in processFinish, tagged by function name. Results of Load come back through
 * onActivityResult and are forwarded to the one registered SMSInterface.
 */
package lorvivan.lorvivanVF;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.smartdevicesdk.printer.PrintService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

/**
 * Pantalla principal: aloja los fragmentos en un contenedor, muestra el saldo y guarda los datos
 * de la sesion que los fragmentos leen.
 */
public class Base extends AppCompatActivity implements AsyncResponse {
    /**
     * Both singletons come from getInstance in onCreate, and fragments reach them through this
     * activity.
     */
    public MapeoSingleton orm;
    public AccountData adata;
    public conexionws dws;
    public Actualizacion actualizacion;
    /**
     * Copied from adata in onCreate and refreshed in onResume. enviarConsultaSaldoWS returns at
     * once when it is false, and onCreate runs actualizar only when it is true.
     */
    public boolean web;
    /**
     * Copied from adata once in onCreate. Only Clave changes later, through cambioClave, so Token
     * here still holds the old value after processFinish clears the stored token.
     */
    public String Usuario, Clave, Token, Nombres, phone;
    // Datos que una pantalla deja para la siguiente
    public String tmpNombreServicio, tmpOperadora, tmpClave;
    public int tmpIdServicio;
    public int fragmento = 0;   // pantalla actual (numeros de replaceFragments)

    private CustomToast mToast;
    private ProgressUtil progressUtil;
    private SMSInterface comunicador;
    /**
     * Stays -1 until enviarActivityResult stores a request code. Only the latest code is kept, and
     * onActivityResult ignores every other code.
     */
    private int codigoLoad = -1;
    private TextView tv_saldo, tv_comision, tv_disponible;
    private ImageButton btn_volver;
    /**
     * Passed as it stands to PrintService.PrinterInit; nothing in this class assigns it.
     */
    Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // getSupportActionBar returns null when the theme has no action bar, and the exception
        // this causes is swallowed so startup continues.
        try{getSupportActionBar().hide();}catch(Exception e){}
        // The singletons must exist before the session fields below are read from adata.
        orm = MapeoSingleton.getInstance(this);
        adata = AccountData.getInstance(this);
        dws = new conexionws();
        mToast = new CustomToast(this);
        progressUtil = new ProgressUtil(this);

        web = adata.isWEB();
        Usuario = adata.getUser();
        Clave = adata.getPassword();
        Token = adata.getToken();
        Nombres = adata.getNombres();
        phone = adata.getPhone();
        // Built after the credential fields are set, because it receives them.
        actualizacion = new Actualizacion(this, Usuario, Clave, Token);

        // The views are looked up before mostrarSaldo, which writes into them, and before
        // replaceFragments, whose call to validarVolver uses btn_volver.
        tv_saldo = findViewById(R.id.tv_saldo);
        tv_comision = findViewById(R.id.tv_comision);
        tv_disponible = findViewById(R.id.tv_disponible);
        btn_volver = findViewById(R.id.btn_volver);
        btn_volver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mostrarSaldo();

        // Starts on the menu, number 0, which also hides the back button.
        replaceFragments(0);

        // Catalogos del dia, solo por web
        if (web) {
            try {
                // Both exceptions show the same toast, and onCreate carries on either way.
                actualizar();
            } catch (ExecutionException e) {
                showToast("ERROR AL ACTUALIZAR");
            } catch (InterruptedException e) {
                showToast("ERROR AL ACTUALIZAR");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        web = adata.isWEB();  // consultar puede pasar la cuenta a web
    }

    /**
     * Maps a screen number to a new fragment and puts it in the container. Any number outside 1 to
     * 15 falls to the menu and is stored as 0; for example, replaceFragments(20) shows
     * MenuFragment, sets fragmento to 0 and hides the back button. Number 11 is the exception: it
     * opens the consultar activity with tmpNombreServicio, tmpIdServicio and Clave and returns
     * before fragmento or the back button change. Those tmp fields must therefore be set before
     * calling it with 11.
     */
    public void replaceFragments(int n) {
        Fragment f;
        switch (n) {
            case 1: f = new HerramientasFragment(); break;
            case 2: f = new CambioclaveFragment(); break;
            case 3: f = new ConsultarpagosFragment(); break;
            case 4: f = new JuegosFragment(); break;
            case 5: f = new RecargasinternacionalesFragment(); break;
            case 6: f = new OperadorasFragment(); break;
            case 7: f = new DepositoFragment(); break;
            case 8: f = new MovimientosFragment(); break;
            case 9: f = new RecargasFragment(); break;
            case 10: f = new ServiciosFragment(); break;
            case 11:
                // Consulta y pago del servicio elegido: otra actividad
                Intent pass = new Intent(this, consultar.class);
                pass.putExtra("title", tmpNombreServicio);
                pass.putExtra("id", tmpIdServicio);
                pass.putExtra("Clave", Clave);
                startActivity(pass);
                return;
            case 12: f = new PaquetesFragment(); break;
            case 13: f = new StreamingFragment(); break;
            case 14: f = new PronosticosFragment(); break;
            case 15: f = new FavoritosFragment(); break;
            default: f = new MenuFragment(); n = 0; break;
        }
        // Stored before the transaction so that onBackPressed can tell whether to go back to the
        // menu.
        fragmento = n;
        validarVolver(n);
        // replace drops whatever fragment the container held and adds no back stack entry, so
        // going back is handled only by onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, f).commit();
    }

    // El boton volver solo se ve fuera del menu
    public void validarVolver(int n) {
        btn_volver.setVisibility(n == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // From any screen other than the menu, back returns to the menu. From the menu, it opens
        // Acceso with Salir set, clears the activities above it and finishes this one.
        if (fragmento != 0) {
            replaceFragments(0);
        } else {
            Intent salir = new Intent(this, Acceso.class);
            salir.putExtra("Salir", true);
            salir.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(salir);
            finish();
        }
    }

    /**
     * Sends the arguments in the layout AsyncCallWS receives here: URL, namespace, SOAP action,
     * method, then the tag SALDO that processFinish matches on, then name/value pairs. The "" +
     * concatenation makes each value a String.
     */
    public void enviarConsultaSaldoWS() {
        if (!web) return;
        AsyncCallWS task = new AsyncCallWS(this);
        task.execute(dws.getSaldo_url(), dws.getSaldo_namespace(), dws.getSaldo_soapaction(), dws.getSaldo_methodname(), "SALDO",
                dws.getSaldo_usuario(), "" + Usuario,
                dws.getSaldo_clave(), "" + Clave,
                dws.getSaldo_token(), "" + Token);
    }

    @Override
    public void processFinish(String output, String funcion) {
        // Only the SALDO tag is handled. Codes other than 200 and 220 are ignored, including the
        // "" that leer_campo returns when the code is missing.
        if (funcion.equals("SALDO")) {
            switch (leer_campo(output, dws.getSaldo_CodigoRespuesta())) {
                case "200":
                    // The values are stored in adata first, and mostrarSaldo then reads them back
                    // from there.
                    adata.setSaldo(leer_campo(output, dws.getSaldo_saldo()));
                    adata.setComision(leer_campo(output, dws.getSaldo_comision()));
                    adata.setDisponible(leer_campo(output, dws.getSaldo_disponible()));
                    mostrarSaldo();
                    break;
                case "220":
                    showToast("ERROR OTP CADUCADO, CIERRE SESION Y VUELVA A INGRESAR");
                    // The stored token is cleared before the user is sent to Acceso.
                    adata.setToken("");
                    startActivity(new Intent(this, Acceso.class));
                    break;
            }
        }
    }

    /**
     * Reads from adata, not from a response, so onCreate shows whatever adata holds before any
     * query is made.
     */
    private void mostrarSaldo() {
        tv_saldo.setText("SALDO: " + adata.getSaldo());
        tv_comision.setText("COMISION: " + adata.getComision());
        tv_disponible.setText("DISPONIBLE: " + adata.getDisponible());
    }

    // Catalogos: una vez al dia
    public void actualizar() throws ExecutionException, InterruptedException {
        // Today's date as year-month-day text, the same string that goes to comparedate and is
        // saved with setDate. The update runs only when comparedate returns true.
        String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (adata.comparedate(hoy)) {
            actualizacion.setUpdate();
            adata.setDate(hoy);
        }
    }

    public void cambioClave(String nueva) {
        // Keeps this field and the stored password in step.
        Clave = nueva;
        adata.setPassword(nueva);
    }

    /**
     * Delegates to XMLUtil, which takes the text after the first occurrence of campo up to the
     * next ';' and drops the '='. For example, campo pts_Saldo in
     * "pts_CodigoRespuesta=200;pts_Saldo=15;" gives "15", and a missing field gives "".
     */
    public String leer_campo(String respuesta, String campo) {
        return new XMLUtil().leer_campo(respuesta, campo);
    }

    public void showToast(String mensaje) {
        mToast.show(mensaje);
    }

    /**
     * showToast uses CustomToast, while this method uses the platform Toast with the long
     * duration.
     */
    public void show(String mensaje) {
        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
    }

    public void iniciarProgress(String mensaje) {
        progressUtil.iniciar(mensaje);
    }

    public void cancelarProgress() {
        progressUtil.cancelar();
    }

    /**
     * Does the same as checkPrint.
     */
    public void checkImpresora() {
        checkPrint();
    }

    /**
     * Initialises the printer only when PrintService.pl() returns null, so calling this before
     * each print does not initialise it again.
     */
    public void checkPrint() {
        if (PrintService.pl() == null) PrintService.PrinterInit(0, this, PrintTest.mhandler, handler);
    }

    // Lista de paquetes de tmpOperadora; el elegido va a PaquetesFragment ("requestKey")
    public void mostrarBottom(String tipo, String titulo) {
        final BottomSheetDialog dialogo = new BottomSheetDialog(this);
        View vista = getLayoutInflater().inflate(R.layout.bottom_paquetes, null);
        TextView tv_titulo = vista.findViewById(R.id.tv_titulo);
        tv_titulo.setText(titulo);
        ListView lv_paquetes = vista.findViewById(R.id.lv_paquetes);
        // Items come from orm.paquetes for tmpOperadora, so tmpOperadora must be set before this
        // is called. The click handler casts each item to Adaptador.
        lv_paquetes.setAdapter(new AdaptadorListAdapter(this, orm.paquetes(tmpOperadora)));
        lv_paquetes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("adaptador", (Adaptador) parent.getItemAtPosition(position));
                // The chosen Adaptador goes to any listener registered on requestKey through the
                // activity's fragment manager, and then the sheet closes.
                getSupportFragmentManager().setFragmentResult("requestKey", bundle);
                dialogo.dismiss();
            }
        });
        dialogo.setContentView(vista);
        dialogo.show();
    }

    // La pantalla que espera la respuesta de Load (n: la pantalla que se registra)
    public void fragmentCommunicator(SMSInterface comunicador, int n) {
        // Only one communicator is kept; a later registration replaces the earlier one.
        this.comunicador = comunicador;
    }

    public void enviarActivityResult(Intent intent, int code) {
        // Remembers the code so that onActivityResult can tell this request apart from others.
        codigoLoad = code;
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != codigoLoad) return;  // los pedidos de los fragmentos los reparte super
        // On success, the printer is checked and PrintTest receives the Response extra as message.
        // On cancel, a timeout toast is shown. Whenever the code check passes, the registered
        // communicator, if any, also gets the raw result.
        if (resultCode == RESULT_OK) {
            checkPrint();
            Intent imprimir = new Intent(this, PrintTest.class);
            imprimir.putExtra("message", data.getStringExtra("Response"));
            startActivity(imprimir);
        } else if (resultCode == RESULT_CANCELED) {
            showToast("ERROR TIEMPO DE ESPERA SUPERADO");
        }
        if (comunicador != null) comunicador.ReceiveFinish(requestCode, resultCode, data);
    }
}
