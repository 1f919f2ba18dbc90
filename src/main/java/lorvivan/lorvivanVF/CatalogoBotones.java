package lorvivan.lorvivanVF;

// Enlace del menu: nombre del boton y estado ("1" lo muestra).
public class CatalogoBotones {
    private String estado;
    private String nombre;

    public CatalogoBotones(String estado, String nombre) {
        this.estado = estado;
        this.nombre = nombre;
    }

    public String getEstado() {
        return estado;
    }

    public String getNombre() {
        return nombre;
    }
}
