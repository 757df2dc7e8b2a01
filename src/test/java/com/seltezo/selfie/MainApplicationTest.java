/*
 * Checks what the application's start leaves behind. The application is a MainApplication, both
 * shared context holders point at it, and it is registered on the default EventBus. For the "app"
 * and "editor" modules, each key in the generated route table must build an intent for the mapped
 * class in the app's own package.
 */
package com.seltezo.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.route.IProvider;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.AppGlobals;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void bootRunsTheMainProcessInitsAndRoutesEveryAppAndEditorKey() throws Exception {
        // Robolectric creates this application and runs its onCreate before the test body, so the
        // checks below see a finished start.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertSame(app, AppContext.getInstance().context);
        assertSame(app, AppGlobals.getInstance().context);
        assertTrue(EventBus.getDefault().isRegistered(app));

        for (String module : new String[]{"app", "editor"}) {
            Map<String, String> routes = routesOf(module);
            // An empty table fails here, and the module name is the failure message.
            assertTrue(module, routes.size() > 0);
            for (Map.Entry<String, String> route : routes.entrySet()) {
                Intent intent = Router.getInstance().build(route.getKey()).getIntent(app);
                // The route key is the message, so a failure names the route that resolved
                // wrongly.
                assertEquals(route.getKey(), route.getValue(), intent.getComponent().getClassName());
                assertEquals(app.getPackageName(), intent.getComponent().getPackageName());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> routesOf(String module) throws Exception {
        // The class name is a fixed prefix plus the module name, so "app" loads the class ending
        // in $Builder$app. newInstance needs a public no-argument constructor.
        IProvider table = (IProvider) Class.forName("com.melnetor.router.SelfieAnnotationRoute$Builder$" + module)
                .newInstance();
        // getDeclaredField finds only a field declared on the table's own class. setAccessible
        // lets the private map be read.
        Field routes = table.getClass().getDeclaredField("routes");
        routes.setAccessible(true);
        return (Map<String, String>) routes.get(table);
    }
}
