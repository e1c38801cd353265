/*
 * Final holder class that declares no constants.
 */
package app.graphics;

public final class Constants {

}
