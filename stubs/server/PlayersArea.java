/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of one area; its data is
 * data/players.json.
 */
package server;

final class PlayersArea {

    private PlayersArea() {
    }

    static void register() {
    }
}
