package exceptions;

/**
 * Thrown by a processor bus interface when a cacheable read misses the cache.
 */
public class CacheMissException extends SException {
}
