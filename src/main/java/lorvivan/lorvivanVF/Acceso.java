/*
 * Login screen with two modes, chosen by a switch whose state is stored as the WEB flag in
 * mAccountData. In web mode, the Ingresar button needs location permission and a nonzero fix held
 * in latitude/longitude. It then sends user, password and coordinates through AsyncCallWS, and
 * processFinish reads the reply, stores account data and opens ValidarToken, Formulario or Base.
 * In the other mode, the button sends the credentials by SMS to a stored phone number and opens
 * loader. A first-run flag in mAccountData decides whether fields are prefilled from a "user_pass"
 * value and whether inicioAutomatico may open Base on its own. Most permission requests share code
 * 1, so onRequestPermissionsResult handles them together.
 */
package lorvivan.lorvivanVF;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements AsyncResponse so AsyncCallWS can hand the login reply back to processFinish.
 * Implements LocationCallback so onLocationUpdated can write the coordinates directly.
 */
public class Acceso extends AppCompatActivity implements AsyncResponse, LocationCallback {
    private static final int REQUEST_SMS_PERMISSION = 2; // Código identificador de la solicitud
    /**
     * Same value as LOCATION_PERMISSION_REQUEST_CODE, so the request made with this constant in
     * onCreate is answered in the same branch of onRequestPermissionsResult. The SMS request in
     * enviarSMS uses 2, which that method does not handle.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    Context context;

    private static final int MY_PERMISSIONS_REQUEST = 123;
    private static final int REQUEST_CODE_SMS = 1;
    private static final int REQUEST_CODE_LOCATION = 123;
    private EditText et_password, et_usuario;
    private conexionws dws;
    /**
     * Filled from the text fields when Ingresar is pressed; processFinish reads them later to
     * store the user and pass on the password, after the fields themselves have been cleared.
     */
    private String password = "", user = "";
    String TAG = "PER";
    private int MY_PERMISSIONS_REQUEST_SMS_RECEIVE = 10;
    private SwitchMaterial sw_recordar;
    private AccountData mAccountData;
    private CustomToast mToast;
    private ProgressUtil progressUtil;
    /**
     * Start at 0.0. The click handler treats either value being exactly 0 as having no fix yet.
     * Both the LocationListener and onLocationUpdated overwrite them.
     */
    double latitude = 0.00, longitude = 0.00;
    private static final long MIN_TIME_BETWEEN_UPDATES = 10;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    private LocationManager locationManager;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    private LocationService locationService;

    /**
     * Set while the permission-denied dialog is open so repeated denials do not stack dialogs;
     * only the "Solicitar de nuevo" button clears it.
     */
    boolean block = false;
    /**
     * Plain instance field, so it resets to false whenever the activity is recreated.
     */
    private boolean baseAbierta = false; // el ingreso automatico ya abrio Base

    /**
     * Holds only the waiting-for-location dialog, so startLocationUpdates and the first fix can
     * dismiss it.
     */
    private AlertDialog alertDialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("DEBUG", "onCreate ejecutado");
        this.context = this;
        mToast = new CustomToast(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acceso);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mAccountData = AccountData.getInstance(this);


