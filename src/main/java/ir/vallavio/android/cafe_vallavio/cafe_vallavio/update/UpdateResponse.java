/*
 * Gson wrapper whose "Update" JSON field holds the VersionInfo; Serializable so
 * UpdateDialogFragment can pass it in arguments.
 */
package ir.vallavio.android.cafe_vallavio.cafe_vallavio.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
    @Expose
    @SerializedName("Update")
    private VersionInfo versionInfo;

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

}
