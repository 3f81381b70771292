package cn.m4399.analy.core;

/** App package and version info */
public class AppInfo {
    /**
     * Both names start as empty strings, so the getters return non-null until a setter stores
     * null.
     */
    public String packageName = "";
    public String versionName = "";

    /**
     * Set package name.
     *
     * @param packageName the package name
     * @return {@link AppInfo} for call chain
     */
    public AppInfo setPackageName(String packageName) {
        // Stored as given, null included.
        this.packageName = packageName;
        return this;
    }

    /**
     * Get package name
     *
     * @return package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Set version name.
     *
     * @param versionName the version name
     * @return {@link AppInfo} for call chain
     */
    public AppInfo setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    /**
     * Get version name.
     *
     * @return version name
     */
    public String getVersionName() {
        return versionName;
    }
}
