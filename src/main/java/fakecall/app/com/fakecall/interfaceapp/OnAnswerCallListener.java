package fakecall.app.com.fakecall.interfaceapp;

/**
 * Callback carrying a JSON string rather than a model object, so implementers parse it themselves.
 */
public interface OnAnswerCallListener {
    void onAnswerCallListener(String strJSON);
}
