/* Replacement for xUtils 3's x (not served by any registry): the entry to view injection and
   image loading. */
package org.xutils;

public final class x {
    private static final ViewInjector VIEW = new ViewInjector();
    private static final ImageManager IMAGE = new ImageManager();

    private x() {
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static ImageManager image() {
        return IMAGE;
    }
}
