/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of the classes area; its data
 * is data/classes.json (classes, students, parents).
 */
package server;

import org.json.JSONObject;

final class ClassesArea {

    private ClassesArea() {
    }

    static void register() {
        Store.seed("classes");
        StandInServer.route("/teacher/class/my-class", request -> {
            java.util.List<JSONObject> classes = Store.where("classes", "teacherId", request.token());
            JSONObject teacher = new JSONObject().put("createdCount", classes.size()).put("maxCount", 20);
            return new JSONObject().put("classCount", classes.size()).put("teacherInfo", teacher)
                    .put("list", new JSONObject().put("list", StandInServer.array(classes)));
        });
    }
}
