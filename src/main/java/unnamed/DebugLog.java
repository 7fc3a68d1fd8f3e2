package unnamed;

/**
 * Prints debug output to standard out.
 */
public final class DebugLog {
    private static final int LOGGED_TYPE = 76;

    public static final void logMessage(int type, String message) {
        // Logs only for type above 75; the first test is already covered by the second.
        if (LOGGED_TYPE == type || type > 75) {
            System.out.println(new StringBuffer().append("==Type=76=|=").append(message).toString());
        }
    }

    public static final void logObject(int type, Object obj) {
        System.out.println(obj);
    }

}
