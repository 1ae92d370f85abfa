/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of one area; its data is
 * data/listen.json.
 */
package server;

final class ListenArea {

    private ListenArea() {
    }

    static void register() {
    }
}
