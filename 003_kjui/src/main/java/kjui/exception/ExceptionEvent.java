/*
 * Checked exception that carries a cause together with the event object being handled when it was
 * thrown.
 */
package kjui.exception;

public class ExceptionEvent extends Exception {
    private Object sourceEvent;

    public ExceptionEvent(Object pSourceEvent, Throwable pEx) {
        super(pEx);
        sourceEvent = pSourceEvent;
    }

    public Object getSourceEvent() {
        return sourceEvent;
    }
}
