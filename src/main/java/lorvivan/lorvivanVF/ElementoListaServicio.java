package lorvivan.lorvivanVF;

// Elemento de la lista de servicios. MapeoSingleton.searchService solo declara su lista.
public class ElementoListaServicio {
}
