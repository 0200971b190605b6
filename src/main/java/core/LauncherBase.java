/*
 * Package-private link in the hierarchy that adds only a no-argument constructor over
 * LauncherImpl.
 */
package core;

class LauncherBase extends LauncherImpl {
    public LauncherBase() {
    }
}
