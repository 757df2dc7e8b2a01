/*
 * Resolves route keys to activities. Tables are loaded by reflection from TABLE_PREFIX plus a
 * module name and kept in a static list. build asks the tables in load order and wraps the first
 * class name found in a Builder. The Builder gathers extras on one Intent and makes it explicit
 * only in getIntent or exec. Tables must be loaded through init or addModuleName before build,
 * otherwise every key resolves to null, getIntent returns null and exec starts nothing.
 */
package com.melnetor.selfie.route;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds an activity by its route key in the generated tables
 * com.melnetor.router.SelfieAnnotationRoute$Builder$&lt;module&gt; and builds the Intent that starts it.
 */
public class Router {
    private static final String TAG = "Router";
    private static final String TABLE_PREFIX = "com.melnetor.router.SelfieAnnotationRoute$Builder$";

    private static Router instance = null;
    /**
     * Read at each call, so enableLog must come before addModuleName for missing tables to be
     * reported.
     */
    private static boolean logEnabled = false;
    /**
     * Static and shared by every Router; its order is the load order, which decides which table
     * wins for a key.
     */
    private static final List<IProvider> providers = new ArrayList<>();

    public static Router getInstance() {
        if (instance == null) {
            instance = new Router();
        }
        return instance;
    }

    public static void enableLog(boolean enable) {
        logEnabled = enable;
    }

    /**
     * Loads the table of the "app" module.
     */
    public static void init(Context context) {
        // Each call appends another "app" table, since providers never checks for duplicates.
        addModuleName("app");
    }

    /**
     * Loads the table of each module; a module without a table is skipped.
     */
    public static void addModuleName(String... modules) {
        for (String module : modules) {
            try {
                // Any failure lands in the catch: a missing class, no public no-argument
                // constructor, or a class that is not an IProvider. The module is then skipped
                // without an error.
                providers.add((IProvider) Class.forName(TABLE_PREFIX + module).newInstance());
            } catch (Exception e) {
                if (logEnabled) {
                    Log.w(TAG, "no route table for module " + module);
                }
            }
        }
    }

    public Builder build(String key) {
        String className = null;
        // Stops at the first table that knows the key, so a later table with the same key is never
        // consulted; with no match className stays null.
        for (IProvider provider : providers) {
            className = provider.build(key);
            if (className != null) {
                break;
            }
        }
        if (logEnabled) {
            Log.d(TAG, key + " -> " + className);
        }
        return new Builder(className);
    }

    public static class Builder {
        private final String className;
        /**
         * One Intent per builder: every putExtra and flag accumulates on it, and getIntent returns
         * this same object each time.
         */
        private final Intent intent = new Intent();

        Builder(String className) {
            this.className = className;
        }

        public Builder putExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, int value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtra(String key, boolean value) {
            intent.putExtra(key, value);
            return this;
        }

        public Builder putExtras(Intent extras) {
            intent.putExtras(extras);
            return this;
        }

        public Builder putParcelableArrayListExtra(String key, ArrayList<? extends Parcelable> value) {
            intent.putParcelableArrayListExtra(key, value);
            return this;
        }

        public Builder setData(Uri data) {
            intent.setData(data);
            return this;
        }

        /** Keeps the data set before it. */
        public Builder setType(String type) {
            // Intent.setType clears the data, so the current data is passed back in.
            // Intent.setData likewise clears the type, so setData must precede setType.
            intent.setDataAndType(intent.getData(), type);
            return this;
        }

        public Builder setPackage(String packageName) {
            intent.setPackage(packageName);
            return this;
        }

        public Builder addFlags(int flags) {
            intent.addFlags(flags);
            return this;
        }

        /**
         * Returns null when the key has no route.
         */
        public Intent getIntent(Context context) {
            if (className == null) {
                return null;
            }
            // The component names the app's own package, so a routed class must belong to this
            // application.
            intent.setComponent(new ComponentName(context.getPackageName(), className));
            return intent;
        }

        public void exec(Context context) {
            Intent it = getIntent(context);
            if (it != null) {
                if (!(context instanceof android.app.Activity)) {
                    // Starting an activity from a context that is not an Activity, such as the
                    // Application, needs FLAG_ACTIVITY_NEW_TASK.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(it);
            }
        }

        public void exec(android.app.Activity activity, int requestCode) {
            Intent it = getIntent(activity);
            if (it != null) {
                // With no route nothing starts, so onActivityResult gets nothing for this
                // requestCode.
                activity.startActivityForResult(it, requestCode);
            }
        }
    }
}
