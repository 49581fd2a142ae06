/*
 * Resolves named settings from an in-memory map first, then from the database, and writes saved
 * values to both.
 */
package app.api;

import app.ui.Logger;
import com.pelreren.timesheets.models.Setting;
import db.Database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingStore {
	private static Map<String, Setting> cache = new HashMap<String, Setting>();

	public static Setting getOrCreateSetting(String name, String defaultValue) {
		Setting setting = cache.get(name);
		if (setting != null) return cache.get(name);
		// Only saveSetting fills the cache, so rows found here are not cached; if several rows
		// match, the first one is used.
		List<Setting> settings = Database.findWhere(Setting.class, new String[]{"Name"}, new String[]{name});
		// A new unlocked setting holding defaultValue is returned but is neither saved nor cached.
		if (settings.size() == 0) {
			Setting s = new Setting();
			s.setName(name);
			s.setLocked(false);
			s.setValue(defaultValue);
			return s;
		}
		else {
			return settings.get(0);
		}
	}

	public static boolean saveSetting(String name, String value) {
		Setting s = getOrCreateSetting(name, null);
		s.setValue(value);
		cache.put(name, s);
		boolean result = Database.save(s);
		if (!result) Logger.debug("Unable to save setting to db " + s.getName());
		return result;
	}
}
