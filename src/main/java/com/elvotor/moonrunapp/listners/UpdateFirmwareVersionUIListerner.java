/*
 * Three UI callbacks: a result file path, showing a progress bar, and a download percent.
 */
package com.elvotor.moonrunapp.listners;

public interface UpdateFirmwareVersionUIListerner {
    void onActionPerformedUpdateResult(String filePath);

    void onActionPerformedVisibleProgressBar();

    void onActionPerformedShowDownloadPercent(Integer percent);
}
