package container;

import android.content.Context;

/**
 * Holds the editor's database, through one instance that holds the application context.
 */
public class AppContainer {

    static private AppContainer instance;

    public static AppContainer get(Context context) {
        if (instance == null)
            instance = new AppContainer(context.getApplicationContext());
        return instance;
    }

    public final Database database;

    private AppContainer(Context context) {
        database = new Database(context);
    }
}
