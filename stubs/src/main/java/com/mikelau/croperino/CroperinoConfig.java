// Stand-in for croperino's CroperinoConfig: the name and directory of the camera file.
package com.mikelau.croperino;

public class CroperinoConfig {
    static String imageName;
    static String rawDirectory;

    /** rawDirectory holds the camera file; directory (croperino's folder for saved crops) is not needed here. */
    public CroperinoConfig(String imageName, String directory, String rawDirectory) {
        CroperinoConfig.imageName = imageName;
        CroperinoConfig.rawDirectory = rawDirectory;
    }
}
