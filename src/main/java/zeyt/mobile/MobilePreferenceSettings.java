package zeyt.mobile;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Class for storing and retrieving mobile settings.
 */
public class MobilePreferenceSettings {
    /**
     * These are on-disk file names; renaming one leaves data saved under the old name unreadable.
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
     * Returns 0 when the file is missing, empty or not an integer.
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
     * Each byte becomes one char, so only single-byte text reads back as written. Returns null if
     * the file is missing or reading fails.
     */
    private String readFile(String fileName) {
        try {
            FileInputStream fis = context.openFileInput(fileName);
            StringBuilder builder = new StringBuilder("");
            int ch;
            while ((ch = fis.read()) != -1) {
                builder.append((char) ch);
            }
            fis.close();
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
        try {
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // A null value throws inside the try, so nothing is written and the old content
            // remains. MODE_PRIVATE replaces the whole file.
            fos.write(data.getBytes());
            fos.close();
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

    private void clearFile(String fileName) {
        // A cleared file reads back as "", not null.
        writeFile("", fileName);
    }
}
