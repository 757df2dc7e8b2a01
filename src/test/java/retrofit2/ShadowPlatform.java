package retrofit2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Retrofit tells Android from a plain JVM by the VM's name; on Robolectric it picks Android as on a
 * device, so enqueued calls answer on the main looper.
 */
@Implements(value = Platform.class, isInAndroidSdk = false)
public class ShadowPlatform {

    @Implementation
    protected static Platform findPlatform() {
        return new Platform.Android();
    }
}
