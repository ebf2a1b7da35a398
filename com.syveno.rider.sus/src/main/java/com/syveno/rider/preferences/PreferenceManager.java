package com.syveno.rider.preferences;

import com.syveno.rider.sus.Activator;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Rider settings, kept in the Eclipse instance preferences so that they survive a restart.
 */
public class PreferenceManager {
    /**
     * Created eagerly. It holds no state and looks the node up again on every call.
     */
    private static final PreferenceManager instance = new PreferenceManager();

    public static PreferenceManager getInstance() {
        return instance;
    }

    private IEclipsePreferences node() {
        // All settings share this one node, whatever the calling bundle.
        return InstanceScope.INSTANCE.getNode("com.syveno.rider.preferences");
    }

    /**
     * Returns the stored value, or "" when there is none.
     */
    public String loadPreferenceAsString(String key) {
        return node().get(key, "");
    }

    public void savePreference(String key, String value) {
        IEclipsePreferences node = node();
        node.put(key, value);
        try {
            // flush writes the node to its backing store now. If it fails, the failure is logged
            // and the value stays in memory for this session only.
            node.flush();
        } catch (BackingStoreException e) {
            Activator.getLogger().warning("Could not save preference " + key + ": " + e, e);
        }
    }
}
