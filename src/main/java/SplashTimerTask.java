/*
 * Timer task that dismisses its splash screen through SplashScreen.dismissSplash when the splash's
 * delay expires.
 */
import java.util.TimerTask;

public final class SplashTimerTask extends TimerTask {
    private SplashScreen splash;

    SplashTimerTask(SplashScreen splash) {
        this.splash = splash;
    }

    public final void run() {
        SplashScreen.dismissSplash(this.splash);
    }
}
