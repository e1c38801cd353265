/*
 * Empty interface that marks the objects an AdapterProvider hands back.
 */
package app.ads.factory;

public interface Adapter {

}
