package config;

/**
 * Splash slot.
 */
public class AdzConfigBundle extends AdzConfig {
}
