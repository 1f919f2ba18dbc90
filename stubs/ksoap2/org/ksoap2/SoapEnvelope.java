// Stand-in for ksoap2's org.ksoap2.SoapEnvelope (no registry serves ksoap2): the members the app uses.
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1, el unico que usa la app. */
    public static final int VER11 = 110;

    public int version;
    /** El objeto que se envia. */
    public Object bodyOut;
    /** Lo que trae el Body de la respuesta. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
