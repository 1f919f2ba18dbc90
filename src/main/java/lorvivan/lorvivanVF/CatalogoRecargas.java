/*
 * Holds one top-up record set by the constructor. No getters are declared, so its six values
 * cannot be read from outside the class.
 */
package lorvivan.lorvivanVF;

// Fila de recargas, en el orden de sus columnas.
public class CatalogoRecargas {
    private long    id;
    private String  fecha;
    private float   valor;
    private String  operadora;
    private String  telefono;
    private int     confirmacion;

    public CatalogoRecargas(long id, String fecha, float valor, String operadora, String telefono, int confirmacion) {
        this.id = id;
        this.fecha = fecha;
        this.valor = valor;
        this.operadora = operadora;
        this.telefono = telefono;
        this.confirmacion = confirmacion;
    }
}
