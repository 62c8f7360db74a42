package se.c2.util.resources;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import se.c2.AirportContext;
import se.c2.business.entity.user.Session;

/**
 * Resource manager: the settings and texts of the client and language registered for the current
 * thread. Bundles are properties files (UTF-8) at resources/&lt;client&gt;/&lt;Bundle&gt;[_&lt;lang&gt;].properties
 * on the class path, or under the folder named by the system property resourcesFolder. Values saved
 * through the PropertyManager override the files; those saved in the language "system" hold in every
 * language.
 */
public final class RM {

    public static final String SEPARATOR = File.separator;

    private static final ThreadLocal<Registration> REGISTRATION = ThreadLocal.withInitial(RM::handedOn);
    /** Registrations handed to threads not started yet; each takes its own when it first asks. */
    private static final Map<Thread, Registration> HANDED_ON = new ConcurrentHashMap<>();
    private static final String SYSTEM = "system";
    private static final Map<String, Properties> BUNDLES = new ConcurrentHashMap<>();
    private static final Map<String, Properties> SAVED = new ConcurrentHashMap<>();
    private static final Map<String, String> APPLICATION_PATHS = new ConcurrentHashMap<>();
    private static final Properties NONE = new Properties();
    private static final Map<String, List<PropertyChangeListener>> LISTENERS = new ConcurrentHashMap<>();

    private RM() {
    }

    private static final class Registration {
        String client;
        String language;
        String sessionId;
        final Map<String, Object> values = new HashMap<>();
    }

    public static void register(String client) {
        register(client, null);
    }

    /** Registers the client and language for this thread; no language means the client's default. */
    public static void register(String client, String language) {
        Registration registration = REGISTRATION.get();
        registration.client = client;
        if (language == null || language.isEmpty()) {
            registration.language = null;
            language = getString("Settings", "defaultLanguage", "en");
        }
        registration.language = language;
    }

    /** Hands this thread's client, language and session on to the thread, which is to be started. */
    public static void register(Thread thread) {
        Registration own = REGISTRATION.get();
        Registration copy = new Registration();
        copy.client = own.client;
        copy.language = own.language;
        copy.sessionId = own.sessionId;
        copy.values.putAll(own.values);
        HANDED_ON.put(thread, copy);
    }

    private static Registration handedOn() {
        Registration registration = HANDED_ON.remove(Thread.currentThread());
        return registration == null ? new Registration() : registration;
    }

    public static void realUnregister() {
        REGISTRATION.remove();
    }

    public static String getClientName() {
        return REGISTRATION.get().client;
    }

    public static String getLanguage() {
        return REGISTRATION.get().language;
    }

    public static Locale getLocale() {
        String language = getLanguage();
        return language == null ? null : new Locale(language);
    }

    /** The languages named in Settings/languages (comma separated). */
    public static List<String> getLanguages() {
        List<String> languages = new ArrayList<>();
        for (String language : getString("Settings", "languages").split(",")) {
            if (!language.trim().isEmpty()) {
                languages.add(language.trim());
            }
        }
        return languages;
    }

    /** Remembers the web root on disk of a client. */
    public static void setApplicationPath(String client, String path) {
        if (client != null && path != null) {
            APPLICATION_PATHS.put(client, path);
        }
    }

    /** The registered client's web root on disk. */
    public static String getApplicationPath() {
        String client = getClientName();
        String path = client == null ? null : APPLICATION_PATHS.get(client);
        if (path == null) {
            path = new File(getString("Settings", "applicationPath", "src/main/airport")).getAbsolutePath();
        }
        return path;
    }

    public static String getString(String bundle, String key) {
        return getString(bundle, key, "");
    }

    public static String getString(String bundle, String key, String defaultValue) {
        return getString(bundle, key, defaultValue, getLanguage());
    }

    /**
     * The value saved in the language, else in the language's bundle, else saved in "system", else in
     * the bundle without language, else the default.
     */
    public static String getString(String bundle, String key, String defaultValue, String language) {
        String client = getClientName();
        if (client == null || key == null) {
            return defaultValue;
        }
        String value = null;
        if (language != null) {
            value = saved(bundle, language).getProperty(key);
            if (value == null) {
                value = load(client, bundle + "_" + language).getProperty(key);
            }
        }
        if (value == null) {
            value = saved(bundle, SYSTEM).getProperty(key);
        }
        if (value == null) {
            value = load(client, bundle).getProperty(key);
        }
        return value == null ? defaultValue : value;
    }

    public static List<String> getKeys(String bundle) {
        List<String> keys = new ArrayList<>();
        String client = getClientName();
        if (client != null) {
            keys.addAll(load(client, bundle).stringPropertyNames());
        }
        return keys;
    }

    private static Properties load(String client, String name) {
        return BUNDLES.computeIfAbsent(client + "/" + name, path -> {
            try (InputStream in = open(path)) {
                if (in == null) {
                    return NONE;
                }
                Properties properties = new Properties();
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                return properties;
            } catch (IOException e) {
                return NONE;
            }
        });
    }

    private static Properties saved(String bundle, String language) {
        return SAVED.computeIfAbsent(bundle + "/" + language,
                name -> AirportContext.context().getPropertyManager().getSavedProperties(bundle, language));
    }

    /** Forgets the values saved for the bundle, so that they are read again. */
    public static void forgetSaved(String bundle) {
        SAVED.keySet().removeIf(name -> name.startsWith(bundle + "/"));
        for (PropertyChangeListener listener : LISTENERS.getOrDefault(getClientName() + "/" + bundle, new ArrayList<>())) {
            listener.propertyChange(new PropertyChangeEvent(RM.class, bundle, null, null));
        }
    }

    /** Tells the listener when values of the client's bundle are saved. */
    public static void addPropertyChangeListener(String bundle, PropertyChangeListener listener, String client) {
        LISTENERS.computeIfAbsent(client + "/" + bundle, name -> new CopyOnWriteArrayList<>()).add(listener);
    }

    private static InputStream open(String path) throws IOException {
        String folder = System.getProperty("resourcesFolder");
        if (folder != null) {
            File file = new File(folder, path + ".properties");
            return file.isFile() ? new FileInputStream(file) : null;
        }
        return RM.class.getResourceAsStream("/resources/" + path + ".properties");
    }

    /** Registers the session id and the session the server keeps under it (none when it keeps none). */
    public static void setSessionId(String sessionId) {
        REGISTRATION.get().sessionId = sessionId;
        put("session", sessionId == null ? null : SessionKeeper.getSession(sessionId));
    }

    public static void setSession(Session session) {
        put("session", session);
    }

    public static void removeSession(String sessionId) {
        Registration registration = REGISTRATION.get();
        if (sessionId != null && sessionId.equals(registration.sessionId)) {
            registration.values.remove("session");
        }
    }

    public static void put(String key, Object value) {
        REGISTRATION.get().values.put(key, value);
    }

    public static Object get(String key) {
        return REGISTRATION.get().values.get(key);
    }
}
