package lorvivan.lorvivanVF;

import java.io.Serializable;

// Elemento de lista: nombre visible, codigo y etiqueta. Serializable para pasarlo en un Bundle.
public class Adaptador implements Serializable {
    private String nombre;
    private String codigo;
    private String etiqueta;

    public Adaptador(String nombre, String codigo, String etiqueta) {
        this.nombre = nombre;
        this.codigo = codigo;
        this.etiqueta = etiqueta;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    // Los adaptadores muestran toString
    @Override
    public String toString() {
        return nombre;
    }
}
