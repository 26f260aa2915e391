package jp.elbeza.sensilglobal.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import jp.elbeza.sensilglobal.Variables;

/**
 * The start: sets up the host, takes the app from its manifest to a resumed AppActivity, and
 * prints the Variables that the app set and each call that reached the native side. Run it with
 * mvn -q test -Dtest=AppStart; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.setUp();
        Host.startApp();
        Host.idleFor(1000);

        System.out.println("== Variables ==");
        for (Field field : Variables.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                System.out.println(field.getName() + " = " + field.get(null));
            }
        }
        System.out.println("== native calls ==");
        for (String call : NativeCalls.CALLS) {
            System.out.println(call);
        }
    }
}
