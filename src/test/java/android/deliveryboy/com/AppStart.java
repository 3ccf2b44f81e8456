package android.deliveryboy.com;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.backend.StubBackend;

/**
 * The README's start command (mvn test -Dtest=AppStart): starts the stand-in backend, launches
 * SplashActivity through its launcher intent under Robolectric and leaves the main looper running
 * in real time for -Dstart.seconds (default 120), printing each screen that the app shows.
 * Its name keeps it out of the test run.
 */
@RunWith(AppTestRunner.class)
public class AppStart {

    @Test
    public void start() throws InterruptedException {
        StubBackend.start();
        AppDriver driver = new AppDriver();
        driver.launch();
        String shown = "";
        long end = System.currentTimeMillis() + 1000 * Long.getLong("start.seconds", 120);
        while (System.currentTimeMillis() < end) {
            long tick = System.currentTimeMillis();
            driver.run(100);
            String screen = driver.describe();
            if (!screen.equals(shown)) System.out.println(shown = screen);
            Thread.sleep(Math.max(0, 100 - (System.currentTimeMillis() - tick)));
        }
    }
}
