/*
 * Holds one SHA file's path and a fixed 32-byte data buffer, and gives the app's files directory
 * that those paths are relative to.
 */
package com.garvetro.D14;

import java.io.File;

class SHAEntry
{
    public static int DataSize = 32;

    public String filePath;
    public byte[] shaData;

    public SHAEntry(String a_filePath)
    {
        filePath = a_filePath;
        shaData = new byte[DataSize];
    }

    public static File GetBaseDir()
    {
        return DuelsLoader.getInstance().getApplicationContext().getFilesDir();
    }
}
