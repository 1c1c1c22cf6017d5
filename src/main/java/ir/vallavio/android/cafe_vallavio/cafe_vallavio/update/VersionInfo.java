/*
 * Gson-mapped version details read by UpdateDialogFragment: the code and name shown, the APK URL,
 * description, feature lines and whether the update is forced. Each JSON key matches its field
 * name.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VersionInfo implements Serializable {

    @Expose
    @SerializedName("versionCode")
    private int versionCode;
    @Expose
    @SerializedName("versionName")
    private String versionName;
    @Expose
    @SerializedName("url")
    private String url;
    @Expose
    @SerializedName("description")
    private String description;
    /**
     * Left null when the key is absent; the dialog checks for that.
     */
    @Expose
    @SerializedName("features")
    private List<String> features;
    @Expose
    @SerializedName("forceUpdate")
    private boolean forceUpdate;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }


    public List<String> getFeatures() {
        return features;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
