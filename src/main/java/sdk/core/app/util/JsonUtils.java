package sdk.core.app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /** True when the text is a JSON object or a JSON array. */
    public static boolean isValidJson(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException notAnObject) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException notAnArray) {
                return false;
            }
        }
    }
}
