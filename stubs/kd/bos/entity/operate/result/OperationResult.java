/* Host platform stand-in (not the platform): the outcome of an operation; the stand-in's operations always succeed. */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private final boolean success = true;
    private final String message = "";
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /** The ids of the records the operation handled. */
    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
