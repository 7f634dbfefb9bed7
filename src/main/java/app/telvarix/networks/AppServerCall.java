/*
 * Shared by the app server tasks. It blocks on the network, so callers run it from a background
 * thread such as doInBackground.
 */
package app.telvarix.networks;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs an app server call and returns the "data" of a successful envelope, or null.
 */
final class AppServerCall {

    private AppServerCall() {
    }

    static JsonElement data(Call<ResponseBody> call) {
        try {
            Response<ResponseBody> response = call.execute();
            // Any non-200 code, a status other than "success", or any exception such as unparsable
            // JSON ends in null.
            if (response.code() == 200) {
                JsonObject body = new JsonParser().parse(response.body().string()).getAsJsonObject();
                if (TrackerUpdates.text(body, "status").equals("success"))
                    return body.get("data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
