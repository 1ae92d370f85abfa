/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of one area; its data is
 * data/communication.json.
 */
package server;

final class CommunicationArea {

    private CommunicationArea() {
    }

    static void register() {
    }
}
