/*
 * Keeps the account's session and cached values as strings behind a single process-wide instance
 * that getInstance creates on the first call. Each getter reads one fixed key and each setter
 * writes that same key. Defaults are chosen per key, so callers get "", "0", "true" or "false"
 * when nothing has been stored yet. Booleans are stored as the text "true" or "false" and are read
 * back by string comparison.
 */
package lorvivan.lorvivanVF;

import android.content.Context;

/**
 * Singleton over two stores. Values such as saldo, fecha and version go through MapeoSingleton, while the
 * token, user, password and the OTP and update flags go through MyPreferences. Check which store a
 * key uses before moving it.
 */
public class AccountData {
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static AccountData instance;
    private MapeoSingleton orm;
    private MyPreferences myPreferences;


    public String getDisponible() {
        return orm.getString("disponible", "");
    }

    public void setDisponible(String disponibleString) {
        orm.putString("disponible",disponibleString);
    }

    public String getToken() {
        String token="";
        try {
            // If reading the preference throws, the method returns "" instead. The other
            // MyPreferences getters let exceptions pass through to the caller.
            token=myPreferences.getData("token");
        }catch (Exception el){}
        return token;
    }

    public void setToken(String tokenp) {
        myPreferences.saveData("token",tokenp);
    }




    public String getFechaSMS(){
        return orm.getString("fechasms", "");
    }   //CONFIRMAR ENVIO DE SMS

    public void setFechaSMS(String fecha){
        orm.putString("fechasms", fecha);
    }




    public String getSaldo() {
        return (orm.getString("saldo",""));
    }

    public void setSaldo(String saldo) {
        orm.putString("saldo",saldo);
    }

    public String getNombres() {
        return orm.getString("nombres","");
    }

    public void setNombres(String nombres) {
        orm.putString("nombres",nombres);
    }

    public String getComision() {
        return orm.getString("comision","");
    }

    public void setComision(String comision) {
        orm.putString("comision",comision);
   }

    private AccountData(Context context) {
        orm = MapeoSingleton.getInstance(context);
        myPreferences = new MyPreferences(context);
    }

    /**
     * Synchronized, so two first calls on different threads still produce one instance. Once the
     * instance exists, the context argument of later calls is ignored.
     */
    public static synchronized AccountData getInstance(Context context) {
        if (instance == null) {
            // Uses the application context rather than the caller's, so the long-lived instance
            // does not hold on to an activity.
            instance = new AccountData(context.getApplicationContext());
        }
        return instance;
    }

    public String getUser() {
        return myPreferences.getData("usuario");
    }

    public void setUser(String user) {
        myPreferences.saveData("usuario",user);
    }

    public void setDate(String date){orm.putString("fecha",date);}

    public boolean comparedate(String date){
        // Returns true when the stored "fecha" differs from date. With nothing stored, "" is
        // compared, so any non-empty date gives true. After setDate("x"), comparedate("x") returns
        // false.
        return !orm.getString("fecha","").equals(date);
    }  //ACTUALIZAR CATALOGOS

    public boolean comparedateSMS(String date){
        // Works the same way as comparedate, but against the "fechasms" key written by
        // setFechaSMS.
        return !orm.getString("fechasms","").equals(date);
    }   //VERIFICAR SI SE ENVIO UN NUEVO SMS

    public String getFirstRun() {
        return orm.getString("firstRun","");
    }

    public void setFirstRun(String fr) {
        orm.putString("firstRun",fr);
    }

    public boolean isWEB() {
        // A missing key reads as "true", so the default is on. Any stored text other than "true"
        // reads as false.
        return orm.getString("WEB", "true").equals("true");
    }

    public void setWEB(boolean selectedWEB) {
        orm.putString("WEB", ""+selectedWEB);
    }

    public String getPassword() {
        return myPreferences.getData("password_key");
    }

    public void setPassword(String password) {
        myPreferences.saveData("password_key",password);
    }

    public String getSolicitaOTP(){
        return myPreferences.getData("solicitaotp");
    }
    public void setSolicitaOTP(String SolicitaOTP) {
        myPreferences.saveData("solicitaotp", SolicitaOTP);
    }



    public String getActualizarDatos(){
        return myPreferences.getData("actualizardatos");
    }
    public void setActualizarDatos(String actualizardatos) {
        myPreferences.saveData("actualizardatos", actualizardatos);
    }

    public boolean isRecovery() {
        // A missing key defaults to false, the opposite of isWEB.
        return orm.getString("recordar", "false").equals("true");
    }

    public void setRecovery(boolean selectedRecordar){ orm.putString("recordar",""+selectedRecordar);}

    //VERSION DE LA APP
    public String getVersion() {
        // Returns "0" before any version is stored. Actualizacion reads and writes this same
        // "version" key directly through MapeoSingleton.
        return orm.getString("version", "0");
    }

    public void setVersion(String version) {
        // Concatenating with "" turns a null argument into the text "null".
        orm.putString("version", ""+version);
    }


    //TELEFONO
    public String getPhone() {
        // Returns "0" before any phone number is stored, just as getVersion does.
        return orm.getString("phone", "0");
    }

    public void setPhone(String phone) {
        orm.putString("phone", ""+phone);
    }

}
