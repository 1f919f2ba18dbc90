/*
 * Holds the settings for one SOAP web-service call: the endpoint URL, namespace, SOAP action,
 * method name and a function label, plus PARAM- and RES-prefixed strings for user, password, code,
 * position and token. The full constructor fills all fifteen fields. The short one fills only the
 * first seven, so the other eight stay null until their setters run. Every field is public and
 * also has a getter and setter, so callers can change values either way.
 */
package lorvivan.lorvivanVF;

public class DatosWebService {
    /**
     * Public and mutable, so any holder of this object can change the settings directly without
     * going through the setters.
     */
    public String URL;
    public String NAMESPACE;
    public String SOAPACTION;
    public String METHODNAME;
    public String FUNCTION;
    public String PARAMUSER;
    public String PARAMPASS;
    public String RESUSER;
    public String RESPASS;
    public String PARAMCODE;
    public String PARAMPOSI;
    public String RESCODE;
    public String RESPOSI;
    public String PARAMTOKEN;
    public String RESTOKEN;
    /**
     * The arguments come in PARAM/RES pairs (user, pass, code, posi, token), which is not the
     * order the fields are declared in. Callers must match this pair order, because all arguments
     * are Strings and a swap would still compile.
     */
    public DatosWebService(String URL, String NAMESPACE, String SOAPACTION, String METHODNAME,String FUNCTION,String PARAMUSER,String RESUSER,String PARAMPASS,String RESPASS,String PARAMCODE,String RESCODE,String PARAMPOSI,String RESPOSI,String PARAMTOKEN,String RESTOKEN)
    {
        this.URL=URL;
        this.NAMESPACE=NAMESPACE;
        this.SOAPACTION=SOAPACTION;
        this.METHODNAME=METHODNAME;
        this.FUNCTION=FUNCTION;
        this.PARAMUSER=PARAMUSER;
        this.PARAMPASS=PARAMPASS;
        this.RESUSER=RESUSER;
        this.RESPASS=RESPASS;
        this.PARAMCODE=PARAMCODE;
        this.PARAMPOSI=PARAMPOSI;
        this.RESCODE=RESCODE;
        this.RESPOSI=RESPOSI;
        this.PARAMTOKEN=PARAMTOKEN;
        this.RESTOKEN=RESTOKEN;
    }

    /**
     * Leaves RESUSER, RESPASS, PARAMCODE, RESCODE, PARAMPOSI, RESPOSI, PARAMTOKEN and RESTOKEN
     * null, so their getters return null unless the matching setter is called first.
     */
    public DatosWebService(String URL, String NAMESPACE, String SOAPACTION, String METHODNAME,String FUNCTION,String PARAMUSER,String PARAMPASS)
    {
        this.URL=URL;
        this.NAMESPACE=NAMESPACE;
        this.SOAPACTION=SOAPACTION;
        this.METHODNAME=METHODNAME;
        this.FUNCTION=FUNCTION;
        this.PARAMUSER=PARAMUSER;
        this.PARAMPASS=PARAMPASS;
    }

    public String getPARAMTOKEN() {
        return PARAMTOKEN;
    }

    public void setPARAMTOKEN(String PARAMTOKEN) {
        this.PARAMTOKEN = PARAMTOKEN;
    }

    public String getRESTOKEN() {
        return RESTOKEN;
    }

    public void setRESTOKEN(String RESTOKEN) {
        this.RESTOKEN = RESTOKEN;
    }

    public String getRESCODE() {
        return RESCODE;
    }

    public void setRESCODE(String RESCODE) {
        this.RESCODE = RESCODE;
    }

    public String getRESPOSI() {
        return RESPOSI;
    }

    public void setRESPOSI(String RESPOSI) {
        this.RESPOSI = RESPOSI;
    }

    public String getRESUSER() {
        return RESUSER;
    }

    public void setRESUSER(String RESUSER) {
        this.RESUSER = RESUSER;
    }

    public String getRESPASS() {
        return RESPASS;
    }

    public void setRESPASS(String RESPASS) {
        this.RESPASS = RESPASS;
    }

    public String getPARAMCODE() {
        return PARAMCODE;
    }

    public void setPARAMCODE(String PARAMCODE) {
        this.PARAMCODE = PARAMCODE;
    }

    public String getPARAMPOSI() {
        return PARAMPOSI;
    }

    public void setPARAMPOSI(String PARAMPOSI) {
        this.PARAMPOSI = PARAMPOSI;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getNAMESPACE() {
        return NAMESPACE;
    }

    public void setNAMESPACE(String NAMESPACE) {
        this.NAMESPACE = NAMESPACE;
    }

    public String getSOAPACTION() {
        return SOAPACTION;
    }

    public void setSOAPACTION(String SOAPACTION) {
        this.SOAPACTION = SOAPACTION;
    }

    public String getMETHODNAME() {
        return METHODNAME;
    }

    public void setMETHODNAME(String METHODNAME) {
        this.METHODNAME = METHODNAME;
    }

    public String getFUNCTION() {
        return FUNCTION;
    }

    public void setFUNCTION(String FUNCTION) {
        this.FUNCTION = FUNCTION;
    }

    public String getPARAMUSER() {
        return PARAMUSER;
    }

    public void setPARAMUSER(String PARAMUSER) {
        this.PARAMUSER = PARAMUSER;
    }

    public String getPARAMPASS() {
        return PARAMPASS;
    }

    public void setPARAMPASS(String PARAMPASS) {
        this.PARAMPASS = PARAMPASS;
    }
}
