/*
 * Holds one service-field row as fixed values. Every field except orden has a getter, and the
 * order names match the ServiciosCampos group of conexionws.
 */
package lorvivan.lorvivanVF;

// Fila de ServiciosCampos: intservicio, etiquesta, orden, datosadicionales, referencia, intposicion.
public class CatalogoServiciosCampos {
    private int     intcodigoservicio;
    private String  etiqueta;
    private int     orden;
    private int     datosadicionales;
    private int     referencia;
    private int     posicion;

    /**
     * posicion comes last even though, in the web service group, position is listed before order.
     * Since all but one argument are ints, a swapped order compiles without error.
     */
    public CatalogoServiciosCampos(int intcodigoservicio, String etiqueta, int orden, int datosadicionales, int referencia, int posicion) {
        this.intcodigoservicio = intcodigoservicio;
        this.etiqueta = etiqueta;
        this.orden = orden;
        this.datosadicionales = datosadicionales;
        this.referencia = referencia;
        this.posicion = posicion;
    }

    public int getIntcodigoservicio() {
        return intcodigoservicio;
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    public int getDatosadicionales() {
        return datosadicionales;
    }

    public int getReferencia() {
        return referencia;
    }

    public int getPosicion() {
        return posicion;
    }
}
