/*
 * Fake-message model serialized the same way as the call model, with toString giving Gson JSON and
 * fromJson parsing it back; any JSON without "type_alarm_call" is read as this type.
 */
package fakecall.app.com.fakecall.model;

import com.google.gson.Gson;

public class ModelFakeMessage extends ModelFake {
    public String nameFolder;
    public int posFolder;
    public String nameFile;
    public String file;
    public String content;
    public String typeEdit;

    @Override
    public String toString() {
        Gson gson = new Gson();
        String strJSON = gson.toJson(this, ModelFakeMessage.class);
        return strJSON;
    }

    public static ModelFakeMessage fromJson(String strJSON){
        Gson gson = new Gson();
        ModelFakeMessage modelFake = gson.fromJson(strJSON,ModelFakeMessage.class);
        return modelFake;
    }
}
