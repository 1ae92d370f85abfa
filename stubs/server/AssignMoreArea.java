/*
 * Part of the stand-in for the app's servers (see StandInServer): more handlers of the assign area (maths
 * choosing, the holidays' recommend and extension, matches, reading ability and exams); its data is
 * data/assign_more.json.
 */
package server;

final class AssignMoreArea {

    private AssignMoreArea() {
    }

    static void register() {
        Store.seed("assign_more");
    }
}
