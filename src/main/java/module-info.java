/**
 * Declares the game module, which needs java.desktop for Swing and AWT.
 */
module Zalvono {
    requires java.desktop;
    requires java.base;
}
