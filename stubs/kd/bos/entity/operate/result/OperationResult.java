/* Host platform stand-in (not the platform): the outcome of an operation; the stand-in's operations always succeed. */
package kd.bos.entity.operate.result;

public class OperationResult {
    private final boolean success = true;
    private final String message = "";

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
