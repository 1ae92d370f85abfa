/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the account area (start-up,
 * config, login, register, profile); its data is data/account.json and the city file data/files/city_list.json.
 */
package server;

import org.json.JSONObject;

final class AccountArea {

    private AccountArea() {
    }

    static void register() {
        Store.seed("account");
        StandInServer.route("/html5/xueqing/city-version", request -> {
            JSONObject version = Store.table("cityVersion").get(0);
            return new JSONObject().put("version", version.getString("version"))
                    .put("cityListVersion", version.getString("version"))
                    .put("cityListFile", version.getString("file"))
                    .put("downloadUrl", StandInServer.fileUrl(version.getString("file")));
        });
        StandInServer.route("/teacher/app/config", request -> Store.copy(Store.table("settings").get(0))
                .put("cityListFile", StandInServer.fileUrl(Store.table("cityVersion").get(0).getString("file"))));

        // update check (start issue): the latest release of the teacher app, from data/start.json
        Store.seed("start");
        StandInServer.route("/teacher/app/version", request -> {
            java.util.List<JSONObject> versions = Store.table("appVersions");
            return Store.copy(versions.get(versions.size() - 1));
        });
    }

    /** The user that the request's token (its userId) names, or null. */
    static JSONObject user(Request request) {
        return Store.find("users", "userId", request.token());
    }
}
