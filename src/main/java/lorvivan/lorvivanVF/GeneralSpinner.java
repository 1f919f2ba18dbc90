package lorvivan.lorvivanVF;

// Elemento de spinner o lista: id y nombre visible.
public class GeneralSpinner {
    private int id;
    public String nombre;

    public GeneralSpinner(int id, String nombre) {
        this.id = id;
        this.nombre = nombre;
    }

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
