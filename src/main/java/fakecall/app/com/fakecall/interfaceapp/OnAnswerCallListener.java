package fakecall.app.com.fakecall.interfaceapp;

/**
 * Callback carrying the key of the chosen call screen, so implementers open its answer screen.
 */
public interface OnAnswerCallListener {
    void onAnswerCallListener(String typeInterface);
}
