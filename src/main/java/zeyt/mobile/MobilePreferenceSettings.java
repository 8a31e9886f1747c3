/*
 * Keeps five string settings, each in its own private file in the app's internal storage, written
 * and read as UTF-8. Every getter, setter and clear method passes its fixed file name to one of
 * three helpers: readFile, writeFile or clearFile. Read and write failures are swallowed, so
 * callers see null on a failed read and nothing on a failed write.
 */
package zeyt.mobile;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Class for storing and retrieving mobile settings.
 */
public class MobilePreferenceSettings {
    /**
     * The file names are fixed, and changing one leaves values already saved under the old name
     * unreadable through this class.
     */
    private static final String tokenFile = "selvivan.token";
    private static final String companyFile = "selvivan.company";
    private static final String ccsFile = "ssashr.ccs";
    private static final String punchSettingsFile = "ssashr.punch";
    private static final String offlinePunchesFile = "selvivan.offline";

    private Context context;

    public MobilePreferenceSettings(Context context) {
        this.context = context;
    }

    public String getToken(){
        return readFile(tokenFile);
    }

    public String getCompanyName(){
        return readFile(companyFile);
    }

    public String getCostCenters() {
        return readFile(ccsFile);
    }

    public String getPunchSettings() {
        return readFile(punchSettingsFile);
    }
    
    /**
     * Returns 0 when the file is missing (parseInt throws on null), empty after clearing, or not a
     * whole number: "15" gives 15 and "abc" gives 0.
     */
    public int getPunchSettingsAsInt() {
        int result = 0;
        try {
            result = Integer.parseInt(getPunchSettings());
        } catch (Exception e) {
        }
        return result;
    }

    public String getOfflinePunches() {
        return readFile(offlinePunchesFile);
    }
    
    /**
     * Reads the file as UTF-8, the encoding writeFile uses. Returns null if the file is missing or
     * reading fails.
     */
    private String readFile(String fileName) {
        try (InputStreamReader fis = new InputStreamReader(context.openFileInput(fileName), "UTF-8")) {
            StringBuilder builder = new StringBuilder("");
            int ch;
            // read returns one decoded UTF-16 char at a time, so the cast loses nothing; -1 marks
            // the end of the file.
            while ((ch = fis.read()) != -1) {
                builder.append((char) ch);
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }
    
    public void setToken(String token) {
        writeFile(token, tokenFile);
    }

    public void setCompanyName(String companyName) {
        writeFile(companyName, companyFile);
    }
    
    public void setCostCenters(String ccs) {
        writeFile(ccs, ccsFile);
    }
    
    public void setPunchSettings(String punchSettings) {
        writeFile(punchSettings, punchSettingsFile);
    }

    public void setOfflinePunches(String offlinePunches) {
        writeFile(offlinePunches, offlinePunchesFile);
    }

    private void writeFile(String data, String fileName) {
        try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            // MODE_PRIVATE replaces the whole file: it is emptied when opened, so a null value,
            // which throws here, leaves it empty.
            fos.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
        }
    }
    
    public void clearToken() {
        clearFile(tokenFile);
    }

    public void clearCompanyName() {
        clearFile(companyFile);
    }

    public void clearCostCenters() {
        clearFile(ccsFile);
    }

    public void clearPunchSettings() {
        clearFile(punchSettingsFile);
    }
    
    public void clearOfflinePunches() {
        clearFile(offlinePunchesFile);
    }

    /**
     * Clearing writes an empty string instead of deleting the file, so a later get returns ""
     * rather than null.
     */
    private void clearFile(String fileName) {
        writeFile("", fileName);
    }
}
