/*
 * Part of the stand-in for the app's servers (see StandInServer): the handlers of one area; its data is
 * data/results.json.
 */
package server;

final class ResultsArea {

    private ResultsArea() {
    }

    static void register() {
    }
}
