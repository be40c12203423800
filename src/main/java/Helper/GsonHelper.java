/*
 * Converts between JSON and model objects with a shared Gson that handles only @Expose fields.
 * Initialize or convertToJSON must run before either parsing method, since those two create the
 * gson instance the parsers use. convertFromJSON unwraps the server's APIResult envelope; on
 * failure it returns null and leaves the reason in the static RtnMessage for the caller to read.
 */
package Helper;

import Model.APIResult;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public final class GsonHelper {
    public static Gson gson;
    public static String RtnMessage;

    public static void Initialize() {

            gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create();

    }


    public static Object convertToAPIResult(String str_json) {

        return gson.fromJson(str_json, APIResult.class);


    }

    public static Object convertFromJSON(String str_json, Type t) {

        // A parse error in the envelope itself happens outside the try and reaches the caller.
        // ReturnData comes back as Gson's generic maps and lists, so it is written back to JSON
        // and reparsed as type t. A non-zero RtnCode skips this step and copies the server's
        // message instead.
        APIResult result = gson.fromJson(str_json, APIResult.class);
        if (result.getRtnCode() == 0) {

            try {
                String jsonStr = gson.toJson(result.getReturnData());

                return gson.fromJson(jsonStr, t);


            } catch (Exception e) {
                e.printStackTrace();
                RtnMessage = e.toString();
            }
        } else {
            RtnMessage = result.getRtnMessage();
        }
        return null;

    }

    public static String convertToJSON(Object obj) {
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation().create();

        return gson.toJson(obj);

    }
}
