package config;

/**
 * Native slot.
 */
public class PlatConfig2 extends AdzConfig {
}
