/*
 * Fake-call model that round-trips through JSON with Gson: toString writes it out together with
 * the inherited fields, and fromJson rebuilds it, which is how it travels through job extras and
 * intents.
 */
package fakecall.app.com.fakecall.model;

import com.google.gson.Gson;

public class ModelFakeCall extends ModelFake {
    /**
     * Read as 1 incoming, 2 outgoing and any other value missed by CallUtil, which also passes it
     * straight on as the call-log type.
     */
    public int typeCall;
    public boolean isSchedule;
    public int talkTime;
    public boolean vibrate;
    public String ring;
    public String voice;
    public String nameVoice;
    public String nameInterface;
    public int posInterface;
    public boolean checkMissNotifi;
    public String typeEdit;
    /**
     * repeatInterval is taken as minutes when rescheduling; repeatCount 0 means the alarm runs
     * once.
     */
    public int repeatInterval;
    public int repeatCount;

    @Override
    public String toString() {
        Gson gson = new Gson();
        String strJSON = gson.toJson(this, ModelFakeCall.class);
        return strJSON;
    }

    public static ModelFakeCall fromJson(String strJSON){
        Gson gson = new Gson();
        ModelFakeCall modelFakeCall = gson.fromJson(strJSON,ModelFakeCall.class);
        return modelFakeCall;
    }
}
