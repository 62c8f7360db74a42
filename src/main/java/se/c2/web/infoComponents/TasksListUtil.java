package se.c2.web.infoComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import se.c2.engine.Engine;
import se.c2.util.resources.RM;
import se.c2.web.util.WebRightsMap;

/**
 * Utility class to fetch the task list information.
 */
public class TasksListUtil {
    public static final String GUI_TASKS_PROPERTIES_FILE = "GUI_Tasks";
    
    
    private static final Logger logger = LoggerFactory.getLogger(TasksListUtil.class.getName());

    /**
     * Get the header for the given task
     * 
     * @param taskName
     *            key for the task
     * @param language
     *            language of the user session
     * @return the matching header, or default header if it did not exist.
     */
    public static String getTaskHeader(final String taskName, final String language) {
        // try getting the title from the resource bundle
        String taskHeader = RM.getString(GUI_TASKS_PROPERTIES_FILE, taskName + ".taskHeader", "", language);

        // If it did not exist, get taskHeader
        if (taskHeader.isEmpty()) {
            taskHeader = RM.getString(GUI_TASKS_PROPERTIES_FILE, "taskHeader", "", language);
        }
        return taskHeader;
    }
    
    /**
     * Get the header for the given task
     * 
     * @param taskName
     *            key for the task
     * @return the matching header, or default header if it did not exist.
     */
    public static String getTaskHeader(final String taskName) {
        // try getting the title from the resource bundle
        String taskHeader = RM.getString(GUI_TASKS_PROPERTIES_FILE, taskName + ".taskHeader");

        // If it did not exist, get taskHeader
        if (taskHeader.isEmpty()) {
            taskHeader = RM.getString(GUI_TASKS_PROPERTIES_FILE, "taskHeader");
        }
        return taskHeader;
    }
    
    /**
     * Static method to read the task list of a task and return the links the user has rights to
     * 
     * @param taskName
     *            name of the task
     * @param engine
     *            - engine
     * @return list of tasks that the user has rights to.
     */
    public static List<Link> getTasks(final String taskName, final Engine engine) {
        final String taskList = RM.getString(GUI_TASKS_PROPERTIES_FILE, taskName + ".taskList");
        return getTasklistLinks(engine, taskList);
    }
    
    public static List<Link> getTasksByLanguage(final String taskName, final Engine engine, final String language) {
        final String taskList = RM.getString(GUI_TASKS_PROPERTIES_FILE, taskName + ".taskList", "", language);
        logger.debug("GetTasksByLanguage [Lang] = " + language + " [Tasks] = " + taskList);
        return getTasklistLinks(engine, taskList, language);
    }
    
    public static List<Link> getTasklistLinks(final Engine engine, final String taskList) {
        final StringTokenizer st = new StringTokenizer(taskList, ",");
        final List<Link> tasks = new ArrayList<Link>();
        while (st.hasMoreTokens()) {
            final String taskId = st.nextToken();
            final Link task = getTaskInfo(taskId);

            String auxTaskAction = task.getLinkAction();
            // auxTaskAction is the action without parameters.
            final int idx = auxTaskAction.indexOf('?');
            if (idx != -1) {
                auxTaskAction = auxTaskAction.substring(0, idx);
            }

            // Check access rights
            if (WebRightsMap.hasRightTo(auxTaskAction)) {
                tasks.add(task);
            }
        }
        return tasks;
    }
    
    public static List<Link> getTasklistLinks(final Engine engine, final String taskList, final String language) {
        final StringTokenizer st = new StringTokenizer(taskList, ",");
        final List<Link> tasks = new ArrayList<Link>();
        while (st.hasMoreTokens()) {
            final String taskId = st.nextToken();
            logger.debug("GetTasklistLinks [ID] = " + taskId);
            final Link task = getTaskInfo(taskId, language);

            String auxTaskAction = task.getLinkAction();
            // auxTaskAction is the action without parameters.
            final int idx = auxTaskAction.indexOf('?');
            if (idx != -1) {
                auxTaskAction = auxTaskAction.substring(0, idx);
            }
            logger.debug("GetTasklistLinks [Action .do] = " + auxTaskAction);

            // Check access rights
            if (WebRightsMap.hasRightTo(auxTaskAction)) {
                tasks.add(task);
            }
        }
        return tasks;
    }
    
    public static Link getTaskInfo(final String taskId) {
        final String taskAction = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".action");
        final String taskText = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".text", "");
        final String taskOverText = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".overText", "");
        final String openWindow = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".openWindow", "no");
        final String windowWidth = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".windowWidth", "440");
        final String windowHeight = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".windowHeight", "500");
        final String isEnabled = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".enabled", "true");
        final Link task = new Link();
        task.setLinkText(taskText);
        task.setLinkOverText(taskOverText);
        task.setLinkAction(taskAction);
        task.setIsEnabled(Boolean.parseBoolean(isEnabled));
        task.setOpenWindow(openWindow);
        task.setWindowHeight(windowHeight);
        task.setWindowWidth(windowWidth);
        return task;
    }
    
    public static Link getTaskInfo(final String taskId, final String language) {
        final String taskAction = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".action", "", language);
        final String taskText = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".text", "", language);
        final String taskOverText = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".overText", "", language);
        final String openWindow = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".openWindow", "no", language);
        final String windowWidth = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".windowWidth", "440", language);
        final String windowHeight = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".windowHeight", "500", language);
        final String isEnabled = RM.getString(GUI_TASKS_PROPERTIES_FILE, "task." + taskId + ".enabled", "true");
        final Link task = new Link();
        task.setLinkText(taskText);
        task.setLinkOverText(taskOverText);
        task.setLinkAction(taskAction);
        task.setIsEnabled(Boolean.parseBoolean(isEnabled));
        task.setOpenWindow(openWindow);
        task.setWindowHeight(windowHeight);
        task.setWindowWidth(windowWidth);
        return task;
    }
}
