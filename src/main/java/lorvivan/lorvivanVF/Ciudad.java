package lorvivan.lorvivanVF;

// Ciudad de res/raw/provincias.txt (Formulario): id y nombre.
public class Ciudad {
    private int id;
    private String nombre;

    public Ciudad(int id, String nombre) {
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
