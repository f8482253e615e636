package bt.xh.com.pritevo.model;

/**
 * EventBus message: a text tag and the object that goes with it.
 */
public class MessageEvent {

    private String message;
    /**
     * Any type or null; receivers cast it according to message.
     */
    private Object obj;

    public MessageEvent(String message, Object obj) {
        this.message = message;
        this.obj = obj;
    }

    public String getMessage() {
        return message;
    }

    public Object getObj() {
        return obj;
    }
}
