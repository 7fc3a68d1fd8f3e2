package unnamed;

/**
 * Prints debug output to standard out.
 */
public final class DebugLog {
    private static final int KEY_SKIP_MESSAGE = 76;

    public static final void logMessage(int k, String s) {
        // Logs only for k above 75; the first test is already covered by the second.
        if (KEY_SKIP_MESSAGE == k || k > 75) {
            System.out.println(new StringBuffer().append("==Type=76=|=").append(s).toString());
        }
    }

    public static final void logObject(int k, Object obj) {
        System.out.println(obj);
    }

}
