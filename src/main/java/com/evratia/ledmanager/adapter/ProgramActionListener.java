/*
 * Callbacks for file changes and for program selection or deletion; DrawerProgramAdapter calls
 * onProgramSelected and onProgramDeleted.
 */
package com.evratia.ledmanager.adapter;

import com.evratia.ledmanager.app.model.VsnFile;

public interface ProgramActionListener {

    void onFileDeleted(String name);

    void onFileRenamed(String oldName, String newName);

    void onFileCreated(String name, String directory);

    void onProgramSelected(VsnFile program);

    void onProgramDeleted(VsnFile program);
}
