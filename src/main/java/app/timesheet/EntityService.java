/*
 * Looks up, filters, stores and fetches charge entities and their classes. Local reads go through
 * Database, with the current user's id from SessionManager as a filter. saveEntities and
 * saveEntityClasses store lists fetched elsewhere and stamp each item with that user's id.
 * addEntity and searchEntities call the server through ApiRequests and answer through the given
 * Retrofit callback; addEntity also stores the fetched workstages and the ad hoc entity.
 */
package app.timesheet;

import android.text.TextUtils;

import app.api.ApiRequests;
import app.ui.Logger;
import com.pelreren.timesheets.models.Entity;
import com.pelreren.timesheets.models.EntityClass;
import com.pelreren.timesheets.models.EntityList;
import com.pelreren.timesheets.models.User;
import db.Database;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EntityService {

    /**
     * Matches when the name contains the filter or the abbreviation equals it, both ignoring case.
     * For the filter "ab", a name "Lab Work" matches, but an abbreviation matches only if it is
     * "ab" in some case.
     */
    private static boolean entityMatches(Entity entity, String filter) {
        final String name = entity.getName();
        if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(filter.toLowerCase()))
            return true;

        final String abbrev = entity.getAbbreviation();
        return !TextUtils.isEmpty(abbrev) && abbrev.toLowerCase().equals(filter.toLowerCase());
    }

    /**
     * Returns whether the class (from the local database) defining this
     * entity uses workstages.
     */
    public static boolean isEntityClassActive(Entity e) {
        if (e == null) return false;

        // A class missing from the local database counts as not using workstages.
        EntityClass ecls = Database.findById(EntityClass.class, e.getClassID());
        return ecls != null && ecls.isUseWorkstages();
    }

    /**
     * Filters the list of entities based on a search term.
     */
    public static List<Entity> filterEntities(List<Entity> entities, String filter) {
        // Null input gives a new empty list. The input list itself is never changed, because the
        // filtering works on a copy. An empty filter returns the whole copy.
        if (entities == null) return new ArrayList<>();
        List<Entity> filtered = new ArrayList<>(entities);
        if (!TextUtils.isEmpty(filter)) {
            // Walking backwards means that removing index i never shifts the elements still to be
            // checked.
            for (int i = filtered.size() - 1; i >= 0; i--) {
                if (!entityMatches(filtered.get(i), filter)) {
                    filtered.remove(i);
                }
            }
        }

        return filtered;
    }

    /**
     * Retrieves the list of entities for a classification.
     */
    public static List<Entity> getEntitiesForClass(EntityClass ecls) {
        String columns[] = new String[]{Entity.CLASS_ID_COLUMN_NAME[0],
                "UserID", "IsSelectable"};
        // Every where-value is passed as text, so the class id is turned into a string and
        // IsSelectable is matched as "1".
        String vals[] = new String[]{ecls.getID() + "",
                SessionManager.getCurrentUserId(), "1"};
        return Database.findWhere(Entity.class, columns, vals);
    }

    /**
     * Gets the selectable classifications (from the local database) of the current user.
     */
    public static List<EntityClass> getEntityClasses() {
        List<EntityClass> allClasses = Database.findWhere(EntityClass.class, SessionManager.userIdColumns, SessionManager.currentUserIdArgs());
        // Selectability is checked in memory here, not in the query, and the reverse walk keeps
        // each removal from shifting unchecked items.
        for (int i = allClasses.size() - 1; i >= 0; i--) {
            if (!allClasses.get(i).isSelectable()) {
                allClasses.remove(i);
            }
        }
        return allClasses;
    }

    /**
     * Gets the direct subentities of the provided parent entity from the local database.
     */
    public static List<Entity> getRelatedEntities(Entity parent) {
        return Database.findWhere(Entity.class, new String[]{
                        Entity.PRIME_ENTITY_COLUMN_NAME[0], "UserID", "IsSelectable", Entity.CLASS_ID_COLUMN_NAME[0]},
                new String[]{parent.getGlobalID(), SessionManager.getCurrentUserId(), "1", "23"});
    }

    static boolean saveEntities(List<Entity> entities) {

        // clear out any entities we no longer have
        List<Entity> allEntities = Database.findAll(Entity.class);
        // The delete runs over every stored entity, whatever its user, and compares by equals
        // against the new list. It happens before the user check, so stale rows are removed even
        // when the method then returns false.
        for (Entity e : allEntities) {
            if (!entities.contains(e))
                Database.delete(e);
        }

        User currentUser = SessionManager.getCurrentUser();
        if (currentUser == null)
            return false;

        for (Entity e : entities)
            e.setUserId(currentUser.getId());
        // Returns true only if every save result is true; an empty list gives true.
        List<Boolean> saveResults = Database.saveAll(entities);
        for (boolean b : saveResults)
            if (!b)
                return false;

        return true;
    }

    static boolean saveEntityClasses(List<EntityClass> ecls) {
        User user = SessionManager.getCurrentUser();
        // A null list or a missing current user is refused before anything is stamped or saved.
        if (user == null || ecls == null)
            return false;
        for (EntityClass c : ecls)
            c.setUserId(user.getId());
        List<Boolean> saveResults = Database.saveAll(ecls);
        for (boolean b : saveResults)
            if (!b)
                return false;

        return true;

    }

    /**
     * Adds an "adhoc" entity to the timesheet entity collection.
     */
    public static void addEntity(final Entity adhoc, final Callback<List<Entity>> callback) {
        // Only the fetched workstages reach the callback. On failure nothing is saved and the
        // error is passed on unchanged.
        ApiRequests.fetchWorkstages(adhoc, new Callback<EntityList>() {
            @Override
            public void success(EntityList entityList, Response response) {
                // Saved beside the stored entities: saveEntities would delete every one missing
                // from this list. A copy, so the callback gets the workstages alone.
                List<Entity> entities = new ArrayList<>(entityList.getList());
                entities.add(adhoc);
                for (Entity e : entities) e.applyCurrentUser();
                Database.saveAll(entities);
                callback.success(entityList.getList(), response);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.failure(error);
            }
        });
    }

    public static void searchEntities(final int classId, final String filter, final Callback<List<Entity>> callback) {
        // Results are stamped with the current user but are not stored locally.
        ApiRequests.fetchEntities(classId, filter, 10, new Callback<EntityList>() {
            @Override
            public void success(EntityList entityList, Response response) {
                List<Entity> list = entityList.getList();
                for (Entity e : list) {
                    e.applyCurrentUser();
                }

                callback.success(list, response);
            }

            @Override
            public void failure(RetrofitError error) {
                // The callback runs before the debug log line, so the log comes after whatever the
                // caller does in response.
                callback.failure(error);
                Logger.debug("Error fetching entity results " + classId + "-" + filter, error);
            }
        });
    }

}
