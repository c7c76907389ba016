/* Host platform stand-in (not the platform): the platform's runtime error. */
package kd.bos.exception;

public class KDException extends RuntimeException {
}
