/*
 * Turns the path that follows the servlet into one FolderServletAction. Each candidate's pattern
 * is tried against the path, the match fills in that action's parameters, and execute runs the
 * chosen action or fails.
 */
package se.c2.folder;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class FolderRequest {

    /**
     * The list is a field, so each FolderRequest gets new action instances, and parameters set by
     * one request stay with that request.
     */
    private final List<FolderServletAction> selectionActions = Arrays.asList(
            new AddFolderAction(),
            new RemoveFolderAction(),
            new MoveFolderAction());

    private FolderServletAction action = null;

    public FolderRequest(String pathInfo) {
        // Every action is tried. If more than one pattern matches, the last match in the list
        // wins.
        for (FolderServletAction servletAction : selectionActions) {
            Matcher matcher = servletAction.getPattern().matcher(pathInfo);
            if (matcher.find()) {
                action = servletAction;
                // setParameters is called only when the pattern has capture groups. The remove
                // pattern has none, so it is never given parameters.
                if (matcher.groupCount() > 0) {
                    action.setParameters(matcher);
                }
            }
        }
    }

    public void execute(HttpServletRequest request, HttpServletResponse response) throws RuntimeException {
        if (action != null) {
            action.execute(request, response);
        } else {
            // When no pattern matched, a RuntimeException is thrown, and Folders turns it into a
            // 500 response.
            throw new RuntimeException("Invalid action.");
        }
    }
}
