/*
 * Contract for looking up an Adapter from the class of a message.
 */
package app.ads.factory;

public interface AdapterProvider {

    Adapter getAdapter(Class<?> messageType);

}
