/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of one area; its data is
 * data/assign.json.
 */
package server;

final class AssignArea {

    private AssignArea() {
    }

    static void register() {
    }
}
