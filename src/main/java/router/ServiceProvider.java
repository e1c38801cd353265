package router;

/**
 * Marks a service interface whose implementations the registry lists (getServices).
 */
public interface ServiceProvider {
}
