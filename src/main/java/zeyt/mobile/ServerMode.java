/*
 * Maps the integer server modes kept in the "mode" preference to the base URLs that callers prefix
 * to REST paths such as "rest/v1/login", and decides which modes show the settings drawer.
 */
package zeyt.mobile;

public class ServerMode
{
    public static final int LOCAL = 0;
    public static final int LIVE = 1;
    public static final int LOCALIP = 2;
    public static final int TEST = 3;
    public static final int US = 4;
    public static final int EU = 5;
    public static final int AU = 6;

    private ServerMode()
    {
    }

    /**
     * LIVE and US share one base URL; a mode outside the seven constants matches no case and
     * yields null.
     */
    public static String getPath(int mode)
    {
        String result = null;
        switch (mode) {
            case LOCAL:
                result = "http://10.0.2.2:8080/ta/";
                break;
            case LIVE:
            case US:
                result = "https://secure.selvivan.com/ta/";
                break;
            case LOCALIP:
                result = "http://69.74.168.37:8080/ta/";
                break;
            case TEST:
                result = "http://69.74.168.38:8080/ta/";
                break;
            case EU:
                result = "https://secure.workforceready.eu/ta/";
                break;
            case AU:
                result ="https://secure.workforceready.com.au/ta/";
                break;
        }
        return result;
    }

    /**
     * Only the three region modes US, EU and AU return true, the same three the settings list lets
     * the user pick.
     */
    public static boolean showSettingsDrawer(int mode){
        switch (mode) {
            case LIVE:
            case LOCAL:
            case TEST:
            case LOCALIP:
                return false;
            case EU:
            case AU:
            case US:
                return true;
            default:
                return false;
        }
    }

}
