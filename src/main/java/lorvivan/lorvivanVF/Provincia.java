package lorvivan.lorvivanVF;

// Provincia de res/raw/provincias.txt (Formulario): id y nombre.
public class Provincia {
    private int id;
    private String nombre;

    public Provincia(int id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }
}
