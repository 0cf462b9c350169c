/*
 * Static screen width and height shared across the app.
 */
package utils;

public class Variable {
    /** Screen size in pixels, set by the application at start. */
    public static int WIDTH;
    public static int HEIGHT;
}
