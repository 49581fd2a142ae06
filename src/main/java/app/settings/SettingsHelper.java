package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelreren.timesheets.UnionApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SettingsHelper {
    private static final String GROUPED_TIME_ITEMS = "groupedTimeItems";
    private static final String DATABASE_NAME = "union_square.db";

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(UnionApplication.getAppContext());
    }

    /**
     * Grouped by default.
     */
    public static boolean isGroupedTimeItems() {
        return preferences().getBoolean(GROUPED_TIME_ITEMS, true);
    }

    public static void setGroupedTimeItems(boolean grouped) {
        preferences().edit().putBoolean(GROUPED_TIME_ITEMS, grouped).apply();
    }

    public static void resetSettings() {
        preferences().edit().remove(GROUPED_TIME_ITEMS).apply();
    }

    /**
     * Copies the database into the app's external files folder (the FileProvider's path), so the
     * copy can be sent while the open database stays untouched. Null when copying fails.
     */
    public static File getDatabaseCopy(Context context) {
        try {
            File copy = new File(context.getExternalFilesDir(null), DATABASE_NAME);
            Files.copy(context.getDatabasePath(DATABASE_NAME).toPath(), copy.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return copy;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
