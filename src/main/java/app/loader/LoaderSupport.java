package app.loader;

/**
 * Loader callbacks of the sign-in screen; nothing calls into them.
 */
public class LoaderSupport {

    public interface Callbacks<D> {
    }
}
