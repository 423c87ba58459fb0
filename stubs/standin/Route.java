// Stand-in server (not a third-party SDK): one route of the in-process server that plays the app's servers.
package standin;

/** Answers the requests whose path starts with the prefix it was registered under (see StandInServer.route). */
public interface Route {
    Reply handle(Request q) throws Exception;
}
