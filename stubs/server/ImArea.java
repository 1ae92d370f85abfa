/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of one area; its data is
 * data/im.json.
 */
package server;

final class ImArea {

    private ImArea() {
    }

    static void register() {
    }
}
