/*
 * Loops forever on its thread. While a player exists, is playing and RadioService.screenState is
 * nonzero, it refreshes the title and waits 15 seconds; otherwise it rechecks every 2 seconds.
 */
package app.radio;

public class ServiceKeepAliveRunnable implements Runnable {
    public final RadioService radioService;

    public ServiceKeepAliveRunnable(RadioService radioService) {
        this.radioService = radioService;
    }

    @Override
    public void run() {
        while (true) {
            if ((RadioService.mediaPlayer != null) && radioService.isMediaPlaying() && (RadioService.screenState != 0)) {
                // Refresh errors are printed and sleep interrupts swallowed, so neither ends the
                // loop.
                try {
                    RadioService.refreshTitle(radioService, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    Thread.sleep(15 * 1000);
                } catch (Exception ex) {
                }
            } else try {
                Thread.sleep(2 * 1000);
            } catch (Exception ex) {
            }
        }
    }
}
