/*
 * Wraps one history entry's JSON object together with a selection flag.
 */
package fakecall.app.com.fakecall.model;

import org.json.JSONObject;

public class ModelHistory {
    public JSONObject jsonObject;
    public boolean selected;
    public ModelHistory(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
