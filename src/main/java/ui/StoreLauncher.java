package ui;

/**
 * ActAppConfig opens the store page itself (appStore_btn); it only makes one of these.
 */
public class StoreLauncher {
}