        // In web mode, updates start at once only when both fine and coarse are already granted;
        // otherwise the request's result restarts them through onRequestPermissionsResult.
        if (mAccountData.isWEB()) {
            if (checkLocationPermission()) {
                startLocationUpdates();
            } else {
                // Solicitar permisos de ubicación al usuario
                requestLocationPermission();
            }
        }
        // Asked regardless of mode. Several requests are fired during onCreate, and one made while
        // another is pending can come back with empty results.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Solicitar el permiso de ubicación
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }

        et_usuario = findViewById(R.id.et_usuario);
        et_password = findViewById(R.id.et_password);

        // Three cases: "*" means the saved "user_pass" was already used; a value longer than 2
        // characters is a pending "user_pass"; anything else, such as "", falls back to the stored
        // user and password.
        String banderaIngreso = mAccountData.getFirstRun();
        boolean isIngresoCorrecto = true;

        if (banderaIngreso.equals("*")) {
            File file = new File(getFilesDir(), "secure_prefs_filename");
            if (file.exists()) {
                file.delete(); // Limpiar el archivo para evitar problemas con contraseñas
            }
            // Only the "*" case clears this, and that is what triggers inicioAutomatico further
            // down.
            isIngresoCorrecto = false;
        }

        if (banderaIngreso.length() > 2) {
            // Replacing the value with "*" means the next start skips this prefill, deletes the
            // prefs file and runs inicioAutomatico.
            mAccountData.setFirstRun("*");
            // Usuario y clave, separados en el primer "_" (la clave puede llevar otros)
            String[] partes = banderaIngreso.split("_", 2);
            String clienteoficina = partes[0];
            // Example: "ana_x_1" gives user "ana" and password "x_1"; "ana12" has no "_", so
            // partes has one element and the password field stays empty.
            String pass = partes.length > 1 ? partes[1] : "";
            et_usuario.setText(clienteoficina);
            et_password.setText(pass);
        } else {
            et_usuario.setText(mAccountData.getUser());
            et_password.setText(mAccountData.getPassword());
        }

        sw_recordar = findViewById(R.id.sw_recordar);
        Log.v("Salir...", mAccountData.isRecovery() + "");
        // Inverted: the switch is checked when Recovery is false. The click handler saves the
        // inverse back, so the two stay in step.
        sw_recordar.setChecked(!mAccountData.isRecovery());

        progressUtil = new ProgressUtil(this);

        SwitchCompat switchOnOff = findViewById(R.id.switchOnOff);
        TextView tvSwitchYes = findViewById(R.id.tvSwitchYes);
        TextView tvSwitchNo = findViewById(R.id.tvSwitchNo);

        boolean isWeb = mAccountData.isWEB();
        // The switch is checked for the SMS mode and unchecked for web mode. The label colors
        // mirror it: web shows Yes in white and No in the accent color.
        switchOnOff.setChecked(!isWeb);

        if (isWeb) {
            tvSwitchYes.setTextColor(ContextCompat.getColor(Acceso.this, R.color.white));
            tvSwitchNo.setTextColor(ContextCompat.getColor(Acceso.this, R.color.color_accent));
        } else {
            tvSwitchYes.setTextColor(ContextCompat.getColor(Acceso.this, R.color.color_accent));
            tvSwitchNo.setTextColor(ContextCompat.getColor(Acceso.this, R.color.white));
        }

        switchOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the mode immediately, so the click handler and inicioAutomatico read the
                // new value. Turning web mode on here does not start location updates by itself.
                mAccountData.setWEB(!isChecked);


                if (isChecked) {
                    tvSwitchYes.setTextColor(ContextCompat.getColor(Acceso.this, R.color.color_accent)); // Cambia el color del texto
                    tvSwitchNo.setTextColor(ContextCompat.getColor(Acceso.this, R.color.white));
                } else {
                    tvSwitchYes.setTextColor(ContextCompat.getColor(Acceso.this, R.color.white)); // Cambia el color del texto
                    tvSwitchNo.setTextColor(ContextCompat.getColor(Acceso.this, R.color.color_accent));

                }
            }
        });


        try {
            // Shows the numeric version code. The package looked up is the app's own, and a
            // NameNotFoundException would be rethrown unchecked and end the activity.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            long versionCode = PackageInfoCompat.getLongVersionCode(info);
            TextView versionTextView = findViewById(R.id.tv_version);
            versionTextView.setText(String.valueOf(versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        try {
            // getExtras returns null when the intent carries no extras. The getBoolean call then
            // throws, the catch swallows it, and setup continues.
            Bundle bundle = getIntent().getExtras();
            Boolean Salir = bundle.getBoolean("Salir", false);
            // With Salir true, the activity finishes before dws, the permission requests and the
            // button listener are set up.
            if (Salir) {
                finish();
                return;
            }
        } catch (Exception e) { // en caso de no existir el parametro Salir
        }

        dws = new conexionws();

        // Requests in one batch whichever of the five permissions are still denied.
        solicitarPermisos();

        // onResume also calls inicioAutomatico right after onCreate; baseAbierta keeps Base from
        // being opened twice.
        if (!isIngresoCorrecto) {
            inicioAutomatico();
        }

        ImageButton buttonIngresar = findViewById(R.id.btn_ingresar);
        buttonIngresar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Log.v("usuario", "click");
                Log.v("usuario", " " + et_usuario.getText().toString());


                // Web mode is gated twice: location permission first, then a nonzero fix.
                if (mAccountData.isWEB()) {
                    Log.v("usuario", "click");
                    solicitarPermisos();

                    boolean hasLocationPermissions = checkLocationPermission();
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    boolean isLocationsEnabled = false;

                    if (locationManager != null) {
                        // True whenever the system returns a LocationManager; it does not check
                        // whether any provider is switched on.
                        isLocationsEnabled = true;
                    }

                    // Sin permiso o sin ubicacion no se ingresa
                    if (!hasLocationPermissions) {
                        mToast.show("Acepte todos los permisos");
                        return;
                    } else if ((longitude == 0 || latitude == 0) && (mAccountData.isWEB() && isLocationsEnabled)) {

                        Log.v("HOLA", "HOLA1 " + longitude + " " + latitude);
                        mToast.show("Intente de nuevo");
                        return;
                    }
                }

                user = et_usuario.getText().toString();
                password = et_password.getText().toString();

                // The remember setting is saved on every click, even when the length check below
                // then stops the login.
                boolean check = !sw_recordar.isChecked();

                Log.v("Salir... save", check + "");
                mAccountData.setRecovery(check);
                Log.v("Salir... guardado", mAccountData.isRecovery() + "");

                // Both fields need at least 2 characters; shorter input ends the click with no
                // message.
                if (user.length() > 1 && password.length() > 1) {
                    if (mAccountData.isWEB()) {
                        // Only the visible fields are cleared; the user and password fields keep
                        // the values for processFinish.
                        et_password.setText("");
                        et_usuario.setText("");
                        progressUtil.iniciar();
                        // Coordinates travel as decimal strings, for example -0.18 becomes
                        // "-0.18".
                        ejecutarPeticion(user, password, latitude + "", longitude + "");
                    } else {
                        String banderaIngreso = mAccountData.getFirstRun();

                        // Solo se registra la longitud: el valor guarda usuario y clave
                        Log.v("llegaXXX", banderaIngreso.length() + "");

                        // Only the first SMS login stores "user_pass". The next onCreate uses it
                        // to prefill the fields and then replaces it with "*".
                        if (banderaIngreso.equals("")) {
                            Log.v("llegaXXX", "ACA");

                            mAccountData.setFirstRun(user + "_" + password);

                            mAccountData.getFirstRun();
                            Log.v("llegaXXX", banderaIngreso);
                        }

                        String destinationNumber = mAccountData.getPhone();
                        // The message is the access keyword resource, then password, user and "0",
                        // separated by spaces. For password "p1" and user "u1" it ends in " p1 u1
                        // 0".
                        String message = getResources().getString(R.string.PARAMETRO_ACCESO) + " " + password + " " + user + " 0";
                        // Navigation happens only when enviarSMS returns true, meaning SEND_SMS
                        // was already granted; otherwise the permission is requested and the user
                        // has to press again.
                        if (enviarSMS(destinationNumber, message)) {
                            et_password.setText("");
                            et_usuario.setText("");
                            Intent i = new Intent(getApplicationContext(), loader.class);
                            i.putExtra("Clave", password);
                            i.putExtra("Usuario", user);
                            // Passes the switch state itself, not the inverted Recovery value.
                            i.putExtra("Check", sw_recordar.isChecked());
                            startActivity(i);
                        }
                    }
                }
            }
        });

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {

            // This combined request is skipped when the system says a rationale should be shown
            // for fine location or SMS.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS},
                        LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }


    /**
     * Arguments: the endpoint settings, then the descriptor "LOGIN" that processFinish matches.
     * Then come four-value groups for user and password (parameter name, value, platform value,
     * "0"), followed by name/value pairs for latitude and longitude. The reply comes back to
     * processFinish through the AsyncResponse passed as this.
     */
    private void ejecutarPeticion(String user, String password, String lat, String lon) {
        AsyncCallWS task = new AsyncCallWS(this);
        task.execute(conexionws.getAcceso_url(), conexionws.getAcceso_namespace(), conexionws.getAcceso_soapaction(), conexionws.getAcceso_methodname(), "LOGIN",
                conexionws.getAcceso_usuario(), user + "", conexionws.getAcceso_Plataforma(), "0",
                conexionws.getAcceso_password(), password + "", conexionws.getAcceso_Plataforma(), "0",
                conexionws.getAcceso_latitud(), lat + "", conexionws.getAcceso_longitud(), lon + "");
    }


    /**
     * Outside web mode, both branches do nothing.
     */
    private void requestLocationPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Mostrar al usuario una explicación detallada sobre por qué se necesitan los permisos y cómo habilitarlos en la configuración de la aplicación
            if (mAccountData.isWEB()) {
                showPermissionRationale();
            }
        } else {
            // Solicitar permisos directamente
            if (mAccountData.isWEB()) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Cannot be dismissed by tapping outside; its only button re-requests with code 1, so the
     * answer reaches onRequestPermissionsResult.
     */
    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permiso de ubicación requerido");
        builder.setMessage("Esta aplicación necesita acceso a tu ubicación para funcionar correctamente. Por favor, otorga el permiso.");
        builder.setCancelable(false); // No se puede cancelar al tocar fuera del cuadro de diálogo
        builder.setPositiveButton("Solicitar permisos", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(Acceso.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Called from onCreate and from each location grant. The previous service and dialog are
     * dropped first so only one listener writes the coordinates.
     */
    private void startLocationUpdates() {
        // Un segundo inicio reemplaza al anterior: se detiene y se cierra su dialogo
        if (locationService != null) locationService.stopLocationUpdates();
        if (alertDialog != null) alertDialog.dismiss();
        // Show the AlertDialog
        showWaitingForLocationDialog();

        locationService = new LocationService(this, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Every fix overwrites the coordinates, but only the first finds the dialog
                // showing and dismisses it.
                if (alertDialog != null && alertDialog.isShowing()) {
                    try {
                        alertDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        });

        // The listener above is the one that fills latitude and longitude; the
        // MIN_TIME/MIN_DISTANCE constants are not what is passed here.
        locationService.startLocationUpdates(1000, 10);
    }

    private void showWaitingForLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Esperando ubicación...");
        builder.setMessage("Por favor, espera mientras obtenemos tu ubicación.");
        builder.setCancelable(false); // No se puede cancelar al tocar fuera del cuadro de diálogo
        // The null listener just closes the dialog; location updates keep running.
        builder.setNegativeButton("Cancelar", null); // sin ubicacion (GPS apagado) no queda bloqueada

        alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Also stores the system LocationManager in the field as a side effect. Returns true only when
     * both fine and coarse location are granted.
     */
    private boolean checkLocationPermission() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        return ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

    }


    /**
     * Fills the fields from the stored credentials and, when they allow it, opens Base without a
     * click.
     */
    private void inicioAutomatico() {
        String savedPassword = mAccountData.getPassword();
        String savedUser = mAccountData.getUser();

        if (savedUser != null) {
            if (savedUser.length() > 0)
                et_usuario.setText(mAccountData.getUser());
        }
        if (savedPassword != null) {
            if (savedPassword.length() > 0)
                et_password.setText(mAccountData.getPassword());
        }

        mAccountData.getActualizarDatos();

        // Recovery is true when the remember switch was left unchecked, given the inversion at the
        // click handler.
        if ((savedPassword != null) && (!savedPassword.isEmpty()) &&
                (savedUser != null) && (!savedUser.isEmpty()) &&
                (mAccountData.isRecovery())) {
            Log.v("inicio automatico", "entrando a inicio automatico");
            et_password.setText(savedPassword);
            et_usuario.setText(savedUser);

            // Web mode never opens Base here; it always goes through the server login in
            // processFinish.
            if (!mAccountData.isWEB() && !baseAbierta) { // una vez: al volver de Base se queda en el acceso
                baseAbierta = true;
                Intent i = new Intent(getApplicationContext(), Base.class);
                startActivity(i);
            }
        }
    }

    /**
     * Returns false and requests SEND_SMS with code 2 when it is not granted. True only means the
     * text was handed to SmsManager, since no sent or delivery intents are supplied.
     */
    private boolean enviarSMS(String destinationNumber, String message) {
        boolean check = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Si no tienes el permiso, debes solicitarlo al usuario
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, REQUEST_SMS_PERMISSION);
            check = false;
        } else {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(destinationNumber, null, message, null, null);
        }
        return check;
    }

    private void solicitarPermisos() {
        String[] permissions = {Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                permissionsToRequest.add(permission);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            // Uses code 1 so the location part of the answer is handled in
            // onRequestPermissionsResult; nothing is requested when all five are granted.
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        Log.v("usuarioxxx", "onresume");
        // Runs every time the screen returns to the front, including right after onCreate, so
        // stored credentials are refilled each time.
        inicioAutomatico();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // La misma solicitud lleva tambien los permisos de SMS: se lee el resultado de la ubicacion. Uno vacio
        // (solicitud cancelada por otra pendiente) no es una negacion
        int ubicacion = Arrays.asList(permissions).indexOf(Manifest.permission.ACCESS_FINE_LOCATION);
        // Example: from solicitarPermisos with all five missing, fine location is at index 3. An
        // empty grantResults fails the bounds check and nothing happens. The coarse result is not
        // checked.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && ubicacion >= 0 && ubicacion < grantResults.length) {
            if (grantResults[ubicacion] == PackageManager.PERMISSION_GRANTED) {
                // El usuario otorgó el permiso de ubicación
                if (mAccountData.isWEB()) {
                    startLocationUpdates();
                }
            } else {
                // El usuario no otorgó el permiso de ubicación
                if (mAccountData.isWEB()) {
                    showPermissionDeniedDialog();
                }
            }
        }
    }

    /**
     * Offers a retry, which goes back through requestLocationPermission, or closes the activity.
     */
    private void showPermissionDeniedDialog() {
        if (block) {
            return; // Si ya se está mostrando el cuadro de diálogo, no continuar
        }

        block = true; // Bloquear la función

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permiso denegado");
        builder.setMessage("La aplicación necesita acceso a tu ubicación para continuar.");
        builder.setPositiveButton("Solicitar de nuevo", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                block = false; // Desbloquear la función antes de solicitar permisos
                requestLocationPermission();
            }
        });
        builder.setNegativeButton("Salir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setCancelable(false); // No cerrar el AlertDialog al presionar fuera de él
        // This local shadows the field, so startLocationUpdates and the location listener never
        // dismiss this dialog.
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void processFinish(String fullJSON, String descriptor) {
        String token = "";
        String actualizaDatos = "0";

        if (descriptor.equals("LOGIN")) {
            progressUtil.cancelar();
            // Any code other than "200" only shows "Datos Incorrectos".
            if (new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_CodigoRespuesta()).equals("200")) {
                String nombres = "";

                try {
                    nombres = new XMLUtil().leer_campo(fullJSON, "pts_Nombres");
                } catch (Exception ignore) {
                }

                String solicitaOTP = "0";
                // A failure here keeps the defaults: solicitaOTP "0", token "" and actualizaDatos
                // "0". If reading solicitaOTP throws, the token and the update flag are not read
                // either.
                try {
                    solicitaOTP = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_solicitarOTP());
                    token = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_token());
                    actualizaDatos = new XMLUtil().leer_campo(fullJSON, "pts_ActualizaDatos");

                } catch (Exception ignored) {
                }
                try {
                    String link_1 = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_Link_1());
                    String link_2 = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_Link_2());
                    String link_3 = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_Link_3());
                    String link_4 = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_Link_4());
                    String link_5 = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_Link_5());
                    String link_6 = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_Link_6());
                    String link_7 = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_Link_7());
                    String link_8 = new XMLUtil().leer_campo(fullJSON, conexionws.getAcceso_Link_8());

                    // Stores eight links, each under its key and a category label. A failure
                    // reading any of them skips all the writes.
                    MapeoSingleton db = MapeoSingleton.getInstance(this);
                    db.setLink("Link_1", link_1, "RECARGAS");
                    db.setLink("Link_2", link_2, "PAQUETES");
                    db.setLink("Link_3", link_3, "SERVICIOS");
                    db.setLink("Link_4", link_4, "JUEGOS");
                    db.setLink("Link_5", link_5, "RECARGAS_INTERNACIONALES");
                    db.setLink("Link_6", link_6, "PAQUETES_TV");
                    db.setLink("Link_7", link_7, "PRONOSTICOS");
                    db.setLink("Link_8", link_8, "FAVORITOS");
                } catch (Exception ignored) {
                }

                mAccountData.setNombres(nombres);
                // Uses the user field captured at click time, since the visible fields were
                // cleared before the request.
                mAccountData.setUser(user);
                mAccountData.setSolicitaOTP(solicitaOTP);
                mAccountData.setActualizarDatos(actualizaDatos);

                // With OTP required, the password and token go to ValidarToken as extras and are
                // not saved here. Otherwise both are saved, and the update flag picks between
                // Formulario and Base.
                if (solicitaOTP.equals("1")) {
                    Intent i = new Intent(getApplicationContext(), ValidarToken.class);
                    i.putExtra("Clave", password);
                    i.putExtra("TOKEN", token);
                    startActivity(i);
                } else {
                    mAccountData.setPassword(password);
                    mAccountData.setToken(token);
                    if (actualizaDatos.equals("1")) {
                        Intent i = new Intent(getApplicationContext(), Formulario.class);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(getApplicationContext(), Base.class);
                        startActivity(i);
                    }
                }
            } else {
                mToast.show("Datos Incorrectos");
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        Log.d("DEBUG", "onSaveInstanceState ejecutado");

        // Guardar el valor de algún campo en el Bundle
        EditText editText = findViewById(R.id.et_usuario);
        String textoEditText = editText.getText().toString();
        // Only the user field is kept across recreation; the password field is not saved.
        savedInstanceState.putString("textoEditText", textoEditText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        EditText editText1 = findViewById(R.id.et_usuario);

        // Restaurar el valor de algún campo desde el Bundle
        if (savedInstanceState != null) {
            String textoEditText = savedInstanceState.getString("textoEditText");
            // Runs after onStart and before onResume, so inicioAutomatico can still overwrite this
            // with the stored user.
            editText1.setText(textoEditText);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // locationService is null when updates were never started, for example in SMS mode or
        // without permission; the resulting exception is swallowed.
        try {
            locationService.stopLocationUpdates();
        } catch (Exception e) {

        }

    }

    @Override
    public void onLocationUpdated(Location location) {
        longitude = location.getLongitude();
        latitude = location.getLatitude();
    }
}
