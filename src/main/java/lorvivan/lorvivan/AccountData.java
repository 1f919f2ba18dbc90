/*
 * Keeps a user's account settings (user, password, date, web flag, remember flag, version, phone)
 * as string values under fixed keys in the mapeo object built from the given activity. Booleans
 * are written as "true" or "false" text and read back by exact comparison.
 */
package lorvivan.lorvivan;

import android.app.Activity;
import android.util.Log;

public class AccountData {
    private  mapeo orm;


    public AccountData(Activity activity){
        orm = new mapeo(activity);

    }

    /*
    get set user
     */
    public  String getUser(){
        return orm.getString("usuario","");
    }

    public  void setUser(String data){
        orm.putString("usuario",data);
    }

    /*
    set and compare date
     */
    public  void setDate(String data){
        orm.putString("fecha",data);
    }

    public  boolean comparedate(String data){
        // Returns true when the given date differs from the saved one; with no date saved it
        // compares against "", so any non-empty input returns true.
        return  !orm.getString("fecha","").equals(data);
    }

    /*
   get set web
    */
    public  boolean isWEB(){
        Log.v("jjj",orm.getString("WEB","fe"));
        // A missing key reads as "false", so the flag stays off until set.
        return  orm.getString("WEB","false").equals("true");

    }

    public   void setWEB(boolean data){
        // String concatenation writes "true" or "false", the exact text isWEB and isRecovery
        // compare against.
        orm.putString("WEB",""+data);
    }

    /*
get set password
 */
    public  String getPassword(){
        return orm.getString("clave","");
    }

    public  void setPassword(String password){
        orm.putString("clave",password);
    }
    /*
    * get set recordar
     */
    public  boolean  isRecovery(){
        return  orm.getString("recordar","false").equals("true");

    }

    public   void setRecovery(boolean data){
        orm.putString("recordar",""+data);
    }


    /*
    * get set version
     */
    public   String  getVersion(){
        return orm.getString("version","0");
    }

    public   void setVersion(String version){
        // Concatenation stores a null argument as the text "null" rather than removing the key.
        orm.putString("version",""+version);
    }

    /*
    * get set phone
     */
    public   String  getPhone(){
        return orm.getString("phone","0");
    }

    public   void setPhone(String telefono){
        orm.putString("phone",""+telefono);
    }
}
